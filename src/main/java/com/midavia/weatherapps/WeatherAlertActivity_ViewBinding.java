package com.midavia.weatherapps;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the activity's required views, as ButterKnife.bind finds it by name. Any one missing or of
 * the wrong type throws during ButterKnife.bind in onCreate.
 */
public final class WeatherAlertActivity_ViewBinding implements Unbinder {
  private WeatherAlertActivity target;

  @UiThread
  public WeatherAlertActivity_ViewBinding(WeatherAlertActivity target, View source) {
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.alertCloseButton = Utils.findRequiredViewAsType(source, R.id.alertCloseButton, "field 'alertCloseButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRecyclerView = null;
    target.alertCloseButton = null;
  }
}
