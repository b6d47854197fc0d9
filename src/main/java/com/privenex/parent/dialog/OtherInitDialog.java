/*
 * Inflates a fixed layout into a dialog with the back_dialog style. It has no buttons, listeners
 * or text setters, so callers only show and dismiss it.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.privenex.parent.R;

public class OtherInitDialog extends Dialog{

	private Context context;
	public OtherInitDialog(Context context) {
		super(context, R.style.back_dialog);

		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_other_init, null);

		setContentView(view);
	}
}
