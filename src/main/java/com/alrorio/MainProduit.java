/*
 * Shows products as a two-column grid that pages them in from Firestore, 20 at a time, newest
 * timestamp first. onCreate loads the session user, binds the views, wires the back and search
 * buttons, then builds the query and paging adapter in loadProducts. The adapter listens from
 * onCreate until onDestroy. Each card shows name, price and, only for a session user with a code,
 * the commission, and a tap opens MainProduitDetail with that product.
 */
package com.alrorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class MainProduit extends AppCompatActivity {

    private ImageView searchIcon;

    private RecyclerView recyclerView;

    private FirebaseFirestore firestore;

    /**
     * Created in loadProducts; onDestroy calls stopListening on it, which relies on onCreate
     * having reached loadProducts.
     */
    private FirestorePagingAdapter<Produit, ProduitViewHolder> adapter;

    /**
     * Reads the path <getPays()>/Produit/List, so firestore and recyclerView must already be bound
     * and Session.currentUser set; the top-level collection changes with the user.
     */
    private void loadProducts() {

        //Firebase Query
        Query query = firestore
                .collection(Session.currentUser.getPays())
                .document("Produit")
                .collection("List")
                .orderBy("timestamp", Query.Direction.DESCENDING);

        // Configuration Paging
        PagedList.Config.Builder configPaging = new PagedList.Config.Builder();
        // The first fetch and every later page ask for 20 documents; placeholders let the grid
        // reserve slots for items not yet loaded.
        configPaging.setInitialLoadSizeHint(20);
        configPaging.setPageSize(20);
        configPaging.setEnablePlaceholders(true);
        PagedList.Config config = configPaging.build();

        // Paging Options
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();

        // Instantiate Paging Adapter
        adapter = new FirestorePagingAdapter<Produit, ProduitViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull ProduitViewHolder holder, int position, @NonNull final Produit produit) {

                holder.titleText.setText(produit.getNom());
                holder.labelText.setText("Commission du produit");
                // intValue() drops any fraction before widening to Long, so a price of 1500.75 is
                // formatted as 1500.
                holder.priceText.setText(Helpers.priceFormatter.format(Long.valueOf(produit.getPrix().intValue())));
                // Visibility is set in both branches because card views are reused, so each bind
                // must state it.
                if(Session.currentUser.getCode() != null){
                    holder.commissionText.setText("commission: " + Helpers.priceFormatter.format(Long.valueOf(produit.getCommission().intValue())));
                    holder.commissionText.setVisibility(View.VISIBLE);
                }else{
                    holder.commissionText.setVisibility(View.GONE);
                }



                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                        // putExtra only accepts this because Produit is Parcelable or
                        // Serializable; MainProduitDetail reads it back under the key "produit".
                        intent.putExtra("produit", produit);
                        startActivity(intent);

                    }
                });

                Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.imageView);

                // A bind means data has arrived, so the search icon appears and the bottom spinner
                // hides; repeating this on later binds changes nothing.
                searchIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }

            @NonNull
            @Override
            public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                LayoutInflater inflater = getLayoutInflater();
                // attachToRoot is false because RecyclerView attaches the item view itself.
                View view = inflater.inflate(R.layout.ligne_produit, viewGroup, false);
                return new ProduitViewHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // Starts fetching pages; nothing loads until this call.
        adapter.startListening();

    }

    private void bindViews() {

        recyclerView = findViewById(R.id.recycler_produit);

        searchIcon = findViewById(R.id.iv_search);

        firestore = FirebaseFirestore.getInstance();

    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainProduitSearch.class));
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views, and bindViews must run
        // before setListeners uses searchIcon.
        setContentView(R.layout.main_produit);

        // Runs before loadProducts, which reads Session.currentUser for the collection path.
        AppUtils.loadUser(this);

        bindViews();
        setListeners();

        loadProducts();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.stopListening();
    }
}
