/*
 * Declares the minimal record retrieval contract, which the helper enum and the richer retriever
 * interface build on.
 */
package beldetia.jchem.base.persist;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;

import java.util.List;

public interface StructureRecordRetriever {

    /**
     * The only method here, so any StructureRecordRetriever can be passed to the helper.
     */
    CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums, List<String> columnNames, IdAcceptor idAcceptor, boolean dbCache) throws PersistenceException;
}
