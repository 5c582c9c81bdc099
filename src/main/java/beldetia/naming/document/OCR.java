package beldetia.naming.document;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Optical character recognition of document images.
 */
public interface OCR {

    /** Whether the engine can be used here. */
    boolean isAvailable();

    /** The text of a document file, or null for a format the engine does not read. */
    String process(File document) throws IOException, InterruptedException;

    /** The text of an image. */
    String process(BufferedImage image) throws IOException, InterruptedException;
}
