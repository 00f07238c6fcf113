/*
 * Lets the user pick photos from the device's media store and passes them on to an export step.
 * onCreate resets the shared static selection state (the AdUtils lists, ImageSelection.paths and
 * FolderRepository) and reads limits from the intent. It then binds the grid to
 * ImageSelection.images and calls loadImages. loadImages queries MediaStore on an IO thread, files
 * each image under an "all" folder and a folder for its parent directory, and emits the images to
 * the main thread one by one. Folder picks arrive through onFolderSelected and applyFolder, which
 * refill the shared list in place, while Next runs SlideExportTask behind a progress dialog and
 * then opens ArrangeImageScreen.
 */
package quanomex;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import ph.talrolor.moviemaker.ArrangeImageScreen;
import ph.talrolor.moviemaker.ExApplication;
import ph.talrolor.moviemaker.HomeScreen;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.SlideExportTask;
import ph.talrolor.moviemaker.utils.WrapContentGridLayoutManager;
import ph.talrolor.moviemaker.utils.WrapContentLinearLayoutManager;

import xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller;

import selector.FolderPopup;
import selector.FolderSelectionListener;
import selector.ImageAdapter;
import selector.ImageSelectionListener;
import selector.SelectorConfig;

import models.Folder;
import models.FolderRepository;
import models.Image;
import models.ImageSelection;

import utilities.FileUtils;

/**
 * The activity is its own listener for folder picks, image selection changes and clicks on the
 * back and Next buttons; it is passed to ImageAdapter and to FolderPopup.setActivity.
 */
