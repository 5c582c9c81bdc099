/*
 * Shared base for SQL-backed target collections. It holds the connection handler, the cartridge
 * table and column settings, a prepared statement cache and a fixed fetch size. It also offers
 * adapters that turn a result set or a structure-record iterator into a HitIterator of cd_ids.
 * getConnection asks the handler on each call, so a handler replaced through setConnectionHandler
 * affects only statements created afterwards. close clears the prepared statement cache and
 * nothing else.
 */
package beldetia.jchem.base.persist.impl.sql.search;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.search.CurrentTargetCollection;
import beldetia.jchem.base.persist.search.TargetCollectionBase;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.Closeable;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.persist.util.LookAheadIterator;
import beldetia.jchem.base.persist.util.PreparedStatementCache;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract public class SqlTargetCollectionBase extends TargetCollectionBase implements CurrentTargetCollection {
	


	/**
	 * Row fetch size, 2000, exposed to subclasses through getFetchSize.
	 */
	private static final int FETCH_SIZE = 2000;

	
	private PreparedStatementCache preparedStatementCache = new PreparedStatementCache();
	private boolean cartridgeMode;
	private String cartridgeIndexedTable;
	private String cartridgeIndexedColumn;
	private ConnectionHandler connectionHandler;
	
	
	
	public SqlTargetCollectionBase(
			ConnectionHandler connectionHandler,
			TargetCollectionMetaData metaData,
			String cartridgeIndexedTable,
			String cartridgeIndexedColumn) throws SQLException {
		super(metaData);
		// Cartridge mode is fixed at construction from the metadata's index-table flag. The table
		// and column names are stored exactly as passed.
		this.cartridgeMode = metaData.isIndexTable();
		this.cartridgeIndexedTable = cartridgeIndexedTable;
		this.cartridgeIndexedColumn = cartridgeIndexedColumn;
		this.connectionHandler = connectionHandler;
	}
	
	
	
	
	protected PreparedStatementCache getPreparedStatementCache() {
		return preparedStatementCache;
	}
					
	@Override
	public void close() throws PersistenceException {		
		preparedStatementCache.clear();
	}
	
	protected String getCartridgeIndexedColumn() {
		return this.cartridgeIndexedColumn;
	}

	protected String getCartridgeIndexedTable() {
		return this.cartridgeIndexedTable;
	}

	protected boolean isCartridgeMode() {
		return cartridgeMode;
	}
	
	protected int getFetchSize() {
		return FETCH_SIZE;
	}
	
	protected Connection getConnection() {
		// The connection is not stored; each call goes through the current handler.
		return this.connectionHandler.getConnection();
	}

	protected ConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}
	
	@Override
	public void setConnectionHandler(ConnectionHandler connectionHandler) {
		this.connectionHandler = connectionHandler;
	}
		
	/**
	 * Adapts a result set whose first column holds cd_ids. The optional closeable is released
	 * together with the result set.
	 */
	protected HitIterator createScreenHitIterator(final ResultSet rs, final Closeable closeable) {
		return new HitIterator() {
			
			private LookAheadIterator<Integer> slave = new LookAheadIterator<Integer>() {
				
				@Override
				protected Integer lookAhead() throws SQLException {
					// Each row's first column becomes the next hit. When rs.next() returns false,
					// setExhausted marks the end of iteration.
					if (rs.next())
						return new Integer(rs.getInt(1));
					return setExhausted();
				}
				
				@Override
				public void close() throws PersistenceException {
					try {
						// The result set is closed before the extra closeable. An SQLException
						// from either is wrapped, and if rs.close throws, the closeable is not
						// closed.
						rs.close();
						if (closeable != null) {
							closeable.close();
						}
					} catch (SQLException e) {
						throw new PersistenceException(e);
					}					
				}
			};
			
			public int next() throws PersistenceException {
				return slave.next();
			}
			
			public boolean hasNext() throws PersistenceException {
				return slave.hasNext();
			}
			
			public void close() throws PersistenceException {
				slave.close();
			}
		};		
	}
	
	/**
	 * Maps each structure record to its id as an int; close forwards to the wrapped iterator.
	 */
	protected HitIterator createScreenHitIterator(final LookAheadIterator<StructureRecord> laIterator) {
		return new HitIterator() {

			public int next() throws PersistenceException {
				StructureRecord sr = laIterator.next();
				return sr.getId().intValue();
			}
			
			public boolean hasNext() throws PersistenceException {
				return laIterator.hasNext();
			}
			
			public void close() throws PersistenceException {
				laIterator.close();
			}
		};		
	}

	/**
	 * Same mapping as the look-ahead overload, for any closeable iterator of structure records.
	 */
	protected HitIterator createScreenHitIterator(final CloseableExIterator<StructureRecord, PersistenceException> structureRecordIterator) {
		return new HitIterator() {

			public int next() throws PersistenceException {
				StructureRecord sr = structureRecordIterator.next();
				return sr.getId().intValue();
			}
			
			public boolean hasNext() throws PersistenceException {
				return structureRecordIterator.hasNext();
			}
			
			public void close() throws PersistenceException {
				structureRecordIterator.close();
			}
		};		
	}
	
	@Override
	public String toString() {
		// Identifies the collection as its qualified name and repository UUID joined by "@".
		TargetCollectionMetaData metaData = getMetaData();
		return metaData.getQualifiedCollectionName() + "@" + metaData.getRepositoryMetaDataUUID();
	}
}
