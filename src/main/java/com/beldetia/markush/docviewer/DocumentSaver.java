/*
 * Abstracts writing the viewer's document text to a file; the default implementation writes the
 * whole string with Commons IO.
 */
package com.beldetia.markush.docviewer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Interface abstracting out the steps needed upon saving the document.
 */
public interface DocumentSaver {

    void saveDocument(File file, String document) throws IOException;

    public static class DefaultDocumentSaver implements DocumentSaver {

        @Override
        public void saveDocument(File file, String document) throws IOException {
            // With no charset given, this uses the platform default encoding and replaces any
            // existing file content.
            FileUtils.writeStringToFile(file, document);
        }
    }
}
