/*
 * Robolectric tests of OnBoardActivity with the plain Application in place of the app's own
 * application class. They check the data agreement wording by default locale (a GDPR text for
 * Germany, the plain text for the US) and by a saved age answer, which switches to the update
 * wording and the OK button label. Agreeing must store an opt-in timestamp, finish the activity
 * and start HomeActivity, and a start after that must forward straight to Home. start builds a
 * fresh activity each time, so it reads whatever locale and preferences are in place at that
 * moment.
 */
package com.midavia.weatherapps.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.core.AppPrefs;

/** The first start's data agreement: its wording by country and age answer, and consent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnBoardActivityTest {

    private Application context;
    private Locale locale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The default locale is saved before any test changes it, so tearDown can put it back.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private OnBoardActivity start() {
        // setup drives the new activity through create, start and resume, so its wording is
        // already set when this returns.
        return Robolectric.buildActivity(OnBoardActivity.class).setup().get();
    }

    private String agreementText(OnBoardActivity activity) {
        return ((TextView) activity.findViewById(R.id.data_agreement_text)).getText().toString();
    }

    @Test
    public void theWordingFollowsTheCountry() {
        Locale.setDefault(Locale.GERMANY);
        // Germany gets the GDPR wording, the US gets the plain one, each read from the string
        // resources rather than written out.
        assertEquals(context.getText(R.string.data_agreement_text_gdpr).toString(), agreementText(start()));
        Locale.setDefault(Locale.US);
        assertEquals(context.getText(R.string.data_agreement_text).toString(), agreementText(start()));
    }

    @Test
    public void anAnsweredAgeCheckGetsTheUpdateWording() {
        Locale.setDefault(Locale.FRANCE);
        // The age answer is stored before start because the activity reads it while it is created.
        AppPrefs.saveString(context, "age_check_value", "yes");
        OnBoardActivity activity = start();

        assertEquals(context.getText(R.string.data_agreement_text_update_gdpr).toString(), agreementText(activity));
        assertEquals(context.getString(R.string.data_agreement_ok_button),
                ((Button) activity.findViewById(R.id.data_agreement_agree_button)).getText().toString());
    }

    @Test
    public void agreeingOpensHomeAndLaterStartsGoStraightThere() {
        OnBoardActivity activity = start();
        activity.findViewById(R.id.data_agreement_agree_button).performClick();

        // Agreeing stores a non-empty opt-in timestamp in the app's preferences.
        assertFalse(AppPrefs.getDataOptInTimestamp(context).isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The consent stored by the first activity persists, so a second start finishes at once
        // and forwards to Home without showing the agreement.
        OnBoardActivity again = start();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
