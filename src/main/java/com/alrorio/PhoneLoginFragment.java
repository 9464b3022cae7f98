/*
 * Drives phone-number login and registration through Firebase phone authentication, with a Google
 * sign-in path beside it, and ends by storing the profile in the "online_user" preferences and
 * opening MainMenu. A connect click validates the form, checks Firestore for the number's
 * phone→uid document, optionally validates a referral code, then requests an SMS code. The
 * verification callbacks switch to code entry and wire the validate and resend buttons. A verified
 * credential signs the user in, registers a push token, then loads the stored profile or writes a
 * new one. State passes between these asynchronous steps through shared fields, and loadingDialog
 * is dismissed on each failure branch.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the login form. bindViews must run before setupListeners and before any sign-in call,
 * because it fills the view fields and creates firebaseAuth, firestore and signInClient, which
 * those steps read.
 */
public class PhoneLoginFragment extends Fragment {

    private EditText codeInput, nameInput, phoneInput, referralInput;
    private TextView connectButton, resendText, countryCodeText;
    private ProgressBar progressBar;
    private RadioButton registerRadio, loginRadio;
    private CardView validateCard, resendCard;
    private LinearLayout connectionLayout, codeLayout;
    private View rootView;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;

    /**
     * Set by onCodeSent and read by verifyCode. It is null until the first code is sent, so a
     * typed code can only be checked after that callback.
     */
    private String verificationId;
    /**
     * Filled only by setCountryPrefix and prepended to phoneNumber for every Firestore key,
     * session entry and verification request; e.g. "+228" with "12345678" gives "+22812345678".
     */
    private String countryPrefix;
    private String phoneNumber;
    private String userName;
    /**
     * Referral and payment values. The referral check or loadExistingUser fills them, and
     * createUser and saveSessionAndOpenMain read them; loadGoogleUser uses locals with the same
     * names instead.
     */
    private String code, codeName, codeId, codePhone, payment, paymentNumber;
    private AlertDialog loadingDialog;
    /**
     * Selects both the Firestore root collection and the dial prefix. No shown code changes it
     * from "Togo", so setCountryPrefix yields "+228".
     */
    private String country = "Togo";
    private String referralCode;
    /**
     * A new timer is made on every onCodeSent, including the one after a resend.
     */
    private ResendCountDownTimer resendTimer;
    /**
     * Kept from the latest onCodeSent. The resend click passes the token captured in that
     * callback, which is the same value.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * False until a radio click sets it, so the form starts in registration mode. It picks the
     * Firestore existence rule and decides whether a signed-in user is loaded or created.
     */
    private boolean isLogin;

    private GoogleSignInOptions signInOptions;
    private GoogleSignInClient signInClient;

