/*
 * Builds a Swing window that shows one calculator plugin result as text, molecule images and, when
 * asked for, a chart. init reads the PluginResult, builds the menus and picks a layout: a molecule
 * grid, a molecule or sub-text pane above the text, or text alone. When a chart is shown, the
 * layout becomes the left side of a horizontal split next to a chart loaded as a MarvinModule, and
 * init then packs the frame. showView uses the frame built by init, so it must come after it.
 * Chart series selections reach itemStateChanged, which swaps the molecule in viewPanel; reset
 * restores the first view, and windowClosing removes the listeners and disposes the frame.
 */
package beldetia.marvin.plugin.gui.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.CalculatorPluginManager;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginResult;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * One instance is the listener for every widget it creates, so each callback tells its sources
 * apart by component name or by comparing against the fields below.
 */
public class ResultView implements beldetia.marvin.plugin.gui.ResultView,
								   WindowListener, ActionListener, MouseListener,
								   CaretListener, ItemListener {

	private static int IMG_SIZE = 100;

	/**
	 * Cast from the Component given to init; it is the load context for modules, the target of
	 * error callbacks and the anchor for positioning the window.
	 */
	private MolPanel parent = null;
	private JFrame frame = null;
	/**
	 * spane is the root placed in the frame; tpane is the text and molecule side, which
	 * getChartPanel puts to the left of the chart, so tpane must be set before the chart step.
	 */
	private JComponent spane = null;
	private JComponent tpane = null;
	private JTextArea textArea = null;
	/**
	 * The upper pane of the vertical split holds a single child that select and reset swap between
	 * subtextArea and viewPanel.
	 */
	private JTextArea subtextArea = null;
	private JPanel subdataArea = null
	;
	private JMenuItem copymi = null;
	private JMenuItem popupcopymi = null;
	private JMenuItem resetmi = null;
	private JPopupMenu popup = null;
	private JMenuItem detachmi = null;

	/**
	 * Copy of the image molecules, indexed by chart series so itemStateChanged can pick one by
	 * series index.
	 */
	private Molecule viewMols[] = null;
	/**
	 * Non-null only after the chart module loaded; cleared on close so the listener is removed
	 * only once.
	 */
	private MarvinModule chart = null;
	private ViewPanel viewPanel = null;
	/**
	 * The molecule first shown in viewPanel, which reset restores after a chart selection replaced
	 * it.
	 */
	private Molecule viewMol = null;

	public void init( Component parent, PluginResult pr) {
		this.parent = (MolPanel)parent;
		frame = new JFrame();
		popup = new JPopupMenu();

		JMenuBar menubar = new JMenuBar();
		JMenu menu;

		menubar.add( menu = new JMenu("File"));
		// Tokens alternate between a shown label and a name that actionPerformed matches; an odd
		// token count would make nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer( "Write to Console/wrcon/Close/close", "/");
		while ( st.hasMoreTokens()) {
			JMenuItem mi;

			menu.add( mi = new JMenuItem( st.nextToken()));
			String name = st.nextToken();
			mi.setName( name);
			mi.addActionListener( this);
		}

		menubar.add( menu = new JMenu("Edit"));
		st = new StringTokenizer( "Copy/copy/Select All/selall", "/");
		while ( st.hasMoreTokens()) {
			String item = st.nextToken();
			JMenuItem mi, pmi;

			menu.add( mi = new JMenuItem( item));
			// Each Edit item is mirrored in the popup under a "popup"-prefixed name, so
			// actionPerformed acts on the popup's invoker instead of the main text area.
			popup.add( pmi = new JMenuItem( item));
			String name = st.nextToken();
			mi.setName( name);
			pmi.setName( "popup" + name);
			// Copy starts disabled; caretUpdate enables it once some text is selected.
			if ( name.equals( "copy")) {
				copymi = mi;
				popupcopymi = pmi;
				mi.setEnabled( false);
				pmi.setEnabled( false);
			}
			mi.addActionListener( this);
			pmi.addActionListener( this);
		}

		String viewmenu = pr.getViewMenu();
		String subtext = pr.getSubText();
		// The plugin's view menu string uses the same label/name pairs; only the names "reset" and
		// "detach" get extra handling.
		if ( viewmenu != null) {
			menubar.add( menu = new JMenu( "View"));
			st = new StringTokenizer( viewmenu, "/");
			while ( st.hasMoreTokens()) {
				JMenuItem mi;

				menu.add( mi = new JMenuItem( st.nextToken()));
				String name = st.nextToken();
				mi.setName( name);
				if ( name.equals( "reset")) {
					resetmi = mi;
					mi.setEnabled( false);
				} else if ( name.equals( "detach")) {
					detachmi = mi;
					// With sub-text the upper pane starts out showing text, so detach stays off
					// until select puts viewPanel there.
					mi.setEnabled( subtext==null);
				}
				mi.addActionListener( this);
			}
		}

		frame.addWindowListener( this);

		boolean multiview = false;

		JPanel dataArea = new JPanel();
		dataArea.setLayout( new BorderLayout());

		JPanel imgbuttonArea = null;

		String title = pr.getTitle();
		double[][] chartvalues = pr.getChartValues();
		String[] chartlabels = pr.getChartLabels();
		String[] legendlabels = pr.getLegendLabels();
		boolean chartdisplay = ( pr.isChartDisplay() && chartvalues != null);
		boolean percentage = pr.isPercentage();
		Molecule[] imgmols = pr.getImgMols();
		Molecule mol = pr.getTopLeftMol();
		String[] texts = pr.getTexts();
		String suffix = pr.getSuffix();
		// A blank suffix counts as absent, so no empty line gets appended below molecule labels.
		if ( suffix != null && suffix.trim().length() == 0) {
			suffix = null;
		}

		// With a warning, no images and no upper pane are built; only the text and a possible
		// chart remain.
		String warning = pr.getWarning();
		if ( warning == null) {
			// Images appear here only without a chart; with a chart they become legend images in
			// getChartPanel instead.
			if ( ! chartdisplay && imgmols != null) {
				imgbuttonArea = new JPanel();
				// With chart values but no chart, the images form a row of 50-pixel thumbnails
				// labelled 1, 2, 3 above the text; otherwise one stacked panel fills Center and
				// replaces the text.
				if ( chartvalues != null) {
					imgbuttonArea.setLayout( new GridLayout( 1, imgmols.length));
					for ( int i = 0; i < imgmols.length; i++) {
						ViewPanel vp = createViewPanel( imgmols[i], null, null, 50);
						vp.setT( 0, "" + ( i+1));
						imgbuttonArea.add( vp);
					}
					dataArea.add( imgbuttonArea, "North");
				} else {
					// Cleared so the molecule grid is not repeated in a separate upper pane.
					mol = null;
					imgbuttonArea.setLayout( new GridLayout( 1, 1));
					ViewPanel vp = createViewPanel( imgmols, texts, suffix, 200);
					imgbuttonArea.add( vp);
					dataArea.add( imgbuttonArea, "Center");
					multiview = true;
				}
			}

			if ( subtext != null) {
				subdataArea = new JPanel();
				subdataArea.setLayout( new GridLayout( 1, 1));

				// getDim sizes the area from the text: height becomes rows, width becomes columns.
				Dimension dim = CalculatorPluginManager.getDim( subtext);
				subtextArea = new JTextArea( subtext,  dim.height, dim.width);

				subdataArea.add( subtextArea);
				subtextArea.setEditable( false);
				subtextArea.setFont( new Font( "Courier", Font.BOLD, 12));
				subtextArea.addMouseListener( this);
				subtextArea.addCaretListener( this);
				subtextArea.setCaretPosition( 0);

				// Built from the first image but not added; select swaps it in when a chart series
				// is chosen.
				if ( imgmols != null) {
					viewPanel = createViewPanel( imgmols[0], null, null, 200);
				}
			} else if ( mol != null) {
				subdataArea = new JPanel();
				subdataArea.setLayout( new GridLayout( 1, 1));
				viewMol = mol;
				viewPanel = createViewPanel( mol, texts, suffix, 200);
				subdataArea.add( viewPanel);
			}
		}

		// The menu bar is attached only when a text area exists, so a multiview or text-less
		// window has no menus.
		if ( ! multiview) {
			String text = pr.getText();
			if ( text != null) {
				textArea = createTextArea( text);
				textArea.addMouseListener( this);
				dataArea.add( textArea, "Center");
				frame.setJMenuBar( menubar);
			}
		}

		spane = tpane = null;
		if ( subdataArea != null) {
			JScrollPane sp = createScrollPane( subdataArea);
			// Images or legend labels get a larger minimum upper pane than plain molecules or
			// sub-text.
			if ( imgmols != null || legendlabels != null) {
				sp.setMinimumSize( new Dimension( 240, 320));
			} else {
				if ( subtextArea != null) {
					sp.setMinimumSize( new Dimension( 160, 100));
				} else {
					sp.setMinimumSize( new Dimension( 160, 160));
				}
			}
			JSplitPane splitpane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, true,
				sp, createScrollPane( dataArea));
			splitpane.setOneTouchExpandable( true);
			tpane = splitpane;
		} else {
			if ( multiview) {
				tpane = dataArea;
			} else {
				tpane = createScrollPane( dataArea);
			}
		}

		// getChartPanel returns null if the chart module cannot load, and spane then falls back to
		// tpane.
		if ( chartdisplay && chartvalues != null) {
			Color[] colors = pr.getColors();
			boolean positive = pr.isPositive();
			String charttitle = pr.getChartTitle();
			spane = getChartPanel( charttitle, chartlabels, chartvalues,
				imgmols, legendlabels, colors, percentage, positive);
		}

		if ( spane == null) {
			spane = tpane;
		}

		frame.getContentPane().setLayout( new BorderLayout());
		frame.getContentPane().add( spane, "Center");

		// Kept in image order, matching the chart series indexes used by itemStateChanged.
		if ( imgmols != null) {
			viewMols = new Molecule[imgmols.length];
			System.arraycopy( imgmols, 0, viewMols, 0, imgmols.length);
		}

		// Sizing example with a chart: tpane 200x400 and spane 700x250 give a width of
		// max(200+580, 700)=780 and a height of max(400, 250)+30=430. The result is then clamped
		// to a width of at least 130 and a height of at most 600.
		Dimension dims = spane.getPreferredSize();

		if ( tpane != null) {
			Dimension dimt = tpane.getPreferredSize();
			if ( chart != null) {
				dims.width = Math.max( dimt.width + 580, dims.width);
			}
			dims.height = Math.max( dimt.height, dims.height) + 30;
		}
		dims.width = Math.max( 130, dims.width);
		dims.height =  Math.min( 600, dims.height);
		spane.setPreferredSize( dims);
		frame.setTitle( title);
		frame.pack();
	}

	/**
	 * Lays the molecules out in one column with one row each; the dimension comes from the first
	 * molecule, or 2 when the array is empty. texts is indexed per molecule, so it must be at
	 * least as long as mols, and the suffix is appended to each label on a new line.
	 */
	private ViewPanel createViewPanel( Molecule[] mols, String[] texts, String suffix, int size) {
		int dim = mols.length > 0 ? mols[0].getDim() : 2;
		Color bg = Color.white;
		ViewPanel vp = new ViewPanel( null, dim, null);
		Properties viewProps = new Properties();
		fillViewProps( viewProps);
		if ( texts != null) {
			// Adding ":T:12b" to the param string reserves a label area, which is needed only when
			// texts are given.
			viewProps.put( "param", ":M:" + size + ":" + size + ":T:12b");
		} else {
			viewProps.put( "param", ":M:" + size + ":" + size);
		}
		viewProps.put( "rows", "" + mols.length);
		viewProps.put( "cols", "1");
		vp.setProperties( viewProps);
		vp.setBorderWidth( 3);
		vp.setBackground( bg);
		vp.setMolbg( bg);
		vp.setEditable( 0);
		for ( int i = 0; i < mols.length; i++) {
			if ( texts != null) {
				String text = suffix != null ? texts[i] + "\n" + suffix :  texts[i];
				vp.setT( i, text);
			}
			// The second argument is the cell index, so molecule i lands in row i.
			vp.molLoaded( new Molecule[] { mols[i]}, i);
		}
		return vp;
	}

	/**
	 * Shows one molecule in a single cell, changing a 3D molecule to 2D in place on the passed
	 * object. All texts are joined into one label; for example {"a","b"} with suffix "s" gives
	 * "a\nb\ns".
	 */
	private ViewPanel createViewPanel( Molecule mol, String[] texts, String suffix, int size) {
		if ( mol.getDim() == 3) {
			mol.setDim( 2);
		}
		Color bg = Color.white;
		ViewPanel vp = new ViewPanel( null, 2, null);
		Properties viewProps = new Properties();
		fillViewProps( viewProps);
		if ( texts != null) {
			viewProps.put( "param", ":M:" + size + ":" + size + ":T:12b");
		} else {
			viewProps.put( "param", ":M:" + size + ":" + size);
		}
		viewProps.put( "rows", "1");
		viewProps.put( "cols", "1");
		vp.setProperties( viewProps);
		vp.setBorderWidth( 1);
		vp.setBackground( bg);
		vp.setMolbg( bg);
		vp.setEditable( 0);
		vp.molLoaded( new Molecule[] { mol}, 0L);
		if ( texts != null) {
			String text = "";
			for ( int i = 0; i < texts.length; i++) {
				if ( i > 0) text += "\n";
				text += texts[i];
			}
			if ( suffix != null) {
				text += "\n" + suffix;
			}
			vp.setT( 0, text);
		}
		return vp;
	}

	/**
	 * Shared by both createViewPanel overloads; the layout string is passed through unchanged, and
	 * every background is set to white.
	 */
	public void fillViewProps( Properties viewProps) {
		String bg = "#ffffff";
		viewProps.put( "layout", ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:n:0:1");
		viewProps.put( "extrabonds", "arom,wedge");
		viewProps.put( "molbg", bg);
		viewProps.put( "viewmolbg2d", bg);
		viewProps.put( "viewmolbg3d", bg);
	}

	/**
	 * The caret listener drives enabling of the copy items, and placing the caret at 0 starts the
	 * view at the top.
	 */
	private JTextArea createTextArea( String text) {
		Dimension dim = CalculatorPluginManager.getDim( text);
		JTextArea ta = new JTextArea( text,  dim.height, dim.width);
		ta.setEditable( false);
		ta.setFont( new Font( "Courier", Font.PLAIN, 12));
		ta.addCaretListener( this);
		ta.setCaretPosition( 0);
		return ta;
	}

	/**
	 * Replaces the molecule in cell 0 of viewPanel.
	 */
	private void setViewMol( Molecule mol) {
		viewPanel.molLoaded( new Molecule[] { mol}, 0L);
	}

	/**
	 * Each chart command is an Object array holding a method name and one argument, sent through
	 * modfunc. If loading fails, the error goes to the parent callback or to stderr and null is
	 * returned.
	 */
	private JComponent getChartPanel( String title, String[] labels, double[][] values,
			Molecule[] imgmols, String[] legendlabels, Color[] colors,
			boolean percentage, boolean positive) {
		chart = (MarvinModule)MarvinModule.load( "MChart", parent);
		if ( chart == null) {
			if ( parent instanceof CallbackIface) {
				parent.callback( "error", new Object[]{
					new PluginException( "Could not load com.objectplanet.chart.Chart."),
					"Could not load chart.jar."});
			} else {
				System.err.println( "Could not load chart.jar.");
			}
			return null;
		}

		if ( colors != null) {
			chart.modfunc( new Object[] { "setSeriesColors", colors});
		}

		chart.modfunc( new Object[]{ "setTitle", title});
		chart.modfunc( new Object[]{ "setSampleLabels", labels});
		chart.modfunc( new Object[]{ "setSampleValues", values});
		// A percentage chart gets the range 0 to 100; otherwise the infinite bounds are handed to
		// the chart module as they are.
		chart.modfunc( new Object[]{ "setRange", ( percentage ?
			new double[] { 0, 100} :
				(positive ?
					new double[] { 0, Double.NEGATIVE_INFINITY } :
					new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY } ) )});
		// Legend labels take precedence over legend images.
		if ( legendlabels != null) {
			chart.modfunc( new Object[]{ "setLegendLabels", legendlabels});
		} else if ( imgmols != null) {
			chart.modfunc( new Object[]{ "setLegendImages", imgmols});
		}
		if ( percentage) {
			chart.modfunc( new Object[]{ "setRangeDecimalCount", new Integer( 0)});
		}
		// Registers this so that series selection events arrive at itemStateChanged.
		chart.modfunc( new Object[]{ "addItemListener", this});

		Component chartComp;
		chartComp = (Component)chart.modfunc( new Object[]{ "getChartComponent",
			null});
		JPanel cpane = new JPanel();
		cpane.setLayout( new BorderLayout());
		cpane.add( chartComp, "Center");

		// Reads tpane, so init must assign tpane before calling this method.
		if ( imgmols != null || legendlabels != null) {
			tpane.setMinimumSize( new Dimension( 250, 250));
			tpane.setPreferredSize( new Dimension( 250, 600));
		} else {
			tpane.setMinimumSize( new Dimension( 140, 250));
		}

		cpane.setMinimumSize( new Dimension( 250, 250));
		cpane.setPreferredSize( new Dimension( 700, 250));

		JSplitPane splitpane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, tpane,
			cpane);
		splitpane.setOneTouchExpandable( true);
		return splitpane;
	}

	/**
	 * The right empty border is the vertical scrollbar's width plus 10, keeping the content clear
	 * of the scrollbar.
	 */
	private JScrollPane createScrollPane( JComponent comp) {
		comp.setBackground( Color.white);
		JScrollPane sp = new JScrollPane( comp);
		int scrollbarwidth = sp.getVerticalScrollBar().getMaximumSize().width;
		comp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, scrollbarwidth + 10));
		return sp;
	}

	public void showView( int index) {
		try {
			// looked up reflectively, failures are ignored
			Method m;
			m = Class.forName( "javax.swing.JDialog").getMethod( "setLocationRelativeTo", new Class[] {
				Class.forName( "java.awt.Component")});
			m.invoke( frame, new Object[] { parent});
		} catch( Exception ex) {
		}
		// Each higher index shifts the window 30 pixels down and right; index 2 moves it by 60,60,
		// so stacked result windows stay apart.
		if ( index > 0) {
			Point point = frame.getLocation();
			frame.setLocation( point.x + index*30, point.y + index*30);
		}
		frame.show();
	}

	public void windowOpened(WindowEvent e) {}

	/**
	 * Also called by the Close menu with a null event, so the event is not used. It removes the
	 * listeners that init and getChartPanel registered before disposing the frame.
	 */
	public void windowClosing(WindowEvent e) {
		if ( chart != null) {
			chart.modfunc( new Object[]{ "removeItemListener", this});
			chart = null;
		}
		if ( textArea != null) {
			textArea.removeCaretListener( this);
			textArea.removeMouseListener( this);
		}
		if ( subtextArea != null) {
			subtextArea.removeCaretListener( this);
			subtextArea.removeMouseListener( this);
		}

		frame.setVisible(false);

		frame.dispose();
	}

	public void windowClosed(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	/**
	 * A press while the popup is open only closes it; the press and release handlers both check
	 * the popup trigger because platforms raise it on different events.
	 */
	public void mousePressed(MouseEvent e) {
		if ( popup.isVisible()) {
			popup.setVisible( false);
		} else if ( e.isPopupTrigger()) {
			popup.show( e.getComponent(), e.getX(), e.getY());
		}
	}

	public void mouseReleased(MouseEvent e) {
		 if ( e.isPopupTrigger()) {
			popup.show( e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Dispatches on the component name set in init; names that no branch matches are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object t =  e.getSource();
		if ( t instanceof JMenuItem) {
			String name = ((JComponent)t).getName();
			if ( name != null) {
				if ( name.equals( "wrcon")) {
					if ( subtextArea != null) {
						System.out.println( subtextArea.getText());
					}
					if ( textArea != null) {
						System.out.println( textArea.getText());
					}
				} else if ( name.equals( "close")) {
					windowClosing( null);
				} else if ( name.equals( "copy")) {
					// Copies from the main text area if it has a selection, otherwise from the
					// sub-text area.
					copy( textArea != null && textArea.getSelectedText() != null ? textArea : subtextArea);
				} else if ( name.equals( "popupcopy")) {
					// Only the text areas register this mouse listener, so the popup invoker is
					// always a JTextArea.
					copy( (JTextArea)popup.getInvoker());
				} else if ( name.equals( "selall")) {
					// The menu Select All targets only the main text area and does nothing when it
					// is absent.
					selall( textArea);
				} else if ( name.equals( "popupselall")) {
					selall( (JTextArea)popup.getInvoker());
				} else if ( name.equals( "reset")) {
					reset();
				} else if ( name.equals( "detach")) {
					detach( 1);
				}
			}
		}
	}

	/**
	 * Loads the selection module and sends it the "copy" command with five arguments: the selected
	 * text plus a newline, the parent's debug level, the parent, and two nulls.
	 */
	private void copy( JTextArea ta) {
		CallbackIface msel = (CallbackIface)MarvinModule.load( "common.swing.MolSelectionSmi", parent);
		Object[] args = new Object[5];
		try{
			String selection = "";
			if ( ta != null) {
				selection += ta.getSelectedText() + "\n";
			}
			args[0] = selection;
			args[1] = new Integer( parent.getDebug());
			args[2] = parent;
			args[3] = null;
			args[4] = null;
		} catch( Exception ex) {
			ex.printStackTrace();
		}
		msel.callback( "copy", args);
	}

	private void selall( JTextArea ta) {
		if ( ta != null) {
			ta.requestFocus();
			ta.setSelectionStart( 0);
			ta.setSelectionEnd( ta.getText().length());
		}
	}

	/**
	 * A selection exists when dot and mark differ; both copy items follow whichever text area
	 * moved its caret.
	 */
	public void caretUpdate( CaretEvent ev) {
		boolean enable = ev.getDot() != ev.getMark();
		copymi.setEnabled( enable);
		popupcopymi.setEnabled( enable);
	}

	/**
	 * Ignored when no images exist; otherwise the chart item is mapped to a series index, where
	 * SELECTED shows that molecule and any other state change calls reset.
	 */
	public void itemStateChanged( ItemEvent e) {
		if ( viewMols == null) return;

		Object item = e.getItem();
		int state = e.getStateChange();
		int index = ((Integer) chart.modfunc( new Object[] { "getSeries", item})).intValue();
		if ( state == ItemEvent.SELECTED) {
			select( index);
		} else {
			reset();
		}
	}

	private void select( int index) {
		// Calls detach with mode 0 before the swap; the revalidate and repaint calls are needed
		// because the children change at runtime.
		detach( 0);
		if ( subdataArea.getComponent( 0) != viewPanel) {
			subdataArea.removeAll();
			subdataArea.add( viewPanel);
			subdataArea.revalidate();
			subdataArea.repaint();
			detachmi.setEnabled( true);
		}
		setViewMol( viewMols[index]);
		resetmi.setEnabled( true);
	}

	/**
	 * Restores the first molecule, or swaps the sub-text back in and turns detach off; reset then
	 * stays disabled until the next select.
	 */
	private void reset() {
		detach( 0);
		if ( viewMol != null) {
			setViewMol( viewMol);
		} else if ( subtextArea != null) {
			if ( subdataArea.getComponent( 0) != subtextArea) {
				subdataArea.removeAll();
				subdataArea.add( subtextArea);
				subdataArea.revalidate();
				subdataArea.repaint();
				detachmi.setEnabled( false);
			}
		}
		resetmi.setEnabled( false);
	}

	/**
	 * The menu passes mode 1, while select and reset pass 0; the finally block ends the hourglass
	 * even if setWinmode throws.
	 */
	private void detach( int mode) {
		viewPanel.beginHourglass();
		try {
			viewPanel.setWinmode( mode, 0);
		} finally {
			viewPanel.endHourglass();
		}
	}
}
