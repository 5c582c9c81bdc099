package com.beldetia.markush.docviewer;

/**
 * This interface gives a low level control over the reference linking
 * functions of the document viewer.
 */
public interface ReferenceLinkingSupport extends ServiceBridge {

    /**
     * Checks the current selection of the document.
     */
    boolean checkSelection();

    String getConflictingReferences();

    String getNextReference();

    /**
     * Links the given references.
     */
    boolean link(String ref, String nextRef);

    /**
     * This method is called by the viewer component upon a change in text selection.
     *
     * @param isTextSelected whether text is selected
     */
    void onTextSelectionChange(boolean isTextSelected);
}
