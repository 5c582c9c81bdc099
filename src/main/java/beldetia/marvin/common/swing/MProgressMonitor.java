package beldetia.marvin.common.swing;

import beldetia.marvin.util.ProgressObserver;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progress indicator dialog.
 */
public class MProgressMonitor implements ProgressObserver {

  private Component parentComponent = null;
  private ProgressMonitor progressMonitor = null;
  private String progressMonitorTitle = null;
  private boolean progressCanceled = false;

   /**
   * Creates a progress monitor with a title and parent.
   *
   * @param parent        Parent component.
   * @param title         Title of progress window.
   */
  public MProgressMonitor(Component parent, String title) {
    parentComponent = parent;
    progressMonitorTitle = title;
  }


  /**
   * Initializes a progress monitor with a note.
   *
   * @param note    Progress note text displayed in progress window.
   * @param min     Minimum of progress.
   * @param max     Maximum of progress.
   */
  public void initProgressMonitor(String note, int min, int max) {
    // A new dialog is created on every call, and the cancel flag is reset, so each task starts out
    // uncancelled.
    progressMonitor = new ProgressMonitor(parentComponent,
                                          progressMonitorTitle,
                                          note, min, max);
    progressCanceled = false;
  }

  /**
   * Sets the new value of progress on the progress dialog.
   *
   * @param value   New value of progress.
   * @return        <b>true</b>  = progress monitor is active.
   *                <b>false</b> = progress monitor is not active.
   */
  public boolean setProgressValue(int value) {
    boolean r = false;

    if (progressMonitor != null) {
      progressMonitor.setProgress(value);

      // After a cancel the monitor is dropped, so later calls return false without touching the
      // closed dialog. The flag keeps isCanceled true from then on.
      boolean canceled = progressMonitor.isCanceled();
      if (canceled) {
        progressCanceled = true;
        progressMonitor = null;
      } else {
        r = true;
      }
    }

    return r;
  }

  /**
   * Checks whether the progress is canceled.
   *
   * @return        <b>true</b> = canceled,
   *                <b>false</b> = not canceled.
   */
  public boolean isCanceled() {
    // Also reports a cancel that setProgressValue has not yet seen.
    return progressCanceled || (progressMonitor != null && progressMonitor.isCanceled());
  }

}
