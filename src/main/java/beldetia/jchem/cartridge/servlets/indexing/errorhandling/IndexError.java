package beldetia.jchem.cartridge.servlets.indexing.errorhandling;

import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;

import java.util.logging.Logger;

/**
 * Log error to error table
 * 
 */
public interface IndexError {
	/**
	 * Log error to error table
	 * 
	 * @param ii identifies the connection details of the error table
	 * @param rowid rowid of the table part record of the erroneous structure
	 * @param errorMessage error text
	 * @param logger logger used to report the error
	 */
	public void addError(IndexingInfo ii, String rowid, String errorMessage, Logger logger);
}
