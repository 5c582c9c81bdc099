package beldetia.marvin.beans;

import java.io.Serializable;

/**
 * The serialized form of a sketcher: it wraps the {@link MSketchPane} with its state.
 */
public class MSketch implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MSketchPane pane;

    public MSketch(MSketchPane pane) {
        this.pane = pane;
    }

    public MSketchPane getMSketchPane() {
        return pane;
    }
}
