package com.cymevel.gmobile.activity;

import android.os.Bundle;

/**
 * 这个页面放网关绑定.
 * 
 */
public class BindGatewayActivity extends BaseActivity{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This activity sets no content view, so it shows an empty window.
		super.onCreate(savedInstanceState);
		
	}
}
