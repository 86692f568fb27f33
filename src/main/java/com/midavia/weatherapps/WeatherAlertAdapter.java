/*
 * Adapts a list of WeatherAlert objects to RecyclerView rows inflated from weather_alert_row. Each
 * bind fills the row's three text views from one alert and either sets or clears the row's tap
 * action.
 */
package com.midavia.weatherapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.WeatherAlert;

import java.util.ArrayList;

/**
 * One row per weather alert: its title, its time span and its description. A row whose alert has
 * a url opens it when tapped. A null list shows no rows.
 */
public class WeatherAlertAdapter extends RecyclerView.Adapter<WeatherAlertAdapter.AlertHolder> {

    private final Context context;
    private final ArrayList<WeatherAlert> alerts;

    public WeatherAlertAdapter(Context context, ArrayList<WeatherAlert> alerts) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding need no null checks. A
        // non-null list is used as given, and later changes to it show only after the adapter is
        // notified.
        this.alerts = alerts == null ? new ArrayList<>() : alerts;
    }

    static class AlertHolder extends RecyclerView.ViewHolder {
        final TextView title, time, description;

        AlertHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.alertTitle);
            time = itemView.findViewById(R.id.alertTime);
            description = itemView.findViewById(R.id.alertDescription);
        }
    }

    @NonNull
    @Override
    public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlertHolder(LayoutInflater.from(context).inflate(R.layout.weather_alert_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
        WeatherAlert alert = alerts.get(position);
        holder.title.setText(alert.getTitle());
        // Start and end are passed as epoch milliseconds and shown with both date and time.
        holder.time.setText(DateUtils.formatDateRange(context, alert.getStartTime(), alert.getEndTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        holder.description.setText(alert.getDescription());
        String url = alert.getUrl();
        // The listener is cleared for alerts without a url, so a recycled row does not keep the
        // previous alert's link; an empty string counts as no url.
        holder.itemView.setOnClickListener(url == null || url.isEmpty() ? null
                : v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }
}
