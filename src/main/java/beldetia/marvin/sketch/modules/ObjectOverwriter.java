/*
 * Overwrites the pointed atom by merging a template atom into it, or rewrites a pointed bond's
 * flags, through the editor. It records the last pointed atom object, its parent graph and that
 * graph's grinvCC. When a later overwrite finds the same state, the previous history entry is
 * dropped with unhistorize before the edit. setLastState runs after each edit to record the new
 * state.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.util.join.AtomMerger;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * This class implements overwriting of the underlying <code>MoleculeObject</code> of
 * an <code>AtomPO</code> with the provided <code>MolAtom</code>.
 * 
 */
public class ObjectOverwriter {

	private MolEditor medit;
	/**
	 * The three fields below together describe the state after the last overwrite; isLastState
	 * compares them with the editor's current pointed atom.
	 */
	private AtomPO lastPointedObject = null;
	private MoleculeGraph lastMoleculeGraph;
	private long lastGrinvCC;

	/**
	 * @param medit
	 *            - {@link MolEditor}
	 */
	public ObjectOverwriter(MolEditor medit) {
		this.medit = medit;
	}

	public boolean overwriteAtom(AtomPO pnto, MolAtom source) {
		// Locks on the editor, so the merge and the state bookkeeping form one step for other code
		// that synchronizes on it.
		synchronized (medit) {
			Molecule mol = new Molecule(null, source);
			if (!isChange(pnto, source)) {
				return false;
			}
			if (isLastState()) {
				medit.unhistorize();
			}

			try {
				mol.getAtom(0).setLocation(pnto.getAtom().getLocation());
				// An attached S-group on the target atom is ungrouped before the merge.
				if (pnto.getAtom().getAttachParentSgroup() != null && pnto.getAtom().getParent() instanceof Molecule) {
					((Molecule) pnto.getAtom().getParent()).ungroupSgroup(pnto.getAtom().getAttachParentSgroup());
				}
				// merge the formally existing atom (pnto) with the new one
				AtomMerger atomMerger = new AtomMerger(pnto.getAtom(), mol.getAtom(0), pnto.getAtom().getParent(), mol,
						new SelectionMolecule());
				atomMerger.merge();
				atomMerger.getMergedAtom().valenceCheck();

			} catch (UnsupportedOperationException ex) {
				// If the merge is unsupported and the state matches the last one, the edit is
				// undone, yet the method still returns true.
				if (isLastState()) {
					medit.undo();
				}
			}
			source.valenceCheck();
			medit.pntAB(false);
			setLastState();
		}
		return true;
	}

	private boolean isChange(AtomPO pnto, MolAtom source) {
		if (source.getAtno() == pnto.getAtom().getAtno() && source.getSymbol().equals(pnto.getAtom().getSymbol())
				&& (source.getAtno() == MolAtom.RGROUP && source.getRgroup() == pnto.getAtom().getRgroup())) {
			return false;
		} else {
			return true;
		}
	}

	public boolean overwriteBond(BondPO pnto, MolBond source) {
		boolean changed = false;
		MolBond target = pnto.getBond();
		int f = source.getFlags();
		if (target.getFlags() != f) {
			int i = medit.indexOf(target);
			if (i >= 0) {
				// History is disabled around the flag edit and then restored to its previous
				// setting.
				boolean histenabled = medit.setHistorizeEnabled(false);
				medit.abEdit(42, i, f);
				medit.setHistorizeEnabled(histenabled);
				changed = true;
			}
		}
		if (changed) {
			// Passing false means unhistorize only runs when the pointed-atom state matches the
			// recorded one.
			unhistorizeIfNeeded(false);
		}
		return changed;
	}

	private void unhistorizeIfNeeded(boolean unhistneeded) {
		if (unhistneeded || isLastState()) {
			medit.unhistorize();
		}
		setLastState();
	}

	private boolean isLastState() {
		// Needs the same pointed object, the same parent graph and an unchanged grinvCC; a null
		// pointed atom gives false.
		return medit.getAtomPO() != null && lastPointedObject == medit.getAtomPO() && lastMoleculeGraph == medit.getAtomPO().getAtom().getParent()
				&& lastGrinvCC == medit.getAtomPO().getAtom().getParent().getGrinvCC();
	}

	private void setLastState() {
		if (medit.getAtomPO() != null) {
			lastPointedObject = medit.getAtomPO();
			lastMoleculeGraph = medit.getAtomPO().getAtom().getParent();
			lastGrinvCC = medit.getAtomPO().getAtom().getParent().getGrinvCC();
		}
	}

}
