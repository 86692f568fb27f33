/*
 * Fills a RecyclerView grid from a list of StickerItem, showing each item's drawable with its name
 * as content description. A tap is passed on to a StickerClickListener together with the tapped
 * position.
 */
package com.midavia.weatherapps.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.dataModels.StickerItem;

import java.util.ArrayList;

/**
 * The sticker grid: tapping a sticker hands its drawable to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    public interface StickerClickListener {
        /**
         * Receives a new drawable for the placed sticker and the item's adapter position.
         */
        void addSticker(Drawable drawable, int pos);
    }

    private final StickerClickListener listener;
    private final Activity activity;
    private final ArrayList<StickerItem> items;

    public StickerAdapter(StickerClickListener listener, Activity activity, ArrayList<StickerItem> items) {
        this.listener = listener;
        this.activity = activity;
        // The list is kept as given, not copied, so the caller's later changes need a notify to
        // show.
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StickerItem item = items.get(position);
        holder.image.setImageDrawable(item.getDrawable());
        holder.image.setContentDescription(item.getName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so it names the item now in
            // that row. Calling mutate on the new drawable keeps changes made to a placed sticker
            // off the grid's image.
            int pos = holder.getAdapterPosition();
            // Each sticker placed gets its own copy of the drawable.
            listener.addSticker(items.get(pos).getDrawable().getConstantState().newDrawable().mutate(), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_image);
        }
    }
}
