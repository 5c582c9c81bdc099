package com.beldetia.markush.docviewer;

import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * A high level control over the document viewer functions.
 */
public interface DocumentViewer extends ChangeListener, ListSelectionListener {

    /**
     * Called when a drag starts from the viewer's list; restoreReferenceScrolling is called when
     * that drag ends, whatever its outcome.
     */
    void suspendReferenceScrolling();

    void restoreReferenceScrolling();

    void zoomIn();

    void zoomOut();

    DocumentViewerSupport getViewerService();

    ReferenceLinkingSupport getReferenceLinkingService();

    void enterLinkingMode(ReferenceLinkingClient client);

    void exitLinkingMode();

    DocumentModel getDocumentModel();

    /**
     * This method is called by the viewer component upon a change in text selection.
     *
     * @param isTextSelected whether text is selected
     */
    void onTextSelectionChange(boolean isTextSelected);

    /**
     * Saves the document.
     */
    void save();

    void setDocumentSaver(DocumentSaver documentSaver);

    /**
     * Returns the context key, used to identify the document.
     *
     * @return The context key in string format.
     */
    String getContextKey();
}
