package beldetia.jchem.cartridge.oresident;

import beldetia.jchem.cartridge.resultset.JccResultSet;
import beldetia.util.CxOptions;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * What a scan keeps between the calls of one SQL statement, by scan id: the parsed options,
 * held softly so that memory pressure may drop them (they are parsed again), and the index scan
 * that the calls read on.
 */
public class ScanContext {

    private static final Map<Long, ScanContext> contexts = new HashMap<Long, ScanContext>();

    private SoftReference<SoftData> softData;

    private JccResultSet resultSet;

    public static synchronized ScanContext getScanContext(long scanId) {
        return contexts.get(Long.valueOf(scanId));
    }

    /** Keeps the index scan of the id for the later calls. */
    public static synchronized ScanContext open(long scanId, JccResultSet resultSet) {
        ScanContext sc = new ScanContext();
        sc.resultSet = resultSet;
        contexts.put(Long.valueOf(scanId), sc);
        return sc;
    }

    /** Drops the scan of the id and disposes its index scan. */
    public static void close(long scanId) throws Exception {
        ScanContext sc;
        synchronized (ScanContext.class) {
            sc = contexts.remove(Long.valueOf(scanId));
        }
        if (sc != null && sc.resultSet != null) {
            sc.resultSet.dispose();
        }
    }

    public SoftData getSoftData() {
        return softData == null ? null : softData.get();
    }

    /** The index scan, or null. */
    public JccResultSet getResultSet() {
        return resultSet;
    }

    /** The data a scan may lose. */
    public static class SoftData {

        private final CxOptions cxOptions;

        public SoftData(CxOptions cxOptions) {
            this.cxOptions = cxOptions;
        }

        public CxOptions getCxOptions() {
            return cxOptions;
        }
    }
}
