/*
 * Runs the screen where the user deletes saved weather locations, adds new ones and switches GPS
 * location on or off. A toggle click checks location services, then requests the runtime
 * permission or offers the app settings, recording YES or NO in AppPrefs; when permission is
 * granted it calls enableGpsLocation, which fetches the last fix and reverse-geocodes it through
 * WeatherRefreshListener. onCreateView copies the repository's weather list into locations, and
 * syncLocationUpdates writes it back before the add screen opens, after a deletion, after GPS is
 * enabled and on destroy.
 */
package melromex;

import app.core.AppPrefs;

import app.widget.subscription.LocationAddType;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.UserSettings;
import com.midavia.weatherapps.features.melromex.DynamicListView;
import com.midavia.weatherapps.features.melromex.adapter.StableArrayAdapter;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.utils.Utilities;

import app.weather.icons.WeatherDataRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import locations.EditableLocation;

import addlocation.AddLocationFragment;

import app.core.CrashReporter;

public class MelroMexFragment extends Fragment {

  /**
   * These package-level accessors are used by the inner listeners and by WeatherRefreshListener to
   * reach private fields and showGpsDialog.
   */
  static Dialog getGpsDialog(MelroMexFragment melroMexFragment) {
    return melroMexFragment.gpsDialog;
  }

  static DynamicListView getLocationList(MelroMexFragment melroMexFragment) {
    return melroMexFragment.locationList;
  }

  static ToggleButton getGpsToggle(MelroMexFragment melroMexFragment) {
    return melroMexFragment.gpsToggle;
  }

  static void setGpsDialog(MelroMexFragment melroMexFragment, Dialog dialog) {
    melroMexFragment.gpsDialog = dialog;
  }

  static void setPendingGpsResume(MelroMexFragment melroMexFragment,
      boolean isPendingGpsResume) {
    melroMexFragment.pendingGpsResume = isPendingGpsResume;
  }

  static void triggerGpsDialog(MelroMexFragment melroMexFragment) {
    melroMexFragment.showGpsDialog();
  }

  private UserSettings userSettings;
  /**
   * Counts denials since onCreate; once it reaches 3, every further denial shows a toast.
   */
  private int deniedCount;
  private FusedLocationProviderClient locationClient;
  /**
   * Set when the settings dialog sends the user to the app settings screen; onResume reads it and
   * then clears it.
   */
  private boolean pendingGpsResume = false;
  private boolean gpsPermissionGranted;
  /**
   * EditableLocation items for the saved locations, without the GPS entry; syncLocationUpdates
   * rebuilds the repository order from this list.
   */
  private List locations;
  private DynamicListView locationList;
  private ImageView backButton;
  private LinearLayout addLocationButton;
  private ToggleButton gpsToggle;
  /**
   * Built on first use by showGpsDialog and reused after that.
   */
  private Dialog gpsDialog;

  private void onPermissionResult(Map isGranted) {
    Boolean fineLocationGranted = (Boolean) isGranted.get(Manifest.permission.ACCESS_FINE_LOCATION);
    Boolean coarseLocationGranted =
        (Boolean) isGranted.get(Manifest.permission.ACCESS_COARSE_LOCATION);
    // Either fine or coarse permission is enough; a missing map entry counts as a denial.
    boolean isPermissionGranted =
        (fineLocationGranted != null && fineLocationGranted) || (coarseLocationGranted != null
            && coarseLocationGranted);
    if (isPermissionGranted) {
      AppPrefs.setLocationPermissionState(getContext(), "YES");
      enableGpsLocation();
    } else {
      AppPrefs.setLocationPermissionState(getContext(), "NO");
      gpsToggle.setChecked(false);
      deniedCount++;
      // With the count at 3 or more, each further denial shows a toast, posted to the UI thread.
      if (deniedCount >= 3) {
        getActivity().runOnUiThread(new ToastRunnable(this));
      }
    }
  }

