package com.midavia.weatherapps.ui.onboarding.subscription;

import android.view.View;

/**
 * The close button: the paywall is always opened on the back stack, so closing pops it.
 */
class CloseClickListener implements View.OnClickListener {
    private final SubscriptionFragment frag;

    CloseClickListener(SubscriptionFragment frag) {
        this.frag = frag;
    }

    @Override
    public void onClick(View view) {
        frag.getParentFragmentManager().popBackStack();
    }
}
