/*
 * Lets the user pick any image through the system content picker, decode it into the static
 * Utils.f, and open EffectsActivity for a result. When that screen reports success, the bitmap it
 * left in Utils.l is displayed. Two request codes let onActivityResult tell the picker's reply
 * from the effects screen's reply, so the photo is always decoded before the effects screen
 * starts.
 */
package com.obvatra.menhear.changer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvatra.menhear.changer.Other.Utils;
import com.obvatra.menhear.changer.R;

import java.io.FileNotFoundException;

/**
 * Start screen: the button asks for a photo, which EffectsActivity gets in Utils.f; the frame it
 * hands back in Utils.l is shown here. Back opens the exit page.
 */
public class App_First_Start_Activity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to route each
     * reply.
     */
    static final int PICK_PHOTO = 1;
    static final int EFFECTS = 2;
    ImageView resultImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_first_start);

        resultImage = findViewById(R.id.resultImage);
        findViewById(R.id.choosePhotoButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled pick with null data, returns here, so
        // nothing is started and the shown image keeps its bitmap.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_PHOTO) {
            try {
                // The decoded photo must be in Utils.f before EffectsActivity starts, since that
                // screen reads it from there; if the URI cannot be opened, the trace is printed
                // and no effects screen starts.
                Utils.f = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                startActivityForResult(new Intent(this, EffectsActivity.class), EFFECTS);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == EFFECTS) {
            // The effects screen passes its frame through Utils.l rather than the result intent,
            // so data is not read here.
            resultImage.setImageBitmap(Utils.l);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, Back never finishes this screen; it only starts the exit page.
        startActivity(new Intent(this, ExitPage.class));
    }
}
