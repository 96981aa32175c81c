/*
 * Static holder for the settings loaded from the JSON file, plus the username and password typed
 * on the settings card.
 */
package org.misatra.systems.views.settings;

import org.misatra.systems.dto.ServiceSettingsDTO;
import org.misatra.systems.views.utils.ClientUtils;

public class SettingsContainer {

    public static String username;
    public static String password;

    private static ServiceSettingsDTO serviceSettingsDTO;

    public static void init(){
        try {
            serviceSettingsDTO = ClientUtils.readFromJsonFile(ClientUtils.SERVICE_SETTINGS_JSON, ServiceSettingsDTO.class);
        }catch (Exception e){
            System.out.println("Failed to read settings: "+ e.getMessage());
        }
        // A failed read and a null result both fall back to empty settings, so the getter returns
        // non-null after init; before init, it returns null.
        if (serviceSettingsDTO == null){
            serviceSettingsDTO = new ServiceSettingsDTO();
        }
    }

    public static ServiceSettingsDTO getServiceSettingsDTO() {
        return serviceSettingsDTO;
    }
}