    /**
     * One callback object serves the first request and every resend, so each code sent re-runs
     * onCodeSent and replaces the timer and both button listeners.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String verificationId,
                      PhoneAuthProvider.ForceResendingToken resendToken) {
            super.onCodeSent(verificationId, resendToken);
            // Stored in fields because the validate and resend clicks happen later, outside this
            // callback.
            PhoneLoginFragment.this.verificationId = verificationId;
            PhoneLoginFragment.this.resendToken = resendToken;
            connectionLayout.setVisibility(LinearLayout.GONE);
            codeLayout.setVisibility(LinearLayout.VISIBLE);
            // Dismisses the dialog shown by the connect or resend click, now that the code-entry
            // layout is visible.
            loadingDialog.dismiss();

            // Counts 60 seconds in one-second ticks; when it finishes, the timer re-enables
            // resendCard.
            resendTimer = new ResendCountDownTimer(
                    60_000,
                    1_000,
                    resendText,
                    resendCard
            );

            resendTimer.start();

            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // disable until countdown finishes again
                    resendCard.setEnabled(false);
                    // Replaces loadingDialog; the next verification callback dismisses it.
                    loadingDialog = Helpers.uiHelper.progressDialog(requireContext(), "Veuillez patientez......");
                    loadingDialog.show();
                    resendCode(phoneNumber, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed so a code typed with surrounding spaces still matches. An empty
                    // entry stops with a toast and sends no request.
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(requireContext(), "Veuillez entrer le code...", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog = Helpers.uiHelper.progressDialog(requireContext(), "Veuillez patientez...");
                        loadingDialog.show();
                        verifyCode(code);
                    }
                }
            });
        }

        // Runs when verification completes without the user typing the code. It swaps the current
        // dialog for an automatic-verification one.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            loadingDialog.dismiss();

            loadingDialog = Helpers.uiHelper.progressDialog(requireContext(), "Vérification automatique...");
            loadingDialog.show();

            String smsCode = phoneAuthCredential.getSmsCode();
            // When an SMS code is present, the usual verifyCode path runs and builds a credential
            // from verificationId and that code.
            if (smsCode != null) {
                verifyCode(smsCode);
            } else {
                // credential is already usable—try signing in directly
                Task<AuthResult> task = firebaseAuth.signInWithCredential(phoneAuthCredential);
                task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // Same branch as signInWithPhoneCredential: both modes register the push
                        // token, then login loads the stored profile and registration writes a new
                        // one.
                        if (isLogin) {
                            registerPushToken(countryPrefix + phoneNumber);
                            loadExistingUser();
                        } else {
                            registerPushToken(countryPrefix + phoneNumber);
                            createUser();
                        }
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(requireContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


        @Override
        public void onVerificationFailed(FirebaseException e) {
            loadingDialog.dismiss();
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(requireContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(requireContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(requireContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    // Sends the SMS code
    private void sendVerificationCode() {
        // Requests an SMS for the full international number with a 60-second timeout. The activity
        // scopes the callbacks, and results arrive in verificationCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryPrefix + phoneNumber,             // full number with country prefix
                60,                                      // timeout
                TimeUnit.SECONDS,
                requireActivity(),
                verificationCallbacks
        );
    }


    private void setupListeners() {
        // Opens InscriptionScreen with the current country under the "pays" extra.
        rootView.findViewById(R.id.tv_inscription).setOnClickListener(v -> {
            Intent in = new Intent(requireContext(), InscriptionScreen.class);
            in.putExtra("pays", country);
            startActivity(in);
        });

        // on long click we didnt do anything
        connectButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so it has no effect.
                return false;
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three inputs are copied into fields here because the later asynchronous
                // steps read them.
                userName = nameInput.getText().toString().trim();
                phoneNumber = phoneInput.getText().toString().trim();
                referralCode = referralInput.getText().toString().trim();
                // The checks run in order: a name is required only in registration mode, then a
                // phone number, then one of the two radios must be checked. E.g. login mode with
                // an empty name and a number goes straight to checkPhoneRegistered.
                if (!isLogin && TextUtils.isEmpty(userName))
                    Toast.makeText(requireContext(), "Veuillez renseigner votre nom et prenom...", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(requireContext(), "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                else if (loginRadio.isChecked() || registerRadio.isChecked()) {
                    loadingDialog = Helpers.uiHelper.progressDialog(requireContext(), "Veuillez patientez...");
                    loadingDialog.show();
                    checkPhoneRegistered();
                } else
                    Toast.makeText(requireContext(), "Veuillez selectionner un mode de connexion...", Toast.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.cv_google).setOnClickListener(v -> {
            loadingDialog = Helpers.uiHelper.progressDialog(requireContext(), "Chargement en cours...");
            loadingDialog.show();
            startGoogleSignIn();
        });


        loginRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking login hides both the registration link card and the name card;
                // otherwise both are shown again and registration mode returns.
                if (loginRadio.isChecked()) {
                    isLogin = true;
                    rootView.findViewById(R.id.cv_inscription).setVisibility(View.GONE);
                    rootView.findViewById(R.id.cv_nom).setVisibility(View.GONE);
                } else {
                    isLogin = false;
                    rootView.findViewById(R.id.cv_inscription).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.cv_nom).setVisibility(View.VISIBLE);
                }

            }
        });

        registerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration mode shows the registration link card. The name card is shown in
                // both branches.
                if (registerRadio.isChecked()) {
                    isLogin = false;
                    rootView.findViewById(R.id.cv_inscription).setVisibility(View.VISIBLE);
                } else {
                    isLogin = true;
                    rootView.findViewById(R.id.cv_inscription).setVisibility(View.GONE);
                }

                rootView.findViewById(R.id.cv_nom).setVisibility(View.VISIBLE);
            }
        });

    }

    private void startGoogleSignIn() {
        // Launches the Google account picker; the result comes back through onActivityResult.
        Intent signInIntent = signInClient.getSignInIntent();
        // 4521 must match the request code checked in onActivityResult.
        startActivityForResult(signInIntent, 4521);
    }

    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        // Signs in with the phone credential. On success the mode decides between load and create;
        // on failure, e.g. a wrong code, the dialog closes and the exception message is shown.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    if (isLogin) {
                        registerPushToken(countryPrefix + phoneNumber);
                        loadExistingUser();
                    } else {
                        registerPushToken(countryPrefix + phoneNumber);
                        createUser();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(requireContext(), "Le code de vérification est incorecte....\n" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Writes {token} to <country>/Token/Users/<phone>. set replaces any earlier token for that
     * number, and with no listener attached, failures go unreported.
     */
    private void saveFcmToken(String token, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        firestore.collection(country).document("Token").collection("Users")
                .document(phone)
                .set(map);
    }

