/*
 * Embeddable panel with a Markush EditorComponent in the centre and a horizontal row of seven
 * 32-pixel icon buttons above it. Four toggle buttons flip viewer options (fragment auto-sizing,
 * scaffold display, nesting view, molecules in the tree). Two plain buttons collapse and expand
 * the tree, and one opens help. Each button listener reaches the viewer through getMarkushViewer
 * at click time. The setMolecule overloads pass molecules straight to the viewer.
 */
package beldetia.alchemist.markushview;

import beldetia.alchemist.markushview.actions.ShowHelpAction;
import beldetia.alchemist.markushview.components.EditorComponent;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The only public constructor passes false, so any other EditorComponent flag can be chosen only
 * inside this class.
 */
public final class CompactMarkushViewer extends JPanel {

	private static final long serialVersionUID = 7195022463289257330L;

	/** Component for displaying Markush nodes. */
	private EditorComponent markushViewer;

	/**
	 * A toggle button keeps its own selected state, seeded when it is built, while its listener
	 * flips the viewer's flag. The two stay in step only while nothing else changes that flag.
	 */
	private JToggleButton autoSizeFragmentsButton;
	private JToggleButton alwaysShowScaffoldButton;
	private JToggleButton nestingViewButton;
	private JToggleButton molsInTreeButton;
	private JButton collapseTreeButton;
	private JButton expandTreeButton;
	private JButton helpButton;

	/**
	 * Created lazily by getTools; lays the buttons out left to right with BoxLayout.
	 */
	private JPanel tools;

	private static final String MARKUSH_VIEWER_AUTOSIZE_FRAGMENTS =    
		"/beldetia/alchemist/images/toolbar/autoresizefragments.gif";
	private static final String MARKUSH_VIEWER_AUTOSHOW_SCAFFOLD =     
		"/beldetia/alchemist/images/toolbar/alwaysshowscaffold.gif";
	private static final String MARKUSH_VIEWER_SHOW_NESTING_VIEW =     
		"/beldetia/alchemist/images/toolbar/linear_24.png";
	private static final String MARKUSH_VIEWER_SHOW_MOLECULES_IN_TREE =
		"/beldetia/alchemist/images/toolbar/nodepic_24.png";
	private static final String MARKUSH_VIEWER_COLLAPSE_TREE =         
		"/beldetia/alchemist/images/toolbar/collapseall.png";
	private static final String MARKUSH_VIEWER_EXPAND_TREE =           
		"/beldetia/alchemist/images/toolbar/expandall.png";
	private static final String MARKUSH_VIEWER_HELP =                  
		"/beldetia/alchemist/images/help24.png";

	/**
	 * The boolean goes unchanged to the EditorComponent constructor, where its meaning is defined.
	 */
	public CompactMarkushViewer() {
		this(false);
	}

	private CompactMarkushViewer(boolean editorBehaviour) {
		createToolBar();
		setLayout(new BorderLayout());
		// This replaces any viewer that getMarkushViewer created lazily during createToolBar.
		// Listeners look the viewer up when clicked, so they act on this one.
		markushViewer = new EditorComponent(editorBehaviour);
		add(getMarkushViewer(), BorderLayout.CENTER);
		add(getTools(), BorderLayout.NORTH);
	}
	
