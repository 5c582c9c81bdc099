/*
 * Formats a calculator plugin's results as text: a header of type names, and per molecule a row of
 * results. Types are split by the separator, and several results of one type are joined by ";".
 * create instantiates, by reflection, the output class the plugin names and attaches the plugin.
 * getResult and getSpecResult each check, set and run the plugin before reading results, and ok
 * keeps the outcome of the latest run.
 */
package beldetia.marvin.plugin;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Properties;

public class CalculatorOutput {

	protected CalculatorPlugin plugin = null;
	protected Properties params = null;
	protected String separator = "\t";
	/**
	 * Starts true and is overwritten by each getResult or getSpecResult call.
	 */
	protected boolean ok = true;

	/**
	 * The named class needs an accessible no-argument constructor; each reflection failure, or a
	 * class that is not a CalculatorOutput, is wrapped in a PluginException.
	 */
	public static CalculatorOutput create(CalculatorPlugin plugin) throws PluginException {
		String name = plugin.getOutputClassName();
		try {
			Class cl = Class.forName(name);
			CalculatorOutput co = (CalculatorOutput)cl.newInstance();
			co.setPlugin(plugin);
			return co;
		} catch (ClassNotFoundException e) {
			throw new PluginException(e);
		} catch (InstantiationException e) {
			throw new PluginException(e);
		} catch (IllegalAccessException e) {
			throw new PluginException(e);
		} catch (SecurityException e) {
			throw new PluginException(e);
		} catch (ClassCastException e) {
			throw new PluginException(e);
		}
	}

	public CalculatorOutput() {
	}


	public CalculatorOutput(CalculatorPlugin plugin) {
		setPlugin(plugin);
	}


	public final void setPlugin(CalculatorPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Sets the separator string (default is a Tab).
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}


	public void setParameters(Properties params) {
		this.params = params;
	}


	public final String getErrorMessage() {
		return plugin.getErrorMessage();
	}


	public final boolean isOK() {
		return ok;
	}


	public String getHeader() {
		StringBuffer s = new StringBuffer();
		Object[] types = plugin.getResultTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				s.append(separator);
			}
			s.append( plugin.getTypeString(types[i]) );
		}
		return new String(s);
	}


	public String getResult(Molecule target) throws PluginException {
		plugin.checkMolecule(target);
		plugin.setMolecule(target);
		ok = plugin.run();
		StringBuffer s = new StringBuffer();
		Object[] types = plugin.getResultTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				s.append(separator);
			}
			s.append( getResults(types[i]) );
		}
		return new String(s);
	}


	/**
	 * Results of one type are always joined with ";", whatever the separator; a type with zero
	 * results yields an empty string.
	 */
	protected String getResults(Object type) throws PluginException {
		StringBuffer s = new StringBuffer();
		int r = plugin.getResultCount(type);
		for (int j = 0; j < r; j++) {
			if (j > 0) {
				s.append(";");
			}
			Object result = plugin.getResult(type, j);
			String rtext = plugin.getResultAsString(type, j, result);
			s.append(rtext);
		}
		return new String(s);
	}


	/**
	 * Returns the specific calculator options.
	 *
	 * @see CalculatorPlugin#getResultDomain()
	 */
	public int getSpecDomain() {
		// Clears bits 2 and 3 of the domain. Example: domain 13 (binary 1101) gives 1.
		return plugin.getResultDomain() & ~0xc;
	}


	/**
	 * Returns the numeric result of a calculation by atom index.
	 * The <code>arg</code> should give the index value.
	 */
	public double getSpecResult(Molecule target, String arg) throws PluginException {
		// A null arg means atom index 0; text that is not an integer becomes a PluginException.
		int index = 0;
		if (arg != null) {
			try {
				index = Integer.parseInt(arg);
			} catch (NumberFormatException e) {
				throw new PluginException("Argument string format error: " + arg);
			}
		}
		// With bit 0 of the domain set and a plugin that cannot take several fragments, the
		// calculation runs on the indexed atom's fragment alone. The index is then remapped to
		// that atom's position within the fragment molecule.
		if ((getSpecDomain() & 1) != 0 && !plugin.handlesMultiFragmentMolecules() && target.getFragCount() > 1) {
			// The split is done on a clone, so the caller's molecule is left whole.
			target = target.clone();
			MolAtom atom = target.getAtom(index);
			Molecule mol = new Molecule();
			target.findFrag(index, mol);
			target = mol;
			index = target.indexOf(atom);
		}
		plugin.checkMolecule(target);
		plugin.setMolecule(target);
		ok = plugin.run();
		// A result that is not a Number makes the cast fail, and that ClassCastException is
		// reported as a PluginException.
		Object result = plugin.getResult(index);
		try {
			return ((Number)result).doubleValue();
		} catch (ClassCastException e) {
			throw new PluginException("Result is not a number: " + result);
		}
	}

}
