package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What an editor command sees of the editor: the document, the selection, the view, and the
 * editing steps the commands share. A facade on {@link MolEditor}.
 */
public class EditorContext {

    private final MolEditor editor;

    public EditorContext(MolEditor editor) {
        this.editor = editor;
    }

    public MDocument getDocument() {
        return editor.getDocument();
    }

    public MSelectionDocument getSelection() {
        return (MSelectionDocument) editor.getSelectionDocument();
    }

    /** The main molecule of the document. */
    public Molecule getContainedMolecule() {
        return editor.getMol();
    }

    public MolPainterCommon getPainterCommon() {
        return editor.getPainterCommon();
    }

    public MolPainterTransformations getTransformations() {
        return editor.getPainter().getTransformations();
    }

    public boolean hasSelection() {
        return editor.hasSelection();
    }

    /** Whether every atom of the molecule is selected. */
    public boolean isAllSelected() {
        return editor.isAllSelected();
    }

    public boolean isEmpty() {
        return editor.isEmpty();
    }

    /**
     * Records an undo step and marks the document edited; after a chemical change the atoms'
     * implicit hydrogens follow their bonds.
     */
    public void historize(boolean chemicalChange) {
        if (chemicalChange) {
            MoleculeGraph g = editor.getMol().getGraphUnion();
            for (int i = 0; i < g.getAtomCount(); ++i) {
                g.getAtom(i).valenceCheck();
            }
        }
        editor.historize();
    }

    public void clearCurrentFragment() {
        editor.getCurfrag().clear();
    }

    /** Forgets the pointed object and the object holding the selection (they may be gone). */
    public void clearLastSelectionToPrepareHistorizing() {
        editor.pntObject = null;
        getDocument().setObjectContainingSelection(null);
    }

    /** Shows the selection as it now is. */
    public void invokeSelectionChangedEvent() {
        editor.select();
    }

    /** Drops the editor's transient state: the fragment being drawn, the pointed object, the tool's state. */
    public void resetEditor() {
        editor.reset();
    }

    public void setIdentityTransform() {
        editor.getPainter().setIdentityTransform();
    }

    public void restoreNonReactionIfPossible() {
        editor.restoreNonReactionIfPossible();
    }

    public void rebuildReaction() {
        editor.rebuildReaction();
    }

    public void removeAtom(MDocument doc, MolAtom a) {
        doc.removeAtom(a);
    }

    public void removeObject(MDocument doc, MObject o) {
        doc.removeObject(o);
        if (doc.getFocus() == o) {
            doc.setFocus(null);
        }
        getSelection().removeObject(o);
    }

    /** The S-groups that lose their meaning when the atom goes: those that hold it. */
    public Set<Sgroup> getRemovableSgroupOf(MolAtom a, boolean all) {
        Set<Sgroup> r = new LinkedHashSet<Sgroup>();
        for (Sgroup sg : editor.getMol().getSgroupArray()) {
            if (sg.hasAtom(a)) {
                r.add(sg);
            }
        }
        return r;
    }

    /** Removes the S-groups; their atoms stay. */
    public void ungroupSgroups(Set<Sgroup> sgroups) {
        for (Sgroup sg : sgroups) {
            editor.getMol().removeSgroup(sg);
        }
    }

    public void ungroupSgroupOf(MolBond b) {
        editor.ungroupSgroupOf(b);
    }

    /** Removes the S-groups that would be left without atoms when the atom goes. */
    public void removeBrokenSgroup(MolAtom a) {
        for (Sgroup sg : editor.getMol().getSgroupArray()) {
            if (sg.hasAtom(a) && sg.getAtomCount() == 1) {
                editor.getMol().removeSgroup(sg);
            }
        }
    }

    /** Removes the attachment point atoms that hang on the atom alone. */
    public void removeRgroupAttachmentPointOnAtomDeletion(MolAtom a) {
        for (MolAtom l : a.getLigands()) {
            if (l.getAtno() == MolAtom.ATTACHMENT && l.getBondCount() == 1) {
                updateAttachmentPointOrder(l);
                getDocument().removeAtom(l);
            }
        }
    }

    /**
     * Before an attachment point atom goes, the attachment points of higher order in its
     * molecule move one order down.
     */
    public void updateAttachmentPointOrder(MolAtom a) {
        if (a.getAtno() != MolAtom.ATTACHMENT || a.getParent() == null) {
            return;
        }
        int order = a.getAttach();
        MoleculeGraph g = a.getParent();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom o = g.getAtom(i);
            if (o != a && o.getAtno() == MolAtom.ATTACHMENT && o.getAttach() > order) {
                o.setAttach(o.getAttach() - 1);
            }
        }
    }
}
