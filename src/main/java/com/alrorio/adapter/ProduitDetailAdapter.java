/*
 * Feeds a RecyclerView with plain strings, one ligne_produit_detail row each, whose holder exposes
 * a text view and a clickable card. Being abstract, it leaves onBindViewHolder, and with it the
 * text and click handling, to a subclass.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;

import java.util.List;

public abstract class ProduitDetailAdapter extends RecyclerView.Adapter<ProduitDetailAdapter.ProduitDetailViewHolder> {

    private Context context;
    /**
     * The row count equals this list's size; the list is kept by reference, not copied.
     */
    private List<String> items;

    public ProduitDetailAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ProduitDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_produit_detail, parent, false);
        return new ProduitDetailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class: each holder keeps a reference to its adapter.
     */
    public class ProduitDetailViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public CardView cardView;

        public ProduitDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
            cardView = itemView.findViewById(R.id.cv_click);
        }

    }

}
