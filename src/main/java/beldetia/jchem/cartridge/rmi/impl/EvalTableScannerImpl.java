package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.oresident.nonidxscan.NisDissimilarity;
import beldetia.jchem.cartridge.oresident.nonidxscan.NonIdxScanOperationFactory;
import beldetia.jchem.cartridge.rmi.EvalTableScanner;
import beldetia.jchem.cartridge.rmi.TableScan;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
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
import java.sql.PreparedStatement;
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
        search((SearchInfo) info, ids, new ArrayList<Double>());
        return ids.size();
    }

    /** Searches and keeps the rows in a task, whose batches of batchSize cd_ids the caller reads. */
    public TableScan scan(TableScanInfo info, int batchSize) throws RemoteException {
        List<Integer> ids = new ArrayList<Integer>();
        List<Double> dissimilarity = new ArrayList<Double>();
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
     * is 1 - the hit's dissimilarity (kept) as the operator prints it (NisDissimilarity, 15 decimals), the
     * others' 1 for a hit and 0 for another row. The dissimilarity of SIMILARITY and COMPARE t:t is the
     * operator's (the row's stored fingerprint against the query), of the rows that the search finds
     * within a threshold a little looser than the bound.
     */
    private static void search(SearchInfo info, List<Integer> ids, List<Double> dissimilarity)
            throws RemoteException {
        try {
            PredicateInfo p = info.getPredicateInfo();
            boolean similarity = p.operator.equals("SIMILARITY");
            int type = info.getSearchType();
            CxOptions options = new CxOptions(info.getOptions());
            double threshold = type != 3 ? 0 : !similarity ? NonIdxScanOperationFactory.getDissimThreshold(options)
                    : p.start == null ? 1 : 1 - Double.parseDouble(p.start);
            ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(info);
            try {
                DatabaseSearch search = new DatabaseSearch(DmlImpl.read(info.getQuery()), ch,
                        info.getBaseTableName(), type);
                if (type == 3) {
                    search.setDissimilarityThreshold((float) threshold + 1e-5f);
                }
                search.search();
                if (search.getError() != null) {
                    throw new Exception(search.getError());
                }
                int[] hits = search.getResults();
                Set<Integer> found = new HashSet<Integer>();
                JCartIndexDescriptor idesc = type == 3 ? JCartIndexDescriptor.get(
                        new ClientSideSession(ch.getConnection()), info) : null;
                PreparedStatement fps = type == 3 ? fingerprints(idesc, ch) : null;
                NisDissimilarity operator = new NisDissimilarity(null);
                try {
                    for (int hit : hits) {
                        double d = type == 3 ? new MiscellaniousImpl().getChemFpDissimilarity(idesc.getTableType(),
                                fingerprint(fps, hit), null, false, JFunctions.encodeDbString(info.getQuery()),
                                idesc.getFingerPrintProps(), idesc.getStandardizerConfig(),
                                options.getStringValue("dissimilarityMetric")) : 0;
                        if (!similarity && d > threshold) {
                            continue; // t:t: beyond its threshold, a row of 0
                        }
                        found.add(hit);
                        // SIMILARITY's predicate compares the value as the operator prints it
                        if (p.accepts(similarity ? Double.parseDouble(operator.getReturnValue(d)) : 1)) {
                            ids.add(hit);
                            if (similarity) {
                                dissimilarity.add(d);
                            }
                        }
                    }
                } finally {
                    if (fps != null) {
                        fps.close();
                    }
                }
                if (!similarity && p.accepts(0)) {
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

    /** The statement that reads a row's stored fingerprint, cd_fp1 ... cd_fpN (N: the bits / 32). */
    private static PreparedStatement fingerprints(JCartIndexDescriptor idesc, ConnectionHandler ch)
            throws Exception {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 1; i <= idesc.getFingerPrintProps()[0] / 32; i++) {
            sql.append(i > 1 ? "," : "").append("cd_fp").append(i);
        }
        return ch.getConnection().prepareStatement(sql + " FROM " + idesc.getIdxTableQName() + " WHERE cd_id = ?");
    }

    private static int[] fingerprint(PreparedStatement fps, int cdId) throws Exception {
        fps.setInt(1, cdId);
        ResultSet rs = fps.executeQuery();
        try {
            rs.next();
            int[] fp = new int[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < fp.length; i++) {
                fp[i] = rs.getInt(i + 1);
            }
            return fp;
        } finally {
            rs.close();
        }
    }
}
