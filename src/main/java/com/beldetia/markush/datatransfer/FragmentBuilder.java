package com.beldetia.markush.datatransfer;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.util.DocumentReferenceUtils;

class FragmentBuilder {

    /**
     * Works on a clone with S-groups contracted, so the passed fragment is not changed. Only a
     * single-atom fragment gets attachment points; the reference property is copied in every case.
     */
    protected static Molecule addAttachmentPoint(final Molecule fragment, final RgMolecule markush, final int rGroupId) {
        final Molecule result = fragment.cloneMolecule();
        result.contractSgroups();
        if (result.getAtomCount() == 1) {
            handleSingleAtom(result, markush, rGroupId);
        }
        updateReferenceProperty(result, fragment);
        return result;
    }

    /**
     * Adds an attachment point atom and bond to a single-atom fragment for every bond of the R-atom.
     */
    private static void handleSingleAtom(final Molecule fragment, final RgMolecule markush, final int rGroupId) {
        final MolAtom atom = fragment.getAtom(0);
        final int[] bondTypes = getBondTypes(markush, rGroupId);
        // Adds one attachment point per bond of the first R-atom with this id, numbered from 1 in
        // ligand order. Example: an R-atom with a single and a double bond gives points of order 1
        // and 2 with those bond types.
        for (int i = 0; i < bondTypes.length; i++) {
            // R-group attachment point atom
            final MolAtom attachmentPoint = new MolAtom(MolAtom.ATTACHMENT);
            attachmentPoint.setRgroupAttachmentPointOrder(i + 1);
            final MolBond bond = new MolBond(atom, attachmentPoint, bondTypes[i]);
            fragment.add(attachmentPoint);
            fragment.add(bond);
        }
    }

    /**
     * Preprocess bond types between the rgroups.
     */
    private static int[] getBondTypes(final RgMolecule markush, final int rGroupId) {
        final MolAtom[] atomArray = markush.getAtomArray();
        MolAtom exampleAtom = null;
        for (final MolAtom atom : atomArray) {
            if (atom.getRgroup() == rGroupId) {
                exampleAtom = atom;
                break;
            }
        }
        // No atom carries this R-group id, so the single atom gets no attachment points.
        if (exampleAtom == null) {
            return new int[0];
        }
        final MolBond[] bondArray = exampleAtom.getBondArray();
        final int[] result = new int[bondArray.length];
        for (int i = 0; i < result.length; i++) {
            final MolAtom otherAtom = bondArray[i].getOtherAtom(exampleAtom);
            final int ligandIndex = exampleAtom.getLigandIndex(otherAtom);
            // Stored by ligand index, not bond array order, so attachment point order follows the
            // R-atom's ligand order.
            result[ligandIndex] = bondArray[i].getType();
        }

        return result;
    }

    /**
     * Updates the reference property. Note that the value is just transferred
     * from the original fragment (so it may not contain same indexes as in the
     * original document!).
     */
    public static void updateReferenceProperty(final Molecule fragmentWithAttachmentPoint, final Molecule fragment) {
        final String ref = DocumentReferenceUtils.getReferenceProperty(fragment);
        DocumentReferenceUtils.setReferenceProperty(fragmentWithAttachmentPoint, ref);
    }

}
