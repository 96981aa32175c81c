/*
 * Swing helpers that build labelled text fields, read them back, show a modal message dialog and
 * make outline borders. The GenericForm overload adds a styled label and field to a GridBagLayout
 * panel one row per call by advancing the form's shared gridY counter. When it has no initial
 * value, it shows the word Required in grey as placeholder text. trimmedJField reads such a field
 * and treats that exact text as no input, so the placeholder string must match in both places.
 */
package org.misatra.systems.views.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.misatra.systems.views.settings.GenericForm;

public class SwingUiUtils {

    /**
     * Adds the label and then the field straight to the frame, so the frame's layout manager
     * decides where they go; 15 columns only sets the preferred width.
     */
    public static JTextField addFieldToFrame(JFrame frame, String labelText) {
        JLabel label = new JLabel(labelText + ": ");
        JTextField field = new JTextField(15);
        frame.add(label);
        frame.add(field);
        return field;
    }

    /** The field itself, so the caller reads the user's entry once it is made. */
    public static JTextField addField(JFrame frame, String labelText) {
        return addFieldToFrame(frame, labelText);
    }

    /**
     * Each call uses a new row: gridY is incremented before use, so a form starting at 0 puts its
     * first field on row 1, with the label in column gridX and the field in gridX + 1. The passed
     * gbc is changed in place and keeps the field's gridx and anchor afterwards.
     */
    public static JTextField addFieldToFrame(GenericForm form, String labelText, String fieldValue, JPanel panel,
            GridBagConstraints gbc) {

        // Modern label styling
        JLabel label = new JLabel(labelText + ":        ");
        label.setFont(new Font("Segoe UI", Font.BOLD, 13));
        label.setForeground(new Color(60, 63, 65));

        // Modern JTextField styling
        JTextField field = new JTextField(20);
        field.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        field.setForeground(new Color(33, 33, 33));
        field.setBackground(Color.WHITE);

        Border innerPadding = BorderFactory.createEmptyBorder(4, 6, 4, 6);
        Border outerNormal = BorderFactory.createLineBorder(new Color(190, 196, 204), 1, true); // light gray
        Border outerHover = BorderFactory.createLineBorder(new Color(100, 149, 237), 1, true); // cornflower blue

        Border normalBorder = BorderFactory.createCompoundBorder(outerNormal, innerPadding);
        Border hoverBorder = BorderFactory.createCompoundBorder(outerHover, innerPadding);

        field.setBorder(normalBorder); // initial

        // Consistent left alignment
        field.setHorizontalAlignment(SwingConstants.LEFT);

        // Placeholder behavior
        if (fieldValue != null && !fieldValue.isEmpty()) {
            field.setText(fieldValue);
        } else {
            // The placeholder is real field text, so getText returns Required until focus clears
            // it.
            field.setForeground(Color.GRAY);
            field.setText("Required");
        }

        // Hover effect
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Skipped while focused, since focus already shows the blue border and leaving
                // with the mouse would otherwise reset it to grey.
                if (!field.isFocusOwner()) {
                    field.setBorder(hoverBorder);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!field.isFocusOwner()) {
                    field.setBorder(normalBorder);
                }
            }
        });

        // Focus behavior
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Only the exact placeholder is cleared, so focusing a filled field keeps its
                // text.
                if (field.getText().equals("Required")) {
                    field.setText("");
                    field.setForeground(Color.BLACK);
                }
                field.setBorder(hoverBorder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Blank or whitespace-only text turns back into the grey placeholder on leaving,
                // which trimmedJField then reads as null.
                if (field.getText() == null || field.getText().trim().isEmpty()) {
                    field.setText("Required");
                    field.setForeground(Color.GRAY);
                }
                field.setBorder(normalBorder);
            }
        });

        // Add to panel
        gbc.gridx = form.gridX;
        gbc.gridy = ++form.gridY;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(label, gbc);

        gbc.gridx = form.gridX + 1;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(field, gbc);

        return field;
    }

    public static String trimmedJField(JTextField jTextField) {
        // Null for a null field or the placeholder; otherwise the trimmed text, which can be empty
        // if the field was cleared and focus has not left it.
        if (jTextField != null && !("Required".equals(jTextField.getText())))
            return jTextField.getText().trim();
        else
            return null;
    }

    public static void launchPopUp(JFrame frame, String title, String message) {

        // Modal, so setVisible(true) below blocks the caller until the dialog closes, and
        // DISPOSE_ON_CLOSE releases it at that point.
        JDialog dialog = new JDialog(frame, title, true);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(frame); // center it on the main frame

        dialog.setLayout(new BorderLayout());

        JLabel label = new JLabel(message, SwingConstants.CENTER);
        dialog.add(label, BorderLayout.CENTER);

        dialog.setLocationRelativeTo(frame);
        dialog.setResizable(false);
        dialog.setUndecorated(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);

    }

    /**
     * Thicknesses are in pixels and a 0 side draws nothing, so createOutlineBorder(0, 0, 1, 0)
     * gives only a bottom line in the same grey as the field borders.
     */
    public static Border createOutlineBorder(int top, int left, int bottom, int right) {
        // Light gray matte border with the given side thicknesses
        Border outline = BorderFactory.createMatteBorder(top, left, bottom, right, new Color(190, 196, 204));

        // Combine the matte border with an empty inner border
        Border inner = BorderFactory.createEmptyBorder(0, 0, 0, 0);

        // The inner empty border has zero insets, so it adds no padding inside the line.
        return BorderFactory.createCompoundBorder(outline, inner);
    }

}
