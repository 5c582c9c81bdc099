package beldetia.naming.document.annotate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that writes the text of an XML document as an HTML page: each element a div
 * (its name the class), the text escaped. Subclasses add their own HTML with {@link #write}.
 */
public class XmlToHtmlConverter extends DefaultHandler {

    private final StringBuilder html = new StringBuilder();

    /** Appends raw HTML. */
    public void write(String s) throws SAXException {
        html.append(s);
    }

    @Override
    public void startDocument() throws SAXException {
        write("<!DOCTYPE html>\n<html><head></head><body>\n");
    }

    @Override
    public void endDocument() throws SAXException {
        write("\n</body></html>\n");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        write("<div class='" + GenericHTMLAnnotate.quote(localName, true, true) + "'>");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        write("</div>");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        write(GenericHTMLAnnotate.quote(new String(ch, start, length), true, true));
    }

    /** The page written so far. */
    public String getHtml() {
        return html.toString();
    }
}
