/*
 * Shows the products of one category, or of a group of categories, as a two-column grid that pages
 * them in from Firestore, 10 at a time, newest first. onCreate binds the views, reads the category
 * from the launching intent, wires the back button and then builds the query. readCategory decides
 * whether the query matches one name or a list built by buildCategoryList. The paging adapter
 * listens until onDestroy, and each card opens MainProduitDetail for its product.
 */
package com.alrorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.alrorio.adapter.ProduitAdapter.ProduitViewHolder;
import com.alrorio.model.Produit;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.util.ArrayList;

public class MainProduitCategorie extends AppCompatActivity {

    private String category;

    /**
     * Filled only by buildCategoryList; it stays null when a single category is queried.
     */
    private ArrayList<String> categories;

    private TextView categoryTitle;

    private RecyclerView recyclerView;

    /**
     * Stays null unless readCategory sets it to true; loadProducts treats null as false.
     */
    private Boolean multiCategory;

    private FirebaseFirestore firestore;

    private FirestorePagingAdapter<Produit, ProduitViewHolder> adapter;

    // Collects the category names queried together for the current category
    private void buildCategoryList() {

        // A new list is made on each call, so names never pile up. Matching uses equals, so it is
        // exact and case-sensitive; "Sport" yields three names, itself last.
        categories = new ArrayList<>();

        // A category with no branch here is queried by its own name alone.
        if (category.equals("Electromenager")) {

            categories.add("S\u00e9chages, Climatisations");
            categories.add("R\u00e9frig\u00e9rateur Et Cong\u00e9lateurs");
            categories.add("Cuisine");
            categories.add("Electromenager");

        } else if (category.equals("Electronique")) {

            categories.add("Electronique");

        } else if (category.equals("Sport")) {

            categories.add("Sant\u00e9");
            categories.add("Sport Et D\u00e9graissage");
            categories.add("Sport");

        } else if (category.equals("Informatique")) {

            categories.add("Informatique");

        } else {

            categories.add(category);

        }
    }

    private void readCategory() {

        // Requires the launching intent to carry a "categorie" string extra.
        category = getIntent().getExtras().getString("categorie");

        categoryTitle.setText(category);

        // Only "Vetem" switches to the list query; every other value leaves multiCategory null and
        // is matched by its own name.
        if (category.equals("Vetem")) {

            multiCategory = true;
            buildCategoryList();

        } else {

            categoryTitle.setText(category);

        }
    }

    private void loadProducts() {

        //Firebase Query
        Query query;
        // The null check is needed because multiCategory is a Boolean that is unset in the
        // single-category case.
        if (multiCategory != null && multiCategory) {

            // Matches products whose categorie list holds any of these (Firestore caps the count).
            query = firestore
                    .collection(Session.currentUser.getPays())
                    .document("Produit")
                    .collection("List")
                    .whereArrayContainsAny("categorie", categories);

        } else {

            // Matches products whose categorie array holds this exact name.
            query = firestore
                    .collection(Session.currentUser.getPays())
                    .document("Produit")
                    .collection("List")
                    .whereArrayContains("categorie", category);
        }

        // Applied after either filter, so both branches list newest first.
        query = query.orderBy("timestamp", Query.Direction.DESCENDING);

        // Configuration Paging
        PagedList.Config.Builder configPaging = new PagedList.Config.Builder();
        // Pages here hold 10 documents, half the size used on the main product list.
        configPaging.setInitialLoadSizeHint(10);
        configPaging.setPageSize(10);
        configPaging.setEnablePlaceholders(true);
        PagedList.Config config = configPaging.build();

        // Paging Options
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();

        // Instantiate Paging Adapter
        adapter = new FirestorePagingAdapter<Produit, ProduitViewHolder>(options) {

            @NonNull
            @Override
            public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                LayoutInflater inflater = LayoutInflater.from(MainProduitCategorie.this);
                View view = inflater.inflate(R.layout.ligne_produit, viewGroup, false);
                return new ProduitViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull ProduitViewHolder holder, int position, @NonNull final Produit produit) {

                // thumb0 is preferred when present; otherwise the card falls back to thumb.
                if(produit.getThumb0() != null){
                    Glide.with(getApplicationContext()).load(produit.getThumb0()).into(holder.imageView);
                }else{
                    Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.imageView);
                }
                

                holder.titleText.setText(produit.getNom());
                holder.labelText.setText("Commission du produit");
                // Fractions are dropped by intValue() before formatting, so 1500.75 shows as 1500.
                holder.priceText.setText(Helpers.priceFormatter.format(Long.valueOf(produit.getPrix().intValue())));
                // The commission line shows only when the session user has a code; both branches
                // set visibility because cards are reused.
                if(Session.currentUser.getCode() != null){
                    holder.commissionText.setText("commission " + Helpers.priceFormatter.format(Long.valueOf(produit.getCommission().intValue())));
                    holder.commissionText.setVisibility(View.VISIBLE);
                }else{
                    holder.commissionText.setVisibility(View.GONE);
                }

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                        // MainProduitDetail receives the product under the key "produit".
                        intent.putExtra("produit", produit);
                        startActivity(intent);

                    }
                });

                // The first bind shows that data arrived, so the bottom spinner is hidden.
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // Fetching starts only here, after the adapter is attached to the grid.
        adapter.startListening();

    }

    private void bindViews() {

        recyclerView = findViewById(R.id.recycler_produit);
        categoryTitle = findViewById(R.id.tv_categorie);

        firestore = FirebaseFirestore.getInstance();

    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_categorie);

        AppUtils.loadUser(this);

        // Must precede readCategory, which writes into categoryTitle.
        bindViews();

        // Must precede loadProducts, which builds its query from category, categories and
        // multiCategory.
        readCategory();

        setListeners();

        loadProducts();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter started in loadProducts.
        adapter.stopListening();
    }
}
