package beldetia.sss.screen.extstatcheck;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Class to filter atoms during statistical acceptance checking.
 */
public interface CalculatorFilter {

    /**
     * Tells if the given atom should be considered as an acceptable atom.
     * @param a atom in the (query or target) molecule.
     * @param origIdx atom index in the original molecule. Usually this is -1 if the
     * do not have a dedicated original atom. Atoms of a pharmacophore match do
     * have an index.
     * @return true if the atom is 'acceptable' or 'takes part' in the 
     * statistical accounting.
     */
    public boolean acceptAtom(MolAtom a, int origIdx);

    /**
     * Called before atom filtering. This method helps to put atoms in the right
     * context.
     * 
     * @param m the molecule, which contains the atom.
     */
    public void setWholeMolecule(Molecule m);

}
