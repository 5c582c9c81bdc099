/*
 * Shows the structure checker results of a fragment model as rows of a checker table and lets the
 * user apply the runner's fixers to one result or to all of them. setFragmentModel, called
 * directly or when the listener from getFragmentModelListener hears modelValidated, refills the
 * table from the model's CheckerRunner, shows a warning when the checker configuration holds an
 * InvalidChecker, and clears the dirty flag. Selecting a row turns that result into an error map,
 * which selects a matching node in the Markush tree and updates the model's selection model. Both
 * fix actions run later on the event dispatch thread and then hand the runner's molecule back to
 * the model. Their buttons are enabled only while the panel is not dirty and a fixer exists.
 */
package com.beldetia.markush.components.editors;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.marvin.sketch.swing.modules.checker.CheckerTable;
import beldetia.struc.RgMolecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.model.FragmentModelCheckListener;
import com.beldetia.markush.model.FragmentModelChecker;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FixerPanel extends JPanel {
    private static final String EMPTY_TABLE_MESSAGE = "There are no problems found.";

    private static final String FIXER_COLUMN_TITLE = "Problem list";

    private static final String TOOLTIP_EXTRA_FOR_NO_FIXERS = "<i>This problem can not be fixed</i>";
    private static final String TOOLTIP_EXTRA_FOR_FIXERS = "<i>You can apply a fix for this problem</i>";

    private static final String TOOLTIP_FIX_ALL = "Try to fix all problems in the list with the specified options.";
    private static final String TOOLTIP_FIX_SELECTED = "Try to fix the selected problem with the specified option.";

    private static final ImageIcon ERROR_ICON = Icons.getIcon("checker/statusbar_checker_warning16.png");

    private CheckerTable fixersTable = null;
    private JButton fixButton = null;
    private JButton fixAllButton = null;
    private JPanel errorPanel = null;

    /**
     * When true, both fix buttons are disabled whatever the rows hold; setFragmentModel resets it
     * to false.
     */
    private boolean dirty = false;
    /**
     * Taken from the model in setFragmentModel and kept unchanged when a later call passes null or
     * a model without a runner.
     */
    private CheckerRunner runner = null;
    private GuiFragmentModel fragModel;

    private final Action fixAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // This action is enabled only when canFixSelected finds a selected row with
                    // fixers; the selected result is passed to the runner, and the runner's
                    // molecule is then set on the model as its Markush molecule.
                    runner.fix(getSelectedResult().getResult());
                    final RgMolecule markush = fragModel.getCheckerRunner().getMolecule();
                    fragModel.setMarkushMolecule(markush);
                }
            });
        }
    };

    private final Action fixAllAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Calls the runner's fix without a chosen result, then passes the runner's
                    // molecule to the model the same way fixAction does.
                    runner.fix();
                    final RgMolecule markush = fragModel.getCheckerRunner().getMolecule();
                    fragModel.setMarkushMolecule(markush);
                }
            });
        }
    };

    private final FragmentModelCheckListener fragModelListener = new FragmentModelCheckListener() {
        // Model changes are ignored here; the table is refreshed only when validation finishes.
        public void modelChanged(final FragmentModelEvent fragmentModelEvent) {
        }

        public void modelValidated(final GuiFragmentModel fragmentModel) {

            setFragmentModel(fragmentModel);
        }
    };

    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent e) {
            final int selectedRow = getFixersTable().getSelectedRow();
            // -1 means no row is selected, for example after the table is cleared; the tree and
            // the selection model are then left alone.
            if (selectedRow != -1) {
                final MarkushTree markushTree = fragModel.getCorrespondingMarkushTree();
                // The tree is fully expanded and its selection cleared first, so the node chosen
                // below can be scrolled to and is the only one selected.
                markushTree.expandAllNodes();
                markushTree.clearSelection();
                final StructureCheckerResult selectedCheckerResult = getSelectedResult().getResult();
                // The keys of the error map are matched against the R-group ids of tree nodes, and
                // the whole map goes to the model's selection model.
                final Map<Integer, Set<Integer>> errorMap = collectErrorMap(selectedCheckerResult);
                selectTreeNodes(markushTree, errorMap.keySet());
                fragModel.getSelectionModel().updateSelection(errorMap);

            }
        }

        // Wraps the single result in a list because collectCheckerErrorMap takes a list of
        // results, which it reads against the runner's current molecule.
        private Map<Integer, Set<Integer>> collectErrorMap(final StructureCheckerResult selectedCheckerResult) {
            final List<StructureCheckerResult> checkerResults = new ArrayList<StructureCheckerResult>();
            checkerResults.add(selectedCheckerResult);
            return FragmentModelChecker.collectCheckerErrorMap(
                    fragModel.getCheckerRunner().getMolecule(), checkerResults);
        }

        // Walks the tree in the order depthFirstEnumeration gives and stops at the first node
        // whose R-group id is in the set. Example: with ids {1, 2}, only whichever of those nodes
        // comes first is scrolled to and selected. The root must be a MarkushTreeNode, or the cast
        // throws ClassCastException.
        private void selectTreeNodes(final MarkushTree markushTree, final Set<Integer> selectedRgroupIds) {
            final MarkushTreeNode rootNode = (MarkushTreeNode)markushTree.getModel().getRoot();
            final Enumeration<MarkushTreeNode> enumeration = rootNode.depthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                MarkushTreeNode node = enumeration.nextElement();
                if (selectedRgroupIds.contains(node.getRGroupId())) {
                    final TreeNode[] paths = node.getPath();
                    final TreePath path = new TreePath(paths);
                    markushTree.scrollPathToVisible(path);
                    markushTree.addSelectionPath(path);
                    return;
                }
            }
        }
    };

    /**
     * Panel used for displaying checker results, laid out with a JGoodies FormLayout
     */
    public FixerPanel() {
        initComponents();
        // initComponents creates the table, which already carries the updateButtons listener, and
        // this tree-selection listener is added after it.
        getFixersTable().getSelectionModel().addListSelectionListener(selectionListener);
    }

    /**
     * Updates the panel to show the checker results of the given fragment model
     * 
     * @param fragModel the fragment model, or null to clear the panel
     */
    public void setFragmentModel(final GuiFragmentModel fragModel) {

        this.fragModel = fragModel;

        // With a null model or one without a runner, only the table is emptied; the runner field
        // and the error panel's visibility keep their earlier values.
        getFixersTable().clear();
        if (fragModel != null && fragModel.getCheckerRunner() != null) {
            this.runner = fragModel.getCheckerRunner();
            if (runner.getResultList() != null) {
                for (StructureCheckerResult result : runner.getResultList()) {
                    // Each row has one column holding a CheckerResultWrapper of the runner and the
                    // result; getSelectedResult and canFixAny read column 0 back.
                    getFixersTable().getModel().addRow(new Object[] { new CheckerResultWrapper(runner, result)});
                }
            }
            // isErrorInConfiguration reads the runner's configuration, so it is called only after
            // runner has been set here.
            getErrorPanel().setVisible(isErrorInConfiguration());
        }
        // Clearing dirty also recomputes both buttons against the new rows.
        setDirty(false);
        getFixersTable().repaint();
    }

    public void clear() {
        // Empties the table and resets dirty, as setFragmentModel does for null.
        setFragmentModel(null);
    }

    public FragmentModelCheckListener getFragmentModelListener() {
        return fragModelListener;
    }

    /**
     * Initialises the component using a JGoodies FormLayout
     */
    private void initComponents() {
        final CellConstraints cc = new CellConstraints();

        // Columns 3 and 5 hold the two buttons. The column group {3, 5} gives them equal width.
        // The table spans columns 2 to 5.
        final FormLayout layout = new FormLayout("4dlu, fill:min:grow, min, 2dlu, min, 4dlu",
                                                 "4dlu, fill:pref:grow, 2dlu, pref, 2dlu, pref, 4dlu");
        layout.setColumnGroups(new int[][] { { 3, 5}});

        setLayout(layout);

        add(getFixersTable(), cc.xyw(2, 2, 4));
        // The error panel starts at column 3 and spans four columns up to the right margin, so it
        // sits above the buttons rather than across the full table width.
        add(getErrorPanel(), cc.xyw(3, 4, 4));
        // Fix all sits in column 3 on the left and Fix selected in column 5 on the right.
        add(getFixAllButton(), cc.xy(3, 6));
        add(getFixButton(), cc.xy(5, 6));
        // The panel stays hidden until setFragmentModel finds an InvalidChecker; updateButtons
        // here disables both actions, because the table is empty and no runner is set yet.
        getErrorPanel().setVisible(false);
        updateButtons();

    }

    /**
     * Returns the info object corresponding the the selected result row
     * 
     * @return the selected result, or null if none is selected
     */
    public CheckerResultWrapper getSelectedResult() {
        // Also returns null when the selected cell holds anything other than a
        // CheckerResultWrapper.
        final int row = getFixersTable().getSelectedRow();
        if (row != -1) {
            final Object value = getFixersTable().getModel().getValueAt(row, 0);
            if (value instanceof CheckerResultWrapper) {
                return (CheckerResultWrapper) value;
            }
        }
        return null;
    }

    /**
     * Returns the Table, that lists the checker results
     */
    private CheckerTable getFixersTable() {
        if (fixersTable == null) {
            fixersTable = new CheckerTable(FIXER_COLUMN_TITLE, EMPTY_TABLE_MESSAGE);
            fixersTable.setTooltipExtraForEditorSupport(TOOLTIP_EXTRA_FOR_FIXERS);
            fixersTable.setTooltipExtraForNoEditorSupport(TOOLTIP_EXTRA_FOR_NO_FIXERS);
            fixersTable.setPreferredSize(new Dimension(200, 200));
            // Keeps the fix buttons in step with the row selection; this listener exists from the
            // table's creation, before the constructor adds the tree listener.
            fixersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    updateButtons();
                }
            });
        }
        return fixersTable;
    }

    /**
     * Returns the JPanel which contains a JLabel with a warning about invalid checkers in the checker configuration
     */
    private JPanel getErrorPanel() {
        if (errorPanel == null) {
            errorPanel = new JPanel();
            errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.LINE_AXIS));
            final JPanel contents = new JPanel(new BorderLayout());
            contents.add(new JLabel(ERROR_ICON), BorderLayout.WEST);
            final JLabel errorText = new JLabel();
            errorText.setAlignmentX(JLabel.CENTER_ALIGNMENT);
            errorText.setText("Configuration contains invalid checkers!");
            contents.add(errorText, BorderLayout.CENTER);
            // Glue on both sides centers the icon and text horizontally.
            errorPanel.add(Box.createHorizontalGlue());
            errorPanel.add(contents);
            errorPanel.add(Box.createHorizontalGlue());
        }
        return errorPanel;
    }

    /**
     * Returns a JButton to run fix job on the selected checker item.
     */
    private JButton getFixButton() {
        if (fixButton == null) {
            fixButton = new JButton(fixAction);
            fixButton.setText("Fix selected");
            fixButton.setToolTipText(TOOLTIP_FIX_SELECTED);
            fixButton.setIcon(Icons.getIcon("checker/fix24.png"));
        }
        return fixButton;
    }

    /**
     * Returns a JButton to run fix job all items in the checker list.
     */
    private JButton getFixAllButton() {
        if (fixAllButton == null) {
            fixAllButton = new JButton(fixAllAction);
            fixAllButton.setText("Fix all");
            fixAllButton.setToolTipText(TOOLTIP_FIX_ALL);
            fixAllButton.setIcon(Icons.getIcon("checker/fixall24.png"));
        }
        return fixAllButton;
    }

    private boolean isErrorInConfiguration() {
        // Returns true at the first InvalidChecker in the configuration and false if there is
        // none; runner must not be null here.
        for (final StructureChecker checker : runner.getCheckerConfiguration()) {
            if (checker instanceof InvalidChecker) {
                return true;
            }
        }
        return false;
    }

    private boolean canFixSelected() {
        final CheckerResultWrapper resultItem = getSelectedResult();
        // Needs a selected wrapper, a runner, and at least one fixer for that result.
        return resultItem != null && runner != null && !runner.getFixers(resultItem).isEmpty();
    }

    private boolean canFixAny() {
        boolean result = false;
        // The !result test ends the loop at the first row that has a fixer; example: rows with 0,
        // 2 and 1 fixers stop after the second row. While runner is null every row is skipped, so
        // the result is false.
        for (int i = 0; i < getFixersTable().getModel().getRowCount() && !result; i++) {
            final Object value = getFixersTable().getModel().getValueAt(i, 0);
            if (runner!= null && value instanceof CheckerResultWrapper) {
                final CheckerResultWrapper item = (CheckerResultWrapper) value;
                result |= !runner.getFixers(item).isEmpty();
            }
        }
        return result;
    }

    private void updateButtons() {
        // dirty overrides both checks: while it is set, neither action can be enabled.
        fixAction.setEnabled(!dirty && canFixSelected());
        fixAllAction.setEnabled(!dirty && canFixAny());
    }

    /**
     * Setting true blocks both fix actions; within this class only setFragmentModel sets it back
     * to false.
     */
    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
        updateButtons();
    }
}
