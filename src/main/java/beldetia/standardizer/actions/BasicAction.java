/*
 * Runs either explicit-hydrogen removal or aromatization on a molecule, depending on a chosen
 * action. The action and the aromatization type can come from a parameter map given to the
 * constructor or from the setters. Each setter fires a property-change event. Each standardize1
 * call builds a new delegate action from the current settings and returns that delegate's changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

@StandardizerActionInfo(
        name = "Action",
        description = "A set of basic actions",
        actionStringToken = "action",
        xmlToken = "Action",
        helpText = "A set of basic actions"
)
public final class BasicAction extends AbstractStandardizerAction {

    public enum Action {
        DEHYDROGENIZE,
        AROMATIZE
    }

    /**
     * Type: String
     */
    public final static String TYPE_KEY = "type";
    @Persistent
    private AromatizeAction.Type type = AromatizeAction.Type.GENERAL;
    public final static String ACT_KEY = "act";
    public final static String ACTION_KEY = "action";
    @Persistent
    private Action action = Action.AROMATIZE;

    private StandardizerAction backgroundAction;

    public BasicAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            // Both keys are read in turn; when both are present, the value under "act" is applied
            // second and so overrides the one under "action".
            if (params.containsKey(ACTION_KEY)) {
                final String actionString = params.get(ACTION_KEY);
                initialize(params, actionString);
            }

            if (params.containsKey(ACT_KEY)) {
                String actionString = params.get(ACT_KEY);
                initialize(params, actionString);
            }
        }
    }

    /**
     * An unrecognised action string leaves the current action unchanged. The type is read only for
     * aromatize: "basic", "beldetia" or "1" select BASIC, "loose" selects LOOSE, and anything else
     * keeps the current type. E.g. act=Aromatize with type=LOOSE gives AROMATIZE and LOOSE.
     */
    private void initialize(Map<String, String> params, final String actionString) {
        if (actionString.equalsIgnoreCase("dehydrogenize")) {
            setAction(Action.DEHYDROGENIZE);
        } else if (actionString.equalsIgnoreCase("aromatize")) {
            setAction(Action.AROMATIZE);
            final String typeString = params.get(TYPE_KEY);
            if (typeString != null) {
                if (typeString.equalsIgnoreCase("basic") ||
                        typeString.equalsIgnoreCase("beldetia") ||
                        typeString.equals("1")) {
                    setType(AromatizeAction.Type.BASIC);
                } else if (typeString.equalsIgnoreCase("loose")) {
                    setType(AromatizeAction.Type.LOOSE);
                }
            }
        }
    }

    public void setAction(final Action action) {
        final Action old = this.action;
        this.action = action;
        // Listeners on the inherited support object receive the old and new values under the
        // "action" key.
        support.firePropertyChange(ACTION_KEY, old, action);
    }

    public Action getAction() {
        return action;
    }

    public void setType(final AromatizeAction.Type type) {
        final AromatizeAction.Type old = this.type;
        this.type = type;
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    public AromatizeAction.Type getType() {
        return type;
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        // The delegate is rebuilt on every call, so a type set since the last call takes effect.
        // The delegate built last stays in the field.
        switch (action) {
            case DEHYDROGENIZE:
                backgroundAction = new RemoveExplicitHydrogensAction(new HashMap<String, String>());
                break;
            case AROMATIZE:
                backgroundAction = new AromatizeAction(new HashMap<String, String>());
                ((AromatizeAction) backgroundAction).setType(type);
                break;
            default:
                // Reached only for an enum constant that has no delegate case above, which makes
                // the result null.
                return null;
        }

        return backgroundAction == null ? null : backgroundAction.standardize(molecule);
    }

    @Override
    public BasicAction clone() throws CloneNotSupportedException {
        // Type and action are copied explicitly after the superclass clone. backgroundAction is
        // not reset here, but standardize1 replaces it before using it.
        BasicAction clone = (BasicAction) super.clone();
        clone.type = getType();
        clone.action = getAction();
        return clone;
    }
}
