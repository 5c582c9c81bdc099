/*
 * Copies molecules by drag and drop from a document list into a fragment editor or a structure
 * holder, but only between components that share a context key. createTransferable packs the
 * selected list values into a FragmentTransferable tagged with the viewer's context key and
 * suspends reference scrolling. exportDone restores the scrolling once the drag ends. canImport
 * compares context keys, and importData clones the fragments and fixes their R-group attachments
 * before they reach the editor's model, or hands them unchanged to a StructureHolder.
 */
package com.beldetia.markush.datatransfer;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.components.editors.FragmentEditor;
import com.beldetia.markush.docviewer.DocumentViewer;
import com.beldetia.markush.docviewer.DocumentViewerComponent;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.beldetia.search.util.rgmol.RgroupAttachmentFixer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

import org.apache.commons.lang.ArrayUtils;

/**
 * A drag and drop handler to copy fragments from one place to another.
 *
 * @see FragmentEditor
 * @see StructureHolder
 */
public class FragmentTransferHandler extends TransferHandler {

    private static final Logger LOGGER = Logger.getLogger(FragmentTransferHandler.class.getName());

    @Override
    protected Transferable createTransferable(JComponent c) {
        // Only a component that is both a JList and a DocumentViewerComponent can start a drag;
        // returning null for any other component means no transfer is made.
        if (c instanceof JList && c instanceof DocumentViewerComponent) {
            JList list = (JList) c;
            String contextKey = ((DocumentViewerComponent) c).getDocumentViewer().getContextKey();
            FragmentTransferable transferable = new FragmentTransferable(contextKey);

            Object[] selectedValues = list.getSelectedValues();
            for (Object value : selectedValues) {
                // Each selected value is cast to Molecule, so a list holding other objects fails
                // here with a ClassCastException.
                transferable.addFragment((Molecule) value);
            }

            //disable reference scrolling
            DocumentViewer documentViewer = ((DocumentViewerComponent) c).getDocumentViewer();
            // Scrolling stays suspended for the whole drag; exportDone restores it whether the
            // drop is completed or rejected, so the two calls stay paired.
            documentViewer.suspendReferenceScrolling();
            return transferable;
        } else {
            return null;
        }
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        try {
            Transferable t = support.getTransferable();
            // The cast holds because getTransferData returns the transferable itself; a
            // transferable without the fragment flavor throws, and the catch below turns that into
            // false.
            FragmentTransferable data = (FragmentTransferable) t.getTransferData(FragmentTransferable.FRAGMENT_FLAVOR);
            Component comp = support.getComponent();
            if (comp instanceof StructureHolder) {
                String contextTo = ((StructureHolder) comp).getContextKey();
                // A drop is accepted only within the same document: a holder whose context key
                // differs from the one recorded at drag start rejects it.
                return contextTo.equals(data.getContextKey());
            } else if (comp instanceof FragmentEditor) {
                FragmentEditor editor = (FragmentEditor) comp;
                // A read-only editor refuses the drop even when its context key matches.
                return editor.isEditable() && editor.getContextKey().equals(data.getContextKey());
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // This overload checks only the flavor, not the context key; importData uses it as its
        // sole guard.
        return ArrayUtils.contains(transferFlavors, FragmentTransferable.FRAGMENT_FLAVOR);
    }

    /**
     * Import the transferable into a component.
     *
     * @param comp where we import. The transferable is imported into a {@link FragmentEditor}
     *             or a {@link StructureHolder}.
     * @param t    transferable objects
     * @return success of the import
     */
    @Override
    public boolean importData(JComponent comp, Transferable t) {
        if (!canImport(comp, t.getTransferDataFlavors())) {
            return false;
        }

        if (comp instanceof FragmentEditor) {
            FragmentEditor editor = (FragmentEditor) comp;
            try {
                Object transferData = t.getTransferData(FragmentTransferable.FRAGMENT_FLAVOR);
                List<Molecule> fragmentList = ((FragmentTransferable) transferData).getFragments();

                GuiFragmentModel model = editor.getFragmentModel();
                Integer rGroupId = editor.getTargetRGroupId();
                RgMolecule markush = model.getMarkushMolecule();
                List<Molecule> newFragments = new ArrayList<>();

                for (Molecule fragment : fragmentList) {
                    // Each fragment is cloned so that fixing its attachments never changes the
                    // molecule held by the source list.
                    Molecule newFragment = fragment.clone();
                    RgroupAttachmentFixer.fix(markush, rGroupId, Arrays.asList(newFragment), false, false);
                    newFragments.add(newFragment);
                }

                // When the editor targets the scaffold, only the first dropped fragment is used;
                // dragging three selected molecules keeps just the first one.
                if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                    model.setScaffold(newFragments.get(0));
                } else {
                    model.addFragments(rGroupId, newFragments);
                }
                return true;
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            } catch (Exception e) {
                // Any other failure while fixing attachments or updating the model is logged, and
                // the import reports failure.
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
            return false;
        } else if (comp instanceof StructureHolder) {
            StructureHolder structureHolder = (StructureHolder) comp;
            try {
                LOGGER.log(Level.FINE, "transferable:{0}", t.getClass());
                Object transferData = t.getTransferData(FragmentTransferable.FRAGMENT_FLAVOR);
                List<Molecule> fragmentList = ((FragmentTransferable) transferData).getFragments();
                structureHolder.importData(fragmentList);
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered, so the source list keeps its molecules after a drop.
        return COPY;
    }

    /**
     * This is called when a drag and drop is either rejected or completed.
     * We just re-enable reference scrolling.
     *
     * @param source the component that was the source of the
     *               data
     * @param data   the data that was shipped
     * @param action the action that was performed on the data
     */
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        if (source instanceof DocumentViewerComponent) {
            DocumentViewer documentViewer = ((DocumentViewerComponent) source).getDocumentViewer();
            documentViewer.restoreReferenceScrolling();
        }
    }
}
