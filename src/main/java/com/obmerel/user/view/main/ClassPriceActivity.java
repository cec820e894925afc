/*
 * An activity that only runs its base-class setup and sets no content view of its own.
 */
package com.obmerel.user.view.main;

import android.os.Bundle;

import com.obmerel.user.base.BaseActivity;

public class ClassPriceActivity extends BaseActivity{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
