/*
 * Shows chosen people as name chips that wrap across rows, followed by a hand-drawn blinking
 * cursor, and removes the last person when the delete key is pressed. The public setUsers fills
 * usersData from parallel lists and rebuilds the rows. Each row is mHeight tall, taken from the
 * first setLayoutParams call, so a height must be set before users are. A static field tracks the
 * focused instance. onTouchUp shows the keyboard and, 500 ms later, starts a thread running run,
 * which posts SHOW and HIDE while isFocuse and isKeyBoardShow hold. onLayout flips isKeyBoardShow.
 */
package com.quaralia.mobileframe.view.commonview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;

public class EpointEditTextView extends LinearLayout implements Runnable,
		View.OnKeyListener {

	int currentState;
	public LinearLayout cursorLayout;
	TextView cursorView;
	Context context;
	float density;
	private int mHeight;

	int SHOW = 0, HIDE = 1, START = 2;

	int textSize = 13;
	/**
	 * cursorWidth and CursorHeight are read once in init, so later setter calls do not resize the
	 * existing cursor.
	 */
	int cursorWidth = 2;
	int CursorHeight = 30;

	InputMethodManager imm;// 输入键盘
	/**
	 * Shared by all instances: the one that currently has focus, or null.
	 */
	static EpointEditTextView currEditTextView;

	/**
	 * Kept in the same order as guidList, nameList and dpList; onKey removes the last entry of all
	 * four together.
	 */
	ArrayList<EpointEditInfo> usersData;
	boolean isActive = false;

	public boolean isKeyBoardShow = false;
	public boolean isFocuse = false;
	/**
	 * Set by deletes so that the layout pass they cause is not counted as a keyboard change in
	 * onLayout.
	 */
	private boolean isDelUser = false;
	private ArrayList<String> guidList;
	private ArrayList<String> nameList;
	private ArrayList<String> dpList;

	/**
	 * Runs on the thread that built the view; msg.obj carries the target view, and START launches
	 * a fresh blink thread on it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			EpointEditTextView editTextView = (EpointEditTextView) msg.obj;
			if (msg.what == SHOW) {
				editTextView.cursorLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == HIDE) {
				editTextView.cursorLayout.setVisibility(View.INVISIBLE);

			} else if (msg.what == START) {
				new Thread(editTextView).start();
			}
		}
	};

	public EpointEditTextView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		init();
	}

	public EpointEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		init();
	}

	public EpointEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(VERTICAL);
		init();
	}

	/**
	 * context must be an Activity because of the cast; the cursor is built once here and
	 * re-attached on every rebuild.
	 */
	private void init() {

		isActive = true;
		setOnKeyListener(this);
		usersData = new ArrayList<EpointEditInfo>();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		setFocusable(true);
		setFocusableInTouchMode(true);
		currEditTextView = null;

		cursorLayout = new LinearLayout(context);
		cursorView = new TextView(context);
		cursorLayout.setPadding(cursorWidth, 0, cursorWidth, 0);
		cursorView.setLayoutParams(new LinearLayout.LayoutParams(getCursorWidth(), getCursorHeight()));
		cursorView.setBackgroundColor(Color.BLUE);
		cursorLayout.setVisibility(View.INVISIBLE);
		cursorLayout.addView(cursorView);
	}

	/**
	 * 设置图标和人员名称
	 * 
	 * @param names
	 * @param guids
	 * @param dpList
	 */
	public void setUsers(ArrayList<String> names, ArrayList<String> guids, ArrayList<String> dpList) {
		// The caller's lists are kept rather than copied, so deletes here shrink them too; guids
		// needs at least as many entries as names, and obj records each person's index.
		usersData.clear();
		this.guidList = guids;
		this.nameList = names;
		this.dpList = dpList;
		for (int i = 0; i < names.size(); i++) {
			EpointEditInfo info = new EpointEditInfo();
			info.name = names.get(i);
			info.id = guids.get(i);
			info.obj = i;
			usersData.add(info);
		}
		setUsers(usersData);
	}

	private void setUsers(ArrayList<EpointEditInfo> list) {
		// The last row holds the cursor; emptying it detaches cursorLayout so it can join a new
		// row, since a view may have only one parent.
		if (getChildCount() >= 1) {
			LinearLayout removeLayout = (LinearLayout) getChildAt(getChildCount() - 1);
			removeLayout.removeAllViews();
		}
		removeAllViews();
		// Each call starts again from one row's height; the rows below add to it.
		getLayoutParams().height = mHeight;
		Log.i("robin", "getmWidth()=" + getmWidth());

		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER_VERTICAL);
		int lineWidth = 0, lineCount = 0;
		addView(line);
		for (int i = 0; i < usersData.size(); i++) {
			EpointEditInfo info = usersData.get(i);
			LinearLayout layout = new LinearLayout(context);

			TextView textView = new TextView(context);
			textView.setText(info.name);
			textView.setBackgroundResource(R.drawable.img_username_bg);
			textView.setTextSize(textSize);
			textView.setSingleLine(true);
			layout.setPadding(5, 3, 5, 3);

			TextPaint paint = textView.getPaint();

			layout.addView(textView);

			float len = paint.measureText(info.name);
			// Adds the text width plus ten times the chip's place in the row: chips of 40 and 60
			// pixels give 0+40+10 = 50, then 50+60+20 = 130.
			lineWidth = (int) (lineWidth + len + ++lineCount * 10);
			Log.i("robin", "lineCount=" + lineCount + "lineWidth=" + lineWidth + "w=" + (getmWidth() - 62 * density));
			// wrap to a new line when the current one is full
			if (lineWidth > getmWidth() - 62 * density) {
				// Each wrap adds one row height, and the chip that overflowed opens the new row as
				// its first chip, with width len plus 10.
				getLayoutParams().height += mHeight;
				line = new LinearLayout(context);
				line.setGravity(Gravity.CENTER_VERTICAL);

				lineCount = 1;
				lineWidth = 0;
				lineWidth = (int) (lineWidth + len + 10);
				line.addView(layout);
				addView(line);
			} else {
				line.addView(layout);
			}

		}
		if (usersData.size() == 0) {
			getLayoutParams().height = mHeight;
		}
		line.addView(cursorLayout);

	}

	/**
	 * Tapping the view that already has focus does nothing. Otherwise this view takes focus, and
	 * the keyboard is requested unless the previous view had it showing. The old view's flags are
	 * cleared so its blink loop stops.
	 */
	public void onTouchUp(View v) {
		Log.i("robin", "onClick id=" + this.getId());
		if (currEditTextView == v) {
			return;
		}

		currentState = SHOW;

		if (currEditTextView == null) {
			isFocuse = true;
			requestFocus();
			imm.showSoftInput(this, 0);
			currEditTextView = this;

			Message msg = new Message();
			msg.obj = this;
			msg.what = START;
			handler.sendMessageDelayed(msg, 500);
		} else {
			requestFocus();
			if (!currEditTextView.isKeyBoardShow) {
				imm.showSoftInput(this, 0);
				isFocuse = true;
			} else {
				isFocuse = true;
				isKeyBoardShow = true;
			}
			currEditTextView.isFocuse = false;
			currEditTextView.isKeyBoardShow = false;
			currEditTextView = this;

			Message msg = new Message();
			msg.obj = this;
			msg.what = START;
			handler.sendMessageDelayed(msg, 500);
		}
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public int getCursorWidth() {
		return cursorWidth;
	}

	public void setCursorWidth(int cursorWidth) {
		this.cursorWidth = cursorWidth;
	}

	public int getCursorHeight() {
		// Stored in dp and scaled here: 30 at density 2.0 gives 60 pixels.
		return (int) (CursorHeight * density);
	}

	public void setCursorHeight(int cursorHeight) {
		CursorHeight = cursorHeight;
	}

	/**
	 * A MATCH_PARENT view uses its measured width; otherwise the width set in the layout params is
	 * returned as it is.
	 */
	private int getmWidth() {
		int width;
		if (getLayoutParams().width == LayoutParams.MATCH_PARENT) {
			Log.i("robin", "getWidth()=" + getWidth());
			// Before the first layout the width is still 0, so the screen's width stands in.
			width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		} else {
			width = getLayoutParams().width;
		}
		return width;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	/**
	 * Treats layout passes while focused as keyboard changes: the first marks the keyboard shown,
	 * and the next releases focus and the shared field, which ends the blink loop. The pass right
	 * after a delete is skipped once.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isDelUser) {
			isDelUser = false;
			return;
		}
		Log.i("robin", "onLayout   isFocused=" + isFocuse + "id=" + this.getId());
		if (!isFocuse)
			return;
		if (isKeyBoardShow == true) {
			currEditTextView = null;
			isKeyBoardShow = false;
			isFocuse = false;
		} else {
			isKeyBoardShow = true;
		}
	}

	@Override
	public void run() {
		Log.i("robin", "run id=" + this.getId() + "___isFocuse=" + isFocuse + "isKeyBoardShow="
				+ isKeyBoardShow);
		// blink the cursor while focused and the keyboard is shown
		while (isFocuse && isKeyBoardShow) {
			// Flips between SHOW and HIDE, so the cursor is on for 500 ms and then off for 500 ms.
			if (currentState == HIDE) {
				currentState = SHOW;
			} else {
				currentState = HIDE;
			}
			Message msg = new Message();
			msg.obj = this;
			msg.what = currentState;
			handler.sendMessage(msg);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		Message msg = new Message();
		msg.obj = this;
		msg.what = HIDE;
		handler.sendMessage(msg);
	}

	/**
	 * The first height given becomes the row height: params with height 40 make each row 40 pixels
	 * and the view 80 after one wrap; later calls leave mHeight alone once it is nonzero.
	 */
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (mHeight == 0) {
			mHeight = params.height;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is closing: clearing the flags ends the blink thread, and the shared field
		// lets go of this view.
		isFocuse = false;
		isKeyBoardShow = false;
		if (currEditTextView == this)
			currEditTextView = null;
	}

	/**
	 * Acts when the delete key is released: the last chip's view is removed, then the last entry
	 * of each list. Returning false lets the event continue.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.i("robin", "onKey v.id=" + v.getId());
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				delUserView(v);
				if (usersData.size() > 0) {
					usersData.remove(usersData.size() - 1);
					guidList.remove(guidList.size() - 1);
					nameList.remove(nameList.size() - 1);
					dpList.remove(dpList.size() - 1);
				}
			}
		}
		return false;
	}

	/**
	 * The cursor is the last child of the last row, so the child before it is the last chip. A row
	 * left holding only the cursor is dropped and the height shrinks by one row. The cursor then
	 * moves up a row, or into this view if no row remains.
	 */
	private void delUserView(View v) {

		isDelUser = true;

		LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
		// Reached once every row is gone and the cursor sits directly in this view, so nothing is
		// left to delete.
		if (layout == cursorLayout)
			return;

		if (getChildCount() > 0) {
			LinearLayout lineLayout = (LinearLayout) getChildAt(getChildCount() - 1);
			if (lineLayout.getChildCount() > 1) {
				lineLayout.removeViewAt(lineLayout.getChildCount() - 2);
				if (lineLayout.getChildCount() == 1) {
					lineLayout.removeView(cursorLayout);
					removeView(lineLayout);
					getLayoutParams().height = getLayoutParams().height - getmHeight();
					if (getChildCount() > 0) {
						LinearLayout lastLineLayout = (LinearLayout) getChildAt(getChildCount() - 1);
						lastLineLayout.addView(cursorLayout);
					} else {
						getLayoutParams().height = getmHeight();
						addView(cursorLayout);
					}
				}
			}
		}

	}

	public void DelAllUsers() {
		isDelUser = true;
		// The data and the caller's lists are emptied too; setUsers then leaves one empty row with
		// the cursor, one row high.
		usersData.clear();
		if (guidList != null) {
			guidList.clear();
			nameList.clear();
			dpList.clear();
		}
		setUsers(usersData);
	}

	public String getUserIds() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usersData.size(); i++) {
			EpointEditInfo info = usersData.get(i);
			sb.append(info.id);
			sb.append(";");
		}
		return sb.toString();
	}

	public String getNames() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usersData.size(); i++) {
			EpointEditInfo info = usersData.get(i);
			sb.append(info.name);
			sb.append(";");
		}
		return sb.toString();
	}

	public ArrayList<EpointEditInfo> getDatas() {
		return usersData;
	}

	public ArrayList<String> getGuidList() {
		return guidList;
	}

	public ArrayList<String> getNameList() {
		return nameList;
	}

	public ArrayList<String> getDpList() {
		return dpList;
	}

	public class EpointEditInfo {
		public String name;
		public String id;
		public Object obj;
	}
}
