/*
 * Names a column of a SqlTable and renders it qualified by the table name, as table.column.
 */
package beldetia.jchem.db.sql;

public class SqlField {

	private final SqlTable sqlTable;
	private final String fieldName;

	public SqlField(final SqlTable sqlTable, final String fieldName) {
		this.sqlTable = sqlTable;
		this.fieldName = fieldName;
	}
	
	public String getQualifiedName() {
		return sqlTable.getName() + "." + fieldName;
	}
}
