/*
 * Finds problems in an S-group-expanded copy of the molecule and still reports atoms and bonds of
 * the caller's molecule. The two identity maps made per check call are the only link between
 * original and copy: expandMolecule fills them and convertResult reads them. All texts come from a
 * descriptor built from the concrete subclass's CheckerInfo annotation. Clones get their own
 * listener support and descriptor.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Base of the checkers: check expands the molecule (expandMolecule), checks the expanded form
 * (check1) and maps the result back to the checked molecule (convertResult).
 */
public abstract class AbstractStructureChecker implements StructureChecker, Cloneable {

    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final StructureCheckerErrorType errorType;
    /**
     * getClass() is the concrete subclass, so the descriptor reads that subclass's CheckerInfo
     * annotation, not one on this base class.
     */
    private StructureCheckerDescriptor descriptor = new StructureCheckerDescriptor(getClass());

    protected AbstractStructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        // The maps are made fresh on each call, so one checker instance keeps no molecule state
        // between checks.
        Map<MolAtom, MolAtom> atomMap = new HashMap<MolAtom, MolAtom>();
        Map<MolBond, MolBond> bondMap = new HashMap<MolBond, MolBond>();
        Molecule work = expandMolecule(molecule, atomMap, bondMap);
        StructureCheckerResult result = check1(work);
        // A null result means nothing was found, so there is nothing to map back.
        if (result != null) {
            convertResult(molecule, work, result, atomMap, bondMap);
        }
        return result;
    }

    /** The problems of the (expanded) molecule, or null. */
    protected abstract StructureCheckerResult check1(Molecule molecule);

    /**
     * A copy of the molecule with its S-groups expanded; the maps are filled from the checked
     * molecule's atoms and bonds to the copy's.
     */
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // Atoms and bonds are paired by index, so this relies on the clone listing them in the
        // same order as the original.
        Molecule copy = molecule.cloneMolecule();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            atomMap.put(molecule.getAtom(i), copy.getAtom(i));
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            bondMap.put(molecule.getBond(i), copy.getBond(i));
        }
        // The pairing must be done before expansion, which can change the copy's atom and bond
        // lists and shift the indexes.
        copy.expandSgroups();
        return copy;
    }

    /** Maps the result's atoms and bonds back to the checked molecule. */
    protected void convertResult(Molecule testedMol, Molecule workMol, StructureCheckerResult result,
            Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // A subclass whose expandMolecule returns the molecule itself needs no mapping. Only
        // DefaultStructureCheckerResult and its subclasses can be mapped back; any other result is
        // returned as the checker made it.
        if (testedMol != workMol && result instanceof DefaultStructureCheckerResult) {
            ((DefaultStructureCheckerResult) result).mapBack(testedMol, atomMap, bondMap);
        }
    }

    /** The error description for the count: none, one or more errors. */
    protected String getErrorDescription(int count) {
        return descriptor.getErrorDescription(count);
    }

    protected String getName() {
        return descriptor.getName();
    }

    protected String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }

    protected String getHelpText() {
        return descriptor.getHelpText();
    }

    protected Icon getIcon() {
        return descriptor.getIcon();
    }

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getErrorCode() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public StructureChecker cloneItem() {
        try {
            // super.clone() is shallow, so each shared mutable field is replaced below.
            AbstractStructureChecker c = (AbstractStructureChecker) super.clone();
            // The clone gets its own listener support, with itself as event source, so it does not
            // inherit or notify the original's listeners.
            c.propertyChangeSupport = new PropertyChangeSupport(c);
            // The clone gets its own descriptor copy, so changing its fixer class or fix mode
            // leaves the original unchanged.
            c.descriptor = descriptor.clone();
            return c;
        } catch (CloneNotSupportedException ex) {
            // This class implements Cloneable, so the exception cannot occur.
            throw new AssertionError(ex);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
}
