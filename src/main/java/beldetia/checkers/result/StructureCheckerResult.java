package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * The problems a checker found in a molecule: the atoms and bonds concerned and the texts.
 */
public interface StructureCheckerResult {

    StructureChecker getChecker();

    StructureCheckerErrorType getErrorType();

    /** The error code of an external checker, else null. */
    String getErrorCode();

    List<MolAtom> getAtoms();

    List<MolBond> getBonds();

    Molecule getMolecule();

    String getDescription();

    String getName();

    String getLocalMenuName();

    String getHelpText();

    Icon getIcon();

    int getErrorCount();
}
