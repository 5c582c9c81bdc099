/*
 * Extends the FreeHEP PDF graphics class with its own font tables. A static table maps the logical
 * names Dialog, SansSerif and Helvetica to Lucida Sans Unicode, and each instance has an empty
 * Font-to-Font map. Every constructor passes its target (a file or a stream) and its size or
 * component straight to the superclass.
 */
package beldetia.marvin.io.formats.vectgraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.freehep.graphicsio.pdf.PDFGraphics2D;

/**
 * PDFGraphics2D, amely különböző default betűtípusokat használ. 
 *
 */
public class MarvinPDFGraphics2D extends PDFGraphics2D {
    private final Map<Font, Font> fontMap = new HashMap<Font, Font>();
    
    // Default fontnevek macherelése a megfelelő unicode széles karakterkészlettel rendelkező fontokra.
    private static Map<String, String> defaultFonts = new HashMap<String, String>();
    
    static {
        // All three keys map to the same family, so a lookup by any of these names gives an
        // identical result.
        defaultFonts.put("Dialog", "Lucida Sans Unicode");
        defaultFonts.put("SansSerif", "Lucida Sans Unicode");
        defaultFonts.put("Helvetica", "Lucida Sans Unicode");
    }

    /**
     * The file constructors declare FileNotFoundException, which comes from the superclass
     * constructor opening the file.
     */
    public MarvinPDFGraphics2D(File file, Dimension size) throws FileNotFoundException {
	super(file, size);
    }

    public MarvinPDFGraphics2D(File file, Component component) throws FileNotFoundException {
	super(file, component);
    }

    public MarvinPDFGraphics2D(OutputStream ros, Dimension size) {
	super(ros, size);
    }

    public MarvinPDFGraphics2D(OutputStream ros, Component component) {
	super(ros, component);
    }

}
