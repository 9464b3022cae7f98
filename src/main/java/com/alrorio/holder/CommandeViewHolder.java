/*
 * Holds the five views of an order row. They are looked up once when the holder is created, so
 * binding can set them without searching the row again.
 */
package com.alrorio.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;

/**
 * One row of ligne_commande: an order, or a basket of orders.
 */
public class CommandeViewHolder extends RecyclerView.ViewHolder {

    /**
     * The whole row, from llay_click; MainCommande sets only titleText and subtitleText.
     */
    public LinearLayout rowLayout;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView infoView;
    public ImageView iconImage;

    public CommandeViewHolder(@NonNull View itemView) {
        super(itemView);
        rowLayout = itemView.findViewById(R.id.llay_click);
        titleText = itemView.findViewById(R.id.tv_titre);
        subtitleText = itemView.findViewById(R.id.tv_soustitre);
        infoView = itemView.findViewById(R.id.iv_info);
        iconImage = itemView.findViewById(R.id.iv_icon);
    }

}
