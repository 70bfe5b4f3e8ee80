/*
 * Callback contract for a dialog's outcome: completion with values, error, or cancel.
 */
package com.calrevio.fintv.share.linkedin;

import android.os.Bundle;

public interface LinkedinDialogListener {

	public void onComplete(Bundle values);

	public void onError();

	public void onCancel();
}
