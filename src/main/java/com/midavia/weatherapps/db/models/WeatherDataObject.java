/*
 * Holds one location's weather snapshot: current conditions, measurements kept as metric/US pairs,
 * the forecast day and hour lists, alerts and wallpaper choice, with ORMLite @DatabaseField
 * annotations marking which fields become table columns. Each unit-aware getter or setter picks
 * its field by comparing the Units argument with METRIC, so the two halves of a pair are read and
 * written independently. Most string fields start as "--" rather than null. isWeatherDataStale
 * reads the refresh interval from UserSettings and passes it to refreshTimeElapsed, which compares
 * the stored refresh time with the current clock.
 */
package com.midavia.weatherapps.db.models;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.midavia.weatherapps.UserSettings;
import app.alerts.WeatherAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * No constructor is declared, so every instance, whether built in code or loaded by the ORM,
 * starts from the field initializers below.
 */
public class WeatherDataObject {

    private static final String TAG = WeatherDataObject.class.getSimpleName();

    @DatabaseField(columnName = "index")
    private int index;

    @DatabaseField(columnName = "caption")
    private String caption;

    @DatabaseField(columnName = "captionTitle")
    private String captionTitle;

    @DatabaseField(columnName = "moonIcon")
    private int moonIcon;

    private boolean isDelete = false;
    private boolean isDeleteButtonVisible = false;

    /**
     * Holds -1 until setTableId is called or the ORM fills it from the column, which is marked
     * generatedId so its value comes from the database's key generation.
     */
    @DatabaseField(columnName = "tableid", generatedId = true)
    private int tableId = -1;

    /**
     * Stored on its own and never derived from weatherAlertsList, so setting the list leaves this
     * flag unchanged.
     */
    @DatabaseField(columnName = "hasAlerts")
    private boolean hasAlerts = false;

    /**
     * Starts as null, unlike mDaysArray, so getHoursArrays returns null until setHoursArrays is
     * called; neither list is a column of this table.
     */
    public List<WeatherDataObjectHour> mHoursArrays;

    /**
     * Starts as an empty list, so getDaysArray returns a usable list before any forecast is set.
     */
    public List<WeatherDataObjectDay> mDaysArray = new ArrayList<>();
    /**
     * Null until setWeatherAlertsList is called; not stored as a column.
     */
    private List<WeatherAlert> weatherAlertsList;

    public boolean isHasAlerts() {
        return hasAlerts;
    }

    /**
     * Each new instance gets a fresh random UUID string; setId or a loaded row replaces it.
     */
    @DatabaseField(columnName = "mId")
    private String mId = UUID.randomUUID().toString();

    @DatabaseField(columnName = "mWallpaperIndex")
    private int mWallpaperIndex = -99;

    /**
     * Must hold a whole number that Long.parseLong accepts, because refreshTimeElapsed parses it
     * as epoch milliseconds.
     */
    @DatabaseField(columnName = "mLastRefeshedTime")
    private String mLastRefeshedTime = "1401728618";

    /**
     * "--" is the placeholder each of these text fields returns until a real value is set.
     */
    @DatabaseField(columnName = "mCity")
    private String mCity = "--";

    @DatabaseField(columnName = "mCountry")
    private String mCountry = "--";

    @DatabaseField(columnName = "mState")
    private String mState = "--";

    @DatabaseField(columnName = "mCelsius")
    private String mCelsius = "--";

    @DatabaseField(columnName = "mCurrentCondition")
    private String mCurrentCondition = "--";

    @DatabaseField(columnName = "mConditionIcon")
    private String mConditionIcon = "--";

    @DatabaseField(columnName = "mHumidity")
    private String mHumidity = "--";

    @DatabaseField(columnName = "mUVIndex")
    private String mUVIndex = "--";

    @DatabaseField(columnName = "mObservationLocation")
    private String mObservationLocation = "--";

    @DatabaseField(columnName = "mWindDir")
    private String mWindDir = "--";

    @DatabaseField(columnName = "mTimeZone")
    private String mTimeZone = "--";

    @DatabaseField(columnName = "mObservationTime")
    private String mObservationTime = "--";

    @DatabaseField(columnName = "mLocalTime")
    private String mLocalTime = "--";

    @DatabaseField(columnName = "mTemperatureMetric")
    private String mTemperatureMetric = "--";
    @DatabaseField(columnName = "mTemperatureUS")
    private String mTemperatureUS = "--";

