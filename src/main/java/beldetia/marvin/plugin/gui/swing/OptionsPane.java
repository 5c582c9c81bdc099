/*
 * Swing window that shows a plugin's options: the loader's own parameter panel, an optional
 * general section with a chart checkbox and a license key field, and Display, OK and Cancel
 * buttons. init builds the layout through createCenterPanel, which also stores the loader's plugin
 * for later license checks, then packs and positions the frame. Button presses arrive in
 * actionPerformed, which dispatches on component names. Display verifies the parameters and
 * license and hands the pane to the manager, OK also commits the loader's parameters and hides the
 * window, and Cancel reloads them; closing the window acts as Cancel.
 */
package beldetia.marvin.plugin.gui.swing;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.CalculatorPluginLoader;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CallbackIface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class OptionsPane extends JFrame 
    implements ActionListener, WindowListener,
    	beldetia.marvin.plugin.gui.OptionsPane {

    /**
     * Assigned in createCenterPanel from loader.getPlugin(); createGeneralPanel and updateLicense
     * rely on it being set by then.
     */
    private CalculatorPlugin   plugin            = null;
    /**
     * Created only when the general panel shows a license field and null otherwise; updateLicense
     * checks for that.
     */
    private JTextField         licenseKeyTF      = null;
    /**
     * Null unless the loader has a chart, in which case displayChart reports false.
     */
    private JCheckBox          displayChartCB    = null;
    private JCheckBox          separateThreadCB = null;
    private boolean            separateThread   = false;
    private JCheckBox          separateWindowCB = null;
    private boolean            separateWindow = false;
    private CalculatorPluginLoader    loader  = null;
    /**
     * Kept as a field so windowClosing can press it programmatically.
     */
    private JButton            cancel          = null;
    private Component          parent          = null;
    private CallbackIface      manager         = null;


    public CalculatorPluginLoader getLoader() {
        return loader;
    }


    public void init( CalculatorPluginLoader loader, Component parent, 
    	CallbackIface manager ) throws PluginException {

        // The title is the loader's title plus " Options", so a loader titled "Charge" gives
        // "Charge Options".
        setTitle(loader.getTitle() + " Options");
        // Stored before the panels are built; the button handlers and the license error dialog
        // read loader, manager and parent later.
        this.loader = loader;
        this.parent = parent;
        this.manager  = manager;
        
        GridBagLayout gbl = new GridBagLayout();
        getContentPane().setLayout(gbl);

        JPanel panel = createCenterPanel(loader);
        
        GridBagConstraints gbc = new GridBagConstraints();
        // Weights of 1.0 with fill BOTH let the center panel take all extra space when the frame
        // is resized.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets.top    = 5;
        gbc.insets.left   = 5;
        gbc.insets.right  = 5;
        gbc.insets.bottom = 5;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(panel,gbc);
        getContentPane().add(panel);

        addWindowListener(this);

        // Packing first gives the frame its final size, which the relative placement below uses.
        pack();

        // position relative to the parent, looked up by reflection;
        // any failure is ignored
        try {
            Method m;
            Class  c;
            
            // The Class objects are looked up once and cached in static fields. classForName
            // reports a missing class as NoClassDefFoundError, an Error that the Exception handler
            // below does not catch.
            c = (frameClass==null ? (frameClass=classForName("javax.swing.JFrame")):frameClass);
            m = c.getMethod("setLocationRelativeTo", 
                (componentClass==null ? 
                     (componentClass=classForName("java.awt.Component")) : componentClass)
                );
            // The reflective call amounts to setLocationRelativeTo(parent); in Swing a null parent
            // centers the frame on the screen.
            m.invoke(this, new Object[]{parent});
        } catch (Exception ex) {
        }
        
        
    }


    private JPanel createCenterPanel( CalculatorPluginLoader loader ) 
    	throws PluginException {
        JPanel center = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        center.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill   = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // A fresh GridBagConstraints has gridy RELATIVE (-1), so the first increment puts the spec
        // panel in row 0, the general panel in row 1, and the buttons in row 1 or 2.
        gbc.gridy++;
        center.add(createSpecPanel(loader), gbc);
        
        gbc.gridy++;

        // Must precede createGeneralPanel, which calls plugin.checkLicenseKey when building the
        // license field.
        plugin = loader.getPlugin();
        JPanel genpanel = createGeneralPanel(plugin.isLicensed(), loader);
        // With neither a chart nor a license field the general panel is null and its row is not
        // used, so the buttons move up into row 1.
        if (genpanel!=null) {
            center.add(genpanel, gbc);
            gbc.gridy++;
        }

        // Zero weights and horizontal fill keep the button row at its preferred height while the
        // panels above take the extra space.
        gbc.weightx = 0.;
        gbc.weighty = 0.;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        center.add(createButtonPanel(), gbc);

        return center;
    }


    private JPanel createSpecPanel( CalculatorPluginLoader loader ) {
        JPanel jpanel = new JPanel();

        TitledBorder border = BorderFactory.createTitledBorder("Specific Options");
        jpanel.setBorder(border);

        GridBagLayout gbl = new GridBagLayout();
        jpanel.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        // The loader supplies its own parameter editor, stretched horizontally across the bordered
        // panel.
        Component comp = loader.getParameterPanel();
        gbl.setConstraints(comp, gbc);
        jpanel.add(comp);
        return jpanel;
    }


    private JPanel createGeneralPanel( boolean isLicensed, 
    	CalculatorPluginLoader loader ) {
    
        // the license key field is offered only if user.home is readable
        if (isLicensed) {
            try {
                System.getProperty("user.home");
            } catch (Exception ex) {
                isLicensed = false;
            }
        }

        // Nothing would be shown here, so null tells createCenterPanel to leave this section out.
        if (! loader.hasChart() && ! isLicensed) {
            return null;
        }
        JPanel general = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        general.setLayout(gbl);        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets.top    = 5;
        gbc.insets.left   = 5;
        gbc.insets.right  = 5;
        gbc.insets.bottom = 5;
        gbc.gridy = 0;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        TitledBorder border = BorderFactory.createTitledBorder("General Options");
        general.setBorder(border);
        if (loader.hasChart()) {
            displayChartCB = 
                new JCheckBox(loader.getChartLabel() + " ", true);
            general.add(displayChartCB, gbc);
            gbc.gridy++;
        }
        
        if (isLicensed) {        
            general.add(new JLabel("License key "), gbc);
            licenseKeyTF = new JTextField(8);
            // When checkLicenseKey returns true the field is disabled and read-only, and
            // updateLicense then skips it.
            boolean enabled = !plugin.checkLicenseKey();
            licenseKeyTF.setEnabled(enabled);
            licenseKeyTF.setEditable(enabled);
            general.add(licenseKeyTF, gbc);
        }

        return  general;
    }


    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        buttonPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();

        JButton display = new JButton("Display");
        display.setName("Display");

        JButton ok = new JButton("OK");
        ok.setName("OK");
        
        cancel = new JButton("Cancel");
        cancel.setName("Cancel");

        buttonPanel.add(display,gbc);
        buttonPanel.add(ok,gbc);
        buttonPanel.add(cancel,gbc);


        display.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        return buttonPanel;
    }


    /**
     * Returns true when nothing needs applying: no field, a disabled field or empty text.
     * Otherwise it returns the plugin's verdict on the typed key; an accepted key locks the field
     * so it is not submitted again, and a rejected key shows an error dialog over parent and
     * clears the field.
     */
    private boolean updateLicense() {
        if (licenseKeyTF!=null && licenseKeyTF.isEnabled()) {
            String licenseKey = licenseKeyTF.getText();
            if (licenseKey!=null && licenseKey.length()>0) {
                boolean ok = plugin.setLicense(licenseKey);
                if (ok) {
                    licenseKeyTF.setEnabled(false);
                    licenseKeyTF.setEditable(false);
                } else {
                    JOptionPane.showMessageDialog(parent, 
                                                  "Invalid license key.", 
                                                  "License", 
                                                  JOptionPane.ERROR_MESSAGE);
                    licenseKeyTF.setText("");
                }
                return ok;
            }
        }
        return true;
    }


    public boolean displayChart() {
        return  displayChartCB!=null ? 
                    (displayChartCB.isSelected()) : false;
    }


    public boolean isSeparateThread() {
        return separateThread;
    }
    public boolean isSeparateWindow() {
        return separateWindow;
    }


    private void updateParameters() {
        separateThread = separateThreadCB.isSelected();
        separateWindow = separateWindowCB.isSelected();
    }


    private void reloadParameters() {
        separateThreadCB.setSelected(separateThread);
        separateWindowCB.setSelected(separateWindow);
        separateWindowCB.setEnabled(!separateThread);
    }    


    /**
     * Buttons are told apart by the names set in createButtonPanel, so those names and the strings
     * compared below must match; components with no name are ignored.
     */
    public void actionPerformed(ActionEvent ev) {
        Object t = ev.getSource();

        if (t==separateThreadCB) {
            if (separateThreadCB.isSelected()) {
                separateWindowCB.setSelected(true);
                separateWindowCB.setEnabled(false);
            } else {
                separateWindowCB.setEnabled(true);
            }
        }
        else if (t instanceof JComponent) {
            String name = ((JComponent)t).getName();
            if (name==null) {
                return;
            }
            if (name.equals("Display")) {
                // Display and OK both stop silently on invalid parameters or a rejected license,
                // leaving the window open. Parameters are verified first, so a license key is only
                // submitted when they are valid.
                if (! loader.verifyParameters()) {
                    return;
                }
                if (! updateLicense() ) {
                    return;
                }
                Cursor cursor = getCursor();
                // The wait cursor stays for the duration of the synchronous callback, which
                // receives this pane under the name runPluginDisplay; the previous cursor is
                // restored afterwards.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                manager.callback("runPluginDisplay", this);
                setCursor(cursor);
            }
            else if (name.equals("OK")) {
                if (! loader.verifyParameters()) {
                    return;
                }
                if (! updateLicense() ) {
                    return;
                }
                // OK commits the edited values to the loader, while Cancel below restores the
                // stored ones. In both cases the frame is only hidden, not disposed, so it can be
                // shown again.
                loader.updateParameters();
                setVisible(false);
            }
            else if (name.equals("Cancel")) {
                loader.reloadParameters();
                setVisible(false);
            }
        }
    }


    public void windowOpened       (WindowEvent e) {}
    public void windowClosing      (WindowEvent e) {
        // doClick fires actionPerformed with the Cancel button as source, so closing the window
        // reloads the parameters and hides the frame. cancel is always set here because init
        // builds the buttons before registering this listener.
        cancel.doClick();
    }
    public void windowClosed       (WindowEvent e) {}
    public void windowIconified    (WindowEvent e) {}
    public void windowDeiconified  (WindowEvent e) {}
    public void windowActivated    (WindowEvent e) {}
    public void windowDeactivated  (WindowEvent e) {}


    // cached classes for the classForName() lookups
    static Class componentClass;
    static Class frameClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no catch
     * clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
