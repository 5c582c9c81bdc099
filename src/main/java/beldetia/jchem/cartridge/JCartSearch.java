/*
 * Runs a perfect-match structure search by building an insert-style request for the query,
 * computing its molecule properties through JCartDml, and turning each response into an
 * EarlyCdIdResultSet. The per-response result sets are combined in one MultiResultSet, and an
 * empty query short-circuits to an empty cd_id converter.
 */
package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.resultset.EarlyCdIdResultSet;
import beldetia.jchem.cartridge.resultset.InCdIdListConverter;
import beldetia.jchem.cartridge.resultset.JccResultSet;
import beldetia.jchem.cartridge.resultset.MultiResultSet;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.InsertReqData;
import beldetia.jchem.cartridge.tunnel.InsertRespData;
import beldetia.jchem.cartridge.tunnel.search.SearchInfo;
import beldetia.jchem.cartridge.util.JCartLogger;

/**
 * Static search methods used by the Java stored procedures.
 */
public class JCartSearch {
    private static final JCartLogger logger = JCartLogger.getLogger(JCartSearch.class);

    /**
     * termTime is forwarded unchanged to every EarlyCdIdResultSet created.
     */
    public static JccResultSet perfectSearchInTx(SearchInfo searchInfo, long termTime)
            throws Exception {
        InsertReqData requestData = new InsertReqData();
        JCartIndexDescriptor idxDescriptor =
            JCartIndexDescriptor.get(JavaStoredProcSession.instance(), searchInfo);

        // Reset first so the request carries only the fields set below and by
        // fillInCommonRequestData.
        requestData.reset();
        requestData.structure = searchInfo.getQuery();
        // Asks processing to stop on a badly formatted query structure.
        requestData.haltOnBadFormat = true;
        JCartDml.fillInCommonRequestData(idxDescriptor, requestData);
        if (JFunctions.isEmptyMol(searchInfo.getQuery())) {
            // An empty query returns a converter over an empty cd_id array, with Long.MAX_VALUE
            // passed as its last argument.
            return InCdIdListConverter.createCdId2RowidConverter(searchInfo, new int[0], Long.MAX_VALUE);
        }
        // Single-slot holder that getMolProps fills with the response array.
        InsertRespData[][] holder = new InsertRespData[1][];
        JCartDml.getMolProps(idxDescriptor, requestData, holder);

        MultiResultSet multiSet = new MultiResultSet();
        InsertRespData[] resp = holder[0];
        // One result set is added per response, each taking that response's SMILES/SMARTS,
        // genericTautomer and hashCode values.
        for (int i = 0; i < resp.length; i++) {
            InsertRespData responseData = resp[i];
            multiSet.add(new EarlyCdIdResultSet(searchInfo, requestData.structure, responseData.smilesOrSmarts,
                  Integer.MAX_VALUE, responseData.genericTautomer, termTime, responseData.hashCode));
        }
        return multiSet;
    }

}
