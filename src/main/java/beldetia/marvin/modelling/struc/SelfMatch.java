package beldetia.marvin.modelling.struc;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.isomorphism.VentoFoggia;

/**
 * The symmetries of a molecule: every mapping of its atoms onto themselves that keeps elements
 * and bond orders (CDK's VF2 matching of the molecule with itself), the identity first.
 */
public class SelfMatch implements SelfMatchInterface {

    private Molecule mol;

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    public int[][] getResult() {
        return VentoFoggia.findIdentical(CdkConverter.toCdk(mol)).matchAll(CdkConverter.toCdk(mol)).toArray();
    }
}