	/**
	 * Creates buttons for the toolbar.
	 */
	private void createToolBar() {
		// The second argument is the initial selected state, read from whatever viewer
		// getMarkushViewer returns at this moment.
		autoSizeFragmentsButton = new JToggleButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_AUTOSIZE_FRAGMENTS),
				getMarkushViewer().isAutosizeFragments()
				);

		alwaysShowScaffoldButton = new JToggleButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_AUTOSHOW_SCAFFOLD),
				getMarkushViewer().isAlwaysShowScaffold()
				);

		nestingViewButton = new JToggleButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_SHOW_NESTING_VIEW),
				getMarkushViewer().isNestingViewVisible()
				);

		molsInTreeButton = new JToggleButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_SHOW_MOLECULES_IN_TREE),
				getMarkushViewer().isNodeMoleculeVisible()
				);

		collapseTreeButton = new JButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_COLLAPSE_TREE));

		expandTreeButton = new JButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_EXPAND_TREE));

		helpButton = new JButton(
				AlchemistIconFactory.getIcon(MARKUSH_VIEWER_HELP));

		// Listeners, sizes, tooltips and panel insertion all touch the seven buttons, so each of
		// them must already be built above.
		addActions();
		setSizes();
		setToolTips();
		addButtons();		
	}

	/**Sets the same button size for all toolbar buttons.*/
	private void setSizes() {
		setButtonSize(autoSizeFragmentsButton);
		setButtonSize(alwaysShowScaffoldButton);
		setButtonSize(nestingViewButton);
		setButtonSize(molsInTreeButton);
		setButtonSize(collapseTreeButton);
		setButtonSize(expandTreeButton);
		setButtonSize(helpButton);
	}

	/*
	 * Add actions to buttons.
	 */
	private void addActions() {
		// auto size fragments button
		autoSizeFragmentsButton.addActionListener(new ActionListener() {
			// The new value is the negation of the viewer's flag, not the button's selected state.
			public void actionPerformed(ActionEvent e) {				
				getMarkushViewer().setAutosizeFragments(
						!getMarkushViewer().isAutosizeFragments()
						);
			}
		});
		// always show scaffold button
		alwaysShowScaffoldButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getMarkushViewer().setAlwaysShowScaffold(
						!getMarkushViewer().isAlwaysShowScaffold()
						);				
			}
		});
		// show nesting view button		
		nestingViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getMarkushViewer().setNestingViewVisible(
						!getMarkushViewer().isNestingViewVisible()
						);	
			}
		});
		// show molecule in the tree button
		molsInTreeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getMarkushViewer().setNodeMoleculeVisible(
						!getMarkushViewer().isNodeMoleculeVisible()
						);	
			}
		});
		// collapse all nodes in the tree button
		collapseTreeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getMarkushViewer().collapseTree();
			}
		});
		// expand all nodes in the tree button
		expandTreeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getMarkushViewer().expandTree();
			}
		});
		// help button
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShowHelpAction.showHelp();
			}
		});
	}

	/**
	 * Returns the <code>EditorComponent</code> of this container.
	 * @return editor component
	 */
	public EditorComponent getMarkushViewer() {
		// Lazy creation uses the no-argument EditorComponent constructor, unlike this class's
		// constructor, which passes a flag.
		if (markushViewer == null) {
			markushViewer = new EditorComponent();
		}
		return markushViewer;
	}

	/**
	 * Setting minimum, maximum and preferred size all to 32 by 32 keeps BoxLayout from stretching
	 * or shrinking the button; setSize applies the same value at once.
	 */
	private void setButtonSize(JComponent comp) {
		comp.setMinimumSize(new Dimension(32, 32));
		comp.setMaximumSize(comp.getMinimumSize());
		comp.setPreferredSize(comp.getMinimumSize());		
		comp.setSize(comp.getMinimumSize());
	}
	
	private JPanel getTools() {
		if (tools == null) {
			tools = new JPanel();
			tools.setLayout(new BoxLayout(tools, BoxLayout.X_AXIS));
		}
		return tools;
	}
	
	/**
	 * Both overloads forward to the viewer: this one takes a whole list, the other a single
	 * molecule.
	 */
	public void setMolecule(List<Molecule> molecules) {
		getMarkushViewer().setMolecules(molecules);
	}
	
	public void setMolecule(Molecule molecule) {
		getMarkushViewer().setMolecule(molecule);
	}

	private void setToolTips() {
		autoSizeFragmentsButton.setToolTipText("Auto size Fragments.");
		alwaysShowScaffoldButton.setToolTipText("Always display Scaffold in Fragments.");
		nestingViewButton.setToolTipText("Show preview/nesting view.");
		molsInTreeButton.setToolTipText("Display Molecules in tree.");
		collapseTreeButton.setToolTipText("Collapse molecule tree.");
		expandTreeButton.setToolTipText("Expand all calculated nodes.");
		helpButton.setToolTipText("Show help.");
	}

	/** Add buttons to toolbar. */
	private void addButtons(){
		// The buttons appear left to right in the order they are added here.
		getTools().add(autoSizeFragmentsButton);
		getTools().add(alwaysShowScaffoldButton);
		getTools().add(nestingViewButton);
		getTools().add(molsInTreeButton);
		getTools().add(collapseTreeButton);
		getTools().add(expandTreeButton);
		getTools().add(helpButton);
	}
	
}
