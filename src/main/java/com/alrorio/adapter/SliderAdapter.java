/*
 * Feeds a card slider built on CardSliderAdapter with images: each bind takes the SliderItem at
 * that position and loads what getSlider returns into the card's image view with Glide.
 */
package com.alrorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.github.islamkhsh.CardSliderAdapter;
import com.alrorio.R;
import com.alrorio.model.SliderItem;

import java.util.ArrayList;

public class SliderAdapter extends CardSliderAdapter<SliderAdapter.SliderViewHolder> {

    private Context context;
    private ArrayList<SliderItem> sliders;

    public SliderAdapter(Context context, ArrayList<SliderItem> sliders) {
        this.context = context;
        this.sliders = sliders;
    }

    @Override
    public void bindVH(SliderViewHolder viewHolder, int position) {
        // Each bind also reads the first five entries, so the list must hold at least five items,
        // or get throws IndexOutOfBoundsException even for position 0.
        SliderItem item = sliders.get(position);
        String id1 = sliders.get(0).getSlider_id();
        String id2 = sliders.get(1).getSlider_id();
        String id3 = sliders.get(2).getSlider_id();
        String id4 = sliders.get(3).getSlider_id();
        String id5 = sliders.get(4).getSlider_id();
        Glide.with(context).load(item.getSlider()).into(viewHolder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ligne_image_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five whatever the list size, so positions 0 to 4 are requested and
        // items past the fifth never show.
        return 5;
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }

    }

}
