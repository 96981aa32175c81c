/*
 * Starts the JavaFX program: opens the database, stores the stage and main controller in
 * Container, fills the reports list and both counts, then shows the window.
 */
package elvitia;

import elvitia.statics.Container;
import elvitia.statics.DBHandler;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The start of the reporting tool: connects to the database and shows the main window.
 */
public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // Connects first, as the refreshes below query through this connection.
        DBHandler.connect();
        Container.stage = stage;
        Container.controller = new MainController();
        Container.controller.refreshReports();
        Container.controller.refreshItems(1);
        Container.controller.refreshItems(2);
        stage.setTitle("Elvitia reports");
        stage.setScene(new Scene(Container.controller.getRoot(), 800, 500));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
