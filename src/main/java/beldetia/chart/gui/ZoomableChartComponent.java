package beldetia.chart.gui;

import beldetia.chart.dataset.Interval;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * A {@link DefaultChartComponent} that can be zoomed by the mouse.
 * 
 * Includes a zoom event policy to manage the interaction with the mouse.
 */
public class ZoomableChartComponent extends DefaultChartComponent
{
	public static final String DOMAIN = "domain";
	public static final String RANGE = "range";

	/**
	 * Types of the predefined zoom event policies
	 */
	public enum ZoomPolicyType
	{
		/** default zoom event policy */
		DEFAULT,
		/** no policy */
		NONE;
	}

	/**
	 * Defaults to ALL. zoomIn and zoomOut move a side only when both this type and the per-call
	 * zoom type include it, so a per-call type can narrow the sides but never widen them.
	 */
	private GuidelineChartComponent.ZoomType type = GuidelineChartComponent.ZoomType.ALL;
	private double minimumRange = 0.0;
	private double minimumDomain = 0.0;
	private ZoomPolicyType zoomPolicyType;
	private MouseAdapter zoomPolicy;
	private Interval<Double> constantDomain;
	private Interval<Double> constantRange;

	/**
	 * Creates a new {@link ZoomableChartComponent}
	 */
	public ZoomableChartComponent()
	{
	  // The component starts with the default zoom policy attached as mouse, motion and wheel
	  // listener.
	  setZoomPolicyType(ZoomPolicyType.DEFAULT);
	}

	/**
	 * Returns the {@link ZoomPolicyType} of the {@link ZoomableChartComponent}
	 * 
	 * @return the {@link ZoomPolicyType} of the {@link ZoomableChartComponent}
	 */
	public ZoomPolicyType getZoomPolicyType()
	{
		return this.zoomPolicyType;
	}

	/**
	 * Sets the {@link ZoomPolicyType} of the {@link ZoomableChartComponent}
	 * 
	 * @param eventPolicy
	 *          the {@link ZoomPolicyType} of the {@link ZoomableChartComponent}
	 */
	public void setZoomPolicyType(ZoomPolicyType eventPolicy)
	{

		this.zoomPolicyType = eventPolicy;
		// A null policy type fails here with a NullPointerException. NONE only detaches the
		// current listener and leaves it in the field, so a later setZoomPolicy removes it again
		// before adding the new one.
		switch(eventPolicy){
			case DEFAULT:
				setZoomPolicy(new DefaultZoomEventPolicy(this));
				break;
			case NONE:
				removeMouseListener(zoomPolicy);
				removeMouseMotionListener(zoomPolicy);
				removeMouseWheelListener(zoomPolicy);
				break;
		}
	}

	/**
	 * Every handler acts only while the options are null or valid. The mouse location from the
	 * press is the anchor for panning and is cleared on release.
	 */
	private class MouseEventManager extends MouseAdapter implements MouseMotionListener, MouseWheelListener
	{
		private Point lastMouseLocation;

		@Override
		public void mouseReleased(MouseEvent event)
		{
			if(ZoomableChartComponent.this.getOptions() == null || ZoomableChartComponent.this.getOptions().isValid()){
				lastMouseLocation = null;
			}
		}

		@Override
		public void mousePressed(MouseEvent event)
		{
			if(ZoomableChartComponent.this.getOptions() == null || ZoomableChartComponent.this.getOptions().isValid()){
				lastMouseLocation = event.getPoint();
				// right mouse button pressed
				if(event.getButton() == MouseEvent.BUTTON3){
					// The right button resets the view to the chart's full domain and range.
					setVisibleArea(getChart().getDomain(), getChart().getRange());
				}
			}
		}

