/*
 * Base class for screens hosted by MainFragmentActivity. It stores the host activity as _context
 * in onActivityCreated and passes menu toggling and the progress dialog on to that activity.
 * Toasts and progress changes are posted through a Handler, so they run later on that handler's
 * thread, not inside the caller. It also runs a tips dialog that steps through the array from
 * getTips(), and newInstance builds the subclass that matches a left-menu tag. onPause and onStop
 * both stop the progress dialog when the screen goes away.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MainFragmentActivity;
import com.cymevel.gmobile.common.component.CustomDialog;
import com.cymevel.gmobile.common.constant.TipMessage;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    public Context _context;
    public FragmentManager mFragmentManager;
    public FragmentTransaction mFragmentTransaction;
    /**
     * Copied once, when the class is initialized; later changes to
     * MainFragmentActivity.curFragmentTag do not show up here.
     */
    public static String curFragmentTag = MainFragmentActivity.curFragmentTag;
    public CustomDialog tips_dialog;
    protected TipMessage.TipMessages currentTip;
    private TipMessage.TipMessages[] enabledtips;

    /**
     * A Handler built with no looper argument is bound to the thread that creates the fragment.
     */
    private Handler handler = new Handler();

    public BaseFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _context = super.getActivity();
    }

    /**
     * The cast requires the host to be a MainFragmentActivity.
     */
    public void toggle() {
        ((MainFragmentActivity) getActivity()).toggle();
    }

    public void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final int rid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_context,
                        _context.getResources().getString(rid), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    public void startProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // _context is null until onActivityCreated, and this check skips the call in that
                // case.
                if (_context != null)
                    ((MainFragmentActivity) _context).startProgressDialog();
            }
        });
    }

    public void stopProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (_context != null)
                    ((MainFragmentActivity) _context).stopProgressDialog();
            }
        });
    }

    // =========tips management
    // =================================================================
    protected TipMessage.TipMessages[] getTips() {
        // Returns null by default. A subclass that leaves the Next button enabled must override
        // this, because the Next handler loops over the returned array.
        return null;
    }

    public void TipsDialog(String strMsg, boolean enabled_next) {
        tips_dialog = new CustomDialog(_context, R.style.dialog,
                R.layout.dialog_tips_layout);
        tips_dialog.show();

        TextView txt_content = (TextView) tips_dialog
                .findViewById(R.id.txt_content);
        txt_content.setText(strMsg);

        Button btn_close = (Button) tips_dialog.findViewById(R.id.tips_btn_close);
        Button btn_next = (Button) tips_dialog.findViewById(R.id.tips_btn_next);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) tips_dialog.findViewById(R.id.tips_chk);
                // A ticked checkbox disables currentTip through TipMessage.disableTip before the
                // dialog closes.
                if (chk.isChecked())
                    TipMessage.disableTip(_context, currentTip);

                tips_dialog.dismiss();

            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds currentTip's index i, disables it if ticked, then shows tip i+1 and makes
                // it current. For example, with tips [A,B,C] and B current (i=1), C is shown and,
                // since i+1=2 equals length-1, Next is greyed out. If currentTip is not in the
                // array, nothing changes.
                TipMessage.TipMessages[] tips = getTips();
                enabledtips = tips;
                CheckBox chk = (CheckBox) tips_dialog.findViewById(R.id.tips_chk);

                for (int i = 0; i < tips.length; i++) {
                    if (currentTip == enabledtips[i]) {
                        if (chk.isChecked()) {
                            TipMessage.disableTip(_context, currentTip);
                            chk.isChecked();
                        }

                        if (i < enabledtips.length - 1) {
                            TextView txt_content = (TextView) tips_dialog
                                    .findViewById(R.id.txt_content);
                            txt_content.setText(TipMessage
                                    .getTipMessage(enabledtips[i + 1]));
                            chk.setChecked(false);
                            currentTip = enabledtips[i + 1];
                        }

                        if (i + 1 == enabledtips.length - 1) {
                            tipsDialogDisbledNext();
                        }
                        break;
                    }
                }

            }
        });

        // Passing false greys out Next at once, for a dialog that has only one message.
        if (enabled_next == false)
            tipsDialogDisbledNext();
    }

    private void tipsDialogDisbledNext() {
        Button btn_next = (Button) tips_dialog.findViewById(R.id.tips_btn_next);
        btn_next.setEnabled(false);
        btn_next.setTextColor(Color.DKGRAY);
    }

    @Override
    public void onPause() {
        Log.i("onPause", "stopProgressDialog");
        // The stop is posted, so it runs after onPause has returned.
        stopProgressDialog();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("onStop", "stopProgressDialog");
        stopProgressDialog();
        super.onStop();
    }

    /**
     * Matches the tag against the left-menu string resources and returns a new fragment of the
     * matching type. A tag that matches none of them, or a null tag, returns null.
     */
    public static BaseFragment newInstance(Context context, String tag) {
        BaseFragment baseFragment = null;
        if (TextUtils.equals(tag, context.getString(R.string.left_menu_account))) {
            baseFragment = new AccountFragment();

        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_devices))) {
            baseFragment = new SmartUpFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_camera))) {
            baseFragment = new IpCameraFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_room))) {
            baseFragment = new RoomFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_scene))) {
            baseFragment = new SceneFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_setting))) {
            baseFragment = new SettingsFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_hotel_setting))) {
            baseFragment = new HotelManagerFragment();
        } else if (TextUtils.equals(tag,
                context.getString(R.string.left_menu_about))) {
            baseFragment = new AboutFragment();
        }

        return baseFragment;
    }

}
