package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.oresident.nonidxscan.NonIdxScanOperationFactory;
import beldetia.jchem.cartridge.rmi.EvalTableScanner;
import beldetia.jchem.cartridge.rmi.TableScan;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.tunnel.EvalChemTermInfo;
import beldetia.jchem.cartridge.tunnel.TableScanInfo;
import beldetia.jchem.cartridge.tunnel.search.PredicateInfo;
import beldetia.jchem.cartridge.tunnel.search.SearchInfo;
import beldetia.jchem.db.DatabaseSearch;
import beldetia.util.ConnectionHandler;
import beldetia.util.CxOptions;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cartridge server's index scans ("EvalTableScannerServer"): the structure search of the JChem
 * structure table that the index is on (DatabaseSearch), by the operator and its bounds.
 */
public class EvalTableScannerImpl implements EvalTableScanner {

    /** The number of rows of the search. */
    public int getHitCount(EvalChemTermInfo info) throws RemoteException {
        List<Integer> ids = new ArrayList<Integer>();
        search((SearchInfo) info, ids, new ArrayList<Float>());
        return ids.size();
    }

    /** Searches and keeps the rows in a task, whose batches of batchSize cd_ids the caller reads. */
    public TableScan scan(TableScanInfo info, int batchSize) throws RemoteException {
        List<Integer> ids = new ArrayList<Integer>();
        List<Float> dissimilarity = new ArrayList<Float>();
        search((SearchInfo) info, ids, dissimilarity);
        try {
            return (TableScan) UnicastRemoteObject.exportObject(
                    new TableScanImpl(info, ids, dissimilarity, batchSize), 0);
        } catch (IOException e) {
            throw new RemoteException("Scan failed: " + e.getMessage(), e);
        }
    }

    /**
     * The rows whose value of the operator lies within the predicate's bounds: SIMILARITY's value
     * is 1 - the hit's dissimilarity (kept), the others' 1 for a hit and 0 for another row. Similarities
     * and thresholds are compared in the search's float precision.
     */
    private static void search(SearchInfo info, List<Integer> ids, List<Float> dissimilarity)
            throws RemoteException {
        try {
            PredicateInfo p = info.getPredicateInfo();
            boolean similarity = p.operator.equals("SIMILARITY");
            if (similarity) {
                PredicateInfo given = p;
                p = new PredicateInfo();
                p.opFlag = given.opFlag;
                p.start = inSearchPrecision(given.start);
                p.stop = inSearchPrecision(given.stop);
            }
            int type = info.getSearchType();
            ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(info);
            try {
                DatabaseSearch search = new DatabaseSearch(DmlImpl.read(info.getQuery()), ch,
                        info.getBaseTableName(), type);
                if (type == 3) {
                    search.setDissimilarityThreshold(!similarity ? 1 - (float) (1 - NonIdxScanOperationFactory
                            .getDissimThreshold(new CxOptions(info.getOptions())))
                            : p.start == null ? 1 : 1 - Float.parseFloat(p.start));
                }
                search.search();
                if (search.getError() != null) {
                    throw new Exception(search.getError());
                }
                int[] hits = search.getResults();
                float[] d = search.getDissimilarity();
                for (int i = 0; i < hits.length; i++) {
                    if (p.accepts(similarity ? 1 - d[i] : 1)) {
                        ids.add(hits[i]);
                        if (similarity) {
                            dissimilarity.add(d[i]);
                        }
                    }
                }
                if (!similarity && p.accepts(0)) {
                    Set<Integer> found = new HashSet<Integer>();
                    for (int hit : hits) {
                        found.add(hit);
                    }
                    Statement st = ch.getConnection().createStatement();
                    try {
                        ResultSet rs = st.executeQuery("SELECT cd_id FROM " + info.getBaseTableName()
                                + " ORDER BY cd_id");
                        while (rs.next()) {
                            if (!found.contains(rs.getInt(1))) {
                                ids.add(rs.getInt(1));
                            }
                        }
                    } finally {
                        st.close();
                    }
                }
            } finally {
                JccConnectionManager.getInstance().close(ch);
            }
        } catch (Exception e) {
            throw new RemoteException("Search failed: " + e.getMessage(), e);
        }
    }

    /**
     * A similarity (null: none) as the search's float values fall, 1 - (1 - value) in float, as they and the
     * threshold are compared (a hit of 0.7 was below the bound 0.7 taken as a double).
     */
    private static String inSearchPrecision(String similarity) {
        return similarity == null ? null : String.valueOf((double) (1 - (1 - Float.parseFloat(similarity))));
    }
}
