/*
 * Stand-in for the TourGuide library (not served): playOn(view) lays an overlay over the screen,
 * a pointer dot on the view and a tooltip beside it; taps go to the overlay's and the tooltip's
 * listeners; cleanUp() removes them.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {
    public enum Technique { Click }

    protected final Activity mActivity;
    public Pointer mPointer;
    public ToolTip mToolTip;
    public Overlay mOverlay;
    private View overlayView;
    private View toolTipView;
    private View pointerView;

    protected TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] location = new int[2];
        target.getLocationInWindow(location);
        float density = mActivity.getResources().getDisplayMetrics().density;

        if (mOverlay != null) {
            overlayView = new View(mActivity);
            overlayView.setBackgroundColor(mOverlay.mBackgroundColor);
            overlayView.setOnClickListener(mOverlay.mOnClickListener);
            root.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mPointer != null) {
            int size = (int) (24 * density);
            pointerView = new View(mActivity);
            mPointer.view = pointerView;
            pointerView.setBackgroundColor(mPointer.mColor);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.leftMargin = location[0] + (target.getWidth() - size) / 2;
            params.topMargin = location[1] + (target.getHeight() - size) / 2;
            root.addView(pointerView, params);
        }
        if (mToolTip != null) {
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * density);
            box.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(mActivity);
            title.setText(mToolTip.mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            box.addView(title);
            TextView description = new TextView(mActivity);
            description.setText(mToolTip.mDescription);
            description.setTextColor(Color.DKGRAY);
            box.addView(description);
            box.setOnClickListener(mToolTip.mOnClickListener != null ? mToolTip.mOnClickListener
                    : mOverlay != null ? mOverlay.mOnClickListener : null);
            int width = root.getWidth() > 0 ? root.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            box.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = mToolTip.mGravity == Gravity.BOTTOM ? location[1] + target.getHeight()
                    : Math.max(0, location[1] - box.getMeasuredHeight());
            toolTipView = box;
            root.addView(box, params);
        }
        return this;
    }

    public void cleanUp() {
        for (View view : new View[]{overlayView, pointerView, toolTipView}) {
            if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
        overlayView = pointerView = toolTipView = null;
    }
}
