package beldetia.drugdesign.fragment;

/**
 * A strategy object built on fragments.
 */
public interface FragmentBasedStrategyObject {
}
