/*
 * Runs the search bar row of a content list. Tapping the input or its search icon asks the hosting
 * NavigationActivity to open its suggestion fragment. The bottom search button passes the typed
 * text to an outside click listener through the button's tag. Typed text is debounced through a
 * Handler: each edit drops the pending message and posts a new one 500 ms later, which asks
 * SearchService for completions and fills a horizontal RecyclerView through SearchBottomAdapter.
 * All wiring happens in the constructor, and only when the user is logged in. Taps on a suggestion
 * go to the same outside listener as the search button.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.SearchService;
import app.core.common.AppConfig;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.adapter.search.SearchBottomAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

import retrofit2.Call;

public class ContentsBottomViewHolder extends RecyclerView.ViewHolder {
    /**
     * The message code used by the debounce; postSuggestMessage, removeMessages and handleMessage
     * all key on it.
     */
    public static final int SEARCH_DELAY_WHAT = 0;
    /**
     * The back-stack entry name that hasSearchBackStack looks for.
     */
    public static final String SEARCH_RESULT_TAG = "/search/result";
    public ImageView scrollTopBtn = null;
    public ImageView searchBottomButton = null;
    public ImageView imvSearch;
    public FontEditText searchInput = null;
    public RelativeLayout searchLayout = null;
    public View.OnClickListener externalClickListener = null;
    public OnItemClickListener itemClickListener;
    /**
     * Opens the suggestion fragment when the view gains focus; losing focus does nothing. It reads
     * the context field, so it needs a constructed, logged-in holder whose context is a
     * NavigationActivity.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                NavigationActivity activity = ((NavigationActivity) context);
                activity.showSearchSuggestFragment();
            }
        }
    };

    public FragmentManager fragmentManager;
    public RecyclerView suggestView;
    public SearchBottomAdapter suggestAdapter;
    public Context context;
    public ImageView closeBtn;
    public View suggestLayout;

    //searchtext
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Puts the cursor at the end of the text after every edit.
            searchInput.setSelection(searchInput.getText().length());
            dispatchSearch();
        }

        private void dispatchSearch() {
            // reset
            handler.removeMessages(SEARCH_DELAY_WHAT);

            String keyword = searchInput.getText().toString();
            // Blank or whitespace-only text sends no request and clears the list at once, passing
            // null items with the raw keyword.
            if (!"".equals(keyword.trim())) {
                postSuggestMessage(SEARCH_DELAY_WHAT, keyword);
            } else {
                suggestAdapter.setItems(null, keyword);
            }
        }
    };
    /**
     * Handler() with no looper binds to the thread that builds the holder, so fetches start there.
     * Any exception from the fetch is caught and dropped, and the current suggestions stay.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // delay event, querying suggestion
            switch (msg.what) {
                case SEARCH_DELAY_WHAT:
                    try {
                        fetchSuggestions((String) msg.obj);
                    } catch (Exception ignore) {

                    }
                    break;
            }
        }
    };

    public ContentsBottomViewHolder(View itemView, TextView.OnEditorActionListener editorActionListener,
                                    Context context, FragmentManager fm, View.OnClickListener externalClickListener) {
        super(itemView);
        // When not logged in, the constructor returns right after super. Every view field,
        // context, fragmentManager, externalClickListener and suggestAdapter then stays null and
        // no listener is attached, so setOnClickListener must not be called on such a holder.
        if (!AppConfig.loggedIn) {
            return;
        }
        searchInput = itemView.findViewById(R.id.searchKeyword);
        closeBtn = itemView.findViewById(R.id.imv_search_close);
        suggestLayout = itemView.findViewById(R.id.layout_suggest);
        searchLayout = itemView.findViewById(R.id.searchLayout);
        searchLayout.setTag(ContentsBottomViewHolder.class.getName());
        scrollTopBtn = itemView.findViewById(R.id.btnScrollTop);
        searchBottomButton = itemView.findViewById(R.id.btnSearchBottom);
        // A tap does not give the input focus or raise the keyboard; the click listener below
        // opens the suggestion fragment instead.
        searchInput.setFocusableInTouchMode(false);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the constructor parameter, because the context field is not yet assigned.
                // It must be a NavigationActivity or the cast fails.
                NavigationActivity activity = ((NavigationActivity) context);
                activity.showSearchSuggestFragment();
            }
        });

        imvSearch = itemView.findViewById(R.id.iconsearch);
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationActivity activity = ((NavigationActivity) context);
                activity.showSearchSuggestFragment();
            }
        });

        suggestView = itemView.findViewById(R.id.suggest_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        suggestView.setLayoutManager(layoutManager);

        // Clears the input's focus and hides the soft keyboard for the input's window.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });

        searchBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textValue = searchInput.getText().toString();
                // Stores the current text as the button's tag, so the outside listener can read
                // the query from the view it receives.
                searchBottomButton.setTag(textValue);
                ContentsBottomViewHolder.this.externalClickListener.onClick(searchBottomButton);
            }
        });
        // These fields are set after the listeners are built. That is enough because the click
        // handlers read externalClickListener only when a click happens.
        this.context = context;
        this.fragmentManager = fm;
        this.externalClickListener = externalClickListener;
        // Suggestion taps reach the same outside listener as the search button, with the tapped
        // view unchanged.
        suggestAdapter = new SearchBottomAdapter(new SearchBottomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                ContentsBottomViewHolder.this.externalClickListener.onClick(view);
            }
        });
    }

    public interface OnItemClickListener {
        void onSuggestionClick(String query);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The same listener serves the scroll-top button and the search layout. The layout's tag holds
     * this class's name, so the listener can tell the two apart.
     */
    public void setOnClickListener(View.OnClickListener click) {

        scrollTopBtn.setOnClickListener(click);
        searchLayout.setOnClickListener(click);
    }

    private void postSuggestMessage(int what, String query) {
        // add delay before search query.
        Message msg = handler.obtainMessage(what);
        msg.obj = query;
        // The query travels as the message's obj and is read back in handleMessage after 500 ms.
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Walks the back stack from top to bottom and returns true at the first entry named
     * SEARCH_RESULT_TAG. An empty stack returns false.
     */
    private boolean hasSearchBackStack() {
        int backStackCount = fragmentManager.getBackStackEntryCount();

        if (backStackCount == 0) {
            return false;
        }

        for (int i = backStackCount - 1; i >= 0; i--) {
            if (SEARCH_RESULT_TAG.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }

        return false;
    }

    private void fetchSuggestions(final String query) {
        // Calls cancel on the shared service before requesting completions. Errors and failures
        // are ignored, so the adapter keeps its previous items.
        SearchService.getInstance().cancel();
        SearchService.getInstance().getSuggestions(query, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                SearchCompletionListRes res = (SearchCompletionListRes) result;
                showSuggestions(res, query);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }


    private void showSuggestions(SearchCompletionListRes res, String query) {
        // getData must be non-null. The suggestion texts are copied in order; an empty list gives
        // an empty array, and the adapter is re-set on every response.
        ArrayList<SearchCompleteSuggestion> suggestions = res.getData();
        final String[] keywords = new String[suggestions.size()];
        for (int i = 0; i < suggestions.size(); i++) {
            keywords[i] = suggestions.get(i).getSuggestion();
        }
        suggestAdapter.setItems(keywords, query);
        suggestView.setAdapter(suggestAdapter);

    }

}
