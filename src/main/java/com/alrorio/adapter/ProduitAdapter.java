/*
 * Shows a list of products in a RecyclerView and opens a detail screen for the tapped one. Each
 * bind loads the thumbnail with Glide and fills the title, a fixed label and the formatted price.
 * It shows the commission only when the shared session user has a code. A click packs the product
 * into an Intent for MainProduitDetail.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import common.helper.Helpers;

import com.alrorio.MainProduitDetail;
import com.alrorio.R;
import com.alrorio.model.Produit;
import com.alrorio.util.Session;

import java.util.List;

public class ProduitAdapter extends RecyclerView.Adapter<ProduitAdapter.ProduitViewHolder> {

    private Context context;
    private List<Produit> produits;

    public ProduitAdapter(Context context, List<Produit> produitList) {
        this.context = context;
        this.produits = produitList;
    }

    @NonNull
    @Override
    public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_produit, parent, false);
        return new ProduitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProduitViewHolder holder, int position) {
        final Produit produit = produits.get(position);

        Glide.with(context).load(produit.getThumb()).into(holder.imageView);

        holder.titleText.setText(produit.getNom());
        holder.labelText.setText("Commission du produit");

        // The price is cut to an int before formatting, so a price holding 1500.75 is shown as the
        // formatted value of 1500.
        holder.priceText.setText(Helpers.priceFormatter.format(Long.valueOf(produit.getPrix().intValue())));

        // Reads Session.currentUser on every bind, so a user must be loaded first, for instance by
        // AppUtils.loadUser, or this throws NullPointerException. Both branches set the visibility
        // because holders are recycled and would otherwise keep the previous row's state.
        if(Session.currentUser.getCode() != null) {
            holder.commissionText.setText("commission: " + Helpers.priceFormatter.format(Long.valueOf(produit.getCommission().intValue())));
            holder.commissionText.setVisibility(View.VISIBLE);
        }
        else
            holder.commissionText.setVisibility(View.GONE);

        holder.clickLayout.setOnClickListener(view -> {
            Intent intent = new Intent(context, MainProduitDetail.class);
            // The final local lets the lambda capture the product of this position, which is
            // passed under the key produit.
            intent.putExtra("produit", produit);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return produits.size();
    }

    public static class ProduitViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView labelText;
        public TextView priceText;
        public TextView commissionText;
        public ImageView imageView;
        public LinearLayout clickLayout;

        /**
         * The lookups run once per inflated row and are reused on every bind.
         */
        public ProduitViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_text0);
            labelText = itemView.findViewById(R.id.tv_text1);
            priceText = itemView.findViewById(R.id.tv_text2);

            commissionText = itemView.findViewById(R.id.tv_text3);
            TextView textView4 = itemView.findViewById(R.id.tv_text4);
            imageView = itemView.findViewById(R.id.iv_image);
            ImageView optionImage = itemView.findViewById(R.id.iv_option);
            clickLayout = itemView.findViewById(R.id.llay_click);
        }

    }
}
