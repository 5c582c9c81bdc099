/*
 * Reads the StandardizerActionInfo annotation of an action class once, then hands out its name and
 * tokens, each token array holding one element.
 */
package beldetia.standardizer;

/**
 * The description of a standardizer action, read from its {@link StandardizerActionInfo}.
 */
public class StandardizerActionDescriptor {

    private final StandardizerActionInfo info;

    public StandardizerActionDescriptor(Class<?> actionClass) {
        // getAnnotation gives null for a class without StandardizerActionInfo.
        info = actionClass.getAnnotation(StandardizerActionInfo.class);
    }

    public String getName() {
        return info.name();
    }

    public String[] getXMLTokens() {
        return new String[] {info.xmlToken()};
    }

    public String[] getActionStringTokens() {
        return new String[] {info.actionStringToken()};
    }
}
