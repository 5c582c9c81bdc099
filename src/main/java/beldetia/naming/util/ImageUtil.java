package beldetia.naming.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image file conversions.
 */
public class ImageUtil {

    /** Writes the image of one file into another in the given format (an ImageIO format name). */
    public static void convertImage(File in, File out, String format) throws IOException {
        BufferedImage im = ImageIO.read(in);
        if (im == null) {
            throw new IOException("Cannot read the image " + in);
        }
        if (!ImageIO.write(im, format, out)) {
            throw new IOException("Cannot write images as " + format);
        }
    }
}
