package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Applies font settings to the text runs of a document.
 */
class StyleDocumentUtils {

    /**
     * Sets the family and size of every run from the font settings; runs marked small get the
     * small font size. Bold and italic of the font are added to the runs' own.
     */
    static void setStyle(FontSettings fontSettings, StyledDocument document) {
        ElementIterator it = new ElementIterator(document);
        for (Element e = it.first(); e != null; e = it.next()) {
            if (!e.isLeaf()) {
                continue;
            }
            MutableAttributeSet attr = new SimpleAttributeSet(e.getAttributes());
            boolean small = StyleConstants.getFontSize(attr) == AbstractTeXDocument.SMALL_FONT_SIZE;
            float size = (small ? fontSettings.getSmallFont() : fontSettings.getFont()).getSize2D();
            StyleConstants.setFontSize(attr, Math.max(1, Math.round(size)));
            StyleConstants.setFontFamily(attr, fontSettings.getFont().getFamily());
            StyleConstants.setBold(attr, fontSettings.getFont().isBold() || StyleConstants.isBold(attr));
            StyleConstants.setItalic(attr, fontSettings.getFont().isItalic() || StyleConstants.isItalic(attr));
            document.setCharacterAttributes(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(), attr, false);
        }
    }
}
