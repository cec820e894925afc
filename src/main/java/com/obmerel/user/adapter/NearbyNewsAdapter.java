/*
 * Binds a list of nearby news posts to list rows and handles the like, comment and share actions
 * on each row. getView reuses recycled rows through a ViewHolder kept in the view tag. setData
 * fills every field from the bean at that position, then attaches click listeners that look the
 * bean up again from the position stored in a view tag. Likes go through the static toZanNews,
 * which skips posts already recorded in a locally stored id string and otherwise posts to the
 * server, updating the count and the stored string on an ok reply. Sharing opens a dialog whose
 * buttons build a share link and pass it to the application's share call.
 */
package com.obmerel.user.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.bean.NearbyNewsBean;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.imageLoad.ImageLoadApplication;
import com.obmerel.user.mainview.MapActivity;
import com.obmerel.user.mainview.NearbyNewsDetailActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.CustomProgressDialog;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.util.List;

public class NearbyNewsAdapter extends BaseAdapter {
    /**
     * Row mode flag read by setData and shareNews: 2 switches the comment button labels to the
     * answer wording, and any non-zero value picks the second share title.
     */
    public int isjob=0;

    /**
     * Loads avatars, while imageLoaderApp2 loads the first post picture of each row.
     */
    ImageLoadApplication imageLoaderApp;
    ImageLoadApplication imageLoaderApp2;

    /**
     * Share sheet currently built; cleared when one of its buttons closes it.
     */
    private HavePayDialog selectWorkerDialog;
    /**
     * Held by reference, not copied, so the caller's changes to this list show up here once the
     * adapter is told the data changed.
     */
    private List<NearbyNewsBean> mNewsData;
    private BaseActivity mContext;

    public NearbyNewsAdapter(List<NearbyNewsBean> listdata, BaseActivity context) {
        mNewsData = listdata;
        mContext = context;
        imageLoaderApp = new ImageLoadApplication(context);
        imageLoaderApp2 = new ImageLoadApplication(context);
    }

    @Override
    public int getCount() {
        return mNewsData.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and builds a holder; the holder's constructor stores
        // itself in the view tag, which the else branch reads back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_nearbynews, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every call, so each field and listener must be reset here, since a recycled row
        // still shows the previous item.
        holder.setData(position);
        return convertView;
    }

    class ViewHolder {
        private ImageView mHeadView;
        private TextView mNickName;
        private ImageView mSex;
        private TextView mAddr;
        private TextView mDistance;
        private ImageView mShareView;
        private TextView mEstNum;
        private TextView mZanNum;
        private RelativeLayout mEstLy;
        private RelativeLayout mZanLy;
        public TextView mTime;
        public TextView mTitle;
        public ImageView mImageView;
        public TextView mContent;
        public TextView mIn;

        public ViewHolder(View v) {
            mHeadView = (ImageView) v.findViewById(R.id.item_nearbynews_headicon);
            mNickName = (TextView) v.findViewById(R.id.item_nearbynews_nickname);
            mSex = (ImageView) v.findViewById(R.id.item_nearbynews_sex);
            mAddr = (TextView) v.findViewById(R.id.item_nearbynews_addr);
            mDistance = (TextView) v.findViewById(R.id.item_nearbynews_distance);
            mShareView = (ImageView) v.findViewById(R.id.item_nearbynews_share);
            mEstNum = (TextView) v.findViewById(R.id.item_nearbynews_estnum);
            mZanNum = (TextView) v.findViewById(R.id.item_nearbynews_zan);
            mEstLy = (RelativeLayout) v.findViewById(R.id.item_nearbynews_est_ly);
            mZanLy = (RelativeLayout) v.findViewById(R.id.item_nearbynews_zan_ly);
            mTime = (TextView) v.findViewById(R.id.item_nearbynews_time);
            mTitle = (TextView) v.findViewById(R.id.item_nearbynews_title);
            mImageView = (ImageView)v.findViewById(R.id.item_nearbynews_image);
            mContent = (TextView)v.findViewById(R.id.item_nearbynews_content);
            mIn = (TextView)v.findViewById(R.id.item_nearbynews_more);

            v.setTag(this);
            // The title is hidden once here and setData never shows it again, though it still sets
            // its text.
            mTitle.setVisibility(View.GONE);
        }

