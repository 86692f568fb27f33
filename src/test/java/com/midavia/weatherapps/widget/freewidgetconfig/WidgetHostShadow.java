package com.midavia.weatherapps.widget.freewidgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host with partial updates, as a launcher has them: merged into the placed
 * widget's views; an update for an id that is not placed is dropped.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        for (int placed : getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), FreeAppWidget.class))) {
            if (placed == appWidgetId) {
                updateAppWidget(appWidgetId, views);
            }
        }
    }
}
