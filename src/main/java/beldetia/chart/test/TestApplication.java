/*
 * Shows two linked views of the same sine, cosine and sinc curves in one window: a guideline view
 * on top and a zoomable view below, each built from its own Chart. Property-change listeners on
 * each view pass its domain or range changes to the other, so moving or zooming one moves the
 * other. Toolbar buttons set one zoom type on both views, and the Print button renders both views,
 * stacked, as a single page.
 */
package beldetia.chart.test;

import beldetia.chart.dataset.DataSourceFactory;
import beldetia.chart.dataset.DifferenceDataSource;
import beldetia.chart.dataset.Function;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.chart.gui.GuidelineChartComponent.ZoomType;
import beldetia.chart.gui.ZoomableChartComponent;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public final class TestApplication implements Printable {
    
    /**
     * Each component field stays null until its getter first runs; the getter creates and
     * configures it once, then returns that same instance.
     */
    private JFrame mainFrame;
    private JToolBar toolBar;
    private GuidelineChartComponent guide;
    private ZoomableChartComponent zoomed;
    
    public static void main(String args[]) {
        
        // The guideline view gets the plain chart and the zoomable view the one with axis names
        // and value info entries; each createCharts call builds its own Function objects.
        final Chart guide = createCharts(false);
        final Chart full = createCharts(true);
        
        TestApplication app = new TestApplication(full, guide);
        app.getFrame().setVisible(true);
        
    }
    
    private TestApplication(Chart full, Chart guide) {
        // Calling getZoomed before getGuide sets the zoomed field first, which the guide's
        // listener reads directly rather than through its getter.
        getZoomed().setChart(full);
        getGuide().setChart(guide);
        Border border = BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED);
        getZoomed().setBorder(border);
        getGuide().setBorder(border);
    }
    
    private ZoomableChartComponent getZoomed() {
        if(zoomed == null){
            zoomed = new ZoomableChartComponent();
            zoomed.setType(ZoomType.ALL);
            zoomed.setMinimumDomain(.1);
            zoomed.setMinimumRange(.1);
            zoomed.getOptions().setGridlineColor(new Color(220,220,220));
            zoomed.getOptions().setDisplayLegend(true);
            // A domain change in the zoomed view replaces only the guide's domain, keeping its
            // current range, and a range change does the reverse; the cast assumes the new value
            // is an Interval.
            zoomed.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if(evt.getPropertyName().equals("domain")) {
                        getGuide().setArea((Interval)evt.getNewValue(),getGuide().getRange());
                    }
                    if(evt.getPropertyName().equals("range")) {
                        getGuide().setArea(getGuide().getDomain(), (Interval)evt.getNewValue());
                    }
                }
            });
        }
        return zoomed;
    }
    
    private GuidelineChartComponent getGuide(){
        if(guide == null){
            guide = new GuidelineChartComponent();
            guide.setType(ZoomType.ALL);
            guide.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if(evt.getPropertyName().equals("domain")) {
                        // Mirror of the zoomed listener: the guide's new domain or range becomes
                        // the zoomed view's visible one, with the other axis kept from
                        // getVisibleRange or getVisibleDomain.
                        zoomed.setVisibleArea((Interval)evt.getNewValue(),getZoomed().getVisibleRange());
                    }
                    if(evt.getPropertyName().equals("range")) {
                        zoomed.setVisibleArea(getZoomed().getVisibleDomain(),(Interval)evt.getNewValue());
                    }
                }
            });
        }
        return guide;
    }
    
    /**
     * Both views get the same zoom type so they behave alike when the user switches mode.
     */
    private void setZoomtype(ZoomType type) {
        getGuide().setType(type);
        getZoomed().setType(type);
    }
    
    private static Chart createCharts(boolean withInfo) {
        //The main container of the application
        Chart chart = new Chart();
        
        // Some Data Sources
        Function sin = new SinusFunction();
        Function cos = new CosinusFunction();
        Function sinc = new SincFunction();
        // This DifferenceDataSource entry reads the same sin and sinc objects as the named entries
        // below, is added before them, and gets no name.
        chart.add(new ChartEntry(new DifferenceDataSource(sin,sinc),false,Color.orange));
        
        
        chart.setName("Triangle functions");
        // Entries
        ChartEntry sinusEntry = new ChartEntry(sin,true,Color.red);
        ChartEntry cosinusEntry = new ChartEntry(cos,true,Color.green);
        ChartEntry sincEntry = new ChartEntry(sinc,true,Color.blue);
        
        sinusEntry.setName("Sinus Function");
        chart.add(sinusEntry);
        cosinusEntry.setName("Cosinus Function");
        chart.add(cosinusEntry);
        sincEntry.setName("Sinc Function");
        chart.add(sincEntry);
        
        // Only the chart for the zoomable view takes this branch, adding axis labels and three
        // value info entries, each coloured like the curve it reads: sin with π/2 and π, sinc with
        // 0 and 1, cos with 0 and π.
        if(withInfo) {
            chart.setAxisXName("X axis");
            chart.setAxisYName("Y axis");
            chart.add(new ChartEntry(DataSourceFactory.createValueInfoSource(Math.PI/2, Math.PI, sin),false,Color.red));
            chart.add(new ChartEntry(DataSourceFactory.createValueInfoSource(0, 1, sinc),false,Color.blue));
            chart.add(new ChartEntry(DataSourceFactory.createValueInfoSource(0, Math.PI, cos),false,Color.green));
        }
        
        return chart;
    }
    
    private JFrame getFrame(){
        if(mainFrame == null){
            mainFrame = new JFrame("Chart test component (30 functions + info)");
            mainFrame.setSize(640,480);
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            mainFrame.setLayout(new BorderLayout());
            // BorderLayout gives the guide its preferred height at the top, the zoomed view all
            // remaining space in the centre, and the toolbar the bottom edge.
            mainFrame.add(getGuide(), BorderLayout.NORTH);
            mainFrame.add(getZoomed(), BorderLayout.CENTER);
            mainFrame.add(getToolBar(), BorderLayout.SOUTH);
        }
        return mainFrame;
    }
    
    private JToolBar getToolBar() {
        if(toolBar == null){
            toolBar = new JToolBar();
            JButton zoom = new JButton("2D zoom");
            // The three zoom buttons differ only in the ZoomType they pass to setZoomtype; the
            // same local variable is reused for each button.
            zoom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setZoomtype(ZoomType.ALL);
                }
            });
            toolBar.add(zoom);
            zoom = new JButton("Vertical zoom");
            zoom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setZoomtype(ZoomType.VERTICAL);
                }
            });
            toolBar.add(zoom);
            zoom = new JButton("Horizontal zoom");
            zoom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setZoomtype(ZoomType.HORIZONTAL);
                }
            });
            toolBar.add(zoom);
            
            JButton print = new JButton("Print");
            print.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PrinterJob pj = PrinterJob.getPrinterJob();
                    pj.setPrintable(TestApplication.this);
                    // printDialog returns false when the user cancels, and then nothing is
                    // printed; a PrinterException from print is shown in an error dialog over the
                    // main frame instead of being thrown.
                    if (pj.printDialog()){
                        try{
                            pj.print();
                        }
                        catch (PrinterException ex){
                            JOptionPane.showMessageDialog(getFrame(), "Printing failed: " + ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
            toolBar.add(print);
        }
        return toolBar;
    }
    
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        // The printing system asks for pages 0, 1, ... until it gets NO_SUCH_PAGE, so returning it
        // for every index above 0 yields a one-page document.
        if (page > 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }
        
        /* User (0,0) is typically outside the imageable area, so we must
         * translate by the X and Y values in the PageFormat to avoid clipping
         */
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        
        /* Now print the window and its visible contents */
        getGuide().print(g2d);
        // Moves the origin down by the guide's on-screen height so the zoomed view prints right
        // below it, as in the window; with a guide 120 pixels tall, the zoomed view starts 120
        // units under the imageable top.
        g2d.translate(0, getGuide().getHeight());
        getZoomed().print(g2d);
        
        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }
    
}
