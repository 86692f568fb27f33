/*
 * Shows a widget subscription offer and runs its purchase. Once the activity is created, it sizes
 * the widget preview, loads the label strings and asks the shared Purchases instance for the
 * current offering. From that offering it keeps the monthly, annual and lifetime packages and
 * chooses one for the price labels. subscribe buys the chosen package behind a progress dialog. On
 * success it sets the subscribed flags, writes a purchase record to DynamoDB on the application's
 * IO executor and replaces itself with the city selection screen for the same widget. Load
 * failures, and subscribing with no package chosen, open an alert whose confirm button loads the
 * offerings again.
 */
package app.widget.subscription;

import app.core.AppPrefs;
import app.core.AppConstants;
import app.core.CrashReporter;

import app.jaltelix.WidgetCitySelectionFragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.midavia.weatherapps.DDBPurchase;
import com.midavia.weatherapps.GlobalV;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.utils.Utilities;
import com.midavia.weatherapps.widget.widgetsubscription.WidgetSubscriptionView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.databinding.FragmentWidgetSubscriptionBinding;

import base.BaseFragment;

public class WidgetSubscriptionFragment extends BaseFragment implements WidgetSubscriptionView {
    /**
     * Read from the arguments in onCreateView and handed to the next screens, so each of them
     * works on the same widget.
     */
    private int widgetId;
    private int widgetType;
    private String buttonText;
    private FragmentWidgetSubscriptionBinding binding;
    private String footerText;
    private String headerText;
    Context context;
    FirebaseAnalytics analytics;
    /**
     * The format strings start empty and are filled in onActivityCreated before offerings are
     * requested, so the price labels are formatted with the real strings.
     */
    private String priceFormat = "";
    private String lifetimePriceFormat = "";
    private String subtitleText;
    private String trialPriceFormat = "";
    private String trialDescription = "";
    private String priceDescription = "";
    private String lifetimeDescription = "";
    /**
     * Set by showProgress and cleared by dismissProgress; null means no progress dialog is open.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the current offering by package type. A field stays null when the offering lacks
     * that type, and the fields are not cleared when the offerings are loaded again.
     */
    com.revenuecat.purchases.Package lifetimePackage = null;
    com.revenuecat.purchases.Package annualPackage = null;
    com.revenuecat.purchases.Package monthlyPackage = null;
    /**
     * The package that subscribe buys and updatePriceLabels describes; it is null until offerings
     * have been received.
     */
    com.revenuecat.purchases.Package selectedPackage = null;

