/*
 * Implicit-hydrogen radio choice for the OFF mode, with all behavior in AbstractImplicitHAction.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.PropertyInterface;

public class ImplicitHOffAction extends AbstractImplicitHAction {

	public final static String ACTION_ID = "Implicit_H_off";
	
	public ImplicitHOffAction() {
		super(PropertyInterface.ImplicitHVisibilityType.OFF);
	}

}
