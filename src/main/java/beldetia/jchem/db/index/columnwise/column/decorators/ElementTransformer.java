package beldetia.jchem.db.index.columnwise.column.decorators;

/**
 * Turns a column's values into the form another column stores, and back.
 */
public interface ElementTransformer<A, B> {

    B transform(A original);

    A transformBack(B transformed);
}
