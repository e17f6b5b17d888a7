/*
 * Shows the user's favorite VODs in a grid and lets the user select and delete them. loadVodList
 * fetches the favorites sorted "newest" into vodList, showVods passes them to VodAdapter, and
 * updateCounts writes two counters whose meaning depends on the mode. The edit, cancel and delete
 * buttons switch between MODE_NORMAL and MODE_EDIT through toggleEditMode, which keeps the
 * fragment's mode and the adapter's mode in step. In edit mode a grid tap toggles a selection
 * instead of opening a VOD. Deleting sends the selected program ids to AppSession and, on success,
 * reloads the list. Progress is shown and hidden through a cast of the host activity, so the host
 * must be a CastPlaybackActivity.
 */
package app.home.recommend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.adapter.ObjectArrayAdapter;
import app.core.common.application.MainApplication;
import app.remote.ContentApiManager;
import app.support.AppSession;
import app.support.SessionManager;
import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import retrofit2.Call;

public class VodFavoriteFragment extends VodDetailFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = VodFavoriteFragment.class.getSimpleName();
    public static final String CLASS_NAME = VodFavoriteFragment.class.getName();
    /**
     * The mode field holds one of these; VodAdapter keeps its own copy, changed only through
     * setMode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Shown as the second counter in normal mode.
     */
    public static final int DEFAULT_COUNT = 40;
    public GridView gridView;
    public VodAdapter adapter;
    public boolean listShown;
    public int secondaryValue;
    public int primaryValue;
    public int mode = MODE_NORMAL;
    public Button editButton;
    public Button cancelButton;
    public Button deleteButton;
    public FontTextView primaryCountView;
    public FontTextView secondaryCountView;
    /**
     * Starts empty and is replaced by each successful load. Grid positions index into it for
     * clicks and deletion, so it has to match what the adapter was given.
     */
    public ArrayList<Vod> vodList = new ArrayList<Vod>();
    public TextView errorText;


    public static class VodViewHolder {
        public ImageView imageView;
        public VodImageTarget imageTarget;
        public View leftLine;
        public View topLine;
        public ImageView lockIcon = null;
        public RelativeLayout logoLayout = null;
        public ImageView selectOnIcon;
        public ImageView selectOffIcon;

    }

    public VodFavoriteFragment() {
        super();

    }

    /**
     * Entering edit mode shows cancel and delete and hides edit; leaving does the reverse. On the
     * way back to normal the adapter's setMode clears the selection, so updateCounts then reads
     * zero selected.
     */
    private void toggleEditMode() {
        if (mode == MODE_EDIT) {
            mode = MODE_NORMAL;
            if (adapter != null) adapter.setMode(MODE_NORMAL);
            editButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            mode = MODE_EDIT;
            if (adapter != null) adapter.setMode(MODE_EDIT);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        updateCounts();
    }

    private void loadVodList() {
        // Every callback reads getActivity after its guard, for strings, toasts and the progress
        // cast.
        ContentApiManager.getInstance().getFavoriteVods(0, null, "newest", new WindmillCallback() {

            @Override
            public void onError(ApiError error) {
                // A screen left before the answer takes none of it.
                if (getActivity() == null) return;
                ((CastPlaybackActivity) getActivity()).hideProgress();
                gridView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getActivity().getString(R.string.noVodAdded));

                // The toast counts the selected items, so its text is built before toggleEditMode
                // clears the selection. vodList and the grid are then emptied, so the counters
                // read zero.
                if (mode == MODE_EDIT) {
                    String title = getString(R.string.vod_addtocart);
                    String contents = "" + adapter.getSelectedCount() + " " + getString(R.string.str_noti_delete);
                    MainApplication.makeToast(getActivity(), title, contents, false).show();
                    toggleEditMode();
                    if (vodList != null) vodList.clear();
                    showVods(new ArrayList<Vod>());
                }
                updateCounts();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) return;
                String errorMessage = getActivity().getResources().getString(R.string.error_h1001);
                gridView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                ((CastPlaybackActivity) getActivity()).hideProgress();
                updateCounts();
            }

            @Override
            public void onSuccess(Object result) {
                if (getActivity() == null) return;

                vodList = ((ProgramList) result).getData();
                // showVods runs only for a non-empty list; otherwise the grid is hidden and the
                // no-VOD text is shown.
                if (vodList == null || vodList.isEmpty()) {
                    gridView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getActivity().getString(R.string.noVodAdded));
                } else {
                    showVods(vodList);
                }

                // After a delete the fragment is still in edit mode, so the toast reports how many
                // items were selected before edit mode ends.
                if (mode == MODE_EDIT) {
                    String title = getString(R.string.vod_addtocart);
                    String contents = "" + adapter.getSelectedCount() + " " + getString(R.string.str_noti_delete);
                    MainApplication.makeToast(getActivity(), title, contents, false).show();
                    toggleEditMode();
                }
                updateCounts();
                ((CastPlaybackActivity) getActivity()).hideProgress();

            }
        });
    }

    /**
     * Example: 12 VODs with 3 selected in edit mode show 3 and 12. In normal mode the same list
     * shows 12 and DEFAULT_COUNT, which is 40. A null vodList counts as 0.
     */
    private void updateCounts() {
        int vodCount = vodList != null ? vodList.size() : 0;
        if (mode == MODE_EDIT) {
            primaryValue = adapter.getSelectedCount();
            secondaryValue = vodCount;
        } else {
            primaryValue = vodCount;
            secondaryValue = DEFAULT_COUNT;
        }
        primaryCountView.setText("" + primaryValue);
        secondaryCountView.setText("" + secondaryValue);
    }

    private void setListShown(boolean shown) {
        if (listShown == shown) return;
        listShown = shown;


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach so the adapter, with its mode and selection, exists before
        // onCreateView and survives view recreation.
        adapter = new VodAdapter(activity.getLayoutInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_vod, container, false);

        errorText = rootView.findViewById(R.id.errorText);
        gridView = rootView.findViewById(R.id.grid_vod);
        gridView.setOnItemClickListener(this);
        gridView.setEmptyView(new TextView(inflater.getContext()));

        editButton = rootView.findViewById(R.id.edit_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        deleteButton = rootView.findViewById(R.id.delete_button);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        primaryCountView = rootView.findViewById(R.id.primary_count);
        secondaryCountView = rootView.findViewById(R.id.secondary_count);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a session no request is made and the inherited login prompt is shown instead.
        if(SessionManager.getInstance().isLoggedIn()) {
            gridView.setAdapter(adapter);
            setListShown(false);
            ((CastPlaybackActivity) getActivity()).showProgress();
            loadVodList();
        } else {
            showLoginPairing(false);
        }
    }

    /**
     * A null list leaves the adapter untouched; otherwise the adapter's items are replaced by an
     * array in list order.
     */
    private void showVods(ArrayList<Vod> vods) {
        setListShown(true);
        if (vods != null) {
            Vod[] vodArray = vods.toArray(new Vod[vods.size()]);
            adapter.setItems(vodArray);
        }
    }


    /**
     * Only a loaded bitmap changes the cell; the other two callbacks leave the view as it is.
     */
    public class VodImageTarget implements Target {

        public final VodViewHolder holder;
        public final Vod vod;

        public VodImageTarget(VodViewHolder holder, Vod vod) {
            this.holder = holder;
            this.vod = vod;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            holder.imageView.setImageBitmap(bitmap);

        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Holds the edit-mode selection as grid positions, not VOD objects, so it only means something
     * for the items it was built against. setMode(MODE_NORMAL) clears it.
     */
    public class VodAdapter extends ObjectArrayAdapter<Vod> {

        public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
        public int mode = 0;

        public void setMode(int mode) {
            this.mode = mode;
            if (mode == MODE_NORMAL) selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Adds the position if absent or removes it if present, then redraws. Example: toggling 2
         * on [5, 2] gives [5], and toggling it again gives [5, 2].
         */
        public void toggleSelection(int position) {
            // The loop removes by value. selectedPositions.remove(position) would pick remove(int) and
            // drop the element at that index instead.
            if (selectedPositions.contains(position)) {
                for (int i = 0; i < selectedPositions.size(); i++)
                    if (selectedPositions.get(i) == position) {
                        selectedPositions.remove(i);
                        break;
                    }
            } else {
                selectedPositions.add(position);
            }

            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * Returns the live list, not a copy, so deleteSelectedVods reads the adapter's current
         * selection directly.
         */
        public ArrayList<Integer> getSelectedPositions() {
            return selectedPositions;
        }

        public VodAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VodViewHolder holder;

            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_my_vod_layout, parent, false);

                holder = new VodViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.lockIcon = convertView.findViewById(R.id.iconLock);
                holder.logoLayout = convertView.findViewById(R.id.vod_logo_layout);
                holder.selectOnIcon = convertView.findViewById(R.id.imv_select_on);
                holder.selectOffIcon = convertView.findViewById(R.id.imv_select_off);


                convertView.setTag(holder);
            } else {
                holder = (VodViewHolder) convertView.getTag();
            }

            Vod vod = getItem(position);
            if (vod != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Cancelling the previous target before creating the next one keeps an older
                // poster from landing in this recycled cell.
                Picasso picasso = Picasso.with(getInflater().getContext());
                if (holder.imageTarget != null) {
                    picasso.cancelRequest(holder.imageTarget);
                }
                holder.imageTarget = new VodImageTarget(holder, vod);
                // The poster URL is built from the program id with the "poster" kind; the error
                // resource is used if the load fails.
                picasso.load(DetailUtil.getImageUrl(vod.getProgram().getId(), "poster"))
                        .error(R.mipmap.bg_default_recom_vod)
                        .into(holder.imageTarget);

                // Normal mode hides both select icons. Edit mode shows the filled icon for
                // selected positions and the empty one otherwise; the edit-mode block just below
                // overrides this else branch.
                if (mode == MODE_NORMAL) {
                    holder.selectOnIcon.setVisibility(View.GONE);
                    holder.selectOffIcon.setVisibility(View.GONE);

                } else {
                    holder.selectOffIcon.setVisibility(View.VISIBLE);
                }
                if (mode == MODE_EDIT) {
                    if (selectedPositions.contains(position)) {
                        holder.selectOnIcon.setVisibility(View.VISIBLE);
                        holder.selectOffIcon.setVisibility(View.GONE);

                    } else {
                        holder.selectOnIcon.setVisibility(View.GONE);
                        holder.selectOffIcon.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // A null item blanks the cell: full opacity, no lock icon, and the image hidden
                // while still taking its space.
                holder.logoLayout.setAlpha(1.0f);
                holder.lockIcon.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            // Top line for positions 0 to 2, left line for multiples of three, so position 3 gets
            // only a left line.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index vodList directly, which holds while the adapter shows that same list;
        // interactionListener is inherited.
        if (mode == MODE_NORMAL) {
            interactionListener.onVodSelected(vodList.get(position));
        } else {
            adapter.toggleSelection(position);
            updateCounts();
        }
    }

    @Override
    public void onClick(View v) {
        // Edit and cancel both just toggle the mode, so cancel leaves edit mode and drops the
        // selection through the adapter.
        switch (v.getId()) {
            case R.id.edit_button:
                toggleEditMode();

                break;
            case R.id.cancel_button:
                toggleEditMode();
                break;
            case R.id.delete_button:
                deleteSelectedVods(adapter.getSelectedPositions(), vodList);
                break;
        }
    }

    /**
     * An empty selection only leaves edit mode. Otherwise each selected position is mapped to its
     * program id, so positions [4, 1] give the ids of vods 4 and 1 in that order, and all are
     * removed in one request. Success reloads the list, and loadVodList then ends edit mode; error
     * and failure end it here without a reload.
     */
    private void deleteSelectedVods(ArrayList<Integer> selectedPositions, ArrayList<Vod> vods) {
        if (selectedPositions.size() == 0) {
            toggleEditMode();
            return;
        }
        ArrayList<String> programIds = new ArrayList<String>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            programIds.add(vods.get(selectedPositions.get(i)).getProgram().getId());
        }
        ((CastPlaybackActivity) getActivity()).showProgress();
        AppSession.getInstance().removeFavourites(programIds, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                hideLoading();
                toggleEditMode();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                toggleEditMode();
            }

            @Override
            public void onSuccess(Object result) {
                loadVodList();
            }

        });
    }

    private void resetState() {

    }
}
