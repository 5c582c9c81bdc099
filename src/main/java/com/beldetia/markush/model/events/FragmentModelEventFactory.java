/*
 * Builds the undoable change event that fits an R-group id, so callers need not know whether it is
 * the scaffold, a bridge or an ordinary group.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.Molecule;

import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;

public class FragmentModelEventFactory {

	/**
	 * The scaffold check runs first; a bridge is passed by its bridge id so its edit resolves the
	 * group id later, and any other id gets a plain R-group change.
	 */
	public static FragmentModelEvent createChangeEvent(final GuiFragmentModel fragmentModel, final int rgId, final Molecule oldMolecule, final Molecule newMolecule ) {
		if (rgId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
			return new ScaffoldChangedEvent(fragmentModel, oldMolecule, newMolecule);
		} else if (fragmentModel.isBridge(rgId)) {
			return new BridgeChangedEvent(fragmentModel, fragmentModel.getBridgeId(rgId), oldMolecule, newMolecule);
		} else {
			return new RgroupChangeEvent(fragmentModel, rgId, oldMolecule, newMolecule);
		}
	}
	
 
}
