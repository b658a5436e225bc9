/*
 * Drives the start screen under Robolectric through both of its request and result round trips
 * without launching real activities. The shadow records each started intent, and receiveResult
 * feeds a reply back into onActivityResult with the recorded request code. The first test serves
 * PNG bytes through the shadow content resolver and checks that they land decoded in Utils.f. It
 * then plants a bitmap in Utils.l and checks that the same instance is shown. The second test
 * covers Back and a cancelled pick.
 */
package com.obvatra.menhear.changer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.obvatra.menhear.changer.Other.Utils;
import com.obvatra.menhear.changer.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AppFirstStartActivityTest {

    @Test
    public void pickedPhotoGoesToEffectsAndTheResultIsShown() {
        // A red 40x20 bitmap is encoded as PNG, so decodeStream in the activity reads real image
        // bytes.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/1");
        // With this registration, openInputStream on this URI returns the PNG bytes without any
        // content provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        App_First_Start_Activity activity = Robolectric.setupActivity(App_First_Start_Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.choosePhotoButton).performClick();
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Replying to the recorded picker intent with the URI as data takes the PICK_PHOTO branch.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult effects = shadow.getNextStartedActivityForResult();
        assertEquals(EffectsActivity.class.getName(), effects.intent.getComponent().getClassName());
        // A width of 40 and a red pixel show the served bytes were decoded into Utils.f, not some
        // other bitmap.
        assertEquals(40, Utils.f.getWidth());
        assertEquals(Color.RED, Utils.f.getPixel(5, 5));

        // Utils.l must be set before the effects reply, because the activity reads it at that
        // moment; assertSame then proves this exact instance is displayed.
        Utils.l = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(effects.intent, Activity.RESULT_OK, new Intent());
        assertSame(Utils.l, ((BitmapDrawable) activity.resultImage.getDrawable()).getBitmap());
    }

    @Test
    public void backOpensExitPageAndCancelledPickStartsNothing() {
        App_First_Start_Activity activity = Robolectric.setupActivity(App_First_Start_Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.onBackPressed();
        assertEquals(ExitPage.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        activity.findViewById(R.id.choosePhotoButton).performClick();
        // A cancelled reply with null data must hit the early return, and the empty queue
        // afterwards shows no effects screen was started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
