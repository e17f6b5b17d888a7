/*
 * A list of genre groups that looks up a group's items by genre and builds a cached list of group
 * names. The first call to getListGenres fills listGenres from the groups. Later calls reuse that
 * same list and edit it in place, removing or inserting the voting and schedule-review entries
 * depending on the caller and the global voting flag.
 */
package com.belretra.viettelottcommons.resource;

import app.core.common.AppConfig;

import java.util.ArrayList;

public class ListChannelGroupIObj extends ArrayList<GroupChannelObj> {

    public static final String GENRE_ALL = "all";
    public static final String EVENTS_GAME_VOTING = "BÌNH CHỌN";
    public static final String SCHEDULE_REVIEW = "TV XEM LẠI - LỊCH";

    public ArrayList<String> listGenres;

    /**
     * Returns the items of the first group whose genre equals the argument exactly, and null when
     * none match, including for a null argument.
     */
    public ArrayList<listData> getListData(String genre) {
        for (GroupChannelObj item : this) {
            if (item.getGenre() == null || !item.getGenre().equals(genre))
                continue;
            return item.getListDataArrayList();
        }
        return null;
    }

    public ArrayList<String> getListGenres(boolean isChannelList) {
        if(listGenres != null){
            // add thêm genre "BÌNH CHỌN", "TV XEM LẠI - LỊCH"
            if(isChannelList){
                
                for (int i = 0; i < listGenres.size(); i++) {
                    if(SCHEDULE_REVIEW.equals(listGenres.get(i)) || EVENTS_GAME_VOTING.equals(listGenres.get(i))){
                        listGenres.remove(i);
                    }
                }
            }else{
                if(AppConfig.gameVotingMode){
                    // Puts voting at index 0 and schedule review at index 2; for example [A, B]
                    // becomes [EVENTS_GAME_VOTING, A, B] and then [EVENTS_GAME_VOTING, A,
                    // SCHEDULE_REVIEW, B].
                    if (!EVENTS_GAME_VOTING.equals(listGenres.get(0))) {
                        listGenres.add(0, EVENTS_GAME_VOTING);
                    }
                    if (listGenres.size() < 3 || !SCHEDULE_REVIEW.equals(listGenres.get(2))) {
                        listGenres.add(2, SCHEDULE_REVIEW);
                    }
                    
                }else{
                    // Without voting mode, a leading voting entry is dropped and schedule review
                    // goes to index 1, or to index 0 if the list is now empty; for example [A, B]
                    // becomes [A, SCHEDULE_REVIEW, B].
                    if(EVENTS_GAME_VOTING.equals(listGenres.get(0))){
                        listGenres.remove(0);
                    }
                    if (listGenres.size() < 2 || !SCHEDULE_REVIEW.equals(listGenres.get(1))) {
                        listGenres.add(Math.min(1, listGenres.size()), SCHEDULE_REVIEW);
                    }
                }
            }
            return listGenres;
        }

        // Runs only while listGenres is null: it collects the name, not the genre, of each group
        // whose genre is non-null, and the result stays null if no group qualifies.
        for (GroupChannelObj item : this) {
            if (item.getGenre() == null)
                continue;
            if (listGenres == null)
                listGenres = new ArrayList<String>();
            listGenres.add(item.getName());
        }
        return listGenres;
    }
}
