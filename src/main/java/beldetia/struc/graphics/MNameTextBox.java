package beldetia.struc.graphics;

/**
 * The text box of the molecule's name, which can follow the molecule and fit its text.
 */
public class MNameTextBox extends MTextBox {
    private static final long serialVersionUID = 1L;
    private boolean autoAlign = true;
    private boolean autoResize = true;
    private boolean autoHeight;

    public boolean isAutoAlign() {
        return autoAlign;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public void setAutoResize(boolean v) {
        autoResize = v;
    }

    public void setAutoHeight(boolean v) {
        autoHeight = v;
    }
}
