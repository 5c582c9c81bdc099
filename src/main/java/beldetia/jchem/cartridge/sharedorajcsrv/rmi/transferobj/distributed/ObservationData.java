/*
 * Carries the errors collected on one node back to the caller, grouped as query, structure-load,
 * database and unexpected errors, plus a reported error count held separately. The raw lists are
 * supplied through setters, and the indexed getters cast elements to QTData, IDEData, EMData or
 * Exception respectively, so each list must hold only that type. Every count and get method
 * dereferences its list, so the matching setter has to be called first, with an empty list when
 * there were no errors of that kind.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed;

import java.io.Serializable;
import java.util.List;

public class ObservationData implements Serializable {

    private List qtErrors;
    private List structureLoadErrors;
    private List dbErrors;
    private List unexpectedErrors;
    private int reportedErrorCount;

    /**
     * Pairs an exception with a message; the element type of the database error list.
     */
    public static class EMData implements Serializable {

        private final Exception e;
        private final String m;

        public EMData(Exception e, String m) {
            this.e = e;
            this.m = m;
        }

        public Exception getException() {
            return e;
        }

        public String getMessage() {
            return m;
        }

    }

    /**
     * Element type of the query error list: the failing query text, its exception, the CDID
     * involved and a position index.
     */
    public static class QTData implements Serializable {

        private final String query;
        private final Exception e;
        private final int CDID;
        private final int index;

        public QTData(String query, Exception e, int cdid, int index) {
            this.query = query;
            this.e = e;
            this.CDID = cdid;
            this.index = index;
        }

        public String getQueryAsString() {
            return query;
        }

        public Exception getException() {
            return e;
        }

        public int getCDID() throws IllegalStateException {
            return CDID;
        }

        public int getIndex() throws IllegalStateException {
            return index;
        }

    }

    /**
     * Element type of the structure-load error list: the CDID whose structure failed to load and
     * the exception raised.
     */
    public static class IDEData implements Serializable {

        private final int cdid;
        private final Exception e;

        public IDEData(int cdid, Exception e) {
            this.cdid = cdid;
            this.e = e;
        }

        public Exception getException() {
            return e;
        }

        public int getCDID() {
            return cdid;
        }

    }

    public ObservationData() {
    }

    public int getStoredQTErrorCount() {
        return qtErrors.size();
    }

    public QTData getStoredQTError(int ix) {
        return (QTData) qtErrors.get(ix);
    }

    public IDEData getStoredStructurLoadError(int ix) {
        return (IDEData) structureLoadErrors.get(ix);
    }

    public int getStoredStructureLoadErrorCount() {
        return structureLoadErrors.size();
    }

    public int getStoredDBErrorCount() {
        return dbErrors.size();
    }

    public EMData getStoredDBError(int ix) {
        return (EMData) dbErrors.get(ix);
    }

    public int getStoredUnexpectedErrorCount() {
        return unexpectedErrors.size();
    }

    public Exception getStoredUnexpectedError(int ix) {
        return (Exception) unexpectedErrors.get(ix);
    }

    /**
     * Stored independently of the lists, so it need not equal the sum of their sizes.
     */
    public int getReportedErrorCount() {
        return reportedErrorCount;
    }

    public void setQtErrors(List qtErrors) {
        this.qtErrors = qtErrors;
    }

    public void setStructureLoadErrors(List structureLoadErrors) {
        this.structureLoadErrors = structureLoadErrors;
    }

    public void setDbErrors(List dbErrors) {
        this.dbErrors = dbErrors;
    }

    public void setUnexpectedErrors(List unexpectedErrors) {
        this.unexpectedErrors = unexpectedErrors;
    }

    public void setReportedErrorCount(int reportedErrorCount) {
        this.reportedErrorCount = reportedErrorCount;
    }

}
