package com.beldetia.search.util;

/** 
 Interface for objects representing a sequence of integers.
 */
public interface IntSequence
{
    /** 
     Returns the number of ints.
     
     @return number of ints
     */

    int size();


    /** 
     Returns the int value at the given index.
     
     @param  index position of the int
     
     @return int value
     */

    int get(int index);
}
