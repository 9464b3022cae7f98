/*
 * A settings screen that shows the signed-in user's name, phone, sponsor and payout details from
 * Session.currentUser, and lets the user attach a referral code or change only the payout method.
 * onCreateView loads the user, binds the views, fills them and wires two buttons. The save button
 * goes through validateAndSubmit, then verifyCode, which looks the code up in Firestore, then
 * saveUserCode, which updates the user's document. The payment button goes through savePayment,
 * which writes only the payout fields. After a successful update, saveLocalUser copies the values
 * into SharedPreferences and the screen opens MainMenu, and the fields below carry values between
 * these asynchronous steps.
 */
package com.alrorio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.util.HashMap;

public class ReferralCodeFragment extends Fragment {
    private View rootView;
    private TextView nameView, phoneView, chefNameView, chefPhoneView;
    private EditText codeInput, paymentNumberInput;
    private RadioButton floozButton, tmoneyButton;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * code first holds the trimmed input and is then replaced by the value stored in the matched
     * document. codeName, codeId and codePhone are set only by verifyCode. paymentNumber is set by
     * whichever button handler ran last.
     */
    private String code, codeId, codeName, codePhone, paymentNumber;
    /**
     * Each handler creates and shows a fresh dialog just before its Firestore call, and the
     * callbacks dismiss it when the request ends.
     */
    private AlertDialog progressDialog;

