package dk.tv2.mad;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import dk.tv2.food.R;
import dk.tv2.mad.widget.StackView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * The buttons are kept so unbind can remove their click listeners.
     */
    private View likeButton;

    private View dislikeButton;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.mStackView = b_2.a(source, R.id.stack_view, "field 'mStackView'", StackView.class);
        target.mLikeOverlay = b_2.a(source, R.id.overlay_like, "field 'mLikeOverlay'");
        target.mDislikeOverlay = b_2.a(source, R.id.overlay_dislike, "field 'mDislikeOverlay'");
        view = b_2.a(source, R.id.btn_like, "method 'onLikeClick'");
        likeButton = view;
        // The click handlers call the annotated methods on the activity. They keep a reference to
        // target until unbind removes them.
        view.setOnClickListener(new a_2() {
            @Override
            public void a() {
                target.onLikeClick();
            }
        });
        view = b_2.a(source, R.id.btn_dislike, "method 'onDislikeClick'");
        dislikeButton = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a() {
                target.onDislikeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Unbinding works only once. A second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStackView = null;
        target.mLikeOverlay = null;
        target.mDislikeOverlay = null;

        // Removing the listeners also drops the handlers' references to the activity.
        likeButton.setOnClickListener(null);
        likeButton = null;
        dislikeButton.setOnClickListener(null);
        dislikeButton = null;
    }
}
