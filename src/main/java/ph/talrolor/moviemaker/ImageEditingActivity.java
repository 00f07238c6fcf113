/*
 * Edits one slide image, taken from AdUtils.slideEntries at AdUtils.editImageIndex, and writes the
 * result back over that image's file. Glide loads the bitmap, and only when BitmapReadyTarget
 * receives it does setupViews look up the views and fit the photo into a square the width of the
 * screen. The user pans, zooms and rotates the photo through imageMatrix, tunes brightness,
 * contrast and saturation through a ColorMatrix on the ImageView, applies GPUImage filters, paints
 * on a DrawingView overlay and adds text stickers as StickerViews. Draw and adjustment modes keep
 * live state apart from committed state: the save-edit button commits it and back restores it.
 * Saving snapshots the whole edit container, writes it as a JPEG on a background task and finishes
 * with RESULT_OK.
 */
package ph.talrolor.moviemaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import adapter.FilterAdapter;
import adapter.FontAdapter;

import colorbuilder.ColorPickerClickListener;
import colorbuilder.ColorPickerDialogBuilder;
import colorpicker.ColorPickerView;
import colorpicker.OnColorSelectedListener;

import drawing.DrawingView;
import drawing.StickerView;

import h7.g_2;
import h7.j_2;
import h7.k_2;
import h7.l_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import model.DrawingPath;

import ph.talrolor.moviemaker.customview.GridLineView;
import ph.talrolor.moviemaker.utils.AdUtils;

