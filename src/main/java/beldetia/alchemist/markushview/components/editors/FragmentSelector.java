package beldetia.alchemist.markushview.components.editors;

import beldetia.struc.RgMolecule;

/**
 *
 * Offers a truncated molecule for a fragment selection.
 * 
 *
 */
public interface FragmentSelector {
	
	/**
	 * Returns a truncated molecule which contains only selected structures.
	 * @return truncated molecule
	 */
	public RgMolecule getSeletionTruncatedMolecule();
}