		@Override
		public void mouseDragged(MouseEvent event)
		{
			if(ZoomableChartComponent.this.getOptions() == null || ZoomableChartComponent.this.getOptions().isValid()){
				// Horizontal drag is negated so the content follows the mouse. On a reversed
				// domain the sign flips back.
				int reverse = (ZoomableChartComponent.this.transformer.isReverseDomain() ? -1 : 1);
				if(lastMouseLocation != null){
					// Dragging 10 px right gives moveX = -10 and shifts the domain toward smaller
					// values. Screen y grows downward, so the vertical delta is taken as new minus
					// old.
					translateVisibleArea((lastMouseLocation.x - event.getX()) * reverse, event.getY() - lastMouseLocation.y);
				}
				// A drag with no press before it only records the location, so the first move
				// after that does not pan.
				lastMouseLocation = event.getPoint();
			}
		}

		/**
		 * Zooms in or out
		 */
		@Override
		public void mouseWheelMoved(MouseWheelEvent event)
		{
			if(ZoomableChartComponent.this.getOptions() == null || ZoomableChartComponent.this.getOptions().isValid()){
				// Each notch is one 5% step per enabled side: rotation 3 means three zoomOut
				// calls, -2 means two zoomIn calls, and 0 does nothing.
				if(event.getWheelRotation() > 0){
					for(int i = 0; i < event.getWheelRotation(); i++){
						zoomOut();
					}
				} else{
					for(int i = 0; i > event.getWheelRotation(); i--){
						zoomIn();
					}
				}
			}

		}
	}

	/**
	 * Sets the custom {@link MouseAdapter} zoom event policy. {@link ZoomableChartComponent} removes the previous zoom event
	 * policy and adds the new zoom event policy {@link MouseAdapter}
	 * 
	 * @param zoomPolicy
	 *          custom {@link MouseAdapter} zoom event policy
	 */
	public void setZoomPolicy(MouseAdapter zoomPolicy)
	{
		// AWT ignores null listeners, so the first call, with no previous policy, only adds.
		// Passing null detaches the current policy and attaches nothing.
		removeMouseListener(this.zoomPolicy);
		removeMouseMotionListener(this.zoomPolicy);
		removeMouseWheelListener(this.zoomPolicy);

		this.zoomPolicy = zoomPolicy;

		addMouseListener(zoomPolicy);
		addMouseMotionListener(zoomPolicy);
		addMouseWheelListener(zoomPolicy);
	}

