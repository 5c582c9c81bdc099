/*
 * Supplies convenience overloads for getting record iterators from any StructureRecordRetriever.
 * Each overload forwards to the retriever's single four-argument method and fills in defaults for
 * the arguments it leaves out. The default acceptor is AllAcceptor.INSTANCE and the default for
 * the cache flag is false.
 */
package beldetia.jchem.base.persist;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.acceptor.AllAcceptor;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;

import java.util.List;

/**
 * A single-constant enum, so the only instance is INSTANCE.
 */
public enum StructureRecordRetrieverHelper {
    
    INSTANCE;
    
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(
                StructureRecordRetriever retriever, IntVector rowNumbers, List<String> columnNames) 
                throws PersistenceException {
        // Both the acceptor and the cache flag take their defaults here.
        return retriever.getRecordIterator(rowNumbers, columnNames, AllAcceptor.INSTANCE, false);
    }
    
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(
                StructureRecordRetriever retriever, IntVector rowNumbers, List<String> columnNames, 
                IdAcceptor idAcceptor) 
                throws PersistenceException 
    {
        // The caller's acceptor is passed through, and caching stays off.
        return retriever.getRecordIterator(rowNumbers, columnNames, idAcceptor, false);
    }
    
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(
                StructureRecordRetriever retriever, IntVector rowNumbers, List<String> columnNames, boolean cached) 
                throws PersistenceException 
    {
        // Every id is accepted, and only the cache flag comes from the caller.
        return retriever.getRecordIterator(rowNumbers, columnNames, AllAcceptor.INSTANCE, cached);
    }
}
