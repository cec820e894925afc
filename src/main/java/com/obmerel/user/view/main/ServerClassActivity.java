/*
 * Shows a grid of service categories. When the activity is created, it loads ten category icons
 * and two string arrays of type and sub-type names from resources. It hands them to the grid's
 * adapter and listens for taps on the grid. A tap only shows a toast with the cell's position, and
 * Back is handled by toSuicide.
 */
package com.obmerel.user.view.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.SeverClassAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ServerClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ImageView mBack;
    private EditText mEditText;
    private GridView mSeverGrid;
    private SeverClassAdapter mSeverClassAdapter;
    private List<Drawable> mImageID;
    private String[] mStringType;
    private String[] mStringChildType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sever_class);
        initView();
    }

    private void initView() {
        mSeverGrid = (GridView) findViewById(R.id.activity_sever_class_grid);
        // Forces the grid visible whatever visibility the layout declares.
        mSeverGrid.setVisibility(View.VISIBLE);
        initGridView();
    }


    private void initGridView() {
        // Must run before the adapter is built, because it fills the three fields the adapter
        // constructor receives.
        addData();
        mSeverClassAdapter = new SeverClassAdapter(this, mImageID, mStringType, mStringChildType);
        mSeverGrid.setAdapter(mSeverClassAdapter);
        mSeverGrid.setOnItemClickListener(this);
    }

    private void addData() {
        mImageID = new ArrayList<>();
        // The icons are added in this fixed order. The adapter receives them separately from the
        // string arrays, so any pairing between an icon and its names depends only on list
        // position.
        mImageID.add(getResources().getDrawable(R.drawable.appliance));
        mImageID.add(getResources().getDrawable(R.drawable.baojie));
        mImageID.add(getResources().getDrawable(R.drawable.brush_tool));
        mImageID.add(getResources().getDrawable(R.drawable.car));
        mImageID.add(getResources().getDrawable(R.drawable.company));
        mImageID.add(getResources().getDrawable(R.drawable.dian));
        mImageID.add(getResources().getDrawable(R.drawable.kitchen));
        mImageID.add(getResources().getDrawable(R.drawable.doors));
        mImageID.add(getResources().getDrawable(R.drawable.water_pipe));
        mImageID.add(getResources().getDrawable(R.drawable.water_faucet));


        // Both arrays come from resources, so their contents and length are set there rather than
        // in this code.
        mStringType = getResources().getStringArray(R.array.sever_class_type);
        mStringChildType = getResources().getStringArray(R.array.sever_class_child_type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is zero-based, so tapping the third cell shows "点击2".
        Utils.showToast("点击" + position);
    }

    /**
     * Only Back is consumed (this returns true for it). Only Back does anything, by calling
     * toSuicide. Other keys, such as volume, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
