package com.beldetia.markush.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.editors.FragmentList;
import com.beldetia.markush.model.GuiFragmentModel;

import javax.swing.TransferHandler;

import org.junit.Assume;
import org.junit.Test;

/** Dropping fragments on an R-group's list (needs a display: the list opens the editor frame). */
public class FragmentTransferHandlerGuiTest {

    /** Dropped fragments get fitted attachment points; another context key is refused. */
    @Test
    public void dropAddsFittedFragments() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        GuiFragmentModel model = new GuiFragmentModel();
        model.setMarkushMolecule(new MolImporter(getClass().getResource("/com/beldetia/markush/markush.mrv").getFile()).read());
        FragmentList list = new FragmentList(model, false) { };
        list.setRGroupId(2);
        FragmentTransferable t = new FragmentTransferable("");
        t.addFragment(MolImporter.importMol("CCC"));
        FragmentTransferHandler h = (FragmentTransferHandler) list.getTransferHandler();
        assertTrue(h.canImport(new TransferHandler.TransferSupport(list, t)));
        assertTrue(h.importData(list, t));
        assertEquals(3, model.getFragments(2).size());
        Molecule added = model.getFragments(2).get(2);
        int attachments = 0;
        for (MolAtom a : added.getAtomArray()) {
            attachments += a.getAtno() == MolAtom.ATTACHMENT ? 1 : 0;
        }
        assertEquals(1, attachments);
        assertFalse(h.canImport(new TransferHandler.TransferSupport(list, new FragmentTransferable("other"))));
        // on the tree's scaffold node: the scaffold is replaced, with no attachment point
        com.beldetia.markush.components.editors.MarkushTree tree = model.getCorrespondingMarkushTree();
        model.setMarkushMolecule(model.getMarkushMolecule());
        tree.setSelectionRow(0);
        assertTrue(h.importData(tree, t));
        assertEquals(3, model.getScaffold().getAtomCount());
        // a drop with no fragment gives the scaffold nothing and fails
        assertFalse(h.importData(tree, new FragmentTransferable("")));
        model.setEditable(false);
        assertFalse(h.canImport(new TransferHandler.TransferSupport(list, t)));
    }
}
