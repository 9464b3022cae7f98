/*
 * Holds a sale row's title, second line and amount, found once in the constructor so binding can
 * fill them directly.
 */
package com.alrorio.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;

/**
 * One row of ligne_vente: a sale, its second line and its amount.
 */
public class VenteViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;
    public TextView subtitleText;
    /**
     * Taken from tv_montant; the other two ids, tv_titre and tv_soustitre, are the same ones the
     * order row uses.
     */
    public TextView amountText;

    public VenteViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_titre);
        subtitleText = itemView.findViewById(R.id.tv_soustitre);
        amountText = itemView.findViewById(R.id.tv_montant);
    }

}
