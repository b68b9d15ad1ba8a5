// Stand-in for the barteksc pdfviewer library, which no registry serves: the page indicator a
// PDFView shows at its right edge, a plain "page / count" label.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DefaultScrollHandle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;

    public DefaultScrollHandle(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        margin = 8 * density;
    }

    /** Draws the label for the zero-based page at the right edge of a width x height view. */
    public void draw(Canvas canvas, int width, int height, int page, int pageCount) {
        canvas.drawText((page + 1) + " / " + pageCount, width - margin, height / 2f, paint);
    }
}
