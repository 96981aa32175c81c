package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Finds and works the Swing windows a program opens, as a user would. */
public final class Windows {

    /** Waits for the showing dialog of that title (null: untitled). */
    public static Dialog dialog(String title) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog d && d.isShowing() && Objects.equals(title, d.getTitle().isEmpty() ? null : d.getTitle())) {
                    return d;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The first showing component that matches, depth first. */
    public static Component find(Container container, Predicate<Component> match) {
        return all(container, match).stream().findFirst().orElse(null);
    }

    /** The showing components that match, in order. */
    public static <T extends Component> List<T> all(Container container, Predicate<Component> match) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (!child.isVisible()) {
                continue;
            }
            if (match.test(child)) {
                @SuppressWarnings("unchecked")
                T typed = (T) child;
                found.add(typed);
            }
            if (child instanceof Container c) {
                found.addAll(all(c, match));
            }
        }
        return found;
    }

    /** Waits for the showing button with that text, then clicks it later on the event thread (it may open a modal dialog). */
    public static void click(Container container, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Component button = find(container, c -> c instanceof AbstractButton b && c.isShowing() && text.equals(b.getText()));
            if (button != null) {
                SwingUtilities.invokeLater(((AbstractButton) button)::doClick);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no button " + text);
    }

    /** The text of all labels inside. */
    public static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component label : all(container, c -> c instanceof JLabel)) {
            text.append(((JLabel) label).getText()).append('\n');
        }
        return text.toString();
    }
}
