package beldetia.calculations.clean;

import beldetia.formats.CdkConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;

import javax.vecmath.Point2d;

/**
 * Computes coordinates (clean). 2D coordinates come from CDK's structure diagram generator; an
 * R-group molecule is cleaned part by part.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes 2D coordinates for the molecule.
     *
     * @param dim  the dimension; only 2 is supported
     * @param opts clean options; none is defined, so they are not read
     */
    public static void clean(MoleculeGraph mol, int dim, String opts) {
        if (dim != 2) {
            throw new IllegalArgumentException("Only 2D clean is supported, not " + dim + "D");
        }
        if (mol instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) mol;
            clean(rg.getRoot(), dim, opts);
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    clean(rg.getRgroupMember(i, j), dim, opts);
                }
            }
            return;
        }
        if (mol.getAtomCount() == 0) {
            mol.setDim(2);
            return;
        }
        try {
            IAtomContainer c = CdkConverter.toCdk(mol);
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.generateCoordinates(c);
            for (int i = 0; i < mol.getAtomCount(); i++) {
                Point2d p = c.getAtom(i).getPoint2d();
                MolAtom a = mol.getAtom(i);
                a.setXY(p.x, p.y);
            }
            CdkConverter.copyWedges(c, mol);
            mol.setDim(2);
        } catch (CDKException ex) {
            throw new IllegalArgumentException("Clean failed: " + ex.getMessage(), ex);
        }
    }

    public static void clean(MoleculeGraph mol, int dim) {
        clean(mol, dim, null);
    }
}
