package beldetia.alchemist.markushview.components.editors;

import java.util.EventObject;

/**
 * Event from FragmentModel; type is one of the four constants below.
 */
public class FragmentModelEvent extends EventObject {

	public static final int MARKUSH_CHANGED = 0;

	public static final int R_GROUP_CHANGED = 1;

	public static final int R_GROUP_INSERTED = 2;

	public static final int R_GROUP_REMOVED = 3;

	private final int type;

	/**
	 * FragmentModel passes 0 for MARKUSH_CHANGED, so the id then names no group.
	 */
	private final int rGroupId;

	/**
	 * @param source
	 *        the event source object
	 * @param type
	 *        type of event
	 * @param rGroupId
	 *        R group id if a markush group changed
	 */
	public FragmentModelEvent(Object source, int type, int rGroupId) {

		super(source);
		this.type = type;
		this.rGroupId = rGroupId;
	}

	/**
	 * @return type of this event
	 */
	public int getType() {

		return type;
	}

	/**
	 * @return R group id if a markush group changed
	 */
	public int getRGroupId() {

		return rGroupId;
	}

}
