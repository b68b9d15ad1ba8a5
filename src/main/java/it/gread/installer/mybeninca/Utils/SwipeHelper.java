package it.gread.installer.mybeninca.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Swipe-left on a RecyclerView row uncovers the buttons that instantiateUnderlayButton adds for
 * that row. The row stays open at the width of its buttons until a button is tapped, another row
 * is swiped or the list is touched outside the open row. Creating it attaches it to the list.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 80;

    /**
     * Adapter position of the open row, -1 when none. Callers reset it before they change the
     * list, so a stale position is never closed later.
     */
    private static int swipedPos = -1;

    private RecyclerView recyclerView;
    private int buttonWidth;
    private HashMap<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    private UnderlayButton pressedButton;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        swipedPos = -1;
        recyclerView.addOnItemTouchListener(touchListener);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public static void setswipedPos(int pos) {
        swipedPos = pos;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (swipedPos != pos) {
            closeRow(swipedPos);
        }
        swipedPos = pos;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        int pos = viewHolder.getAdapterPosition();
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = getButtons(viewHolder, pos);
            View itemView = viewHolder.itemView;
            if (buttons.size() > 0 && itemView.getWidth() > 0) {
                // A full swipe moves the row by the width of all its buttons, not off the screen.
                translationX = dX * buttons.size() * buttonWidth / itemView.getWidth();
                float width = -translationX / buttons.size();
                float left = itemView.getRight() + translationX;
                for (UnderlayButton button : buttons) {
                    button.draw(c, new RectF(left, itemView.getTop(), left + width, itemView.getBottom()));
                    left += width;
                }
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private List<UnderlayButton> getButtons(RecyclerView.ViewHolder viewHolder, int pos) {
        List<UnderlayButton> buttons = buttonsBuffer.get(pos);
        if (buttons == null) {
            buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            buttonsBuffer.put(pos, buttons);
        }
        return buttons;
    }

    /**
     * Redraws the row at pos in place, which takes it back to its closed state.
     */
    private void closeRow(int pos) {
        buttonsBuffer.clear();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (pos >= 0 && adapter != null && pos < adapter.getItemCount()) {
            adapter.notifyItemChanged(pos);
        }
    }

    private UnderlayButton buttonAt(int pos, float x, float y) {
        List<UnderlayButton> buttons = buttonsBuffer.get(pos);
        if (buttons == null) return null;
        for (UnderlayButton button : buttons) {
            if (button.contains(x, y)) return button;
        }
        return null;
    }

    /**
     * A touch outside the open row closes it. A tap that starts and ends on one of its buttons
     * runs that button and closes the row. Depending on the RecyclerView version the rest of a
     * taken gesture arrives through onInterceptTouchEvent or onTouchEvent, so both lead here.
     */
    private boolean handleTouch(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedButton = null;
            if (swipedPos < 0) return false;
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(swipedPos);
            if (holder == null) {
                // The open row was scrolled away and is rebound closed when it comes back.
                swipedPos = -1;
                buttonsBuffer.clear();
                return false;
            }
            View itemView = holder.itemView;
            if (e.getY() < itemView.getTop() || e.getY() > itemView.getBottom()) {
                int pos = swipedPos;
                swipedPos = -1;
                closeRow(pos);
                return false;
            }
            pressedButton = buttonAt(swipedPos, e.getX(), e.getY());
            // Taking the gesture keeps the touch from reaching the row or the swipe handler.
            return pressedButton != null;
        }
        if (pressedButton == null) return false;
        if (action == MotionEvent.ACTION_UP) {
            UnderlayButton button = pressedButton;
            pressedButton = null;
            int pos = swipedPos;
            if (pos >= 0 && button.contains(e.getX(), e.getY())) {
                button.onClick(pos);
                closeRow(pos);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressedButton = null;
        }
        return true;
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return handleTouch(rv, e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            handleTouch(rv, e);
        }
    };

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * One button behind a row: a coloured box with either the drawable imageResId or, when it is
     * 0, the text drawn with the icon font (text is meant to be an icon glyph).
     */
    public static class UnderlayButton {
        private Context context;
        private String text;
        private int imageResId;
        private int color;
        private UnderlayButtonClickListener clickListener;
        private RectF clickRegion;

        public UnderlayButton(Context context, String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.context = context;
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        void onClick(int pos) {
            if (clickListener != null) clickListener.onClick(pos);
        }

        boolean contains(float x, float y) {
            return clickRegion != null && clickRegion.contains(x, y);
        }

        void draw(Canvas c, RectF rect) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);

            if (imageResId != 0) {
                Drawable d = ContextCompat.getDrawable(context, imageResId);
                if (d != null) {
                    int size = (int) Math.min(Math.min(rect.width(), rect.height()) / 2, Math.max(d.getIntrinsicWidth(), 1));
                    int cx = (int) rect.centerX();
                    int cy = (int) rect.centerY();
                    d.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                    d.draw(c);
                }
            } else if (text != null && rect.width() > 0) {
                p.setColor(Color.WHITE);
                p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics()));
                p.setTypeface(iconFont(context));
                p.setTextAlign(Paint.Align.CENTER);
                float y = rect.centerY() - (p.descent() + p.ascent()) / 2;
                c.drawText(text, rect.centerX(), y, p);
            }
            clickRegion = rect;
        }

        private static Typeface iconTypeface;

        private static Typeface iconFont(Context context) {
            if (iconTypeface == null) {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fa_solid_900.ttf");
            }
            return iconTypeface;
        }
    }
}
