package com.beldetia.markush.docviewer;

/**
 * Every method is reached through the ServiceBridge callback. Renaming or removing one breaks that
 * caller, even though no Java code refers to it.
 */
@SuppressWarnings("unused") // methods are being used via callback
public interface ReferenceLinkingService extends ServiceBridge {

    /**
     * Returns true if the selection is good for linking (there are available references).
     */
    boolean checkSelection();

    /**
     * Returns the next reference from the text selection.
     */
    String getNextReference();

    /**
     * Links the specified reference with the specified definition.
     */
    void link(String reference, String definition);

    /**
     * Returns a list (delimited by #) of the conflicting references.
     */
    String getConflictingReferences();

    /**
     * Called when a new text selection was made on the document. The flag tells whether the selection contains
     * remaining references that can be linked.
     */
    void onTextSelectionChange(boolean anyReferenceLeft);

}
