package beldetia.struc.sgroup;

/**
 * An S-group whose atoms can be hidden behind one atom (contracted) and shown again (expanded).
 */
public interface Expandable {

    boolean isExpanded();

    /**
     * Shows the group's atoms again.
     *
     * @param opts expansion options; none is defined
     * @return whether anything changed
     */
    boolean expand(int opts);

    /**
     * Hides the group's atoms behind its atom.
     *
     * @param opts contraction options; none is defined
     * @return whether anything changed
     */
    boolean contract(int opts);
}
