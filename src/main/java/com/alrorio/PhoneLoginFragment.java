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

import androidx.cardview.widget.CardView;

import c.d.a.b.j.i_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.b0;
import com.google.firebase.auth.d0;
import com.google.firebase.auth.v;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.c0;
import com.google.firebase.firestore.k0;
import com.google.firebase.firestore.m;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.l;
import com.google.firebase.o;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Phone-number and Google sign-in screen. The connect button validates input, checks the full
 * number under "UserPhone", optionally validates a referral code, then requests an SMS. The
 * callbacks below switch to code entry and, once signed in, either load an existing profile
 * (login) or create one (registration).
 */
public class PhoneLoginFragment extends b.k.a.d_2 {

    private EditText codeInput, nameInput, phoneInput, referralInput;
    private TextView connectButton, resendText, countryCodeText;
    private ProgressBar progressBar;
    private RadioButton registerRadio, loginRadio;
    private CardView validateCard, resendCard;
    private LinearLayout connectionLayout, codeLayout;
    private View rootView;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;

    private String verificationId;
    /**
     * Prepended to every number sent, looked up or stored. For example "+228" + "12345678" gives
     * "+22812345678".
     */
    private String countryPrefix;
    private String phoneNumber;
    private String userName;
    /**
     * Filled by checkReferralCode during registration or from the stored profile during login. A
     * non-null code later makes the session type "Commercial".
     */
    private String code, codeName, codeId, codePhone, payment, paymentNumber;
    private androidx.appcompat.app.d_2 loadingDialog;
    /**
     * This is the first path segment of every lookup and write, and is saved to the session as
     * "pays".
     */
    private String country = "Togo";
    private String referralCode;
    private ResendCountDownTimer resendTimer;
    private d0.a_2 resendToken;
    /**
     * False by default, so the screen is in registration mode until the login radio is chosen. It
     * decides whether a name is required, how the "UserPhone" check is read, and whether sign-in
     * loads or creates a profile.
     */
    private boolean isLogin;

    private GoogleSignInOptions signInOptions;
    private com.google.android.gms.auth.api.signin.b_2 signInClient;

