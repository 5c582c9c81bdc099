/*
 * Plain mutable holder for one R-group view: a JPanel, a preferred height, a default height and a
 * list of MoleculeViewComponent fragments. The fields have no behaviour beyond their getters and
 * setters.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * This class is a component of an RGroupViewPane.
 * It stores linear views of an element 
 */
public class RGroupFragmentView {

	private JPanel panel;
	
	private int preferredHeight;

	private int defaultHeight;

	private List<MoleculeViewComponent> fragments;

	/**
	 * Starts with an empty panel, both heights at 0 and an empty list, so the getters return
	 * non-null values until a setter is given null.
	 */
	public RGroupFragmentView() {
		panel = new JPanel();
		preferredHeight = 0;
		defaultHeight = 0;
		setFragments(new ArrayList<MoleculeViewComponent>());
	}

	public void setPreferredHeight(int preferredHeight) {
		this.preferredHeight = preferredHeight;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public void setPanel(JPanel panel) {
		this.panel = panel;
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * The given list itself is stored, so later changes to it by the caller are seen through
	 * getFragments.
	 */
	public void setFragments(List<MoleculeViewComponent> fragments) {
		this.fragments = fragments;
	}

	public List<MoleculeViewComponent> getFragments() {
		return fragments;
	}

}
