package beldetia.struc.graphics;

import beldetia.struc.MObject;

/**
 * A document object that assigns a label to a part of the drawing.
 */
public class MAssigner extends MObject {
    private static final long serialVersionUID = 1L;
}
