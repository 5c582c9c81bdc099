/*
 * Aromatizes the molecule in place by passing the chosen type's ordinal to Molecule.aromatize. The
 * base class then derives the atom changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import java.util.Map;

@StandardizerActionInfo(
        name = "Aromatize",
        description = "Aromatizes the molecule",
        actionStringToken = "aromatize",
        xmlToken = "Aromatize",
        helpText = "Aromatizes the molecule (every type uses the Daylight model here)"
)
public final class AromatizeAction extends AbstractStandardizerAction {

    /** Aromatization types; all of them use the Daylight model here. */
    public enum Type {
        GENERAL,
        BASIC,
        LOOSE
    }

    /**
     * Part of the saved configuration; GENERAL unless set.
     */
    @Persistent
    private Type type = Type.GENERAL;

    public AromatizeAction(Map<String, String> params) {
        super(params);
    }

    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        // PropertyChangeSupport fires nothing when the old and new types are equal.
        support.firePropertyChange("type", old, type);
    }

    public Type getType() {
        return type;
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        // The ordinal is the value passed (GENERAL 0, BASIC 1, LOOSE 2), so reordering the
        // constants changes this call.
        molecule.aromatize(type.ordinal());
        return null;
    }
}
