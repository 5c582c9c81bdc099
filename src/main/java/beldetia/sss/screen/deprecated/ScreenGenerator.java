package beldetia.sss.screen.deprecated;

import beldetia.sss.screen.markush.TransformableMarkush;
import beldetia.struc.Molecule;

/**
 * Makes screen descriptors of queries and Markush targets, and comparators for them.
 */
public interface ScreenGenerator<S extends ScreenStorage, C extends ScreenComparator> {

    C newComparatorInstance();

    S generateQueryDescriptor(Molecule m) throws ScreenGeneratorException;

    S generateTargetDescriptor(TransformableMarkush tm) throws ScreenGeneratorException;

    S fromString(String s);
}
