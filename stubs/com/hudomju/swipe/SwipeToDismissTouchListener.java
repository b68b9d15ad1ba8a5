// Stand-in for the hudomju swipe-to-dismiss library, which no registry serves: a touch listener for
// a ListView that lets a row follow a horizontal drag; past half the list's width, or on a
// sideways fling, the row slides out and DismissCallbacks.onDismiss is called, otherwise it slides
// back. A dismissed row stays hidden until the list's data changes or the row scrolls away.
package com.hudomju.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.hudomju.swipe.adapter.ListViewAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the hudomju library, this stub has no pending-dismiss or undo methods such as
 * existPendingDismisses or undoPendingDismiss.
 */
public class SwipeToDismissTouchListener<V extends ListViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<V extends ListViewAdapter> {
        boolean canDismiss(int position);

        void onDismiss(V view, int position);
    }

    private final V adapter;
    private final DismissCallbacks<V> callbacks;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private View downView;
    private int downPosition = AdapterView.INVALID_POSITION;
    // rows sliding out or hidden after a dismiss
    private final Set<View> gone = new HashSet<>();

    public SwipeToDismissTouchListener(V adapter, DismissCallbacks<V> callbacks) {
        this.adapter = adapter;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(adapter.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = adapter.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        // A hidden row scrolled off screen is reused for another item, so it is shown again.
        adapter.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (gone.contains(view))
                    bringBack(view);
            }
        });
    }

    /** The adapter's scroll listener (an AbsListView.OnScrollListener for a ListView). */
    public Object makeScrollListener() {
        return adapter.makeScrollListener(new ListViewAdapter.PauseListener() {
            @Override
            public void setPaused(boolean p) {
                paused = p;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused)
                    return false;
                View child = adapter.getChildAt((int) event.getX(), (int) event.getY());
                if (child == null || gone.contains(child))
                    return false;
                int position = adapter.getPosition(child);
                if (position == AdapterView.INVALID_POSITION || !callbacks.canDismiss(position))
                    return false;
                downView = child;
                downPosition = position;
                downX = event.getRawX();
                downY = event.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // The list still gets the down, so taps keep working.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused)
                    break;
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    swiping = true;
                    swipingSlop = dx > 0 ? touchSlop : -touchSlop;
                    adapter.requestDisallowInterceptTouchEvent(true);
                    // The list drops the press or click it started on this row.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int width = Math.max(adapter.getWidth(), 1);
                    downView.setTranslationX(dx - swipingSlop);
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - Math.abs(dx) / width)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null)
                    break;
                boolean wasSwiping = swiping;
                if (swiping) {
                    float dx = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vx = velocityTracker.getXVelocity();
                    float absVx = Math.abs(vx);
                    float absVy = Math.abs(velocityTracker.getYVelocity());
                    int width = Math.max(adapter.getWidth(), 1);
                    if (Math.abs(dx) > width / 2f) {
                        slideOut(downView, downPosition, dx > 0);
                    } else if (absVx >= minFlingVelocity && absVx <= maxFlingVelocity && absVy < absVx
                            && (vx < 0) == (dx < 0)) {
                        slideOut(downView, downPosition, vx > 0);
                    } else {
                        slideBack(downView);
                    }
                }
                reset();
                if (wasSwiping)
                    return true;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null)
                    break;
                if (swiping)
                    slideBack(downView);
                reset();
                break;
            }
        }
        return false;
    }

    private void reset() {
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = AdapterView.INVALID_POSITION;
        swiping = false;
        downX = 0;
        downY = 0;
    }

    private void slideBack(View row) {
        row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void slideOut(final View row, final int position, boolean right) {
        gone.add(row);
        int width = adapter.getWidth();
        row.animate().translationX(right ? width : -width).alpha(0).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        row.animate().setListener(null);
                        // Here onDismiss runs as soon as the slide-out ends, and no undo view is
                        // shown; the library instead switches the row to its undo view and calls
                        // onDismiss only once the pending dismiss is processed.
                        dismiss(row, position);
                    }
                });
    }

    private void dismiss(final View row, int position) {
        final ListAdapter listAdapter = adapter.getAdapter();
        // The row view is reused for other items once the data changes, so it is shown again then.
        final DataSetObserver observer = new DataSetObserver() {
            boolean registered = listAdapter != null;

            @Override
            public void onChanged() {
                restore();
            }

            @Override
            public void onInvalidated() {
                restore();
            }

            void restore() {
                if (registered) {
                    registered = false;
                    listAdapter.unregisterDataSetObserver(this);
                }
                bringBack(row);
            }
        };
        if (listAdapter != null)
            listAdapter.registerDataSetObserver(observer);
        callbacks.onDismiss(adapter, position);
        // A list that got a new adapter has dropped the row view already.
        if (listAdapter == null || adapter.getAdapter() != listAdapter)
            observer.onChanged();
    }

    private void bringBack(View row) {
        gone.remove(row);
        row.animate().setListener(null).cancel();
        row.setTranslationX(0);
        row.setAlpha(1);
    }
}