public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private static final String logTag = ImageEditingActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity;
     * setupFilters hands it to Glide from its background thread.
     */
    public static ImageEditingActivity instance;
    public ArrayList<DrawingPath> drawPaths = new ArrayList<>();
    /**
     * Live brightness added to each RGB channel, taken from the adjustment seek bar in the range
     * 0..100; savedBrightness holds the committed value.
     */
    public int brightness = 0;
    public int savedBrightness = 0;
    /**
     * Live contrast seek bar value in the range 0..100; it is divided by 20 in integer steps
     * before use, so only the values 0 to 5 reach the matrix.
     */
    public int contrast = 0;
    public int savedContrast = 0;
    /**
     * Live saturation on a 0..512 scale, where 256 maps to a factor of 1.0 and leaves colours
     * unchanged, which is why both fields start there.
     */
    public int saturation = 256;
    public int savedSaturation = 256;
    Button brightnessButton;
    Button contrastButton;
    Button saturationButton;
    ImageView colorButton;
    Button saveButton;
    ImageView backButton;
    Button adjustmentButton;
    Button addFilterButton;
    Button addTextButton;
    Button drawButton;
    Button saveEditButton;
    Button closeEditButton;
    ImageView eraserButton;
    ImageView drawColorButton;
    LinearLayout editMenuPanel;
    LinearLayout adjustmentPanel;
    LinearLayout textPanel;
    LinearLayout filterPanel;
    LinearLayout drawPanel;
    ImageView photoView;
    LinearLayout drawTextColorPanel;
    LinearLayout drawPaintPanel;
    LinearLayout erasePanel;
    DrawingView drawView;
    GPUImage photoFilterHelper;
    SeekBar strokeSeekBar;
    SeekBar eraseSeekBar;
    SeekBar adjustmentSeekBar;
    AdLoader adLoader;
    ArrayList<String> fontPaths = new ArrayList<>();
    ArrayList<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Selects which of the three live fields the adjustment seek bar writes; the exact strings
     * "Contrast", "Brightness" and "Saturation" are compared throughout, and it starts on Contrast
     * to match the contrast button setupViews marks active.
     */
    String currentAdjustment = "Contrast";
    boolean isDrawing = false;
    /**
     * Index the last sticker had before onBringToFront moved it to the end of stickerViews.
     */
    int lastStickerIndex = 0;
    int currentColor = Color.RED;
    TextView adjustmentLabel;
    Dialog progressDialog;
    FrameLayout subToolbar;
    LinearLayout mainToolbar;
    FrameLayout imageEditContainer;
    GridLineView gridLineView;
    FilterAdapter filterAdapter;
    FontAdapter fontAdapter;
    EditText stickerEditText;
    Typeface fontTypeface;
    Dialog textDialog;
    int textColor;
    int imageWidth, imageHeight;
    Bitmap stickerBitmap;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    // Stickers
    StickerView activeSticker;
    /**
     * StickerViews in the order they were added, apart from any moved to the end by
     * onBringToFront; onDelete removes entries.
     */
    private ArrayList<View> stickerViews;
    /**
     * Current transform of the photo; setupViews seeds it with the fit-to-square scale and offset,
     * and onTouch changes it.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Copy of imageMatrix taken when a gesture starts, so each move rebuilds the transform from
     * the start rather than adding to the previous event's result.
     */
    private Matrix savedMatrix = new Matrix();
    private int touchMode = 0;
    private PointF lastTouch = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing in pixels when the second pointer went down; a zoom scale is the current
     * spacing divided by this.
     */
    private float oldDistance = 1f;
    private float oldRotation = 0f, newRotation = 0f;
    /**
     * Non-null only while a two-finger gesture is active; ACTION_MOVE tests it before applying
     * rotation.
     */
    private float[] touchPoints = null;
    RecyclerView filterRecycler;

    /**
     * Moves edit state from the current sticker to the given one; stickerView must not be null,
     * because setInEdit is called on it without a check.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (this.activeSticker != null)
            activeSticker.setInEdit(false);
        this.activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Calls clear on the draw view and then hands it drawPaths, so the view ends up with the last
     * committed paths and not whatever was drawn since.
     */
    private void saveDrawPaths() {
        if (drawView != null) {
            drawView.clear();
            drawView.setPathArr(drawPaths);
        }
    }

    private void setDrawViewState(int state) {
        if (drawView != null)
            drawView.setViewState(state);
    }

    /**
     * Distance in pixels between pointers 0 and 1, so the event must carry at least two pointers.
     * Example: (100,100) and (160,180) give sqrt(3600+6400) = 100.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The overlay gets a red paint and drawing cache enabled, and starts in state 0; opening draw
     * mode switches it to state 1.
     */
    private void addDrawView(int wPx, int hPx) {
        drawView = new DrawingView(this, 0, wPx, hPx);
        drawView.setPaintColor(Color.RED);
        drawView.setDrawingCacheEnabled(true);
        imageEditContainer.addView(drawView);
        setDrawViewState(0);
    }

    /**
     * Builds a sticker from the current stickerBitmap, so createTextBitmap has to run first, and
     * makes it the active sticker.
     */
    private void addStickerView() {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(stickerBitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onEdit(StickerView stickerView) {
                // Assumes activeSticker is already set, which holds because every sticker is made
                // active as soon as it is added.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                stickerView.setInEdit(true);
            }

            @Override
            public void onDelete() {
                // Drops the sticker from both the bookkeeping list and the container; nothing else
                // holds it here.
                stickerViews.remove(stickerView);
                imageEditContainer.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // A sticker already last in the list returns early; otherwise it is removed from
                // its index and appended to the end of stickerViews.
                int currentIndex = stickerViews.indexOf(stickerView);
                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                lastStickerIndex = currentIndex;
                StickerView tmpSticker = (StickerView) stickerViews.remove(lastStickerIndex);
                stickerViews.add(stickerViews.size(), tmpSticker);
            }

        });
        // Each sticker fills the whole edit container, so it can be dragged anywhere over the
        // photo.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageEditContainer.addView(stickerView, lp);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }

    /**
     * Only the OK button applies a colour: it becomes currentColor and the draw view's paint. The
     * live selection listener and cancel leave both unchanged.
     */
    private void showColorPicker() {

        ColorPickerDialogBuilder.with(this)
                .setTitle("Choose color")
                .initialColor(currentColor)
                .wheelType(ColorPickerView.WheelType.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                }).setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] integers) {
                currentColor = selectedColor;
                drawView.setPaintColor(selectedColor);
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build().show();
    }

    /**
     * Builds the text sticker dialog once, from onCreate; addTextButton only shows it again, so
     * the EditText keeps its last text, colour and font between openings.
     */
    private void showTextDialog() {
        textDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        textDialog.setCancelable(true);
        textDialog.setContentView(R.layout.text_sticker_dialog);

        Button closeTextButton = (Button) textDialog.findViewById(R.id.btnCloseText);
        Button saveTextButton = (Button) textDialog.findViewById(R.id.btnSaveText);
        Button changeFontButton = (Button) textDialog.findViewById(R.id.btnChangeFont);
        Button changeTextColorButton = (Button) textDialog.findViewById(R.id.btnChangeTextColor);
        ColorSeekBar textColorSeekBar = textDialog.findViewById(R.id.colorText);
        textColorSeekBar.setColorSeeds(R.array.colors);
        final RecyclerView fontRecycler = (RecyclerView) textDialog.findViewById(R.id.rcfont);
        final LinearLayout llDrawTextColor = textDialog.findViewById(R.id.llDrawTextColor);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImageEditingActivity.this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the list anchored to the bottom of the font list area.
        linearLayoutManager.setStackFromEnd(true);
        fontRecycler.setLayoutManager(linearLayoutManager);
        stickerEditText = (EditText) textDialog.findViewById(R.id.txtSticker);
        changeFontButton.setBackgroundResource(R.drawable.text_active);
        changeFontButton.invalidate();
        changeTextColorButton.setBackgroundResource(R.drawable.colour_inactive);
        changeTextColorButton.invalidate();
        llDrawTextColor.setVisibility(View.GONE);
        fontRecycler.setAdapter(fontAdapter);
        fontRecycler.setVisibility(View.VISIBLE);
        // Each build of the dialog starts with black text, and the colour bar changes it
        // afterwards.
        textColor = Color.BLACK;
        stickerEditText.setTextColor(textColor);
        // If the default font asset cannot be loaded, fontTypeface stays as it was, and
        // setTypeface with null falls back to the platform default face.
        try {
            fontTypeface = Typeface.createFromAsset(getAssets(), "font_family/acme_regular.ttf");
        } catch (Exception e) {
        }
        stickerEditText.setTypeface(fontTypeface);
        // The colour bar sets both the hint and the text colour, so an empty field already
        // previews the chosen colour.
        textColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i, int i1, int color) {
                textColor = color;
                stickerEditText.setHintTextColor(color);
                stickerEditText.setTextColor(color);
                stickerEditText.invalidate();
            }

        });

        closeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });

        saveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text adds no sticker, yet the dialog closes either way.
                if (stickerEditText.getText().length() > 0) {
                    hideKeyboard(getApplicationContext(), stickerEditText.getWindowToken());
                    // The text is rendered onto a copy of R.drawable.bb scaled to the EditText's
                    // measured size, so the sticker has the size the field had on screen.
                    stickerBitmap = createTextBitmap(ImageEditingActivity.this, R.drawable.bb, stickerEditText.getText() + "");
                    addStickerView();
                }
                textDialog.dismiss();
            }
        });

        changeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font list and the colour bar take turns in the same area; each tab shows
                // one, hides the other and swaps the two tab backgrounds.
                fontRecycler.setVisibility(View.VISIBLE);
                llDrawTextColor.setVisibility(View.GONE);
                changeTextColorButton.setBackgroundResource(R.drawable.colour_inactive);
                changeTextColorButton.invalidate();
                changeFontButton.setBackgroundResource(R.drawable.text_active);
                changeFontButton.invalidate();
            }
        });

        changeTextColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontRecycler.setVisibility(View.GONE);
                llDrawTextColor.setVisibility(View.VISIBLE);
                changeTextColorButton.setBackgroundResource(R.drawable.colour_active);
                changeTextColorButton.invalidate();
                changeFontButton.setBackgroundResource(R.drawable.text_inactive);
                changeFontButton.invalidate();
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the given window token; flags 0 hides it whether it was
     * opened explicitly or implicitly.
     */
    private void hideKeyboard(Context con, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into the given point instead of returning a new one.
     * Example: (100,100) and (300,200) give (200,150).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, from atan2, in the range
     * -180..180. Example: pointer 0 at (100,200) and pointer 1 at (100,100) give 90.
     */
    private float getRotation(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Turns off the highlight of the button that matches the current adjustment; callers then
     * highlight the new button and change currentAdjustment.
     */
    private void resetAdjustmentButtons() {
        if (currentAdjustment.equals("Contrast")) {
            contrastButton.setBackgroundResource(R.drawable.black_inactive);
            contrastButton.invalidate();
        } else if (currentAdjustment.equals("Brightness")) {
            brightnessButton.setBackgroundResource(R.drawable.sunny_inactive);
            brightnessButton.invalidate();
        } else if (currentAdjustment.equals("Saturation")) {
            saturationButton.setBackgroundResource(R.drawable.moon_inactive);
            saturationButton.invalidate();
        }
    }

    /**
     * Rebuilds the view's colour filter from the committed values only; the live preview in
     * onProgressChanged builds the same chain from the live fields.
     */
    private void applyColorFilter() {
        ColorMatrix concatMatrix = new ColorMatrix();
        concatMatrix.postConcat(createBrightnessMatrix(savedBrightness));
        // Integer division quantises contrast: a value of 0..19 gives 0, so the matrix is
        // unchanged, and 40..59 gives 2.
        concatMatrix.postConcat(createContrastMatrix(savedContrast / 20));
        concatMatrix.postConcat(createSaturationMatrix(savedSaturation));
        photoView.setColorFilter(new ColorMatrixColorFilter(concatMatrix));
    }

    /**
     * The filter runs on the untouched sourceBitmap each time, so filters replace one another
     * instead of stacking; the colour filter set on photoView stays on top of the new image.
     */
    public void applyFilter(int position) {
        Log.d("Position", position + "");
        photoFilterHelper.setFilter(filters.get(position));
        photoFilterHelper.setImage(sourceBitmap);
        photoView.setImageBitmap(photoFilterHelper.getBitmapWithFilterApplied());
    }

    /**
     * Called with an index into fontPaths; stickerEditText must already exist, which
     * showTextDialog in onCreate makes sure of.
     */
    public void changeFont(int position) {
        fontTypeface = Typeface.createFromAsset(getAssets(), fontPaths.get(position));
        stickerEditText.setTypeface(fontTypeface);
    }

    /**
     * Maps 0..512 onto a saturation factor: 0 gives 0 (greyscale), 256 gives 1.0 (unchanged) and
     * 512 gives 2.0.
     */
    public ColorMatrix createSaturationMatrix(int saturation) {
        ColorMatrix mat = new ColorMatrix();
        mat.setSaturation((float) saturation / 256);
        return mat;
    }

    /**
     * Runs from SaveImageTask just before the new JPEG is written to the same path, and passes the
     * file to AdUtils.scanMediaFile as an image.
     */
    void deleteAndScanFile(File file) {
        file.delete();
        AdUtils.scanMediaFile(this, file, "image/*");
        file.delete();
    }

    /**
     * Returns a new mutable bitmap holding the text centred over the drawable's artwork, in the
     * dialog's current colour, size and font.
     */
    public Bitmap createTextBitmap(Context con, int drawableResourceId, String text) {
        Resources resources = con.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableResourceId);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // BitmapFactory may return an immutable bitmap; copying with mutable set to true is what
        // allows a Canvas to draw on it.
        bitmap = bitmap.copy(bitmapConfig, true);
        // The EditText must have been measured, since a width or height of 0 makes
        // createScaledBitmap throw.
        bitmap = Bitmap.createScaledBitmap(bitmap, stickerEditText.getMeasuredWidth(), stickerEditText.getMeasuredHeight(), true);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // getTextSize is already in pixels, so the text is drawn at the size it is typed in.
        textPaint.setTextSize(stickerEditText.getTextSize());
        textPaint.setTypeface(fontTypeface);
        int textWidth = bitmap.getWidth();
        // The layout wraps and centres the text across the full bitmap width, which is why x below
        // works out to 0.
        StaticLayout textLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0, false);
        int textHeight = textLayout.getHeight();
        float x = (bitmap.getWidth() - textWidth) / 2;
        // Centres the text block vertically, in integer division. Example: a bitmap 300 px high
        // with a 100 px text layout gives y = 100.
        float y = (bitmap.getHeight() - textHeight) / 2;
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Closes whatever is open, innermost first: the text dialog, then the draw, adjustment or
     * filter panel. It only leaves the activity when none of them is showing.
     */
    @Override
    public void onBackPressed() {
        // textDialog has to exist before back is pressed, which holds because onCreate builds it.
        if (textDialog.isShowing()) {
            textDialog.dismiss();
        } else {
            if (drawPanel.getVisibility() == View.VISIBLE) {
                subToolbar.setVisibility(View.GONE);
                mainToolbar.setVisibility(View.VISIBLE);
                setDrawViewState(0);
                editMenuPanel.setVisibility(View.VISIBLE);
                drawPanel.setVisibility(View.GONE);
                // Leaving draw mode through back reloads the committed drawPaths into the view, so
                // strokes never saved with the save-edit button are dropped.
                saveDrawPaths();
            } else if (adjustmentPanel.getVisibility() == View.VISIBLE) {
                subToolbar.setVisibility(View.GONE);
                mainToolbar.setVisibility(View.VISIBLE);
                editMenuPanel.setVisibility(View.VISIBLE);
                adjustmentPanel.setVisibility(View.GONE);
                // Backing out of adjustments puts the saved values back into the live fields and
                // reapplies them, which undoes the live preview.
                brightness = savedBrightness;
                contrast = savedContrast;
                saturation = savedSaturation;
                applyColorFilter();
            } else if (filterPanel.getVisibility() == View.VISIBLE) {
                editMenuPanel.setVisibility(View.VISIBLE);
                filterPanel.setVisibility(View.GONE);
                // Clears the filter thumbnails, and the next open of the panel sets the adapter
                // again through LoadFilterAdapterTask.
                filterRecycler.removeAllViews();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The first chain handles the toolbar and panel entry buttons and the brightness button; a
        // second chain further down handles the rest of the sub-buttons.
        if (view == closeEditButton) {
            onBackPressed();
        } else if (view == saveEditButton) {
            if (drawPanel.getVisibility() == View.VISIBLE) {
                // Commits the strokes into a fresh list; if the view reports null paths, the
                // previously committed drawPaths stay.
                if (drawView.getPathArr() != null) {
                    Log.d("Drawsave", "saved");
                    drawPaths = new ArrayList<>();
                    drawPaths.addAll(drawView.getPathArr());
                }
                setDrawViewState(0);
                saveDrawPaths();
                editMenuPanel.setVisibility(View.VISIBLE);
                drawPanel.setVisibility(View.GONE);
            } else if (adjustmentPanel.getVisibility() == View.VISIBLE) {
                editMenuPanel.setVisibility(View.VISIBLE);
                adjustmentPanel.setVisibility(View.GONE);
                // Committing turns the live preview into the saved values that back and later
                // colour filter rebuilds use.
                savedBrightness = brightness;
                savedContrast = contrast;
                savedSaturation = saturation;
                applyColorFilter();
            }
            // Both save-edit branches end by going back to the main toolbar.
            subToolbar.setVisibility(View.GONE);
            mainToolbar.setVisibility(View.VISIBLE);
        } else if (view == saveButton) {
            // Takes the active sticker out of edit state before the container is captured.
            if (activeSticker != null) activeSticker.setInEdit(false);
            captureAndSaveImage();

        } else if (view == backButton) {
            setResult(RESULT_CANCELED);
            finish();

        } else if (view == drawButton) {
            if (activeSticker != null) activeSticker.setInEdit(false);
            subToolbar.setVisibility(View.VISIBLE);
            mainToolbar.setVisibility(View.GONE);
            isDrawing = true;
            // State 1 is set only here, on entering draw mode; each exit through save or back sets
            // state 0 again.
            setDrawViewState(1);
            editMenuPanel.setVisibility(View.GONE);
            adjustmentPanel.setVisibility(View.GONE);
            drawPanel.setVisibility(View.VISIBLE);

        } else if (view == adjustmentButton) {
            if (activeSticker != null) activeSticker.setInEdit(false);
            subToolbar.setVisibility(View.VISIBLE);
            mainToolbar.setVisibility(View.GONE);
            editMenuPanel.setVisibility(View.GONE);
            adjustmentPanel.setVisibility(View.VISIBLE);
            adjustmentLabel.setText(currentAdjustment);

            // SeekBar.setMin exists only from API 26; below that the minimum is already 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adjustmentSeekBar.setMin(0);
            }
            // The panel opens on the range and saved value of currentAdjustment, the one the label
            // shows.
            adjustmentSeekBar.setMax(currentAdjustment.equals("Saturation") ? 512 : 100);
            adjustmentSeekBar.setProgress(currentAdjustment.equals("Saturation") ? savedSaturation
                    : currentAdjustment.equals("Brightness") ? savedBrightness : savedContrast);
            drawPanel.setVisibility(View.GONE);

        } else if (view == addFilterButton) {
            if (activeSticker != null) activeSticker.setInEdit(false);
            filterPanel.setVisibility(View.VISIBLE);
            editMenuPanel.setVisibility(View.GONE);
            // Re-attaches the filter adapter that onBackPressed detached when it last closed the
            // panel.
            new LoadFilterAdapterTask().execute();

        } else if (view == addTextButton) {
            if (activeSticker != null) activeSticker.setInEdit(false);
            textDialog.show();
        } else if (view == brightnessButton) {
            // Brightness shares the 0..100 range with contrast and shows the committed value, not
            // the live one.
            resetAdjustmentButtons();
            brightnessButton.setBackgroundResource(R.drawable.sunny_active);
            currentAdjustment = "Brightness";
            adjustmentLabel.setText(currentAdjustment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adjustmentSeekBar.setMin(0);
            }
            adjustmentSeekBar.setMax(100);
            adjustmentSeekBar.setProgress(savedBrightness);
        }
        // Draw and adjustment sub-buttons; they are different views from those in the first chain,
        // so one click is handled by only one branch.
        if (view == colorButton) {
            eraserButton.setImageResource(R.drawable.eraser_inactive);
            eraserButton.invalidate();
            colorButton.setImageResource(R.drawable.colour_active);
            colorButton.invalidate();
            drawPaintPanel.setVisibility(View.VISIBLE);
            erasePanel.setVisibility(View.GONE);
            // Leaves eraser mode: the chosen colour, and with it the colour stroke, come back.
            drawView.setPaintColor(currentColor);
        } else if (view == contrastButton) {
            resetAdjustmentButtons();
            contrastButton.setBackgroundResource(R.drawable.black_active);
            contrastButton.invalidate();
            currentAdjustment = "Contrast";
            adjustmentLabel.setText(currentAdjustment);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adjustmentSeekBar.setMin(0);
            }
            adjustmentSeekBar.setMax(100);
            adjustmentSeekBar.setProgress(savedContrast);

        } else if (view == saturationButton) {

            resetAdjustmentButtons();
            saturationButton.setBackgroundResource(R.drawable.moon_active);
            saturationButton.invalidate();
            currentAdjustment = "Saturation";
            adjustmentLabel.setText(currentAdjustment);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adjustmentSeekBar.setMin(0);
            }
            // Saturation alone uses 0..512, so its midpoint of 256 is the neutral factor of 1.0.
            adjustmentSeekBar.setMax(512);
            adjustmentSeekBar.setProgress(savedSaturation);

        } else if (view == eraserButton) {
            eraserButton.setImageResource(R.drawable.eraser_active);
            eraserButton.invalidate();
            colorButton.setImageResource(R.drawable.colour_inactive);
            colorButton.invalidate();
            drawPaintPanel.setVisibility(View.GONE);
            erasePanel.setVisibility(View.VISIBLE);
            // A transparent paint color serves as the eraser mode. Choosing the paint option again
            // restores currentColor.
            drawView.setPaintColor(Color.TRANSPARENT);
            // Eraser mode starts from the eraser stroke width, moving both the erase slider and
            // the view's stroke to it.
            eraseSeekBar.setProgress(drawView.getEraserStroke());
            drawView.setStroke(drawView.getEraserStroke());
        } else if (view == drawColorButton) {
            showColorPicker();
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode and the keep-screen-on flag are set before super.onCreate, so the window and
        // theme are created with them.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // stickerViews has to exist before any sticker can be added from the text dialog.
        stickerViews = new ArrayList<>();
        setContentView(R.layout.activity_image_editing);

        photoFilterHelper = new GPUImage(this);

        instance = this;

        // Fonts load first because showTextDialog sets fontAdapter on the font list right away.
        loadFonts();
        showTextDialog();
        // Filters and the thumbnail load start before the photo arrives, so filterAdapter is
        // usually set by the time setupViews attaches it.
        setupFilters();

        // Shows the progress dialog made by onCreateDialog(0); BitmapReadyTarget removes it once
        // the photo has loaded.
        showDialog(0);
        // Keying Glide's cache on the file's last-modified time makes a file just overwritten by a
        // save load fresh instead of from the cache.
        RequestOptions myOptions = new RequestOptions()
                .signature(new MediaStoreSignature("",
                        new File(AdUtils.slideEntries.get(AdUtils.editImageIndex).path).lastModified(), 0));
        Glide.with(this)
                .asBitmap()
                .load(AdUtils.slideEntries.get(AdUtils.editImageIndex).path)
                .apply(myOptions)
                .into(new BitmapReadyTarget());
        NativeAdView adView = findViewById(R.id.ntv);
        // A native ad already stored in AdUtils is shown directly; otherwise one is loaded for
        // this screen.
        if (AdUtils.canShowAds(this)) {
            if (AdUtils.nativeAd != null) {
                AdUtils.populateNativeAd(this, AdUtils.nativeAd, adView);
                adView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                adView.setVisibility(View.VISIBLE);
                                AdUtils.populateNativeAd(ImageEditingActivity.this, nativeAd, adView);
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                super.onAdFailedToLoad(error);
                                // Each failed load issues a new request at once, with no delay or
                                // limit on retries.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Preloads further ads through AdUtils for later screens.
            AdUtils.preloadAds(this);
        } else
            adView.setVisibility(View.GONE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog: an untitled, non-cancellable progress spinner on a
        // transparent background.
        if (id == 0) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.circle_progress_dialog);
        }
        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar == adjustmentSeekBar) {
            // Only user drags change values; the setProgress calls made when switching adjustments
            // fire this callback with fromUser false and leave the live fields alone.
            if (fromUser) {
                if (currentAdjustment.equals("Contrast")) {
                    contrast = progress;
                } else if (currentAdjustment.equals("Brightness")) {
                    brightness = progress;
                } else if (currentAdjustment.equals("Saturation")) {
                    saturation = progress;
                }
                // The live preview chains brightness, then contrast, then saturation, the same
                // order applyColorFilter uses for committed values.
                ColorMatrix concatMatrix = new ColorMatrix();

                concatMatrix.postConcat(createBrightnessMatrix(brightness));
                concatMatrix.postConcat(createContrastMatrix(contrast / 20));
                concatMatrix.postConcat(createSaturationMatrix(saturation));

                photoView.setColorFilter(new ColorMatrixColorFilter(concatMatrix));

            }
        } else if (seekBar == strokeSeekBar) {
            if (fromUser) {
                // The stroke and erase sliders both set the one stroke width on the draw view;
                // which mode is active decides what it means.
                drawView.setStroke(progress);
            }
        } else if (seekBar == eraseSeekBar) {
            if (fromUser) {
                drawView.setStroke(progress);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touch on the photo takes edit state off the active sticker, and the grid shows from
        // the first finger down until the last finger up.
        if (activeSticker != null) activeSticker.setInEdit(false);

        // touchMode: 0 = none, 1 = drag, 2 = zoom/rotate
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                // touchMode 1 pans relative to lastTouch, measured from savedMatrix.
                touchMode = 1;
                touchPoints = null;
                gridLineView.setGridVisible(true);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = getSpacing(motionEvent);
                // Fingers closer than 10 px give too small a base distance for a stable scale, so
                // in that case the gesture does not enter zoom mode.
                if (oldDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    midPoint(midPoint, motionEvent);
                    touchMode = 2;
                }
                // touchPoints is recorded even when zoom mode was not entered, but rotation only
                // runs under touchMode 2.
                touchPoints = new float[4];
                touchPoints[0] = motionEvent.getX(0);
                touchPoints[1] = motionEvent.getX(1);
                touchPoints[2] = motionEvent.getY(0);
                touchPoints[3] = motionEvent.getY(1);

                oldRotation = getRotation(motionEvent);
                break;

            case MotionEvent.ACTION_UP:
                gridLineView.setGridVisible(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the finger left down does not pan until
                // a new ACTION_DOWN.
                touchMode = 0;
                touchPoints = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Drag offset is the total movement since ACTION_DOWN, applied to the matrix
                    // saved at that moment.
                    imageMatrix.set(savedMatrix);
                    float dx = motionEvent.getX() - lastTouch.x;
                    float dy = motionEvent.getY() - lastTouch.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) {
                    float newDistance = getSpacing(motionEvent);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Scale is relative to the spacing when the gesture started. Example:
                        // spacing from 100 px to 150 px gives 1.5 around the saved midpoint.
                        float scale = (newDistance / oldDistance);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // When the spacing check passed, the matrix was just reset to savedMatrix plus
                    // scale, so r is the full angle since the second finger went down and not a
                    // per-event change.
                    if (touchPoints != null && motionEvent.getPointerCount() == 2) {
                        newRotation = getRotation(motionEvent);
                        float r = newRotation - oldRotation;

                        float[] values = new float[9];
                        imageMatrix.getValues(values);


                        // Matrix values 2 and 5 are the x and y translation, and value 0 is the x
                        // scale.
                        float tx = values[2];
                        float ty = values[5];

                        float sx = values[0];
                        float xc = (photoView.getWidth() / 2) * sx;
                        float yc = (photoView.getHeight() / 2) * sx;

                        // The pivot is the translation plus half the view size times values[0], so
                        // the photo turns about a point inside it and not about the view's origin.
                        imageMatrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
        }
        // The matrix is pushed to the view after every event, including those that did not change
        // it.
        photoView.setImageMatrix(imageMatrix);

        // Returning true keeps the move and up events of this gesture coming to this listener.
        return true;
    }

    /**
     * Runs from BitmapReadyTarget after sourceBitmap is set; the sizing below reads sourceBitmap
     * without a null check.
     */
    @SuppressLint("NewApi")
    void setupViews() {
        mainToolbar = (LinearLayout) findViewById(R.id.mainToolbar);
        subToolbar = (FrameLayout) findViewById(R.id.subToolBar);
        subToolbar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);

        imageEditContainer = (FrameLayout) findViewById(R.id.llimgEdit);

        // The edit container is a square the width of the screen; the save snapshot is scaled to
        // the same square.
        ViewGroup.LayoutParams layoutParams = imageEditContainer.getLayoutParams();
        layoutParams.width = AdUtils.getScreenWidth(getApplicationContext());
        layoutParams.height = AdUtils.getScreenWidth(getApplicationContext());
        imageEditContainer.setLayoutParams(layoutParams);

        gridLineView = (GridLineView) findViewById(R.id.grid_line_view);

        photoView = (ImageView) findViewById(R.id.iv_Photo);
        photoView.setOnTouchListener(this);
        if (sourceBitmap != null)
            photoView.setImageBitmap(sourceBitmap);


        // Fits the longer side to the screen width and scales the shorter side in proportion.
        // Example: 2000x1000 on a 1080 px screen gives 1080x540.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            imageWidth = AdUtils.getScreenWidth(getApplicationContext());
            imageHeight = ((sourceBitmap.getHeight() * AdUtils.getScreenWidth(getApplicationContext())) / sourceBitmap.getWidth());
        } else if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
            imageHeight = AdUtils.getScreenWidth(getApplicationContext());
            imageWidth = ((sourceBitmap.getWidth() * AdUtils.getScreenWidth(getApplicationContext())) / sourceBitmap.getHeight());
        } else {
            imageWidth = AdUtils.getScreenWidth(getApplicationContext());
            imageHeight = AdUtils.getScreenWidth(getApplicationContext());
        }
        // Equal in both directions for the branches above, apart from integer rounding. In the
        // example, 1080/2000 = 0.54 and 540/1000 = 0.54.
        float scaleWidth = (float) (imageWidth) / sourceBitmap.getWidth();
        float scaleHeight = (float) (imageHeight) / sourceBitmap.getHeight();


        imageMatrix.postScale(scaleWidth, scaleHeight);

        // Centres the fitted image in the square. Example: (1080 - 540) / 2 = 270 px down and 0 px
        // across.
        float dx = (AdUtils.getScreenWidth(getApplicationContext()) - imageWidth) / 2f;
        float dy = (AdUtils.getScreenWidth(getApplicationContext()) - imageHeight) / 2f;

        imageMatrix.postTranslate(dx, dy);
        photoView.setImageMatrix(imageMatrix);
        photoView.invalidate();

        filterRecycler = (RecyclerView) findViewById(R.id.rcFilter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImageEditingActivity.this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        filterRecycler.setLayoutManager(linearLayoutManager);

        adjustmentLabel = (TextView) findViewById(R.id.txtAdjustment);
        drawPanel = (LinearLayout) findViewById(R.id.drawPanel);
        filterPanel = (LinearLayout) findViewById(R.id.llFilter);
        textPanel = (LinearLayout) findViewById(R.id.textPanel);
        adjustmentPanel = (LinearLayout) findViewById(R.id.llAdjustment);
        drawTextColorPanel = (LinearLayout) findViewById(R.id.llDrawTextColor);
        drawPaintPanel = (LinearLayout) findViewById(R.id.llDrawPaint);
        editMenuPanel = (LinearLayout) findViewById(R.id.ll_edit_menu);
        erasePanel = (LinearLayout) findViewById(R.id.llErase);

        drawColorButton = (ImageView) findViewById(R.id.lldrawcolorbtn);
        drawColorButton.setOnClickListener(this);

        // The draw overlay is sized screen width by screen height, not to the square container.
        addDrawView(AdUtils.getScreenWidth(getApplicationContext()), AdUtils.getScreenHeight(getApplicationContext()));

        adjustmentSeekBar = (SeekBar) findViewById(R.id.sldAdjustment);
        adjustmentSeekBar.setOnSeekBarChangeListener(this);
        adjustmentSeekBar.setMax(100);

        eraseSeekBar = (SeekBar) findViewById(R.id.sldErase);
        eraseSeekBar.setMax(100);
        // The erase slider starts at the colour stroke width and moves to the eraser width once
        // eraser mode is chosen.
        eraseSeekBar.setProgress(drawView.getColorStroke());
        eraseSeekBar.setOnSeekBarChangeListener(this);

        strokeSeekBar = (SeekBar) findViewById(R.id.sldStrock);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        strokeSeekBar.setMax(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            adjustmentSeekBar.setMin(0);
            eraseSeekBar.setMin(0);
            strokeSeekBar.setMin(0);
        }
        strokeSeekBar.setProgress(drawView.getColorStroke());

        saveEditButton = (Button) findViewById(R.id.btnSaveEdit);
        saveEditButton.setOnClickListener(this);

        closeEditButton = (Button) findViewById(R.id.btnCloseEdit);
        closeEditButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        drawButton = (Button) findViewById(R.id.btnDraw);
        drawButton.setOnClickListener(this);

        adjustmentButton = (Button) findViewById(R.id.btnAdjustment);
        adjustmentButton.setOnClickListener(this);

        addFilterButton = (Button) findViewById(R.id.btnaddfilter);
        addFilterButton.setOnClickListener(this);

        addTextButton = (Button) findViewById(R.id.btnAddText);
        addTextButton.setOnClickListener(this);

        brightnessButton = (Button) findViewById(R.id.btnBrightness);
        brightnessButton.setOnClickListener(this);

        colorButton = (ImageView) findViewById(R.id.btnColor);
        colorButton.setOnClickListener(this);
        colorButton.setBackgroundResource(R.drawable.paint_sel);
        colorButton.invalidate();

        contrastButton = (Button) findViewById(R.id.btnContrast);
        // Contrast is highlighted from the start because currentAdjustment begins as "Contrast".
        contrastButton.setBackgroundResource(R.drawable.black_active);
        contrastButton.setOnClickListener(this);

        saturationButton = (Button) findViewById(R.id.btnSaturation);
        saturationButton.setOnClickListener(this);

        eraserButton = (ImageView) findViewById(R.id.btnErase);
        eraserButton.setOnClickListener(this);

        // Attaches filterAdapter on the main thread as soon as the task reaches onPostExecute.
        new LoadFilterAdapterTask().execute();
    }

    /**
     * Fills filters in a fixed order; the position passed to applyFilter is an index into this
     * list.
     */
    @SuppressLint("StaticFieldLeak")
    void setupFilters() {
        filters.add(new h7.a_2(getApplicationContext()));
        filters.add(new h7.b_2(getApplicationContext()));
        filters.add(new h7.c_2(getApplicationContext()));
        filters.add(new h7.e_2(getApplicationContext()));
        filters.add(new h7.f_2(getApplicationContext()));
        filters.add(new g_2(getApplicationContext()));
        filters.add(new h7.h_2(getApplicationContext()));
        filters.add(new h7.i_2(getApplicationContext()));
        filters.add(new j_2(getApplicationContext()));
        filters.add(new k_2(getApplicationContext()));
        filters.add(new l_2(getApplicationContext()));
        filters.add(new h7.m_2(getApplicationContext()));
        filters.add(new h7.n_2(getApplicationContext()));

        Log.d("filterCount", filters.size() + "");

        // Loads one thumbnail for the filter adapter off the main thread, then builds
        // FilterAdapter back on the main thread.
        new AsyncTask<Void, Void, Void>() {

            Bitmap bitmap;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A blocking Glide get must not run on the main thread; if it fails, bitmap
                    // stays null and the adapter receives null.
                    bitmap = Glide.with(ImageEditingActivity.instance)
                            .asBitmap()
                            .load(R.drawable.filter_item2)
                            .into(-1, -1)
                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                filterAdapter = new FilterAdapter(getApplicationContext(), filters, bitmap);
            }
        }.execute();
    }

    /**
     * Builds asset-relative paths such as font_family/<name>, the form that changeFont passes to
     * Typeface.createFromAsset.
     */
    void loadFonts() {
        AssetManager am = getAssets();
        String[] fileNames = new String[0];
        try {
            // If listing fails, the empty array above leaves fontPaths empty instead of failing
            // the loop.
            fileNames = am.list("font_family");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String fileName : fileNames) {
            fontPaths.add("font_family/" + fileName);
        }
        fontAdapter = new FontAdapter(getApplicationContext(), fontPaths);
    }

    /**
     * Captures the photo, the draw overlay and the stickers together as drawn in the container.
     */
    public void captureAndSaveImage() {
        imageEditContainer.setDrawingCacheEnabled(true);
        // The drawing cache is only valid while caching is on, so the bitmap is copied through
        // createScaledBitmap before caching is turned off again.
        Bitmap bitmap = imageEditContainer.getDrawingCache();
        resultBitmap = Bitmap.createScaledBitmap(bitmap, AdUtils.getScreenWidth(getApplicationContext()), AdUtils.getScreenWidth(getApplicationContext()), true);
        imageEditContainer.setDrawingCacheEnabled(false);
        new SaveImageTask().execute();
    }

    /**
     * Adds value to red, green and blue and leaves alpha alone. Example: 50 lifts a pixel
     * (100,100,100) to (150,150,150).
     */
    public ColorMatrix createBrightnessMatrix(int value) {
        float[] mat = new float[]
                {
                        1, 0, 0, 0, value,
                        0, 1, 0, 0, value,
                        0, 0, 1, 0, value,
                        0, 0, 0, 1, 0,
                };
        return new ColorMatrix(mat);
    }

    /**
     * Scales each channel by contrast + 1 around mid-grey. Example: 2 gives scale 3 and translate
     * (-1.5 + 0.5) × 255 = -255, so 128 maps to 129.
     */
    public ColorMatrix createContrastMatrix(int contrast) {
        float scale = contrast + 1.0f;
        float translate = (-.5f * scale + .5f) * 255f;
        float[] mat = new float[]
                {
                        scale, 0, 0, 0, translate,
                        0, scale, 0, 0, translate,
                        0, 0, scale, 0, translate,
                        0, 0, 0, 1, 0,
                };
        return new ColorMatrix(mat);
    }

    /**
     * Glide calls this on the main thread when the photo is ready; it closes the progress dialog
     * and only then builds the views.
     */
    class BitmapReadyTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            sourceBitmap = bitmap;
            removeDialog(0);
            setupViews();
        }
    }

    /**
     * Writes resultBitmap as a JPEG over the slide's own file in the background, then reports the
     * result on the main thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        String path = "";
        boolean saved;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                path = AdUtils.slideEntries.get(AdUtils.editImageIndex).path;

                // The old file is removed and passed to the media scan before a new file of the
                // same name is opened below.
                deleteAndScanFile(new File(path));
                File file = new File(path);
                FileOutputStream output = new FileOutputStream(file);
                // The quality of 100 is the highest JPEG quality setting.
                saved = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed write keeps the editor open with the edit, so the user can save again.
            if (!saved) {
                Toast.makeText(ImageEditingActivity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }
            // Records which slide entry was changed before returning RESULT_OK to the caller.
            AdUtils.editedImage = AdUtils.slideEntries.get(AdUtils.editImageIndex);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Does no background work; it only delays attaching filterAdapter to onPostExecute on the main
     * thread.
     */
    class LoadFilterAdapterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Clears any old thumbnails before the adapter is set again.
            filterRecycler.removeAllViews();
            filterRecycler.setAdapter(filterAdapter);
        }
    }
}
