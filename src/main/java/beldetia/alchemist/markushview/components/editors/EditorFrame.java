/*
 * Single shared window with a sketch pane and a Save button. Each caller loads a molecule with
 * setMol and sets its own save action. Save runs that action, which reads the drawn molecule back
 * with getMol.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class EditorFrame extends JFrame  implements ActionListener{

    private static EditorFrame instance;

    /**
     * Created on the first call; every later call returns the same frame, so only one save action
     * is active at a time.
     */
    public static EditorFrame getInstance() {
        if (instance == null) {
            instance = new EditorFrame();
        }
        return instance;
    }

    protected MSketchPane editor = new MSketchPane();
    protected JButton button = new JButton( "Save");
    protected ActionListener saveAction = null;

    /**
     * Protected, so code outside the package and its subclasses obtains the frame through
     * getInstance.
     */
    protected EditorFrame () {
        JPanel contentPane = new JPanel( new BorderLayout() );
        
        contentPane.add( editor, BorderLayout.CENTER );
        contentPane.add( button, BorderLayout.PAGE_END  );
        button.addActionListener( this );
        getContentPane().add( contentPane );
        pack();
    }
    
    public void setMol( Molecule molecule ) {
        // The pane gets the result of cloneMolecule, not the caller's molecule object.
        Molecule mol = molecule.cloneMolecule();
        editor.setMol( mol  );
    }

    public Molecule getMol() {
        return editor.getMol();
    }
    
    public void setSaveAction ( ActionListener  saveAction ) {
        this.saveAction = saveAction;
    }    

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Save does nothing until a save action has been set.
        if (saveAction != null) {
            saveAction.actionPerformed( e );
        }
    }
}
