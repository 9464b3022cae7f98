/*
 * Lists the signed-in user's orders from Commande/Collection under the user's country, newest
 * first, through a live FirebaseUI adapter. onCreateView checks for a Firebase user and either
 * calls loadOrders with its uid or shows the empty view straight away. loadOrders builds one query
 * and uses it twice. A limit(1) listener only decides whether the empty view appears. The
 * adapter's rows hide both the empty view and the progress bar as soon as any row is bound.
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.holder.CommandeViewHolder;
import com.alrorio.model.Commande;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

/**
 * Orders tab: the signed-in user's own orders and baskets, newest first.
 */
public class MainCommande extends Fragment {

    private View rootView;

    private void loadOrders(String uid) {
        // parent == null keeps baskets and single orders, not the orders inside a basket.
        Query query = FirebaseFirestore.getInstance()
                .collection(Session.currentUser.getPays())
                .document("Commande")
                .collection("Collection")
                .whereEqualTo("uid", uid)
                .whereEqualTo("parent", null)
                .orderBy("timestamp", Query.Direction.DESCENDING);

        // Reading one document is enough to tell none from some. On an error documentSnapshots is
        // null, so the empty view stays hidden and only the progress bar goes away; when results
        // exist this listener just hides the progress bar and the bound rows do the rest.
        query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                if (documentSnapshots != null && documentSnapshots.isEmpty()) {
                    rootView.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });

        FirestoreRecyclerOptions<Commande> options = new FirestoreRecyclerOptions.Builder<Commande>()
                .setQuery(query, Commande.class)
                .build();

        FirestoreRecyclerAdapter<Commande, CommandeViewHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder holder, int position, Commande model) {
                // An order without nom is a basket, so it is titled "Panier: " followed by its
                // client instead.
                holder.titleText.setText(model.getNom() != null ? model.getNom() : "Panier: " + model.getClient());
                // A stored "Y-3-5" shows as "Livraison le 5 Mars Y"; a value not made of three
                // dash-separated parts is shown as it is.
                holder.subtitleText.setText("Livraison le " + Helpers.dateFormatter.formatDate(model.getDate()));
                // Runs on every bind, so the first row drawn clears the loading and empty states
                // whether or not the limit(1) listener has fired yet.
                rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                return new CommandeViewHolder(view);
            }
        };

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // The adapter receives no snapshots until this call; without it the list stays empty and
        // no row is ever bound.
        adapter.startListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_commande, container, false);
        AppUtils.loadUser(requireContext());

        // Without a signed-in user there are no orders to read: the empty view shows at once.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            loadOrders(user.getUid());
        } else {
            rootView.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
        }
        return rootView;
    }
}
