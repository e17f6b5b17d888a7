/*
 * Shows a paged list of partly watched programs and lets the user continue, restart or delete each
 * one through a dialog. onViewCreated shows the loading indicator and asks ContentApiManager for
 * the first 20 entries with this fragment as callback, and onSuccess passes the result to the
 * adapter through showList. When the adapter binds its last row and more entries remain, it
 * fetches the next page itself. Tapping a row runs the host's program check, then showResumeDialog
 * picks the buttons by access level. Local broadcasts, registered in onResume, either refetch the
 * first page or only redraw the rows.
 */
package app.profile.version;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.ContentApiManager;
import app.signup.MessageDialog;
import app.datetime.AmountFormatter;
import app.playback.CastPlaybackActivity;
import app.core.common.AppConfig;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

import retrofit2.Call;

public class ResumeFragment extends Fragment implements WindmillCallback
{
	public static final String CLASS_NAME = ResumeFragment.class.getName();
	public static final String SIMPLE_CLASS_NAME = ResumeFragment.class.getSimpleName();
	/**
	 * Local broadcast actions handled by receiver: RELOADING refetches the first page, NOT_CHANGE
	 * only redraws the current rows.
	 */
	public static final String ACTION_RESUME_NOT_CHANGE = "RESUME_NOT_CHANGE";
	public static final String ACTION_RESUME_RELOADING = "RESUME_RELOADING";

	public Context context;
	public CastPlaybackActivity host;
	public RecyclerView recyclerView;
	public ResumeAdapter adapter;
	/**
	 * Title, in AppConfig.language, of the program last opened in the resume dialog.
	 */
	public String selectedTitle = null;

	/**
	 * Registered in onResume and unregistered in onDetach. A reload passes this fragment as
	 * callback, so the response goes through onSuccess and setItems replaces the whole list.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only intents that match the filter built in onResume arrive here, so the action is
			// one of the two constants above.
			String action = intent.getAction();
			if (action.equals(ACTION_RESUME_RELOADING))
			{
				ContentApiManager.getInstance().getResumePrograms(0, 20, ResumeFragment.this);
			}
			else if(action.equals(ACTION_RESUME_NOT_CHANGE))
			{
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	public LocalBroadcastManager broadcastManager = null;
	public FontTextView emptyView;
	public boolean reloadPending = false;
	/**
	 * Total count reported by the last first-page response; set in onSuccess.
	 */
	public int totalCount = 0;

