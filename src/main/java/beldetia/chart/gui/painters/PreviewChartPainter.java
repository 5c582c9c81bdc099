package beldetia.chart.gui.painters;

import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.chart.gui.GuidelineChartComponent.State;
import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Custom preview {@link ChartPainter} that paints the background with a selection rectangle.
 * 
 * The selection rectangle is set by {@link #setSelection(Rectangle)} and the colors are fixed.
 * 
 */
public class PreviewChartPainter extends DefaultChartPainter
{
	private final Color disabledAreaColor = Color.lightGray;
	private final Color selectionRectangleColor = Color.orange;

	private State state;
	private Rectangle selection;
	private GuidelineChartComponent.ZoomType type;

	/**
	 * Paints the background of the {@link Chart}
	 * 
	 * @param graphics
	 *          graphics
	 * @param options
	 *          {@link RenderOptions}
	 */
	@Override
	public void paintBackground(Graphics graphics, RenderOptions options)
	{
		// The whole component is filled grey, and then only the selection gets the background
		// colour, so the area outside it looks disabled. A null selection leaves everything grey.
		Graphics2D g2d = (Graphics2D) graphics.create();
		// fill the component with disabled color
		g2d.setColor(disabledAreaColor);
		g2d.fillRect(0, 0, options.getWidth(), options.getHeight());
		// fill with normal color
		g2d.setColor(options.getBackgroundColor());
		// fill selection
		if(selection != null){
			g2d.fill(selection);
		}
		g2d.dispose();

	}

	/**
	 * Paints the {@link Chart}
	 * 
	 * @param graphics
	 *          graphics
	 * @param options
	 *          {@link RenderOptions}
	 * @param chart
	 *          {@link Chart}
	 * @param renderer
	 *          {@link ChartRenderer}
	 * @param transformer
	 *          {@link Transformer}
	 */
	@Override
	public void paintChart(Graphics graphics, RenderOptions options, Chart chart, ChartRenderer renderer, Transformer transformer)
	{
		// The base painter runs paintBackground above, and the outline drawn after it stays on top
		// of the chart.
		super.paintChart(graphics, options, chart, renderer, transformer);

		// In these states a selection must already be set. RESIZING also needs a zoom type.
		if(state == State.SELECTING || state == State.MOVING){
			Graphics2D g2d = (Graphics2D) graphics.create();
			g2d.setColor(selectionRectangleColor);
			g2d.draw(selection);
			g2d.dispose();
		}

		if(state == State.RESIZING){
			// paint resizing tips
			Graphics2D g2d = (Graphics2D) graphics.create();
			g2d.setColor(selectionRectangleColor);
			g2d.setStroke(new BasicStroke(1.5f));
			g2d.draw(selection);

			// One diamond handle at the midpoint of each edge the zoom type allows.
			if(type.top()){
				g2d.fill(createRomb(new Point(selection.x + selection.width / 2, selection.y), 0));
			}
			if(type.bottom()){
				g2d.fill(createRomb(new Point(selection.x + selection.width / 2, selection.y + selection.height), 0));
			}
			if(type.left()){
				g2d.fill(createRomb(new Point(selection.x, selection.y + selection.height / 2), 1));
			}
			if(type.right()){
				g2d.fill(createRomb(new Point(selection.x + selection.width, selection.y + selection.height / 2), 1));
			}
			g2d.dispose();
		}
	}

	/*
	 * Returns the polygon that will be drawed according to the position parameter
	 * 
	 * @param point the location of the polygon
	 * 
	 * @param position the polygon type (0 or 1)
	 */
	private Polygon createRomb(Point point, int position)
	{
		// Both positions give the same 14 px diamond. Any other position returns null.
		int tipsize = 7;
		Polygon polygon = null;
		switch(position){
			case 0:
				polygon = new Polygon();
				polygon.addPoint(point.x - tipsize, point.y);
				polygon.addPoint(point.x, point.y - tipsize);
				polygon.addPoint(point.x + tipsize, point.y);
				polygon.addPoint(point.x, point.y + tipsize);

				break;
			case 1:
				polygon = new Polygon();
				polygon.addPoint(point.x - tipsize, point.y);
				polygon.addPoint(point.x, point.y - tipsize);
				polygon.addPoint(point.x + tipsize, point.y);
				polygon.addPoint(point.x, point.y + tipsize);

				break;
		}
		return polygon;
	}

	// =====================
	// Setters
	// =====================

	/**
	 * Sets the selection
	 * 
	 * @param selection
	 *          the selection
	 */
	public void setSelection(Rectangle selection)
	{
		this.selection = selection;
	}

	/**
	 * Sets the zoom type
	 * 
	 * @param type
	 *          the zoom type
	 */
	public void setType(GuidelineChartComponent.ZoomType type)
	{
		this.type = type;
	}

	/**
	 * Sets the state of the component
	 * 
	 * @param state
	 *          the state of the component
	 */
	public void setState(State state)
	{
		this.state = state;
	}
}
