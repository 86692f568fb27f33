/*
 * Lets the user choose the city a home-screen widget shows, either a city picked in the bound
 * city-selection view or the device's current location. The view reports each choice through
 * onWidgetAction. A named city goes straight to applyLocation. The current location first passes
 * the location-enabled and permission checks, the launcher callback onPermissionResult,
 * selectCurrentCity, the fused provider's last known location and reverse geocoding. applyLocation
 * stores the widget settings for widget type 1 or 2, refreshes the widget and finishes the host
 * activity with the widget id, while failed location steps post a retry dialog or an app-settings
 * dialog to the main thread.
 */
package app.jaltelix;

import app.core.AppPrefs;
import app.core.CrashReporter;

import cityselection.CitySelectionListener;

import cityselection.CityEvent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.utils.Utilities;
import com.midavia.weatherapps.widget.listeners.WidgetCitySelectionView;
import com.midavia.weatherapps.widget.widgetUtils.WidgetUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import app.weather.icons.WeatherDataRepository;

import commands.CityPresenterCommand;

import geocoding.GeoResult;

import databinding.CitySelectionBinding;

import base.BaseFragment;

/**
 * Implements WidgetCitySelectionView, so the CitySelectionListener built in onCreateView calls
 * back into onWidgetAction and onClose.
 */
public class WidgetCitySelectionFragment extends BaseFragment implements WidgetCitySelectionView {
    /**
     * Set in onCreateView; initLocationServices runs commands on it, so it must exist before that
     * call.
     */
    private CitySelectionBinding binding;
    /**
     * The listener the binding hands back after setListener, used to run the show-map command and
     * to switch the loading state on.
     */
    private CitySelectionListener presenter;
    /**
     * Read from the arguments newInstance sets, so each instance keeps its own values, also when
     * it is recreated.
     */
    private int appWidgetId;
    private int widgetType;
    /**
     * Created in initLocationServices, so requestLastLocation must not run before onCreateView has
     * called that.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Title and body of the rationale dialog shown before a permission request.
     */
    String permissionTitle;
    String permissionMessage;
    ActivityResultLauncher<String[]> permissionLauncher;
    String finePermission;
    /**
     * Title and body of the settings dialog; cancelText and confirmText label the buttons of both
     * dialogs.
     */
    String titleText;
    String messageText;
    String cancelText;
    String confirmText;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int pendingState = 0;

