package beldetia.jchem.cartridge.servlets.indexing.indexers;

import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.db.UpdateHandler;

import java.io.Serializable;

/**
 * Data of a row sent to the servlet, which are related to an index entry.
 *
 */
public class IndexEntryData implements Serializable {

	public UpdateHandler.RowData rowData;
	public StructureRecord structureRecord;
	public boolean invalid;
	public String[] errorMessages;

	public IndexEntryData() {
	}

	/**
	 * The parameter order differs from the field order, with the structure record last, so
	 * positional callers must follow this signature.
	 */
	public IndexEntryData(UpdateHandler.RowData rowData, boolean invalid, String[] errorMessages,
			StructureRecord structureRecord) {
		this.rowData = rowData;
		this.invalid = invalid;
		this.errorMessages = errorMessages;
		this.structureRecord = structureRecord;
	}
}
