/*
 * Robolectric tests of MainLoginActivity: phone registration and login, the checks on the sign-in
 * form, Google sign-in, and the link to InscriptionScreen. open() builds the screen and returns
 * its decor view, type() fills fields, and click() presses a view and then idles. Results are read
 * from toasts, from Firestore documents fetched through doc(), and from the "online_user" shared
 * preferences. Numbers are typed without a prefix and read back with +228 in front, so typing
 * 90000001 stores +22890000001. assertMenuOpened consumes the next started intent and requires the
 * login screen to be finishing.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private Activity screen;

    private View open(Intent intent) {
        screen = Robolectric.buildActivity(MainLoginActivity.class, intent).setup().get();
        idle();
        return screen.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a slash path as alternating collection and document ids, starting with a collection.
     * For example, "Togo/Users/Collection/u1" means collection Togo, document Users, collection
     * Collection, document u1. The path needs an even number of segments, otherwise p[i + 1] runs
     * past the array. getData() is null when the document does not exist.
     */
    private static Map<String, Object> doc(String path) {
        String[] p = path.split("/");
        DocumentReference d = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) {
            d = d.collection(p[i]).document(p[i + 1]);
        }
        Task<DocumentSnapshot> task = d.get();
        idle();
        return task.getResult().getData();
    }

    private static SharedPreferences prefs() {
        // The sign-in flows write the session into this store; the tests read nom, phone, code,
        // payement and autoLogin from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE);
    }

    private void assertMenuOpened() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Signed out, the profile tab opens phone sign-in; registering with a referral code writes UserPhone, Users, the token and the session. */
    @Test
    public void phoneRegistrationSignsInAndOpensMenu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        menu.findViewById(R.id.menu_commercial).performClick();
        idle();
        // The login screen is built from the intent that the signed-out profile tab started, so
        // the test uses the same entry point as the app.
        View root = open(shadowOf(menu).getNextStartedActivity());
        // The referral record is keyed by the referrer's own number and holds code C1, which
        // matches the typed et_parrainage; its codeId u9 is later copied into the new user.
        put("Togo/UserPhone/Collection/+22899000000", map("code", "C1", "nomCode", "Kofi", "codeId", "u9", "codePhone", "+22899000000"));

        type(root, R.id.et_nom, "Ana");
        type(root, R.id.et_phone, "90000001");
        type(root, R.id.et_parrainage, "C1");
        click(root, R.id.rb_inscription);
        click(root, R.id.tv_connection);
        // Once the code is requested, the code-entry layout replaces the connection layout.
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearLayoutCode).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llay_connection).getVisibility());
        // At 30 s the resend countdown is still running, so the label shows 29 or 30 depending on
        // the tick, and the resend card is hidden. By 61 s the card is shown with the plain
        // "Renvoyer" label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(((TextView) root.findViewById(R.id.tv_renvoyer)).getText().toString().matches("Renvoyer le code dans: (29|30)"));
        assertEquals(View.GONE, root.findViewById(R.id.cv_renvoyer).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cv_renvoyer).getVisibility());
        assertEquals("Renvoyer", ((TextView) root.findViewById(R.id.tv_renvoyer)).getText().toString());
        click(root, R.id.cv_renvoyer);
        // Resending disables the card and restarts the countdown; after 61 more seconds the card
        // is enabled again.
        assertFalse(root.findViewById(R.id.cv_renvoyer).isEnabled());
        assertTrue(((TextView) root.findViewById(R.id.tv_renvoyer)).getText().toString().startsWith("Renvoyer le code dans: "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(root.findViewById(R.id.cv_renvoyer).isEnabled());

        type(root, R.id.et_codeVerification, PhoneAuthProvider.lastSmsCode());
        click(root, R.id.cv_valider);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Registration writes three documents: UserPhone holding the uid under the full number,
        // Users under the uid with the name, phone and the referrer's codeId, and the token under
        // Token/Users. The session gets autoLogin "Commercial".
        assertEquals(uid, doc("Togo/UserPhone/Collection/+22890000001").get("uid"));
        Map<String, Object> user = doc("Togo/Users/Collection/" + uid);
        assertEquals("Ana", user.get("nom"));
        assertEquals("+22890000001", user.get("phone"));
        assertEquals("u9", user.get("codeId"));
        assertNotNull(doc("Togo/Token/Users/+22890000001").get("token"));
        assertEquals("Ana", prefs().getString("nom", null));
        assertEquals("+22890000001", prefs().getString("phone", null));
        assertEquals("C1", prefs().getString("code", null));
        assertEquals("Commercial", prefs().getString("autoLogin", null));
        assertMenuOpened();
    }

    /** Phone login: a wrong code is refused, a missing profile is refused, a stored profile is loaded. */
    @Test
    public void phoneLoginChecksCodeAndLoadsProfile() {
        View root = open(null);
        put("Togo/UserPhone/Collection/+22890000002", map("phone", "+22890000002"));
        click(root, R.id.rb_connexion);
        type(root, R.id.et_phone, "90000002");
        click(root, R.id.tv_connection);
        String code = PhoneAuthProvider.lastSmsCode();
        // The wrong code always differs from the issued one: "111111" when the issued code is
        // "000000", and "000000" otherwise. A refused code must leave no signed-in user.
        type(root, R.id.et_codeVerification, code.equals("000000") ? "111111" : "000000");
        click(root, R.id.cv_valider);
        assertTrue(toast().startsWith("Le code de vérification est incorecte...."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(root, R.id.et_codeVerification, code);
        click(root, R.id.cv_valider);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The correct code signs the user in, but with no Users document the screen refuses with a
        // toast naming the uid. Writing that document and pressing validate again loads the
        // profile and sets autoLogin to "Users".
        assertTrue(toast().contains("(" + uid + ") sont introuvable"));
        put("Togo/Users/Collection/" + uid, map("nom", "Ana", "payement", "Flooz"));
        click(root, R.id.cv_valider);
        assertEquals("Ana", prefs().getString("nom", null));
        assertEquals("Flooz", prefs().getString("payement", null));
        assertEquals("Users", prefs().getString("autoLogin", null));
        assertNotNull(doc("Togo/Token/Users/+22890000002"));
        assertMenuOpened();
    }

    /** Sign-in form refusals: name, phone, mode, unknown or taken number, wrong or incomplete referral code; a recreated screen keeps the number. */
    @Test
    public void phoneFormRefusals() {
        View root = open(null);
        // Each refusal is triggered before its field is filled, which pins the order of checks:
        // name, then phone, then connection mode, then the number lookup.
        click(root, R.id.tv_connection);
        assertEquals("Veuillez renseigner votre nom et prenom...", toast());
        type(root, R.id.et_nom, "Ana");
        click(root, R.id.tv_connection);
        assertEquals("Veuillez renseigner votre numéro...", toast());
        type(root, R.id.et_phone, "90000003");
        click(root, R.id.tv_connection);
        assertEquals("Veuillez selectionner un mode de connexion...", toast());
        click(root, R.id.rb_connexion);
        click(root, R.id.tv_connection);
        assertEquals("Votre numéro de téléphone n'existe pas...", toast());

        // +22890000004 is already registered, and +22890000005 holds referral code C2.
        put("Togo/UserPhone/Collection/+22890000004", map("phone", "+22890000004"));
        put("Togo/UserPhone/Collection/+22890000005", map("code", "C2", "nomCode", "Kofi", "codeId", "u5"));
        click(root, R.id.rb_inscription);
        type(root, R.id.et_phone, "90000004");
        click(root, R.id.tv_connection);
        // Registering a number that is already taken gives the same toast as logging in with an
        // unknown number.
        assertEquals("Votre numéro de téléphone n'existe pas...", toast());
        type(root, R.id.et_phone, "90000003");
        type(root, R.id.et_parrainage, "ZZ");
        click(root, R.id.tv_connection);
        assertEquals("Code de parrainage incorrect...", toast());
        type(root, R.id.et_parrainage, "C2");
        click(root, R.id.tv_connection);
        // Back on the free number, an unknown code is refused. C2 matches a record and shows the
        // eligibility toast, but no dialog is left showing and code entry stays hidden.
        assertEquals("Le code de parrainage est éligible...", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, root.findViewById(R.id.linearLayoutCode).getVisibility());

        // A separate screen is recreated, as happens on rotation, to check that the typed number
        // survives.
        ActivityController<MainLoginActivity> turned = Robolectric.buildActivity(MainLoginActivity.class).setup();
        type(turned.get().getWindow().getDecorView(), R.id.et_phone, "90000006");
        turned.recreate();
        idle();
        assertEquals("90000006", ((EditText) turned.get().findViewById(R.id.et_phone)).getText().toString());
    }

    /** Google sign-in refuses a missing profile, then loads an existing one into the session. */
    @Test
    public void googleSignInLoadsProfile() {
        View root = open(null);
        click(root, R.id.cv_google);
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The same result intent, carrying only an idToken extra, is returned for both attempts.
        Intent result = new Intent().putExtra("idToken", "tok-ana");
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        // The first attempt leaves a signed-in user, because the next line reads its uid, but with
        // no Users document nothing is stored in the session.
        assertEquals("Votre compte n'existe pas dans la base de données...", toast());
        assertNull(prefs().getString("nom", null));

        put("Togo/Users/Collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid(), map("nom", "Ana", "code", "C1"));
        click(root, R.id.cv_google);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle();
        assertEquals("Ana", prefs().getString("nom", null));
        assertEquals("C1", prefs().getString("code", null));
        assertMenuOpened();
    }

    /** The tv_inscription link opens InscriptionScreen with the country, which shows the registration form. */
    @Test
    public void signUpOpensRegistrationForm() {
        View root = open(null);
        click(root, R.id.tv_inscription);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InscriptionScreen.class.getName(), next.getComponent().getClassName());
        // The country goes across as the pays extra, and the screen built from that intent shows
        // the name field, the register card and "Inscription".
        assertEquals("Togo", next.getStringExtra("pays"));
        Activity signUp = Robolectric.buildActivity(InscriptionScreen.class, next).setup().get();
        idle();
        View form = signUp.getWindow().getDecorView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_nom).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.cv_inscription).getVisibility());
        assertTrue(texts(form).contains("Inscription"));
    }
}
