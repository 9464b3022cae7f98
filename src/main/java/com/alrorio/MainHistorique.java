/*
 * Shows the signed-in user's sales from Firestore and, on request, totals their unpaid commission.
 * onCreate loads the user, binds views and listeners, then either calls loadVentes or shows the
 * empty state when nobody is signed in. loadVentes builds one query under the collection named by
 * the user's getPays value, filtered to the current uid, newest first, capped at 20. That same
 * query drives both the live list adapter and a one-document listener that shows the empty
 * placeholder. The commission button opens a progress dialog that loadCommission dismisses when
 * its own one-off query finishes, and onDestroy stops both live listeners.
 */
package com.alrorio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.holder.VenteViewHolder;
import com.alrorio.model.Vente;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

public class MainHistorique extends AppCompatActivity {

    private RecyclerView ventesRecycler;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    /**
     * Sum of commission × quantite over the unpaid sales; reset to 0 before each recount so
     * repeated taps do not add up across runs.
     */
    private long totalCommission;
    /**
     * Created by the commission click handler and dismissed in loadCommission's callback, so
     * loadCommission must only run after this is assigned.
     */
    private AlertDialog progressDialog;
    private FirestoreRecyclerAdapter<Vente, VenteViewHolder> ventesAdapter;
    /**
     * Handle for the limit-1 listener from updateEmptyView; removed in onDestroy together with the
     * adapter.
     */
    private ListenerRegistration emptyRegistration;

    private void updateEmptyView(Query query) {
        // limit(1) on the list query is empty exactly when the list query is empty, so at most one
        // document is fetched to decide whether to show the placeholder, and the listener fires
        // again on later changes.
        emptyRegistration = query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // A null snapshot, as on error, leaves the placeholder as it is, but the bottom
                // progress bar is hidden on every event either way.
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.isEmpty()) {
                    findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });
    }

    private void loadCommission() {
        // One-off get rather than a listener, with no limit, so every sale of this uid with pay ==
        // false is summed.
        firestore.collection(Session.currentUser.getPays()).document("Vente").collection("Collection")
                .whereEqualTo("commercial_id", auth.getCurrentUser().getUid()).whereEqualTo("pay", false)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Dismissed before the success check so the spinner also goes away when
                        // the query fails.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            totalCommission = 0;
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Long commission = document.getLong("commission");
                                Long quantity = document.getLong("quantite");
                                // Example: two unpaid sales with commission 500 × quantite 2 and
                                // commission 300 × quantite 1 give 1000 + 300 = 1300.
                                totalCommission += commission * quantity;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainHistorique.this);
                            builder.setTitle("Commission");
                            builder.setMessage(Helpers.priceFormatter.format(totalCommission));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(MainHistorique.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initViews() {
        ventesRecycler = findViewById(R.id.recycler_vente);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // The commission button is visible only when the user has a code, so only those users can
        // reach loadCommission.
        if (Session.currentUser.getCode() != null) {
            findViewById(R.id.tv_commission).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_commission).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_commission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and stored in the field that loadCommission's
                // callback dismisses.
                progressDialog = Helpers.uiHelper.progressDialog(MainHistorique.this, "Chargement en cours...");
                progressDialog.show();
                loadCommission();
            }
        });
    }

    public void loadVentes() {
        // Path is <pays>/Vente/Collection. The same query object is passed to updateEmptyView and
        // the adapter so both watch the same results.
        Query query = firestore.collection(Session.currentUser.getPays()).document("Vente").collection("Collection")
                .whereEqualTo("commercial_id", auth.getCurrentUser().getUid()).orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(20);

        //check if thee is there no data
        updateEmptyView(query);

        FirestoreRecyclerOptions.Builder<Vente> options = new FirestoreRecyclerOptions.Builder<>();
        options.setQuery(query, Vente.class);

        ventesAdapter = new FirestoreRecyclerAdapter<Vente, VenteViewHolder>(options.build()) {
            @Override
            protected void onBindViewHolder(VenteViewHolder holder, int position, Vente vente) {

                holder.titleText.setText(vente.getNom());
                holder.subtitleText.setText(Helpers.dateFormatter.formatDate(vente.getDate()));

                // Amount is prix × quantite computed as int, then boxed into a Long for the
                // formatter; e.g. prix 2500 and quantite 3 show 7500.
                holder.amountText.setText(Helpers.priceFormatter.format(Long.valueOf(vente.getPrix().intValue() * vente.getQuantite().intValue())));

            }

            @Override
            public VenteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_vente, parent, false);
                return new VenteViewHolder(view);
            }
        };

        ventesRecycler.setHasFixedSize(false);
        ventesRecycler.setLayoutManager(new LinearLayoutManager(this));
        ventesAdapter.notifyDataSetChanged();
        ventesRecycler.setAdapter(ventesAdapter);
        // Rows appear only after startListening; the matching stopListening is in onDestroy.
        ventesAdapter.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_historique);

        // Runs before initViews, which reads Session.currentUser.getCode().
        AppUtils.loadUser(this);
        initViews();
        setListeners();

        // Without a signed-in user loadVentes never runs, so the adapter and the empty-view
        // registration stay null.
        if (auth.getCurrentUser() != null) loadVentes();
        else {
            findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the adapter and the registration are assigned in loadVentes, so this one check
        // guards both calls.
        if (ventesAdapter != null) {
            ventesAdapter.stopListening();
            emptyRegistration.remove();
        }
    }
}
