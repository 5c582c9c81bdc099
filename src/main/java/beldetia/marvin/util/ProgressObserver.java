/*
 * Callback contract for progress: set a title and min–max range, then report values.
 */
package beldetia.marvin.util;

public interface ProgressObserver {
    public void initProgressMonitor(String title, int min, int max);
    public boolean setProgressValue(int p);
}
