package beldetia.marvin.paint.internal.texgraphics;

/**
 * Where a label lies relative to its atom: centered on it, extending to the left of it (the atom
 * symbol last) or to the right of it (the atom symbol first).
 */
public enum LabelPosition {
    CENTER, LEFT, RIGHT
}
