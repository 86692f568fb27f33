/*
 * Wires a ViewHolder of ThumbnailImageCustomAdapter to its row layout: ButterKnife.bind in the
 * holder's constructor reaches this class, which looks up eight views by id and stores them in the
 * holder's fields. Utils.findRequiredView throws when an id is missing from the row, and
 * Utils.castView throws when the view found is not the field's type; the quoted field names go
 * into those error messages.
 */
package com.midavia.weatherapps.ui.buildOwnFragment.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class ThumbnailImageCustomAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public ThumbnailImageCustomAdapter$ViewHolder_ViewBinding(ThumbnailImageCustomAdapter.ViewHolder holder,
      View source) {
    holder.cardView = Utils.castView(Utils.findRequiredView(source, R.id.cardView, "field 'cardView'"),
        R.id.cardView, "field 'cardView'", CardView.class);
    holder.imageView = Utils.castView(Utils.findRequiredView(source, R.id.image_id, "field 'imageView'"),
        R.id.image_id, "field 'imageView'", ImageView.class);
    // The field is a plain View, so it is taken without a cast and any view type with this id
    // fits; setTextColors paints its background.
    holder.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    holder.rlMain = Utils.castView(Utils.findRequiredView(source, R.id.rlMain, "field 'rlMain'"),
        R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    holder.lnMid = Utils.castView(Utils.findRequiredView(source, R.id.lnMid, "field 'lnMid'"),
        R.id.lnMid, "field 'lnMid'", LinearLayout.class);
    holder.conditionTextView = Utils.castView(Utils.findRequiredView(source, R.id.condition_title_textview, "field 'conditionTextView'"),
        R.id.condition_title_textview, "field 'conditionTextView'", TextView.class);
    holder.temp_text_view = Utils.castView(Utils.findRequiredView(source, R.id.temp_text_view, "field 'temp_text_view'"),
        R.id.temp_text_view, "field 'temp_text_view'", TextView.class);
    holder.degree_text_view = Utils.castView(Utils.findRequiredView(source, R.id.degree_text_view, "field 'degree_text_view'"),
        R.id.degree_text_view, "field 'degree_text_view'", TextView.class);
  }

  @Override
  public void unbind() {
    // No bindings are released.
  }
}
