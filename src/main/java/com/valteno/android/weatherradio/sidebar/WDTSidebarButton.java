package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.go.abclocal.kgo.android.weather.R;

import unnamed.DisplayUtils;

/**
 * Button that slides the content view to open or close the sidebar, by tapping
 * or dragging it.
 */
public class WDTSidebarButton extends ImageButton {

    /**
     * This is computed once, when the class loads, from the screen width at that moment. On a 1080
     * px screen it is 980, which leaves 100 px of content visible when open.
     */
    public static final float slideWidth = DisplayUtils.screenWidth() - 100;

    private SidebarListener listener;
    private GestureDetector gestureDetector;

    /**
     * Set when a drag has already sent onOpen, so that toggle does not send it a second time;
     * toggle clears it.
     */
    private boolean callbackSent;

    /**
     * Stays null until attachSidebar is called, and SlideAnimation accepts the null.
     */
    WDTSidebar sidebar = null;
    ViewGroup content = null;

    boolean dragging = false;
    /**
     * Also decides whether the sidebar takes touches: attachSidebar applies it, and SlideAnimation
     * updates it.
     */
    boolean open = false;

    // For programmatic use only; inflated views will call WDTSidebarButton(Context, AttributeSet)
    //
    public WDTSidebarButton(Context context) {
        super(context);

        gestureDetector = new GestureDetector(context, new ButtonGestureListener(this));
        listener = null;
    }

    // This will be called when inflating a view from a layout directly, or calling
    // LayoutInflater.from(Context).inflate(int, ViewGroup) and supplying a ViewGroup parent
    // parameter.
    //
    public WDTSidebarButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new ButtonGestureListener(this));
        listener = null;
    }

    /**
     * Attaches the sidebar, whose touch handling follows the open state.
     */
    public final void attachSidebar(View view) {
        sidebar = (WDTSidebar) view;
        // The content view is taken as the button's grandparent, so the button must sit exactly
        // two levels below the view that scrolls.
        content = (ViewGroup) getParent().getParent();
        // The sidebar takes touches only while it is open.
        sidebar.setTouchEnabled(open);
    }

    /**
     * Setup SidebarListener callback or remove it with null.
     */
    public final void setListener(SidebarListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the sidebar is open.
     */
    public final boolean isOpen() {
        return open;
    }

    /**
     * Open or Close the sidebar
     */
    public final void toggle() {
        // The content is resolved lazily here too, for when toggle runs before attachSidebar.
        if (content == null) {
            content = (ViewGroup) getParent().getParent();
        }

        SlideAnimation animation;
        // After a drag, the sidebar snaps to whichever side is nearer. With slideWidth 980, a drag
        // that stopped at 600 opens; one that stopped at 400 closes.
        if (dragging) {
            float offset = -content.getScrollX();
            open = offset > slideWidth / 2;

            dragging = false;
            if (open) {
                // The slide animates from the current drag offset to fully open.
                animation = new SlideAnimation(content, offset, slideWidth, sidebar, open);

                if (listener != null && !callbackSent) {
                    listener.onOpen();
                }
            } else {
                // A negative second offset reverses the animation, so it runs from the drag offset
                // back to 0.
                animation = new SlideAnimation(content, 0, -offset, sidebar, open);

                if (listener != null) {
                    listener.onClose();
                }
            }
        } else {
            open = !open;

            if (open) {
                animation = new SlideAnimation(content, 0, slideWidth, sidebar, open);

                if (listener != null && !callbackSent) {
                    listener.onOpen();
                }
            } else {
                // The reverse slide runs from slideWidth down to 0.
                animation = new SlideAnimation(content, 0, -slideWidth, sidebar, open);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }
        // Cleared after every toggle, so the next gesture starts with no callback sent.
        callbackSent = false;

        content.startAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events that the gesture detector does not consume are handled here. A single tap is
        // handled by ButtonGestureListener.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    setImageResource(R.drawable.sidebar_button_pressed);
                    break;

                // Can respond to UP directly without needing gesture detector.
                case MotionEvent.ACTION_UP:
                    setImageResource(R.drawable.sidebar_button_normal);
                    // Only a drag causes a toggle here; taps toggle through the gesture detector
                    // instead.
                    if (dragging) { // keeps from causing toggle on simple click
                        toggle();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Clamp the values within the slide range. Avoid moving the view outside its
                    // range, which will cause the background image to reveal itself.
                    //
                    int halfButtonWidth = getWidth() / 2;

                    // The button's centre follows the finger. The position is clamped to the range
                    // 0 to slideWidth.
                    float scrollx = (int) (event.getRawX() - halfButtonWidth);
                    if (scrollx < 0)
                        scrollx = 0;
                    if (scrollx > slideWidth)
                        scrollx = slideWidth;

                    // At exactly slideWidth no scroll is applied, so the content stays at its last
                    // position.
                    if (scrollx < slideWidth) {
                        content.scrollTo((int) -scrollx, 0);
                    }

                    // On the first move of a drag that starts with the sidebar closed,
                    // tell the listener that it is opening.
                    //
                    if (!dragging && listener != null) {
                        open = -content.getScrollX() > slideWidth / 2;

                        if (!open) {
                            listener.onOpen();
                            callbackSent = true;
                        }
                    }
                    // Being set here makes the next ACTION_UP or toggle treat this as a drag.
                    dragging = true;
                    break;
            }
        }

        return true;
    }

}
