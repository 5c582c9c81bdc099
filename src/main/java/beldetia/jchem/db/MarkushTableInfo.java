package beldetia.jchem.db;

/**
 * The descriptors that Markush tables keep in descriptor tables.
 */
public final class MarkushTableInfo {

    private MarkushTableInfo() {
    }

    public static String[] getMarkushDescriptorNames() {
        return new String[] {"MarkushDescriptor"};
    }
}
