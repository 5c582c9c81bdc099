/*
 * Builds a bar chart for one tree-table node. The constructor takes a wrap node and a property
 * index. initChart then asks the node's graph how many values of that property fall in each of
 * intervalCount intervals between the property's min and max, and adds the chart to this
 * component. Intervals the graph reports as marked get red bars. The same class is the table cell
 * renderer: the instance from getMChartPanelCellRenderer has no chart and just returns the
 * MChartPanel stored as the cell value.
 */
package beldetia.clustering.gui;

import beldetia.clustering.MBaseNode;

import com.objectplanet.chart.BarChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Gives the opportunity to draw a bar chart
 * into a cell of treetable on the treetable panel.
 */
public class MChartPanel extends JComponent implements TableCellRenderer {

    /**
     * Number of bars; it also sets how many colors are assigned and how many labels are made.
     */
    public static final int DEFAULT_INTERVAL_COUNT = 6;

    private MWrapNode wrapNode = null;
    private int propertyNumber;
    private int intervalCount = DEFAULT_INTERVAL_COUNT;
    /**
     * A new chart is made on each initChart call, even for leaf nodes that never show it.
     */
    BarChart chart = null;

    /**
     * Used only by the renderer factory; it skips initChart, so wrapNode stays null and no chart
     * is built.
     */
    private MChartPanel() {}
    /**
     * 
     * @param wrpNode  - The wrap node to which the chart belongs.
     * @param propNumber  - propertyNumber
     */
    public MChartPanel(MWrapNode wrpNode, int propNumber) {
        wrapNode = wrpNode;
        propertyNumber = propNumber;
        initChart();
    }

    /**
     * The chart is added to this panel only for a node with children and a non-null count array;
     * otherwise the panel stays empty.
     */
    private void initChart() {
        chart = new BarChart(intervalCount);

        chart.setValueLinesOn(true);
        chart.setBarWidth(1.0);

        // creates chart only if node is not a leaf:
        if (wrapNode.getNumberOfChildren() > 0) {
            // Any exception from the graph query or chart setup is printed, and the panel is left
            // without a chart.
            try {
                MBaseNode baseNode = wrapNode.getNode();
                int[] valuesInIntervalCount = baseNode.getGraph().
                        getPropertyInIntervalCountsNodeLevel(
                        wrapNode.getPropertyKey(propertyNumber),
                        baseNode,
                        wrapNode.getPropertyMin(propertyNumber),
                        wrapNode.getPropertyMax(propertyNumber),
                        intervalCount
                        );

                // Read by interval index, in step with the counts; the color loop reads indices 0
                // to intervalCount - 1.
                boolean[] areSelectedInIntervals
                        = baseNode.getGraph().areMarkedInIntervals();

                if (valuesInIntervalCount != null) {
                    double[] values = new double[valuesInIntervalCount.length];
                    // For example, counts {2, 3, 0, 1, 0, 4} become doubles with a sum of 10.
                    double sum = 0.0;
                    for (int i = 0; i < values.length; i++) {
                        values[i] = valuesInIntervalCount[i];
                        sum += values[i];
                    }

                    // The default color is read before the loop because the loop also overwrites
                    // sample color 0.
                    Color c = chart.getSampleColor(0);
                    // puts red bars on the place of
                    // the selected molecules' values.
                    for (int j = 0; j < intervalCount; j++) {
                        if (areSelectedInIntervals[j]) {
                            chart.setSampleColor(j, Color.red);
                        } else {
                            chart.setSampleColor(j, c);
                        }
                    }
                    // The value axis runs from 0 to the total count, so with a sum of 10 a bar of
                    // 4 reaches 40 percent of the height.
                    chart.setRange(0, sum);
                    chart.setSampleValues(0, values);
                    chart.setBarLabelsOn(true);
                    chart.setMultiColorOn(true);
                    // Only the first and last bars get labels, showing the formatted min and max;
                    // the rest stay blank.
                    String[] labels = new String[intervalCount];
                    Arrays.fill(labels, "");

                    labels[0] = MTreeTableModel
                            .format(wrapNode.getPropertyMin(propertyNumber));
                    labels[labels.length - 1] = MTreeTableModel
                            .format(wrapNode.getPropertyMax(propertyNumber));
                    chart.setBarLabels(labels);

                    // BorderLayout center lets the chart fill the whole cell.
                    this.setLayout(new BorderLayout());
                    this.add("Center", chart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static MChartPanel getMChartPanelCellRenderer() {
        return new MChartPanel();
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value must itself be an MChartPanel, or the cast throws ClassCastException.
        return (MChartPanel) value;
    }
}
