/*
 * Describes one calculator parameter: name, value class, range text and default. It also holds GUI
 * state (component type, component, limits, selection, enabled flag) and optional dependencies on
 * other parameters.
 */
package beldetia.marvin.plugin;

import java.awt.Component;
import java.util.Vector;

/**
 * The type of parameters.
 *
 * @see ParamTable
 */
public class ParamType {

	public String name = null;
	public Class cl = null;
	public String range = null;
	public String defval = "";

	/**
	 * Stays 0 unless a value is passed to the five-argument constructor.
	 */
	public int comptype = 0;               // GUI component type
	/**
	 * Each element is a two-element String array {name, range}; the vector is created on the first
	 * setDependency call.
	 */
	public Vector dependencies = null;   // set of String[]
	public Component comp = null;
	public double[] limits = null;
	public Object selection = null;
	public boolean enabled = true;
	public Object disabledby = null;

	public ParamType(Class cl) {
		this.cl = cl;
	}


	public ParamType(String name, Class cl, String range, String defval) {
		this(name, cl, range, defval, 0);
	}


	public ParamType(String name, Class cl, String range, String defval, int comptype) {
		this.name = name;
		this.cl = cl;
		this.range = range;
		this.defval = defval;
		this.comptype = comptype;
	}


	public void setDependency(String depname, String deprange) {
		if (dependencies == null) {
			dependencies = new Vector();
		}
		dependencies.addElement( new String[] { depname, deprange } );
	}

}
