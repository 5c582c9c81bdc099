package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Cleans the structure in 2D with canFix set to true.
 */
public class Clean2DAction extends AbstractCleanAction {

	/**
	 * Constructs an empty <tt>Clean2DAction</tt>.
	 */
	public Clean2DAction() {
		super();
	}

	/**
	 * Creates a <tt>Clean2DAction</tt> for a <tt>SketchPanel</tt>.
	 * 
	 * @param panel
	 *            the <tt>SketchPanel</tt> to act on
	 */
	public Clean2DAction(SketchPanel panel) {
		super(panel);
	}
	
	void init() {
	    createCleanParameters(2, true);
	}
}