    /**
     * One callback object serves both the first request and every resend. Each code-sent callback
     * therefore builds a new timer and replaces the resend and validate click listeners.
     */
    private d0.b_2 verificationCallbacks = new d0.b_2() {
        @Override
        public void b(String verificationId,
                      d0.a_2 resendToken) {
            super.b(verificationId, resendToken);
            // Stored before the code layout is shown, so validate and resend always work with the
            // id and token from the latest send.
            PhoneLoginFragment.this.verificationId = verificationId;
            PhoneLoginFragment.this.resendToken = resendToken;
            connectionLayout.setVisibility(LinearLayout.GONE);
            codeLayout.setVisibility(LinearLayout.VISIBLE);
            loadingDialog.dismiss();

            // 60 s counted in 1 s ticks, matching the 60-second timeout passed with the request.
            resendTimer = new ResendCountDownTimer(
                    60_000,
                    1_000,
                    resendText,
                    resendCard
            );

            resendTimer.start();

            // This listener holds the token delivered with this callback. A later code-sent
            // callback replaces the listener with one holding the newer token.
            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // disable until countdown finishes again
                    resendCard.setEnabled(false);
                    loadingDialog = c.b.a_2.b.b(p(), "Veuillez patientez......");
                    loadingDialog.show();
                    resendCode(phoneNumber, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This local shadows the referral "code" field, so typing a verification code
                    // never changes the referral data.
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(p(), "Veuillez entrer le code...", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog = c.b.a_2.b.b(p(), "Veuillez patientez...");
                        loadingDialog.show();
                        verifyCode(code);
                    }
                }
            });
        }

        @Override
        public void c(b0 phoneAuthCredential) {
            // The current dialog is dismissed before the reference is replaced. Otherwise it would
            // stay on screen with nothing left to dismiss it.
            loadingDialog.dismiss();

            loadingDialog = c.b.a_2.b.b(p(), "Vérification automatique...");
            loadingDialog.show();

            // When the credential carries a code it takes the same path as the validate button.
            // Otherwise the credential is used directly.
            String smsCode = phoneAuthCredential.y0();
            if (smsCode != null) {
                verifyCode(smsCode);
            } else {
                // credential is already usable—try signing in directly
                i_2<com.google.firebase.auth.c_2> task = firebaseAuth.k(phoneAuthCredential);
                task.f(new c.d.a.b.j.f_2<com.google.firebase.auth.c_2>() {
                    @Override
                    public void c(com.google.firebase.auth.c_2 authResult) {
                        if (isLogin) {
                            registerPushToken(countryPrefix + phoneNumber);
                            loadExistingUser();
                        } else {
                            registerPushToken(countryPrefix + phoneNumber);
                            createUser();
                        }
                    }
                });
                task.d(new c.d.a.b.j.e_2() {
                    @Override
                    public void d(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(p(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


        // Two exception types get dedicated messages; anything else shows its string form.
        @Override
        public void d(l e) {
            loadingDialog.dismiss();
            if (e instanceof com.google.firebase.auth.i_2) {
                Toast.makeText(p(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof o) {
                Toast.makeText(p(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(p(), "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    // Sends the SMS code
    private void sendVerificationCode() {
        // The number is built exactly as in the "UserPhone" lookup and the stored profile, so all
        // three must keep the same prefix + number format.
        d0.b().d(
                countryPrefix + phoneNumber,             // full number with country prefix
                60,                                      // timeout
                TimeUnit.SECONDS,
                i(),
                verificationCallbacks
        );
    }


    private void setupListeners() {
        // The sign-up screen receives the current country under "pays".
        rootView.findViewById(R.id.tv_inscription).setOnClickListener(v -> {
            Intent in = new Intent(p(), InscriptionScreen.class);
            in.putExtra("pays", country);
            k1(in);
        });

        // on long click we didnt do anything
        connectButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userName = nameInput.getText().toString().trim();
                phoneNumber = phoneInput.getText().toString().trim();
                referralCode = referralInput.getText().toString().trim();
                // A name is required only when registering, and a phone number always. A radio
                // must be checked because isLogin being false cannot tell "register" from "nothing
                // chosen".
                if (!isLogin && TextUtils.isEmpty(userName))
                    Toast.makeText(p(), "Veuillez renseigner votre nom et prenom...", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(p(), "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                else if (loginRadio.isChecked() || registerRadio.isChecked()) {
                    loadingDialog = c.b.a_2.b.b(p(), "Veuillez patientez...");
                    loadingDialog.show();
                    checkPhoneRegistered();
                } else
                    Toast.makeText(p(), "Veuillez selectionner un mode de connexion...", Toast.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.cv_google).setOnClickListener(v -> {
            loadingDialog = c.b.a_2.b.b(p(), "Chargement en cours...");
            loadingDialog.show();
            startGoogleSignIn();
        });


        loginRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login hides the referral card and the name card.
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
                // The referral card follows the register radio; the name card is shown either way.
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
        Intent signInIntent = signInClient.r();
        // 4521 must match the request code checked in X.
        startActivityForResult(signInIntent, 4521);
    }

    /**
     * Used by both the validate button and the auto-retrieved code path.
     */
    private void signInWithPhoneCredential(b0 credential) {
        firebaseAuth.k(credential).b(new c.d.a.b.j.d_2<com.google.firebase.auth.c_2>() {
            @Override
            public void a(i_2<com.google.firebase.auth.c_2> task) {
                if (task.o()) {
                    if (isLogin) {
                        registerPushToken(countryPrefix + phoneNumber);
                        loadExistingUser();
                    } else {
                        registerPushToken(countryPrefix + phoneNumber);
                        createUser();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(p(), "Le code de vérification est incorecte....\n" + task.k().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores a one-field map {token} at country / "Token" / "Users" / full number.
     */
    private void saveFcmToken(String token, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        firestore.b(country).O("Token").c("Users")
                .O(phone)
                .p(map);
    }

    private void verifyCode(String code) {
        b0 phoneAuthCredential = d0.a(verificationId, code);
        signInWithPhoneCredential(phoneAuthCredential);
    }

    /**
     * Looks up country / "UserPhone" / "Collection" / full number. For login the document must
     * exist before a code is sent. For registration, when it is absent, a non-empty referral code
     * is checked first, otherwise the code is sent directly.
     */
    private void checkPhoneRegistered() {
        i_2<m> task = firestore.b(country)
                .O("UserPhone")
                .c("Collection")
                .O(countryPrefix + phoneNumber)
                .f();
        task.f(new c.d.a.b.j.f_2<m>() {
            @Override
            public void c(m documentSnapshot) {
                if (documentSnapshot.b()) {
                    if (!isLogin) {
                        loadingDialog.dismiss();
                        Toast.makeText(p(), "Votre numéro de téléphone n'existe pas...", Toast.LENGTH_SHORT).show();
                    } else {
                        sendVerificationCode();
                    }
                } else if (isLogin) {
                    loadingDialog.dismiss();
                    Toast.makeText(p(), "Votre numéro de téléphone n'existe pas...", Toast.LENGTH_SHORT).show();
                } else {
                    // The referral code is optional and is validated only when something was
                    // typed.
                    if (!TextUtils.isEmpty(referralCode)) {
                        checkReferralCode();
                    } else {
                        sendVerificationCode();
                    }

                }
            }
        });
        task.d(new c.d.a.b.j.e_2() {
            @Override
            public void d(Exception e) {
                Toast.makeText(p(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Searches "UserPhone" entries whose "code" field equals the typed referral code. Only the
     * first match is read.
     */
    private void checkReferralCode() {
        firestore.b(Session.currentUser.getPays())
                .O("UserPhone")
                .c("Collection")
                .M("code", referralCode)
                .s(1)
                .k().b(new c.d.a.b.j.d_2<c0>() {
                    @Override
                    public void a(i_2<c0> task) {
                        if (task.p()) {
                            if (!task.l().isEmpty()) {
                                code = task.l().i().get(0).o("code");
                                codeName = task.l().i().get(0).o("nomCode");
                                codeId = task.l().i().get(0).o("codeId");
                                codePhone = task.l().i().get(0).o("codePhone");
                                // All four referral fields must be present to continue; a partial
                                // match does not send a code.
                                if (code != null && codeName != null && codeId != null && codePhone != null) {
                                    sendVerificationCode();
                                } else
                                    Toast.makeText(p(), "Le code de parrainage est éligible...", Toast.LENGTH_SHORT).show();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(p(), "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(p(), "Erreur: " + task.k().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void signInWithGoogleToken(String token) {
        com.google.firebase.auth.b_2 credential = v.a(token, null);
        firebaseAuth.k(credential)
                .b(new c.d.a.b.j.d_2<com.google.firebase.auth.c_2>() {
                    @Override
                    public void a(i_2<com.google.firebase.auth.c_2> task) {
                        if (task.p()) {
                            loadGoogleUser();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(p(), "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The push token is saved only when the request succeeds. The profile load or creation that
     * follows does not wait for it.
     */
    private void registerPushToken(String phone) {
        FirebaseInstanceId.i()
                .j()
                .b(new c.d.a.b.j.d_2<com.google.firebase.iid.l>() {
                    @Override
                    public void a(i_2<com.google.firebase.iid.l> task) {
                        if (task.p()) {
                            // The Instance ID token is now available
                            com.google.firebase.iid.l instanceIdResult = task.l();
                            String pushToken = instanceIdResult.a();
                            saveFcmToken(pushToken, phone);
                        }
                    }
                });
    }

    /**
     * Any country other than the three listed returns early. That leaves countryPrefix unset and
     * the prefix label untouched.
     */
    private void setCountryPrefix() {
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
        countryCodeText.setText(code);
        countryPrefix = code;
        countryCodeText.setVisibility(TextView.VISIBLE);
    }

    /**
     * The profile document is keyed by the same id that createUser stores as "uid".
     */
    private void loadExistingUser() {
        firestore.b(country)
                .O("Users")
                .c("Collection")
                .O(firebaseAuth.f().C0())
                .f()
                .b(new c.d.a.b.j.d_2<m>() {
                    @Override
                    public void a(i_2<m> task) {
                        if (task.p()) {
                            if (task.l().b()) {
                                // Earlier screens are closed only once a profile is found, so a
                                // failed lookup leaves them open behind this one.
                                if (PaysScreen.instance != null)
                                    PaysScreen.instance.finish(); // close the Pays screen
                                if (LoginScreen.instance != null)
                                    LoginScreen.instance.finish(); // close the login screen
                                // These go into fields because saveSessionAndOpenMain reads
                                // fields. The key names, including "payement", must match what the
                                // profile stores.
                                userName = task.l().o("nom");
                                codeName = task.l().o("nomCode");
                                code = task.l().o("code");
                                codeId = task.l().o("codeId");
                                codePhone = task.l().o("codePhone");
                                payment = task.l().o("payement");
                                paymentNumber = task.l().o("payement_number");
                                saveSessionAndOpenMain();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(p(), "Les information de votre compte (" + firebaseAuth.f().C0() + ") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(p(), "Erreur: " + task.k().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Unlike loadExistingUser, the values go straight to parameters, and codeId and codePhone are
     * not read.
     */
    private void loadGoogleUser() {
        firestore.b(country)
                .O("Users")
                .c("Collection")
                .O(firebaseAuth.f().C0())
                .f()
                .b(new c.d.a.b.j.d_2<m>() {
                    @Override
                    public void a(i_2<m> task) {
                        if (task.p()) {
                            if (task.l().b()) {
                                if (PaysScreen.instance != null)
                                    PaysScreen.instance.finish(); // close the Pays screen
                                if (LoginScreen.instance != null)
                                    LoginScreen.instance.finish(); // close the login screen
                                String userName = task.l().o("nom");
                                String codeName = task.l().o("nomCode");
                                String code = task.l().o("code");
                                String payment = task.l().o("payement");
                                String paymentNumber = task.l().o("payement_number");
                                saveGoogleUserSession(userName, codeName, code, payment, paymentNumber);
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(p(), "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(p(), "Erreur: " + task.k().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindViews() {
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

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.f();
        // Tints the spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(C().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        // Configure Google sign-in
        GoogleSignInOptions.a_2 gso =
                new GoogleSignInOptions
                        .a_2(GoogleSignInOptions.m);
        gso.d(H(R.string.default_web_client_id));
        gso.b();

        signInOptions = gso.a();
        signInClient = com.google.android.gms.auth.api.signin.a_2
                .b(p(), signInOptions);
    }

    /**
     * Uses the same 60-second timeout as the first request, plus its resend token.
     */
    private void resendCode(String phone, d0.a_2 token) {
        d0.b().e(
                countryPrefix + phone,
                60,                                 // timeout in seconds
                TimeUnit.SECONDS,
                i(),
                verificationCallbacks,
                token                               // resend token from the first request
        );
    }


    /**
     * The session is written to the "online_user" preferences. apply() updates memory at once and
     * writes to disk in the background.
     */
    private void saveSessionAndOpenMain() {
        SharedPreferences prefs = i()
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
        // Example: a profile or registration carrying a referral code stores "Commercial"; without
        // one it stores "Users".
        editor.putString("autoLogin", code != null ? "Commercial" : "Users");
        editor.apply();

        // open the main menu and close this screen
        Intent intent = new Intent(p(), MainMenu.class);
        k1(intent);
        // The main menu is started first, then this screen is closed.
        i().finish();
    }

    private void saveGoogleUserSession(String userName, String codeName, String code, String payment, String paymentNumber) {
        SharedPreferences prefs = i()
                .getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nom", userName);
        editor.putString("phone", countryPrefix + phoneNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", codeName);
        editor.putString("code", code);
        editor.putString("payement", payment);
        editor.putString("payement_number", paymentNumber);
        // Google sessions are always "Users", whatever code the profile holds.
        editor.putString("autoLogin", "Users");
        editor.apply();

        // open the main menu and close this screen
        Intent intent = new Intent(p(), MainMenu.class);
        k1(intent);
        i().finish();
    }

    /**
     * The phone-to-uid entry that checkPhoneRegistered tests for and the profile are written in
     * one commit.
     */
    private void createUser() {
        k0 batch = firestore.a();
        // mapping phone ↔ uid
        Map<String, Object> phoneUidData = new HashMap<>();
        phoneUidData.put("phone", countryPrefix + phoneNumber);
        phoneUidData.put("uid", firebaseAuth.f().C0());
        batch.b(firestore.b(country)
                .O("UserPhone")
                .c("Collection")
                .O(countryPrefix + phoneNumber), phoneUidData);
        // user profile
        Map<String, Object> userData = new HashMap<>();
        userData.put("uid", firebaseAuth.f().C0());
        userData.put("nom", userName);
        userData.put("phone", countryPrefix + phoneNumber);
        userData.put("pays", country);
        userData.put("role", "Users");
        userData.put("cx", 0);
        // add code fields only when present
        if (code != null && codeId != null && codePhone != null && codeName != null) {
            userData.put("code", code);
            userData.put("nomCode", codeName);
            userData.put("codeId", codeId);
            userData.put("codePhone", codePhone);
        }
        batch.b(firestore.b(country)
                .O("Users")
                .c("Collection")
                .O(firebaseAuth.f().C0()), userData);
        // commit once
        i_2<Void> commit = batch.a();
        commit.f(new c.d.a.b.j.f_2<Void>() {
            @Override
            public void c(Void unused) {
                // Earlier screens close only after the commit succeeds, so a failure leaves the
                // user on this screen with a message.
                if (PaysScreen.instance != null)
                    PaysScreen.instance.finish(); // close the Pays screen
                if (LoginScreen.instance != null)
                    LoginScreen.instance.finish(); // close the login screen
                saveSessionAndOpenMain();
            }
        });
        commit.d(new c.d.a.b.j.e_2() {
            @Override
            public void d(Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(p(), "Une erreur s'est produite...\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void X(int requestCode, int resultCode, Intent data) {
        super.X(requestCode, resultCode, data);

        // Only the Google sign-in request is handled here. A failure just closes the dialog, with
        // no message.
        if (requestCode == 4521) {

            i_2<GoogleSignInAccount> task =
                    com.google.android.gms.auth.api.signin.a_2.c(data);
            try {
                GoogleSignInAccount account =
                        task.m(com.google.android.gms.common.api.b_2.class);
                signInWithGoogleToken(account.B0());
            } catch (com.google.android.gms.common.api.b_2 e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.login_screen, container, false);

        AppUtils.loadUser(p());
        // Views must be bound before setCountryPrefix and setupListeners, which both use them.
        bindViews();

        setCountryPrefix();
        setupListeners();

        return rootView;
    }
}
