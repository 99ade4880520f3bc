/*
 * Stand-in for com.flipboard:bottomsheet-core's BottomSheetLayout, which no registry here serves.
 * A plain FrameLayout that shows a sheet view over the bottom of its content: only the members
 * that the app calls.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view at the bottom, at its own height, above the content. */
    public void showWithSheetView(View view) {
        dismissSheet();
        sheetView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Lets the shown sheet take the whole height. */
    public void expandSheet() {
        if (sheetView != null) {
            sheetView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheetView.requestLayout();
        }
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }
}
