package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

/**
 * The answer of the attachment point chooser: whether one was chosen, and its order.
 */
public class AttachmentPointChooserResponse {

    private final boolean chosen;
    private final int order;

    public AttachmentPointChooserResponse(boolean chosen, int order) {
        this.chosen = chosen;
        this.order = order;
    }

    public boolean isChosen() {
        return chosen;
    }

    public int getOrder() {
        return order;
    }
}
