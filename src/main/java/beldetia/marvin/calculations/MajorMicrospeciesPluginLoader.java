/*
 * Loader that offers a single double parameter "pH", with range [0.0, 14.0] and default 7.4,
 * through a property sheet built in the constructor. Every parameter accessor delegates to that
 * sheet.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginLoader;
import beldetia.marvin.plugin.ParamTable;
import beldetia.marvin.plugin.ParamType;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.Factory;
import beldetia.marvin.plugin.gui.PropertySheet;

import java.awt.Component;
import java.util.Properties;

/**
 * Plugin loader class for MajorMicrospeciesPlugin.
 */
public class MajorMicrospeciesPluginLoader extends CalculatorPluginLoader  {

	private PropertySheet sheet = null;
	/**
	 * Cached Class object for Double, looked up on first use inside getParamTypes.
	 */
	static Class doubleClass;

	public MajorMicrospeciesPluginLoader() throws PluginException {
		// getParamTypes runs during construction, so the sheet exists before any accessor is
		// called.
		sheet = Factory.getPropertySheet(getParamTypes());
	}


  protected ParamTable getParamTypes() {
    ParamTable paramTypes = new ParamTable();
		paramTypes.put("pH", new ParamType("pH", doubleClass == null ?
					(doubleClass = classForName("java.lang.Double")) : doubleClass,
					"[0.0, 14.0]", "7.4") );
    return paramTypes;
  }


	public Component getParameterPanel() {
		return (Component)sheet;
	}


	public Properties getParameters() {
		return sheet.getParameters();
	}


	public Properties getTemporaryParameters() {
		return sheet.getTemporaryParameters();
	}


	public void updateParameters() {
		sheet.updateParameters();
	}


	public void reloadParameters() {
		sheet.reloadParameters();
	}


	/**
	 * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError, so the
	 * lookup can sit inside an expression.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
