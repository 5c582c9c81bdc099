package beldetia.hitdisplay.pipeline;

/**
 * A pull-based pipeline stage: each element reads from the source set by attach, and getNext
 * returns null once nothing is left.
 */
public abstract class IPipeLineElement {

    /**
     * The source for the pipeline element.
     */
    protected IPipeLineElement source;

    /**
     * Connects to the pipeline the source sending hits to this element.
     *
     * @param source the source for the pipeline element
     * @return the pipeline element with connected source
     */
    final IPipeLineElement attach(IPipeLineElement source) {
        // Returns this so attach calls can be chained.
        this.source = source;
        return this;
    }

    /**
     * This method has to return the next HitFragment if exists or it should
     * return <code>null</code>.
     *
     * @return the next fragment
     */
    abstract HitFragment getNext();

    /**
     * Returns true if this pipeline element would return a fragment.
     *
     * @return true if this pipeline element would return a fragment
     */
    public abstract boolean hasNext();
}
