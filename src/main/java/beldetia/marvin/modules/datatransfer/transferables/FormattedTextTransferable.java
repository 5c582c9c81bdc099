/*
 * Wraps a slice of a Swing text document for clipboard or drag transfer and offers it as plain
 * text, as HTML and as a CXN markup string. The constructor captures the plain and HTML text once,
 * so later edits to the document do not change what is transferred. The CXN form is rebuilt from
 * the stored HTML by a chain of regex rewrites each time it is requested. The static initializer
 * builds the three flavors and ties the HTML flavor to the native name "HTML Format" in both
 * directions in the default system flavor map.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 *
 * Creates HTML and CXN formatted string from the document exposing these data as flavors
 * both
 *
 */
public class FormattedTextTransferable implements Transferable {
    
    /**
     * Order here is the order reported to receivers. getTransferDataFlavors hands out this same
     * shared array, so writing into the result changes it for every instance.
     */
    private static final DataFlavor []supportedFlavors;
    
    /**
     * Public so callers can ask for these flavors; all lookups compare with equals.
     */
    public static final DataFlavor cxnFormattedFlavor, htmlFlavor;

    static {
        try {
            cxnFormattedFlavor = new DataFlavor("text/cxn-formatted; class=java.lang.String");
            htmlFlavor = new DataFlavor( "text/html; class=java.lang.String;charset=Unicode");
            supportedFlavors = new DataFlavor[]{htmlFlavor, cxnFormattedFlavor, DataFlavor.stringFlavor};
            registerNativeNames();
        } catch (ClassNotFoundException e) {
            // If a flavor cannot be built, the class fails to load instead of leaving these final
            // fields unset.
            throw new ExceptionInInitializerError(e);
        }
    }
    
    private static void registerNativeNames(){
        SystemFlavorMap map = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
        map.addUnencodedNativeForFlavor(htmlFlavor,"HTML Format");
        map.addFlavorForUnencodedNative("HTML Format", htmlFlavor);
    }

    /**
     * Both are fixed at construction and never recomputed.
     */
    private final String plainData, htmlData;

    /**
     * The range is start inclusive, end exclusive, so its length is end-start. If the range is
     * invalid, plainData becomes "" and htmlData holds whatever the kit wrote before failing.
     */
    public FormattedTextTransferable(Document doc, int start, int end){
        plainData = getText(doc, start, end);
        htmlData  = getHTMLText(doc, start, end);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for(DataFlavor supportedFlavor : supportedFlavors) {
            // Compares by equality, so an equal flavor built elsewhere is also reported as
            // supported.
            if (supportedFlavor.equals(flavor)) return true;
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) 
    throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.stringFlavor)){
            return plainData;
        }else
        if (flavor.equals(htmlFlavor)){
            return htmlData;
        }else
        if (flavor.equals(cxnFormattedFlavor)){
            // Not cached, so each request for this flavor repeats the whole conversion.
            return convertToCXN(htmlData);
        }
        throw new UnsupportedFlavorException(flavor);
    }
    
     /**
     * Converts the input HTML formatted String to the corresponding CXN formatted String.
     * 
     * @param htmlStr the input HTML formatted String
     * @return the corresponding CXN formatted String
     */
    private static String convertToCXN(String htmlStr) {
        
        String cxnStr;
        
	// Source newlines are dropped first, so only br and closing p tags produce line breaks in the
	// result.
	cxnStr = htmlStr.replaceAll("\n", "");
        cxnStr = cxnStr.replaceAll("<html>", "");
        cxnStr = cxnStr.replaceAll("<HTML>", "");
	cxnStr = cxnStr.replaceAll("<body>", "");
        cxnStr = cxnStr.replaceAll("<BODY>", "");
        cxnStr = cxnStr.replaceAll("</html>", "");
        cxnStr = cxnStr.replaceAll("</HTML>", "");
	cxnStr = cxnStr.replaceAll("</body>", "");
        cxnStr = cxnStr.replaceAll("</BODY>", "");

        // The lazy match stops at the first '>', so "<br>" and "<br clear=all>" both count. For
        // "<p>a</p><p>b</p>" this group yields "a\nb\n", and the trim at the end leaves "a\nb".
        cxnStr = cxnStr.replaceAll("<br.*?>", "#NEW_LINE#");
        cxnStr = cxnStr.replaceAll("</p>", "#NEW_LINE#");
        // Any tag whose name starts with p is removed together with its attributes.
        cxnStr = cxnStr.replaceAll("<p.*?>", "");
        cxnStr = cxnStr.replaceAll("#NEW_LINE#", "\n");

        cxnStr = cxnStr.replaceAll("<(b|B)>", "{bold}");
        cxnStr = cxnStr.replaceAll("</(b|B)>", "{nobold}");

        cxnStr = cxnStr.replaceAll("<(i|I)>", "{italic}");
        cxnStr = cxnStr.replaceAll("</(i|I)>", "{noitalic}");

        cxnStr = cxnStr.replaceAll("<(sub|SUB)>", "{subL=-1,scale=0.7,dy=-0.4}");
        // Both closing tags reset the level and scale but give no dy.
        cxnStr = cxnStr.replaceAll("</(sub|SUB)>", "{subL=0,scale=1.0}");
        cxnStr = cxnStr.replaceAll("<(sup|SUP)>", "{subL=1,scale=0.7,dy=0.6}");
        cxnStr = cxnStr.replaceAll("</(sup|SUP)>", "{subL=0,scale=1.0}");

        cxnStr = cxnStr.replaceAll("</font>", "{font=DEFAULT}");
        cxnStr = cxnStr.replaceAll("</FONT>", "{font=DEFAULT}");

        // With the next two lines, '<font face="Arial" size="3">' becomes "{font=Arial,size=3}".
        // The third replacement turns every remaining quote followed by '>' in the string into
        // '}'.
        cxnStr = cxnStr.replaceAll("<font face=\"", "{font=");
        cxnStr = cxnStr.replaceAll("\" size=\"", ",size=");
        cxnStr = cxnStr.replaceAll("\">", "}");

        // A single digit 1 to 7 sitting between ",size=" and "}" becomes 10, so
        // "{font=Arial,size=3}" turns into "{font=Arial,size=10}". Longer size values are left
        // unchanged.
        cxnStr = cxnStr.replaceAll("(?<=,size=){1}[1-7](?=}){1}", "10");

        // The numeric entity &#8208; becomes an ASCII '-'.
        cxnStr = cxnStr.replaceAll("\\&\\#8208\\;", "-");
        // Only spaces, tabs, vertical tabs and form feeds are collapsed, so the inner newlines
        // made above survive. trim then strips any leading or trailing ones.
        cxnStr = cxnStr.replaceAll("[ \\t\\x0B\\f]+", " ").trim();

        return cxnStr;
    }

    private static String getHTMLText(Document doc, int start, int end){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            HTMLEditorKit hk = new HTMLEditorKit();
            hk.write(baos, doc, start, end-start);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset. After a write error the result can
        // be partial or empty.
        return baos.toString();
    }

    private String getText(Document doc, int start, int end){
        try {
            return doc.getText(start, end-start);
        } catch (BadLocationException e) {
            return "";
        }
    }
}
