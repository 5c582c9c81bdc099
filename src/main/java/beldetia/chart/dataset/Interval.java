package beldetia.chart.dataset;

/**
 * Describes an interval on a domain or range.
 *
 * @param <E> the type parameter of the interval.
 * It must be comparable with itself.
 *
 *
 * 
 */
public class Interval<E extends Comparable<E>> {

    /**
     * Once both ends are set, min <= max holds. If either end is null the interval is invalid: it
     * contains nothing, intersects nothing and equals nothing.
     */
    private E min;
    private E max;

    /**
     * Creates an empty interval.
     *
     * This is in invalid state until both the min and the max value are set.
     */
    public Interval() {
    }

    /**
     * Creates an interval from the given values.
     * @param min min value of the interval.
     * @param max max value of the interval.
     */
    public Interval(E min, E max) {
        // Ends given in either order are swapped so that min <= max. A null min throws
        // NullPointerException.
        if (min.compareTo(max) <= 0) {
            this.min = min;
            this.max = max;
        } else {
            this.min = max;
            this.max = min;
        }
    }

    /**
     * Checks if the interval contains the given value.
     * @param target the value to check.
     * @return true if min <= target <= max
     */
    public boolean contains(E target) {
        if (!isValid()) {
            return false;
        }
        return min.compareTo(target) <= 0 && target.compareTo(max) <= 0;
    }

    /**
     * Checks is there at least one common elements with the such interval.
     *
     * @param other the interval to check against.
     * @return true if this interval or the secondary contains the other.
     */
    public boolean intersects(Interval<E> other) {
        boolean result = false;
        if (other.isValid() && this.isValid()) {
            // The intervals overlap if either one's min lies within the other. Touching ends
            // count: [1, 2] and [2, 3] intersect.
            if (other.min.compareTo(this.max) <= 0
                    && this.min.compareTo(other.min) <= 0) {
                result = true;
            }
            if (this.min.compareTo(other.max) <= 0
                    && other.min.compareTo(this.min) <= 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     *
     * @return [min, max]
     */
    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }

    /**
     * Sets the min value of the interval.
     *
     * @param min the min value.
     * @throws IllegalArgumentException if min is over max value.
     */
    public void setMin(E min) throws IllegalArgumentException {
        // The check is skipped while max is unset.
        if (this.max != null && min.compareTo(max) > 0) {
            throw new IllegalArgumentException(String.format("Minimal value(%s) of the interval cannot be higher than the maximal(%s)!", min, max));
        }
        this.min = min;
    }

    /**
     * Sets the max value of the interval.
     * @param max the max value.
     * @throws IllegalArgumentException is max is under min.
     */
    public void setMax(E max) throws IllegalArgumentException {
        // Compared with the current min; skipped while min is unset.
        if (this.min != null && min.compareTo(max) > 0) {
            throw new IllegalArgumentException(String.format("Minimal value(%s) of the interval cannot be higher than the maximal(%s)!", min, max));
        }
        this.max = max;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof Interval) {
            if (this.isValid()) {
                Interval<?> interval = (Interval<?>) other;
                if (interval.isValid()) {
                    result = interval.min.equals(this.min)
                            && interval.max.equals(this.max);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals for every pair of intervals, but puts all
        // intervals in one hash bucket.
        return 0;
    }

    /**
     * Getter for the min value of the interval.
     * @return min value.
     */
    public E getMin() {
        return min;
    }

    /**
     * Returns max of the interval.
     * @return max value.
     */
    public E getMax() {
        return max;
    }

    /**
     * Unites this interval with the other.
     * It sets the min and max values for what the result interval is valid.
     * If this or the given interval is not valid, this interval
     * is left unchanged.
     *
     * @param other the interval which union this one.
     *
     * <code>
     *  a.append(b)
     *  if(a.contains(b.getMax())) {
     *	  System.out.println("true");
     *  }
     * </code>
     *
     */
    public void append(Interval<E> other) {
        if (this.isValid() && other.isValid()) {
            // Only widens. The interval only grows, so setMin and setMax never throw here.
            if (other.min.compareTo(min) <= 0) {
                setMin(other.min);
            }
            if (other.max.compareTo(max) > 0) {
                setMax(other.max);
            }
        }
    }

    /**
     * Checks if the min and max value of the given interval
     * contains.
     *
     * This is the same as to the following code snippet:
     * <code>
     * contains(other.getMin()) && contains(other.getMax)
     * </code>
     * @param other the interval which checked if contains by this one.
     * @return true if the min and max value of the other contained by the
     * interval.
     */
    public boolean contains(Interval<E> other) {
        return this.contains(other.getMin()) && this.contains(other.getMax());
    }

    private boolean isValid() {
        return this.max != null && this.min != null;
    }

    /**
     * Returns the common part of this interval and the other.
     * @param other the other interval, may be null.
     * @return a copy of this interval if other is null, null if the intervals
     * do not intersect, otherwise their intersection.
     */
    public Interval<E> getIntersection(Interval<E> other) {
        if (other == null) {
            return new Interval<E>(this.getMin(), this.getMax());
        }
        if (!this.intersects(other)) {
            return null;
        }
        // Takes the larger min and the smaller max. For example, [1, 5] and [3, 8] give [3, 5].
        // setMin runs while max is still null, so its check is skipped.
        Interval<E> result = new Interval<E>();
        result.setMin(other.getMin().compareTo(this.getMin()) < 0 ? this.getMin() : other.getMin());
        result.setMax(other.getMax().compareTo(this.getMax()) > 0 ? this.getMax() : other.getMax());
        return result;
    }
}
