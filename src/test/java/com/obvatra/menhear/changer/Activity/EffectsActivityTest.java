/*
 * Exercises EffectsActivity under Robolectric with native graphics, so bitmaps hold real pixels
 * and sizes and blends can be measured. Each test starts from a red 300x150 photo in Utils.f and
 * idles the main looper long enough for delayed UI work, such as the fade-in, to finish. Work that
 * ends off the main thread is awaited with waitFor, which alternates sleeping with idling the
 * looper, because replies posted to the main thread only run when it is idled. The tests cover
 * fitting, panel toggling, overlay tiling, saving into Utils.l, the back button and the banner.
 */
package com.obvatra.menhear.changer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdView;
import com.obvatra.menhear.changer.Other.Utils;
import com.obvatra.menhear.changer.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes Bitmap, Canvas and getPixel store and return real pixel data, which the colour
 * and size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity
     * from the Before method.
     */
    EffectsActivity activity;

    /** Starts the screen as the start screen does, with a red 300x150 photo in Utils.f. */
    @Before
    public void startWithPhoto() {
        // Utils.f is static and is set before setupActivity, because the activity reads it when
        // created, just as the start screen leaves it.
        Utils.f = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        Utils.f.eraseColor(Color.RED);
        activity = Robolectric.setupActivity(EffectsActivity.class);
        // Advancing 1.6 s of main-looper time lets delayed work run to its end, so the first test
        // can expect full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** Idles the main looper while background work runs, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round
        // so posted results arrive; the final assert fails the test if done never becomes true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void open(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // Waits until the activity's progress dialog has closed, which marks the end of the
        // loading started by the click.
        waitFor(() -> !activity.progressDialog.isShowing());
    }

    static int pixel(ImageView view) {
        // Reads only the top-left pixel, which is enough for the single-colour images these tests
        // use.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void photoIsFittedIntoTheFrameAndFadesIn() {
        // The frame is 320 px wide in Robolectric's default screen: 300x150 fits as 320x160.
        for (View view : new View[]{activity.canvasFrame, activity.previewImage, activity.overlayImage}) {
            assertEquals(320, view.getWidth());
            assertEquals(160, view.getHeight());
        }
        assertEquals(View.VISIBLE, activity.previewImage.getVisibility());
        assertEquals(1f, activity.previewImage.getAlpha(), 0f);
        assertEquals(Color.RED, pixel(activity.previewImage));
    }

    @Test
    public void createScaledBackgroundKeepsTheAspectInsideTheFrame() {
        // Traced: 2000x1000 in a 1080x1400 frame is limited by width, giving 1080 by
        // 1080*1000/2000 = 540. 1000x3000 is limited by height, giving 1400 by 1400*1000/3000 =
        // 466.67, so the width is truncated to 466, not rounded.
        int[][] cases = {
                // photo w, h, frame w, h, expected w, h: the worked examples of its comments
                {2000, 1000, 1080, 1400, 1080, 540},
                {1200, 1000, 1080, 800, 960, 800},
                {1000, 3000, 1080, 1400, 466, 1400},
                {1000, 1200, 800, 1080, 800, 960},
        };
        for (int[] c : cases) {
            activity.sourceBitmap = Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888);
            // layout gives the frame these bounds directly, without a measure pass, so
            // createScaledBackground reads the case's frame size.
            activity.canvasFrame.layout(0, 0, c[2], c[3]);
            Bitmap scaled = activity.createScaledBackground();
            assertEquals(c[4], scaled.getWidth());
            assertEquals(c[5], scaled.getHeight());
        }
    }

    @Test
    public void panelButtonsToggleTheirPanelsAndListTheAssets() throws Exception {
        // The paper panel is opened first so that checkPanel opens the design panel while the
        // other one is showing.
        open(R.id.bottom_paper_button);
        checkPanel("design", R.id.bottom_design_button, R.id.design_panel, R.id.paper_panel, activity.designContainer);
        checkPanel("paper", R.id.bottom_paper_button, R.id.paper_panel, R.id.design_panel, activity.paperContainer);
    }

    /** Opens a panel while the other one is open, closes it, reopens it and reads its thumbnails. */
    void checkPanel(String folder, int button, int panel, int otherPanel, ViewGroup container) throws Exception {
        open(button);
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(otherPanel).getVisibility());
        activity.findViewById(button).performClick();
        assertEquals(View.GONE, activity.findViewById(panel).getVisibility());
        open(button);
        // Each thumbnail sits as child 0 of a wrapper and carries its own index as tag, one per
        // file in the asset folder.
        int count = activity.getAssets().list(folder).length;
        assertEquals(count, container.getChildCount());
        for (int i = 0; i < count; i++) {
            assertEquals(i, ((ViewGroup) container.getChildAt(i)).getChildAt(0).getTag());
        }
    }

    @Test
    public void tappedThumbnailIsLaidOverThePhotoAtHalfOpacity() throws Exception {
        open(R.id.bottom_design_button);
        ((ViewGroup) activity.designContainer.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(0.5f, activity.overlayImage.getAlpha(), 0f);
        // The tapped asset's colour appears unchanged in the overlay bitmap; the half opacity
        // comes only from the view's alpha.
        assertEquals(0xFF8A2BE2, pixel(activity.overlayImage));
        assertTiled(activity.overlayImage);
    }

    /** The overlay is the 64 px asset tiled over a screen-wide square, not the asset itself. */
    void assertTiled(ImageView overlay) {
        Bitmap tiled = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // The overlay bitmap must be a square of the screen width, not the 64 px asset.
        assertEquals(activity.screenWidth, tiled.getWidth());
        assertEquals(activity.screenWidth, tiled.getHeight());
    }

    @Test
    public void saveHandsTheCapturedFrameBack() throws Exception {
        open(R.id.bottom_paper_button);
        ((ViewGroup) activity.paperContainer.getChildAt(1)).getChildAt(0).performClick();
        assertTiled(activity.overlayImage);
        activity.findViewById(R.id.saveButton).performClick();

        // 320x160 is the frame size, not the 300x150 source, so the save captures the laid-out
        // frame.
        assertEquals(320, Utils.l.getWidth());
        assertEquals(160, Utils.l.getHeight());
        // Red photo under paper_2 (sky blue, 0x87CEEB) at half opacity.
        int blend = Utils.l.getPixel(10, 10);
        // Red photo under sky blue at alpha 0.5: red (255+135)/2 = 195, green 206/2 = 103, blue
        // 235/2 = 117.5; the delta of 2 absorbs rounding in the blend.
        assertEquals((0xFF + 0x87) / 2.0, Color.red(blend), 2);
        assertEquals(0xCE / 2.0, Color.green(blend), 2);
        assertEquals(0xEB / 2.0, Color.blue(blend), 2);
        // The save must set RESULT_OK and finish, which is what the start screen needs before it
        // reads Utils.l.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonLeavesTheScreen() {
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsAddedAndLoaded() {
        ViewGroup adContainer = activity.findViewById(R.id.adContainer);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        // AdView sets its 50 dp height only in loadAd, so this height shows loadAd ran; at
        // Robolectric's default density, 1 dp is 1 px.
        assertEquals(50, adContainer.getChildAt(0).getHeight());
    }
}
