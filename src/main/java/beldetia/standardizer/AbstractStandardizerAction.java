/*
 * Gives every standardizer action one standardize method. The subclass's standardize1 changes the
 * molecule. When standardize1 returns null, the changes are worked out by finding each earlier
 * atom object in the changed molecule.
 */
package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeSupport;
import java.util.Map;

/**
 * Base of the standardizer actions: standardize runs standardize1 and, where it gives no
 * changes, finds them from the atoms before and after.
 */
public abstract class AbstractStandardizerAction implements StandardizerAction, Cloneable {

    protected PropertyChangeSupport support = new PropertyChangeSupport(this);

    protected AbstractStandardizerAction(Map<String, String> params) {
    }

    protected abstract Changes standardize1(Molecule molecule);

    @Override
    public Changes standardize(Molecule molecule) {
        // Taken before standardize1 runs, so that Changes can map each old atom to its new index,
        // or -1 if it was removed.
        MolAtom[] before = molecule.getAtomArray();
        Changes changes = standardize1(molecule);
        return changes != null ? changes : new Changes(before, molecule);
    }

    @Override
    public StandardizerActionDescriptor getDescriptor() {
        return new StandardizerActionDescriptor(getClass());
    }

    @Override
    public AbstractStandardizerAction clone() throws CloneNotSupportedException {
        AbstractStandardizerAction clone = (AbstractStandardizerAction) super.clone();
        // A fresh support object keeps the clone from notifying the listeners of the original
        // action.
        clone.support = new PropertyChangeSupport(clone);
        return clone;
    }
}
