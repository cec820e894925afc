/*
 * Lets the user pick one of two map clients to navigate to a destination given as latitude and
 * longitude. It reuses the pop_more layout and relabels its two buttons. On a tap it checks,
 * through the activity's isInstallByread, that the target package is present and that both
 * coordinates are positive before launching navigation. The first button builds an intent: URI
 * whose origin comes from MapActivity's static pointJ and pointW fields; the second passes the
 * destination to goToNaviActivity.
 */
package com.obmerel.user.view.uilts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

import java.net.URISyntaxException;

/**
 * 选择地图类型的pop
 *
 */
public class SelectNavigationPop extends PopupWindow implements View.OnClickListener {

    /**
     * Fixed at construction; both values must be strictly greater than zero for either button to
     * launch navigation.
     */
    private double mLat, mLon;//需要去的地方的经纬度

    private View mLayout;//popwindow的布局
    private BaseActivity mContext;//上下文
    private TextView mbaidu;
    private TextView mGaode;


    public SelectNavigationPop(BaseActivity context, double mLat, double mLon) {
        super(context);
        mContext = context;
        this.mLat = mLat;
        this.mLon = mLon;
        mLayout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_more, null);
        mbaidu = (TextView) mLayout
                .findViewById(R.id.pop_more_cancel);
        // The layout ids keep their cancel and complain names but serve here as the two navigation
        // buttons.
        mbaidu.setText("百度导航");
        mbaidu.setOnClickListener(this);
        mGaode = (TextView) mLayout
                .findViewById(R.id.pop_more_complain);
        mGaode.setText("高德导航");
        mGaode.setOnClickListener(this);
        this.setContentView(mLayout);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_more_cancel:

                //在调用百度地图客户端之前先检查客户端是否已经安装
                Intent intent1 = null;
                // Intent.getIntent parses the intent: URI string, including the scheme and package
                // after #Intent; malformed text throws URISyntaxException, which is only printed.
                try {
                    //打开对应路线的地址 传入工人位置
                    intent1 = Intent
                            .getIntent("intent://map/direction?origin="
                                    + "latlng:"
                                    + MapActivity.pointJ
                                    + "," + MapActivity.pointW + "&"
                                    + "destination=latlng:"
                                    + mLat
                                    + ","
                                    + mLon
                                    + "&"
                                    + "src=thirdapp.navi.yourCompanyName.yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    if (mContext
                            .isInstallByread("com.baidu.BaiduMap")) {
                        // A zero or negative coordinate counts as not yet known: for example, lat
                        // 0 shows the toast and closes the popup instead of navigating.
                        if (mLat > 0 && mLon > 0) {
                            mContext.startActivity(intent1); // 启动调用
                            dismiss();
                            ILog.e("GasStation", "百度地图客户端已经安装");
                        } else {
                            Utils.showToast("尚未获取师傅位置");
                            dismiss();
                        }
                    } else {
                        // When the client is absent, the popup stays open after the toast, so the
                        // user can still choose the other client.
                        ILog.e("GasStation", "没有安装百度地图客户端");
                        Utils.showToast(
                                "您未安装百度地图客户端，无法执行导航操作！");
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pop_more_complain:
                if (mContext
                        .isInstallByread("com.autonavi.minimap")) {
                    if (mLat > 0 && mLon > 0) {
                        // Passes a fixed source name, no place name, and the fixed dev and style
                        // values.
                        goToNaviActivity(mContext, "GasStation", null, mLat, mLon, "1", "2");
                        dismiss();
                    } else {
                        Utils.showToast("尚未获取师傅位置");
                        dismiss();
                    }
                } else {
                    Utils.showToast(
                            "您未安装高德地图客户端，无法执行导航操作！");
                }
                break;
            default:
                break;
        }
    }

	/*
	 * 调起高德地图导航
	 * 应用名
	 * 终点名字
	 * 目的地纬度latitude
	 * 目的地经度longitude
	 */

    public void goToNaviActivity(Context context, String sourceApplication,
                                 String poiname, double lat,
                                 double lon, String dev,
                                 String style) {
        StringBuffer stringBuffer =new StringBuffer("androidamap://navi?sourceApplication=")
                .append(sourceApplication);
        if (!TextUtils.isEmpty(poiname))
            stringBuffer.append("&poiname=").append(poiname);

        stringBuffer.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        // setPackage limits resolution to that one app; if it cannot handle the intent,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

}
