package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * 2D clean with canFix false, unlike Clean2DAction, which passes true.
 */
public class CleanAndArrange2DAction extends AbstractCleanAction {

	/**
	 * Constructs an empty <tt>CleanAndArrange2DAction</tt>.
	 */
	public CleanAndArrange2DAction() {
		super();
	}

	/**
	 * Creates a <tt>CleanAndArrange2DAction</tt> for a <tt>SketchPanel</tt>.
	 * 
	 * @param panel
	 *            the <tt>SketchPanel</tt> to act on
	 */
	public CleanAndArrange2DAction(SketchPanel panel) {
		super(panel);
	}
	
	void init() {
	    createCleanParameters(2, false);
	}

}
