/*
 * Base for the settings forms: holds the label and field fonts, the shared grid row and column
 * counters, and the hosting frame. Its constructor runs the subclass's initComponents before any
 * subclass field initializers have run.
 */
package org.misatra.systems.views.settings;

import java.awt.Font;

import javax.swing.JFrame;

public abstract class GenericForm {

    public int gridY = 0, gridX = 0;

    private Font labelFont = new Font("Segoe UI", Font.PLAIN, 22);

    private Font fieldFont = new Font("Segoe UI", Font.PLAIN, 22);

    protected JFrame mainFrame;

    public GenericForm(){
        this.initComponents();
    }

    public abstract void initComponents();

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    public Font getFieldFont() {
        return fieldFont;
    }

    public void setFieldFont(Font fieldFont) {
        this.fieldFont = fieldFont;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public void setMainFrame(JFrame mainFrame) {
        this.mainFrame = mainFrame;
    }
}
