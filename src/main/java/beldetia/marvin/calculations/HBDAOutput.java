/*
 * Writes one header row and one result row per molecule for a calculator plugin, separated by the
 * separator field. Every result type whose name starts with "ms" expands into one column per pH
 * step. getHeader derives those pH columns from the step, lower and upper parameters. getResult
 * runs the plugin and writes the value row of the "ms" result, so the parameters and the result
 * array must give the same column count. Other types use the inherited per-type formatting.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Output class for HBDAPlugin.
 */
public class HBDAOutput extends CalculatorOutput {

	public String getHeader() {
		Object[] types = plugin.getResultTypes();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				s.append(separator);
			}
			String typestr = types[i].toString().toLowerCase();
			if (typestr.startsWith("ms")) {
				// Parameters must be set through setParameters before the header is built; a
				// missing property reaches parseDouble as null, which throws.
				double step = Double.parseDouble( params.getProperty("step") );
				double lower = Double.parseDouble( params.getProperty("lower") );
				double upper = Double.parseDouble( params.getProperty("upper") );
				// The small margin absorbs floating-point error in the division. Example: lower 0,
				// upper 14, step 1 gives count 14, so 15 columns.
				int count = (int)Math.floor( (upper - lower) / step + 1e-9 );
				double pH = lower;
				// The bound is inclusive, so there are count + 1 columns: lower, lower + step, and
				// so on.
				for (int j = 0; j <= count; j++) {
					if (j > 0) {
						s.append(separator);
					}
					s.append( "pH=" + plugin.format(pH) );
					pH += step;
				}
			} else {
				s.append(typestr);
			}
		}
		return new String(s);
	}

	public String getResult(Molecule target) throws PluginException {
		plugin.checkMolecule(target);
		plugin.setMolecule(target);
		// ok records whether this run succeeded, but the results are read below either way.
		ok = plugin.run();
		Object[] types = plugin.getResultTypes();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				s.append(separator);
			}
			Object type = types[i];
			String typestr = type.toString().toLowerCase();
			if (typestr.startsWith("ms")) {
				// The first result of an "ms" type is a two-row array; row 1 holds the values, one
				// for each pH column of the header.
				double[] result = ((double[][])plugin.getResult(type, 0))[1];
				for (int j = 0; j < result.length; j++) {
					if (j > 0) {
						s.append(separator);
					}
					s.append(plugin.format(result[j]));
				}
			} else {
				s.append(getResults(type));
			}
		}
		return new String(s);
	}

}
