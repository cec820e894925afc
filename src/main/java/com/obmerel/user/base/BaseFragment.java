/*
 * Logs each fragment lifecycle callback under the fragment's toString() tag and, in onCreate,
 * keeps the host activity as a BaseActivity for subclasses to use.
 */
package com.obmerel.user.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmerel.user.util.ILog;

public class BaseFragment extends Fragment {

    protected BaseActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.d(toString(), "onCreate");

        // The host must be a BaseActivity, or this cast throws ClassCastException; mActivity stays
        // null until onCreate has run.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ILog.d(toString(), "onCreateView");

        // Returns the base Fragment's view unchanged, so subclasses that show a layout override
        // this method.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ILog.d(toString(), "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        ILog.d(toString(), "onResume");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ILog.d(toString(), "onSaveInstanceState");

    }

    @Override
    public void onPause() {
        super.onPause();
        ILog.d(toString(), "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        ILog.d(toString(), "onStop");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ILog.d(toString(), "onDestroyView");

    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, so mActivity is not yet set here.
        super.onAttach(activity);
        ILog.d(toString(), "onAttach");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ILog.d(toString(), "onActivityCreated");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ILog.d(toString(), "onDestroy");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ILog.d(toString(), "onDetach");

    }
}
