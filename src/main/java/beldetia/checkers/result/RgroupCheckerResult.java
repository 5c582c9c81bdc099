/*
 * Adds the ids of the R-groups concerned to the default result. Unlike atoms and bonds, the id
 * list is stored as given, without a copy or a null check. The inherited mapBack repoints atoms
 * and bonds but leaves the ids unchanged.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * A checker result that also names the R-groups concerned.
 */
public class RgroupCheckerResult extends DefaultStructureCheckerResult {

    private final List<Integer> rgroupIds;

    public RgroupCheckerResult(StructureChecker checker, StructureCheckerErrorType errorType, List<MolAtom> atoms,
            List<MolBond> bonds, List<Integer> rgroupIds, Molecule molecule, String description, String name,
            String localMenuName, String helpText, Icon icon, int errorCount) {
        // This constructor takes errorType second; it is passed on here in the base class's
        // parameter order.
        super(checker, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon, errorCount);
        this.rgroupIds = rgroupIds;
    }

    public List<Integer> getRgroupIds() {
        return rgroupIds;
    }
}
