package beldetia.jchem.cartridge.tunnel.search;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.EvalChemTermInfo;
import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.util.CxOptions;

import java.sql.SQLException;

/**
 * A search of an index: the index's scan data (scan id, operator predicate, options) with the query.
 */
public class SearchInfo extends EvalChemTermInfo {

    private static final long serialVersionUID = 1L;

    private String query;

    public SearchInfo(long scanId, JCartIndexDescriptor idesc, SessionInfo sessionInfo, String userAssignedId,
            PredicateInfo predicateInfo, String options, String query) throws SQLException {
        super(scanId, idesc, sessionInfo, userAssignedId, 0, predicateInfo, null, options);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The search type of the operator, as DatabaseSearch numbers them: CONTAINS 2 (substructure), EQUALS 5
     * (duplicate), SIMILARITY 3; COMPARE by its option t: s 2, f 4 (full), d 5, r 6 (superstructure), t 3.
     */
    public int getSearchType() {
        String op = getPredicateInfo().operator;
        String t = new CxOptions(getOptions()).getStringValue("t", "").toLowerCase();
        switch (op.equals("COMPARE") ? "t:" + t : op) {
        case "CONTAINS":
        case "t:s":
            return 2;
        case "EQUALS":
        case "t:d":
            return 5;
        case "SIMILARITY":
        case "t:t":
            return 3;
        case "t:f":
            return 4;
        case "t:r":
            return 6;
        default:
            throw new IllegalArgumentException("Unexpected operation type: " + op
                    + (op.equals("COMPARE") ? " t:" + t : ""));
        }
    }
}
