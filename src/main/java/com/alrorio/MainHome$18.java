package com.alrorio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.alrorio.adapter.CategorieSideAdapter.CategorieViewHolder;
import com.alrorio.model.Categorie;

/**
 * Category list adapter. dialog and home must be set before any row binds, since binding and
 * clicks use both.
 */
class MainHome$18 extends FirestoreRecyclerAdapter<Categorie, CategorieViewHolder> {
    AlertDialog dialog;
    MainHome home;

    @Override
    protected void onBindViewHolder(CategorieViewHolder holder, int position, final Categorie categorie) {

        holder.nameText.setText(categorie.getNom());
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the category screen opens.
                dialog.dismiss();
                Intent intent = new Intent(home.getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", categorie.getNom());
                home.startActivity(intent);
            }
        });

        // Runs on every bind, so categoryLayout is hidden as soon as any category row is shown.
        home.categoryLayout.setVisibility(View.GONE);
    }

    @Override
    public CategorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = home.getLayoutInflater().inflate(R.layout.ligne_categorie_main, parent, false);
        return new CategorieViewHolder(view);
    }

    protected MainHome$18(FirestoreRecyclerOptions<Categorie> options) {
        super(options);
    }
}
