package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * This class is responsible for creating a LinearMoleculeView for a markush
 * molecule.
 *
 */
public final class LinearViewFactory {
	
	/**
	 * 
	 * @param molecule - the markush molecule with r fragments
	 * @param rGroups - collection of RGroups to be shown
	 * @return
	 */
	public static JPanel createMarkushLinearView(RgMolecule molecule, List<Integer> rGroups, Color[] colors) {
		// Builds a row starting with the scaffold, then one molecule per listed R-group. For [1,
		// 2] the row is: scaffold, the R1 members that have an atom numbered R2, then all R2
		// members. Arrow labels are "R1" and "R2". Null colors skips hit colouring.
		JPanel panel = createEmptyMarkushLinearPanel(molecule);

		List<String> arrows = new ArrayList<String>();
		List<Molecule> molecules = new ArrayList<Molecule>();
		// Add scaffold
		Molecule scaffold = new Molecule();
		scaffold.fuse(molecule.getRoot().getGraphUnion());
		if (colors != null) {
			HitColoringController.createDocumentFor(scaffold, colors);
		}
		scaffold.contractSgroups();
		molecules.add(scaffold.cloneMoleculeWithDocument());
		// create molecules and arrows
		if (!rGroups.isEmpty()) {
			arrows.add("R" + rGroups.get(0));
			
			// add molecules and arrows
			if (rGroups.size() > 1) {
				for (int i = 0; i < rGroups.size() - 1; i++) {
					// rGroups[i+1] is just a string arrow
					arrows.add("R" + rGroups.get(i + 1));
					
					// rGroups[i] is the molecule
					Molecule molecule2view = createMoleculeFromRGroup(molecule, rGroups.get(i), rGroups.get(i + 1), colors);
					molecules.add(molecule2view);
				}
			}
			
			// create last molecule
			Molecule molecule2view = createMoleculeFromRGroup(molecule, rGroups.get(rGroups.size() - 1), null, colors);
			molecules.add(molecule2view);

		}
		panel.add(createLinearView(molecules, arrows.toArray(new String[arrows.size()])));
		return panel;
	}

	private static Molecule createMoleculeFromRGroup(RgMolecule molecule,
			int rGroupSearchAreaID, Integer targetID, Color[] colors) {
		Molecule fusedMembers = new Molecule();
		
		// rGroupSearchAreaID must be defined in molecule.
		int index = molecule.findRgroupIndex(rGroupSearchAreaID);
		for (int i = 0; i < molecule.getRgroupMemberCount(index); i++) {
			MoleculeGraph graph = molecule.getRgroupMemberG(index, i).getGraphUnion();
			if (targetID != null) { // is there a next r group to show?
				for (MolAtom atom : graph.getAtomArray()) {
					// A member is fused once for each matching atom it contains.
					if (atom.getAtno() == MolAtom.RGROUP && atom.getRgroup() == targetID) {
						fusedMembers.fuse(graph);
					}
				}
			} else { // we're at the end, add all the remaining components
				fusedMembers.fuse(graph);
			}
		}
		
		Molecule mol = fusedMembers.cloneMolecule();
		if (colors != null) {
			HitColoringController.createDocumentFor(mol, colors);
		}
		CleanUtil.arrangeComponents(mol, true, true);
		mol.contractSgroups();
		return mol;
	}

	private static JPanel createEmptyMarkushLinearPanel(Molecule molecule) {
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		// A single cell makes the linear view fill the panel.
		panel.setLayout(new GridLayout(1, 1));
		return panel;
	}

	private static LinearMoleculeView createLinearView(List<Molecule> molecules, String[] arrows) {
		final LinearMoleculeView linear = new LinearMoleculeView();
		linear.setShowArrows(true);
		linear.setMoleculeList(molecules, Collections.EMPTY_MAP, arrows);
		linear.setBackground(Color.WHITE);
		// Item sizes follow the visible height, so every resize rebuilds the row.
		linear.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				linear.redoLayout();
				linear.repaint();
			}
		});
		return linear;
	}
}
