/*
 * Shows complaint reasons as rows of text. The parallel boolean array marks which rows are chosen:
 * a chosen row gets orange text and a visible check image, and the others get dark text and no
 * image. The divider is hidden on the last row. Both arrays are held by reference, so a caller can
 * change mChoose entries and call notifyDataSetChanged to repaint the rows.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.user.R;

public class ComplaintAdapter extends BaseAdapter {

    private String[] mStrings;
    
    private boolean[] mChoose;
    
    private LayoutInflater mInflater;

    private Context mContext;

    public ComplaintAdapter(Context context, String[] items,boolean[] item) {
        super();
        mContext = context;
        mStrings = items;
        mChoose = item;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The count follows mStrings, so mChoose must be at least as long or getView will go out
        // of bounds.
        return mStrings.length;
    }

    @Override
    public Object getItem(int position) {
        return mStrings[position];
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_complainy, null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setDate(mStrings[position],mChoose[position]);
        // The last row's divider is made INVISIBLE rather than GONE, so the row keeps the same
        // height as the others.
        holder.mLine.setVisibility(position==mStrings.length-1?View.INVISIBLE:View.VISIBLE);
        
        return convertView;
    }
    

    public class ViewHolder{
        public TextView mTxt;
        public ImageView mImage;
        public View mLine;
        
        public ViewHolder(View view){
            mTxt=(TextView) view.findViewById(R.id.item_complaint_txt);
            mImage=(ImageView) view.findViewById(R.id.item_complaint_true);
            mLine=view.findViewById(R.id.item_complaint_line);
            // getView reads this tag back when the view is recycled.
            view.setTag(this);
        }
        
        /**
         * Both branches set the text colour and the image visibility, so a recycled row never
         * keeps the look of the row it showed before.
         */
        public void setDate(String string,boolean is){
            mTxt.setText(string);
            if (is) {
                mTxt.setTextColor(0xFFFF7F2A);
                mImage.setVisibility(View.VISIBLE);
            }else{
                mTxt.setTextColor(0xFF252525);
                mImage.setVisibility(View.INVISIBLE);
            }
        }
        
        
    }
}
