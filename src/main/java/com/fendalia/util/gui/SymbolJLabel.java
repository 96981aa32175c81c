/*
 * Paints a coloured circle in a fixed 12-pixel square at the label's left edge, then shifts the
 * label's own text painting past it. The colour can be changed later with setColorObj, but whether
 * the circle is filled is fixed when the label is made.
 */
package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label with a coloured symbol before its text: a filled or outlined circle.
 */
public class SymbolJLabel extends JLabel {
    private static final int SIZE = 12;
    private Color colorObj;
    private final boolean filledFlag;

    public SymbolJLabel(String text, Color colorObj, boolean filledFlag) {
        super(text);
        this.colorObj = colorObj;
        this.filledFlag = filledFlag;
        setIconTextGap(SIZE + 4);
        setMinimumSize(new Dimension(SIZE, SIZE));
        // The preferred width is the symbol, the text's pixel width and a 4-pixel gap; the height
        // is the symbol plus 4.
        setPreferredSize(new Dimension(SIZE + getFontMetrics(getFont()).stringWidth(text) + 4, SIZE + 4));
    }

    public void setColorObj(Color colorObj) {
        this.colorObj = colorObj;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy, so the antialiasing hint and circle colour do not carry over into the
        // text painted below.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(colorObj);
        // Centres the circle vertically; for example, a height of 16 gives (16 - 12) / 2 = 2.
        int y = (getHeight() - SIZE) / 2;
        if (filledFlag) {
            g2.fillOval(0, y, SIZE, SIZE);
        } else {
            // The outline uses SIZE - 1 so its stroke stays inside the same 12-pixel square that
            // the filled circle covers.
            g2.drawOval(0, y, SIZE - 1, SIZE - 1);
        }
        g2.dispose();
        // Moves the text 16 pixels right, clear of the circle, then moves back so any later
        // painting on g is not offset.
        g.translate(SIZE + 4, 0);
        super.paintComponent(g);
        g.translate(-(SIZE + 4), 0);
    }
}
