/*
 * Lays out and paints a styled text label for an atom by taking each content element of the
 * document in turn and placing its measured box at the right end of the current line, where a line
 * break starts a fresh line one font size lower. The constructor styles the document, gets the
 * center shift and hydrogen offset, then measures the whole label once into bounds held relative
 * to the label center. Per-element measurements are cached by iterator index and shared by the
 * bounds, patch and painting passes, so all three walk the document in the same order. The
 * background patch is built once and cloned for each call.
 */
package beldetia.marvin.paint.internal.texgraphics;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

abstract class AbstractTeXGraphics implements TeXGraphics {

    /**
     * Element boxes are made a quarter taller than the glyph outline, so a 12-unit outline gives a
     * 15-unit box.
     */
    public static final double PATCH_SIZE_HEIGHT_MODIFIER = 1.25;
    /**
     * Side length of the seed square each line starts with: java.awt.geom.Area drops shapes of
     * zero area, so a tiny non-empty square keeps the line's start position, and a line wider than
     * this plus a small tolerance is known to hold text.
     */
    public static final double MIN_AREA_SIZE = 0.001;

    protected StyledDocument document;
    protected IndexableDocumentIterator documentIterator;
    protected FontSettings fontSettings;
    /**
     * Union of all line boxes relative to the label center; getBounds2D only translates it.
     */
    private Rectangle2D bounds;
    /**
     * Background patch relative to the label center, built on the first getPatch call and reused
     * afterwards.
     */
    private Area patches = null;

    /**
     * During painting and patch building this shift goes to the first element of the first line
     * when hydrogenLabelAtTop is set, and otherwise to the start of each following line.
     */
    private double hydrogenPositionOffset = 0;
    private boolean hydrogenLabelAtTop = false;
    /**
     * Last color written into the document, so setDocumentColor rewrites attributes only when the
     * color changes.
     */
    private Color lastColor;

    private MolAtom atom;
    private String source;
    private Point2D centerDelta;
    /**
     * True only for the span of a paintComponent call on a printer device; isValidComponent reads
     * it to skip tiny text.
     */
    private boolean isPrinting = false;
    LabelPosition positon;
    public static final String ELEMENT_NAME_CONTENT = "content";

    /**
     * Per-element caches keyed by the iterator's current index, filled by getTextBounds and
     * getElementText and emptied by reset; the correction maps are read back during painting and
     * patch building.
     */
    private Map<Integer, Rectangle2D> elementBoundsMap = new HashMap<Integer, Rectangle2D>();
    private Map<Integer, String> elementTextMap = new HashMap<Integer, String>();
    private Map<Integer, Double> elementHeightCorrectionMap = new HashMap<Integer, Double>();
    private Map<Integer, Double> elementWidthCorrectionMap = new HashMap<Integer, Double>();
    private Map<Integer, Double> elementPatchCorrectionMap = new HashMap<Integer, Double>();

    public AbstractTeXGraphics(StyledDocument document,
                               FontSettings fontSettings,
                               MolAtom atom,
                               String source,
                               LabelPosition position) {
        this.document = document;
        this.documentIterator = new IndexableDocumentIterator(this.document);
        this.fontSettings = fontSettings;
        this.atom = atom;
        this.source = source;
        this.positon = position;
        // Styling must come before calcBounds, since measuring reads the bold and italic
        // attributes and the glyph spans of the styled elements.
        StyleDocumentUtils.setStyle(fontSettings, document);
        // Must run before calcBounds, which shifts the bounds by centerDelta.
        setupCenterAndHydr();
        calcBounds();
    }

    private void setupCenterAndHydr() {
        final TexGraphicsCenterDeltaCalculator calculator =
                new TexGraphicsCenterDeltaCalculator(source, fontSettings, atom, positon);
        centerDelta = calculator.getCenterDelta();
        hydrogenPositionOffset = calculator.getHydrOffSet();
        hydrogenLabelAtTop = calculator.isHydrLabelOnTop();
    }

    private double calcLineHeight() {
        // The line pitch equals the font size; each new line's seed sits this far below the
        // previous line's top.
        return fontSettings.getFont().getSize2D();
    }

