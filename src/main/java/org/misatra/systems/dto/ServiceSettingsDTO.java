/*
 * A plain bean for the background service's settings, with one getter and setter pair per field,
 * so a property-based JSON mapper can fill it and write it back by field name.
 */
package org.misatra.systems.dto;

/**
 * The background service's settings, kept in service-settings.json: the local server's web URL,
 * the API gateway's base path, key and secret, the organization, its e-mail and the middleware.
 */
public class ServiceSettingsDTO {

    /**
     * Every field starts null and stays null until its setter or a reader fills it, and no setter
     * checks, trims or defaults its value.
     */
    private String appKey;
    private String appSecret;
    private String microLanName;
    private String email;
    private String basePath;
    private String middlewareUrl;
    private String artemisWebUrl;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getMicroLanName() {
        return microLanName;
    }

    public void setMicroLanName(String microLanName) {
        this.microLanName = microLanName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getMiddlewareUrl() {
        return middlewareUrl;
    }

    public void setMiddlewareUrl(String middlewareUrl) {
        this.middlewareUrl = middlewareUrl;
    }

    public String getArtemisWebUrl() {
        return artemisWebUrl;
    }

    public void setArtemisWebUrl(String artemisWebUrl) {
        this.artemisWebUrl = artemisWebUrl;
    }
}
