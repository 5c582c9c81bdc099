package beldetia.common.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable array of ints.
 */
public class IntVector implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int[] data;
    private int size;

    public IntVector() {
        this(10);
    }

    public IntVector(int capacity) {
        data = new int[Math.max(1, capacity)];
    }

    /** A vector holding a copy of the array. */
    public IntVector(int[] a) {
        data = Arrays.copyOf(a, Math.max(1, a.length));
        size = a.length;
    }

    public int size() {
        return size;
    }

    public int get(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return data[i];
    }

    public void add(int v) {
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[size++] = v;
    }

    public void addAll(IntVector v) {
        for (int i = 0; i < v.size; i++) {
            add(v.data[i]);
        }
    }

    /** Removes the element at the index; later elements move down. */
    public int remove(int i) {
        int v = get(i);
        System.arraycopy(data, i + 1, data, i, size - i - 1);
        size--;
        return v;
    }

    /** Removes and returns the last element. */
    public int removeLast() {
        return remove(size - 1);
    }

    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /** Same as add (the Vector-style name). */
    public void addElement(int v) {
        add(v);
    }

    public void set(int i, int v) {
        get(i);
        data[i] = v;
    }

    /** Truncates, or pads with zeros. */
    public void setSize(int newSize) {
        if (newSize > data.length) {
            data = Arrays.copyOf(data, newSize);
        }
        if (newSize > size) {
            Arrays.fill(data, size, newSize, 0);
        }
        size = newSize;
    }

    public IntVector cloneIntVector() {
        return new IntVector(toArray());
    }

    @Override
    public IntVector clone() {
        return cloneIntVector();
    }

    /** Sorts in ascending order. */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /** The index of the value in a sorted vector, or -1. */
    public int indexOfWithBinarySearch(int v) {
        int i = Arrays.binarySearch(data, 0, size, v);
        return i < 0 ? -1 : i;
    }

    /** The first index of the value, or -1. */
    public int indexOf(int v) {
        for (int i = 0; i < size; i++) {
            if (data[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int v) {
        return indexOf(v) != -1;
    }

    /** Removes the first occurrence of the value; false if it is not there. */
    public boolean removeElement(int v) {
        int i = indexOf(v);
        if (i == -1) {
            return false;
        }
        remove(i);
        return true;
    }

    /** A read-only list view of the elements. */
    public java.util.List<Integer> asUnmodifiableList() {
        return java.util.Collections.unmodifiableList(new java.util.AbstractList<Integer>() {
            public Integer get(int i) {
                return IntVector.this.get(i);
            }

            public int size() {
                return size;
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntVector && Arrays.equals(toArray(), ((IntVector) o).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
