/*
 * Fills a right triangle with the colorTaskOngoing colour. Its right angle sits at the view's
 * top-right corner, and both legs are half the view's width long. All three constructors keep the
 * context so that onDraw can look up the colour.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cyladex.bkkbn.R;

public class TriangleShapeViewOngoing extends View {

    private Context context;

    public TriangleShapeViewOngoing(Context context) {
        super(context);
        this.context = context;
    }

    public TriangleShapeViewOngoing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TriangleShapeViewOngoing(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: a width of 101 gives halfWidth 50, so the corners are (50,0), (100,0)
        // and (100,50), one pixel short of the right edge. The view's height is never read.
        int halfWidth = getWidth() / 2;

        Path path = new Path();
        path.moveTo(halfWidth, 0);
        path.lineTo(halfWidth * 2, 0);
        path.lineTo( halfWidth * 2, halfWidth);
        path.lineTo(halfWidth, 0);
        path.close();

        Paint p = new Paint();
        p.setColor(this.context.getResources().getColor(R.color.colorTaskOngoing));

        canvas.drawPath(path, p);
    }

}
