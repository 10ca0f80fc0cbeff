/*
 * Shows adapter views as a stack of up to three cards that the user drags or flings sideways. The
 * head of visibleViews is the top card; the cards under it are shrunk and pushed down by
 * stackOffset. onTouchEvent hands each event to the GestureDetector first, and only if it is not
 * consumed does it drag the top card by hand. A release past a third of the width, or a fast
 * horizontal fling, reports like or dislike and animates the card away; SwipeOutListener then
 * rebinds it to the next adapter position as the bottom card, wrapping to position 0. A shorter
 * drag or a tap animates the card back instead. The animating flag stops touch handling until an
 * animation ends.
 */
package dk.tv2.mad.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.LinkedList;

import dk.tv2.mad.R;

public class StackView extends RelativeLayout {

    private GestureDetector gestureDetector;
    /**
     * Movement in pixels that a fling must exceed, taken from the platform ViewConfiguration.
     */
    private int touchSlop;
    /**
     * A fling must be faster than a third of this platform maximum, in pixels per second.
     */
    private int maxFlingVelocity;

    // sign of the drag rotation: 1 when the card is grabbed in its upper half, -1 in its lower half
    private int swipeDirection = 0;
    /**
     * True from the first ACTION_MOVE handled over the top card until release or fling; while set,
     * events outside the card still drive the drag.
     */
    private boolean dragging;

    public int maxRotation;

    /**
     * View coordinates of the last ACTION_DOWN on the top card; drag deltas are measured from
     * here.
     */
    private int downX = 0;
    private int downY = 0;

    public BaseAdapter adapter;
    private AdapterObserver adapterObserver;
    /**
     * Next adapter position to bind; it may equal the item count, and readers wrap it to 0 before
     * use.
     */
    int adapterPosition;
    private Rect padding = new Rect();

    /**
     * Cards removed after a swipe-out, waiting to be passed to getView as the convert view.
     */
    LinkedList<View> recycledViews = new LinkedList<>();
    /**
     * Ordered from top card (head) to bottom card (tail); polled at the head and offered at the
     * tail.
     */
    public LinkedList<View> visibleViews = new LinkedList<>();

    public SwipeListener listener;

    /**
     * Reused for each touch event so hit tests do not allocate.
     */
    private final Rect hitRect = new Rect();
    /**
     * While true, onTouchEvent passes every event straight to the superclass, so no new drag can
     * start during an animation.
     */
    public boolean animating;

    /**
     * Downward translation in pixels of the cards under the top card; the top card sits at 0.
     */
    int stackOffset;

    public interface SwipeListener {
        void onTap(View view);

        void onLike(View view);

        void onDislike(View view);

        /**
         * fraction is the horizontal drag divided by the view width, signed by direction; it is 0
         * when a released card snaps back.
         */
        void onSwipe(View view, float fraction);
    }

    public StackView(Context context) {
        super(context);
        init(null);
    }

