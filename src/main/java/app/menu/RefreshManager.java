/*
 * Keeps one process-wide flag telling whether a refresh is in progress. getInstance is
 * synchronized, but reads and writes of the flag are not.
 */
package app.menu;

import app.datetime.Logger;

public class RefreshManager {
  private boolean refreshing;

  private static RefreshManager instance;

  public static synchronized RefreshManager getInstance() {
    if (instance == null) {
      instance = new RefreshManager();
    }
    return instance;
  }

  public RefreshManager(){
    refreshing = false;
  }

  public boolean isRefreshing(){
      Logger.debug("RefreshManager","called isRefresh()- isRefresh : " + refreshing);
      return this.refreshing;
  }

  public void setRefreshing(boolean refresh){
      this.refreshing = refresh;
  }
}
