// Stand-in for the host UI library's action bar: the platform action bar with a close button on the left and an image button on the right.
package com.tencent.tws.assistant.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar {
    private final android.app.ActionBar mBar;
    private Button mCloseView;
    private TextView mTitleView;
    private ImageButton mRightButton;

    public ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void hide() {
        mBar.hide();
    }

    public void setTitle(int resId) {
        setTitle(mBar.getThemedContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /** The flag is not used by this stand-in: the close view is always there once asked for. */
    public View getCloseView(boolean flag) {
        initViews();
        return mCloseView;
    }

    public ImageButton getRightButtonView() {
        initViews();
        return mRightButton;
    }

    private void initViews() {
        if (mCloseView != null) {
            return;
        }
        Context ctx = mBar.getThemedContext();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        mCloseView = new Button(ctx, null, android.R.attr.borderlessButtonStyle);
        mTitleView = new TextView(ctx);
        mTitleView.setTextAppearance(ctx, android.R.style.TextAppearance_Holo_Widget_ActionBar_Title);
        mTitleView.setText(mBar.getTitle());
        mRightButton = new ImageButton(ctx, null, android.R.attr.borderlessButtonStyle);
        mRightButton.setVisibility(View.GONE);
        layout.addView(mCloseView);
        layout.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(mRightButton);
        mBar.setCustomView(layout, new android.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
