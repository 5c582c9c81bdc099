/*
 * Implicit-hydrogen radio choice for the HETERO mode, with behavior inherited from
 * AbstractImplicitHAction.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.PropertyInterface;

public class ImplicitHHeteroAction extends AbstractImplicitHAction {

	public final static String ACTION_ID = "Implicit_H_hetero";
	
	public ImplicitHHeteroAction() {
		super(PropertyInterface.ImplicitHVisibilityType.HETERO);
	}

}
