/*
 * First card of the settings wizard: collects a username, a password and a local host URL, and
 * checks the credentials against whichever plan service jar is installed. Only after that check
 * passes does it store them and move to the "secrets" card. The URL goes onto the shared settings
 * object from SettingsContainer, while the username and password go to that class's static fields,
 * which prefill this card when it is built. Cancel disposes of the window and opens a new home
 * window. A separate static routine, run from main, replays HTTP requests described in JSON files
 * and prints what comes back.
 */
package org.misatra.systems.views.settings;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.misatra.systems.auth.ArtemisAuth;
import org.misatra.systems.auth.BioTimeAuth;
import org.misatra.systems.dto.ServiceSettingsDTO;
import org.misatra.systems.views.BackgroundServiceHome;
import org.misatra.systems.views.utils.ClientUtils;
import org.misatra.systems.views.utils.GradientButton;
import org.misatra.systems.views.utils.InternetConnectivityUtils;
import org.misatra.systems.views.utils.SwingUiUtils;

public class ServiceSettingsForm extends GenericForm {

    private JTextField artemisWebUrlField, usernameField, passwordField;

    public ServiceSettingsForm(){
        this.initComponents();
    }

    /**
     * Runs once from the GenericForm constructor and again from this class's constructor; each run
     * re-reads the settings file and replaces the shared object.
     */
    public void initComponents(){
        SettingsContainer.init();
    }

    public JPanel addSettingsPanel(CardLayout cardLayout, JPanel mainPanel){
        try {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(Color.WHITE);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(10, 0, 10, 0);
            gbc.anchor = GridBagConstraints.WEST;

            ServiceSettingsDTO settings = SettingsContainer.getServiceSettingsDTO();

            // Prefilled from SettingsContainer's static fields, which are null until something
            // assigns them, such as a successful Next.
            usernameField = SwingUiUtils.addFieldToFrame(this,"Username", SettingsContainer.username, panel, gbc);
            passwordField = SwingUiUtils.addFieldToFrame(this,"Password", SettingsContainer.password, panel, gbc);
            artemisWebUrlField = SwingUiUtils.addFieldToFrame(this, "Local Host URL", settings.getArtemisWebUrl(), panel, gbc);

            JButton saveButton = new GradientButton("Next", new Color(0x318F17));
            gbc.gridx = 1;
            gbc.gridy = ++gridY;
            gbc.anchor = GridBagConstraints.EAST;
            panel.add(saveButton, gbc);

            JButton cancelBtn = new GradientButton("Cancel", new Color(204, 0, 0));
            gbc.gridx = 0;
            gbc.gridy = gridY;
            gbc.anchor = GridBagConstraints.LAST_LINE_START;
            panel.add(cancelBtn, gbc);

            // Registered as "settings", the card name that SecretsForm's Back button returns to.
            mainPanel.add(panel, "settings");

            cancelBtn.addActionListener(this::backToHomePage);
            saveButton.addActionListener(e -> this.recordServiceSettings(cardLayout, mainPanel));

            return panel;
        }catch (Exception e){
            String message = ClientUtils.getFormattedMessage(e);
            System.out.println("ERROR: Failure while adding settings panel: "+ message);
        }
        return new JPanel();
    }

    /**
     * The URL and the credentials are kept only after the credentials check passes; username and
     * password stay in SettingsContainer, not on the settings object. Nothing is written to file
     * here; that happens on the secrets card.
     */
    private void recordServiceSettings(CardLayout cardLayout, JPanel mainPanel){
        try {

            ServiceSettingsDTO settings = SettingsContainer.getServiceSettingsDTO();
            String username = SwingUiUtils.trimmedJField(usernameField);
            String password = SwingUiUtils.trimmedJField(passwordField);
            String artemisWebUrl = SwingUiUtils.trimmedJField(artemisWebUrlField);

            // Throws on a rejected login or when no service jar is found, so none of the
            // assignments below run and the previous values stay.
            this.verifyCredentials(username, password, artemisWebUrl);

            settings.setArtemisWebUrl(artemisWebUrl);
            SettingsContainer.username = username;
            SettingsContainer.password = password;
            // The returned listener is fired at once; its lambda ignores the event, so passing
            // null works.
            openSecretsForm(cardLayout, mainPanel, null).actionPerformed(null);
        } catch (Exception ex){
            String message = ClientUtils.getFormattedMessage(ex);
            SwingUiUtils.launchPopUp(mainFrame,"Action Failed", message);
            System.out.println("ERROR: Failed to save create settings: " + message);
        }
    }

    /**
     * Chooses the login check by which jar sits in the install directory; the HIK jar is tested
     * first, so when both exist only ArtemisAuth is tried. A false login result and a missing pair
     * of jars both surface as exceptions whose message becomes the popup text.
     */
    private void verifyCredentials(String username, String password, String artemisWebUrl) throws Exception {
        File hikJarFile = new File(BackgroundServiceHome.installDir, "vhik-plan-service.jar");
        File bioTimeJarFile = new File(BackgroundServiceHome.installDir,"zkbio-time-plan-service.jar");

        if (hikJarFile.exists() && hikJarFile.isFile()) {
            if (!ArtemisAuth.autoLogin(username, password, artemisWebUrl)) {
                throw new Exception("Incorrect user name or password.");
            }
        } else  if (bioTimeJarFile.exists() && bioTimeJarFile.isFile()) {
            if(!BioTimeAuth.autoLogin(username, password, artemisWebUrl)){
                throw new Exception("Incorrect user name or password.");
            }
        } else {
            throw new Exception("Neither HIK Vision nor BioTime Service is currently installed.");
        }
    }


