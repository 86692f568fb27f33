package app.theme;

/**
 * The fields of one image in the theme JSON (my_theme.Images), with the values an empty image
 * slot starts with: white text, fully opaque, no file yet.
 */
public abstract class JsonKeys {

    public static final String TEXT_RED_KEY = "TEXT R";
    public static final String TEXT_GREEN_KEY = "TEXT G";
    public static final String TEXT_BLUE_KEY = "TEXT B";
    public static final String TEXT_ALPHA_KEY = "Text Alpha";
    public static final String DOWNLOADED_KEY = "Downloaded";
    public static final String HIGH_RES_AVAILABLE_KEY = "High Res Available";
    public static final String DESCRIPTION_KEY = "Description";
    public static final String IMAGE_FILE_NAME_KEY = "Image File Name";

    public static final int TEXT_RED_DEFAULT = 255;
    public static final int TEXT_GREEN_DEFAULT = 255;
    public static final int TEXT_BLUE_DEFAULT = 255;
    public static final double TEXT_ALPHA_DEFAULT = 1.0;
    public static final boolean DOWNLOADED_DEFAULT = false;
    public static final boolean HIGH_RES_AVAILABLE_DEFAULT = false;
    public static final String DESCRIPTION_DEFAULT = "";
    public static final String IMAGE_FILE_NAME_DEFAULT = "";
}
