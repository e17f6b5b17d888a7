/*
 * Holds a list row's root view as container, together with its logo ImageView, which is looked up
 * once by the id imv_logo when the holder is built.
 */
package app.menu.view;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class LogoViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public ImageView logoView;

    public LogoViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        logoView = itemView.findViewById(R.id.imv_logo);
    }
}
