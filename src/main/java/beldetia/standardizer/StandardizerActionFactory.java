package beldetia.standardizer;

import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.BasicAction;
import beldetia.standardizer.actions.RemoveExplicitHydrogensAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Makes standardizer actions by the simple name of their class.
 */
public class StandardizerActionFactory {

    private static final Class<?>[] ACTIONS = {
        AromatizeAction.class, RemoveExplicitHydrogensAction.class, BasicAction.class};

    /** One action of each known kind, with no parameters. */
    public List<StandardizerAction> getAvailableStandardizerActions() {
        List<StandardizerAction> l = new ArrayList<StandardizerAction>();
        for (Class<?> c : ACTIONS) {
            l.add(getStandardizerAction(c.getSimpleName(), Collections.<String, String>emptyMap()));
        }
        return l;
    }

    /** The action of the class with that simple name, or null if there is none. */
    public StandardizerAction getStandardizerAction(String className, Map<String, String> params) {
        for (Class<?> c : ACTIONS) {
            if (c.getSimpleName().equals(className)) {
                try {
                    return (StandardizerAction) c.getConstructor(Map.class).newInstance(params);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return null;
    }
}
