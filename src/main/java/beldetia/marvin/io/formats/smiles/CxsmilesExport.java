package beldetia.marvin.io.formats.smiles;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * What the CXSMILES and CXSMARTS writers (MolExporter formats "cxsmiles", "cxsmarts") can
 * describe.
 */
public class CxsmilesExport {

    private CxsmilesExport() {
    }

    /** A structure or reaction without query features or R-group definitions. */
    public static boolean canBeDescribedByCxsmiles(Molecule mol) {
        return !mol.isQuery() && (mol.isReaction() || canBeDescribedByCxsmarts(mol));
    }

    /** A structure without reaction arrows or R-group definitions; query features are allowed. */
    public static boolean canBeDescribedByCxsmarts(Molecule mol) {
        return !mol.isReaction()
                && !(mol instanceof RgMolecule && ((RgMolecule) mol).getRgroupCount() > 0);
    }
}
