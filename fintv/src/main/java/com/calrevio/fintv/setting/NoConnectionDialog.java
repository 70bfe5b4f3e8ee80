package com.calrevio.fintv.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calrevio.fintv.R;

/**
 * Tells that the network can't be reached. Created with true where the screen has nothing to show:
 * closing the dialog then finishes the host activity. With false it only closes.
 */
public class NoConnectionDialog extends DialogFragment {

	public static NoConnectionDialog newInstance(boolean finishActivity) {
		NoConnectionDialog dialog = new NoConnectionDialog();
		Bundle args = new Bundle();
		args.putBoolean("finishActivity", finishActivity);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.no_connection_message);
		builder.setPositiveButton(R.string.weibo_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				close();
			}
		});
		return builder.create();
	}

	/**
	 * Back or a touch outside closes it like OK.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		close();
	}

	private void close() {
		if(getArguments().getBoolean("finishActivity") && getActivity() != null)
			getActivity().finish();
	}
}