    public StackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        final ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        // Styled attributes are read by index: 0 is the maximum rotation (default 10), 1 the stack
        // offset (default 20 px), and 2 to 5 the top, bottom, left and right margins for each
        // card.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StackView, 0, 0);
        try {
            int paddingTop = a.getDimensionPixelSize(2, 0);
            int paddingBottom = a.getDimensionPixelSize(3, 0);
            int paddingLeft = a.getDimensionPixelSize(4, 0);
            int paddingRight = a.getDimensionPixelSize(5, 0);
            // Rect.set takes left, top, right, bottom, so the values read above are reordered
            // here.
            padding.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
            stackOffset = a.getDimensionPixelSize(1, 20);
            maxRotation = a.getInteger(0, 10);
        } finally {
            a.recycle();
        }
    }

    /**
     * Unregisters from the old adapter before swapping, so its data changes stop rebuilding this
     * stack; with a null adapter, the rebuild leaves no cards.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            this.adapterObserver = null;
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            adapterObserver = new AdapterObserver();
            this.adapter.registerDataSetObserver(adapterObserver);
        }
        rebuildStack();
    }

    /**
     * Drops the shown cards and fills the stack again from the adapter's first position.
     */
    private void rebuildStack() {
        recycledViews.clear();
        visibleViews.clear();
        if (getChildCount() > 1) {
            removeViews(1, getChildCount() - 2);
        }

        this.adapterPosition = 0;
        fillStack();
    }

    private void fillStack() {
        // With no items, stale card views are removed from the layout and from visibleViews, and
        // no new ones are requested.
        if (adapter == null || adapter.getCount() == 0) {
            visibleViews.clear();
            if (getChildCount() > 1) {
                removeViews(1, getChildCount() - 2);
            }
            return;
        }

        // The first pass uses position 0; each later pass uses the adapterPosition set by the pass
        // before. With 2 items the positions are 0, 1, then 2 wraps to 0, and adapterPosition ends
        // at 1.
        for (int i = 0, position = 0; i < 3; i++, position = adapterPosition) {
            if (position >= adapter.getCount()) {
                position = 0;
            }
            // No convert view is passed here, so each card is a new view from the adapter.
            View v = adapter.getView(position, null, this);
            visibleViews.offer(v);

            // cards below the top one are shrunk and pushed down
            if (v != visibleViews.peek()) {
                v.setScaleX(0.96f);
                v.setScaleY(0.96f);
                v.setTranslationY(stackOffset);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.setTranslationZ(1);
            }
            adapterPosition = position + 1;
            // Each card goes in at child index 1, which pushes earlier cards to higher indices;
            // the first card therefore has the highest index and is drawn above the others.
            addView(v, 1, createLayoutParams());
        }
    }

    private final class AdapterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // A data change drops all cards and refills from position 0.
            rebuildStack();
        }

        @Override
        public void onInvalidated() {
            // Calls fillStack without clearing the current cards first.
            fillStack();
        }
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private Rect tapBounds = new Rect();
        private Rect flingBounds = new Rect();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            final View top = visibleViews.peek();
            final View next = visibleViews.size() > 1 ? visibleViews.get(1) : null;
            if (top == null) {
                return false;
            }

            final float xDelta = e2.getX() - e1.getX();
            // Counts as a swipe only when the finger moved beyond the touch slop, the horizontal
            // speed beats the vertical one, and it exceeds a third of the maximum fling velocity.
            if (Math.abs(xDelta) > touchSlop && Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > maxFlingVelocity / 3) {
                int endX = (int) top.getX();
                int endY = (int) top.getY();
                long duration = 0;
                // The card is treated as gone once its top-left corner is more than 100 px outside
                // the view on any side.
                flingBounds.set(0 - top.getWidth() - 100, 0 - top.getHeight() - 100, getWidth() + 100, getHeight() + 100);
                // Steps the end point by a tenth of the velocity per 100 ms until it leaves those
                // bounds. For example, with velocityX 3000, velocityY 0, a start x of 0 and a 1000
                // px wide view, x goes 300, 600, 900, 1200 for 400 ms, which is then capped to
                // 300.
                while (flingBounds.contains(endX, endY)) {
                    endX = (int) (endX + velocityX / 10);
                    endY = (int) (endY + velocityY / 10);
                    duration += 100;
                }

                if (duration > 300) {
                    duration = 300;
                }

                if (listener != null) {
                    // The side is chosen by where the end point lands: an end x greater than 0
                    // counts as a like.
                    if (endX > 0) {
                        listener.onLike(top);
                    } else {
                        listener.onDislike(top);
                    }
                }
                animating = true;
                // Rotates a full 45 degrees with the sign of swipeDirection times velocityX;
                // SwipeOutListener removes the card when this ends.
                top.animate().rotation(Math.copySign(45, swipeDirection*velocityX))
                        .x(endX).y(endY).setDuration(duration)
                        .setListener(new SwipeOutListener(StackView.this));
                swipeDirection = 0;
                // The gesture detector consumes this release, so the drag ends here.
                dragging = false;

                // The second card grows to full size and moves up alongside the fling, so it is
                // already in place as the new top card.
                if (next != null) {
                    ViewPropertyAnimator animatedNext = next.animate().translationY(0).scaleY(1).scaleX(1)
                            .setDuration(duration);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animatedNext.translationZ(1);
                    }
                }
            } else {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View top = visibleViews.peek();
            // With the last card alone there is no next card.
            View next = visibleViews.size() > 1 ? visibleViews.get(1) : null;
            if (top != null) {
                top.getHitRect(tapBounds);
            }
            // Only a tap inside the top card's current bounds counts; a tap elsewhere returns
            // false.
            if (top != null && tapBounds.contains((int) e.getX(), (int) e.getY())) {
                if (listener != null) {
                    listener.onTap(top);
                }
                // A short 50 ms animation puts back any small shift of the top card and the card
                // below it.
                animateBack(top, next, 50);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final View top = visibleViews.peek();
        if (top == null || animating) {
            return super.onTouchEvent(ev);
        }
        // A fling or a tap on the card is fully handled by the detector; the code below then runs
        // only for events it did not consume.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int action = ev.getActionMasked();
        top.getHitRect(hitRect);
        // Events outside the top card go to the superclass unless a drag is already underway.
        if (!hitRect.contains(x, y) && !dragging) {
            return super.onTouchEvent(ev);
        }

        View next = visibleViews.size() > 1 ? visibleViews.get(1) : null;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The grab half is fixed on the first move of a drag and kept until release.
                if (swipeDirection == 0) {
                    if (y < hitRect.top + hitRect.height() / 2) {
                        swipeDirection = 1;
                    } else {
                        swipeDirection = -1;
                    }
                }
                dragging = true;
                final float dx = x - downX;
                final float dy = y - downY;
                final float width = getWidth();

                // Example: with maxRotation 10, dragging half the view width gives fraction 0.5
                // and a rotation of 2 × 10 × 0.5 = 10 degrees, or -10 when grabbed in the lower
                // half.
                final float fraction = dx / width;
                final float rotation = 2f * maxRotation * fraction * swipeDirection;
                top.setRotation(rotation);
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                if (listener != null) {
                    listener.onSwipe(top, fraction);
                }

                // shift second card
                if (next != null) {
                    // At fraction 0.5 with the default offset of 20, the second card scales to
                    // 0.98 and sits 10 px down; at a full width it reaches scale 1 and offset 0.
                    final float nextScale = 0.96f + 0.04f * Math.abs(fraction);
                    final float translationY = stackOffset - (stackOffset * Math.abs(fraction));
                    next.setScaleX(nextScale);
                    next.setScaleY(nextScale);
                    next.setTranslationY(translationY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        next.setTranslationZ(Math.abs(fraction));
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release without any drag does nothing more here; taps were already handled by
                // the gesture detector.
                if (!dragging) {
                    return true;
                }
                swipeDirection = 0;
                dragging = false;
                final float tdx = x - downX;
                animating = true;
                // The threshold is a third of the width in integer pixels: 300 px for a 900 px
                // wide view.
                if (Math.abs(tdx) > getWidth() / 3) {
                    if (listener != null) {
                        if (tdx > 0) {
                            listener.onLike(top);
                        } else {
                            listener.onDislike(top);
                        }
                    }
                    // Moves the card four times its drag distance further in the same direction
                    // over 300 ms before it is removed.
                    top.animate().translationX(tdx * 4).setDuration(300)
                            .setListener(new SwipeOutListener(StackView.this));
                    swipeDirection = 0;
                    if (next != null) {
                        ViewPropertyAnimator animatedNext = next.animate().translationY(0).scaleY(1).scaleX(1)
                                .setDuration(300);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            animatedNext.translationZ(1);
                        }
                    }
                } else {
                    // The listener is told the drag went back to zero before the card animates
                    // home.
                    if (listener != null) {
                        listener.onSwipe(top, 0f);
                    }
                    animateBack(top, next, 300);
                }
                break;
        }
        return true;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Each card fills the width, is centred horizontally, and gets the margins read from the
     * styled attributes.
     */
    final RelativeLayout.LayoutParams createLayoutParams() {
        final RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(padding.left, padding.top, padding.right, padding.bottom);
        return layoutParams;
    }

    /**
     * Returns the top card to its rest pose and the next card to its smaller, lower place, keeping
     * touch blocked until the top card's animation ends.
     */
    private void animateBack(View top, View next, int duration) {
        if (top != null) {
            animating = true;
            top.animate().translationX(0).translationY(0).rotation(0).setDuration(duration)
                    .setListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            // ViewPropertyAnimator keeps its listener for later animations on the
                            // same view, so it is cleared here so that later animations of this
                            // card do not run it.
                            top.animate().setListener(null);
                        }
                    });
            if (next != null) {
                ViewPropertyAnimator animatedNext = next.animate().scaleX(0.96f).scaleY(0.96f)
                        .translationY(stackOffset).setDuration(duration);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animatedNext.translationZ(0);
                }
            }
        }
    }

    /**
     * Empty callbacks, so subclasses override only the events they need.
     */
    static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Ends a swipe-out animation of the top card: the card leaves the stack and comes back,
     * rebound to the next adapter position, as the bottom card.
     */
    public static class SwipeOutListener extends EmptyAnimatorListener {
        private final StackView stackView;

        public SwipeOutListener(StackView stackView) {
            this.stackView = stackView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The polled head is the card that was swiped out.
            View recycled = stackView.visibleViews.poll();
            // Clears the listener so it does not fire again when this view is animated after being
            // reused.
            recycled.animate().setListener(null);
            stackView.removeView(recycled);
            stackView.recycledViews.offer(recycled);

            if (stackView.adapter != null && stackView.adapter.getCount() != 0) {
                // Takes back the view just recycled, so the adapter can rebind the same view as
                // its convert view.
                View recycledView = stackView.recycledViews.poll();
                if (recycledView != null) {
                    // Clears the swipe's translation and rotation and puts the view in the shrunk,
                    // lowered pose of a card below the top.
                    recycledView.setTranslationX(0);
                    recycledView.setTranslationY(stackView.stackOffset);
                    recycledView.setScaleX(0.96f);
                    recycledView.setScaleY(0.96f);
                    recycledView.setRotation(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        recycledView.setTranslationZ(0);
                    }
                }
                int position = stackView.adapterPosition;
                if (position >= stackView.adapter.getCount()) {
                    position = 0;
                }
                View newView = stackView.adapter.getView(position, recycledView, stackView);
                stackView.visibleViews.offer(newView);
                // Inserted at child index 1, so it is drawn beneath the cards still shown and
                // becomes the tail of visibleViews.
                stackView.addView(newView, 1, stackView.createLayoutParams());
                stackView.adapterPosition = position + 1;
                stackView.requestLayout();
            }
            // Cleared even when the adapter is empty, so touch handling resumes.
            stackView.animating = false;
        }
    }
}
