/*
 * Gallery serves as the phone's gallery: every query returns one row holding the path of a JPEG
 * the test writes. The test adds a case, opens its detail through CaseTest.firstCase, and enters
 * the report section. It picks that image in the picker and hands the picker's result back to the
 * report screen by hand. After waiting for the upload to show in the grid, it saves, reads the
 * record back by PatientID and MRID, and fetches the picture from the image server by its id.
 */
package com.gc.app.jsk.ui.archive;

import static org.junit.Assert.assertTrue;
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
import android.widget.GridView;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.http.RequestURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A report's pictures: picked from the phone's gallery (ImageGridActivity), uploaded, shown in the grid and saved with the record. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	@Rule
	public StandIns standIns = new StandIns();

	/** The phone's gallery: one picture on its storage. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered, and read by every later query.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The query ignores its arguments. Any query returns this single DATA row, so the
			// picker lists exactly one image.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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
	public void reportPicturePickedUploadedAndSaved() throws Exception {
		standIns.login();
		File photo = File.createTempFile("report", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable image
			// file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.path = photo.getPath();
		// Registering under MediaStore.AUTHORITY sends the app's media queries to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		JSONObject me = ArchiveServer.persons().getJSONObject(0);
		JSONObject c = ArchiveServer.addCase(me, "人民医院");
		Activity detail = CaseTest.firstCase(ArchiveTest.home());
		ListView sections = (ListView) detail.findViewById(R.id.list_case_add);
		sections.performItemClick(sections.getChildAt(3), 3, 3); // 检查报告
		Activity report = StandIns.open(shadowOf(detail).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) report.findViewById(R.id.inspect_gv_uploadPic);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 添加格
		Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
		Activity picker = StandIns.open(pick);
		GridView images = (GridView) picker.findViewById(R.id.image_grid_gridview);
		// Waits until the picker has loaded the one image from the provider.
		StandIns.waitFor(() -> images.getCount() == 1);
		images.performItemClick(images.getChildAt(0), 0, 0);
		picker.findViewById(R.id.btn_right).performClick();
		// Robolectric does not pass results between these activities, so the picker's result is
		// handed to the report screen here.
		shadowOf(report).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// 上传后格中有这张图和添加格
		StandIns.waitFor(() -> grid.getAdapter().getCount() == 2);
		MyArchiveTest.save(report);
		// The record is read back by the member's PatientID and by the MRID that addCase returned.
		JSONObject stored = new JSONArray(String.valueOf(ArchiveServer.call("medicalRecordAddOrUpdate", "get", "fields",
				"PatientID|" + me.getString("PatientID") + "|MRID|" + c.getString("MRID")))).getJSONObject(0);
		String id = stored.getString("ReportPictures");
		// The stored field must be digits only, which is a single picture id.
		assertTrue(id, id.matches("\\d+"));
		// 图片服务器给出这张图
		try (java.io.InputStream in = new java.net.URL(RequestURL.getImgServerURL() + id).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
