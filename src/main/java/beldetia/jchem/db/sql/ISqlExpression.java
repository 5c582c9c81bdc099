/*
 * Contract for any fragment that can render itself as SQL text.
 */
package beldetia.jchem.db.sql;

public interface ISqlExpression {
	String getExpressionString();
}
