/*
 * Tests the exit page against a local HTTP server on the port of app_private_url, so the
 * activity's own network fetch receives canned data. The feed path returns the given JSON, and any
 * other path is read from a file under stubs/feed, such as the images the feed names. startAndLoad
 * waits for the loading dialog to close, then idles briefly so the grid is filled. The tests check
 * grid rows, a rendered image, item clicks, a feed with an incomplete entry, and the two choices
 * of the back dialog.
 */
package com.obvatra.menhear.changer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.menhear.changer.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitPageTest {

    /**
     * The path is resolved against the working directory the tests run in.
     */
    static final Path FEED = Paths.get("stubs/feed");
    HttpServer server;

    /** Serves stubs/feed where app_private_url points, with the given text as the feed. */
    void serve(String feedJson) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.app_private_url));
        // The server binds on loopback at the port taken from the app's URL; a backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            // A request for the feed URL's path gets the JSON; any other path loses its leading
            // slash and is read under FEED, so /red.png reads stubs/feed/red.png.
            byte[] body = name.equals(url.getPath()) ? feedJson.getBytes()
                    : Files.readAllBytes(FEED.resolve(name.substring(1)));
            // The content length is the exact byte count, and close ends the exchange after the
            // body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call serve, such as the back dialog test.
        if (server != null) {
            server.stop(0);
        }
    }

    ExitPage startAndLoad() throws Exception {
        ExitPage activity = Robolectric.setupActivity(ExitPage.class);
        EffectsActivityTest.waitFor(() -> !activity.progressDialog.isShowing());
        // The message is still readable from the shadow after the dialog has closed, and it shows
        // this was the loading dialog.
        assertEquals("Loading...", shadowOf(activity.progressDialog).getMessage());
        // A further 100 ms lets the grid lay out and bind its rows after loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void gridShowsTheFeedAndOpensATappedEntry() throws Exception {
        serve(new String(Files.readAllBytes(FEED.resolve("feed.json"))));
        ExitPage activity = startAndLoad();
        String[] names = {"Red", "Green", "Blue"};
        assertEquals(names.length, activity.gridView.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = activity.gridView.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.image_item_list1)).getText().toString());
            // Each row's heart view must have an animation attached once it is bound.
            assertNotNull(row.findViewById(R.id.exit_heart).getAnimation());
        }
        ImageView image = activity.gridView.getChildAt(0).findViewById(R.id.online_image_item);
        // Images load asynchronously, so the test waits until the first row's drawable is set.
        EffectsActivityTest.waitFor(() -> image.getDrawable() != null);
        // Drawing the view into a bitmap reads what is rendered, whatever type of drawable was
        // set; a tolerance of 8 covers RGB_565, whose 5-bit red and blue keep steps of 8.
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // red.png is 0xD32F2F; Glide decodes it as RGB_565.
        int pixel = shown.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        assertEquals(0xD3, Color.red(pixel), 8);
        assertEquals(0x2F, Color.green(pixel), 8);
        assertEquals(0x2F, Color.blue(pixel), 8);

        // Clicking position 1 with id 1 must open the second entry's address in an ACTION_VIEW
        // intent.
        activity.gridView.performItemClick(activity.gridView.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/apps/green", opened.getDataString());
    }

    @Test
    public void entryLackingAFieldEndsTheList() throws Exception {
        // The second entry lacks name; the third is complete yet is also expected to be absent, so
        // the list stops at the first incomplete entry.
        serve("{\"api\": [{\"id\": \"1\", \"image\": \"a\", \"name\": \"First\", \"path\": \"p1\"},"
                + " {\"id\": \"2\", \"image\": \"b\", \"path\": \"p2\"},"
                + " {\"id\": \"3\", \"image\": \"c\", \"name\": \"Third\", \"path\": \"p3\"}]}");
        ExitPage activity = startAndLoad();
        assertEquals(1, activity.imageList.size());
        assertEquals("First", activity.imageList.get(0).getName());
    }

    @Test
    public void backAsksBeforeClosing() {
        ExitPage activity = Robolectric.setupActivity(ExitPage.class);
        activity.onBackPressed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closing Application", shadowOf(alert).getTitle().toString());
        // The negative button returns to the start screen, and idling lets the posted click
        // handling run before the started intent is read.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App_First_Start_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // The positive button must finish the exit page instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
