/*
 * Same table-size dialog as the spinner version, but rows and columns are typed into text fields.
 * Pressing OK parses both fields. If either one is not a whole number, a message is shown and the
 * dialog stays open. Otherwise the values are stored and the dialog is hidden. Any integer is
 * accepted, including zero or negative numbers, because there is no range check.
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
import javax.swing.JTextField;

public class LayoutDialog13 extends JDialog {
	private static final long serialVersionUID = 1L;
	private int rows = 0;
	private int columns = 0;
	/**
	 * Holds a text field despite the name; okPressed reads its text.
	 */
	private JTextField rowSpinner = null;
	private JTextField columnSpinner = null;
	
	public LayoutDialog13(int rows, int columns) {
		try {
			this.rows = rows;
			this.columns = columns;

			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.SOUTHEAST;
		cp.add(getOKButton(), gc);
		

		pack();
		this.setSize(new Dimension(200, 100));
		this.setResizable(false);
	}
	
	private JTextField getSpinner(int value){
		// Shows the starting value as decimal text in a field 6 columns wide, so for example 0
		// appears as "0".
		return new JTextField(""+value, 6);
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
		// Trimming lets an entry such as " 5 " parse as 5.
		String rowString = rowSpinner.getText().trim();
		String columnString = columnSpinner.getText().trim();
		int newRows;
		try{
			// The parsed rows go into a local, so this.rows changes only once columns parse as
			// well.
			newRows = Integer.valueOf(rowString);
		}catch(NumberFormatException e){
			MessageDialog.showMessage(this, "Wrong number format for rows : "+rowString);
			// Returning here leaves the dialog visible, so the user can correct the entry.
			return;
		}
		try{
			this.columns = Integer.valueOf(columnString);
			this.rows = newRows;
		}catch(NumberFormatException e){
			// If rows parsed but columns did not, rows and columns both
			// keep their old values.
			MessageDialog.showMessage(this, "Wrong number format for columns : "+columnString);
			return;
		}
		// Reached only when both numbers parsed.
		setVisible(false);
	}
}
