// Stand-in for SlidingMenu's SlidingMenu (jfeinstein10/SlidingMenu): a frame holding the content and up to two side menus.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private static final int CONTENT = 0;
    private static final int PRIMARY = 1;
    private static final int SECONDARY = 2;

    private View content;
    private View menu;
    private View secondaryMenu;
    private int showing = CONTENT;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private int behindWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    private final int touchSlop;
    private final int touchMargin;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public View getContent() {
        return content;
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        apply();
    }

    public View getMenu() {
        return menu;
    }

    public void setSecondaryMenu(int res) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        apply();
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void setMode(int mode) {
        // Any int is stored here, while SlidingMenu itself throws IllegalStateException for a mode
        // other than LEFT, RIGHT or LEFT_RIGHT.
        this.mode = mode;
        apply();
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        // Any int is stored unchecked, while SlidingMenu throws IllegalStateException for a value
        // other than TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE.
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setBehindWidth(int behindWidth) {
        this.behindWidth = behindWidth;
        apply();
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }

    public void setShadowDrawable(int res) {
        shadowDrawable = getContext().getDrawable(res);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int res) {
        secondaryShadowDrawable = getContext().getDrawable(res);
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return showing != CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SECONDARY;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        // In RIGHT mode this stub opens the secondary menu view. A menu set only through setMenu
        // then stays hidden while the content still shifts left. SlidingMenu instead shows the
        // setMenu view on the right side in that mode.
        show(mode == RIGHT ? SECONDARY : PRIMARY);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        show(mode == LEFT ? PRIMARY : SECONDARY);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        show(CONTENT);
    }

    // Switches at once (no animation); the open/close listener fires first, then the closed one.
    private void show(int state) {
        if (state == showing) {
            return;
        }
        showing = state;
        apply();
        if (state == PRIMARY && openListener != null) {
            openListener.onOpen();
        } else if (state == SECONDARY && secondaryOpenListener != null) {
            secondaryOpenListener.onOpen();
        } else if (state == CONTENT) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            if (closedListener != null) {
                closedListener.onClosed();
            }
        }
    }

    private void apply() {
        int width = behindWidth > 0 ? behindWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        for (View v : new View[]{menu, secondaryMenu}) {
            if (v != null) {
                v.getLayoutParams().width = width;
                v.setVisibility((v == menu ? PRIMARY : SECONDARY) == showing ? VISIBLE : GONE);
                v.requestLayout();
            }
        }
        shiftContent();
        invalidate();
    }

    // The content moves aside by the menu's width.
    private void shiftContent() {
        if (content != null) {
            int shift = behindWidth > 0 ? behindWidth : getWidth();
            content.setTranslationX(showing == PRIMARY ? shift : showing == SECONDARY ? -shift : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shiftContent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable shadow = showing == PRIMARY ? shadowDrawable : showing == SECONDARY ? secondaryShadowDrawable : null;
        if (shadow != null && content != null && shadowWidth > 0) {
            int edge = (int) (content.getLeft() + content.getTranslationX()) + (showing == SECONDARY ? content.getWidth() : -shadowWidth);
            shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    // A swipe opens or closes a menu; a tap outside an open menu closes it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return isMenuShowing() && !insideOpenMenu(downX);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            return canSwipe() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        // Nothing moves while the finger drags: the state changes only on lift, by the sign of the
        // horizontal distance. SlidingMenu instead drags the content with the finger and settles
        // it by distance and fling speed.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) <= touchSlop) {
                if (!insideOpenMenu(downX)) {
                    showContent(true);
                }
            } else if ((showing == PRIMARY && dx < 0) || (showing == SECONDARY && dx > 0)) {
                showContent(true);
            } else if (showing == CONTENT && dx > 0 && mode != RIGHT) {
                showMenu(true);
            } else if (showing == CONTENT && dx < 0 && mode != LEFT) {
                showSecondaryMenu(true);
            }
        }
        return true;
    }

    private boolean canSwipe() {
        if (isMenuShowing()) {
            return true;
        }
        if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        return touchModeAbove == TOUCHMODE_FULLSCREEN
                || (mode != RIGHT && downX < touchMargin)
                || (mode != LEFT && downX > getWidth() - touchMargin);
    }

    private boolean insideOpenMenu(float x) {
        View v = showing == PRIMARY ? menu : secondaryMenu;
        return v != null && x >= v.getLeft() && x < v.getRight();
    }
}
