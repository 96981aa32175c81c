package ListGetter.ListGetter;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import support.Windows;

/**
 * Runs SettingDialog.main with args[0] as the home and picks the folder args[1] as the ALMEVAN
 * folder, as a user would; the dialog ends the program when the choice is saved.
 */
public class SettingDialogUser {

    public static void main(String[] args) throws Exception {
        System.setProperty("user.home", args[0]);
        new File(args[1]).mkdirs();
        SwingUtilities.invokeLater(() -> SettingDialog.main(new String[0]));
        Dialog dialog = Windows.dialog("ホームディレクトリの変更");
        SwingUtilities.invokeAndWait(() -> ((JTextField) Windows.find(dialog, c -> c instanceof JTextField)).setText(new File(args[1]).getPath()));
        Windows.click(dialog, "OK");
        Windows.click(Windows.dialog("注意"), "OK");
        Thread.sleep(30000);
        System.exit(1);
    }
}
