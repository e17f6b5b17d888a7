/*
 * Keeps one search query string in a shared, lazily created instance; it is null until setQuery is
 * first called.
 */
package app.menu;

import com.belretra.viettelphone.manager.SearchRoute;

public class SearchRouteImpl implements SearchRoute{

    public static SearchRouteImpl instance;
    public String query = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized SearchRouteImpl getInstance(){
        if(instance == null){
            instance = new SearchRouteImpl();
        }
        return instance;
    }

    public void setQuery(String query){
        this.query = query;

    }

    public String getQuery(){
        return this.query;
    }
}
