/*
 * Finds each subscription-screen view in a layout by id and stores it in a field of the
 * subscription fragment, checking that the view is present and of the expected type. All work
 * happens once, in the constructor, and unbind leaves the fields as they are. The fragment's
 * fields are assigned directly, so they must stay visible from this package and not be private.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

/**
 * Binds the views of {@link SubscriptionFragment}.
 */

public class SubscriptionFragment_ViewBinding implements Unbinder {

    /**
     * Must run on the UI thread. The lookups run in order, and the first one that fails aborts the
     * constructor, so fields assigned earlier stay set while later ones stay null.
     */
    @UiThread
    public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
        // findRequiredView fails if the id is absent from source, and castView fails if the view
        // is not a RelativeLayout; both errors name the quoted field so a broken layout is easy to
        // trace.
        target.monthContainer = Utils.castView(Utils.findRequiredView(source, R.id.month_container, "field 'monthContainer'"), R.id.month_container, "field 'monthContainer'", RelativeLayout.class);


        target.yearContainer = Utils.castView(Utils.findRequiredView(source, R.id.year_container, "field 'yearContainer'"), R.id.year_container, "field 'yearContainer'", RelativeLayout.class);


        target.lifetimeContainer = Utils.castView(Utils.findRequiredView(source, R.id.lifetime_container, "field 'lifetimeContainer'"), R.id.lifetime_container, "field 'lifetimeContainer'", RelativeLayout.class);


        // The three bottom views follow the same pattern as the containers: a missing view or a
        // wrong type makes binding fail.
        target.monthBottom = Utils.castView(Utils.findRequiredView(source, R.id.month_bottom, "field 'monthBottom'"), R.id.month_bottom, "field 'monthBottom'", RelativeLayout.class);


        target.yearBottom = Utils.castView(Utils.findRequiredView(source, R.id.year_bottom, "field 'yearBottom'"), R.id.year_bottom, "field 'yearBottom'", RelativeLayout.class);


        target.lifetimeBottom = Utils.castView(Utils.findRequiredView(source, R.id.lifetime_bottom, "field 'lifetimeBottom'"), R.id.lifetime_bottom, "field 'lifetimeBottom'", RelativeLayout.class);


        // Price views must be AppCompatTextView or a subclass of it, because castView checks the
        // type against that class.
        target.monthPriceTv = Utils.castView(Utils.findRequiredView(source, R.id.month_price, "field 'monthPriceTv'"), R.id.month_price, "field 'monthPriceTv'", AppCompatTextView.class);


        target.yearPriceTv = Utils.castView(Utils.findRequiredView(source, R.id.year_price, "field 'yearPriceTv'"), R.id.year_price, "field 'yearPriceTv'", AppCompatTextView.class);


        target.lifetimePriceTv = Utils.castView(Utils.findRequiredView(source, R.id.lifetime_price, "field 'lifetimePriceTv'"), R.id.lifetime_price, "field 'lifetimePriceTv'", AppCompatTextView.class);


        target.trialTimeTv = Utils.castView(Utils.findRequiredView(source, R.id.trial_time, "field 'trialTimeTv'"), R.id.trial_time, "field 'trialTimeTv'", AppCompatTextView.class);


        target.titleTextview = Utils.castView(Utils.findRequiredView(source, R.id.title_textview, "field 'titleTextview'"), R.id.title_textview, "field 'titleTextview'", AppCompatTextView.class);


        target.descriptionTextview = Utils.castView(Utils.findRequiredView(source, R.id.desc_textview, "field 'descriptionTextview'"), R.id.desc_textview, "field 'descriptionTextview'", AppCompatTextView.class);


        // The result is kept only in a local, but the lookup still requires the layout to contain
        // this id as a text view, or construction fails.
        AppCompatTextView trialIconTv = Utils.castView(Utils.findRequiredView(source, R.id.trial_icon, "field 'trialIconTv'"), R.id.trial_icon, "field 'trialIconTv'", AppCompatTextView.class);


        AppCompatTextView lifetimeIconTv = Utils.castView(Utils.findRequiredView(source, R.id.lifetime_icon, "field 'lifetimeIconTv'"), R.id.lifetime_icon, "field 'lifetimeIconTv'", AppCompatTextView.class);


        // The close control only needs to be an ImageView, while the shuffle icon below must be an
        // AppCompatImageView.
        target.toolBarClose = Utils.castView(Utils.findRequiredView(source, R.id.toolbar_close, "field 'toolBarClose'"), R.id.toolbar_close, "field 'toolBarClose'", ImageView.class);


        target.shuffleIcon = Utils.castView(Utils.findRequiredView(source, R.id.icon_shuffle, "field 'shuffleIcon'"), R.id.icon_shuffle, "field 'shuffleIcon'", AppCompatImageView.class);


        // The subscribe button is bound as a CardView rather than a Button, so the layout must use
        // a card for it.
        target.subscribeButton = Utils.castView(Utils.findRequiredView(source, R.id.subscribe_button, "field 'subscribeButton'"), R.id.subscribe_button, "field 'subscribeButton'", CardView.class);

        target.trialLayout = Utils.castView(Utils.findRequiredView(source, R.id.trial_container, "field 'trialLayout'"), R.id.trial_container, "field 'trialLayout'", LinearLayout.class);


        // Like the icon views above, this view is held only in a local, yet its id must still
        // exist with this type.
        RelativeLayout firstLayout = Utils.castView(Utils.findRequiredView(source, R.id.first, "field 'firstLayout'"), R.id.first, "field 'firstLayout'", RelativeLayout.class);


        target.thirdLayout = Utils.castView(Utils.findRequiredView(source, R.id.third, "field 'thirdLayout'"), R.id.third, "field 'thirdLayout'", RelativeLayout.class);

        target.choseSubscriptionTv = Utils.castView(Utils.findRequiredView(source, R.id.chose_subscription_tv, "field 'choseSubscriptionTv'"), R.id.chose_subscription_tv, "field 'choseSubscriptionTv'", AppCompatTextView.class);


        target.bestValueTv = Utils.castView(Utils.findRequiredView(source, R.id.best_value_tv, "field 'bestValueTv'"), R.id.best_value_tv, "field 'bestValueTv'", AppCompatTextView.class);

        target.mostPopularTv = Utils.castView(Utils.findRequiredView(source, R.id.most_popular_tv, "field 'mostPopularTv'"), R.id.most_popular_tv, "field 'mostPopularTv'", AppCompatTextView.class);

    }

    /**
     * The target's fields are not cleared here, so they keep referring to the views after unbind
     * is called.
     */
    @Override
    public void unbind() {
        // Nothing to release
    }
}
