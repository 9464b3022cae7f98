/*
 * Robolectric tests of the home tab inside MainMenu: the product grid and its more button, the
 * deals list, the image slider with its version check, the shortcut tiles and the category picker.
 * Documents are written with put either before the menu is built or after it, to check live
 * updates. home() stores each new activity in the menu field, so shown() and shadowOf(menu) always
 * refer to the most recent one. Lists are read back through their row views. Several tests check
 * that a list stops updating once its tab or dialog is left.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alrorio.adapter.SliderAdapter;
import com.alrorio.model.SliderItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * Only the latest activity is kept here; a test that calls home() twice reads the second one
     * from then on.
     */
    private MainMenu menu;

    private View home() {
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        return shown().getView();
    }

    private Fragment shown() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
    }

    private Intent click(View home, int id) {
        home.findViewById(id).performClick();
        idle();
        // Returns the next intent the activity started, or null when the click only swapped a
        // fragment; each call consumes one queued intent.
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * The loop index goes into the given sort field, so a larger index sorts as newer:
     * products("p", "timestamp", 3) writes p1, p2 and p3 with timestamps 1, 2 and 3.
     */
    private static void products(String prefix, String field, int count) {
        for (int i = 1; i <= count; i++) {
            put("Togo/Produit/List/" + prefix + i, map("nom", prefix + i, "prix", 1500, "commission", 200, field, i));
        }
    }

    private static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(recycler)) {
            titles.add(((TextView) row.findViewById(R.id.tv_text0)).getText().toString());
        }
        return titles;
    }

    /**
     * Counts down and includes both ends, so names("p", 20, 5) gives p20 down to p5, which is
     * sixteen names; a from below to gives an empty list.
     */
    private static List<String> names(String prefix, int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i >= to; i--) {
            names.add(prefix + i);
        }
        return names;
    }

    /** The 16 newest products, then the more button loads the rest and hides. */
    @Test
    public void gridShowsNewestSixteenThenMoreLoadsTheRest() {
        products("p", "timestamp", 20);
        View home = home();
        RecyclerView grid = home.findViewById(R.id.recycler_produit);
        View more = home.findViewById(R.id.iv_more);
        // Of the twenty products, the grid first shows the sixteen highest timestamps, newest
        // first, which leaves p4 to p1 for the more button.
        assertEquals(names("p", 20, 5), titles(grid));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        idle();
        assertEquals(names("p", 20, 1), titles(grid));
        assertEquals(View.GONE, more.getVisibility());
    }

    /** The 6 largest dealTimes; the commission line only for a user with a code. */
    @Test
    public void dealsShowSixLatestWithCommissionOnlyForCode() {
        products("d", "dealTime", 8);
        RecyclerView promo = home().findViewById(R.id.recycler_promo);
        // names("d", 8, 3) gives the six highest dealTime values. Without a stored code, the first
        // row shows a label and the price 1500 formatted as "1 500 FCFA".
        assertEquals(names("d", 8, 3), titles(promo));
        assertEquals(Arrays.asList("d8", "Commission du produit", "1 500 FCFA"), texts(rows(promo).get(0)));

        // The code is stored before a second home(), so the new activity reads it and the row
        // shows the commission of 200.
        storeUser("code", "C1");
        promo = home().findViewById(R.id.recycler_promo);
        assertTrue(texts(rows(promo).get(0)).contains("commission: 200 FCFA"));

        // Leaving the home tab stops the deals list.
        menu.findViewById(R.id.menu_produit).performClick();
        idle();
        products("e", "dealTime", 1);
        // promo is the second activity's list, and it must be empty once the home tab has been
        // left, even after a new deal is written.
        assertEquals(0, promo.getAdapter().getItemCount());
    }

    /** Five slides from slide1..slide5; a version above 16 opens the store and closes. */
    @Test
    @SuppressWarnings("unchecked")
    public void sliderBindsFiveSlidesAndNewVersionOpensStore() throws Exception {
        put("Togo/Slide/Image/Link", map("slide1", "s1", "slide2", "s2", "slide3", "s3",
                "slide4", "s4", "slide5", "s5", "appVersion", 16));
        ViewGroup slider = home().findViewById(R.id.viewPager);
        // The first child of the slider is the ViewPager2; reflection reads its adapter's private
        // sliders list to get the bound values in order.
        SliderAdapter adapter = (SliderAdapter) ((ViewPager2) slider.getChildAt(0)).getAdapter();
        Field field = SliderAdapter.class.getDeclaredField("sliders");
        field.setAccessible(true);
        List<String> slides = new ArrayList<>();
        for (SliderItem item : (List<SliderItem>) field.get(adapter)) {
            slides.add(item.getSlider());
        }
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4", "s5"), slides);
        assertEquals(5, adapter.getItemCount());
        // An appVersion of 16 does not count as newer, so no activity starts and the menu stays
        // open.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        put("Togo/Slide/Image/Link", map("appVersion", 17));
        // A home whose document arrives after its tab was left: the check waits for the next home.
        for (int tab : new int[] {R.id.menu_produit, R.id.menu_home, R.id.menu_produit}) {
            menu.findViewById(tab).performClick();
            menu.getSupportFragmentManager().executePendingTransactions();
        }
        idle();
        assertFalse(menu.isFinishing());
        home();
        assertEquals("Nnouvelle version disponible sur le play Store", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.alrorio", shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(menu.isFinishing());
    }

    /** Each shortcut tile opens its screen with the extras the code puts. */
    @Test
    public void tilesOpenTheirScreens() {
        int[] tiles = {R.id.llay_categorie1, R.id.llay_categorie2, R.id.llay_categorie3, R.id.llay_categorie4,
                R.id.llay_categorie44};
        String[] names = {"Vêtements", "Accessoire", "Informatique", "Enfants", "Promotions"};
        View home = home();
        for (int i = 0; i < tiles.length; i++) {
            // The five tiles share the categorieId "ink" and differ only in their categorie extra.
            Intent intent = click(home, tiles[i]);
            assertEquals(MainProduitCategorie.class.getName(), intent.getComponent().getClassName());
            assertEquals(names[i], intent.getStringExtra("categorie"));
            assertEquals("ink", intent.getStringExtra("categorieId"));
        }
        assertEquals(MainProduit.class.getName(), click(home, R.id.llay_categorie11).getComponent().getClassName());

        // This tile starts no activity; instead it swaps in MainCommande and sets the action bar
        // title.
        click(home, R.id.llay_categorie22);
        assertTrue(shown() instanceof MainCommande);
        assertEquals("Commande", menu.getSupportActionBar().getTitle());

        for (int tile : new int[] {R.id.llay_categorie33, R.id.llay_categorie}) {
            // A new home() is needed for each tile because the previous tile left the home tab.
            // Both tiles show MainCategorie with the second bottom bar item checked.
            click(home(), tile);
            assertTrue(shown() instanceof MainCategorie);
            BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
            assertTrue(bar.getMenu().getItem(1).isChecked());
        }
        assertEquals("Catégorie", menu.getSupportActionBar().getTitle());
    }

    /** The category picker lists the categories; a tap closes it and opens that category. */
    @Test
    public void categoryPickerOpensTheTappedCategory() {
        put("Togo/Categorie/List/c1", map("nom", "Informatique"));
        put("Togo/Categorie/List/c2", map("nom", "Jouets"));
        home().findViewById(R.id.iv_image).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_categorie);
        List<View> rows = rows(list);
        // The categories are listed in the order they were written, and the loading layout is
        // hidden once they arrive.
        assertEquals(Arrays.asList("Informatique", "Jouets"), texts(list));
        assertEquals(View.GONE, dialog.findViewById(R.id.llay_chargement).getVisibility());

        rows.get(1).performClick();
        idle();
        // Tapping the second row dismisses the dialog. A category added afterwards leaves the
        // list's adapter empty, and the started intent carries the tapped row's name.
        assertFalse(dialog.isShowing());
        put("Togo/Categorie/List/c3", map("nom", "Sport"));
        assertEquals(0, list.getAdapter().getItemCount());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainProduitCategorie.class.getName(), intent.getComponent().getClassName());
        assertEquals("Jouets", intent.getStringExtra("categorie"));
    }
}
