/*
 * Sets up and serves the app's folder layout. The constructor resolves every folder into static
 * fields and creates them. It also publishes some paths to AdUtils and writes two watermark files
 * when they are absent, so it must run before any static helper that reads those fields. The
 * static helpers create temp subfolders on demand, delete them depth-first while summing the bytes
 * counted, and copy picked music into a fixed file. They also turn content, document and file URIs
 * into File objects by reading the media "_data" column. All state is static and shared, so a
 * second construction repoints every folder field at the new context's folders.
 */
package ph.talrolor.moviemaker.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ph.talrolor.moviemaker.R;

public class AppStorage {
    private static Context appContext;
    public static File appDir;
    public static File createdImageDir;
    /**
     * Running total of bytes counted by deleteRecursively across all calls; nothing here resets
     * it, so a caller wanting the size of one deletion must zero it first.
     */
    public static long deletedBytes;
    public static File exportDir;
    public static File musicDir;
    public static File tempDir;
    public static File tempEditDir;
    public static File tempMusicDir;

    public AppStorage(Context context) {
        appContext = context;
        appDir = new File(appContext.getFilesDir(), context.getResources().getString(R.string.app_name));
        // Above API P (Android 10 and later) exportDir is the very same path as appDir, inside the
        // private files folder; on older versions it is DCIM/<app name> on shared external
        // storage.
        exportDir = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? new File(appContext.getFilesDir(), context.getResources().getString(R.string.app_name)) :
                new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM, context.getResources().getString(R.string.app_name));

