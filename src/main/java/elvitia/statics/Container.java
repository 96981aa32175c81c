package elvitia.statics;

import elvitia.MainController;

import javafx.stage.Stage;

/**
 * The program's shared state: its main window and controller, and the folder it runs from.
 */
public class Container {
    public static Stage stage;
    public static String run_path = System.getProperty("user.dir");
    public static MainController controller;
}
