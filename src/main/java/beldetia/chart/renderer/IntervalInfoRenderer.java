/*
 * Draws a labelled bracket for each IntervalInfo entry, spanning its interval in pixels at the
 * entry's value height. render sizes a box for bracket and text, widened to fit the label;
 * getAvailableLocation shifts it clear of boxes already drawn; renderIntervalInfo paints bracket
 * and text in it and reserves the box. The reserved list is only appended to, so labels from later
 * render calls on the same instance are also pushed around earlier ones.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.IntervalInfo;
import beldetia.chart.model.Transformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Renders an interval and string annotation above or below (bidden by policy)
 * those intervals and avoids overlapping text and lines on the layout.
 *
 *
 */
public class IntervalInfoRenderer implements DataSetRenderer {

	/**
	 * Boxes at most this many pixels wide get a single vertical tick instead of a bracket.
	 */
	private static final int MINIMUM_INTERVAL_WIDTH = 20;
	private Color outlineColor;
	private Color fontColor;
	private final List<Rectangle> reservedLocations = new ArrayList<Rectangle>();
	private static final int SELECTION_HEIGHT = 4;
	/**
	 * 1 puts the box above the value and pushes it upward on collision; any other value puts it
	 * below and pushes it downward.
	 */
	private int locationPolicy = 1;

	/**
	 * Location policy of the label: 1 places it above the interval, other values below it.
	 */
	public static final String PROPERTY_LOCATION = "location";

	/**
	 *
	 * Orientation of the label: 0 horizontal (default), 1 vertical.
	 */
	public static final String PROPERTY_ORIENTATION = "orientation";

	// 0: horizontal, 1: vertical
	private int orientation = 0;

	public IntervalInfoRenderer() {
		outlineColor = Color.lightGray;
		fontColor = Color.black;
	}

	@Override
	public void render(Graphics g, DataSet<?> dataSet, Transformer t) {
		Graphics2D g2D = (Graphics2D) g.create();
		for (DataSetEntry<?> datasetent : dataSet) {
			// Exact class match, so subclasses of IntervalInfo and other data are skipped.
			if (datasetent.getData().getClass().equals(IntervalInfo.class)) {
				IntervalInfo intervalInfo = (IntervalInfo) datasetent.getData();

				int leftmost = Math.min(
						t.getHorizontalPixel(intervalInfo.interval.getMin()), t.getHorizontalPixel(intervalInfo.interval.getMax()));
				int rightmost = Math.max(
						t.getHorizontalPixel(intervalInfo.interval.getMin()), t.getHorizontalPixel(intervalInfo.interval.getMax()));
				int y = t.getVerticalPixel(datasetent.getValue());
				int width = Math.abs(rightmost - leftmost);

				// For vertical labels the footprint swaps: the on-screen height is the string
				// width and the width is the font height.
				int textWidth = orientation == 0 ? g2D.getFontMetrics().stringWidth(intervalInfo.data.toString()) : g2D.getFontMetrics().getHeight();
				int textHeight = orientation == 1 ? g2D.getFontMetrics().stringWidth(intervalInfo.data.toString()) : g2D.getFontMetrics().getHeight();
				if (width < textWidth) {
					// Centres the box over the interval: a 30-pixel interval with a 50-pixel label
					// gives margin 10, so the box starts 10 pixels left and is 50 wide.
					int margin = (textWidth - width) / 2;
					leftmost -= margin;
				}

				if (locationPolicy == 1) {
					// The box is textHeight plus 8 pixels tall, so moving up by that amount puts
					// its bottom edge on the value's pixel row.
					y -= textHeight + (SELECTION_HEIGHT + 4);
				}
				Rectangle bounds = new Rectangle(leftmost, y, Math.max(width, textWidth), textHeight + (SELECTION_HEIGHT) + 4);
				bounds = getAvailableLocation(bounds, locationPolicy);
				renderIntervalInfo(g2D, intervalInfo, bounds, locationPolicy, width);
			}
		}
		g2D.dispose();
	}

	private Rectangle getAvailableLocation(Rectangle r, int locationPolicy) {
		boolean moved = true;
		while (moved) {
			moved = false;
		for (Rectangle o : reservedLocations) {
			// Moves r by the vertical overlap depth of o until the two no longer intersect.
			// Reserved boxes are checked in list order, repeated until no box overlaps r.
			while (o.intersects(r)) {
				moved = true;
				int collision;
				// Each step moves by the smaller overlap depth, which can take several steps: with
				// o spanning y 100 to 120 and r 110 to 130 under policy 1, r moves up 10 to
				// 100..120, then up 20 to 80..100, where the edges only touch and intersects is
				// false.
				switch (locationPolicy) {
					case 1:
						collision = (int) Math.min(o.getMaxY() - r.getMinY(), r.getMaxY() - o.getMinY()); // TOP
						r.setLocation(r.getLocation().x, r.getLocation().y - collision);
						break;
					case 3:
						collision = (int) Math.min(o.getMaxY() - r.getMinY(), r.getMaxY() - o.getMinY()); // BOTTOM
						r.setLocation(r.getLocation().x, r.getLocation().y + collision);
						break;

					default:
						collision = (int) Math.min(o.getMaxY() - r.getMinY(), r.getMaxY() - o.getMinY()); // BOTTOM
						r.setLocation(r.getLocation().x, r.getLocation().y + collision);
						break;
				}
			}
		}
		}
		return r;
	}

