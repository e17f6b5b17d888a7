/*
 * Serves promotion pages in a fragment pager, with one promotion fragment per item and each
 * fragment given the shared click listener. setItems replaces the whole item list and makes the
 * pager rebuild every page. Each page shows the item one position before it, wrapping around.
 */
package app.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.fragment.item.MainPromotionFragment;

import java.util.ArrayList;

public class PromotionPagerAdapter extends FragmentStatePagerAdapter {
    public android.view.View.OnClickListener clickListener = null;
    public ArrayList<Object> items = null;

    public PromotionPagerAdapter(FragmentManager fm, android.view.View.OnClickListener clickListener) {
        super(fm);
        this.clickListener = clickListener;
    }

    public void setItems(Object items) {
        // The argument must be an ArrayList or null; anything else fails the cast with
        // ClassCastException.
        this.items = (ArrayList<Object>)items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated after setItems, so pages do not keep showing replaced
        // items.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        if (items == null) {
            // With no items, the fragment gets an empty Vod as placeholder data.
            final MainPromotionFragment fragment = MainPromotionFragment.newInstance(clickListener);
            fragment.setData(new Vod());
            return fragment;
        } else if (items.size() == 0)
        {
            final MainPromotionFragment fragment = MainPromotionFragment.newInstance(clickListener);
            fragment.setData(new Vod());
            return fragment;
        }
        else {
            int size = items.size();
            final MainPromotionFragment fragment = MainPromotionFragment.newInstance(clickListener);
            // The index is shifted back by one and wrapped: with four items, page 0 shows item 3
            // and page 1 shows item 0.
            Object item = items.get((position + size - 1) % size);
            fragment.setData(item);
            return fragment;
        }
    }
}
