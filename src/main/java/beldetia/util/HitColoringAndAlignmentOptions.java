/*
 * A set of display settings for search hits, held as plain fields with a getter and setter for
 * each. The setters store whatever they are given, so the alignment mode and the score display
 * code are not range-checked. Callers such as HitDisplayUtil read the hit and non-hit colours to
 * paint hit atoms and bonds. clone() gives a field-by-field copy, so each copy can be changed
 * without touching the original's primitive settings.
 */
package beldetia.util;

import java.awt.Color;

/**
 * How hits are shown: colours of hit and non-hit parts, alignment to the query, query display,
 * labels and boxes, and the similarity score shown (1 none, 2 dissimilarity, 3 similarity).
 */
public class HitColoringAndAlignmentOptions implements Cloneable {

    /** alignmentMode: 0 not aligned, 1 aligned to the query. */
    public static final int ALIGNMENT_OFF = 0;
    public static final int ALIGNMENT_ON = 1;

    /**
     * Hits are coloured by default, in red on a black background for non-hit parts, and non-hit
     * parts are grey in 3D views.
     */
    private boolean coloringEnabled = true;
    private Color hitColor = Color.red;
    private Color hitHomologyColor = Color.red;
    private Color nonHitColor = Color.black;
    private Color nonHitColor3D = Color.gray;
    private int alignmentMode = ALIGNMENT_OFF;
    private boolean queryDisplay;
    private boolean displayLabelsAndBoxes;
    /**
     * The default of 1 means no similarity score is shown.
     */
    private int similarityScoreDisplay = 1;

    @Override
    public Object clone() {
        try {
            // The copy shares the same Color objects as the original. Because this class
            // implements Cloneable, super.clone() does not throw, so the catch only turns the
            // checked exception into an error.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public boolean isColoringEnabled() {
        return coloringEnabled;
    }

    public void setColoringEnabled(boolean b) {
        coloringEnabled = b;
    }

    public Color getHitColor() {
        return hitColor;
    }

    public void setHitColor(Color c) {
        hitColor = c;
    }

    public Color getHitHomologyColor() {
        return hitHomologyColor;
    }

    public void setHitHomologyColor(Color c) {
        hitHomologyColor = c;
    }

    public Color getNonHitColor() {
        return nonHitColor;
    }

    public void setNonHitColor(Color c) {
        nonHitColor = c;
    }

    public Color getNonHitColor3D() {
        return nonHitColor3D;
    }

    public void setNonHitColor3D(Color c) {
        nonHitColor3D = c;
    }

    public int getAlignmentMode() {
        return alignmentMode;
    }

    public void setAlignmentMode(int mode) {
        alignmentMode = mode;
    }

    public boolean isQueryDisplay() {
        return queryDisplay;
    }

    public void setQueryDisplay(boolean b) {
        queryDisplay = b;
    }

    public boolean isDisplayLabelsAndBoxes() {
        return displayLabelsAndBoxes;
    }

    public void setDisplayLabelsAndBoxes(boolean b) {
        displayLabelsAndBoxes = b;
    }

    public int getSimilarityScoreDisplay() {
        return similarityScoreDisplay;
    }

    public void setSimilarityScoreDisplay(int display) {
        similarityScoreDisplay = display;
    }
}
