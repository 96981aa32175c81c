package elvitia.statics;

import java.time.ZonedDateTime;

/**
 * The reporting user's profile: id, time zone, the start of the daily reporting period, the style.
 */
public class ProfileHelper {
    public static int myID = 1;

    /** The time zone offset of this computer, e.g. "-05:00". */
    public static String getTimeZone() {
        return ZonedDateTime.now().getOffset().getId().replace("Z", "+00:00");
    }

    /** The time of day ("HH:mm:ss") the daily reporting period starts at. */
    public static String getPeriodStart() {
        return "00:00:00";
    }

    public static String getStyle() {
        return ProfileHelper.class.getResource("/elvitia/resource/style.css").toExternalForm();
    }
}
