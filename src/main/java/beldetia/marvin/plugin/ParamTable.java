/*
 * Hashtable of parameter types that also keeps its values in insertion order, so they can be
 * fetched by position with get(int).
 */
package beldetia.marvin.plugin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines the type table of the parameters.
 *
 * @see CalculatorPlugin
 * @see ParamType
 */
public class ParamTable extends Hashtable {

  private Vector values = new Vector();

  public Object put(Object key, Object value)
  {
    Object res = super.put(key, value);
    if ((res == null))
      values.addElement(value);
    else
    {
      // Replacing an existing key puts the new value at the old value's position, so the order is
      // kept.
      int k = values.indexOf(res);
      values.setElementAt(value, k);
    }
    return res;
  }

  public Object remove(Object key)
  {
    Object res = super.remove(key);
    // removeElement drops the first equal element, and the positions of later values shift down by
    // one.
    if (res != null)
      values.removeElement(res);
    return res;
  }

  public Object get(int i)
  {
    return values.elementAt(i);
  }

}
