/*
 * Supplies toolbar spin boxes whose shared value is stored as this action's property under
 * ACTION_ID. Each getToolBarItem call builds a new spin box and registers it in spinList. When any
 * registered box changes, the listener stores the new value and pushes it to every registered box,
 * so all copies show the same number.
 */
package beldetia.alchemist.metabolizer.actions;

import beldetia.alchemist.utils.AlchemistSpinBox;
import beldetia.marvin.uif.action.ComponentProvider;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class SpinBatchCalcAction extends AbstractAction implements ComponentProvider.ToolBarItemProvider {

	private static final long serialVersionUID = -1128919429433214113L;

	public static final String ACTION_ID = "spinBatchCalc";

	private List<AlchemistSpinBox> spinList = new ArrayList<AlchemistSpinBox>();

	public JComponent getToolBarItem() {
		AlchemistSpinBox spin = new AlchemistSpinBox(2, 1, 10);
		spin.setToolTipText("Number Of Generations");
		spin.setIncToolTipText("Increase");
		spin.setDecToolTipText("Decrease");
		// Seeds the property with 2 before any change event fires, so readers of ACTION_ID get a
		// value straight away.
		putValue(ACTION_ID, Integer.valueOf(2));
		spin.setMaximumSize(spin.getPreferredSize());
		spin.addPropertyChangeListener("AlchemistSpinBox_Value", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				putValue(ACTION_ID, (Integer)evt.getNewValue());
				// The loop includes the box that fired the event, and it reads getSpinList on each
				// pass, so a list passed to setSpinList is the one updated.
				for (int i = 0; i < getSpinList().size(); i++) {
					AlchemistSpinBox spin = getSpinList().get(i);
				   	spin.setValue((Integer)evt.getNewValue());
				}
			}});

		getSpinList().add(spin);
		return spin;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		;
	}

	protected void setSpinList(List<AlchemistSpinBox> spinList) {
		this.spinList = spinList;
	}

	public List<AlchemistSpinBox> getSpinList() {
		return spinList;
	}
}
