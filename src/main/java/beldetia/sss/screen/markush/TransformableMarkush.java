package beldetia.sss.screen.markush;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * A Markush structure as the screens see it: the molecule given and its R-group form.
 */
public interface TransformableMarkush {

    /** The molecule as given. */
    Molecule getMolecule();

    /** The structure as an R-group molecule (a plain molecule becomes its root). */
    RgMolecule getRgMolecule();
}
