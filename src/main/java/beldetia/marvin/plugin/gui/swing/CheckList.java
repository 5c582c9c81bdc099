/*
 * Shows one check box per value in a single-column grid and reports the selection as indices or as
 * values. A click on a box and each setSelectedIndices call send one "selection" ActionEvent, with
 * the list as its source, to the registered listeners. The boxes array keeps the order of values,
 * so a selected index maps straight to its value.
 */
package beldetia.marvin.plugin.gui.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A list of check boxes, one per value, any number of them selected. The selection listeners
 * hear of every change a click makes.
 */
public class CheckList extends JPanel {
    private static final long serialVersionUID = 1L;

    private final String[] values;
    private final JCheckBox[] boxes;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public CheckList(String[] values) {
        this.values = values;
        boxes = new JCheckBox[values.length];
        setLayout(new GridLayout(values.length, 1));
        for (int i = 0; i < values.length; i++) {
            boxes[i] = new JCheckBox(values[i]);
            boxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireSelection();
                }
            });
            add(boxes[i]);
        }
    }

    public void addSelectionListener(ActionListener l) {
        listeners.add(l);
    }

    private void fireSelection() {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selection");
        // Iterates over a copy so a listener can add listeners while the event is delivered
        // without a ConcurrentModificationException.
        for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
            l.actionPerformed(ev);
        }
    }

    /** Selects exactly the boxes of the given indices. */
    public void setSelectedIndices(int[] indices) {
        // Clears first so that only the listed indices end up selected; out-of-range indices are
        // skipped and a duplicate just selects the same box again.
        for (JCheckBox b : boxes) {
            b.setSelected(false);
        }
        for (int i : indices) {
            if (i >= 0 && i < boxes.length) {
                boxes[i].setSelected(true);
            }
        }
        // Fires once after all changes, even when the selection ends up as it was.
        fireSelection();
    }

    public int[] getSelectedIndices() {
        // Counts first so the array has the exact size; for example, boxes 0 and 2 checked give
        // {0, 2}.
        int n = 0;
        for (JCheckBox b : boxes) {
            n += b.isSelected() ? 1 : 0;
        }
        int[] sel = new int[n];
        for (int i = 0, k = 0; i < boxes.length; i++) {
            if (boxes[i].isSelected()) {
                sel[k++] = i;
            }
        }
        return sel;
    }

    public Object[] getSelectedValues() {
        int[] sel = getSelectedIndices();
        Object[] v = new Object[sel.length];
        for (int i = 0; i < sel.length; i++) {
            v[i] = values[sel[i]];
        }
        return v;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (JCheckBox b : boxes) {
            b.setEnabled(enabled);
        }
    }
}
