package com.midavia.weatherapps.widget.widgetsubscription;

/**
 * The widget paywall's actions, reached from its buttons through the view model.
 */
public interface WidgetSubscriptionView {
    void subscribe();

    void showAllPlans();

    void onClose();
}
