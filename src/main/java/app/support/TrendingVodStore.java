/*
 * Shared store for the recommendation screens: it holds VOD lists per section type, section titles
 * and subtitles, the raw trending items, and two series ids looked up from the server. typeFromKey
 * turns a section key into a type constant. setVodList, getVodListByType and setTitleByType route
 * on that constant to the matching field. Storing a home VOD id through setTitleByType starts an
 * asynchronous series lookup, fetchSecondSeriesId fills the other id, and isSeriesMatching
 * compares the two. setListState(0) and clear drop the cached lists; getInstance is the only
 * synchronized method.
 */
package app.support;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

import app.datetime.Logger;
import app.remote.ProgramRepository;
import retrofit2.Call;

public class TrendingVodStore {

    /**
     * Stored as a series id when the looked-up VOD has no series, which keeps it apart from null,
     * the value for a lookup that failed or is still running.
     */
    public static final String NO_SERIES_ID = "NONE_SERIES" ;

    /**
     * Created lazily by getInstance.
     */
    public static TrendingVodStore instance;

    public ArrayList<Vod> vodListHot;
    public ArrayList<Vod> vodListRelated;
    public ArrayList<Vod> vodListGeneral;
    /**
     * These three start as empty lists while the other lists start null; clear and setListState(0)
     * set all of them to null.
     */
    public ArrayList<Vod> vodListTop = new ArrayList<>();
    public ArrayList<Vod> vodListSpecial = new ArrayList<>();
    public ArrayList<Vod> vodListNew = new ArrayList<>();

    public ArrayList<TrendingItem> trendingItems;

    public ArrayList<Object> itemsSelected;
    public ArrayList<Object> itemsGeneral;
    public ArrayList<Object> itemsOther;

    public String firstSeriesId   = null;
    public String secondSeriesId  = null;
    public String primaryVodId    = null;
    public String titleGeneral    = null ;
    public String titleHome       = null ;
    public String titleHot        = null ;
    public String subtitleGeneral = null;
    public String subtitleHome    = null;
    public String subtitleHot     = null ;

    public static synchronized TrendingVodStore getInstance() {
        if (instance == null) {
            instance = new TrendingVodStore();
        }
        return instance;
    }

    /**
     * Collects each trending item's basis value in list order, read through getInstance; with no
     * items it returns an empty list.
     */
    private ArrayList<String> getBasisValues(){
        ArrayList<String> items = new ArrayList<>();
        ArrayList<TrendingItem> list = TrendingVodStore.getInstance().getTrendingItems();
        if(list != null) {
            for (TrendingItem item : list) {
                items.add(item.getBasisInfo().getITEM_VALUE());
            }
        }
        return items;
    }

    // Setting the state to 0 clears the cached lists and trending items
    public int listState = 0;

    /**
     * Plain flags kept for callers; in this class only their getters and setters touch them.
     */
    public boolean loading = false;
    public boolean ready = false;

    /**
     * Section types. TYPE_GENERAL, TYPE_HOT and TYPE_HOME_ALT reuse the values 0, 1 and 2 of
     * TYPE_ALL, TYPE_TRENDING_CAT and TYPE_HOME_VOD, so a switch on the int cannot tell each pair
     * apart.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_TRENDING_CAT = 1;
    public static final int TYPE_HOME_VOD = 2;
    public static final int TYPE_BYW_A = 3;
    public static final int TYPE_BYW_C = 4;
    public static final int TYPE_BYW_B = 5;

    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_HOME_ALT = 2;

    /**
     * Cap on how many channels getTrendingChannels returns.
     */
    public static final int MAX_CHANNEL = 15;

    public String getSubtitleHome() {
        return subtitleHome;
    }
    public String getPrimaryVodId() {
        return primaryVodId;
    }
    public ArrayList<Vod> getVodListGeneral() {
        return vodListGeneral;
    }
    public ArrayList<Object> getItemsGeneral() { return itemsGeneral; }

    public void setTrendingItems(ArrayList<TrendingItem> trendingItems) {
        this.trendingItems = trendingItems;
    }
    public void setSubtitleHome(String subtitleHome) {
        this.subtitleHome = subtitleHome;
    }
    public void setPrimaryVodId(String primaryVodId) {
        this.primaryVodId = primaryVodId;
    }
    public ArrayList<Vod> getVodListTop() {
        return vodListTop;
    }
    public ArrayList<Vod> getVodListSpecial() { return vodListSpecial; }
    public ArrayList<Vod> getVodListNew() {
        return vodListNew;
    }
    public ArrayList<TrendingItem> getTrendingItems() {
        return trendingItems;
    }

