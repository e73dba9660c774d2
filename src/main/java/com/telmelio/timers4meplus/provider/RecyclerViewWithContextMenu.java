package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can raise a context menu for one of its rows. The menu info carries the
 * pressed row's adapter position and its adapter item id; an id of -1 means the menu was not
 * raised from a row.
 */
public class RecyclerViewWithContextMenu extends RecyclerView {

    private RecyclerViewContextMenuInfo mContextMenuInfo = new RecyclerViewContextMenuInfo(-1, -1);

    public RecyclerViewWithContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        saveContextMenuInfo(originalView);
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        saveContextMenuInfo(originalView);
        return super.showContextMenuForChild(originalView, x, y);
    }

    /**
     * The pressed view may be a view inside a row, so the row is found by walking up to the
     * direct child of this list.
     */
    private void saveContextMenuInfo(View originalView) {
        View child = originalView;
        while (child != null && child.getParent() != this) {
            if (child.getParent() instanceof View) {
                child = (View) child.getParent();
            } else {
                child = null;
            }
        }
        int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
        if (position != NO_POSITION && getAdapter() != null) {
            mContextMenuInfo = new RecyclerViewContextMenuInfo(position, getAdapter().getItemId(position));
        } else {
            mContextMenuInfo = new RecyclerViewContextMenuInfo(-1, -1);
        }
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public int position;
        public long id;

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }
}
