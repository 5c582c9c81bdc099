/*
 * Shows one titled, bordered FragmentList per R-group id of the fragment model, stacked in a white
 * grid-bag panel inside a scroll pane, with each list placed on the grid row equal to its id. The
 * editor registers itself with the model when constructed and rebuilds every list on a
 * whole-markush change, or refreshes, adds or removes a single list on R-group events. After each
 * event it re-adds an empty filler row below the highest id so the lists stay packed at the top.
 * It also follows a MoleculeTree selection, showing only the lists whose ids are selected.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.PropertyInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Multi line editor component for R-group fragments
 *
 */
public class MultiLineEditor extends JPanel  implements FragmentModelListener, TreeSelectionListener, PropertyInterface {
    /**
     * Shared with every FragmentList this editor creates, so each list reads the same R-group
     * data.
     */
    private final FragmentModel model;
    /**
     * maps each R-group id to the fragment list showing its members
     */
    private Map<Integer, FragmentList> rGroupMap;
    private JScrollPane scrollPane;
    private JPanel contentPanel;
    /**
     * Kept so updateClearPanel can take the previous filler out before adding a new one.
     */
    private JPanel clearPanel;

    /**
     *
     * @param model the fragment model shown by this editor
     */
    public MultiLineEditor(FragmentModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Model can't be null");
        }
        this.model = model;
        // Registration happens once here; MARKUSH_CHANGED rebuilds call initLayout again but do
        // not register again.
        model.addFragmentModelListener(this);
        rGroupMap = new HashMap<Integer, FragmentList>();
        initLayout();
    }

    /**
     * Also used to rebuild after a whole-markush change, once modelChanged has emptied the panel
     * and the map.
     */
    private void initLayout() {
        setLayout(new BorderLayout());
        contentPanel = new JPanel();
        contentPanel.setBackground(Color.white);

        GridBagLayout gridBagLayout = new GridBagLayout();

        contentPanel.setLayout(gridBagLayout);

        scrollPane = new JScrollPane(contentPanel);
        add(scrollPane, BorderLayout.CENTER);

        Set<Integer> rGroupIds = model.getRGroupIds();
        for (Integer rGroupId : rGroupIds) {
            createFragmentList(rGroupId);
        }

        updateClearPanel();
    }

    /**
     * Example: ids {1, 3} give a maximum of 3, so the filler goes to row 4; with no ids the
     * maximum stays 0 and the filler takes row 1.
     */
    public void updateClearPanel() {
        if (clearPanel != null) {
            contentPanel.remove(clearPanel);
        }
        Set<Integer> rGroupIds = model.getRGroupIds();
        int maxRGroupId = 0;
        for (Integer id : rGroupIds) {
            maxRGroupId = Math.max(id, maxRGroupId);
        }
        GridBagConstraints constraints = getGridBagConstraints();

        // Only the filler has vertical weight, so it absorbs all spare height while its 0x0
        // preferred size keeps it from needing any room itself.
        constraints.weighty = 1;
        constraints.gridy = maxRGroupId + 1;
        clearPanel = new JPanel();
        clearPanel.setBackground(Color.white);
        clearPanel.setPreferredSize(new Dimension(0, 0));
        contentPanel.add(clearPanel, constraints);
    }

    @Override
    public void modelChanged(FragmentModelEvent e) {
        int rGroupId = e.getRGroupId();
        if (e.getType() == FragmentModelEvent.MARKUSH_CHANGED) {
            // The old content panel is discarded with removeAll, so the filler reference is reset
            // rather than removed from it.
            rGroupMap.clear();
            removeAll();
            clearPanel = null;
            initLayout();
        } else if (e.getType() == FragmentModelEvent.R_GROUP_CHANGED && rGroupId != NOT_AN_RGROUP) {
            FragmentList fragmentList = rGroupMap.get(rGroupId);
            fragmentList.updateList();
        } else if (e.getType() == FragmentModelEvent.R_GROUP_INSERTED) {
            createFragmentList(rGroupId);
        } else if(e.getType() == FragmentModelEvent.R_GROUP_REMOVED) {
            FragmentList list = rGroupMap.remove(rGroupId);
            contentPanel.remove(list);
        }
        // Runs after every event because an insert or removal can change the highest id and thus
        // the filler's row.
        updateClearPanel();
    }

    /**
     * Lists stretch across the full width and hug the top-left; callers replace the RELATIVE row
     * with an explicit one.
     */
    private GridBagConstraints getGridBagConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        return constraints;
    }

    private void createFragmentList(int rGroupId) {
        GridBagConstraints constraints = getGridBagConstraints();

        FragmentList list = new FragmentList(model);
        list.setrGroupId(rGroupId);
        rGroupMap.put(rGroupId, list);
        // The row is the id itself, so R2 sits above R5 whatever order they were inserted in.
        constraints.gridy = rGroupId;
        contentPanel.add(list, constraints);
        list.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        // Wraps the line border set just above in a titled border, so both show.
        list.setBorder(BorderFactory.createTitledBorder(list.getBorder(), "R" + rGroupId));
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        MoleculeTree moleculeTree = (MoleculeTree) e.getSource();
        TreeSelectionModel selectionModel = moleculeTree.getSelectionModel();
        TreePath[] selectionPaths = selectionModel.getSelectionPaths();
        // With nothing selected the paths are null and the visibility of every list stays as it
        // was.
        if (selectionPaths != null) {
            Set<Integer> rGroupIds = new HashSet<Integer>();
            for (int i = 0; i < selectionPaths.length; i++) {
                MoleculeTreeNode node = (MoleculeTreeNode) selectionPaths[i].getLastPathComponent();
                rGroupIds.add(node.getRGroupId());
            }
            // Selecting any non-R-group node shows every R-group list of the model.
            if (rGroupIds.contains(NOT_AN_RGROUP)) {
                rGroupIds = model.getRGroupIds();
            }
            for (Integer id : rGroupMap.keySet()) {
                if (rGroupIds.contains(id)) {
                    rGroupMap.get(id).setVisible(true);
                } else {
                    // A list being hidden loses its selection first.
                    rGroupMap.get(id).clearSelection();
                    rGroupMap.get(id).setVisible(false);
                }
            }
        }
        // Needed so the grid-bag layout closes the gaps left by hidden lists.
        revalidate();
    }
}
