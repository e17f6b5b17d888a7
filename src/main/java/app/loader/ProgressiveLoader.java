package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.util.TimeUtils;
import androidx.loader.content.Loader;

import app.datetime.Logger;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;

/**
 * Loader that delivers a series of results: each intermediate result goes to deliverResult on the
 * UI thread, then the final one on completion. A task that has been cancelled must finish before a
 * new one starts.
 */
public abstract class ProgressiveLoader<D> extends Loader<D> {

  public final static String LOG_TAG = "ProgressiveLoad";

  public final static boolean DEBUG = true;

  boolean loadEnabled = true;
  /**
   * Volatile because cancelLoad and waitForLoader may read these from other threads.
   */
  volatile LoadTask currentTask;
  volatile LoadTask cancellingTask;

  long updateThrottle;
  /**
   * Starts far in the past so that a first load with a throttle of up to 10 s starts at once.
   */
  long lastLoadCompleteTime = -10000;
  Handler handler;

  /**
   * Create a new asynchronous loader.
   *
   * @param context used to retrieve the application context.
   */
  public ProgressiveLoader(Context context) {
    super(context);
  }

  /**
   * Compute the first fragments to be loaded.
   * This method will be called in background thread, so heavy computations wont't bother the UI thread.
   *
   * @return computed result. Null if no further fragments are available.
   */
  public abstract D loadInBackground();

  /**
   * Compute the next fragments to be loaded.
   * This method will be called in background thread, right after the previous result has been published to the
   * UI thread.
   *
   * @return computed result. Null if no further fragments are available.
   */

  public abstract D computeNextResult();

  /**
   * Called if there's possibility of further computing of the next fragments.
   *
   * @return true if there's some more fragments in the pipeline and further loading can continue
   */
  public abstract boolean shouldKeepLoading();

  /**
   * If this method returns false, this loader should wait at least 1 second and retry.
   * The use can wait a certain condition to be happen in UI thread
   *
   * @return true to compute new next fragments, false to wait for conditions set by programmer.
   */
  public abstract boolean isReadyForNext();

  /**
   * Called on the UI thread when a load is cancelled, to free its result.
   * After the cancel is completed, and there exists a pending load, it will be
   * executed.
   *
   * @param result the fragment return from {@link #loadInBackground}.
   */
  public void onCanceled(D result) {
  }

