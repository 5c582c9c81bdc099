package beldetia.alchemist.configbuilder;

import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * An element of a configuration being built: an id, texts, an icon and a valid flag; changes
 * are told to listeners.
 */
public abstract class ConfigElement implements Cloneable {

    private String id;
    private String name;
    private String tooltip;
    private String helpText;
    private Icon icon;
    private boolean valid = true;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getHelpText() {
        return helpText;
    }

    public Icon getIcon() {
        return icon;
    }

    /** The icon shown when the element has none of its own. */
    public Icon getDefaultIcon() {
        return icon;
    }

    /** Validates the element's current state, then tells whether it is valid. */
    public boolean isValid() {
        validate();
        return valid;
    }

    protected void setValid(boolean valid) {
        boolean old = this.valid;
        this.valid = valid;
        propertyChangeSupport.firePropertyChange("valid", old, valid);
    }

    /** Sets the valid flag from the element's state. */
    protected abstract void validate();

    /** Whether the element has its default settings. */
    public abstract boolean isDefault();

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public ConfigElement clone() throws CloneNotSupportedException {
        ConfigElement c = (ConfigElement) super.clone();
        c.propertyChangeSupport = new PropertyChangeSupport(c);
        return c;
    }
}
