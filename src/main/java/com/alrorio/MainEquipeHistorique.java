/*
 * Shows the signed-in user's latest sales from Firestore in a live list. onCreateView loads the
 * session user and binds the views. If a user is signed in, it calls loadSales, which builds one
 * query for both the emptiness listener and a FirestoreRecyclerAdapter. Each row shows the sale's
 * name, client and a computed commission.
 */
package com.alrorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.holder.VenteViewHolder;
import com.alrorio.model.Vente;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

public class MainEquipeHistorique extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;

    public MainEquipeHistorique() {
    }

    /**
     * Limited to one document, because the listener only needs to know whether the query has any
     * match. It shows the empty view when there is none and hides the spinner on every event.
     */
    private void attachEmptyListener(Query query) {
        query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // A null snapshot comes with an error; the empty view is then left unchanged while
                // the spinner is still hidden.
                if (documentSnapshots != null && documentSnapshots.isEmpty()) {
                    rootView.findViewById(R.id.llay_empty)
                            .setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.progress_bar_bottom)
                        .setVisibility(View.GONE);
            }
        });
    }

    /**
     * The Firebase instances fetched here are used by onCreateView's sign-in check and by
     * loadSales.
     */
    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycler_vente);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        String code = Session.currentUser.getCode();
    }

    private void setupPlaceholder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_historique, container, false);

        // This runs before bindViews and loadSales, both of which read Session.currentUser.
        AppUtils.loadUser(requireContext());
        bindViews();
        rootView.findViewById(R.id.linearLayout)
                .setVisibility(View.GONE);

        setupPlaceholder();

        // With no signed-in user, neither the query nor the listeners are started.
        if (auth.getCurrentUser() != null) {
            loadSales();
        }

        return rootView;
    }

    public void loadSales() {
        // Selects sales whose codeId is the signed-in user's uid and whose payChef is false,
        // newest timestamp first, capped at 12 documents.
        Query query = firestore
                .collection(Session.currentUser.getPays())
                .document("Vente")
                .collection("Collection")
                .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                .whereEqualTo("payChef", false)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(12);

        // The listener shares the query with the adapter, so the empty view reflects the same
        // 12-document window.
        attachEmptyListener(query);

        FirestoreRecyclerOptions<Vente> options = new FirestoreRecyclerOptions.Builder<Vente>()
                .setQuery(query, Vente.class)
                .build();

        FirestoreRecyclerAdapter<Vente, VenteViewHolder> adapter = new FirestoreRecyclerAdapter<Vente, VenteViewHolder>(options) {
            @Override
            protected void onBindViewHolder(VenteViewHolder holder, int position, Vente model) {
                holder.titleText.setText(model.getNom());
                holder.subtitleText.setText("Commercial: " + model.getClient());
                // Integer arithmetic: commission / 10 drops the remainder before the
                // multiplication, so commission 128 and quantity 4 give 12 * 4 = 48.
                holder.amountText.setText("Commission: " + Helpers.priceFormatter.format(
                        Long.valueOf(model.getCommission().intValue() / 10 * model.getQuantite().intValue()))
                );
            }

            @Override
            public VenteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_vente, parent, false);

                return new VenteViewHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        adapter.startListening();
    }
}
