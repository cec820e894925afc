/*
 * Bottom-sheet dialog with one non-cycling wheel listing the craft entries of a WorkBean.
 * intiData, run from onCreate, fills the wheel from the bean's space-separated professions
 * followed by its un-professions, and keeps the current label in content, starting at the first
 * entry. Both the cancel and the confirm text pass content to the listener set through
 * setmCraftDialogOnClickListener; with no listener set, taps do nothing.
 */
package com.obmerel.user.dateView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.bean.WorkBean;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;

import java.util.ArrayList;

public class CraftDialog extends Dialog implements View.OnClickListener {
	
	private View view;
	private TextView cancle;
	private TextView sure;
	private Context mContext;
	/**
	 * Stays null until the setter is called; onClick checks for that before calling it.
	 */
	private CraftDialogOnClickListener mCraftDialogOnClickListener=null;
	private WorkBean mBean;
	private CycleWheelView mType;
	private String content;
	private ArrayList<String> mWorkChild;
	private String mProfessions;
	private String[] mProfession;
	private String mUnProfessions;
	private String[] mUnProfession;
	public CraftDialog(Context context,WorkBean mBean) {
		super(context,R.style.bottomdialogstyle);
		this.mBean=mBean;
		mContext=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		view=LayoutInflater.from(mContext).inflate(R.layout.craft_dialog_item, null);
		setContentView(view);
		cancle=(TextView) view.findViewById(R.id.craft_dialog_text_cancle);
		cancle.setOnClickListener(this);
		 sure=(TextView) view.findViewById(R.id.craft_dialog_text_sure);
		sure.setOnClickListener(this);
		mType=(CycleWheelView) view.findViewById(R.id.craft_type);	
		intiData();
	}
	
	/**
	 * Entries keep their order: all professions first, then un-professions. Splitting on a single
	 * space means two spaces in a row produce an empty label, e.g. "a  b" gives a, an empty entry,
	 * and b.
	 */
	private void intiData() {
		mWorkChild=new  ArrayList<String>();
		mProfessions= mBean.getmProfessions();
		 mProfession = this.mProfessions.split(" ");
		if (mProfession.length>0) {
			for (int i = 0; i <mProfession.length; i++) {
				mWorkChild.add(mProfession[i]);
				{ILog.e("mProfession", mProfession[i]);}
			}
		}
		
		mUnProfessions= mBean.getmUnProfessions();
		// Un-professions are split only when Utils.isEmpty reports the string as not empty, while
		// the professions string is split without such a check.
		if (!Utils.isEmpty(mUnProfessions)) {
			 mUnProfession = this.mUnProfessions.split(" ");
			for (int i = 0; i <mUnProfession.length; i++) {
				mWorkChild.add(mUnProfession[i]);
				{ILog.e("mUnProfession", mUnProfession[i]);}
			}
		}
		
		{ILog.e("mWorkChild", mWorkChild.size()+"");}
		mType.setLabels(mWorkChild);
		 mType.setDivider(Color.parseColor("#ffffff"), 30);
		 mType.setCycleEnable(false);
		 mType
		 .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
		  @Override
		  public void onItemSelected(int position, String label) {
		  content =  label;
			  {ILog.e("content", content  );}

		  }
		 });
		 for (int i = 0; i < mWorkChild.size(); i++) {
			{ILog.e("content", mWorkChild.get(i));}
		}
		 // content is preset to the first label so confirming without scrolling still returns a
		 // value; with an empty list it stays null.
		 if (mWorkChild.size()>0) {
			 content =  mWorkChild.get(0);
		}
		 {ILog.e("content", content  );}

	}
	
	/**
	   * 按钮回调接口
	   * 
	   */
	  public interface CraftDialogOnClickListener {
	   void onClick(View v, String content);
	  }
	
	@Override
	public void onClick(View v) {
		 if (mCraftDialogOnClickListener != null) {
			  mCraftDialogOnClickListener.onClick(v, content);
			 }
	}

	public CraftDialogOnClickListener getmCraftDialogOnClickListener() {
		return mCraftDialogOnClickListener;
	}

	public void setmCraftDialogOnClickListener(
			CraftDialogOnClickListener mCraftDialogOnClickListener) {
		this.mCraftDialogOnClickListener = mCraftDialogOnClickListener;
	}
	

}
