/*
 * Shows the scaffold of a fragment model and lets the user edit it. The constructor registers the
 * pane as a model listener and as its own mouse listener. The model's MARKUSH_CHANGED events, and
 * R_GROUP_CHANGED events for the scaffold id, reload the scaffold and repaint. A popup trigger
 * opens a menu whose item loads the scaffold into the shared editor frame. On Save, the drawn
 * molecule is passed to the model's editScaffold.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.alchemist.markushview.components.viewers.ScaffoldViewPane;
import beldetia.marvin.MolPrinter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * EditableScaffoldViewPane allows the user editing of the Scaffold molecule.
 */
public class EditableScaffoldViewPane extends ScaffoldViewPane implements FragmentModelListener, MouseListener {

    /**
     * This is the same frame used by the other editors, so opening it here replaces their save
     * action.
     */
    EditorFrame editorFrame = EditorFrame.getInstance();

    FragmentModel model;

    MolPrinter printer;

    public EditableScaffoldViewPane (FragmentModel model, HitColoringController hitColoringController) {
        super( hitColoringController );
        this.model = model;
        printer = new MolPrinter();
        // Registration happens in the constructor, so the pane receives model events from the
        // start.
        model.addFragmentModelListener( this );
        this.addMouseListener( this );
    }

    /**
     * Refreshes the scaffold on content changes (type 0) and on scaffold edits (type 1).
     */
    @Override
    public void modelChanged( FragmentModelEvent e ) {
        int type = e.getType();
        int rGroupId = e.getRGroupId();
        if (type == FragmentModelEvent.MARKUSH_CHANGED) {
            scaffold = model.getScaffold();
            repaint();
        } else if (type == FragmentModelEvent.R_GROUP_CHANGED && rGroupId == NOT_AN_RGROUP.intValue()) {
            scaffold = model.getScaffold();
            repaint();
        }
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
    }

    @Override
    public void mousePressed( MouseEvent e ) {
        // Press and release both check for the popup trigger, because platforms report it on
        // different ones of the two.
        doPopUp( e );
    }


    @Override
    public void mouseReleased( MouseEvent e ) {
        doPopUp( e );
    }

    @Override
    public void mouseEntered( MouseEvent e ) {
    }

    @Override
    public void mouseExited( MouseEvent e ) {
    }


    public void doPopUp( MouseEvent e ) {
        if (e.isPopupTrigger()) {
            // Any editor still open is hidden before the menu can start a new edit.
            editorFrame.setVisible( false );
            FragmentPopUp fragmentPopUp = new FragmentPopUp( e );
            fragmentPopUp.show( this, e.getX(), e.getY() );
        }
    }

    /**
     * Popup menu for editing the Scaffold molecule.
     */
    protected class FragmentPopUp extends JPopupMenu {

        JMenuItem editFragment = new JMenuItem( "Edit scaffold Molecule." );

        public FragmentPopUp( MouseEvent mouseEvent ) {
            add( editFragment );

            editFragment.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // The editor gets the scaffold as it is when the menu item is chosen.
                    editorFrame.setMol( model.getScaffold() );
                    editorFrame.setSaveAction( new ActionListener() {
                        @Override
                        public void actionPerformed( ActionEvent e ) {
                            // The pane does not set its scaffold here; its view changes only
                            // through modelChanged.
                            model.editScaffold( editorFrame.getMol() );
                            editorFrame.setVisible( false );
                        }
                    } );
                    editorFrame.setVisible( true );
                }
            } );
        }
    }
}
