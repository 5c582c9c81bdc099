/*
 * Removes data sgroups from the edited molecule: either one data sgroup picked directly, or every
 * data sgroup that shares an atom with the selection. getSelection gives the selected graph, or
 * the whole molecule when nothing is selected. isEnabledFor checks that target through
 * hasDataSgroup. actionPerformed turns the target into an array with getSelectedSgroups and
 * deletes it with history switched off. createLocalInstance picks the same kind of target from a
 * popup context.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * This action is used to remove <tt>DataSgroup</tt>s from the edited <tt>Molecule</tt> object.
 */
public class DeleteDataAction extends AbstractSelectionAction implements PopupActionProvider {

    /**
     * Constructs an empty <tt>DeleteDataAction</tt>.
     */
    public DeleteDataAction() {
    }

    /**
     * Constructs a <tt>DeleteDataAction</tt> for a <tt>SketchPanel</tt>.
     *
     * @param panel the <tt>SketchPanel</tt> to act on
     */
    public DeleteDataAction(SketchPanel panel) {
        super(panel);
        stateChanged();
    }

    /**
     * Removes the data sgroups belonging to the selection, using the
     * <tt>doDeleteData</tt> method of the <tt>SketchPanel</tt>.
     *
     * @param selection the selected data sgroup or molecule graph
     */
    protected void actionPerformed(Object selection) {
        DataSgroup[] sgroups = getSelectedSgroups(selection);
        if (sgroups.length == 0) {
            return;
        }

        // The earlier historize setting is kept and restored in finally, and historize(false) runs
        // there once, after all edits, even if a step throws. With three sgroups, edit is called
        // for the first two and doDeleteData removes the third.
        boolean historize = getEditor().setHistorizeEnabled(false);
        try {
            //store the data sgroups for a single undo
            for (int i=0; i<sgroups.length-1; i++) {
                getEditor().edit(19, getEditor().getMol().indexOf(sgroups[i]));
            }
            //delete the selected data sgroups
            getPanel().doDeleteData(sgroups[sgroups.length-1]);
        } finally {
            getEditor().setHistorizeEnabled(historize);
            getEditor().historize(false);
        }

    }

    /**
     * With an empty selection document the whole molecule is the target, which hasDataSgroup
     * treats as enabled whenever the molecule holds any data sgroup.
     */
    protected Object getSelection() {
        MSelectionDocument selection = getSelectionDocument();
        if (!selection.isEmpty()) {
            return selection.getMainMoleculeGraph();
        }
        return getEditor().getMol();
    }


    protected boolean isEnabledFor(Object o) {
        return hasDataSgroup(o);
    }

    private boolean hasDataSgroup(Object o) {
        if (o == null) return false;

        if (o instanceof DataSgroup) {
            return true;
        }
        MoleculeGraph graph = (MoleculeGraph) o;
        if (graph == getEditor().getMol()) {
            return getSgroups().length>0;
        } else {
            // A selected graph with no atoms counts as enabled as long as any data sgroup exists;
            // otherwise at least one of its atoms must belong to some data sgroup.
            DataSgroup[] sgroups = getSgroups();
            if (sgroups.length == 0) return false;

            if (sgroups.length != 0 && graph.getAtomCount() == 0) return true;

            Set<MolAtom> atoms = new HashSet<MolAtom>();
            for (int i=0; i<sgroups.length; i++) {
                atoms.addAll(Arrays.asList(sgroups[i].getAtomArray()));
            }

            for (int i=0; i<graph.getAtomCount(); i++) {
                if (atoms.contains(graph.getAtom(i))) return true;
            }

            return false;
        }

    }

    /**
     * Keeps, in molecule order, each data sgroup with at least one atom in the selection; a data
     * sgroup without atoms is never picked here, so it is removed only when passed in directly.
     */
    private DataSgroup[] getSelectedSgroups(Object object) {
        if (object instanceof DataSgroup) {
            return new DataSgroup[] { (DataSgroup)object };
        }

        MoleculeGraph selection = (MoleculeGraph) object;
        DataSgroup[] sgroups = getSgroups();

        List<DataSgroup> result = new ArrayList<DataSgroup>();
        Set<MolAtom> atoms = new HashSet<MolAtom>(Arrays.asList(selection.getAtomArray()));

        for (int i=0; i<sgroups.length; i++) {
            if (isSelected(atoms, sgroups[i])) {
                result.add(sgroups[i]);
            }
        }

        return result.toArray(new DataSgroup[result.size()]);

    }

    private boolean isSelected(Set<MolAtom> atoms, DataSgroup dataSgroup) {
        for (int j=0; j<dataSgroup.getAtomCount(); j++) {
            if (atoms.contains(dataSgroup.getAtom(j))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Filters the molecule's sgroups down to DataSgroup instances in index order; the array is
     * empty, not null, when there are none.
     */
    private DataSgroup[] getSgroups() {
        Molecule molecule = getEditor().getMol();

        List<DataSgroup> result = new ArrayList<DataSgroup>();

        for (int i=0; i<molecule.getSgroupCount(); i++) {
            if (molecule.getSgroup(i) instanceof DataSgroup) {
                result.add((DataSgroup)molecule.getSgroup(i));
            }
        }

        return result.toArray(new DataSgroup[result.size()]);
    }

    /**
     * A data sgroup with no atoms is acted on directly, since no atom selection can reach it; one
     * with atoms makes the action target the selection's main graph, so every data sgroup touching
     * it is removed. Null is returned when the context holds no data sgroup.
     */
    public Action createLocalInstance(Context context) {
        DataSgroup dataSgroup = lookupDataSgroup(context);
        if (dataSgroup != null) {
            if (dataSgroup.getAtomCount() == 0) {
                return createLocalInstance(dataSgroup);
            } else {
                return createLocalInstance(lookupSelectionDocument(context).getMainMoleculeGraph());
            }
        }

        return null;
    }
}
