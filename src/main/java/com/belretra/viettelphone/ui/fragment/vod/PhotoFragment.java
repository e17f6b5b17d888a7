/*
 * Shows the photos of one vod's program as a vertical list of poster images with titles. The host
 * hands in the vod with setVod before the fragment's activity is created. onActivityCreated then
 * wires a PhotoAdapter into the RecyclerView and calls loadPhotos, whose success callback pushes
 * the fetched list into that adapter. The fragment keeps the last list in photos, and the adapter
 * holds a reference to the same list for counting and binding rows.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ProgramRepository;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Photo;
import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class PhotoFragment extends Fragment {
	public View rootView;
	public RecyclerView recyclerView;
	/**
	 * Last list received from the repository; stays null until a successful response carries data.
	 */
	public ArrayList<Photo> photos;
	public PhotoAdapter adapter;
	public Vod vod;
	public OnItemChannelClickListener listener = null;

	public interface OnItemChannelClickListener {
		public void onItemClick(String item);
	}

	public static PhotoFragment newInstance(OnItemChannelClickListener listener) {

		PhotoFragment photoFragment = new PhotoFragment();
		photoFragment.setListener(listener);

		return photoFragment;

	}

	public void setListener(OnItemChannelClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests photos by the program id of the given vod, so the vod and its program must be
	 * non-null. On success with data the list replaces photos. With a null response or null data,
	 * the previous value is passed on instead; on the first load that is null, and the adapter
	 * shows zero rows.
	 */
	public void loadPhotos(final Vod vod) {
		ProgramRepository.getInstance().getPhotos(vod.getProgram().getId(), new WindmillCallback() {
			@Override
			public void onSuccess(Object data) {
				PhotoRes photoRes = (PhotoRes) data;
				if (null != photoRes && null != photoRes.getData()) {
					photos = photoRes.getData();
				}
				adapter.setPhotos(photos);
			}

			@Override
			public void onError(ApiError error) {

			}

			@Override
			public void onFailure(Call call, Throwable t) {

			}
		});
	}

	public void setVod(Vod vod) {
		this.vod = vod;
	}

	public Vod getVod() {
		return vod;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.photo_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView was stored by onCreateView, which runs first, so the lookup works here. The
		// adapter is created before loadPhotos starts the request, so the callback finds one to
		// update.
		recyclerView = rootView.findViewById(R.id.recycleView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PhotoAdapter();
		recyclerView.setAdapter(adapter);
		loadPhotos(vod);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {
		public ImageView poster;
		public TextView title;

		public PhotoViewHolder(View view) {
			super(view);
			poster = view.findViewById(R.id.poster);
			title = view.findViewById(R.id.title);
		}
	}

	public static class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
		public Context context;
		/**
		 * Same reference the fragment passed in; null counts as empty in getItemCount.
		 */
		public ArrayList<Photo> photos;

		public void setPhotos(ArrayList<Photo> photos) {
			this.photos = photos;
			notifyDataSetChanged();
		}

		@Override

		public int getItemCount() {

			return photos != null ? photos.size() : 0;

		}

		// Create new views

		@Override

		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Kept for onBindViewHolder, which needs a context for Picasso and the black drawable.
			// RecyclerView creates a holder before binding it, so this is set by the first bind.
			context = parent.getContext();
			// create a new view

			View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_adapter_photo, parent, false);

			return new PhotoViewHolder(itemLayoutView);

		}

		// Replace the contents of a view (invoked by the layout manager)

		@Override

		public void onBindViewHolder(PhotoViewHolder holder, final int position) {

			holder.title.setText(photos.get(position).getName(AppConfig.language));

			// The URL is built from the photo id with the configured poster width and height. The
			// black drawable fills the view while loading and if the load fails.
			final String posterUrl = DetailUtil.getImageUrl(photos.get(position).getId(), "poster", AppConfig.posterImageWidth, AppConfig.posterImageHeight);

			Picasso.with(context)
					.load(posterUrl)
					.error(context.getResources().getDrawable(R.drawable.drawable_black))
					.placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
					.into(holder.poster);
		}
	}
}
