/*
 * Builds a Swing form from a ParamTable. init lays out one input widget per ParamType, stores each
 * widget back in its type, sets up rules that enable or disable one widget based on another
 * widget's selection, turns numeric ranges into limits, and then takes a first snapshot of the
 * values. Which widget is used depends on the parameter's class, its range and comptype.
 * verifyParameters checks numeric text against its format and limits. updateParameters copies
 * widget values into a Properties and saves each widget's raw state into its ParamType, so
 * reloadParameters can restore it later. init must run before any other method.
 */
package beldetia.marvin.plugin.gui.swing;

import beldetia.marvin.plugin.ParamTable;
import beldetia.marvin.plugin.ParamType;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * PropertySheet for swing
 */
public class PropertySheet extends JPanel implements beldetia.marvin.plugin.gui.PropertySheet {

    /**
     * Parameter definitions; each ParamType's comp field is set to its widget during init.
     */
    private ParamTable paramTypes;
    /**
     * String values taken from the widgets at the last updateParameters call.
     */
    private Properties params;
    /**
     * Maps each input widget to its JLabel, so the label is enabled and disabled together with the
     * widget. Check boxes have no entry.
     */
    private Hashtable pairs;
    /**
     * Maps a disabled widget to the controlling widget that disabled it. Created only when at
     * least one parameter has dependencies.
     */
    private Hashtable disabledBy;

    /**
     * Constructs empty property sheet. Must call init() first.
     */
    public PropertySheet() {
    }

    /**
     * Constructs property sheet.
     * @param paramTypes parameter types for the property sheet
     */
    public PropertySheet(ParamTable paramTypes) {
        init(paramTypes);
    }

