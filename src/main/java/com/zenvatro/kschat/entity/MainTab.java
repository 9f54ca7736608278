/*
 * Fixes the four main tabs and their titles, and lets the screen attach each tab's icon, label,
 * unread badge and fragment to the constant. That state lives in the enum, so it is shared by
 * every user of it for the whole process.
 */
package com.zenvatro.kschat.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatro.kschat.ui.fragment.BaseTabFragment;

public enum MainTab {

	MESSAGE("消息"), 
	CONTACT("通讯录"), 
	WORKER("工作台"), 
	PERSONAL("我的");

	String title;
	ImageView view;// 图片
	BaseTabFragment fragment;
	View unReadView;
	TextView textView;
	int resId;

	MainTab(String title) {
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public BaseTabFragment getFragment() {
		return fragment;
	}

	public void setFragment(BaseTabFragment fragment) {
		this.fragment = fragment;
	}

	public ImageView getView() {
		return view;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public View getUnReadView() {
		return unReadView;
	}

	public void setUnReadView(View unReadView) {
		this.unReadView = unReadView;
	}
	/**
	 * Needs setUnReadView first; any positive count shows the badge, while zero or a negative
	 * count hides it with GONE so it takes no space.
	 */
	public void setUnReadSize( int size){
		if (size>0) {
			unReadView.setVisibility(View.VISIBLE);
		}else{
			unReadView.setVisibility(View.GONE);
		}
	}
	

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public String getTitle() {
		return title;
	}
}
