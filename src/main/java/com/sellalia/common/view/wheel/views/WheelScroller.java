/*
 * Turns touch drags, flings and programmatic scroll requests into distance callbacks on a
 * ScrollListener. Drags report the Y change between move events directly, while flings and
 * scroll(distance, time) run an android Scroller that the Handler polls by re-posting a message to
 * itself, reporting the change since the last tick. Message 0 marks the main scroll phase; when it
 * ends, justifyScroll calls onJustify and posts message 1, and a finished scroller during a
 * message-1 tick ends the session through finishScrolling. The scrolling flag pairs each
 * onScrollStarted with one onScrollFinished.
 */
package com.sellalia.common.view.wheel.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Handles touch and fling scrolling and reports it to a {@link ScrollListener}.
 */
public class WheelScroller {
	/**
	 * 滑动监听接口
	 */
	public interface ScrollListener {
		
		void onScroll(int distance);
		
		void onJustify();
		
		void onScrollStarted();
		
		void onScrollFinished();
	}
	/** 上下文 */
	private Context context;
	/** 滚动器 */
	private Scroller scroller;
	
	private int lastScrollY;
	
	private float lastTouchY;
	
	private boolean scrolling;
	
	private ScrollListener listener;
	/** 手势识别器 */
	private GestureDetector gestureDetector;
	/** 手势点击监听 */
	private GestureDetector.SimpleOnGestureListener gestureListener 
		= new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, 
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
				float velocityX, float velocityY) {
			lastScrollY = 0;
			// Flings start from zero so each handler tick reports only the change since the last
			// position, and the limits of plus or minus Integer.MAX_VALUE leave the fling unbounded.
			scroller.fling(0, lastScrollY, 0, (int)-velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			sendScrollMessage(0);
			return true;
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currentY = scroller.getCurrY();
			// Delta is previous minus current, so scroll(100, t) reports a total of -100; e.g.
			// ticks at currY 30 then 70 report -30 then -40.
			int delta = lastScrollY - currentY;
			lastScrollY = currentY;
			
			if(delta != 0) {
				listener.onScroll(delta);
			}
			// Once within a pixel of the target, the animation is forced to end rather than
			// waiting out its remaining time.
			if (Math.abs(currentY - scroller.getFinalY()) < 1) {
				currentY = scroller.getFinalY();
                scroller.forceFinished(true);
			}
			if(!scroller.isFinished()) {
				// Re-posting the same what keeps the tick loop in the same phase until the
				// scroller finishes.
				handler.sendEmptyMessage(msg.what);
                
			} else if(msg.what==0) {
				justifyScroll();
				
			} else {
				finishScrolling();
			}
		}
	};
	
	public WheelScroller(Context context, ScrollListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}
	
	/**
	 * Both phase messages are dropped, so no older tick loop keeps running alongside a new one.
	 */
	private void clearMessages() {
		handler.removeMessages(0);
		handler.removeMessages(1);
	}
	
	private void justifyScroll() {
		listener.onJustify();
		sendScrollMessage(1);
	}
	
	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStarted();
		}
	}
	
	public void setInterpolator(Interpolator interpolator) {
		// The running animation is stopped before the scroller is replaced, so it does not carry
		// on.
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}
	
	public void stopScrolling() {
		scroller.forceFinished(true);
	}
	
	public void scroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 falls back to a 400 ms animation.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		sendScrollMessage(0);
		startScrolling();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A new touch stops any fling or justify animation and drops pending ticks so the
			// finger takes over.
			scroller.forceFinished(true);
			clearMessages();
			break;
			
		case MotionEvent.ACTION_MOVE:
			int distanceY = (int)(event.getY() - lastTouchY);
			if (distanceY != 0) {
				startScrolling();
				listener.onScroll(distanceY);
				lastTouchY = event.getY();
			}
			break;
		}
		
		// On ACTION_UP the detector returns true when onFling started a fling; otherwise the wheel
		// justifies straight away.
		if(!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justifyScroll();
		}
		return true;
	}
	
	private void sendScrollMessage(int what) {
		// Clearing first means only one polling loop is active at a time.
		clearMessages();
		handler.sendEmptyMessage(what);
	}
	
	void finishScrolling() {
		if (scrolling) {
			listener.onScrollFinished();
			scrolling = false;
		}
	}
	
}
