/*
 * Backs an address-suggestion list in which each row pairs a name from one list with an address
 * from a parallel list. Rows are inflated from item_addr_text and reused through a ViewHolder kept
 * in the row's tag. The row count comes from the name list alone. toClear and setmAddrList change
 * the data, but neither calls notifyDataSetChanged, so the caller has to refresh the list view.
 */
package com.obmerel.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerel.user.R;

import java.util.List;

public class AddrListAdapter extends BaseAdapter {//自动填充地址列表适配器

    private List<String> mNameList;

    private List<String> mAddrList;

    private LayoutInflater mInflater;

    private Context mContext;

    public AddrListAdapter(Context mContext, List<String> nameLIst, List<String> addlist) {
        super();
        this.mContext = mContext;
        mNameList = nameLIst;
        mAddrList = addlist;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {        
        // The count comes from the names only, so every position must be a valid index into
        // mNameList.
        return mNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_addr_text, null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The address index wraps modulo the address list's size. With 5 names and 2 addresses,
        // position 3 gets address 3 % 2 = 1. The address list must not be empty while there are
        // names.
        holder.setText(mNameList.get(position), mAddrList.get(position%mAddrList.size()));
        
        
        return convertView;
    }
    
     public void toClear() {
         // The lists are cleared in place, so the caller's own list objects are emptied too.
         // Nothing happens if either list is null.
         if (mNameList!=null&&mAddrList!=null) {
            mNameList.clear();
            mAddrList.clear();
        }
    }
     /**
      * Both references are replaced without a refresh; call notifyDataSetChanged afterwards.
      */
     public void setmAddrList(List<String> nameList,List<String> addList) {
         this.mNameList=nameList;
         this.mAddrList=addList;
    }

    class ViewHolder{
        private TextView mTxtName;
        private TextView mTxtAddr;
        
        public ViewHolder(View v){
            mTxtName=(TextView) v.findViewById(R.id.item_name_txt);
            mTxtAddr=(TextView) v.findViewById(R.id.item_address_txt);
            // getView reads this tag back when the row is reused.
            v.setTag(this);
        }
        public void setText(String name,String addr){
            mTxtName.setText(name);
            mTxtAddr.setText(addr);
        }
        
        
    }
}
