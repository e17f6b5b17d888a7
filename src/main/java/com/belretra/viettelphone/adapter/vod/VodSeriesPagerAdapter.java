/*
 * Supplies the two pages of a series detail screen to a ViewPager: an about page for the series
 * and an episode list. getItem builds each fragment from the adapter's current vods, episodes and
 * playback fragment. It keeps a reference to both fragments so that setCurrentVod can later push a
 * newly selected episode to them. Clicks from the pages are forwarded to the adapter's listeners.
 * setPlayBackFragment must come before the episode page is built for that page to receive it.
 */
package com.belretra.viettelphone.adapter.vod;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.PhotoList;
import com.belretra.viettelottcommons.resource.response.TrailerList;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.AboutSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.RelatedSeriesFragment;

import java.util.ArrayList;

public class VodSeriesPagerAdapter extends FragmentPagerAdapter {

	public OnItemChannelClickListener channelClickListener = null;
	public AboutSeriesFragment aboutFragment;
	public EpisodeSeriesFragment episodeFragment;
	public PlayBackFragment playBackFragment;
	public Vod currentVod;
	public ArrayList<Vod> episodes;
	public Vod selectedVod;
	public static final int PAGE_COUNT = 2;
	public PhotoList photos;
	public TrailerList trailers;

	public VodSeriesPagerAdapter(ArrayList<Vod> episodes, Vod currentVod, Vod selectedVod, FragmentManager fm) {
		super(fm);
		this.currentVod = currentVod;
		this.selectedVod = selectedVod;
		this.episodes = episodes;
	}



	@Override
	public Fragment getItem(int position) {   //위치에 따라 해당한 Fragment에 대한 Fragment clss을 돌려준다.


		switch (position) {
		case 0:
			// The about page shows currentVod and also receives selectedVod. Its related-item
			// clicks go to channelClickListener, which must be set before such a click happens.
			aboutFragment = new AboutSeriesFragment();
			aboutFragment.setVod(currentVod);
			aboutFragment.setRefreshedVod(selectedVod);
			aboutFragment.setRelatedClickListener(new RelatedSeriesFragment.OnItemRelatedClickListener() {
				@Override
				public void onItemClick(Vod vod) {
					channelClickListener.onItemClick(vod);
				}
			});
			return aboutFragment;
		case 1:
			episodeFragment = new EpisodeSeriesFragment();
			// The episode page marks selectedVod as current. It forwards episode clicks only when
			// an episode listener has been set.
			episodeFragment.setCurrentVod(selectedVod);
			episodeFragment.setEpisodes(episodes);
			episodeFragment.setPlayBackFragment(playBackFragment);
			episodeFragment.setItemClickListener(new EpisodeSeriesFragment.OnItemEpisodeClickListener() {
				@Override
				public void onEpisodeClick(Vod vod) {
					if(episodeClickListener!=null) {
						episodeClickListener.onEpisodeClick(vod);
					}
				}
			});
			return episodeFragment;

		default:
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "Thông tin phim";
		case 1:
			return "Danh sách tập";
		default:
			return super.getPageTitle(position);
		}
	}

	public interface OnItemChannelClickListener {
		void onItemClick(Vod vod);
	}

	public void setChannelClickListener(OnItemChannelClickListener listener) {
		this.channelClickListener = listener;
	}


	public EpisodeSeriesFragment.OnItemEpisodeClickListener episodeClickListener = null;
	public void setEpisodeClickListener(EpisodeSeriesFragment.OnItemEpisodeClickListener listener) {
		this.episodeClickListener = listener;
	}

	public void setPlayBackFragment(PlayBackFragment playBackFragment){
		this.playBackFragment = playBackFragment;
	}

	/**
	 * Calls both stored fragments directly, so this works only after getItem has created pages 0
	 * and 1. Before that, aboutFragment and episodeFragment are null.
	 */
	public void setCurrentVod(Vod vod) {
		this.selectedVod = vod;
		aboutFragment.refreshVodDetail(selectedVod);
		episodeFragment.selectEpisode(selectedVod);
	}

	public void setEpisodes(ArrayList<Vod> episodes) {
		this.episodes = episodes;
	}

	public void clear() {

	}

	@Override
	public int getCount() {
		// The count is fixed at two pages, matching the two cases in getItem and getPageTitle.
		return PAGE_COUNT;
	}

	/**
	 * Stores the list and calls notifyDataSetChanged, which, because of the POSITION_NONE answer
	 * below, makes the pager treat every page as changed.
	 */
	public void setTrailers(TrailerList trailers) {
		this.trailers = trailers;

		notifyDataSetChanged();
	}

	public void setPhotos(PhotoList photos){
		this.photos = photos;
		notifyDataSetChanged();
	}
	/**
	 * Returning POSITION_NONE makes each notifyDataSetChanged remove and re-add every page. This
	 * base class reattaches a fragment it already holds under the page's tag rather than calling
	 * getItem again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
