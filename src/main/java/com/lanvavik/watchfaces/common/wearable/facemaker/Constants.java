package com.lanvavik.watchfaces.common.wearable.facemaker;

/**
 * Constant holder only; nothing here is ever instantiated.
 */
public class Constants {


    //The paths that this watch face uses for all it's data
    public static final String DATA_PATH_CONFIG_DATA = "/config_data/";
    public static final String DATA_KEY_FACE_MODEL = "/face_model";


    //TODO these won't fit here. They should be moved into the facemaker theme somehow
    public static final String PREF_KEY_ENABLE_NOTIFICATIONS = "enable_notifications_key";
    public static final String PREF_KEY_BUTTON_DATA = "button_data_key";
    public static final String PREF_KEY_BUTTON_STYLES = "button_styles_key";


    /**
     * Fixed at build time, so screenshot behaviour can only be turned on by editing this value.
     */
    public static final boolean MAKE_SCREENSHOTS = false;

    /**
     * This names the shared preferences file itself, not a key inside it.
     */
    public static final String PREFERENCES_HERO = "hero"; //shared preferences file

}
