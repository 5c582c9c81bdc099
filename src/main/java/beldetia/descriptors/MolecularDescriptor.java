package beldetia.descriptors;

/**
 * A molecular descriptor stored in a descriptor table: made by its type name, configured by its
 * settings string.
 */
public abstract class MolecularDescriptor {

    /** A descriptor of the type stored in the descriptor table's "Type" property. */
    public static MolecularDescriptor newInstance(String type) {
        if (type == null || type.equals("MarkushDescriptor")
                || type.equals(MarkushDescriptor.class.getName())) {
            return new MarkushDescriptor(new MarkushDescriptorParameters(null));
        }
        throw new IllegalArgumentException("Unknown molecular descriptor type: " + type);
    }

    /** Configures the descriptor by its "Settings" property. */
    public abstract void setParameters(String settings);
}
