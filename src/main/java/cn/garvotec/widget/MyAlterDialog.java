/*
 * Shows a new loading dialog from the load_dialog layout on each call and returns it so the caller
 * can dismiss it.
 */
package cn.garvotec.widget;

import android.app.Dialog;
import android.content.Context;

import cn.garvotec.R;

/**
 * 加载中的对话框
 */
public class MyAlterDialog {
	private Context context;

	public MyAlterDialog(Context context) {
		this.context = context;
	}

	public Dialog show() {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.load_dialog);
		dialog.show();
		return dialog;
	}
}
