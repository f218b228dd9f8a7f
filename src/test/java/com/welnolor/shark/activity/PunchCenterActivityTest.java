/*
 * Tests the punch screen for class c1: uploading a picture picked from the gallery, punching with
 * selected files, and the two refusals. GalleryProvider is registered under MediaStore.AUTHORITY
 * to answer the content uri the gallery hands back; its static picked field decides the path it
 * reports. The helper open signs in and waits for the initial file row. rows builds the polling
 * condition for a given row count, which the tests pass to waitUntil.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.util.ToastUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class PunchCenterActivityTest extends BackendTestBase {

    /**
     * Shared start: sign in, open the screen for course c1, and wait until the file list holds
     * exactly one row before any click.
     */
    private PunchCenterActivity open() throws Exception {
        signIn(TOKEN);
        final PunchCenterActivity a = Robolectric.buildActivity(PunchCenterActivity.class,
                new Intent(app, PunchCenterActivity.class).putExtra("course_name", "英语晨读30天")
                        .putExtra("clazz_id", "c1")).setup().get();
        waitUntil(rows(a, 1));
        return a;
    }

    /** The device's gallery: a picked picture's content uri resolves to its file. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static so a test can set it before the provider is registered and the activity queries
         * it; each test sets its own value.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // The row holds exactly one value, so it matches only a projection of one column.
            c.addRow(new Object[]{picked == null ? null : picked.getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadsPickedPictureThenPunchesWithPickedFiles() throws Exception {
        final PunchCenterActivity a = open();
        a.findViewById(R.id.punch_upload_file_btn).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.punch_select_picture_tv).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 8x8 PNG is written so the reported path points to an existing file, whose name
        // the list row must then show.
        GalleryProvider.picked = new File(app.getCacheDir(), "晨读.png");
        FileOutputStream out = new FileOutputStream(GalleryProvider.picked);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Registered after the file is written and before the result is delivered, because the
        // activity queries the provider while handling the result.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // A successful upload adds the picture as a second row.
        waitUntil(rows(a, 2));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = a.findViewById(R.id.punch_file_rv);
        // A RecyclerView creates its child views only after measure and layout; without these
        // calls getChildAt would give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("晨读.png", ((TextView) rv.getChildAt(1).findViewById(R.id.punch_file_title_tv)).getText().toString());
        // Both rows are selected, so the punch sends the original file and the uploaded picture.
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        a.findViewById(R.id.punch_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // After the punch, the first account's checkins list for c1 must hold 4 entries.
        assertEquals(4, backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("checkins").getAsJsonArray("c1").size());
    }

    @Test
    public void pickedPictureWithoutPathUploadsNothing() throws Exception {
        PunchCenterActivity a = open();
        a.findViewById(R.id.punch_upload_file_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.punch_select_picture_tv).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        // A null picked makes the provider report a null path, and the activity must then skip the
        // upload request entirely.
        GalleryProvider.picked = null;
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        assertFalse(backend.requests().contains("POST qiniu"));
    }

    @Test
    public void punchingWithNothingPickedAsksForFile() throws Exception {
        PunchCenterActivity a = open();
        a.findViewById(R.id.punch_btn).performClick();
        assertEquals(ToastUtil.MSG_PUNCH_SELECT_FILE, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /**
     * The adapter is null until the first load binds it, so the condition checks it before
     * counting rows.
     */
    private static Callable<Boolean> rows(final PunchCenterActivity a, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = a.findViewById(R.id.punch_file_rv);
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        };
    }
}