        // Keeps AdUtils.exportDirPath as the string form of the same choice made for exportDir.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            AdUtils.exportDirPath = appContext.getFilesDir() + "/" + context.getResources().getString(R.string.app_name);
        } else {
            AdUtils.exportDirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + context.getResources().getString(R.string.app_name);
        }
        tempDir = new File(appDir, "temp");
        createdImageDir = new File(exportDir, "ImageCreated");
        tempMusicDir = new File(appDir, "tempM");
        tempEditDir = new File(appDir, "temp_editimg");
        musicDir = new File(appDir, "MUSICS");
        // mkdirs also creates appDir here, since musicDir lies inside it, so the later
        // single-level mkdir calls for appDir's children find their parent in place.
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        // Must come before createdImageDir is made, because mkdir creates only the last level; on
        // older versions it also needs DCIM to exist already.
        if (!exportDir.exists()) {
            exportDir.mkdir();
        }
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        if (!createdImageDir.exists()) {
            createdImageDir.mkdir();
        }
        if (!tempMusicDir.exists()) {
            tempMusicDir.mkdir();
        }
        if (!tempEditDir.exists()) {
            tempEditDir.mkdir();
        }
        // String concatenation yields the files folder's path, which is the parent of both
        // watermark files.
        AdUtils.filesDirPath = "" + appContext.getFilesDir();
        File noWaterMarkFile = new File(AdUtils.filesDirPath, "no_watermark.png");
        // The PNG is decoded from the drawable and re-encoded only on a start where the file is
        // absent, not on every construction.
        if (!noWaterMarkFile.exists()) {
            // The stream is closed right after decoding; a resource that fails to decode gives a
            // null bitmap, and then nothing is written.
            InputStream noWaterMarkStream = appContext.getResources().openRawResource(R.drawable.no_watermark);
            Bitmap noWaterMarkBitmap = BitmapFactory.decodeStream(noWaterMarkStream);
            try {
                noWaterMarkStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (noWaterMarkBitmap != null) {
                if (noWaterMarkFile.exists()) {
                    noWaterMarkFile.delete();
                }
                saveBitmapAsPng(noWaterMarkFile, noWaterMarkBitmap);
            }
        }
        // The GIF is copied byte for byte from assets, unchanged, and again only when the file is
        // absent.
        File waterMarkFile = new File(AdUtils.filesDirPath, "moviemaker_watermark.gif");
        if (!waterMarkFile.exists()) {
            copyAssetToFile(appContext, waterMarkFile.getAbsolutePath(), "moviemaker_watermark.gif");
        }

    }

    // Copies the picked audio into the temp music folder; the target path is recorded when the copy
    // is complete, otherwise musicPath is empty, which applyMusic treats as no music.
    public static final void copyMusicFromUri(Context context, Uri uri) {
        InputStream iStream = null;
        OutputStream oStream = null;
        File targetDir = tempMusicDir;
        boolean copied = false;
        try {
            iStream = context.getContentResolver().openInputStream(uri);
            // A null stream or a null tempMusicDir copies nothing, and musicPath is left empty.
            if (iStream != null && targetDir != null) {
                // The fixed name means each pick overwrites the previous copy, whatever the
                // source's real format.
                oStream = new BufferedOutputStream(new FileOutputStream(targetDir.getAbsoluteFile() + "/mymusic.mp3"));
                BufferedInputStream bufferInStream = new BufferedInputStream(iStream);
                BufferedOutputStream bufferOutputStream = new BufferedOutputStream(oStream);
                byte[] buf = new byte[1024];
                // read returns -1 at the end of the stream, which the <= 0 test treats as the end;
                // each chunk is at most 1024 bytes.
                while (true) {
                    int readNo = bufferInStream.read(buf);
                    if (readNo <= 0) {
                        break;
                    }
                    bufferOutputStream.write(buf, 0, readNo);
                    bufferOutputStream.flush();
                }
                bufferOutputStream.close();
                oStream.close();
                copied = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            AdUtils.musicPath = copied ? targetDir.getAbsoluteFile() + "/mymusic.mp3" : "";
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (oStream != null) {
                    oStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether the given file or folder itself was deleted; null or a missing path gives
     * false, and failures on children are not reported.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        boolean deleteSuccess = false;
        if (file.exists()) {
            // Children go first because File.delete fails on a folder that is not empty.
            if (file.isDirectory()) {
                File[] fileArr = file.listFiles();
                if (fileArr != null && fileArr.length > 0) {
                    for (File item : fileArr) {
                        // The recursive call counts the item's own length.
                        deleteRecursively(item);
                    }
                }
            }
            // The length is added before the delete is tried, so it counts whether or not the
            // delete succeeds; a folder adds whatever length the file system reports for it.
            deletedBytes += file.length();
            if (file.delete()) {
                deleteSuccess = true;
            }
        }
        return deleteSuccess;
    }

    /**
     * getTempSubDir first creates tempDir/<folderName> if absent, and then the whole folder, not
     * only its contents, is removed; e.g. clearFolder("slides") deletes tempDir/slides and returns
     * true once it is gone.
     */
    public static boolean clearFolder(String folderName) {
        return deleteRecursively(getTempSubDir(folderName));
    }

    public static Uri getAudioContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.getContentUri("external") : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Reads the "_data" column, the file path the media provider keeps, from the first matching
     * row. It returns null when the query gives no cursor or no rows, and the cursor is closed in
     * every case, including the early return. getColumnIndexOrThrow throws if the provider has no
     * such column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint({"Range"})
    public static File getFileFromUri(Context context, Uri uri) {
        String path = null;
        // Document URIs carry a provider-specific id: external storage uses
        // "volume:relative/path", downloads a numeric row id, and media "type:rowId".
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Only the primary volume is resolved; e.g. id "primary:Music/a.mp3" becomes
                // <external storage>/Music/a.mp3, and any other volume leaves path null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A downloads id that is not a number has no row there, so the path stays null.
                try {
                    path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isMediaDocument(uri)) {
                // For example, "audio:42" selects the audio table and queries the row with _id 42
                // for its path.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                path = getDataColumn(context, contentUri, selection, new String[]{split2[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // No path was found: there is no file to return.
        return path == null ? null : new File(path);
    }

    /**
     * Creates tempDir/<folderName> on demand; mkdirs also creates tempDir if it is missing. The
     * File is returned whether or not creation succeeded.
     */
    public static File getTempSubDir(String folderName) {
        File dir = new File(tempDir, folderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Nests a zero-padded frame folder inside the slide's temp folder: getFrameDir("slides", 7)
     * gives tempDir/slides/IMG_007, while 1234 gives IMG_1234, since %03d only pads.
     */
    public static File getFrameDir(String slideFolder, int n) {
        File fDir = new File(getTempSubDir(slideFolder), String.format("IMG_%03d", n));
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
        return fDir;
    }

    /**
     * Each of these checks compares the URI's authority with a system provider's authority; a URI
     * with no authority gives false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A null bitmap throws IllegalArgumentException before the file is opened; PNG is lossless, so
     * the quality value 100 does not change the output. An IOException is printed, not thrown.
     */
    public static void saveBitmapAsPng(File file, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bmp should not be null");
        }
        try {
            FileOutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance method, so it needs an AppStorage object; it copies in 1024-byte chunks and closes
     * both streams once read reports the end. A missing asset throws at open, before the target
     * file is created.
     */
    public void copyAssetToFile(Context context, String targetFilePath, String assetFilePath) {
        try {
            InputStream inStream = context.getAssets().open(assetFilePath);
            OutputStream outStream = new FileOutputStream(targetFilePath);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inStream.read(buffer);
                if (len <= 0) {
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    return;
                }
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
