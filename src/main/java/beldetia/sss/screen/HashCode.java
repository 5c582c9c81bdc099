package beldetia.sss.screen;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.hash.HashGeneratorMaker;
import org.openscience.cdk.hash.MoleculeHashGenerator;

/**
 * Hash code of a structure that does not depend on the order of its atoms: CDK's molecule hash
 * of elements, charges, isotopes and tetrahedral/double bond stereo (from the coordinates),
 * folded to an int.
 */
public class HashCode {

    private final MoleculeHashGenerator generator = new HashGeneratorMaker().depth(16)
            .elemental().charged().isotopic().radical().chiral().molecular();

    public int getHashCode(Molecule mol) {
        try {
            long h = generator.generate(CdkConverter.toCdk(mol));
            return (int) (h ^ (h >>> 32));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Cannot hash the structure: " + e.getMessage(), e);
        }
    }
}
