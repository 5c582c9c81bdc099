package beldetia.naming.document;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Helpers of the document-to-structure conversion of PDF pages.
 */
public class D2SPDF2XHTML {

    /** Writes the image into a new temporary PNG file; the caller deletes it. */
    public static File writeTemp(BufferedImage image) throws IOException {
        File f = File.createTempFile("d2simage", ".png");
        if (!ImageIO.write(image, "png", f)) {
            f.delete();
            throw new IOException("Cannot write the image as PNG");
        }
        return f;
    }
}
