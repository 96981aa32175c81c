package elvitia.statics;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

/**
 * Loads the views; the view folder (view_norm) is the one for normal screens.
 */
public class Resolution {
    public static UILoader uiLoader = new UILoader();

    public static class UILoader {
        public VBox loadVBOX(String fxml) throws IOException {
            return FXMLLoader.load(Resolution.class.getClassLoader().getResource(fxml));
        }
    }
}
