/*
 * Shows a paged list of the user's subscription and package purchases and lets the user cancel one
 * through a chain of dialogs. The first page is handed in through setListResponse before the view
 * exists, and onViewCreated filters it and gives it to PurchaseAdapter. LoadMoreListener watches
 * scrolling and calls loadMore, which fetches the next page and adds it through appendPurchases;
 * the shared loadingMore flag stops scrolling from starting another page load while one is
 * running. A row click opens the options dialog, then a yes/no prompt, then a password box, and
 * cancelPurchase sends the change and reloads from the first page. The host activity must be a
 * CastPlaybackActivity, whose loading indicator the requests hide on completion.
 */
package app.purchase.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import app.core.common.application.MainApplication;
import app.datetime.AmountFormatter;
import app.datetime.AppLog;
import app.datetime.DateFormats;
import app.datetime.FontUtil;
import app.playback.CastPlaybackActivity;
import app.remote.PurchaseApi;
import app.remote.PurchaseListRequest;
import app.signup.ConfirmDialogFragment;
import app.signup.MessageDialog;
import app.base.common.signup.SubscriptionOptionsDialog;
import app.ui.adapter.ObjectArrayAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

public class MonthlyPurchaseFragment extends ListFragment implements ScrollCallback
{
    public static final String TYPE_KEY = MonthlyPurchaseFragment.class.getName() + ".TYPE";
    public static final String CLASS_NAME = MonthlyPurchaseFragment.class.getName();
    public static final String SIMPLE_NAME = MonthlyPurchaseFragment.class.getSimpleName();
    /**
     * Offset of the last page fetched; it moves forward by PurchaseApi.PAGE_SIZE only when a
     * loadMore request succeeds, so a failed page is asked for again on the next scroll.
     */
    public int pageOffset = 0;
    /**
     * First-page response given by setListResponse; onViewCreated reads it once and leaves the
     * list hidden when it is null.
     */
    public PurchaseListRes listResponse = null;
    /**
     * True from the moment LoadMoreListener starts a page load until appendPurchases or an error
     * callback clears it.
     */
    public boolean loadingMore = false;
    public PurchaseAdapter adapter;
    /**
     * Rows currently shown, in order; created in onViewCreated only when the first response has
     * data, and the adapter gets a new array built from it after each change.
     */
    public ArrayList<Purchase> purchases;
    /**
     * Total reported by the first response; LoadMoreListener keeps loading only while the list
     * holds fewer rows than this.
     */
    public int totalCount = 0;

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    public static class PurchaseViewHolder {
        public ImageView sourceIcon;
        public ImageView barView;
        public TextView titleText;
        public TextView purchasedDateText;
        public TextView priceText;
        public TextView priceTypeText;
        public TextView monthlyText;
        public TextView statusText;

        public RelativeLayout subscriptionActionLayout = null;
        public LinearLayout  cancelLayout = null;
        public LinearLayout  notCancelLayout = null;
        public LinearLayout  sourceLayout = null;
    }

    /**
     * Binds each Purchase to an item_purchase row, with one layout for LEVEL3 access and another
     * for every other level.
     */
    public class PurchaseAdapter extends ObjectArrayAdapter<Purchase> {

        public PurchaseAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PurchaseViewHolder holder;
            // A new row is inflated and its views looked up once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_purchase, parent, false);
                holder = new PurchaseViewHolder();
                holder.sourceIcon = convertView.findViewById(R.id.imgSource);
                holder.barView = convertView.findViewById(R.id.bar);
                holder.titleText = convertView.findViewById(R.id.title);
                holder.purchasedDateText = convertView.findViewById(R.id.purchased_date);
                holder.priceText = convertView.findViewById(R.id.price);
                holder.priceTypeText = convertView.findViewById(R.id.price_type);
                holder.monthlyText = convertView.findViewById(R.id.monthly);
                holder.statusText = convertView.findViewById(R.id.txtState);
                holder.subscriptionActionLayout = convertView.findViewById(R.id.saLayout);
                holder.cancelLayout = convertView.findViewById(R.id.cancelLayout);
                holder.notCancelLayout = convertView.findViewById(R.id.notCancelLayout);
                holder.sourceLayout = convertView.findViewById(R.id.layoutSource);
                convertView.setTag(holder);
            } else {
                holder = (PurchaseViewHolder) convertView.getTag();
            }

