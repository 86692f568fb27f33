/*
 * Runs a paywall whose arguments name the screen it was opened from. The layout is chosen by
 * screen shape, and onViewCreated asks Purchases for offerings while wiring the three plan cards
 * and the subscribe button. A card tap goes through selectPlan, which records the chosen Package,
 * highlights its card and fills the title and trial texts; a null package shows the load-error
 * dialog instead. Subscribe starts purchasePackage on the host activity with the selected package.
 * onPurchaseSuccess takes the fragment as a parameter, runs a background task, broadcasts banner
 * removal and shows a success dialog whose confirm action depends on the origin.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import app.core.CrashReporter;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.utils.AppUtils;

import app.core.AppPrefs;
import app.jaltelix.WidgetCitySelectionFragment;
import app.widget.subscription.LocationAddType;

import java.util.Locale;
import java.util.Objects;

/**
 * Paywall offering month, year and lifetime packages. The origin in its arguments decides what
 * happens after a successful purchase.
 */
public class SubscriptionFragment extends Fragment {
    /**
     * Read from the arguments the factory methods set, so each instance keeps its own, also when
     * recreated.
     */
    private LocationAddType origin = LocationAddType.HOME;
    /**
     * Passed to WidgetCitySelectionFragment, together with originExtra, after a purchase from the
     * WIDGET origin.
     */
    private int originWidgetId = -1;
    /**
     * Set by newInstanceWithExtra only; newInstance leaves it at -1.
     */
    private int originExtra = -1;
    /**
     * This and successMessage are loaded in onViewCreated and read by onPurchaseSuccess for its
     * dialog.
     */
    private String successTitle;
    private String successMessage;
    @BindView(R.id.best_value_tv)
    AppCompatTextView bestValueTv;
    FirebaseAnalytics analytics;
    @BindView(R.id.chose_subscription_tv)
    AppCompatTextView choseSubscriptionTv;
    /**
     * The labels and texts below come from string resources in onViewCreated, and must be set
     * before selectPlan formats them.
     */
    private String dayLabel;
    @BindView(R.id.desc_textview)
    AppCompatTextView descriptionTextview;
    private String freeTrialText;
    private String yearLabel;
    private String monthLabel;
    private String weekLabel;

    private String startFreeTrialText;
    private String freeTrialIncludedText;
    private String oneTimePurchaseText;
    private String subscribeText;
    @BindView(R.id.lifetime_bottom)
    RelativeLayout lifetimeBottom;
    @BindView(R.id.lifetime_container)
    RelativeLayout lifetimeContainer;
    @BindView(R.id.lifetime_price)
    AppCompatTextView lifetimePriceTv;
    @BindView(R.id.month_bottom)
    RelativeLayout monthBottom;
    @BindView(R.id.month_container)
    RelativeLayout monthContainer;
    @BindView(R.id.month_price)
    AppCompatTextView monthPriceTv;
    @BindView(R.id.most_popular_tv)
    AppCompatTextView mostPopularTv;
    @BindView(R.id.icon_shuffle)
    AppCompatImageView shuffleIcon;
    @BindView(R.id.subscribe_button)
    CardView subscribeButton;
    /**
     * Created anew in onSubscribeClicked for each purchase attempt.
     */
    ProgressDialog progressDialog;
    @BindView(R.id.third)
    RelativeLayout thirdLayout;
    @BindView(R.id.title_textview)
    AppCompatTextView titleTextview;
    @BindView(R.id.toolbar_close)
    ImageView toolBarClose;
    @BindView(R.id.trial_container)
    LinearLayout trialLayout;
    @BindView(R.id.trial_time)
    AppCompatTextView trialTimeTv;
    /**
     * Set in onAttach. Several places cast it to AppCompatActivity, so the host has to be one.
     */
    Context context;
    @BindView(R.id.year_bottom)
    RelativeLayout yearBottom;
    @BindView(R.id.year_container)
    RelativeLayout yearContainer;
    @BindView(R.id.year_price)
    AppCompatTextView yearPriceTv;

    public static Fragment newInstance(LocationAddType sourceScreen, int widgetId) {
        return newInstanceWithExtra(sourceScreen, widgetId, -1);
    }

    public static Fragment newInstanceWithExtra(LocationAddType sourceScreen, int widgetId, int extra) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("origin", sourceScreen);
        arguments.putInt("originWidgetId", widgetId);
        arguments.putInt("originExtra", extra);
        Fragment fragment = new SubscriptionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * While a package field is null, tapping its card or subscribe with nothing selected shows the
     * load-error dialog.
     */
    Package yearPackage = null;
    Package lifetimePackage = null;
    Package monthPackage = null;
    private Package selectedPackage = null;
    boolean monthSelected = false;
    boolean yearSelected = false;
    boolean lifetimeSelected = false;

    /**
     * Re-applies the remembered plan. Month wins over year, and lifetime is used when neither flag
     * is set, even if lifetimeSelected is false.
     */
    static void highlightSelectedPlan(SubscriptionFragment frag) {
        if (frag.monthSelected) {
            frag.selectPlan(frag.monthBottom, frag.monthPackage);
        } else if (frag.yearSelected) {
            frag.selectPlan(frag.yearBottom, frag.yearPackage);
        } else {
            frag.selectPlan(frag.lifetimeBottom, frag.lifetimePackage);
        }
    }

