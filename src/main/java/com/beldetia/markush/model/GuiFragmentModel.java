package com.beldetia.markush.model;

import beldetia.checkers.runner.CheckerRunner;
import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.components.editors.MarkushTree;
import com.beldetia.markush.model.events.BridgeInsertedEvent;
import com.beldetia.markush.model.events.BridgeRemovedEvent;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.model.events.FragmentModelEventFactory;
import com.beldetia.markush.model.events.MarkushChangedEvent;
import com.beldetia.markush.model.events.RgroupRemovedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment model of the editor components: changes fire their {@link FragmentModelEvent}s to
 * the listeners, the Markush structure is then checked by the model's {@link CheckerRunner} (the
 * R-group checkers of {@code markush_checker.xml}) and the check listeners hear
 * {@code modelValidated}. The selection model follows the members' indices.
 */
public class GuiFragmentModel extends FragmentModel {

    private final SelectionModel selectionModel = new SelectionModel(this);
    private final HitColoringController hitColoringController = new HitColoringController(this);
    private final CheckerRunner checkerRunner = new CheckerRunner(
        CheckerRunner.readConfiguration(GuiFragmentModel.class.getResource("markush_checker.xml")));
    private final List<FragmentModelListener> listeners = new ArrayList<FragmentModelListener>();
    private boolean editable = true;
    private String contextKey = "";
    private MarkushTree markushTree;

    /** An empty model. */
    public GuiFragmentModel() {
    }

    public GuiFragmentModel(Molecule markush) {
        super(markush);
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    public HitColoringController getHitColoringController() {
        return hitColoringController;
    }

    /** The runner of the last check; its molecule is a copy of the model's Markush structure. */
    public CheckerRunner getCheckerRunner() {
        return checkerRunner;
    }

    public boolean isEditable() {
        return editable;
    }

    /** A read-only model offers no editing: the components show no popup and refuse drops. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The key that drag and drop compares: fragments move only between equal keys. */
    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    /** The tree that shows this model: the other components follow its selection. Made at the first call. */
    public MarkushTree getCorrespondingMarkushTree() {
        if (markushTree == null) {
            markushTree = new MarkushTree(this);
        }
        return markushTree;
    }

    /** The number of structures the Markush structure stands for, or "N/A" where it has none. */
    public String getEnumerationCountString() {
        try {
            ExpansionCounter counter = new ExpansionCounter(getMarkushMolecule());
            counter.setEnumerateHomology(false);
            return counter.countExpansionsLarge().toString();
        } catch (ExpansionException e) {
            return "N/A";
        }
    }

    public void addFragmentModelListener(FragmentModelListener l) {
        listeners.add(l);
    }

    public void removeFragmentModelListener(FragmentModelListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners of the change, checks the structure, then tells the check listeners. */
    public void fireModelChanged(FragmentModelEvent event) {
        for (FragmentModelListener l : new ArrayList<FragmentModelListener>(listeners)) {
            l.modelChanged(event);
        }
        checkerRunner.setMolecule(getMarkushMolecule());
        checkerRunner.checkAndWait();
        for (FragmentModelListener l : new ArrayList<FragmentModelListener>(listeners)) {
            if (l instanceof FragmentModelCheckListener) {
                ((FragmentModelCheckListener) l).modelValidated(this);
            }
        }
    }

    private void fireChanged(int rGroupId, Molecule oldMol, Molecule newMol) {
        fireModelChanged(FragmentModelEventFactory.createChangeEvent(this, rGroupId, oldMol, newMol));
    }

    @Override
    public void setScaffold(Molecule scaffold) {
        Molecule old = getScaffold();
        super.setScaffold(scaffold);
        if (selectionModel != null) {
            fireChanged(-1, old, scaffold);
        }
    }

    @Override
    public void setRGroup(int rGroupId, Molecule rGroup) {
        if (rGroupId == -1) {
            setScaffold(rGroup);
            return;
        }
        Molecule old = getFusedRGroup(rGroupId);
        super.setRGroup(rGroupId, rGroup);
        selectionModel.clearSelection(rGroupId);
        fireChanged(rGroupId, old, rGroup);
    }

    @Override
    public void setFragment(int rGroupId, int index, Molecule fragment) {
        if (rGroupId == -1) {
            setScaffold(fragment);
            return;
        }
        Molecule old = getFusedRGroup(rGroupId);
        super.setFragment(rGroupId, index, fragment);
        fireChanged(rGroupId, old, getFusedRGroup(rGroupId));
    }

    /** Appends the members and selects them. */
    @Override
    public void addFragments(int rGroupId, List<Molecule> fragments) {
        Molecule old = getFusedRGroup(rGroupId);
        int index = getFragments(rGroupId).size();
        super.addFragments(rGroupId, fragments);
        selectionModel.addFragments(rGroupId, index, fragments.size());
        fireChanged(rGroupId, old, getFusedRGroup(rGroupId));
    }

    @Override
    public void removeFragment(int rGroupId, int index) {
        Molecule old = getFusedRGroup(rGroupId);
        super.removeFragment(rGroupId, index);
        selectionModel.removeFragment(rGroupId, index);
        fireChanged(rGroupId, old, getFusedRGroup(rGroupId));
    }

    @Override
    public void removeFragments(int rGroupId) {
        if (rGroupId == -1) {
            setScaffold(new Molecule());
            return;
        }
        Molecule old = getFusedRGroup(rGroupId);
        super.removeFragments(rGroupId);
        selectionModel.clearSelection(rGroupId);
        fireChanged(rGroupId, old, new Molecule());
    }

    /** Removes the selected members of every R-group (the scaffold stays). */
    public void deleteSelection() {
        for (int rGroupId : selectionModel.getSelectedRGroups()) {
            int[] selected = selectionModel.getSelection(rGroupId).clone();
            java.util.Arrays.sort(selected);
            if (rGroupId == -1 || selected.length == 0) {
                continue;
            }
            Molecule old = getFusedRGroup(rGroupId);
            for (int i = selected.length - 1; i >= 0; i--) {
                super.removeFragment(rGroupId, selected[i]);
            }
            selectionModel.clearSelection(rGroupId);
            fireChanged(rGroupId, old, getFusedRGroup(rGroupId));
        }
    }

    @Override
    public void removeRGroup(int rGroupId) {
        RgroupBridgeId bridgeId = getBridgeId(rGroupId);
        Molecule old = getFusedRGroup(rGroupId);
        super.removeRGroup(rGroupId);
        selectionModel.clearSelection(rGroupId);
        fireModelChanged(bridgeId != null ? new BridgeRemovedEvent(this, rGroupId, bridgeId, old)
            : new RgroupRemovedEvent(this, rGroupId));
    }

    @Override
    public int createBridge(RgroupBridgeId bridgeId) {
        boolean existed = getRGroupId(bridgeId) >= 0;
        int id = super.createBridge(bridgeId);
        if (!existed && selectionModel != null) {
            fireModelChanged(new BridgeInsertedEvent(this, bridgeId));
        }
        return id;
    }

    @Override
    public void setMarkushMolecule(Molecule markush) {
        super.setMarkushMolecule(markush);
        selectionModel.clearSelection();
        fireModelChanged(new MarkushChangedEvent(this));
    }
}
