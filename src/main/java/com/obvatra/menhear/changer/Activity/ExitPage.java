/*
 * Shows a grid of entries downloaded as JSON from the URL in the app_private_url string. onCreate
 * starts getOnlineImage: its background step calls fetchImageList to fill imageList, and its
 * post-execute step gives that same list to a CustomGridOnline adapter. Each cell loads its
 * entry's image with Glide, shows the name and runs a shake animation; tapping a cell opens the
 * entry's path with an ACTION_VIEW intent. Back asks for confirmation: Yes closes the task's
 * activities and No starts App_First_Start_Activity.
 */
package com.obvatra.menhear.changer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvatra.menhear.changer.ImageGeterSeter;
import com.obvatra.menhear.changer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitPage extends Activity {

    GridView gridView;
    /**
     * Written on the background thread by fetchImageList and read on the UI thread only after
     * onPostExecute, by the adapter and the click listener.
     */
    ArrayList<ImageGeterSeter> imageList;
    ProgressDialog progressDialog;
    int selectedIndex;
    RelativeLayout containerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_exit_page);

        gridView = findViewById(R.id.gridIeExit);
        containerLayout = findViewById(R.id.gridexit);

        imageList = new ArrayList<>();
        new getOnlineImage().execute();
    }

    /**
     * fetch image entry from url
     */
    private void fetchImageList() {
        // The list is cleared first, so a repeat call replaces the entries instead of appending to
        // them.
        imageList.clear();
        ImageGeterSeter entry;
        try {
            URL url = new URL(getString(R.string.app_private_url));
            Log.d("hp", "" + url);
            URLConnection conn = url.openConnection();//opening new connection...
            conn.connect();

            InputStream in = conn.getInputStream();

            // Lines are joined without separators. Raw line breaks in JSON can only sit between
            // tokens, so dropping them keeps the text parseable.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine();
            String str = "";
            while (line != null) {
                str = str + line;
                line = reader.readLine();
            }
            reader.close();
            JSONObject rootObj = new JSONObject(str);
            Log.d("Object", "" + rootObj);

            // Expects a root object with an "api" array whose elements all have string fields id,
            // image, name and path. A missing field throws JSONException, which leaves the loop
            // and keeps the entries added so far.
            JSONArray apiArray = rootObj.getJSONArray("api");
            for (int i = 0; i < apiArray.length(); i++) {
                JSONObject obj = apiArray.getJSONObject(i);
                Log.d("Object1", "" + obj);
                entry = new ImageGeterSeter();
                entry.setId(obj.getString("id"));
                entry.setImage(obj.getString("image"));
                entry.setName(obj.getString("name"));
                entry.setPath(obj.getString("path"));
                Log.d("Object2", "" + entry);

                imageList.add(entry);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }

    }


    /**
     * Custom Adapter class for fill Grid View
     */
    public class CustomGridOnline extends BaseAdapter {

        /**
         * Holds the list passed in, not a copy, so it shows whatever imageList contains when the
         * grid draws.
         */
        private Activity activity;

        private ArrayList<ImageGeterSeter> images;
        private LayoutInflater inflater = null;


        public CustomGridOnline(Activity a, ArrayList<ImageGeterSeter> paths) {
            activity = a;
            this.images = paths;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return images.size();
        }

        /**
         * Returns the position itself, not the entry; the click listener reads entries from
         * imageList instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given and inflates row_exit_list_item otherwise.
            // Every call rebinds the image and name and restarts the shake, so recycled rows show
            // the current position's data.
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.row_exit_list_item, null);
            }
            ImageView image = vi.findViewById(R.id.online_image_item);
            TextView text = vi.findViewById(R.id.image_item_list1);
            Glide.with(ExitPage.this)
                    .load(images.get(position).getImage())
                    .into(image);
            text.setText(images.get(position).getName());
            text.setSelected(true);
            ImageView exit_heart = vi.findViewById(R.id.exit_heart);
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            exit_heart.startAnimation(shake);
            return vi;
        }
    }

    /**
     * get list of online images => add to array try and catch to avoid force close
     */
    public class getOnlineImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The back key can cancel the dialog but a touch outside it cannot. onPostExecute
            // fills the grid only while the dialog is still showing, so cancelling it leaves the
            // grid empty.
            progressDialog = new ProgressDialog(ExitPage.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The download runs on the worker thread; network access on the main thread throws
            // NetworkOnMainThreadException.
            fetchImageList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                gridView.setAdapter(new CustomGridOnline(ExitPage.this, imageList));


                gridView = findViewById(R.id.gridIeExit);
                gridView.setAdapter(new CustomGridOnline(ExitPage.this, imageList));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedIndex = position;

                        // The entry's path is parsed as a URI and opened by whichever app handles
                        // ACTION_VIEW for it.
                        Uri uri = Uri.parse(imageList.get(position).getPath());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                        Log.d("strId1", "" + imageList.get(position).getId());

                        Log.d("arrImageList1", "" + imageList.size());
                    }
                });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key only shows this dialog and never finishes the
        // activity by itself.
        AlertDialog alert = new AlertDialog.Builder(ExitPage.this).create();
        alert.setTitle("Closing Application");
        alert.setMessage("Are you sure you want to close this application?");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity.
                finishAffinity();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No starts App_First_Start_Activity and closes the dialog, but does not finish
                // ExitPage.
                Intent intent = new Intent(ExitPage.this, App_First_Start_Activity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        alert.show();
    }
}
