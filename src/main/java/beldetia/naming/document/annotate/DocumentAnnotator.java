package beldetia.naming.document.annotate;

import beldetia.naming.document.D2S;
import beldetia.struc.Molecule;
import beldetia.util.IO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Writes an HTML copy of a document in which each chemical name found is marked with its
 * structure. HTML pages are annotated as they are, plain text becomes a page of paragraphs and
 * patent XML is turned into HTML first; pictures are embedded in the page.
 */
public class DocumentAnnotator {

    /** Told of the progress as the text is searched. */
    public interface Listener {
        void progress(ProgressInfo progress);
    }

    public static class ProgressInfo {
        /** 0 to 1. */
        public final double progress;
        public final String message;

        public ProgressInfo(double progress, String message) {
            this.progress = progress;
            this.message = message;
        }
    }

    private enum Format { HTML, TEXT, XML }

    private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)");

    private final File document;
    private DocumentAnnotatorOptions options = DocumentAnnotatorOptions.defaultOptions;
    private D2S.Options d2sOptions = new D2S.Options();
    private File molconvert;
    private boolean popups = true;
    private File output;
    private Iterator<Molecule> hits;

    public DocumentAnnotator(File document) {
        this.document = document;
    }

    public void setOptions(DocumentAnnotatorOptions options) {
        this.options = options;
    }

    /** @param list the comma-separated D2S options, e.g. "specific" */
    public void setD2SOptions(String list) throws AnnotationException {
        d2sOptions = new D2S.Options(list);
    }

    /** The structure converter program; kept for the page, conversions are done in-process. */
    public void setMolconvert(File molconvert) {
        this.molconvert = molconvert;
    }

    /** Whether each name shows its name and picture in a pop-up. */
    public void usePopups(boolean popups) {
        this.popups = popups;
    }

    /** @return false if the document's format cannot be annotated */
    public boolean setAnnotatedOutput(File output) {
        if (format() == null) {
            return false;
        }
        this.output = output;
        return true;
    }

    /** Writes the output into the folder, under the document's name with the html extension. */
    public File setAnnotatedOutputDirectory(File dir) {
        output = replaceExtension(new File(dir, document.getName()), "html");
        return output;
    }

    /**
     * Annotates the document on the first call.
     * @return the next name found, or null after the last
     */
    public Molecule read() throws AnnotationException, IOException {
        if (hits == null) {
            hits = annotate().iterator();
        }
        return hits.hasNext() ? hits.next() : null;
    }

    public static File replaceExtension(File file, String extension) {
        return replaceExtension(file, extension, false);
    }

    /** doc.txt becomes doc.html, or doc.txt.html when the original extension is kept. */
    public static File replaceExtension(File file, String extension, boolean keepOriginal) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (!keepOriginal && dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(file.getParentFile(), name + "." + extension);
    }

    private Format format() {
        String name = document.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml")) {
            return Format.HTML;
        }
        if (name.endsWith(".txt")) {
            return Format.TEXT;
        }
        if (name.endsWith(".xml")) {
            return Format.XML;
        }
        return null;
    }

    private java.util.List<Molecule> annotate() throws AnnotationException, IOException {
        Format format = format();
        if (format == null) {
            throw new AnnotationException("The document format of " + document + " is not supported yet for annotations");
        }
        if (output == null) {
            output = replaceExtension(document, "html", format == Format.HTML);
        }
        byte[] data = IO.readBytes(IO.fileInputStream(document));
        Charset cs = IO.UTF8;
        String page;
        String originalFormat = null;
        if (format == Format.HTML) {
            Matcher m = CHARSET.matcher(new String(data, 0, Math.min(data.length, 4096), "ISO-8859-1"));
            if (m.find() && Charset.isSupported(m.group(1))) {
                cs = Charset.forName(m.group(1));
            }
            page = new String(data, cs);
        } else if (format == Format.TEXT) {
            originalFormat = "text/plain";
            page = textPage(new String(data, cs));
        } else {
            originalFormat = "application/xml";
            page = xmlPage(data);
        }
        File dir = output.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(output), cs);
        try {
            HTMLAnnotate annotate = new HTMLAnnotate(new StringReader(page), w, options, d2sOptions, cs,
                    popups, null, molconvert, originalFormat);
            annotate.listener = options.listener;
            return annotate.annotate();
        } finally {
            w.close();
        }
    }

    /** The text as a page of paragraphs (blank lines between them). */
    private String textPage(String text) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><title>");
        sb.append(GenericHTMLAnnotate.quote(document.getName(), true, true)).append("</title></head><body>\n");
        for (String para : text.split("\\r?\\n\\s*\\n")) {
            if (!para.trim().isEmpty()) {
                sb.append("<p>").append(GenericHTMLAnnotate.quote(para, true, true)).append("</p>\n");
            }
        }
        return sb.append("</body></html>\n").toString();
    }

    /** Patent XML as HTML, attachments resolved in the document's folder. */
    private String xmlPage(byte[] data) throws AnnotationException, IOException {
        PatentXmlToHtmlConverter conv = new PatentXmlToHtmlConverter(
                document.getAbsoluteFile().getParentFile(), options);
        try {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = f.newSAXParser();
            parser.parse(new ByteArrayInputStream(data), conv);
        } catch (SAXException | ParserConfigurationException e) {
            throw new AnnotationException("Cannot read " + document + ": " + e.getMessage(), e);
        }
        // the pictures stand beside the XML, named relative to its folder; the page may be written elsewhere
        return conv.getHtml().replace("<head>", "<head><base href='"
                + GenericHTMLAnnotate.quote(conv.baseDir.toURI().toString(), true, true) + "'/>");
    }
}