    static void onPurchaseSuccess(SubscriptionFragment frag, com.android.billingclient.api.j purchase) {
        Objects.requireNonNull(frag);
        // AsyncTask.execute runs PurchaseSuccessTask on the shared serial background executor, so
        // the dialog below does not wait for it.
        AsyncTask.execute(new PurchaseSuccessTask(frag, purchase));

        try {
            // Receivers registered in this process for "remove-banner-ad" get the broadcast. A
            // failure here is recorded and does not stop the success dialog.
            Intent intent = new Intent("remove-banner-ad");
            LocalBroadcastManager.getInstance(frag.context).sendBroadcast(intent);
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }

        // When the host activity is finishing, no dialog is shown, and so none of the follow-up
        // navigation happens.
        if (!((AppCompatActivity) frag.context).isFinishing()) {
            SweetAlertDialog currentDialog = new SweetAlertDialog(frag.context, SweetAlertDialog.SUCCESS_TYPE);
            currentDialog.setTitleText(frag.successTitle);
            currentDialog.setContentText(frag.successMessage);
            currentDialog.setConfirmClickListener(dialog -> {
                dialog.dismiss();
                // HOME, THEME and ADDLOCATION mark data for refresh and pop the activity's back
                // stack. A failing pop is ignored.
                if (frag.origin == LocationAddType.HOME || frag.origin == LocationAddType.THEME || frag.origin == LocationAddType.ADDLOCATION) {
                    AppPrefs.setNeedsRefresh(frag.context, true);
                    try {
                        ((AppCompatActivity) frag.context).getSupportFragmentManager().popBackStack();
                    } catch (Exception ignored) {

                    }
                }
                // WIDGET swaps this fragment's container for city selection with the stored widget
                // id and extra. Any other origin just closes the dialog.
                if (frag.origin == LocationAddType.WIDGET && !((AppCompatActivity) frag.context).isFinishing()) {
                    frag.getParentFragmentManager().beginTransaction().replace(com.google.android.material.R.id.container, WidgetCitySelectionFragment.newInstance(frag.originWidgetId, frag.originExtra)).commitNow();
                }
            });
            currentDialog.show();
        }
    }

    final void showLoadError() {
        // Ok only dismisses. The cancel button, labelled retry, hands the dialog to
        // RetryClickListener.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(getString(R.string.unable_load_purchase));
        dialog.setContentText(getString(R.string.check_internet_connection));
        dialog.setConfirmText(getString(R.string.ok));
        dialog.setCancelText(getString(R.string.retry));
        dialog.setConfirmClickListener(Dialog::dismiss);
        dialog.setCancelClickListener(new RetryClickListener(this));
        dialog.show();
        // The buttons are styled after show(), once the dialog's layout exists. Both get a
        // primary-colour background with 15 px corners, and the confirm button is drawn at half
        // opacity.
        GradientDrawable cancelBackground = new GradientDrawable();
        cancelBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cancelBackground.setCornerRadius(15.0f);
        dialog.findViewById(R.id.cancel_button).setBackground(cancelBackground);

        GradientDrawable confirmBackground = new GradientDrawable();
        confirmBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        confirmBackground.setCornerRadius(15.0f);
        Button button = dialog.findViewById(R.id.confirm_button);
        button.setBackground(confirmBackground);
        button.setAlpha(0.5f);
    }

