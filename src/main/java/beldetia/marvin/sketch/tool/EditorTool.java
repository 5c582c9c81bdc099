package beldetia.marvin.sketch.tool;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * An editor tool of the current generation: it takes the mouse from the editor as a
 * {@link beldetia.marvin.sketch.SketchObject} does, with the event at hand.
 */
public interface EditorTool {

    int buttonDown(boolean dblClick, int modifiers, MouseEvent ev);

    int buttonUp(int modifiers, boolean doHist, MouseEvent ev);

    boolean pointerMove(int modifiers, MouseEvent ev);

    boolean pointerDrag(int modifiers, MouseEvent ev);

    void paintTemps1(Graphics2D g);

    void reset();

    boolean containedObjectEquals(EditorTool o);
}
