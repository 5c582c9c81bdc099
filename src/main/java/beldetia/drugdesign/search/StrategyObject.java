package beldetia.drugdesign.search;

/**
 * The base class of the objects a search strategy works with (for example a fragment database).
 */
public abstract class StrategyObject {
}
