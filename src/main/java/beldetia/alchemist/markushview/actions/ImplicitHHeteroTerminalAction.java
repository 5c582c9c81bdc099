/*
 * Implicit-hydrogen radio choice for the HETERO_AND_TERMINAL mode; the base class does the
 * selecting and the check tracking.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.PropertyInterface;

public class ImplicitHHeteroTerminalAction extends AbstractImplicitHAction {

	public final static String ACTION_ID = "Implicit_H_hetero_and_terminal";

	public ImplicitHHeteroTerminalAction() {
		super(PropertyInterface.ImplicitHVisibilityType.HETERO_AND_TERMINAL);
	}

}
