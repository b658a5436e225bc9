/*
 * Runs a photo editing screen. After a short delay it scales the bitmap read from Utils.f to fit
 * canvasFrame and fades it in. Two bottom buttons toggle panels whose thumbnails are rebuilt from
 * the "paper" and "design" asset folders each time a panel opens. Tapping a thumbnail decodes that
 * asset again, tiles it into a square bitmap as wide as the screen, and shows it at half opacity
 * in overlayImage, which is sized like previewImage inside canvasFrame. Saving snapshots
 * canvasFrame into Utils.l and finishes with RESULT_OK; paperFiles and designFiles are filled in
 * onCreate because thumbnail tags are indexes into them.
 */
package com.obvatra.menhear.changer.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvatra.menhear.changer.Other.Utils;
import com.obvatra.menhear.changer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editing screen: shows the source bitmap fitted into canvasFrame, lists "paper" and "design"
 * asset thumbnails in two bottom panels, and lays a tapped asset, tiled, over the photo. Saving
 * hands the captured frame back with RESULT_OK.
 */
public class EffectsActivity extends Activity implements View.OnClickListener {

    /**
     * Asset file names from the "paper" and "design" folders. Thumbnail tags are positions in
     * these lists, so the lists must not be reordered once thumbnails exist.
     */
    List<String> paperFiles;
    List<String> designFiles;
    ImageView backButton;
    ImageView saveButton;
    FrameLayout canvasFrame;
    ImageView previewImage;
    ImageView overlayImage;
    LinearLayout designContainer;
    LinearLayout paperContainer;
    ImageView paperButton;
    ImageView designButton;
    RelativeLayout paperPanel;
    RelativeLayout designPanel;
    /**
     * Display size in pixels, filled in onCreate. screenWidth is the side of the square overlay
     * bitmap and also picks the thumbnail size.
     */
    int screenWidth;
    int screenHeight;
    Animation animation;
    private AdView adView;
    /**
     * Taken from Utils.f in onCreate but first used by the delayed runnable, through
     * createScaledBackground, so it must be non-null by then.
     */
    Bitmap sourceBitmap;
    /**
     * Shared by both thumbnail tasks. Each task's constructor replaces it, so a task's dismiss
     * acts on whichever dialog was created most recently.
     */
    ProgressDialog progressDialog;
    DisplayMetrics displayMetrics;
    private int spacing;
    private int margin;

