package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes the problems of a checker result in its molecule.
 */
public interface StructureFixer {

    /** @return whether the problems were fixed */
    boolean fix(StructureCheckerResult result);
}
