/*
 * Adapts a StructureChecker to the configuration element model. Once a checker is set, the
 * element's name, tooltip, icon and help text come from the checker's descriptor; while it is null
 * they fall back to the inherited values. setId creates a checker through the shared factory when
 * none is held, and setItem is where the checker is replaced, moving the forwarding listener and
 * rerunning validation. Fix settings live in the checker's descriptor, and validate and isDefault
 * compare them with the fixers the shared registry lists for that checker.
 */
package beldetia.alchemist.configbuilder.structurechecker.configelements;

import beldetia.alchemist.configbuilder.ConfigElement;
import beldetia.checkers.ExternalStructureChecker;
import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.dom4j.Element;

/**
 * Wraps checkers for JChem Alchemist
 */
@Deprecated
public class StructureCheckerWrapper extends ConfigElement {

    /**
     * Shared by all instances; setId uses it to build a checker from the element id.
     */
    protected static final CheckerFixerFactory CHECKER_FACTORY = CheckerFixerFactory.getInstance();
    /** checker registry */
    protected static final CheckerFixerRegistry REGISTRY = new CheckerFixerRegistry(new DefaultConfigurationReader());

    /**
     * Null until setId or setItem supplies one; replace it only through setItem so the forwarding
     * listener follows the current checker.
     */
    protected StructureChecker checker = null;

    /**
     * Re-fires each property change of the held checker through this element's own property change
     * support, so listeners on the element hear about checker changes.
     */
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            getPropertyChangeSupport().firePropertyChange(evt);
        }
    };

    @Override
    public void setId(String id) {
        super.setId(id);
        // An id set after a checker already exists leaves that checker in place; only an element
        // without a checker gets one, created with a null second factory argument.
        if (checker == null) {
            setItem(CHECKER_FACTORY.createChecker(id, null));
        }
    }

    @Override
    public Icon getDefaultIcon() {
        return checker == null ? super.getIcon() : checker.getDescriptor().getIcon();
    }

    @Override
    public String getTooltip() {
        return checker == null ? super.getTooltip() : checker.getDescriptor().getName();
    }

    @Override
    public String getName() {
        return checker == null ? super.getName() : checker.getDescriptor().getName();
    }

    @Override
    public String getHelpText() {
        return checker == null ? super.getHelpText() : checker.getDescriptor().getDescription();
    }

    @Override
    public StructureCheckerWrapper clone() throws CloneNotSupportedException {
        // super.clone copies field values as they are; setItem then installs the result of the
        // checker's cloneItem in the copy and revalidates it.
        StructureCheckerWrapper element = (StructureCheckerWrapper)super.clone();
        if (checker != null) {
            element.setItem(checker.cloneItem());
        }
        return element;
    }

    @Override
    public boolean isDefault() {
        // With no fixer chosen, the element is default only in ASK mode. With one chosen, it must
        // name the first fixer listed and the mode must be FIX: fixer A among [A, B] in FIX mode
        // is default, B is not, and nothing is default when the list is empty.
        if (getFixerClassName() == null) {
            return getFixMode() == FixMode.ASK;
        }
        List<StructureFixer> availableFixers = getAvailableFixers(checker);
        if (!availableFixers.isEmpty()) {
            return getFixerClassName().equals(availableFixers.get(0).getClass().getName()) &&
                    getFixMode() == FixMode.FIX;
        } else {
            return false;
        }
    }

    @Override
    protected void validate() {
        // Only FIX mode can make the element invalid, and it then needs a fixer name matching the
        // full class name of an available fixer; other modes are valid whatever the fixer name.
        boolean valid = true;
        if (getFixMode() == FixMode.FIX) {
            if (getFixerClassName() == null) {
                valid = false;
            }
            if (valid) {
                valid = false;
                List<StructureFixer> availableFixers = getAvailableFixers(checker);
                // The !valid test in the condition stops the loop at the first match.
                for (int i = 0; i < availableFixers.size() && !valid; i++) {
                    if (getFixerClassName().equals(availableFixers.get(i).getClass().getName())) {
                        valid = true;
                    }
                }
            }
        }
        setValid(valid);
    }

    /**
     * Fixer name and fix mode are stored in the checker's descriptor, not in this element, so they
     * come with whatever checker setItem installs.
     */
    public String getFixerClassName() {
        return checker.getDescriptor().getFixerClassName();
    }

    public void setFixerClassName(String className) {
        checker.getDescriptor().setFixerClassName(className);
    }

    public FixMode getFixMode() {
        return checker.getDescriptor().getFixMode();
    }

    public void setFixMode(FixMode fixMode) {
        checker.getDescriptor().setFixMode(fixMode);
    }

    protected void storeCustomProperties(Element element) {
    }
    
    /** @return StructureChecker item. */
    public StructureChecker getItem() {
        return checker;
    }

    /**
     * Sets the checker item.
     *
     * @param checker StructureChecker item to set.
     */
    public void setItem(StructureChecker checker) {
        // Detaching from the old checker first stops a replaced checker from still forwarding its
        // changes through this element.
        if (this.checker != null) {
            this.checker.removePropertyChangeListener(listener);
        }
        this.checker = checker;
        if (this.checker != null) {
            this.checker.addPropertyChangeListener(listener);
        }
        // Validity is recomputed against the new checker's fix settings each time the item
        // changes.
        validate();
    }

    /** Clones the contained checker and returns the clone. */
    public StructureChecker cloneItem() {
        return checker == null ? null : checker.cloneItem();
    }

    /** Returns the contained checker's class name. */
    @Deprecated
    public String getCheckerClassName() {
        return checker == null ? null : checker.getClass().getName();
    }

    /** Returns the contained checker's description. */
    public String getDescription() {
        return checker == null ? null : checker.getDescriptor().getDescription();
    }

    /** Returns the contained checker's editor class name. */
    public String getEditorClassName() {
        return checker == null ? null : checker.getDescriptor().getEditorClassName();
    }

    public String toString() {
        // The capacity of 300 only sizes the buffer at the start; longer text still grows it.
        StringBuffer buffer = new StringBuffer(300);
        buffer.append(getId());
        buffer.append("[Name: ");
        buffer.append(getName());
        buffer.append(", Editor: ");
        buffer.append(getEditorClassName());
        buffer.append(", Fixer: ");
        buffer.append(getFixerClassName());
        buffer.append(", FixMode: ");
        buffer.append(getFixMode());
        buffer.append(", Item: ");
        buffer.append(checker);
        buffer.append(']');
        return buffer.toString();
    }

    /** Returns the fixers available from the given structure checker. */
    public static List<StructureFixer> getAvailableFixers(StructureChecker checker) {
        List<StructureFixer> fixerList = null;
        if (checker != null) {
            // External checkers are matched to fixers by error code, all others by error type.
            if (checker instanceof ExternalStructureChecker) {
                fixerList = REGISTRY.getExternalFixer(checker.getErrorCode());
            } else {
                fixerList = REGISTRY.getFixer(checker.getErrorType());
            }
        }
        // A null checker or a registry miss yields an empty list, so callers can test isEmpty or
        // loop without a null check.
        if (fixerList == null) {
            fixerList = Collections.emptyList();
        }
        return fixerList;
    }

    @Override
    public boolean isValid() {
        // Both this element's flag, set by validate, and the checker's own validity must hold.
        return super.isValid() && checker.isValid();
    }

}
