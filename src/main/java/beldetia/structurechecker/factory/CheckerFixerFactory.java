package beldetia.structurechecker.factory;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;

import java.util.Map;

/**
 * Makes the registered checkers by their action string token.
 */
public final class CheckerFixerFactory {

    private static final CheckerFixerFactory INSTANCE = new CheckerFixerFactory();

    private final CheckerFixerRegistry registry = new CheckerFixerRegistry(new DefaultConfigurationReader());

    private CheckerFixerFactory() {
    }

    public static CheckerFixerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The checker whose token this is, made with its Map constructor when params are given (and it
     * has one), else with its plain one; null for an unknown token.
     */
    public StructureChecker createChecker(String token, Map<String, String> params) {
        for (Class<?> c : registry.getRegisteredClasses()) {
            CheckerInfo info = c.getAnnotation(CheckerInfo.class);
            if (info != null && info.actionStringToken().equalsIgnoreCase(token)) {
                try {
                    if (params != null) {
                        try {
                            return (StructureChecker) c.getConstructor(Map.class).newInstance(params);
                        } catch (NoSuchMethodException ex) {
                            // no Map constructor: the plain one below
                        }
                    }
                    return (StructureChecker) c.getConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return null;
    }
}
