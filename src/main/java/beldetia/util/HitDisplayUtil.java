package beldetia.util;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

/**
 * Colours hits: hit atoms go to atom set 1, the others to set 0, bonds to set 0; the document
 * gets the hit colour for atom set 1 and bond set 0 and the non-hit colour for atom set 0 and
 * bond set 1.
 */
public final class HitDisplayUtil {

    private HitDisplayUtil() {
    }

    /**
     * @param hitAtoms the hit atoms, indexes of the standardized molecule
     * @param mol the molecule to colour
     * @param newToOld maps standardized indexes to those of mol (-1: no atom)
     */
    public static void color(int[] hitAtoms, Molecule mol, int[] newToOld, HitColoringAndAlignmentOptions options) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            mol.getAtom(i).setSetSeq(0);
        }
        for (int i = 0; i < mol.getBondCount(); i++) {
            mol.getBond(i).setSetSeq(0);
        }
        for (int h : hitAtoms) {
            int old = h >= 0 && h < newToOld.length ? newToOld[h] : -1;
            if (old >= 0) {
                mol.getAtom(old).setSetSeq(1);
            }
        }
        MDocument doc = mol.getDocument();
        if (doc == null) {
            doc = new MDocument(mol);
        }
        doc.setAtomSetRGB(1, options.getHitColor().getRGB());
        doc.setAtomSetRGB(0, options.getNonHitColor().getRGB());
        doc.setBondSetRGB(0, options.getHitColor().getRGB());
        doc.setBondSetRGB(1, options.getNonHitColor().getRGB());
    }
}
