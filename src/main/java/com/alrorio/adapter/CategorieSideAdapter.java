/*
 * Supplies row views for a RecyclerView of categories: each row is inflated from
 * ligne_categorie_side, and its click, name and selection layouts are looked up once in the
 * holder. The class is abstract, so a subclass must implement onBindViewHolder to fill those views
 * and handle clicks.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;
import com.alrorio.model.Categorie;

import java.util.List;

public abstract class CategorieSideAdapter extends RecyclerView.Adapter<CategorieSideAdapter.CategorieViewHolder> {

    private Context context;
    /**
     * Kept by reference rather than copied, so its size drives getItemCount; a null list makes
     * getItemCount throw.
     */
    private List<Categorie> categories;

    public CategorieSideAdapter(Context context, List<Categorie> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategorieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_categorie_side, parent, false);
        return new CategorieViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategorieViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout clickLayout;
        public TextView nameText;
        public LinearLayout selectLayout;
        public LinearLayout selectBackgroundLayout;

        /**
         * The lookups run once per inflated row, so binding reuses these references while rows are
         * recycled.
         */
        public CategorieViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.llay_click);
            nameText = itemView.findViewById(R.id.tv_nom);
            selectLayout = itemView.findViewById(R.id.llay_select);
            selectBackgroundLayout = itemView.findViewById(R.id.llay_selectBackground);
        }

    }

}
