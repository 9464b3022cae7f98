/*
 * Robolectric tests of the order flow from MainProduitDetail to MainProduitCommande, of push posts
 * sent through AppUtils, and of the menu's orders tab, the notifications screen and the sales
 * history. Documents are written with put and read back through coll() and docs(), which follow
 * the same slash paths. A MockWebServer receives push posts: startServer() points RetrofitClient
 * at it and queues one success reply, and stopServer() shuts it down after each test. Lists are
 * compared row by row through rowTexts(). Several tests close a screen and then check that later
 * writes no longer reach its adapter.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.model.Produit;
import com.alrorio.notification.RetrofitClient;
import com.alrorio.util.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.shutdown();
    }

    private void startServer() throws Exception {
        server = new MockWebServer();
        // A single reply is queued, so a test can expect at most one push request.
        server.enqueue(new MockResponse().setBody("{\"success\":1}"));
        server.start();
        // The private static retrofit field is set to null before getClient is given this server's
        // URL. The push assertions depend on requests reaching this server.
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        RetrofitClient.getClient(server.url("/").toString());
    }

    /**
     * The path starts and ends on a collection: "Togo/Commande/Collection" means collection Togo,
     * document Commande, collection Collection. An even number of segments runs past the array at
     * p[i + 1].
     */
    static CollectionReference coll(String path) {
        String[] p = path.split("/");
        CollectionReference c = FirebaseFirestore.getInstance().collection(p[0]);
        for (int i = 1; i < p.length; i += 2) c = c.document(p[i]).collection(p[i + 1]);
        return c;
    }

    static List<DocumentSnapshot> docs(String path) {
        Task<QuerySnapshot> task = coll(path).get();
        idle();
        return task.getResult().getDocuments();
    }

    private static MainProduitDetail detail(Object... produit) {
        // The product is written and read back so the intent carries a Produit converted by
        // toObject. AppUtils.loadUser runs before the screen is built.
        put("Togo/Produit/List/p1", map(produit));
        Task<DocumentSnapshot> task = coll("Togo/Produit/List").document("p1").get();
        idle();
        Intent intent = new Intent().putExtra("produit", task.getResult().toObject(Produit.class));
        AppUtils.loadUser(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainProduitDetail.class, intent).setup().get();
    }

    /**
     * A signed-out tap starts MainLoginActivity instead, so buy() only passes for a signed-in
     * user.
     */
    private static MainProduitCommande buy(MainProduitDetail detail) {
        detail.findViewById(R.id.cv_acheter).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainProduitCommande.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainProduitCommande.class, next).setup().get();
    }

    private static void pickTime() {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 9 h 5 min, which the form shows and stores as "9h5min".
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String save(MainProduitCommande form) {
        form.findViewById(R.id.cv_enregistrer).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(MainProduitCommande form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Signed out, buy opens login; signed in, the order is written, pushed, both screens close. */
    @Test
    public void orderIsWrittenPushedAndClosesForm() throws Exception {
        startServer();
        put("Togo/Token/Users/admin@markethub.example", map("token", "tok-admin"));
        MainProduitDetail detail = detail("nom", "Sac", "prix", 1500, "commission", 200, "categorie", Arrays.asList("Accessoire"));
        detail.findViewById(R.id.cv_acheter).performClick();
        // While signed out, the same buy card opens the login screen instead of the order form.
        assertEquals(MainLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        String uid = signIn("ana");
        storeUser("nom", "Ana", "phone", "+22890000000", "code", "C1", "codeId", "L1", "geo", "6.13,1.22", "geoNom", "Lome");
        MainProduitCommande form = buy(detail);
        // The month is zero-based, as in Android's date picker, so 2 means March: the label reads
        // "5 Mars 2026" and the stored date is "2026-3-5".
        form.onDateSet(null, 2026, 2, 5);
        idle();
        pickTime();
        assertEquals("5 Mars 2026: 9h5min", ((TextView) form.findViewById(R.id.tv_dateLivraison)).getText().toString());
        type(form, R.id.et_client, "Kofi");
        type(form, R.id.et_phone, "91000000");
        type(form, R.id.et_lieuxLivraison, "Lome");
        // One tap on iv_plus makes the stored quantity 2.
        form.findViewById(R.id.iv_plus).performClick();
        assertEquals("Commande envoyée...", save(form));

        List<DocumentSnapshot> orders = docs("Togo/Commande/Collection");
        assertEquals(1, orders.size());
        DocumentSnapshot order = orders.get(0);
        // Field names and expected values alternate and are checked in one loop. The signed-in uid
        // fills both uid and commercial_id, and localisation comes from the stored geo rather than
        // from the typed place.
        String[] fields = {"id", order.getId(), "nom", "Sac", "client", "Kofi", "client_number", "91000000", "lieux", "Lome", "localisation", "6.13,1.22",
                "date", "2026-3-5", "heure", "9h5min", "uid", uid, "commercial_id", uid, "commercial", "Ana", "codeId", "L1"};
        for (int i = 0; i < fields.length; i += 2) assertEquals(fields[i + 1], order.getString(fields[i]));
        assertEquals(2L, (long) order.getLong("quantite"));
        assertEquals(1500L, (long) order.getLong("prix"));
        // The order is top-level: its parent key is present with a null value.
        assertTrue(order.getData().containsKey("parent") && order.get("parent") == null);
        assertTrue(order.get("timestamp") != null);
        assertTrue(form.isFinishing() && detail.isFinishing());

        // The single push goes to the token stored for its receiver, and its data target is the
        // new order's id.
        JsonObject push = new JsonParser().parse(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
        assertEquals("tok-admin", push.get("to").getAsString());
        assertEquals(order.getId(), push.getAsJsonObject("data").get("target").getAsString());
    }

    /** The form's checks come in order; colour and size are asked when the product has them. */
    @Test
    public void formChecksInOrder() {
        signIn("ana");
        MainProduitCommande form = buy(detail("nom", "Robe", "prix", 5000, "commission", 300, "categorie", Arrays.asList("Vêtements"),
                "couleur", Arrays.asList("Rouge", "Bleu"), "taille", Arrays.asList("M", "L")));
        // Setting only the date still gives the date-and-time refusal; the next check is reached
        // only after the time is picked.
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", save(form));
        form.onDateSet(null, 2026, 2, 5);
        idle();
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", save(form));
        pickTime();
        assertEquals("Veuillez renseigner le nom du client", save(form));
        type(form, R.id.et_client, "Kofi");
        assertEquals("Veuillez renseigner votre numéro du client...", save(form));
        type(form, R.id.et_phone, "91000000");
        assertEquals("Veuillez renseigner le lieux de livraison", save(form));
        type(form, R.id.et_lieuxLivraison, "Lome");
        // Colour and size are asked for because this product lists them; row 1 is "Bleu" and row 0
        // is "M".
        assertEquals("Veuillez selectionner une couleur...", save(form));
        rows(form.findViewById(R.id.recycler_couleur)).get(1).findViewById(R.id.cv_click).performClick();
        assertEquals("Veuillez selectionner une taille ou numéro...", save(form));
        rows(form.findViewById(R.id.recycler_taille)).get(0).findViewById(R.id.cv_click).performClick();
        // None of the refused saves wrote an order.
        assertEquals(0, docs("Togo/Commande/Collection").size());
        assertEquals("Commande envoyée...", save(form));

        DocumentSnapshot order = docs("Togo/Commande/Collection").get(0);
        assertEquals("Bleu", order.getString("couleur"));
        assertEquals("M", order.getString("taille"));
        // With no stored code, the order has neither a commercial nor a codeId key.
        assertFalse(order.getData().containsKey("commercial") || order.getData().containsKey("codeId"));
    }

    /** The receiver's token is read and the push JSON posted to fcm/send; no token, nothing sent. */
    @Test
    public void pushPostsJsonOnlyWithToken() throws Exception {
        startServer();
        AppUtils.loadUser(RuntimeEnvironment.getApplication());
        AppUtils.sendPushNotification("bob", "Commande", "Administrateur", "c9", "Market Hub", "Nouvelle commande");
        idle();
        // With no token document for "bob", nothing is posted within 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        put("Togo/Token/Users/bob", map("token", "tok-bob"));
        AppUtils.sendPushNotification("bob", "Commande", "Administrateur", "c9", "Market Hub", "Nouvelle commande");
        idle();
        RecordedRequest push = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", push.getMethod());
        assertEquals("/fcm/send", push.getPath());
        // Both bodies are parsed before comparing, so the order of keys in the post does not
        // matter.
        assertEquals(new JsonParser().parse("{\"to\":\"tok-bob\",\"data\":{\"title\":\"Market Hub\",\"type\":\"Commande\","
                        + "\"target\":\"c9\",\"message\":\"Nouvelle commande\",\"role\":\"Administrateur\",\"reciever\":\"bob\"}}"),
                new JsonParser().parse(push.getBody().readUtf8()));
    }

    private static List<String> rowTexts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        // The texts of each row are joined with "|", giving for example "Sac|Livraison le 5 Mars
        // 2026".
        for (View row : rows(recycler)) texts.add(String.join("|", texts(row)));
        return texts;
    }

    private static MainMenu menu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        return menu;
    }

    /** The orders tab lists the user's top-level orders only. */
    @Test
    public void ordersTabListsOwnOrders() {
        String uid = signIn("ana");
        // o1 and b1 are the user's top-level orders. c1 has parent b1 and x1 belongs to another
        // user, so neither is listed. o1 (timestamp 2) comes before b1 (timestamp 1), and b1,
        // which has a client but no nom, is shown as "Panier:" followed by the client.
        put("Togo/Commande/Collection/o1", map("uid", uid, "parent", null, "nom", "Sac", "date", "2026-3-5", "timestamp", 2));
        put("Togo/Commande/Collection/b1", map("uid", uid, "parent", null, "client", "Kofi", "date", "2026-4-1", "timestamp", 1));
        put("Togo/Commande/Collection/c1", map("uid", uid, "parent", "b1", "nom", "Robe", "date", "2026-4-1", "timestamp", 3));
        put("Togo/Commande/Collection/x1", map("uid", "other", "parent", null, "nom", "Pull", "date", "2026-4-1", "timestamp", 4));
        MainMenu menu = menu();
        menu.findViewById(R.id.menu_commande).performClick();
        idle();
        assertEquals(Arrays.asList("Sac|Livraison le 5 Mars 2026", "Panier: Kofi|Livraison le 1 Avril 2026"),
                rowTexts(menu.findViewById(R.id.recyclerView)));
        assertEquals(View.GONE, menu.findViewById(R.id.llay_empty).getVisibility());
    }

    /** The orders tab's empty view: signed out, and signed in without orders (home tile 22); a new order hides it. */
    @Test
    public void ordersTabEmptyWhenSignedOutOrNone() {
        String uid = null;
        MainMenu menu = null;
        // The same checks run signed out on pass 0 and signed in on pass 1. x1 belongs to another
        // user, so both passes show the empty view, and tile 22 opens the tab titled "Commande".
        for (int i = 0; i < 2; i++) {
            if (i == 1) uid = signIn("ana");
            put("Togo/Commande/Collection/x1", map("uid", "other", "parent", null, "nom", "Pull", "timestamp", 4));
            menu = menu();
            menu.findViewById(R.id.llay_categorie22).performClick();
            idle();
            assertEquals("Commande", menu.getSupportActionBar().getTitle());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.llay_empty).getVisibility());
            assertEquals(0, rows(menu.findViewById(R.id.recyclerView)).size());
        }
        // This order is written after the last menu was built, so the list must pick it up live;
        // uid is the one signed in on the second pass.
        put("Togo/Commande/Collection/o1", map("uid", uid, "parent", null, "nom", "Sac", "date", "2026-3-5", "timestamp", 5));
        idle();
        assertEquals(1, rows(menu.findViewById(R.id.recyclerView)).size());
        assertEquals(View.GONE, menu.findViewById(R.id.llay_empty).getVisibility());
    }

    /** The 10 newest notifications; the newest is marked read, the badge follows it live. */
    @Test
    public void notificationsMarkNewestReadAndBadgeFollows() {
        String uid = signIn("ana");
        // Twelve unread notifications, n0 to n11 with timestamps 0 to 11, make the menu badge
        // visible.
        for (int i = 0; i < 12; i++) {
            put("Togo/Notification/" + uid + "/n" + i, map("id", "n" + i, "message", "M" + i,
                    "date", "2026-3-5", "heure", "9h" + i + "min", "read", false, "timestamp", i));
        }
        MainMenu menu = menu();
        View badge = menu.findViewById(R.id.rl_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        menu.findViewById(R.id.rl_icon_notification).performClick();
        ActivityController<MainNotification> controller = Robolectric.buildActivity(MainNotification.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        MainNotification screen = controller.get();
        idle();
        List<String> rows = rowTexts(screen.findViewById(R.id.recyclerView));
        idle();
        assertEquals(10, rows.size());
        // The ten newest run from n11 down to n2. Opening the screen marks only n11 as read, and
        // that hides the badge.
        assertEquals("M11|Recu le 5 Mars 2026: 9h11min", rows.get(0));
        assertEquals("M2|Recu le 5 Mars 2026: 9h2min", rows.get(9));
        assertTrue(docs("Togo/Notification/" + uid).stream().allMatch(d -> d.getBoolean("read") == d.getId().equals("n11")));
        assertEquals(View.GONE, badge.getVisibility());

        screen.findViewById(R.id.iv_backButton).performClick();
        // Once the screen is destroyed, a new unread n12 shows the badge again, while the closed
        // screen's adapter stays empty.
        controller.pause().stop().destroy();
        put("Togo/Notification/" + uid + "/n12", map("id", "n12", "message", "M12", "read", false, "timestamp", 12));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static ActivityController<MainHistorique> history() {
        MainMenu menu = menu();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_historique, 0);
        ActivityController<MainHistorique> screen = Robolectric.buildActivity(MainHistorique.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    /**
     * Writes 21 sales, v0 to v20, with quantity i % 3 + 1 and pay true for even i, plus one sale w
     * for another user whose commission must never count.
     */
    private static void sales(String uid) {
        for (int i = 0; i < 21; i++) {
            put("Togo/Vente/Collection/v" + i, map("commercial_id", uid, "nom", "P" + i, "prix", 1500,
                    "quantite", i % 3 + 1, "commission", 100, "pay", i % 2 == 0, "date", "2026-3-5", "timestamp", i));
        }
        put("Togo/Vente/Collection/w", map("commercial_id", "other", "nom", "W", "prix", 10, "quantite", 1,
                "commission", 900, "pay", false, "timestamp", 30));
    }

    /** The drawer opens the user's 20 newest sales, each price × quantity. */
    @Test
    public void historyListsNewestSales() {
        String uid = signIn("ana");
        sales(uid);
        ActivityController<MainHistorique> controller = history();
        RecyclerView list = controller.get().findViewById(R.id.recycler_vente);
        List<String> rows = rowTexts(list);
        assertEquals(20, rows.size());
        // The twenty newest are v20 to v1. v20 has quantity 20 % 3 + 1 = 3, so 1500 × 3 gives "4
        // 500 FCFA"; v1 has quantity 2, giving "3 000 FCFA".
        assertEquals("P20|5 Mars 2026|4 500 FCFA", rows.get(0));
        assertEquals("P1|5 Mars 2026|3 000 FCFA", rows.get(19));

        // Closed, the screen stops its list.
        controller.pause().stop().destroy();
        put("Togo/Vente/Collection/v21", map("commercial_id", uid, "nom", "P21", "prix", 1500, "quantite", 1,
                "commission", 100, "pay", false, "date", "2026-3-5", "timestamp", 21));
        // A sale written after the screen is destroyed does not reach the adapter, which is empty
        // by then.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The tv_commission entry shows only for code holders; its sum is commission × quantity over unpaid sales. */
    @Test
    public void commissionSumsUnpaidSalesForCodeHolders() {
        sales(signIn("ana"));
        // With no stored code, the commission entry stays hidden.
        assertEquals(View.GONE, history().get().findViewById(R.id.tv_commission).getVisibility());

        storeUser("code", "C1");
        MainHistorique screen = history().get();
        View commission = screen.findViewById(R.id.tv_commission);
        assertEquals(View.VISIBLE, commission.getVisibility());
        commission.performClick();
        idle();
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The unpaid sales are odd i from 1 to 19, with quantities 2, 1, 3, 2, 1, 3, 2, 1, 3, 2,
        // which sum to 20. At a commission of 100 that makes 2000, shown as "2 000 FCFA". The
        // dialog's texts are the failure message.
        assertTrue(dialog.toString(), dialog.contains("Commission") && dialog.contains("2 000 FCFA"));
    }
}
