/*
 * Wraps an ElementIterator and counts the next calls made since the last reset, so callers can
 * read the position of the current element. reset returns the first element at index 0.
 */
package beldetia.marvin.paint.internal.texgraphics;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyledDocument;

/**
 * Iterates the elements of a document and counts its position.
 */
class IndexableDocumentIterator {

    private final ElementIterator iterator;
    private int index;

    IndexableDocumentIterator(StyledDocument document) {
        iterator = new ElementIterator(document);
    }

    Element reset() {
        index = 0;
        return iterator.first();
    }

    Element next() {
        ++index;
        return iterator.next();
    }

    int getCurrentIndex() {
        return index;
    }
}
