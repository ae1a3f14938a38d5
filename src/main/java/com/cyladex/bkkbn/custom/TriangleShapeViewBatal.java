/*
 * Paints a filled right triangle in the top-right corner in the colorTaskCanceled color. Each
 * constructor just keeps the Context that onDraw needs to look up that color.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cyladex.bkkbn.R;

public class TriangleShapeViewBatal extends View {

    private Context context;

    public TriangleShapeViewBatal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

    }

    public TriangleShapeViewBatal(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    public TriangleShapeViewBatal(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Legs of length w run along the top and right edges from (2w,0). For a 101-pixel width,
        // integer division gives w = 50, so the right side lands at x = 100.
        int w=(getWidth()/2);


        Path path = new Path();

        path.moveTo(w, 0);
        path.lineTo(w*2, 0);
        path.lineTo(w*2, w);
        path.lineTo(w, 0);
        path.close();

        Paint p = new Paint();


        p.setColor(context.getResources().getColor(R.color.colorTaskCanceled));
        canvas.drawPath(path, p);


    }
}
