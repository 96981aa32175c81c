/*
 * Builds a tabbed form from the configured items, with one tab per group in the order groups first
 * appear and a label and input per item. Each showDialog copies the items' current values into the
 * inputs and wraps the panel in an option dialog. Pressing OK writes the inputs back into the
 * items; Cancel closes without writing, and the next showDialog reloads the stored values over
 * whatever was typed.
 */
package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Edits configuration properties: one tab per group, a field per property; OK applies what was
 * typed, Cancel drops it.
 */
public class CfgPropertyInspector extends JPanel {
    private final CfgProperties cfgProperties;
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Holds each item with its input in creation order; showDialog fills the inputs from this map
     * and apply reads them back from it.
     */
    private final Map<CfgPropItem, JComponent> fields = new LinkedHashMap<>();
    /**
     * Listeners called when the dialog's Help button is pressed.
     */
    private final List<ActionListener> helpListeners = new ArrayList<>();

    public CfgPropertyInspector(CfgProperties cfgProperties) {
        super(new BorderLayout());
        this.cfgProperties = cfgProperties;
        Map<String, JPanel> groups = new LinkedHashMap<>();
        for (CfgPropItem item : cfgProperties.getItems()) {
            // The panel for a group is created, and its tab added, only the first time that group
            // name is met; later items of the group reuse it.
            JPanel group = groups.computeIfAbsent(item.getGroup(), name -> {
                // Zero rows with two columns lets the grid grow a row per item, the label on the
                // left and its input on the right.
                JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
                tabs.addTab(name, panel);
                return panel;
            });
            // Boolean-valued items get a checkbox; every other item is edited as text.
            JComponent field = item.getValue() instanceof Boolean ? new JCheckBox() : new JTextField(24);
            field.setToolTipText(item.getDescription());
            group.add(new JLabel(item.getDescription()));
            group.add(field);
            fields.put(item, field);
        }
        add(tabs, BorderLayout.CENTER);
    }

    public void addHelpActionListener(ActionListener listener) {
        helpListeners.add(listener);
    }

    public String getCurrentTabName() {
        int index = tabs.getSelectedIndex();
        // Returns null when no tab is selected, as happens when there are no items and so no tabs.
        return index < 0 ? null : tabs.getTitleAt(index);
    }

    public void setSelectedTabName(String name) {
        int index = tabs.indexOfTab(name);
        // A name with no matching tab leaves the selection unchanged.
        if (index >= 0) {
            tabs.setSelectedIndex(index);
        }
    }

    /**
     * Shows the properties in a dialog titled title (the tab group named groupName), on the event
     * thread. modal blocks the program's other windows; wait makes this call return only once the
     * dialog is closed.
     */
    public void showDialog(Component parent, String title, String groupName, boolean modal, boolean wait) {
        // Reloads every input from its item, so edits left from a cancelled dialog do not
        // reappear.
        for (Map.Entry<CfgPropItem, JComponent> field : fields.entrySet()) {
            if (field.getValue() instanceof JCheckBox) {
                ((JCheckBox) field.getValue()).setSelected(field.getKey().booleanValue());
            } else {
                ((JTextField) field.getValue()).setText(field.getKey().stringValue());
            }
        }
        JButton help = new JButton("Help");
        // Help is passed to the pane as a component, which adds it as it stands, so pressing it
        // runs only these listeners and leaves the dialog open.
        help.addActionListener(e -> helpListeners.forEach(l -> l.actionPerformed(e)));
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                new Object[] {"OK", "Cancel", help}, "OK");
        JDialog dialog = pane.createDialog(parent, title);
        // Waiting for the dialog to close needs a modal dialog, so either flag makes it modal.
        dialog.setModal(modal || wait);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            // The pane's value becomes the label of the pressed option; only "OK" writes the
            // inputs back.
            if ("OK".equals(e.getNewValue())) {
                apply();
            }
            if ("OK".equals(e.getNewValue()) || "Cancel".equals(e.getNewValue())) {
                dialog.dispose();
            }
        });
        // When the dialog is modal, this call returns only once the dialog has been disposed.
        dialog.setVisible(true);
    }

    private void apply() {
        for (Map.Entry<CfgPropItem, JComponent> field : fields.entrySet()) {
            if (field.getValue() instanceof JCheckBox) {
                field.getKey().setValue(((JCheckBox) field.getValue()).isSelected());
            } else {
                // Text inputs hand their raw text to the item, which does any conversion itself.
                field.getKey().setValueString(((JTextField) field.getValue()).getText());
            }
        }
    }
}
