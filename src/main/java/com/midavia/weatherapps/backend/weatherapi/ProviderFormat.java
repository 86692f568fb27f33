package com.midavia.weatherapps.backend.weatherapi;

import android.content.Context;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObject.Units;
import com.midavia.weatherapps.db.models.WeatherDataObjectDay;
import com.midavia.weatherapps.db.models.WeatherDataObjectHour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.alerts.WeatherAlert;
import app.core.AppPrefs;
import app.weather.icons.WeatherIcons;

/**
 * What ForecaAPI and WeatherKitAPI share: both providers' measurements, in metric units, are
 * written into the model as the page shows them, in both unit systems.
 */
public final class ProviderFormat {

    private ProviderFormat() {
    }

    static String temperature(double celsius, Units units) {
        return degrees(celsius, units) + "°";
    }

    /** The bare number: the hourly list adds the degree sign itself. */
    private static long degrees(double celsius, Units units) {
        return Math.round(units == Units.METRIC ? celsius : celsius * 9 / 5 + 32);
    }

    static String speed(double kmh, Units units) {
        return units == Units.METRIC ? Math.round(kmh) + " km/h" : Math.round(kmh / 1.609344) + " mph";
    }

    static String distance(double km, Units units) {
        return units == Units.METRIC ? Math.round(km) + " km" : Math.round(km / 1.609344) + " mi";
    }

    static String rain(double mm, Units units) {
        return units == Units.METRIC ? String.format(Locale.US, "%.1f mm", mm) : String.format(Locale.US, "%.2f in", mm / 25.4);
    }

    static String snow(double cm, Units units) {
        return String.format(Locale.US, units == Units.METRIC ? "%.1f cm" : "%.1f in", units == Units.METRIC ? cm : cm / 2.54);
    }

    static String pressure(double hPa, Units units) {
        return units == Units.METRIC ? Math.round(hPa) + " mb" : String.format(Locale.US, "%.2f in", hPa * 0.02953);
    }

    /** The condition's name in the user's language, or "--" for a code the tables don't know. */
    static String conditionText(Context context, String conditionCode) {
        Integer label = (Integer) WeatherIcons.labelsByCondition.get(conditionCode);
        return label == null ? "--" : context.getString(label);
    }

    private static String format(long epochMillis, TimeZone timeZone, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        return format.format(new Date(epochMillis));
    }

    /** The current values; temperatures in °C, speeds in km/h, visibility in km, precipitation in mm. */
    static void current(Context context, WeatherDataObject o, String conditionCode, boolean night, double temp, double feelsLike,
                        double humidity, double dewPoint, double wind, double windDegrees, double gust, double pressure,
                        double visibility, int uvIndex, double precipNextHour) {
        o.setConditionCode(conditionCode);
        // The page's wallpaper is picked by this icon name (HomeActivity.mapConditionIcon).
        o.setConditionIcon(conditionCode);
        o.setCurrentCondition(conditionText(context, conditionCode));
        o.setNight(night);
        o.setFeelLikeF(feelsLike * 9 / 5 + 32);
        o.setHumidity(Math.round(humidity) + "%");
        o.setUVIndex(Integer.toString(uvIndex));
        o.setWindDir(WeatherAPIHelper.getWindDirection(windDegrees));
        for (Units units : Units.values()) {
            o.setTemperature(temperature(temp, units), units);
            o.setFeelsLike(temperature(feelsLike, units), units);
            // Wind chill is told below 10 °C and the heat index above 27 °C; otherwise both are
            // the air temperature.
            o.setWindChill(temperature(temp <= 10 ? feelsLike : temp, units), units);
            o.setHeatIndex(temperature(temp >= 27 ? feelsLike : temp, units), units);
            o.setDewPoint(temperature(dewPoint, units), units);
            o.setWind(speed(wind, units), units);
            o.setWindGust(speed(gust, units), units);
            o.setPressure(pressure(pressure, units), units);
            o.setVisibility(distance(visibility, units), units);
            o.setPrecipNextHour(rain(precipNextHour, units), units);
        }
    }

    /** One forecast day; snowfall in cm, precipitation in mm, pop and humidity in percent. */
    static WeatherDataObjectDay day(Context context, long epochMillis, TimeZone timeZone, String conditionCode, double high,
                                    double low, double pop, double precip, double snowfall, double humidity, double wind) {
        WeatherDataObjectDay day = new WeatherDataObjectDay();
        day.setEpoch(epochMillis);
        // The page finds a day's hours by this English weekday.
        day.setDay(format(epochMillis, timeZone, "EEE", Locale.ENGLISH));
        day.setFullDay(format(epochMillis, timeZone, "EEEE", Locale.getDefault()));
        day.setConditionCode(conditionCode);
        day.setCurrentCondition(conditionText(context, conditionCode));
        day.setPop(Long.toString(Math.round(pop)));
        day.setAvgHumidity(Math.round(humidity) + "%");
        day.setPrecipTypeSnow(snowfall > 0);
        for (Units units : Units.values()) {
            day.setHigh(temperature(high, units), units);
            day.setLow(temperature(low, units), units);
            day.setTextForecast(String.format(context.getString(R.string.day_text_forecast), day.getCurrentCondition(),
                    temperature(high, units), temperature(low, units)), units);
            day.setPrecipAllDay(rain(precip, units), units);
            day.setSnowFall(snow(snowfall, units), units);
            day.setAvWind(speed(wind, units), units);
        }
        return day;
    }

    static WeatherDataObjectHour hour(long epochMillis, TimeZone timeZone, String conditionCode, boolean night, double temp, double pop) {
        WeatherDataObjectHour hour = new WeatherDataObjectHour();
        hour.setTimestampInMilli(epochMillis);
        hour.setHour(format(epochMillis, timeZone, "h a", Locale.getDefault()));
        hour.setConditionCode(conditionCode);
        hour.setNight(night);
        hour.setPop(Long.toString(Math.round(pop)));
        for (Units units : Units.values()) {
            hour.setTemp(Long.toString(degrees(temp, units)), units);
        }
        return hour;
    }

    /**
     * The forecast, today's high, low, sunrise, sunset (epoch ms) and moon phase, the alerts and
     * the source.
     */
    static void finish(Context context, WeatherDataObject o, List<WeatherDataObjectDay> days, List<WeatherDataObjectHour> hours,
                       long sunrise, long sunset, String moonPhaseCode, ArrayList<WeatherAlert> alerts, String dataSource) {
        o.setDaysArray(days);
        o.setHoursArrays(hours);
        for (Units units : Units.values()) {
            o.setTemperatureHigh(days.get(0).getHigh(units), units);
            o.setTemperatureLow(days.get(0).getLow(units), units);
        }
        o.setSunrise(Long.toString(sunrise));
        o.setSunset(Long.toString(sunset));
        o.setMoonPhaseCode(moonPhaseCode);
        o.setMoonPhase(context.getString(WeatherAPIHelper.getMoonPhaseString(moonPhaseCode)));
        o.setWeatherAlertsList(alerts);
        o.setHasAlerts(!alerts.isEmpty());
        o.setDataSource(dataSource);
        // The caption shown over the page's wallpaper: the condition now and today's forecast, in
        // the units the user chose.
        o.setCaptionTitle(o.getCurrentCondition());
        setCaptionText(context, o);
    }

    /** The caption's text: today's forecast, in the units the user has chosen now. */
    public static void setCaptionText(Context context, WeatherDataObject o) {
        o.setCaption(o.getDaysArray().get(0).getTextForecast(AppPrefs.isMetric(context) ? Units.METRIC : Units.US));
    }
}
