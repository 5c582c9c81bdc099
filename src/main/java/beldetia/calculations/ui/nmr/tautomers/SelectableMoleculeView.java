package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component presenting a tautomer made selectable for various purposes. The
 * state of selection is stored in the member <i>TautomerInfo</i> object for later
 * reference.
 */
@SuppressWarnings("serial")
class SelectableMoleculeView extends JComponent {

	
	/**  
	 * Marker identifying the property for change events.
	 */
	protected static final String PROPERTY_KEY_SELECTION = "selectionChange";

	/**
	 * Component displaying the tautomer.
	 * 
	 * @see #getView()
	 */
	private MoleculeViewComponent view;
	/**
	 * The box for toggling the <i>isNeeded</i> property of the tautomer.
	 * 
	 * @see #getSelectionBox()
	 */
	private JCheckBox selectionBox;
	/**
	 * A header bar over the molecule displaying the name and the tick <i>box</i>.
	 * 
	 * @see #getHeader()
	 */
	private JPanel header;
	/**
	 * The label displaying the molecule name.
	 * 
	 * @see #getHeader()
	 */
	private JLabel headerLabel;
	/**
	 * The represented tautomer carrying information about the tautomer and its
	 * selection in the member {@link TautomerInfo#isNeeded isNeeded} flag.
	 */
	private final TautomerInfo info;

	/**
	 * Alternative background color to make the disabled (not selectable) tautomer
	 * view stand out from the other ones. (Cf. {@link #setSelectable(boolean)}.)
	 */
	private static final Color DISABLED_COLOR = new Color(0xf5, 0xf5, 0xf5);

	
    //------------------------------------------------------------------------
    //------------------------------------------------------- Instantiation ---
    //------------------------------------------------------------------------


	/**
	 * Creates the component using the specified tautomer wrapper.
	 * 
	 * @param info
	 *            the tautomer to represent.
	 */
	public SelectableMoleculeView(final TautomerInfo info) {
		setLayout(new BorderLayout());
		// getHeader and getView both read info, so it has to be assigned before the two add calls
		// below.
		this.info = info;
		add(getHeader(), BorderLayout.NORTH);
		add(getView(), BorderLayout.CENTER);
	}


    //------------------------------------------------------------------------
    //----------------------------------------------------- Public methods ---
    //------------------------------------------------------------------------


	public void setSelectable(final boolean selectable) {
		// The box and the view are switched together. A non-selectable view is painted with
		// DISABLED_COLOR, and a selectable one takes this component's current background.
		getSelectionBox().setEnabled(selectable);
		getView().setEnabled(selectable);
		getView().setBackground(selectable ? getBackground() : DISABLED_COLOR);
	}

	public void setSelected(final boolean selected) {
		// A programmatic change of the box also runs its item listener, so info and the property
		// change event are updated as if the user had clicked.
		getSelectionBox().setSelected(selected);

	}

	public boolean isSelected() {
		return getSelectionBox().isSelected();
	}

	@Override
	public void setBackground(final Color color) {
		// Kept in step with the view, which covers the centre of the component.
		super.setBackground(color);
		getView().setBackground(color);
	}


    //------------------------------------------------------------------------
    //---------------------------------------------------- Private methods ---
    //------------------------------------------------------------------------


	private JCheckBox getSelectionBox() {
		if (selectionBox == null) {
			selectionBox = new JCheckBox();
			// The box starts from the flag stored in info, not from a fixed default.
			selectionBox.setSelected(info.isNeeded());
			selectionBox.addItemListener(new ItemListener() {

				public void itemStateChanged(final ItemEvent evt) {
					info.setNeeded(selectionBox.isSelected());
					// The old value is taken as the negation of the new one, so old and new always
					// differ and the event is always delivered.
					firePropertyChange(PROPERTY_KEY_SELECTION, !selectionBox.isSelected(), selectionBox.isSelected());
				}
			});

		}
		return selectionBox;
	}

	private JPanel getHeader() {
		if (header == null) {
			header = new JPanel(new BorderLayout());
			// The header copies the view's background, so building the header also forces the view
			// to be built first.
			header.setBackground(getView().getBackground());
			header.add(getSelectionBox(), BorderLayout.EAST);
			getSelectionBox().setBackground(header.getBackground());
			headerLabel = new JLabel(info.getName());
			headerLabel.setBackground(header.getBackground());
			header.add(headerLabel, BorderLayout.CENTER);
		}
		return header;
	}

	private MoleculeViewComponent getView() {
		if (view == null) {
			view = new MoleculeViewComponent();
			view.setZoomEnabled(true);
			view.setTranslateEnabled(true);
			view.setRelativeScaleFactor(0.95);
			view.setPreferredSize(new Dimension(200, 180));
			// A tautomer whose dimension is not 2 is cleaned with dimension 2 before display. The
			// object passed is the one held by info, so any change the call makes is seen by every
			// other user of info.
			if (info.getTautomer().getDim() != 2) {
				Cleaner.clean(info.getTautomer(), 2, null);
			}
			view.setMolecule(info.getTautomer());
		}
		return view;
	}
}
