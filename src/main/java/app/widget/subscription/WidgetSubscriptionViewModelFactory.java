package app.widget.subscription;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.midavia.weatherapps.widget.widgetsubscription.WidgetSubscriptionView;

/**
 * Makes the widget paywall's view model for the given view. The actions need nothing of the
 * activity.
 */
public class WidgetSubscriptionViewModelFactory implements ViewModelProvider.Factory {
    private final WidgetSubscriptionView view;

    public WidgetSubscriptionViewModelFactory(WidgetSubscriptionView view, FragmentActivity activity) {
        this.view = view;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new WidgetSubscriptionViewModel(view);
    }
}
