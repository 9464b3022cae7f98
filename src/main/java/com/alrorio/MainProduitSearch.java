/*
 * Searches the products stored under the current user's country in Produit/List by name prefix and
 * shows the matches in a two-column grid. onCreate wires the list and adapter, and the search icon
 * calls searchProducts. searchProducts reads the field and runs a one-time range query. It then
 * replaces the list contents with the results and tells the adapter to redraw.
 */
package com.alrorio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.adapter.ProduitAdapter;
import com.alrorio.model.Produit;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import java.util.ArrayList;

/**
 * Lists the products whose name starts with the typed text.
 */
public class MainProduitSearch extends AppCompatActivity {

    private EditText searchField;
    private ArrayList<Produit> produits;
    private ProduitAdapter produitAdapter;

    private void searchProducts() {
        // Surrounding spaces are dropped, so "  sac " searches for "sac".
        String searchQuery = searchField.getText().toString().trim();
        // An empty or blank field shows a message and leaves the previous results in place.
        if (TextUtils.isEmpty(searchQuery)) {
            Toast.makeText(this, "Le champ de recherche est vide...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same prefix range as the team member search: names from searchQuery up to
        // searchQuery followed by the highest character.
        FirebaseFirestore.getInstance()
                .collection(Session.currentUser.getPays())
                .document("Produit")
                .collection("List")
                .orderBy("nom")
                .startAt(searchQuery)
                .endAt(searchQuery + '\uf8ff')
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        // The list is cleared here, inside the callback, so each search's results
                        // replace the last ones instead of adding to them. The match is
                        // case-sensitive, so "sac" does not find "Sac à main".
                        produits.clear();
                        for (DocumentSnapshot document : snapshots.getDocuments()) {
                            produits.add(document.toObject(Produit.class));
                        }
                        produitAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_search);
        // Runs before any search, whose query path starts from Session.currentUser.getPays().
        AppUtils.loadUser(this);

        searchField = findViewById(R.id.et_search);
        produits = new ArrayList<>();
        produitAdapter = new ProduitAdapter(this, produits);
        RecyclerView recyclerView = findViewById(R.id.recycler_produit);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(produitAdapter);

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProducts();
            }
        });
    }
}
