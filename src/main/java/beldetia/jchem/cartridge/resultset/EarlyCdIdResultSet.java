package beldetia.jchem.cartridge.resultset;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.jcservcli.LocalPerfectSearchResult;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.search.SearchInfo;

/**
 * The rows of the searched index that hold the same structure, found in the session's own
 * transaction (rows not yet committed included).
 */
public class EarlyCdIdResultSet extends LocalPerfectSearchResult implements JccResultSet {

    public EarlyCdIdResultSet(SearchInfo searchInfo, String structure, String smilesOrSmarts, int maxHits,
            String genericTautomer, long termTime, int hashCode) throws Exception {
        super(JCartIndexDescriptor.get(JavaStoredProcSession.instance(), searchInfo), structure, smilesOrSmarts,
                maxHits, genericTautomer, Long.valueOf(termTime), hashCode);
    }

    public double[] getDissimilarity() {
        return null;
    }
}
