/*
 * Wraps what a VMN checker found as a structure checker result of type EXTERNAL_ERROR. The
 * description, name, menu name, help text and icon all come from the checker's descriptor.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * The result of a VMN checker: the atoms found, or else the bonds found in pairs.
 */
class VMNCheckerResult extends DefaultStructureCheckerResult {

    VMNCheckerResult(VMNStructureChecker checker, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule,
            String errorCode) {
        super(checker, atoms, bonds, StructureCheckerErrorType.EXTERNAL_ERROR, molecule,
            checker.getDescriptor().getErrorDescription(count(atoms, bonds)), checker.getDescriptor().getName(),
            checker.getDescriptor().getLocalMenuName(), checker.getDescriptor().getHelpText(),
            checker.getDescriptor().getIcon(), count(atoms, bonds));
    }

    private static int count(List<MolAtom> atoms, List<MolBond> bonds) {
        // Atoms take priority. Otherwise bonds count in pairs, so 6 bonds give 3 and 5 give 2 by
        // integer division. With no lists the count is 0.
        return atoms != null ? atoms.size() : bonds == null ? 0 : bonds.size() / 2;
    }
}
