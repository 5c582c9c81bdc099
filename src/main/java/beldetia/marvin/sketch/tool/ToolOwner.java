package beldetia.marvin.sketch.tool;

/**
 * What holds the editor's tools (the sketch panel).
 */
public interface ToolOwner {

    /** Puts the current tool back into its starting state. */
    void resetCurrentTool();

    /** The current tool of the current generation, or null. */
    EditorTool getTool();
}
