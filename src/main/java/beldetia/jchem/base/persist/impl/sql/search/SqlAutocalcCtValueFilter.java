package beldetia.jchem.base.persist.impl.sql.search;

import beldetia.jchem.base.persist.search.AutocalcCtValueFilter;

import java.sql.Connection;

/**
 * The chemical terms columns of a structure table whose stored values stand for calculations.
 */
public class SqlAutocalcCtValueFilter implements AutocalcCtValueFilter {

    private final Connection connection;
    private final String table;
    private final String[] columns;

    public SqlAutocalcCtValueFilter(Connection connection, String table, String[] columns) {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
    }
}
