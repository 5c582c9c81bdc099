/*
 * Shows a Markush linear view for the node last selected in a MoleculeTree, coloured with the hit
 * colours. valueChanged takes the last selection path. If its node is an R-group, it collects the
 * R-group ids along that path and asks LinearViewFactory for a view. Otherwise, or when no ids or
 * no molecule are found, a blank panel is shown instead. setContent swaps the new panel into the
 * single-cell container and flips the selected node's tagged flag on every selection event.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeDataProvider;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.struc.RgMolecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class NestingViewPanel extends JPanel implements TreeSelectionListener,PropertyInterface {

	
	private static final long serialVersionUID = -878281086542904429L;

	private JPanel linearPanel;
	
	/**
	 * Required, since the constructor rejects null. It supplies the colours for each linear view.
	 */
	private final HitColoringController hitColoringController;
	
	public final static String PROPERTY_KEY_NODES_UPDATED = "nodesUpdated";
	
	public NestingViewPanel(HitColoringController hitColoringController) {
		super(new BorderLayout());
		if(hitColoringController == null) {
			throw new IllegalArgumentException("HitColoringController can't be null");
		}
		this.hitColoringController = hitColoringController;
		// A 1x1 GridLayout makes the single child fill the whole centre area. The 1x1 minimum size
		// lets the panel shrink inside split panes.
		linearPanel = new JPanel(new GridLayout(1,1));
		linearPanel.setMinimumSize(new Dimension(1,1));
		add(linearPanel,BorderLayout.CENTER);
	}

	/**
	 * Any previous view is removed first, so at most one view is ever shown. Repaint and validate
	 * make Swing lay out the new child.
	 */
	private void setContent(JPanel linear,MoleculeTreeNode node) {
		linearPanel.removeAll();
		linearPanel.add(linear);
		// Toggle the node's tagged state
		node.setTagged(!node.isTagged());
		linearPanel.repaint();
		linearPanel.validate();
		
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if(e.getSource() instanceof MoleculeTree) {
			MoleculeTree tree = (MoleculeTree)e.getSource();
			TreePath[] paths = tree.getSelectionPaths();
			if(paths == null) {
				return;
			}
			// With several paths selected, only the last one in the array is displayed.
			int last = paths.length - 1;
			TreePath path = paths[last];
			
			JPanel linear = new JPanel();
			MoleculeTreeNode selectedNode = (MoleculeTreeNode)path.getLastPathComponent();
			Integer rGroupID = selectedNode.getRGroupId();
			if(rGroupID != RGroupViewPane.NOT_AN_RGROUP) {
				List<Integer> pathGroupNumbers = createPathGroupNumberList(path);
				// If the path holds only the root or the node's molecule is empty, the blank
				// JPanel made above is what gets shown.
				if (!pathGroupNumbers.isEmpty() && !selectedNode.getMolecule().isEmpty()) {
					MoleculeTreeDataProvider dataProvider = tree.getDataProvider();
					RgMolecule rgMolecule = dataProvider.getMarkushMolecule();
					Color colors[] = hitColoringController.getColors(); 
					linear = LinearViewFactory.createMarkushLinearView(rgMolecule, pathGroupNumbers,colors);	
				}
			}
			setContent(linear,selectedNode);
		}
		
	}
	
	/**
	 * The root is skipped and every later node's R-group id is added in path order. For example, a
	 * path root → node with id 1 → node with id 3 gives [1, 3], while a path of only the root
	 * gives an empty list.
	 */
	private List<Integer> createPathGroupNumberList(TreePath currentPath) {
		List<Integer> pathGroupNumbers = new ArrayList<Integer>();
		Object[] pathArray = currentPath.getPath();
		if (pathArray.length > 1) {//Check whether we have a nested expression yet
			for (int j = 1; j < pathArray.length; j++) {//start from the second element
				MoleculeTreeNode element = (MoleculeTreeNode)pathArray[j];
				pathGroupNumbers.add(element.getRGroupId());
			}
		}
		return pathGroupNumbers;

	}
}
