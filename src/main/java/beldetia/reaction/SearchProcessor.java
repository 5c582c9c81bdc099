package beldetia.reaction;

/**
 * Base of the searches that the reaction tools run on their targets.
 */
public abstract class SearchProcessor {
}