    private void verifyCode(String code) {
        // verificationId must already be set by onCodeSent; the credential pairs it with the typed
        // or received code.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneCredential(phoneAuthCredential);
    }

    /**
     * Looks up <country>/UserPhone/Collection/<prefix+number>, the phone→uid document that
     * createUser writes.
     */
    private void checkPhoneRegistered() {
        Task<DocumentSnapshot> task = firestore.collection(country)
                .document("UserPhone")
                .collection("Collection")
                .document(countryPrefix + phoneNumber)
                .get();
        task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // An existing document lets login continue but stops registration. A missing
                // document stops login and lets registration continue, going through the referral
                // check only when a referral code was typed.
                if (documentSnapshot.exists()) {
                    if (!isLogin) {
                        loadingDialog.dismiss();
                        Toast.makeText(requireContext(), "Votre numéro de téléphone n'existe pas...", Toast.LENGTH_SHORT).show();
                    } else {
                        sendVerificationCode();
                    }
                } else if (isLogin) {
                    loadingDialog.dismiss();
                    Toast.makeText(requireContext(), "Votre numéro de téléphone n'existe pas...", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(referralCode)) {
                        checkReferralCode();
                    } else {
                        sendVerificationCode();
                    }

                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed read ends the flow here with a connectivity message.
                loadingDialog.dismiss();
                Toast.makeText(requireContext(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkReferralCode() {
        // Queries the collection named by Session.currentUser.getPays(), not the country field,
        // for at most one document whose "code" equals the typed referral code.
        firestore.collection(Session.currentUser.getPays())
                .document("UserPhone")
                .collection("Collection")
                .whereEqualTo("code", referralCode)
                .limit(1)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (!task.getResult().isEmpty()) {
                                // The first match must carry all four code fields before the SMS
                                // is requested. Otherwise the flow stops, and the fields keep
                                // whatever values were read.
                                code = task.getResult().getDocuments().get(0).getString("code");
                                codeName = task.getResult().getDocuments().get(0).getString("nomCode");
                                codeId = task.getResult().getDocuments().get(0).getString("codeId");
                                codePhone = task.getResult().getDocuments().get(0).getString("codePhone");
                                if (code != null && codeName != null && codeId != null && codePhone != null) {
                                    sendVerificationCode();
                                } else {
                                    loadingDialog.dismiss();
                                    Toast.makeText(requireContext(), "Le code de parrainage est éligible...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(requireContext(), "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(requireContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void signInWithGoogleToken(String token) {
        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful Google sign-in only loads an existing profile; this
                            // path never creates one.
                            loadGoogleUser();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(requireContext(), "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void registerPushToken(String phone) {
        // Fetches the instance token asynchronously and saves it under the given phone. A failed
        // fetch is ignored, and the sign-in flow does not wait for it.
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            // The Instance ID token is now available
                            InstanceIdResult instanceIdResult = task.getResult();
                            String pushToken = instanceIdResult.getToken();
                            saveFcmToken(pushToken, phone);
                        }
                    }
                });
    }

    private void setCountryPrefix() {
        // Only three countries map to a prefix. Any other value returns early, leaving
        // countryPrefix null and the label as inflated.
        String code = null;

        switch (country) {
            case "Togo":
                code = "+228";
                break;
            case "Benin":
                code = "+229";
                break;
            case "CoteDivoire":
                code = "+225";
                break;
            default:
                return;
        }
        // The label shows the prefix, so the user types only the local part of the number.
        countryCodeText.setText(code);
        countryPrefix = code;
        countryCodeText.setVisibility(TextView.VISIBLE);
    }

    /**
     * Reads <country>/Users/Collection/<uid> for the signed-in user. getCurrentUser is expected to
     * be non-null because this runs only after a successful sign-in.
     */
    private void loadExistingUser() {
        firestore.collection(country)
                .document("Users")
                .collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                // Earlier screens are closed through their static instance
                                // references before the main menu opens.
                                if (PaysScreen.instance != null)
                                    PaysScreen.instance.finish(); // close the Pays screen
                                if (LoginScreen.instance != null)
                                    LoginScreen.instance.finish(); // close the login screen
                                // The profile values overwrite the shared fields, so
                                // saveSessionAndOpenMain stores the account's own code and payment
                                // data.
                                userName = task.getResult().getString("nom");
                                codeName = task.getResult().getString("nomCode");
                                code = task.getResult().getString("code");
                                codeId = task.getResult().getString("codeId");
                                codePhone = task.getResult().getString("codePhone");
                                payment = task.getResult().getString("payement");
                                paymentNumber = task.getResult().getString("payement_number");
                                saveSessionAndOpenMain();
                            } else {
                                // A signed-in user with no profile document stays on this screen,
                                // and the message includes the uid.
                                loadingDialog.dismiss();
                                Toast.makeText(requireContext(), "Les information de votre compte (" + firebaseAuth.getCurrentUser().getUid() + ") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(requireContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same lookup as loadExistingUser, but the values go into locals and then
     * saveGoogleUserSession, so codeId and codePhone are never read.
     */
    private void loadGoogleUser() {
        firestore.collection(country)
                .document("Users")
                .collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                if (PaysScreen.instance != null)
                                    PaysScreen.instance.finish(); // close the Pays screen
                                if (LoginScreen.instance != null)
                                    LoginScreen.instance.finish(); // close the login screen
                                String userName = task.getResult().getString("nom");
                                String codeName = task.getResult().getString("nomCode");
                                String code = task.getResult().getString("code");
                                String payment = task.getResult().getString("payement");
                                String paymentNumber = task.getResult().getString("payement_number");
                                saveGoogleUserSession(userName, codeName, code, payment, paymentNumber);
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(requireContext(), "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(requireContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindViews() {
        // Resolves every view this fragment uses from rootView, which must already be inflated.
        countryCodeText = rootView.findViewById(R.id.tv_index);
        phoneInput = rootView.findViewById(R.id.et_phone);
        nameInput = rootView.findViewById(R.id.et_nom);
        connectButton = rootView.findViewById(R.id.tv_connection);
        progressBar = rootView.findViewById(R.id.progress_bar);
        loginRadio = rootView.findViewById(R.id.rb_connexion);
        registerRadio = rootView.findViewById(R.id.rb_inscription);
        referralInput = rootView.findViewById(R.id.et_parrainage);
        resendText = rootView.findViewById(R.id.tv_renvoyer);
        resendCard = rootView.findViewById(R.id.cv_renvoyer);
        connectionLayout = rootView.findViewById(R.id.llay_connection);
        codeLayout = rootView.findViewById(R.id.linearLayoutCode);
        validateCard = rootView.findViewById(R.id.cv_valider);
        codeInput = rootView.findViewById(R.id.et_codeVerification);
        EditText codeInput2 = rootView.findViewById(R.id.et_code);

        // The Firebase clients are created here so they exist before any listener set up later can
        // fire.
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Tints the progress bar's indeterminate drawable white by multiplying its colors.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        // Configure Google sign-in
        GoogleSignInOptions.Builder gso =
                new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting the ID token is what lets onActivityResult hand a token to
        // signInWithGoogleToken.
        gso.requestIdToken(getString(R.string.default_web_client_id));
        gso.requestEmail();

        signInOptions = gso.build();
        signInClient = GoogleSignIn
                .getClient(requireContext(), signInOptions);
    }

    private void resendCode(String phone, PhoneAuthProvider.ForceResendingToken token) {
        // Same request as sendVerificationCode plus the resend token, which asks for a new SMS for
        // the earlier number. Results return to the same callbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryPrefix + phone,
                60,                                 // timeout in seconds
                TimeUnit.SECONDS,
                requireActivity(),
                verificationCallbacks,
                token                               // resend token from the first request
        );
    }


    private void saveSessionAndOpenMain() {
        // Stores the session in private "online_user" preferences. apply writes asynchronously, so
        // the activity can finish right after.
        SharedPreferences prefs = requireActivity()
                .getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nom", userName);
        editor.putString("phone", countryPrefix + phoneNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", codeName);
        editor.putString("code", code);
        editor.putString("codeId", codeId);
        editor.putString("codePhone", codePhone);
        editor.putString("payement", payment);
        editor.putString("payement_number", paymentNumber);
        // Any non-null code marks the session "Commercial", otherwise "Users"; e.g. a registration
        // with an accepted referral code stores "Commercial".
        editor.putString("autoLogin", code != null ? "Commercial" : "Users");
        editor.apply();

        // open the main menu and close this screen
        Intent intent = new Intent(requireContext(), MainMenu.class);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Mirrors saveSessionAndOpenMain for the Google path, but it omits codeId and codePhone and
     * always stores "Users". The phone comes from the shared fields, not from the Google account.
     */
    private void saveGoogleUserSession(String userName, String codeName, String code, String payment, String paymentNumber) {
        SharedPreferences prefs = requireActivity()
                .getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nom", userName);
        editor.putString("phone", countryPrefix + phoneNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", codeName);
        editor.putString("code", code);
        editor.putString("payement", payment);
        editor.putString("payement_number", paymentNumber);
        editor.putString("autoLogin", "Users");
        editor.apply();

        // open the main menu and close this screen
        Intent intent = new Intent(requireContext(), MainMenu.class);
        startActivity(intent);
        requireActivity().finish();
    }

    private void createUser() {
        // A batch makes the phone→uid document and the profile commit together or not at all, so
        // this code never leaves one without the other.
        WriteBatch batch = firestore.batch();
        // mapping phone ↔ uid
        Map<String, Object> phoneUidData = new HashMap<>();
        phoneUidData.put("phone", countryPrefix + phoneNumber);
        phoneUidData.put("uid", firebaseAuth.getCurrentUser().getUid());
        batch.set(firestore.collection(country)
                .document("UserPhone")
                .collection("Collection")
                .document(countryPrefix + phoneNumber), phoneUidData);
        // user profile
        Map<String, Object> userData = new HashMap<>();
        userData.put("uid", firebaseAuth.getCurrentUser().getUid());
        userData.put("nom", userName);
        userData.put("phone", countryPrefix + phoneNumber);
        userData.put("pays", country);
        userData.put("role", "Users");
        // New profiles start with role "Users" and cx 0.
        userData.put("cx", 0);
        // add code fields only when present
        if (code != null && codeId != null && codePhone != null && codeName != null) {
            userData.put("code", code);
            userData.put("nomCode", codeName);
            userData.put("codeId", codeId);
            userData.put("codePhone", codePhone);
        }
        batch.set(firestore.collection(country)
                .document("Users")
                .collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid()), userData);
        // commit once
        Task<Void> commit = batch.commit();
        commit.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // After the commit, the earlier screens close and the session is saved from the
                // same fields just written.
                if (PaysScreen.instance != null)
                    PaysScreen.instance.finish(); // close the Pays screen
                if (LoginScreen.instance != null)
                    LoginScreen.instance.finish(); // close the login screen
                saveSessionAndOpenMain();
            }
        });
        commit.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(requireContext(), "Une erreur s'est produite...\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code from startGoogleSignIn is handled. getResult throws ApiException
        // when sign-in failed or was cancelled, and the catch closes the dialog.
        if (requestCode == 4521) {

            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account =
                        task.getResult(ApiException.class);
                signInWithGoogleToken(account.getIdToken());
            } catch (ApiException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The user is loaded through AppUtils before the views are bound. setCountryPrefix needs
        // countryCodeText from bindViews and runs before the listeners that read countryPrefix.
        rootView = inflater.inflate(R.layout.login_screen, container, false);

        AppUtils.loadUser(requireContext());
        bindViews();

        setCountryPrefix();
        setupListeners();

        return rootView;
    }
}
