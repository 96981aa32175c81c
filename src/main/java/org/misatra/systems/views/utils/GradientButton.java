package org.misatra.systems.views.utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * A button painted with a vertical gradient from a lighter shade of its base colour to the base.
 */
public class GradientButton extends JButton {

    private final Color base;

    public GradientButton(String text, Color base) {
        super(text);
        this.base = base;
        setForeground(Color.WHITE);
        setContentAreaFilled(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, base.brighter(), 0, getHeight(), getModel().isPressed() ? base.darker() : base));
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
        g2.dispose();
        super.paintComponent(g);
    }
}
