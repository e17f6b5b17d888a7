/*
 * Shows the user's saved playlist in four category tabs, lets the user pick items to delete or
 * play, and orders the list with a sort spinner. Lifecycle setup in onActivityCreated binds views,
 * builds the RecyclerView adapter and spinner, and triggers the first server load. Tab clicks and
 * spinner choices go through switchTab, which clears the selection and reloads the list for the
 * current tab and sort order. Each load or delete result replaces vods and calls
 * refreshSelectionState, which recomputes the counters, the action bar and the select-all box.
 * While resumed, a local broadcast receiver shifts the layout when the cast control appears or
 * disappears.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.remote.ContentApiManager;
import app.support.AppSession;
import app.support.CastManager;
import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Màn hình: Tôi -> Playlist
 */
public class PlayListFragment extends ProfileBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    //Tag các tab
    public static final int TAB_GENERAL = 0;
    /**
     * Tabs are numbered one after another from TAB_GENERAL, so general=0, kid=1, music=2 and
     * clip=3. These values are also indices into tabTexts, tabIcons and tabViews, which are filled
     * in that same order.
     */
    public static final int TAB_KID = TAB_GENERAL + 1;
    public static final int TAB_MUSIC = TAB_KID + 1;
    public static final int TAB_CLIP = TAB_MUSIC + 1;

    public static final int PAGE_SIZE = 20;

    //Kiểu sắp xếp
    public static final String SORT_NEWEST = "newest";
    /**
     * These strings are passed to the server as the sort parameter. sortKeys stores them as
     * newest, oldest, char_asc, char_desc so that a spinner position maps to the key with the same
     * index.
     */
    public static final String SORT_OLDEST = "oldest";
    public static final String SORT_CHAR_ASC = "char_asc";
    public static final String SORT_CHAR_DESC = "char_desc";

    public static final String KEY_TAB_NUMBER = "TAB_NUMBER";

    public View rootView;

    //Các view của tab
    public View buttonLayout;
    public View generalView, kidView, musicView, clipView;
    public RecyclerView playlistView;
    public PlaylistAdapter playlistAdapter;
    public View selectAllLayout;
    public FontCheckBox selectAllCheckBox;
    public Button deleteButton, playButton;
    public TextView selectedCountText, totalCountText;
    public ImageView placeholderIcon1, placeholderIcon2, placeholderIcon3, placeholderIcon4;
    public TextView generalTabText, kidTabText, musicTabText, clipTabText;
    public ImageView generalTabIcon, kidTabIcon, musicTabIcon, clipTabIcon;
    public ArrayList<TextView> tabTexts;
    public ArrayList<ImageView> tabIcons;
    public ArrayList<View> tabViews;
    public Spinner sortSpinner;

    /**
     * Cached by updateCounters and then read by updateButtonLayoutVisibility and
     * updateSelectAllCheck, so those two are only correct after updateCounters has run.
     */
    public int selectedCount, totalCount;
    public int tabNumber = TAB_GENERAL;

    /**
     * Set to SORT_NEWEST in onActivityCreated and then to whatever the spinner picks; the very
     * first load in initRecyclerView passes null instead of this field.
     */
    public String sortOrder = "";

    /**
     * Replaced by each load result or by an empty list, and handed to the adapter through setVods,
     * so the fragment and the adapter share the same list.
     */
    public ArrayList<Vod> vods = new ArrayList<>();
    public NavigationActivity navigationActivity;
    public boolean castControlVisible;
    public ArrayList<String> sortKeys = new ArrayList<>();
    public LocalBroadcastManager broadcastManager;

    /**
     * Moves rootView's margin to match the cast control's visibility; it only receives broadcasts
     * between onResume and onPause, when it is registered.
     */
    public BroadcastReceiver castControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playlist_fragment, container, false);
        // navigationActivity was already assigned in onAttach, which runs before onCreateView, so
        // it can serve as the context for the local broadcast manager here.
        broadcastManager =  LocalBroadcastManager.getInstance(navigationActivity);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, so a bundle without KEY_TAB_NUMBER opens
        // TAB_GENERAL.
        if (getArguments() != null) {
            tabNumber = getArguments().getInt(KEY_TAB_NUMBER);
        }

        //Khởi tạo kiểu sắp xếp là mới nhất
        sortOrder = SORT_NEWEST;

        //Khởi tạo header
        initHeader(rootView);

        //Khởi tạo các view của tab
        initControls(rootView);
        // Must run after initControls and before updateTabSelection, which indexes into the
        // tabTexts and tabIcons lists filled here; initControls must come before initSortSpinner
        // because it fills sortKeys.
        bindTabViews(rootView);

        //Đổi trạng thái cho tab được chọn
        updateTabSelection(tabNumber);

        //Cấu hình RecyclerView
        initRecyclerView(rootView);

        //Cấu hình button lựa chọn kiểu sắp xếp
        initSortSpinner(rootView);

        // update UI button
        refreshSelectionState();

        //Hiển thị margin top nếu đang chiếu
        if (CastManager.getInstance().isCasting() && navigationActivity.isCastControlVisible()) {
            // Covers only a cast control that is already showing when the fragment is created;
            // later changes arrive through castControlReceiver.
            navigationActivity.marginViewWhenDisplayCastControl(rootView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a NavigationActivity;
        // every cast-margin and playback call relies on this reference.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onClick(View view) {
        // Tab clicks keep the current sortOrder; the action buttons act on the adapter's current
        // selection.
        switch (view.getId()) {
            //Các action cho button ở MyContentFragment
            case R.id.generalview:
                switchTab(TAB_GENERAL, sortOrder);
                break;
            case R.id.kidview:
                switchTab(TAB_KID, sortOrder);
                break;
            case R.id.musicview:
                switchTab(TAB_MUSIC, sortOrder);
                break;
            case R.id.clipview:
                switchTab(TAB_CLIP, sortOrder);
                break;

            // The checkbox state is read before it is flipped, so a checked box means "clear" and
            // an unchecked box means "select all".
            case R.id.layout_selectall:
                if (selectAllCheckBox.isChecked()) {
                    // clear all selected
                    playlistAdapter.clearSelection();
                } else {
                    // select all
                    playlistAdapter.selectAll();
                }
                // refreshSelectionState on the next line can undo this flip: with an empty list,
                // selectAll adds nothing, totalCount is 0, and updateSelectAllCheck sets the box
                // back to unchecked.
                selectAllCheckBox.setChecked( !selectAllCheckBox.isChecked());
                refreshSelectionState(); // update data

                break;

            case R.id.btnplay:
                playSelectedVods();
                break;

            case R.id.btndelete:
                // The ids are program ids taken from the selected rows; deleteVods returns at once
                // when the list is empty.
                ArrayList<String> ids = playlistAdapter.getSelectedIds();
                deleteVods(ids);
                break;

            case R.id.btn_back_channel_activity:
                // Uses the static backListener on ProfileBaseFragment, which must be set before
                // the back button is tapped.
                ProfileBaseFragment.backListener.onBack();
                break;
        }
    }

    public boolean isCastControlVisible() {
        return castControlVisible;
    }

    public void setCastControlVisible(boolean castControlVisible) {
        this.castControlVisible = castControlVisible;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter covers exactly the two actions that castControlReceiver handles; any other
        // action is ignored by its onReceive.
        IntentFilter intentFilter = new IntentFilter();
        {
            intentFilter.addAction("CAST_CONTROL_GONE");
            intentFilter.addAction("CAST_CONTROL_VISIBLE");
        }

        broadcastManager.registerReceiver(castControlReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so margin changes are not applied while the
        // fragment is in the background.
        broadcastManager.unregisterReceiver(castControlReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(castControlReceiver);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Đổi trạng thái chọn của các button tab.
     *
     * @param mode
     */
    private void updateTabSelection(int mode) {
        // Loops over the four fixed tab indices, making the chosen tab's text opaque white and its
        // icon visible. Every other tab gets 0x80 alpha (about half-transparent) white text and a
        // hidden icon.
        for (int index = 0; index < 4; index++) {
            if (index != mode) {
                tabTexts.get(index).setTextColor(0x80ffffff);
                tabIcons.get(index).setVisibility(View.GONE);
            } else {
                tabTexts.get(index).setTextColor(0xffffffff);
                tabIcons.get(index).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chuyển tab
     */
    private void switchTab(int tabType, String sortOrder) {
        // Clears the selection before reloading, because selections are stored as row positions
        // and would point at the wrong rows in the new list. tabNumber is updated after the
        // request is sent; the callback does not read it.
        updateTabSelection(tabType);
        playlistAdapter.clearSelection();
        loadVodList(tabType, sortOrder);
        tabNumber = tabType;
    }

    /**
     * Đổi background của tab được chọn.
     *
     * @param tabView
     */
    private void highlightTabView(View tabView) {
        // Paints every tab's background dark and its text white first, then paints the given tab
        // yellow with black text further down.
        for (View view : tabViews) {
            view.setBackgroundColor(0xff131822);
            int count = ((ViewGroup) tabView).getChildCount();
            for (int i = 0; i < count; i++) {
                View v = ((ViewGroup) view).getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xffffffff);
                }
            }
        }
        tabView.setBackgroundColor(0xfffffc06);
        int count = ((ViewGroup) tabView).getChildCount();
        for (int i = 0; i < count; i++) {
            View v = ((ViewGroup) tabView).getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Khởi tạo tiêu đề
     *
     * @param rootView
     */
    private void initHeader(View rootView) {
        ((TextView) (rootView.findViewById(R.id.txtMyContentActivity))).setText("Playlist");
        // The back button shares this fragment's onClick and is handled there by its id.
        ImageButton btn_back_channel = rootView.findViewById(R.id.btn_back_channel_activity);
        btn_back_channel.setOnClickListener(this);
    }

    /**
     * Khởi tạo text và icon của các tab
     *
     * @param rootView
     */
    private void bindTabViews(View rootView) {
        generalTabText = rootView.findViewById(R.id.txt_general);
        kidTabText = (TextView) rootView.findViewById(R.id.txt_kid);
        musicTabText = (TextView) rootView.findViewById(R.id.txt_music);
        clipTabText = (TextView) rootView.findViewById(R.id.txt_clip);
        generalTabIcon = rootView.findViewById(R.id.btn_general);
        kidTabIcon = (ImageView) rootView.findViewById(R.id.btn_kid);
        musicTabIcon = (ImageView) rootView.findViewById(R.id.btn_music);
        clipTabIcon = (ImageView) rootView.findViewById(R.id.btn_clip);
        // The order added here must match the TAB_* constants, because updateTabSelection uses the
        // tab number as the list index.
        tabTexts = new ArrayList<>();
        tabTexts.add(generalTabText);
        tabTexts.add(kidTabText);
        tabTexts.add(musicTabText);
        tabTexts.add(clipTabText);
        tabIcons = new ArrayList<>();
        tabIcons.add(generalTabIcon);
        tabIcons.add(kidTabIcon);
        tabIcons.add(musicTabIcon);
        tabIcons.add(clipTabIcon);
    }

    /**
     * Khởi tạo view cho recyclerview
     *
     * @param view
     */
    private void initRecyclerView(View view) {
        playlistView = view.findViewById(R.id.recycle_playlist);
        playlistView.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        playlistAdapter = new PlaylistAdapter();
        // A row tap flips that row's selection, then refreshes the counters, action bar and
        // select-all box to match.
        playlistAdapter.setItemClickListener(new PlaylistAdapter.OnItemClickListenerSetting() {
            @Override
            public void onItemClick(int position) {
                playlistAdapter.toggleSelection(position);
                refreshSelectionState();
            }
        });
        playlistView.setAdapter(playlistAdapter);
        playlistView.setLayoutManager(layoutManager);
        // The first load uses the tab taken from the arguments and sends a null sort order.
        loadVodList(tabNumber, null);
    }

    /**
     * Khởi tạo các button
     *
     * @param rootView
     */
    private void initControls(View rootView) {
        sortSpinner = rootView.findViewById(R.id.playlist_spinner);
        sortSpinner.setOnItemSelectedListener(this);
        // This color has an alpha byte of zero, so the spinner background is fully transparent.
        sortSpinner.setBackgroundColor(0xffffff);
        generalView = rootView.findViewById(R.id.generalview);
        kidView = rootView.findViewById(R.id.kidview);
        musicView = rootView.findViewById(R.id.musicview);
        clipView = rootView.findViewById(R.id.clipview);
        buttonLayout = rootView.findViewById(R.id.layout_button);
        // Stored in general, kid, music, clip order, matching the tab indices.
        tabViews = new ArrayList<>();
        tabViews.add(generalView);
        tabViews.add(kidView);
        tabViews.add(musicView);
        tabViews.add(clipView);
        generalView.setOnClickListener(this);
        kidView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        clipView.setOnClickListener(this);

        selectAllLayout = rootView.findViewById(R.id.layout_selectall);
        selectAllLayout.setOnClickListener(this);
        selectAllCheckBox = rootView.findViewById(R.id.icon_select);

        deleteButton = rootView.findViewById(R.id.btndelete);
        playButton = (Button) rootView.findViewById(R.id.btnplay);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        totalCountText = (TextView) rootView.findViewById(R.id.txt_total);
        selectedCountText = rootView.findViewById(R.id.txt_number);

        // Appended without clearing first, so each call to initControls adds four more keys.
        sortKeys.add(SORT_NEWEST);
        sortKeys.add(SORT_OLDEST);
        sortKeys.add(SORT_CHAR_ASC);
        sortKeys.add(SORT_CHAR_DESC);
    }

    /**
     * Nạp danh sách vod theo tab.
     *
     * @param tabNumber
     * @param sortOrder
     */
    private void loadVodList(int tabNumber, String sortOrder) {
        // Maps the tab number to the server's category string; a number outside 0–3 leaves the
        // category empty.
        String category = "";
        switch (tabNumber) {
            case TAB_GENERAL:
                category = "OTHERS";
                break;

            case TAB_KID:
                category = "KIDS";
                break;

            case TAB_MUSIC:
                category = "MUSIC";
                break;

            case TAB_CLIP:
                category = "CLIP";
                break;
        }

        // request with Server
        ContentApiManager.getInstance().loadPlaylist(0, category, sortOrder, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                // A null response or a null data list shows an empty list.
                if (response == null) {
                    vods = new ArrayList<>();
                    playlistAdapter.setVods(vods);
                    // update data
                    refreshSelectionState();
                    hideLoading();
                } else {
                    // A non-null response is assumed to be a ProgramList; a null data list in it
                    // is treated as empty.
                    vods = ((ProgramList) response).getData();
                    if (vods == null) {
                        vods = new ArrayList<>();
                    }
                    playlistAdapter.setVods(vods);
                    // update data
                    refreshSelectionState();
                    hideLoading();
                }
            }

            @Override
            public void onError(ApiError error) {
                // On an API error or a network failure, the list and all counters are emptied
                // rather than keeping the previous tab's rows.
                resetSelection();
                hideLoading();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                resetSelection();
                hideLoading();
            }
        });

    }

    /**
     * Kiểm tra vod có location bị mã hóa hay không
     *
     * @param vod
     * @return
     */
    private boolean hasEncryptedLocation(Vod vod) {
        boolean isEncrypt = false;
        // Returns true if any location of any product is flagged as encrypted; products with no
        // location list are skipped.
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) continue;
            for (Location location : locations) {
                if (location.isEncryption()) {
                    isEncrypt = true;
                    // Leaves only the inner loop; the outer loop goes on over the remaining
                    // products, but the result stays true.
                    break;
                }
            }
        }
        return isEncrypt;
    }

    /**
     * Ẩn, hiện thanh action
     */
    private void updateButtonLayoutVisibility() {
        // show hide button layout
        if (selectedCount > 0) {
            // The delete/play bar is shown only while at least one row is selected.
            buttonLayout.setVisibility(View.VISIBLE);
        } else buttonLayout.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void updateCounters() {
        // With 3 of 10 rows selected, the texts read "3 / " and "10".
        selectedCount = playlistAdapter.getSelectedCount();
        // The total comes from the fragment's vods field.
        totalCount = vods.size();
        selectedCountText.setText(selectedCount + " / ");
        totalCountText.setText(totalCount + "");
    }

    /**
     * Cập nhật trạng thái nút select all.
     */
    private void updateSelectAllCheck() {
        // The totalCount check keeps an empty list (0 selected of 0) from showing as all selected.
        if (selectedCount == totalCount && totalCount != 0) {
            selectAllCheckBox.setChecked(true);
        } else selectAllCheckBox.setChecked(false);
    }

    private void refreshSelectionState() {
        // updateCounters must come first, because the other two read the counts it stores.
        updateCounters();
        updateButtonLayoutVisibility();
        updateSelectAllCheck();
    }

    private void resetSelection() {
        // setVods does not clear the adapter's selectedPositions, so refreshSelectionState may
        // still see selected rows; the explicit zeroing below then forces the counters and the
        // checkbox to zero.
        vods = new ArrayList<>();
        playlistAdapter.setVods(vods);
        refreshSelectionState(); // update data
        selectedCount = 0;
        totalCount = 0;
        selectedCountText.setText(selectedCount + " / ");
        totalCountText.setText(totalCount + "");
        selectAllCheckBox.setChecked(false);

    }

    /**
     * Xóa playlist
     *
     * @param programIds
     */
    private void deleteVods(ArrayList<String> programIds) {
        // Also guards getSelectedTitles, which would fail on an empty selection when it cuts off
        // the trailing comma.
        if (programIds == null || programIds.size() == 0) return;
        showLoading();
        // delete with Server
        final String deleteTitles = playlistAdapter.getSelectedTitles();
        AppSession.getInstance().deletePlaylist(programIds, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                // After the toast, the success path reloads the same tab and sort order, so
                // deleted items drop out of the list.
                String msg = getString(R.string.noti_delete_playlist, deleteTitles);
                MainApplication.makeToast(getActivity(), null, msg, false).show();
                // reload data Playlist
                switchTab(tabNumber, sortOrder);
            }

            @Override
            public void onError(ApiError error) {
                // Shows the server's error in a dialog; the list and selection are left as they
                // were, so the user can retry.
                MainApplication.showApiAlertDialog(PlayListFragment.this.getContext(),
                        PlayListFragment.this.getActivity()
                                .getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                hideLoading();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                // A network failure shows a generic network dialog; the selection is also kept on
                // this path.
                MainApplication.showNetworkErrorDialog(PlayListFragment.this.getContext(),
                        PlayListFragment.this.getActivity()
                                .getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                hideLoading();
            }
        });
    }

    private void playSelectedVods() {
        // Any player already open is closed before a new playback is prepared.
        if (((NavigationActivity) getActivity()).getPlaybackFragment() != null) {
            ((NavigationActivity) getActivity()).closePlayer(null);
        }
        // Items come in the order they were selected, not list order: tapping row 5 and then row 2
        // gives [row 5, row 2], and row 5 plays first.
        ArrayList<Vod> selectedVods = playlistAdapter.getSelectedVods();
        if (selectedVods == null || selectedVods.isEmpty()) return;
        // The whole selection becomes the session's VOD list, and its first item becomes the
        // current VOD before playback is prepared.
        AppSession.getInstance().setVodList(selectedVods);
        AppSession.getInstance().setCurrentVod(selectedVods.get(0));
        AnalyticsTracker.getInstance().setSource("VC_OTT");
        ((GlobalActivity) getActivity()).prepareVodPlayback(selectedVods.get(0), true, true, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                // While casting, a VOD with any encrypted location is handed to playRemoteMedia,
                // and the castVod call below is skipped.
                if (CastManager.getInstance().isCasting() && hasEncryptedLocation((Vod) o))  {
                    navigationActivity.playRemoteMedia();
                    return;
                }
                // Otherwise the prepared VOD is cast from position 0 with the boolean flag set to
                // true, and a local "CAST_VOD" broadcast is sent.
                CastManager.getInstance().castVod((Vod) o, 0L, true);
                broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {

            }
        });
    }

    /**
     * Lựa chọn kiểu sắp xếp*
     *
     * @param view
     */
    private void initSortSpinner(View view) {

        Spinner spinnerSort = view.findViewById(R.id.playlist_spinner);
        final ArrayList<String> labels = new ArrayList<>();
        // The label order must match sortKeys: index 0 is newest, 1 oldest, 2 A~Z (char_asc), 3
        // Z~A (char_desc).
        labels.add("Mới nhất");
        labels.add("Cũ nhất");
        labels.add("A ~ Z");
        labels.add("Z ~ A");
        final SortSpinnerAdapter adapter = new SortSpinnerAdapter(getActivity(),labels);

        spinnerSort.setAdapter(adapter);
        spinnerSort.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position picks both the server sort key and the label by index; for
                // example, position 3 gives SORT_CHAR_DESC and "Z ~ A".
                sortOrder = sortKeys.get(i);
                String sortLabel = labels.get(i);
                adapter.setSelectedPosition( i );
                // Reloads the current tab with the new order, which also clears any selection.
                switchTab(tabNumber, sortOrder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /****Adapter********/
    public class SortSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * The adapter holds the caller's label list itself, and selectedPosition decides both the
         * check mark and the label shown in the closed spinner.
         */
        public final Context activity;
        public ArrayList<String> items;
        public int selectedPosition = 0;


        public SortSpinnerAdapter(Context context, ArrayList<String> data) {
            items = data;
            activity = context;
        }

        public int getSelectedPosition(){
            return selectedPosition;
        }

        public void setSelectedPosition( int pos ){

            // notifyDataSetChanged makes the spinner redraw, so the closed view and the check mark
            // follow the new choice.
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        /*
         * Chuyen doi thanh phan hien thi cho dong
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {


            View row = convertView;
            if(row == null)
            {
                // A recycled row from convertView is reused, so every field below is set again on
                // each call.
                row = LayoutInflater.from( activity ).inflate(R.layout.item_spinner, parent, false);
            }
            TextView textPosition = row.findViewById(com.facebook.R.id.text);
            ImageView imvCheck = row.findViewById(R.id.imv_select);
            View line = row.findViewById(R.id.line);
            // The divider is hidden only on the last row; with four labels, that is position 3.
            if (position == items.size()- 1){
                line.setVisibility(View.INVISIBLE);
            }else line.setVisibility(View.VISIBLE);
            textPosition.setText(items.get(position));
            imvCheck.setVisibility( position == selectedPosition ? View.VISIBLE : View.GONE ); // the selected item only.
            return row;


        }
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The closed spinner always shows the label at selectedPosition, whatever position is
            // passed in.
            View row = convertView;
            if(row == null)
            {
                row = LayoutInflater.from( activity ).inflate(R.layout.item_spinner_top, parent, false);
            }
            TextView titleTop = row.findViewById(R.id.text_top);
            titleTop.setText(items.get(selectedPosition));
            return row;
        }
    }

    // Holder for items
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the row's views, looked up once when the row is created, so binding does not
         * search the layout again.
         */
        public FontTextView titleText;
        public FontTextView durationText;
        public FontTextView typeText, watchableText;
        public ImageView posterImage;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById( R.id.txt_title);
            durationText = itemView.findViewById(R.id.txt_duration);
            typeText = itemView.findViewById(R.id.txt_type);
            watchableText = (FontTextView) itemView.findViewById(R.id.txt_watcheable);
            posterImage = itemView.findViewById(R.id.icon_poster);

        }
    }

    // Adapter for Playlist
    public static class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

        public ArrayList<Vod> vods;
        public Context context;

        /**
         * Keeps row positions in the order they were selected; delete, play and the title list all
         * follow this order.
         */
        public ArrayList<Integer> selectedPositions = new ArrayList<>();

        public PlaylistAdapter() {
        }

        public void toggleSelection(int position) {
            // contains compares the boxed Integer values by equality, so a tapped row is found
            // whatever its place in the list.
            if (selectedPositions.contains(position)) {
                // remove the selection
                for (int index = 0; index < selectedPositions.size(); index++) {
                    if (selectedPositions.get(index) == position) {
                        // remove is given the list index, not the row position; remove(int)
                        // removes by index, so passing the position itself would delete the wrong
                        // entry.
                        selectedPositions.remove(index);
                        break;
                    }
                }
            } else {
                //add the new selection
                selectedPositions.add(position);
            }
            // update UI
            notifyDataSetChanged();
        }


        public int getSelectedCount() {
            return selectedPositions.size();
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();

        }


        public void selectAll() {
            // Appends only the rows not yet selected, in ascending order after those already
            // chosen.
            if (vods == null || vods.isEmpty()) return;
            for (int position = 0; position < vods.size(); position++) {
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                }
            }
            notifyDataSetChanged();
        }


        public void setVods(ArrayList<Vod> vods) {
            // The selection is kept, so callers that switch lists clear it first, as switchTab
            // does.
            this.vods = vods;
            notifyDataSetChanged();
        }

        public static interface OnItemClickListenerSetting {
            void onItemClick(int position);

        }

        public OnItemClickListenerSetting itemClickListener;

        /**
         * Though private, this is callable from PlayListFragment, because Java lets an enclosing
         * class reach private members of its nested classes.
         */
        private void setItemClickListener(OnItemClickListenerSetting itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Saved here so that binding, the image getter and Picasso can use the parent's
            // context.
            context = parent.getContext();
            View v = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
            return new PlaylistViewHolder(v);

        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder holder, final int position) {

            final Vod vod = vods.get(position);
            // The title is in AppConfig.language, and the age-rating image name comes from the
            // "single" product; a missing product leaves no image.
            String title = vod.getProgram().getTitle(AppConfig.language);
            // lấy định dạng(format) của vod.
            Product product = vod.getProduct("single");
            String imgSourceName = product != null ? product.getImgAgeSourceName() : "";

            if (!imgSourceName.isEmpty()) {

                // The title is parsed as HTML below, and the img tag's source is looked up as a
                // drawable name by the ImageGetter.
                title = title + "  " + "<img src=\"" + imgSourceName + "\">";

            }
            holder.titleText.setText(Html.fromHtml(title, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id;

                    // getIdentifier returns 0 when no drawable has that name, and no drawable is
                    // returned then.
                    id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if (id == 0) return null;

                    Drawable d = context.getResources().getDrawable(id);
                    // A Drawable with empty bounds draws nothing, so the icon is given its natural
                    // size here.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            // The duration row is hidden when formatRuntime gives null.
            String duration = DetailUtil.formatRuntime(vod.getProgram().getDisplay_runtime());
            if (duration != null) {
                holder.durationText.setText(duration);
                holder.durationText.setVisibility(View.VISIBLE);
            }else {
                holder.durationText.setVisibility(View.GONE);
            }

            String genre = DetailUtil.formatGenres(vod.getProgram().getGenres());
            holder.typeText.setText(genre);
            ImageUrlProvider provider = ImageUrlProvider.getInstance();
            provider.getPictureUrlFallback(vod.getId(), null, null);

            // The poster URL is built from the program id; if the load fails, the default
            // recommendation image is shown.
            String posterUrl = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster" );
            Picasso.with(context)
                    .load(posterUrl)
                    .error(R.mipmap.bg_default_recom_vod)
                    .into(holder.posterImage);


            // set action onClick
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound; notifyDataSetChanged after
                    // each change rebinds every row, so the captured value is renewed.
                    itemClickListener.onItemClick(position);

                }
            });


            // Visual feed back for select and un-select
            if (selectedPositions.contains(position)) {
                // Selected rows get a dark grey background; every other row is reset to
                // transparent, because rows are recycled.
                holder.itemView.setBackgroundColor(0xff1d222a);

            } else holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            if (context instanceof GlobalActivity) {

                // The availability label is set only when the context is a GlobalActivity: a
                // checkVodStatus result above 2 shows "available" in teal, and anything else shows
                // "need to purchase" in red.
                if (((GlobalActivity) context).checkVodStatus(vod, false) > 2) {
                    holder.watchableText.setText(context.getResources().getString(R.string.availabletowatch));
                    holder.watchableText.setTextColor(0xff00c1bc);

                } else {
                    holder.watchableText.setText(context.getResources().getString(R.string.needtopurchase));
                    holder.watchableText.setTextColor(0xffff606c);

                }
            }
        }

        @Override
        public int getItemCount() {

            // Returns 0 until the first setVods, when vods is still null.
            return (vods == null ? 0 : vods.size());
        }

        private String truncateTitle(String s) {
            // A 25-character title becomes its first 20 characters plus "..."; a title of 20
            // characters or fewer is returned unchanged.
            int PLAYLIST_ORIGINAL_TITLE_MAX_LENGTH = 20;
            return (s.length() > PLAYLIST_ORIGINAL_TITLE_MAX_LENGTH
                    ? s.substring(0, PLAYLIST_ORIGINAL_TITLE_MAX_LENGTH) + "..." : s);
        }

        public String getSelectedTitles() {
            String result = "";
            for (int position : selectedPositions) {
                // Joins the titles with commas in selection order; for example, "A" and "B" give
                // "A,B," here.
                result = result + vods.get(position).getProgram().getTitle(AppConfig.language) + ",";

            }

            // Drops the trailing comma; this requires at least one selection, since an empty
            // result would make the end index -1.
            return result.substring(0, result.length() - 1);
        }

        public ArrayList<Vod> getSelectedVods() {
            ArrayList<Vod> result = new ArrayList<>();
            for (int position : selectedPositions) {
                // Returns the Vod objects themselves from the adapter's list, in selection order.
                result.add(vods.get(position));

            }
            return result;
        }

        public ArrayList<String> getSelectedIds() {
            ArrayList<String> result = new ArrayList<>();
            for (int position : selectedPositions) {
                // Returns program ids, not VOD ids, which is what deleteVods passes to
                // deletePlaylist.
                result.add(vods.get(position).getProgram().getId());
            }
            return result;
        }
    }

}
