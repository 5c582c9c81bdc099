package beldetia.calculations;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Elemental analysis of a molecule; the masses come from CDK.
 */
public class ElementalAnalyser {

    private Molecule mol;

    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    /** The monoisotopic mass, implicit hydrogens included. */
    public double exactMass() {
        return AtomContainerManipulator.getMass(CdkConverter.toCdk(mol), AtomContainerManipulator.MonoIsotopic);
    }
}
