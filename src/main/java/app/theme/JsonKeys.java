package app.theme;

/**
 * The fields of one image in the theme JSON (my_theme.Images), with the values an empty image
 * slot starts with: white text, fully opaque, no file yet.
 */
public abstract class JsonKeys {

    public static final String FIRST_IMAGE_KEY = "TEXT R";
    public static final String SECOND_IMAGE_KEY = "TEXT G";
    public static final String THIRD_IMAGE_KEY = "TEXT B";
    public static final String FOURTH_IMAGE_KEY = "Text Alpha";
    public static final String FIFTH_IMAGE_KEY = "Downloaded";
    public static final String SIXTH_IMAGE_KEY = "High Res Available";
    public static final String SEVENTH_IMAGE_KEY = "Description";
    public static final String EIGHTH_IMAGE_KEY = "Image File Name";

    public static final int FIRST_IMAGE_DEFAULT = 255;
    public static final int SECOND_IMAGE_DEFAULT = 255;
    public static final int THIRD_IMAGE_DEFAULT = 255;
    public static final double FOURTH_IMAGE_DEFAULT = 1.0;
    public static final boolean FIFTH_IMAGE_DEFAULT = false;
    public static final boolean SIXTH_IMAGE_DEFAULT = false;
    public static final String SEVENTH_IMAGE_DEFAULT = "";
    public static final String EIGHTH_IMAGE_DEFAULT = "";
}
