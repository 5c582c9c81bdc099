/*
 * Change event that the editable molecule tree fires after applying a saved node edit.
 */
package beldetia.alchemist.markushview.components.editors;

import javax.swing.event.ChangeEvent;

public class EditEvent extends ChangeEvent{


       public EditEvent(Object source) {
        super(source);
    }

}
