/*
 * Holds one shared list of search strings in insertion order, plus an enabled flag that callers
 * set and read.
 */
package app.menu;

import java.util.ArrayList;

public class SearchHistory {
    private boolean historyEnabled = false;

    private static SearchHistory instance;
    private ArrayList<String> items = new ArrayList<>();

    public static synchronized SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    public void setHistoryEnabled(boolean enabled) {
        this.historyEnabled = enabled;
    }

    public boolean isHistoryEnabled() {
        return this.historyEnabled;
    }

    /**
     * Skips an item already present by equals, so adding "tv" twice keeps one entry.
     */
    public void addItem(String item) {
        if (!this.items.contains(item)){
            this.items.add(item);
        }
    }

    /**
     * Stores the given list itself, not a copy, and getItems hands out that same list, so callers'
     * changes show up here.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return this.items;
    }
}
