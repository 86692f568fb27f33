/*
 * Shows a short toast from the fragment's activity; onPermissionResult posts it to the UI thread
 * after repeated location permission denials.
 */
package melromex;

import android.widget.Toast;

class ToastRunnable implements Runnable {
  final MelroMexFragment fragment;

  ToastRunnable(MelroMexFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    Toast.makeText(fragment.getActivity().getApplicationContext(),
        fragment.getActivity().getString(2131951974), Toast.LENGTH_SHORT
    ).show();
  }
}
