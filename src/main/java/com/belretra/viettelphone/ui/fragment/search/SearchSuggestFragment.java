/*
 * Runs a search screen on top of the host navigation activity. On start it loads the search
 * history into the pager adapter. As the user types, the text watcher waits 500 ms through a
 * Handler, then asks for completion suggestions and shows them with the typed length highlighted.
 * Enter or the search button runs a full search, and the result goes to the host activity. Views
 * found in initViews and layout params built in onActivityCreated are shared with the text
 * watcher, so those must exist before any text changes. Every request first calls cancel on the
 * shared SearchService.
 */
package com.belretra.viettelphone.ui.fragment.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.common.application.MainApplication;
import app.home.ui.VodDetailFragment;
import app.menu.SearchRouteImpl;
import app.playback.CastPlaybackActivity;
import app.remote.SearchService;
import app.search.pager.SearchPagerAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.text.Normalizer;
import java.util.ArrayList;

import retrofit2.Call;

public class SearchSuggestFragment extends VodDetailFragment implements View.OnClickListener {
    public FontEditText searchEdit;
    public Adapters suggestAdapter;
    public SearchPagerAdapter pagerAdapter;
    /**
     * Cached pixel widths. Both are zero until the first text change measures them, and the
     * measured values are then kept for the fragment's life.
     */
    public int deleteButtonWidth;
    public int fakeSearchWidth;
    public View infoLayout, suggestLayout;
    public ViewPager viewPager;
    public FontTextView fakeText;
    public View rootView;
    /**
     * The what code for delayed suggestion messages. removeMessages with this code drops any
     * request still waiting.
     */
    public static final int SEARCH_MESSAGE = 0;
    /**
     * Set in onAttach. searchCallback and the failure toasts use it, so those callbacks assume the
     * fragment has been attached.
     */
    public NavigationActivity activity;
    public RecyclerView suggestRecycler;
    public ImageView searchButton, closeButton, deleteButton;
    public RelativeLayout fakeSearchLayout;
    /**
     * getDimension returns pixels as a float, and the cast truncates it, for example 12.75 becomes
     * 12.
     */
    public int margin;
    /**
     * Two arrangements of the caption and delete button. In the left pair the text hugs the
     * parent's left edge and the button sits just right of it. In the right pair the button is
     * pinned to the parent's right edge and the text sits to its left. afterTextChanged switches
     * between them.
     */
    public RelativeLayout.LayoutParams textParamsLeft, textParamsRight, buttonParamsLeft, buttonParamsRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_suggest_fragment, container, false);
        // An empty listener still makes the root clickable, so taps on empty areas are consumed
        // here instead of reaching views behind the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the params below, because they read the ids of fakeText and
        // deleteButton, which initViews looks up.
        initViews(rootView);
        margin = (int) getActivity().getResources().getDimension(R.dimen.smallMargin);
        textParamsLeft = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the alignment rule on.
        textParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        textParamsLeft.rightMargin = margin;
        buttonParamsLeft = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParamsLeft.addRule(RelativeLayout.RIGHT_OF, fakeText.getId());
        buttonParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        buttonParamsRight = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        textParamsRight = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParamsRight.addRule(RelativeLayout.LEFT_OF, deleteButton.getId());
        textParamsRight.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        textParamsRight.rightMargin = margin;
        // Starts in the left arrangement, which fits an empty field.
        fakeText.setLayoutParams(textParamsLeft);
        deleteButton.setLayoutParams(buttonParamsLeft);
        showSearchHistoryView();
    }

    private void initViews(View view) {
        searchEdit = view.findViewById(R.id.fetSearch);
        searchEdit.addTextChangedListener(new SearchTextWatcher(searchEdit));
        // The return value decides whether the key is consumed. On key release, Enter starts a
        // search and returns false, and any other released key returns true. Key presses return
        // false.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER: {
                            performSearch(searchEdit.getText().toString(), searchResultCallback);
                        }
                        break;
                        default:
                            return true;
                    }
                }
                return false;
            }
        });
        viewPager = view.findViewById(R.id.viewPager);
        // Passing searchCallback lets items chosen inside the pager open a search result through
        // the host activity.
        pagerAdapter = new SearchPagerAdapter(getContext(), getActivity().getSupportFragmentManager(), searchCallback);
        pagerAdapter.setShowRecentSearch(true);

        viewPager.setAdapter(pagerAdapter);

        //FOR SUGGESTS
        suggestRecycler = view.findViewById(R.id.recycleSuggest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        suggestRecycler.setLayoutManager(layoutManager);
        suggestRecycler.setNestedScrollingEnabled(false);
        suggestAdapter = new Adapters();
        suggestRecycler.setAdapter(suggestAdapter);
        // A suggestion tap passes the plain keyword string to searchCallback.onSuccess.
        // openSearchResult therefore gets a String here, not a search response.
        suggestAdapter.setCallback(new Adapters.onClickItemListerner() {
            @Override
            public void onItemClick(String keyword) {
                searchCallback.onSuccess(keyword);
                ((NavigationActivity) getActivity()).hideSearchSuggestion();
            }
        });
        infoLayout = view.findViewById(R.id.layoutInfoSearch);
        suggestLayout = view.findViewById(R.id.layoutSuggest);
        // Shows the info layout and hides suggestions until a suggestion request returns results.
        setSuggestVisible(false);

        searchButton = view.findViewById(R.id.imvSearch);
        searchButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.imvClose);
        closeButton.setOnClickListener(this);
        fakeSearchLayout = view.findViewById(R.id.layoutFakeSearch);
        fakeText = view.findViewById(R.id.textTransParent);
        deleteButton = view.findViewById(R.id.imvDelete);
        deleteButton.setOnClickListener(this);
        // Hidden until the field holds text, as afterTextChanged later enforces.
        deleteButton.setVisibility(View.GONE);
    }

    private void showSearchHistoryView() {
        fetchSearchHistory();
    }

    /**
     * Returns the laid-out width. If the view has not been laid out yet (width 0), it measures
     * with UNSPECIFIED to get the view's natural width instead.
     */
    public int measureWidth(View view) {
        int width = view.getWidth();
        if (width <= 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = view.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Keeps the info and suggestion layouts mutually exclusive: exactly one of them is visible.
     */
    private void setSuggestVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            suggestLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
        this.activity.resetSearchState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shared by the pager adapter and suggestion taps. It opens the result and then closes the
     * suggestion overlay. Failures and errors are ignored.
     */
    public WindmillCallback searchCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            activity.openSearchResult(data, historyListener);
            ((NavigationActivity) getActivity()).hideSearchSuggestion();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }

        @Override
        public void onError(ApiError error) {
        }
    };
    /**
     * Handed to the result screen along with the data. A click reloads the search history.
     */
    public View.OnClickListener historyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearchHistoryView();
        }
    };

    /**
     * Cancels whatever SearchService is running, then requests history. A non-empty list fills the
     * recent-search section. An empty list, failure or error hides that section.
     */
    private void fetchSearchHistory() {
        SearchService.getInstance().cancel();
        SearchService.getInstance().getSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                SearchKeywordHistoryListRes historyRes = (SearchKeywordHistoryListRes) data;
                // Assumes getData returns a list; size() is read without a null check.
                ArrayList<SearchHistoryWord> recentKeywords = historyRes.getData();
                if (recentKeywords.size() > 0) {
                    pagerAdapter.setShowRecentSearch(true);
                    pagerAdapter.setRecentKeywords(toHistoryKeywords(recentKeywords));
                } else {
                    pagerAdapter.setShowRecentSearch(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                pagerAdapter.setShowRecentSearch(false);
            }

            @Override
            public void onError(ApiError error) {
                pagerAdapter.setShowRecentSearch(false);
            }
        });
    }

    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        public FontTextView textView;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txtSearch);
        }
    }

    /**
     * Keyword list for the suggestion RecyclerView. Each row shows one string, the first
     * characters are coloured to the typed length, and taps are reported through
     * onClickItemListerner.
     */
    public static class Adapters extends RecyclerView.Adapter<KeywordViewHolder> {
        public Context context;
        public ArrayList<String> keywords = new ArrayList<>();
        public onClickItemListerner clickListener;

        public String highlightText;

        @Override
        public int getItemCount() {
            return keywords.size();
        }

        public void setCallback(onClickItemListerner clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Stores the given list itself rather than a copy, then rebinds every row.
         */
        public void updateKeywords(ArrayList<String> keywords, String highlightText) {
            this.keywords = keywords;
            this.highlightText = highlightText;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The context is taken from the parent each time a holder is created, and the
            // highlight code uses it when binding.
            context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_top_key_adapter, viewGroup, false);
            return new KeywordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull KeywordViewHolder keywordViewHolder, @SuppressLint("RecyclerView") final int position) {

            keywordViewHolder.textView.setText(keywords.get(position));
            // Must follow setText, because highlightKeyword reads the row's text back from the
            // view.
            highlightKeyword(keywordViewHolder.textView, highlightText);

            keywordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position from bind time to look up the keyword when the row is
                    // clicked.
                    clickListener.onItemClick(keywords.get(position));
                }
            });
        }

        public interface onClickItemListerner {
            void onItemClick(String keyword);
        }

        private void highlightKeyword(TextView textView, String highlightText) {
            // No highlight is applied before the first updateKeywords call. After that,
            // requestSuggestions always passes its keyword.
            if (highlightText == null) {
                return;
            }
            String text = textView.getText().toString();
            int start = 0;
            int end = Math.min(highlightText.length(), text.length());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(224, 22, 25));
            Spannable spannable = new SpannableString(text);
            // Flag 0x21 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The span always starts at 0 and
            // covers as many characters as the typed text has, up to the row's length, whether or
            // not the row begins with it. For example, typed "ab" on row "abc" colours "ab".
            spannable.setSpan(foregroundColorSpan, start, end, 0x21);
            textView.setText(spannable);
        }
    }

    /**
     * Keeps the server's order, one string per suggestion.
     */
    private ArrayList<String> toSuggestionStrings(ArrayList<SearchCompleteSuggestion> suggestions) {
        ArrayList<String> keywords = new ArrayList<>();
        for (SearchCompleteSuggestion suggest : suggestions) {
            keywords.add(suggest.getSuggestion());
        }
        return keywords;
    }

    /**
     * Keeps the server's order, one keyword per history entry.
     */
    private ArrayList<String> toHistoryKeywords(ArrayList<SearchHistoryWord> recents) {
        ArrayList<String> keywords = new ArrayList<>();
        for (SearchHistoryWord recent : recents) {
            keywords.add(recent.getKeyword());
        }
        return keywords;
    }

    /**
     * Hides the keyboard for the search field's window, then for whichever view has focus. The
     * NullPointerException catch covers a detached fragment or getCurrentFocus returning null.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            View view = getActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException e) {

        }

    }

    /**
     * Null or empty text returns before the spinner appears. Pending suggestion messages are
     * removed first because requestSuggestions calls SearchService.cancel, which could otherwise
     * cancel this search while it is running. The route is set to "user" and read back, and the
     * search asks for page 0 with PAGE_SIZE items.
     */
    private void performSearch(String keyword, WindmillCallback callback) {
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        showLoading();
        this.delayHandler.removeMessages(SEARCH_MESSAGE);
        SearchService.getInstance().cancel();
        hideKeyboard();
        SearchRouteImpl.getInstance().setQuery("user");
        String route = SearchRouteImpl.getInstance().getQuery();
        SearchService.getInstance().search(keyword, null, null, route, 0, SearchService.PAGE_SIZE, callback);
    }

    /**
     * Queues text as the message object under the given what code, to be delivered 500 ms later.
     */
    private void sendDelayedSearch(int i, String str) {
        Message obtainMessage = this.delayHandler.obtainMessage(i);
        obtainMessage.obj = str;
        this.delayHandler.sendMessageDelayed(obtainMessage, 500);
    }

    /**
     * Debounces typing. Every change removes the waiting message before queuing a new one, so only
     * text left unchanged for 500 ms reaches requestSuggestions. For example, typing "a", "ab" and
     * "abc" 200 ms apart sends one request, for "abc". The text is NFC-normalized and its case is
     * unchanged.
     */
    public void searchTypedText() {
        this.delayHandler.removeMessages(SEARCH_MESSAGE);
        String toLowerCase = Normalizer.normalize(searchEdit.getText().toString(), Normalizer.Form.NFC);
        // Blank or whitespace-only text queues nothing, although any earlier pending message has
        // already been removed.
        if (!"".equals(toLowerCase.trim())) {
            sendDelayedSearch(SEARCH_MESSAGE, toLowerCase);
        }
    }

    /**
     * Shows the suggestion layout only when the list is non-empty. On failure or error the list is
     * emptied, but the visible layout is left as it was.
     */
    private void requestSuggestions(final String keyword) {
        SearchService.getInstance().cancel();
        SearchService.getInstance().getSuggestions(keyword, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                SearchCompletionListRes listRes = (SearchCompletionListRes) data;
                ArrayList<SearchCompleteSuggestion> suggesteds = listRes.getData();
                if (suggesteds.size() > 0) {
                    setSuggestVisible(true);
                } else setSuggestVisible(false);
                suggestAdapter.updateKeywords(toSuggestionStrings(suggesteds), keyword);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                suggestAdapter.updateKeywords(new ArrayList<String>(), keyword);
            }

            @Override
            public void onError(ApiError error) {
                suggestAdapter.updateKeywords(new ArrayList<String>(), keyword);
            }
        });
    }

    public class SearchTextWatcher implements TextWatcher {
        public View edit = null;

        public SearchTextWatcher(View view) {
            this.edit = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on every edit, including setText("") calls made elsewhere in this class.
         */
        public void afterTextChanged(Editable s) {
            // Restarts the suggestion debounce before the layout work below.
            searchTypedText();
            fakeText.setText(searchEdit.getText().toString());
            // UNSPECIFIED measuring gives the text's full natural width, whatever width it is
            // currently laid out with.
            fakeText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int widthText = fakeText.getMeasuredWidth();
            if (deleteButtonWidth <= 0) {
                deleteButtonWidth = measureWidth(deleteButton);
            }
            if (fakeSearchWidth <= 0) {
                fakeSearchWidth = measureWidth(fakeSearchLayout);
            }
            // The 10 is extra pixel slack. For example, text 300 + button 48 + margin 16 + 10 =
            // 374, which is at least a layout of 360, so the button is pinned right and the text
            // ends to its left. Shorter text keeps the button right after the text.
            if (widthText + deleteButtonWidth + margin + 10 >= fakeSearchWidth) {
                fakeText.setLayoutParams(textParamsRight);
                deleteButton.setLayoutParams(buttonParamsRight);
                fakeSearchLayout.requestLayout();
            } else {
                fakeText.setLayoutParams(textParamsLeft);
                deleteButton.setLayoutParams(buttonParamsLeft);
                fakeSearchLayout.requestLayout();
            }
            // Empty text hides the delete button and the suggestions.
            if (s.length() == 0) {
                deleteButton.setVisibility(View.GONE);
                setSuggestVisible(false);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the fragment. Any
     * exception from requestSuggestions is swallowed.
     */
    public final Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int i = message.what;
            if (i != SEARCH_MESSAGE) {
                return;
            }
            try {
                requestSuggestions((String) message.obj);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Used by Enter and the search button. It assumes the host is a CastPlaybackActivity. Clearing
     * the field afterwards fires the text watcher, which hides the delete button and suggestions
     * and queues nothing, because the text is blank.
     */
    public WindmillCallback searchResultCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            CastPlaybackActivity playbackActivity = (CastPlaybackActivity) getActivity();
            playbackActivity.openSearchResultSafely((SearchResultRes) data,
                    historyListener);
            searchEdit.setText("");
            hideLoading();

        }

        @Override
        public void onFailure(Call call, Throwable t) {
            hideLoading();

            // Failure and error behave the same: a toast, then the field is refocused so the user
            // can edit the query.
            MainApplication.makeToast(activity, getString(R.string.search_text),
                    getString(R.string.empty_message_search_result), true).show();
            focusSearchEdit();
        }

        @Override
        public void onError(ApiError error) {
            hideLoading();

            MainApplication.makeToast(activity, getString(R.string.search_text),
                    getString(R.string.empty_message_search_result), true).show();
            focusSearchEdit();
        }
    };

    /**
     * Waits 100 ms before focusing, then shows the keyboard. If the fragment has been detached by
     * then, it does nothing.
     */
    public void focusSearchEdit() {
        try {
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity host = getActivity();
                    if (host == null) {
                        return;
                    }
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEdit, 0);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches by view id. Delete clears the field, which also fires the text watcher, then
     * clears the caption and suggestions and tells the host. Search runs the typed text. Close
     * hides the overlay and any autocomplete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvDelete:
                searchEdit.setText("");
                fakeText.setText("");
                setSuggestVisible(false);
                ((NavigationActivity) getActivity()).clearSearchInput();

                break;
            case R.id.imvSearch:
                String searchData = searchEdit.getText().toString();
                performSearch(searchData, searchResultCallback);
                break;
            case R.id.imvClose:
                ((NavigationActivity) getActivity()).hideSearchSuggestion();
                ((NavigationActivity) getActivity()).removeAutoCompleteIfShown();
                break;
        }
    }
}
