package beldetia.jchem.db.index.columnwise.column.decorators;

import beldetia.jchem.db.StructureFlagSet;

/**
 * Flag sets as their bit code in a byte.
 */
public class StructureFlagSetToByteTransformer implements ElementTransformer<StructureFlagSet, Byte> {

    public Byte transform(StructureFlagSet flags) {
        return (byte) (flags == null ? 0 : flags.toInt());
    }

    public StructureFlagSet transformBack(Byte b) {
        return StructureFlagSet.fromInt(b & 0xff);
    }
}
