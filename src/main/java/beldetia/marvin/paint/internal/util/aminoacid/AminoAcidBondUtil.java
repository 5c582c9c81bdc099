/*
 * Static lookups of the shared amino-acid bond container that AminoAcidBondHelper stores as a
 * document temporary object under BOND_LIST. A selection document is resolved through the parent
 * document of its first atom, so a selection sees the registry of the structure it came from. Each
 * step returns null, or false for the bond check, as soon as a link in the chain of references is
 * missing.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * utility class that provides information about
 * the state of the bond
 * 
 */
public class AminoAcidBondUtil {

    /**
     *
     * @param bond bond to check
     * @return true, if the given bond is registered as an aminoacid bond
     */
    public static boolean isBondRegisteredAsAminoAcidBond(final MolBond bond) {
        if (bond == null) {
            return false;
        }

        // The bond is looked up through its parent molecule's document, so a bond without a parent
        // or document reports false.
        AminoAcidBondContainer bondContainer = initBondContainerFromMoleculeGraph(bond.getParent());

        if (bondContainer == null) {
            return false;
        }

        return bondContainer.contains(bond);
    }

    public static AminoAcidBondContainer initBondContainerFromDocument(final MDocument doc) {
        if (doc != null) {
            // A selection document does not hold the container itself, so the lookup is redirected
            // to the document that owns the selected atoms.
            if (doc instanceof MSelectionDocument) {
                return getBondContainerOfSelectiondocumentThroughItsFirstAtom((MSelectionDocument) doc);
            }

            MDocumentUtil mdHelper = new MDocumentUtil(doc);

            return (AminoAcidBondContainer) mdHelper.getTemporaryObject(AminoAcidBondHelper.BOND_LIST);
        }

        return null;
    }

    private static AminoAcidBondContainer getBondContainerOfSelectiondocumentThroughItsFirstAtom(final MSelectionDocument msdoc) {
        MoleculeGraph mg;
        MolAtom firstAtom = null;

        mg = msdoc.getMainMoleculeGraph();
        if (mg == null) {
            return null;
        }
        // An empty main graph leaves firstAtom null and ends the lookup with null.
        if (mg.getAtomCount() > 0) {
            firstAtom = mg.getAtom(0);

        }
        if (firstAtom == null) {
            return null;
        }
        MoleculeGraph originalMolecule = firstAtom.getParent();
        if (originalMolecule == null) {
            return null;
        }
        MDocument originalDocument = originalMolecule.getDocument();
        if (originalDocument == null) {
            return null;
        }

        MDocumentUtil mdHelper = new MDocumentUtil(originalDocument);
        return (AminoAcidBondContainer) mdHelper.getTemporaryObject(AminoAcidBondHelper.BOND_LIST);
    }

    public static AminoAcidBondContainer initBondContainerFromMoleculeGraph(final MoleculeGraph parent) {
        if (parent != null) {
            return initBondContainerFromDocument(parent.getDocument());
        }
        return null;
    }
}
