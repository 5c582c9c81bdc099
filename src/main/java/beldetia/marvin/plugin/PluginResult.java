/*
 * Collects what one calculator plugin run produced for display: texts, chart values, sub-chart
 * values, images, colors, header and warning. Flags set from the plugin class name's suffix pick
 * the chart title, view menu, percentage mode and legend labels. Values are added to the protected
 * vectors; getChartValues and getSubValues then move them into arrays and empty the vectors.
 * getTable renders those arrays as tab-separated text under the "|"-separated header.
 */
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.StringTokenizer;
import java.util.Vector;

public class PluginResult {

  private CalculatorPlugin plugin = null;

  protected Molecule mol = null;
  private String title = null;

  protected Vector vtexts = new Vector();
  private String[] chartlabels = null;
  protected Vector vchartvalues = new Vector();
  private String[] sublabels = null;
  protected Vector vsubvalues = new Vector();
  protected Vector vimages = new Vector();
  protected String header = null;
  protected String warning = null;

  private boolean chart = false;
  private Vector vcolors = new Vector();
  protected boolean pka = false;
  protected boolean logd = false;
  protected boolean logp = false;
  protected boolean hbda = false;
  protected boolean reac = false;
  protected boolean refrac = false;
  /**
   * Filled by getChartValues and kept across calls; clear does not reset it.
   */
  private double[][] chartvalues = null;
  private double[][] subvalues = null;

  protected int count = 0;
  /**
   * Counter handed out by getNextIndex.
   */
  private int index = 0;

  PluginResult(CalculatorPlugin plugin) {
    this.plugin = plugin;
    String pluginClassName = plugin.getClass().getName();
    // Matching is by suffix, so any class whose name ends with one of these strings sets the flag.
    pka = pluginClassName.endsWith("pKaPlugin");
    logd = pluginClassName.endsWith("logDPlugin");
    logp = pluginClassName.endsWith("logPPlugin");
    hbda = pluginClassName.endsWith("HBDAPlugin");
    reac = pluginClassName.endsWith("HuckelAnalysisPlugin");
    refrac = pluginClassName.endsWith("RefractivityPlugin");
  }


  public void setMol(Molecule mol) {
    this.mol = mol;
  }


  public void setTitle(String title) {
    this.title = title;
  }


  public void addColor(Color color) {
    vcolors.addElement(color);
  }


  public void clearColors() {
    vcolors.removeAllElements();
  }


  public void setWarning(String warning) {
    this.warning = warning;
  }


  public void setChartDisplay(boolean chart) {
    this.chart = chart;
  }


  /**
   * Each label is formatted through plugin.format with 3 as the second argument; these become the
   * row labels of getText's table.
   */
  public void setChartLabels(double[] labels) {
    chartlabels = format(labels);
  }

  public String getChartTitle() {
    return hbda ? "H bond donor-acceptor sites" :
      pka ? "Microspecies distribution (%)" :
      logd ? "logD" : null;
  }


  public void setSubLabels(double[] labels) {
    sublabels = format(labels);
  }


  private String[] format(double[] d) {
    String[] s = new String[d.length];
    for (int i = 0; i < d.length; i++)
      s[i] = plugin.format(d[i], 3);
    return s;
  }


  public CalculatorPlugin getPlugin() {
    return plugin;
  }


  public Molecule getMol() {
    return mol;
  }


  public Molecule getTopLeftMol() {
    // Only pKa and HBDA results supply a top-left molecule.
    return pka || hbda ? mol : null;
  }


  public String getTitle() {
    return title;
  }


  public String getSuffix() {
    return plugin.getSuffix();
  }


  public String getMolText() {
    return plugin.getMolText();
  }


  public Color[] getColors() {
    // Returns null, not an empty array, when no colors were added.
    if (vcolors.isEmpty())
      return null;

    Color[] colors = new Color[vcolors.size()];
    for (int i = 0; i < colors.length; i++)
      colors[i] = (Color)vcolors.elementAt(i);
    return colors;
  }


  public String getWarning() {
    return warning;
  }


