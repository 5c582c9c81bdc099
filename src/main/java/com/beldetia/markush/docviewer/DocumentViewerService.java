package com.beldetia.markush.docviewer;

/**
 * Operations on the viewed document. The two selection modes act on the document already set as
 * active, so a document must be active before either is called.
 */
public interface DocumentViewerService extends ServiceBridge {

    /**
     * Creates the link, marker for the chemical reference
     */
    void markReference(String reference);

    /**
     * Clears references markers
     */
    void clearReferenceMarkers();

    /**
     * Scrolling/blinking to the definition
     */
    void scrollToDefinition(String definition);

    /**
     * Searching for the specified string in document. Selects the
     * matched string.
     */
    void search(String query);

    /**
     * Advanced and more configurable searching in document.
     * @param query the search query
     * @param matchCase whether case sensitive search
     * @param wholeWord whether full word search or not
     * @param regex whether the search string is a regular expression
     * @param wrap if no more matches found whether search from the beginning of the document should continue
     * @param forward the search direction (true = forward)
     * @param mark if it's true then mark all of the matches in the document
     */
    void search(String query, boolean matchCase, boolean wholeWord, boolean regex, boolean wrap, boolean forward, boolean mark);

    /**
     * Enables selection mode for the document already set as active.
     */
    void textSelectionMode();

    /**
     * Enables structure drawing mode for the document already set as active.
     */
    void structureSelectionMode();

    void setReferenceScrolling(boolean enabled);

    /**
     * Request all the targets to send back a short status
     * about their current state.
     */
    void status();

    void statusCallback();

    void log(final String text);
}