    // Channels whose pid matches a trending item value, at most MAX_CHANNEL of them
    public ArrayList<ChannelProduct> getTrendingChannels(){
        ArrayList<String> basisValues = getBasisValues();
        if(basisValues.size() == 0) return null;
        ArrayList<ChannelProduct> channels = null;
        ArrayList<ChannelProduct> allChannels = ChannelManager.getInstance().getChannelList();
        // For each value in trending order, takes the first channel whose pid as text equals the
        // value, ignoring case; the same channel is added twice if two values match it.
        for(String value : basisValues){
            for(ChannelProduct product : allChannels){
                if(product != null && value.equalsIgnoreCase("" + product.getChannel().getPid())){
                    if(channels == null){
                        channels = new ArrayList<>();
                    }
                    channels.add(product);
                    break;
                }
            }
        }
        // Null, when nothing matched, and lists of up to MAX_CHANNEL come back as they are.
        // Example: 20 matches give a new list of the first 15.
        if((channels != null ? channels.size() : 0) <= MAX_CHANNEL){
            return channels;
        }
        return new ArrayList<>(channels.subList(0, MAX_CHANNEL));
    }

    public ArrayList<Vod> getVodListRelated() {
        return vodListRelated;
    }
    /**
     * Returns the same list as getVodListRelated.
     */
    public ArrayList<Vod> getVodListRelatedAlt() {
        return vodListRelated;
    }
    public ArrayList<Vod> getVodListHot() {
        return vodListHot;
    }
    public int getListState() {
        return listState;
    }
    public boolean isLoading() { return loading; }
    public boolean isReady() { return ready; }
    public ArrayList<Object> getItemsOther() {
        return itemsOther;
    }
    /**
     * True when titleHome equals primaryVodId ignoring case, and false when either is null.
     * titleHome comes from TYPE_BYW_B in setTitleByType, and primaryVodId comes from TYPE_HOME_VOD
     * or its setter.
     */
    public boolean isHomeVodSelected(){

        if(titleHome != null && primaryVodId != null){
            if(titleHome.equalsIgnoreCase(primaryVodId)){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * True only when both series ids are known, neither is the no-series marker NO_SERIES_ID,
     * and they are equal ignoring case. A null id, from a failed lookup or
     * one still pending, always gives false.
     */
    public boolean isSeriesMatching(){

        if(secondSeriesId != null &&
                firstSeriesId != null &&
                !secondSeriesId.equalsIgnoreCase(NO_SERIES_ID) &&
                !firstSeriesId.equalsIgnoreCase(NO_SERIES_ID)
        ){
            if(secondSeriesId.equalsIgnoreCase(firstSeriesId)){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * Types 3, 4 and 5 map to titleGeneral, titleHot and titleHome, which may be null; any other
     * type gives an empty string. setTitleByType writes titleHot for both TYPE_TRENDING_CAT and
     * TYPE_BYW_C, so the later write wins.
     */
    public String getTitle(int type){

        String title = "";

        switch(type){
            case TrendingVodStore.TYPE_BYW_A:
                title = titleGeneral;
                break;
            case TrendingVodStore.TYPE_BYW_C:
                title = titleHot;
                break;
            case TrendingVodStore.TYPE_BYW_B:
                title = titleHome;
                break;
        }
        return title;
    }
    /**
     * Same type mapping, applied to the subtitle fields.
     */
    public String getSubtitle(int type){

        String subtitle = "";

        switch(type){
            case TrendingVodStore.TYPE_BYW_A:
                subtitle = subtitleGeneral;
                break;
            case TrendingVodStore.TYPE_BYW_C:
                subtitle = subtitleHot;
                break;
            case TrendingVodStore.TYPE_BYW_B:
                subtitle = subtitleHome;
                break;
        }
        return subtitle;
    }
    /**
     * Returns a new list that holds only the scenario 33 items, in order, sharing the same item
     * objects. A null input gives null, and no match gives an empty list.
     */
    public ArrayList<TrendingItem> filterScenario33(ArrayList<TrendingItem> list){

        if(list == null) return null;
        ArrayList<TrendingItem> outList = new ArrayList<>();
        for(TrendingItem item : list){
            if(item.getScenarioId() == 33){
                outList.add(item);
            }
        }

        return outList;
    }

    /**
     * Returns the first TOP_VOD value across all items. An item with a null basis list is
     * skipped.
     */
    public String findTopVodValue(ArrayList<TrendingItem> trendingItems) {

        if(trendingItems == null) return null;
        for (TrendingItem trendingItem : trendingItems) {
            ArrayList<TrendingParam> params = trendingItem.getBasisInfo().getBasisList();
            if(params == null) continue;
            for (TrendingParam param : params) {
                // Keys are compared ignoring case, and the first hit ends the whole search, so
                // earlier items win.
                if (param.getKey().equalsIgnoreCase("TOP_VOD")) {
                    return param.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Same search, but only scenario 34 items are looked at. A null basis list on one of them is
     * also skipped.
     */
    public String findTopVodValueScenario34(ArrayList<TrendingItem> list) {

        if(list == null) return null;
        for (TrendingItem trendingItem : list) {
            if(trendingItem.getScenarioId() == 34) {
                ArrayList<TrendingParam> params = trendingItem.getBasisInfo().getBasisList();
                if (params == null) continue;
                for (TrendingParam param : params) {
                    if (param.getKey().equalsIgnoreCase("TOP_VOD")) {
                        return param.getValue();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same filter as filterScenario33, keeping scenario 34 items.
     */
    public ArrayList<TrendingItem> filterScenario34(ArrayList<TrendingItem> list){

        if(list == null) return null;
        ArrayList<TrendingItem> outList = new ArrayList<>();
        for(TrendingItem item : list){
            if(item.getScenarioId() == 34){
                outList.add(item);
            }
        }

        return outList;
    }

    /**
     * Any value other than 0 is only stored. itemsOther is left in place, as it is in clear.
     */
    public void setListState(int listState){
        this.listState = listState;
        if(this.listState == 0){
            this.vodListHot = null;
            this.vodListTop = null;
            this.vodListSpecial = null;
            this.vodListNew = null;
            this.vodListRelated = null;
            this.trendingItems = null;
            this.itemsGeneral = null;
            this.itemsSelected = null;
            Logger.log("","listBYWGeneral set NULL");
            this.vodListGeneral = null;
        }
    }

    /**
     * Types that are not listed are ignored. Type 0 writes vodListGeneral.
     */
    public void setVodList(ArrayList<Vod> vodList, int type) {
        // Because of the shared values, TYPE_HOT and TYPE_HOME_ALT land in the TYPE_TRENDING_CAT
        // and TYPE_HOME_VOD branches.
        switch(type){
            case TYPE_GENERAL:
                Logger.log("","listBYWGeneral set LISSSSSSSSSSSST");
                this.vodListGeneral = vodList;
                break;
            case TYPE_TRENDING_CAT:
                this.vodListHot = vodList;
               break;
            case TYPE_HOME_VOD:
                this.vodListRelated = vodList;
                break;
            case TYPE_BYW_A:
                this.vodListTop = vodList;
                break;
            case TYPE_BYW_C:
                this.vodListNew = vodList;
                break;
            case TYPE_BYW_B:
                this.vodListSpecial = vodList;
                break;
        }
    }
    public void setItemsGeneral(ArrayList<Object> items){
        this.itemsGeneral = items;
    }

    public void setItemsOther(ArrayList<Object> items){
        this.itemsOther = items;
    }

    public void setItemsSelected(ArrayList<Object> items){
        this.itemsSelected = items;
    }

    public ArrayList<Object> getItemsSelected(){
        return this.itemsSelected;
    }

    /**
     * Hands back the stored list itself, so changes a caller makes show up in the store.
     */
    public ArrayList<Vod> getVodListGeneralCopy() {
        return vodListGeneral;
    }

    /**
     * TYPE_HOME_VOD reads vodListRelated, which setVodList writes. Type 0 reads vodListGeneral
     * and unknown types read vodListTop.
     */
    public ArrayList<Vod> getVodListByType(int type){

        ArrayList<Vod> vodList = null;

        // Java matches case labels whatever their order, so default sitting before TYPE_GENERAL
        // still lets 0 reach vodListGeneral.
        switch(type){
            case TYPE_TRENDING_CAT:
                vodList = vodListHot;
                break;
            case TYPE_HOME_VOD:
                vodList = vodListRelated;
                break;
            case TYPE_BYW_A:
                vodList = vodListTop;
                break;
            case TYPE_BYW_C:
                vodList = vodListNew;
                break;
            case TYPE_BYW_B:
                vodList = vodListSpecial;
                break;
            default:
                vodList = vodListTop;
                break;
            case TYPE_GENERAL:
                vodList = vodListGeneral;
                break;
        }

        return vodList;
    }

    /**
     * TYPE_HOME_VOD stores the value as primaryVodId and starts the lookup of its series, which
     * fills firstSeriesId later. TYPE_GENERAL and unknown types change nothing.
     */
    public void setTitleByType(int type , String title) {

        switch(type){
            case TYPE_TRENDING_CAT:
                titleHot = title ;
                break;
            case TYPE_HOME_VOD:
                primaryVodId = title;
                fetchFirstSeriesId(primaryVodId);
                break;
            case TYPE_BYW_A:
                titleGeneral = title ;
                break;
            case TYPE_BYW_C:
                titleHot = title ;
                break;
            case TYPE_BYW_B:
                titleHome = title ;
                break;
        }
    }

    /**
     * Compares the key, ignoring case, with fixed section keys; an unmatched key falls back to
     * TYPE_BYW_A. Example: general gives TYPE_GENERAL, which is 0.
     */
    public static int typeFromKey(String key){

        int type;

        if(key.equalsIgnoreCase("VT_PHONE_045_HOME_VOD_BYW_A")){
            type = TYPE_BYW_A;
        }
        else if(key.equalsIgnoreCase("VT_PHONE_045_HOME_VOD_BYW_B")){
            type = TYPE_BYW_B;
        }
        else if(key.equalsIgnoreCase("VT_PHONE_045_HOME_VOD_BYW_C")){
            type = TYPE_BYW_C;
        }
        else if(key.equalsIgnoreCase("VT_PHONE_045_HOME_VOD")){
            type = TYPE_HOME_VOD;
        }

        else if(key.equalsIgnoreCase("VT_Phone_049_TrendingNow_CAT_VOD")){
            type = TYPE_TRENDING_CAT;
        }
        else if(key.equalsIgnoreCase("GENERAL")){
            type = TYPE_GENERAL;
        }
        else {
            type = TrendingVodStore.TYPE_BYW_A;
        }

        return type;
    }

    /**
     * Fixed display label per section type. The three BYW types share one label that ends in a
     * space, and unknown types give an empty string.
     */
    public String getSectionLabel(int type) {

        String title = "";

        switch(type){
            case TYPE_TRENDING_CAT:
                title = "Đang HOT";
                break;
            case TYPE_HOME_VOD:
                title = "Chủ đề của bạn";
                break;
            case TYPE_BYW_A:
                title = "Liên quan đến nội dung ";

                break;
            case TYPE_BYW_C:
                title = "Liên quan đến nội dung ";
                break;
            case TYPE_BYW_B:
                title = "Liên quan đến nội dung ";
                break;
            case TYPE_GENERAL:
                title = "Đề xuất cho bạn";
                break;
        }

        return title;
    }

    private void setSecondSeriesId(String secondSeriesId){
        this.secondSeriesId = secondSeriesId ;
    }
    private void setFirstSeriesId(String seriesId) {
        this.firstSeriesId = seriesId;
    }

    public void setLoading(boolean state) {
        this.loading = state;
    }
    public void setReady(boolean state) {
        this.ready = state;
    }

    /**
     * Clears the same fields as setListState(0), but listState keeps its value.
     */
    public void clear(){
        this.vodListHot = null;
        this.vodListTop = null;
        this.vodListSpecial = null;
        this.vodListNew = null;
        this.vodListRelated = null;
        this.trendingItems = null;
        this.itemsGeneral = null;
        this.itemsSelected = null;
        Logger.log("","listBYWGeneral set NULL");
        this.vodListGeneral = null;
    }

    /**
     * Asynchronous, and no caller is told when it finishes. On success the id is the series id, or
     * NO_SERIES_ID when the program has none. On failure or error it is null, so isSeriesMatching
     * stays false.
     */
    public void fetchFirstSeriesId(String vodId){
        ProgramRepository.getInstance().getVodById(vodId , new WindmillCallback<Vod>() {
            @Override
            public void onSuccess(Vod data) {
                Series series = data.getProgram().getSeries();
                if(series == null){
                    setFirstSeriesId(NO_SERIES_ID);
                } else{
                    setFirstSeriesId(series.getId());
                }
            }

            @Override
            public void onFailure(Call<Vod> call, Throwable t) {
                setFirstSeriesId(null);
            }

            @Override
            public void onError(ApiError apiError) {
                setFirstSeriesId(null);
            }
        });
    }

    /**
     * Same lookup for the second id. On failure or error the id is set to null and the caller's
     * callback is told as well.
     */
    public void fetchSecondSeriesId(String vodId , WindmillCallback callback){
        ProgramRepository.getInstance().getVodById(vodId , new WindmillCallback<Vod>() {
            @Override
            public void onSuccess(Vod data) {
                Series series = data.getProgram().getSeries();
                if(series == null){
                    setSecondSeriesId(NO_SERIES_ID);
                } else{
                    setSecondSeriesId(series.getId());
                }
                // Runs after the id is stored, so the callback can call isSeriesMatching, although
                // firstSeriesId may still be pending.
                callback.onSuccess(data);
            }
            @Override
            public void onFailure(Call<Vod> call, Throwable t) {
                setSecondSeriesId(null);
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError apiError) {
                setSecondSeriesId(null);
                callback.onError(apiError);
            }
        });
    }

}
