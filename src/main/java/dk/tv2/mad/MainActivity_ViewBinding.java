/*
 * Connects MainActivity to its layout: the constructor stores the stack view and both screen
 * overlays in the activity's fields and hooks the like and dislike buttons to onLikeClick and
 * onDislikeClick. The two buttons are kept in fields only so that unbind can remove their click
 * listeners. unbind nulls every reference and throws if it is called a second time.
 */
package dk.tv2.mad;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.tv2.food.R;
import dk.tv2.mad.widget.StackView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View likeButton;

    private View dislikeButton;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.mStackView = Utils.findRequiredViewAsType(source, R.id.stack_view, "field 'mStackView'", StackView.class);
        target.mLikeOverlay = Utils.findRequiredView(source, R.id.overlay_like, "field 'mLikeOverlay'");
        target.mDislikeOverlay = Utils.findRequiredView(source, R.id.overlay_dislike, "field 'mDislikeOverlay'");
        view = Utils.findRequiredView(source, R.id.btn_like, "method 'onLikeClick'");
        likeButton = view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // fully handled on the main thread, so a double tap gives a single onLikeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLikeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dislike, "method 'onDislikeClick'");
        dislikeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDislikeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStackView = null;
        target.mLikeOverlay = null;
        target.mDislikeOverlay = null;

        likeButton.setOnClickListener(null);
        likeButton = null;
        dislikeButton.setOnClickListener(null);
        dislikeButton = null;
    }
}
