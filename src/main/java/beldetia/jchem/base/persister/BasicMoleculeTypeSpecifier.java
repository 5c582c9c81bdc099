package beldetia.jchem.base.persister;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * Tells the basic kind of a structure.
 */
public class BasicMoleculeTypeSpecifier {

    private BasicMoleculeTypeSpecifier() {
    }

    /**
     * Markush: R-group definitions or R atoms; query: query atoms (lists, SMARTS); reaction: a
     * reaction molecule.
     */
    public static BasicMoleculeTypeData getMoleculeType(Molecule mol) {
        boolean markush = mol instanceof RgMolecule && ((RgMolecule) mol).getRgroupCount() > 0;
        for (int i = 0; i < mol.getAtomCount() && !markush; i++) {
            markush = mol.getAtom(i).getAtno() == MolAtom.RGROUP;
        }
        return new BasicMoleculeTypeData(markush, mol.isQuery(), mol.isReaction());
    }
}
