/*
 * Supplies cart rows for a RecyclerView from the list it is given: rows come from ligne_panier,
 * and the holder exposes the name, price, image, quantity, minus, plus and detail views. Binding
 * and the button listeners belong to a subclass, since the class is abstract and does not
 * implement onBindViewHolder.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;
import com.alrorio.model.Panier;

import java.util.List;

public abstract class PanierAdapter extends RecyclerView.Adapter<PanierAdapter.PanierViewHolder> {

    private Context context;
    /**
     * Kept by reference; its size is the row count, so it must not be null.
     */
    private List<Panier> paniers;

    public PanierAdapter(Context context, List<Panier> paniers) {
        this.context = context;
        this.paniers = paniers;
    }

    @NonNull
    @Override
    public PanierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_panier, parent, false);
        return new PanierViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paniers.size();
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its enclosing adapter and
     * can only be created through an adapter instance.
     */
    public class PanierViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView priceText;
        public ImageView imageView;
        public ImageView minusButton;
        public ImageView plusButton;
        public TextView quantityText;
        public ImageView detailButton;

        public PanierViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_nom);
            priceText = itemView.findViewById(R.id.tv_prix);
            imageView = itemView.findViewById(R.id.iv_image);
            minusButton = itemView.findViewById(R.id.iv_mois);
            plusButton = itemView.findViewById(R.id.iv_plus);
            quantityText = itemView.findViewById(R.id.tv_quantite);
            CardView clickLayout = itemView.findViewById(R.id.cv_click);
            detailButton = itemView.findViewById(R.id.iv_detail);
        }

    }

}
