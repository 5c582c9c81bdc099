/*
 * Builds the plugin GUI elements by loading, through reflection, either the swing or the awt
 * implementation class of the same simple name, picked by one static switch shared by all callers.
 * Each getter loads its class by name, creates it through the no-argument constructor, passes the
 * caller's arguments to its init method and returns it. A missing class or a failed instantiation
 * is rethrown as a PluginException.
 */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.CalculatorPluginLoader;
import beldetia.marvin.plugin.ParamTable;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginResult;
import beldetia.marvin.util.CallbackIface;

import java.awt.Component;

/**
 * Factory class for producing plugin GUI components
 * (result views, options panes and property sheets).
 */

public class Factory {
    /**
     * Static, so it applies to every caller in the JVM; each getter reads it at call time, so a
     * change affects only elements created afterwards.
     */
    private static boolean enableSwing = true;


    /**
     * indicates whether the Swing implementations of the GUI elements
     * are used instead of the AWT ones.
     *
     */
    public static boolean getEnableSwing() {
        return enableSwing;
    }


    /**
     * selects the Swing (true) or AWT (false) implementations of the
     * GUI elements.
     *
     */
    public static void setEnableSwing(boolean enable) {
        enableSwing = enable;
    }


    /**
     * The selected class must implement ResultView and have an accessible no-argument constructor,
     * since it is created reflectively and then cast.
     */
    public static ResultView getResultView(Component parent, PluginResult pr)
        throws PluginException {

        Class cl = null;
        try {
            if (enableSwing) {
                cl = Class.forName("beldetia.marvin.plugin.gui.swing.ResultView");
        	} else {
                cl = Class.forName("beldetia.marvin.plugin.gui.awt.ResultView");
    		}
    	} catch (ClassNotFoundException e) {
            throw new PluginException(e);    
    	}
        
        ResultView view = null;
        try {
            // Class.newInstance takes no arguments, so the parent and result reach the view only
            // through the init call below.
            view = (ResultView) cl.newInstance();
        } catch (InstantiationException e) {
            throw new PluginException(e);
        } catch (IllegalAccessException e) {
            throw new PluginException(e);
        }
        view.init(parent, pr);
        return view;
    }


    /**
     * Same lookup as getResultView but for OptionsPane; the loader, parent and callback manager
     * are handed to init after construction.
     */
    public static OptionsPane getOptionsPane(
    	CalculatorPluginLoader loader, Component parent, CallbackIface manager) 
    	throws PluginException {
    
        Class cl = null;
        try {
            if (enableSwing) {
                cl = Class.forName("beldetia.marvin.plugin.gui.swing.OptionsPane");
        	} else {
                cl = Class.forName("beldetia.marvin.plugin.gui.awt.OptionsPane");
    		}
    	} catch (ClassNotFoundException e) {
            throw new PluginException(e);    
    	}
        
        OptionsPane pane = null;
        try {
            pane = (OptionsPane) cl.newInstance();
        } catch (InstantiationException e) {
            throw new PluginException(e);
        } catch (IllegalAccessException e) {
            throw new PluginException(e);
        }
        pane.init(loader, parent, manager);
        return pane;
    }


    /**
     * Same lookup for PropertySheet; only the parameter table is passed to init.
     */
    public static PropertySheet getPropertySheet(ParamTable paramTypes) 
    	throws PluginException {
    
        Class cl = null;
        try {
            if (enableSwing) {
                cl = Class.forName("beldetia.marvin.plugin.gui.swing.PropertySheet");
        	} else {
                cl = Class.forName("beldetia.marvin.plugin.gui.awt.PropertySheet");
    		}
    	} catch (ClassNotFoundException e) {
            throw new PluginException(e);    
    	}
        
        PropertySheet sheet = null;
        try {
            sheet = (PropertySheet) cl.newInstance();
        } catch (InstantiationException e) {
            throw new PluginException(e);
        } catch (IllegalAccessException e) {
            throw new PluginException(e);
        }
        sheet.init(paramTypes);
        return sheet;
    }


}
