/*
 * A screener that also accepts a fingerprint column count.
 */
package beldetia.jchem.base.persist.search;

import beldetia.jchem.base.search.Screener;

public interface ScreenerCache<T> extends Screener {

    public void setFpColumnCount(int count);

}
