/*
 * Shows the entries of Session.cart and lets the user change each quantity or open a product's
 * detail screen. The adapter is given Session.cart, and each bind reads the same list by position.
 * The quantity buttons change the Panier object inside Session.cart itself, so the new amounts are
 * seen by any other code that reads the cart.
 */
package com.alrorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrorio.adapter.PanierAdapter;
import com.alrorio.model.Panier;
import com.alrorio.model.Produit;
import com.alrorio.util.Session;

import common.helper.Helpers;

/**
 * The cart: each entry of Session.cart with its quantity, which plus and minus change.
 */
public class MainPanier extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panier);

        RecyclerView recyclerView = findViewById(R.id.recycler_panier);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PanierAdapter(this, Session.cart) {
            @Override
            public void onBindViewHolder(@NonNull PanierViewHolder holder, int position) {
                final Panier panier = Session.cart.get(position);
                final Produit produit = panier.getProduit();
                // thumb0 is used when set; otherwise thumb is loaded.
                Glide.with(MainPanier.this).load(produit.getThumb0() != null ? produit.getThumb0() : produit.getThumb()).into(holder.imageView);
                holder.nameText.setText(produit.getNom());
                // This is the unit price, not multiplied by the quantity. intValue drops any
                // fraction before formatting, so 1500.75 shows as "1 500 FCFA".
                holder.priceText.setText(Helpers.priceFormatter.format(Long.valueOf(produit.getPrix().intValue())));
                holder.quantityText.setText(panier.getQuantite() + "");

                // As on the order form, the quantity never goes below 1.
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (panier.getQuantite() > 1) {
                            panier.setQuantite(panier.getQuantite() - 1);
                            // Only this row's text is updated; the list itself is not rebound.
                            holder.quantityText.setText(panier.getQuantite() + "");
                        }
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper bound: each tap adds one.
                        panier.setQuantite(panier.getQuantite() + 1);
                        holder.quantityText.setText(panier.getQuantite() + "");
                    }
                });
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainPanier.this, MainProduitDetail.class);
                        // Produit is Serializable, which lets the whole product go in the intent
                        // as the "produit" extra.
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });
            }
        });

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
