/*
 * Stand-in for com.objectplanet.chart.BarChart of a commercial chart library, which cannot be had
 * here: only the members that beldetia.clustering.gui.MChartPanel calls. One series of bars, one
 * bar per sample value, drawn from 0 up to the range.
 */
package com.objectplanet.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

public class BarChart extends JComponent {

    private static final long serialVersionUID = 1L;

    private final Color[] sampleColors;
    private double[] values;
    private double range = 1;
    private boolean multiColor;
    private double barWidth = 0.5;
    private boolean valueLines;
    private boolean barLabelsOn;
    private String[] barLabels;

    /** A chart of the given number of samples (bars). */
    public BarChart(int count) {
        values = new double[count];
        sampleColors = new Color[count];
        for (int i = 0; i < count; i++) {
            sampleColors[i] = new Color(90, 120, 200);
        }
    }

    public Color getSampleColor(int i) {
        return sampleColors[i];
    }

    public void setSampleColor(int i, Color c) {
        sampleColors[i] = c;
        repaint();
    }

    /** Each bar in its own sample colour; otherwise all in the first one. */
    public void setMultiColorOn(boolean on) {
        multiColor = on;
        repaint();
    }

    /** The part of its slot a bar fills, 0 to 1. */
    public void setBarWidth(double w) {
        barWidth = w;
        repaint();
    }

    /** Horizontal lines across the chart at quarters of the range. */
    public void setValueLinesOn(boolean on) {
        valueLines = on;
        repaint();
    }

    /** The value at the top of the chart (the one range axis is index 0). */
    public void setRange(int index, double range) {
        this.range = range;
        repaint();
    }

    /** The values of the series (the one series is index 0). */
    public void setSampleValues(int series, double[] v) {
        values = v.clone();
        repaint();
    }

    public void setBarLabelsOn(boolean on) {
        barLabelsOn = on;
        repaint();
    }

    public void setBarLabels(String[] labels) {
        barLabels = labels.clone();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int n = values.length;
        FontMetrics fm = g.getFontMetrics();
        int labelH = barLabelsOn && barLabels != null ? fm.getHeight() : 0;
        int w = getWidth(), h = getHeight() - labelH;
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (valueLines) {
            g.setColor(Color.lightGray);
            for (int k = 1; k <= 4; k++) {
                int y = h - h * k / 4;
                g.drawLine(0, y, w, y);
            }
        }
        double slot = n == 0 ? 0 : (double) w / n;
        for (int i = 0; i < n; i++) {
            int bh = range > 0 ? (int) Math.round(Math.min(values[i], range) / range * h) : 0;
            int bw = Math.max(1, (int) (slot * barWidth));
            int x = (int) (i * slot + (slot - bw) / 2);
            g.setColor(multiColor ? sampleColors[i] : sampleColors[0]);
            g.fillRect(x, h - bh, bw, bh);
            g.setColor(Color.darkGray);
            g.drawRect(x, h - bh, bw - 1, bh);
        }
        if (labelH > 0) {
            g.setColor(Color.black);
            for (int i = 0; i < n && i < barLabels.length; i++) {
                String s = barLabels[i];
                int x = (int) (i * slot + slot / 2 - fm.stringWidth(s) / 2.0);
                // the outer labels stay inside the chart
                x = Math.max(0, Math.min(w - fm.stringWidth(s), x));
                g.drawString(s, x, getHeight() - fm.getDescent());
            }
        }
    }
}
