/*
 * Maps int keys to non-negative int values by packing each pair into one long, with the key in the
 * high 32 bits and the value in the low 32, kept in a growable array. Puts always append at the
 * end. While keys arrive in ascending order, the array stays sorted and the map also tracks
 * whether neighbouring keys differ by one constant step. A lookup first sorts the array if an
 * out-of-order put happened, then either computes the index from that step or binary-searches the
 * packed longs. Keys repeated by puts, or found side by side after sorting, are logged but not
 * rejected.
 */
package beldetia.jchem.db.cache;

import beldetia.common.util.IntVector;

import com.beldetia.search.util.IntSequence;
import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.Arrays;
import java.util.logging.Logger;

class IntToIntMap {

    private static final Logger LOGGER = Logger.getLogger(IntToIntMap.class.getName());
    
    /**
     * Shift that moves a key into the high half of the long; getKey shifts it back, and an int
     * cast of a packed long yields its value.
     */
    private static final int SIZE_OF_INT = 32;
    private static final float CAPACITY_INCREAMENT_FACTOR = 1.5f;
    private static final int MIN_CAPACITY_INCREMENT = 1000;

    private long[] array = new long[MIN_CAPACITY_INCREMENT];
    private int size = 0;
    private boolean ordered = true;              // the array contains the long values in ascending order
    /**
     * Stays true while every pair of neighbouring keys differs by difference, which lets
     * getKeyIndex compute an index instead of searching; difference starts at 1 and is replaced by
     * the gap between the first two keys.
     */
    private boolean isEquidistantKeys = true;
    private int difference = 1;

    public IntToIntMap() {
 
    }

    public void put(int key, int value) {
        // A negative value would be sign-extended when OR-ed into the long and overwrite the key
        // bits, so only values of 0 and up are allowed.
        assert value >= 0;
        long v = convertToLong(key);
        v |= value;
        ensureNext();
        if (ordered && size > 0) {
           // An insert smaller than the last packed long means the array must be sorted before the
           // next lookup, and the step pattern is dropped until checkKeySequence recomputes it.
           if (array[size-1] > v) {
              ordered = false;
              isEquidistantKeys = false;
           } else {
                int currentDiff = key - getKey(size-1);
                // A key equal to the last one is logged, but the pair is still appended below, so
                // the array can hold duplicate keys.
                if (currentDiff == 0) {
                    int oldValue = get(key);
                    thereAreEqualKeys(size-1, size, key, oldValue, value, "put");
                }
                if (size > 1 && isEquidistantKeys) {
                    isEquidistantKeys = currentDiff == difference; 
                } else {
                    // The second insert fixes the step: keys 5 then 8 set difference to 3, a third
                    // key of 11 keeps isEquidistantKeys true, and 15 would clear it.
                    if (size == 1) {
                        difference = currentDiff;
                        isEquidistantKeys = true;
                    }
                }
            }
        }
        array[size++] = v;
    }

    private void thereAreEqualKeys(
            int firstArrayItemNo, int secondArrayItemNo, int key, int firstValue, int secondValue, String info) {
        String infoMsg = "First array item: " + firstArrayItemNo + ", second array item: " + secondArrayItemNo +
                ", key: " + key + ", first value: " + firstValue + ", second value: " + secondValue + ", " + info;
        // Equal values only produce an info message, while differing values for one key are logged
        // as a warning.
        if (firstValue == secondValue) {
            LOGGER.info("Cache anomaly, the same cache value was inserted twice. Inconsistency not found. " + infoMsg);
        } else {
            LOGGER.warning("Cache inconsistency, different cache values were inserted for the same key." +
                    " To get consistent results, please reload cache or restart server. " + infoMsg);
        }
    }

    private int getKey(int index) {
        return (int) (array[index] >> SIZE_OF_INT);
    }
    
    private static long convertToLong(int key) {
        return ((long) key) << SIZE_OF_INT;
    }

    private boolean isKeyAt(int key, int idx) {
        return idx >= 0 && idx < size && getKey(idx) == key;
    }

    private void ensureNext() {
        if (size == array.length) {
            // Grows by at least 50% and by at least MIN_CAPACITY_INCREMENT slots: 1000 becomes
            // 2000, 2000 becomes 3000, and 4000 becomes 6000.
            int newCapacity = Math.max((int) (array.length * CAPACITY_INCREAMENT_FACTOR), 
                    array.length + MIN_CAPACITY_INCREMENT);
            array = Arrays.copyOf(array, newCapacity);
        }
    }

