/*
 * Builds the card where the access key, secret, organization name, email and API base URL are
 * edited, prefilled from the shared settings object in SettingsContainer. addSecretsPanel
 * registers the card as "secrets" and wires its buttons. Save copies the trimmed field values into
 * that same shared object, validates it, writes it to the settings JSON file and switches to the
 * "home" card, while Back returns to the "settings" card. The field references are set only by
 * addSecretsPanel, so it must run before Save can work.
 */
package org.misatra.systems.views.settings;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.misatra.systems.dto.ServiceSettingsDTO;
import org.misatra.systems.views.utils.ClientUtils;
import org.misatra.systems.views.utils.GradientButton;
import org.misatra.systems.views.utils.SwingUiUtils;

public class SecretsForm extends GenericForm {

    private JTextField accessKeyField, accessSecretField, artemisBaseUrlField, middlewareUrlField, organizationNameField, emailField;

    public SecretsForm(){
        this.initComponents();
    }

    public void initComponents() {}

    public JPanel addSecretsPanel(CardLayout cardLayout, JPanel mainPanel){
        try {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(Color.WHITE);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(10, 0, 10, 0);
            gbc.anchor = GridBagConstraints.WEST;

            // Read fresh on each build; if SettingsContainer.init has not run, this is null and
            // the first getter call lands in the catch below.
            ServiceSettingsDTO settings = SettingsContainer.getServiceSettingsDTO();

            accessKeyField = SwingUiUtils.addFieldToFrame(this,"Access Key", settings.getAppKey(), panel, gbc);
            accessSecretField = SwingUiUtils.addFieldToFrame(this,"Access Secret", settings.getAppSecret(), panel, gbc);
            organizationNameField = SwingUiUtils.addFieldToFrame(this, "Organization Name", settings.getMicroLanName(), panel, gbc);
            emailField = SwingUiUtils.addFieldToFrame(this, "Email", settings.getEmail(), panel, gbc);
            artemisBaseUrlField = SwingUiUtils.addFieldToFrame(this,"API Base URL", settings.getBasePath(), panel, gbc);

            JButton saveButton = new GradientButton("Save", new Color(0x17578F));
            gbc.gridx = 1;
            // The buttons go one row past the last counted row; Back reuses the same gridY, so
            // both sit on that row.
            gbc.gridy = ++gridY;
            gbc.anchor = GridBagConstraints.EAST;
            panel.add(saveButton, gbc);

            JButton cancelBtn = new GradientButton("Back", new Color(0x676B6C));
            gbc.gridx = 0;
            gbc.gridy = gridY;
            gbc.anchor = GridBagConstraints.LAST_LINE_START;
            panel.add(cancelBtn, gbc);

            // The name must match what the other card shows; ServiceSettingsForm switches to
            // "secrets" after the credentials pass.
            mainPanel.add(panel, "secrets");

            cancelBtn.addActionListener(e -> cardLayout.show(mainPanel, "settings"));
            saveButton.addActionListener(e -> this.saveServiceSettingsToFile(cardLayout, mainPanel));

            return panel;
        }catch (Exception e){
            String message = ClientUtils.getFormattedMessage(e);
            System.out.println("ERROR: Failure while adding settings panel: "+ message);
        }
        // Any failure while building still hands the caller an empty panel, which was never added
        // to mainPanel.
        return new JPanel();
    }

    private void saveServiceSettingsToFile(CardLayout cardLayout, JPanel mainPanel) {
        try {
            String artemisBaseUrl = SwingUiUtils.trimmedJField(artemisBaseUrlField);
            String organizationName = SwingUiUtils.trimmedJField(organizationNameField);
            String email = SwingUiUtils.trimmedJField(emailField);
            String appKey = SwingUiUtils.trimmedJField(accessKeyField);
            String appSecret = SwingUiUtils.trimmedJField(accessSecretField);

            // Values are set on the shared object before validation, so a failed check still
            // leaves them in memory for later reads.
            ServiceSettingsDTO settings = SettingsContainer.getServiceSettingsDTO();
            settings.setBasePath(artemisBaseUrl);
            // Fixed value, not taken from any field.
            settings.setMiddlewareUrl("https://biometrics.service.example");
            settings.setMicroLanName(organizationName);
            settings.setEmail(email);
            settings.setAppKey(appKey);
            settings.setAppSecret(appSecret);

            // If either check throws, the file write is skipped and control lands in the general
            // catch with its popup.
            ClientUtils.validateServiceSettings(settings);
            ClientUtils.validateSecrets(settings);

            ClientUtils.writeToJsonFile(settings, ClientUtils.SERVICE_SETTINGS_JSON);
            SwingUiUtils.launchPopUp(mainFrame,"Message","Settings saved successfully!");
            cardLayout.show(mainPanel, "home");
        } catch (IOException ex) {
            SwingUiUtils.launchPopUp(mainFrame,"Failure","Failed to save hikSettings: " + ex.getMessage());
        } catch (Exception ex){
            String message = ClientUtils.getFormattedMessage(ex);
            SwingUiUtils.launchPopUp(mainFrame,"Failure","Action Failed: " + message);
            System.out.println("ERROR: Failed to save hikSettings: " + message);
        }

    }
}
