// Stand-in for the host UI library's alert dialog: a platform AlertDialog with title styling and a list of bottom buttons.
package com.tencent.tws.assistant.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertDialog extends android.app.AlertDialog {
    private CharSequence mTitle;
    private float mTitleSize;
    private Integer mTitleColor;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        applyTitle();
    }

    public void setTitleTextSize(float sizeSp) {
        mTitleSize = sizeSp;
        applyTitle();
    }

    public void setTitleTextColor(int color) {
        mTitleColor = color;
        applyTitle();
    }

    private void applyTitle() {
        if (mTitle == null) {
            return;
        }
        SpannableString title = new SpannableString(mTitle);
        if (mTitleSize > 0) {
            title.setSpan(new AbsoluteSizeSpan((int) mTitleSize, true), 0, title.length(), 0);
        }
        if (mTitleColor != null) {
            title.setSpan(new ForegroundColorSpan(mTitleColor), 0, title.length(), 0);
        }
        super.setTitle(title);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mBottom;
        private boolean mCancelable = true;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mItemsListener;

        public Builder(Context context) {
            mContext = context;
        }

        /** bottom: the dialog sits at the bottom of the screen, as the host's menus do. */
        public Builder(Context context, boolean bottom) {
            mContext = context;
            mBottom = bottom;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** One full-width button per item; a click calls the listener with the item's index. */
        public Builder setBottomButtonItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public AlertDialog create(boolean bottom) {
            mBottom |= bottom;
            return create();
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            if (mItems != null) {
                LinearLayout list = new LinearLayout(mContext);
                list.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < mItems.length; i++) {
                    final int which = i;
                    Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
                    button.setText(mItems[i]);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemsListener.onClick(dialog, which);
                        }
                    });
                    list.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dialog.setView(list);
            }
            if (mBottom) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
