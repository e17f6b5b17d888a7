/*
 * Adapts a list of menus to cells that each show a remote icon and the menu name in white, sized
 * so that five cells fit across the screen. Items arrive either through a constructor or by
 * appending with addItems. getView recycles cells through a holder kept in the view tag and loads
 * icons with Picasso from URLs built from each menu's id. A menu without an id keeps its cell, but
 * the icon and title are hidden.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.datetime.ImageUrlProvider;
import app.core.common.AppConfig;

public class MoreMenuAdapter extends BaseAdapter{
    public ArrayList<Menu> items = null;
    public LayoutInflater inflater = null;
    public OnFragmentInteractionListener listener;
    public MoreMenuAdapter(LayoutInflater inflater, OnFragmentInteractionListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, creating the backing list on first use; passing null makes
     * ArrayList.addAll throw.
     */
    public void addItems(ArrayList<Menu> items) {
        if (this.items == null) {
            this.items = new ArrayList<Menu>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The given list becomes the backing list itself, so later changes by the caller show after
     * the next redraw.
     */
    public MoreMenuAdapter(LayoutInflater inflater, ArrayList<Menu> items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    @Override
    public Menu getItem(int position) {
        if (this.items == null) {
            return null;
        }

        // A position past the end yields null instead of an exception.
        if (position < this.items.size()) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MoreMenuViewHolder {
        public ImageView icon;
        public FontTextView title;

        private ImageView getIcon() {
            return this.icon;
        }

        private FontTextView getTitle() {
            return this.title;
        }

        private ImageView setIcon(ImageView icon) {
            this.icon = icon;

            return icon;
        }

        private FontTextView setTitle(FontTextView title) {
            this.title = title;

            return title;
        }
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        MoreMenuViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_more_menu, parent, false);
            holder = new MoreMenuViewHolder();
            holder.setIcon((ImageView) convertView.findViewById(R.id.menuIcon));
            holder.setTitle((FontTextView) convertView.findViewById(R.id.menuTitle));
            // Text color and icon tint are set only when a cell is inflated, so recycled cells
            // keep them.
            holder.getTitle().setTextColor(android.graphics.Color.WHITE);
            holder.getIcon().setColorFilter(new android.graphics.PorterDuffColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY));

            // Each cell is one fifth of the screen width after removing a medium margin on each
            // side. With a 1080-pixel screen and a 24-pixel margin, (1080 - 48) / 5 = 206 pixels
            // after integer division.
            int paddingWidth = (int) (inflater.getContext().getResources().getDimension(R.dimen.mediumMargin) * 2);
            int itemWidth = (AppConfig.screenWidth - paddingWidth) / 5 ;
            convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(itemWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is missing or of another type leaves holder null.
            if (convertView.getTag() != null && convertView.getTag() instanceof MoreMenuViewHolder) {
                holder = (MoreMenuViewHolder) convertView.getTag();
            }
        }

        if (holder == null) return null;

        Picasso picasso = Picasso.with(inflater.getContext());
        final Menu item = getItem(position);
        if (item != null) {
            // A menu without an id has no picture to load, so its cell keeps its slot but icon and
            // title are hidden.
            if (item.getId() != null) {

                holder.getIcon().setVisibility(android.view.View.VISIBLE);
                holder.getTitle().setVisibility(android.view.View.VISIBLE);
                holder.getTitle().setText(item.getName(AppConfig.language));

                // The picture URL is derived from the menu id. Loading into the image view makes
                // Picasso replace any earlier request for that view.
                String url = ImageUrlProvider.getInstance().getPictureUrl(inflater.getContext(), item.getId());
                picasso.load(url).into(holder.getIcon());
            }
            else
            {
                holder.getIcon().setVisibility(android.view.View.GONE);
                holder.getTitle().setVisibility(android.view.View.GONE);
            }
        }

        return convertView;
    }
}
