/*
 * A single test checks app start: the splash screen starts MainMenu and finishes itself, and the
 * menu opens titled "Accueil" with MainHome under the tag "HOME".
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** The start, as the README gives it: the launcher opens MainMenu on home; its texts are printed. */
    @Test
    public void startOpensTheMenuOnHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        // The splash must finish, so that back navigation does not return to it.
        assertTrue(splash.isFinishing());

        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        // Idles so the home fragment is attached before the title and fragment tag are checked.
        idle();
        assertEquals("Accueil", menu.getSupportActionBar().getTitle());
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("HOME") instanceof MainHome);
        // Prints every text in the menu window for inspection only. Nothing is asserted about
        // these texts.
        System.out.println(String.join("\n", texts(menu.getWindow().getDecorView())));
    }
}