    /**
     * Loads a request description from a path relative to the working directory and sends its
     * parameters as the request body. It prints the cookies, the status and the body, and if any
     * cookies came back, sends them to the URL in a second JSON file and prints that response line
     * by line.
     */
    private static void validateSecretsAccess(String username, String password) {
        try {
            JSONObject hikLoginJson = getJSONObjectFromFile("json/zkteco/zkteco-fetch-departments.json");

            String urlParameters = extractParameters(hikLoginJson);
            // The body encoding comes from the "character-set" entry; an unknown name throws and
            // ends in the catch below.
            byte[] postData = urlParameters.getBytes(hikLoginJson.getString("character-set"));

            URL loginUrl = new URL(hikLoginJson.getString("url"));
            HttpURLConnection connection = (HttpURLConnection) loginUrl.openConnection();
            connection.setRequestMethod(hikLoginJson.getString("method"));
            connection.setDoOutput(hikLoginJson.getBoolean("do-output"));
            extractAndAppendHeaders(connection, hikLoginJson);

            // Writing the body through getOutputStream needs do-output to be true in the JSON;
            // otherwise HttpURLConnection throws here.
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(postData);
            }

            // Null when the response sets no cookie, in which case the second request is skipped.
            List<String> cookies = connection.getHeaderFields().get("Set-Cookie");

            System.out.println("Cookies: " + cookies);
            System.out.println("Response Code: " + connection.getResponseCode());

            StringBuilder output = new StringBuilder();
            // For an error status, getInputStream throws an IOException, so the body is not
            // printed and the cookie step is skipped.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    output.append(inputLine);
                }
            }
            System.out.println("Output: " + output);

            // Handle cookies and second API call
            if (cookies != null && !cookies.isEmpty()) {
                String cookieString = String.join("; ", cookies);

                JSONObject hikProtectedJson = getJSONObjectFromFile("json/hik-protected-api-content.json");

                URL secondApiUrl = new URL(hikProtectedJson.getString("url"));
                HttpURLConnection secondApiConnection = (HttpURLConnection) secondApiUrl.openConnection();
                extractAndAppendHeaders(secondApiConnection, hikProtectedJson);
                secondApiConnection.setRequestProperty("Cookie", cookieString);

                // No method is set, so this second request uses HttpURLConnection's default GET.
                BufferedReader reader = new BufferedReader(new InputStreamReader(secondApiConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                reader.close();
            }

        } catch (Exception e) {
            // Every failure is only printed; the method returns nothing either way.
            e.printStackTrace();
        }
    }

    private static JSONObject getJSONObjectFromFile(String filePath) throws IOException {
        // Decoded with the platform default charset; a missing file throws NoSuchFileException,
        // which is an IOException.
        String content = new String(Files.readAllBytes(Paths.get(filePath)));
        return new JSONObject(content);
    }

    /**
     * Each key in the optional "properties" object becomes a request header with its string value;
     * with no such key, the connection is left unchanged.
     */
    private static void extractAndAppendHeaders(HttpURLConnection connection, JSONObject jsonObject){
         executeIfKeyExists("properties", jsonObject, new Runnable() {
            @Override
            public void run() {
                JSONObject propertiesJson = jsonObject.getJSONObject("properties");
                Iterator<String> keysIter = propertiesJson.keys();
                while (keysIter.hasNext()) {
                    String paramKey = keysIter.next();
                    connection.setRequestProperty(paramKey, propertiesJson.getString(paramKey));
                }
            }
        });
    }

    /**
     * Joins only the values of the optional "parameters" object with "&" and writes no keys:
     * values "user=a" and "pwd=b" give "user=a&pwd=b". The order follows the JSONObject key
     * iterator, which does not promise file order. With no "parameters" key, the result is an
     * empty string and so an empty body.
     */
    private static String extractParameters(JSONObject jsonObject){
        StringBuilder params = new StringBuilder();

        executeIfKeyExists("parameters", jsonObject, new Runnable() {
            @Override
            public void run() {
                JSONObject parameterJson = jsonObject.getJSONObject("parameters");
                Iterator<String> keysIter = parameterJson.keys();
                while (keysIter.hasNext()){
                    String paramKey = keysIter.next();
                    // The separator goes before every value except the first, so there is no
                    // leading or trailing "&".
                    if (params.length() > 0) {
                        params.append("&").append(parameterJson.get(paramKey));
                    } else {
                        params.append(parameterJson.get(paramKey));
                    }
                }
            }
        });
        return params.toString();
    }

    /**
     * Runs the action only when the key is present, so a missing optional section is skipped
     * instead of making getJSONObject throw.
     */
    private static void executeIfKeyExists(String key, JSONObject jsonObject, Runnable runnable) {
        if (jsonObject.has(key)) {
            runnable.run();
        }
    }

    /**
     * Standalone entry point that runs the request replay with null credentials, outside any
     * window.
     */
    public static void main(String[] args) {
        validateSecretsAccess(null, null);
    }

    private ActionListener openSecretsForm(CardLayout cardLayout, JPanel mainPanel, JPanel titlePanel) {
        // The connectivity check starts when this method is called, not when the returned listener
        // fires.
        InternetConnectivityUtils.triggerInternetConnCheck();
        return e -> cardLayout.show(mainPanel, "secrets");
    }

    /**
     * Closes the window that hosts the wizard and opens a fresh home window, dropping unsaved
     * input.
     */
    private void backToHomePage(ActionEvent e) {
        // Deferred to the event thread, so the frame is disposed only after the current click has
        // been handled. mainFrame must have been set through setMainFrame, or the dispose call
        // throws.
        SwingUtilities.invokeLater(() -> {
            mainFrame.dispose();
            BackgroundServiceHome backgroundServiceHome = new BackgroundServiceHome();
            backgroundServiceHome.setVisible(true);
        });
    }


}
