/*
 * Animates group opening and closing by having the adapter show one container row in place of a
 * group's children while that group animates. expandGroupWithAnimation and
 * collapseGroupWithAnimation mark the group in the adapter's animating map, and getChildrenCount
 * and getChildView read that map. The first getChildView call for a marked group builds an
 * AnimatedRows holding every real child view and starts a ValueAnimator that drives the
 * container's layout height. When the animator ends, the container and mark are dropped and the
 * list is refreshed or the group collapsed. Without an AnimatedExpandableListAdapter both methods
 * fall back to plain expandGroup and collapseGroup.
 */
package com.elmedex.elmedex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView whose groups can open and close with an animation. While a group animates,
 * its adapter shows one row holding all of the group's real rows, whose height grows from nothing
 * to their full height, or shrinks back.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * Milliseconds, as ValueAnimator.setDuration takes them.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Stays null until setAdapter receives an AnimatedExpandableListAdapter, and both animated
     * methods test it before marking a group.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            // This back-reference lets the adapter call collapseGroup once a shrinking animation
            // has ended.
            this.adapter.listView = this;
        }
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        // Only a closed group is marked, so calling this on an open group leaves its real rows in
        // place.
        if (adapter != null && !isGroupExpanded(groupPosition)) {
            adapter.animating.put(groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * The group stays expanded until its rows have shrunk, then it is collapsed.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (adapter == null || !isGroupExpanded(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        // The group is left expanded; the refresh makes the list ask for child views again, and
        // getChildView starts the shrinking animation. If an opening animation is still running,
        // its end listener sees the changed direction and restarts the animation.
        adapter.animating.put(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        // Groups being animated: true while expanding, false while collapsing.
        private final SparseBooleanArray animating = new SparseBooleanArray();
        /**
         * One container per animating group. Its presence stops later getChildView calls for the
         * same group from starting a second animation.
         */
        private final SparseArray<AnimatedRows> animatedRows = new SparseArray<>();
        private AnimatedExpandableListView listView;

        /**
         * Subclasses supply their rows here and below, because getChildView and getChildrenCount
         * are final and swap in the container while a group animates.
         */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Example: a group with 5 real children reports 1 child while its key is in animating,
            // whichever way it moves, and 5 otherwise.
            return animating.indexOfKey(groupPosition) >= 0 ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (animating.indexOfKey(groupPosition) < 0) {
                // A recycled view can be a container left from an earlier animation, so null is
                // passed instead of handing the subclass a view it did not make.
                return getRealChildView(groupPosition, childPosition, isLastChild,
                        convertView instanceof AnimatedRows ? null : convertView, parent);
            }
            AnimatedRows rows = animatedRows.get(groupPosition);
            if (rows == null) {
                rows = new AnimatedRows(parent.getContext());
                animatedRows.put(groupPosition, rows);
                // The parent's width is passed so the rows are measured as wide as the list.
                animate(groupPosition, rows, parent.getWidth());
            }
            return rows;
        }

        private void animate(final int groupPosition, final AnimatedRows rows, int width) {
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                // Each row is a fresh view with no convertView, and only the last index is flagged
                // as last; with 3 children, only index 2 is.
                rows.addView(getRealChildView(groupPosition, i, i == count - 1, null, rows));
            }
            // Exact width and unbounded height make the measured height the sum of every row at
            // full size.
            rows.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final boolean expanding = animating.get(groupPosition);
            int fullHeight = rows.getMeasuredHeight();
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, expanding ? 0 : fullHeight);
            rows.setLayoutParams(params);
            ValueAnimator animator = expanding ? ValueAnimator.ofInt(0, fullHeight) : ValueAnimator.ofInt(fullHeight, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(animation -> {
                // Each frame writes into the same params object the container holds, and onMeasure
                // reads that height on the next layout pass.
                params.height = (int) animation.getAnimatedValue();
                rows.requestLayout();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dropping the container first lets the next getChildView either build a new
                    // one or return the real rows.
                    animatedRows.remove(groupPosition);
                    // A group asked to collapse while it opened closes now.
                    if (animating.get(groupPosition) != expanding) {
                        notifyDataSetChanged();
                        return;
                    }
                    // For an expansion, clearing the mark and refreshing brings back the real
                    // rows. For a collapse, clearing the mark first means collapseGroup closes a
                    // group that again reports its real children.
                    animating.delete(groupPosition);
                    if (expanding) {
                        notifyDataSetChanged();
                    } else {
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            animator.start();
        }

        private static class AnimatedRows extends LinearLayout {
            AnimatedRows(Context context) {
                super(context);
                setOrientation(VERTICAL);
            }

            /**
             * The rows keep their full heights and show as far as the animated height reaches;
             * the list would measure a height of 0 as unbounded.
             */
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The children are measured at full height, then the measured height is replaced
                // by the animated one. Example: full height 240 and animated value 120 give a
                // measured height of 120, and the lower half is clipped.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // The layout params are null until animate sets them, and until then the full
                // measured height stands.
                if (getLayoutParams() != null) {
                    setMeasuredDimension(getMeasuredWidth(), getLayoutParams().height);
                }
            }
        }
    }
}
