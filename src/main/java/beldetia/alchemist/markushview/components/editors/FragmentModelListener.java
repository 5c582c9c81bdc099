package beldetia.alchemist.markushview.components.editors;

import java.util.EventListener;

/**
 * Called on the thread that changed the model, before that call returns.
 */
public interface FragmentModelListener extends EventListener {

	/**
	 * This method is called when event happens in related FragmentModel
	 * 
	 * @param event
	 */
	public void modelChanged(FragmentModelEvent event);
}