    final void selectPlan(RelativeLayout relativeLayout, Package pkg) {
        if (pkg != null) {
            selectedPackage = pkg;
            // All three cards are reset to grey before the passed one is highlighted, so only that
            // card shows as selected.
            monthBottom.setBackgroundResource(R.drawable.dark_grey_bottom_round);
            yearBottom.setBackgroundResource(R.drawable.dark_grey_bottom_round);
            lifetimeBottom.setBackgroundResource(R.drawable.dark_grey_bottom_round);
            relativeLayout.setBackgroundResource(R.drawable.subs_selected_bg);
            SkuDetails product = pkg.getProduct();
            // A non-empty string from a() takes the trial branch. An empty one shows the one-time
            // text, switches the title and hides the description.
            if (!product.a().isEmpty()) {

                String periodTitle = product.d();
                String periodText = AppUtils.formatPeriod(product.h(), yearLabel, monthLabel, weekLabel);
                String price = periodTitle + "/" + periodText;
                // Trial period is read as its number and unit, e.g. "P3D", "P14D" or "P1M"
                String trialPeriod = product.a();
                // The characters between the first and last must be digits, or parseInt throws
                // NumberFormatException.
                int freeTrialPeriod = Integer.parseInt(trialPeriod.substring(1, trialPeriod.length() - 1));
                String freeTrialUnit = trialPeriod.substring(trialPeriod.length() - 1);
                // Weeks become days, e.g. "P2W" gives 14 and "P3D" gives 3. Months and years keep
                // their own label, e.g. "P1M" gives "1 month".
                String freeTrialLabel = dayLabel;
                if (freeTrialUnit.equalsIgnoreCase("W")) {
                    freeTrialPeriod *= 7;
                } else if (freeTrialUnit.equalsIgnoreCase("M")) {
                    freeTrialLabel = monthLabel;
                } else if (freeTrialUnit.equalsIgnoreCase("Y")) {
                    freeTrialLabel = yearLabel;
                }

                // For example, "P2W" becomes 14 with dayLabel. The same count-and-label string
                // also feeds free_trial_included for trialTimeTv.
                String freeTrialString = String.format(Locale.getDefault(), "%d %s", freeTrialPeriod, freeTrialLabel);
                // free_trial_text receives the trial string and the slash-joined price string as
                // its two arguments, in that order.
                String freeTrialDescription = String.format(freeTrialText, freeTrialString, price);
                titleTextview.setText(startFreeTrialText);
                descriptionTextview.setText(freeTrialDescription);

                trialTimeTv.setText(String.format(freeTrialIncludedText, freeTrialString));
                trialLayout.setVisibility(View.VISIBLE);
                descriptionTextview.setVisibility(View.VISIBLE);

            } else {

                trialTimeTv.setText(oneTimePurchaseText);
                trialLayout.setVisibility(View.VISIBLE);
                titleTextview.setText(subscribeText);

                descriptionTextview.setVisibility(View.GONE);
            }
        } else {
            showLoadError();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onAttach(@NonNull Context newContext) {
        context = newContext;
        super.onAttach(newContext);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Display defaultDisplay = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        View view;
        // Density cancels out, so this is the pixel width-to-height ratio. 1080x1920 gives 0.5625
        // and the regular layout; 1080x2340 gives about 0.46 and the large layout.
        if ((((float) point.x) / context.getResources().getDisplayMetrics().density) / (((float) point.y) / context.getResources().getDisplayMetrics().density) >= 0.55) {
            view = layoutInflater.inflate(R.layout.activity_subscription, viewGroup, false);
        } else {
            view = layoutInflater.inflate(R.layout.activity_subscription_large, viewGroup, false);
        }
        ButterKnife.bind(this, view);
        // requireArguments throws if the fragment was made without newInstance or
        // newInstanceWithExtra. Reading the arguments here keeps each recreated instance on its
        // own origin.
        origin = (LocationAddType) requireArguments().getSerializable("origin");
        originWidgetId = requireArguments().getInt("originWidgetId");
        originExtra = requireArguments().getInt("originExtra");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.startFreeTrialText = this.requireContext().getString(R.string.start_free_trial);
        this.yearLabel = this.requireContext().getString(R.string.year);
        this.monthLabel = this.requireContext().getString(R.string.month);
        this.weekLabel = this.requireContext().getString(R.string.week);
        this.dayLabel = this.requireContext().getString(R.string.dayString);
        this.freeTrialText = this.requireContext().getString(R.string.free_trial_text);
        this.freeTrialIncludedText = this.requireContext().getString(R.string.free_trial_included);
        this.oneTimePurchaseText = this.requireContext().getString(R.string.one_time_purchase);
        this.subscribeText = this.requireContext().getString(R.string.subscribe);
        this.successTitle = this.requireContext().getString(R.string.success);
        this.successMessage = this.requireContext().getString(R.string.evrything_unlocked);
        toolBarClose.setOnClickListener(new CloseClickListener(this));
        thirdLayout.setVisibility(View.GONE);
        shuffleIcon.setImageResource(R.drawable.icon_heart_emoji);
        monthContainer.setVisibility(View.VISIBLE);
        yearContainer.setVisibility(View.VISIBLE);
        lifetimeContainer.setVisibility(View.VISIBLE);
        // Offerings are requested through OfferingsListener. The card listeners below use whatever
        // the package fields hold at the moment of the tap.
        Purchases.getSharedInstance().getOfferings(new OfferingsListener(this));
        monthContainer.setOnClickListener(v -> selectPlan(monthBottom, monthPackage));
        yearContainer.setOnClickListener(v -> selectPlan(yearBottom, yearPackage));
        lifetimeContainer.setOnClickListener(v -> selectPlan(lifetimeBottom, lifetimePackage));
        subscribeButton.setOnClickListener(this::onSubscribeClicked);
        // The paywall is marked as shown each time its view is created.
        AppPrefs.setSubscriptionShown(context, true);

    }

    public void onSubscribeClicked(View view) {
        if (selectedPackage != null) {
            // An indeterminate dialog that cannot be cancelled covers the screen while the
            // purchase runs. Its content is replaced by the progress layout on a transparent
            // window.
            progressDialog = ProgressDialog.show(context, null, null, true, false);
            progressDialog.setContentView(R.layout.progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setContentView(R.layout.progress);
            progressDialog.setCanceledOnTouchOutside(false);
            // The purchase is launched on the host activity, and PurchaseListener receives the
            // result.
            Purchases.getSharedInstance().purchasePackage((AppCompatActivity) context, selectedPackage, new PurchaseListener(this));

        } else {
            showLoadError();
        }
    }
}
