/*
 * Holds one forecast day: condition, high and low, chance of precipitation, precipitation,
 * snowfall, average wind and text forecast, most of them as metric/US pairs chosen by
 * WeatherDataObject.Units the same way the parent snapshot does it. Fields annotated with
 * @DatabaseField map to ORMLite columns, while mConditionCode and mPrecipTypeSnow, declared
 * further down, have no annotation and live only in memory. Unlike the parent snapshot, the string
 * fields have no initializers and stay null until set. toString lists the annotated fields except
 * mFullDay.
 */
package com.midavia.weatherapps.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * No constructor is declared, so each instance starts with null strings, zero numbers and the two
 * unannotated fields at their initializers.
 */
public class WeatherDataObjectDay {

    private static final String TAG = WeatherDataObjectDay.class.getSimpleName();

    /**
     * Marked generatedId, so the database supplies this key; it is 0 until set or loaded.
     */
    @DatabaseField(columnName = "tableid", generatedId = true)
    private int tableId;

    /**
     * Has no initializer and no accessor here, so it stays null unless the ORM fills it from the
     * column.
     */
    @DatabaseField(columnName = "mId")
    private String mId;

    /**
     * Defaults to 0 until setOwnerid is called.
     */
    @DatabaseField(columnName = "ownerid")
    private int ownerid;

    @DatabaseField(columnName = "mDay")
    private String mDay;

    @DatabaseField(columnName = "mCurrentCondition")
    private String mCurrentCondition;

    @DatabaseField(columnName = "mConditionIcon")
    private String mConditionIcon;

    @DatabaseField(columnName = "mHighMetric")
    private String mHighMetric;

    @DatabaseField(columnName = "mHighUS")
    private String mHighUS;

    @DatabaseField(columnName = "mLowMetric")
    private String mLowMetric;

    @DatabaseField(columnName = "mLowUS")
    private String mLowUS;

    /**
     * Stored as text like the other measurements, so callers parse it themselves if they need a
     * number.
     */
    @DatabaseField(columnName = "mPop")
    private String mPop;

    @DatabaseField(columnName = "mTextForecastMetric")
    private String mTextForecastMetric;

    @DatabaseField(columnName = "mTextForecastUS")
    private String mTextForecastUS;

    @DatabaseField(columnName = "mPrecipAllDayMetric")
    private String mPrecipAllDayMetric;

    @DatabaseField(columnName = "mPrecipAllDayUS")
    private String mPrecipAllDayUS;

    @DatabaseField(columnName = "mAvgHumidity")
    private String mAvgHumidity;

    @DatabaseField(columnName = "mAvWindMetric")
    private String mAvWindMetric;

    @DatabaseField(columnName = "mAvWindUS")
    private String mAvWindUS;

    @DatabaseField(columnName = "mSnowFallMetric")
    private String mSnowFallMetric;

    @DatabaseField(columnName = "mSnowFallUS")
    private String mSnowFallUS;

    /**
     * Defaults to 0 until setEpoch is called; it is the only numeric measurement field in this
     * class.
     */
    @DatabaseField(columnName = "mEpoch")
    private long mEpoch;

    @DatabaseField(columnName = "mFullDay")
    private String mFullDay;

    /**
     * METRIC selects the metric field; any other value, null included, selects the US field, and
     * the same rule holds for every unit-aware getter and setter in this class.
     */
    public String getAvWind(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mAvWindMetric : mAvWindUS;
    }

    public String getAvgHumidity() {
        return mAvgHumidity;
    }

    public String getConditionIcon() {
        return mConditionIcon;
    }

    public String getCurrentCondition() {
        return mCurrentCondition;
    }

    public String getDay() {
        return mDay;
    }

    public long getEpoch() {
        return mEpoch;
    }

    public String getFullDay() {
        return mFullDay;
    }

    /**
     * Returns null when the requested unit was never set, since these fields have no default text.
     */
    public String getHigh(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mHighMetric : mHighUS;
    }

    public String getLow(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mLowMetric : mLowUS;
    }

    public int getOwnerid() {
        return ownerid;
    }

    public String getPop() {
        return mPop;
    }

    public String getPrecipAllDay(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mPrecipAllDayMetric : mPrecipAllDayUS;
    }

