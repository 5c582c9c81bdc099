/*
 * Holds a whole number kept within [min, max], edited through a text field and + and - buttons.
 * Typed text is committed on Enter or when the field loses focus, and commitText either hands a
 * number in range to setValue or puts the old text back. The buttons call setValue with one more
 * or one less. Every change after construction goes through setValue, which updates the text,
 * enables or disables the buttons, then fires the property change.
 */
package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A whole number in [min, max]: a text field with increase (+) and decrease (-) buttons. A change
 * of the value fires the property "AlchemistSpinBox_Value" (old and new Integer).
 */
public class AlchemistSpinBox extends JPanel {
    private static final long serialVersionUID = 1L;

    public static final String VALUE_PROPERTY = "AlchemistSpinBox_Value";

    private final int min;
    private final int max;
    private int value;
    private final JTextField field;
    private final JButton inc;
    private final JButton dec;

    public AlchemistSpinBox(int value, int min, int max) {
        super(new BorderLayout());
        this.min = min;
        this.max = max;
        // The start value is clamped rather than rejected: with min 1 and max 10, a start of 15
        // becomes 10, and no property change is fired for it.
        this.value = Math.max(min, Math.min(max, value));
        field = new JTextField(Integer.toString(this.value), 3);
        field.setHorizontalAlignment(JTextField.RIGHT);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        inc = new JButton("+");
        dec = new JButton("-");
        inc.setMargin(new java.awt.Insets(0, 2, 0, 2));
        dec.setMargin(new java.awt.Insets(0, 2, 0, 2));
        inc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // At max this button is already disabled by updateButtons, and setValue would
                // ignore max + 1 anyway.
                setValue(getValue() + 1);
            }
        });
        dec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(getValue() - 1);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1));
        buttons.add(inc);
        buttons.add(dec);
        add(field, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        // The buttons start in the right state too: a start value equal to max disables + from the
        // beginning.
        updateButtons();
    }

    /** Takes the typed number; text that is no number in range is put back to the value. */
    private void commitText() {
        try {
            int v = Integer.parseInt(field.getText().trim());
            if (v >= min && v <= max) {
                setValue(v);
                return;
            }
        } catch (NumberFormatException e) {
            // not a number: the value stays
        }
        // Text that is not a number, or a number out of range, is replaced by the current value:
        // typing 42 with max 10 shows the old value again.
        field.setText(Integer.toString(value));
    }

    public int getValue() {
        return value;
    }

    /** Sets the value; one outside [min, max] is ignored. */
    public void setValue(int v) {
        if (v < min || v > max) {
            return;
        }
        int old = value;
        value = v;
        // The field shows the new number before listeners hear of the change.
        field.setText(Integer.toString(v));
        updateButtons();
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // the current value again notifies no one.
        firePropertyChange(VALUE_PROPERTY, Integer.valueOf(old), Integer.valueOf(v));
    }

    private void updateButtons() {
        inc.setEnabled(value < max);
        dec.setEnabled(value > min);
    }

    public void setIncToolTipText(String text) {
        inc.setToolTipText(text);
    }

    public void setDecToolTipText(String text) {
        dec.setToolTipText(text);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        field.setToolTipText(text);
    }
}
