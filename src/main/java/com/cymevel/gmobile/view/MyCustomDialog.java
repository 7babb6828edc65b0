/*
 * Assembles the dialog's layout in code. Builder collects the title, content view, button texts,
 * listeners and cancelability, and create() turns them into a vertical LinearLayout of title,
 * content and button row inside a new MyCustomDialog. The setters only store values, so they may
 * be called in any order before create(). Each create() builds a fresh dialog and fresh views from
 * the stored values, and keeps that dialog's positive button for getPositiveButton().
 */
package com.cymevel.gmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;

/**
 * Prompt dialog with a title, a caller-supplied content view and up to two buttons, built through
 * {@link Builder}. The buttons do not close the dialog by themselves; each listener decides
 * whether to call dismiss().
 */
public class MyCustomDialog extends Dialog {

	public MyCustomDialog(Context context) {
		// Every instance uses the R.style.dialog theme, including the ones the Builder makes.
		super(context, R.style.dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelable = true;
		private Button positiveButton;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Defaults to true, and create() passes it to the dialog's setCancelable.
		 */
		public Builder setCanceleable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * The positive button of the dialog made by the last create(); null before that or when
		 * no positive button was set.
		 */
		public Button getPositiveButton() {
			return positiveButton;
		}

		public MyCustomDialog create() {
			final MyCustomDialog dialog = new MyCustomDialog(context);
			// No window title bar, because titleView inside the layout shows the title instead.
			// Android requires this request before the setContentView call further down.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// This is 10 dp in pixels. At density 2.0 pad is 20 px, and at 1.5 it is 15.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);

			TextView titleView = new TextView(context);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, 0, 0, pad);
			titleView.setText(title);
			// A null title hides the view with GONE, so it takes no space. An empty string still
			// shows an empty padded row.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			layout.addView(titleView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			if (contentView != null) {
				layout.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setPadding(0, pad, 0, 0);
			// The negative button is added first, so with both buttons it sits on the left. Width
			// 0 with weight 1 makes the two buttons share the row equally.
			if (negativeButtonText != null) {
				Button negativeButton = new Button(context);
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With a null listener the button does nothing. Otherwise the listener
						// gets this dialog and BUTTON_NEGATIVE.
						if (negativeButtonClickListener != null)
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
					}
				});
				buttons.addView(negativeButton, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// Reset here so getPositiveButton() does not return an earlier dialog's button when
			// this dialog has no positive button.
			positiveButton = null;
			if (positiveButtonText != null) {
				positiveButton = new Button(context);
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveButtonClickListener != null)
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
					}
				});
				buttons.addView(positiveButton, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// The row is added only when at least one button exists, so a dialog with no buttons
			// has no empty padded strip at the bottom.
			if (buttons.getChildCount() > 0) {
				layout.addView(buttons, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			// With false, the back key does not close the dialog.
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
