/*
 * Reads the ConnectionType elements of the fragmenter configuration in two passes. The first pass
 * makes one record per element and rejects an empty or repeated name. The second pass resolves
 * each Compatible list to records, so a type may name one declared after it. Compatibility is
 * stored one way, exactly as written: A listing B does not add A to B's list.
 */
package beldetia.drugdesign.fragment;

import beldetia.fragmenter.FragmenterConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The connection types of the fragmenter configuration, in file order: each has a name and the
 * types it may bond to ({@code <ConnectionType Name="L1" Compatible="L2 L3"/>}).
 */
public class FragmentConnectionTypes {

    /** One connection type. */
    public static class FCTRecord {
        private final int index;
        private final String name;
        /**
         * The getter returns this Vector itself, so changes made through it alter the record.
         */
        private final Vector<FCTRecord> compatible = new Vector<FCTRecord>();

        FCTRecord(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /** The records of the types this one may bond to. */
        public Vector<FCTRecord> getCompatibleConnectionTypes() {
            return compatible;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final List<FCTRecord> records = new ArrayList<FCTRecord>();

    public FragmentConnectionTypes(File file) throws IOException {
        Element root = FragmenterConfig.readRoot(file);
        NodeList nl = root.getElementsByTagName("ConnectionType");
        for (int i = 0; i < nl.getLength(); i++) {
            String name = ((Element) nl.item(i)).getAttribute("Name");
            // find searches the records added so far, so this catches a name used twice.
            if (name.length() == 0 || find(name) != null) {
                throw new IOException((name.length() == 0 ? "A connection type without a name" : "Connection type "
                    + name + " given twice") + " in " + file);
            }
            // Each element is either added or causes a throw, so the index equals the record's
            // position in records and in the file.
            records.add(new FCTRecord(i, name));
        }
        for (int i = 0; i < nl.getLength(); i++) {
            // Splitting on runs of whitespace turns "L2  L3" into L2 and L3. A missing attribute
            // gives "", which splits into a single empty item that the next check skips.
            for (String c : ((Element) nl.item(i)).getAttribute("Compatible").trim().split("\\s+")) {
                if (c.length() > 0) {
                    FCTRecord r = find(c);
                    if (r == null) {
                        throw new IOException("Connection type " + records.get(i).getName()
                            + " is compatible with an unknown type " + c + " in " + file);
                    }
                    records.get(i).compatible.add(r);
                }
            }
        }
    }

    /** The record of the name, or null. */
    public FCTRecord find(String name) {
        // This is a linear search by exact, case-sensitive name.
        for (FCTRecord r : records) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    public int getCount() {
        return records.size();
    }

    public String getName(int i) {
        return records.get(i).getName();
    }

    /** One line per type: its name and the names it is compatible with. */
    @Override
    public String toString() {
        // For example, a type L1 compatible with L2 and L3 gives the line "L1 -> L2 L3".
        StringBuilder sb = new StringBuilder();
        for (FCTRecord r : records) {
            sb.append(r.getName()).append(" ->");
            for (FCTRecord c : r.getCompatibleConnectionTypes()) {
                sb.append(' ').append(c.getName());
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
