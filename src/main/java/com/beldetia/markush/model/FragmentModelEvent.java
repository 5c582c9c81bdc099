package com.beldetia.markush.model;

import beldetia.struc.Molecule;

import java.util.EventObject;

/**
 * Instances represent changes in a {@link GuiFragmentModel}.
 */
public class FragmentModelEvent extends EventObject {

    /**
     * Type of events in a fragment model.
     */
    public enum EventType {
        /**
         * Enable editing.
         */
        ENABLE_EDITING,
        /**
         * Disable editing.
         */
        DISABLE_EDITING,
        /**
         * The markush scaffold changed.
         */
        MARKUSH_CHANGED,
        /**
         * An R-group was modified. The getRGroupId() returns the id of the modified R-group.
         */
        R_GROUP_CHANGED,
        /**
         * An R-group was inserted. The getRGroupId() returns the id of the newly inserted R-group.
         */
        R_GROUP_INSERTED,
        /**
         * An R-group was removed. The getRGroupId() returns the old id of the removed R-group.
         */
        R_GROUP_REMOVED,
        /**
         * The hit coloring of the scaffold and R-groups has changed.
         */
        HIT_COLORING_CHANGED
    }

    private final EventType type;
    private final int rGroupId;
    private final Molecule oldMol;
    private final Molecule newMol;

    /**
     * rGroupId -1 marks an event that is not about an R-group. FragmentModelUndoableEdit treats -1
     * as the scaffold.
     */
    public FragmentModelEvent(final GuiFragmentModel source, final EventType type) {
        this(source, type, -1, null, null);
    }

    /**
     * No molecules are attached, so an undoable edit built from this event does nothing on undo or
     * redo.
     */
    public FragmentModelEvent(final GuiFragmentModel source, final EventType type, final int rGroupId) {
        this(source, type, rGroupId, null, null);
    }

    /**
     * oldMol and newMol may be null. An undoable edit skips whichever direction has a null
     * molecule.
     */
    public FragmentModelEvent(final GuiFragmentModel source, final EventType type, final int rGroupId, final Molecule oldMol, final Molecule newMol) {
        super(source);
        this.type = type;
        this.rGroupId = rGroupId;
        this.oldMol = oldMol;
        this.newMol = newMol;
    }

    public EventType getType() {
        return type;
    }

    /**
     * Returns the R-group id of the event, or -1 if the event does not concern an R-group.
     *
     * @return the R-group id of the event
     */
    public int getRGroupId() {
        return rGroupId;
    }

    /**
     * Returns the molecule before the change, may be null.
     *
     * @return the old value of the fragment model.
     */
    public Molecule getOldMol() {
        return oldMol;
    }

    /**
     * Returns the molecule after the change, may be null.
     *
     * @return the portion of the fragment model that was modified.
     */
    public Molecule getNewMol() {
        return newMol;
    }

    /*
     * Overridden to change return type for convenience
     */
    @Override
    public GuiFragmentModel getSource() {
        // The cast holds because every constructor only accepts a GuiFragmentModel as the source.
        return (GuiFragmentModel) source;
    }

    @Override
    public String toString() {
        // The molecules are left out of the text.
        return "FragmentModelEvent [type=" + type + ", rGroupId=" + rGroupId + "]";
    }

}
