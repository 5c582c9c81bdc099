/*
 * Implicit-hydrogen radio choice for the ON mode; all behavior comes from AbstractImplicitHAction.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.PropertyInterface;

public class ImplicitHAllAction extends AbstractImplicitHAction {

	public final static String ACTION_ID = "Implicit_H_on";
	
	public ImplicitHAllAction() {
		super(PropertyInterface.ImplicitHVisibilityType.ON);
	}

}
