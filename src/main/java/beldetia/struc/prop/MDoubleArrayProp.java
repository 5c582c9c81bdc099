/*
 * Wraps a double array as a property; the constructor keeps the given array itself, both getters
 * return that same array, and only cloneProp copies it.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * A property holding a double array.
 */
public class MDoubleArrayProp extends MProp {
    private static final long serialVersionUID = 1L;
    private final double[] values;

    public MDoubleArrayProp(double[] values) {
        this.values = values;
    }

    public double[] getDoubleArray() {
        return values;
    }

    public Object getPropValue() {
        return values;
    }

    public String getPropType() {
        return "DOUBLE_ARRAY";
    }

    public MProp cloneProp() {
        return new MDoubleArrayProp(values.clone());
    }

    public String convertToString() {
        StringBuilder sb = new StringBuilder();
        for (double v : values) {
            // Values are joined by single spaces, so {1.5, 2.0} gives "1.5 2.0" and an empty array
            // gives an empty string.
            sb.append(sb.length() > 0 ? " " : "").append(v);
        }
        return sb.toString();
    }
}
