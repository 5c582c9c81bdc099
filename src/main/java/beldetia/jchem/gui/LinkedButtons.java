/*
 * A list of buttons that share action listeners. A listener is attached to every button added
 * before it and to every button added after it. setEnabled switches all the buttons at once.
 */
package beldetia.jchem.gui;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * add stores buttons in the private list and in the inherited one.
 */
public class LinkedButtons extends ArrayList<JButton> {
	/**
	 * Buttons that the listener and enable methods loop over.
	 */
	private List<JButton> buttons = null;
	private List<ActionListener> actionListeners = null;

	public LinkedButtons() {
		super();
		buttons = new ArrayList<>();
		actionListeners = new ArrayList<>();
	}
	
	@Override
	public boolean add(JButton button) {
		buttons.add(button);
		super.add(button);
		if (actionListeners != null) {
			for(int x = 0; x < actionListeners.size(); x++){
				// Listeners registered earlier are attached to the new button in the order they
				// were registered.
				button.addActionListener(actionListeners.get(x));
			}
		}
		return true;
	}
	
	public void addActionListener(ActionListener actionListener){
		actionListeners.add(actionListener);
		for(int x = 0; x< buttons.size(); x++){
			JButton button = buttons.get(x);
			// Registering the same listener twice attaches it twice to each button, so it fires
			// twice per click.
			button.addActionListener(actionListener);
		}
	}
	
	public void setEnabled(boolean enabled){
		for(int x = 0; x < buttons.size(); x++){
			JButton button = buttons.get(x);
			button.setEnabled(enabled);
		}
	}

	private static final long serialVersionUID = 1L;
}