  private void onGpsToggleClicked(ActivityResultLauncher locationPermissionRequest, View v) {
    // A ToggleButton has already flipped its state when the click listener runs, so checked here
    // means the user has just turned GPS on.
    if (gpsToggle.isChecked()) {
      if (!GPSTracker.getInstance(requireContext()).isLocationEnabled(requireContext())) {
        GPSTracker.getInstance(requireContext()).showLocationDisabledDialog(requireContext());
        gpsToggle.setChecked(false);
      } else {
        if (ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          // On the first request the state is set to NO up front, and onPermissionResult changes
          // it to YES only if the user grants.
          if (AppPrefs.getLocationPermissionState(getActivity()).equals("NOT_SET")) {
            AppPrefs.setLocationPermissionState(getContext(), "NO");
            locationPermissionRequest.launch(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}
            );
          } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
              Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Later requests go through only while the system still offers the rationale for fine
            // location.
            locationPermissionRequest.launch(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}
            );
          } else {
            // The system no longer shows the prompt, so point the user to the app settings.
            AppPrefs.setLocationPermissionState(getContext(), "NO");
            gpsToggle.setChecked(false);
            showGpsSettingsDialog();
          }
        } else {
          AppPrefs.setLocationPermissionState(requireContext(), "YES");
          enableGpsLocation();
        }
      }
    } else {
      // Turning the toggle off only records NO; this handler does not touch the repository.
      AppPrefs.setLocationPermissionState(requireContext(), "NO");
    }
  }

  private void onBackClicked(View v) {
    getParentFragmentManager().popBackStack();
  }

  private static void ignoreClick(DialogInterface dialog, int which) {
  }

  private void onAddLocationClicked(View v) {
    if (AppPrefs.isSubscribed(requireContext())) {
      // getCount reads the list's adapter count; subscribers may open the add screen while under
      // 12 items, and at 12 or more they see a limit dialog.
      if (locationList.getCount() < 12) {
        openAddLocationFragment();
      } else {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getString(2131951795));
        alertDialogBuilder.setMessage(getActivity().getString(2131951793));
        alertDialogBuilder.setPositiveButton(getActivity().getString(2131951794),
            (dialog, which) -> ignoreClick(dialog, which));
        alertDialogBuilder.create().show();
      }
    } else if (locationList.getCount() < 6) {
      openAddLocationFragment();
    } else {
      // Without a subscription the limit is 6. With 6 items already, the subscription screen
      // replaces this one and goes on the back stack, so Back returns here.
      FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.locations_enter, R.anim.locations_exit,
          R.anim.locations_pop_enter, R.anim.locations_pop_exit);
      fragmentTransaction.replace(2131362348,
          SubscriptionFragment.newInstance(LocationAddType.ADDLOCATION, -1));
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }
  }

  private void onLocationReceived(Location location) {
    // The fused client can return a null last location when it has no fix, and that case falls
    // back to the GPS dialog.
    if (location != null) {
      double lat = location.getLatitude();
      double lng = location.getLongitude();
      // Reverse geocoding answers through WeatherRefreshListener, which either stores the city as
      // the current location data or reopens the GPS dialog.
      Utilities.reverseGeocode(getActivity(), lat, lng,
          new WeatherRefreshListener(this, lat, lng));
    } else {
      showGpsDialog();
    }
  }

  private void openAddLocationFragment() {
    // Syncing first writes the current list and any deletions to the repository before the add
    // screen replaces this one.
    syncLocationUpdates();
    AddLocationFragment addLocationFragment = new AddLocationFragment();
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.locations_enter, R.anim.locations_exit,
        R.anim.locations_pop_enter, R.anim.locations_pop_exit);
    transaction.replace(2131362348, addLocationFragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void showGpsDialog() {
    // Returns without showing anything when the fragment is not added, since getActivity may then
    // be null.
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        // Declining also records NO, so the stored state matches the unchecked toggle.
        private void onNotNowClicked(View v) {
          getGpsDialog(MelroMexFragment.this).dismiss();
          getGpsToggle(MelroMexFragment.this).setChecked(false);
          AppPrefs.setLocationPermissionState(requireContext(), "NO");
        }

        // Enabling runs before the dismiss, so the toggle is already checked when the dialog
        // closes.
        private void onEnableClicked(View v) {
          enableGpsLocation();
          getGpsDialog(MelroMexFragment.this).dismiss();
        }

        public void run() {
          // The dialog is built once and cached in gpsDialog; it is not cancelable, so the user
          // has to pick one of its two buttons.
          if (getGpsDialog(MelroMexFragment.this) == null) {
            MelroMexFragment.setGpsDialog(
                MelroMexFragment.this,
                new Dialog(getActivity())
            );
            getGpsDialog(MelroMexFragment.this)
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
            getGpsDialog(MelroMexFragment.this).setCancelable(false);
            getGpsDialog(MelroMexFragment.this).setContentView(2131558492);
            getGpsDialog(MelroMexFragment.this).findViewById(2131363111)
                .setVisibility(View.GONE);
            ((TextView) getGpsDialog(MelroMexFragment.this).findViewById(2131362139))
                .setText(2131952491);
            ((Button) getGpsDialog(MelroMexFragment.this).findViewById(2131362241))
                .setText(2131952367);
            getGpsDialog(MelroMexFragment.this).getWindow().getAttributes().windowAnimations =
                2132017486;
            getGpsDialog(MelroMexFragment.this).getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
            getGpsDialog(MelroMexFragment.this).getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            );
          }

          // The listeners are reattached on every show, so they call this run's handlers.
          getGpsDialog(MelroMexFragment.this).findViewById(2131362069)
              .setOnClickListener(v -> onNotNowClicked(v)
          );
          getGpsDialog(MelroMexFragment.this).findViewById(2131362241)
              .setOnClickListener(v -> onEnableClicked(v)
          );

          getGpsDialog(MelroMexFragment.this).show();
        }
      });
    }
  }

  /**
   * Unlike the GPS dialog, this dialog is built anew on every call, from the same layout with
   * different texts.
   */
  public void showGpsSettingsDialog() {
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    dialog.setContentView(2131558492);
    ((TextView) dialog.findViewById(2131363111)).setText(2131951972);
    ((TextView) dialog.findViewById(2131362139)).setText(2131951971);
    ((Button) dialog.findViewById(2131362241)).setText(2131951970);
    dialog.getWindow().getAttributes().windowAnimations = 2132017486;
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    // The dismiss-only button leaves the toggle and the stored state as the toggle handler set
    // them.
    dialog.findViewById(2131362069).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.findViewById(2131362241).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        CrashReporter.logFormatted(Log.DEBUG, "MelroMexFragment", "presented with show settings pop"
            + " up");
        // The flag is set before leaving, so onResume rechecks the permission when the user comes
        // back from the app details screen.
        setPendingGpsResume(MelroMexFragment.this, true);
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
      }
    });
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        dialog.show();
      }
    });
  }

  /**
   * Rebuilds the repository's weather list from this screen's state: the GPS entry first when the
   * toggle is checked, then one repository item per saved location, in the order of locations. For
   * example, with the toggle on and locations [B, A], a repository holding [gps, A, B] becomes
   * [gps, B, A]. A location with no repository item of the same id is dropped.
   */
  public void syncLocationUpdates() {
    CrashReporter.logFormatted(Log.DEBUG, "MelroMexFragment", String.format("syncLocationUpdates()"
        + " started with %d items in ArrayAdapter", locations.size()));
    ArrayList arrayList = new ArrayList();
    if (gpsToggle.isChecked()) {
      // Without current location data, a placeholder whose city is "Loading" keeps the GPS slot
      // first.
      if (WeatherDataRepository.getInstance(getActivity()).getCurrentLocationData() == null) {
        WeatherDataObject weatherCurrentObject = new WeatherDataObject();
        weatherCurrentObject.setCity("Loading");
        arrayList.add(weatherCurrentObject);
      } else {
        arrayList.add(WeatherDataRepository.getInstance(getActivity()).getCurrentLocationData());
      }
    }
    try {
      for (int i = 0; i < locations.size(); i++) {
        // Because of the break, only the first repository item with a matching id is taken for
        // each location.
        for (int j = 0;
            j < WeatherDataRepository.getInstance(getActivity()).getWeatherDataList().size();
            j++) {
          WeatherDataObject weatherDataObject =
              WeatherDataRepository.getInstance(getActivity()).getWeatherData(j);
          if (((EditableLocation) locations.get(i)).getId().equals(
              weatherDataObject.getId())) {
            weatherDataObject.setReloadDataOnFragmentFlag(true);
            arrayList.add(weatherDataObject);
            break;
          }
        }
      }
    } catch (Exception e) {
      e.getLocalizedMessage();
      // A failed match saves nothing, rather than a list that lacks the remaining locations.
      arrayList.clear();
    }
    // An empty result leaves the stored list untouched, for example when the toggle is off and
    // there are no saved locations.
    if (arrayList.size() > 0) {
      WeatherDataRepository.getInstance(getActivity()).setWeatherDataList(arrayList);
      for (int i = 0; i < arrayList.size(); i++) {
        // Crash keys record the city at each index of the new list.
        CrashReporter.setCrashKey(
            "Location_" + i,
            ((WeatherDataObject) arrayList.get(i)).getCity()
        );
      }
      // A save failure is shown through HomeActivity and recorded, but the repository already
      // holds the new list in memory.
      try {
        WeatherDataRepository.getInstance(getActivity()).saveWeatherDataList();
      } catch (Exception e) {
        ((HomeActivity) getActivity()).showError(
            2131951983,
            2131951981,
            1,
            26,
            getActivity()
        );
        CrashReporter.recordException(e);
      }
    } else {
      CrashReporter.logFormatted(Log.DEBUG, "MelroMexFragment", "syncLocationUpdates()"
          + " fucked up!  0 cities in new Weather Data Array");
    }
    ((HomeActivity) getActivity()).updateLocations();
    // These broadcasts are sent whether or not the save succeeded. The reset goes before the
    // refresh, as it cancels the requests of a fetch in progress.
    LocalBroadcastManager.getInstance(getActivity())
        .sendBroadcast(new Intent("reload_weather_data_all_indexes"));
    LocalBroadcastManager.getInstance(getActivity())
        .sendBroadcast(new Intent("reset_fetch_in_progress"));
    Intent intent = new Intent("refresh_current_index_weather");
    intent.putExtra("source", "edit locations");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  /**
   * The toggle is checked first so that syncLocationUpdates puts the GPS entry at index 0. The
   * last-location request is asynchronous and its listener is tied to the activity. So the sync
   * below runs before the request answers and stores whatever current location data exists, or the
   * placeholder; WeatherRefreshListener later replaces that data.
   */
  public void enableGpsLocation() {
    gpsToggle.setChecked(true);
    final Activity activity = getActivity();

    locationClient.getLastLocation()
        .addOnSuccessListener(activity, location -> onLocationReceived(location));
    CrashReporter.logFormatted(Log.DEBUG, "MelroMexFragment", "toggle on GPS via new OS-"
        + " syncLocationUpdates() called");
    syncLocationUpdates();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The client is created once per fragment instance, and deniedCount restarts at zero with it.
    locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    deniedCount = 0;
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(2131558504, viewGroup, false);
    userSettings = UserSettings.getInstance(getActivity());
    // GPS counts as on only when the stored state is YES and either runtime permission is held; in
    // that case repository item 0 is taken as the current location.
    if (AppPrefs.getLocationPermissionState(requireContext()).equals("YES")
        && (ContextCompat.checkSelfPermission(requireContext(),
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(requireContext(),
        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
      gpsPermissionGranted = true;
      WeatherDataObject weatherDataObject =
          WeatherDataRepository.getInstance(getActivity()).getWeatherData(0);
      WeatherDataRepository.getInstance(getActivity()).setCurrentLocationData(weatherDataObject);
    } else {
      gpsPermissionGranted = false;
      WeatherDataRepository.getInstance(getActivity()).setCurrentLocationData(null);
    }
    // Rebuilt from the repository each time the view is created, so edits stay in this list until
    // syncLocationUpdates writes them back.
    locations = new ArrayList();
    Iterator iterator =
        WeatherDataRepository.getInstance(getActivity()).getWeatherDataList().iterator();
    // With location enabled, the first entry is the GPS location and is not editable.
    if (AppPrefs.getLocationPermissionState(requireContext()).equals("YES")) {
      iterator.next();
    }
    while (iterator.hasNext()) {
      WeatherDataObject next = (WeatherDataObject) iterator.next();
      EditableLocation editableLocation = new EditableLocation();
      editableLocation.setId(next.getId());
      editableLocation.setCity(next.getCity());
      editableLocation.setObservationLocation(next.getObservationLocation());
      editableLocation.setSelected(false);
      editableLocation.setEditing(false);
      locations.add(editableLocation);
    }
    // Registered during view creation, before the fragment starts, so the launcher exists when the
    // toggle is first clicked; results go to onPermissionResult.
    final ActivityResultLauncher locationPermissionRequest =
        registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            isGranted -> onPermissionResult(isGranted)
        );
    gpsToggle = view.findViewById(2131363121);
    gpsToggle.setChecked(gpsPermissionGranted);
    gpsToggle.setOnClickListener(v -> onGpsToggleClicked(locationPermissionRequest, v));
    backButton = view.findViewById(2131362052);
    backButton.setOnClickListener(v -> onBackClicked(v));
    addLocationButton = view.findViewById(2131362061);
    addLocationButton.setOnClickListener(v -> onAddLocationClicked(v));
    StableArrayAdapter stableArrayAdapter =
        new StableArrayAdapter(getActivity(), 2131558548, locations);
    stableArrayAdapter.setDeleteButtonListener(new StableArrayAdapter.DeleteButtonListener() {

      private void refreshLocations() {
        syncLocationUpdates();
      }

      @Override
      public void onLocationDeleted() {
        ((HomeActivity) getActivity()).updateLocations();
        // The sync is posted to the list view's queue, so it runs after the current event rather
        // than inside the adapter's callback.
        getLocationList(MelroMexFragment.this).post(() -> refreshLocations());
      }

      @Override
      public void onDeleteNotAllowed() {
        // Shown when the adapter refuses a deletion; its button only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getString(2131951792));
        alertDialogBuilder.setMessage(getActivity().getString(2131951790));
        alertDialogBuilder.setPositiveButton(getActivity().getString(2131951791),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            }
        );
        alertDialogBuilder.create().show();
      }
    });
    locationList = view.findViewById(2131362590);
    locationList.setLocationObjectList(locations);
    locationList.setAdapter(stableArrayAdapter);
    // Single-choice mode lets at most one row be checked at a time.
    locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Leaving the screen writes the edited list and deletions back and sends the refresh
    // broadcasts.
    syncLocationUpdates();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning from the app settings screen opened by the settings dialog.
    if (pendingGpsResume) {
      // If neither permission was granted in settings, the toggle goes back off; otherwise the
      // state becomes YES and GPS is enabled. The flag is cleared either way, so a later resume
      // does nothing.
      if (ContextCompat.checkSelfPermission(getActivity(),
          Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(getActivity(),
          Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        gpsToggle.setChecked(false);
      } else {
        AppPrefs.setLocationPermissionState(requireContext(), "YES");
        enableGpsLocation();
      }
      pendingGpsResume = false;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
