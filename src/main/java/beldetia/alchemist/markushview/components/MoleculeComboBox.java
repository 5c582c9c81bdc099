/*
 * Holds a set of Markush molecules in a combo box and makes the chosen one current for the other
 * views. When an item is selected, the hit-coloring controller is cleared and rescans that
 * molecule, and then the molecule is passed to the tree data provider and the fragment model. A
 * list field mirrors the combo model in the same order, and both change only through the two
 * setter methods. The renderer shows each molecule's name, or a numbered placeholder when the name
 * is null or empty.
 */
package beldetia.alchemist.markushview.components;

import beldetia.alchemist.markushview.components.editors.FragmentModel;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeDataProvider;
import beldetia.struc.RgMolecule;
import beldetia.util.StringUtil;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The combo box versions of the molecule tree.
 */
public class MoleculeComboBox extends JComboBox implements ItemListener {
    
    /**
     * Kept in the same order as the combo model; getMarkushMolecules returns this list itself, so
     * callers see later changes.
     */
    private final List<RgMolecule>   markushMolecules = new ArrayList<RgMolecule>();
    private final MoleculeTreeDataProvider dataProvider;
    private final FragmentModel fragmentModel;
    
    /**
     * A default controller is created in the constructor, and the setter forbids null, so
     * itemStateChanged never meets a null controller.
     */
    private HitColoringController hitColoringController;

    public MoleculeComboBox(MoleculeTreeDataProvider dataProvider, FragmentModel fragmentModel) {
        super();
        this.dataProvider   = dataProvider;
        this.fragmentModel  = fragmentModel;
        hitColoringController = new HitColoringController();
        // The box listens to its own selection changes, which drive the updates in
        // itemStateChanged.
        addItemListener(this);
        setRenderer(new BasicRenderer());
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A selection change also fires DESELECTED for the old item, which is ignored so that each
        // change is handled once; the cast assumes every item is an RgMolecule.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            RgMolecule selectedItem = (RgMolecule)getSelectedItem();
            // Clearing first keeps coloring from the previous molecule out of the new scan.
            hitColoringController.clear();
            hitColoringController.scanMolecule(selectedItem);
            dataProvider.setMarkushMolecule(selectedItem);
            fragmentModel.setMarkushMolecule(selectedItem);
        }
    }

    /**
     * Returns the molecules present in the combo box.
     */
    public List<RgMolecule> getMarkushMolecules() {
        return markushMolecules;
    }
    
    /**
     * Sets the combo box molecules, the first one will be selected.
     */
    public void setMarkushMolecules(List<RgMolecule> molecules) {
        // The caller's list is copied into the field, so later changes to that list do not reach
        // the box.
        markushMolecules.clear();
        markushMolecules.addAll(molecules);
        
        ((DefaultComboBoxModel)dataModel).removeAllElements();
        for (RgMolecule mol : molecules) {
            ((DefaultComboBoxModel)dataModel).addElement(mol);
        }
        
        // setSelectedIndex(0) throws on an empty model, so an empty input list leaves nothing
        // selected.
        if (markushMolecules.size() > 0) {
            setSelectedIndex(0);
        }        
    }
    
    /**
     * Add one example molecule.
     * This method does not set the selected item.
     */
    public void addMarkushMolecule(RgMolecule molecule) {
        markushMolecules.add(molecule);
        ((DefaultComboBoxModel)dataModel).addElement(molecule);
    }
    
    /**
     * Sets the controller object of the hit coloring.
     */
    public void setHitColoringController(HitColoringController hitColoringController) {
        // Null is rejected here so the selection handler can use the controller without a check.
        if (hitColoringController == null) {
            throw new IllegalArgumentException("HitColoringController can't be null");
        }

        this.hitColoringController = hitColoringController;
    }
 
    /**
     * Renders the molecule name, or a numbered placeholder for unnamed molecules.
     */
    protected class BasicRenderer extends BasicComboBoxRenderer {
        
        @Override
        public Component getListCellRendererComponent(JList list, 
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            // Values that are not RgMolecule keep the text set by the superclass.
            if (value instanceof RgMolecule) {
                final RgMolecule molecule = (RgMolecule)value;
                // The number comes from getIndexOf rather than the index parameter, because the
                // index is -1 when the selected item is drawn in the box itself; the third entry,
                // for example, becomes "Unnamed Molecule 3".
                if (StringUtil.isNullOrEmpty(molecule.getName())) {                    
                    final DefaultComboBoxModel model = ((DefaultComboBoxModel)list.getModel());
                    setText("Unnamed Molecule " + (model.getIndexOf(value) + 1));
                } else {
                    setText(molecule.getName());
                }
            }
            
            return this;
        }
    }    
        
}
