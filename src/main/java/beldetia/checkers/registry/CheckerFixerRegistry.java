package beldetia.checkers.registry;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.fixers.FixesExternal;
import beldetia.fixers.StructureFixer;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered checkers and fixers; fixers are found by the error code they fix
 * ({@link FixesExternal}), built-in error types by their name.
 */
public class CheckerFixerRegistry {

    private final List<Class<?>> classes;

    public CheckerFixerRegistry(DefaultConfigurationReader reader) {
        classes = reader.readClasses();
    }

    public List<Class<?>> getRegisteredClasses() {
        return new ArrayList<Class<?>>(classes);
    }

    /** New fixers of the error code, in registry order; empty if none. */
    public List<StructureFixer> getExternalFixer(String errorCode) {
        List<StructureFixer> fixers = new ArrayList<StructureFixer>();
        for (Class<?> c : classes) {
            FixesExternal f = c.getAnnotation(FixesExternal.class);
            if (f != null && f.value().equals(errorCode) && StructureFixer.class.isAssignableFrom(c)) {
                try {
                    fixers.add((StructureFixer) c.getConstructor().newInstance());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return fixers;
    }

    /** New fixers of the built-in error type. */
    public List<StructureFixer> getFixer(StructureCheckerErrorType errorType) {
        return getExternalFixer(errorType == null ? null : errorType.name());
    }
}
