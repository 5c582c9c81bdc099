package beldetia.checkers;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The description of a checker from its {@link CheckerInfo}, with the chosen fixer class and fix
 * mode. One blank icon serves all checkers.
 */
public class StructureCheckerDescriptor implements Cloneable {

    private static final Icon ICON = new ImageIcon(StructureCheckerDescriptor.class.getResource("checker.png"));

    private final CheckerInfo info;
    private String fixerClassName;
    private FixMode fixMode = FixMode.ASK;

    public StructureCheckerDescriptor(Class<?> checkerClass) {
        info = checkerClass.getAnnotation(CheckerInfo.class);
    }

    public String getName() {
        return info.name();
    }

    public String getLocalMenuName() {
        return info.localMenuName();
    }

    public String getDescription() {
        return info.description();
    }

    public String getHelpText() {
        return info.helpText();
    }

    /** The editor class name, or null. */
    public String getEditorClassName() {
        return info.editorClassName().isEmpty() ? null : info.editorClassName();
    }

    public Icon getIcon() {
        return ICON;
    }

    /** The error description for the count of errors: none, one or more. */
    public String getErrorDescription(int count) {
        return count == 0 ? info.noErrorMessage() : count == 1 ? info.oneErrorMessage() : info.moreErrorMessage();
    }

    public String getFixerClassName() {
        return fixerClassName;
    }

    public void setFixerClassName(String className) {
        fixerClassName = className;
    }

    public FixMode getFixMode() {
        return fixMode;
    }

    public void setFixMode(FixMode fixMode) {
        this.fixMode = fixMode;
    }

    @Override
    public StructureCheckerDescriptor clone() {
        try {
            return (StructureCheckerDescriptor) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
