package beldetia.sss.screen;

import java.io.Serializable;

/**
 * Options of a Markush screen; the screens here have none of their own.
 */
public class MarkushScreenOptions implements Serializable {
    private static final long serialVersionUID = 1L;
}
