/*
 * Lets many callbacks share one request. The first addCallback creates the set and calls
 * startRequest; later calls join the pending set. dispatchFinish or dispatchError delivers to each
 * collected callback and then resets the set to null, so the next addCallback starts a fresh
 * request. All three methods run under the instance lock.
 */
package app.network.ajax;

import android.content.Context;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.net.HttpURLConnection;
import java.util.LinkedHashSet;

import org.apache.http.HttpRequest;

/**
 * 요청 중에 추가된 callback 을 모아 두었다가 한꺼번에 전달
 */
public abstract class AjaxCallbackManager {
  public LinkedHashSet<AbstractAjaxCallback<?, ?>> callbacks;

  public abstract void startRequest();

  public void onRequest(AbstractAjaxCallback<?, ?> callback, HttpRequest request) {
  
  }

  public void onConnected(AbstractAjaxCallback<?, ?> callback, HttpURLConnection con) {
  
  }

  public abstract boolean shouldAccept(AbstractAjaxCallback<?, ?> callback, AjaxStatus status);

  public synchronized void addCallback(AbstractAjaxCallback<?, ?> callback) {
   
    if(this.callbacks == null) {
      // A LinkedHashSet keeps callbacks in arrival order and ignores a callback that is already
      // waiting.
      this.callbacks = new LinkedHashSet<AbstractAjaxCallback<?, ?>>();
      this.callbacks.add(callback);
      
      // Called after the set exists and while the lock is held, so an addCallback made from inside
      // startRequest joins this batch instead of starting another one.
      startRequest();
    } else {
      this.callbacks.add(callback);
    }

  }
  public abstract boolean isCallbackReady(AbstractAjaxCallback<?, ?> callback);
  
  public abstract boolean isFinished();

  synchronized  public void dispatchFinish(Context context) {
   
    if(callbacks != null){
      
      for(AbstractAjaxCallback<?, ?> callback: callbacks){
        callback.async(context);
      }
      
      callbacks = null;
    }
    
  }

  synchronized public void dispatchError(Context context, int code, String message) {
    
    if(callbacks != null){

      for(AbstractAjaxCallback<?, ?> callback: callbacks){
        // Each pending callback receives the same code and message, and then the batch is
        // discarded.
        callback.failure(code, message);
      }
      callbacks = null;
    }
    
  }
  
  /**
   * Identity hooks that return their input unchanged; subclasses may override them to rewrite the
   * cache key or the URL.
   */
  public String processCacheKey(String key) {
    return key;
  }
  
  public String processUrl(String url) {
    return url;
  }
  
  public void onReset() {
    
  }
  
}
