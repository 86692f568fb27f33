/*
 * Finds the widget subscription screen's views once by id from the given root. The price,
 * description and preview views are public for the fragment to fill. The three buttons stay
 * private and get click handlers only when setViewModel runs, each forwarding to one view model
 * action. Until then, this class gives the buttons no handlers.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import app.widget.subscription.WidgetSubscriptionViewModel;

import com.midavia.weatherapps.R;

/**
 * Binding of fragment_widget_subscription: its views, and its buttons wired to the view model.
 */
public class FragmentWidgetSubscriptionBinding {
    public final TextView priceLabel;
    public final TextView descriptionLabel;
    public final View widgetPreview;
    private final View subscribeButton;
    private final View allPlansButton;
    private final View closeButton;

    private FragmentWidgetSubscriptionBinding(View root) {
        priceLabel = root.findViewById(R.id.price_label);
        descriptionLabel = root.findViewById(R.id.description_label);
        widgetPreview = root.findViewById(R.id.widget_preview);
        subscribeButton = root.findViewById(R.id.widget_subscribe_button);
        allPlansButton = root.findViewById(R.id.widget_all_plans_button);
        closeButton = root.findViewById(R.id.widget_close_button);
    }

    public static FragmentWidgetSubscriptionBinding bind(View root) {
        return new FragmentWidgetSubscriptionBinding(root);
    }

    /**
     * Calling this again replaces each listener, so the buttons follow the last view model given.
     */
    public void setViewModel(WidgetSubscriptionViewModel viewModel) {
        subscribeButton.setOnClickListener(v -> viewModel.subscribe());
        allPlansButton.setOnClickListener(v -> viewModel.showAllPlans());
        closeButton.setOnClickListener(v -> viewModel.onClose());
    }
}