    /**
     * Initialize property sheet.
     * @param paramTypes parameter types
     */
    public void init(ParamTable paramTypes) {
        this.paramTypes = paramTypes;
        params = new Properties();
        pairs = new Hashtable();

        // All rows share one constraints object, so each field changed for one cell is reset
        // before the next cell uses it.
        int i, n = paramTypes.size();
        GridBagLayout gbl = new GridBagLayout();

        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 5;
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gbc.insets.bottom = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        for (i = 0; i < n; i++) {
            ParamType type = (ParamType) paramTypes.get(i);
            JComponent comp = getComp(type);

            gbc.weightx = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // A check box shows the parameter name as its own text, so only other widgets get a
            // separate label cell.
            if (!(comp instanceof JCheckBox)) {
                JLabel label = new JLabel(type.name + " ");
                add(label, gbc);
                pairs.put(comp, label);
            }

            // REMAINDER makes the widget the last cell of its row, and weightx 1.0 gives the
            // widget column the spare width.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            // The test is true only when the widget's class is JTextField or one of its
            // superclasses. Text fields therefore stretch across the row, while combos, lists and
            // check boxes keep their preferred size.
            if (!comp.getClass().isAssignableFrom(textFieldClass == null ? (textFieldClass = loadClass("javax.swing.JTextField")) : textFieldClass)) {
                gbc.fill = GridBagConstraints.NONE;
            }
            add(comp, gbc);
            // Reset, so the next parameter's label starts a new row instead of ending one.
            gbc.gridwidth = 1;
            // From here on, every method reaches the widget through type.comp.
            type.comp = comp;
        }

        // Set visibility dependencies
        for (i = 0; i < n; i++) {
            ParamType type = (ParamType) paramTypes.get(i);
            if (type.dependencies != null) {
                if (disabledBy == null) {
                    disabledBy = new Hashtable();
                }
                // Each entry is a {parameter name, comma-separated values} pair. The named
                // parameter's widget already exists because the loop above has created all
                // widgets.
                for (int j = type.dependencies.size() - 1; j >= 0; j--) {
                    String[] deprec = (String[]) type.dependencies.elementAt(j);
                    String depname = deprec[0];
                    String deprange = deprec[1];
                    ParamType deptype = (ParamType) paramTypes.get(depname);
                    setVisibilityDependency(type.comp, deptype.comp, deprange);
                }
            }
        }

        // Collect limits
        for (i = 0; i < n; i++) {
            ParamType type = (ParamType) paramTypes.get(i);
            // Only Number parameters that have a range get limits. The delimiters are the
            // characters '[', ',', ' ', '\t' and ']', so "[0, 10]" yields the tokens "0" and "10"
            // and the limits {0.0, 10.0}. A token that is not a number opens that side to negative
            // or positive infinity.
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(type.cl) && type.range != null) {
                type.limits = new double[2];
                StringTokenizer st = new StringTokenizer(type.range, "[, \t]");
                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    try {
                        type.limits[0] = new Double(token).doubleValue();
                    } catch (NumberFormatException e) {
                        type.limits[0] = Double.NEGATIVE_INFINITY;
                    }
                }
                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    try {
                        type.limits[1] = new Double(token).doubleValue();
                    } catch (NumberFormatException e) {
                        type.limits[1] = Double.POSITIVE_INFINITY;
                    }
                }
            }
        }

        // Fills params and the saved selections, so getParameters returns values straight after
        // construction.
        updateParameters();
    }

    /**
     * Applies the rule once for the current state of depcomp, then again on each selection change.
     * The controlling widget is passed as the source, so enable can tell several rules on the same
     * widget apart. Controllers of any other widget kind add no rule.
     */
    private void setVisibilityDependency(final Component comp, Component depcomp, String deprange) {
        if (depcomp instanceof JList) {
            final JList list = (JList) depcomp;
            // The range and the listener are fixed here. Later changes to the dependency's range
            // string have no effect.
            final String[] range = getRangeValues(deprange);
            setVisibility(comp, list.getSelectedValues(), range, list);
            list.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    setVisibility(comp, list.getSelectedValues(), range, list);
                }
            });
        } else if (depcomp instanceof CheckList) {
            final CheckList list = (CheckList) depcomp;
            final String[] range = getRangeValues(deprange);
            setVisibility(comp, list.getSelectedValues(), range, list);
            list.addSelectionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisibility(comp, list.getSelectedValues(), range, list);
                }
            });
        } else if (depcomp instanceof JComboBox) {
            final JComboBox combo = (JComboBox) depcomp;
            final String[] range = getRangeValues(deprange);
            setVisibility(comp, combo.getSelectedObjects(), range, combo);
            combo.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisibility(comp, combo.getSelectedObjects(), range, combo);
                }
            });
        } else if (depcomp instanceof JCheckBox) {
            final JCheckBox checkbox = (JCheckBox) depcomp;
            // For a check box controller the range is a single boolean: "true" enables comp while
            // the box is ticked, and any other text enables it while the box is clear.
            final boolean range = "true".equalsIgnoreCase(deprange);
            setVisibility(comp, checkbox.isSelected(), range, checkbox);
            checkbox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisibility(comp, checkbox.isSelected(), range, checkbox);
                }
            });
        }
    }

    /**
     * Enables comp when any selected value equals any range value, ignoring case; otherwise it
     * disables comp. Example: range {"A","B"} with selection {"b"} enables it, and an empty
     * selection disables it.
     */
    private void setVisibility(Component comp, Object[] selection, String[] range, Object source) {
        for (int i = 0; i < range.length; i++) {
            for (int j = 0; j < selection.length; j++) {
                if (range[i].equalsIgnoreCase(selection[j].toString())) {
                    enable(comp, true, source);
                    return;
                }
            }
        }
        enable(comp, false, source);
    }

    private void setVisibility(Component comp, boolean selection, boolean range, Object source) {
        enable(comp, selection == range, source);
    }

    /**
     * A widget disabled by one controller is re-enabled only by that same controller. With two
     * rules on one widget, the first rule to disable it keeps it disabled until that rule allows
     * it again. The label in pairs always follows the widget.
     */
    private void enable(Component comp, boolean enable, Object source) {
        Object actor;
        Component pair = (Component) pairs.get(comp);
        if (enable) {
            // must check its visibility because the last dependecy may have set it invisible
            if (!comp.isEnabled()) {
                actor = disabledBy.get(comp);
                if (actor == source) {
                    // only the originator can set it visible
                    comp.setEnabled(true);
                    if (pair != null) {
                        pair.setEnabled(true);
                    }
                }
            }
        } else {
            // invisible
            if (comp.isEnabled()) {
                comp.setEnabled(false);
                if (pair != null) {
                    pair.setEnabled(false);
                }
                // Recorded only on the change from enabled to disabled, so a second controller
                // that disables an already disabled widget does not take it over.
                disabledBy.put(comp, source);
            }
        }
    }

    /**
     * Splits on commas only and keeps any spaces, so "a, b" gives "a" and " b", which then would
     * not match "b". An empty string gives an empty array.
     */
    private String[] getRangeValues(String range) {
        StringTokenizer st = new StringTokenizer(range, ",");
        String[] values = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            values[i] = st.nextToken();
        }
        return values;
    }

    /**
     * Picks the widget by the parameter's class; the checks run in order, so the Molecule check
     * comes first. A Number or Molecule gets a text field, a String gets a combo box when it has a
     * range, and a String[] gets a list. A Boolean gets a check box, and any other class gets
     * null.
     */
    private JComponent getComp(ParamType type) {
        if ((moleculeClass == null ? (moleculeClass = loadClass("beldetia.struc.Molecule")) : moleculeClass).isAssignableFrom(type.cl)) {
            return new JTextField(type.defval);
        } else if ((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).equals(type.cl)) {
            if (type.range == null) {
                return new JTextField(type.defval);
            } else {
                String[] values = getRangeValues(type.range);
                JComboBox comp = new JComboBox(values);
                comp.setSelectedItem(type.defval);
                return comp;
            }
        } else if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(type.cl)) {
            JTextField text = new JTextField(type.defval);
            // A narrow field, about seven characters wide, since it holds a single number.
            text.setColumns(7);
            return text;
        } else if ((stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass).equals(type.cl)) {
            // Both the choices and the defaults are comma-separated, and each default is matched
            // exactly, case included, to find the index to preselect.
            String[] values = getRangeValues(type.range);
            String[] defvals = getRangeValues(type.defval);
            int[] defindices = new int[defvals.length];
            for (int i = 0; i < defvals.length; i++) {
                // -1 marks a default that is not among the choices. JList ignores indices outside
                // its model in setSelectedIndices.
                defindices[i] = -1;
                for (int j = 0; j < values.length; j++) {
                    if (defvals[i].equals(values[j])) {
                        defindices[i] = j;
                        break;
                    }
                }

            }
            // comptype 1 gives a single-selection JList, and any other value gives a CheckList.
            if (type.comptype == 1) {
                JList comp = new JList(values);
                comp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                comp.setSelectedIndices(defindices);
                return comp;
            } else {
                CheckList comp = new CheckList(values);
                comp.setSelectedIndices(defindices);
                return comp;
            }
        } else if ((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).equals(type.cl)) {
            boolean defval = "true".equalsIgnoreCase(type.defval);
            return new JCheckBox(type.name, defval);
        }
        return null;
    }

    /**
     * Turns the widget state into the string stored in params. Text is trimmed, list selections
     * are joined with commas, e.g. "a,c", and a check box gives "true" or "false".
     */
    private String getVal(Component comp, Class cl) {
        if (comp instanceof JTextField) {
            String text = ((JTextField) comp).getText();
            return text.trim();

        } else if (comp instanceof JComboBox) {
            return (String) ((JComboBox) comp).getSelectedItem();

        } else if (comp instanceof JList || comp instanceof CheckList) {
            Object[] values;
            if (comp instanceof JList) {
                values = ((JList) comp).getSelectedValues();
            } else {
                values = ((CheckList) comp).getSelectedValues();
            }
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    result.append(",");
                }
                result.append((String) values[i]);
            }
            return new String(result);

        } else if (comp instanceof JCheckBox) {
            return String.valueOf(((JCheckBox) comp).isSelected());
        }
        return null;
    }

    /**
     * Returns the raw widget state in the form setSelection expects: the text, the selected item,
     * an array of selected indices, or a Boolean.
     */
    private Object getSelection(Component comp) {
        if (comp instanceof JTextField) {
            return ((JTextField) comp).getText();
        } else if (comp instanceof JComboBox) {
            return ((JComboBox) comp).getSelectedItem();
        } else if (comp instanceof JList) {
            return ((JList) comp).getSelectedIndices();
        } else if (comp instanceof CheckList) {
            return ((CheckList) comp).getSelectedIndices();
        } else if (comp instanceof JCheckBox) {
            return ((JCheckBox) comp).isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }
        return null;
    }

    private void setSelection(Component comp, Object selection) {
        if (comp instanceof JTextField) {
            if (selection != null) {
                ((JTextField) comp).setText((String) selection);
            }
        } else if (comp instanceof JComboBox) {
            if (selection != null) {
                ((JComboBox) comp).setSelectedItem(selection);
            }
        } else if (comp instanceof JList) {
            if (selection != null) {
                JList list = (JList) comp;
                // Cleared first so that indices missing from the saved array end up unselected.
                list.clearSelection();
                list.setSelectedIndices((int[]) selection);
            }
        } else if (comp instanceof CheckList) {
            if (selection != null) {
                ((CheckList) comp).setSelectedIndices((int[]) selection);
            }
        } else if (comp instanceof JCheckBox) {
            if (selection != null) {
                ((JCheckBox) comp).setSelected(((Boolean) selection).booleanValue());
            }
        }
    }

    /**
     * Verifies parameters.
     * Compares number type
     * parameters with format and range.
     * @return true if verification passes
     */
    public boolean verifyParameters() {

        // Checks parameters in keySet order and stops at the first failure, after showing a
        // dialog. Only Number parameters are checked.
        for (Iterator keys = paramTypes.keySet().iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            ParamType type = (ParamType) paramTypes.get(key);
            Class cl = type.cl;
            if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).isAssignableFrom(cl)) {
                String text = getVal(type.comp, cl);
                // A blank field passes without any format or range check.
                if (text.trim().length() == 0) {
                    continue;
                }
                // Double, Integer and Long text must parse as that exact type, so "2.5" fails for
                // an Integer parameter. Other Number classes are checked only against the limits.
                if (cl.equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)) {
                    try {
                        Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Number format error: " + text, "Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                if (cl.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
                    try {
                        Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Number format error: " + text, "Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                if (cl.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass)) {
                    try {
                        Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Number format error: " + text, "Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                // Limits are compared as doubles and are inclusive. With range "[1,10]", "10"
                // passes and "10.5" shows the out-of-range message.
                if (type.limits != null) {
                    double value;
                    try {
                        value = new Double(text).doubleValue();
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Number format error: " + text, "Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (value < type.limits[0] || value > type.limits[1]) {
                        JOptionPane.showMessageDialog(this, "Value out of range " + type.range + ": " + text);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Updates parameters following changes
     * in property sheet.
     */
    public void updateParameters() {
        // Besides filling params, this saves each widget's selection, enabled flag and disabler
        // into its ParamType for reloadParameters.
        for (Iterator keys = paramTypes.keySet().iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            ParamType type = (ParamType) paramTypes.get(key);
            params.put(key, getVal(type.comp, type.cl));

            type.selection = getSelection(type.comp);
            type.enabled = type.comp.isEnabled();
            if (disabledBy != null) {
                type.disabledby = disabledBy.get(type.comp);
            }
        }
    }

    /**
     * Restores each widget's selection and enabled flag, its label's enabled flag, and its
     * disabler, as saved by the last updateParameters.
     */
    public void reloadParameters() {
        for (Iterator keys = paramTypes.keySet().iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            ParamType type = (ParamType) paramTypes.get(key);
            // Setting the selection can fire the widget's listeners and re-run its dependency
            // rules. Setting the enabled flags afterwards makes the saved state win.
            setSelection(type.comp, type.selection);
            type.comp.setEnabled(type.enabled);
            Component pair = (Component) pairs.get(type.comp);
            if (pair != null) {
                pair.setEnabled(type.enabled);
            }
            // disabledby is only ever set when disabledBy exists, so the map is present whenever
            // this branch runs.
            if (type.disabledby != null) {
                disabledBy.put(type.comp, type.disabledby);
            }
        }
    }

    /**
     * Gets updated parameters.
     * Call updateParameters() prior
     * @return parameters
     */
    public Properties getParameters() {
        // Returns the same Properties object each time, so a later updateParameters call also
        // changes what callers already hold.
        return params;
    }

    /**
     * Gets updated parameters without an updateParameters() call.
     * @return parameters
     */
    public Properties getTemporaryParameters() {
        // Reads the widgets directly into a new Properties and leaves params and the saved
        // selections unchanged.
        Properties tmpparams = new Properties();
        for (Iterator keys = paramTypes.keySet().iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            ParamType type = (ParamType) paramTypes.get(key);
            tmpparams.put(key, getVal(type.comp, type.cl));
        }
        return tmpparams;
    }

    /**
     * Class objects are loaded by name the first time they are needed and are shared by all
     * instances. Each use site loads its class while the field is still null.
     */
    static Class textFieldClass, numberClass, moleculeClass, stringClass, stringArrayClass, booleanClass, doubleClass, integerClass, longClass;

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so the callers above
     * need no checked-exception handling.
     */
    static Class loadClass(String className) {
        Class cl;
        try {
            cl = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cl;
    }
}
