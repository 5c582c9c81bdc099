package beldetia.jchem.cartridge.oresident;

import beldetia.util.CxOptions;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * What a scan keeps between the calls of one SQL statement, by scan id: the parsed options,
 * held softly so that memory pressure may drop them (they are parsed again).
 */
public class ScanContext {

    private static final Map<Long, ScanContext> contexts = new HashMap<Long, ScanContext>();

    private SoftReference<SoftData> softData;

    public static synchronized ScanContext getScanContext(long scanId) {
        return contexts.get(Long.valueOf(scanId));
    }

    public SoftData getSoftData() {
        return softData == null ? null : softData.get();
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