    /**
     * 
     * @param key
     * @return the index for the inserted key if it is present; otherwise -1
     */
    private int getKeyIndex(int key) {
        assureOrdering();
        int idx;
        // With a constant step the index is (key - firstKey) / difference. For keys 10, 13 and 16,
        // key 16 gives 2, while key 14 gives 1, which isKeyAt then rejects because slot 1 holds
        // 13. A difference of 0 takes the search branch instead of dividing.
        if (isEquidistantKeys && difference != 0) {
            idx = (key - getKey(0)) / difference;
        } else {
            long v = convertToLong(key);
            // Searching for key << 32 (value 0) either hits a pair whose value is 0 or returns the
            // insertion point; because values are non-negative, that point is the first slot
            // holding the key.
            idx = Arrays.binarySearch(array, 0, size, v);
            if (idx < 0) {
                idx = -idx - 1;
            }
        }
        if (isKeyAt(key, idx)) {
            return idx;
        } else {
            return -1;
        }
    }

    public int get(int key) {
        int idx = getKeyIndex(key);
        if (idx < 0) {
            return -1;
        } else {
            return (int) array[idx];
        }
    }

    private void assureOrdering() {
        if (ordered) {
            return;
        }
        // Sorting the longs orders them by key, then by value, because the key sits in the high
        // bits; the flag is checked again inside the lock so only one caller sorts.
        synchronized (array) {
            if (!ordered) {
               Arrays.sort(array, 0, size);
               checkKeySequence();
               ordered = true;
            }
        }
    }

    /**
     * Recomputes the step after a sort and logs every pair of adjacent duplicate keys, with their
     * slots and values.
     */
    private void checkKeySequence() {
        int firstKey = getKey(0);
        int secondKey = getKey(1);
        if (firstKey == secondKey) {
            thereAreEqualKeys(0, 1, firstKey, (int) array[0], (int) array[1], "checkSeq");
        }
        difference = secondKey - firstKey;
        isEquidistantKeys = true;
        for (int i = 2; i < size; i++) {
          firstKey = secondKey;
          secondKey = getKey(i);
          if (firstKey == secondKey) {
              thereAreEqualKeys(i-1, i, firstKey, (int) array[i-1], (int) array[i], "checkSeq");
          }
          isEquidistantKeys = isEquidistantKeys && (secondKey - firstKey) == difference; 
        }
    }

    /**
     * Recomputes the step from scratch after a removal; fewer than two keys count as equidistant
     * with a step of 1.
     */
    private void checkKeyDistance() {
        isEquidistantKeys = true;
        if (size < 2) {
            difference = 1;
        } else {
            int firstKey = getKey(0);
            int secondKey = getKey(1);
            difference = secondKey - firstKey;
            for (int i = 2; isEquidistantKeys && i < size; i++) {
               firstKey = secondKey;
               secondKey = getKey(i);
               isEquidistantKeys = (secondKey - firstKey) == difference; 
            }
        }
    }

    public void remove(int key) {
        int idx = getKeyIndex(key);
        if (idx < 0) {
            return;
        }
        if (size > 0) {
            // Shifts the tail left by one over the removed slot; the capacity is not reduced.
            System.arraycopy(array, idx+1, array, idx, size - idx - 1);
            size--;
        }
        checkKeyDistance();
    }

    public IntVector keySet() {
        assureOrdering();
        IntVector keys = new IntVector(size);
        for (int i = 0; i < size; i++) {
            keys.add(getKey(i));
        }
        return keys;
    }

    public IntVector values() {
        assureOrdering();
        IntVector values = new IntVector(size);
        for (int i = 0; i < size; i++) {
            values.add((int)array[i]);
        }
        return values;
    }
    
    /**
     * Returns a live view: size and array are read on each call, so later puts or removals show
     * through, and each get sorts first if needed.
     */
    public IntSequence valuesAsIntSequence() {
        return new IntSequence() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public int get(int index) {
                if (index >= size) {
                    throw new IndexOutOfBoundsException("Size: " + size + ", index:" + index);
                }
                assureOrdering();
                return (int) array[index];
            }
            
        };
    }

    public long getEstimatedSize() {
         // Counts capacity, not size: 8 bytes for each allocated slot plus two array headers.
         return SizeConstants.ARRAY_HEADER_SIZE * 2  + array.length * 8;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (long element : Arrays.copyOf(array, size)) {
            stringBuffer.append("[" + ((int) (element >> SIZE_OF_INT)) + ", " + ((int) element) + "], ");            
        }
        stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "]");
        return stringBuffer.toString();
    }

}
