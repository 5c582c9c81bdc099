package beldetia.chart.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The DifferenceSet class represents the area between two snippets of dataSets. It is 
 * used as a Value class of a {@link DataSetEntry} by a {@link DataSet} returned from 
 * {@link DifferenceSet#createDifferenceDataSet(beldetia.chart.dataset.DataSet, beldetia.chart.dataset.DataSet, beldetia.chart.dataset.Interval, java.util.Map) }
 * 
 */
public final class DifferenceSet {

    /**
     * This enumeration determines the way of the DifferanceSet class.
     * If the enum is set to {@link Type#FIRST_LARGER}
     * then this set is positive. If it is {@link Type#SECOND_LARGER}
     * then the set is negative.
     */
    public static enum Type {

        /**
         * The primary set is larger than the second.
         */
        FIRST_LARGER,
        /**
         * The primary set is smaller than the second.
         */
        SECOND_LARGER,
        /**
         * The first and the second set equals.
         */
        EQUALS
    };
    /**
     * A new instance counts as FIRST_LARGER until createDifferenceDataSet sets the type from the
     * values where its region starts.
     */
    private Type type = Type.FIRST_LARGER;
    private DataSet<Double> set = new DefaultDataSet<Double>();

    /**
     * creates a sets type FIRST_LARGER.
     */
    private DifferenceSet() {
    }

    /**
     * Getter for the sign of this DifferenceSet.
     * @return type defining the diff. signs.
     */
    public Type getType() {
        return type;
    }

    /**
     * Setter for the type which determining the sign of the diff.
     *
     * @param type the type that determines the sign of the difference.
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Getter for the difference set. All types areowned by the
     *  time and the location of the difference I.e. value == location.
     * <code>
     * if(diffcetElement.getSet().getRenderingProperties().get(DefaultPainter.FILLING).equals(Boolean.TRUE)) {
     *	renderer.render(diffElement.getSet(), transformer, g2d, null);
     * }
     * </code>
     *
     * @return the DataSet<Double> which represents the difference between
     * two dataSets.
     */
    public DataSet<Double> getSet() {
        return set;
    }

    /**
     * Setter for the dataSet of this element.
     * @param set <code>DataSet<Double></code> represents the difference between two
     * dataSets.
     */
    public void setSet(DataSet<Double> set) {
        this.set = set;
    }

    /**
     * Creates a dataSet of the different locations. The magnitude of the difference can be found at [x, x].
     *
     * <code>
     * DataSet diffs = DifferenceSet.createDifferenceDataSet(dataSet1, dataSet2, new Interval&lt;Double&gt;(10.0, 30.0), null);
     * for(DataSetEntry entry : diffs) {
     *   DifferenceSet d = (DifferenceSet)entry.getValue();
     *
     *	 // Plotting the each branches of a dataSet of difference.
     *   for(DataSetEntry point : d.getSet()) {
     *      //Draws one point of the difference.
     *      graphics.drawOval((int)point.getLocation(), (int)point.getValue());
     *   }
     *
     *   // More appropriate way of plotting thiss graph is where all of the differences drawn for once.
     * }
     * </code>
     *
     *
     *
     * @param set1 a dataSet that supplies one of the values.
     * @param set2 the other dataSet
     * @param domain the interval of the difference on x-coordinate.
     * @param renderingProperties Specifies rendering properties for the result DataSet.
     * This value corresponds to the {@link DataSet#getRenderingProperties()}
     * value.
     * @return the DataSet of computed differences of the two dataSets.
     * @see DataSet
     * @see DataSetEntry
     */
    public static DataSet<DifferenceSet> createDifferenceDataSet(DataSet<?> set1, DataSet<?> set2, Interval<Double> domain, Map<String, Object> renderingProperties) {
        // Holds one entry per region in which neither set crosses the other. Each entry carries a
        // DifferenceSet whose points outline that region as a closed polygon.
        DefaultDataSet<DifferenceSet> result = new DefaultDataSet<DifferenceSet>();
        result.setRenderingProperties(renderingProperties);
        result.setValueType(DataSet.ValueType.DIFFERENCE);
		// Here we store the crowded entries of the evaluated dataSets. The values
        // represents the index of each dataSet. The lists store four datas the
        // starting and the ending of the matching points(2, 5)(10, 12)... for matching point we mean the points which
        // following each others without intersection.
        for (List<Integer> indexes : getMatchingPoints(set1, set2, domain)) {
            // For an index list [a, b, c, d] the outline walks set1 from a up to c, then set2 from
            // d down to b, then repeats set1 at a. For example, [2, 3, 5, 6] gives set1 points
            // 2..5, set2 points 6..3 and set1 point 2 again, nine points in all. Walking set2
            // backwards keeps the outline from crossing itself.
            DifferenceSet set = new DifferenceSet();
            // After the reverse walk, value2 holds set2's value at index b, the start of the
            // region.
            double value1 = 0;
            double value2 = 0;
            //going through one dataSet.
            for (int i = indexes.get(0); i <= indexes.get(2); i++) {
                final DataSetEntry<?> entry = set1.get(i);
                value1 = entry.getValue();
                // maybe we don't have to store the values of dataSets.
                // if we need it this is the right place for it.
                // The question is that how we would be able to display all of the dataSets.
                // I mind case when we do not want to paint the whole data set.
                set.getSet().add(new DataSetEntry<Double>(entry.getLocation(), value1, value1));
            }
            //and back.
            for (int i = indexes.get(3); i >= indexes.get(1); i--) {
                final DataSetEntry<?> entry = set2.get(i);
                value2 = entry.getValue();
                //just the same.
                set.getSet().add(new DataSetEntry<Double>(entry.getLocation(), value2, value2));
            }
            //and close the difference set(from 1 to 2, and back to 1.)
            final DataSetEntry<?> firstEntry = set1.get(indexes.get(0));
            // value1 is read again at set1's start, so the type compares both sets at the region's
            // first point.
            value1 = firstEntry.getValue();
            set.getSet().add(new DataSetEntry<Double>(firstEntry.getLocation(), value1, value1));

            // Equal start values count as SECOND_LARGER.
            set.setType(value1 > value2 ? Type.FIRST_LARGER : Type.SECOND_LARGER);
            // finaly the type. - This value will determine the sign in the filling.

            result.add(new DataSetEntry<DifferenceSet>(firstEntry.getLocation(), firstEntry.getValue(), set));
        }
        return result;
    }

    /**
     * Each inner list holds the set1 and set2 start indexes, then their end indexes. Only the
     * first four are read; the last list can hold six, because the final pair is added even to a
     * list that is already closed. The walk only moves forward, so both sets must be ordered by
     * ascending location.
     */
    private static List<List<Integer>> getMatchingPoints(DataSet<?> set1, DataSet<?> set2, Interval<Double> domain) {
        List<List<Integer>> result = null;
        int index1 = 0;
        int index2 = 0;
        // Skips to the first entry of each set inside domain; if there is none, the index ends
        // equal to the size.
        while (index1 < set1.size() && !domain.contains(set1.get(index1).getLocation())) {
            index1++;
        }
        while (index2 < set2.size() && !(domain.contains(set2.get(index2).getLocation()))) {
            index2++;
        }

        if (index1 == set1.size() || index2 == set2.size()) {
            return new ArrayList<List<Integer>>();
        }
        // Otherwise the first region opens at these starting indexes.
        result = new ArrayList<List<Integer>>();
        result.add(new ArrayList<Integer>());
        result.get(result.size() - 1).add(index1);
        result.get(result.size() - 1).add(index2);

        // Stops one before the last entry of either set, so the index + 1 below stays valid. Also
        // stops as soon as either pointer leaves domain.
        while (index1 < set1.size() - 1 && index2 < set2.size() - 1 && domain.contains(Double.valueOf(set1.get(index1).getLocation())) && domain.contains(Double.valueOf(set2.get(index2).getLocation()))) {

			// in the first step the type set. 
            // the main idea of the algoritm is that, if we cross one another
            //we create a three or four size list into the result. If we get rid of
            // crossing throught we are comming back to uniq (1-2) comparation.
            Type type = getType(set1.get(index1).getValue(), set2.get(index2).getValue());
            // Both pointers step, then the lagging one catches up to the first location not below
            // the other's, or to its last entry. For example, with set1 at 2.0, 3.0 and set2 at
            // 2.5, index1 moves from 2.0 to 3.0.
            index1++;
            index2++;
            //this condition puts the pointers at the the same level.
            // in the same location if the locations are equals or
            if (set1.get(index1).getLocation() < set2.get(index2).getLocation()) {
                double location = set2.get(index2).getLocation();
                while (index1 < set1.size() - 1 && location > set1.get(index1).getLocation()) {
                    index1++;
                }
            } else if (set1.get(index1).getLocation() > set2.get(index2).getLocation()) {
                double location = set1.get(index1).getLocation();
                while (index2 < set2.size() - 1 && location > set2.get(index2).getLocation()) {
                    index2++;
                }
            }
            Type newType = getType(set1.get(index1).getValue(), set2.get(index2).getValue());
            // A change of sign is a crossing. The open region is closed here unless it already has
            // four indexes, and a new one opens at the same pair, so neighbouring regions share
            // the crossing point. Reaching EQUALS only closes a region; the next sign change opens
            // the following one.
            if (!type.equals(newType)) {
                if (!result.isEmpty() && result.get(result.size() - 1).size() < 4) {
                    result.get(result.size() - 1).add(index1);
                    result.get(result.size() - 1).add(index2);
                }
                if (newType != Type.EQUALS) {
                    result.add(new ArrayList<Integer>());
                    result.get(result.size() - 1).add(index1);
                    result.get(result.size() - 1).add(index2);
                }
            }
        }
        // The last position reached closes the last region.
        result.get(result.size() - 1).add(index1);
        result.get(result.size() - 1).add(index2);
        return result;
    }

    /**
     * If either value is NaN, both comparisons fail and the result is EQUALS.
     */
    private static Type getType(double value1, double value2) {
        if (value1 > value2) {
            return Type.FIRST_LARGER;
        } else if (value1 < value2) {
            return Type.SECOND_LARGER;
        }
        return Type.EQUALS;
    }
}
