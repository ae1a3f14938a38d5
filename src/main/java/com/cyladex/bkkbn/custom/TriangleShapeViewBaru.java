/*
 * Draws a filled right triangle in the view's top-right corner in the colorTaskBaru color. The
 * three constructors only store the Context used to resolve that color in onDraw.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cyladex.bkkbn.R;

public class TriangleShapeViewBaru extends View {

    private Context context;

    public TriangleShapeViewBaru(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

    }

    public TriangleShapeViewBaru(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    public TriangleShapeViewBaru(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // w is half the width, and the corners are (w,0), (2w,0) and (2w,w). A 100-pixel-wide view
        // gets (50,0), (100,0) and (100,50). The height is not read.
        int w=(getWidth()/2);

        Path path = new Path();

        path.moveTo(w, 0);
        path.lineTo(w*2, 0);
        path.lineTo(w*2, w);
        path.lineTo(w, 0);
        path.close();

        Paint p = new Paint();


        p.setColor(context.getResources().getColor(R.color.colorTaskBaru));
        canvas.drawPath(path, p);
    }
}
