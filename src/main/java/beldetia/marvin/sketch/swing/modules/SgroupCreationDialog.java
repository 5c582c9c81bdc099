/*
 * Lets the user pick one of two group kinds and a text value for it, then passes both to the
 * sketch panel's editor. A host drives it through callback, and "setSketchPanel" must come first
 * because it builds the dialog that each "show" refills and schedules for display. Each show
 * snapshots the selected kind and the per-kind texts. Cancelling by button, Escape or window close
 * restores that snapshot, while OK or Enter keeps the used text for the next opening. The OK
 * button is enabled only while keyReleased accepts the field's text for the current kind.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class SgroupCreationDialog
    implements CallbackIface, Serializable,
    WindowListener, ActionListener, KeyListener
{
    /* editor action ids: 10 = superatom (name), 11 = multiple (repeat count) */
    private static final int[] CREATE_ACTIONS = new int[] {
        10,
        11
    };

    private SketchPanel sketchPanel;

    private JDialog dialog = null;
    private JButton okay = null;
    private JButton cancel = null;
    private Molecule mol;
    private JComboBox typeCombo = null;
    private JLabel subscriptLabel = null;
    private JTextField subscriptTxt = null;

    private String[] subscriptValues; /* which are set depending on creationActionI */
    private String[] savedSubscriptValues; /* saved when opening the dialog */
    /**
     * Index shared by CREATE_ACTIONS, the combo box items and subscriptValues, which all list the
     * name kind first and the repeat kind second.
     */
    private int creationActionI = 0;
    /**
     * Copy of creationActionI taken on each show and put back by cancel.
     */
    private int savedCreationActionI;

    public SgroupCreationDialog () {
        // Starting text for each kind: index 0 for the name, index 1 for the repeat count; both
        // pass the checks in keyReleased.
        subscriptValues = new String[] {"noname", "3"};
        // Same length as subscriptValues, so the arraycopy calls in init1 and cancel cover every
        // slot.
        savedSubscriptValues = new String[subscriptValues.length];
    }


    /* callback for the following callback calls:
       -> setSketchPanel()
       -> show(Molecule)
    */
    public Object callback (final String method, final Object arg) {
        // Unknown method names are ignored, and every call returns null.
        if (method.equals("setSketchPanel")) {
            sketchPanel = (SketchPanel)arg;
            init0();
        } else if (method.equals("show")) {
            mol = (Molecule)arg;
            init1();
        }
        return null;
    }

    /* it was called on setting the SketchPanel */
    private void init0 () {
        /* nearest window - before showing the dialog */
        // code for searching the nearest Dialog and Frame
        Component parent = sketchPanel;
        // Empty loop body: climbs the container chain from the sketch panel to the first Window
        // ancestor, or to null.
        for (; parent != null && !(parent instanceof Window);
              parent = parent.getParent());

        // 1st -> if the nearest window is a Dialog, create the JDialog through
        //          its "JDialog (Dialog owner)" constructor
        if (parent instanceof java.awt.Dialog) {
            try {
                // Looks up JDialog's one-argument Dialog-owner constructor reflectively and stops
                // at the first match; any reflection failure is printed and falls through to the
                // Frame search.
                Constructor[] constructors = JDialog.class.getConstructors();
                for (int i = 0; i < constructors.length && dialog == null; i++)
                {
                    Class[] paramTypes = constructors[i].getParameterTypes();
                    if (paramTypes.length == 1 &&
                            paramTypes[0] == Dialog.class) {
                        dialog = (JDialog)constructors[i].newInstance(
                                    new Object[]{parent});
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 2nd -> search for a Frame-ancestor (the nearest)
            if (dialog == null) {
                // No Dialog-owned JDialog was made, so the climb continues upward from that Dialog
                // to the nearest Frame.
                for (; parent != null && !(parent instanceof Frame);
                      parent = parent.getParent());
            }
        }

        // The JDialog made here is set modal, unlike the Dialog-owned one above.
        if (parent instanceof Frame) {
            dialog = new JDialog((Frame)parent);
            dialog.setModal(true);
        }

        dialog.setTitle("Create Group");

        dialog.setResizable(false);
    }

    /** called by callback("show", Molecule) **/
    private void init1 () {
        // The snapshot is taken before anything changes, so cancel can also undo texts that were
        // edited while switching kinds.
        savedCreationActionI = creationActionI;
        System.arraycopy(subscriptValues, 0, savedSubscriptValues,
                    0, subscriptValues.length);
        
        Container contentPane = dialog.getContentPane();
        // Content is rebuilt on every show, so the fields below always point to fresh components
        // with fresh listeners.
        contentPane.removeAll();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        contentPane.setLayout(gbl);

        FontMetrics fm = sketchPanel.getFontMetrics(sketchPanel.getFont());
        // Add label to contentPane
        gbc.gridx = 0;
        gbc.gridy = 0;
        // gbc is reused for every cell, so this weight and fill carry over to the later rows
        // unless they are reset.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;

        JLabel label = new JLabel("Type:", SwingConstants.LEFT);
        gbl.setConstraints( contentPane.add(label), gbc);
        gbc.gridx++;
        // add combox to contentPane
        String[] types = new String[] {"Superatom",
                                        "Multiple"};
        
        typeCombo = new JComboBox(types);
        // Combo changes reach actionPerformed, which switches the kind only when the index differs
        // from creationActionI.
        typeCombo.addActionListener(this);
        
        gbl.setConstraints( contentPane.add(typeCombo), gbc);
        gbc.gridy++;
        // add textField for subscript
        
        int ipad = fm.stringWidth("aa");
        // Padding of two "a" widths in the panel's font applies to every component added after
        // this line.
        gbc.ipadx = ipad;
        subscriptLabel = new JLabel("", SwingConstants.LEFT);
        gbc.gridx = 0;
        gbl.setConstraints( contentPane.add(subscriptLabel), gbc);
        
        subscriptTxt = new JTextField();
        // input validity is checked on keyreleased
        subscriptTxt.addActionListener(this);
        // Key releases in the field re-run the validation in keyReleased after each keystroke.
        SketchPanel.allowKeyListener(subscriptTxt, this);
        subscriptTxt.selectAll();
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbl.setConstraints( contentPane.add(subscriptTxt), gbc);
        
        gbc.gridy++;
        gbc.gridx = 0;
        // The button panel spans both columns under the label and field.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        JPanel panel = new JPanel();
        gbl.setConstraints( contentPane.add(panel), gbc);

        panel.add(okay = new JButton("OK"));
        okay.setMnemonic('O');
        okay.addActionListener(this);
        panel.add(cancel = new JButton("Cancel"));
        cancel.setMnemonic('C');
        cancel.addActionListener(this);

        // Listen to window events
        dialog.removeWindowListener(this);
        dialog.addWindowListener(this);

        // Set the dialog location relative to the sketch panel if possible
        try {
            // Called reflectively; if the method is missing or fails, the exception is swallowed
            // and the dialog keeps its default location.
            Method m = JDialog.class.getMethod("setLocationRelativeTo",
                            new Class[]{Component.class});
            m.invoke(dialog, new Object[]{sketchPanel});
        } catch (Exception ex) {}

        // Loads the label and text for the remembered kind and runs validation once, so OK starts
        // in the right enabled state.
        setType(creationActionI);
        
        // the dialog is shown from actionPerformed when the timer fires
        Timer t = new Timer(20, this);
        // One 20 ms tick, so showWindow runs later on the event thread, after init1 and callback
        // have returned.
        t.setRepeats(false);
        t.start();
    }

    // NullWindowClosingImplementation################
    public void windowOpened(WindowEvent e) {}

    public synchronized void windowClosing(WindowEvent e) {
        // The snapshot is restored before the panel closes the dialog.
        cancel();
        sketchPanel.closeSgroupCreationDialog(dialog);
    }

    public void windowClosed(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}
    // END NullWindowClosingImplementation############

    /** from ActionListener **/
    public void actionPerformed (ActionEvent e) {
        Object t = e.getSource();

        if (t instanceof Timer) {
            sketchPanel.showWindow(dialog);
        } else if (t == cancel) {
            cancel();
            sketchPanel.closeSgroupCreationDialog(dialog);
        } else if (t == typeCombo) {
            int i = typeCombo.getSelectedIndex();
            // Ignores events that report the index already in use, such as the one caused by
            // setType's own setSelectedIndex.
            if (i != creationActionI) {
                setType(i);
            }
        } else if (t == okay) {
            doIt();
        } else if (t == subscriptTxt) {
            doIt();
        }
    }

    /* KeyListener */
    public void keyReleased (KeyEvent ev)
    {
        // Escape acts like the window close button: it rolls back and closes.
        if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
            sketchPanel.closeSgroupCreationDialog(dialog);
            return;
        }
        String s = subscriptTxt.getText();
        // Empty text is never acceptable, whatever the kind.
        boolean acceptable = (s.length() != 0);
        for (int i = 0; i < s.length() && acceptable; ++i) {
            char c = s.charAt(i);
            int id = SgroupCreationDialog.CREATE_ACTIONS[creationActionI];
            // Name kind: ASCII letters and digits, with a hyphen allowed only between two of them;
            // "a-b" passes, but "-a", "a-" and "a--b" fail.
            if (id == 10) {
                if (!isalnum(c)) {
                    if (c == '-') {
                        if (i == 0 || i == s.length() -1)
                            acceptable = false;
                        else {
                            char c1 = s.charAt(i -1), c2 = s.charAt(i +1);
                            if (!isalnum(c1) || !isalnum(c2))
                                acceptable = false;
                        }
                    } else {
                        acceptable = false;
                    }
                }
            } else if (id == 11) {
                // Repeat kind: a decimal number without a leading zero; "12" passes, but "0",
                // "012" and "1a" fail.
                if (s.charAt(0) == '0') acceptable = false;
                else if (c < '0' || c > '9')
                    acceptable = false;
            }
        }
        // Only the button is disabled, but doIt checks this same flag, so Enter is blocked as
        // well.
        okay.setEnabled(acceptable);
    }
    private boolean isalnum (char c) {
        // ASCII only, so accented letters count as invalid.
        return ((c >= '0' && c <= '9') ||
                (c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z'));
    }
    
    /* KeyListener */
    public void keyPressed (KeyEvent ev) {
    }
    
    /* KeyListener */
    public void keyTyped (KeyEvent ev) {
    }

    /**
     * Switches the dialog to kind i and keeps each kind's text separate. For example, with the
     * name kind holding "OH", choosing the repeat kind stores "OH" in slot 0 and shows "3";
     * switching back shows "OH" again.
     */
    private void setType (int i) {
        int id = SgroupCreationDialog.CREATE_ACTIONS[i];
        typeCombo.setSelectedIndex(i);
        if (i != creationActionI) {
            subscriptValues[creationActionI] = subscriptTxt
                    .getText();
            creationActionI = i;
        }
        
        if (id == 10) {
            subscriptLabel.setText("Name:");
            subscriptTxt.setText(subscriptValues[i]);
        } else if (id == 11) {
            subscriptLabel.setText("Repeat count:");
            subscriptTxt.setText(subscriptValues[i]);
        }
        // A synthetic release with VK_UNDEFINED runs only the validation branch and is never taken
        // for Escape.
        keyReleased(new KeyEvent(subscriptTxt, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED,
                KeyEvent.CHAR_UNDEFINED));
        // Repacks because the label text and its width change with the kind.
        dialog.pack();
    }

    private void doIt () {
        // Stops Enter from applying text that validation rejected.
        if (!okay.isEnabled())
            return;
        String subscr = subscriptTxt.getText();
        MolEditor medit = sketchPanel.getEditor();
        // Sends the kind's action id from CREATE_ACTIONS together with the raw text.
        medit.edit(SgroupCreationDialog.CREATE_ACTIONS[creationActionI], subscr);

        // Kept so the next show offers this text; cancel is not called on this path.
        subscriptValues[creationActionI] = subscr;

        sketchPanel.closeSgroupCreationDialog(dialog);
    }

    private void cancel () {
        // reset values
        creationActionI = savedCreationActionI;
        // Only the stored state is rolled back; the field is not updated, because the dialog is
        // closed right after and rebuilt on the next show.
        System.arraycopy(savedSubscriptValues, 0, subscriptValues, 0,
            subscriptValues.length);
    }

    /**
     * Detaches this object from its own buttons and text field while the default fields are
     * written, then attaches it again. The key listener is re-added through allowKeyListener, as
     * in init1.
     */
    private synchronized void writeObject (ObjectOutputStream out)
            throws ClassNotFoundException, IOException
    {
        if (subscriptTxt != null) {
            subscriptTxt.removeKeyListener(this);
            subscriptTxt.removeActionListener(this);
        }
        if (okay != null) {
            okay.removeActionListener(this);
        }
        if (cancel != null) {
            cancel.removeActionListener(this);
        }

        out.defaultWriteObject();

        if (subscriptTxt != null) {
            SketchPanel.allowKeyListener(subscriptTxt, this);
            subscriptTxt.addActionListener(this);
        }
        if (okay != null) {
            okay.addActionListener(this);
        }
        if (cancel != null) {
            cancel.addActionListener(this);
        }
    }
}
