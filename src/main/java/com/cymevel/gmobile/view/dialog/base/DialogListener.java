/*
 * Callback through which dialogs pass results, with or without a bundle.
 */
package com.cymevel.gmobile.view.dialog.base;

import android.os.Bundle;

public interface DialogListener {
	public void refreshUI(Bundle bundle);
	public void refreshUI();
}
