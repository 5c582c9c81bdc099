/*
 * Checks that IntToIntMap returns -1 for missing keys, both inside and outside the stored key
 * range. A key put out of step with the others still gets its value, and keySet and values stay in
 * ascending key order with each value aligned to its key.
 */
package beldetia.jchem.db.cache;

import static org.junit.Assert.assertEquals;

import beldetia.common.util.IntVector;

import org.junit.Test;

public class IntToIntMapTest {

    @Test
    public void equidistantKeysThenOutOfOrderOnes() {
        IntToIntMap map = new IntToIntMap();
        for (int i = 0; i < 5; i++) {
            // Keys 10, 15, 20, 25 and 30 map to 0 through 4.
            map.put(10 + 5 * i, i);
        }
        assertEquals(2, map.get(20));
        // 17 falls between two stored keys, 5 lies below the range and 40 lies above it.
        assertEquals(-1, map.get(17));
        assertEquals(-1, map.get(5));
        assertEquals(-1, map.get(40));
        map.put(12, 7);
        assertEquals(7, map.get(12));
        assertEquals(4, map.get(30));
        map.remove(15);
        assertEquals(-1, map.get(15));
        // Key 12 sorts between 10 and 20, and key 15 is gone, so its value 1 is gone as well.
        assertEquals(new IntVector(new int[] {10, 12, 20, 25, 30}), map.keySet());
        assertEquals(new IntVector(new int[] {0, 7, 2, 3, 4}), map.values());
    }

    @Test
    public void aKeyPutTwiceFirstIsStillFound() {
        IntToIntMap map = new IntToIntMap();
        map.put(3, 1);
        // Putting the same key twice with the same value must not hide it.
        map.put(3, 1);
        assertEquals(1, map.get(3));
    }
}
