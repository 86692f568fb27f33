package com.midavia.weatherapps.ui.croppicture;

/**
 * The photo being added, carried from the condition list through cropping to the sticker editor
 * that saves it into "my_theme".
 */
public class CropSelection {
    /** The condition (a key of my_theme's "Image Map") the photo is added to. */
    public static String selectedCondition;
    public static String themeId;
    /** "_" and the image's id, part of the saved file names. */
    public static String themeKey;
    public static String imageFileName;
    /** The colour of the temperature text drawn over the photo, each 0-255. */
    public static int textR = 255;
    public static int textG = 255;
    public static int textB = 255;
}
