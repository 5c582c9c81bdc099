/*
 * A combo box that lists the scaffold first, then R-groups sorted by label, and finds their nodes
 * in a MarkushTree. Each fragment-model change rebuilds the list. Choosing an item, or a later
 * action on the same item, expands the tree. It then walks a depth-first enumeration to the next
 * node with that R-group id and selects and scrolls to it. If the walk has wrapped once without a
 * match, the root is selected, and the R-group is selected in the selection model instead. The
 * enumeration and the first flag persist between events, so repeated actions continue after the
 * last hit.
 */
package com.beldetia.markush.components;

import com.beldetia.markush.components.editors.MarkushTree;
import com.beldetia.markush.components.editors.MarkushTreeNode;
import com.beldetia.markush.model.FragmentModelListener;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.SelectionModel;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * A search box with autocomplete functionality which searches in the
 * MarkushTree.
 */
public class SearchBox extends JComboBox
        implements ItemListener, FragmentModelListener, ActionListener {

    /**
     * Used as both preferred and maximum size, so the box keeps its width in a layout.
     */
    private static final Dimension SIZE = new Dimension(80, 25);

    private final MarkushTree moleculeTree;
    /**
     * Kept between calls so that each search resumes after the previous hit; createEnumeration
     * restarts it from the root.
     */
    private Enumeration<MarkushTreeNode> enumeration;

    /**
     * Set by an item change so that the next actionPerformed does not search a second time for the
     * same choice.
     */
    private boolean first = true;

    public SearchBox(MarkushTree moleculeTree) {
        this.moleculeTree = moleculeTree;
        addItemListener(this);
        AutoCompleteDecorator.decorate(this);
        GuiFragmentModel fragmentModel = moleculeTree.getFragmentModel();
        // The item list stays empty until the first model change event arrives.
        fragmentModel.addFragmentModelListener(this);
        setPreferredSize(SIZE);
        setMaximumSize(SIZE);
    }

    @Override
    public void modelChanged(FragmentModelEvent event) {
        GuiFragmentModel model = event.getSource();
        List<Integer> rGroupIdList = model.getRGroupIdList();
        List<SearchBoxItem> items = new ArrayList<SearchBoxItem>();
        for (Integer id : rGroupIdList) {
            items.add(new SearchBoxItem(id, event.getSource().getDisplayName(id)));
        }

        // Items are sorted by label before the scaffold is inserted at index 0, so the scaffold
        // stays first whatever its label: labels "R2", "R1" end up as scaffold, R1, R2.
        Collections.sort(items);
        items.add(0, new SearchBoxItem(RgMoleculeUtils.SCAFFOLD_RGROUP_ID, model.getDisplayName(RgMoleculeUtils.SCAFFOLD_RGROUP_ID)));
        setModel(new DefaultComboBoxModel(items.toArray()));
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // All nodes are expanded first so that the path of the found node can be shown.
        moleculeTree.expandAllNodes();

        first = true;
        // A fresh enumeration makes each new choice search from the start of the depth-first
        // order.
        createEnumeration();
        findNextHit(getSelectedItem().getRGroupId());
    }

    private void findNextHit(int rGroupId) {
        // One restart of the enumeration is allowed per call. Reaching its end a second time means
        // no node carries this id.
        boolean allowNewEnum = true;
        MarkushTreeNode node;
        do {
            // Reached only after one full pass has found no node with the id. The root path is
            // selected, and the R-group is then selected through the selection model.
            if (!allowNewEnum && !enumeration.hasMoreElements()) {
                TreeNode[] rootPath = ((MarkushTreeNode) moleculeTree.getModel().getRoot()).getPath();
                TreePath path = new TreePath(rootPath);
                moleculeTree.scrollPathToVisible(path);
                moleculeTree.setSelectionPath(path);

                SelectionModel selectionModel = moleculeTree.getFragmentModel().getSelectionModel();
                selectionModel.selectRGroup(rGroupId);

                return;
            }

            if (!enumeration.hasMoreElements()) {
                createEnumeration();
                allowNewEnum = false;
            }

            node = enumeration.nextElement();

        } while (node.getRGroupId() != rGroupId);


        TreeNode[] paths = node.getPath();
        TreePath path = new TreePath(paths);
        moleculeTree.scrollPathToVisible(path);
        moleculeTree.setSelectionPath(path);
    }

    private void createEnumeration() {
        final MarkushTreeNode rootNode = (MarkushTreeNode) moleculeTree.getModel().getRoot();
        enumeration = rootNode.depthFirstEnumeration();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The JComboBox handling runs first so the selection is current before it is read.
        super.actionPerformed(event);

        // Searches only on later actions, which moves on to the next node with the same id; the
        // first action after a change just clears the flag.
        if (!first) {
            moleculeTree.expandAllNodes();

            findNextHit(getSelectedItem().getRGroupId());
        } else {
            first = false;
        }
    }

    /**
     * Every model built by modelChanged holds only SearchBoxItem values, and this cast relies on
     * that.
     */
    @Override
    public SearchBoxItem getSelectedItem() {
        return (SearchBoxItem) super.getSelectedItem();
    }

    /**
     * Pairs an R-group id with its display label; ordering and toString use only the label, which
     * is also the text shown and autocompleted in the box.
     */
    private class SearchBoxItem implements Comparable<SearchBoxItem> {

        final int rGroupId;
        final String displayLabel;

        SearchBoxItem(int rGroupId, String displayLabel) {
            this.rGroupId = rGroupId;
            this.displayLabel = displayLabel;
        }

        public int getRGroupId() {
            return rGroupId;
        }

        @Override
        public String toString() {
            return displayLabel;
        }

        @Override
        public int compareTo(SearchBoxItem o) {
            return displayLabel.compareTo(o.displayLabel);
        }
    }
}