  public String getViewMenu() {
    return pka ? "pKa Values/reset/Open Viewer/detach" :
           logd &&  !vimages.isEmpty() ? "logD at reference pH's/reset/Open Viewer/detach" : null;
  }


  public String getText() {
    // Falls back to the warning when no chart values have ever been added.
    double[][] values = getChartValues();
    if (values != null)
      return getTable(chartlabels, values);
    else
      return warning;
  }


  public String[] getTexts() {
    String[] texts = new String[vtexts.size()];
    for (int i = 0; i < texts.length; i++)
      texts[i] = (String)vtexts.elementAt(i);
    return texts;
  }


  public String getSubText() {
    double[][] values = getSubValues();
    if (values != null)
      return getTable(sublabels, values);
    else
      return null;
  }


  private String getTable(String[] labels, double[][] values) {
    // labels must not be null. When labels is not empty, header must be set too, because
    // StringTokenizer rejects null.
    if (labels.length == 0)
      return "";

    StringBuffer b = new StringBuffer();
    StringTokenizer st = new StringTokenizer(header, "|");
    boolean first = true;
    while (st.hasMoreTokens()) {
      if (!first)
        b.append("\t");
      first = false;
      b.append("  " + st.nextToken());
    }

    // Row i is a label followed by the i-th value of every series, so each series needs at least
    // labels.length values. Example: two labels and three series give two rows of four columns.
    for (int i = 0; i < labels.length; i++) {
      b.append("\n" + labels[i]);
      for (int j = 0; j < values.length; j++)
        b.append("\t" + plugin.format(values[j][i], 3));
    }

    return new String(b);
  }

  public String[] getLegendLabels() {
    if (hbda && header != null) {
      StringTokenizer st = new StringTokenizer(header, "|");
      // The first header token is skipped. Example: "A|B|C" gives legend labels {"B", "C"}, and a
      // header of one token gives null.
      int n = st.countTokens() - 1;
      if (n <= 0)
        return null;
      String[] legendlabels = new String[n];
      st.nextToken();
      for (int i = 0; i < n; i++)
        legendlabels[i] = st.nextToken();
      return legendlabels;
    }
    return null;
  }

  public String[] getChartLabels() {
    return chartlabels;
  }


  public double[][] getChartValues() {
    // Pending values move into a fresh array and the vector is emptied. Later calls with no new
    // additions return the same array again, and null before the first addition.
    if (!vchartvalues.isEmpty()) {
      int size = vchartvalues.size();
      chartvalues = new double[size][];
      for (int i = 0; i < size; i++)
        chartvalues[i] = (double[])vchartvalues.elementAt(i);
      vchartvalues.removeAllElements();
    }
    return chartvalues;
  }



  public double[][] getSubValues() {
    if (!vsubvalues.isEmpty()) {
      int size = vsubvalues.size();
      subvalues = new double[size][];
      for (int i = 0; i < size; i++)
        subvalues[i] = (double[])vsubvalues.elementAt(i);
      vsubvalues.removeAllElements();
    }
    return subvalues;
  }


  public Molecule[] getImgMols() {
    Molecule[] imgmols = null;
    // logD needs at least two images and the others at least one. The array is returned only if at
    // least one entry is non-null.
    int limit = logd ? 1 : 0;
    if (vimages.size() > limit) {
      imgmols = new Molecule[vimages.size()];
      boolean imgset = false;
      for (int i = 0; i < imgmols.length; i++) {
        imgmols[i] = (Molecule)vimages.elementAt(i);
        if (imgmols[i] != null) imgset = true;
      }
      if (!imgset) imgmols = null;
    }
    return imgmols;
  }


  public boolean isPositive() {
    return hbda;
  }


  public boolean isChartDisplay() {
    return chart;
  }


  public boolean isPercentage() {
    return pka;
  }


  public int getNextIndex() {
    // Post-increment, so the first call returns 0.
    return index++;
  }


  /**
   * The cached chart and sub arrays, the labels, the header and the warning are kept.
   */
  public void clear() {
    vtexts.removeAllElements();
    vchartvalues.removeAllElements();
    vsubvalues.removeAllElements();
    vimages.removeAllElements();
    vcolors.removeAllElements();
  }

}
