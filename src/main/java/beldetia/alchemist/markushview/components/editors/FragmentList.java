/*
 * Shows the molecules of one R-group of a FragmentModel as a single horizontal row. setrGroupId
 * picks the group and swaps in the model's list model for it. The fragment model also listens to
 * this list's selection. A popup offers add, edit and remove. Add and edit open the shared editor
 * frame with a save action that calls the model with the group id, and remove calls the model's
 * deleteSelection.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.struc.Molecule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

/**
 * The FragmentList displays the molecules stored in a FragmentModel
 */
class FragmentList extends JList implements MouseListener {
   
    /**
     * In this class these sizes are used only to size an empty list.
     */
    public static final int FRAGMENT_SPACING = 5;    
    public static final int FRAGMENT_SIZE = 100;    

    /**
     * Null until setrGroupId is called; save actions read it when Save is pressed, not when the
     * menu opens.
     */
    private Integer rGroupId;
    
    private final FragmentModel model;
    private final EditorFrame editorFrame = EditorFrame.getInstance();

    protected FragmentList( FragmentModel model ) {
        super();
        if (model == null) {
            throw new IllegalArgumentException("Model can't be null");
        }
        this.model          = model;
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        setCellRenderer(new MoleculeCellRenderer());
        // With HORIZONTAL_WRAP, one visible row lays the fragments out side by side.
        setVisibleRowCount( 1 );
        addMouseListener( this );
        // The model receives this list's selection changes.
        addListSelectionListener( model );        
    }
    
    public Integer getrGroupId() {
        return rGroupId;
    }

    public void setrGroupId( Integer rGroupId ) {
        this.rGroupId = rGroupId;
        // Each group change reloads the shown list from the model.
        updateList();
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
    } 

    @Override
    public void mousePressed( MouseEvent e ) {
        // Both press and release are checked, because platforms report the popup trigger on
        // different ones of the two.
        doPopUp(e);
    }


    @Override
    public void mouseReleased( MouseEvent e ) {
        doPopUp(e);
    }

    @Override
    public void mouseEntered( MouseEvent e ) {
    }

    @Override
    public void mouseExited( MouseEvent e ) {
    }    
    
    public void doPopUp(MouseEvent e){
       if (e.isPopupTrigger()){  
            editorFrame.setVisible(false);
            FragmentPopUp fragmentPopUp = new FragmentPopUp(e);           
            fragmentPopUp.show(this, e.getX(), e.getY());
       }
    }    

    /**
     * Popup menu for creating/editing/removing Fragment molecules
     */
    protected class FragmentPopUp extends JPopupMenu {
        JMenuItem addFragment       = new JMenuItem("Add new fragment.");
        JMenuItem editFragment      = new JMenuItem("Edit selected fragment.");
        JMenuItem removeFragment    = new JMenuItem("Remove selected fragment(s).");
        
        /**
         * The press event is kept so that the edit item can find the fragment under the original
         * click.
         */
        public FragmentPopUp(final MouseEvent mouseEvent ){
            add(addFragment);
            add(editFragment);
            add( removeFragment );
            
            removeFragment.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {                    
                    model.deleteSelection();
                }
            } );
            
            editFragment.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // locationToIndex gives the nearest cell, so a click beside the last fragment
                    // edits it; on an empty list it gives -1, which clears the selection and ends
                    // at the null check.
                    final int index = locationToIndex(mouseEvent.getPoint());
                    setSelectedIndex(index);
                    Molecule selectedValue = (Molecule)getSelectedValue();
                    // Nothing to edit in an empty list
                    if (selectedValue == null) {
                        return;
                    }
                    editorFrame.setMol(selectedValue);
                    editorFrame.setSaveAction(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The index is fixed when editing starts, while rGroupId is read at
                            // Save time.
                            model.editFragment(rGroupId, index,  editorFrame.getMol());
                            editorFrame.setVisible(false);                            
                        }
                    });
                    editorFrame.setVisible(true);
                }
            });
            addFragment.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new fragment starts from an empty molecule.
                    editorFrame.setMol( new Molecule());
                    editorFrame.setSaveAction(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The fragment is added to the group shown when Save is pressed.
                            model.addFragment(rGroupId, editorFrame.getMol());
                            editorFrame.setVisible(false);                            
                        }
                    });
                    editorFrame.setVisible(true);
                }
            });
        }
    }
    
    public void updateList() {                
        DefaultListModel listModel = model.getListModel(rGroupId);
        setModel(listModel);
        // An empty list gets a fixed 105 by 100 size (spacing 5 plus size 100), so it still has an
        // area to right-click.
        if (listModel.isEmpty()) {
            setPreferredSize(new Dimension(FRAGMENT_SPACING + FRAGMENT_SIZE, FRAGMENT_SIZE));
        } else {
            // Null restores the size that the list computes from its cells.
            setPreferredSize(null);
        }
    }

    
}
