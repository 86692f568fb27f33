package com.midavia.weatherapps.ui.home;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;

import com.midavia.weatherapps.db.models.WeatherDataObject;

import java.util.List;

/**
 * Second try at opening the free widget's city, made once the pages have had time to load: the
 * first page whose city matches (ignoring case) becomes the widget's page and is shown.
 */
class ScrollToPageRunnable implements Runnable {
    private final HomeActivity activity;

    ScrollToPageRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        String city = AppPrefs.getFreeWidgetCity(activity);
        List<WeatherDataObject> pages = WeatherDataRepository.getInstance(activity).getWeatherDataList();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getCity().equalsIgnoreCase(city)) {
                HomeActivity.widgetPageIndex = i;
                activity.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
