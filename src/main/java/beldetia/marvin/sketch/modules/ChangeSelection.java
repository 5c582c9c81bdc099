/*
 * Applies a one-atom or one-bond template molecule to every atom or bond of the editor's current
 * selection and reports whether anything changed. Atom templates are routed by atomic number and
 * query properties to one of several edits: R-group replacement, valence-property or
 * query-property changes, or direct rewriting of element, mass number, R-group index, atom list
 * and alias. Bond templates copy a masked set of flag bits. Most edit paths collect the atoms they
 * touched and valence-check them together with their direct neighbours.
 */
package beldetia.marvin.sketch.modules;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangeSelection {
	
	/**
	 * Editor whose selection document and main molecule are read and edited; every change in this
	 * class goes through it or the atoms it returns.
	 */
	private MolEditor medit = null;

	/**
	 * @param medit - {@link MolEditor}
	 */
	public ChangeSelection(MolEditor medit) {
		this.medit = medit;
	}
	
	/**
	 * @param m - {@link Molecule}
	 * @return true if the selection was changed
	 */
	public boolean changeSelection(Molecule m) {
		// When the template checks valence, local aromatic checking is switched off on it before
		// dispatch.
		if (m.isValenceCheckEnabled()) {
			ValenceCheckOptions.Builder builder = new ValenceCheckOptions.Builder();
			builder.setLocalAromaticChecking(false);
			m.setValenceCheckOptions(builder.build());
		}
		boolean changed = false;
		// An atom template that is also an S-group skips the atom path and is only handled if it
		// also counts as a bond template.
		if (MoleculeDrawingUtil.isAtom(m) && !MoleculeDrawingUtil.isSgroup(m)) {
			MolAtom aa = m.getAtom(0);
			changed = changeSelection(aa);
		} else if (MoleculeDrawingUtil.isBond(m)) {
			changed = changeBondSelection(m);
		}
		return changed;
	}

	private boolean changeBondSelection(Molecule m) {
		MolBond b0 = m.getBond(0);
		MoleculeGraph sel = medit.getSelectionDoc().getMainMoleculeGraph();
		// An empty selection returns false without touching anything.
		if (!sel.isEmpty()) {
			List<MolAtom> toCheck = new ArrayList<MolAtom>();
			boolean changed = false;
			// bond flags that are copied from the template bond
			int mask = 1073742335;
			int flags = b0.getFlags() & mask;
			for (int j = sel.getBondCount() - 1; j >= 0; j--) {
				MolBond b = sel.getBond(j);
				// Bonds whose masked bits already match the template, and bonds registered as
				// S-group bonds, are left alone.
				if ((b.getFlags() & mask) != flags && !SgroupBondUtil.isBondRegisteredAsSgroupBond(b)) {
					medit.ungroupSgroupOf(b);
					int otherflags = b.getFlags() & ~mask;
					// setBondFlags returns the bond to use from here on, so b is reassigned before
					// its end atoms are read.
					b = medit.setBondFlags(b, otherflags | flags);
					MolAtom node1 = b.getAtom1();
					MolAtom node2 = b.getAtom2();
					// Each end atom is queued only once, even when several changed bonds share it.
					if (!toCheck.contains(node1)) {
						toCheck.add(node1);
					}
					if (!toCheck.contains(node2)) {
						toCheck.add(node2);
					}
					changed = true;
				}
			}
			ChangeSelection.doValenceCheck(toCheck);
			return changed;
		}
		return false;
	}
	
	/**
	 * The first loop's bound n is fixed before neighbours are appended, so only direct ligands of
	 * the original atoms are added, not neighbours of neighbours; contains keeps duplicates out.
	 * For example, [C1] with C1 bonded to C2 and O3 becomes [C1, C2, O3], and all three are
	 * valence-checked.
	 */
	private static void doValenceCheck(List<MolAtom> l) {
		int n = l.size();
		for (int j = 0; j < n; j++) {
			MolAtom a = l.get(j);
			for (int k = 0; k < a.getBondCount(); k++) {
				MolAtom aa = a.getLigand(k);
				if (!l.contains(aa)) {
					l.add(aa);
				}
			}
		}
		for (Iterator<MolAtom> it = l.iterator(); it.hasNext(); ) {
			MolAtom a = it.next();
			a.valenceCheck();
		}
	}

	private boolean changeSelection(MolAtom atom) {
		boolean changed = false;
		int[] list = atom.getList();
		int atno = atom.getAtno();
		String aliasstr = atom.getAliasstr();
		int rgroup = atom.getRgroup();
		// island stays true only while no selected atom has a bond to an atom outside the
		// selection.
		boolean island = true;
		
		RgMolecule rgmol = null;
		Molecule mol = medit.getMol();
		if (mol instanceof RgMolecule) {
			rgmol = (RgMolecule)mol;
		}
		
		SelectionMolecule sel = (SelectionMolecule)medit.getSelectionDoc().getMainMoleculeGraph();
		for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
			MolAtom a = sel.getAtom(i);
			for (int j = a.getBondCount() - 1; j >= 0; j--) {
				if (!sel.contains(a.getLigand(j))) {
					island = false;
				}
			}
		}
		
		// If the selection lies inside the root or inside an R-group member, it takes that
		// fragment's absolute-stereo flag.
		if (rgmol != null) {
			if (rgmol.getRoot().contains(sel)) {
				sel.setAbsStereo(rgmol.isAbsStereo());
			} else {
				int n = rgmol.getRgroupCount();
				for (int i = 0; i < n; i++) {
					int k = rgmol.getRgroupMemberCount(i);
					for (int j = 0; j < k; j++) {
						if (rgmol.getRgroupMember(i, j).contains(sel)) {
							sel.setAbsStereo(rgmol.getRgroupMember(i, j).isAbsStereo());
						}
					}
				}
			}
		}
		
		// R-group replacement needs an isolated selection; a plain molecule is first made the root
		// of a new RgMolecule, which becomes the document's main graph.
		if (island && atno == MolAtom.RGROUP) {
			if (rgmol == null) {
				rgmol = new RgMolecule();
				rgmol.setRoot(mol);
				medit.getDocument().setMainMoleculeGraph(rgmol);
				mol = rgmol;
			}
			rgmol.replaceAtomsWithNewRgroup(sel, rgroup);
			changed = true;
			
		} else if (atno == 210) {
			if (medit.hasSelection()) {
				medit.edit(25);
				medit.edit(14);
			}
			
		} else if (atom.getValenceProp() != -1 && atno == 0) {
			changeValenceProp(atom.getValenceProp(), sel);
			changed = true;
			
		} else if (atom.getQueryAromaticity() != 0 && atno == 0) {
			changeQAromProp(atom.getQueryAromaticity(), sel);
			changed = true;
			
		} else if (atom.isQProp()) {
			String[] names = atom.getQPropNames();
			// A query template with no property names changes nothing.
			if (names.length != 0) {
				changeQProps(atom, names, sel);
				changed = true;
			}
			
		} else {
			List<MolAtom> toCheck = new ArrayList<MolAtom>();
			for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
				MolAtom aa = sel.getAtom(i);

				// With atomic number zero, only a non-null alias is copied.
				if (atno != 0) {
					int massno = atom.getMassno();
					// Only the atom map is copied here; element and mass stay as they are, but the
					// R-group index and atom list are still synced below.
					if (atno == 209) {
						aa.setAtomMap(atom.getAtomMap());
						changed = true;
					} else if (atno == MolAtom.PSEUDO) {
						aa.clearQProps();
						aa.setAtno(atno);
						aa.setAliasstr(aliasstr);
						medit.ungroupSgroupOf(aa, true);
						changed = true;
					} else if (atno == MolAtom.ATTACHMENT) {
						medit.addRgroupAttachment(aa);
					} else if (aa.getAtno() != atno) {
						aa.setValenceProp(-1);
						aa.clearQProps();
						// The implicit hydrogen count is taken from a fresh atom of the new
						// element, so the atom gets that element's default count.
						aa.setNonQueryImplicitHcount(new MolAtom(atno).getNonQueryImplicitHcount());
						aa.setAtno(atno);
						aa.setMassno(massno);
						medit.ungroupSgroupOf(aa, true);
						changed = true;
					} else if (massno > 0 && massno != aa.getMassno()) {
						aa.setValenceProp(-1);
						aa.clearQProps();
						aa.setMassno(massno);
						medit.ungroupSgroupOf(aa, true);
						changed = true;
					}
					if (aa.getRgroup() != rgroup) {
						aa.setRgroup(rgroup);
						medit.ungroupSgroupOf(aa, true);
						changed = true;
					}
					// Lists are compared by length and then element by element, and any difference
					// copies the template list. A selected list facing a null template list is
					// replaced only when the template atomic number is between 1 and 139.
					int[] aalist = aa.getList();
					if (aalist != null) {
						if (list != null) {
							if (aalist.length == list.length) {
								for (int j = 0; j < list.length; j++) {
									if (aalist[j] != list[j]) {
										aa.setList(list);
										medit.ungroupSgroupOf(aa, true);
										changed = true;
										break;
									}
								}
							} else {
								aa.setList(list);
								medit.ungroupSgroupOf(aa, true);
								changed = true;
							}
						} else {
							if (atno > 0 && atno <= 139) {
								aa.setList(list);
								medit.ungroupSgroupOf(aa, true);
								changed = true;
							}
						}
					} else {
						if (list != null) {
							aa.setList(list);
							medit.ungroupSgroupOf(aa, true);
							changed = true;
						}
					}
				} else {
					if (aliasstr != null) {
						aa.setAliasstr(aliasstr);
						changed = true;
					}
				}
				toCheck.add(aa);
			}
			doValenceCheck(toCheck);
			// After an atom-map change, one more editor operation runs.
			if (atno == 209) {
				medit.edit(14);
			}
		}
		return changed;
	}

	private static void changeValenceProp(int vprop, MoleculeGraph sel) {
		List<MolAtom> toCheck = new ArrayList<MolAtom>();
		for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
			MolAtom aa = sel.getAtom(i);
			changeValenceProp(aa, vprop);
			toCheck.add(aa);
		}
		ChangeSelection.doValenceCheck(toCheck);
	}

	private static void changeValenceProp(MolAtom a, int val) {
		// 255 asks for a decrement and 257 for an increment; any other value is stored directly.
		if (val == 255) {
			a.decValenceProp();
		} else if (val == 257) {
			a.incValenceProp();
		} else {
			a.setValenceProp(val);
		}
	}

	private static void changeQProps(MolAtom atom, String[] names, MoleculeGraph sel) {
		// Only the "u" property can toggle: if every selected atom already holds the same value
		// for it, that property is cleared rather than changed. Every other name is always applied
		// through changeQProp.
		boolean[] alltrue = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name.equals("u")) {
				alltrue[i] = isQPropSetAndEqualInSelectedAtoms(sel, name);
			} else {
				alltrue[i] = false;
			}
		}
		ArrayList<MolAtom> toCheck = new ArrayList<MolAtom>();
		for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
			MolAtom aa = sel.getAtom(i);
			for (int j = 0; j < names.length; j++) {
				String name = names[j];
				int val = atom.getQPropAsInt(name);
				if (alltrue[j]) {
					aa.setQProp(name, null);
				} else {
					changeQProp(aa, name, val);
				}
			}
			toCheck.add(aa);
		}
		ChangeSelection.doValenceCheck(toCheck);
	}

	private static void changeQProp(MolAtom a, String key, int val) {
		if (val == 255) {
			a.decQProp(key);
		} else if (val == 257) {
			a.incQProp(key);
		} else {
			a.setQProp(key, val);
		}
	}
	
	/**
	 * Returns true when every atom has the property set (not -1) and all values are equal; an
	 * empty graph also returns true.
	 */
	private static boolean isQPropSetAndEqualInSelectedAtoms(MoleculeGraph molg, String name) {
		int x = -1;
		for (int i = molg.getAtomCount() - 1; i >= 0; i--) {
			int val = molg.getAtom(i).getQPropAsInt(name);
			if (val == -1) {
				return false;
			} else if (x == -1) {
				x = val;
			} else if (x != val) {
				return false;
			}
		}
		return true;
	}

	private static void changeQAromProp(int qprop, MoleculeGraph sel) {
		boolean alltrue = isQPropSetAndEqualInSelectedAtoms(sel, "a");
		List<MolAtom> toCheck = new ArrayList<MolAtom>();
		for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
			MolAtom aa = sel.getAtom(i);

			// With template value 1, a selection whose atoms all hold the same "a" value has each
			// atom's query aromaticity incremented instead of set.
			if (alltrue && qprop == 1) {
				aa.incQueryAromaticity();
			} else {
				aa.setQueryAromaticity(qprop);
			}
			toCheck.add(aa);
		}
		ChangeSelection.doValenceCheck(toCheck);
	}
}
