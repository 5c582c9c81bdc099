/*
 * Describes a table used in distributed operations, either a standalone table known by name only
 * or an index table paired with the table and column it indexes. getDistributedTableInfo picks the
 * form from a TableOpInfo, and isCartridgeMode tells the forms apart by whether an indexed table
 * is present. Equality and hashing compare tableName and indexedTable case-insensitively and
 * ignore indexedColumn, so instances can serve as keys in hash-based collections.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed;

import beldetia.jchem.cartridge.tunnel.TableOpInfo;

import java.io.Serializable;

public class DistributedTableInfo implements Serializable {
	private final String tableName;
	private final String indexedTable;
	private final String indexedColumn;

	public DistributedTableInfo(String tableName) {
		this(tableName, null, null);
	}

	public DistributedTableInfo(String tableName, String indexedTable, String indexedColumn) {
		this.tableName = tableName;
		this.indexedTable = indexedTable;
		this.indexedColumn = indexedColumn;
	}

	/**
	 * A JChem table yields the name-only form; otherwise the index table's name becomes tableName
	 * and the base table and column are kept alongside it.
	 */
	public static DistributedTableInfo getDistributedTableInfo(TableOpInfo tableOpInfo) {
		if (tableOpInfo.isJchemTable()) {
			return new DistributedTableInfo(tableOpInfo.getTableQName());
		} else {
			return new DistributedTableInfo(tableOpInfo.getIndexTableQName(), tableOpInfo.getTableQName(), tableOpInfo.getIndexedColumn());
		}
	}

	public String getTableName() {
		return tableName;
	}

	public String getIndexedTable() {
		return indexedTable;
	}

	public String getIndexedColumn() {
		return indexedColumn;
	}

	public boolean isCartridgeMode() {
		return indexedTable != null;
	}

	public String toString() {
		return "tableName=" + tableName + ", indexedTable=" + indexedTable + ", indexedColumn=" + indexedColumn;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (tableName != null) {
			result = prime * result + caseInsensitiveHash(tableName);
		}
		if (indexedTable != null) {
			result = prime * result + caseInsensitiveHash(indexedTable);
		}
		return result;
	}

	/**
	 * Folds each code point through upper then lower case so that strings equal under
	 * equalsIgnoreCase hash alike; for example "Tab" and "TAB" give the same value. It steps by
	 * code point, so a surrogate pair counts once.
	 */
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		DistributedTableInfo other = (DistributedTableInfo) obj;
		// indexedColumn is not compared, matching hashCode, which skips it as well.
		return tableName.equalsIgnoreCase(other.tableName) && (indexedTable == null ? other.indexedTable == null : indexedTable.equalsIgnoreCase(other.indexedTable));
	}
}