  /**
   * Loads results on a worker thread and publishes each intermediate result.
   */
  @SuppressWarnings("UnnecessaryThisQualifier")
  public final class LoadTask extends AsyncTask<Void, D, D>
          implements Runnable {

    /**
     * Released exactly once, from onPostExecute or onCancelled; waitForLoader blocks on it.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    public D result;
    public boolean waiting;

    @Override
    public D doInBackground(Void... params) {
      Logger.debug(LOG_TAG, this +" >>> doInBackground");
      result = ProgressiveLoader.this.onLoadInBackground();
      // Publish, poll every second until ready, then compute the next result. Stops on a null
      // result, when shouldKeepLoading is false, when abandoned or when cancelled. An interrupt or
      // a cancel ends the wait early and the next result is computed anyway.
      while (result != null && shouldKeepLoading() && !isAbandoned() && !isCancelled()) {
        publishProgress(result);
        while (!isReadyForNext() && !isCancelled()) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ignored) {
            break;
          }
        }
        result = loadNextResult();
      }

      Logger.debug(LOG_TAG, this +"  <<< doInBackground");
      return result;
    }

    @Override
    public void onProgressUpdate(D... values) {
      // Runs on the UI thread; publishProgress is always called with a single value.
      ProgressiveLoader.this.dispatchPublishProgress(this, values[0]);
    }

    @Override
    public void onCancelled() {
      Logger.debug(LOG_TAG, this +" onCancelled");
      try {
        ProgressiveLoader.this.onTaskCancelled(this, result);
      } finally {
        latch.countDown();
      }
    }

    @Override
    public void onPostExecute(D data) {
      Logger.debug(LOG_TAG, this +" onPostExecute");
      try {
        ProgressiveLoader.this.dispatchLoadComplete(this, data);
      } finally {
        latch.countDown();
      }
    }

    @Override
    public void run() {
      // Posted by the handler when the throttle delay ends; clearing waiting lets
      // executePendingTask start the task instead of posting it again.
      waiting = false;
      ProgressiveLoader.this.executePendingTask();
    }
  }

  public void onTaskCancelled(LoadTask task, D data) {
    onCanceled(data);
    // Only the task recorded as cancelling frees the slot: roll back the content change, restart
    // the throttle clock, then start any pending task.
    if (cancellingTask == task) {
      if (DEBUG) Logger.debug(LOG_TAG, "Cancelled task is now canceled!");        // <<<DEBUG>>>
      rollbackContentChanged();
      lastLoadCompleteTime = SystemClock.uptimeMillis();
      cancellingTask = null;
      executePendingTask();
    }
  }

  public void dispatchLoadComplete(LoadTask task, D data) {
    Logger.debug(LOG_TAG, "dispatchOnLoadComplete()");

    // A task replaced by a later force load is handled as cancelled, and its result goes to
    // onCanceled.
    if (currentTask != task) {
      Logger.debug(LOG_TAG, "Load complete of old task, trying to cancel");
      onTaskCancelled(task, data);
    } else {
      if (isAbandoned()) {
        // The loader was abandoned, so we should just
        // drop the result.
        onCanceled(data);
        return;
      }
      Logger.debug(LOG_TAG, "dispatchOnLoadComplete() commitContentChanged");
      commitContentChanged();
      this.lastLoadCompleteTime = SystemClock.uptimeMillis();
      currentTask = null;
      if (DEBUG) Logger.debug(LOG_TAG, "Delivering result");
      deliverResult(data);
    }
  }

  public void executePendingTask() {

    // Nothing starts while a cancelled task is still running; onTaskCancelled calls this again
    // once it ends.
    if (cancellingTask != null || currentTask == null) {
      return;
    }
    if (currentTask.waiting) {
      currentTask.waiting = false;
      this.handler.removeCallbacks(currentTask);
    }
    // Example: throttle 2000, last completion at 50000 and now 51000 posts the task for 52000. A
    // throttle above 0 implies the handler exists.
    if (updateThrottle > 0 &&
            SystemClock.uptimeMillis() < lastLoadCompleteTime + updateThrottle) {
      if (DEBUG)
        Logger.debug(LOG_TAG, "Waiting until " + (lastLoadCompleteTime + updateThrottle)
              + " to execute: " + currentTask);                                 // <<<DEBUG>>>
      currentTask.waiting = true;
      handler.postAtTime(currentTask, lastLoadCompleteTime + updateThrottle);
      return;
    }
    if (DEBUG) Logger.debug(LOG_TAG, "Executing: " + currentTask);                  // <<<DEBUG>>>
    try {
      // An AsyncTask runs only once, so executing an already started task throws; the exception is
      // only logged.
      currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Cancels a load in-progress. Can be called from any thread.
   *
   * @return Returns false if the task could not be cancelled, typically because it has
   *         already completed normally. True otherwise.
   */
  @Override
  public boolean cancelLoad() {
    if (DEBUG) Logger.debug(LOG_TAG, "cancelLoad: mTask=" + currentTask);           // <<<DEBUG>>>
    if (currentTask != null) {
      // While an earlier cancel is in flight, the current task has not started and is just
      // dropped.
      if (this.cancellingTask != null) {
        // A previously cancelled task is still in progress.
        Logger.debug(LOG_TAG, "cancelLoad: still waiting for cancelled task; dropping next");
        if (currentTask.waiting) {
          // There has already been a request to start a task, but it
          // has since been throttled.  Clear it.
          currentTask.waiting = false;
          this.handler.removeCallbacks(currentTask);
        }
        currentTask = null;
        return false;
      }
      if (currentTask.waiting) {
        Logger.debug(LOG_TAG, "cancelLoad: task is waiting, dropping it");
        // There has already been a request to start a task, but it
        // has since been throttled.  Clear it.
        currentTask.waiting = false;
        this.handler.removeCallbacks(currentTask);
        currentTask = null;
        return false;
      }
      // cancel(false) does not interrupt; the worker loop stops at its next isCancelled check,
      // then onCancelled clears cancellingTask.
      boolean cancelled = currentTask.cancel(false);
      Logger.debug(LOG_TAG, "cancelLoad: cancelled=" + cancelled);
      if (cancelled) {
        cancellingTask = currentTask;
      }
      currentTask = null;
      return cancelled;
    }
    return false;
  }

  /**
   * Cancels any current load and starts a new one.
   */
  @Override
  public void onForceLoad() {
    super.onForceLoad();
    cancelLoad();
    // A new task for every force load, since a task cannot run twice.
    currentTask = new LoadTask();
    if (DEBUG) Logger.debug(LOG_TAG, "Preparing load: mTask=" + currentTask);
    executePendingTask();
  }

  @SuppressWarnings("UnusedParameters")
  public void dispatchPublishProgress(LoadTask task, D data) {
    // Progress from a replaced task is discarded.
    if (currentTask != task) {
      Logger.debug(LOG_TAG, "dispatchOnPublishProgress() mTask != task");
    } else {
      Logger.debug(LOG_TAG, "dispatchOnPublishProgress() isAbandoned():" + this.isAbandoned());
      if (!isAbandoned()) {
        deliverResult(data);
      }
    }
  }

  /**
   * Blocks the thread until the current task has finished
   */
  public void waitForLoader() {
    // Local copy because currentTask may change on another thread. Do not call this on the UI
    // thread: the latch is released there, so it would never return.
    LoadTask task = currentTask;
    if (task != null) {
      try {
        task.latch.await();
      } catch (InterruptedException ignored) {
      }
    }
  }

  /**
   * Sets the minimum time between the end of one load and the start of the next,
   * in milliseconds.
   *
   * @param delayMS Amount of time in milliseconds until another load is performed.
   */
  public void setUpdateThrottle(long delayMS) {
    updateThrottle = delayMS;
    if (delayMS != 0) {
      // The Handler binds to the calling thread's Looper, so this must run on a Looper thread.
      // With 0 no handler is created and no throttled posting happens.
      handler = new Handler();
    }
  }

  public void setLoadEnabled(boolean enabled) {
    loadEnabled = enabled;
  }

  public D onLoadInBackground() {
    return loadInBackground();
  }

  public D loadNextResult() {
    return computeNextResult();
  }

  @SuppressWarnings("UnusedParameters")
  @Override
  public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    if (currentTask != null) {
      writer.print(prefix);
      writer.print("mTask=");
      writer.print(currentTask);
      writer.print(" waiting=");
      writer.println(currentTask.waiting);
    }
    if (cancellingTask != null ) {
      writer.print(prefix); writer.print("mCancellingTask="); writer.print(cancellingTask);
      writer.print(" waiting="); writer.println(cancellingTask.waiting);
    }
    if (updateThrottle != 0) {
      writer.print(prefix);
      writer.print("mUpdateThrottle=");
      TimeUtils.formatDuration(updateThrottle, writer);
      writer.print(" mLastLoadCompleteTime=");
      TimeUtils.formatDuration(lastLoadCompleteTime, SystemClock.uptimeMillis(), writer);
      writer.println();
    }
  }

}
