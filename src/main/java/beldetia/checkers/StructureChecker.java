package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;

/**
 * Checks a molecule for one kind of problem.
 */
public interface StructureChecker {

    /** The problems found, or null when there is none. */
    StructureCheckerResult check(Molecule molecule);

    StructureCheckerDescriptor getDescriptor();

    StructureCheckerErrorType getErrorType();

    /** The error code of an external checker, null for the built-in ones. */
    String getErrorCode();

    boolean isValid();

    StructureChecker cloneItem();

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
