package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * A reaction arrow.
 */
public class MRArrow extends MPolyline {
    private static final long serialVersionUID = 1L;

    /** The arrow type: 0 default; other values name equilibrium and other arrows. */
    private int type;

    public MRArrow(MPoint tail, MPoint head) {
        super(true, tail, head);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