public class ImagesSelectorActivity extends AppCompatActivity implements FolderSelectionListener, ImageSelectionListener,
        View.OnClickListener {
    /**
     * Column indexes are looked up by name in loadImages, so the order of this array does not
     * matter there.
     */
    private final String[] imageProjection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID
    };

    private RecyclerView recyclerView;
    private Button folderButton;
    private Button nextButton;
    ImageView backButton;
    View adContainer;
    com.google.android.gms.ads.AdLoader adLoader;
    private FolderPopup folderPopup;
    /**
     * Path of the folder now shown in the grid; "" stands for the "all" folder, whose path is also
     * "".
     */
    private String currentFolderPath;
    private ContentResolver contentResolver;
    private View toolbarView;
    /**
     * Pixel height of the theme's actionBarSize, used as the vertical offset of the folder popup;
     * it stays 0 if the attribute does not resolve.
     */
    private int actionBarHeight;
    /**
     * Photo file used with request code 694: on success it is sent to the media scanner and
     * returned, and on cancel it is deleted.
     */
    private File cameraImageFile;
    private ExApplication app  = ExApplication.getInstance();
    Dialog progressDialog;
    // 3 is default
    private int columnCount = 3;
    /**
     * Shows "Selected (n)", where n is the size of ImageSelection.paths; see updateSelectedText.
     */
    public TextView selectedCountText;
    /**
     * Order must match the "?" placeholders in the query in loadImages: the size bound comes first,
     * then the four MIME types, five values for five placeholders. onCreate puts the size bound
     * from the intent in before loading.
     */
    private String[] imageQueryArgs = new String[]{SelectorConfig.minImageSize + "", "image/jpeg", "image/png", "image/jpg", "image/*"};

    /**
     * The folder argument is not read: applyFolder takes FolderRepository.getCurrentFolder(), so
     * the repository's current folder must already reflect the choice when this is called.
     */
    @Override
    public void onFolderSelected(Folder folder) {
        applyFolder();
    }

    public void loadImages() {

        Log.d("ImageSelector", "Load Folder And Images...");
        // just("") is a single trigger, so the query runs inside flatMap on the io scheduler; the
        // whole cursor is read into a list before any image is emitted.
        rx.Observable
                .just("")
                .flatMap(new rx.functions.Func1<String, rx.Observable<Image>>() {
                    @Override
                    public rx.Observable<Image> call(String s) {
                        List<Image> images = new ArrayList<>();
                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        contentResolver = getContentResolver();
                        // Keeps rows whose SIZE, in bytes, exceeds imageQueryArgs[0] and whose
                        // MIME type equals one of the four listed types, newest first. With a
                        // bound of "1024", a 900-byte PNG is left out and a 50 KB JPEG is kept.
                        Cursor imagesCursor = contentResolver.query(
                                uri,
                                imageProjection,
                                MediaStore.Images.Media.SIZE + " >? and (" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?)",
                                imageQueryArgs,
                                MediaStore.Images.Media.DATE_ADDED + " DESC"
                        );

                        // A null cursor yields an empty list, so the subscriber completes without
                        // receiving any image.
                        if (imagesCursor == null) {
                            Log.d("ImageSelector", "call: Empty images");
                        } else if (imagesCursor.moveToFirst()) {
                            // Indexes are resolved once, before the loop, instead of on every row.
                            int pathColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            int nameColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                            int dateColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                            int idColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int mimeTypeColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                            Folder folderAll = null;
                            do {
                                String imagePath = imagesCursor.getString(pathColumn);
                                String imageName = imagesCursor.getString(nameColumn);
                                long imageDate = imagesCursor.getLong(dateColumn);
                                String imageMime = imagesCursor.getString(mimeTypeColumn);
                                long imageId = imagesCursor.getLong(idColumn);

                                Image image = new Image(imageName, imagePath, imageDate, imageId);

                                // The "all images" folder is created with the first image
                                if (FolderRepository.folders.size() == 0) {
                                    FolderRepository.currentIndex = 0;
                                    folderAll = new Folder(getString(R.string.selector_folder_all), "", imageId);
                                    FolderRepository.addFolder(folderAll);
                                }

                                images.add(image);
                                // folderAll is only assigned in the branch above, so this line
                                // depends on the repository having been empty when the first row
                                // was read.
                                folderAll.addImage(image);

                                // Groups images by parent directory. For /sdcard/DCIM/Camera/a.jpg
                                // the key is /sdcard/DCIM/Camera, and later rows from that
                                // directory find the same folder through findFolder. Since rows
                                // come newest first, each folder's id argument is its newest
                                // image's id.
                                File imageFile = new File(imagePath);
                                File imageDirectory = imageFile.getParentFile();
                                String folderPath = imageDirectory.getAbsolutePath();
                                Folder selectorFolder = FolderRepository.findFolder(folderPath);
                                if (selectorFolder == null) {
                                    String folderName = FileUtils.getFolderName(folderPath);
                                    selectorFolder = new Folder(folderName, folderPath, imageId);
                                    FolderRepository.addFolder(selectorFolder);
                                }
                                selectorFolder.addImage(image);

                            }
                            while (imagesCursor.moveToNext());
                            // Every branch with a non-null cursor closes it.
                            imagesCursor.close();
                        } else {
                            imagesCursor.close();
                        }
                        // Emits the collected images one at a time, in the newest-first query
                        // order.
                        return rx.Observable.from(images);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Image>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Image image) {
                        // The adapter shows ImageSelection.images, so the last index of that list
                        // is notified as each image arrives.
                        ImageSelection.addImage(image);
                        recyclerView.getAdapter().notifyItemChanged(ImageSelection.images.size() - 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the grid keeps any images already received.
                        Log.d("ImageSelector", "onError: " + Log.getStackTraceString(e));
                    }
                });
    }

    public void applyFolder() {
        // The popup is dismissed even when the same folder is picked again.
        folderPopup.dismiss();

        Folder selectedFolder = FolderRepository.getCurrentFolder();
        // The "all" folder has path "" and currentFolderPath starts as "" (set in onCreate). Choosing
        // "all" before any other folder is therefore treated as the same folder and skipped.
        if (!TextUtils.equals(selectedFolder.path, currentFolderPath)) {
            // Example: picking a folder with path /sdcard/DCIM/Camera while "" is current replaces
            // the grid with that folder's images and shows its name on the button; picking it
            // again leaves the grid as it is.
            currentFolderPath = selectedFolder.path;
            folderButton.setText(selectedFolder.name);
            // This is the same list handed to the adapter in onCreate, so it is refilled in place
            // rather than replaced.
            ArrayList<Image> images = ImageSelection.images;
            images.clear();
            images.addAll(selectedFolder.images);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            Log.d("ImageSelector", "OnFolderChange: Same folder selected, skip loading.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 694 is the request code this activity handles for camera capture.
        if (requestCode == 694) {
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    // Asks the media scanner to index the new photo so it shows up in later
                    // MediaStore queries.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraImageFile)));
                    Intent intent = new Intent();
                    // Clearing the paths first makes the result carry only the new photo and drops
                    // any earlier selection.
                    ImageSelection.clearPaths();
                    ArrayList<String> paths = ImageSelection.paths;
                    paths.add(cameraImageFile.getAbsolutePath());
                    // The caller reads the chosen paths under "selector_results".
                    intent.putStringArrayListExtra("selector_results", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // cameraImageFile is cleared only after a delete succeeds; a failed delete is not
                // retried.
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    if (cameraImageFile.delete()) {
                        cameraImageFile = null;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
            // selectedImages becomes null here. onCreate recreates it.
            AdUtils.selectedImages = null;
            // Goes back to HomeScreen explicitly and finishes, rather than returning to whatever
            // screen opened this one.
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            startActivity(intent);
            finish();
    }

    @Override
    public void onClick(View v) {
           // The folder button has its own listener in onCreate, so only back and Next reach this
           // method.
           if (v == backButton) {
            onBackPressed();

        } else if (v == nextButton) {

            // The check uses AdUtils.selectedImages, not ImageSelection.paths, which is the list
            // behind the "Selected (n)" count.
            if (AdUtils.selectedImages.size() > 0) {

                // The first call makes the framework build dialog 0 through onCreateDialog.
                showDialog(0);
                SlideExportTask task = new SlideExportTask(this, AdUtils.adsLoaded);
                task.execute();
                task.setListener(new SlideExportTask.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        // removeDialog dismisses the dialog and drops the cached one, so the next
                        // showDialog(0) builds a new one.
                        removeDialog(0);
                        Intent i = new Intent(ImagesSelectorActivity.this, ArrangeImageScreen.class);
                        startActivity(i);
                        finish();
                    }
                });

            } else {
                Toast.makeText(ImagesSelectorActivity.this, "Please select at least one or more images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);

        // These static lists outlive the activity, and onBackPressed sets selectedImages to null,
        // so each start makes sure they exist and are empty.
        if (AdUtils.selectedItems == null) {
            AdUtils.selectedItems = new ArrayList<>();
        }

        if (AdUtils.selectedItems.size() > 0) {
            AdUtils.selectedItems.clear();
        }
        if (AdUtils.selectedImages == null) {
            AdUtils.selectedImages = new ArrayList<>();
        } else {
            AdUtils.selectedImages.clear();
        }

        // This 80 only serves as the fallback when the intent lacks "selector_max_image_number"
        // below: no extra gives 80, an extra of 20 gives 20.
        SelectorConfig.maxImageNumber = 80;
        // Clears any leftover max-reached flag so a stale hint is not shown on the first
        // selection.
        ImageSelection.maxReached = false;

        NativeAdView nativeAdView = findViewById(R.id.ntv);
        adContainer = nativeAdView;

        if (AdUtils.canShowAds(this)) {

            // Reuses a cached native ad if one exists; otherwise a new one is loaded for this
            // screen.
            if (AdUtils.nativeAd != null) {
                AdUtils.populateNativeAd(this, AdUtils.nativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                (adLoader = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                adContainer.setVisibility(View.VISIBLE);
                                AdUtils.populateNativeAd(ImagesSelectorActivity.this, nativeAd, nativeAdView);

                            }
                        })
                        .withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                                super.onAdFailedToLoad(error);
                                // Each failed load starts another load with a new request.
                                adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                            }
                        })
                        .build())
                        .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        Intent intent = getIntent();
        SelectorConfig.maxImageNumber = intent.getIntExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
        // This must come before the next line, which copies the bound into the query's first
        // argument before loadImages runs.
        SelectorConfig.minImageSize = intent.getIntExtra("selector_min_image_size", SelectorConfig.minImageSize);
        imageQueryArgs[0] = SelectorConfig.minImageSize + "";
        List<String> initialSelectedList = intent.getStringArrayListExtra("selector_initial_selected_list");


        // Filling the shared paths list with the caller's initial selection makes
        // updateSelectedText count it: three initial paths show "Selected (3)".
        ArrayList<String> paths = ImageSelection.paths;
        paths.clear();
        if (initialSelectedList != null && initialSelectedList.size() > 0) {
            paths.addAll(initialSelectedList);
        }

        backButton = (ImageView) findViewById(R.id.selector_button_back);
        backButton.setOnClickListener(this);

        selectedCountText = (TextView) findViewById(R.id.selText);

        View imageRecyclerView = findViewById(R.id.image_recycerview);
        // The grid is set up only when the view really is a RecyclerView.
        if (imageRecyclerView instanceof RecyclerView) {
            Context context = imageRecyclerView.getContext();
            recyclerView = (RecyclerView) imageRecyclerView;
            // With columnCount 3 the images are laid out three per row; 1 or less gives a
            // single-column list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, columnCount));
            }

            // The adapter holds ImageSelection.images itself, which is the list loadImages appends
            // to and applyFolder refills.
            ImageAdapter imageAdapter = new ImageAdapter(context, ImageSelection.images, this);
            recyclerView.setAdapter(imageAdapter);

            AbsRecyclerViewFastScroller fastScroller = findViewById(R.id.recyclerview_fast_scroller);

            // Connect the recycler to the scroller (to let the scroller scroll the list)
            fastScroller.setRecyclerView(recyclerView);

            // The scroll listener keeps the scroller's handle in step with the list when the user
            // scrolls the list directly.
            recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        toolbarView = findViewById(R.id.mainToolbar);
        Log.d("popupposition", actionBarHeight + "");

        folderButton = (Button) findViewById(R.id.selector_image_folder_button);
        folderButton.setText(R.string.selector_folder_all);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        // The popup is created on first tap and reused, and each tap toggles it between shown and
        // dismissed.
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup == null) {
                    folderPopup = new FolderPopup();
                    folderPopup.setActivity(ImagesSelectorActivity.this);
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    // Placed at the top of the window, 10 px from the left edge and
                    // actionBarHeight px down, so it opens just below the action bar.
                    folderPopup.showAtLocation(toolbarView, Gravity.TOP, 10, actionBarHeight);
                }
            }
        });

        currentFolderPath = "";
        // The reset runs before loadImages, whose first row adds the "all" folder only when the
        // repository holds no folders.
        FolderRepository.reset();
        updateSelectedText();

        loadImages();
    }

    /**
     * Id 0 builds a non-cancelable progress dialog with no title and a transparent background; any
     * other id returns whatever progressDialog already holds.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.circle_progress_dialog);
        }
        return progressDialog;
    }

    public void updateSelectedText() {
        // The count comes from ImageSelection.paths, which includes any initial selection passed
        // in the intent.
        selectedCountText.setText("Selected (" + ImageSelection.paths.size() + ")");
    }

    @Override
    public void onImageSelectionChanged(Image image) {
        // The flag is cleared after the hint so it appears once each time the limit is hit,
        // showing the maxImageNumber taken from the intent or the fallback of 80.
        if (ImageSelection.maxReached) {
            // The hint names whatever limit the caller set.
            Toast.makeText(this, getResources().getString(R.string.selector_reach_max_image_hint, SelectorConfig.maxImageNumber), Toast.LENGTH_SHORT).show();
            ImageSelection.maxReached = false;
        }

        updateSelectedText();
    }

}
