/*
 * Lists the trailers of one vod's program in a vertical RecyclerView, each row with a poster, a
 * title and a play button. The vod must be set with setVod before the activity is created, because
 * onActivityCreated passes it to loadTrailers, which reads its program id. The adapter is created
 * in onCreateView, so it already exists when the trailer request is made, and a successful
 * response hands the list to it.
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
import com.belretra.viettelottcommons.resource.Trailer;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class TrailerFragment extends Fragment {
	public RecyclerView recyclerView;
	/**
	 * Last trailer list received; null until a response carries data, and passed to the adapter as
	 * is.
	 */
	public ArrayList<Trailer> trailers;
	public TrailerAdapter adapter;
	public Vod vod;
	public OnItemChannelClickListener listener = null;

	public interface OnItemChannelClickListener {
		public void onItemClick(String item);
	}

	public static TrailerFragment newInstance(OnItemChannelClickListener listener) {

		TrailerFragment trailerFragment = new TrailerFragment();
		trailerFragment.setListener(listener);
		return trailerFragment;
	}

	public void setListener(OnItemChannelClickListener listener) {
		this.listener = listener;
	}

	/**
	 * On success with data the list replaces trailers. A null response or null data passes the
	 * previous value on, and null shows as zero rows.
	 */
	public void loadTrailers(final Vod vod) {
		ProgramRepository.getInstance().getTrailers(vod.getProgram().getId(), new WindmillCallback() {
			@Override
			public void onSuccess(Object data) {
				TrailerRes trailerRes = (TrailerRes) data;
				if (null != trailerRes && null != trailerRes.getData()) {
					trailers = trailerRes.getData();
				}
				adapter.setTrailers(trailers);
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
		// The RecyclerView and adapter are set up here, before onActivityCreated starts the
		// request whose callback calls adapter.setTrailers.
		View rootView = inflater.inflate(R.layout.trailer_fragment, container, false);
		recyclerView = rootView.findViewById(R.id.recycleView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TrailerAdapter();
		recyclerView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTrailers(vod);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class TrailerViewHolder extends RecyclerView.ViewHolder {
		public ImageView poster;
		public ImageView play;
		public TextView title;

		public TrailerViewHolder(View view) {
			super(view);
			poster = view.findViewById(R.id.poster);
			play = view.findViewById(R.id.play);
			title = view.findViewById(R.id.title);
		}
	}

	public static class TrailerAdapter extends RecyclerView.Adapter<TrailerViewHolder> {
		public Context context;
		public ArrayList<Trailer> trailers;

		/**
		 * Replaces the whole list and redraws every row; no change to a single item is reported.
		 */
		public void setTrailers(ArrayList<Trailer> trailers) {
			this.trailers = trailers;
			notifyDataSetChanged();
		}

		@Override

		public int getItemCount() {

			return trailers != null ? trailers.size() : 0;

		}

		// Create new views

		@Override

		public TrailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Stored for the Picasso and drawable calls in onBindViewHolder; a holder is created
			// before it is bound.
			context = parent.getContext();
			// create a new view

			View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_adapter_trailer, parent, false);

			return new TrailerViewHolder(itemLayoutView);

		}

		// Replace the contents of a view (invoked by the layout manager)

		@Override

		public void onBindViewHolder(TrailerViewHolder holder, final int position) {

			holder.title.setText(trailers.get(position).getName(AppConfig.language));

			// The trailer's pid value goes to Picasso directly as the image location. The black
			// drawable shows while loading and on error.
			final String posterUrl = trailers.get(position).getPid();

			Picasso.with(context)
					.load(posterUrl)
					.error(context.getResources().getDrawable(R.drawable.drawable_black))
					.placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
					.into(holder.poster);

			holder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}
}