    public String getSnowFall(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mSnowFallMetric : mSnowFallUS;
    }

    public int getTableId() {
        return tableId;
    }

    public String getTextForecast(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mTextForecastMetric : mTextForecastUS;
    }

    /**
     * Writes only the half for the given unit, so a caller filling both units calls each setter
     * twice.
     */
    public void setAvWind(String avWind, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mAvWindMetric = avWind;
        } else {
            mAvWindUS = avWind;
        }
    }

    public void setAvgHumidity(String avgHumidity) {
        mAvgHumidity = avgHumidity;
    }

    public void setConditionIcon(String conditionIcon) {
        mConditionIcon = conditionIcon;
    }

    public void setCurrentCondition(String currentCondition) {
        mCurrentCondition = currentCondition;
    }

    public void setDay(String day) {
        mDay = day;
    }

    public void setEpoch(long epoch) {
        mEpoch = epoch;
    }

    public void setFullDay(String fullDay) {
        mFullDay = fullDay;
    }

    public void setHigh(String high, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mHighMetric = high;
        } else {
            mHighUS = high;
        }
    }

    public void setLow(String low, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mLowMetric = low;
        } else {
            mLowUS = low;
        }
    }

    public void setOwnerid(int ownerid) {
        this.ownerid = ownerid;
    }

    public void setPop(String pop) {
        mPop = pop;
    }

    public void setPrecipAllDay(String precipAllDay, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mPrecipAllDayMetric = precipAllDay;
        } else {
            mPrecipAllDayUS = precipAllDay;
        }
    }

    public void setSnowFall(String snowFall, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mSnowFallMetric = snowFall;
        } else {
            mSnowFallUS = snowFall;
        }
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    /**
     * The day's condition name, a key of WeatherIcons.iconsByCondition (e.g. "partlycloudy").
     */
    private String mConditionCode = "";

    /**
     * True when the day's precipitation falls as snow, so its amount is the snowfall.
     */
    private boolean mPrecipTypeSnow = false;

    public String getConditionCode() {
        return mConditionCode;
    }

    public void setConditionCode(String conditionCode) {
        mConditionCode = conditionCode;
    }

    public boolean isPrecipTypeSnow() {
        return mPrecipTypeSnow;
    }

    public void setPrecipTypeSnow(boolean precipTypeSnow) {
        mPrecipTypeSnow = precipTypeSnow;
    }

    /**
     * Follows the same unit rule as the other setters: anything but METRIC writes the US text.
     */
    public void setTextForecast(String textForecast, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mTextForecastMetric = textForecast;
        } else {
            mTextForecastUS = textForecast;
        }
    }

    @Override
    public String toString() {
        // Concatenation prints a null field as 'null' inside its quotes; mFullDay, mConditionCode
        // and mPrecipTypeSnow are not included.
        return "WeatherDataObjectDay{" +
                "tableId=" + tableId +
                ", mId='" + mId + '\'' +
                ", ownerid=" + ownerid +
                ", mDay='" + mDay + '\'' +
                ", mCurrentCondition='" + mCurrentCondition + '\'' +
                ", mConditionIcon='" + mConditionIcon + '\'' +
                ", mHighMetric='" + mHighMetric + '\'' +
                ", mHighUS='" + mHighUS + '\'' +
                ", mLowMetric='" + mLowMetric + '\'' +
                ", mLowUS='" + mLowUS + '\'' +
                ", mPop='" + mPop + '\'' +
                ", mTextForecastMetric='" + mTextForecastMetric + '\'' +
                ", mTextForecastUS='" + mTextForecastUS + '\'' +
                ", mPrecipAllDayMetric='" + mPrecipAllDayMetric + '\'' +
                ", mPrecipAllDayUS='" + mPrecipAllDayUS + '\'' +
                ", mAvgHumidity='" + mAvgHumidity + '\'' +
                ", mAvWindMetric='" + mAvWindMetric + '\'' +
                ", mAvWindUS='" + mAvWindUS + '\'' +
                ", mSnowFallMetric='" + mSnowFallMetric + '\'' +
                ", mSnowFallUS='" + mSnowFallUS + '\'' +
                ", mEpoch=" + mEpoch +
                '}';
    }
}
