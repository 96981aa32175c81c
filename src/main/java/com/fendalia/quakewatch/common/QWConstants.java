package com.fendalia.quakewatch.common;

import com.fendalia.util.StringConstants;

import java.awt.Color;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Common constants used by QuakeWatch program classes.
 */
public interface QWConstants extends StringConstants
{
    /** Program-version string constant. */
    public static final String PROGRAM_VERSION = "3.15.070";

    /** Minimum java version. */
    public static final String MIN_JAVA_VERSION = "11";

    /** Default time zone. */
    public static final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("UTC");

    /** String used for sizing the data source display. */
    public static final String DATA_SOURCE_SIZING_STRING =
                                    "United States National Seismic Network";

    /** Font size. */
    public static final int FONT_SIZE = 14;

    /** Dir name for configuration files. */
    public static final String CONF_DIR_NAME = "conf";

    /** Dir name for log files. */
    public static final String LOG_DIR_NAME = "log";

    /** Name of system property for 'java.home'. */
    public static final String SYS_PROP_KEY_JAVA_HOME = "java.home";

    /** Name of system property for 'user.home'. */
    public static final String SYS_PROP_KEY_USER_HOME = "user.home";

    /** Name of system property for locating the QuakeWatch base URL. */
    public static final String SYS_PROP_KEY_QWBASEURL = "QWBASEURL";

    /** Name of system property for locating the event input file. */
    public static final String SYS_PROP_KEY_EVENT_INPUT = "EVENT_INPUT";

    /** Name of system property for saving the event output file. */
    public static final String SYS_PROP_KEY_EVENT_OUTPUT = "EVENT_OUTPUT";

    /** Name of system property for specifying QuakeWatch SignalR URL. */
    public static final String SYS_PROP_KEY_SIGNALR_URL = "SIGNALR_URL";

    /** GeoJSON features key. */
    public static final String KEY_FEATURES = "features";

    /** GeoJSON feature key. */
    public static final String KEY_FEATURE = "feature";

    /** GeoJSON type key. */
    public static final String KEY_TYPE = "type";

    /** GeoJSON feature type value. */
    public static final String TYPE_FEATURE = "Feature";

    /** GeoJSON feature collection type value. */
    public static final String TYPE_FEATURE_COLLECTION = "FeatureCollection";

    /** Southern hemisphere string constant. */
    public static final String S_STR = "S";

    /** Northern hemisphere string constant. */
    public static final String N_STR = "N";

    /** Eastern hemisphere string constant. */
    public static final String E_STR = "E";

    /** Western hemisphere string constant. */
    public static final String W_STR = "W";

    /** Text for displaying no selection. */
    public final static String NONE_BUTTON_TEXT = "<none>";

    /** String constant to indicate no value. */
    public static final String NO_VALUE_STR = "??";

    /** No date represented as milliseconds. */
    public static final long NO_DATE = 0L;

    /** UTC time zone. */
    public static final ZoneOffset UTC = ZoneOffset.UTC;

    /** No UTC instant. */
    public static final Instant NO_INSTANT = Instant.ofEpochMilli(NO_DATE);

    /** Tsunami button label text */
    public static final String TSUNAMI_BUTTON_TEXT = "Tsunami";

    /** ShakeMap button label text */
    public static final String SHAKEMAP_BUTTON_TEXT = "ShakeMap";

    /** Products button label text */
    public static final String PRODUCTS_BUTTON_TEXT = "Products";

    /** Text for connected status line. */
    public static final String CONNECTED_TEXT = "Connected";

    /** Text for not connected status line. */
    public static final String NOT_CONNECTED_TEXT = "Not connected";

    /** Text for loaded events status line. */
    public static final String LOADED_EVENTS_TEXT = "Loaded events";

    /** Text for receiving push notifications status line. */
    public static final String RECEIVING_PUSH_NOTIFICATIONS_TEXT = "Receiving push notifications";

    /** Text for polling events status line. */
    public static final String POLLING_EVENTS_TEXT = "Polling events";

    /** Text for loading events status line. */
    public static final String LOADING_EVENTS_TEXT = "Loading events...";

    /** Text for upgrade program status line. */
    public static final String UPDATE_PROGRAM_TEXT = "Update this program";

    /** Text for could not download default configuration status line. */
    public static final String COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION_TEXT = "Could not download default configuration";

    /** Text for could not read events status line. */
    public static final String COULD_NOT_READ_EVENTS_TEXT = "Could not read events";

    /** Color for loading events status line. */
    public static final Color LOADING_EVENTS_COLOR = Color.yellow;

    /** Color for not connected status line. */
    public static final Color NOT_CONNECTED_COLOR = Color.red;

    /** Color for connected and polling for events status line. */
    public static final Color POLLING_COLOR = Color.blue;

    /** Color for SignalR connected and receiving push notifications status line. */
    public static final Color RECEIVING_PUSH_NOTIFICATIONS_COLOR = Color.green;

    /** Value formatting string for one decimal place. */
    public static final String FMT_ONE = "%.1f";

    /** Value formatting string for three decimal places. */
    public static final String FMT_THREE = "%.3f";
}
