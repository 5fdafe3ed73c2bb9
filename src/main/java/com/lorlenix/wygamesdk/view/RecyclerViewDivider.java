/*
 * Draws a solid strip size pixels thick after each visible child of a RecyclerView: below each
 * child for VERTICAL, and to the right of each child for any other orientation value. The strips
 * are painted in onDrawOver, on top of the items. No item offsets are set here, so the strips
 * cover whatever lies in that space.
 */
package com.lorlenix.wygamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {


    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int size;
    private Paint paint;
    private int orientation;
    private int color;


    public RecyclerViewDivider() {
        this(VERTICAL);
    }


    public RecyclerViewDivider(int orientation) {

        this.orientation = orientation;
        // A new Paint draws black until setColor is called. size starts at 0, which gives strips
        // with no thickness.
        this.paint = new Paint();
    }

    /**
     * 绘制横向 item 分隔线
     *
     * @param canvas
     * @param parent
     */
    protected void drawHorizontal(Canvas canvas, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Example: a child with bottom 200, bottom margin 8 and size 2 gets a strip from y 208
            // to 210, spanning the width inside the parent's padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            canvas.drawRect(left, top, right, bottom, paint);
        }

    }

    /**
     * 绘制纵向 item 分隔线
     *
     * @param canvas
     * @param parent
     */
    protected void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A VERTICAL list stacks items top to bottom, so its dividers are horizontal lines, which
        // is why VERTICAL calls drawHorizontal.
        if (orientation == VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
    }
}
