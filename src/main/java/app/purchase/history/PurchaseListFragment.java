/*
 * Shows a paged list of single (retail) purchases, each paired with its Vod when one is known.
 * onViewCreated seeds the list from the PurchaseListRes given to setPurchaseList, which must
 * happen before the view is created. Scrolling to the end makes EndlessScrollListener call
 * loadMore. loadMore fetches the next page, and bindPurchases merges it into two shared
 * insertion-ordered maps and attaches Vods by product id. The adapter takes a fresh snapshot of
 * purchaseVods on each bind. Tapping a row opens a PurchaseDetailDialog wired to
 * PurchaseItemClickListener.
 */
package app.purchase.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import app.signup.PurchaseDetailDialog;
import app.remote.PurchaseApi;
import app.datetime.Logger;
import app.datetime.FontUtil;
import app.datetime.AmountFormatter;
import app.core.common.AppConfig;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class PurchaseListFragment extends ListFragment implements ScrollCallback {
    public static final String tag = PurchaseListFragment.class.getSimpleName();
    public static final String className = PurchaseListFragment.class.getName();

    /**
     * Set in onAttach by casting the host, so the host must be a NavigationActivity.
     */
    public NavigationActivity activity;
    public PurchaseAdapter adapter;
    /**
     * Product id to purchase, used by bindPurchases to find which purchase a Vod's product belongs
     * to; a repeated product id replaces the earlier purchase here.
     */
    public LinkedHashMap<String, Purchase> purchasesByProductId;
    /**
     * Purchase to its Vod, or null until one is matched; insertion order is the row order.
     */
    public LinkedHashMap<Purchase, Vod> purchaseVods;
    /**
     * Start of the last page loaded; it moves forward only when a page arrives successfully.
     */
    public int offset = 0;
    public PurchaseListRes purchaseList = null;
    /**
     * True while a page request is in flight; the scroll listener sets it and every loadMore
     * callback clears it.
     */
    public boolean loadingMore = false;
    /**
     * Total reported by the first response, which the scroll listener uses to stop paging.
     */
    public int total = 0;

    public void setPurchaseList(PurchaseListRes purchaseList) {
        this.purchaseList = purchaseList;
    }

    public PurchaseListFragment() {}

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (NavigationActivity)context;
        // Created here so it exists before onViewCreated attaches it to the list.
        adapter = new PurchaseAdapter();
    }

    @Override
    public void loadMore() {
        activity.showProgress();
        // For example, from offset 0 with a page size of 20 this asks for offset 20. The offset is
        // only committed in onSuccess, so after a failure the next scroll asks for the same page
        // again.
        final int newOffset = offset + PurchaseApi.PAGE_SIZE;
        PurchaseApi.getInstance().getPurchaseList(newOffset, true, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                activity.hideProgress();
                // Clearing the flag on every path lets the scroll listener request again.
                loadingMore = false;
                offset = newOffset;
                bindPurchases((PurchaseListRes)response);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideProgress();
                loadingMore = false;

                // On error the rows and offset stay as they were.
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                activity.hideProgress();
                loadingMore = false;

                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item is the purchase paired with its Vod, which may be null.
        showPurchaseDialog(adapter.getItem(position));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();
        list.setSelector(R.drawable.bg_default_selector);
        list.setDivider(new ColorDrawable(0xFF313131));
        list.setDividerHeight(1);
        // The fragment itself is the ScrollCallback, so the listener ends up in loadMore.
        list.setOnScrollListener(new EndlessScrollListener(this));

        // Left blank until the check at the end decides whether any retail rows exist.
        setEmptyText("");
        ((TextView)list.getEmptyView()).setTypeface(FontUtil.getTypeface(getString(R.string.font_RL)));
        ((TextView)list.getEmptyView()).setTextColor(getContext().getResources().getColor(R.color.white));

        setListAdapter(adapter);

        ArrayList<Purchase> purchases = this.purchaseList.getData();
        // Each time the view is created, paging starts again from the first page.
        total = this.purchaseList.getTotal();
        offset = 0;
        // Gets ",id" for each kept purchase; only its length is used, as a found-any flag, plus
        // logging.
        StringBuilder sb = new StringBuilder();

        // With no data the method returns before the maps are created and the empty text stays
        // blank.
        if (purchases == null) {
            return;
        } else {
            purchasesByProductId = new LinkedHashMap<>();
            purchaseVods = new LinkedHashMap<>();

            for (Purchase purchase : purchases) {
                // retail vs subscription
                if (purchase.getProductType() == null) {
                    // A null type is skipped so the equals call below cannot throw.
                    continue;
                }
                // Only "single" purchases become rows. Rows from this first page start with no
                // Vod, so they show the product name.
                if (purchase.getProductType().equals("single")) {
                    purchasesByProductId.put(purchase.getProductId(), purchase);
                    purchaseVods.put(purchase, null);
                    sb.append(",");
                    sb.append(purchase.getProductId());
                }
            }
            adapter.setPurchases(purchaseVods);
        }

        Logger.log(tag, "onViewCreated sb:" + sb);

        // For example, if every purchase is a subscription, sb stays empty and the retail empty
        // message is shown.
        if (sb.length() == 0) {
            setEmptyText(getString(R.string.empty_message_purchase_retail_list));
        }
    }

    private void bindPurchases(PurchaseListRes response) {
        // The empty text only shows when the adapter has no rows, so rows from earlier pages stay
        // visible.
        if (response.getData() == null || response.getData().isEmpty()) {
            setEmptyText(getString(R.string.empty_message_purchase_retail_list));
            return;
        }

        for (Purchase purchase : response.getData()) {
            // Written this way round so a null product type is just skipped.
            if ("single".equals(purchase.getProductType())) {
                purchasesByProductId.put(purchase.getProductId(), purchase);
                purchaseVods.put(purchase, null);
            }
        }

        // Each Vod goes to the purchase of the first of its products that matches, and then the
        // break moves on to the next Vod. For example, a Vod with products A and B, both bought,
        // is attached only to A's purchase. Purchases from earlier pages can match too, and
        // re-putting an existing key keeps its row position.
        for (Vod vod : response.getProgramList().getData()) {
            for (Product product : vod.getProduct()) {
                Logger.log(tag, "11111111111111111111111111111111111");
                Purchase purchase = purchasesByProductId.get(product.getId());
                if (purchase != null) {
                    purchaseVods.put(purchase, vod);
                    break;
                }
            }
        }

        // Rebuilds the adapter's whole list from the merged map.
        adapter.setPurchases(purchaseVods);
    }

    private void showError(ApiError error) {
        String message = getErrorMessage(error);
        setEmptyText(message);
    }

    public static class PurchaseViewHolder {
        public ImageView sourceImage;
        public TextView titleView;
        public TextView dateView;
        public TextView priceView;
        public TextView statusView;
        public LinearLayout sourceLayout;
    }

    public class PurchaseAdapter extends BaseAdapter {
        public List<Map.Entry<Purchase, Vod>> items;
        /**
         * Time of the last bind; getView compares expiry against it, so every row uses the same
         * "now" until the next bind.
         */
        public long loadedAt;

        public PurchaseAdapter() {}

        public void setPurchases(LinkedHashMap<Purchase, Vod> purchases) {
            loadedAt = System.currentTimeMillis();
            // A snapshot of the entries, so later map changes show only after the next
            // setPurchases.
            items = new ArrayList<>(purchases.entrySet());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until the first bind.
            return items != null ? items.size() : 0;
        }

        @Override
        public Map.Entry<Purchase, Vod> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change when rows are rebound.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PurchaseViewHolder holder;
            if (convertView != null) {
                // A recycled row reuses the holder stored in its tag.
                holder = (PurchaseViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.item_purchase_single, parent, false);
                holder = new PurchaseViewHolder();
                holder.sourceImage = convertView.findViewById(R.id.imgSource);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.dateView = convertView.findViewById(R.id.purchased_date);
                holder.priceView = convertView.findViewById(R.id.price);
                holder.statusView = convertView.findViewById(R.id.txtStatus);
                holder.sourceLayout = convertView.findViewById(R.id.layoutSource);
                convertView.setTag(holder);
            }

            Map.Entry<Purchase, Vod>entry =  getItem(position);
            Purchase purchase = entry.getKey();
            Vod vod = entry.getValue();

            if (purchase.getCClass() == 1) {
            }

            if (purchase.getSource() == 1) {
            }

            // The source icon and its layout are always hidden.
            holder.sourceImage.setVisibility(View.GONE);
            holder.sourceLayout.setVisibility(View.GONE);

            // With a Vod the title comes from its program in AppConfig.language; otherwise it is
            // the purchase's product name.
            String title = (vod == null
                    ? purchase.getProductName()
                    : vod.getProgram().getTitle(AppConfig.language));
            holder.titleView.setText(title);
            String canceledDate = purchase.getCanceledDate();

            // A cancel date counts as set only when it is non-empty and not the literal "null";
            // canceled rows show no date or price.
            if (canceledDate != null && canceledDate.length() > 0 && ! "null".equals(canceledDate)) {
                holder.dateView.setText("");
                holder.priceView.setText("");
            }
            else {
                holder.dateView.setText(AmountFormatter.formatDate(purchase.getPurchasedDate(), "dd/MM/yyyy").toUpperCase());
                float price = purchase.getPaymentValue();
                Logger.log(tag,"price : " + price);
                // A payment value of exactly zero shows the free label instead of a price.
                if (price == 0) {
                    holder.priceView.setText(getString(R.string.lock_free));
                } else {
                    holder.priceView.setText(AmountFormatter.formatPrice(price));
                }
            }
            // Expiry is compared with the bind time in epoch milliseconds: earlier shows red
            // Expired, otherwise blue can-still-watch.
            if(purchase.getExpireDate()<loadedAt){
                holder.statusView.setTextColor(getResources().getColor(R.color.wallet_red));
                holder.statusView.setText(getResources().getString(R.string.txtExpired));
            }else{
                holder.statusView.setTextColor(getResources().getColor(R.color.wallet_blue));
                holder.statusView.setText(getResources().getString(R.string.stillCanWatch));
            }

            return convertView;
        }
    }

    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        public ScrollCallback callback = null;
        /**
         * Total item count taken from the latest onScroll call.
         */
        public int itemCount;

        public EndlessScrollListener(ScrollCallback callback) {
            this.callback = callback;
            itemCount = 0;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The end check runs only once scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE) {
                Logger.logFor(this, "onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                Logger.logFor(this, "onScrollStateChanged lastIdx : " + itemCount);
                Logger.logFor(this, "onScrollStateChanged readMore : " + loadingMore);
                Logger.logFor(this, "onScrollStateChanged totalSize : " + total);

                // itemCount holds the adapter's item count, taken from onScroll. Example:
                // with 24 rows, the last visible position 23 gives 23 + 1 == 24, which matches.
                // loadingMore stops a second request while one is in flight.
                if (view.getLastVisiblePosition() + 1 == itemCount && ! loadingMore) {
                    // Example: with total 50, itemCount 20 and offset 0, a page is requested; once
                    // itemCount reaches 50, paging stops.
                    if(offset <= total && total > itemCount){
                        loadingMore = true;
                    }else{
                        return;
                    }
                } else {
                    return;
                }

                // Runs only after loadingMore has been set, so a second idle event cannot start a
                // second request.
                callback.loadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Records the item count, not a position.
            itemCount = totalItemCount;
        }
    }

    private void showPurchaseDialog(Map.Entry<Purchase, Vod> entry) {
        Purchase purchase = entry.getKey();
        Vod vod = entry.getValue();
        FragmentManager fm = getChildFragmentManager();
        // Any dialog already showing under the same tag is dismissed, so only one stays open.
        DialogFragment prev = (DialogFragment)fm.findFragmentByTag(PurchaseDetailDialog.TAG);
        if (prev != null) prev.dismiss();

        PurchaseDetailDialog dialog = new PurchaseDetailDialog();
        dialog.setPurchase(purchase, vod);
        // The listener holds the dialog so it can dismiss it after a button press.
        dialog.setOnButtonClickListener(new PurchaseItemClickListener(this, vod, purchase, fm, dialog));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        // Shown in the same child fragment manager searched above, so the next tap can find it.
        dialog.show(getChildFragmentManager(), PurchaseDetailDialog.TAG);
    }

    private String getErrorMessage(ApiError error) {
        return error.getError().getMessage();
    }
}
