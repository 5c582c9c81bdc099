/*
 * Names a database table and creates SqlField objects for its columns; getTableName and getName
 * return the same name.
 */
package beldetia.jchem.db.sql;

public class SqlTable {

	private final String tableName;

	public SqlTable(final String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
	
	public SqlField getField(final String fieldName) {
		return new SqlField(this, fieldName);
	}
	
	public String getName() {
		return tableName;
	}
}
