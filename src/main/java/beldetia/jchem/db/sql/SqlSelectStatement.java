/*
 * Holds the parts of a SELECT query and assembles them into SQL text in clause order: projection,
 * FROM, joins, WHERE, ORDER BY. Instances come from SqlSelectStatementBuilder within the package.
 * The constructor copies the collections and the getters return read-only views, so the lists
 * cannot be changed through them.
 */
package beldetia.jchem.db.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A SQL SELECT statement.
 */
public class SqlSelectStatement {

	private final SqlTable mainTable;
	private final List<SqlField> selectFields;
	private final List<ISqlExpression> whereExpressions;
	private final List<ISqlExpression> joinExpressions;
	private final ISqlExpression orderBy;

	/**
	 * Package-private so statements come from SqlSelectStatementBuilder; selectFields is not
	 * checked here, because build() already rejects an empty one.
	 */
	SqlSelectStatement(final SqlTable mainTable, 
			final Collection<SqlField> selectFields, 
			final Collection<ISqlExpression> whereExpressions, 
			final Collection<ISqlExpression> joinExpressions, 
			final ISqlExpression orderBy) {
		
		this.mainTable = mainTable;
		this.orderBy = orderBy;
		this.joinExpressions = new ArrayList<ISqlExpression>(joinExpressions);
		this.whereExpressions = new ArrayList<ISqlExpression>(whereExpressions);
		this.selectFields = new ArrayList<SqlField>(selectFields);
	}

	public SqlTable getMainTable() {
		return mainTable;
	}

	public List<SqlField> getSelectFields() {
		return Collections.unmodifiableList(selectFields);
	}

	public List<ISqlExpression> getWhereExpressions() {
		return Collections.unmodifiableList(whereExpressions);
	}

	public List<ISqlExpression> getJoinExpressions() {
		return Collections.unmodifiableList(joinExpressions);
	}

	public ISqlExpression getOrderBy() {
		return orderBy;
	}

	/**
	 * Example: fields a.x and a.y on table a with one where expression a.x=? yield SELECT a.x,a.y
	 * FROM a WHERE a.x=?.
	 */
	public String getString() {
		final StringBuilder result = new StringBuilder("SELECT ");
		addProjectionFields(result);
		addSelectTable(result);
		addJoinExpressions(result);
		addWhereExpressions(result);
		addOrderBy(result);

		return result.toString();
	}

	private void addOrderBy(final StringBuilder result) {
		// orderBy carries its own ORDER BY keyword, so only a separating space is added.
		if (orderBy != null) {
			result.append(" ");
			result.append(orderBy.getExpressionString());
		}
	}

	private void addSelectTable(final StringBuilder result) {
		result.append(" FROM ");
		result.append(mainTable.getName());
	}

	private void addProjectionFields(final StringBuilder result) {
		for (int i = 0; i < selectFields.size(); i++) {
			result.append(selectFields.get(i).getQualifiedName());
			if (i < selectFields.size() - 1) {
				result.append(',');
			}
		}
	}

	private void addWhereExpressions(final StringBuilder result) {
		// With no conditions the WHERE keyword is left out; several conditions are joined with
		// AND.
		if (!whereExpressions.isEmpty()) {
			result.append(" WHERE ");
			for (int i = 0; i < whereExpressions.size(); i++) {
				result.append(whereExpressions.get(i).getExpressionString());
				if (i < whereExpressions.size() - 1) {
					result.append(" AND ");
				}
			}
		}
	}

	private void addJoinExpressions(final StringBuilder result) {
		if (!joinExpressions.isEmpty()) {
			// The leading space separates the first join from the table name; later joins are
			// separated by single spaces.
			result.append(" ");
			for (int i = 0; i < joinExpressions.size(); i++) {
				result.append((joinExpressions.get(i)).getExpressionString());
				if (i < joinExpressions.size() - 1) {
					result.append(' ');
				}
			}
		}
	}
}