            Purchase purchase = getItem(position);

            // LEVEL3 rows hide the subscription actions and the source, then show either a
            // canceled label or the purchase date and price.
            if(AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3){
                holder.subscriptionActionLayout.setVisibility(View.GONE);
                if(purchase.getCClass() == 1){
                }

                purchase.getSource();
                holder.sourceIcon.setVisibility(View.GONE);
                holder.sourceLayout.setVisibility(View.GONE);

                holder.titleText.setText(purchase.getProductName());
                String canceledDate = purchase.getCanceledDate();
                // A canceled date counts only when it is non-empty and not the literal text
                // "null", so a date of "null" still shows the purchase date and price.
                if (canceledDate != null && canceledDate.length() > 0 && !canceledDate.equals("null")) {
                    holder.purchasedDateText.setText(R.string.purchase_canceled);
                    holder.priceText.setText("");
                    holder.priceTypeText.setVisibility(View.GONE);
                } else {
                    holder.purchasedDateText.setText(AmountFormatter.formatDate(purchase.getPurchasedDate(), "dd/MM/yyyy").toUpperCase());
                    holder.priceTypeText.setVisibility(View.VISIBLE);
                    float price = purchase.getPaymentValue();
                    AppLog.logDebug(getLogTag(), "price : " + price);

                    // A payment of exactly zero shows the free label without a price type; 15000.0
                    // would instead show the formatted amount with its type.
                    if (price == 0) {
                        holder.priceText.setText(getString(R.string.lock_free));
                        holder.priceTypeText.setVisibility(View.GONE);
                    } else {
                        holder.priceText.setText(AmountFormatter.formatAmount(price));
                        holder.priceTypeText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.sourceIcon.setVisibility(View.GONE);
                holder.titleText.setText(purchase.getProductName());
                purchase.getCanceledDate();
                // A row is treated as a subscription only when its class is 1 and it can also be
                // canceled.
                boolean isSub = purchase.getCClass() == 1 && purchase.isCanCelable();
                holder.priceTypeText.setVisibility(View.VISIBLE);
                float price = purchase.getPaymentValue();
                AppLog.logDebug(getLogTag(), "price : " + price);
                // Zero-price rows and non-subscription fpackage rows show the free label and hide
                // the date and bar; e.g. price 30000, type fpackage, class 2 still shows free.
                if (price == 0 || (!isSub & purchase.getProduct().getType().equals("fpackage"))) {
                    holder.priceText.setText(getString(R.string.lock_free));
                    holder.priceTypeText.setVisibility(View.GONE);
                    holder.purchasedDateText.setVisibility(View.GONE);
                    holder.barView.setVisibility(View.GONE);
                } else {
                    holder.priceText.setText(AmountFormatter.formatAmount(price));
                    holder.priceTypeText.setVisibility(View.VISIBLE);
                    holder.purchasedDateText.setVisibility(View.VISIBLE);
                    holder.barView.setVisibility(View.VISIBLE);
                    holder.purchasedDateText.setText(
                            AmountFormatter.formatDate(purchase.getPurchasedDate(), DateFormats.DISPLAY_DATE).toUpperCase());

                }
                // Cancelable rows show a status: the cancel label in red once canceled, the
                // subscribed label in blue otherwise; other rows hide the action area.
                if (purchase.isCanCelable()) {
                    if (purchase.isCanceled()) {
                        holder.statusText.setText(getString(R.string.status_cancel));
                        holder.statusText.setTextColor(MonthlyPurchaseFragment.this.getResources().getColor(R.color.wallet_red));
                    } else {
                        holder.statusText.setText(getString(R.string.status_subcribe));
                        holder.statusText.setTextColor(MonthlyPurchaseFragment.this.getResources().getColor(R.color.wallet_blue));
                    }
                } else {
                    holder.subscriptionActionLayout.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

    }

    /**
     * Starts a page load through the callback when scrolling stops at the end of the list and more
     * rows remain on the server.
     */
    public class LoadMoreListener implements AbsListView.OnScrollListener {

        public ScrollCallback callback = null;
        /**
         * Item count last reported by onScroll, so the idle check compares against the list's
         * current size.
         */
        public int rowCount = 0;
        public LoadMoreListener(ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                AppLog.log(this, "onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                AppLog.log(this, "onScrollStateChanged lastIdx : " + rowCount);
                AppLog.log(this, "onScrollStateChanged readMore : " + loadingMore);
                AppLog.log(this, "onScrollStateChanged totalSize : " + totalCount);
                // Example: 20 rows, total 45, last visible position 19 and no load running starts
                // a load; with a total of 20 nothing happens.
                if(view.getLastVisiblePosition() + 1 == rowCount
                        && loadingMore == false
                        && pageOffset <= totalCount && totalCount > rowCount) {
                    // Set before calling out so later idle events are ignored until the request
                    // finishes and clears it.
                    loadingMore = true;
                    callback.loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            rowCount = totalItemCount;
        }
    }


    /*
     * CastPlaybackActivity has the Loading functions.
     */
    public CastPlaybackActivity loadingHost = null;

    /**
     * These static helpers read or write the paging fields of the fragment passed in, not of the
     * one they are called through.
     */
    public static int getPageOffset(MonthlyPurchaseFragment monthlyPurchaseFragment) {
        return monthlyPurchaseFragment.pageOffset;
    }

    public static boolean isLoadingMore(MonthlyPurchaseFragment monthlyPurchaseFragment) {
        return monthlyPurchaseFragment.loadingMore;
    }

    public static int getTotalCount(MonthlyPurchaseFragment monthlyPurchaseFragment) {
        return monthlyPurchaseFragment.totalCount;
    }

    /**
     * Tells the user the cancellation finished; dismissing it reloads through the parent fragment,
     * which the cast requires to be a PurchaseFragment2.
     */
    private void showCancelCompleteDialog(Purchase purchase) {
        final MessageDialog dialog = new MessageDialog();
        Bundle params = new Bundle();
        params.putString(MessageDialog.ARG_TITLE, getString(R.string.purchase_cancel_title));
        params.putString(MessageDialog.ARG_SUB_TITLE, purchase.getProductName());
        params.putString(MessageDialog.ARG_MESSAGE, getString(R.string.purchase_cancel_complete_message));
        params.putString(MessageDialog.ARG_POSITIVE_BUTTON, getString(R.string.ok));
        dialog.setArguments(params);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PurchaseFragment2 parent = (PurchaseFragment2) getParentFragment();
                parent.reloadPurchases();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Asks for a password as masked text; only the positive button (button1) sends the
     * cancellation with the typed text, and either button closes the dialog.
     */
    private void showCancelConfirmDialog(Purchase purchase) {
        final InputBoxDialog dialog = new InputBoxDialog();
        Bundle params = new Bundle();
        params.putString(InputBoxDialog.ARG_TITLE, getString(R.string.purchase_cancel_confirm_title));
        params.putString(InputBoxDialog.ARG_MESSAGE, getString(R.string.purchase_cancel_confirm_message));
        params.putString(InputBoxDialog.ARG_POSITIVE_BUTTON, getString(R.string.enter));
        params.putString(InputBoxDialog.ARG_NEGATIVE_BUTTON, getString(R.string.cancel));
        params.putInt(InputBoxDialog.ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(params);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    cancelPurchase(purchase, dialog.getInputText());
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), InputBoxDialog.TAG);
    }
    /**
     * First step of the cancel flow; answering yes opens the password dialog and any answer closes
     * this one.
     */
    private void showCancelPrompt(Purchase purchase) {
        final MessageDialog dialog = new MessageDialog();
        Bundle params = new Bundle();
        params.putString(MessageDialog.ARG_TITLE, getString(R.string.purchase_cancel_title));
        params.putString(MessageDialog.ARG_MESSAGE, getString(R.string.purchase_cancel_message));
        params.putString(MessageDialog.ARG_POSITIVE_BUTTON, getString(R.string.yes));
        params.putString(MessageDialog.ARG_NEGATIVE_BUTTON, getString(R.string.no));
        dialog.setArguments(params);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    openCancelConfirm(MonthlyPurchaseFragment.this, purchase);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    public static String getLogTag() {
        return SIMPLE_NAME;
    }

    /**
     * Requests the page one PAGE_SIZE past pageOffset; on error or network failure pageOffset
     * stays put and loadingMore is cleared, so a later scroll retries the same page.
     */
    @Override
    public void loadMore() {
        loadingHost.showLoading();
        final int nextPageOffset = pageOffset + PurchaseApi.PAGE_SIZE;
        PurchaseApi.getInstance().getPurchaseList(nextPageOffset, false, new WindmillCallback() {
            @Override
            public void onError(ApiError apiError) {
                loadingHost.hideLoading();
                loadingMore = false;
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingHost.hideLoading();
                loadingMore = false;
            }

            @Override
            public void onSuccess(Object o) {
                loadingHost.hideLoading();
                // Offset advances only here, after the page has actually arrived.
                pageOffset = nextPageOffset;
                PurchaseListRes response = (PurchaseListRes) o;
                appendResponse(MonthlyPurchaseFragment.this, response);

            }
        });
    }

    /**
     * Empties the shown rows and notifies the adapter at once, so the list is blank while the
     * first page is fetched again from offset zero.
     */
    public void reload() {
        if (purchases != null) {
            purchases.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        PurchaseApi.getInstance().getPurchaseList(0, false, new WindmillCallback() {
            @Override
            public void onError(ApiError apiError) {
                loadingHost.hideLoading();
                loadingMore = false;
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingHost.hideLoading();
                loadingMore = false;
            }

            @Override
            public void onSuccess(Object o) {
                loadingHost.hideLoading();
                // pageOffset goes back to zero so the next loadMore asks for the second page.
                pageOffset = 0;
                PurchaseListRes response = (PurchaseListRes) o;
                appendResponse(MonthlyPurchaseFragment.this, response);

            }
        });

    }

    /**
     * The cast throws ClassCastException unless the host is a CastPlaybackActivity; the adapter is
     * made here so onViewCreated can attach it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.loadingHost = (CastPlaybackActivity) activity;
        this.adapter = new PurchaseAdapter(activity.getLayoutInflater());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Position indexes the adapter directly, since the list has no header rows.
        Purchase purchase = adapter.getItem(position);
        showSubscriptionDialog(purchase);
    }

    /**
     * Styles the list, attaches the scroll listener and fills the first page from listResponse.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDivider(new ColorDrawable(0xFF313131));
        listView.setDividerHeight(1);
        listView.setOnScrollListener(new LoadMoreListener(this));

        {
            // ListFragment's internal empty-text view id
            View internalEmptyView = view.findViewById(0x00ff0001);
            TextView emptyTextView = null;
            if (internalEmptyView instanceof TextView) {
                emptyTextView = (TextView) internalEmptyView;
            }

            // Falls back to the list's own empty view when the internal one is missing or not a
            // TextView.
            if (emptyTextView == null) {
                View emptyView = getListView().getEmptyView();
                if (emptyView instanceof TextView) {
                    emptyTextView = (TextView) emptyView;
                }
            }

            if (emptyTextView != null) {
                emptyTextView.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        }

        // The empty text stays blank until data is loaded, so the no-purchases message does not
        // flash during the wait.
        setEmptyText("");

        ((TextView) listView.getEmptyView()).setTypeface(FontUtil.getTypeface(getString(R.string.font_M)));

        setListAdapter(adapter);

        // The list stays hidden, with its progress view shown, and the method returns early when
        // no response or no data was given.
        setListShown(false);
        PurchaseListRes response = listResponse;
        if (response == null) {
            return;
        }
        ArrayList<Purchase> list = response.getData();
        totalCount = listResponse.getTotal();
        // This response is page one, so paging restarts from zero.
        pageOffset = 0;
        if (list == null) {
            return;
        }
        purchases = new ArrayList<>();
        // Keeps only subscription and fpackage items; one with a positive expiry must expire after
        // now, while an expiry of zero or less keeps the item, e.g. 0 is kept and yesterday's time
        // is dropped.
        for (Purchase purchase : list) {
            if (purchase.getProductType() != null &&
                    (purchase.getProductType().equals("subscription") || purchase.getProductType().equals("fpackage"))) {
                if (purchase.getExpireDate() > 0 ) {
                    if (purchase.getExpireDate() > Calendar.getInstance().getTimeInMillis()) {
                        purchases.add(purchase);
                    }
                } else {
                    purchases.add(purchase);
                }
            }
        }
        adapter.setItems(purchases.toArray(new Purchase[purchases.size()]));
        AppLog.logDebug(SIMPLE_NAME, "onViewCreated list:" + purchases.size());
        // The empty message is set only after the data is in, so an empty filtered list shows it.
        setListShown(true);
        setEmptyText(getString(R.string.empty_message_purchase_list));
    }

    public static int setPageOffset(MonthlyPurchaseFragment monthlyPurchaseFragment, int pageOffset) {
        monthlyPurchaseFragment.pageOffset = pageOffset;
        return pageOffset;
    }

    /**
     * Any options dialog still open is dismissed first so only one is shown; the cancel button
     * starts the cancel prompt and any button closes the dialog.
     */
    private void showSubscriptionDialog(final Purchase purchase) {
        final DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(SubscriptionOptionsDialog.TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        final SubscriptionOptionsDialog dialog = new SubscriptionOptionsDialog();
        dialog.setData(purchase, null, false, false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnCancelSubscription) {
                    showCancelPrompt(purchase);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.show(getChildFragmentManager(), SubscriptionOptionsDialog.TAG);
    }

    public void showChangeConfirmDialog(final Purchase purchase) {
        final DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        // The second argument is true only when the purchase's change status equals "F";
        // confirming sends the change with no password.
        dialog.setData(purchase.getProductName(), purchase.getChangeStatus().equals("F"));
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnConfirm) {
                    cancelPurchase(purchase, null);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ConfirmDialogFragment.TAG);
    }

    public static void appendResponse(MonthlyPurchaseFragment monthlyPurchaseFragment, PurchaseListRes response) {
        monthlyPurchaseFragment.appendPurchases(response);
    }

    public static boolean setLoadingMore(MonthlyPurchaseFragment monthlyPurchaseFragment, boolean loadingMore) {
        monthlyPurchaseFragment.loadingMore = loadingMore;
        return loadingMore;
    }

    public static void openCancelConfirm(MonthlyPurchaseFragment monthlyPurchaseFragment, Purchase purchase) {
        monthlyPurchaseFragment.showCancelConfirmDialog(purchase);
    }

    public void setListResponse(PurchaseListRes listResponse) {
        this.listResponse = listResponse;
    }


    /**
     * Sends the purchase's change status with an optional password; an API error shows an alert, a
     * network failure shows the network dialog, and success reloads the list from the first page.
     */
    public void cancelPurchase(final Purchase purchase, String password) {
        loadingHost.showLoading();
        purchase.getChangeStatus();
        PurchaseListRequest.getInstance().changePurchaseStatus(purchase.getId(), purchase.getChangeStatus(), password, new WindmillCallback() {
            @Override
            public void onError(ApiError apiError) {
                loadingHost.hideLoading();
                MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), apiError, null);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingHost.hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object o) {
                loadingHost.hideLoading();
                reload();
            }
        });
    }

    /**
     * Keeps only rows whose expiry is after now, with no type filter, so an expiry of 0 is dropped
     * here, unlike in onViewCreated; the adapter then gets every row gathered so far.
     */
    private void appendPurchases(PurchaseListRes response) {
        setListShown(true);
        ArrayList<Purchase> list = response.getData();
        for (Purchase purchase : list) {
            if (purchase.getExpireDate() > Calendar.getInstance().getTimeInMillis()) {
                purchases.add(purchase);
            }
        }
        if (purchases == null || purchases.isEmpty()) {
            setEmptyText(getString(R.string.empty_message_purchase_list));
        } else {
            adapter.setItems(purchases.toArray(new Purchase[purchases.size()]));
        }
        // Cleared last so LoadMoreListener can start the next page only after this one is shown.
        loadingMore = false;
    }
}
