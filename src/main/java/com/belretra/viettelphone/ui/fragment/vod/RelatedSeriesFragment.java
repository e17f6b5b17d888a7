/*
 * Finds vods related to the one set with setVod and shows them by placing a RelatedFragment child
 * in contentLayout. loadRelatedSeries first looks in the DetailUtil store by vod id. On a miss it
 * asks the remote service and filters the answer with filterOnmeVods, falling back to
 * same-category vods when that leaves nothing; any non-empty result is stored. Errors and failures
 * go to cacheAndShow, which uses only the same-category list. Taps in the child fragment are
 * passed on to this fragment's listener.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.remote.UrlOpener;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;

import java.util.ArrayList;

import retrofit2.Call;

public class RelatedSeriesFragment extends VodDetailFragment {
	public static final String DATA = "data";
	public Vod vod;
	public LinearLayout contentLayout;
	public View rootView;
	public OnItemRelatedClickListener listener = null;

	public interface OnItemRelatedClickListener {
		public void onItemClick(Vod vod);
	}

	public static RelatedSeriesFragment newInstance(Vod vod, OnItemRelatedClickListener listener) {

		RelatedSeriesFragment relatedFragment = new RelatedSeriesFragment();
		relatedFragment.setListener(listener);
		relatedFragment.setVod(vod);

		return relatedFragment;

	}

	public void setListener(OnItemRelatedClickListener listener) {
		this.listener = listener;
	}

	public void setVod(Vod vod) {
		this.vod = vod;
	}

	public static Vod getVod(RelatedSeriesFragment relatedFragment) {
		return relatedFragment.vod;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.related_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// contentLayout is looked up before loadRelatedSeries, which can call showVods straight
		// away from a stored list.
		contentLayout = rootView.findViewById(R.id.layoutRelateContent);
		loadRelatedSeries();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void showRelatedFor(RelatedSeriesFragment relatedFragment, Vod vod) {
		relatedFragment.cacheAndShow(vod);
	}

	/**
	 * Shows the list in contentLayout through a RelatedFragment, whose taps go to the listener.
	 */
	public void showVods(ArrayList<Vod> vods) {
		// replace swaps out any earlier child in this container. commitAllowingStateLoss lets a
		// late network callback commit even after the host's state is saved. The lambda reads
		// listener at tap time.
		getChildFragmentManager().beginTransaction().replace(contentLayout.getId(), RelatedFragment.newInstance(vods, v -> listener.onItemClick(v))).commitAllowingStateLoss();
	}

	public void loadRelatedSeries() {
		if (this.vod == null)
			return;

		ArrayList<Vod> relatedVods = DetailUtil.getRelatedVods(vod.getId());
		if (relatedVods == null) {
			UrlOpener.getInstance().getRelatedPrograms(this.vod, 24, new WindmillCallback() {
				@Override
				public void onSuccess(Object data) {
					// The response may arrive after the activity is gone or finishing; in that
					// case nothing is shown.
					if (getActivity() == null || getActivity().isFinishing())
						return;

					ProgramList programList = (ProgramList) data;
					if (null == programList) return;

					ArrayList<Vod> onmeVods = new ArrayList<>();
					if (null != programList) {
						onmeVods = filterOnmeVods(programList.getData(), getVod(RelatedSeriesFragment.this));
					}

					// With no filtered results, the same-category list is used instead. A list is
					// stored only when it is non-empty.
					if (onmeVods.isEmpty()) {
						onmeVods = getSameCategoryVods(vod);
					}

					if (!onmeVods.isEmpty()) {
						showVods(onmeVods);
						DetailUtil.putRelatedVods(getVod(RelatedSeriesFragment.this).getId(), onmeVods);
					}
				}

				@Override
				public void onError(ApiError error) {
					if (getActivity() == null || getActivity().isFinishing())
						return;

					showRelatedFor(RelatedSeriesFragment.this, getVod(RelatedSeriesFragment.this));
				}

				@Override
				public void onFailure(Call call, Throwable t) {
					if (getActivity() == null || getActivity().isFinishing())
						return;

					showRelatedFor(RelatedSeriesFragment.this, getVod(RelatedSeriesFragment.this));
				}
			});
		} else {
			showVods(relatedVods);
		}
	}

	/**
	 * Shared error path: shows and stores same-category vods for the given vod, or does nothing if
	 * there are none.
	 */
	private void cacheAndShow(final Vod vod) {
		ArrayList<Vod> similarVods = getSameCategoryVods(vod);
		if (similarVods == null || similarVods.isEmpty())
			return;

		showVods(similarVods);
		DetailUtil.putRelatedVods(vod.getId(), similarVods);
	}
}
