package announce.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.home.ui.MyContentFragment;
import app.menu.SearchHistory;
import app.core.common.AppConfig;
import app.ui.adapter.ObjectArrayAdapter;
import app.datetime.DateFormats;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.core.common.application.MainApplication;
import app.remote.PlatformConfig;
import app.base.common.storage.ObjectSerializer;
import app.signup.ProgressDialogFragment;
import app.support.CastManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Paged announcement list. It fetches the first page once, keeps the ids of read mails, shows an
 * unread badge, and opens a detail screen on tap.
 */
public class AnnouncementListFragment extends ProfileBaseFragment implements WindmillCallback, ScrollCallback{
    public static final String SIMPLE_NAME = AnnouncementListFragment.class.getSimpleName();
    public static final String CLASS_NAME = AnnouncementListFragment.class.getName();

    /**
     * Preferences file and key that hold the read mail ids as one serialized list.
     */
    public static final String SHARED_PREFS_NAME = "SHARED_PREFS_ANNOUCE";
    public static final String PREFS_TASK_KEY = "TASK_ANNOUCE";
    public static final String TYPE_KEY = AnnouncementListFragment.class.getName() + ".TYPE";
    public String categories;
    public View rootView;
    public ImageView backButton;
    public ListView listView;
    public FontButtonView numberButton;
    public NavigationActivity navActivity;
    public LocalBroadcastManager broadcastManager;

