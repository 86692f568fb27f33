package com.midavia.weatherapps.utils;

import android.content.res.Resources;

/**
 * The size of one photo cell in the four-column thumbnail grid: a quarter of the screen's width,
 * in the 9:16 shape photos are cropped to.
 */
public class ScreenSize {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
    public static int height = width * 16 / 9;
}
