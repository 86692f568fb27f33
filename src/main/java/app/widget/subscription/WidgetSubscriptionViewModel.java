/*
 * Passes each paywall button action straight to the WidgetSubscriptionView it was built with, and
 * holds no other state.
 */
package app.widget.subscription;

import androidx.lifecycle.ViewModel;

import com.midavia.weatherapps.widget.widgetsubscription.WidgetSubscriptionView;

/**
 * Hands the widget paywall's button actions to its view.
 */
public class WidgetSubscriptionViewModel extends ViewModel {
    private final WidgetSubscriptionView view;

    /**
     * Package-private, so outside code gets one through WidgetSubscriptionViewModelFactory.create.
     */
    WidgetSubscriptionViewModel(WidgetSubscriptionView view) {
        this.view = view;
    }

    public void subscribe() {
        view.subscribe();
    }

    public void showAllPlans() {
        view.showAllPlans();
    }

    public void onClose() {
        view.onClose();
    }
}
