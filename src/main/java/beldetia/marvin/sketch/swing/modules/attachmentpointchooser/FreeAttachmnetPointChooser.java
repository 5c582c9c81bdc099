/*
 * Stands in for an attachment-point chooser: the static method ignores its arguments and returns a
 * response built from false and 0, and getPanel returns a field that is never assigned here.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.struc.sgroup.AminoAcidSgroup;

import java.awt.Window;

import javax.swing.JPanel;

/*
 * Dummy class
 */
public class FreeAttachmnetPointChooser {

    JPanel aminoAcidPanel;

    public static AttachmentPointChooserResponse showAttachmentPointChooserDialog(Window parent, AminoAcidSgroup aminoAcid) {
        return new AttachmentPointChooserResponse(false, 0);
    }

    public JPanel getPanel() {
        return aminoAcidPanel;
    }
}
