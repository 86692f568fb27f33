/*
 * Finds the recycler view and hint text view in the fragment's inflated layout by id and stores
 * them in its fields. ButterKnife.bind in onCreateView reaches this constructor, and a missing id
 * or a view of the wrong type throws.
 */
package com.midavia.weatherapps.ui.buildOwnFragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class BuildYourOwnFragment_ViewBinding implements Unbinder {
  @UiThread
  public BuildYourOwnFragment_ViewBinding(BuildYourOwnFragment target, View source) {
    target.mRecyclerView = Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'"),
        R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.hintTextView = Utils.castView(Utils.findRequiredView(source, R.id.hint_text_view, "field 'hintTextView'"),
        R.id.hint_text_view, "field 'hintTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // No bindings are released.
  }
}
