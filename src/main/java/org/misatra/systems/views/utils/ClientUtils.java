/*
 * Static helpers for the client: ISO 8601 date conversion, required-field checks on a
 * ServiceSettingsDTO, Jackson persistence of objects as JSON files under the ProgramData folder,
 * and shortening of error messages for display. writeToJsonFile and readFromJsonFile both reject a
 * path without the .json suffix, then create any missing folders and an empty file. Because of
 * that, reading a path that did not exist yields null rather than an exception.
 */
package org.misatra.systems.views.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

import org.misatra.systems.dto.ServiceSettingsDTO;

public class ClientUtils {

    /**
     * Read once at class load from the ProgramData environment variable; if it is unset the value
     * is null and the paths below start with the text null.
     */
    private static final String commonAppData = System.getenv("ProgramData");

    /**
     * Backslash separators make these Windows paths; all three share the Misatra\data folder,
     * which createFileIfNotExists builds on first use.
     */
    public static final String MICRO_LAN_JSON = commonAppData + "\\Misatra\\data\\micro-lan.json";
    public static final String SERVICE_SETTINGS_JSON = commonAppData + "\\Misatra\\data\\service-settings.json";
    public static final String USER_PROMPTS_JSON = commonAppData + "\\Misatra\\data\\user-prompts.json";

    /**
     * Converts a {@link Date} object to an ISO 8601 formatted string with the local
     * system's time zone offset.
     * <p>
     * The returned string follows the pattern {@code yyyy-MM-dd'T'HH:mm:ssXXX},
     * where {@code XXX} represents the time zone offset (e.g., +03:00).
     * </p>
     *
     * @param date the {@link Date} to format (must not be {@code null})
     * @return a {@link String} in ISO 8601 format with timezone offset
     *
     * @throws NullPointerException if {@code date} is {@code null}
     */
    public static String getIsoFormatDate(Date date) {
        // Built per call because a SimpleDateFormat holds mutable state and cannot be shared
        // across threads; XXX prints Z for a zero offset and, for example, +03:00 otherwise.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        isoFormat.setTimeZone(TimeZone.getDefault()); // Keep local system time zone
        return isoFormat.format(date);
    }

    /**
     * Keeps the wall-clock time written in the string's own offset and drops the offset, with no
     * shift to local time; input without an offset makes parse throw DateTimeParseException.
     */
    public static String changeIsoToHrFormat(String isoDate) {
        OffsetDateTime odt = OffsetDateTime.parse(isoDate);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return odt.format(formatter);
    }

    /**
     * Goes through the Instant, so the offset only locates the absolute moment; this reverses
     * getIsoFormatDate, though that output has whole seconds only, so milliseconds are lost on a
     * round trip.
     */
    public static Date fromIsoToDate(String isoDate) {
        OffsetDateTime odt = OffsetDateTime.parse(isoDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        return Date.from(odt.toInstant());
    }

    /**
     * The email format check runs last, after hasText on the same value.
     */
    public static void validateServiceSettings(ServiceSettingsDTO serviceSettings) throws Exception {
        Validate.notNull(serviceSettings, "Service Settings is cannot be null!");
        Validate.hasText(serviceSettings.getMicroLanName(), "Organization name is required!");
        Validate.hasText(serviceSettings.getBasePath(), "Api Base URL is required!");
        Validate.hasText(serviceSettings.getMiddlewareUrl(), "Middleware URL is required!");
        Validate.hasText(serviceSettings.getEmail(), "Email is required!");
        Validate.isValidEmail(serviceSettings.getEmail());
    }

    public static void validateSecrets(ServiceSettingsDTO serviceSettings) throws Exception {
        Validate.notNull(serviceSettings, "Service Settings is cannot be null!");
        Validate.hasText(serviceSettings.getAppKey(), "Api Key is required!");
        Validate.hasText(serviceSettings.getAppSecret(), "Api Secret is required!");
    }

    /**
     * The extension check comes first, so a bad path creates no folders; a default ObjectMapper
     * then replaces the file's whole content with compact JSON.
     */
    public static void writeToJsonFile(Object object, String filePath) throws Exception {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        createFileIfNotExists(file);

        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(file, object);
    }

    public static <T> T readFromJsonFile(String filePath, Class<T> klass) throws Exception {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        // createFileIfNotExists returns true only when it has just made the file, which is then
        // empty; both that case and a zero-length existing file return null instead of handing
        // Jackson no content.
        if (!createFileIfNotExists(file) && file.length() > 0) {

            ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
            mapper.addMixIn(klass, IgnoreMethodsMixin.class);
            return mapper.readValue(file, klass);
        }
        return null;
    }

    public static void validateIsJsonFile(String filePath) throws Exception {
        // The suffix test is case-sensitive, so a path ending in .JSON is rejected; a null path
        // throws NullPointerException.
        if (!filePath.endsWith(".json"))
            throw new Exception("The file path should be `json` format");
    }

    /**
     * True only when this call created the file; false when it already existed. The mkdirs result
     * is ignored, so if the folder cannot be made, createNewFile throws IOException.
     */
    private static boolean createFileIfNotExists(File file) throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        if (!file.exists()) {
            return file.createNewFile();
        }

        return false;
    }

    public static String getFormattedMessage(Exception e) {
        return getFormattedMessage(e.getMessage());
    }

    /**
     * Caps display text at 100 characters: a 150-character message becomes its first 100
     * characters plus three dots, and a null message, which getMessage can return, becomes empty.
     */
    public static String getFormattedMessage(String message) {
        return message == null ? ""
                : message.length() > 100 ? message.substring(0, 100) + "..." : message;
    }

}