    public ProgressDialogFragment presenter = null;
    public MailAdapter mailAdapter;
    public Map<Integer, MailPosterTarget> posterTargets = new HashMap<>();
    public BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };
    /**
     * Start index of the last page loaded. It grows by 30 only when a loadMore succeeds.
     */
    public int offset = 0;
    public MailListRes listResponse = new MailListRes();;
    public ArrayList<Mail> mails = new ArrayList<>();
    /**
     * Set by the scroll listener before loadMore and cleared on failure or error. While it is set,
     * no further page is requested.
     */
    public boolean loadingMore = false;
    public int totalCount = 0;

    /**
     * Builds four fixed mails with total 4. All four share the same title and description lists.
     */
    private MailListRes createSampleData(){
        MultiLingualText title = new MultiLingualText(AppConfig.defaultLanguage,"this is title");
        MultiLingualText description = new MultiLingualText(AppConfig.defaultLanguage,
                "this is description,this is description,this is description,this is description,this is description,this is description," +
                "this is description,this is description,this is description,this is description");
        ArrayList<MultiLingualText> titles = new ArrayList<>();
        titles.add(title);
        ArrayList<MultiLingualText> descriptions = new ArrayList<>();
        descriptions.add(description);
        Mail mail1 = new Mail();
        mail1.setName(titles);
        mail1.setDescription(descriptions);
        mail1.setLicense_start("2017.04.30");
        mail1.setId("asdfgh");

        Mail mail2 = new Mail();
        mail2.setName(titles);
        mail2.setDescription(descriptions);
        mail2.setLicense_start("2017.04.30");
        mail1.setId("sdfg");

        Mail mail3 = new Mail();
        mail3.setName(titles);
        mail3.setDescription(descriptions);
        mail3.setLicense_start("2017.04.30");
        mail3.setId("dfgh");

        Mail mail4 = new Mail();
        mail4.setName(titles);
        mail4.setDescription(descriptions);
        mail4.setLicense_start("2017.04.30");
        mail4.setId("ert");

        ArrayList<Mail> mailList = new ArrayList<>();
        mailList.add(mail1);
        mailList.add(mail2);
        mailList.add(mail3);
        mailList.add(mail4);

        MailListRes listResponse = new MailListRes();
        listResponse.setData(mailList);
        listResponse.setTotal(4);
        return listResponse;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(rootView);
        // The cast bar margin is applied whenever casting. The extra control margin is added only
        // when the cast control is also visible.
        if (CastManager.getInstance().isCasting()) {
            navActivity.resetCastControlMargin();
        }
        if (CastManager.getInstance().isCasting() && navActivity.isCastControlVisible()) {
            navActivity.marginViewWhenDisplayCastControl(rootView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.navActivity = (NavigationActivity)activity;
        // The adapter is created at attach time so it exists before initViews sets it on the list.
        mailAdapter = new MailAdapter(activity.getLayoutInflater());
        this.broadcastManager = LocalBroadcastManager.getInstance(navActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.annouce_list_fragment,container,false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        posterTargets.clear();
    }

    @Override
    public void onError(ApiError error) {
        this.navActivity.hideLoading();
        getErrorMessage(error);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        this.navActivity.hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");

        this.broadcastManager.registerReceiver(castReceiver, filter);
    }

    /**
     * Read ids are loaded into SearchHistory before setupList, because the unread badge uses their
     * count.
     */
    @Override
    public void onSuccess(Object object) {
        this.navActivity.hideLoading();
        MailListRes response = (MailListRes)object;
        listResponse = response;
        bindMails(response);
        SearchHistory.getInstance().setItems(getReadIds());
        setupList(response);
    }

    private void bindMails(MailListRes response) {
        this.totalCount = response.getTotal();
        this.mails = response.getData();
        if(mails != null)
            mailAdapter.setItems(mails.toArray(new Mail [mails.size()]));
    }

    private void initViews(View view){
        numberButton = view.findViewById(R.id.btnNumber);
        backButton = view.findViewById(R.id.imvBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        listView = view.findViewById(R.id.listview);
        listView.setSelector(R.drawable.bg_default_selector);
        Drawable divider = new ColorDrawable(0xFF313131);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        ListScrollListener listScrollListener = new ListScrollListener(this);
        listView.setOnScrollListener(listScrollListener);
        listView.setAdapter(mailAdapter);
        // The same category list is sent with every page request, including loadMore.
        categories = "notice,program,channel,event,information";
        // The SearchHistory history flag marks the first fetch. The first time, the list is
        // fetched from offset. Later, the listResponse held by this instance is shown without a
        // request.
        if (!SearchHistory.getInstance().isHistoryEnabled()) {
            showLoading();
            PlatformConfig.getInstance().fetchMailList(categories, offset, this);
            SearchHistory.getInstance().setHistoryEnabled(true);
        } else {
            showResponse(listResponse);
        }
    }

    /**
     * A missing key falls back to a serialized empty list. On IOException the empty list is
     * returned.
     */
    private ArrayList<String> getReadIds(){
        ArrayList<String> readIds = new ArrayList<>();
        SharedPreferences settings = getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        try {
            readIds = (ArrayList<String>) ObjectSerializer.deserialize(settings.getString(PREFS_TASK_KEY, ObjectSerializer.serialize(new ArrayList<String>())));
        } catch(IOException e) {
            e.printStackTrace();
        }
        return readIds;
    }

    /**
     * Adds the id to the in-memory set, then writes the whole set. commit writes synchronously.
     */
    private void saveReadMail(String mailId){
        SearchHistory.getInstance().addItem(mailId);
        SharedPreferences settings = getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString(PREFS_TASK_KEY, ObjectSerializer.serialize(SearchHistory.getInstance().getItems()));
        } catch(IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    private void onIdChanged(String id) {
    }

    private void onMailChanged(Mail mail) {
    }

    private void onTaskChanged(String state) {
    }

    private void showResponse(MailListRes response) {
        bindMails(response);
        SearchHistory.getInstance().setItems(getReadIds());
        setupList(response);
    }

    private void setupList(MailListRes response) {
        int totalCount = response.getTotal();
        // Example: total 12 with 5 stored read ids gives a badge of "7". Zero or less hides the
        // badge and keeps its space.
        int unreadCount = totalCount - SearchHistory.getInstance().getItems().size();
        if(unreadCount >0) {
            numberButton.setVisibility(View.VISIBLE);
            numberButton.setText(""+unreadCount);
        } else
            numberButton.setVisibility(View.INVISIBLE);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mail mail = AnnouncementListFragment.this.mailAdapter.getItem(position);
                // The mail is marked read before the detail opens, so it shows as read when the
                // user comes back.
                saveReadMail(mail.getId());

                Fragment nextFragment = new AnnouncementDetailFragment();
                Bundle bundle = new Bundle();
                // Must match AnnouncementDetailFragment.ARG_MAIL_KEY.
                bundle.putParcelable("ANNOUCEMENT_MAIL",mail);
                nextFragment.setArguments(bundle);
                replaceSettingFragment(nextFragment, MyContentFragment.TAG_ANNOUNCEMENT_DETAIL);
            }
        });
    }
//internal class
    public static class MailViewHolder {
        public ImageView newView;
        public ImageView icon;
        public TextView titleView;
        public TextView dateView;
        public TextView expiredView;
    }

    private String getErrorMessage(ApiError error) {
        return error.getError().getMessage();
    }

    @Override
    public void loadMore() {
        showLoading();
        // Page size is 30: offset 0 requests 30, offset 30 requests 60. A failed request leaves
        // offset unchanged, so the next try asks for the same page.
        final int nextOffset = offset + 30;
        PlatformConfig.getInstance().fetchMailList(categories, nextOffset, new WindmillCallback() {
            @Override public void onFailure(Call call, Throwable error) {
                navActivity.hideLoading();
                loadingMore = false;
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
            @Override public void onError(ApiError error) {
                navActivity.hideLoading();
                loadingMore = false;
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }
            @Override public void onSuccess(Object response) {
                navActivity.hideLoading();
                offset = nextOffset;
                bindMails((MailListRes)response);
            }
        });
    }

    public class MailAdapter extends ObjectArrayAdapter<Mail> {
        public MailAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MailViewHolder viewHolder;
            // Each row is inflated once. Recycled rows reuse the holder stored in the view tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_announce, parent, false);
                viewHolder = new MailViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.alert_icon);
                viewHolder.titleView = convertView.findViewById(R.id.title);
                viewHolder.dateView = convertView.findViewById(R.id.date);
                viewHolder.expiredView = convertView.findViewById(R.id.expired_text);
                viewHolder.newView = convertView.findViewById(R.id.imvNew);
                viewHolder.titleView.setLineSpacing(1f, 1.2f);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (MailViewHolder)convertView.getTag();
            }
            final Mail mail = getItem(position);
            viewHolder.titleView.setText(mail.getName(AppConfig.defaultLanguage));
            viewHolder.dateView.setText(DateUtils2.reformatDate(mail.getLicense_start(),"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd"));

            // Final copy for the Picasso callback. The icon is shown when it loads and removed
            // from layout when it fails.
            final MailViewHolder captured = viewHolder;
            ImageUrlProvider iconUrlProvider = ImageUrlProvider.getInstance();
            // The icon URL comes from the mail id.
            String imageResourceUrl = iconUrlProvider.getHorizontalPictureUrl(mail.getId());
            Picasso.with(AnnouncementListFragment.this.getContext())
                    .load(imageResourceUrl)
                    .into(viewHolder.icon,new Callback() {
                        @Override
                        public void onSuccess() {
                            captured.icon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            captured.icon.setVisibility(View.GONE);
                        }
                    });

            // The "new" marker stays hidden once the id is in the read set.
            if(SearchHistory.getInstance().getItems().contains(mail.getId())){
                viewHolder.newView.setVisibility(View.GONE);
            }
            else {
                viewHolder.newView.setVisibility(View.VISIBLE);
            }

            DateUtils2.parseMillis(mail.getLicense_end(), DateFormats.SERVER_DATE_FORMAT);
            viewHolder.expiredView.setVisibility(View.GONE);
            return convertView;
        }
    }

    public class MailPosterTarget implements com.squareup.picasso.Target {
        public final Mail mail;

        public MailPosterTarget(Mail mail) {
            this.mail = mail;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            showLoading();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }
    }

    /**
     * Asks the callback for the next page when scrolling stops on the last row.
     */
    public class ListScrollListener implements AbsListView.OnScrollListener {
        public ScrollCallback callback = null;
        public int itemCount = 0;

        public ListScrollListener(ScrollCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Holds the item count from the most recent scroll event.
            itemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                Logger.debug(this, "onScrollStateChanged view.getLastVisiblePosition() : " + listView.getLastVisiblePosition());
                Logger.debug(this, "onScrollStateChanged lastIdx : " + itemCount);
                Logger.debug(this, "onScrollStateChanged readMore : " + loadingMore);
                Logger.debug(this, "onScrollStateChanged totalSize : " + totalCount);

                // All of these must hold: the last visible row is the final item, no load is in
                // flight, offset is at most the total, and the server holds more items than the
                // list does. Example: total 45, 30 rows, last visible index 29 triggers a load.
                if ((listView.getLastVisiblePosition() + 1 == itemCount) && (!loadingMore) && (offset <= totalCount) && (totalCount > itemCount)) {
                    // Set before the call, so another idle event cannot start a second request.
                    loadingMore = true;
                    callback.loadMore();
                }
            }
        }
    }

}
