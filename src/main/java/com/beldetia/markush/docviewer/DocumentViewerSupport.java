package com.beldetia.markush.docviewer;

/**
 * This interface gives a low level control over the document viewer
 * functions.
 */
public interface DocumentViewerSupport extends ServiceBridge {

    /**
     * References are document ids, such as the uid values that DocumentModel reads.
     */
    void markReference(String ref);

    void clearReferenceMarkers();

    void scrollToDefinition(String ref);

    void search(String text);

    void search(String text, boolean matchCase, boolean wholeWord, boolean useRegex, boolean forward, boolean wrapAround, boolean highlight);

    void textSelectionMode();

    void structureSelectionMode();

    void setReferenceScrolling(boolean isEnabled);

    void status();

    void statusCallback();

    /**
     * Logs a message.
     *
     * @param message message to signal
     */
    void log(String message);

}
