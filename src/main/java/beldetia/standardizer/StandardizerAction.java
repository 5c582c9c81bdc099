package beldetia.standardizer;

import beldetia.struc.Molecule;

/**
 * One standardizer action: changes a molecule in place and tells which atoms moved or went.
 */
public interface StandardizerAction {

    Changes standardize(Molecule molecule);

    StandardizerActionDescriptor getDescriptor();
}
