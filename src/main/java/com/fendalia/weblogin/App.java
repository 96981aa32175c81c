package com.fendalia.weblogin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Class App simply provides basic information about the library.
 */
public class App {

    /**
     * Gets the package name.
     * @return the package name
     */
    public static String getName() {
        // This is the package of App, the same value that main prints as the name.
        return (App.class.getPackage().getName());
    }

    /**
     * Gets the version of the library or null.
     * @return the version of the library or null.
     */
    public static String getVersion() {
        // get version if available from manifest
        String version = null;
        try {
            // The manifest's Implementation-Version is tried first. A missing value or any
            // exception leaves null, so the resource lookup below is used.
            version = App.class.getPackage().getImplementationVersion();
        } catch (Exception e) {
            version = null;
        }
        // get version from resource if unable to get version from manifest
        if (version == null) {
            try {
                // Any failure here, including a missing resource, yields a null version instead of
                // an exception.
                final Properties props = loadProperties(new Properties());
                version = props.getProperty("version");
            } catch (Exception e) {
                version = null;
            }
        }
        return (version);
    }

    // helper method to load properties
    private static Properties loadProperties(Properties props) throws IOException {
        // use try-with-resources to auto-close (no global exception handling)
        try (InputStream is = App.class.getClassLoader()
                .getResourceAsStream("com.fendalia.weblogin.props")) {
            // getResourceAsStream gives null when the resource is absent, so load fails and
            // getVersion catches the exception.
            props.load(is);
        }
        return (props);
    }

    /**
     * The main program.
     * @param args the command line arguments (not used).
     */
    public static void main(final String[] args) {
        // get and print information
        System.out.printf("%s Version %s\n", getName(), getVersion());
        // print web driver versions
        WebLoginUtils.printVersion(null);
        // exit with no error
        System.exit(0);
    }

}
