/*
 * Stand-in for org.gnf.jext.swing.JDualThumbSlider, which no registry serves: only the members
 * that beldetia.clustering.gui.MTreePanel calls. A slider with two thumbs, the low and the high
 * value, within minimum..maximum; dragging a thumb moves it, dragging the band between them moves
 * both. Every change of a value fires a ChangeEvent. The vertical one has its minimum at the bottom.
 */
package org.gnf.jext.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JDualThumbSlider extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final int THUMB = 8;
    private static final int THICK = 14;

    private final int orientation;
    private int minValue;
    private int maxValue;
    private int minimum;
    private int maximum;

    /** What a press took hold of: 1 the low thumb, 2 the high thumb, 3 the band; and where. */
    private int dragging;
    private int dragStart;
    private int dragLow;
    private int dragHigh;

    public JDualThumbSlider(int orientation, int minValue, int maxValue, int minimum, int maximum) {
        this.orientation = orientation;
        this.minimum = minimum;
        this.maximum = maximum;
        this.minValue = minValue;
        this.maxValue = maxValue;
        MouseAdapter m = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int p = pos(e);
                int lo = pixel(JDualThumbSlider.this.minValue);
                int hi = pixel(JDualThumbSlider.this.maxValue);
                dragging = Math.abs(p - lo) <= THUMB / 2 + 1 ? 1 : Math.abs(p - hi) <= THUMB / 2 + 1 ? 2
                        : p > Math.min(lo, hi) && p < Math.max(lo, hi) ? 3 : 0;
                dragStart = p;
                dragLow = JDualThumbSlider.this.minValue;
                dragHigh = JDualThumbSlider.this.maxValue;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int d = value(pos(e)) - value(dragStart);
                if (dragging == 1) {
                    setMinValue(Math.min(dragLow + d, JDualThumbSlider.this.maxValue - 1));
                } else if (dragging == 2) {
                    setMaxValue(Math.max(dragHigh + d, JDualThumbSlider.this.minValue + 1));
                } else if (dragging == 3) {
                    d = Math.max(JDualThumbSlider.this.minimum - dragLow, Math.min(JDualThumbSlider.this.maximum - dragHigh, d));
                    setMinValue(dragLow + d);
                    setMaxValue(dragHigh + d);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragging = 0;
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    private boolean vertical() {
        return orientation == SwingConstants.VERTICAL;
    }

    private int pos(MouseEvent e) {
        return vertical() ? e.getY() : e.getX();
    }

    private int length() {
        return (vertical() ? getHeight() : getWidth()) - THUMB;
    }

    /** The pixel of a value along the track (the vertical one counts up from the bottom). */
    private int pixel(int v) {
        int p = THUMB / 2 + (int) ((long) (v - minimum) * length() / Math.max(1, maximum - minimum));
        return vertical() ? getHeight() - p : p;
    }

    private int value(int p) {
        if (vertical()) {
            p = getHeight() - p;
        }
        return minimum + (int) Math.round((p - THUMB / 2) * (double) (maximum - minimum) / Math.max(1, length()));
    }

    private int clamp(int v) {
        return Math.max(minimum, Math.min(maximum, v));
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMinValue(int v) {
        v = clamp(v);
        if (v != minValue) {
            minValue = v;
            changed();
        }
    }

    public void setMaxValue(int v) {
        v = clamp(v);
        if (v != maxValue) {
            maxValue = v;
            changed();
        }
    }

    public void setMaximum(int v) {
        if (v != maximum) {
            maximum = v;
            minValue = clamp(minValue);
            maxValue = clamp(maxValue);
            changed();
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    private void changed() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return vertical() ? new Dimension(THICK, 100) : new Dimension(100, THICK);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int lo = pixel(minValue), hi = pixel(maxValue);
        int a = Math.min(lo, hi), b = Math.max(lo, hi);
        if (vertical()) {
            g.setColor(Color.lightGray);
            g.fillRect(THICK / 2 - 2, THUMB / 2, 4, length());
            g.setColor(new Color(150, 170, 210));
            g.fillRect(2, a, THICK - 4, b - a);
            g.setColor(Color.darkGray);
            g.fill3DRect(0, lo - THUMB / 2, THICK, THUMB, true);
            g.fill3DRect(0, hi - THUMB / 2, THICK, THUMB, true);
        } else {
            g.setColor(Color.lightGray);
            g.fillRect(THUMB / 2, THICK / 2 - 2, length(), 4);
            g.setColor(new Color(150, 170, 210));
            g.fillRect(a, 2, b - a, THICK - 4);
            g.setColor(Color.darkGray);
            g.fill3DRect(lo - THUMB / 2, 0, THUMB, THICK, true);
            g.fill3DRect(hi - THUMB / 2, 0, THUMB, THICK, true);
        }
    }
}
