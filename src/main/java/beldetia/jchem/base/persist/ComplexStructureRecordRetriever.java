/*
 * Adds to the basic record retriever more ways to get an iterator of structure records: by row
 * numbers with cache and pre-execution flags (optionally with an IdAcceptor), or by a column list
 * with an ordering and a limit count and offset. Also lets the caller supply a connection handler.
 */
package beldetia.jchem.base.persist;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.util.ConnectionHandler;

import java.util.List;

public interface ComplexStructureRecordRetriever extends StructureRecordRetriever {

    CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums, List<String> columnNames, boolean dbCache, boolean enablePreexecution) throws PersistenceException;

    CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums, List<String> columnNames, boolean dbCache, IdAcceptor idAcceptor, boolean enablePreexecution) throws PersistenceException;

    CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(List<String> columnNames, String orderBy, int limitCount, int limitOffset) throws PersistenceException;

    void setConnectionHandler(ConnectionHandler connectionHandler);

}