    private Rectangle2D getTextBounds(Element element) {

        // An element's box at the origin is measured only once per index; later passes reuse the
        // cached box and the correction values stored with it.
        Rectangle2D elementBounds = elementBoundsMap.get(documentIterator.getCurrentIndex());
        if (elementBounds == null) {
            AttributeSet attributes = element.getAttributes();
            int style = 0;
            double sizeModifier = 1.0;
            if (StyleConstants.isBold(attributes)) {
                style |= Font.BOLD;
                sizeModifier = 1.05;
            }
            if (StyleConstants.isItalic(attributes)) {
                style |= Font.ITALIC;
                // Italic is checked after bold, so text that is both uses the 1.1 width factor.
                sizeModifier = 1.1;
            }
            Font font = fontSettings.getFont().deriveFont(style);
            String elementText = getElementText(element);
            GlyphVector v = font.createGlyphVector(fontSettings.getFontRenderingContext(), elementText);

            Area a = new Area(v.getOutline());
            Rectangle2D bounds = a.getBounds2D();
            double dy = 0;
            // Largest glyph extent below the baseline, for example 3 for a descender reaching y=3;
            // it stays zero when no glyph reaches below.
            for (int i = 0; i < v.getNumGlyphs(); i++) {
                if (v.getGlyphVisualBounds(i).getBounds2D().getMaxY() > dy) {
                    dy = v.getGlyphVisualBounds(i).getBounds2D().getMaxY();
                }
            }
            // Kept so that getPatch can lower each patch by half of it.
            elementPatchCorrectionMap.put(documentIterator.getCurrentIndex(), dy);

            double width = bounds.getWidth() * sizeModifier;
            double height = bounds.getHeight() * PATCH_SIZE_HEIGHT_MODIFIER;

            synchronized (GlyphView.class) {
                GlyphView glyphView = new GlyphView(element);
                double widthG = glyphView.getMaximumSpan(View.X_AXIS);
                double heightG = glyphView.getMaximumSpan(View.Y_AXIS);

                // Half the gap between the GlyphView span and the measured box: a span of 24 and a
                // box width of 21 give 1.5, which painting subtracts to centre the view on the
                // box.
                elementWidthCorrectionMap.put(documentIterator.getCurrentIndex(), (widthG - width) / 2);
                elementHeightCorrectionMap.put(documentIterator.getCurrentIndex(), (heightG - height) / 2);

                // Box top from the view's vertical alignment and the glyph depth: with alignment
                // 0.8, height 15 and depth 3, y = 0.2 * 15 - 3 = 0.
                elementBounds = new Rectangle2D.Double(0, (1 - glyphView.getAlignment(View.Y_AXIS)) * height - dy, width, height);
            }
            elementBoundsMap.put(documentIterator.getCurrentIndex(), elementBounds);
        }
        return elementBounds;
    }

    private String getElementText(final Element element) {
        String elementText = "";
        elementText = elementTextMap.get(documentIterator.getCurrentIndex());
        // A BadLocationException leaves an empty string, which is cached like any other text.
        if (elementText == null) {
            elementText = "";
            try {
                elementText = document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
            } catch (BadLocationException ignored) {
            }
            elementTextMap.put(documentIterator.getCurrentIndex(), elementText);
        }
        return elementText;
    }

    public synchronized Rectangle2D getBounds2D(Point2D center) {
        // Since bounds is relative to the center, only the origin moves; center (100,50) with
        // bounds at (-5,-3) gives a box at (95,47).
        return new Rectangle2D.Double(center.getX() + bounds.getX(), center.getY() + bounds.getY(),
                bounds.getWidth(), bounds.getHeight());
    }

    private boolean isValidComponent(Element element) {
        String text = getElementText(element);
        // Elements holding only a line break are not drawn, though the line-break check in the
        // layout loops still applies to them.
        if ("\n".equals(text) || "\r".equals(text)) {
            return false;
        }
        int fontSize = StyleConstants.getFontSize(element.getAttributes());
        // Elements of font size 2 or less are dropped only while printing.
        if (fontSize <= 2 && isPrinting) {
            return false;
        }
        return true;
    }

    public synchronized Rectangle getBounds(Point2D center) {
        return getBounds2D(center).getBounds();
    }

