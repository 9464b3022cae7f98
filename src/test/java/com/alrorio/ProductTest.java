/*
 * Robolectric tests that drive the product screens against seeded Firestore documents: the
 * categories tab, one category's list, the list of all products, search, the detail screen, the
 * cart, sharing and downloading. Each test checks what the screens show, which activity a tap
 * starts and which toast appears. The helpers write products under Togo/Produit/List, build a
 * detail screen from a stored product, poll a RecyclerView until paged rows arrive, and place a
 * bitmap in the detail screen so sharing and downloading can go ahead. Session.cart holds state
 * across screens, so the cart tests check counts that several detail screens and the cart screen
 * see.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.model.Produit;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends AppTest {

    /**
     * Content URI at which imageLoaded registers its output buffer. The share test expects the
     * shared stream to equal it, and the first image row inserted through the resolver is expected
     * at id 1, so its bytes land in that buffer.
     */
    private static final Uri GALLERY = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

    /**
     * Every product gets price 1500, commission 200 and "Desc " plus its name, with a single
     * category and the given timestamp. The pairs in more are added last, so they can add fields
     * such as couleur or taille or replace a default. The document id is the name, the same path
     * that detail reads back.
     */
    private static void product(String nom, long time, String categorie, Object... more) {
        Map<String, Object> data = map("nom", nom, "prix", 1500, "commission", 200, "description", "Desc " + nom,
                "categorie", Arrays.asList(categorie), "timestamp", time);
        data.putAll(map(more));
        put("Togo/Produit/List/" + nom, data);
    }

    /**
     * Loads the app user before the screen is built, so the screen starts with whatever user
     * fields the test stored.
     */
    private static MainProduitDetail detail(String nom) {
        AppUtils.loadUser(RuntimeEnvironment.getApplication());
        // get() is asynchronous, and getResult on an unfinished Task throws IllegalStateException,
        // so the next line idles until the read completes.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Togo").document("Produit")
                .collection("List").document(nom).get();
        idle();
        // Passes the product as the "produit" extra, the same extra a tapped row or cart entry
        // sends, as the other tests show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProduitDetail.class)
                .putExtra("produit", task.getResult().toObject(Produit.class));
        return Robolectric.buildActivity(MainProduitDetail.class, intent).setup().get();
    }

    /**
     * Polls at most 100 times, idling and sleeping 20 ms each time, until at least count rows are
     * bound. It returns whatever is present then, so a short list means the wait ran out, and
     * callers assert the size themselves.
     */
    private static List<View> await(RecyclerView recycler, int count) throws InterruptedException {
        List<View> rows = rows(recycler);
        for (int i = 0; i < 100 && rows.size() < count; i++) {
            idle();
            Thread.sleep(20);
            rows = rows(recycler);
        }
        return rows;
    }

    /**
     * Returns the first row whose texts include one equal to text, which is a whole-text match
     * rather than a substring match. Returns null when no row matches.
     */
    private static View row(RecyclerView recycler, String text) {
        for (View row : rows(recycler)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Idles after the click so posted work and Firestore callbacks run before the test asserts
     * anything.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Only the most recent toast is visible here, so each check must come right after the action
     * that shows it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers a buffer for writes to GALLERY, then sets the private productImage field to a 4x4
     * bitmap by reflection so the screen treats its image as loaded. The returned buffer lets a
     * test check that bytes were written. Renaming that field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static ByteArrayOutputStream imageLoaded(MainProduitDetail detail) throws Exception {
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(detail.getContentResolver()).registerOutputStream(GALLERY, gallery);
        Field image = MainProduitDetail.class.getDeclaredField("productImage");
        image.setAccessible(true);
        image.set(detail, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return gallery;
    }

    /** The categories tab lists Categorie/List; a tap selects the row and opens its products. */
    @Test
    public void categoriesTabOpensTheTappedCategory() {
        // Two categories are seeded, so the tab must show exactly two rows.
        put("Togo/Categorie/List/c1", map("nom", "Informatique"));
        put("Togo/Categorie/List/c2", map("nom", "Sport"));
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The products menu item puts the categories fragment into frame_main_menu, where the next
        // line looks up its recycler.
        click(menu, R.id.menu_produit);
        RecyclerView list = menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu)
                .getView().findViewById(R.id.recycler_categorie);
        assertEquals(2, rows(list).size());

        // Tapping Sport must mark only that row as selected and start MainProduitCategorie with
        // Sport as the "categorie" extra.
        row(list, "Sport").performClick();
        idle();
        assertEquals(View.VISIBLE, row(list, "Sport").findViewById(R.id.llay_select).getVisibility());
        assertNotEquals(View.VISIBLE, row(list, "Informatique").findViewById(R.id.llay_select).getVisibility());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainProduitCategorie.class.getName(), next.getComponent().getClassName());
        assertEquals("Sport", next.getStringExtra("categorie"));
    }

    /** Only the category's products, newest first, 10 a page; the spinner hides. */
    @Test
    public void categoryScreenShowsItsProductsNewestFirst() throws Exception {
        // Eleven products get timestamps 1 to 11. With 10 per page, the eleventh row only appears
        // after a second page loads, and newest-first order puts p11 at index 0 and p1 at index
        // 10.
        for (int i = 1; i <= 11; i++) {
            product("p" + i, i, "Informatique");
        }
        // Has the highest timestamp, so it would head the list if the category filter were not
        // applied.
        product("autre", 100, "Sport");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProduitCategorie.class)
                .putExtra("categorie", "Informatique");
        MainProduitCategorie screen = Robolectric.buildActivity(MainProduitCategorie.class, intent).setup().get();
        RecyclerView recycler = screen.findViewById(R.id.recycler_produit);

        List<View> rows = await(recycler, 11);
        assertEquals(11, rows.size());
        assertEquals("p11", texts(rows.get(0)).get(0));
        assertEquals("p1", texts(rows.get(10)).get(0));
        assertEquals(View.GONE, shown(screen, R.id.progress_bar_bottom));

        // The category that turns on the multi-category query.
        product("v1", 1, "Vetem");
        // The same Intent object is reused, and putExtra replaces the earlier category value.
        intent.putExtra("categorie", "Vetem");
        screen = Robolectric.buildActivity(MainProduitCategorie.class, intent).setup().get();
        rows = await(screen.findViewById(R.id.recycler_produit), 1);
        assertEquals(1, rows.size());
        assertEquals("v1", texts(rows.get(0)).get(0));
    }

    /** Every product newest first, 20 a page; search shows with the rows and opens search. */
    @Test
    public void allProductsNewestFirstWithSearch() throws Exception {
        // Twenty-one products alternate between two categories. With 20 per page, the last row
        // needs a second page, and the mix shows this screen applies no category filter.
        for (int i = 1; i <= 21; i++) {
            product("p" + i, i, i % 2 == 0 ? "Sport" : "Informatique");
        }
        MainProduit screen = Robolectric.buildActivity(MainProduit.class).setup().get();
        RecyclerView recycler = screen.findViewById(R.id.recycler_produit);

        List<View> rows = await(recycler, 21);
        assertEquals(21, rows.size());
        assertEquals("p21", texts(rows.get(0)).get(0));
        // The search icon is expected to be visible once rows are shown, and the bottom spinner
        // hidden.
        assertEquals(View.VISIBLE, shown(screen, R.id.iv_search));
        assertEquals(View.GONE, shown(screen, R.id.progress_bar_bottom));
        click(screen, R.id.iv_search);
        assertEquals(MainProduitSearch.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A name prefix finds its products; an empty field is refused. */
    @Test
    public void searchByNamePrefixAndEmptyRefused() {
        // "iPhone Sa" contains "Sa" but does not start with it, so a prefix search must return
        // only the other two products.
        product("Sac", 1, "Mode");
        product("Samsung", 2, "Informatique");
        product("iPhone Sa", 3, "Informatique");
        MainProduitSearch search = Robolectric.buildActivity(MainProduitSearch.class).setup().get();
        RecyclerView recycler = search.findViewById(R.id.recycler_produit);

        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        click(search, R.id.iv_search);
        assertEquals("Le champ de recherche est vide...", toast());
        assertEquals(0, rows(recycler).size());

        ((EditText) search.findViewById(R.id.et_search)).setText("Sa");
        click(search, R.id.iv_search);
        // No await is needed here, because click already idled until the search results arrived.
        List<View> rows = rows(recycler);
        assertEquals(2, rows.size());
        assertNotNull(row(recycler, "Sac"));
        assertNotNull(row(recycler, "Samsung"));
    }

    /** A tapped row opens its detail: name, price, description, colours, sizes, commission. */
    @Test
    public void tappedProductShowsItsDetail() throws Exception {
        // A stored referral code makes the detail screen show the commission line, unlike
        // plainProductForUserWithoutCode.
        storeUser("code", "C1");
        // Two colours and two sizes make llay_detail visible. The sizes appear as texts, and the
        // colours become two rows in recycler_couleur.
        product("Robe", 1, "Mode", "couleur", Arrays.asList("Rouge", "Bleu"), "taille", Arrays.asList("M", "L"));
        MainProduit screen = Robolectric.buildActivity(MainProduit.class).setup().get();
        // llay_click inside the first row is the tap target that starts the detail screen.
        await(screen.findViewById(R.id.recycler_produit), 1).get(0).findViewById(R.id.llay_click).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainProduitDetail.class.getName(), next.getComponent().getClassName());

        MainProduitDetail detail = Robolectric.buildActivity(MainProduitDetail.class, next).setup().get();
        List<String> texts = texts(detail.getWindow().getDecorView());
        // Price 1500 is expected as "1 500 FCFA", grouped with a space, and commission 200 appears
        // as its own line.
        assertTrue(texts.containsAll(Arrays.asList("Robe", "1 500 FCFA", "commission 200 FCFA",
                "Description du produit:\nDesc Robe", "M", "L")));
        assertEquals(View.VISIBLE, shown(detail, R.id.llay_detail));
        assertEquals(2, rows(detail.findViewById(R.id.recycler_couleur)).size());
    }

    /** No colours or sizes hide llay_detail; no code hides the commission. */
    @Test
    public void plainProductForUserWithoutCode() {
        // An empty colour list and no sizes hide llay_detail. No referral code is stored, so the
        // commission stays hidden.
        product("Sac", 1, "Mode", "couleur", Arrays.asList());
        MainProduitDetail detail = detail("Sac");
        assertEquals(View.GONE, shown(detail, R.id.llay_detail));
        assertEquals(View.GONE, shown(detail, R.id.tv_commission));
    }

    /** First add says "Ajouté...", the badge counts entries, the same product is refused. */
    @Test
    public void cartBadgeAndDuplicate() {
        product("a", 1, "Mode");
        product("b", 2, "Mode");
        MainProduitDetail first = detail("a");
        // The badge stays hidden while the cart is empty.
        assertEquals(View.GONE, shown(first, R.id.llay_panier));
        click(first, R.id.cv_panier);
        assertEquals("Ajouté...", toast());
        assertEquals(View.VISIBLE, shown(first, R.id.llay_panier));
        assertEquals("1", texts(first.findViewById(R.id.tv_panier_count)).get(0));
        // Adding the same product again is refused with a toast, and Session.cart keeps one entry.
        click(first, R.id.cv_panier);
        assertEquals("Déja dans le panier...", toast());
        assertEquals(1, Session.cart.size());

        // A new detail screen reads the shared Session.cart, so its badge already shows 1. Adding
        // a different product raises it to 2, which shows the badge counts entries rather than
        // quantities.
        MainProduitDetail second = detail("b");
        assertEquals("1", texts(second.findViewById(R.id.tv_panier_count)).get(0));
        click(second, R.id.cv_panier);
        assertEquals("2", texts(second.findViewById(R.id.tv_panier_count)).get(0));
    }

    /** The cart lists Session.cart; plus and minus change the quantity, never below 1. */
    @Test
    public void cartQuantityAndDetail() {
        product("a", 1, "Mode");
        MainProduitDetail detail = detail("a");
        click(detail, R.id.cv_panier);
        // rl_panier starts MainPanier, which is then built from the exact intent the detail screen
        // started.
        click(detail, R.id.rl_panier);
        MainPanier cart = Robolectric.buildActivity(MainPanier.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View row = rows(cart.findViewById(R.id.recycler_panier)).get(0);
        // A cart row shows the name, the formatted price and the quantity, in that order.
        assertEquals(Arrays.asList("a", "1 500 FCFA", "1"), texts(row));

        row.findViewById(R.id.iv_plus).performClick();
        row.findViewById(R.id.iv_plus).performClick();
        assertEquals(3, Session.cart.get(0).getQuantite());
        // Three decrements from 3 would reach 0, but the quantity stops at 1. The row's quantity
        // text follows the stored value.
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.iv_mois).performClick();
        }
        assertEquals(1, Session.cart.get(0).getQuantite());
        assertEquals("1", texts(row.findViewById(R.id.tv_quantite)).get(0));

        // iv_detail reopens the product's detail screen, passing the cart entry's product as the
        // "produit" extra.
        row.findViewById(R.id.iv_detail).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MainProduitDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("a", ((Produit) next.getSerializableExtra("produit")).getNom());
    }

    /** With storage permission and the image loaded, a chooser shares text and image. */
    @Test
    public void shareOpensChooserWithTextAndImage() throws Exception {
        // The stored phone number becomes the contact line at the end of the shared text.
        storeUser("phone", "+22890000000");
        // The permission is granted up front, so the first click reaches the image check rather
        // than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        product("a", 1, "Mode");
        MainProduitDetail detail = detail("a");
        // With no image yet, sharing only shows a loading toast and starts nothing.
        click(detail, R.id.iv_share);
        assertEquals("Chargement de l'image en cours...", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        imageLoaded(detail);
        click(detail, R.id.iv_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager sur:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text combines the name, the formatted price, the description and a contact link
        // built from the stored phone.
        assertEquals("Produit: a\nPrix: 1 500 FCFA\n\nDescription:  Desc a\n\nContactez moi: https://wa.me/+22890000000",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the URI of the image row that sharing inserted, which is the first insert
        // and therefore GALLERY.
        assertEquals(GALLERY, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Download asks the permission, waits for the image, then writes it to the gallery. */
    @Test
    public void downloadWaitsForImageThenSaves() throws Exception {
        product("a", 1, "Mode");
        MainProduitDetail detail = detail("a");
        // No permission is granted yet, so the first click must ask for WRITE_EXTERNAL_STORAGE.
        click(detail, R.id.iv_download);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.iv_download);
        assertEquals("L'image n'est pas encore chargée, veuillez patientez...", toast());

        // Only after the image is set does the download insert a row, named from the product as
        // "a.jpg". Its bytes go to the buffer registered at GALLERY.
        ByteArrayOutputStream gallery = imageLoaded(detail);
        click(detail, R.id.iv_download);
        assertEquals("Image enrégistré dans votre galerie...", toast());
        ShadowContentResolver resolver = shadowOf(detail.getContentResolver());
        // Exactly one insert is expected, which shows the earlier refused clicks wrote nothing.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("a.jpg", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(gallery.size() > 0);

        // The next insert is expected at id 2, so a stream is registered there before
        // saveImageToGallery is called directly in PNG format.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), new ByteArrayOutputStream());
        AppUtils.saveImageToGallery(detail, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, "a.png");
        // Index 1 is the second insert. Its values must carry the given name and the image/png
        // MIME type.
        ContentValues png = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals("a.png", png.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", png.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }
}
