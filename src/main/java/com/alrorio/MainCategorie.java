/*
 * Shows the product categories stored under the current user's country in Categorie/List as a
 * vertical list, and opens MainProduitCategorie for the one tapped. onCreateView builds an empty
 * list and an adapter over it. loadCategories then fills that same list from a one-time Firestore
 * read and tells the adapter to redraw. selectedPosition is shared between the click handler and
 * binding: a tap stores the row, redraws every row so only that one shows its selection mark, and
 * passes the category name on as the "categorie" extra.
 */
package com.alrorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.adapter.CategorieSideAdapter;
import com.alrorio.model.Categorie;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import java.util.ArrayList;

/**
 * Categories tab: every category of Categorie/List; a tap shows the row selected and opens that
 * category's products.
 */
public class MainCategorie extends Fragment {

    private View rootView;
    private ArrayList<Categorie> categories;
    private CategorieSideAdapter adapter;
    /**
     * NO_POSITION is -1, which matches no row index, so nothing shows selected until the first
     * tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * A single get, not a listener, so categories added or renamed later appear only when the view
     * is created again. Documents are appended in the order the query returns them and the list is
     * not cleared first; onCreateView hands it a fresh list each time.
     */
    private void loadCategories() {
        FirebaseFirestore.getInstance()
                .collection(Session.currentUser.getPays())
                .document("Categorie")
                .collection("List")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        for (DocumentSnapshot document : snapshots.getDocuments()) {
                            categories.add(document.toObject(Categorie.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_categorie, container, false);
        // Runs before loadCategories, whose query path starts from Session.currentUser.getPays().
        AppUtils.loadUser(requireContext());

        categories = new ArrayList<>();
        adapter = new CategorieSideAdapter(requireContext(), categories) {
            @Override
            public void onBindViewHolder(@NonNull final CategorieViewHolder holder, int position) {
                final Categorie categorie = categories.get(position);
                holder.nameText.setText(categorie.getNom());
                holder.selectLayout.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition reads the row's current place rather than the
                        // position captured when the row was bound.
                        selectedPosition = holder.getAdapterPosition();
                        // Rebinds every row so the previous selection's mark hides and the new one
                        // shows.
                        notifyDataSetChanged();
                        Intent intent = new Intent(requireContext(), MainProduitCategorie.class);
                        intent.putExtra("categorie", categorie.getNom());
                        startActivity(intent);
                    }
                });
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_categorie);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        loadCategories();
        return rootView;
    }
}
