/*
 * Sets up the app's main screen. On creation it starts a communication service and binds to it,
 * then builds a sliding menu attached to the activity whose menu comes from a layout resource. The
 * bound binder is kept in a public field that other code can read. The isBound flag tells callers
 * whether the binder is usable yet. On destroy the activity unbinds, but the service it started is
 * not stopped.
 */
package com.obmerel.user.view.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.left.MainMenuFragment;
import com.obmerel.user.receiver.ConnectionChangeReceiver;
import com.obmerel.user.server.CommService;
import com.obmerel.user.server.IService;
import com.obmerel.user.util.ILog;
import com.obmerel.user.view.main.fragment.MainContentFragment;
import com.obmerel.user.view.uilts.SlidingMenu;

public class MainActivity extends BaseActivity {

    public MainContentFragment mContentFragment;
    public SlidingMenu mSlidingMenu;
    private MainMenuFragment mMenuFragment;

    /**
     * Set only by onServiceConnected, so it stays null until binding finishes; check isBound
     * before using it.
     */
    public IService mIService;
    public boolean isBound = false;

    private FragmentManager mFragmentManager;

    private Intent mIntentSock;
    private MyServiceConnection connection;
    private ConnectionChangeReceiver changeReceiver;


    public class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only if the service returns an IService implementation from onBind;
            // any other binder type throws ClassCastException here.
            mIService = (IService) service;
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The old binder reference is left in mIService, so callers must rely on isBound
            // rather than a null check.
            isBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content);
        // The service is started before the fragments are created.
        toStartService();

        mContentFragment = new MainContentFragment();
        mMenuFragment = new MainMenuFragment();
        initContentView();
    }

    /**
     * 启动服务
     */
    private void toStartService() {
        // The explicit intent names CommService directly. It is used for both the start and the
        // bind.
        mIntentSock = new Intent();
        mIntentSock.setClass(this, CommService.class);
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroy.
        startService(mIntentSock);
        connection = new MyServiceConnection();
        bindService(mIntentSock, connection, BIND_AUTO_CREATE);
    }


    private void initContentView() {
        mFragmentManager = null;
        initSliding();
    }


    private void initSliding() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35F);
        mSlidingMenu.attachToActivity(this, 1);
        initMenuView();
    }

    private void initMenuView() {
        mSlidingMenu.setMenu(R.layout.activity_main_menu);
    }

    /**
     * Any key, not just Back, first slides an open menu closed. The key is then still passed on to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSlidingMenu.isMenuShowing())
            mSlidingMenu.showContent();
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in toStartService.
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged here.
        ILog.d("MapActivity-onActivityResult", "onActivityResult+requestCode"+requestCode);
    }
}
