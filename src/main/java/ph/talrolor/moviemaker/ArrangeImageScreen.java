/*
 * Lets the user review and reorder the chosen photos before making a movie. The photos sit in a
 * three-column RecyclerView. Its adapter, layout manager and ItemTouchHelper are attached in
 * SetupAdapterTask.onPostExecute, after onCreate has stored this activity in the static instance
 * field that the task reads. Drags begin when the adapter calls onStartDrag, and editing
 * round-trips through ImageEditingActivity with the result read from AdUtils.editedImage. The Next
 * and add-photo controls hand off to the next screen and close this one, while a native ad and a
 * first-run animated hint share the layout.
 */
package ph.talrolor.moviemaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.adapter.SelectedImageAdapter;

import helper.ItemMoveCallback;
import helper.OnStartDragListener;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.WrapContentGridLayoutManager;

public class ArrangeImageScreen extends AppCompatActivity implements View.OnClickListener, OnStartDragListener {
    SharedPreferences.Editor preferencesEditor;
    ImageView backButton;
    SharedPreferences preferences;
    LinearLayout addPhotoLayout;
    Button nextButton;
    SelectedImageAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Request code passed to startActivityForResult in openImageEditor and matched in
     * onActivityResult, so both sides must use this same value.
     */
    int editImageRequestCode = 101 ;
    Dialog progressDialog;
    AdLoader adLoader;
    /**
     * Assigned only in SetupAdapterTask.onPostExecute, so onStartDrag depends on that step having
     * run.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Set in onCreate and read by SetupAdapterTask as both the context and the listener for the
     * adapter, so it refers to the most recently created screen.
     */
    public static ArrangeImageScreen instance;
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the holder to the ItemTouchHelper, so the drag goes through ItemMoveCallback's
        // move handling on the adapter.
        touchHelper.startDrag(viewHolder);
    }
    /**
     * Swaps the grid for the add-photo panel. onCreate hides the panel, and in this class only
     * this method makes it visible.
     */
    public void showAddPhotoPanel() {
        recyclerView.setVisibility(View.GONE);
        addPhotoLayout.setVisibility(View.VISIBLE);
    }

    public void openImageEditor(){
        Intent intent=new Intent(this,ImageEditingActivity.class );
        startActivityForResult(intent, editImageRequestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor counts. The edited image is taken from the
        // shared AdUtils.editedImage field, and the result Intent's data is ignored.
        if(resultCode == RESULT_OK ){
            if (requestCode == editImageRequestCode)
            adapter.updateEditedImage(AdUtils.editedImage);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then opens HomeScreen explicitly and finishes, so back
        // lands on the home screen.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        if (v == nextButton){
            // With no selected images, Next does nothing: an empty AdUtils.selectedImages list
            // returns before any Intent is built.
            if(AdUtils.selectedImages.size() > 0) {
                Log.d("Number Of Images ", "" + AdUtils.selectedImages.size());
                i = new Intent(getApplicationContext(), PhotoMovieMakerActivity.class);
            }else {
                return;
            }
        }else if (v == backButton){
            onBackPressed();
            return;
        }else if (v == addPhotoLayout){
            i = new Intent(getApplicationContext(), ImagesSelectorActivity.class);
        }else {
            return;
        }
        // Only the Next and add-photo branches reach here. Both start the new screen and close
        // this one, so coming back means creating this screen anew.
        startActivity(i);
        finish();
    }
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Empties the shared temporary image list each time this screen is created.
        if (AdUtils.tempImages.size() > 0) {
            AdUtils.tempImages.clear();
        }
        setContentView(R.layout.arrange_image_screen);
        // Must be set before SetupAdapterTask.onPostExecute runs, because that method builds the
        // adapter from this field.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        preferencesEditor = preferences.edit();

        recyclerView = (RecyclerView)findViewById(R.id.dynamic_rview);
        addPhotoLayout = findViewById(R.id.lladdPhoto);
        addPhotoLayout.setOnClickListener(this);
        addPhotoLayout.setVisibility(View.GONE);
        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The task does no background work. Its onPostExecute runs later on the main thread and
        // wires up the adapter, the layout and the drag helper.
        new SetupAdapterTask().execute();

        NativeAdView adView = findViewById(R.id.ntv);
        // A native ad already cached in AdUtils is shown at once. Otherwise a new one is
        // requested, and the view is made visible only when that ad loads.
        if (AdUtils.canShowAds(this)) {
            NativeAd nativeAd = AdUtils.nativeAd;
            if (nativeAd != null) {
                AdUtils.populateNativeAd(this, nativeAd, adView);
                adView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                adView.setVisibility(View.VISIBLE);
                                AdUtils.populateNativeAd(ArrangeImageScreen.this, nativeAd, adView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                super.onAdFailedToLoad(error);
                                // Each failure issues another request with the same loader, so
                                // requests repeat until one succeeds.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs whenever ads may be shown, whether the cached ad was used or a fresh one was
            // requested.
            AdUtils.preloadAds(this);
        } else {
            adView.setVisibility(View.GONE);
        }
        showShowcaseIfNeeded();
    }
    // One-time animated hint, dismissed with the OK button.
    private void showShowcaseIfNeeded() {
        // The hint appears while the stored count is 0, which is also the default when the key is
        // missing. The OK button stores 1, so later launches skip it.
        if (preferences.getInt("showcasecount", 0) == 0) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_import);
            viewStub.inflate();
            final ImageView ivHandImage = (ImageView) findViewById(R.id.ivHandImage);
            final ImageView ivCenter = (ImageView) findViewById(R.id.ivCenter);
            final ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
            final ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            final ImageView ivTop = (ImageView) findViewById(R.id.ivTop);
            final ImageView ivBottom = (ImageView) findViewById(R.id.ivBottom);

            final Animation zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);

            final Animation zoomAnim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom);

            final Animation horizontalShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_left);

            final Animation verticalShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_top);

            final Animation zoomOutAnimEnd = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
            // A separate instance of the zoom-out animation with a 500 ms duration, so the closing
            // step has its own listener and timing.
            zoomOutAnimEnd.setDuration(500);

            // Starts the loop: hand zoom-out, then centre zoom, then the side shakes, then centre
            // zoom-out, then the hand again.
            ivHandImage.startAnimation(zoomOutAnim);

            zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivCenter.startAnimation(zoomAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            zoomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Left and right share one Animation, and so do top and bottom, so each pair
                    // moves in step. Only horizontalShakeAnim's end continues the chain.
                    ivLeft.startAnimation(horizontalShakeAnim);
                    ivRight.startAnimation(horizontalShakeAnim);

                    ivTop.startAnimation(verticalShakeAnim);
                    ivBottom.startAnimation(verticalShakeAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            horizontalShakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivCenter.startAnimation(zoomOutAnimEnd);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            zoomOutAnimEnd.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Later passes of the hand animation wait 2000 ms before starting, which puts
                    // a pause between repeats of the cycle.
                    zoomOutAnim.setStartOffset(2000);
                    ivHandImage.startAnimation(zoomOutAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });




           Button btnOk = (Button) findViewById(R.id.ivBtnOk);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the next onCreate
                    // checks it.
                    findViewById(R.id.panel_import).setVisibility(View.GONE);
                    preferencesEditor.putInt("showcasecount", 1);
                    preferencesEditor.commit();

                }
            });



        }
    }
    /**
     * doInBackground only returns true, so all the real setup happens in onPostExecute on the main
     * thread, after onCreate has returned.
     */
    @SuppressLint("StaticFieldLeak")
    class SetupAdapterTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            adapter = new SelectedImageAdapter(instance, instance);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // Lays the photos out three per row.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(instance, 3));
            // ItemMoveCallback drives reordering on the adapter. The helper is attached after the
            // adapter is set, so drags act on its items.
            ItemMoveCallback callback = new ItemMoveCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the untitled, non-cancelable, transparent-background progress dialog only for id
        // 0. Any other id returns whatever progressDialog already holds, which is null if id 0 was
        // never requested.
        if(id == 0){
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.linear_progress_dialog);
        }
        return progressDialog;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
