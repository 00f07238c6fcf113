/*
 * Robolectric tests of the launch screens. They cover the welcome button and back navigation, the
 * storage permission flow behind New, and the intents started by share, rate, more and privacy.
 * They also cover the fallback to a web page when no store app resolves, and listing and
 * previewing exported videos. Each helper drives clicks, then idles the main looper so queued work
 * runs before the result is read.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mediastore.MediaStoreProvider;
import ph.talrolor.moviemaker.utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store web page expected in the share text and as the rating fallback.
     */
    private final String store = "https://play.google.com/store/apps/details?id=ph.talrolor.moviemaker&hl=en";

    /**
     * getNextStartedActivity takes the intent off the queue, so each click sees only what that
     * click started.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks the latest alert dialog's title, then presses its positive button.
     */
    private void answer(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsWelcomeButtonThatOpensHomeAndBackReturns() {
        // The test runner builds the application class named in the manifest.
        assertTrue(app instanceof ExApplication);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("Start", ((Button) welcome.findViewById(R.id.btnStart)).getText().toString());
        assertEquals(HomeScreen.class.getName(), click(welcome, R.id.btnStart).getComponent().getClassName());

        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Back from home finishes it and opens WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newWithPermissionGrantedStartsPicker() {
        // Granted before launch, so New goes straight to the picker without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        assertEquals("quanomex.ImagesSelectorActivity", click(home, R.id.btnNew).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The export folder is "Movie Maker" under the app's files directory.
        assertEquals(app.getFilesDir() + "/Movie Maker", AdUtils.exportDirPath);
    }

    @Test
    public void newDeniedShowsToast() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        click(home, R.id.btnNew);
        // Without the permission, an Info dialog comes first, and its positive button makes the
        // request.
        answer("Info");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a Warning dialog, and answering it posts the toast.
        answer("Warning");
        assertEquals("We Need Storage Permissions to access your photos to make Slideshow Video!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGrantedAtRequestStartsPicker() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        click(home, R.id.btnNew);
        answer("Info");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Drains any queued intent, so the next check sees only what the grant result started.
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("quanomex.ImagesSelectorActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateMoreAndPrivacyStartTheirIntents() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        Intent share = click(home, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps its intent in a chooser; the inner intent's text carries the store page.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(store));
        // Robolectric does not check activities by default, so the store-app intent starts without
        // error.
        assertEquals("market://details?id=ph.talrolor.moviemaker", click(home, R.id.btnRateus).getDataString());
        assertEquals("market://developer?id=Sample Studio", click(home, R.id.btnMore).getDataString());
        assertEquals("https://policy-site.example/privacy.html", click(home, R.id.btnPrivacyPolicy).getDataString());
    }

    @Test
    public void rateWithoutStoreAppOpensWebPage() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web page resolves. With checkActivities on, starting the store-app intent
        // fails, and the screen falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(app).checkActivities(true);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        assertEquals(store, click(home, R.id.btnRateus).getDataString());
    }

    @Test
    public void myCreationsListsExportedVideoAndTapPreviewsIt() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Uri videos = MediaStore.Video.Media.getContentUri("external");
        ContentValues other = new ContentValues();
        other.put("_display_name", "other.mp4");
        // This video sits in another folder and must not be listed.
        other.put("relative_path", "Movies/Other/");
        app.getContentResolver().insert(videos, other);
        ContentValues mine = new ContentValues();
        mine.put("_display_name", "trip.mp4");
        mine.put("relative_path", "DCIM/Movie Maker/");
        Uri uri = app.getContentResolver().insert(videos, mine);
        // The same values are reused with a new name and an added date of 1, so both listed videos
        // share the export folder.
        mine.put("_display_name", "old.mp4");
        mine.put("date_added", 1);
        app.getContentResolver().insert(videos, mine);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent list = click(Robolectric.setupActivity(HomeScreen.class), R.id.btnMycreation);
        assertEquals(MyVideoListActivity.class.getName(), list.getComponent().getClassName());
        // The intent from home is passed to build so its extras reach the list.
        MyVideoListActivity videoList = Robolectric.buildActivity(MyVideoListActivity.class, list).setup().get();
        ListView listView = videoList.findViewById(R.id.videoList);
        // Only the two export-folder videos are listed, with "trip" before "old".
        assertEquals(2, listView.getCount());
        assertEquals("trip.mp4", listView.getItemAtPosition(0));
        assertEquals("old.mp4", listView.getItemAtPosition(1));
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent preview = shadowOf(videoList).getNextStartedActivity();
        // Tapping the first row passes that video's content URI as the "videopath" extra.
        assertEquals(uri.toString(), preview.getStringExtra("videopath"));

        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        // The preview plays exactly that URI in its VideoView.
        assertEquals(uri.toString(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }
}
