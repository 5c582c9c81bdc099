package beldetia.marvin.io.formats.skc.utils;

import beldetia.formats.MolFormatException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the records of an SKC (ISIS sketch) file into a tree of {@link SkcObject}s. A record is
 * a tag byte, a little-endian 16-bit length that counts itself, then the data. The version record
 * (tag 1) is the root and the top-level objects are its next siblings. An object record (tag 3,
 * data = object type) owns the records after it as properties; tag 19 opens the children of the
 * current object and tag 20 closes them. Records before the first child belong to the object
 * itself (e.g. the object count, tag 2). A closing tag with nothing open ends the sketch.
 */
public class SkcDump {

    private static final int VERSION = 1;
    private static final int OBJECT = 3;
    private static final int BEGIN_SKETCH = 19;
    private static final int END_SKETCH = 20;

    /** The open levels: the object whose children are read, and the last child read so far. */
    private static class Level {
        final SkcObject parent;
        SkcObject last;

        Level(SkcObject parent, SkcObject last) {
            this.parent = parent;
            this.last = last;
        }
    }

    /**
     * @return the version record, the root of the tree
     * @throws MolFormatException if the data are not SKC records
     */
    public static SkcObject dump(DataInputStream in) throws IOException {
        if (in.read() != VERSION) {
            throw new MolFormatException("Not an SKC file: no version record");
        }
        SkcObject root = record(VERSION, readRecord(in, VERSION));
        Deque<Level> open = new ArrayDeque<Level>();
        Level level = new Level(null, root);
        SkcObject current = root;
        int tag;
        while ((tag = in.read()) >= 0) {
            int[] rec = readRecord(in, tag);
            if (tag == OBJECT) {
                SkcObject obj = record(rec.length > 1 ? rec[1] : 0, rec);
                if (level.last == null) {
                    level.parent.setChild(obj);
                } else {
                    level.last.setNext(obj);
                }
                level.last = obj;
                current = obj;
            } else if (tag == BEGIN_SKETCH) {
                open.push(level);
                level = new Level(current, null);
            } else if (tag == END_SKETCH) {
                if (open.isEmpty()) {
                    break;
                }
                current = level.parent;
                level = open.pop();
            } else {
                current.addProperty(record(tag, rec));
            }
        }
        if (!open.isEmpty()) {
            throw new MolFormatException("SKC file ends inside an object");
        }
        return root;
    }

    /** An object with the data of the record (without its tag). */
    private static SkcObject record(int type, int[] rec) {
        SkcObject o = new SkcObject();
        o.setType(type);
        int[] data = new int[rec.length - 1];
        System.arraycopy(rec, 1, data, 0, data.length);
        o.setDump(data);
        return o;
    }

    /** The tag followed by the data of the record, as unsigned values; null at the end. */
    private static int[] readRecord(DataInputStream in, int tag) throws IOException {
        if (tag < 0) {
            return null;
        }
        int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
        if (len < 2) {
            throw new MolFormatException("Not an SKC file: record " + tag + " of length " + len);
        }
        byte[] b = new byte[len - 2];
        in.readFully(b);
        int[] rec = new int[b.length + 1];
        rec[0] = tag;
        for (int i = 0; i < b.length; i++) {
            rec[i + 1] = b[i] & 0xff;
        }
        return rec;
    }
}
