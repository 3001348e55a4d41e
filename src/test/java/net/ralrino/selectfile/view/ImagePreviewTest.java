/*
 * Runs with native graphics, so a real PNG is decoded and its pixels can be read. A red photo, 200
 * by 100, is written to storage, and its thumbnail is awaited in the picker's row. Tapping it
 * opens ImagePreviewActivity with the photo's path. The test then checks that the photo fits the
 * width, that a double tap zooms it to twice the size, that a drag moves it, and that a single tap
 * closes the preview.
 */
package net.ralrino.selectfile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import net.ralrino.selectfile.Pickers;
import net.ralrino.selectfile.R;
import net.ralrino.selectfile.view.imagepreview.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

    /** Waits for Glide, which decodes on its own threads, to put a red photo into the view. */
    private static Drawable loaded(ImageView view) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; each round idles the main looper so that
        // a result Glide has posted gets applied.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            // Until the photo arrives the view may hold another drawable; only a BitmapDrawable
            // whose centre pixel is red counts.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED) return drawable;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the photo was not shown");
    }

    /**
     * Maps the drawable's own bounds through the image matrix, which gives where the photo lies in
     * the view after scaling and moving.
     */
    private static RectF shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * A down and an up 50 ms apart at the same point, so the view reads them as a tap.
     */
    private static void tap(ImageView view, long downTime, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anImageShowsAThumbnailAndItsPreviewZoomsAndClosesOnATap() throws Exception {
        File photo = Pickers.write("photo.png");
        // Twice as wide as it is high, so fitted to the pager's width it leaves room above and
        // below and sits centred, as the asserts check.
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity picker = Pickers.open(Pickers.host(), null);
        ImageView thumbnail = Pickers.row(picker, R.id.rv_content, "photo.png").findViewById(R.id.iv_type);
        loaded(thumbnail);

        // The preview is started with a one-entry image list holding the photo's absolute path.
        thumbnail.performClick();
        assertEquals(Collections.singletonList(photo.getAbsolutePath()),
                shadowOf(picker).peekNextStartedActivity().getStringArrayListExtra(ImagePreviewActivity.KEY_IMAGES));
        Activity preview = Pickers.started(picker);
        ViewPager pager = preview.findViewById(R.id.vpImage);
        // The pager's first child is the page of the only image.
        ImageView photoView = (ImageView) pager.getChildAt(0);
        loaded(photoView);
        RectF fitted = shown(photoView);
        // Fitted within a pixel: the width equals the pager's, and the centre lies at half the
        // pager's height.
        assertEquals(pager.getWidth(), fitted.width(), 1);
        assertEquals(pager.getHeight() / 2f, fitted.centerY(), 1);

        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart make a double tap, which doubles both sides of the shown
        // rectangle.
        tap(photoView, now, fitted.centerX(), fitted.centerY());
        tap(photoView, now + 150, fitted.centerX(), fitted.centerY());
        RectF zoomed = shown(photoView);
        assertEquals(2 * fitted.width(), zoomed.width(), 1);
        assertEquals(2 * fitted.height(), zoomed.height(), 1);
        // Starts a second later so the drag isn't read as part of the double tap.
        long drag = now + 1000;
        // Moving 50 pixels left shifts the zoomed photo's left edge by the same 50, and the
        // preview stays open.
        photoView.dispatchTouchEvent(MotionEvent.obtain(drag, drag, MotionEvent.ACTION_DOWN, 200, 200, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(drag, drag + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(drag, drag + 100, MotionEvent.ACTION_UP, 150, 200, 0));
        assertEquals(zoomed.left - 50, shown(photoView).left, 1);
        assertFalse(preview.isFinishing());

        // Lets pending tap timeouts run out, so the next tap stands alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(photoView, SystemClock.uptimeMillis(), fitted.centerX(), fitted.centerY());
        // Idling a second lets any delayed single-tap handling run before the finish is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
    }
}
