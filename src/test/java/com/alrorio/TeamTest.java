/*
 * Robolectric tests of the team screens: the menu entry that checks whether the signed-in user
 * leads a team, and the member, order and sales tabs of MainEquipe. Each test signs in with
 * signIn, seeds documents under Togo with put, builds the activity, clicks a view, calls idle()
 * before reading results, then compares row texts or toasts with fixed strings. Seeded documents
 * join the leader through their codeId field, set to the uid signIn returns. Each data set also
 * has one document under codeId "other" that must not show.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTest {

    /**
     * Each row becomes one string, its texts joined with "|", e.g. "Ama|90001111", in the order
     * rows(recycler) gives.
     */
    private static List<String> rowTexts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(recycler)) texts.add(String.join("|", texts(row)));
        return texts;
    }

    /**
     * Polls up to 50 times, idling then sleeping 20 ms each round, about a second at most, until
     * some row appears. It returns an empty list if none does, so the caller's check fails instead
     * of hanging.
     */
    private static List<String> paged(RecyclerView recycler) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && texts.isEmpty(); i++) {
            idle();
            Thread.sleep(20);
            texts = rowTexts(recycler);
        }
        return texts;
    }

    /**
     * Opens MainMenu and fires the team entry of its navigation drawer as a tap would. The outcome
     * is read from the activity the menu starts or from the toast it shows.
     */
    private static MainMenu team() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_team, 0);
        idle();
        return menu;
    }

    /**
     * tab is the id of the view clicked to pick a tab: R.id.tv_membre, R.id.tv_commande or
     * R.id.tv_historique in these tests.
     */
    private static MainEquipe equipe(int tab) {
        MainEquipe screen = Robolectric.buildActivity(MainEquipe.class).setup().get();
        screen.findViewById(tab).performClick();
        idle();
        return screen;
    }

    /** Signed out opens login; a leader's UserPhone code opens MainEquipe; no code or no entry is refused. */
    @Test
    public void teamAccessNeedsLeaderCode() {
        // No signIn has run yet, so the menu sends the user to the login screen.
        MainMenu menu = team();
        assertEquals(MainLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        String uid = signIn("chef");
        menu = team();
        // Signed in but with no UserPhone entry: nothing starts and a toast refuses.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Vous n'etes pas encore un chef d'équipe...", ShadowToast.getTextOfLatestToast());
        // Cleared so the next toast check cannot pass on this one.
        ShadowToast.reset();
        // The entry is keyed by a phone number and points to the user by uid; its code field is
        // what grants access.
        put("Togo/UserPhone/Collection/+22890000001", map("uid", uid, "code", "C1"));
        menu = team();
        assertEquals(MainEquipe.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // The same entry without code is refused again.
        put("Togo/UserPhone/Collection/+22890000001", map("uid", uid));
        menu = team();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Vous n'etes pas encore un chef d'équipe...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two members of the given leader, stored out of name order, plus Abla under another leader.
     */
    private static void members(String leader) {
        put("Togo/Users/Collection/u2", map("uid", "u2", "nom", "Kofi", "phone", "91002222", "codeId", leader));
        put("Togo/Users/Collection/u1", map("uid", "u1", "nom", "Ama", "phone", "90001111", "codeId", leader));
        put("Togo/Users/Collection/u3", map("uid", "u3", "nom", "Abla", "phone", "91003333", "codeId", "other"));
    }

    /**
     * Types the text, taps the search icon and waits for the member list to fill.
     */
    private static List<String> search(MainEquipe screen, String text) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.iv_search).performClick();
        return paged(screen.findViewById(R.id.recycler_users));
    }

    /** The leader's members by name; found by a name prefix or by phone digits. */
    @Test
    public void membersListedAndFoundByNameOrPhone() throws Exception {
        members(signIn("chef"));
        MainEquipe screen = equipe(R.id.tv_membre);
        // Ama before Kofi; Abla, under codeId "other", is absent.
        assertEquals(Arrays.asList("Ama|90001111", "Kofi|91002222"), paged(screen.findViewById(R.id.recycler_users)));
        // "Ko" is a prefix only of Kofi; below, "9000" only starts Ama's phone 90001111.
        assertEquals(Arrays.asList("Kofi|91002222"), search(screen, "Ko"));
        assertEquals(Arrays.asList("Ama|90001111"), search(screen, "9000"));
    }

    /** An empty search is refused; a message to all writes one notification per member, and with none ends. */
    @Test
    public void emptySearchRefusedAndMessageReachesEachMember() throws Exception {
        members(signIn("chef"));
        MainEquipe screen = equipe(R.id.tv_membre);
        // Waits for the first list so the searches start from it.
        paged(screen.findViewById(R.id.recycler_users));
        // Blank text leaves both members listed and a toast refuses the search.
        assertEquals(2, search(screen, "  ").size());
        assertEquals("Le champ de recherche est vide...", ShadowToast.getTextOfLatestToast());

        send(screen, "Bonjour");
        assertEquals("Opération réussi...", ShadowToast.getTextOfLatestToast());
        // The progress dialog may be gone by now, so any dialog ever shown with "1/2" counts.
        boolean progress = false;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress |= texts(shown.getWindow().getDecorView()).contains("Status des méssage 1/2");
        }
        assertTrue(progress);
        // Each member's notifications live in Togo/Notification/<uid>; u1 and u2 get one each, u3
        // none.
        for (String member : new String[] {"u1", "u2", "u3"}) {
            Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Togo").document("Notification").collection(member).get();
            // The query task completes on the main looper, so idle before getResult.
            idle();
            List<DocumentSnapshot> notes = task.getResult().getDocuments();
            assertEquals(member.equals("u3") ? 0 : 1, notes.size());
            if (!notes.isEmpty()) {
                assertEquals("Message de votre chef d'équipe:\n\nBonjour", notes.get(0).getString("message"));
                assertEquals(false, notes.get(0).getBoolean("read"));
            }
        }

        // chef2 leads no members, so sending must end with the latest dialog closed.
        signIn("chef2");
        send(equipe(R.id.tv_membre), "Bonjour");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the message dialog from its icon, fills it, taps send and idles so the writes
     * complete.
     */
    private static void send(MainEquipe screen, String message) {
        screen.findViewById(R.id.iv_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_message)).setText(message);
        dialog.findViewById(R.id.tv_envoyer).performClick();
        idle();
    }

    /**
     * b1 is a basket with client and date, o1 a single top-level order, c1 a child of b1, x1
     * another leader's order.
     */
    private static void orders(String leader) {
        put("Togo/Commande/Collection/b1", map("id", "b1", "client", "Ama", "date", "2026-3-5", "codeId", leader, "parent", null));
        put("Togo/Commande/Collection/o1", map("id", "o1", "nom", "Sac", "commercial", "Kofi", "commission", 250, "quantite", 3,
                "codeId", leader, "parent", null));
        put("Togo/Commande/Collection/c1", map("id", "c1", "nom", "Robe", "commercial", "Kofi", "commission", 1000, "quantite", 2,
                "codeId", leader, "parent", "b1"));
        put("Togo/Commande/Collection/x1", map("id", "x1", "nom", "Pull", "commercial", "Yao", "commission", 500, "quantite", 1,
                "codeId", "other", "parent", null));
    }

    /** The team's top-level orders; commission shown as commission/10 × quantity. */
    @Test
    public void teamOrdersListTopLevel() {
        orders(signIn("chef"));
        MainEquipe screen = equipe(R.id.tv_commande);
        List<String> rows = rowTexts(screen.findViewById(R.id.recyclerView));
        // Sorted so the check does not rest on list order.
        rows.sort(null);
        // o1 gives 250/10 × 3 = 75 FCFA; c1 is absent because its parent is b1.
        assertEquals(Arrays.asList("Panier: Ama|Livraison le 5 Mars 2026", "Sac|Commercial: Kofi\nCommission: 75 FCFA"), rows);
    }

    /** A basket row opens a sheet of its child orders; a single order opens nothing. */
    @Test
    public void basketRowOpensChildOrders() {
        orders(signIn("chef"));
        MainEquipe screen = equipe(R.id.tv_commande);
        View basket = null;
        View single = null;
        for (View row : rows(screen.findViewById(R.id.recyclerView))) {
            // Rows are told apart by the "Panier" prefix of their first text.
            if (texts(row).get(0).startsWith("Panier")) basket = row;
            else single = row;
        }
        // Kept to detect whether a click opens a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        single.performClick();
        idle();
        // A single order opens no sheet.
        assertSame(before, ShadowDialog.getLatestDialog());

        basket.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotSame(before, sheet);
        // Only b1's child c1 shows: 1000/10 × 2 = 200 FCFA.
        assertEquals(Arrays.asList("Robe|Commercial: Kofi\nCommission: 200 FCFA"), rowTexts(sheet.findViewById(R.id.recyclerViewMulti)));
    }

    /** The 12 newest team sales not yet paid to the leader. */
    @Test
    public void teamSalesListNewestUnpaid() {
        String leader = signIn("chef");
        // Sales v0 to v13 with timestamps 0 to 13; only v13 is marked paid to the leader.
        for (int i = 0; i < 14; i++) {
            put("Togo/Vente/Collection/v" + i, map("codeId", leader, "nom", "V" + i, "client", "Kofi",
                    "commission", 250, "quantite", 2, "payChef", i == 13, "timestamp", i));
        }
        put("Togo/Vente/Collection/w", map("codeId", "other", "nom", "W", "commission", 250, "quantite", 2,
                "payChef", false, "timestamp", 20));
        MainEquipe screen = equipe(R.id.tv_historique);
        List<String> rows = rowTexts(screen.findViewById(R.id.recycler_vente));
        // Thirteen are unpaid but only twelve rows show: v12 down to v1, so v0, the oldest, is
        // left out.
        assertEquals(12, rows.size());
        // Newest first; 250/10 × 2 = 50 FCFA.
        assertEquals("V12|Commercial: Kofi|Commission: 50 FCFA", rows.get(0));
        assertEquals("V1|Commercial: Kofi|Commission: 50 FCFA", rows.get(11));
    }
}
