package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.resultset.JccResultSet;
import beldetia.jchem.cartridge.tunnel.TableScanInfo;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * The rows of an index scan on the cartridge server, exported for the later calls of the scan,
 * which read them in batches of cd_ids. As a task, it is disposed after its idle timeout
 * ("TableScanImpl.timeout", else "scanresult.timeout"); disposed, it is no longer exported.
 */
public class TableScanImpl extends RemoteTask implements JccResultSet {

    private final List<Integer> ids;

    private final List<Double> dissimilarity;

    private final int batchSize;

    private int next;

    private double[] batchDissimilarity;

    /**
     * @param ids the cd_ids of the rows
     * @param dissimilarity the dissimilarity of each row (a similarity search), or empty
     * @param batchSize the most cd_ids a batch holds
     */
    public TableScanImpl(TableScanInfo info, List<Integer> ids, List<Double> dissimilarity, int batchSize)
            throws IOException {
        super(info.getSessionInfo(), info.getUserAssignedId(), info.toString(), -1);
        this.ids = ids;
        this.dissimilarity = dissimilarity;
        this.batchSize = batchSize;
    }

    /** The next batch of cd_ids, or null at the end. */
    public synchronized int[] getNextHits() throws Exception {
        access();
        if (next >= ids.size()) {
            return null;
        }
        int[] batch = new int[Math.min(batchSize, ids.size() - next)];
        batchDissimilarity = dissimilarity.isEmpty() ? null : new double[batch.length];
        for (int i = 0; i < batch.length; i++, next++) {
            batch[i] = ids.get(next).intValue();
            if (batchDissimilarity != null) {
                batchDissimilarity[i] = dissimilarity.get(next).doubleValue();
            }
        }
        return batch;
    }

    public synchronized double[] getDissimilarity() throws Exception {
        access();
        return batchDissimilarity;
    }

    @Override
    public void dispose() throws Exception {
        super.dispose();
        UnicastRemoteObject.unexportObject(this, true);
    }

    @Override
    public boolean isEnded() {
        return next >= ids.size();
    }

    @Override
    public Long getMemoryUsage() {
        return null;
    }
}