        public void setData(int position) {
            NearbyNewsBean bean = mNewsData.get(position);

            // Reset to the default avatar first so a recycled row never keeps the previous
            // poster's picture when this post has no head url.
            mHeadView.setImageResource(R.drawable.timg);
            if (!Utils.isEmpty(bean.getU_head())) {
                imageLoaderApp.downLoadImage(mHeadView, bean.getU_head(), R.drawable.timg);
            }

            mNickName.setText(bean.getU_nickname());
            // "1" and "2" pick the two icons; any other value uses INVISIBLE, which keeps the
            // icon's space instead of collapsing it.
            if (bean.getU_sex().equals("1")) {
                mSex.setImageResource(R.drawable.nan);
                mSex.setVisibility(View.VISIBLE);
            } else if (bean.getU_sex().equals("2")) {
                mSex.setImageResource(R.drawable.nv);
                mSex.setVisibility(View.VISIBLE);
            } else {
                mSex.setVisibility(View.INVISIBLE);
            }

            mAddr.setText(bean.getAddr());
            // Distance is measured from the user location held in MapActivity's static fields, so
            // it reflects whatever location was last stored there.
            mDistance.setText(Utils.computeNearbyDistance(MapActivity.userLocationLon,
                    MapActivity.userLocationLat, bean.lon, bean.lat));
            mTime.setText(Utils.getDateNoSecAndYear(bean.getmTime()));
            mTitle.setText(bean.getmTitle());
            // With no picture, hide the image and drop its bitmap so the recycled view holds
            // nothing.
            if(Utils.isEmpty(bean.getmPicUrl())){
                mImageView.setVisibility(View.GONE);
                mImageView.setImageBitmap(null);
            } else {
                try {
                    // Picture urls are separated by semicolons and only the first is loaded, e.g.
                    // "a.jpg;b.jpg" loads a.jpg; any exception here is swallowed.
                    String[] picurlarr = bean.getmPicUrl().split(";");
                    mImageView.setImageResource(R.drawable.shifu_top_gongzhong_bg);
                    imageLoaderApp2.downLoadNetImage(mImageView, picurlarr[0], "", R.drawable.shifu_top_gongzhong_bg);
                    mImageView.setVisibility(View.VISIBLE);
                }catch(Exception ee){}
            }

            mContent.setText(Utils.getsaferightsubstr(bean.getmContent(), 0, 100));
            // The more marker shows when the shown text is shorter than the full content, or when
            // the post has a picture; a post shown whole with no picture url hides it.
            if(mContent.getText().length()==bean.getmContent().length()){
                if(Utils.isEmpty(bean.getmPicUrl())){
                    mIn.setVisibility(View.GONE);
                } else {
                    mIn.setVisibility(View.VISIBLE);
                }
            } else {
                mIn.setVisibility(View.VISIBLE);
            }

            // A positive count is added in brackets, e.g. 3 gives the label followed by (3); isjob
            // 2 uses the answer wording.
            if(bean.estnum>0) {
                mEstNum.setText(isjob == 2 ? "回答(" + bean.estnum + ")" : "评论(" + bean.estnum + ")");
            }else{
                mEstNum.setText(isjob == 2 ? "回答" : "评论");
            }
            // Zero or a negative count shows the like label instead of a number.
            if(bean.zannum>0) {
                mZanNum.setText(""+bean.zannum);
            }else{
                mZanNum.setText("点赞");
            }

            // Each listener is recreated on every bind and reads the position back from a view
            // tag, so it acts on the row's current item.
            mShareView.setTag(position);
            mShareView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        // The position comes from the comment layout's tag, which this same bind
                        // sets to the same position; exceptions are swallowed.
                        Integer pos = (Integer) mEstLy.getTag();
                        final NearbyNewsBean newsBean = mNewsData.get(pos);

                        shareNews(newsBean);
                    }catch(Exception e){
                    }
                }
            });

            mEstLy.setTag(position);
            mEstLy.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        Integer pos = (Integer) mEstLy.getTag();
                        final NearbyNewsBean newsBean = mNewsData.get(pos);

                        // The detail screen receives the post and the open-editor flag through
                        // static fields, so both must be set before startActivity.
                        NearbyNewsDetailActivity.mNewsBean = newsBean;
                        NearbyNewsDetailActivity.openEstEdit = true;

                        Intent intent = new Intent(mContext, NearbyNewsDetailActivity.class);
                        mContext.startActivity(intent);
                    }catch(Exception e){
                    }
                }
            });

            mZanLy.setTag(position);
            // The bean is also kept on the like count view under a keyed tag, so toZanNews can
            // check that the view still shows this post when the reply arrives.
            mZanNum.setTag(R.id.item_nearbynews_zan, bean);
            mZanLy.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        Integer pos = (Integer) mZanLy.getTag();
                        final NearbyNewsBean newsBean = mNewsData.get(pos);

                        toZanNews(newsBean, mZanNum);
                    }catch(Exception e){
                    }
                }
            });
        }
    }

    /**
     * Public and static, so any TextView can be passed; one that carries no keyed bean tag is
     * always updated on success.
     */
    public static void toZanNews(final NearbyNewsBean newsBean,final TextView zanTextView) {
        // liked news ids are remembered locally as "news<id>," entries
        String zanidstr = Utils.getShareStringConfig("zanidstr");
        // With the stored string "news7,news3,", post 3 is found and only a toast is shown, while
        // post 12 goes on to the request.
        if(zanidstr.contains("news"+newsBean.newsid+",")){
            Utils.showToast("已点赞");
            return;
        }

        HttpResParams p = new HttpResParams();
        p.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        p.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        p.put("newsid", ""+newsBean.newsid);
        // The request carries the stored user id, token and post id; the callbacks run later,
        // possibly after the row has been rebound.
        BaseActivity.mHttpUtil.post(HttpUnited.getZanNews(), p, new StringHttpResListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                ILog.d("onFinish", "onFinish");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ILog.d("onFailure", content);
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("onSuccess", content);

                // Success means the first characters of the reply contain ok; otherwise part of
                // the reply past its start is shown in the failure toast.
                if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
                    newsBean.zannum++;
                    String zanidstr = Utils.getShareStringConfig("zanidstr");
                    // The new id goes in front, so liking post 12 turns "news7," into
                    // "news12,news7,"; the older entries are cut to their first 300 characters.
                    zanidstr="news"+newsBean.newsid + "," + Utils.getsafesubstr(zanidstr, 0, 300);
                    Utils.putShareStringConfig("zanidstr", zanidstr);

                    Object boundBean = zanTextView.getTag(R.id.item_nearbynews_zan);
                    // Only update the text when the view still carries this bean, or no bean, so a
                    // recycled row never shows another post's count.
                    if (boundBean == null || boundBean == newsBean) {
                        zanTextView.setText(""+newsBean.zannum);
                    }
                } else {
                    Utils.showLongToast("失败，" + Utils.getsafesubstr(content, 7, 50));
                }
            }
        });
    }

    public void shareNews(final NearbyNewsBean newsBean){
        // Its listener captures newsBean, so each share gets a fresh dialog bound to the current
        // item; a sheet closed with Back did not clear the field.
        selectWorkerDialog = null;
        if(selectWorkerDialog==null){
            selectWorkerDialog = new HavePayDialog(mContext,
                new HavePayDialog.HavePayDialogOnClickListener(){
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.activity_order_after_sale:
                            case R.id.activity_order_complaint:
                                selectWorkerDialog.dismiss();
                                selectWorkerDialog = null;

                                // The link carries the encoded post id and the user's invite key
                                // as query parameters.
                                final String swurl = HttpUnited.getShareNewsUrl()
                                    +"?fro=sarnew"
                                    +"&id="+Utils.encUUUToStr(""+newsBean.newsid)
                                    +"&tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY);
                                String scont = Utils.getsafesubstr(newsBean.getmContent(), 0, 100);
                                int isfavfriend = 0;
                                // The after-sale button sends isfavfriend 1 with empty text; the
                                // complaint button sends 0 with the post's opening text.
                                if(v.getId()==R.id.activity_order_after_sale){
                                    scont = "";
                                    isfavfriend = 1;
                                }

                                // The title depends on isjob: 0 picks the first title, any other
                                // value the second.
                                MapActivity.mApplication.share2weixin(isfavfriend, (isjob==0?"小钉修修老板圈":"小钉修修维修问答"), scont, swurl, R.drawable.xdxiuxiu_logo);
                                break;
                            // Cancel only closes the sheet and clears the field.
                            case R.id.activity_order_cancel:
                                selectWorkerDialog.dismiss();
                                selectWorkerDialog = null;
                                break;
                            default:
                            break;
                        }
                    }
        });

        // Sets the labels of the two share options.
        selectWorkerDialog.setContent("微信朋友圈", "微信好友");
        }
    }
    protected CustomProgressDialog mProgressDialog;
}
