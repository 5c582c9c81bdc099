package beldetia.marvin.paint;

/**
 * Names of display option values, as the viewer and sketcher parameters give them.
 */
public class DispOptConsts {

    private DispOptConsts() {
    }

    /** The R/S label options by their chirality support value (the index). */
    public static final String[] RS_OPTIONS = {"off", "selected", "all"};
}
