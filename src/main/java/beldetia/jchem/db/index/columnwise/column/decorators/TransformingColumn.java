/*
 * Each set transforms the value before storing it, and each get transforms back what is read, so
 * null handling belongs to the transformer (StructureFlagSetToByteTransformer turns null into 0).
 * Only the inner column counts in the size estimate.
 */
package beldetia.jchem.db.index.columnwise.column.decorators;

import beldetia.jchem.db.index.columnwise.column.IndexColumn;

/**
 * A column whose values are stored transformed in another column.
 */
public class TransformingColumn<A, B> implements IndexColumn<A> {

    private final IndexColumn<B> column;
    private final ElementTransformer<A, B> transformer;

    public TransformingColumn(IndexColumn<B> column, ElementTransformer<A, B> transformer) {
        this.column = column;
        this.transformer = transformer;
    }

    public void set(int index, A value) {
        column.set(index, transformer.transform(value));
    }

    public A get(int index) {
        return transformer.transformBack(column.get(index));
    }

    public long getEstimatedSize() {
        return column.getEstimatedSize();
    }
}