    @DatabaseField(columnName = "mFeelsLikeMetric")
    private String mFeelsLikeMetric = "--";
    @DatabaseField(columnName = "mFeelsLikeUS")
    private String mFeelsLikeUS = "--";

    @DatabaseField(columnName = "mWindMetric")
    private String mWindMetric = "--";
    @DatabaseField(columnName = "mWindUS")
    private String mWindUS = "--";

    @DatabaseField(columnName = "mWindChillMetric")
    private String mWindChillMetric = "--";
    @DatabaseField(columnName = "mWindChillUS")
    private String mWindChillUS = "--";

    @DatabaseField(columnName = "mWindGustMetric")
    private String mWindGustMetric = "--";
    @DatabaseField(columnName = "mWindGustUS")
    private String mWindGustUS = "--";

    @DatabaseField(columnName = "mVisibilityMetric")
    private String mVisibilityMetric = "--";
    @DatabaseField(columnName = "mVisibilityUS")
    private String mVisibilityUS = "--";

    @DatabaseField(columnName = "mPrecipMetric")
    private String mPrecipMetric = "--";
    @DatabaseField(columnName = "mPrecipUS")
    private String mPrecipUS = "--";

    @DatabaseField(columnName = "mPrecipNextHourMetric")
    private String mPrecipNextHourMetric = "--";
    @DatabaseField(columnName = "mPrecipNextHourUS")
    private String mPrecipNextHourUS = "--";

    @DatabaseField(columnName = "mPressureMetric")
    private String mPressureMetric = "--";
    @DatabaseField(columnName = "mPressureUS")
    private String mPressureUS = "--";

    @DatabaseField(columnName = "mDewPointMetric")
    private String mDewPointMetric = "--";
    @DatabaseField(columnName = "mDewPointUS")
    private String mDewPointUS = "--";

    @DatabaseField(columnName = "mHeatIndexMetric")
    private String mHeatIndexMetric = "--";
    @DatabaseField(columnName = "mHeatIndexUS")
    private String mHeatIndexUS = "--";

    @DatabaseField(columnName = "mSunrise")
    private String mSunrise = "--";

    @DatabaseField(columnName = "mSunset")
    private String mSunset = "--";

    @DatabaseField(columnName = "mIsNight")
    private boolean mIsNight = false;

    @DatabaseField(columnName = "mMoonPhase")
    private String mMoonPhase = "--";

    @DatabaseField(columnName = "mMoonIllumination")
    private String mMoonIllumination = "--";

    @DatabaseField(columnName = "mZMW")
    private String mZMW = "--";

    /**
     * Both coordinates read as 0 until set, which the type cannot tell apart from a real zero.
     */
    @DatabaseField(columnName = "mLat")
    private double mLat = 0;

    @DatabaseField(columnName = "mLng")
    private double mLng = 0;

    @DatabaseField(columnName = "mReloadDataOnFragment")
    private boolean mReloadDataOnFragment = false;

    /**
     * The current condition's name, a key of WeatherIcons.iconsByCondition (e.g. "partlycloudy").
     */
    private String mConditionCode = "";

    /**
     * Today's high and low, in both units like the other measurements.
     */
    private String mTemperatureHighMetric = "--";
    private String mTemperatureHighUS = "--";
    private String mTemperatureLowMetric = "--";
    private String mTemperatureLowUS = "--";

    /**
     * The feels-like temperature in °F as a number, for the hot/cold wallpaper; null when unknown.
     */
    private Double mFeelLikeF;

    /**
     * The moon phase's code (new, waxingCrescent, ... waningCrescent); mMoonPhase holds its text.
     */
    private String mMoonPhaseCode = "";

    /**
     * The provider the weather came from, as shown on the page (e.g. "Foreca").
     */
    private String mDataSource;

    private boolean mLastGeoCodingSuccess = false;
    /**
     * Typed as Object, so any value can be stored and callers must cast it back themselves.
     */
    private Object mAccuWeatherMetaData;

    /**
     * The wallpaper chosen for this location, whether the user picked it, and its theme.
     */
    private String mWallpaperId = "";
    public boolean mIsWallpaperOverride = false;
    private String mWallpaperTheme = "";
    public WDOImageMeta currentImageMetaData;

