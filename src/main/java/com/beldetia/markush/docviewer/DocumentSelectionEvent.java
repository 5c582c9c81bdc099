package com.beldetia.markush.docviewer;

import javax.swing.event.ChangeEvent;

/**
 * A change event fired by a {@link ServiceBridge} instance
 * when it sends the selection of reference ids.
 */
class DocumentSelectionEvent extends ChangeEvent {

    /**
     * With this reference the link between the selected fragments in
     * the document and the selected fragments in the list is made.
     */
    private final String ref;

    private final EventType type;

    enum EventType {

        /**
         * SELECT and DESELECT change one ref; STOP ends a batch and rebuilds the list;
         * DESELECT_ALL clears the selection and rebuilds.
         */
        SELECT, DESELECT, STOP, DESELECT_ALL
    }

    /**
     * Used for STOP and DESELECT_ALL, which carry no ref; getRef then returns null.
     */
    public DocumentSelectionEvent(ServiceBridge source, EventType type) {
        this(source, type, null);
    }

    public DocumentSelectionEvent(ServiceBridge source, EventType type, String ref) {
        super(source);
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DocumentSelectionEvent{" + "ref='" + ref + '\'' + ", type=" + type + '}';
    }
}
