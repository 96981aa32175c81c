package elvitia.statics;

/**
 * Logs a failure to standard error; an error with its stack trace, a warning in one line.
 */
public class Logger {
    public static void log(boolean error, Exception e) {
        if (error) {
            System.err.println("ERROR " + e);
            e.printStackTrace();
        } else {
            System.err.println("WARNING " + e);
        }
    }
}