    public synchronized void paintComponent(Point2D center, Graphics2D g, Color c, Color bg) {
        // Printing is decided on each call from the device type; without a device configuration
        // the flag stays false.
        if (g.getDeviceConfiguration() != null) {
            isPrinting = (g.getDeviceConfiguration().getDevice().getType() ==
                    GraphicsDevice.TYPE_PRINTER);
        }

        List<Area> lineBounds = new LinkedList<Area>();
        // The first line is seeded with a tiny square at the top-left of the label's placed
        // bounds.
        Area lineBound = new Area(
                new Rectangle2D.Double(getBounds2D(center).getX(), getBounds2D(center).getY(), MIN_AREA_SIZE, MIN_AREA_SIZE));

        lineBounds.add(lineBound);

        // The color is set before any element is drawn so the glyph views pick it up from the
        // document attributes.
        setDocumentColor(c);
        // With a background color the rounded patch is filled first, so the text lands on top of
        // it.
        if (bg != null) {
            Area elementPatch = getPatch(center);
            g.setColor(bg);
            g.fill(elementPatch);
            g.setColor(c);

        }
        Element element = documentIterator.reset();

        AffineTransform originalTransform = g.getTransform();
        boolean isFirstLine = true;
        while (element != null) {
            if (element.getName().equals(ELEMENT_NAME_CONTENT) && isValidComponent(element)) {
                // Only the first placed element of the first line is flagged, so a top hydrogen
                // offset shifts just that element and the rest follow from the line's right edge.
                Area elementBounds = getElementBounds(lineBounds, element, isFirstLine);
                isFirstLine = false;
                synchronized (GlyphView.class) {
                    GlyphView view = new GlyphView(element);

                    // Subtracting the corrections stored by getTextBounds centres the glyph view's
                    // span on the measured box.
                    double dx = elementBounds.getBounds2D().getX() - elementWidthCorrectionMap.get(documentIterator.getCurrentIndex());
                    double dy = elementBounds.getBounds2D().getY() - elementHeightCorrectionMap.get(documentIterator.getCurrentIndex());
                    AffineTransform old = g.getTransform();
                    g.translate(dx, dy);
                    view.paint(g, new Rectangle2D.Double(0, 0, elementBounds.getBounds2D().getWidth(), elementBounds.getBounds2D().getHeight()));
                    // Each element's translation is undone before the next one, and the original
                    // transform is restored again after the loop.
                    g.setTransform(old);

                }
            }
            if (getElementText(element).endsWith("\n")) {
                // A line still at its seed width holds no text, so repeated line breaks add no
                // empty lines.
                if (lineBounds.get(lineBounds.size() - 1).getBounds2D().getWidth() > MIN_AREA_SIZE + 0.0001) {
                    isFirstLine = false;
                    // New lines start at the bounds' left edge, shifted by the hydrogen offset
                    // unless the hydrogen label sits on top.
                    lineBounds.add(new Area(new Rectangle2D.Double(hydrogenLabelAtTop ? getBounds2D(center).getX() : (getBounds2D(center).getX() + hydrogenPositionOffset),
                            lineBounds.get(lineBounds.size() - 1).getBounds2D().getY() + calcLineHeight(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
                }
            }
            element = documentIterator.next();
        }
        g.setTransform(originalTransform);
        isPrinting = false;
    }

    private void setDocumentColor(Color c) {
        if (lastColor == null || !lastColor.equals(c)) {
            lastColor = c;
            SimpleAttributeSet colorSet = new SimpleAttributeSet();
            StyleConstants.setForeground(colorSet, c);

            // This non-replacing update over the whole document changes only the foreground and
            // keeps bold, italic and size.
            document.setCharacterAttributes(0, document.getLength(), colorSet, false);
        }
    }

    private Area getElementPatch(Area elementBounds) {
        // Corner arcs of half the box height give the patch fully rounded ends.
        return new Area(new RoundRectangle2D.Double(elementBounds.getBounds2D().getX(),
                elementBounds.getBounds2D().getY(),
                elementBounds.getBounds2D().getWidth(),
                elementBounds.getBounds2D().getHeight(),
                elementBounds.getBounds2D().getHeight() / 2,
                elementBounds.getBounds2D().getHeight() / 2));
    }

    /**
     * Places the element's cached box at the current line's right edge and top, then grows that
     * line's area by the box, which moves the insertion point for the next element.
     */
    private Area getElementBounds(List<Area> lineBounds, Element element, boolean isFirstLine) {
        Area elementBounds = new Area(getTextBounds(element));

        double xPos = lineBounds.get(lineBounds.size() - 1).getBounds2D().getMaxX();
        if (hydrogenLabelAtTop && isFirstLine) {
            xPos += hydrogenPositionOffset;
        }
        elementBounds.transform(AffineTransform.getTranslateInstance(
                xPos,
                lineBounds.get(lineBounds.size() - 1).getBounds2D().getY()));
        lineBounds.get(lineBounds.size() - 1).add(elementBounds);
        return elementBounds;
    }

    private void calcBounds() {
        List<Area> lineBounds = new LinkedList<Area>();
        // Measuring starts at the origin and never applies the hydrogen offset; the result is then
        // moved so that the label center becomes the origin.
        lineBounds.add(new Area(new Rectangle2D.Double(0, 0, MIN_AREA_SIZE, MIN_AREA_SIZE)));
        Element element = documentIterator.reset();

        while (element != null) {
            if (element.getName().equals(ELEMENT_NAME_CONTENT) && isValidComponent(element)) {
                getElementBounds(lineBounds, element, false);
            }

            if (getElementText(element).endsWith("\n")) {
                if (lineBounds.get(lineBounds.size() - 1).getBounds2D().getWidth() > MIN_AREA_SIZE + 0.0001) {
                    // start a new line below the current one with a minimal non-zero area
                    lineBounds.add(new Area(new Rectangle2D.Double(0,
                            lineBounds.get(lineBounds.size() - 1).getBounds2D().getY() + calcLineHeight(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
                }
            }
            element = documentIterator.next();
        }
        Area labelBounds = new Area();
        for (Area a : lineBounds) {
            labelBounds.add(a);
        }
        // fix up center point
        labelBounds.transform(AffineTransform.getTranslateInstance(
                -centerDelta.getX(),
                -centerDelta.getY()));
        // For example, lines covering (0,0)-(30,12) with centerDelta (5,3) give bounds
        // (-5,-3,30,12).
        bounds = labelBounds.getBounds2D();
    }

    public synchronized Area getPatch(Point2D center) {
        // The cached patch is cloned because Area.transform changes an area in place and would
        // otherwise shift the cache itself.
        if (patches != null) {
            Area ret = (Area)patches.clone();
            ret.transform(AffineTransform.getTranslateInstance(center.getX(), center.getY()));
            return ret;
        }
        Area patch = new Area();
        List<Area> lineBounds = new LinkedList<Area>();
        // Laid out from the bounds' top-left, so the patch is relative to the label center just
        // like bounds.
        lineBounds.add(new Area(new Rectangle2D.Double(bounds.getX(), bounds.getY(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
        Element element = documentIterator.reset();
        boolean isFirstLine = true;
        while (element != null) {
            if (element.getName().equals(ELEMENT_NAME_CONTENT) && isValidComponent(element)) {
                Area elementBounds = getElementBounds(lineBounds, element, isFirstLine);
                // shift the patch by half of the glyphs' lowest extent
                elementBounds.transform(AffineTransform.getTranslateInstance(0,elementPatchCorrectionMap.get(documentIterator.getCurrentIndex())/2));
                isFirstLine = false;
                // Each element gets its own rounded patch, and their union covers the whole label.
                Area elementPatch = getElementPatch(elementBounds);
                patch.add(elementPatch);
            }
            if (getElementText(element).endsWith("\n")) {
                if (lineBounds.get(lineBounds.size() - 1).getBounds2D().getWidth() > MIN_AREA_SIZE + 0.0001) {
                    isFirstLine = false;
                    double xPos = bounds.getX();
                    // Same hydrogen rule as in painting: the offset goes on following lines only
                    // when the hydrogen label is not on top.
                    if (!hydrogenLabelAtTop) {
                        xPos += hydrogenPositionOffset;
                    }
                    lineBounds.add(new Area(new Rectangle2D.Double(
                            xPos,
                            lineBounds.get(lineBounds.size() - 1).getBounds2D().getY() + calcLineHeight(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
                }
            }
            element = documentIterator.next();
        }
        patches = patch;
        Area ret = (Area)patches.clone();
        ret.transform(AffineTransform.getTranslateInstance(center.getX(), center.getY()));
        return ret;
    }

    /**
     * Clears only the per-element caches; bounds, patches and lastColor are left as they are.
     */
    protected synchronized void reset() {
        elementBoundsMap.clear();
        elementHeightCorrectionMap.clear();
        elementPatchCorrectionMap.clear();
        elementWidthCorrectionMap.clear();
        elementTextMap.clear();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("::").append(source).append("::");
        sb.append(document.toString()).append("::").append(fontSettings);
        // Appends the part of Object.toString from the '@' on, which is the identity hash in hex,
        // to tell instances apart.
        sb.append(super.toString().substring(super.toString().indexOf("@")));
        return sb.toString();
    }
}