	//////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must be a CastPlaybackActivity, or this cast throws ClassCastException; host
		// drives the loading indicator for every request.
		host = (CastPlaybackActivity)activity;
		// The adapter is created at attach time, so it exists before onViewCreated sets it on the
		// RecyclerView.
		adapter = new ResumeAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_resuming, null);
		recyclerView = view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.empty);

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Null when onResume never ran, in which case there is no registration to remove.
		if (broadcastManager != null)
			broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onError(ApiError error)
	{
		host.hideLoading();
		// The list keeps whatever rows it had; only the empty-view text changes to the server's
		// message.
		emptyView.setText(getErrorMessage(error));
	}

	@Override
	public void onFailure(Call call, Throwable t)
	{
		// A transport failure only hides the indicator and leaves the empty view and the list
		// unchanged.
		host.hideLoading();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Unregistering first keeps repeated onResume calls from registering the same receiver
		// twice.
		broadcastManager.unregisterReceiver(receiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESUME_RELOADING);
		filter.addAction(ACTION_RESUME_NOT_CHANGE);
		broadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void onSuccess(Object response)
	{
		host.hideLoading();

		// A null response is shown as an empty list.
		if (response == null)
		{
			emptyView.setText(getString(R.string.empty_message_resume_list));
			return;
		}

		ProgramList programList = (ProgramList)response;
		if (programList != null)
		{
			totalCount = programList.getTotal();
			if (totalCount == 0)
				emptyView.setText(getString(R.string.empty_message_resume_list));
			// Still called when the total is 0, so setItems clears any earlier rows.
			showList(programList);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Clears the empty message until the first response decides what to show.
		emptyView.setText("");
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		host.showLoading();
		// First page starts at offset 0 with 20 entries. Later pages use the adapter's current
		// size as offset.
		ContentApiManager.getInstance().getResumePrograms(0, 20, this);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	private String getErrorMessage(ApiError error)
	{
		// Uses the message of the nested error object carried by the ApiError.
		return error.getError().getMessage();
	}

	private void showList(ProgramList programList)
	{
		if (programList == null)
			return;

		ArrayList<Vod> list = programList.getData();
		// A response without data leaves the adapter as it was.
		if (list == null)
			return;

		if (list != null)
		{
			adapter.setItems(list, programList.getTotal());
			if (list.size() == 0)
				emptyView.setText(getString(R.string.empty_message_resume_list));
		}
		else
		{
			emptyView.setText(getString(R.string.empty_message_resume_list));
		}
	}

	/**
	 * Linear scan with a case-insensitive id match. Only the first matching row is removed;
	 * removeItem shows the empty message if that was the last row.
	 */
	private void removeProgramById(String programId)
	{
		int count = adapter.getItemCount();
		for (int i = 0; i < count; i++)
		{
			Vod vod = adapter.getItem(i);
			if (vod.getProgram().getId().equalsIgnoreCase(programId))
			{
				adapter.removeItem(i);
				break;
			}
		}
	}

	/**
	 * Delegates the access check to the host activity. The dialog is shown only after onChecked,
	 * and a failure does nothing here.
	 */
	private void checkProgramAccess(final Vod vod)
	{

		((CastPlaybackActivity)getActivity()).checkProgram(vod, new GlobalActivity.CheckProgram()
		{
			@Override
			public void onChecked(OnMeContent content)
			{
				showResumeDialog(vod);
			}

			@Override
			public void onFailed(GlobalActivity.CheckFailure failure)
			{
			}
		});
	}

	/**
	 * True when any one holds: a flag program for a level other than LEVEL3, a free available
	 * single product, or package products that are free.
	 */
	private boolean canWatch(Vod vod)
	{
		return (vod.isFlagProgram() && AuthManager.resolveLevel() != AuthManager.AccessLevel.LEVEL3) ||
			(vod.getAvailableSingleProduct() != null && vod.getAvailableSingleProduct().isFree()) ||
			(vod.getPackageProducts() != null && vod.isPackageProductFree());
	}

	/**
	 * Three dialog layouts: LEVEL2 always gets continue, start over and delete; LEVEL3 gets them
	 * only when a watchable product exists; any other case gets a cannot-watch message with delete
	 * and cancel. Every listener dismisses the dialog after handling its button.
	 */
	public void showResumeDialog(final Vod vod)
	{
		selectedTitle = vod.getProgram().getTitle(AppConfig.language);

		final MessageDialog dialog = new MessageDialog();
		Bundle bundle = new Bundle();

		bundle.putString(MessageDialog.TITLE_KEY, getString(R.string.resume_viewing));
		bundle.putString(MessageDialog.SUBTITLE_KEY, vod.getProgram().getTitle(AppConfig.language));

		final View.OnClickListener listener;

		if (vod == null)
		{
			bundle.putString(MessageDialog.MESSAGE_KEY, getString(R.string.resumeviewing_popdesc3));
			bundle.putString(MessageDialog.BUTTON1_KEY, getString(R.string.cancel));

			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			};
		}
		else if(AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2)
		{
			bundle.putString(MessageDialog.MESSAGE_KEY, getString(R.string.resumeviewing_popdesc1) + "\n" + getString(R.string.resumeviewing_popdesc2));
			bundle.putString(MessageDialog.BUTTON1_KEY, getString(R.string.continue_btn));
			bundle.putString(MessageDialog.BUTTON2_KEY, getString(R.string.startover));
			bundle.putString(MessageDialog.BUTTON3_KEY, getString(R.string.delete));

			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					CastPlaybackActivity activity = (CastPlaybackActivity) getActivity();
					switch (view.getId())
					{
						case R.id.button1:
							// Continue resumes at the stored offset, cast to int; start over
							// passes 0.
							playVod(vod, (int)vod.getTimeOffset());
							break;
						case R.id.button2:
							playVod(vod, 0);
							break;
						case R.id.button3:
							deleteVod(vod);
							break;
					}
					dialog.dismiss();
				}
			};
		}
		else if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3 && vod.getWatchableProduct() != null)
		{
			bundle.putString(MessageDialog.MESSAGE_KEY, getString(R.string.resumeviewing_popdesc1) + "\n" + getString(R.string.resumeviewing_popdesc2));
			bundle.putString(MessageDialog.BUTTON1_KEY, getString(R.string.continue_btn));
			bundle.putString(MessageDialog.BUTTON2_KEY, getString(R.string.startover));
			bundle.putString(MessageDialog.BUTTON3_KEY, getString(R.string.delete));

			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					CastPlaybackActivity activity = (CastPlaybackActivity) getActivity();
					switch (view.getId())
					{
						case R.id.button1:
							playVod(vod, (int)vod.getTimeOffset());
							break;
						case R.id.button2:
							playVod(vod, 0);
							break;
						case R.id.button3:
							deleteVod(vod);
							break;
					}
					dialog.dismiss();
				}
			};
		}
		else
		{
			bundle.putString(MessageDialog.MESSAGE_KEY, getString(R.string.cannotWatchContent));
			bundle.putString(MessageDialog.BUTTON1_KEY, getString(R.string.delete));
			bundle.putString(MessageDialog.BUTTON2_KEY, getString(R.string.cancel));

			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switch (view.getId())
					{
						// In this layout button1 is delete, so the ids map to different actions
						// than in the branches above.
						case R.id.button1:
							deleteVod(vod);
							break;
					}
					dialog.dismiss();
				}
			};
		}

		// Arguments and listener are set before show. The child fragment manager ties the dialog
		// to this fragment.
		dialog.setArguments(bundle);
		dialog.setOnButtonClickListener(listener);
		dialog.show(getChildFragmentManager(), MessageDialog.DIALOG_TAG);
	}

	private void playVod(Vod vod, int offset)
	{
		// Marks the Vod as started from this list before handing it over. The activity must be a
		// NavigationActivity here, not only a CastPlaybackActivity.
		vod.setFromResumingFragment(true);
		((NavigationActivity) getActivity()).playResumeVod(vod, offset);
	}

	private void deleteVod(final Vod vod)
	{
		host.showLoading();
		// Deletes by program id on the server, then on success removes the row locally instead of
		// reloading the list.
		ContentApiManager.getInstance().deleteResume(vod.getProgram().getId(), new WindmillCallback()
		{
			@Override
			public void onError(ApiError error)
			{
				host.hideLoading();
				MainApplication.showError(ResumeFragment.this.getActivity(), getChildFragmentManager(), error);
			}

			@Override
			public void onFailure(Call call, Throwable t)
			{
				host.hideLoading();
				MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
			}

			@Override
			public void onSuccess(Object response)
			{
				host.hideLoading();
				removeProgramById(vod.getProgram().getId());
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static class ResumeViewHolder extends RecyclerView.ViewHolder
	{
		public TextView titleView;
		public ImageView ratingView;
		public ImageView definitionView;
		public ImageView logoView;
		public TextView likesView;
		public View detailView;
		public View expireView;

		public LinearLayout availableDateLayout;
		public TextView availableDateView;
		public TextView availableDateTitleView;

		/**
		 * Looks up each row view once, so binding only sets values.
		 */
		public ResumeViewHolder(View view)
		{
			super(view);

			titleView = view.findViewById(R.id.title);
			ratingView = view.findViewById(R.id.rating);
			definitionView = view.findViewById(R.id.definition);
			logoView = view.findViewById(R.id.logo);
			likesView = view.findViewById(R.id.likes);
			detailView = view.findViewById(R.id.program_detail);
			expireView = view.findViewById(R.id.expire_message);

			availableDateLayout = view.findViewById(R.id.layoutAvailableDate);
			availableDateView = view.findViewById(R.id.available_date);
			availableDateTitleView = view.findViewById(R.id.available_date_title);
		}
	}

	/**
	 * Holds the loaded rows and drives paging: total comes from the first page, hasMore says
	 * whether more rows exist, and loading keeps a second page request from starting while one is
	 * running.
	 */
	public class ResumeAdapter extends RecyclerView.Adapter<ResumeViewHolder>
	{
		public ArrayList<Vod> items = new ArrayList<>();
		public int total;
		public boolean hasMore;
		public boolean loading;

		@Override
		public ResumeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resuming, parent, false);
			return new ResumeViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ResumeViewHolder holder, final int position)
		{
			Vod vod = items.get(position);
			Program program = vod.getProgram();

			// Holders are recycled, so the available-date block is hidden again on every bind.
			holder.availableDateLayout.setVisibility(View.GONE);

			// A Vod without a program is shown as expired, with the detail block hidden.
			if(program != null)
			{
				holder.titleView.setText(program.getTitle(AppConfig.language));
				holder.expireView.setVisibility(View.GONE);
				holder.detailView.setVisibility(View.VISIBLE);

				holder.likesView.setText(AmountFormatter.format(program.getLikes().total));

				Product product = vod.getSingleProduct();
				if(product != null)
				{
					holder.definitionView.setVisibility(View.VISIBLE);
					if (product.isHD())
						holder.definitionView.setImageResource(R.drawable.icon_hd);
					else
						holder.definitionView.setImageResource(R.drawable.icon_sd_detail);
				}
				else
				{
					holder.definitionView.setVisibility(View.GONE);
					// Clears the rating image in the same case that hides the definition icon.
					holder.ratingView.setImageBitmap(null);
				}
			}
			else
			{
                holder.expireView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.GONE);
			}

			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Reads the item at click time through the position captured at bind time.
					checkProgramAccess(items.get(position));
				}
			});

			// Example: 20 of 45 loaded; binding row 19 sets loading and asks for offset 20; with
			// 40 rows hasMore stays true, row 39 asks for offset 40, and with 45 rows hasMore
			// turns false.
			if (position == getItemCount() - 1 && hasMore && !loading)
			{
				loading = true;
				loadNextPage();
			}
		}

		public void loadNextPage()
		{
			// The offset is the number of rows already held, so pages append in order.
			ContentApiManager.getInstance().getResumePrograms(items.size(), 20, new WindmillCallback()
			{
				@Override
				public void onError(ApiError error)
				{
					// Errors only reset loading, so the next bind of the last row tries the same
					// page again.
					loading = false;
				}

				@Override
				public void onFailure(Call call, Throwable t)
				{
					loading = false;
				}

				@Override
				public void onSuccess(Object response)
				{
					if (response == null)
					{
						loading = false;
						hasMore = false;
						return;
					}

					ArrayList<Vod> list = ((ProgramList)response).getData();

					if (list == null)
					{
						loading = false;
						hasMore = false;
						return;
					}

					if (items == null)
						items = new ArrayList<>();

					items.addAll(list);
					// Compared against the total from setItems; later pages do not update total.
					hasMore = items.size() < total;
					loading = false;
					notifyDataSetChanged();
				}
			});
		}

		public Vod getItem(int position)
		{
			// Returns null for a position at or past the end of the list.
			if (items != null && position < items.size())
				return items.get(position);
			else
				return null;
		}

		public void removeItem(int position)
		{
			if (items == null)
				return;

			if (position < items.size()) {
				items.remove(position);
				// Redraws the whole list rather than animating the single removal.
				notifyDataSetChanged();
			}

			if(items.size()==0) {
				// Shows the empty message once the last row is gone.
				emptyView.setText(getString(R.string.empty_message_resume_list));
			}
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		/**
		 * Replaces the contents with a new first page. Example: 20 rows with newTotal 45 gives
		 * hasMore true; 0 rows with newTotal 0 gives false.
		 */
		private void setItems(ArrayList<Vod> list, int newTotal)
		{
			if (items == null)
				items = new ArrayList<>();

			items.clear();
			items.addAll(list);
			total = newTotal;
			hasMore = items.size() < total;
			if (total == 0)
				hasMore = false;
			notifyDataSetChanged();
		}
	}

}// end of class

// eof
