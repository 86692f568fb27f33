/*
 * Settings screen where the user picks metric or imperial units, turns notifications on, restores
 * purchases, manages a subscription, and opens the help, privacy, upgrade and provider pages.
 * While the screen is open, the unit choice lives only in a field. It is written to shared
 * preferences in onDestroy, which also stores the notification state and tells the host
 * HomeActivity that settings closed. Notification state is read from the OS in onResume and after
 * a permission request, so the toggles follow the system settings. A restore runs through
 * RevenueCat behind a progress dialog, and RestoreCallback ends that dialog through the two static
 * hooks.
 */
package com.midavia.weatherapps;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.CrashReporter;
import app.core.FcmHelper;
import app.widget.subscription.LocationAddType;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.onesignal.OneSignal;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.features.developer.DeveloperActivity;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.utils.Utilities;
import com.midavia.weatherapps.widget.widgetUtils.WidgetUtils;

import java.util.Set;

public class SettingsFragment extends Fragment {

    private TextView headerText, subtitleText;
    private ToggleButton metricToggle,imperialToggle, notificationsOffToggle, notificationsOnToggle;
    private ImageView providerLogo;
    private LinearLayout restorePurchasesRow, privacyRow, facebookRow, manageSubscriptionRow, feedbackRow, helpRow, legacyRow, extraRow, upgradeRow;

    private ImageView backButton;

    /**
     * Boxed, so null means the value has not been read yet. metricSystemEnabled is loaded once in
     * onCreateView, and notificationsEnabled is set by refreshNotificationState.
     */
    private Boolean metricSystemEnabled, notificationsEnabled;
    private UserSettings settingsStore;

    SharedPreferences userSettings;

    private View notificationsOffHint, notificationSettingsRow;
    /**
     * Null until the first restore tap. Each tap replaces it with a new dialog.
     */
    ProgressDialog progressDialog = null;

    /**
     * Registered in the field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. The granted flag is passed on to
     * onNotificationPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onNotificationPermissionResult(isGranted)
            );

    /**
     * Entry points for RestoreCallback, which lives outside this class and cannot reach the
     * private dialog methods. Both paths dismiss the progress dialog before showing a result.
     */
    static void handleRestoreFailure(SettingsFragment fragment) {
        fragment.showNoPurchasesError();
    }

