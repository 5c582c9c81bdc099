/*
 * Turns plain explicit hydrogens into implicit ones, changing the molecule in place through
 * Hydrogenize.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import java.util.Map;

@StandardizerActionInfo(
        name = "Remove Explicit Hydrogens",
        description = "Removes the explicit hydrogens",
        actionStringToken = "removeexplicith",
        xmlToken = "RemoveExplicitH",
        helpText = "Plain explicit hydrogens become implicit"
)
public final class RemoveExplicitHydrogensAction extends AbstractStandardizerAction {

    /**
     * The factory builds actions through this Map constructor, and the parameters go unused.
     */
    public RemoveExplicitHydrogensAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Hydrogenize.convertExplicitHToImplicit(molecule);
        // Null lets the base class map each atom no longer found in the molecule to -1.
        return null;
    }
}
