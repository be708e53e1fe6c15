/*
 * Hosts a three-page ViewPager (a list, a header plus list, a list) and keeps it in step with an
 * outside RadioGroup, its buttons array and a title TextView. Page swipes and radio checks both
 * lead into changeCheckStatus. That method moves the pager, checks the matching button and sets
 * the title, and for pages 1 and 2 it also posts message 51 or 91 to the shared Handler. The same
 * Handler is given to every page, so the owner also receives the pages' lists.
 */
package cn.garvotec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.adapter.PageItemAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor") 
public class ContactsContent extends LinearLayout{
	
	private Handler handler;
	private RadioButton[] buttons;
	private RadioGroup contacts_check;
	private Context context;
	private int index;
	
	// viewPager
	private ViewPager mViewPager;
	// item
	private CaterDetailB detailB;
	private CaterDetailC detailC;
	private CaterDetailD detailD;
	// viewPager页面
	private List<View> views;
	// viewPager适配器
	private PageItemAdapter itemAdapter; 
	
	private TextView name;
	

	public ContactsContent(Context context, RadioButton[] buttons,
			RadioGroup contacts_check, Handler handler, TextView name, int index) {
		super(context);
		this.buttons = buttons;
		this.contacts_check = contacts_check;
		this.handler = handler;
		this.context = context;
		this.name = name;
		this.index = index;
		init(context, index);
	}

	private void init(Context context, int index){
		mViewPager = new ViewPager(context);
		addView(mViewPager);
		
		// The pages queue their list messages to the handler while they are being built, during
		// this constructor.
		detailB = new CaterDetailB(context, handler);
		detailC = new CaterDetailC(context, handler);
		detailD = new CaterDetailD(context, handler);
		
		views = new ArrayList<View>();
		views.add(detailB);
		views.add(detailC);
		views.add(detailD);
	
		itemAdapter = new PageItemAdapter(views);
		mViewPager.setAdapter(itemAdapter);
		mViewPager.setOnPageChangeListener(new XonPageChangeListener());
		// The starting page is applied before the RadioGroup listener is registered, so checking
		// the button here does not call back into changeCheckStatus.
		changeCheckStatus(index);
		contacts_check.setOnCheckedChangeListener(listener);
	}
	
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkId) {
			System.out.println("有没有点选" + checkId);
			changeCheckStatus(checkId);
		}
	};
	
	// accepts either a page index or a radio button id
	private void changeCheckStatus(int i){
		// Resource ids start at 0x7f..., so they never clash with indices 0-2. Any other value
		// changes nothing.
		switch (i) {
		// Example: a swipe to page 1 arrives here as 1, then checking buttons[1] fires the
		// listener with R.id.contacts_check_1 and lands in this case again. The repeat stops
		// because that page and that button are already selected.
		case 0:
		case R.id.contacts_check_0:
			mViewPager.setCurrentItem(0);
			buttons[0].setChecked(true);
			name.setText("聊天记录");
			break;
		
		case 1:
		case R.id.contacts_check_1:
			handler.sendEmptyMessage(51);
			mViewPager.setCurrentItem(1);
			buttons[1].setChecked(true);
			name.setText("联系人");
			break;
		
		case 2:
		case R.id.contacts_check_2:
			handler.sendEmptyMessage(91);
			mViewPager.setCurrentItem(2);
			buttons[2].setChecked(true);
			name.setText("新的朋友");
			break;
		
		default:
			break;
		}
		
	}
	
	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			changeCheckStatus(arg0);
		}
	}
	
}
