package beldetia.jchem.file;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure record: the structure as molfile bytes and its data fields in order.
 */
public class MolRecord {

    private final byte[] molfile;
    private final List<FieldData> fields = new ArrayList<FieldData>();

    public MolRecord(byte[] molfile) {
        this.molfile = molfile;
    }

    public void addField(FieldData field) {
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public FieldData getField(int i) {
        return fields.get(i);
    }

    public byte[] getMolfile() {
        return molfile;
    }
}
