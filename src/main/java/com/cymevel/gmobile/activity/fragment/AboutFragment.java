/*
 * Shows the about screen, with the version line, a feedback link and a title button that opens the
 * side menu. onCreateView only inflates the layout and keeps its root in _view. onActivityCreated
 * then sets _context and calls initView, which finds every child view through _view and so must
 * run after inflation. The feedback text is wrapped in underline HTML so it reads as a link, and
 * tapping it starts FeedBackActivity.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.FeedBackActivity;
import com.cymevel.gmobile.activity.MyApplication;

public class AboutFragment extends BaseFragment {
	private ImageView mTitleLeftMenuImg;
	private View _view;
	private TextView mVersionTxt, mfeedBackTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent is null, so the layout is not attached here; the fragment host attaches the
		// returned root.
		_view = inflater.inflate(R.layout.about_fragment, null);
		return _view;
	}

	View.OnClickListener titleOnclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_menu:// 左侧按钮菜单按钮
				toggle();
				break;
			}
		}
	};

	private void initView() {
		initTitle();
		mVersionTxt = (TextView) _view.findViewById(R.id.version_txt);
		// The version text is a fixed prefix joined directly to the application's version name,
		// with no separator.
		mVersionTxt.setText("MyE家居"
				+ MyApplication.getMyApplication().getVerName());
		mfeedBackTxt = (TextView) _view.findViewById(R.id.feedback_msg_txt);
		mfeedBackTxt.setText(Html.fromHtml("<u>反馈意见 </u>"));
		mfeedBackTxt.setOnClickListener(mlickListener);

	}

	View.OnClickListener mlickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(AboutFragment.this.getActivity(),
					FeedBackActivity.class);
			startActivity(i);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view
				.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_context = super.getActivity();
		initView();
	}

}
