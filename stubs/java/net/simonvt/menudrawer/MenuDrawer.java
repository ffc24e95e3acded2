/* Stand-in for the MenuDrawer fork the app was written against (not the real library): a plain right-hand drawer with
 * no resources. It becomes the activity's content view; the menu lies over the right part of the content, menu size px
 * wide, and shows only while open. No sliding, no touch drag. */
package net.simonvt.menudrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {

	public enum Type {
		BEHIND
	}

	public static final int TOUCH_MODE_BEZEL = 1;
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;

	private MenuDrawer(Activity activity) {
		super(activity);
		mContent = new FrameLayout(activity);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(activity);
		// 菜单打开时，点击不落到下面的内容上
		mMenu.setClickable(true);
		mMenu.setVisibility(GONE);
		addView(mMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/**
	 * The type, position and drag mode are ignored here, while MenuDrawer uses them to build its
	 * layout.
	 */
	public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			drawer.mContent.addView(child);
		}
		activity.setContentView(drawer);
		return drawer;
	}

	public void setMenuSize(Position position, int size) {
		mMenu.getLayoutParams().width = size;
		mMenu.requestLayout();
	}

	public void setTouchMode(int mode) {
	}

	public void setContentView(int layoutResId) {
		mContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mContent, true);
	}

	public void setDropShadowEnabled(boolean enabled) {
	}

	public void setRMenuView(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void openMenu() {
		mMenu.setVisibility(VISIBLE);
	}

	public void closeMenu() {
		mMenu.setVisibility(GONE);
	}

	/**
	 * Only STATE_OPEN or STATE_CLOSED comes back here, while MenuDrawer also reports opening,
	 * closing and dragging as the menu moves.
	 */
	public int getDrawerState() {
		return mMenu.getVisibility() == VISIBLE ? STATE_OPEN : STATE_CLOSED;
	}
}
