/*
 * Hosts WidgetDoneFragment in a bare FragmentActivity, committing it with commitNow so its view
 * exists at once, then clicks its done button and expects the activity to be finishing.
 */
package app.jaltelix;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.midavia.weatherapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetDoneFragmentTest {

    @Test
    public void theDoneButtonFinishesTheScreen() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WidgetDoneFragment.newInstance()).commitNow();

        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
