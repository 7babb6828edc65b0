/*
 * Compound view that shows either a status image or a progress bar, swapping them to signal
 * whether a refresh is running. Construction inflates the layout into this view and shows the
 * default image. startRefresh hides the image and shows the progress bar, and stopRefresh reverses
 * that. The before and after resource fields let callers choose which image shows before a refresh
 * and after it ends, with 0 meaning no after image has been set.
 */
package com.cymevel.gmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cymevel.gmobile.R;

public class MyRefreshView extends LinearLayout {
	
	private View view;
	private ImageView refreshImg;
	private ProgressBar mProgressBar;
	
	/**
	 * Only the start and stop methods change this flag; it is not derived from the child views'
	 * visibility.
	 */
	private boolean isRefreshing = false;
	
	private int DEFAULT_REFRESH_RES = R.drawable.ptz_default_set;
	private int REFRESH_BEFOR_RES = 0;
	private int REFRESH_AFTER_RES = 0;

	public MyRefreshView(Context context) {
		super(context);
		initLayoutInflater();
	}

	public MyRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutInflater();
	}
	
	@SuppressLint("NewApi")
	public MyRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayoutInflater();
	}
	
	private void initLayoutInflater() {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children to this LinearLayout, so the
		// returned view is this view and initView's lookups search its children.
		view = layoutInflater.inflate(R.layout.refres_view, this);
		initView();
	}
	
	private void initView() {
		refreshImg = (ImageView) view.findViewById(R.id.my_refresh_img);
		mProgressBar = (ProgressBar) view.findViewById(R.id.my_refrehs_progress_bar);
		refreshImg.setImageResource(DEFAULT_REFRESH_RES);
	}
	
	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	public void startRefresh() {
		isRefreshing = true;
		refreshImg.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void startRefresh(int resId) {
		isRefreshing = true;
		refreshImg.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void stopRefresh() {
		isRefreshing = false;
		// Zero means setAfterBg has not supplied a resource, so the image keeps whatever it last
		// showed.
		if(REFRESH_AFTER_RES != 0) {
			refreshImg.setImageResource(REFRESH_AFTER_RES);
		}
		refreshImg.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	public void setBeforeBg(int resId) {
		REFRESH_BEFOR_RES = resId;
		refreshImg.setImageResource(REFRESH_BEFOR_RES);
	}
	
	public void setAfterBg(int resId) {
		REFRESH_AFTER_RES = resId;
	}
	
	/**
	 * Unlike the no-argument stop, this always applies the given image and stores it, so a later
	 * stopRefresh() shows the same image.
	 */
	public void stopRefresh(int resId) {
		isRefreshing = false;
		
		REFRESH_AFTER_RES = resId;
		refreshImg.setImageResource(REFRESH_AFTER_RES);
		refreshImg.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
}