    /**
     * Builds a new credentials provider, client and mapper on every call, all in the US West 2
     * region. Its only caller is the background save in recordPurchase, so this setup runs off the
     * main thread.
     */
    private DynamoDBMapper createMapper() {
        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(
                requireActivity().getApplicationContext(),
                "us-west-2:YOUR_IDENTITY_POOL_ID",
                Regions.US_WEST_2);
        AmazonDynamoDBClient amazonDynamoDBClient = new AmazonDynamoDBClient(
                cognitoCachingCredentialsProvider);
        amazonDynamoDBClient.setRegion(Region.getRegion(Regions.US_WEST_2));
        return new DynamoDBMapper(amazonDynamoDBClient);
    }
    private void dismissProgress() {
        // The field is cleared after dismissing, so a later call finds null and does nothing.
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
    }
    private static void dismissDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
    }
    /**
     * Confirm action of the error alert: it closes the alert before loading again, so a new
     * failure opens a fresh alert rather than one on top of the old.
     */
    private void retryLoad(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        loadOfferings();
    }
    public static WidgetSubscriptionFragment newInstance(int widgetId, int widgetType) {
        // Kept in the arguments, so each instance reads its own values, also when recreated.
        Bundle arguments = new Bundle();
        arguments.putInt("widgetId", widgetId);
        arguments.putInt("widgetType", widgetType);
        WidgetSubscriptionFragment widgetSubscriptionFragment = new WidgetSubscriptionFragment();
        widgetSubscriptionFragment.setArguments(arguments);
        return widgetSubscriptionFragment;
    }
    /**
     * The DynamoDB save is queued on the application's IO executor, and the navigation at the end
     * does not wait for it to finish.
     */
    private void recordPurchase(final StoreTransaction storeTransaction) {
        ((GlobalV) getActivity().getApplication()).getIoExecutor().execute(new Runnable() {
            public void run() {
                try {
                    DDBPurchase dDBPurchase = new DDBPurchase();
                    dDBPurchase.setUserId(Utilities.getUserId(WidgetSubscriptionFragment.this.getActivity()));
                    dDBPurchase.setAdIdType("AAID");
                    dDBPurchase.setCountry(WidgetSubscriptionFragment.this.getResources().getConfiguration().locale.getCountry());
                    dDBPurchase.setDate(Calendar.getInstance().getTime());
                    // The timestamp is in whole seconds: 12_345_678 ms divided by 1000 gives
                    // 12_345, and the remainder is dropped.
                    dDBPurchase.setTimestamp(System.currentTimeMillis() / 1000);
                    dDBPurchase.setAppKey("grumpy");
                    dDBPurchase.setOrderId(storeTransaction.getOrderId());
                    dDBPurchase.setPayload(storeTransaction.getPurchaseToken());
                    // The product id is the toString of the SKU list, so several SKUs end up in
                    // one string.
                    dDBPurchase.setProductId(storeTransaction.getSkus().toString());
                    dDBPurchase.setToken(storeTransaction.getPurchaseToken());
                    dDBPurchase.setStore("Google Play");
                    dDBPurchase.setIsRestore(false);
                    WidgetSubscriptionFragment.this.createMapper().save(dDBPurchase);
                } catch (Exception e) {
                    // A failure while building or saving the record is only reported. The purchase
                    // has already completed, and the user still moves on.
                    CrashReporter.recordException(e);
                }
            }
        });
        // Skipped when the activity is finishing. commitNow swaps in the city selection screen at
        // once instead of queuing the transaction.
        if (!getActivity().isFinishing()) {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, WidgetCitySelectionFragment.newInstance(widgetId, widgetType))
                    .commitNow();
        }
    }
    /**
     * Requires selectedPackage to be non-null. A lifetime package shows a one-time price, a
     * package without a free trial shows its price and period, and any other package shows the
     * trial length. Each case also sets its matching description.
     */
    private void updatePriceLabels() {
        String name = selectedPackage.getPackageType().name();
        StoreProduct product = selectedPackage.getProduct();
        if (name.equalsIgnoreCase("LIFETIME")) {
            binding.priceLabel.setText(String.format(lifetimePriceFormat, product.getPrice().getFormatted()));
            binding.descriptionLabel.setText(lifetimeDescription);
            return;
        }
        SubscriptionOption freeTrial = product.getSubscriptionOptions().getFreeTrial();
        if (freeTrial == null) {
            // Example: a price formatted as $4.99 with period unit MONTH passes "$4.99/MONTH" into
            // the format.
            binding.priceLabel.setText(String.format(priceFormat, product.getPrice().getFormatted() + "/" + product.getPeriod().getUnit().name()));
            binding.descriptionLabel.setText(priceDescription);
            return;
        }
        Period period = freeTrial.getFreePhase().getBillingPeriod();
        int number = period.getValue();
        String unitName = period.getUnit().name();
        // The trial format gets two arguments. For a free phase of 3 DAY it receives "3 DAY" and
        // the number 3, and the string can use either.
        binding.priceLabel.setText(
                String.format(trialPriceFormat, String.format(Locale.getDefault(), "%d %s", number, unitName), number));
        binding.descriptionLabel.setText(trialDescription);
    }
    /**
     * Picks monthly first, then annual, then lifetime. onReceived calls it only when no annual
     * package exists, so there it picks monthly, or else lifetime.
     */
    private void selectPackage() {
        if (monthlyPackage != null) {
            selectedPackage = monthlyPackage;
        } else if (annualPackage != null) {
            selectedPackage = annualPackage;
        } else {
            selectedPackage = lifetimePackage;
        }
    }
    /**
     * Uses the context stored by onAttach. The alert offers a retry through retryLoad or closes
     * through dismissDialog.
     */
    private void showErrorAlert() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.oops));
        sweetAlertDialog.setContentText(getString(R.string.something_went_wrong));
        sweetAlertDialog.setConfirmText(getString(R.string.retry));
        sweetAlertDialog.setCancelText(getString(R.string.cancel));
        sweetAlertDialog.setCancelClickListener(dialog -> dismissDialog(dialog));
        sweetAlertDialog.setConfirmClickListener(dialog -> retryLoad(dialog));
        sweetAlertDialog.show();
        // Both buttons get the accent colour with rounded corners, and the cancel button is set to
        // half opacity so it looks fainter than confirm.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        gradientDrawable.setCornerRadius(15.0f);
        sweetAlertDialog.findViewById(R.id.confirm_button).setBackground(gradientDrawable);
        Button cancelButton = sweetAlertDialog.findViewById(R.id.cancel_button);
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        cancelDrawable.setCornerRadius(15.0f);
        cancelButton.setBackground(cancelDrawable);
        cancelButton.setAlpha(0.5f);
    }
    private void showProgress() {
        // The dialog is indeterminate and not cancelable, so the back key cannot close it;
        // dismissProgress closes it.
        this.progressDialog = ProgressDialog.show(getActivity(), null, null, true, false);
        this.progressDialog.setContentView(R.layout.progress_dialog);
        if (this.progressDialog.getWindow() != null) {
            // A transparent window background leaves only the custom progress layout visible.
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.progressDialog.setContentView(R.layout.progress_dialog);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Requests offerings asynchronously; the callbacks update this fragment's package fields and
     * price labels.
     */
    private void loadOfferings() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(PurchasesError purchasesError) {
                // The error message and screen name are logged to analytics before the retry alert
                // opens.
                Bundle bundle = new Bundle();
                bundle.putString("error_description", purchasesError.getMessage());
                bundle.putString("screen", "widget_subscription");
                WidgetSubscriptionFragment.this.analytics.logEvent("rev_cat_get_error", bundle);
                WidgetSubscriptionFragment.this.showErrorAlert();
            }
            @Override
            public void onReceived(Offerings offerings) {
                Offering offering = offerings.getCurrent();
                // A missing current offering and an empty package list are both treated as load
                // failures.
                if (offering == null) {
                    WidgetSubscriptionFragment.this.showErrorAlert();
                    return;
                }
                List<com.revenuecat.purchases.Package> availablePackages = offering.getAvailablePackages();
                if (availablePackages.size() == 0) {
                    WidgetSubscriptionFragment.this.showErrorAlert();
                    return;
                }
                // When several packages share a type, the last one in the list is kept.
                for (com.revenuecat.purchases.Package next : availablePackages) {
                    String name = next.getPackageType().name();
                    if (name.equalsIgnoreCase("MONTHLY")) {
                        monthlyPackage = next;
                    }
                    if (name.equalsIgnoreCase("ANNUAL")) {
                        annualPackage = next;
                    }
                    if (name.equalsIgnoreCase("LIFETIME")) {
                        lifetimePackage = next;
                    }
                }
                // The annual package is preferred when it is offered.
                if (WidgetSubscriptionFragment.this.annualPackage != null) {
                    selectedPackage = WidgetSubscriptionFragment.this.annualPackage;
                } else {
                    WidgetSubscriptionFragment.this.selectPackage();
                }
                // Runs after a package is chosen, so the labels describe the package that
                // subscribe will buy.
                WidgetSubscriptionFragment.this.updatePriceLabels();
            }
        });
    }
    @Override
    public void showAllPlans() {
        // Adds the full plan list on top of this screen with a back-stack entry, so going back
        // returns to this offer. The widget id and type are passed along.
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_from_bottom,
                        R.anim.slide_to_bottom,
                        R.anim.pop_slide_from_bottom,
                        R.anim.pop_slide_to_bottom)
                .add(R.id.container, SubscriptionFragment.newInstanceWithExtra(LocationAddType.WIDGET, widgetId, widgetType))
                .addToBackStack(null)
                .commit();
    }
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        final WidgetSubscriptionViewModel viewModel = ViewModelProviders.of(this, new WidgetSubscriptionViewModelFactory(this, getActivity()))
                .get(WidgetSubscriptionViewModel.class);
        // This relies on binding having been set in onCreateView, which runs before this method.
        binding.setViewModel(viewModel);
        Display defaultDisplay =
                requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // Preview spans the screen width minus 20 on each side, with height 1.23 times its width.
        int width = point.x - (Utilities.dpToPx(20) * 2);
        ViewGroup.LayoutParams layoutParams = binding.widgetPreview.getLayoutParams();
        // Example: on a screen 1080 pixels wide where dpToPx(20) is 60, the width is 960 and the
        // height is (int)(960 * 1.23) = 1180.
        layoutParams.height = (int) (width * 1.23d);
        layoutParams.width = width;
        binding.widgetPreview.setLayoutParams(layoutParams);
        // The strings are loaded before loadOfferings, so the callback formats prices with them
        // instead of the empty defaults.
        headerText =
                requireContext().getString(R.string.subscribe_to_use_a_single_widget);
        subtitleText =
                requireContext().getString(R.string.subscribe_to_unlock_up_to_10_multiple_widgets);
        buttonText = requireContext().getString(R.string.start_your_three_day_free_trial);
        footerText =
                requireContext().getString(R.string.after_your_3_day_free_trial_you_will_be_able_to_use_1_widget_on);
        trialPriceFormat =
                requireContext().getString(R.string.then_only_price_a_year_price_breakdown);
        priceFormat = getString(R.string.only_price_every_period);
        lifetimePriceFormat = requireContext().getString(R.string.only_price_one_time);
        trialDescription =
                requireContext().getString(R.string.sign_up_now_to_enjoy_our_three_day_free_trial);
        priceDescription = requireContext().getString(R.string.you_will_be_charged_immediately);
        lifetimeDescription = requireContext().getString(R.string.unlock_all_features_forever);
        loadOfferings();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for building the error alert and reading its colours in showErrorAlert.
        this.context = context;
    }
    @Override
    public void onClose() {
        // Closing finishes the whole activity, not only this fragment.
        requireActivity().finish();
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_widget_subscription, viewGroup, false);
        binding = FragmentWidgetSubscriptionBinding.bind(view);
        // requireArguments throws if the fragment has no arguments, so it must be created through
        // newInstance.
        widgetId = requireArguments().getInt("widgetId");
        widgetType = requireArguments().getInt("widgetType");
        // Analytics is created here, before onActivityCreated starts the request whose callbacks
        // log events.
        analytics = FirebaseAnalytics.getInstance(getContext());
        return view;
    }
    @Override
    public void subscribe() {
        // With no package chosen, such as before offerings arrive or after a failed load, the
        // error alert is shown instead and offers to load them again.
        if (selectedPackage != null) {
            showProgress();
            Purchases.getSharedInstance().purchasePackage(getActivity(), selectedPackage, new PurchaseCallback() {
                @Override
                public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                    // Both callbacks dismiss the progress dialog first.
                    WidgetSubscriptionFragment.this.dismissProgress();
                    // The subscription flags are saved before recordPurchase changes the screen.
                    AppPrefs.setSubscribed(WidgetSubscriptionFragment.this.requireContext(), true);
                    AppPrefs.putBoolean(WidgetSubscriptionFragment.this.requireContext(), AppConstants.WIDGET_PURCHASED, true);
                    WidgetSubscriptionFragment.this.recordPurchase(storeTransaction);
                }
                @Override
                public void onError(PurchasesError purchasesError, boolean userCancelled) {
                    WidgetSubscriptionFragment.this.dismissProgress();
                    // A cancel by the user closes quietly. Any other error is logged and shown as
                    // a message.
                    if (!userCancelled) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error_description", purchasesError.getMessage());
                        bundle.putString("screen", "widget_subscription");
                        WidgetSubscriptionFragment.this.analytics.logEvent("rev_cat_purchase_error", bundle);
                        Utilities.showMessage(WidgetSubscriptionFragment.this.getActivity(), purchasesError.getMessage(), true);
                    }
                }
            });
            return;
        }
        showErrorAlert();
    }
}