    static void handleRestoreSuccess(SettingsFragment fragment) {
        fragment.showRestoreSuccessDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Kept for onDestroy, which stores the notification choice through it.
        settingsStore = UserSettings.getInstance(getActivity());
        // The unit value as stored when the screen opens; kept when the view is recreated on return
        // from help, privacy or upgrade. The toggles change only this field, and onDestroy compares
        // it with the stored value to decide whether to persist.
        if (metricSystemEnabled == null) metricSystemEnabled = AppPrefs.isMetric(requireActivity());
        // Handle on the user_settings preferences file. onDestroy opens its own handle to the same
        // file when it writes the unit.
        userSettings = requireActivity().getSharedPreferences("user_settings", Context.MODE_PRIVATE);

        upgradeRow = rootView.findViewById(R.id.upgradeRow);
        helpRow = rootView.findViewById(R.id.helpRow);
        privacyRow = rootView.findViewById(R.id.privacyRow);
        extraRow = rootView.findViewById(R.id.extraRow);
        headerText = rootView.findViewById(R.id.headerText);
        feedbackRow = rootView.findViewById(R.id.feedbackRow);
        legacyRow = rootView.findViewById(R.id.legacyRow);
        restorePurchasesRow = rootView.findViewById(R.id.restorePurchasesRow);
        subtitleText = rootView.findViewById(R.id.subtitleText);
        notificationsOffHint = rootView.findViewById(R.id.notification_off_hint);
        notificationSettingsRow = rootView.findViewById(R.id.notificationSettingsRow);

        headerText.setText(getResources().getString(R.string.app_title));
        helpRow.setVisibility(View.VISIBLE);

        restorePurchasesRow.setOnClickListener(this::onRestoreClicked);

        feedbackRow.setOnClickListener(this::sendFeedback);

        // Upgrade is hidden, and manage is shown, only for subscribers. The subscription state is
        // read each time the view is built, so the rows reflect the state at that moment.
        if (AppPrefs.isSubscribed(requireContext())) {
            upgradeRow.setVisibility(View.GONE);
        }
        upgradeRow.setOnClickListener(this::openUpgrade);

        helpRow.setOnClickListener(this::openHelp);

        manageSubscriptionRow = rootView.findViewById(R.id.manageSubscriptionRow);
        manageSubscriptionRow.setVisibility(View.GONE);
        if (AppPrefs.isSubscribed(requireContext())) {
            manageSubscriptionRow.setVisibility(View.VISIBLE);
        }
        manageSubscriptionRow.setOnClickListener(this::showManageSubscriptionDialog);

        facebookRow = rootView.findViewById(R.id.facebookRow);
        facebookRow.setVisibility(View.GONE);
        facebookRow.setOnClickListener(this::openFacebookGroup);

        privacyRow.setOnClickListener(this::openPrivacyPolicy);

        View lineView = rootView.findViewById(R.id.settingsLineView);
        lineView.setVisibility(View.GONE);

        extraRow.setVisibility(View.GONE);

        backButton = rootView.findViewById(R.id.nav_back_button_settings);
        backButton.setOnClickListener(this::onBackClicked);

        imperialToggle = rootView.findViewById(R.id.imperialToggleButton);
        imperialToggle.setOnClickListener(this::onImperialToggleClicked);
        metricToggle = rootView.findViewById(R.id.metricToggleButton);
        metricToggle.setOnClickListener(this::onMetricToggleClicked);

        notificationsOffToggle = rootView.findViewById(R.id.notificationsOffToggleButton);
        notificationsOnToggle = rootView.findViewById(R.id.notificationsOnToggleButton);
        notificationsOnToggle.setOnClickListener(this::onNotificationsToggleClicked);
        notificationSettingsRow.setOnClickListener(this::openNotificationSettings);

        providerLogo = rootView.findViewById(R.id.providerLogo);

        // The provider is read once and captured by the click handler below, so the attribution
        // link always matches the logo on screen.
        WeatherAPIHelper.WeatherProvider usedProvider = AppPrefs.getFetchOrder(requireActivity());
        if (usedProvider == WeatherAPIHelper.WeatherProvider.WEATHER_KIT) {
            providerLogo.setImageDrawable(getResources().getDrawable(R.drawable.apple_weather));
        } else {
            providerLogo.setImageDrawable(getResources().getDrawable(R.drawable.foreca_provider));
        }

        providerLogo.setOnClickListener(view -> openProviderAttribution(usedProvider, view));

        // Sets both toggles from the kept or stored unit value, so exactly one of them starts
        // checked.
        if (metricSystemEnabled) {
            metricToggle.setChecked(true);
            imperialToggle.setChecked(false);
        } else {
            metricToggle.setChecked(false);
            imperialToggle.setChecked(true);
        }

        // Without ad-free, the privacy row gets a bottom margin equal to the ad height converted
        // from dp to px, with scale = densityDpi / 160. A phone at 480 dpi gives 50 * 3 = 150 px,
        // and a tablet at 320 dpi gives 90 * 2 = 180 px. The cast requires the row's parent to be
        // a RelativeLayout.
        if (!(AppPrefs.isAdFree(requireContext()))) {
            int adHeightInDp = getActivity().getResources().getBoolean(R.bool.isTablet) ? 90 : 50;
            float scale = (getActivity().getResources().getDisplayMetrics().densityDpi / 160f);
            int adPixelHeight = Math.round(adHeightInDp * scale);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) privacyRow.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, adPixelHeight);
            privacyRow.setLayoutParams(layoutParams);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles the answer from the system permission prompt. On denial it opens the app
     * notification settings so the user can enable notifications there. In both cases the toggles
     * are refreshed from the OS state, and onResume refreshes them again when the user comes back.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
        }
        refreshNotificationState();
    }

    /**
     * Shows the blocking progress dialog first. RestoreCallback later dismisses it through
     * handleRestoreFailure or handleRestoreSuccess.
     */
    private void onRestoreClicked(View view) {
        showProgressDialog();
        Purchases.getSharedInstance().restorePurchases(new RestoreCallback(this));
    }

    private void onBackClicked(View view) {
        getParentFragmentManager().popBackStack();
    }

    // Ten taps on the unit toggles open the developer screen
    private int devTapCount = 0;
    /**
     * A ToggleButton flips its own checked state before this listener runs, so isChecked is
     * already the new state. Tapping the selected imperial button unchecks it, and the else branch
     * turns that into a switch to metric, so the pair always keeps one side checked.
     */
    private void onImperialToggleClicked(View view) {
        if (imperialToggle.isChecked()) {
            metricSystemEnabled = false;
            metricToggle.setChecked(false);
        } else {
            metricSystemEnabled = true;
            metricToggle.setChecked(true);
        }

        // Taps on both toggles share one count. The tenth tap opens the developer screen and
        // resets the count to zero, so the twentieth opens it again.
        devTapCount++;
        if (devTapCount == 10) {
            devTapCount = 0;
            openDeveloperScreen();
        }
    }

    /**
     * Mirror of onImperialToggleClicked with the sides swapped: tapping a checked metric button
     * switches to imperial. It adds to the same shared tap count.
     */
    private void onMetricToggleClicked(View view) {
        if (metricToggle.isChecked()) {
            metricSystemEnabled = true;
            imperialToggle.setChecked(false);
        } else {
            metricSystemEnabled = false;
            imperialToggle.setChecked(true);
        }

        devTapCount++;
        if (devTapCount == 10) {
            devTapCount = 0;
            openDeveloperScreen();
        }
    }

    /**
     * Acts only when the click leaves the on toggle checked. If permission is already granted, the
     * UI just refreshes. If the system asks for a rationale, the user goes straight to app
     * notification settings. Otherwise the permission prompt launches, and its answer arrives in
     * onNotificationPermissionResult.
     */
    private void onNotificationsToggleClicked(View view) {
        if (notificationsOnToggle.isChecked()) {
            notificationsEnabled = true;
            notificationsOffToggle.setChecked(false);

            // Check OS permission first
            if (ContextCompat.checkSelfPermission(getActivity(), POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                refreshNotificationState();
            } else if (shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                startActivity(intent);
            } else {
                // Directly ask for the permission
                permissionLauncher.launch(POST_NOTIFICATIONS);
            }
        }
    }

    private void openNotificationSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        startActivity(intent);
    }

    /**
     * Uses the provider captured when the view was built: the first address is for WEATHER_KIT and
     * the second for every other provider.
     */
    private void openProviderAttribution(WeatherAPIHelper.WeatherProvider weatherProvider, View view) {
        String url = weatherProvider == WeatherAPIHelper.WeatherProvider.WEATHER_KIT ? "https://weatherkit.apple.com/legal-attribution.html" : "https://www.foreca.com";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void sendFeedback(View view) {
        Utilities.sendFeedback("", getActivity());
    }

    /**
     * Replaces whatever fills boarding_frame with the subscription screen and records the
     * transaction on the activity's back stack, so back undoes it.
     */
    private void openUpgrade(View view) {
        Fragment upgradeFrag = SubscriptionFragment.newInstance(LocationAddType.HOME, -1);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_right);
        ft.replace(R.id.boarding_frame, upgradeFrag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the help page inside the app by passing the title and URL to SupportPageFragment as
     * arguments. The URL is the base from AppConstants.serverOr, given a default host, plus the
     * help page path.
     */
    private void openHelp(View view) {
        SupportPageFragment supportPage = new SupportPageFragment();
        Bundle args = new Bundle();
        args.putString("title", getActivity().getString(R.string.help));
        args.putString("url", AppConstants.serverOr("https://" + "app-help.example") + "/android_help_v2.html");
        supportPage.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_right);
        ft.replace(R.id.boarding_frame, supportPage);
        ft.addToBackStack(null);
        ft.commit();
    }

// Manage subscription related
    private void showManageSubscriptionDialog(View view) {
        // Confirm leads to onManageContinue, and cancel only closes the dialog.
        SweetAlertDialog warningDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Manage Subscription")
                .setContentText("Only renewable subscriptions appear in Google Play. Lifetime Subscription’s do not need to be renewed and therefore do not show up.")
                .setCancelText("Go Back")
                .setConfirmText("Continue")
                .showCancelButton(true)
                .setCancelClickListener(SweetAlertDialog::cancel)
                .setConfirmClickListener(dialog -> { onManageContinue(dialog); });

        warningDialog.show();
    }

    private void onManageContinue(SweetAlertDialog dialog) {
        // Closes the warning first, then starts the asynchronous customer info lookup.
        dialog.cancel();
        fetchSubscriptionAndOpenManage();
    }

    /**
     * Looks up the active subscription ids and opens the management page for one of them. The loop
     * keeps the last id the set yields, and set order is not defined when there are several; with
     * no active subscription the id stays empty. The manage_subscription_url resource is formatted
     * with the id first and the package name second, and the local broadcast goes out before the
     * page opens.
     */
    private void fetchSubscriptionAndOpenManage() {
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("app_not_exited"));
                String subscriptionId = "";
                Set<String> set = customerInfo.getActiveSubscriptions();
                for (String s : set) {
                    subscriptionId = s;
                }
                String manageUrl = String.format(getString(R.string.manage_subscription_url), subscriptionId, requireActivity().getPackageName()) ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(manageUrl));
                getActivity().startActivity(intent);
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                // On error only a toast is shown, and no page opens.
                Toast.makeText(getContext(),"Error Finding Subscription", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a deep link from the group id resource and shows it through a chooser titled with the
     * app name. Any exception is recorded with CrashReporter, and the tap does nothing else.
     */
    private void openFacebookGroup(View view) {
        try {
            String groupId = getString(R.string.facebook_group_id);
            String facebookUrl = String.format("fb://group/%s", groupId);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(facebookUrl));

            Intent shareIntent = Intent.createChooser(intent, getString(R.string.app_title));
            startActivity(shareIntent);
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
    }

    /**
     * Same pattern as openHelp, with the privacy and terms title and the privacy page path.
     */
    private void openPrivacyPolicy(View view) {
        SupportPageFragment privacyPage = new SupportPageFragment();
        Bundle args = new Bundle();
        args.putString("title", getActivity().getString(R.string.privacy_and_terms));
        args.putString("url", AppConstants.serverOr("https://" + "app-site.example") + "/privacy.html");
        privacyPage.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_right);
        ft.replace(R.id.boarding_frame, privacyPage);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Used for both an empty restore and a restore error. It dismisses the progress dialog first,
     * so the spinner does not stay up under the warning.
     */
    private void showNoPurchasesError() {
        dismissProgress();
        Dialog dialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Error")
                .setContentText("No purchases found.");
        dialog.show();
        dialog.findViewById(R.id.btn_cancel);
    }
    private void openDeveloperScreen() {
        startActivity(new Intent(getActivity(), DeveloperActivity.class));
    }

    /**
     * Shown when the synced customer info leaves owned themes, a subscription or the ad-free state
     * in preferences.
     */
    private void showRestoreSuccessDialog() {
        dismissProgress();
        Dialog dialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText("Purchases restored successfully");
        dialog.show();
        dialog.findViewById(R.id.btn_cancel);
    }

    /**
     * Sets the toggles, the off hint and the settings row from whether the OS allows this app's
     * notifications, not from what the user tapped. So a tap that ends without permission shows as
     * off. When notifications are allowed, it also updates the FCM topic subscription, creates the
     * content updates channel and reads the OneSignal permission. Runs on every onResume, so
     * changes made in system settings appear when the user returns.
     */
    private void refreshNotificationState() {
        boolean permissionGrantedOS = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        if (permissionGrantedOS) {
            notificationsEnabled = true;
            notificationsOffToggle.setChecked(false);
            notificationsOnToggle.setChecked(true);
            notificationsOffHint.setVisibility(View.GONE);
            notificationSettingsRow.setVisibility(View.VISIBLE);
            FcmHelper.updateTopicSubscription(getContext());
            FcmHelper.createNotificationChannel(getContext(), "Content Updates", "content_updates");

            // And also update the OneSignal
            OneSignal.getNotifications().getPermission();
        } else {
            notificationsEnabled = false;
            notificationsOffToggle.setChecked(true);
            notificationsOnToggle.setChecked(false);
            notificationsOffHint.setVisibility(View.VISIBLE);
            notificationSettingsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Safe before any restore because the dialog is null until showProgressDialog runs.
     */
    private void dismissProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The last two show arguments make the dialog indeterminate and not cancelable by back. Its
     * default content is replaced by the progress_loader layout on a transparent window, and
     * touching outside does not close it either, so only the restore result ends it.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), null, null, true, false);
        progressDialog.setContentView(R.layout.progress_loader);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setContentView(R.layout.progress_loader);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs when the fragment itself is destroyed, not when only its view is. It writes the unit to
     * metric_system only if the value differs from the stored one, then broadcasts a reload of all
     * weather data and refreshes the widgets. The notification state is stored every time. The
     * cast requires the host activity to be a HomeActivity.
     */
    @Override
    public void onDestroy() {

        // Check if metric changed
        boolean oldMetric = AppPrefs.isMetric(requireActivity());
        if (oldMetric != metricSystemEnabled) {

            SharedPreferences userSettings = requireActivity().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = userSettings.edit();
            settingsEditor.putBoolean("metric_system", metricSystemEnabled);
            settingsEditor.apply();

            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("reload_weather_data_all_indexes"));
            WidgetUtils.updateWidgets(getContext(), "settings_toggle_FC");
        }

        // Options state update
        settingsStore.setPushUpdates(notificationsEnabled);
        ((HomeActivity) getActivity()).onSettingsClosed();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotificationState();
    }
}
