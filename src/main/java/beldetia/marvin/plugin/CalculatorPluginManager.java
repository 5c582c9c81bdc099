package beldetia.marvin.plugin;

import beldetia.marvin.plugin.gui.Factory;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The host of the calculator plug-ins: it creates the loaders by name, hands out their plug-ins,
 * and runs a plug-in when its options pane asks ("runPluginDisplay"), showing the results in a
 * result view over the parent panel.
 */
public class CalculatorPluginManager implements CallbackIface {

    private final Component parent;
    private Molecule mol = null;
    private final Map<String, CalculatorPluginLoader> loaders = new HashMap<String, CalculatorPluginLoader>();
    private int viewCount = 0;

    /**
     * @param parent the panel the result views belong to (a MolPanel)
     */
    public CalculatorPluginManager(Component parent) {
        this.parent = parent;
    }

    /** Sets the molecule the plug-ins run on. */
    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    public Molecule getMolecule() {
        return mol;
    }

    /**
     * The loader of the plug-in class: <code>&lt;pluginClass&gt;Loader</code> created by name
     * (once), titled by the plug-in data.
     *
     * @param pluginClass the plug-in class name
     * @param title the title (a loader made before takes it too), or null for the class name
     *        without its package (a loader made before keeps its title)
     */
    public synchronized CalculatorPluginLoader getLoader(String pluginClass, String title)
        throws PluginException {
        CalculatorPluginLoader loader = loaders.get(pluginClass);
        if (loader != null) {
            if (title != null) {
                loader.setTitle(title);
            }
            return loader;
        }
        PluginData data = title != null ? new PluginData(pluginClass, title, title) : new PluginData(pluginClass);
        try {
            Class<?> cl = Class.forName(pluginClass + "Loader");
            loader = (CalculatorPluginLoader) cl.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof PluginException ? (PluginException) t : new PluginException(t);
        } catch (ReflectiveOperationException e) {
            throw new PluginException(e);
        } catch (ClassCastException e) {
            throw new PluginException(e);
        }
        loader.setTitle(data.title);
        loader.setChartLabel(data.chartlabel);
        loader.setChartTitle(data.charttitle);
        if (data.preload) {
            loader.preload();
        }
        loaders.put(pluginClass, loader);
        return loader;
    }

    /**
     * The plug-in of the class: its loader's where it has one, else created by name.
     */
    public CalculatorPlugin getPlugin(String className) throws PluginException {
        CalculatorPluginLoader loader = loaders.get(className);
        if (loader == null) {
            try {
                Class.forName(className + "Loader");
                loader = getLoader(className, null);
            } catch (ClassNotFoundException e) {
                loader = null;
            }
        }
        if (loader != null) {
            return loader.getPlugin();
        }
        try {
            return (CalculatorPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PluginException(e);
        } catch (ClassCastException e) {
            throw new PluginException(e);
        }
    }

    /**
     * "runPluginDisplay" with the options pane: runs its plug-in with the pane's temporary
     * parameters on the molecule and shows the result view.
     */
    public Object callback(String method, Object arg) {
        if ("runPluginDisplay".equals(method)) {
            try {
                runPluginDisplay((OptionsPane) arg);
            } catch (PluginException e) {
                if (parent instanceof CallbackIface) {
                    ((CallbackIface) parent).callback("error", new Object[] {e, e.getMessage()});
                } else {
                    System.err.println(e.getMessage());
                }
            }
        }
        return null;
    }

    private void runPluginDisplay(OptionsPane pane) throws PluginException {
        CalculatorPluginLoader loader = pane.getLoader();
        PluginResult pr = getResult(loader, pane.displayChart());
        ResultView view = Factory.getResultView(parent, pr);
        view.showView(viewCount++);
    }

    /**
     * Runs the loader's plug-in with the temporary parameters and gathers its results: molecules
     * with a text each, number tables (pH steps, values) as chart series, other values as text
     * lines of the input molecule. A PluginException's message becomes the warning.
     */
    PluginResult getResult(CalculatorPluginLoader loader, boolean chart) throws PluginException {
        CalculatorPlugin plugin = loader.getPlugin();
        PluginResult pr = new PluginResult(plugin);
        pr.setTitle(loader.getTitle());
        pr.setChartDisplay(chart);
        try {
            plugin.setParameters(loader.getTemporaryParameters());
            plugin.checkMolecule(mol);
            plugin.setMolecule(mol);
            if (!plugin.run()) {
                String msg = plugin.getErrorMessage();
                throw new PluginException(msg != null ? msg : "Calculation failed.");
            }
            StringBuffer lines = new StringBuffer();
            StringBuffer header = new StringBuffer("pH");
            Object[] types = plugin.getResultTypes();
            for (int t = 0; t < types.length; t++) {
                int n = plugin.getResultCount(types[t]);
                for (int i = 0; i < n; i++) {
                    Object r = plugin.getResult(types[t], i);
                    if (r instanceof Molecule) {
                        pr.vimages.addElement(r);
                        pr.vtexts.addElement(plugin.getResultAsString(types[t], i, r));
                    } else if (r instanceof double[][]) {
                        double[][] table = (double[][]) r;
                        pr.setChartLabels(table[0]);
                        pr.vchartvalues.addElement(table[1]);
                        header.append("|").append(plugin.getTypeString(types[t]));
                    } else {
                        lines.append(lines.length() > 0 ? "\n" : "");
                        lines.append(plugin.getTypeString(types[t])).append(": ");
                        lines.append(plugin.getResultAsString(types[t], i, r));
                    }
                }
            }
            Molecule display = plugin.getDisplayMolecule();
            pr.setMol(display);
            if (!pr.vchartvalues.isEmpty()) {
                pr.header = header.toString();
            }
            if (lines.length() > 0) {
                if (pr.vimages.isEmpty() && pr.vchartvalues.isEmpty()) {
                    pr.vimages.addElement(display);
                }
                pr.vtexts.addElement(lines.toString());
            }
        } catch (PluginException e) {
            pr.clear();
            pr.setWarning(e.getMessage());
        }
        return pr;
    }

    /**
     * The size of a text in characters: the longest line's length (width) and the count of
     * lines (height).
     */
    public static Dimension getDim(String text) {
        StringTokenizer st = new StringTokenizer(text, "\n", true);
        int lines = 1;
        int width = 0;
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.equals("\n")) {
                lines++;
            } else {
                width = Math.max(width, t.length());
            }
        }
        return new Dimension(width, lines);
    }
}
