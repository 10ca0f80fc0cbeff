/*
 * Wires a recipe card's ViewHolder to its child views: the constructor looks up six views in the
 * card layout by id and stores them in the holder's fields, and unbind sets those fields back to
 * null. Each lookup throws with a message naming the field when the view is absent or of the wrong
 * type. unbind may run only once, because a second call finds target already null and throws.
 */
package dk.tv2.mad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.tv2.food.R;

public class MainActivity$ViewHolder_ViewBinding implements Unbinder {
    private MainActivity.ViewHolder target;

    public MainActivity$ViewHolder_ViewBinding(MainActivity.ViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.tvShow = Utils.findRequiredViewAsType(source, R.id.text_tv_show, "field 'tvShow'", TextView.class);
        target.preparationTime = Utils.findRequiredViewAsType(source, R.id.text_preparation_time, "field 'preparationTime'", TextView.class);
        target.noOverlay = Utils.findRequiredView(source, R.id.gfx_no_overlay, "field 'noOverlay'");
        target.yesOverlay = Utils.findRequiredView(source, R.id.gfx_yes_overlay, "field 'yesOverlay'");
    }

    @Override
    public void unbind() {
        MainActivity.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.title = null;
        target.tvShow = null;
        target.preparationTime = null;
        target.noOverlay = null;
        target.yesOverlay = null;
    }
}
