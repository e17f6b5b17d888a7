/*
 * Fetches recommended programs once, when the view is created, and shows them in a grid. Tapping a
 * Vod item in the grid passes it to the inherited interactionListener. populateGrid runs only from
 * the request's success callback; it creates a fresh adapter and hands it the program list plus
 * the isFirstLoad flag, then clears that flag. Error and failure responses reach empty handlers,
 * so the grid stays empty.
 */
package app.home.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.home.adapter.ContentGridAdapter;
import app.home.ui.VodDetailFragment;
import app.remote.UrlOpener;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.onme.R;

import retrofit2.Call;

public class RecommendFragment extends VodDetailFragment {
	public static final String TAG = RecommendFragment.class.getName();
	public ContentGridAdapter adapter = null;
	public GridViewWithHeaderAndFooter gridView;
	public View rootView;
	/**
	 * Starts false as a Java default, and this class only ever assigns false to it, so addItems
	 * receives false from here.
	 */
	public boolean isFirstLoad;

	public RecommendFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
		getArguments();
		requestPrograms(inflater);
		return rootView;
	}
	private void requestPrograms(final LayoutInflater inflater) {
		// Looked up before the request starts, so the success callback can fill it.
		gridView = rootView.findViewById(R.id.contentsGridView);
				UrlOpener.getInstance().getRecommendPrograms(new WindmillCallback() {
					@Override
					public void onSuccess(Object body) {
						ProgramList response = (ProgramList)body;
						populateGrid( inflater,response);
					}
					@Override
					public void onError(ApiError error) {
					}
					@Override
					public void onFailure(Call call, Throwable t) {
					}
				});
		}
	private void populateGrid(LayoutInflater inflater, ProgramList body) {
		adapter = new ContentGridAdapter(inflater);
		gridView.setAdapter(adapter);
		//grid item click
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only Vod items trigger a selection; taps on any other item type the adapter
				// returns are ignored.
				Object item = adapter.getItem(position);
				if (item instanceof Vod) {
					Vod vod = (Vod)item;
					interactionListener.onVodSelected(vod);
				}
			}
		});
		adapter.addItems(body.getData(), isFirstLoad, null);
		isFirstLoad = false;
	}
}
