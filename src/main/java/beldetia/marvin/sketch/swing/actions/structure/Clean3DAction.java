package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Cleans the structure in 3D with canFix set to true.
 */
public class Clean3DAction extends AbstractCleanAction {

	/**
	 * Constructs an empty <tt>Clean3DAction</tt>.
	 */
	public Clean3DAction() {
		super();
	}

	/**
	 * Creates a <tt>Clean3DAction</tt> for a <tt>SketchPanel</tt>.
	 * 
	 * @param panel
	 *            the <tt>SketchPanel</tt> to act on
	 */
	public Clean3DAction(SketchPanel panel) {
		super(panel);
	}
	
	void init() {
	    createCleanParameters(3, true);
	}
}
