/*
 * Used as a test only for its output, it asserts nothing after startup. An AssertionError from
 * waiting on the card images is caught, so the printout and the picture are still made from
 * whatever the cards show. The print helper walks the window's decor view depth first. The picture
 * is drawn onto a white ARGB bitmap the size of that view.
 */
package dk.tv2.mad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from its launcher activity, with the stand-in servers, until
 * the front page shows its cards after the first start's download. It prints what the screen
 * shows and writes target/front-page.png where the machine draws natively.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final Host host = new Host();

    /**
     * Skips a view that is hidden, fully transparent or has zero width, together with all of its
     * children, so only what is on screen is printed. Each level of nesting adds two spaces of
     * indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || view.getWidth() == 0) {
            return;
        }
        String what = view.getClass().getSimpleName();
        // A text view with empty text falls through and prints only its class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            what += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            what += ((ImageView) view).getDrawable() == null ? " (empty)" : " (image)";
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        System.out.println(indent + what + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = FrontPageTest.startApp(host);
        try {
            // Satisfied once every card in the stack shows a loaded BitmapDrawable rather than
            // some other drawable.
            host.runUntil("the card images", () -> main.mStackView.visibleViews.stream()
                    .allMatch(card -> ((ImageView) card.findViewById(dk.tv2.food.R.id.image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        } catch (AssertionError e) {
            System.out.println("(the card images have not loaded; the placeholders show)");
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("The front page shows:");
        print(screen, "  ");

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill comes first because a new ARGB_8888 bitmap starts fully transparent, and the
        // screen may not paint every pixel.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        File png = new File("target", "front-page.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
