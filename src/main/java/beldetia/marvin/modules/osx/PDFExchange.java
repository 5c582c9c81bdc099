/*
 * Round-trips a molecule through PDF. Export draws the molecule with a MolPrinter on a single page
 * sized from the width and height properties and stores the molecule's MRV encoding as the
 * document's XMP metadata. Import reads that metadata back and parses it into a Molecule.
 * initPrinter copies display settings from a Properties object onto the printer before the drawing
 * is scaled and painted. calculateDPIUnit turns the printer's final scale into the PDF user unit.
 * Both public methods print the stack trace of the exceptions they catch and return null.
 */
package beldetia.marvin.modules.osx;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.logger.MarvinLogger;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.struc.Molecule;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Exports a structure image as PDF with the molecule in MRV format as metadata,
 * and imports the molecule back from such PDF metadata.
 *
 */
public class PDFExchange {

    /**
     * Returns the finished PDF bytes. Reads the keys width, height and sketchColorScheme here and
     * the display keys in initPrinter.
     */
    public static byte[] exportToPdf(Molecule mol, Properties props) {
        int width, height;
        String colorScheme = "cpk";
        try {
            // A missing or non-numeric width or height makes both fall back to 100. The color
            // scheme then stays "cpk", because its lookup below is skipped.
            width = Integer.parseInt(props.getProperty("width"));
            height = Integer.parseInt(props.getProperty("height"));
            colorScheme = props.getProperty("sketchColorScheme", "cpk");
        } catch (NumberFormatException e) {
            width = 100;
            height = 100;
        }
        // The page is exactly width by height units, and the same rectangle is used below for both
        // scaling and painting.
        com.lowagie.text.Document doc = new com.lowagie.text.Document(new Rectangle(width, height));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(doc, stream);
            doc.open();
            PdfContentByte cb = writer.getDirectContent();
            MolPrinter printer = new MolPrinter(mol);
            // initPrinter sets no color scheme, so the scheme applied next is the one that gets
            // painted.
            initPrinter(props, printer);
            // Scales the molecule to fit the page. That scale is what calculateDPIUnit reads, so
            // the user unit must be set after this call.
            printer.setScale(printer.maxScale(new java.awt.Rectangle(width, height)));
            printer.setColorScheme(colorScheme);
            Graphics2D g = cb.createGraphics(width, height);
            printer.paint(g, new java.awt.Rectangle(width, height));
            g.dispose();
            writer.createXmpMetadata();
            // These MRV bytes are what importFromPDF reads back through getMetadata.
            writer.setXmpMetadata(MolExporter.exportToBinFormat(mol, "MRV"));
            writer.setUserunit(calculateDPIUnit(printer));
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the document before flushing and closing the writer. Errors here are printed
            // and swallowed, so when no earlier return happened the bytes collected so far are
            // still returned.
            try {
                if (doc.isOpen()) {
                    doc.close();
                }
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                stream.flush();
                stream.close();
            } catch (IOException ex) {
            }
        }
        return stream.toByteArray();
    }

    /**
     * Computes scale / 18 * 72, clamped to the range 1 to 75000 with a logged warning. For
     * example, a scale of 9 gives 36, a scale of 0.2 gives 0.8 and is raised to 1, and a scale of
     * 20000 gives 80000 and is cut to 75000.
     */
    private static float calculateDPIUnit(MolPrinter printer) {
        float dpiUnit = (float) (printer.getScale() / 18.0) * 72.0f;
        if (dpiUnit < 1.0f) {
            Logger.getLogger(MarvinLogger.class.getName()).warning("we are exporting pdf with undersized fonts");
            dpiUnit = 1.0f;
        } else {
            if (dpiUnit > 75000.0f) {
                Logger.getLogger(MarvinLogger.class.getName()).warning("we are exporting pdf with oversized fonts");
                dpiUnit = 75000.0f;
            }
        }
        return dpiUnit;
    }

    public static Molecule importFromPDF(InputStream pdf) {
        // A null stream gives null without an exception.
        if (pdf == null) {
            return null;
        }
        Molecule mol = null;
        try {
            PdfReader reader = new PdfReader(pdf);
            byte[] metaData = reader.getMetadata();
            // The reader is closed once the metadata bytes are in hand; parsing then works only on
            // those bytes.
            reader.close();
            mol = MolImporter.importMol(metaData);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return mol;
    }

    /**
     * Missing keys fall back to the defaults shown. Flags go through MolPanel.isTrue, and numeric
     * keys are parsed directly. A malformed number in those parses throws NumberFormatException,
     * which exportToPdf does not catch.
     */
    private static void initPrinter(Properties properties, MolPrinter printer) {
        printer.setBondLengthVisible(MolPanel.isTrue(properties.getProperty("bondLengthVisible", "false")));
        printer.setRLogicVisible(MolPanel.isTrue(properties.getProperty("rLogicVisible", "false")));
        printer.setValenceErrorVisible(MolPanel.isTrue(properties.getProperty("valenceErrorVisible", "true")));
        try {
            // A numeric value such as "2" is used directly. Otherwise the value's index in
            // RS_OPTIONS is used, or -1 if it is not listed. The fallback runs only when the key
            // is present, so its "off" default never takes effect.
            printer.setChiralitySupport(Integer.valueOf(properties.getProperty("chiralitySupport", "0")));
        } catch (NumberFormatException e) {
            printer.setChiralitySupport(Arrays.asList(DispOptConsts.RS_OPTIONS).indexOf(properties.getProperty("chiralitySupport", "off")));
        }
        printer.setCarbonVisibility(properties.getProperty("sketchCarbonVisibility", "inChain"));
        printer.setLonePairsVisible(MolPanel.isTrue(properties.getProperty("lonePairsVisible", "false")));
        printer.setAtomPropertiesVisible(MolPanel.isTrue(properties.getProperty("atomPropertiesVisible", "true")));
        printer.setLonePairsAutoCalculated(MolPanel.isTrue(properties.getProperty("lonePairsAutoCalc", "true")));
        printer.setPeptideDisplay(properties.getProperty("peptideDisplayType", "3-letter"));
        printer.setLigandOrderVisibility(properties.getProperty("sketchLigandOrderVisibility", "showOnlyWithDefinition"));
        printer.setStickThickness(Double.parseDouble(properties.getProperty("stickThickness", "0.1")));
        printer.setAtomNumberingType(Integer.parseInt(properties.getProperty("atomNumberingType", "0")));
        printer.setAtomMappingVisible(MolPanel.isTrue(properties.getProperty("atomMappingVisible", "false")));
        printer.setRgroupsVisible(MolPanel.isTrue(properties.getProperty("rgroupsVisible", "true")));
        printer.setImplicitH(properties.getProperty("sketchImplicitH", "heteroterm"));
        printer.setAtomSize(Double.parseDouble(properties.getProperty("atomsize", "0.4")));
        printer.setWireThickness(Double.parseDouble(properties.getProperty("wireThickness", "0.064")));
        printer.setBallRadius(Double.parseDouble(properties.getProperty("ballRadius", "0.5")));
        printer.setLonePairAsLine(MolPanel.isTrue(properties.getProperty("lonePairsAsLine", "false")));
        printer.setAbsoluteLabelsVisible(MolPanel.isTrue(properties.getProperty("absLabelVisible", "false")));
        printer.setBondSpacing(Double.parseDouble(properties.getProperty("bondSpacing", "0.18")));
        int opts = printer.getDispopts();
        // display option bit that shows atom symbols in 3D
        int atomLabelsIn3D = MolPanel.isTrue(properties.getProperty("noAtomSymbols3D", "false")) ? 0 : 1024;
        printer.setDispopts(opts | atomLabelsIn3D);
        printer.setEZLabelsVisible(MolPanel.isTrue(properties.getProperty("EZVisible", "false")));
        printer.setChargeWithCircle(MolPanel.isTrue(properties.getProperty("chargeWithCircle", "false")));
    }
}
