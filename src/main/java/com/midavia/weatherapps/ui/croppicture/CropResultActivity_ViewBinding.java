package com.midavia.weatherapps.ui.croppicture;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

/**
 * The result screen needs a single ImageView with id resultImageView, or binding throws.
 */
public final class CropResultActivity_ViewBinding implements Unbinder {
  @UiThread
  public CropResultActivity_ViewBinding(CropResultActivity target, View source) {
    target.imageView = Utils.castView(Utils.findRequiredView(source, R.id.resultImageView, "field 'imageView'"), R.id.resultImageView, "field 'imageView'", ImageView.class);
  }

  /**
   * The activity's field keeps its reference, so calling this has no effect.
   */
  @Override
  public void unbind() {
    // No bindings are released.
  }
}
