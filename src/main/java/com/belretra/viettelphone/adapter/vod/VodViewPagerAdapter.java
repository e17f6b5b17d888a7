/*
 * Supplies the media tabs under a VOD detail screen: related content, trailers and photos.
 * getCount reads AppConfig.showVodMediaTabs to decide whether all three pages or only the related
 * page appear. getItem builds each fragment fresh from the adapter's fields, so related items set
 * through setRelatedVods reach the related page once the pager rebuilds it. Clicks on related
 * items go to the listener given in the constructor.
 */
package com.belretra.viettelphone.adapter.vod;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.PhotoList;
import com.belretra.viettelottcommons.resource.response.TrailerList;
import com.belretra.viettelphone.ui.fragment.vod.PhotoFragment;
import com.belretra.viettelphone.ui.fragment.vod.RelatedFragment;
import com.belretra.viettelphone.ui.fragment.vod.TrailerFragment;

import java.util.ArrayList;

public class VodViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Counts the related, trailer and photo pages handled in getItem.
     */
    public static final int MAX_PAGES = 3;
    public static final int TRAILER_PAGE = 1;
    public OnItemContentClickListener contentClickListener = null;
    public TrailerList trailers;
    public PhotoList photos;

    public ArrayList<Vod> relatedVods ;
    public Vod currentVod;

    public VodViewPagerAdapter(Vod currentVod, FragmentManager fm,
                               OnItemContentClickListener contentClickListener) {
        super(fm);
        this.contentClickListener = contentClickListener;
        this.currentVod = currentVod;
    }


    @Override
    public int getCount() {
        // With the flag off, only index 0, the related page, is shown, so pages 1 and 2 are never
        // requested.
        if(AppConfig.showVodMediaTabs){
            return MAX_PAGES;
        }
        return 1;
    }
    //아래 method는 FragmentStatePagerAdapter의 method와 overidding된것.

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The related page gets whatever relatedVods holds at build time, which stays null
                // until setRelatedVods is called. Its item clicks go to the constructor's
                // listener.
                return RelatedFragment.newInstance(relatedVods, new RelatedFragment.OnItemRelatedClickListener() {
                    @Override
                    public void onItemClick(Vod vod) {
                        contentClickListener.onItemClick(vod);
                    }
                });

            case 1:
                TrailerFragment trailerFragment = TrailerFragment.newInstance(new TrailerFragment.OnItemChannelClickListener() {
                    @Override
                    public void onItemClick(String trailerUrl) {

                    }
                });
                // The trailer and photo pages both receive currentVod after they are created.
                trailerFragment.setVod(currentVod);
                return trailerFragment;

            case 2:
                PhotoFragment photoFragment = PhotoFragment.newInstance(new PhotoFragment.OnItemChannelClickListener() {
                    @Override
                    public void onItemClick(String url) {

                    }
                });
                photoFragment.setVod(currentVod);
                return photoFragment;

            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Nội dung liên quan";
            case 1:
                return "Trailer";
            case 2:
                return "Ảnh";
            default:
                return super.getPageTitle(position);
        }
    }

    public interface OnItemContentClickListener {
        void onItemClick(Vod vod);
    }

    public void setRelatedVods(ArrayList<Vod> relatedVods) {
        // A null argument is stored as an empty list, so relatedVods is non-null after this call.
        if(relatedVods == null) {
            this.relatedVods = new ArrayList<>();
        }else {
            this.relatedVods = relatedVods;
        }

        // An empty list skips the refresh, so pages already shown keep their previous related
        // items. A non-empty list rebuilds every page through getItemPosition below.
        if(!this.relatedVods.isEmpty()) {
            notifyDataSetChanged(); //notifyDataSetChanged... data set이 변had음을 listener들에게 알림.
        }

    }

    public void setTrailers(TrailerList trailers) {
        this.trailers = trailers;
        notifyDataSetChanged();
    }

    public void setPhotos(PhotoList photos){
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * POSITION_NONE tells the pager that no existing page keeps its place. Each
     * notifyDataSetChanged therefore destroys the pages and builds them again through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
