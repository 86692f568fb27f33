/*
 * Holds one hourly forecast slot as display-ready text, with every text field starting at "--" so
 * an hour the source never fills still shows a placeholder. Temperature has two slots, metric and
 * US, and both getTemp and setTemp pick the slot from the Units argument. Any Units value other
 * than METRIC goes to the US slot. The timestamp stays 0 until it is set.
 */
package com.midavia.weatherapps.db.models;

/**
 * One hour of a location's forecast, as the hourly list shows it.
 */
public class WeatherDataObjectHour {

    private long mTimestampInMilli;
    private String mHour = "--";
    private String mConditionCode = "--";
    private boolean mIsNight = false;
    /**
     * The two temperatures are filled separately, so setting the metric one leaves the US one at
     * "--" until its own setTemp call.
     */
    private String mTempMetric = "--";
    private String mTempUS = "--";
    private String mPop = "--";

    public long getTimestampInMilli() {
        return mTimestampInMilli;
    }

    public String getHour() {
        return mHour;
    }

    public String getConditionCode() {
        return mConditionCode;
    }

    public boolean isNight() {
        return mIsNight;
    }

    public String getTemp(WeatherDataObject.Units system) {
        return system == WeatherDataObject.Units.METRIC ? mTempMetric : mTempUS;
    }

    /**
     * A whole percentage as text, or "--" / "NA" when the source gives none.
     */
    public String getPop() {
        return mPop;
    }

    public void setTimestampInMilli(long timestampInMilli) {
        mTimestampInMilli = timestampInMilli;
    }

    public void setHour(String hour) {
        mHour = hour;
    }

    public void setConditionCode(String conditionCode) {
        mConditionCode = conditionCode;
    }

    public void setNight(boolean night) {
        mIsNight = night;
    }

    /**
     * Writes only the slot for the given system; the other one keeps its value.
     */
    public void setTemp(String temp, WeatherDataObject.Units system) {
        if (system == WeatherDataObject.Units.METRIC) {
            mTempMetric = temp;
        } else {
            mTempUS = temp;
        }
    }

    public void setPop(String pop) {
        mPop = pop;
    }
}
