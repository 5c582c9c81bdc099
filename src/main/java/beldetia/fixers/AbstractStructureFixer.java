package beldetia.fixers;

/**
 * Base of the fixers; a fixer class is described by its {@link FixerInfo}.
 */
public abstract class AbstractStructureFixer implements StructureFixer {
}
