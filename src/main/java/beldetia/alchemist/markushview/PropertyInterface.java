package beldetia.alchemist.markushview;

/**
 * Shared constants of the Markush viewer: view setting keys, tree node property keys, messages and
 * the implicit hydrogen display modes.
 */
public interface PropertyInterface {

    static final String MARKUSH_VIEWER                  = "/beldetia/alchemist/images/markushviewer48.png";
    /**
     * Keys identifying the view settings; code looking a setting up must use these same string
     * values.
     */
    static final String PROPERTY_KEY_PATHS_VISIBLE      = "markush_viewer_pathsVisible";
    static final String PROPERTY_KEY_ALWAYS_SHOW_SCAFFOLD = "always_show_scaffold";
    static final String PROPERTY_KEY_AUTO_SIZE_FRAGMENTS = "auto_size_fragments";
    static final String PROPERTY_KEY_ATOM_PROPERTIES_VISIBLE = "atom_properties_visible";
    static final String PROPERTY_KEY_LONE_PAIRS_VISIBLE = "lone_pairs_visible";
    static final String PROPERTY_KEY_VALANCE_ERROR_VISIBLE = "valance_error_visible";
    static final String PROPERTY_KEY_EZ_LABELS_VISIBLE = "ez_labels_visible";
    static final String PROPERTY_KEY_RS_LABELS_VISIBLE = "rs_labels_visible";
    /**
     * User-facing messages shown when nothing is loaded or no suitable node is selected.
     */
    static final String NO_IMPORTED_MOLECULES = "Please open an R-group molecule";
    static final String NO_SELECTED_NODES     = "Please select one or more appropriate nodes from the tree.";

    /**
     * Vertical scroll step for scroll panes that show images.
     */
    static final int DEFAULT_SCROLLPANE_WITH_IMAGES_VERTICAL_SCROLLBAR_UNIT_INCREMENT = 30;

    /**
     * Tree node property key name for storing molecule ID which the
     * node represents.
     */
    public static final String MARKUSH_TREENODE_MOLECULE_ID_PROPERTY = "molID";

    /**
     * Tree node property key name for storing R-group ID which the
     * node represents.
     */
    public static final String MARKUSH_TREENODE_R_GROUP_ID_PROPERTY = "rGroupID";

    /**
     * Tree node property key name for storing recursive tree child node.
     */
    public static final String MARKUSH_TREENODE_RECURSIVE_CHILD = "recursiveChild";

    /**
     * Key for storing the list of selected nodes in the Markush viewer tree.
     */
    public static final String MARKUSH_VIEWER_TREE_SELECTED_NODES = "selectedNodes";

    /**
     *  PropertyKey to save implicit Hydrogen visibility in the actual component
     */
    public static final String PROPERTY_KEY_IMPLICIT_H_VISIBILITY_TYPE = "implicit_H_visibility";

    /**
     * R-Group node ID value for tree nodes that are not R-groups.
     */
    public static final Integer NOT_AN_RGROUP = -1;

    /**
     * Implicit Hydrogen visibility types
     */
    static enum ImplicitHVisibilityType {
        /**
         * OFF and ON are the two extremes; HETERO and HETERO_AND_TERMINAL are the modes between
         * them. The current mode is checked with isImplicitHVisibilityEquals.
         */
        OFF,
        HETERO,
        HETERO_AND_TERMINAL,
        ON
    }
    
}
