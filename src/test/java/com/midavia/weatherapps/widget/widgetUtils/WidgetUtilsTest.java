/*
 * Tests WidgetUtils against the repository and the preferences. startRefresh reports its outcome
 * as a broadcast, and getCityId maps the widget's saved city name to a list index. outcome reads
 * the broadcasts the shadow application recorded and requires exactly one, addressed to the
 * FreeAppWidget component. The locale and the city list are reset after each test.
 */
package com.midavia.weatherapps.widget.widgetUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.widget.freewidgetconfig.FreeAppWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;

/** The refresh's access rule and its outcome broadcast to the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetUtilsTest {

    /**
     * Captured before any test changes the default locale, for tearDown to restore.
     */
    private final Locale locale = Locale.getDefault();
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear(); // no saved city yet
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear();
    }

    /** The one broadcast sent, which must go to the widget's provider alone. */
    private Intent outcome() {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Exactly one broadcast, so calling outcome twice in a test reads the same intent.
        assertEquals(1, sent.size());
        assertEquals(FreeAppWidget.class.getName(), sent.get(0).getComponent().getClassName());
        return sent.get(0);
    }

    @Test
    public void withoutAccessOrPaidStateTheRefreshEndsExpired() {
        // Japan is not a listed country and the subscribed flag is unset, so the refresh stops at
        // the access check.
        Locale.setDefault(Locale.JAPAN);
        WidgetUtils.startRefresh(context);

        assertEquals("WIDGET_REFRESH_ERROR", outcome().getAction());
        assertEquals("EXPIRED", outcome().getStringExtra("errorType"));
    }

    @Test
    public void theCityIsFoundByNameAndAMissingOneNeedsAReinstall() {
        // The subscribed flag gets the refresh past the access check, so the city lookup decides
        // the outcome.
        AppPrefs.setSubscribed(context, true);
        List<WeatherDataObject> cities = WeatherDataRepository.getInstance(context).getWeatherDataList();
        for (String name : new String[]{"Paris", "Rome"}) {
            WeatherDataObject city = new WeatherDataObject();
            city.setCity(name);
            cities.add(city);
        }
        // The lowercase "rome" still finds "Rome" at index 1, so the name match ignores case.
        AppPrefs.saveFreeWidgetCity(context, "rome");
        assertEquals(1, WidgetUtils.getCityId(context));

        // Oslo is not saved; getCityId above sent nothing, so this refresh's broadcast is the only
        // one recorded.
        AppPrefs.saveFreeWidgetCity(context, "Oslo");
        WidgetUtils.startRefresh(context);
        assertEquals("REINSTALL", outcome().getStringExtra("errorType"));
    }
}
