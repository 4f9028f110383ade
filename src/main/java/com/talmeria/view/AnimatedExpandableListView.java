package com.talmeria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with a short animation. The child rows of
 * a group being expanded unfold from their top edge and fade in; on collapse the visible child
 * rows fold up and fade out, and the group is collapsed when that has run. The adapter must be
 * an AnimatedExpandableListAdapter, which supplies the rows through getRealChildView and
 * getRealChildrenCount; with any other adapter the groups open and close at once.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 200;

	private AnimatedExpandableListAdapter adapter;
	/** Groups whose collapse animation is running. */
	private final SparseBooleanArray collapsing = new SparseBooleanArray();

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
		} else {
			this.adapter = null;
		}
	}

	/**
	 * Expands the group; the child rows bound during the next ANIMATION_DURATION ms unfold.
	 */
	public boolean expandGroupWithAnimation(int groupPos) {
		if (collapsing.get(groupPos)) {
			// a pending collapse of this group is dropped: the group stays open
			collapsing.delete(groupPos);
			clearChildAnimations(groupPos);
			return true;
		}
		if (adapter == null || isGroupExpanded(groupPos)) {
			return expandGroup(groupPos);
		}
		final int group = groupPos;
		adapter.startExpanding(group);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.stopExpanding(group);
			}
		}, ANIMATION_DURATION);
		return expandGroup(groupPos);
	}

	/**
	 * Folds the visible child rows of the group away, then collapses it. With no child row on
	 * screen the group collapses at once.
	 */
	public boolean collapseGroupWithAnimation(int groupPos) {
		if (collapsing.get(groupPos)) {
			return true;
		}
		if (adapter == null || !isGroupExpanded(groupPos)) {
			return collapseGroup(groupPos);
		}
		adapter.stopExpanding(groupPos);
		List<View> views = getVisibleChildViews(groupPos);
		if (views.isEmpty()) {
			return collapseGroup(groupPos);
		}
		for (int i = 0; i < views.size(); i++) {
			views.get(i).startAnimation(createAnimation(false));
		}
		collapsing.put(groupPos, true);
		final int group = groupPos;
		// Posted rather than tied to the animation's end: an animation of a row that leaves the
		// screen does not run to its end.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!collapsing.get(group)) {
					return;
				}
				collapsing.delete(group);
				clearChildAnimations(group);
				collapseGroup(group);
			}
		}, ANIMATION_DURATION);
		return true;
	}

	/** The child row views of the group that are on screen now. */
	private List<View> getVisibleChildViews(int groupPos) {
		List<View> views = new ArrayList<View>();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(first + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(packed) == groupPos) {
				views.add(getChildAt(i));
			}
		}
		return views;
	}

	/** Views are recycled by the list, so no fill-after state may stay on them. */
	private void clearChildAnimations(int groupPos) {
		List<View> views = getVisibleChildViews(groupPos);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).clearAnimation();
		}
	}

	private static Animation createAnimation(boolean expand) {
		float from = expand ? 0f : 1f;
		float to = expand ? 1f : 0f;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 1f, from, to,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(ANIMATION_DURATION);
		// a folded row stays hidden until the group is collapsed
		set.setFillAfter(!expand);
		return set;
	}

	/**
	 * Adapter base for AnimatedExpandableListView. Subclasses give their child rows through
	 * getRealChildView and getRealChildrenCount instead of getChildView and getChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends
			BaseExpandableListAdapter {

		/** Groups whose newly bound child rows unfold. */
		private final SparseBooleanArray expanding = new SparseBooleanArray();

		public abstract View getRealChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		void startExpanding(int groupPosition) {
			expanding.put(groupPosition, true);
		}

		void stopExpanding(int groupPosition) {
			expanding.delete(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);
			if (view != null) {
				if (expanding.get(groupPosition)) {
					view.startAnimation(createAnimation(true));
				} else if (view == convertView
						&& !(parent instanceof AnimatedExpandableListView
						&& ((AnimatedExpandableListView) parent).collapsing
								.get(groupPosition))) {
					// a recycled row may still carry a fold animation
					view.clearAnimation();
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
