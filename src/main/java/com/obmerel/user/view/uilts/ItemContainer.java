package com.obmerel.user.view.uilts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Container for the item chips of one service row; the chips wrap into rows like WordWrapView.
 */
public class ItemContainer extends WordWrapView {

    public ItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
