/*
 * Robolectric tests of MainMenu's drawer sign-out and back button handling, plus two AppUtils
 * helpers: the country code lookup and the status bar colour. menu() builds and idles a new
 * activity, signOut() fires the drawer's sign-out item through the NavigationView menu, and
 * confirm() presses the positive button of the latest dialog.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alrorio.util.AppUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    private static MainMenu menu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        return menu;
    }

    private static Fragment shown(MainMenu menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
    }

    /**
     * The cast requires the latest dialog to be an androidx AlertDialog, so confirm() must follow
     * a step that shows one.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void signOut(MainMenu menu) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sedeconnecter, 0);
        idle();
    }

    /** Sign-out confirms, signs out, clears "online_user", opens SplashScreen; signed out, a message. */
    @Test
    public void signOutClearsTheUserAndOpensSplash() {
        signIn("tok");
        storeUser("nom", "Ana");
        MainMenu menu = menu();
        signOut(menu);
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out empties the whole "online_user" store, not just nom, starts SplashScreen and
        // finishes the menu.
        assertTrue(menu.getSharedPreferences("online_user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(SplashScreen.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // On a fresh menu with no signed-in user, the same drawer item shows a toast instead of a
        // dialog.
        signOut(menu());
        assertEquals("Vous n'etes pas connectez...", ShadowToast.getTextOfLatestToast());
    }

    /** Back from another tab shows home; back on home asks to quit, then closes. */
    @Test
    public void backReturnsHomeThenAsksToQuit() {
        MainMenu menu = menu();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_produit);
        idle();
        assertTrue(shown(menu) instanceof MainCategorie);

        // The first back from another tab returns to MainHome and shows no dialog; only a back on
        // home asks to quit, and the menu finishes only after confirm().
        menu.onBackPressed();
        idle();
        assertTrue(shown(menu) instanceof MainHome);
        assertNull(ShadowDialog.getLatestDialog());

        menu.onBackPressed();
        idle();
        assertFalse(menu.isFinishing());
        confirm();
        assertTrue(menu.isFinishing());
    }

    /** The three countries' codes, null otherwise; the status bar takes the colour. */
    @Test
    public void countryCodesAndStatusBarColour() {
        assertEquals("+228", AppUtils.getCountryCode("Togo"));
        assertEquals("+229", AppUtils.getCountryCode("Benin"));
        assertEquals("+225", AppUtils.getCountryCode("CoteDivoire"));
        // The lookup is case-sensitive, so "togo" gives null, and null input also gives null.
        assertNull(AppUtils.getCountryCode("togo"));
        assertNull(AppUtils.getCountryCode(null));

        MainMenu menu = menu();
        // The translucent flag is set first so the test can check that setStatusBarColor clears it
        // as well as applying R.color.myRed.
        menu.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppUtils.setStatusBarColor(menu, menu.getWindow(), R.color.myRed);
        assertEquals(0xFFE53935, menu.getWindow().getStatusBarColor());
        assertEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
