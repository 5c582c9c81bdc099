package com.beldetia.markush.docviewer;

/**
 * GUI components showing documents.
 */
public interface DocumentViewerComponent {

    /**
     * Drag and drop uses this viewer for the context key and to suspend scrolling.
     */
    DocumentViewer getDocumentViewer();
}