    /**
     * Searches the user's country collection (Session.currentUser.getPays()) under
     * UserPhone/Collection for a document whose "code" equals the entered code. limit(1) takes
     * only the first match when several documents share a code. Callers must set code and show
     * progressDialog first.
     */
    private void verifyCode() {
            firestore.collection(Session.currentUser.getPays())
                    .document("UserPhone")
                    .collection("Collection")
                    .whereEqualTo("code", code)
                    .limit(1L)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            // The query result can arrive after the fragment has left its
                            // activity. requireContext would then throw IllegalStateException, so
                            // the callback stops here.
                            if (!isAdded()) return;
                            if (task.isSuccessful()) {
                                if (!task.getResult().isEmpty()) {
                                    code = task.getResult().getDocuments().get(0).getString("code");
                                    codeName = task.getResult().getDocuments().get(0).getString("nomCode");
                                    codeId = task.getResult().getDocuments().get(0).getString("codeId");
                                    codePhone = task.getResult().getDocuments().get(0).getString("codePhone");
                                    // All four values must be present before the user document is
                                    // written. If any is null, the dialog closes and nothing is
                                    // saved.
                                    if (code != null && codeName != null && codeId != null && codePhone != null) {
                                        saveUserCode();
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(requireContext(), "Le code de parrainage est éligible...", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(requireContext(), "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                progressDialog.dismiss();
                                // Reached when the query itself fails, for example on a network or
                                // permission error. The exception message is shown to the user.
                                Toast.makeText(requireContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    private void initViews() {
        nameView = rootView.findViewById(R.id.tv_nom);
        phoneView = rootView.findViewById(R.id.tv_phone);
        chefNameView = rootView.findViewById(R.id.tv_chef);
        chefPhoneView = rootView.findViewById(R.id.tv_chef_phone);
        codeInput = rootView.findViewById(R.id.et_code);
        paymentNumberInput = rootView.findViewById(R.id.et_payement);
        floozButton = rootView.findViewById(R.id.rb_flooz);
        tmoneyButton = rootView.findViewById(R.id.rb_tmoney);

        // user is read once, at view creation, and nothing in this class reads it afterwards. The
        // save methods ask auth for the current user again at write time.
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
    }

    /**
     * Mirrors the saved values into the private "online_user" preferences. Null fields are
     * skipped, so keys stored earlier keep their old values. On the savePayment path, for example,
     * codeName, codeId and codePhone stay null unless verifyCode ran first. apply() writes
     * asynchronously without blocking the UI thread.
     */
    private void saveLocalUser() {
        SharedPreferences.Editor editor = rootView.getContext().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        if (codeName != null)
            editor.putString("nomCode", codeName);
        if (code != null)
            editor.putString("code", code);
        if (codeId != null)
            editor.putString("codeId", codeId);
        if (codePhone != null)
            editor.putString("codePhone", codePhone);
        editor.putString("autoLogin", "Commercial");
        // "Tmoney" is written whenever Flooz is unchecked. This depends on both validators having
        // already required one of the two radio buttons to be checked.
        editor.putString("payement", floozButton.isChecked() ? "Flooz" : "Tmoney");
        editor.putString("payement_number", paymentNumber);
        editor.apply();
    }

    /**
     * Writes the sponsor and payout fields to Users/Collection/<uid> in the same country
     * collection. A Firestore update changes only the keys in the map and fails if the document
     * does not exist.
     */
    private void saveUserCode() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("nomCode", codeName);
        map.put("codeId", codeId);
        map.put("codePhone", codePhone);
        map.put("payement", floozButton.isChecked() ? "Flooz" : "Tmoney");
        map.put("payement_number", paymentNumber);

        Task<Void> task = firestore.collection(Session.currentUser.getPays())
                .document("Users")
                .collection("Collection")
                .document(auth.getCurrentUser().getUid())
                .update(map);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The local copy is written even if the fragment has detached, because
                // saveLocalUser uses rootView's context rather than requireContext.
                saveLocalUser();
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(requireContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                // Finishing the hosting activity after starting MainMenu removes this screen from
                // the back stack.
                startActivity(new Intent(requireContext(), MainMenu.class));
                requireActivity().finish();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(requireContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: code not empty, a payout method
     * selected, payout number not empty, then a length of exactly 8. trim removes only outer
     * spaces, so "9012 3456" stays 9 characters long and is rejected, while "90123456" passes.
     */
    private void validateAndSubmit() {
            code = codeInput.getText().toString().trim();
            paymentNumber = paymentNumberInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(requireContext(), "Veuillez renseigner votre code de parrainage...", Toast.LENGTH_SHORT).show();
            } else {
                if (!floozButton.isChecked() && !tmoneyButton.isChecked()) {
                    Toast.makeText(requireContext(), "Veuillez selectionnez un mode de paiement...", Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(paymentNumber)) {
                        Toast.makeText(requireContext(), "Veuillez renseigner le numéro sur laquelle vous souhaitez recevoir vos commissions...", Toast.LENGTH_LONG).show();
                    } else {
                        if (paymentNumber.length() == 8) {
                            // The dialog is shown before verifyCode starts its asynchronous query,
                            // because the query's callbacks dismiss it.
                            progressDialog = Helpers.uiHelper.progressDialog(requireContext(), "Veuillez patientez...");
                            progressDialog.show();
                            verifyCode();
                        } else {
                            Toast.makeText(requireContext(), "Le numéro doit etre composé de 8 chiffres...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    /**
     * Fills the screen from Session.currentUser. If the user already has a code, the code field is
     * locked and the save button is hidden, so only the payment button remains.
     */
    private void populateViews() {
        nameView.setText(Session.currentUser.getNom());
        phoneView.setText(Session.currentUser.getPhone());
        if (Session.currentUser.getCode() != null) {
            chefNameView.setText(Session.currentUser.getNomCode());
            chefPhoneView.setText(Session.currentUser.getCodePhone());
            codeInput.setText(Session.currentUser.getCode());
            codeInput.setEnabled(false);
            rootView.findViewById(R.id.iv_save).setVisibility(View.GONE);
        } else {
            chefNameView.setText("Non défini");
            chefPhoneView.setText("Non défini");
        }
        // Only the exact strings "Flooz" and "Tmoney" preselect a radio button. Null or any other
        // value leaves both unchecked, and the validators then require the user to pick one.
        if (Session.currentUser.getPayement() != null && Session.currentUser.getPayement().equals("Flooz")) {
            floozButton.setChecked(true);
        } else {
            if (Session.currentUser.getPayement() != null && Session.currentUser.getPayement().equals("Tmoney")) {
                tmoneyButton.setChecked(true);
            }
        }
        if (Session.currentUser.getPayement_number() != null) {
            paymentNumberInput.setText(Session.currentUser.getPayement_number());
        }
    }

    private void setListeners() {
        rootView.findViewById(R.id.iv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
        // This handler repeats validateAndSubmit's checks except for the referral code, so payout
        // details can change without sending a code.
        rootView.findViewById(R.id.iv_payement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentNumber = paymentNumberInput.getText().toString().trim();
                if (!floozButton.isChecked() && !tmoneyButton.isChecked()) {
                    Toast.makeText(requireContext(), "Veuillez selectionnez un mode de paiement...", Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(paymentNumber)) {
                        Toast.makeText(requireContext(), "Veuillez renseigner le numéro sur laquelle vous souhaitez recevoir vos commissions...", Toast.LENGTH_LONG).show();
                    } else {
                        if (paymentNumber.length() == 8) {
                            progressDialog = Helpers.uiHelper.progressDialog(requireContext(), "Veuillez patientez...");
                            progressDialog.show();
                            savePayment();
                        } else {
                            Toast.makeText(requireContext(), "Le numéro doit etre composé de 8 chiffres...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates only the two payout keys on the user's document. The referral fields stored there
     * are left untouched.
     */
    private void savePayment() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("payement", floozButton.isChecked() ? "Flooz" : "Tmoney");
        map.put("payement_number", paymentNumber);

        Task<Void> task = firestore.collection(Session.currentUser.getPays())
                .document("Users")
                .collection("Collection")
                .document(auth.getCurrentUser().getUid())
                .update(map);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Same completion path as saveUserCode: write locally, then close the dialog and
                // go to MainMenu if the fragment is still attached.
                saveLocalUser();
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(requireContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(requireContext(), MainMenu.class));
                requireActivity().finish();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(requireContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Builds the settings view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.main_setting, container, false);
        // Runs before populateViews, which reads Session.currentUser to fill the fields.
        AppUtils.loadUser(requireContext());
        // initViews must run before populateViews and setListeners, because both use the view
        // fields and the Firestore and auth instances it assigns.
        initViews();
        populateViews();
        setListeners();
        return rootView;
    }
}
