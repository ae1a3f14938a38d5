// Stand-in for the slideview library (not served): a slide-to-confirm view.
package ng.max.slideview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A track with a centred label and a handle at its left. Dragging the handle to the right end and
 * releasing it there calls the OnSlideCompleteListener; released earlier, the handle goes back.
 * The SlideView handles the touch events itself, so they can be dispatched to it directly.
 */
public class SlideView extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    private static final int TRACK_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private static final int HANDLE_COLOR = Color.WHITE;
    /** Share of the travel that counts as the end. */
    private static final float COMPLETE_FRACTION = 0.9f;

    private final TextView label;
    private final TextView handle;
    private final int inset;
    private OnSlideCompleteListener listener;
    private boolean dragging;
    private float downX;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inset = dp(4);
        int handleSize = dp(48);

        GradientDrawable track = new GradientDrawable();
        track.setColor(TRACK_COLOR);
        track.setCornerRadius(dp(8));
        setBackground(track);
        setMinimumHeight(handleSize + 2 * inset);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int side = handleSize + 2 * inset;
        label.setPadding(side, inset, side, inset);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                label.setText(text);
            }
        }
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setColor(HANDLE_COLOR);
        handleShape.setCornerRadius(dp(6));
        handle = new TextView(context);
        handle.setBackground(handleShape);
        handle.setGravity(Gravity.CENTER);
        handle.setText("\u00BB");
        handle.setTextColor(TRACK_COLOR);
        handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        LayoutParams handleParams = new LayoutParams(handleSize, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        handleParams.setMargins(inset, inset, inset, inset);
        addView(handle, handleParams);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /** The label shown on the track. */
    public TextView getTextView() {
        return label;
    }

    /** All touches go to this view, not to the label or the handle. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = handle.getLeft() + handle.getTranslationX();
                if (!isEnabled() || maxTravel() <= 0
                        || x < left - inset || x > left + handle.getWidth() + inset) {
                    return false;
                }
                dragging = true;
                downX = x - handle.getTranslationX();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                moveHandle(x - downX);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                moveHandle(x - downX);
                dragging = false;
                boolean complete = handle.getTranslationX() >= COMPLETE_FRACTION * maxTravel();
                moveHandle(0);
                if (complete && listener != null) {
                    listener.onSlideComplete(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveHandle(0);
                return true;
            default:
                return dragging;
        }
    }

    /** How far the handle can go: from its place at the left to the right end of the track. */
    private int maxTravel() {
        return getWidth() - getPaddingRight() - inset - handle.getRight();
    }

    private void moveHandle(float translation) {
        int max = Math.max(0, maxTravel());
        float t = Math.max(0, Math.min(translation, max));
        handle.setTranslationX(t);
        label.setAlpha(max == 0 ? 1f : 1f - 0.7f * t / max);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
