/*
 * Shows the weather alerts passed in the starting intent under "alerts" as a serializable
 * ArrayList, listed vertically in a RecyclerView through WeatherAlertAdapter, with a close button
 * that finishes the activity.
 */
package com.midavia.weatherapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class WeatherAlertActivity extends AppCompatActivity {

    WeatherAlertAdapter adapter;

    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.alertCloseButton) ImageView alertCloseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_alert);

        // Must follow setContentView, since the annotated fields are looked up in the inflated
        // layout; before it they are null.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Raw ArrayList cast; if the extra is absent, alerts is null and goes to the adapter as it
        // is.
        ArrayList alerts = (ArrayList) intent.getSerializableExtra("alerts");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeatherAlertAdapter(this, alerts);
        mRecyclerView.setAdapter(adapter);

        alertCloseButton.setOnClickListener(this::onCloseClicked);

    }

    private void onCloseClicked(View v) {
        finish();
    }
}
