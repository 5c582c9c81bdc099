/*
 * A Swing action that asks the application stored in its "AlchemistApplication_AppInstance" value
 * to expand the whole tree; that value has to be put on the action before it fires.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class implements an "All children open" action.
 *
 */
public final class ExpandTreeAction extends AbstractAction {

	private static final long serialVersionUID = -2838423581212165652L;


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
    	app.expandTree();
	}


}
