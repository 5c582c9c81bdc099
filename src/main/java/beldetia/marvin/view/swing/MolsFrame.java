package beldetia.marvin.view.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * The viewer module's molecule window (loaded by name as "view.swing.MolsFrame" with the parent
 * window of the panel): it shows the records of a document source in a ViewPanel. Its select
 * button writes the selected molecule, turned as its cell shows it, back to the source cell of
 * the parent panel and closes the window. Calls: "setTitle", "setSelectButton" (its label),
 * "setParent", "setSourceCell", "setViewPanel", "setDocSource", then "build" and "show".
 */
public class MolsFrame extends JDialog implements CallbackIface, ActionListener {

    private static final long serialVersionUID = 1L;

    private MolPanel parent;
    private int icell;
    private ViewPanel vpan;
    private MDocSource docSource;
    private JButton selectButton;

    public MolsFrame(Dialog owner) {
        super(owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public MolsFrame(Frame owner) {
        super(owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public Object callback(String method, Object arg) {
        if (method.equals("setTitle")) {
            setTitle((String) arg);
        } else if (method.equals("setSelectButton")) {
            selectButton = new JButton((String) arg);
            selectButton.addActionListener(this);
        } else if (method.equals("setParent")) {
            parent = (MolPanel) arg;
        } else if (method.equals("setSourceCell")) {
            icell = ((Integer) arg).intValue();
        } else if (method.equals("setViewPanel")) {
            vpan = (ViewPanel) arg;
        } else if (method.equals("setDocSource")) {
            docSource = (MDocSource) arg;
        } else if (method.equals("build")) {
            build();
        } else if (method.equals("show")) {
            parent.showWindow(this);
        }
        return null;
    }

    /** Fills the cells from the document source and lays the window out. */
    private void build() {
        for (int k = 0; k < docSource.getRecordCountMax(); k++) {
            MDocument doc = docSource.getDoc(k);
            if (doc != null) {
                vpan.molLoaded(new Molecule[] {doc.getPrimaryMolecule()}, k);
                vpan.setL(k, docSource.getDocLabel(k, doc));
            }
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(vpan), BorderLayout.CENTER);
        if (selectButton != null) {
            getContentPane().add(selectButton, BorderLayout.SOUTH);
        }
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** Select: the selected molecule, with its cell's rotation, goes to the source cell. */
    public void actionPerformed(ActionEvent e) {
        int index = vpan.getSelectedIndex();
        if (index < 0 || vpan.getM(index) == null) {
            return;
        }
        Molecule mol = vpan.getM(index).cloneMolecule();
        CTransform3D t = new CTransform3D();
        t.set(vpan.getPainter(index).getTransformations().getViewTransform());
        mol.transform(t);
        parent.updateMol(icell, mol);
        parent.unregWindow(this);
    }
}
