/*
 * Holds a member row's name, phone and select icon, found once in the constructor so each bind
 * reuses them.
 */
package com.alrorio.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;

/**
 * One row of ligne_personnel: a team member's name and phone.
 */
public class PersonnelViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView phoneText;
    public ImageView selectButton;

    /**
     * Each id must exist in the inflated row, or findViewById leaves the matching field null.
     */
    public PersonnelViewHolder(@NonNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_nom);
        phoneText = itemView.findViewById(R.id.tv_phone);
        selectButton = itemView.findViewById(R.id.iv_select);
    }

}