	private void renderIntervalInfo(Graphics2D g, IntervalInfo intervalInfo, Rectangle loc, int locationPolicy, int selectionW) {
		GeneralPath path = new GeneralPath();

		// The bracket keeps the interval's own pixel width and is centred in the box, which may be
		// wider because of the label.
		int selX = (int) (loc.getCenterX() - selectionW / 2);
		int selY = 0;
		int down = 0;
		Rectangle textLoc = new Rectangle();
		int xTextAdjustment = 0;
		if (orientation == 0) {
			textLoc.setSize(g.getFontMetrics().stringWidth(intervalInfo.data.toString()), g.getFontMetrics().getHeight());
			xTextAdjustment = textLoc.width / 2;
		} else {
			textLoc.setSize(g.getFontMetrics().getHeight(), g.getFontMetrics().stringWidth(intervalInfo.data.toString()));
			xTextAdjustment = -textLoc.width / 2 + 2;
		}
		if (locationPolicy == 1) {
			// Above the value the bracket sits on the box bottom with its ends and centre tick
			// rising toward the text; below it sits on the box top and points down.
			down = -SELECTION_HEIGHT;
			selY = (int) loc.getMaxY();
			int yadjusted = orientation == 0 ? g.getFontMetrics().getMaxAscent() : textLoc.height;
			// Horizontal text gets its baseline one ascent below the box top; vertical text
			// anchors at the box top plus the string width and, once rotated, runs upward from
			// there.
			textLoc.setLocation((int) (loc.getCenterX()) - xTextAdjustment, loc.y + yadjusted);
		} else {
			down = SELECTION_HEIGHT;
			selY = (int) (loc.getMinY());
			int yadjusted = orientation == 0 ? (int) loc.getHeight() - g.getFontMetrics().getMaxDescent() : loc.height;
			textLoc.setLocation((int) (loc.getCenterX()) - xTextAdjustment, loc.y + yadjusted);
		}

		// Compares the box width, not the interval's, so a 10-pixel interval with a 50-pixel label
		// still draws a 10-pixel bracket.
		if (Math.abs(loc.width) > MINIMUM_INTERVAL_WIDTH) {
			path.moveTo(selX, selY);
			path.lineTo(selX, selY + down);
			path.lineTo(selX + selectionW / 2, selY + down);
			path.lineTo(selX + selectionW / 2, selY + down * 2);
			path.lineTo(selX + selectionW / 2, selY + down);
			path.lineTo(selX + selectionW, selY + down);
			path.lineTo(selX + selectionW, selY);
		} else {
			path.moveTo(loc.getCenterX(), selY);
			path.lineTo(loc.getCenterX(), selY + down * 2);

		}

		g.setColor(outlineColor);
		g.draw(path);
		g.setColor(fontColor);
		if (orientation == 0) {
			g.drawString(intervalInfo.data.toString(), textLoc.x, textLoc.y);
		} else {
			// The rotation about the anchor is undone right after drawing so later brackets are
			// drawn unrotated.
			g.rotate(-Math.PI / 2, textLoc.x, textLoc.y);
			g.drawString(intervalInfo.data.toString(), textLoc.x, textLoc.y);
			g.rotate(Math.PI / 2, textLoc.x, textLoc.y);
		}
		// Reserved after painting so every later box is moved clear of it.
		reservedLocations.add(loc);
	}

	@Override
	public double distance(Point location, DataSet<?> dataSet, Transformer transform) {
		int x, y;
		double result = Double.MAX_VALUE;
		for (DataSetEntry<?> e : dataSet) {
			x = transform.getHorizontalPixel(e.getLocation());
			y = transform.getVerticalPixel(e.getValue());
			// Measured to the entry's location and value point, not to the bracket or label; empty
			// data gives the square root of Double.MAX_VALUE.
			result = Math.min(result, Math.pow(x - location.x, 2) + Math.pow(y - location.y, 2));
		}
		return Math.sqrt(result);
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public int getLocationPolicy() {
		return locationPolicy;
	}

	public void setLocationPolicy(int policy) {
		this.locationPolicy = policy;
	}

	@Override
	public void applyProperties(Map<String, Object> properties) {
		if (properties != null) {
			// Only keys present change the settings; location and orientation must be Integer
			// values and the colours Color, or the casts throw ClassCastException.
			if (properties.containsKey(PROPERTY_LOCATION)) {
				locationPolicy = (Integer) properties.get(PROPERTY_LOCATION);
			}
			if (properties.containsKey(PROPERTY_FOREGROUND)) {
				fontColor = (Color) properties.get(PROPERTY_FOREGROUND);
			}
			if (properties.containsKey(PROPERTY_OUTLINE)) {
				outlineColor = (Color) properties.get(PROPERTY_OUTLINE);
			}
			if (properties.containsKey(PROPERTY_ORIENTATION)) {
				orientation = (Integer) properties.get(PROPERTY_ORIENTATION);
			}
		}
	}
}
