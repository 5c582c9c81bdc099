/*
 * Previews up to four enumerated structures of the Markush fragment chosen in a FragmentSelector.
 * Selection events and change events both read the selector's truncated molecule and call
 * enumerate. enumerate runs MarkushEnumerationPlugin, gathers its structures and wraps them with
 * RGroupViewPane.addEnumerationPreview. The resulting panel is shown through setContent.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.alchemist.markushview.components.editors.FragmentSelector;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class PreviewPanel extends JPanel implements TreeSelectionListener,ChangeListener {

	private static final long serialVersionUID = 3795034276902971242L;

	private JPanel currentContainer;
	
	/**
	 * This shared painting configuration is handed to every enumeration preview that this panel
	 * builds.
	 */
	private MolPainterCommon common = MolPaintingPropeties.getInstance();
	
	public PreviewPanel() {
		super(new BorderLayout());
		currentContainer = new JPanel(new GridLayout(1,1));
		currentContainer.setMinimumSize(new Dimension(1,1));
		add(currentContainer,BorderLayout.CENTER);
	}
	
	/**
	 * Only the first panel of the list is displayed. A null or empty list leaves the container
	 * empty, because reset has already cleared it.
	 */
	public void setContent(List<JPanel> linears) {
		reset(null);
		if(linears != null) {
			if(!linears.isEmpty()) {
				currentContainer.removeAll();
				currentContainer.add(linears.get(0));
			}
		}
		currentContainer.repaint();
		currentContainer.validate();
	}
	
	/**
	 * Passing null just clears the container. A label is a way to show a message in place of a
	 * preview.
	 */
	public void reset(JLabel label) {
		currentContainer.removeAll();
		if (label != null) {
			currentContainer.add(label);
		}
		currentContainer.repaint();
		currentContainer.validate();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if(e.getSource() instanceof FragmentSelector) {
			FragmentSelector source = (FragmentSelector)e.getSource(); 
			RgMolecule molecule = source.getSeletionTruncatedMolecule();
			enumerate(molecule);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() instanceof FragmentSelector) {
			FragmentSelector source = (FragmentSelector)e.getSource(); 
			RgMolecule molecule = source.getSeletionTruncatedMolecule();
			enumerate(molecule);
		}	
	}

	/**
	 * Resetting first clears the old preview, so an enumeration that produces nothing leaves the
	 * panel empty rather than stale.
	 */
	private void enumerate(RgMolecule molecule) {
		reset(null);
		final int LIMIT = 4;
		List<JPanel> enumerations = new ArrayList<JPanel>();
		MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
		plugin.setColoring(3);
		plugin.setAlignScaffold(true);
		// The plugin is asked for at most LIMIT = 4 structures.
		plugin.setMaxStructureCount(LIMIT);
		// A failure in setMolecule or run is only printed to standard error. The loop below still
		// collects whatever getNextStructure returns until it gives null.
		try {
			plugin.setMolecule(molecule);
			plugin.run();
		} catch(Throwable e) {
			System.err.println("Enumeration error: "+e.getMessage());
		}
		Molecule current = plugin.getNextStructure();
		List<Molecule> results = new ArrayList<Molecule>();
		while(current != null) {
			results.add(current);
			current = plugin.getNextStructure();
		}
		if(!results.isEmpty()) {
			RGroupFragmentView enumerationPreview = RGroupViewPane.addEnumerationPreview(common,-1,  molecule.getRoot(), null, null, results);
			enumerations.add(enumerationPreview.getPanel());
		}
		if(!enumerations.isEmpty()) {
			setContent(enumerations);
		}
	}
	
	
	
}
