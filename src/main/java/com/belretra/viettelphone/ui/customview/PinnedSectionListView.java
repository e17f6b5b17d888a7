package com.belretra.viettelphone.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section rows stay pinned at the top while the rows of their section scroll under
 * them. The adapter tells which view types are sections; a thin shadow under the pinned row can be
 * turned off.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isPinnedSection(int viewType);
    }

    private boolean shadowVisible = true;
    private final Paint shadowPaint = new Paint();
    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /** The section row at or above position, or -1. */
    int findSection(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter)) return -1;
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) adapter;
        for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
            if (sections.isPinnedSection(adapter.getItemViewType(i))) return i;
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        int section = getChildCount() == 0 ? -1 : findSection(first);
        // Nothing to pin while the section row itself is fully in view at the top.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) return;
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = getAdapter().getView(section, pinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section pushes the pinned row up as it arrives.
        int offset = 0;
        int next = first + 1;
        if (next < getAdapter().getCount() && findSection(next) == next && getChildCount() > 1) {
            offset = Math.min(0, getChildAt(1).getTop() - pinnedView.getHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            shadowPaint.setColor(Color.argb(0x40, 0, 0, 0));
            canvas.drawRect(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + 4, shadowPaint);
        }
        canvas.restore();
    }
}
