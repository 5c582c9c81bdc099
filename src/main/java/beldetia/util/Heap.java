/*
 * Keeps the heap in two parallel arrays indexed the same way, where the parent of slot i is
 * (i-1)/arity and its children are arity*i+1 through arity*i+arity. With arity 3, slot 0 has
 * children 1, 2 and 3, and slot 5 has parent 1. insert moves the new key up and deleteMin moves
 * the last key down, so slot 0 always holds the smallest key.
 */
package beldetia.util;

/**
 * A d-ary min-heap of float keys, each with a data object, of fixed capacity.
 */
public class Heap {

    /** Thrown on an insert into a full heap or a read of an empty one. */
    public static class HeapException extends Exception {
        private static final long serialVersionUID = 1L;

        public HeapException(String message) {
            super(message);
        }
    }

    private final float[] keys;
    private final Object[] data;
    private final int arity;
    private int size;

    public Heap(int capacity, int arity) {
        keys = new float[capacity];
        data = new Object[capacity];
        // An arity below 2 is raised to 2, a binary heap.
        this.arity = Math.max(2, arity);
    }

    public int size() {
        return size;
    }

    public void insert(float key, Object d) throws HeapException {
        if (size == keys.length) {
            throw new HeapException("Heap is full (" + size + ")");
        }
        int i = size++;
        // Parents with larger keys are shifted down into the gap instead of swapped. Because the
        // test is strictly greater, an equal key stays below its parent.
        while (i > 0 && keys[(i - 1) / arity] > key) {
            int p = (i - 1) / arity;
            keys[i] = keys[p];
            data[i] = data[p];
            i = p;
        }
        keys[i] = key;
        data[i] = d;
    }

    public float findMin() throws HeapException {
        check();
        return keys[0];
    }

    public Object getMinData() throws HeapException {
        check();
        return data[0];
    }

    public void deleteMin() throws HeapException {
        check();
        size--;
        float key = keys[size];
        Object d = data[size];
        // The vacated slot's data reference is cleared.
        data[size] = null;
        int i = 0;
        while (true) {
            int best = -1;
            for (int c = arity * i + 1; c <= arity * i + arity && c < size; c++) {
                // The child with the smallest key below the moved key wins, with ties going to the
                // first such child.
                if (keys[c] < (best < 0 ? key : keys[best])) {
                    best = c;
                }
            }
            if (best < 0) {
                break;
            }
            keys[i] = keys[best];
            data[i] = data[best];
            i = best;
        }
        // When the heap has just become empty, the removed root was also the last element, so
        // nothing is written back.
        if (size > 0) {
            keys[i] = key;
            data[i] = d;
        }
    }

    private void check() throws HeapException {
        if (size == 0) {
            throw new HeapException("Heap is empty");
        }
    }
}
