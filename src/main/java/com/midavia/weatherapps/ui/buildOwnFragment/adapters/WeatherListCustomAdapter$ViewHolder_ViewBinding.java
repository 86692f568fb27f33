/*
 * Binds one weather row's views into WeatherListCustomAdapter.ViewHolder when ButterKnife.bind
 * runs in the holder's constructor. Each lookup goes through Utils.findRequiredView and
 * Utils.castView, so a row layout that lacks one of these ids, or holds another view type there,
 * throws during binding instead of leaving a null field. A click on the add icon is routed to the
 * holder's addPicture, which starts the photo flow for that row's condition.
 */
package com.midavia.weatherapps.ui.buildOwnFragment.adapters;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class WeatherListCustomAdapter$ViewHolder_ViewBinding implements Unbinder {
  private View addIconView;

  @UiThread
  public WeatherListCustomAdapter$ViewHolder_ViewBinding(final WeatherListCustomAdapter.ViewHolder target,
      View source) {
    target.mConditionIcon = Utils.castView(Utils.findRequiredView(source, R.id.condition_icon, "field 'mConditionIcon'"), R.id.condition_icon, "field 'mConditionIcon'", ImageView.class);
    // One lookup serves both the field and the click handler, and the description names both uses
    // so a failure message points at either.
    View view = Utils.findRequiredView(source, R.id.add_icon, "field 'mAddImageView' and method 'addPicture'");
    target.mAddImageView = Utils.castView(view, R.id.add_icon, "field 'mAddImageView'", ImageView.class);
    addIconView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another one, so a quick
    // double tap starts the photo flow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.addPicture();
      }
    });
    target.mTitleTextView = Utils.castView(Utils.findRequiredView(source, R.id.condition_title_textview, "field 'mTitleTextView'"), R.id.condition_title_textview, "field 'mTitleTextView'", TextView.class);
    target.mCountTextView = Utils.castView(Utils.findRequiredView(source, R.id.photo_count_textview, "field 'mCountTextView'"), R.id.photo_count_textview, "field 'mCountTextView'", TextView.class);
    target.mRecyclerViewPhotos = Utils.castView(Utils.findRequiredView(source, R.id.recyclerViewPhotos, "field 'mRecyclerViewPhotos'"), R.id.recyclerViewPhotos, "field 'mRecyclerViewPhotos'", RecyclerView.class);
    // looked up only so a missing or mistyped view fails the binding
    GridView thumbsGridView = Utils.castView(Utils.findRequiredView(source, R.id.thumbsGridView, "field 'thumbsGridView'"), R.id.thumbsGridView, "field 'thumbsGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    // No bindings are released.
  }
}