    /**
     * The tapped view's tag is its index in designFiles. The asset is decoded again at full size
     * rather than taken from the thumbnail.
     */
    View.OnClickListener designThumbClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                Bitmap assetBitmap = loadAssetBitmap("design", designFiles.get((Integer) view.getTag()));
                int size = screenWidth;
                // The overlay is a square whose side is the screen width, e.g. 1080x1080 on a
                // 1080-pixel-wide display, whatever size canvasFrame has.
                Bitmap tiledBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tiledBitmap);
                Matrix matrix = new Matrix();
                // Shifts the tile grid down by the remainder of the side over the tile width, e.g.
                // a side of 1080 with a 256-pixel-wide tile gives 1080 % 256 = 56 pixels.
                matrix.setTranslate(0.0f, size % assetBitmap.getWidth());

                canvas.setMatrix(matrix);
                Paint paint = new Paint();
                // REPEAT in both directions tiles the asset endlessly, so drawPaint fills the
                // whole square with copies of it.
                paint.setShader(new BitmapShader(assetBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawPaint(paint);
                // The 0.5 alpha is set on the view, not drawn into the bitmap.
                overlayImage.setAlpha(0.5f);
                overlayImage.setImageBitmap(tiledBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same steps as designThumbClickListener, but reads paperFiles and the "paper" folder. Both
     * listeners replace the image in the same overlayImage, so only the asset tapped last, of
     * either kind, is shown.
     */
    View.OnClickListener paperThumbClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                Bitmap assetBitmap = loadAssetBitmap("paper", paperFiles.get((Integer) view.getTag()));
                int size = screenWidth;
                Bitmap tiledBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tiledBitmap);
                Matrix matrix = new Matrix();
                matrix.setTranslate(0.0f, size % assetBitmap.getWidth());
                canvas.setMatrix(matrix);
                Paint paint = new Paint();
                paint.setShader(new BitmapShader(assetBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawPaint(paint);
                overlayImage.setAlpha(0.5f);
                overlayImage.setImageBitmap(tiledBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Thumbnail rows and the next list position for each panel. Each task clears its list in
     * onPreExecute and resets its index before queuing the runnables that read and advance it.
     */
    ArrayList<LinearLayout> designThumbs = new ArrayList<>();
    int designIndex = 0;
    ArrayList<LinearLayout> paperThumbs = new ArrayList<>();
    int paperIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature must come before setContentView; the platform throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_effects);

        this.displayMetrics = new DisplayMetrics();
        // setupAds looks up adContainer in the inflated layout, so it has to follow
        // setContentView.
        setupAds();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        this.sourceBitmap = Utils.f;
        int spacingInDp = getResources().getInteger(R.integer.list_24);
        // applyDimension multiplies the dp value by the display density and the int cast
        // truncates, e.g. 10 dp at density 2.75 gives 27 px.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingInDp, getResources()
                .getDisplayMetrics());


        int marginInDp = getResources().getInteger(R.integer.list_24);
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, getResources()
                .getDisplayMetrics());
        // initViews must run before the delayed runnable, which uses canvasFrame, previewImage and
        // overlayImage.
        initViews();

        String[] papers = null;
        String[] designs = null;
        try {
            // The order of these listings fixes the thumbnail order and the indexes used as tags.
            papers = getAssets().list("paper");
            designs = getAssets().list("design");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Arrays.asList gives fixed-size lists backed by the arrays; nothing later adds to or
        // removes from them.
        this.paperFiles = Arrays.asList(papers);
        this.designFiles = Arrays.asList(designs);
        // The Handler is created on the main thread here, so the posted runnable runs on the UI
        // thread.
        final Handler handler = new Handler();
        Runnable r = new Runnable() {

            public void run() {

                // The bitmap is scaled to the frame's current size. The frame and both image views
                // are then resized to exactly that bitmap, so the overlay spans the same area as
                // the photo.
                final Bitmap scaledBitmap = createScaledBackground();

                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(scaledBitmap.getWidth(),
                        scaledBitmap.getHeight()));
                previewImage.setLayoutParams(new FrameLayout.LayoutParams(scaledBitmap.getWidth(),
                        scaledBitmap.getHeight()));
                overlayImage.setLayoutParams(new FrameLayout.LayoutParams(scaledBitmap.getWidth(),
                        scaledBitmap.getHeight()));

                previewImage.setImageBitmap(scaledBitmap);
                // Starting at alpha 0 and animating to 1 over 1000 ms fades the photo in once it
                // is in place.
                previewImage.setAlpha(0f);
                previewImage.setVisibility(View.VISIBLE);

                previewImage.animate().alpha(1f).setDuration(1000).start();

            }
        };
        // Views report a width and height of 0 before their first layout. The 500 ms delay gives
        // canvasFrame time to be measured before createScaledBackground reads its size.
        handler.postDelayed(r, 500);


    }

    /**
     * Creates a 50-dp-high banner with the placement id from resources, adds it to adContainer and
     * starts loading it.
     */
    private void setupAds() {
        this.adView = new AdView(this, getString(R.string.facebook_native_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adContainer);
        adContainer.addView(this.adView);
        this.adView.loadAd();
    }

    /**
     * Both panels start hidden. onClick relies on this: the first tap on either bottom button
     * takes the opening branch and builds thumbnails.
     */
    public void initViews() {
        this.paperPanel = findViewById(R.id.paper_panel);
        this.designPanel = findViewById(R.id.design_panel);
        this.paperPanel.setVisibility(View.GONE);
        this.designPanel.setVisibility(View.GONE);

        this.canvasFrame = findViewById(R.id.canvasFrame);
        this.previewImage = findViewById(R.id.previewImage);
        this.overlayImage = findViewById(R.id.overlayImage);
        this.paperButton = findViewById(R.id.bottom_paper_button);
        this.designButton = findViewById(R.id.bottom_design_button);
        this.paperContainer = findViewById(R.id.paper_thumb_container);
        this.designContainer = findViewById(R.id.design_thumb_container);
        this.saveButton = findViewById(R.id.saveButton);
        this.backButton = findViewById(R.id.backButton);

        this.paperButton.setOnClickListener(this);
        this.designButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    /**
     * The snapshot is passed through the static Utils.l, not the result Intent, which carries no
     * extras.
     */
    public void returnResult() {

        Utils.l = captureCanvas();

        Intent ret = new Intent();
        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    /**
     * Builds canvasFrame's drawing cache, which includes both image views. It copies the cache
     * with Bitmap.createBitmap before destroyDrawingCache releases the cache bitmap, so the caller
     * keeps the copy.
     */
    public Bitmap captureCanvas() {
        this.canvasFrame.postInvalidate();
        this.canvasFrame.setDrawingCacheEnabled(true);
        this.canvasFrame.buildDrawingCache();
        Bitmap bmap = Bitmap.createBitmap(this.canvasFrame.getDrawingCache());

        this.canvasFrame.destroyDrawingCache();
        return bmap;
    }

    /**
     * Toggles the tapped panel and always hides the other one, so at most one panel is visible.
     * Opening a panel rebuilds its thumbnails every time; closing only hides it.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bottom_paper_button:
                if (this.paperPanel.getVisibility() == View.VISIBLE) {
                    this.paperPanel.setVisibility(View.GONE);
                    this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
                    this.animation.setDuration(200);
                    this.paperPanel.startAnimation(this.animation);
                } else {

                    // On API 11 and later, plain execute runs AsyncTasks one at a time;
                    // THREAD_POOL_EXECUTOR lets this task run in parallel. Older versions fall
                    // back to execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new addPaperThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } else {
                        new addPaperThumbToHs().execute();
                    }
                    this.paperPanel.setVisibility(View.VISIBLE);
                    this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
                    this.animation.setDuration(200);
                    this.paperPanel.startAnimation(this.animation);
                }
                // The design panel is hidden without animation whichever branch ran above.
                this.designPanel.setVisibility(View.GONE);
                return;
            case R.id.bottom_design_button:
                if (this.designPanel.getVisibility() == View.VISIBLE) {
                    this.designPanel.setVisibility(View.GONE);
                    this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
                    this.animation.setDuration(200);
                    this.designPanel.startAnimation(this.animation);
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new addDesignThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                (Void[]) null);
                    } else {
                        new addDesignThumbToHs().execute();
                    }
                    this.designPanel.setVisibility(View.VISIBLE);
                    this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
                    this.animation.setDuration(200);
                    this.designPanel.startAnimation(this.animation);
                }
                this.paperPanel.setVisibility(View.GONE);
                return;

            case R.id.saveButton:
                returnResult();
                return;
            case R.id.backButton:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    // Fits the source bitmap into the frame while keeping its aspect ratio.
    public Bitmap createScaledBackground() {
        // Worked example: a 2000x1000 source in a 1080x1500 frame takes the w >= h branch; tempH =
        // 1000*1080/2000 = 540 fits under 1500, giving 1080x540. A 1000x3000 source in the same
        // frame gives tempW = 1000*1500/3000 = 500, which fits under 1080, giving 500x1500.
        int widthAllowed = this.canvasFrame.getWidth();
        int heightAllowed = this.canvasFrame.getHeight();

        int w = this.sourceBitmap.getWidth();
        int h = this.sourceBitmap.getHeight();

        if (w >= h) {
            int tempH = (h * widthAllowed) / w;
            // Full width would overflow the height, so the width shrinks by heightAllowed/tempH.
            // E.g. a 1000x900 source in a 1080x800 frame: tempH = 972 > 800, so width =
            // 1080*800/972 = 888, giving 888x800.
            if (tempH > heightAllowed) {

                widthAllowed = (widthAllowed * heightAllowed) / tempH;
            } else {

                heightAllowed = tempH;
            }
        } else {
            int tempW = (w * heightAllowed) / h;
            if (tempW > widthAllowed) {

                heightAllowed = (heightAllowed * widthAllowed) / tempW;
            } else {

                widthAllowed = tempW;
            }
        }
        // Integer division truncates, so a side can come out one pixel under the exact ratio. The
        // final true turns on filtering while scaling.
        return Bitmap.createScaledBitmap(this.sourceBitmap, widthAllowed, heightAllowed, true);
    }

    /**
     * Opens folder + "/" + filename from the app assets and decodes the whole stream at full
     * resolution. The stream is closed only after decoding ends; BitmapFactory returns null for
     * data it cannot decode.
     */
    private Bitmap loadAssetBitmap(String folder, String filename) throws IOException {
        InputStream inputstream = null;
        try {
            inputstream = getAssets().open(folder + "/" + filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
        if (inputstream != null) inputstream.close();
        return bitmap;
    }

    /**
     * The constructor shows a non-cancelable dialog on the thread that creates the task, the UI
     * thread in onClick. onPreExecute empties the strip, doInBackground queues one UI-thread
     * runnable per file, and onPostExecute dismisses the dialog. All runnables are queued on the
     * main looper before onPostExecute is posted, so every thumbnail is built before the dialog
     * closes.
     */
    private class addPaperThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        public addPaperThumbToHs() {
            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onPreExecute() {
            paperContainer.removeAllViewsInLayout();
            paperContainer.refreshDrawableState();
            paperThumbs.clear();
        }

        protected Bitmap doInBackground(Void... params) {

            // The loop variable i is not captured. paperIndex is reset here and only read and
            // advanced inside the runnables, which run in queue order on the UI thread, so the
            // n-th runnable builds the thumbnail for file n.
            paperIndex = 0;
            for (int i = 0; i < paperFiles.size(); i++) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        int thumbWidth = 100;
                        int thumbHeight = 100;

                        // The thumbnail side is 150 px on screens wider than 720 px and 100 px
                        // otherwise. The outer layout is 3 px larger than the image to leave room
                        // for its 1-px padding.
                        if (screenWidth > 720) {
                            thumbWidth = 150;
                        } else {
                            thumbWidth = 100;
                        }
                        thumbHeight = thumbWidth;
                        LinearLayout.LayoutParams outerParam = new LinearLayout.LayoutParams(
                                thumbWidth + 3, thumbHeight + 3);
                        outerParam.setMargins(2, 2, 2, 2);
                        LinearLayout ll = new LinearLayout(getApplicationContext());
                        ll.setLayoutParams(outerParam);

                        ll.setGravity(Gravity.CENTER);
                        ll.setPadding(1, 1, 1, 1);


                        ActionBar.LayoutParams param = new ActionBar.LayoutParams(thumbWidth, thumbHeight);
                        ImageView thumb = new ImageView(getApplicationContext());
                        thumb.setLayoutParams(param);
                        thumb.setScaleType(ImageView.ScaleType.FIT_XY);

                        try {
                            // Each thumbnail decodes the full asset, and FIT_XY stretches it into
                            // the square regardless of its aspect ratio.
                            thumb.setImageBitmap(loadAssetBitmap("paper", paperFiles.get(paperIndex)));
                            // The tag is how paperThumbClickListener finds this thumbnail's file
                            // again in paperFiles.
                            thumb.setTag(paperIndex);
                            paperIndex++;
                            ll.addView(thumb);

                            thumb.setOnClickListener(paperThumbClickListener);
                            paperContainer.addView(ll);
                            paperThumbs.add(ll);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The Bitmap result type carries nothing; dismissProgress ignores its argument.
            return null;
        }

        protected void onPostExecute(Bitmap result) {
            dismissProgress(result);
        }

        protected void dismissProgress(Bitmap bitmap) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same steps as addPaperThumbToHs, using the "design" folder, designContainer, designThumbs
     * and designIndex, and wiring each thumbnail to designThumbClickListener.
     */
    private class addDesignThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        public addDesignThumbToHs() {
            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onPreExecute() {
            designContainer.removeAllViewsInLayout();
            designContainer.refreshDrawableState();
            designThumbs.clear();
        }

        protected Bitmap doInBackground(Void... params) {

            // designIndex is handed off the same way: the runnables use and advance it in queue
            // order on the UI thread.
            designIndex = 0;
            for (int i = 0; i < designFiles.size(); i++) {

                runOnUiThread(new Runnable() {

                    public void run() {

                        int thumbWidth = 100;
                        int thumbHeight = 100;

                        if (screenWidth > 720) {
                            thumbWidth = 150;
                        } else {
                            thumbWidth = 100;
                        }
                        thumbHeight = thumbWidth;

                        LinearLayout.LayoutParams outerParam = new LinearLayout.LayoutParams(
                                thumbWidth + 3, thumbHeight + 3);
                        outerParam.setMargins(2, 2, 2, 2);
                        LinearLayout ll = new LinearLayout(getApplicationContext());
                        ll.setLayoutParams(outerParam);

                        ll.setGravity(Gravity.CENTER);
                        ll.setPadding(1, 1, 1, 1);


                        ActionBar.LayoutParams param = new ActionBar.LayoutParams(thumbWidth, thumbHeight);
                        ImageView thumb = new ImageView(getApplicationContext());
                        thumb.setLayoutParams(param);
                        thumb.setScaleType(ImageView.ScaleType.FIT_XY);

                        try {
                            thumb.setImageBitmap(loadAssetBitmap("design", designFiles.get(designIndex)));
                            thumb.setTag(designIndex);
                            designIndex++;
                            ll.addView(thumb);

                            thumb.setOnClickListener(designThumbClickListener);
                            designContainer.addView(ll);
                            designThumbs.add(ll);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return null;

        }

        protected void onPostExecute(Bitmap result) {
            dismissProgress(result);
        }

        protected void dismissProgress(Bitmap bitmap) {
            progressDialog.dismiss();
        }
    }

}
