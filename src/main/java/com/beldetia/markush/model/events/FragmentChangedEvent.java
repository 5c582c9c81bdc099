package com.beldetia.markush.model.events;

/**
 * Event about a single molecule of the model, either the scaffold or one r-group.
 */
public interface FragmentChangedEvent extends FragmentModelEvent {
	
	/**
	 * 
	 * @return -1 if the corresponding molecule is the scaffold, 
	 * corresponding r-group id otherwise
	 */
	int getRGroupId();

}