    @SuppressLint("MissingPermission")
    private void selectCurrentCity() {
        // A widgetType other than 1 or 2 saves no city but still goes on to look up the location.
        if (widgetType == 1) {
            AppPrefs.saveFreeWidgetCity(requireContext(), "current");

        }
        if (widgetType == 2) {
            AppPrefs.savePremiumWidgetCity(requireContext(), "current");

        }

        // The literal "current" is stored before any location is known, so it remains saved even
        // if the lookup below fails.
        requestLastLocation();
    }

    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        // Only the success path is wired; a successful task can still deliver a null location,
        // which onLastLocation handles.
        locationClient.getLastLocation()
                .addOnSuccessListener(this::onLastLocation);
    }

    private void onCityResolved(Location location, GeoResult result) {
        // Status 1 is the success branch; the city and coordinates go into entry 0 of the
        // repository, using the device location rather than anything in the geocoding result.
        if (result.getStatus() == 1) {
            WeatherDataRepository.getInstance(getActivity()).getWeatherData(0).setCity(result.getCityName());
            WeatherDataRepository.getInstance(getActivity()).getWeatherData(0).setLat(location.getLatitude());
            WeatherDataRepository.getInstance(getActivity()).getWeatherData(0).setLng(location.getLongitude());
            WeatherDataRepository.getInstance(getActivity()).getWeatherData(0).setLastGeoCodingSuccess(true);
            // Stored as a decimal string of now minus DateUtils.HOUR_IN_MILLIS: with now at
            // 1,000,000,000 ms it stores "996400000".
            WeatherDataRepository.getInstance(getActivity()).getWeatherData(0).setLastRefeshed(Long.toString(Calendar.getInstance().getTimeInMillis() - DateUtils.HOUR_IN_MILLIS));

            applyLocation(location.getLatitude(), location.getLongitude());

        } else {
            // Locale.US keeps a dot as the decimal sign on every device, and %f prints six
            // decimals, e.g. "lat:52.520000 lng:13.405000".
            Utilities.logEvent(getActivity(), "WidgetCitySelection",
                    String.format(Locale.US, "get current location lat:%f lng:%f", location.getLatitude(), location.getLongitude()));
            CrashReporter.recordException(result.getError());
            // The thread of the geocoding callback isn't fixed here, so the dialog is posted to
            // the main looper instead of shown directly.
            postLocationDialog();
        }
    }

    private void onLastLocation(Location location) {
        // The provider returns null when it has no cached fix; the user then gets the retry
        // dialog.
        if (location == null) {
            postLocationDialog();
            return;
        }

        // The location is captured in the lambda so onCityResolved can store its coordinates next
        // to the resolved city name.
        Utilities.reverseGeocode(
                getActivity(),
                location.getLatitude(),
                location.getLongitude(),
                result -> onCityResolved(location, result)
        );
    }


    /**
     * The map holds only the permissions that were asked for; a missing key gives null, which
     * Boolean.TRUE.equals counts as not granted.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        boolean granted = false;
        Boolean fine = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
        Boolean coarse = result.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        Boolean background = result.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // The three checks below apply on every version, so any true entry in the map makes
        // granted true here as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (Boolean.TRUE.equals(fine)) {
                granted = true;
                AppPrefs.setLocationPermissionGranted(getContext(), "YES");
            } else if (Boolean.TRUE.equals(coarse)) {
                granted = true;
                AppPrefs.setLocationPermissionGranted(getContext(), "YES");
            } else {
                granted = Boolean.TRUE.equals(background);
            }
        }

        if (Boolean.TRUE.equals(background)) granted = true;
        if (Boolean.TRUE.equals(fine)) granted = true;
        if (Boolean.TRUE.equals(coarse)) granted = true;

        // Checks what is actually held, not just what this request returned. After a
        // background-only request that was denied, the map is {BACKGROUND: false}, yet a fine
        // grant held from before still makes granted true.
        boolean locationAccess = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean coarseLocationAccess = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean backgroundLocationAccess = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        // Any location permission already held counts as granted
        if (locationAccess || coarseLocationAccess || backgroundLocationAccess)
            granted = true;

        // Granting leads straight into the current-location lookup; a refusal sends the user to
        // the system settings dialog instead.
        if (granted) {
            AppPrefs.setLocationPermissionGranted(getContext(), "YES");

            selectCurrentCity();
        } else {
            postSettingsDialog(getContext());
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();

    }

    /**
     * Starts a new location request without saving the city again; the dialog closes at once
     * because the location arrives asynchronously.
     */
    private void retryLocation(Dialog dialog, View v) {

        requestLastLocation();
        dialog.dismiss();
    }

    /**
     * Not cancelable, so only its two buttons close it: one just dismisses, the other retries the
     * location request.
     */
    private void showLocationDialog() {
        // Open popup window
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_geocoding);
        // The error-details area stays hidden; only the generic location error text is shown.
        dialog.findViewById(R.id.rl_error_details).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(R.string.text_location_error);

        ((Button) dialog.findViewById(R.id.btn_try_again)).setText(R.string.btn_retry);

        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialogue_animation;
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Spans the full screen width and takes only the height its content needs.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.confirm_button).setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.findViewById(R.id.btn_try_again).setOnClickListener(v -> retryLocation(dialog, v));

        dialog.show();
    }

    /**
     * Opens the system details page for this app's own package through a "package:" URI, where the
     * user can grant location access by hand.
     */
    private void openAppSettings(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Posted by onPermissionResult when no location permission is held; cancel only dismisses it.
     */
    private void showSettingsDialog(
            Context context
    ) {
        SweetAlertDialog settingsDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        settingsDialog.setTitleText(titleText);
        settingsDialog.setContentText(messageText);
        settingsDialog.setConfirmText(confirmText);
        settingsDialog.setCancelText(cancelText);
        settingsDialog.setCancelClickListener(SweetAlertDialog::dismiss);
        settingsDialog.setConfirmClickListener(this::openAppSettings);
        settingsDialog.show();

        // The buttons are styled after show(), once the dialog's content view exists; before that
        // findViewById would find no buttons.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context,
                R.color.colorPrimary));
        drawable.setCornerRadius(15f);

        // Apply to Button's background (Done button)
        settingsDialog.findViewById(R.id.confirm_button).setBackground(drawable);

        // For cancel button:
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(ContextCompat.getColor(context,
                R.color.colorPrimary));
        cancelDrawable.setCornerRadius(15f);

        Button cancelButton = settingsDialog.findViewById(R.id.cancel_button);
        cancelButton.setBackground(cancelDrawable);
        // Both buttons share the primary colour and 15 px corners; the cancel button is drawn at
        // half opacity.
        cancelButton.setAlpha(0.5f);
    }

    /**
     * The rationale dialog is dismissed first; the grant result then arrives in
     * onPermissionResult.
     */
    private void requestLocationPermissions(boolean isBackground, SweetAlertDialog rationaleDialog) {

        rationaleDialog.dismiss();
        if (isBackground) {
            // Background access is requested on its own, only after a foreground permission is
            // already held.
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            });
        } else {
            // Requests foreground access only; Android 11 and later grant nothing when background
            // is asked for in the same request. onPermissionResult judges the outcome, and either
            // grant is enough.
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        }
    }

    /**
     * Arguments go into a Bundle, which the fragment gets back when it is recreated.
     */
    public static Fragment newInstance(int id, int widgetTypeValue) {
        // The keys must match the ones onCreateView reads back with requireArguments.
        Bundle arguments = new Bundle();
        arguments.putInt("appWidgetId", id);
        arguments.putInt("widgetType", widgetTypeValue);
        Fragment fragment = new WidgetCitySelectionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void postLocationDialog() {
        // Puts the dialog on the main thread whichever thread the location callback ran on.
        new Handler(Looper.getMainLooper()).post(this::showLocationDialog);
    }

    private void postSettingsDialog(Context context) {
        new Handler(Looper.getMainLooper()).post(() ->
                showSettingsDialog(context)
        );
    }

    /**
     * Show permission rationale dialog
     */

    private void showRationaleDialog(Context context, boolean background) {
        SweetAlertDialog rationaleDialog =
                new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        rationaleDialog.setTitleText(permissionTitle);
        rationaleDialog.setContentText(permissionMessage);
        rationaleDialog.setConfirmText(confirmText);
        rationaleDialog.setCancelText(cancelText);
        rationaleDialog.setCustomImage(com.midavia.weatherapps.R.drawable.ic_wicon_info);
        rationaleDialog.setCancelClickListener(
                SweetAlertDialog::dismiss
        );
        rationaleDialog.setConfirmClickListener(dialog -> requestLocationPermissions(background, dialog));
        rationaleDialog.show();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context,
                R.color.colorPrimary));
        drawable.setCornerRadius(15f);

        // Apply to Button's background (Done button)
        rationaleDialog.findViewById(R.id.confirm_button).setBackground(drawable);

        // For cancel button:
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(ContextCompat.getColor(context,
                R.color.colorPrimary));
        cancelDrawable.setCornerRadius(15f);

        // Same button styling as the settings dialog, applied after show() for the same reason.
        Button cancelButton = rationaleDialog.findViewById(R.id.cancel_button);
        cancelButton.setBackground(cancelDrawable);
        cancelButton.setAlpha(0.5f);
    }

    /**
     * Type 1 stores the widget id and coordinates and resets the last refresh time to 0 before
     * refreshing; type 2 stores only the widget id. Any other type does nothing, and the activity
     * stays open.
     */
    private void applyLocation(double lat, double lng) {
        if (widgetType == 1) {

            AppPrefs.saveFreeWidgetId(requireContext(), appWidgetId);

            AppPrefs.saveWidgetLocation(requireContext(), lat, lng);

            AppPrefs.setLastRefreshTime(requireContext(), 0L);

            WidgetUtils.refreshWidget(context);

            // The install time is written only while the stored value is still 0, so choosing a
            // city again keeps the first time.
            if (AppPrefs.getLongPref(requireContext(), "FREE_WIDGET_INSTALL_TIME") == 0) {

                AppPrefs.putLong(
                        requireContext(),
                        "FREE_WIDGET_INSTALL_TIME",
                        System.currentTimeMillis()
                );
            }

            // Returning RESULT_OK with EXTRA_APPWIDGET_ID is how a widget configuration activity
            // confirms the widget to the launcher.
            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        }
        if (widgetType == 2) {
            AppPrefs.savePremiumWidgetId(requireContext(), appWidgetId);
            WidgetUtils.refreshWidget(
                    context
            );

            // As with type 1, the install time is written only once, when no earlier value was
            // stored.
            if (AppPrefs.getLongPref(requireContext(), "PREMIUM_WIDGET_INSTALL_TIME") == 0) {

                AppPrefs.putLong(
                        requireContext(),
                        "PREMIUM_WIDGET_INSTALL_TIME",
                        System.currentTimeMillis()
                );
            }

            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();

        }

    }

    /**
     * Needs binding and presenter to be set first, and creates the location client that every
     * later location request uses.
     */
    public void initLocationServices() {

        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        CityPresenterCommand showMapCommand = new CityPresenterCommand(presenter);

        binding.execute(showMapCommand);
        presenter.setLoading(true);
    }

    @Override
    public void onWidgetAction(CityEvent event) {
        // Events that need permission take the current-location path; all others carry a city name
        // and coordinates of their own.
        if (event.needsPermission()) {
            // With device location switched off no permission is asked; the GPSTracker dialog is
            // shown instead.
            if (!GPSTracker.getInstance(requireContext()).isLocationEnabled(requireContext())) {
                GPSTracker.getInstance(requireContext()).showLocationDisabledDialog(requireContext());
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    // Below Android 10 → foreground-only permission
                    if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Before Android 10 background access isn't a separate permission, so the
                        // request goes out directly, without a rationale.
                        permissionLauncher.launch(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        });
                    } else {
                        AppPrefs.setLocationPermissionGranted(getContext(), "YES");
                        selectCurrentCity();
                    }

                } else {
                    if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Neither foreground permission is held, so a rationale is shown first,
                        // then both foreground permissions are requested.
                        showRationaleDialog(context, false);
                    } else {
                        // A foreground permission is held but background is not, so the rationale
                        // leads to a background-only request; with all of them held the lookup
                        // starts at once.
                        if (ContextCompat.checkSelfPermission(requireActivity(),
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            showRationaleDialog(context, true);
                        } else {
                            AppPrefs.setLocationPermissionGranted(getContext(), "YES");
                            selectCurrentCity();
                        }
                    }
                }
            }
        } else {
            // A named city is saved for the widget type, then the event's own coordinates finish
            // the setup without any location lookup.
            if (widgetType == 1) {
                AppPrefs.saveFreeWidgetCity(requireContext(), event.cityName());
            }
            if (widgetType == 2) {
                AppPrefs.savePremiumWidgetCity(requireContext(), event.cityName());
            }
            applyLocation(event.latitude(), event.longitude());
        }

    }

    @Override
    public void onClose() {
        // Finishes without setting a result.
        requireActivity().finish();
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logFormatted(Log.DEBUG, "WidgetCitySelection", "onCreateView");
        View view = inflater.inflate(R.layout.city_selection, container, false);
        // Read before initLocationServices or any callback uses widgetType or appWidgetId.
        appWidgetId = requireArguments().getInt("appWidgetId");
        widgetType = requireArguments().getInt("widgetType");
        finePermission = Manifest.permission.ACCESS_FINE_LOCATION;
        binding = CitySelectionBinding.bind(view);
        binding.setListener(new CitySelectionListener(getActivity(), this));
        presenter = binding.getPresenter();
        titleText = requireContext().getString(R.string.title_location_permission);
        messageText = requireContext().getString(R.string.message_location_permission);
        permissionTitle = requireContext().getString(R.string.title_permission_rationale);
        permissionMessage = requireContext().getString(R.string.message_permission_rationale);
        cancelText = requireContext().getString(R.string.cancel_text);
        confirmText = requireContext().getString(R.string.confirm_location_permission);

        // Registered inside onCreateView, before the fragment is started, which the Activity
        // Result API requires; registering later throws.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );

        // Runs last, once binding, presenter, strings and the permission launcher all exist.
        initLocationServices();

        return view;
    }
}
