/*
 * A Toolbar that shows its title in its own TextView, centered across the toolbar's full width.
 * setTitle stores the text in mtitle and writes it to that view once it exists. The constructor
 * styles the view and adds it, and onLayout re-centers it after every layout pass.
 */
package com.dev.lank.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.lank.MyApplication;
import com.dev.lank.R;

public class CenteredToolbar extends Toolbar {

    /**
     * Created as a field initializer, so it exists before the constructor body adds it as a child,
     * but only after the base constructor, which may already call setTitle.
     */
    private TextView titleView = new TextView(getContext());

    private CharSequence mtitle;

    public CenteredToolbar(Context context) {
        this(context, null);
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads titleTextAppearance from the XML attributes or the default style. The finally
        // block recycles the TypedArray even if the read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, new int[]{R.attr.titleTextAppearance}, defStyleAttr, 0);
        int toolbarTitleTextAppearance = 0;
        try {
            toolbarTitleTextAppearance = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        if (toolbarTitleTextAppearance > 0) {
            titleView.setTextAppearance(context, toolbarTitleTextAppearance);
        }
        // Applies any title the base constructor set through setTitle while titleView was still
        // null.
        titleView.setText(mtitle);
        addView(titleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centers on the whole bar, not the space left beside icons. For example, a toolbar 1080
        // wide with a title 300 wide gives x = 390, using integer division.
        titleView.setX((getWidth() - titleView.getWidth()) / 2);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the exact title "LANK" is replaced, with the search string resource. Any other
        // title, including null, is kept as given.
        if("LANK".equals(title))
        {
            mtitle = MyApplication.getInstance().getString(R.string.search);
        }
        else
        {
            mtitle = title;
        }
        // Guards the calls made from the base constructor, which happen before the field
        // initializer has created titleView.
        if (titleView != null) {
            titleView.setText(mtitle);
        }

    }
}
