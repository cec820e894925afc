/*
 * Lets the user choose a service item by typing. It loads category data and the full service-item
 * list, each from a cached JSON file named in preferences or else from bundled raw resources, and
 * on every edit scores all items against the text and shows matches sorted by score. Unless the
 * static ischeckGrid flag is set, the typed text is prepended as a custom entry with unknown
 * price; when that leaves at most one row, a panel offering to share the request to WeChat
 * replaces the list. Picking a row returns the item name, number and price text and closes the
 * screen. ischeckGrid is static and this class only ever sets it to false.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NewSeverAdapter;
import com.obmerel.user.adapter.StaticSeverItemAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.ItemAndNum;
import com.obmerel.user.bean.SeverItem;
import com.obmerel.user.bean.UiSeverItem;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务选择界面。
 */
public class ChooseSeverActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * 返回按钮
     */
    private ImageView mBack;
    /**
     * 列表
     */
    private ListView mItem, mResult;
    /**
     * 初次加载的的数据
     */
    private List<UiSeverItem> mSeverItems;
    /**
     * 每次改变编辑框中的值，检索项目并进行显示
     */
    private List<String> mResultItem;
    /**
     * 带编号的项目
     */
    private List<ItemAndNum> mResultObject;

    /**
     * 所有的服务项目：包括非常用，和编号
     */
    private List<SeverItem> mAllWork;
    /**
     * 静态数据
     */
    private JSONArray mClassResult, mWorkClass;
    /**
     * 静态数据的适配器
     */
    private StaticSeverItemAdapter mSeverItemAdapter;
    //分割
    private List<String> mKeys;
    /**
     * mResultObject is the same list instance handed to NewSeverAdapter and refilled in place by
     * searchKey.
     */
    private List<JSONObject> mTitle;
    //搜索结果
    private NewSeverAdapter mResultAdapter;
    /**
     * 编辑框
     */
    private EditText mSearchEdit;
    /**
     * 清除按钮
     */
    private ImageButton mClear;
    /**
     * ly is shown while the search text is non-empty; recommendWorkerLy holds the share panel
     * shown when matches are scarce.
     */
    private RelativeLayout ly,recommendWorkerLy;
    private Button recommendBtn;

    /**
     * Holds the previous untrimmed text so onTextChanged can detect a length change.
     */
    private String moldstr = "";

    private HavePayDialog selectWorkerDialog;

    /**
     * initView must run first because both adapters in initListView take mSearchEdit, and initDate
     * must fill the lists those adapters receive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sever_class);
        initView();
        initDate();
        initListView();
    }

    /**
     * 方法描述 : 初始化界面
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle(R.string.choose_server);
        mSearchEdit = (EditText) findViewById(R.id.activity_sever_class_edittext);
        mSearchEdit.addTextChangedListener(this);
        mClear = (ImageButton) findViewById(R.id.clearserver);
        mClear.setOnClickListener(this);
        ly = (RelativeLayout) findViewById(R.id.activity_sever_class_ly);
        recommendWorkerLy=(RelativeLayout)findViewById(R.id.recommend_worker_ly);
        recommendBtn=(Button)findViewById(R.id.recommend_worker_btn);
        recommendBtn.setOnClickListener(this);
    }

    /**
     * 方法描述 : 加载数据，优先读取缓存文件，失败时使用内置资源
     */
    private void initDate() {
        mResultObject = new ArrayList<ItemAndNum>();
        try {
            // The cached file is used only when the flag is set and a file name is stored; it is
            // read whole and decoded with the platform default charset.
            if (Utils.getShareBooleanConfig(FinalNameString.IS_ITEM_NUMBER) && Utils.getShareStringConfig(FinalNameString.ITEM_NUMBER).length() > 0) {
                File mcacheFile = new File(Utils.CACHE_PATH, Utils.getShareStringConfig(FinalNameString.ITEM_NUMBER));
                FileInputStream fin = new FileInputStream(mcacheFile);
                try {
                    byte[] buffer = new byte[fin.available()];
                    fin.read(buffer);
                    mWorkClass = new JSONArray(new String(buffer));
                } finally {
                    fin.close();
                }

                mSeverItems = new ArrayList<UiSeverItem>();
                for (int i = 0; i < mWorkClass.length(); i++) {
                    mSeverItems.add(UiSeverItem.getInstacne(mWorkClass.getJSONObject(i)));
                }
            } else {
                mWorkClass = getJSONArray(R.raw.inititem);
                mSeverItems = new ArrayList<UiSeverItem>();
                for (int i = 0; i < mWorkClass.length(); i++) {
                    mSeverItems.add(UiSeverItem.getInstacne(mWorkClass.getJSONObject(i)));
                }
            }

            // Same pattern for the searchable service items, which become mAllWork.
            if (Utils.getShareBooleanConfig(FinalNameString.IS_SERVER_ITEM) && Utils.getShareStringConfig(FinalNameString.SERVER_ITEM).length() > 0) {
                File mcacheFile = new File(Utils.CACHE_PATH, Utils.getShareStringConfig(FinalNameString.SERVER_ITEM));
                FileInputStream fin = new FileInputStream(mcacheFile);
                try {
                    byte[] buffer = new byte[fin.available()];
                    fin.read(buffer);
                    mClassResult = new JSONArray(new String(buffer));
                } finally {
                    fin.close();
                }

                mAllWork = new ArrayList<SeverItem>();
                for (int i = 0; i < mClassResult.length(); i++) {
                    mAllWork.add(SeverItem.json2Object(mClassResult.getJSONObject(i)));
                }
            } else {
                mClassResult = getJSONArray(R.raw.serveritem);
                mAllWork = new ArrayList<SeverItem>();
                for (int i = 0; i < mClassResult.length(); i++) {
                    mAllWork.add(SeverItem.json2Object(mClassResult.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            // Any failure in either part, such as a missing file or bad JSON, reloads both sets
            // from the raw resources, replacing a cached set that had loaded; a second failure is
            // ignored.
            ILog.e("chooseSever", "***********************");
            try {
                mWorkClass = getJSONArray(R.raw.inititem);
                mSeverItems = new ArrayList<UiSeverItem>();
                for (int i = 0; i < mWorkClass.length(); i++) {
                    mSeverItems.add(UiSeverItem.getInstacne(mWorkClass.getJSONObject(i)));
                }

                mClassResult = getJSONArray(R.raw.serveritem);
                mAllWork = new ArrayList<SeverItem>();
                for (int i = 0; i < mClassResult.length(); i++) {
                    mAllWork.add(SeverItem.json2Object(mClassResult.getJSONObject(i)));
                }

            } catch (Exception ee) {

            }
        }
    }

    /**
     * 方法描述 : 初始化搜索列表
     */
    private void initListView() {
        mItem = (ListView) findViewById(R.id.activity_sever_class_right);
        mSeverItemAdapter = new StaticSeverItemAdapter(this, mSeverItems, null, mSearchEdit);
        mItem.setAdapter(mSeverItemAdapter);

        mResult = (ListView) findViewById(R.id.activity_sever_class_list_view);
        mResultAdapter = new NewSeverAdapter(ChooseSeverActivity.this, mResultObject, mSearchEdit);
        mResult.setAdapter(mResultAdapter);
        mResult.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_back:
                toSuicide();
                break;
            // setText("") also triggers onTextChanged, and the static flag is reset so the next
            // search adds the custom entry again.
            case R.id.clearserver:
                mSearchEdit.setText("");
                ly.setVisibility(View.GONE);
                mResult.setVisibility(View.GONE);
                ischeckGrid = false;
                break;
            case R.id.recommend_worker_btn:
                selectWorkerDialog=new HavePayDialog(ChooseSeverActivity.this, new HavePayDialog.HavePayDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.activity_order_after_sale:
                                selectWorkerDialog.dismiss();
                                // The two share buttons differ only in the first argument to
                                // share2weixin; the link carries the stored invite value and the
                                // user's phone number.
                                mApplication.share2weixin(1,"悬赏,我需要"+mSearchEdit.getText()+"，快来抢单赚钱吧","",HttpUnited.getWorkerInvitKey()+"tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber()+"&fro=xsu", R.drawable.xdxiuxiu_logo);
                                break;
                            case R.id.activity_order_complaint:
                                selectWorkerDialog.dismiss();
                                mApplication.share2weixin(0,"悬赏,我需要"+mSearchEdit.getText()+"，快来抢单赚钱吧","",HttpUnited.getWorkerInvitKey()+"tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber()+"&fro=xsu", R.drawable.xdxiuxiu_logo);
                                break;
                            case R.id.activity_order_cancel:
                                selectWorkerDialog.dismiss();
                                break;
                        }
                    }
                });
                selectWorkerDialog.setContent("微信朋友圈", "微信好友");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Resetting the static flag keeps a category choice from carrying over into the next
            // time this screen opens.
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                ischeckGrid = false;
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or whitespace-only text hides the panel, clear button and results; any other text
        // searches and shows them.
        if (s.toString().trim().length() == 0) {
            ly.setVisibility(View.GONE);
            mClear.setVisibility(View.INVISIBLE);
            mResult.setVisibility(View.INVISIBLE);
        } else {
            mClear.setVisibility(View.VISIBLE);
        }
        if (s.toString().trim().length() >= 1) {
            searchKey(s.toString().trim());
            ly.setVisibility(View.VISIBLE);
            mResult.setVisibility(View.VISIBLE);
        }

        // Editing after a category was chosen clears the flag; for example, old "pipe" (4) to
        // "pipes" (5) clears it. The check runs after searchKey, so the custom entry returns only
        // from the next edit.
        if (ischeckGrid && moldstr.length() > 0 && moldstr.length() != s.toString().trim().length()) {
            ischeckGrid = false;
        }

        // Stored untrimmed while compared against the trimmed length above.
        moldstr = s.toString();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 方法描述 : 根据关键字搜索
     */
    private void searchKey(String request) {
        // Each service item with a positive score contributes all of its names: a name containing
        // the request gets 10 and the others inherit the item's score, so request "door" on an
        // item scoring 3 with names "door repair" and "window" gives 10 and 3.
        mResultAdapter.toClear();
        mResultObject.clear();
        for (SeverItem awork : mAllWork) {
            int matchv = awork.getItemObjectMatchV(request);
            if (matchv > 0) {
                for (String item : awork.getmWorkItem()) {
                    ItemAndNum tmp = new ItemAndNum(item, awork.getmWorkId(), awork.getmPricestr(),true);
                    if (item.contains(request)) {
                        tmp.matchv = 10;
                    } else {
                        tmp.matchv = matchv;
                    }
                    mResultObject.add(tmp);
                }
            }
        }
        // Sorting is descending by score, and the sort is stable, so ties keep load order.
        Collections.sort(mResultObject, new SortByMatchV());
        if (!ischeckGrid) {
            //当前没有选择大分类
            boolean found = false;//自己定义的服务名称条目
            // Compares against the untrimmed field text, while the search itself used the trimmed
            // text.
            String keystr = mSearchEdit.getText().toString();
            for (ItemAndNum itme : mResultObject) {
                if (itme.getItem().equals(keystr)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The custom entry uses number "100" and the unknown-price text, which onItemClick
                // passes through unchanged.
                mResultObject.add(0, new ItemAndNum(mSearchEdit.getText().toString(), "100", "参考价格：未知",false));
            }
        }

        // Without a category, one row or none means only the custom entry or a single match, so
        // the share panel replaces the list.
        if(mResultObject.size()<=1&&!ischeckGrid){
            recommendWorkerLy.setVisibility(View.VISIBLE);
            mResult.setVisibility(View.INVISIBLE);
        }else{
            recommendWorkerLy.setVisibility(View.GONE);
            mResult.setVisibility(View.VISIBLE);
        }

        mResultAdapter.setList(mResultObject);
        mResultAdapter.notifyDataSetChanged();
    }

    /**
     * 当选择的一个分割的项目的时候
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Index 0 returns the unknown price for the custom entry, which normally sits there; a
        // real item at index 0 keeps its reference price.
        if (arg2 == 0) {
            Intent intent = new Intent();
            intent.putExtra(FinalNameString.SEVER_KEY, mResultObject.get(arg2).getItem());
            String price = mResultObject.get(arg2).getPrice();
            // A price "50" becomes "参考价格:50" with an ASCII colon, while the unknown-price text
            // with its full-width colon is returned as is.
            intent.putExtra(FinalNameString.SERVER_PRICE, "参考价格：未知".equals(price) ? price : "参考价格:" + price);
            intent.putExtra(FinalNameString.SEVER_NUMBER, mResultObject.get(arg2).getNumber());

            setResult(RESULT_OK, intent);
        } else {
            if (ischeckGrid) {
                Intent intent = new Intent();
                intent.putExtra(FinalNameString.SEVER_KEY, mResultObject.get(arg2).getItem());
                intent.putExtra(FinalNameString.SEVER_NUMBER, mResultObject.get(arg2).getNumber());
                intent.putExtra(FinalNameString.SERVER_PRICE, "参考价格:" + mResultObject.get(arg2).getPrice());
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent();
                // Outside category mode the typed text is appended in parentheses, for example
                // "Door repair(door)".
                intent.putExtra(FinalNameString.SEVER_KEY, mResultObject.get(arg2).getItem() + "(" + mSearchEdit.getText().toString() + ")");
                intent.putExtra(FinalNameString.SEVER_NUMBER, mResultObject.get(arg2).getNumber());
                intent.putExtra(FinalNameString.SERVER_PRICE, "参考价格:" + mResultObject.get(arg2).getPrice());
                setResult(RESULT_OK, intent);
            }

        }

        toSuicide();
    }

    /**
     * 方法描述 : 按照匹配度分值从高到低排序
     */
    public class SortByMatchV implements Comparator<Object> {
        /**
         * Returns -1 when the first score is higher, so 10 before 3; equal scores return 0.
         */
        @Override
        public int compare(Object arg0, Object arg1) {
            ItemAndNum user0 = (ItemAndNum) arg0;
            ItemAndNum user1 = (ItemAndNum) arg1;

            if (user0.matchv > user1.matchv) {
                return -1;
            } else if (user0.matchv == user1.matchv) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * 标签
     */
    public static boolean ischeckGrid = false;

}
