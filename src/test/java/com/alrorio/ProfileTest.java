/*
 * Robolectric tests for the referral-code and payment fragment that the menu's commercial item
 * opens. Each test fills in the code, a payment option and a number, presses the full save or the
 * payment-only save, and reads the result back from the user's Users document and the
 * "online_user" preferences. openProfile signs in, seeds the referral-code record and the local
 * user fields, and can also create the Users profile. It keeps the activity controller and the
 * user id in fields for the later reads and for recreating the activity.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * Kept so the last test can recreate the activity while a save is still pending.
     */
    private ActivityController<MainMenu> controller;
    private MainMenu menu;
    private String uid;

    private View openProfile(boolean withProfile) {
        // The Users profile is created only on request. The payment-only save fails with an error
        // when it is missing.
        uid = signIn("tok-ana");
        if (withProfile) {
            put("Togo/Users/Collection/" + uid, map("nom", "Ana"));
        }
        // The record that code C1 is checked against. A successful code save copies its nomCode,
        // codeId and codePhone into the user's profile, as referralCodeSavedWithPayment asserts.
        put("Togo/UserPhone/Collection/+22899000000", map("code", "C1", "nomCode", "Kofi", "codeId", "u9", "codePhone", "+22899000000"));
        storeUser("nom", "Ana", "phone", "+22890000001");
        controller = Robolectric.buildActivity(MainMenu.class).setup();
        menu = controller.get();
        // Idles so sign-in and loading settle before the commercial item is clicked.
        idle();
        menu.findViewById(R.id.menu_commercial).performClick();
        idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof ReferralCodeFragment);
        return menu.findViewById(R.id.frame_main_menu);
    }

    private static void fill(View root, String code, int option, String number) {
        ((EditText) root.findViewById(R.id.et_code)).setText(code);
        // Passing 0 leaves the payment option unchosen, which lets tests reach the "select a
        // payment option" refusal.
        if (option != 0) {
            root.findViewById(option).performClick();
        }
        ((EditText) root.findViewById(R.id.et_payement)).setText(number);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the signed-in user's Users document, idling first because getResult needs a finished
     * Task.
     */
    private Map<String, Object> profile() {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Togo").document("Users")
                .collection("Collection").document(uid).get();
        idle();
        return task.getResult().getData();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE);
    }

    /**
     * Both save buttons end the same way on success: a confirmation toast, then a fresh MainMenu.
     */
    private void assertSavedAndMenuOpened() {
        assertEquals("Enrégistrement terminée...", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
    }

    /** The profile shows the user; a checked referral code is saved with the payment fields. */
    @Test
    public void referralCodeSavedWithPayment() {
        View root = openProfile(true);
        // The fragment shows the stored name, the stored phone and a "Non défini" text.
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("Ana", "+22890000001", "Non défini")));
        // iv_save saves the code and the payment fields together. A correct code also sets
        // autoLogin to "Commercial" in the preferences.
        fill(root, "C1", R.id.rb_flooz, "90123456");
        click(root, R.id.iv_save);
        Map<String, Object> user = profile();
        assertEquals("Ana", user.get("nom"));
        assertEquals("C1", user.get("code"));
        assertEquals("Kofi", user.get("nomCode"));
        assertEquals("u9", user.get("codeId"));
        assertEquals("+22899000000", user.get("codePhone"));
        assertEquals("Flooz", user.get("payement"));
        assertEquals("90123456", user.get("payement_number"));
        assertEquals("C1", prefs().getString("code", null));
        assertEquals("Commercial", prefs().getString("autoLogin", null));
        assertSavedAndMenuOpened();
    }

    /** Profile refusals (empty code, no option, not 8 digits, wrong code), then payment alone saved. */
    @Test
    public void profileRefusalsThenPaymentAlone() {
        View root = openProfile(true);
        // The checks run in a fixed order: an empty code first, then a missing payment option,
        // then a number that is not 8 digits, and last a wrong code. iv_payement repeats the
        // option and length checks but not the code check.
        click(root, R.id.iv_save);
        assertEquals("Veuillez renseigner votre code de parrainage...", ShadowToast.getTextOfLatestToast());
        fill(root, "C1", 0, "90123456");
        click(root, R.id.iv_save);
        assertEquals("Veuillez selectionnez un mode de paiement...", ShadowToast.getTextOfLatestToast());
        click(root, R.id.iv_payement);
        assertEquals("Veuillez selectionnez un mode de paiement...", ShadowToast.getTextOfLatestToast());
        fill(root, "C1", R.id.rb_tmoney, "9012345");
        click(root, R.id.iv_save);
        assertEquals("Le numéro doit etre composé de 8 chiffres...", ShadowToast.getTextOfLatestToast());
        click(root, R.id.iv_payement);
        assertEquals("Le numéro doit etre composé de 8 chiffres...", ShadowToast.getTextOfLatestToast());
        fill(root, "ZZ", R.id.rb_tmoney, "90123456");
        click(root, R.id.iv_save);
        assertEquals("Code de parrainage incorrect...", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the profile without payment fields, so that refusal wrote nothing.
        assertNull(profile().get("payement"));

        // The payment-only save ignores the wrong code in the field. It stores the payment option
        // and number but no code, and mirrors the option into the preferences.
        click(root, R.id.iv_payement);
        assertEquals("Tmoney", profile().get("payement"));
        assertEquals("90123456", profile().get("payement_number"));
        assertNull(profile().get("code"));
        assertEquals("Tmoney", prefs().getString("payement", null));
        assertSavedAndMenuOpened();
    }

    /** Without a Users profile the update fails and nothing is saved; a save that ends after the screen is gone is kept. */
    @Test
    public void paymentRefusedWithoutProfile() {
        View root = openProfile(false);
        // With no Users document the update fails: the toast starts with "Erreur: ", the
        // preferences stay empty and no menu is started.
        fill(root, "", R.id.rb_flooz, "90123456");
        click(root, R.id.iv_payement);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur: "));
        assertNull(prefs().getString("payement", null));
        assertNull(shadowOf(menu).getNextStartedActivity());

        put("Togo/Users/Collection/" + uid, map("nom", "Ana"));
        // Clicking without idling leaves the save pending while the activity is recreated. After
        // idling, both Firestore and the preferences hold the payment, so a save that finishes
        // after recreation is kept.
        root.findViewById(R.id.iv_payement).performClick();
        controller.recreate();
        idle();
        assertEquals("Flooz", profile().get("payement"));
        assertEquals("Flooz", prefs().getString("payement", null));
    }
}
