package elvitia.statics;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The folder the program's files go to, and copying and opening files.
 */
public class FileHelper {

    /** The program's folder in the user's home, made when missing. */
    public static String rootFolder() {
        File folder = new File(System.getProperty("user.home"), "Elvitia");
        folder.mkdirs();
        return folder.getPath();
    }

    public static void copier(String srcFile, String destDir, String destName) {
        try {
            Files.copy(Path.of(srcFile), Path.of(destDir, destName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.log(true, e);
        }
    }

    /** Opens the file or folder with the desktop's program; a failure is logged as an error or a warning. */
    public static void openFile(String path, boolean error) {
        new Thread(() -> {
            try {
                Desktop.getDesktop().open(new File(path));
            } catch (Exception e) {
                Logger.log(error, e);
            }
        }).start();
    }
}
