/*
 * Adds to the table-operation context a scan id, the predicate to evaluate and a free-form option
 * string, so one serializable object tells the tunnel both where to scan and what to test. Index
 * and table fields are filled by the superclass from the index descriptor. The scan id has no
 * setter and keeps its constructed value, while the predicate and options can be replaced later.
 */
package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.search.PredicateInfo;

import java.sql.SQLException;

/**
 * Carries data of table scan operation to be executed by the tunnel.
 */
public class TableScanInfo extends TableOpInfo {

    /**
     * Identifier of the scan.
     */
    private long scanId;

    /**
     * Predicate data to evaluate.
     */
    private PredicateInfo predicateInfo;

    /**
     * Misc scan options
     */
    private String options;

    /**
     * Leaves scanId at 0 and predicateInfo and options null.
     */
    public TableScanInfo() {
    }

    public TableScanInfo(long scanId, JCartIndexDescriptor idesc, SessionInfo sessionInfo, String userAssignedId,
                         int threadCount, PredicateInfo predicateInfo, String options)
            throws SQLException {
        // Copies names, partition, sub type and column type from the descriptor; any SQLException
        // from it ends construction here.
        super(idesc, sessionInfo, userAssignedId, threadCount);
        this.scanId = scanId;
        this.predicateInfo = predicateInfo;
        this.options = options;
    }

    @Override
    public String toString() {
        // The text output omits scanId.
        return "TableScanInfo[super=" + super.toString()+ ",  predicateInfo=" + predicateInfo
                + ", options="+options+ "]";
    }


    public long getScanId() {
        return scanId;
    }

    public PredicateInfo getPredicateInfo() {
        return predicateInfo;
    }

    public void setPredicateInfo(PredicateInfo predicateInfo) {
        this.predicateInfo = predicateInfo;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

}
