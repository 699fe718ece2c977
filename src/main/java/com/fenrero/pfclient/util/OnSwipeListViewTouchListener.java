/*
 * Turns a ListView's touch stream into swipe dismissals. onTouch picks the row under a DOWN, drags
 * and fades it on MOVE once the motion is mostly sideways, and on UP decides from distance or
 * velocity whether to slide it out. A slide-out ends in performDismiss, which collapses the row's
 * height and queues it in pendingDismisses. dismissAnimationRefCount counts rows from the start of
 * their slide to the end of their collapse, so onDismiss fires once per batch. The gesture fields
 * (downX, downY, downView, downPosition, swiping, velocityTracker) live from DOWN to UP or CANCEL
 * and are cleared by resetTouch.
 */
package com.fenrero.pfclient.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipe-to-dismiss for ListView rows. A row dragged sideways past half the list's width (or flung)
 * slides out and collapses; once every collapsing row is done, the callbacks get their positions,
 * highest first, and the rows are put back to their normal look, so a row the callback keeps shows
 * again. Set it as the list's OnTouchListener and makeScrollListener() as its OnScrollListener.
 */
public class OnSwipeListViewTouchListener implements View.OnTouchListener {

	/**
	 * canDismiss is asked on each DOWN with the touched row's position; false leaves the gesture
	 * to the list. onDismiss gets every position of a batch, highest first, so removing them in
	 * that order keeps the lower positions valid.
	 */
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView listView;
	private DismissCallbacks callbacks;
	private int slop, minFlingVelocity, maxFlingVelocity;
	private long animationTime;
	/**
	 * Starts at 1 so the first onTouch reads the list's real width; it is read again while the
	 * list reports under 2 pixels, as before layout.
	 */
	private int viewWidth = 1;

	private List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
	/**
	 * Rows now sliding or collapsing: raised on UP, lowered when a collapse ends.
	 */
	private int dismissAnimationRefCount = 0;

	private float downX, downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int downPosition;
	private View downView;
	private boolean paused;

	public OnSwipeListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	/**
	 * No swipe starts while the list scrolls.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				paused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (paused) {
				return false;
			}
			// find the row under the finger
			Rect rect = new Rect();
			int[] listViewCoords = new int[2];
			listView.getLocationOnScreen(listViewCoords);
			// x and y are made relative to the list, the frame the children's hit rects use.
			int x = (int) event.getRawX() - listViewCoords[0];
			int y = (int) event.getRawY() - listViewCoords[1];
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					downView = child;
					break;
				}
			}
			if (downView != null) {
				downX = event.getRawX();
				downY = event.getRawY();
				downPosition = listView.getPositionForView(downView);
				// Only a dismissable row gets a velocity tracker; MOVE, UP and CANCEL all bail out
				// while it is null, so a refused row is never dragged.
				if (callbacks.canDismiss(downPosition)) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				} else {
					downView = null;
				}
			}
			// the list still gets the DOWN, for its pressed state and item clicks
			return false;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null) {
				break;
			}
			// Only a row that was actually dragged needs sliding back.
			if (downView != null && swiping) {
				downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			resetTouch();
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null) {
				break;
			}
			float deltaX = event.getRawX() - downX;
			velocityTracker.addMovement(event);
			// Velocity in pixels per second, capped at maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// viewWidth / 2 is integer division: on a 1080-pixel list the drag must exceed 540
			// pixels, and a 600-pixel drag to the right dismisses to the right.
			if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
					&& absVelocityY < absVelocityX && swiping) {
				// a fling counts only in the direction of the drag
				dismiss = (velocityX < 0) == (deltaX < 0);
				dismissRight = velocityX > 0;
			}
			// The counter is raised before the slide, so a collapse that ends meanwhile does not
			// report a partial batch; the row and position are copied because resetTouch clears
			// the fields long before the slide ends.
			if (dismiss && downPosition != ListView.INVALID_POSITION) {
				final View dismissView = downView;
				final int dismissPosition = downPosition;
				++dismissAnimationRefCount;
				downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0)
						.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								performDismiss(dismissView, dismissPosition);
							}
						});
			} else if (downView != null) {
				downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			resetTouch();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || paused) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts only past the touch slop and with vertical travel under half the
			// horizontal: 30 pixels across allows under 15 down.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				swiping = true;
				// Keeps the list's parents from taking the gesture over as a scroll.
				listView.requestDisallowInterceptTouchEvent(true);
				// cancel the list's own handling (pressed state, click) of this gesture
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Alpha falls twice as fast as the drag: 270 pixels on a 1080-pixel list gives 1 -
				// 540/1080 = 0.5, and half the width or more gives 0.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
				// Consuming the MOVE stops the list from scrolling under a dragged row.
				return true;
			}
			break;
		}
		}
		return false;
	}

	private void resetTouch() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	private class PendingDismiss implements Comparable<PendingDismiss> {
		int position;
		View view;
		int layoutHeight;

		PendingDismiss(int position, View view, int layoutHeight) {
			this.position = position;
			this.view = view;
			this.layoutHeight = layoutHeight;
		}

		@Override
		public int compareTo(PendingDismiss other) {
			// highest position first
			return other.position - position;
		}
	}

	/**
	 * Collapses the row; when the last collapsing row is done the callbacks are told and every
	 * collapsed row gets its alpha, offset and height back.
	 */
	private void performDismiss(final View dismissView, final int dismissPosition) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		// The collapse starts from the measured height, but lp.height, the layout value recorded
		// below, is what gets restored, so a WRAP_CONTENT row gets WRAP_CONTENT back.
		final int originalHeight = dismissView.getHeight();

		// The height shrinks to 1 pixel, not 0, over the short animation time.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				--dismissAnimationRefCount;
				// Only the last collapse of a batch reports; rows that finish earlier wait in
				// pendingDismisses.
				if (dismissAnimationRefCount == 0) {
					Collections.sort(pendingDismisses);
					int[] dismissPositions = new int[pendingDismisses.size()];
					for (int i = 0; i < pendingDismisses.size(); i++) {
						dismissPositions[i] = pendingDismisses.get(i).position;
					}
					callbacks.onDismiss(listView, dismissPositions);

					// the list recycles these rows, so they must look normal again
					downPosition = ListView.INVALID_POSITION;
					for (PendingDismiss pendingDismiss : pendingDismisses) {
						pendingDismiss.view.setAlpha(1f);
						pendingDismiss.view.setTranslationX(0);
						ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
						params.height = pendingDismiss.layoutHeight;
						pendingDismiss.view.setLayoutParams(params);
					}
					pendingDismisses.clear();
				}
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Each frame writes the animated height into the same LayoutParams and reapplies
				// them, which requests a new layout.
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});

		// Queued before the animation starts, so the row is in the list by the time its collapse
		// ends.
		pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, lp.height));
		animator.start();
	}
}
