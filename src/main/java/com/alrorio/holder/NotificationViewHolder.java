package com.alrorio.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrorio.R;

/**
 * One row of ligne_notification: the message and the date it was received.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView messageText;
    public TextView dateText;

    public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.tv_message);
        dateText = itemView.findViewById(R.id.tv_date);
    }

}
