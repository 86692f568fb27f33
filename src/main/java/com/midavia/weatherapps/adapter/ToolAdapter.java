/*
 * Shows a fixed three-entry tool bar. TOOLS and LABELS are parallel arrays, so index i gives both
 * the label bound to row i and the ItemType sent to the listener when that row is tapped.
 */
package com.midavia.weatherapps.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.grumpycatweather.R;

/**
 * The sticker editor's tool bar: remove all, lock and refresh.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.Holder> {

    public interface ToolSelectionListener {
        void onToolSelected(ItemType toolType);
    }

    private static final ItemType[] TOOLS = {ItemType.REMOVE_ALL, ItemType.LOCK, ItemType.REFRESH};
    /**
     * Must keep the length and order of TOOLS: getItemCount uses TOOLS.length, so a shorter LABELS
     * would throw on bind.
     */
    private static final int[] LABELS = {R.string.tool_remove_all, R.string.tool_lock, R.string.tool_refresh};

    private final ToolSelectionListener listener;

    public ToolAdapter(ToolSelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.label.setText(LABELS[position]);
        // The position is looked up at tap time, so the tool sent matches the row's current place.
        holder.itemView.setOnClickListener(v -> listener.onToolSelected(TOOLS[holder.getAdapterPosition()]));
    }

    @Override
    public int getItemCount() {
        return TOOLS.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tool_text_view);
        }
    }
}
