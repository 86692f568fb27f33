/*
 * Binds CaptureImageActivity's toolbar views: the close button, the title and the text view used
 * as the save action. Each lookup throws if the layout lacks the id or holds another view type
 * there. A click on the close button, debounced so rapid taps count once, calls the activity's
 * onBackPressed.
 */
package com.midavia.weatherapps.ui.croppicture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class CaptureImageActivity_ViewBinding implements Unbinder {
  private View closeButtonView;

  @UiThread
  public CaptureImageActivity_ViewBinding(final CaptureImageActivity target, View source) {
    View view = Utils.findRequiredView(source, R.id.close_image_button, "field 'mbackImageView' and method 'Back'");
    target.mbackImageView = Utils.castView(view, R.id.close_image_button, "field 'mbackImageView'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onBackPressed();
      }
    });
    target.mTitleTextView = Utils.castView(Utils.findRequiredView(source, R.id.title_text_view, "field 'mTitleTextView'"), R.id.title_text_view, "field 'mTitleTextView'", TextView.class);
    // The save action is bound through the delete_textview id; CaptureImageActivity relabels it
    // and sets its click listener.
    target.mSavePhoto = Utils.castView(Utils.findRequiredView(source, R.id.delete_textview, "field 'mSavePhoto'"), R.id.delete_textview, "field 'mSavePhoto'", TextView.class);
  }

  /**
   * The activity's fields keep their references, so calling this has no effect.
   */
  @Override
  public void unbind() {
    // No bindings are released.
  }
}
