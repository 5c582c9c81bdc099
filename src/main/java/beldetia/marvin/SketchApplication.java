/*
 * Runs the sketcher as a desktop Swing application: main parses command-line options, shows a
 * splash and opens one frame per structure argument. Each frame hosts an MSketchPane whose menubar
 * is moved into the frame and extended with New Window and Exit entries. Open frames are kept in a
 * shared static list; closing one removes it, and closing the last one can serialize the pane
 * state, releases the Mac OS event handler and ends the JVM. On Mac OS, system OpenFile and Quit
 * events reach openFile and closeAll through a nested handler. Frames are sized and shown later on
 * the event thread by queued ShowWindow tasks.
 */
package beldetia.marvin;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.BasicEnvironment;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.MSketch;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.beans.MarvinPane;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.SplashScreenUtils;

import com.beldetia.version.VersionInfo;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * SketchApplication is a Swing application frame for displaying a {@link
 * beldetia.marvin.beans.MSketchPane} Bean.
 */
public class SketchApplication extends JFrame
                               implements WindowListener, ActionListener,
                                          PropertyChangeListener {

    /**
     * Golden ratio, about 1.618, used by ShowWindow to derive a default square window size from
     * the screen size.
     */
    private static final double PHI = (1 + Math.sqrt(5)) / 2;
    private static final long serialVersionUID = 1L;
    private static final ResourceBundle RESOURCES;
    static {
        // Some OS configurations
        String jver = System.getProperty("java.version");
        // The property is set in static initialization, so it is in place before any frame or
        // menubar of this class is built; the key depends on the Java version prefix.
        System.setProperty(jver.startsWith("1.3") ?
                           "com.apple.macos.useScreenMenuBar" : // Java 1.3
                           "apple.laf.useScreenMenuBar", // Java 1.4 or later
                           "true");
        ResourceBundle rc = null;
        try {
            // The bundle is looked up by this class's name and holds the menu and action texts
            // used by initActions and customizeMenuBar.
            rc = MarvinPane.getResourceBundle(SketchApplication.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Sketch.properties not found");
            // Without the bundle no menu item could be labelled, so the process stops with status
            // 1; the local rc only exists so the final RESOURCES field is assigned on every path.
            System.exit(1);
        }
        RESOURCES = rc;
    }
    /**
     * Registry of every open frame. Constructors append to it, close removes from it, and close
     * ends the process once it becomes empty.
     */
    private static Vector<SketchApplication> sketchWindows =
        new Vector<SketchApplication>();
    
    static {
        // aeh stays null except on Mac OS when the helper can be created, so every use of it is
        // guarded by a null check.
        aeh = AppEventHandler.getDefaultAppEventHandler();
        Environment.installPlasticLookAndFeel(false);
    }
    
    private MSketchPane sketchPane;
    /**
     * Set by main0 after construction; close reads it only when the last frame closes, to decide
     * whether to serialize the pane state.
     */
    private String outSerName;

    // The beginning and ending markers of the data written for the OLE client.
    private static final String BEGIN_DATA = "<BEGIN_MARVIN_OLE_DATA>";
    private static final String END_DATA = "<END_MARVIN_OLE_DATA>";
    /**
     * These markers bracket the canonical path of the EMF image file that close prints after the
     * structure data block.
     */
    private static final String BEGIN_IMAGE_PATH =
        "<BEGIN_MARVIN_OLE_IMAGE_PATH>";
    private static final String END_IMAGE_PATH = "<END_MARVIN_OLE_IMAGE_PATH>";
    /**
     * Static and set by --olemode in main0 before any frame is constructed, because the
     * constructor reads it to turn off exit confirmation and ini saving.
     */
    private static boolean isOleMode = false;

    /**
     * Creates a new application frame with a {@link MSketchPane}.
     *
     * @param inSerName  serialized <tt>MSketchPane</tt> name. If you don't set
     *                   <tt>inSerName</tt> (if it is <tt>null</tt>),
     *                   an empty default <tt>MSketchPane</tt>
     *                   will be created.
     *
     * @param settings   user settings.
     *
     * @param devel      if <tt>true</tt>, development switch for
     *                   experimental features will be enabled.
     */
    private SketchApplication(String inSerName, UserSettings settings,
                              boolean devel) {
        // The license environment is set before the actions and the pane are created.
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");
        // Actions must be initialized before customizeMenuBar adds items built from them.
        initActions();
        // The frame is registered right away, so openFile and the exit action see it even before
        // it is shown.
        sketchWindows.addElement(this);
        setTitle(getProductTitle());
        // Closing goes through windowClosing and then close, so a pane can veto the exit and the
        // OLE update prompt can appear before disposal.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        // A serialized pane brings its own menubar, which loadBeanState moves to the frame; in
        // that case the default menubar customization below is skipped.
        if (inSerName != null) {
            sketchPane = loadBeanState(inSerName);
            if (sketchPane == null) {
                // A failed deserialization leaves no pane to show, so the process exits with
                // status 1.
                System.exit(1);
            }
        } else {
            Environment.setSkinEnabled(true);
            sketchPane = new MSketchPane(settings);
            sketchPane.setExperimentalEnabled(devel);
            // if the Sketch runs as an OLE server confirmation dialogs
            // at closing is off
            if (isOleMode) {
                sketchPane.setConfirmExit(false);
            }
            // Saving the ini file is disabled in OLE mode
            sketchPane.setSaveIniEnabled (!(isOleMode));
        }
        // The pane is added as a key listener on the frame and becomes its whole content area.
        addKeyListener(sketchPane);
        setContentPane(sketchPane);
        // The frame listens for the pane's close command and for its file property changes, which
        // drive close and the window title.
        sketchPane.addActionListener(this);
        sketchPane.addPropertyChangeListener(this);
        if (inSerName == null) {
            // Default menubar
            JMenuBar menubar = sketchPane.getJMenuBar();
            // Customized MarvinSketch menubar
            customizeMenuBar(menubar);
            // The menubar is detached from the pane before it is attached to the frame, so only
            // one of the two holds it.
            sketchPane.setJMenuBar(null);
            setJMenuBar(menubar);
        }
        // Whenever the pane swaps its menubar, the same customization is applied and the frame is
        // validated so the new bar is laid out.
        sketchPane.addMenuBarChangeListener(new MenuBarChangeListener() {
                public void menuBarChanged(JMenuBar menubar) {
                    customizeMenuBar(menubar);
                    setJMenuBar(menubar);
                    SketchApplication.this.validate();
                }
            });

        // Window icon loaded from the class path.
        URL u =
            this.getClass()
                .getResource("/com/beldetia/icons/products/marvinsketch24.png");
        Image img = new ImageIcon(u).getImage();
        setIconImage(img);        
    }
    
    private static String getProductTitle() {
        // Base title; propertyChange prefixes it with the file name, for example "benzene.mrv -
        // MarvinSketch" followed by the major version.
        return "MarvinSketch " + VersionInfo.getMajorVersion(); 
    }
    
    /**
     * Customizes the menubar for MarvinSketch.
     */
    private void customizeMenuBar(JMenuBar menubar) {
        // A null or empty menubar has no file menu at index 0, so nothing is changed.
        if (menubar == null || menubar.getMenuCount() == 0) {
            return;
        }
        boolean ismac = System.getProperty("os.name").indexOf("Mac") >= 0;
        String jver = System.getProperty("java.version");
        // Reads back the screen menu bar property set in static initialization, using the same
        // Java version rule to pick the key.
        String macmenu = System.getProperty(jver.startsWith("1.3") ?
                "com.apple.macos.useScreenMenuBar" : // Java 1.3
                "apple.laf.useScreenMenuBar");       // Java 1.4 or later
        
        // The first menu is taken as the file menu.
        JMenu filemenu = menubar.getMenu(0);
        
        // make sure that the action listener is initialized
        filemenu.setSelected(true);
        filemenu.setSelected(false);
        
        boolean hasExit = false;
        
        // getItem returns null for separators, so those indices are skipped.
        for (int j = 0; j < filemenu.getItemCount(); ++j) {
            JMenuItem mi;
            if ((mi = filemenu.getItem(j)) == null) {
                continue; // it's a separator
            }
            String cmd = mi.getActionCommand();
            
            // The "new" item is removed and a "new" submenu is inserted at the same index, so the
            // loop index stays aligned with the following items. The original item is moved into
            // the submenu, relabelled as clearDesk, and followed by a New Window item.
            if (cmd.equals("new")) {
                // Replace "Clear desktop" by the "new" submenu
                filemenu.remove(j);
                
                JMenu newMenu = SwingUtil.createMenu(RESOURCES, "new");

                filemenu.insert(newMenu, j);
                
                newMenu.add(mi);
                
                SwingUtil.initButton(mi, RESOURCES, "clearDesk");
                
                newMenu.add(new JMenuItem(newWindowAction));
            } else if (cmd.equals("exit")) {
                hasExit = true;
            }
        }
        
        // Exit is added only if the file menu has none and the Mac screen menu bar is not in use,
        // since the application menu there already offers Quit.
        if (hasExit ||
            ismac && macmenu != null && macmenu.equals("true")) {
            return;
        }
        
        filemenu.addSeparator();
        
        JMenuItem mi;
        filemenu.add(mi = new JMenuItem(exitAction));
        // The "exit" command marks the item, so a later call on a replaced menubar finds it
        // through hasExit and does not add a second one.
        mi.setActionCommand("exit");
    }
    
    /**
     * Initializes the exit and new window actions.
     */
    private void initActions() {
        // Binds the resource texts and Command-Q and Command-N key strokes to the two actions used
        // in the menus.
        SwingUtil.initAction(exitAction, RESOURCES, "exit",
                             SwingUtil.getCommandKeyStroke(KeyEvent.VK_Q));
        SwingUtil.initAction(newWindowAction, RESOURCES, "newWindow",
                             SwingUtil.getCommandKeyStroke(KeyEvent.VK_N));
    }
    
    /**
     * Command-N action.
     */
    private final Action newWindowAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            // The new frame copies this pane's user settings and experimental flag and is shown
            // later on the event thread at the last saved frame size.
            public void actionPerformed(ActionEvent ev) {
                SketchApplication w =
                    new SketchApplication(null, sketchPane.getUserSettings(),
                                          sketchPane.isExperimentalEnabled());
                SwingUtilities.invokeLater
                    (new ShowWindow(w, sketchPane.getUserSettings().getLastSketchFrameSize()));
            }
        };
    
    /**
     * Command-Q action.
     */
    private final Action exitAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent ev) {
                // First pass: if any pane cancels its exit, every pane is told the exit was
                // canceled and no frame is closed.
                for (int i = sketchWindows.size() - 1; i >= 0; --i) {
                    SketchApplication w =
                        sketchWindows.elementAt(i);
                    if (w.sketchPane.isExitCanceled()) {
                        for (SketchApplication v : sketchWindows) {
                            v.sketchPane.exitCanceled();
                        }
                        return; // exit canceled by a sketch
                    }
                }
                // Second pass closes frames from the end of the list, because each close removes
                // its frame from the list; the last close ends the process.
                for (int i = sketchWindows.size() - 1; i >= 0; --i) {
                    SketchApplication w =
                        sketchWindows.elementAt(i);
                    w.close();
                }
            }
        };
    
    private static AppEventHandler aeh;
    /**
     * Holds a file from a Mac OS OpenFile event that arrived while no frame was registered; main0
     * loads it once frames exist.
     */
    private static String fileWaittingForDisplay = null;

    /**
     * Routes Mac OS application events to the static openFile and closeAll methods.
     */
    private static class AppEventHandler implements PropertyChangeListener {
        private OSXHelper helper;
        
        /**
         * Creates a new instance and registers actions for OpenFile and Quit
         * events.
         *
         * @return null if not running on Mac OS or the helper cannot be
         *         created.
         */
        public static AppEventHandler getDefaultAppEventHandler() {
            // Any failure to create the helper is printed and treated like a non-Mac platform,
            // giving a null handler.
            if (BasicEnvironment.isMacOs()) {
                try{
                    OSXHelper h = OSXHelper.getNewInstance();
                    return new AppEventHandler(h);
                } catch (Exception e) {
                    System.err.println(e.toString());
                    return null;
                }
            } else {
                return null;
            }
        }
        
        /**
         * Use {@link #getDefaultAppEventHandler} to create instances.
         */
        private AppEventHandler(OSXHelper helper) {
            this.helper = helper;
            if (helper != null) {
                helper.addListener(this);
            }
        }
        
        /* PropertyChangeListener interface */
        public void propertyChange(PropertyChangeEvent ev) {
            String name = ev.getPropertyName();
            // The event's new value is the path of the file to open.
            if (name.equals("apple.OpenFile")) {
                SketchApplication.openFile((String)ev.getNewValue());
            } else if (name.equals("apple.Quit")) {
                SketchApplication.closeAll();
            }
        }
        
        /**
         * Removes this instance as an application listener on Mac OS X.
         */
        public void dispose() {
            // Called from close just before the process exits.
            if (helper != null) {
                helper.removeListener(this);
            }
        }
    } // end of AppEventHandler
    
    private static void openFile(String filename) {
        // A single frame with an empty molecule is reused for the file. A single non-empty frame,
        // or several frames, get a new frame. With no frame the path is stored for main0.
        if (sketchWindows.size() == 1) {
            SketchApplication w = sketchWindows.get(0);
            if (w.sketchPane.getMol().isEmpty()) {
                w.sketchPane.setMol(filename); // open in this window
            } else {
                openFileInNewWindow(filename);
            }
        } else if (sketchWindows.size() == 0) {
            // wait for a window creation
            fileWaittingForDisplay = filename;
        } else {
            openFileInNewWindow(filename);
        }
    }
    
    private static void openFileInNewWindow(String filename) {
        // The newest frame supplies the settings and experimental flag for the new one.
        int x = sketchWindows.size() - 1;
        SketchApplication pw = sketchWindows.get(x);
        SketchApplication w =
            new SketchApplication(null, pw.sketchPane.getUserSettings(),
                                  pw.sketchPane.isExperimentalEnabled());
        SwingUtilities.invokeLater(new ShowWindow(w, pw.sketchPane.getUserSettings().getLastSketchFrameSize()));
        // The load runs on the calling thread right away, while the frame is shown later by the
        // queued ShowWindow task.
        w.sketchPane.setMol(new File(filename), null);
    }
    
    private static void closeAll() {
        // Frames are closed from the front until one refuses; a refusal stops the loop and leaves
        // the rest open. Closing the last frame ends the process inside close.
        while (sketchWindows.size() > 0) {
            SketchApplication w = sketchWindows.get(0);
            if (!w.close()) {
                return;
            }
            
            // make sure the closed window is no longer in the list
            if (sketchWindows.indexOf(w) > -1) {
                sketchWindows.remove(w);
            }
        }
    }
    
    /**
     * Exits from this sketch.
     */
    private boolean close() {
        // A pane that cancels its exit keeps the frame open and makes close return false.
        if (sketchPane.isExitCanceled()) {
            return false; // exit canceled by the specific sketch
        }
        // The prompt appears only in OLE mode and only when the loaded structure was changed.
        if (isOleMode && sketchPane.isLoadedMolModified()){
            int r = 0;
            r =   JOptionPane.showConfirmDialog( this,
                    "Would you like to update the Marvin OLE object?",
                    "Update Marvin OLE",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (r == JOptionPane.YES_OPTION){
                // send the structure and the image path to the OLE client
                System.out.print(BEGIN_DATA + sketchPane.getMol("mrv") + END_DATA);
                try {
                    File tempfile = createImageTempFile();
                    System.out.print(BEGIN_IMAGE_PATH +
                                     tempfile.getCanonicalPath() +
                                     END_IMAGE_PATH);
                } catch (Exception e) {
                    // A failed image export only skips the path block; the data block has already
                    // been printed.
                    System.err.println("Cannot create temporary file");
                }
            }
        }
        // The pane is told to exit before the frame is hidden, disposed and unregistered.
        sketchPane.exit();
        setVisible(false);
        dispose();
        sketchWindows.remove(this);
        // The last frame ends the process. When --serialize was given, the frame stops listening
        // to the pane before its state is written, and exits with status 1 if writing fails.
        if (sketchWindows.size() == 0) {
            boolean success = true;
            if (outSerName != null) {
                sketchPane.removeActionListener(this);
                sketchPane.removePropertyChangeListener(this);
                success = saveBeanState(outSerName);
            }
            if(aeh != null) {
                aeh.dispose();
            }
            System.exit(success ? 0 : 1);
        }
        return true;
    }
    
    //// 
    // WindowListener methods (see javadoc)
    ////
    public void windowOpened(WindowEvent ev) {}
    public void windowClosed(WindowEvent ev) {}
    /**
     * All user-initiated window closing goes through close, which may refuse because of
     * DO_NOTHING_ON_CLOSE.
     */
    public void windowClosing(WindowEvent ev) {
        close();
    }
    public void windowIconified(WindowEvent ev) {}
    public void windowDeiconified(WindowEvent ev) {}
    public void windowActivated(WindowEvent ev) {}
    public void windowDeactivated(WindowEvent ev) {}

    //
    // ActionListener interface
    //
    
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        
        // Events without a command are ignored; only "close" is handled.
        if (cmd == null) {
            return;
        }
        if (cmd.equals("close")) {
            close();
        }
    }    
    
    
    //
    // PropertyChangeListener interface
    //

    // implements the PropertyChangeListener method
    public void propertyChange(PropertyChangeEvent ev) {
        String name = ev.getPropertyName();

        // change the title of the window if the corresponding file name
        //     changed
        if (name.equals("file")) {
            File f = (File)ev.getNewValue();
            // A null file, or OLE mode, gives the plain product title without a file name.
            if (f != null) {
                // in olemode the title does not contain the file name
                if (!isOleMode){
                    setTitle(f.getName() + " - " + getProductTitle());
                } else {
                    setTitle(getProductTitle());
                }
            } else {
                setTitle(getProductTitle());
            }
        }
    }
    
    ////
    // MSketchPane serialization
    ////
    private boolean saveBeanState(String fname) {
        try {
            FileOutputStream out = new FileOutputStream(fname);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            
            // For serialization the menubar is enclosed in MSketchPane.
            
            JMenuBar menubar = getJMenuBar();

            // The frame's menubar is moved into the pane for the write and moved back afterwards,
            // so the serialized MSketch wrapper contains it.
            sketchPane.setJMenuBar(menubar);
            setJMenuBar(null);
            oos.writeObject(new MSketch(sketchPane));
            setJMenuBar(menubar);
            sketchPane.setJMenuBar(null);
            out.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    private MSketchPane loadBeanState(String fname) {
        try {
            FileInputStream in = new FileInputStream(fname);
            ObjectInputStream ois = new ObjectInputStream(in);
            
            // Both an MSketch wrapper and a bare MSketchPane are accepted; any other object yields
            // null, which makes the constructor exit.
            Object o = ois.readObject();
            ois.close();
            MSketchPane newPane;
            
            if (o instanceof MSketch) {
                // MSketch wraps the MSketchPane
                newPane = ((MSketch)o).getMSketchPane();
            } else if (o instanceof MSketchPane) {
                newPane = (MSketchPane)o;
            } else {
                System.err.println("Cannot deserialize " + o);
                return null;
            }
            // As with the default menubar, the restored menubar moves from the pane to the frame.
            setJMenuBar(newPane.getJMenuBar());
            newPane.setJMenuBar(null);
            return newPane;
        } catch (FileNotFoundException ex) {
            System.err.println(fname + " not found");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    //////////////////////////////////////////////////////////////////////
    
    private static void printHelp() {
        // Usage text printed for -h or --help.
        String strhelp =
            new StringBuilder().append("MarvinSketch ")
                               .append(MarvinPane.VERSION)
                               .append(", (C) 2000-2015 Example Software Ltd.\n")
                               .append("Licenses of additionally used third party programs can be found in " +
                                       "license.html\n")
                               .append("Online version: " +
                                       "http://www.vendor.example/marvin/license.html \n")
                               .append("Usage: msketch [options] [files or URLs...]\n")
                               .append("Options:\n")
                               .append("-h  --help     this help message\n")
                               .append("-              import a structure from standard " +
                                       "input\n")
                               .append("--debug        debug mode\n")
                               .append("--serialize    write state into the file " +
                                       "MarvinSketch.ser at exit\n")
                               .append("--deserialize  read state from the file " +
                                       "MarvinSketch.ser at start\n")
                               .append("--imageImportServiceURL=[URL]\t" +
                                       "specifies the URL of an image import service " +
                                       "for the Sketcher to use.")
                               .toString();
        System.out.println(strhelp);
    }
    
    //////////////////////////////////////////////////////////////////////

    /**
     * Application entry point.
     */
    public static void main(String[] args) {
        //
        // Look and feel initialization; the system look and feel is not
        // set on Linux.
        if (!BasicEnvironment.isLinux()) {
            // A failure to set the system look and feel is ignored, leaving the current one in
            // place.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException | InstantiationException
                     | IllegalAccessException | UnsupportedLookAndFeelException e) {
            }
        }
        // Help is handled before main0, so it prints without showing a splash or creating frames.
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equals("-h") || args[i].equals("--help")) {
                printHelp();
                return;
            }
        }

        main0(args);
    }
    
    /**
     * Runs on the event thread: packs the frame, picks a size, centers it, removes the splash and
     * shows the frame.
     */
    private static class ShowWindow implements Runnable {
        private JFrame    win;
        private Dimension userDim;

        ShowWindow(JFrame w, Dimension dim) {
            this.win = w;
            this.userDim = dim;
        }

        public void run() {
            win.pack();
            Dimension preferreddSize = null;
            // A saved size with zero width or height counts as missing and falls back to the
            // square default.
            if (userDim != null && userDim.getHeight() != 0 && userDim.getWidth() != 0) {
                preferreddSize = userDim;
            } else {
                preferreddSize = getQuadraticSize();
            }
            setPossibleSize(preferreddSize);
            // A null reference component centers the frame on the screen.
            win.setLocationRelativeTo(null);
            MarvinSplashScreen.disposeSplash();
            win.setVisible(true);            
        }

        private void setPossibleSize(Dimension preferred) {
            Dimension fullScreenSize = getShrinkedScreensize();
            Dimension maximumPossible = new Dimension((int)Math.min(preferred.getWidth(), fullScreenSize.getWidth()),
                                                      (int)Math.min(preferred.getHeight(), fullScreenSize.getHeight()));

            // Example with a 1920x1080 screen, where the limit is 1728x972: a preferred 1000x800
            // stays below both limits and is used as-is. A preferred 2000x800 is clipped to
            // 1728x800, so the window gets the square default and is maximized horizontally.
            if (maximumPossible.getWidth() != fullScreenSize.getWidth() &&
                maximumPossible.getHeight() != fullScreenSize.getHeight()) {
                win.setSize(maximumPossible);
                 } else {
                 win.setSize(getQuadraticSize());
                 if (maximumPossible.equals(fullScreenSize)) {
                     win.setExtendedState(JFrame.MAXIMIZED_BOTH);
                 }
                 else if (maximumPossible.getWidth() == fullScreenSize.getWidth()) {
                     win.setExtendedState(JFrame.MAXIMIZED_HORIZ);
                 } else {
                     win.setExtendedState(JFrame.MAXIMIZED_VERT);
                }
            }            
        }

        private Dimension getShrinkedScreensize() {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // 90 percent of the screen in each direction; 1920x1080 gives 1728x972.
            return new Dimension((int)(screen.getWidth()*0.9), (int)(screen.getHeight() * 0.9));

        }

        private Dimension getGoldenRatio() {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Each screen dimension is divided by PHI; 1920x1080 gives 1187x667.
            return new Dimension((int)Math.round(screenSize.getWidth() / PHI),
                                                 (int)Math.round(screenSize.getHeight() / PHI));
        }

        private Dimension getQuadraticSize() {
            Dimension goldenArea = getGoldenRatio();
            // The smaller side is used for a square; 1187x667 gives 667x667.
            int side = (int)Math.min(goldenArea.getWidth(), goldenArea.getHeight());
            return new Dimension(side ,side);
        }
    }


    

    /**
     * Parses options, creates one frame per structure argument and loads into each one its stdin
     * document, directory, file or string.
     */
    private static void
    main0(String[] args) {
        // Splash:
        //
        String splashScreenPath = System.getProperty("splash");
        // The default splash image is used when none is given, when the blue image is named, or
        // when the named resource cannot be found.
        if (splashScreenPath == null ||
            splashScreenPath.endsWith("sketch-splash-blue.jpg") ||
            SketchApplication.class.getResource(splashScreenPath) == null) {
            splashScreenPath = "/com/beldetia/images/splashscreens/marvinsketch.png";
        }
        if (splashScreenPath.endsWith("sketch-splash-red.jpg")) {
            // splash screen of the .NET version
            SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.MarvinSketch_NET, SketchApplication.class.getResource("/com/beldetia/images/splashscreens/marvinsketch_dotnet.png"));
        } else {
            SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.MarvinSketch, SketchApplication.class.getResource(splashScreenPath));
        }
        
        // Each entry becomes one frame: "-" means standard input, an empty string means an empty
        // frame, and anything else is a path or string.
        Vector<String> molstrs = new Vector<String>();
        int debug = 0;
        boolean devel = false;
        
        String inSerName = null;
        String outSerName = null;
        String stdinOpts = null;
        String imageImportServiceURL = null;
        
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            if (arg.startsWith("--")) {
                if (arg.equals("--help")) {
                    // this should not happen
                    printHelp();
                    return;
                } else if (arg.equals("--debug")) {
                    ++ debug;
                } else if (arg.equals("--serialize")) {
                    outSerName = "MarvinSketch.ser";
                } else if (arg.equals("--deserialize")) {
                    inSerName = "MarvinSketch.ser";
                } else if (arg.equals("--devel")) {
                    // development
                    devel = true;
                } else if (arg.equals("--desktoplauncher")) {
                    // accepted and ignored
                } else if (arg.equals("--olemode")) {
                    isOleMode = true;
                } else if (arg.startsWith("--imageImportServiceURL=")) {
                    String url = arg.trim().substring(24);
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    if (!url.trim().equals("http://"))
                        imageImportServiceURL = url;

                } else {
                    System.err.println("WARNING: Unknown option " + args[i]);
                }
            } else if (arg.equals("-")) {
                molstrs.addElement("-");
            } else if (arg.startsWith("-(") && arg.endsWith(")") ||
                       arg.startsWith("-{") && arg.endsWith("}")) {
                // "-(opts)" or "-{opts}" reads standard input with the text between the brackets
                // as import options; "-(smiles)" gives "smiles".
                molstrs.addElement("-");
                
                stdinOpts = arg.substring(2, arg.length() - 1);
            } else if (arg.startsWith("-")) {
                // Other single-dash arguments warn once per character, so "-xy" warns about -x and
                // -y.
                for (int j = 1; j < arg.length(); ++j) {
                    System.err.println("WARNING: Unknown option -" +
                                       arg.charAt(j));
                }
            } else {
                molstrs.addElement(arg);
            }
        }
        
        // A file from an OpenFile event that arrived before any frame existed is added as one more
        // entry.
        if (fileWaittingForDisplay != null) {
            molstrs.addElement(fileWaittingForDisplay);
            fileWaittingForDisplay = null;
        }

        if (molstrs.size() == 0) {
            // Without structure arguments one empty frame is still opened.
            molstrs.addElement("");
        }

        // One settings object is shared by every frame created in this loop.
        UserSettings settings = new UserSettings();        
        
        for (int i = 0; i < molstrs.size(); ++i) {

            String s = molstrs.elementAt(i);
            
            
            if(imageImportServiceURL != null)
                settings.setImageImportServiceURL(imageImportServiceURL);

            // With --deserialize, each frame restores the same MarvinSketch.ser state.
            SketchApplication w =
                new SketchApplication(inSerName, settings, devel);
            if (debug > 0) {
                w.sketchPane.setDebug(debug);
            }
            w.outSerName = outSerName;

            SwingUtilities.invokeLater(
                    new ShowWindow(w, w.sketchPane.getUserSettings().getLastSketchFrameSize()));
            
            boolean isdir = false;
            // Only the first document on standard input is read. Its primary molecule is cleaned
            // in 2D when it has fewer than two coordinate dimensions, and then the document is
            // set. Read errors are shown in a dialog, and the hourglass is ended in any case.
            if (s.equals("-")) {
                MolImporter mi = null;

                try {
                    w.sketchPane.beginHourglass();
                    mi = new MolImporter(System.in, stdinOpts);
                    Molecule m = new RgMolecule();
                    MDocument doc = mi.nextDoc();
                    m = doc.getPrimaryMolecule();
                    if (m.getDim() < 2) {
                        Cleaner.clean(m, 2, null);
                    }
                    w.sketchPane.setDocument(doc);
                } catch (IOException ioe) {
                    w.sketchPane.showErrorDialog("Read error on the standard input:\n" + ioe.getMessage(), ioe);
                } finally {
                    if (mi != null) {
                        try {mi.close();} catch (IOException ex) {ex.printStackTrace();}
                    }

                    w.sketchPane.endHourglass();
                }
            } else if (s.length() == 0) {
                // nothing to load
            } else {
                File f = new File(s);
                // A directory becomes the pane's current directory and a file dialog is opened. A
                // regular file is loaded as a file, and anything else, such as a URL, is passed on
                // as a string.
                if (f.isDirectory()) {
                    isdir = true;
                    w.sketchPane.setDirectory(f);
                } else if (f.isFile()) {
                    w.sketchPane.setMol(f, null);
                } else {
                    w.sketchPane.setMol(s);
                }
            }
            if (isdir) {
                w.sketchPane.showFileOpenDialog();
            }
            // The startup selector is shown per frame when the shared settings ask for it.
            if (w.sketchPane.getUserSettings().isStartupSelectorShown()) {
                w.sketchPane.showStartupSelector();
            }
        }
        
        // An OpenFile event that arrived after the earlier check, while no frame was registered,
        // is replayed through openFile now that frames exist.
        if (fileWaittingForDisplay != null) {
            String pending = fileWaittingForDisplay;
            fileWaittingForDisplay = null;
            openFile(pending);
        }

        // ShowWindow also disposes the splash; this call covers the end of startup whenever those
        // queued tasks run.
        MarvinSplashScreen.disposeSplash();
    }

    private File createImageTempFile() throws IOException,
                                              MolFormatException,
                                              MolExportException,
                                              FileNotFoundException {

        //File with image data will be created.
        File tempfile = File.createTempFile("ole", "emf");
        // The stream is closed in the finally block even if the export fails, and the exception
        // still reaches close.
        FileOutputStream outputStream = new FileOutputStream(tempfile);
        try {
        //Create exporter to emf
        MolExporter exporter = new MolExporter(outputStream, "emf");

        //Import molecule from sketcher
        exporter.write(MolImporter.importMol(sketchPane.getMol("mrv")));
        exporter.close();
        } finally {
        outputStream.close();
        }

        // close prints this file's canonical path for the client to read.
        return tempfile;
    }
}
