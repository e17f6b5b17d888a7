/*
 * Lays out up to six related vods as a two-column grid of posters and reports taps through
 * OnItemRelatedClickListener. newInstance stores the list and listener, onCreateView finds the
 * container, and onActivityCreated builds the grid with showVods. showVods must run after the view
 * exists because it clears and fills contentLayout. Each cell is an inflated poster filled by
 * bindPoster, whose size is then replaced with one computed from the screen width.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RelatedFragment extends Fragment {
	public ArrayList<Vod> vods;
	public static final String DATA = "data";
	public OnItemRelatedClickListener listener = null;

	public interface OnItemRelatedClickListener {
		public void onItemClick(Vod vod);
	}

	public static RelatedFragment newInstance(ArrayList<Vod> vods, OnItemRelatedClickListener listener) {

		RelatedFragment relatedFragment = new RelatedFragment();
		relatedFragment.setVods(vods);
		relatedFragment.setListener(listener);

		return relatedFragment;

	}

	public void setListener(OnItemRelatedClickListener listener) {
		this.listener = listener;
	}

	private void setVods(ArrayList<Vod> vods) {
		this.vods = vods;
	}

	/**
	 * Container for the grid rows; set in onCreateView and used by every showVods call.
	 */
	public LinearLayout contentLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.related_fragment, container, false);
		contentLayout = rootView.findViewById(R.id.layoutRelateContent);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.vods != null && this.vods.size() != 0)
			showVods(this.vods);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Clears old rows first, so calling it again rebuilds the grid rather than appending to it. A
	 * null or empty list leaves the container empty.
	 */
	public void showVods(ArrayList<Vod> vods) {
		contentLayout.removeAllViews();

		if (vods == null || vods.isEmpty())
			return;

		int iSize = 6;
		int hItem = 2;

		// The cell width splits what is left after two medium margins and one small gap between
		// the columns. For example, a 1080 px screen with 32 px medium and 16 px small margins
		// gives (1080 - 64 - 16) / 2 = 500 px. The height multiplies before dividing, so ratios of
		// 3 to 2 give 500 * 3 / 2 = 750.
		int width = (AppConfig.screenWidth - (int) (getResources().getDimension(R.dimen.mediumMargin) * 2) - (int) (getResources().getDimension(R.dimen.smallMargin))) / hItem;
		int height = width * AppConfig.posterHeightRatio / AppConfig.posterWidthRatio;
		final int size = vods.size();
		LinearLayout layoutHorizontal = null;
		// Stops at six items or at the list size, whichever is smaller; five vods give rows (0,1),
		// (2,3) and (4).
		for (int i = 0; i < iSize; i++) {
			if (i >= size)
				break;
			final Vod vod = vods.get(i);

			final int mode = i % hItem;
			// An even index starts a new row, then adds a one-pixel-wide spacer below it with the
			// medium margin as its height. Every row, the last included, is therefore followed by
			// a gap.
			if (mode == 0) {
				layoutHorizontal = new LinearLayout(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutHorizontal.setLayoutParams(params);
				contentLayout.addView(layoutHorizontal);
				View v = new View(getActivity());
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(1, (int) (getResources().getDimension(R.dimen.mediumMargin)));
				v.setLayoutParams(margin);
				contentLayout.addView(v);
			}

			// An odd index adds a spacer as wide as the small margin between the two posters of
			// the row.
			if (mode != 0) {
				View v = new View(getActivity());
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.smallMargin)), 1);
				v.setLayoutParams(margin);
				layoutHorizontal.addView(v);
			}

			// Inflated with no parent, so the root's XML layout params are not applied and sizes
			// come from code.
			RelativeLayout poster = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.item_poster, null);
			// bindPoster sets its own layout params on this same view, so these are applied
			// after it and replace them.
			bindPoster(poster, vod);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			poster.setLayoutParams(params);

			layoutHorizontal.addView(poster);
		}
	}

	public void bindPoster(View posterView, Vod vod) {
		ImageView poster = posterView.findViewById(R.id.poster);
		ImageView ribbon = posterView.findViewById(R.id.ribbon);
		TextView genre = (FontTextView) posterView.findViewById(R.id.txt_genre);
		TextView title = (FontTextView) posterView.findViewById(R.id.txt_title);
		title.setLineSpacing(1.0f, 1.2f);
		posterView.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.posterWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		poster.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight));
		poster.setScaleType(ImageView.ScaleType.FIT_XY);

		Picasso picasso = Picasso.with(getContext());

		// The ribbon is hidden for every related item. With no program, the image, genre and title
		// keep their inflated defaults.
		ribbon.setVisibility(View.GONE);

		if (null != vod.getProgram()) {
			picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null)).error(R.drawable.sample_home_poster_default).into(poster);

			genre.setVisibility(View.VISIBLE);
			// Only the first genre is shown; with no genre the text is empty.
			genre.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");
			title.setVisibility(View.VISIBLE);
			title.setText(vod.getProgram().getTitle(AppConfig.language));
		}

		// The listener is read when the tap happens, not when the poster is bound.
		posterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListener(RelatedFragment.this).onItemClick(vod);
			}
		});
	}

	public static OnItemRelatedClickListener getListener(RelatedFragment relatedFragment) {
		return relatedFragment.listener;
	}
}
