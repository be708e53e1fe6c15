/*
 * Confirm dialog built in steps: the setters only store the title, the message, and two button
 * texts with their listeners, and show builds a new Dialog from the myalertiphone layout with them
 * on each call.
 */
package cn.garvotec.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garvotec.R;

/**
 * 确认对话框：标题、内容和两个按钮
 */
public class DD {
	private Context context;
	private String title, message, positiveText, negativeText;
	private View.OnClickListener positiveListener, negativeListener;

	public DD(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	/**
	 * Call the setters first; anything unset is applied as null, and the buttons don't dismiss the
	 * dialog by themselves, so a listener that should close it must dismiss the returned Dialog.
	 */
	public Dialog show() {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.myalertiphone);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_content)).setText(message);
		Button positive = (Button) dialog.findViewById(R.id.positive);
		positive.setText(positiveText);
		positive.setOnClickListener(positiveListener);
		Button negative = (Button) dialog.findViewById(R.id.Negative);
		negative.setText(negativeText);
		negative.setOnClickListener(negativeListener);
		dialog.show();
		return dialog;
	}
}
