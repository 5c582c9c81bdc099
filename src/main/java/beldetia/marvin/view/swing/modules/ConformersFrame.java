/*
 * Shows a set of conformer molecules in a read-only two-column grid and copies the one the user
 * selects back into a cell of the owning molecule panel. A host configures it through callback.
 * "setMolPanel" must arrive before "setMols", because init builds the grid and immediately shows
 * the frame through that panel. "setSourceCell" only has to come before Select is pressed. Select
 * replaces the source cell with a copy of the chosen conformer in its on-screen orientation and
 * unregisters the frame; closing the window only unregisters it.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;

public class ConformersFrame extends JFrame
                             implements ActionListener,
				        WindowListener,
				        CallbackIface
{

  private ViewPanel vpan = null;
  private MolPanel parent = null;
  /**
   * Cell in the parent panel that Select overwrites; stays 0 unless setSourceCell arrives.
   */
  private int icell = 0;
  /**
   * Upper bound for the selection index accepted in actionPerformed.
   */
  private int molCount = 0;

  public ConformersFrame(){
    super();
    setTitle("Select Conformers Result");
  }

  public void init(Molecule[] mols){
    vpan = new ViewPanel(null, 3, null);
    String LAYOUT = ":2:1:M:1:0:1:1:L:0:0";
    String PARAM = ":M:200:200:L:10";
    int cells = mols.length;
    molCount = cells;
    int cols = 2; 
    // Ceiling division: five conformers give (5 + 1) / 2 = 3 rows.
    int rows = (cells + cols - 1) / cols;
    Properties props = new Properties(); 
    props.put("rows", String.valueOf(rows));
    props.put("cols", String.valueOf(cols));
    // Grids taller than two rows show only two of them at a time.
    if(rows > 2){
      props.put("visibleRows","2");
    }
    props.put("layout0", LAYOUT);
    props.put("param0", PARAM); 
    props.put("autoTabScale", "true");
    props.put("editable", "0"); 
    props.put("importEnabled","false");
    vpan.setProperties(props);
    vpan.setBorderWidth(1);
    vpan.setBackground(new Color(0xcccccc));
    vpan.setMolbg(new Color(0)); // black
    for(int i=0; i<mols.length; i++){
      vpan.molLoaded(new Molecule[] {mols[i]},i);
      String labs = "Conf:"+i;
      // The energy is added to the label only when the property is a Double; other types are left
      // out.
      Object energy = mols[i].getPropertyObject("conformerinfoenergy");
      if(energy != null && Double.class.isInstance(energy)){
        labs += " Energy: "+((Double)energy).toString();
      }
      vpan.setL(i,labs); 
    }

    // Closing is handled only by windowClosing, which unregisters the frame through the parent.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(vpan, BorderLayout.CENTER);
    JButton selectb = new JButton("Select");
    getContentPane().add(selectb, BorderLayout.SOUTH);
    selectb.addActionListener(this);
   
    pack();
    setResizable(false);
    	parent.showWindow(this);
    
  }
  
  /**
   * Coord. transform function
   */
  public void actionPerformed(java.awt.event.ActionEvent ae){
    int index = vpan.getSelectedIndex();
    // With no valid selection nothing is copied, but the frame is still unregistered below.
    if(index > -1 && index < molCount){
      Molecule mol = vpan.getM(index);
      MDocument doc = mol.getDocument();
      if(doc != null){
        // Works on a clone of the whole document, or of the molecule alone, so that transforming
        // it leaves the grid's copy unchanged.
        doc = doc.clone();
	mol = (Molecule)doc.getMainMoleculeGraph();
      } else {
        mol = mol.clone();
      }
      MolPainter p = vpan.getPainter(index);  
      CTransform3D t = new CTransform3D();
      // The cell's current view transform is baked into the copy's coordinates, so it keeps the
      // orientation shown in the grid.
      t.set(p.getTransformations().getViewTransform());
      mol.transform(t);
      parent.updateMol(icell, mol);
      parent.updateConformerGrinvCC(mol);
    }
    
    parent.unregWindow(this);
  }

  public Object callback(String method, Object arg){
    if(method.equals("setMolPanel")){
      parent = (MolPanel)arg;
    } else if(method.equals("setMols")){
      init((Molecule[])arg);
    } else if(method.equals("setSourceCell")){
      // The argument must be an Integer.
      icell = ((Integer)arg).intValue();
    }
    return null;
  }

  public void windowOpened(WindowEvent e) {}
  public void windowClosing(WindowEvent e) {
    parent.unregWindow((JFrame)e.getSource());
  }
  public void windowClosed(WindowEvent ev) {
  }
  public void windowIconified(WindowEvent ev) {
  }
  public void windowDeiconified(WindowEvent ev) {
  }
  public void windowActivated(WindowEvent ev) {
  }
  public void windowDeactivated(WindowEvent ev) {
  }
}
