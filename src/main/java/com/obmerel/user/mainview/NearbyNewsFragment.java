/*
 * Shows a paged list of nearby posts fetched for the current or user-chosen map location, with a
 * toggle between all posts and only the user's own. onCreateView builds the views, adds a loading
 * footer and requests the first page. getNewsData posts the query and appends parsed beans to the
 * shared mNewsData list, and onScrollStateChanged calls it again when the list comes to rest at
 * its end. startIndex, requestSize, mLoading and mRequestSeq are shared between the request and
 * the scroll handler, so startIndex must be reset to 0 before a call that should reload from the
 * top. Clicks open login, posting, profile, sharing or detail screens, passing data through static
 * fields of the target activities.
 */
package com.obmerel.user.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.NearbyNewsAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.left.UserMessageActivity;
import com.obmerel.user.start.LoginActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.CustomRedDotButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NearbyNewsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private BaseActivity context;
    private TextView mTipTextView;
    private CustomRedDotButton mmybutton;
    /**
     * True while only the user's own posts are shown; the scroll handler passes it on so later
     * pages keep the same filter.
     */
    private boolean mismy = false;
    private ListView mListView;
    private TextView notextView;
    /**
     * Static, so the list and adapter are reachable outside this fragment; both are replaced on
     * every onCreateView, and mAdapter is set to null in onDestroy, which is why the response
     * handler checks it before notifying.
     */
    public static List<NearbyNewsBean> mNewsData;
    public static NearbyNewsAdapter mAdapter;
    private View view;
    private CustomProgressDialog mProgressDialog;
    private CustomDialog mCustomDialog;
    /**
     * Paging window sent as startn and numn: startIndex advances by requestSize after each parsed
     * page, so requests go 0, 20, 40 and so on.
     */
    private int startIndex = 0, requestSize = 20;
    private View footerly;
    /**
     * Adapter position of the last visible row, kept by onScroll for onScrollStateChanged.
     */
    private int lastItem;
    /**
     * Set while a request is outstanding so scrolling does not start a second page load.
     */
    private boolean mLoading;
    /**
     * Counter of issued requests; each callback compares its captured value with it so only the
     * newest request updates the data or clears mLoading.
     */
    private int mRequestSeq = 0;

    /**
     * The framework needs a no-argument constructor to recreate the fragment; context is taken
     * again from getActivity() in onCreateView either way.
     */
    public NearbyNewsFragment() {
    }

    public NearbyNewsFragment(BaseActivity context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_nearbynews, container, false);
        initView();
        initList();
        // The footer is added as non-selectable, so it takes no item clicks, and its inner layout
        // is only shown while a later page loads.
        final View footer = inflater.inflate(R.layout.refresh_footer, null);
        footerly = (View) footer.findViewById(R.id.list_load_layout);
        footerly.setVisibility(View.GONE);
        mListView.addFooterView(footer, null, false);
        mListView.setOnScrollListener(this);

        // Reset so the first call clears the list and asks for the first page.
        startIndex = 0;
        getNewsData(false);

        return view;
    }

    private void initView() {
        mTipTextView = (TextView) view.findViewById(R.id.fragment_nearbynews_tip);
        mmybutton = (CustomRedDotButton) view.findViewById(R.id.fragment_nearbynews_selbtn);
        mmybutton.setOnClickListener(this);
        notextView = (TextView) view.findViewById(R.id.fragment_nearbynews_notxt);
        TextView fabu = (TextView) view.findViewById(R.id.fragment_nearbynews_fabu);
        fabu.setOnClickListener(this);
        TextView fabu2 = (TextView) view.findViewById(R.id.fragment_nearbynews_fabu2);
        fabu2.setOnClickListener(this);
        TextView invite = (TextView) view.findViewById(R.id.fragment_nearbynews_invite);
        invite.setOnClickListener(this);

        // Red dot on the filter button: shown when the stored nblogupid contains a dash and
        // differs from entry_nblog_upid, which onClick and onItemClick update when the user views
        // their own posts.
        String entryupid = Utils.getShareString("entry_nblog_upid");
        String nblogupid = Utils.getShareString(FinalNameString.nblogupid);
        if (nblogupid.contains("-") && !entryupid.equals(nblogupid)) {
            mmybutton.setHadNew(true);
        }
    }

    private void initList() {
        mNewsData = new ArrayList<NearbyNewsBean>();
        mListView = (ListView) view.findViewById(R.id.fragment_nearbynews_listview);
        mAdapter = new NearbyNewsAdapter(mNewsData, context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Sends one page request for the current paging window, with ismy limiting it to the user's
     * own posts.
     */
    private void getNewsData(boolean ismy) {
        mLoading = true;

        // Beyond the first page show the loading footer, otherwise start with an empty list
        if ((startIndex + requestSize) > 20) {
            // With startIndex 0 and requestSize 20 the sum is 20, not above 20, so the list is
            // cleared; after one page startIndex is 20, the sum 40 takes this branch and new items
            // are appended.
            footerly.setVisibility(View.VISIBLE);
        } else {
            mNewsData.clear();
            mAdapter.notifyDataSetChanged();
        }

        HttpResParams params = new HttpResParams();
        params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        // A street chosen on the map wins over the device location; the distance per item is still
        // measured from the device location in onSuccess.
        if (!Utils.isEmpty(MapActivity.mUserChooseStreet)) {
            params.put("lon", MapActivity.mUserMoveLon + "");
            params.put("lat", MapActivity.mUserMoveLat + "");
            params.put("addr", MapActivity.mUserChooseStreet);
        } else {
            params.put("lon", MapActivity.userLocationLon + "");
            params.put("lat", MapActivity.userLocationLat + "");
            params.put("addr", MapActivity.userLocationStreet);
        }
        params.put("startn", startIndex + "");
        params.put("numn", requestSize + "");
        params.put("version", Utils.getVersion());
        if (ismy) {
            params.put("ismy", "1");
        }
        // Example: a page request with seq 3 is in flight when the filter is toggled; the new
        // request gets seq 4 and clears the list, so the late seq 3 response is dropped in
        // onSuccess and its onFinish leaves mLoading true for seq 4.
        final int seq = ++mRequestSeq;
        BaseActivity.mHttpUtil.post(HttpUnited.getNearbyNews(), params, new StringHttpResListener() {

            @Override
            public void onStart() {
                if (mProgressDialog == null) {
                    mProgressDialog = new CustomProgressDialog(
                            context);
                }
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
                footerly.setVisibility(View.GONE);
                // Only the latest request may clear the flag; an older one finishing would
                // otherwise let scrolling start a duplicate load.
                if (seq == mRequestSeq) {
                    mLoading = false;
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("onSuccess", content);
                if (seq != mRequestSeq) {
                    return;
                }
                // A body whose first nine characters contain "error" is treated as a server error,
                // and characters 7 to 50 are shown as the message.
                if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                    Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
                } else {
                    JSONArray array;
                    try {
                        array = new JSONArray(content);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NearbyNewsBean news = NearbyNewsBean
                                        .getDataFormJson(
                                                array.getJSONObject(i));
                                if (news != null) {
                                    news.setdistance(MapActivity.userLocationLon, MapActivity.userLocationLat);
                                    mNewsData.add(news);
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        array.length();
                        // Advanced even when the array is empty, so the next scroll asks for the
                        // following window; a parse failure skips this and the same window is
                        // asked for again.
                        startIndex += requestSize;
                    } catch (Exception e) {
                        Utils.showToast("网络异常，请稍后再试");
                    }
                    if (startIndex > 0) {

                    }
                    // The empty-state text replaces the list whenever no items are held, including
                    // after a reset that returned none.
                    if (mNewsData.size() > 0) {
                        notextView.setVisibility(View.INVISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        notextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Filter toggle: requires login, records the current nblogupid as seen, resets paging
            // and reloads from the top with the other filter; the mode is read from the button
            // label, not from mismy.
            case R.id.fragment_nearbynews_selbtn:
                if (!MapActivity.isLanding) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                mmybutton.setHadNew(false);
                String nblogupid = Utils.getShareString(FinalNameString.nblogupid);
                Utils.putShareString("entry_nblog_upid", nblogupid);

                startIndex = 0;
                requestSize = 20;
                if (mmybutton.getText().toString().contains("我的")) {
                    mTipTextView.setText("当前显示为 您的内容");
                    mmybutton.setText("全部");
                    mismy = true;
                    getNewsData(true);
                } else {
                    mTipTextView.setText("装修老板交流互助，二手交易");
                    mmybutton.setText("我的");
                    mismy = false;
                    getNewsData(false);
                }
                break;
            case R.id.fragment_nearbynews_fabu:
            case R.id.fragment_nearbynews_fabu2:
                if (!MapActivity.isLanding) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Posting needs a head image, a name and a sex other than "0" on file; if any is
                // missing a dialog offers profile setup, though its cancel button still opens the
                // post editor.
                if (Utils.getShareString(
                        FinalNameString.HEAD_KEY).length() == 0
                        || Utils.getShareString(
                        FinalNameString.NAME_KEY).length() == 0 || Utils.getShareString(
                        FinalNameString.SEX_KEY).length() == 0 || Utils.getShareString(
                        FinalNameString.SEX_KEY).equals("0")) {

                    mCustomDialog = new CustomDialog(context);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.custom_dialog_cancel:
                                    mCustomDialog.mBuilder.dismiss();
                                    WriteNearbyNewsActivity.isjob = 0;
                                    Intent intent = new Intent(context, WriteNearbyNewsActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.id.custom_dialog_ensure:
                                    mCustomDialog.mBuilder.dismiss();
                                    UserMessageActivity.ismenuentry = false;
                                    startActivity(new Intent(context, UserMessageActivity.class));
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    mCustomDialog.setContentHead("设置昵称、头像、性别", listener, listener);
                    return;
                }
                // Which of the two post buttons was used is passed through the editor's static
                // field, set before it starts.
                if (v.getId() == R.id.fragment_nearbynews_fabu2) {
                    WriteNearbyNewsActivity.isjobfabu2 = true;
                } else {
                    WriteNearbyNewsActivity.isjobfabu2 = false;
                }
                WriteNearbyNewsActivity.isjob = 0;
                Intent intent = new Intent(context, WriteNearbyNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_nearbynews_invite:
                // The share link carries the user's invite code and phone number as query
                // parameters.
                String myinvitcode = Utils.getShareString(FinalNameString.INVIT_KEY);
                MapActivity.mApplication.share2weixin(0,
                        "很好玩的装修老板圈APP", "装修老板交流互助，二手交易APP，推荐老板使用奖15%", HttpUnited.getInivteLinju() + "?tuiid=" + myinvitcode + "&phonen=" + Utils.getPhoneNumber() + "&fro=anaplined",
                        R.drawable.xdxiuxiu_logo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // Position maps straight onto mNewsData since the list has no header views and the footer
        // is not selectable.
        NearbyNewsBean newsBean = mNewsData.get(arg2);
        // Opening one's own post also marks the current nblogupid as seen and clears the red dot.
        if (newsBean.getUuid().equals(Utils.getShareString(FinalNameString.USER_ID_KEY))) {
            String nblogupid = Utils.getShareString(FinalNameString.nblogupid);
            Utils.putShareString("entry_nblog_upid", nblogupid);
            mmybutton.setHadNew(false);
        }
        // The detail screen gets the bean through static fields rather than Intent extras, so they
        // must be set before startActivity.
        NearbyNewsDetailActivity.mNewsBean = newsBean;
        NearbyNewsDetailActivity.openEstEdit = false;
        NearbyNewsDetailActivity.isjob = 0;
        Intent intent = new Intent(context, NearbyNewsDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when idle, not already loading, and the last visible position
        // equals the item count, which is the footer's position. Example: 20 items, first visible
        // 12 and 9 visible gives lastItem 20, so the next page is requested.
        if (!mLoading && lastItem == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getNewsData(mismy);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep the adapter of a destroyed fragment; late
        // responses check it for null.
        mAdapter = null;
    }

}
