// Stand-in for the hudomju swipe-to-dismiss library, which no registry serves: wraps the ListView
// whose rows SwipeToDismissTouchListener slides away, and builds the scroll listener that pauses
// swiping while the list scrolls.
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewAdapter {

    public interface PauseListener {
        void setPaused(boolean paused);
    }

    private final ListView listView;

    public ListViewAdapter(ListView listView) {
        this.listView = listView;
    }

    public Context getContext() {
        return listView.getContext();
    }

    public int getWidth() {
        return listView.getWidth();
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    /** The row under the point (list coordinates), or null. */
    public View getChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y))
                return child;
        }
        return null;
    }

    public int getPosition(View child) {
        return listView.getPositionForView(child);
    }

    public void setRecyclerListener(AbsListView.RecyclerListener recyclerListener) {
        listView.setRecyclerListener(recyclerListener);
    }

    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        listView.requestDisallowInterceptTouchEvent(disallow);
    }

    /** An AbsListView.OnScrollListener that pauses swiping while the user drags the list. */
    public Object makeScrollListener(final PauseListener pauseListener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                pauseListener.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }
}
