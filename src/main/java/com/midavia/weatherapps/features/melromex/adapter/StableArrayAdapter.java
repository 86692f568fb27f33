package com.midavia.weatherapps.features.melromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midavia.grumpycatweather.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import locations.EditableLocation;

/**
 * The locations editor's rows: city, observation location and a delete button. It works on the
 * caller's list itself, so a delete or a drag in DynamicListView changes that list. Each location
 * keeps its row id while the rows move.
 */
public class StableArrayAdapter extends ArrayAdapter<EditableLocation> {

    /** Told when a row was deleted, or when a delete was refused because one row is left. */
    public interface DeleteButtonListener {
        void onLocationDeleted();

        void onDeleteNotAllowed();
    }

    private final int rowLayoutId;
    private final Map<EditableLocation, Long> rowIds = new HashMap<>();
    private DeleteButtonListener deleteButtonListener;

    public StableArrayAdapter(Context context, int rowLayoutId, List<EditableLocation> locations) {
        super(context, rowLayoutId, locations);
        this.rowLayoutId = rowLayoutId;
    }

    public void setDeleteButtonListener(DeleteButtonListener deleteButtonListener) {
        this.deleteButtonListener = deleteButtonListener;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        EditableLocation location = getItem(position);
        Long id = rowIds.get(location);
        if (id == null) {
            id = (long) rowIds.size();
            rowIds.put(location, id);
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
        EditableLocation location = getItem(position);
        ((TextView) row.findViewById(R.id.locations_row_city)).setText(location.getCity());
        ((TextView) row.findViewById(R.id.locations_row_observation)).setText(location.getObservationLocation());
        row.findViewById(R.id.locations_row_delete).setOnClickListener(v -> deleteLocation(location));
        return row;
    }

    /** The last location left cannot be deleted. */
    private void deleteLocation(EditableLocation location) {
        if (getCount() <= 1) {
            deleteButtonListener.onDeleteNotAllowed();
            return;
        }
        remove(location);
        deleteButtonListener.onLocationDeleted();
    }
}
