/*
 * Binds CropImageFragment's two progress text views and its seek bar when ButterKnife.bind runs in
 * onCreateView. Each lookup throws if the fragment_addeditphoto layout lacks the id or holds
 * another view type there, so the fields are never left null after binding. No listeners are
 * attached here; the fragment sets the seek bar's listener itself.
 */
package com.midavia.weatherapps.ui.croppicture;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public final class CropImageFragment_ViewBinding implements Unbinder {
  @UiThread
  public CropImageFragment_ViewBinding(CropImageFragment target, View source) {
    target.mProgressTextView = Utils.castView(Utils.findRequiredView(source, R.id.progress_text_view, "field 'mProgressTextView'"), R.id.progress_text_view, "field 'mProgressTextView'", TextView.class);
    target.mProgressIncTextView = Utils.castView(Utils.findRequiredView(source, R.id.progress_inc_textview, "field 'mProgressIncTextView'"), R.id.progress_inc_textview, "field 'mProgressIncTextView'", TextView.class);
    target.mSeekBar = Utils.castView(Utils.findRequiredView(source, R.id.seekBar, "field 'mSeekBar'"), R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
  }

  /**
   * The fragment's fields keep their references, so calling this has no effect.
   */
  @Override
  public void unbind() {
    // No bindings are released.
  }
}
