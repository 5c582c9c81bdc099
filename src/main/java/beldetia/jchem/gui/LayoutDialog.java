/*
 * Modal-less Swing dialog that lets the user pick table rows and columns with two spinners limited
 * to 1..10. The constructor fills the fields and builds the layout. Pressing OK copies the spinner
 * values into the fields and hides the dialog, after which the caller reads getRows and
 * getColumns.
 */
package beldetia.jchem.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LayoutDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private int rows = 0;
	private int columns = 0;
	private JSpinner rowSpinner = null;
	private JSpinner columnSpinner = null;
	
	/**
	 * Builds no components, so the dialog is empty and both getters return 0.
	 */
	public LayoutDialog(){

	}
	
	public LayoutDialog(int rows, int columns) {
		// A failure while building the layout is printed, and the constructor still returns a
		// dialog that may be partly built.
		try {
			this.rows = rows;
			this.columns = columns;

			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the constructor's value until OK is pressed, since closing the dialog any other way
	 * never touches the fields.
	 */
	public int getRows(){
		return rows;
	}

	public int getColumns(){
		return columns;
	}
	
	private void init() throws Exception {

		setTitle("Table dimensions");
		
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		
		GridBagConstraints gc = new GridBagConstraints();
		
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		// Labels go in column 0 with zero weight, so any extra width goes to the spinners in
		// column 1.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		
		cp.add(new JLabel("Rows:"), gc); gc.gridy++;
		cp.add(new JLabel("Columns:"), gc);
		
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 1;
		
		cp.add(rowSpinner = getSpinner(rows), gc); gc.gridy++;
		cp.add(columnSpinner = getSpinner(columns), gc); gc.gridy++;
		// Here gridy is 2, so the OK button sits under the spinners in column 1, at its natural
		// size, in the bottom-right corner.
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.SOUTHEAST;
		cp.add(getOKButton(), gc);
		

		pack();
		// The fixed 200x100 size replaces the size that pack just computed, and resizing is then
		// turned off.
		this.setSize(new Dimension(200, 100));
		this.setResizable(false);
	}
	
	private JSpinner getSpinner(int value){
		// Values outside 1..10, for example 0, are clamped into that range so that
		// SpinnerNumberModel accepts them.
		return new JSpinner(new SpinnerNumberModel(Math.max(1, Math.min(10, value)), 1, 10, 1));
	}
	
	private JButton getOKButton(){
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				okPressed();
			}
		});
		return button;
	}
	
	private void okPressed(){
		// The cast holds because the model was built from int values and steps by 1.
		this.rows = ((Integer)rowSpinner.getModel().getValue()).intValue();
		this.columns = ((Integer)columnSpinner.getModel().getValue()).intValue();
		setVisible(false);
	}
}