	/**
	 * Paints the {@link Graphics}
	 * 
	 * @param graphics
	 *          {@link Graphics}
	 */
	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		graphics.setColor(Color.black);
	}

	/**
	 * Sets the visible domain and range. If the new domain extent or range extent is smaller than limit values, the function
	 * stops. If it is imposible to set the new intervals, the visible domain and range will not be changed.
	 * 
	 * @param domain
	 *          new domain interval.
	 * @param range
	 *          new range interval.
	 */
	public void setVisibleArea(Interval<Double> domain, Interval<Double> range)
	{
		// A constant interval must stay fully inside the new visible interval. Otherwise the whole
		// call is rejected and neither axis changes.
		if(constantDomain != null && !domain.contains(constantDomain)){
			return;
		}
		if(constantRange != null && !range.contains(constantRange)){
			return;
		}
		// If the new domain extent is smaller than minimum value stop
		if(domain.getMax() - domain.getMin() >= getMinimumDomain()){
			// If the new range extent is smaller than minimum value stop
			if(range.getMax() - range.getMin() >= getMinimumRange()){
				// Reaching here means both extents are at least the minimums. With the default
				// minimum of 0, only intervals whose max is below their min are rejected. The old
				// values are captured before options change so the events report the real previous
				// view.
				Interval<Double> oldDomain = getVisibleDomain();
				Interval<Double> oldRange = getVisibleRange();

				// VERTICAL keeps the domain and HORIZONTAL keeps the range. The events still carry
				// the requested intervals for both axes.
				if(!type.equals(GuidelineChartComponent.ZoomType.VERTICAL))
					options.setDomain(domain);
				if(!type.equals(GuidelineChartComponent.ZoomType.HORIZONTAL))
					options.setRange(range);

				propertyChange.firePropertyChange(DOMAIN, oldDomain, domain);
				propertyChange.firePropertyChange(RANGE, oldRange, range);

				revalidate();
				repaint();
			}
		}
	}

	/**
	 * Sets the visible domain and range by the mouse shift vector.
	 * 
	 * @param moveX
	 *          horizontal shift value.
	 * @param moveY
	 *          vertical shift value.
	 */
	public void translateVisibleArea(int moveX, int moveY)
	{
		// An axis excluded by the zoom type is passed on unchanged.
		Interval<Double> newDomain = options.getDomain();
		Interval<Double> newRange = options.getRange();

		if(!type.equals(GuidelineChartComponent.ZoomType.VERTICAL)){
			// Pixels are converted to data units. A 10 px move at 2 px per unit shifts the domain
			// by 5.
			double transX = moveX / transformer.getHorizontalRatio();
			newDomain = new Interval<Double>(options.getDomain().getMin() + transX, options.getDomain().getMax() + transX);
			// A shift that would leave the chart's full domain is dropped for this axis, not
			// clamped, so panning stops short of the edge instead of sliding onto it.
			if(!getChart().getDomain().contains(newDomain)){
				newDomain = options.getDomain();
			}
		}

		if(!type.equals(GuidelineChartComponent.ZoomType.HORIZONTAL)){
			double transY = moveY / transformer.getVerticalRatio();
			newRange = new Interval<Double>(options.getRange().getMin() + transY, options.getRange().getMax() + transY);
			if(!getChart().getRange().contains(newRange)){
				newRange = options.getRange();
			}
		}
		setVisibleArea(newDomain, newRange);
		// Repaints even when setVisibleArea rejected the new area.
		revalidate();
		repaint();
	}

	/**
	 * Zooms in a plane with the defined size
	 */
	public void zoomIn()
	{
		zoomIn(type);
	}

	/**
	 * Zooms in a plane with the defined size
	 */
	public void zoomIn(GuidelineChartComponent.ZoomType zoomtype)
	{
		Interval<Double> newDomain = getVisibleDomain();
		Interval<Double> newRange = getVisibleRange();

		// Each enabled side moves by 1/20 of the visible extent. With ALL, [0,100] becomes [5,95].
		double domainResize = (newDomain.getMax() - newDomain.getMin()) / 20.0;
		double rangeResize = (newRange.getMax() - newRange.getMin()) / 20.0;

		if(type.left() && zoomtype.left()){
			newDomain = new Interval<Double>(Math.max(getChart().getDomain().getMin(), newDomain.getMin() + domainResize),
					newDomain.getMax());
		}
		if(type.right() && zoomtype.right()){
			newDomain = new Interval<Double>(newDomain.getMin(), Math.min(getChart().getDomain().getMax(), newDomain.getMax()
					- domainResize));
		}
		if(type.bottom() && zoomtype.bottom()){
			newRange = new Interval<Double>(Math.max(getChart().getRange().getMin(), newRange.getMin() + rangeResize), newRange
					.getMax());
		}
		if(type.top() && zoomtype.top()){
			newRange = new Interval<Double>(newRange.getMin(), Math.min(getChart().getRange().getMax(), newRange.getMax()
					- rangeResize));
		}
		setVisibleArea(newDomain, newRange);
	}

	/**
	 * Zooms out a plane with the defined size
	 */
	public void zoomOut()
	{
		zoomOut(type);
	}

	/**
	 * Zooms out a plane with the defined size
	 */
	public void zoomOut(GuidelineChartComponent.ZoomType zoomtype)
	{
		Interval<Double> newDomain = getVisibleDomain();
		Interval<Double> newRange = getVisibleRange();

		// Growth is 1/20 of the current extent, clamped to the chart bounds. So [5,95] becomes
		// [0.5,99.5], not [0,100], and in/out steps are not exact inverses.
		double domainResize = (newDomain.getMax() - newDomain.getMin()) / 20.0;
		double rangeResize = (newRange.getMax() - newRange.getMin()) / 20.0;

		if(type.left() && zoomtype.left()){
			newDomain = new Interval<Double>(Math.max(getChart().getDomain().getMin(), newDomain.getMin() - domainResize),
					newDomain.getMax());
		}
		if(type.right() && zoomtype.right()){
			newDomain = new Interval<Double>(newDomain.getMin(), Math.min(getChart().getDomain().getMax(), newDomain.getMax()
					+ domainResize));
		}
		if(type.bottom() && zoomtype.bottom()){
			newRange = new Interval<Double>(Math.max(getChart().getRange().getMin(), newRange.getMin() - rangeResize), newRange
					.getMax());
		}
		if(type.top() && zoomtype.top()){
			newRange = new Interval<Double>(newRange.getMin(), Math.min(getChart().getRange().getMax(), newRange.getMax()
					+ rangeResize));
		}
		setVisibleArea(newDomain, newRange);

	}

	/**
	 * Returns the range extent which will be visible
	 * 
	 * @return the range extent which will be visible
	 */
	public Interval<Double> getVisibleRange()
	{
		return options.getRange();
	}

	/**
	 * Returns the domain extent which will be visible
	 * 
	 * @return the domain extent which will be visible
	 */
	public Interval<Double> getVisibleDomain()
	{
		return options.getDomain();
	}

	/**
	 * Returns the {@link ZoomType} of the preview
	 * 
	 * @return the {@link ZoomType} of the preview
	 */
	public GuidelineChartComponent.ZoomType getType()
	{
		return type;
	}

	/**
	 * Sets the {@link ZoomType} of the preview
	 * 
	 * @param type
	 *          the {@link ZoomType} of the preview
	 */
	public void setType(GuidelineChartComponent.ZoomType type)
	{
		// The reset runs while the old type is still in force. Switching from HORIZONTAL to
		// VERTICAL restores the full domain, which VERTICAL zooming would then never touch. The
		// options must not be null here.
		if(options.isValid()){
			if(type.equals(GuidelineChartComponent.ZoomType.VERTICAL)){
				setVisibleArea(getChart().getDomain(), getVisibleRange());
			}
			if(type.equals(GuidelineChartComponent.ZoomType.HORIZONTAL)){
				setVisibleArea(getVisibleDomain(), getChart().getRange());
			}
		}
		this.type = type;
	}

	/**
	 * Returns the minimum range extent
	 * 
	 * @return the minimum range extent
	 */
	public double getMinimumRange()
	{
		return minimumRange;
	}

	/**
	 * Sets the minimum range extent
	 * 
	 * @param minimumRange
	 *          the minimum range extent
	 */
	public void setMinimumRange(double minimumRange)
	{
		this.minimumRange = minimumRange;
	}

	/**
	 * Returns the minimum domain extent
	 * 
	 * @return the minimum domain extent
	 */
	public double getMinimumDomain()
	{
		return minimumDomain;
	}

	/**
	 * Sets the minimum domain extent
	 * 
	 * @param minimumDomain
	 *          the minimum domain extent
	 */
	public void setMinimumDomain(double minimumDomain)
	{
		this.minimumDomain = minimumDomain;
	}

	/**
	 * Set the constant domain
	 * 
	 * @param constantDomain
	 *          the constant domain
	 */
	public void setConstantDomain(Interval<Double> constantDomain)
	{
	  this.constantDomain = constantDomain;
	}

	/**
	 * Set the constant range
	 * 
	 * @param constantRange
	 *          the constant range
	 */
	public void setConstantRange(Interval<Double> constantRange)
	{
	  this.constantRange = constantRange;
	}
}
