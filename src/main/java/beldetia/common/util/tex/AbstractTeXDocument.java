package beldetia.common.util.tex;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A styled document built from a TeX-like markup source. Subclasses parse the source and append
 * the text runs with their character attributes.
 */
public abstract class AbstractTeXDocument extends DefaultStyledDocument {

    /** Font size that marks small text; the painter replaces it with its small font size. */
    public static final int SMALL_FONT_SIZE = 8;

    /**
     * Escapes the markup characters of a plain text so that it shows literally.
     */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 4);
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\' || c == '{' || c == '}' || c == '_' || c == '^') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the text of the document without its formatting.
     */
    public String getDeFormattedContent() {
        try {
            return getText(0, getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    protected void appendRun(String text, boolean bold, boolean italic, boolean small, int script) {
        if (text.length() == 0) {
            return;
        }
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setBold(a, bold);
        StyleConstants.setItalic(a, italic);
        // sub- and superscripts are set in the small font
        if (small || script != 0) {
            StyleConstants.setFontSize(a, SMALL_FONT_SIZE);
        }
        StyleConstants.setSubscript(a, script < 0);
        StyleConstants.setSuperscript(a, script > 0);
        try {
            insertString(getLength(), text, a);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
