/*
 * Lays out and paints a multi-run styled-text label, such as an atom label, at a movable location.
 * The constructor and setFontSettings restyle every content run from the font settings.
 * positionAsAtomLabel tags one run with the AtomLabel name. getBounds2D then flows the runs left
 * to right, breaks lines after newline-terminated runs, and shifts the result so the tagged run's
 * centre lands on the location. paintComponent repeats that flow from the cached box's corner and
 * draws each run with a GlyphView. All passes share one ElementIterator and the bounds cache,
 * which invalidate and createElementForCenterPart clear.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.FontType;
import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.GlyphView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TeXGraphics {
	
	/**
	 * Side of the placeholder square each line starts with; a line counts as holding text once its
	 * width exceeds 1.1 times this, that is 0.011.
	 */
	private static final double MIN_AREA_SIZE = 0.01;

	private static final String ATOM_LABEL_ATTRIBUTE_NAME = "AtomLabel";
	
	private static final String SMALL_TEXT_ATTRIBUTE_NAME = "SmallText";
	
	/**
	 * Font size floor that setStyle applies when the main font is smaller; paintComponent treats a
	 * run at exactly this size as clamped and scales the drawing instead.
	 */
	private static final int MIN_FONT_SIZE = 4;
	
	private static final String ELEMENT_NAME_CONTENT = "content";
	
	/**
	 * Line pitch factor: with a 12-point font, each new line starts 13.2 lower.
	 */
	private static final double LINE_HEIGHT_SCALE = 1.1;

	private Point2D editorLocation = new Point2D.Double();

	private StyledDocument document;
	
	private ElementIterator documentIterator;
	
	private FontSettings fontSettings;
	
	/**
	 * Text and start offset of the run to centre on, set by positionAsAtomLabel; the offset is -1
	 * until then.
	 */
	private String centerFragment = "";
	
	private int centerLocation = -1;
	
	/**
	 * Cached label box in editor coordinates; null means getBounds2D must measure again.
	 */
	private Rectangle2D bounds = null;
	
	/**
	 * Shared by every instance: the attribute that names a run AtomLabel, used both to tag the run
	 * and to find it in getBounds2D.
	 */
	private static SimpleAttributeSet centerAttribute = new SimpleAttributeSet();
	
	static {					
		centerAttribute.addAttribute(AttributeSet.NameAttribute, ATOM_LABEL_ATTRIBUTE_NAME);
	}
	
	/**
	 * setStyle runs here, so the document's attributes are rewritten as soon as it is wrapped.
	 */
	public TeXGraphics(StyledDocument document, FontSettings fontSettings) {
		this.document = document;
		this.documentIterator = new ElementIterator(this.document);
		this.fontSettings = fontSettings;
		this.setStyle();
	}

	/**
	 * Rewrites each content leaf. The font size comes from the settings: the small font for marked
	 * runs, the main font otherwise, and 4 when the main size is below 4. The family comes from
	 * the main font, and bold or italic stays on if either the run or the font has it. Attributes
	 * merge with replace set to false, so colour and the AtomLabel name survive.
	 */
	private void setStyle() {		
		for (Element element = documentIterator.first(); element != null; element = documentIterator.next()) {
			MutableAttributeSet attr = new SimpleAttributeSet(element.getAttributes());
			int length = element.getEndOffset() - element.getStartOffset();
			
			if (element.getName().equals(ELEMENT_NAME_CONTENT)) {
				// The first pass reads the size-8 marker; its result is kept on the run for later
				// passes.
				boolean small = attr.isDefined(SMALL_TEXT_ATTRIBUTE_NAME) ? Boolean.TRUE.equals(attr.getAttribute(SMALL_TEXT_ATTRIBUTE_NAME)) : StyleConstants.getFontSize(attr) == 8;
				attr.addAttribute(SMALL_TEXT_ATTRIBUTE_NAME, Boolean.valueOf(small));
				// Example: a 3-point main font sets every run, small or not, to 4 points.
				if (fontSettings.getFont().getSize2D() < MIN_FONT_SIZE) {
					StyleConstants.setFontSize(attr, MIN_FONT_SIZE);
				} else {
					// size 8 marks sub- and superscript text
					if (small) {
						StyleConstants.setFontSize(attr, (int) fontSettings.getSmallFont().getSize2D());
					} else {
						StyleConstants.setFontSize(attr, (int) fontSettings.getFont().getSize2D());
					}
				}
				StyleConstants.setFontFamily(attr, fontSettings.getFont().getFamily());
				StyleConstants.setBold(attr, fontSettings.getFont().isBold() || StyleConstants.isBold(attr));
				StyleConstants.setItalic(attr, fontSettings.getFont().isItalic() || StyleConstants.isItalic(attr));
				document.setCharacterAttributes(element.getStartOffset(), length, attr, false);
			}
		}
	}

	private double calcLineHeight() {
		return fontSettings.getFont().getSize2D() * LINE_HEIGHT_SCALE;
	}
	
	private double getFontScale() {
		return fontSettings.getFont().getSize2D() / 12.0;
	}
		
	/**
	 * Measures a run at the origin from a GlyphView's maximum spans; the top is pushed down by the
	 * unaligned share of the normal-font text height. Below a 1-point font, the spans are scaled
	 * by size / 4, so 0.5 points gives 0.125.
	 */
	private Rectangle2D getTextBounds(Element element) {
		float scale = 1f;
		if (fontSettings.getFont().getSize2D() < 1f) {
			scale = fontSettings.getFont().getSize2D() / MIN_FONT_SIZE;
		}
		// Views are built and measured under a lock on the GlyphView class, the same lock
		// paintComponent takes, so only one thread at a time does either.
		synchronized (GlyphView.class) {
			GlyphView glyphView = new GlyphView(element);
			// axis 0 is horizontal, axis 1 is vertical
			double width = glyphView.getMaximumSpan(0) * scale;
			double height = glyphView.getMaximumSpan(1) * scale;
			return new Rectangle2D.Double(0, (1 - glyphView.getAlignment(1)) * fontSettings.getHeight(getElementText(element), FontType.Normal), width, height);
		}
	}
	
	/**
	 * Returns the run's text, or an empty string if its offsets do not fit the document.
	 */
	private String getElementText(Element element) {
		String elementText = "";
		try {
			elementText = document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
		} catch (BadLocationException e) {
		}
		return elementText;
	}
	
	/**
	 * Swaps in new settings and restyles every run through setStyle.
	 */
	public void setFontSettings(FontSettings fontSettings) {
		this.fontSettings = fontSettings;
		this.setStyle();
	}
	
	/**
	 * Returns the cached box when present. Otherwise it places each run at the right edge of the
	 * current line's area, unions the lines, and shifts the result so the centre of the AtomLabel
	 * runs sits on the location. When there are several tagged runs, their centres are averaged
	 * pairwise. The result is cached.
	 */
	public Rectangle2D getBounds2D() {
		if (bounds != null) {
			return bounds;
		} else {
			List<Area> lineBounds = new LinkedList<Area>();
			// Each line begins as a 0.01 square, so getMaxX gives the next run's x even before any
			// text is placed.
			lineBounds.add(new Area(new Rectangle2D.Double(0, 0, MIN_AREA_SIZE, MIN_AREA_SIZE)));
			double centerDeltaX = 0;
			double centerDeltaY = 0;
			for (Element element = documentIterator.first(); element != null; element = documentIterator.next()) {
				if (element.getName().equals(ELEMENT_NAME_CONTENT)) {
					if (isValidComponent(element)) {
						Area elementBounds = new Area(this.getTextBounds(element));
						elementBounds.transform(AffineTransform.getTranslateInstance(lineBounds.get(lineBounds.size() - 1).getBounds2D().getMaxX(), lineBounds.get(lineBounds.size() - 1).getBounds2D().getY()));
						lineBounds.get(lineBounds.size() - 1).add(elementBounds);
						// Example: a tagged run spanning x 0..8 and y 0..10 has centre (4, 5), so
						// with location (100, 50) the whole box moves by (96, 45).
						if (element.getAttributes().containsAttributes(centerAttribute)) {
							if (centerDeltaX == 0) {
								centerDeltaX = elementBounds.getBounds2D().getCenterX();
								centerDeltaY = elementBounds.getBounds2D().getCenterY();
							} else {
								centerDeltaX = (centerDeltaX + elementBounds.getBounds2D().getCenterX()) / 2; 
								centerDeltaY = (centerDeltaY + elementBounds.getBounds2D().getCenterY()) / 2; 
							}
						}
					}
				}
				// start a new line only if the current one holds more than the initial placeholder
				if (getElementText(element).matches(".*\n$") && lineBounds.get(lineBounds.size() - 1).getBounds2D().getWidth() > MIN_AREA_SIZE * 1.1) {
					// The new line starts one line height below the previous line's top, 13.2
					// lower for a 12-point font.
					lineBounds.add(new Area(new Rectangle2D.Double(0, lineBounds.get(lineBounds.size() - 1).getBounds2D().getY() + calcLineHeight(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
				}
			}
			Area labelBounds = new Area();
			for (Area area : lineBounds) {
				labelBounds.add(area);
			}
			labelBounds.transform(AffineTransform.getTranslateInstance(editorLocation.getX() - centerDeltaX, editorLocation.getY() - centerDeltaY));
			bounds = labelBounds.getBounds2D();
			return bounds;
		}
	}
	
	/**
	 * Runs whose text is empty or only line breaks take no space and are neither measured nor
	 * drawn.
	 */
	private boolean isValidComponent(Element element) {
		if (getElementText(element).matches("^(\n|\r)*$")) {
			return false;
		}
		return true;
	}
	
	public Rectangle getBounds() {
		return getBounds2D().getBounds();
	}

	/**
	 * Colours every run with c and draws the runs along the same flow as getBounds2D, but starting
	 * from the cached box's corner. When bg is given, it fills a rounded rectangle in bg behind
	 * each run. Returns the union of those rectangles, which stays empty when the drawing is
	 * scaled; the graphics transform is restored before returning.
	 */
	public Area paintComponent(Graphics2D g, Color c, Color bg) {
		Area patch = new Area();
		List<Area> lineBounds = new LinkedList<Area>();
		// This call fills the bounds cache, so the later calls inside the loop return the cached
		// box without restarting the shared iterator.
		lineBounds.add(new Area(new Rectangle2D.Double(getBounds2D().getX(), getBounds2D().getY(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
		
		SimpleAttributeSet colorSet = new SimpleAttributeSet();
		StyleConstants.setForeground(colorSet, c);
		document.setCharacterAttributes(0, document.getLength(), colorSet, false);
		
		Element element = documentIterator.first();
		// Finds the first content run with visible text; its font size tells whether setStyle
		// clamped the font.
		while (element != null && !(isValidComponent(element) && element.getName().equals(ELEMENT_NAME_CONTENT))) {
			element = documentIterator.next();
		}
		
		double scale = 1;
		AffineTransform originalTransform = g.getTransform();
		// A clamped run was laid out at 4 points, so the drawing is scaled about the location by
		// font size / 4; a 2-point font gives 12 * (2 / 12) / 4 = 0.5.
		if (element != null && StyleConstants.getFontSize(element.getAttributes()) == MIN_FONT_SIZE) {
			scale = 12 * getFontScale() / 4;
			AffineTransform transform = AffineTransform.getTranslateInstance(editorLocation.getX(), editorLocation.getY());
			transform.scale(scale, scale);
			transform.translate(-editorLocation.getX(), -editorLocation.getY());
			g.transform(transform);
		}
		
		for (element = documentIterator.first(); element != null; element = documentIterator.next()) {
			if (element.getName().equals(ELEMENT_NAME_CONTENT)) {
				if (isValidComponent(element)) {
					Area elementBounds = new Area(this.getTextBounds(element));
					elementBounds.transform(AffineTransform.getTranslateInstance(lineBounds.get(lineBounds.size() - 1).getBounds2D().getMaxX(), lineBounds.get(lineBounds.size() - 1).getBounds2D().getY()));
					lineBounds.get(lineBounds.size() - 1).add(elementBounds);
					// Corner arcs are half the run's height, which makes pill-shaped patches.
					Area elementPatch = new Area(new RoundRectangle2D.Double(elementBounds.getBounds2D().getX(), elementBounds.getBounds2D().getY(), elementBounds.getBounds2D().getWidth(), elementBounds.getBounds2D().getHeight(), elementBounds.getBounds2D().getHeight() / 2, elementBounds.getBounds2D().getHeight() / 2));
					if (scale == 1) {
						patch.add(elementPatch);
					}
					if (bg != null) {
						g.setColor(bg);
						g.fill(elementPatch);
						g.setColor(c);
					}
					synchronized (GlyphView.class) {
						GlyphView view = new GlyphView(element);
						view.paint(g, elementBounds);
					}
				}
			}
			if (getElementText(element).matches(".*\n$") && lineBounds.get(lineBounds.size() - 1).getBounds2D().getWidth() > MIN_AREA_SIZE * 1.1) {
				lineBounds.add(new Area(new Rectangle2D.Double(getBounds2D().getX(), lineBounds.get(lineBounds.size() - 1).getBounds2D().getY() + calcLineHeight(), MIN_AREA_SIZE, MIN_AREA_SIZE)));
			}
		}
			
		g.setTransform(originalTransform);
		return new Area(patch);
	}
	
	public void setLocation(Point2D p) {
		// A cached box moves by the location's shift, so the marked run stays centered on p.
		if (bounds != null) {
			// Example: cached x 90, old location x 100 and new location x 120 give a cached x of
			// 110.
			bounds.setRect(bounds.getX() + p.getX() - editorLocation.getX(), bounds.getY() + p.getY() - editorLocation.getY(), bounds.getWidth(), bounds.getHeight());
		}
		editorLocation = p;
	}
	
	/**
	 * Tags the first occurrence of the atom's symbol in the label text as the run to centre on;
	 * symbol C in H3C starts at offset 2. An empty or absent symbol tags the whole text. If
	 * reading the text fails, tagging is skipped and the fields keep whatever was set so far.
	 */
	public void positionAsAtomLabel(MolAtom atom) {
		try {
			if (!atom.getSymbol().isEmpty()) {
				centerFragment = atom.getSymbol();
				centerLocation = document.getText(0, document.getLength()).indexOf(centerFragment);
				if (centerLocation < 0) {
					centerLocation = 0;
					centerFragment = document.getText(0, document.getLength());
				}
			} else {
				centerLocation = 0;
				centerFragment = document.getText(0, document.getLength());
			}
			this.createElementForCenterPart();
		} catch (BadLocationException e) {
		}
	}
	
	/**
	 * With attachment points, takes the symbol of the atom at attachment point 1. It looks for
	 * that symbol in the right or left name when the label text equals that name, otherwise in the
	 * label text, falling back to offset 0 with the group atom's own symbol. Any other miss, or no
	 * attachment points at all, tags the whole text.
	 */
	public void positionAsAtomLabel(SgroupAtom atom) {
		try {
			if (atom.getSgroup().getAttachmentPointCount() > 0) {
				AttachmentPoint ap = atom.getSgroup().getAttachmentPoint(1);
				centerFragment = ap.getAtom().getSymbol();
				if (atom.getRightName() != null && atom.getRightName().equals(document.getText(0, document.getLength()))) {
					centerLocation = atom.getRightName().indexOf(centerFragment);
				} else if (atom.getLeftName() != null && atom.getLeftName().equals(document.getText(0, document.getLength()))) {
					centerLocation = atom.getLeftName().indexOf(centerFragment);
				} else {
					centerLocation = document.getText(0, document.getLength()).indexOf(centerFragment);
					if (centerLocation < 0) {
						centerLocation = 0;
						centerFragment = atom.getSymbol();
					}
				}
				if (centerLocation < 0) {
					centerLocation = 0;
					centerFragment = document.getText(0, document.getLength());
				}
			} else {
				centerLocation = 0;
				centerFragment = document.getText(0, document.getLength());
			}			
			this.createElementForCenterPart();
		} catch (BadLocationException e) {
		}		
	}
	
	/**
	 * Drops the cached box so the next getBounds2D measures again.
	 */
	public void invalidate() {
		bounds = null;
	}
	
	/**
	 * Applies the AtomLabel name over the tagged range without replacing other attributes, then
	 * clears the cache because the centre has moved.
	 */
	private void createElementForCenterPart() {
		document.setCharacterAttributes(centerLocation, centerFragment.length(), centerAttribute, false);
		bounds = null;
	}
	
	public Point2D getLocation() {
		return editorLocation;
	}
	
}