    /**
     * Selects which half of each metric/US field pair a unit-aware getter or setter uses.
     */
    public enum Units {
        METRIC, US
    }

    public String getCaption() {
        return caption;
    }

    public String getCaptionTitle() {
        return captionTitle;
    }

    public String getCelsius() {
        return mCelsius;
    }

    public String getCity() {
        return mCity;
    }

    public String getConditionIcon() {
        return mConditionIcon;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCurrentCondition() {
        return mCurrentCondition;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it change this
     * object.
     */
    public List<WeatherDataObjectDay> getDaysArray() {
        return mDaysArray;
    }

    /**
     * Any Units value other than METRIC, including null, selects the US field; the same rule holds
     * for every unit-aware getter below.
     */
    public String getDewPoint(Units system) {
        return system == Units.METRIC ? mDewPointMetric : mDewPointUS;
    }

    public String getFeelsLike(Units system) {
        return system == Units.METRIC ? mFeelsLikeMetric : mFeelsLikeUS;
    }

    public String getHeatIndex(Units system) {
        return system == Units.METRIC ? mHeatIndexMetric : mHeatIndexUS;
    }

    /**
     * May return null, because the field has no initial list.
     */
    public List<WeatherDataObjectHour> getHoursArrays() {
        return mHoursArrays;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public String getId() {
        return mId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the raw stored string, which isWeatherDataStale expects to be a millisecond count.
     */
    public String getLastRefeshed() {
        return mLastRefeshedTime;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getLocalTime() {
        return mLocalTime;
    }

    public int getMoonIcon() {
        return moonIcon;
    }

    public String getMoonIllumination() {
        return mMoonIllumination;
    }

    public String getMoonPhase() {
        return mMoonPhase;
    }

    public String getObservationLocation() {
        return mObservationLocation;
    }

    public String getObservationTime() {
        return mObservationTime;
    }

    public String getPrecip(Units system) {
        return system == Units.METRIC ? mPrecipMetric : mPrecipUS;
    }

    public String getPrecipNextHour(Units system) {
        return system == Units.METRIC ? mPrecipNextHourMetric : mPrecipNextHourUS;
    }

    public String getPressure(Units system) {
        return system == Units.METRIC ? mPressureMetric : mPressureUS;
    }

    public boolean getReloadDataOnFragmentFlag() {
        return mReloadDataOnFragment;
    }

    public String getState() {
        return mState;
    }

    public String getSunrise() {
        return mSunrise;
    }

    public String getSunset() {
        return mSunset;
    }

    public int getTableId() {
        return tableId;
    }

    public String getTemperature(Units system) {
        return system == Units.METRIC ? mTemperatureMetric : mTemperatureUS;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getUVIndex() {
        return mUVIndex;
    }

    public String getVisibility(Units system) {
        return system == Units.METRIC ? mVisibilityMetric : mVisibilityUS;
    }

    public int getWallpaperIndex() {
        return mWallpaperIndex;
    }

    /**
     * Null until setWeatherAlertsList is called; check isHasAlerts separately, since the two are
     * not kept in step.
     */
    public List<WeatherAlert> getWeatherAlertsList() {
        return weatherAlertsList;
    }

    public String getWind(Units system) {
        return system == Units.METRIC ? mWindMetric : mWindUS;
    }

    public String getWindChill(Units system) {
        return system == Units.METRIC ? mWindChillMetric : mWindChillUS;
    }

    public String getWindDir() {
        return mWindDir;
    }

    public String getWindGust(Units system) {
        return system == Units.METRIC ? mWindGustMetric : mWindGustUS;
    }

    public String getZMW() {
        return mZMW;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isDeleteButtonVisible() {
        return isDeleteButtonVisible;
    }

    public boolean isNight() {
        return mIsNight;
    }

    /**
     * Returns true only when the time since the stored refresh is strictly longer than the given
     * age in milliseconds; a refresh time in the future gives a negative difference and so false.
     */
    public boolean refreshTimeElapsed(long ageOfOldCacheMilliseconds) {
        boolean result = false;

        // Throws NumberFormatException when the stored string is null, empty or not a whole
        // number; isWeatherDataStale catches this case.
        long oldCacheTime = Long.parseLong(mLastRefeshedTime);
        Calendar currentDate = Calendar.getInstance();
        Calendar oldCacheDate = new GregorianCalendar();
        // The two Calendar objects only carry millisecond instants here, so the subtraction below
        // equals the current time in milliseconds minus the stored value.
        oldCacheDate.setTimeInMillis(oldCacheTime);

        // Example: stored 1,000,000, now 1,600,000, limit 600,000 gives a diff of 600,000, which
        // is not greater, so false; one millisecond later it returns true.
        long diff = currentDate.getTimeInMillis() - oldCacheDate.getTimeInMillis();

        if (diff > ageOfOldCacheMilliseconds) {
            result = true;
        }

        return result;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaptionTitle(String captionTitle) {
        this.captionTitle = captionTitle;
    }

    public void setCelsius(String celsius) {
        mCelsius = celsius;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setConditionIcon(String conditionIcon) {
        mConditionIcon = conditionIcon;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setCurrentCondition(String currentCondition) {
        mCurrentCondition = currentCondition;
    }

    /**
     * Keeps the given reference without copying; passing null makes getDaysArray return null.
     */
    public void setDaysArray(List<WeatherDataObjectDay> daysArray) {
        mDaysArray = daysArray;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setDeleteButtonVisible(boolean deleteButtonVisible) {
        isDeleteButtonVisible = deleteButtonVisible;
    }

    /**
     * Writes only the field for the given unit; METRIC selects the metric field and any other
     * value, null included, the US field, as in every unit-aware setter below.
     */
    public void setDewPoint(String dewpoint, Units system) {
        if (system == Units.METRIC) {
            mDewPointMetric = dewpoint;
        } else {
            mDewPointUS = dewpoint;
        }
    }

    public void setFeelsLike(String feelslike, Units system) {
        if (system == Units.METRIC) {
            mFeelsLikeMetric = feelslike;
        } else {
            mFeelsLikeUS = feelslike;
        }
    }

    /**
     * Does not touch weatherAlertsList; callers keep the flag and the list consistent themselves.
     */
    public void setHasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }

    public void setHeatIndex(String heatIndex, Units system) {
        if (system == Units.METRIC) {
            mHeatIndexMetric = heatIndex;
        } else {
            mHeatIndexUS = heatIndex;
        }
    }

    public void setHoursArrays(List<WeatherDataObjectHour> hoursArrays) {
        mHoursArrays = hoursArrays;
    }

    public void setHumidity(String humidity) {
        mHumidity = humidity;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The value must parse as a long in milliseconds, or isWeatherDataStale will treat the data as
     * stale.
     */
    public void setLastRefeshed(String lastRefeshed) {
        mLastRefeshedTime = lastRefeshed;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public void setLocalTime(String localTime) {
        mLocalTime = localTime;
    }

    public void setMoonIcon(int moonIcon) {
        this.moonIcon = moonIcon;
    }

    public void setMoonIllumination(String moonIllumination) {
        mMoonIllumination = moonIllumination;
    }

    public void setMoonPhase(String moonPhase) {
        mMoonPhase = moonPhase;
    }

    public void setNight(boolean night) {
        mIsNight = night;
    }

    public void setObservationLocation(String observationLocation) {
        mObservationLocation = observationLocation;
    }

    public void setObservationTime(String observationTime) {
        mObservationTime = observationTime;
    }

    public void setPrecip(String precip, Units system) {
        if (system == Units.METRIC) {
            mPrecipMetric = precip;
        } else {
            mPrecipUS = precip;
        }
    }

    public void setPrecipNextHour(String precipNextHour, Units system) {
        if (system == Units.METRIC) {
            mPrecipNextHourMetric = precipNextHour;
        } else {
            mPrecipNextHourUS = precipNextHour;
        }
    }

    public void setPressure(String pressure, Units system) {
        if (system == Units.METRIC) {
            mPressureMetric = pressure;
        } else {
            mPressureUS = pressure;
        }
    }

    public void setReloadDataOnFragmentFlag(boolean flag) {
        mReloadDataOnFragment = flag;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setSunrise(String sunrise) {
        mSunrise = sunrise;
    }

    public void setSunset(String sunset) {
        mSunset = sunset;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setTemperature(String temperature, Units system) {
        if (system == Units.METRIC) {
            mTemperatureMetric = temperature;
        } else {
            mTemperatureUS = temperature;
        }
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public void setUVIndex(String UVIndex) {
        mUVIndex = UVIndex;
    }

    public void setVisibility(String visibility, Units system) {
        if (system == Units.METRIC) {
            mVisibilityMetric = visibility;
        } else {
            mVisibilityUS = visibility;
        }
    }

    public void setWallpaperIndex(int wallpaperIndex) {
        mWallpaperIndex = wallpaperIndex;
    }

    public void setWeatherAlertsList(List<WeatherAlert> weatherAlertsList) {
        this.weatherAlertsList = weatherAlertsList;
    }

    public void setWind(String wind, Units system) {
        if (system == Units.METRIC) {
            mWindMetric = wind;
        } else {
            mWindUS = wind;
        }
    }

    public void setWindChill(String windChill, Units system) {
        if (system == Units.METRIC) {
            mWindChillMetric = windChill;
        } else {
            mWindChillUS = windChill;
        }
    }

    public void setWindDir(String windDir) {
        mWindDir = windDir;
    }

    public void setWindGust(String windGust, Units system) {
        if (system == Units.METRIC) {
            mWindGustMetric = windGust;
        } else {
            mWindGustUS = windGust;
        }
    }

    public void setZMW(String ZMW) {
        mZMW = ZMW;
    }

    public String getConditionCode() {
        return mConditionCode;
    }

    public void setConditionCode(String conditionCode) {
        mConditionCode = conditionCode;
    }

    public String getTemperatureHigh(Units system) {
        return system == Units.METRIC ? mTemperatureHighMetric : mTemperatureHighUS;
    }

    public void setTemperatureHigh(String temperature, Units system) {
        if (system == Units.METRIC) {
            mTemperatureHighMetric = temperature;
        } else {
            mTemperatureHighUS = temperature;
        }
    }

    public String getTemperatureLow(Units system) {
        return system == Units.METRIC ? mTemperatureLowMetric : mTemperatureLowUS;
    }

    public void setTemperatureLow(String temperature, Units system) {
        if (system == Units.METRIC) {
            mTemperatureLowMetric = temperature;
        } else {
            mTemperatureLowUS = temperature;
        }
    }

    /**
     * Returns a boxed Double that may be null, so unboxing it into a double throws
     * NullPointerException when the value is unknown.
     */
    public Double getFeelLikeF() {
        return mFeelLikeF;
    }

    public void setFeelLikeF(Double feelLikeF) {
        mFeelLikeF = feelLikeF;
    }

    public String getMoonPhaseCode() {
        return mMoonPhaseCode;
    }

    public void setMoonPhaseCode(String moonPhaseCode) {
        mMoonPhaseCode = moonPhaseCode;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public void setDataSource(String dataSource) {
        mDataSource = dataSource;
    }

    public boolean isLastGeoCodingSuccess() {
        return mLastGeoCodingSuccess;
    }

    public void setLastGeoCodingSuccess(boolean lastGeoCodingSuccess) {
        mLastGeoCodingSuccess = lastGeoCodingSuccess;
    }

    public Object getAccuWeatherMetaData() {
        return mAccuWeatherMetaData;
    }

    public void setAccuWeatherMetaData(Object accuWeatherMetaData) {
        mAccuWeatherMetaData = accuWeatherMetaData;
    }

    public String getWallpaperId() {
        return mWallpaperId;
    }

    public void setWallpaperId(String wallpaperId) {
        mWallpaperId = wallpaperId;
    }

    public boolean getIsWallpaperOverride() {
        return mIsWallpaperOverride;
    }

    public void setIsWallpaperOverride(boolean isWallpaperOverride) {
        mIsWallpaperOverride = isWallpaperOverride;
    }

    public String getWallpaperTheme() {
        return mWallpaperTheme;
    }

    public void setWallpaperTheme(String wallpaperTheme) {
        mWallpaperTheme = wallpaperTheme;
    }

    /**
     * Stale once the refresh interval (UserSettings.refreshInterval) has passed since the last
     * refresh, or when that time can't be read.
     */
    public boolean isWeatherDataStale(Context context) {
        try {
            // refreshInterval is handed over as the maximum age, so refreshTimeElapsed treats it
            // as milliseconds.
            return refreshTimeElapsed(UserSettings.getInstance(context).refreshInterval);
        } catch (NumberFormatException e) {
            // An unparseable refresh time is reported as stale instead of letting the exception
            // reach the caller.
            return true;
        }
    }
}
