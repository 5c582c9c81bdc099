/*
 * Holds a fixed SQL text fragment and offers factory methods that turn a SqlField into a
 * condition, either with a literal value or with a ? placeholder for a prepared-statement
 * parameter.
 */
package beldetia.jchem.db.sql;

import java.util.Collection;

public class SqlExpression implements ISqlExpression {

	private final String expressionString;

	@Override
	public String getExpressionString() {
		return expressionString;
	}

	public SqlExpression(final String expressionString) {
		this.expressionString = expressionString;
	}
	
	/**
	 * Writes each value in its toString form, e.g. field t.id with [3, 7] yields t.id IN (3,7).
	 */
	public static SqlExpression in(final SqlField sqlField, final Collection<? extends Object> values) {
		final StringBuilder expressionString = new StringBuilder(sqlField.getQualifiedName());
		expressionString.append(" IN (");
		for (final Object value : values) {
			expressionString.append(value);
			expressionString.append(",");
		}
		// Drops the comma appended after the last value.
		expressionString.deleteCharAt(expressionString.length() - 1);
		expressionString.append(")");
		
		return new SqlExpression(expressionString.toString());
	}

	public static SqlExpression isNotNull(final SqlField field) {
		return new SqlExpression(field.getQualifiedName() + " IS NOT NULL");
	}
	
	/**
	 * The ? is left for the caller to bind; each of the Param factories adds exactly one
	 * placeholder.
	 */
	public static SqlExpression greaterThanOrEqualsToParam(final SqlField field) {
		return new SqlExpression(field.getQualifiedName() + ">=?");
	}

	public static SqlExpression lowerThanParam(SqlField field) {
		return new SqlExpression(field.getQualifiedName() + "<?");
	}

	public static SqlExpression greaterThanParam(SqlField field) {
		return new SqlExpression(field.getQualifiedName() + ">?");
	}

	public static SqlExpression equalsToParam(SqlField field) {
		return new SqlExpression(field.getQualifiedName() + "=?");
	}

	/**
	 * Puts the int straight into the text, so nothing is bound, e.g. t.n=5.
	 */
	public static SqlExpression equalsTo(SqlField field, int value) {
		return new SqlExpression(field.getQualifiedName() + "=" + value);
	}

}
