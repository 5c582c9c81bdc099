/*
 * Collects the parts of a SELECT query step by step and turns them into a SqlSelectStatement
 * through build(). Start with selectFrom(table), add fields, AND-joined conditions, left outer
 * joins and an ascending order, then call build(). copyOf seeds a new builder from an existing
 * statement so that it can be extended.
 */
package beldetia.jchem.db.sql;

import java.util.ArrayList;
import java.util.Collection;

public class SqlSelectStatementBuilder {

	/**
	 * A join clause rendered as LEFT OUTER JOIN table ON a=b; the ON fields are supplied
	 * afterwards through onFields.
	 */
	public static class JoinExpression implements ISqlExpression {
		private enum JoinType {
			LEFT_OUTER("LEFT OUTER JOIN");
			
			private String name;
			JoinType(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}
		
		private final SqlTable joinTable;
		private SqlField field1;
		private SqlField field2;
		private final JoinType joinType;

		private JoinExpression(final JoinType type, final SqlTable joinTable) {
			this.joinType = type;
			this.joinTable = joinTable;
		}
		
		/**
		 * Must be called before rendering, since getExpressionString calls getQualifiedName on
		 * both fields.
		 */
		public void onFields(final SqlField field1, final SqlField field2) {
			this.field1 = field1;
			this.field2 = field2;
		}

		@Override
		public String getExpressionString() {
			return (joinType.getName() + " " + joinTable.getName() + " ON " + field1.getQualifiedName() + "=" + field2.getQualifiedName());
		}
	}

	private Collection<SqlField> selectFields = new ArrayList<SqlField>();
	private Collection<ISqlExpression> whereExpressions = new ArrayList<ISqlExpression>();
	private Collection<ISqlExpression> joinExpressions = new ArrayList<ISqlExpression>();
	private final SqlTable mainTable;
	private ISqlExpression orderBy;

	private SqlSelectStatementBuilder(final SqlTable mainTable) {
		this.mainTable = mainTable;
	}

	public void selectField(final SqlField field) {
		selectFields.add(field);
	}

	/**
	 * Resolves the name against the main table, e.g. id on table items renders as items.id.
	 */
	public void selectField(final String fieldName) {
		selectFields.add(mainTable.getField(fieldName));
	}

	public SqlSelectStatement build() {
		// Without projection fields the text would read SELECT  FROM ..., so build refuses it.
		if (selectFields.isEmpty()) {
			throw new IllegalStateException("No select fields were specified.");
		}
		return new SqlSelectStatement(mainTable, selectFields, whereExpressions, joinExpressions, orderBy);
	}

	public static SqlSelectStatementBuilder selectFrom(final SqlTable mainTable) {
		if (mainTable == null) {
			throw new IllegalArgumentException("mainTable can not be null");
		}
		return new SqlSelectStatementBuilder(mainTable);
	}

	/**
	 * The WHERE expression will be added with a logic AND operator. 
	 */
	public void andWhere(final SqlExpression whereExpression) {
		whereExpressions.add(whereExpression);
	}

	/**
	 * The returned join is already registered; callers complete it in place, e.g.
	 * leftOuterJoin(b).onFields(f1, f2).
	 */
	public JoinExpression leftOuterJoin(final SqlTable joinTable) {
		final JoinExpression joinExpression = new JoinExpression(JoinExpression.JoinType.LEFT_OUTER, joinTable);
		joinExpressions.add(joinExpression);
		return joinExpression;
	}

	public void orderByAscending(final SqlField field) {
		// Replaces any earlier ordering, so only one ORDER BY field is kept.
		orderBy = new SqlExpression("ORDER BY " + field.getQualifiedName() + " ASC");
	}

	public static SqlSelectStatementBuilder copyOf(final SqlSelectStatement originalStatement) {
		final SqlSelectStatementBuilder builder = new SqlSelectStatementBuilder(originalStatement.getMainTable());
		// Fresh ArrayLists are needed because the statement's getters return unmodifiable views,
		// and later additions to this builder must not reach the original statement.
		builder.joinExpressions = new ArrayList<ISqlExpression>(originalStatement.getJoinExpressions());
		builder.orderBy = originalStatement.getOrderBy();
		builder.selectFields = new ArrayList<SqlField>(originalStatement.getSelectFields());
		builder.whereExpressions = new ArrayList<ISqlExpression>(originalStatement.getWhereExpressions());
		
		return builder;
	}
}
