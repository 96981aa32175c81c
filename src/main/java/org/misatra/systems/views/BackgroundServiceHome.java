package org.misatra.systems.views;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.misatra.systems.views.settings.SecretsForm;
import org.misatra.systems.views.settings.ServiceSettingsForm;
import org.misatra.systems.views.utils.GradientButton;

/**
 * The background service manager's main window: the "home" card and the settings wizard's
 * "settings" and "secrets" cards.
 */
public class BackgroundServiceHome extends JFrame {

    /** The folder that holds the service jars: the folder the manager runs in. */
    public static String installDir = System.getProperty("user.dir");

    public BackgroundServiceHome() {
        super("Background Service");
        CardLayout cardLayout = new CardLayout();
        JPanel mainPanel = new JPanel(cardLayout);
        JPanel home = new JPanel();
        JButton settingsButton = new GradientButton("Service Settings", new Color(0x17578F));
        settingsButton.addActionListener(e -> cardLayout.show(mainPanel, "settings"));
        home.add(settingsButton);
        mainPanel.add(home, "home");
        // The settings form loads the settings that the secrets card shows, so it comes first.
        ServiceSettingsForm settingsForm = new ServiceSettingsForm();
        settingsForm.setMainFrame(this);
        settingsForm.addSettingsPanel(cardLayout, mainPanel);
        SecretsForm secretsForm = new SecretsForm();
        secretsForm.setMainFrame(this);
        secretsForm.addSecretsPanel(cardLayout, mainPanel);
        add(mainPanel);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(640, 480);
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new BackgroundServiceHome().setVisible(true));
    }
}
