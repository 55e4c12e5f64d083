/*
 * Checks the viewer-photos screen: the grid filled from an Atom feed, the media viewer, and the
 * upload form with its gallery, camera and error paths. openScreen builds the screen from a JSON
 * config and waits for the shared AtomFeedLoader to fill the grid. chooseUpload then goes through
 * the dialog to the upload form, and upload fills it in and waits for CellJournalistEndpoints to
 * record the post. The loader is a singleton with observers, so tearDown resets it after each
 * test.
 */
package com.valteno.android.weatherradio.cellJournalist;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.facebook.WDTFacebookActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valteno.android.AppTest;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForCellJournalistActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CellJournalistEndpoints;
import standin.Png;
import unnamed.AppIntents;
import unnamed.AtomEntry;
import unnamed.AtomFeedLoader;

/** The viewers' photos screen opened from the sidebar: the grid, the viewer and the upload. */
public class WDTCellJournalistActivityTest extends AppTest {
	/**
	 * vendorId and partitionId come back as fields of the posted upload. Tests derive other feeds
	 * or partitions by replacing "feed.xml" or "viewer-photos" in this string.
	 */
	private static final String CONFIG = "{\"name\":\"Viewer Photos\",\"androidClass\":\"cellJournalistView\",\"upload\":true,"
			+ "\"feedUrl\":\"http://upload.station.example/atom/feed.xml\",\"vendorId\":\"wx001\",\"partitionId\":\"viewer-photos\"}";

	/** The phone's photo gallery: one picture, its file path in the DATA column. */
	public static final class Gallery extends ContentProvider {
		/**
		 * Must be set before the provider is registered. Every query returns this one path in a
		 * single row, whatever the URI, projection or selection.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes do nothing: insert returns null, and delete and update report zero rows.
		 */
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

	@After
	public void tearDown() throws Exception {
		// The loader is a singleton, so without a reset its entries and observers would carry over
		// into the next test.
		AtomFeedLoader.resetInstance();
	}

	private static GridView grid(Activity screen) {
		// The pull-to-refresh wrapper holds the actual GridView.
		return ((PullToRefreshGridView) screen.findViewById(R.id.pullToRefreshGridView)).getRefreshableView();
	}

	private static Activity openScreen() throws Exception {
		return openScreen(CONFIG);
	}

	private static Activity openScreen(String config) throws Exception {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), config);
		Activity screen = Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup().get();
		// At least three entries shows the feed has loaded; the assertion fails if waitFor gives
		// up first.
		assertTrue(waitFor(() -> grid(screen).getAdapter().getCount() >= 3));
		return screen;
	}

	private static String titleAt(Activity screen, int position) {
		return ((AtomEntry) grid(screen).getAdapter().getItem(position)).getTitle();
	}

	/** Opens the upload screen the dialog's button starts. */
	private static Activity chooseUpload(Activity screen, int button) {
		// The button id picks the dialog choice, camera or gallery. Either way the recorded intent
		// must name the upload activity, which is then built from it.
		screen.findViewById(R.id.sidebarContentNavBarRightImageButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTCellJournalistUploadActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WDTCellJournalistUploadActivity.class, next).setup().get();
	}

	/** Fills in the form, taps Upload and waits for the upload screen to close. */
	private static CellJournalistEndpoints.Upload upload(Activity form, String title) throws Exception {
		// The number of uploads before the tap lets the loop spot the one this call makes.
		int before = CellJournalistEndpoints.uploads().size();
		((EditText) form.findViewById(R.id.uploadCellJournalistTitle)).setText(title);
		((EditText) form.findViewById(R.id.uploadCellJournalistEmail)).setText("pat@mail.example");
		((EditText) form.findViewById(R.id.uploadCellJournalistDescription)).setText("From the back yard.");
		form.findViewById(R.id.sidebarContentRightButton).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls every 50 ms for up to 300 rounds, about 15 seconds.
		for (int i = 0; i < 300 && CellJournalistEndpoints.uploads().size() == before; i++) {
			Thread.sleep(50);
		}
		List<CellJournalistEndpoints.Upload> uploads = CellJournalistEndpoints.uploads();
		assertEquals(before + 1, uploads.size());
		// The whole body is sent, so every progress step is queued: the bar fills step by step.
		boolean partway = false;
		// Runs the queued main-thread tasks one at a time and reads the bar after each. A single
		// idle() would only show the final 100.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			partway |= progress.getProgress() > 0 && progress.getProgress() < 100;
		}
		assertTrue(partway);
		assertTrue(waitFor(() -> form.isFinishing()));
		assertEquals(100, progress.getProgress());
		return uploads.get(uploads.size() - 1);
	}

	/** Plays the camera: writes the photo to the output the app names, through its provider. */
	private static void camera(Activity form, byte[] photo) throws Exception {
		// Takes the capture intent the form started for a result and writes the bytes to its
		// EXTRA_OUTPUT URI through the content resolver. It then returns RESULT_OK with no data,
		// as a camera does once it has written the named output.
		Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(form.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
			out.write(photo);
		}
		shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
	}

	@Test
	public void theUploadsShowAndATapOpensThePhoto() throws Exception {
		Activity screen = openScreen();
		assertEquals("Viewer Photos", text(screen, R.id.sidebarContentTitle));
		int count = grid(screen).getAdapter().getCount();
		assertEquals("Storm clouds rolling in", titleAt(screen, count - 1));
		assertTrue(waitFor(() -> ((ImageView) grid(screen).getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null));

		// Position 1 is tapped, and the viewer's caption must equal that entry's title.
		grid(screen).performItemClick(grid(screen).getChildAt(1), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTMediaViewerForCellJournalistActivity.class.getName(), open.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(WDTMediaViewerForCellJournalistActivity.class, open).setup().get();
		assertEquals(titleAt(screen, 1), text(viewer, R.id.mediaViewerCaption));
		assertTrue(waitFor(() -> ((ImageView) viewer.findViewById(R.id.mediaViewerImageView)).getDrawable() != null));
	}

	@Test
	public void aFeedWithFewerPhotosOpenedAfterOneWithMoreShowsItsOwnCount() throws Exception {
		openScreen();
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), CONFIG.replace("feed.xml", "night.xml"));
		Activity screen = Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup().get();
		GridView grid = grid(screen);
		pull(screen.findViewById(R.id.pullToRefreshGridView));
		// The loader answers on its own thread; until the screen takes the new list on the UI
		// thread, a layout must see as many photos as the grid was told of.
		for (int i = 0; i < 200 && AtomFeedLoader.getInstance().getEntries().size() != 1; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		// getCount is the count the grid last took from its adapter. Equal counts here mean the
		// adapter did not change behind the grid's back.
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		assertTrue(waitFor(() -> grid.getCount() == 1 && grid.getAdapter().getCount() == 1));
		assertEquals("Lightning over the lake", titleAt(screen, 0));
	}

	@Test
	public void aFeedTheServerDoesNotKnowShowsNoData() throws Exception {
		// The server does not know gone.xml, so the empty view ends up showing "No Data".
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), CONFIG.replace("feed.xml", "gone.xml"));
		Activity screen = Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup().get();
		TextView empty = (TextView) screen.findViewById(R.id.emptyTextView);
		assertTrue(waitFor(() -> "No Data".equals(empty.getText().toString())));
	}

	@Test
	public void theBodyReportsItsBytesAsTheyAreWritten() throws Exception {
		List<Long> totals = new ArrayList<Long>();
		// totals collects each running byte count the body reports while it is written.
		ProgressRequestBody body = new ProgressRequestBody(totals::add);
		body.addPart("title", new StringBody("Hail"));
		body.addPart("datafile", new ByteArrayBody(new byte[5000], "image.jpg"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.writeTo(out);
		// The written size must match getContentLength, and the last reported total must be the
		// full size.
		assertEquals(body.getContentLength(), out.size());
		assertEquals(Long.valueOf(out.size()), totals.get(totals.size() - 1));
		assertTrue(out.toString().contains("name=\"datafile\"; filename=\"image.jpg\""));
	}

	@Test
	public void anUploadFromTheGalleryReachesTheServerAndShowsAfterAPull() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			out.write(Png.solid(0x336699, 64, 48));
		}
		Gallery.path = photo.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Activity screen = openScreen();
		Activity form = chooseUpload(screen, R.id.gallaryButton);
		assertEquals("Viewer Photos", text(form, R.id.sidebarContentTitle));
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(waitFor(() -> ((ImageView) form.findViewById(R.id.imageView)).getDrawable() != null));

		CellJournalistEndpoints.Upload upload = upload(form, "Funnel cloud");
		// The order of the fields is asserted through the map's toString. tags is sent empty.
		assertEquals("{vendorId=wx001, partitionId=viewer-photos, tags=, title=Funnel cloud, description=From the back yard., email=pat@mail.example}",
				upload.fields.toString());
		assertEquals("image.jpg", upload.fileName);

		pull(screen.findViewById(R.id.pullToRefreshGridView));
		assertTrue(waitFor(() -> "Funnel cloud".equals(titleAt(screen, 0))));
	}

	@Test
	public void anUploadFromTheCameraGoesThroughTheContentProvider() throws Exception {
		// The package manager is made to report a camera before the form is opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity form = chooseUpload(openScreen(), R.id.cameraButton);
		camera(form, Png.solid(0x884422, 120, 90));
		assertTrue(waitFor(() -> ((ImageView) form.findViewById(R.id.imageView)).getDrawable() != null));

		assertEquals("Lightning at dusk", upload(form, "Lightning at dusk").fields.get("title"));
	}

	@Test
	public void aFailedCaptureShowsTheErrorAndACancelledPickGoesBack() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity screen = openScreen();
		Activity camera = chooseUpload(screen, R.id.cameraButton);
		// An empty photo gives the capture error and the form stays open. Cancelling the gallery
		// pick closes its form.
		camera(camera, new byte[0]);
		assertEquals("Error while capturing image", ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isFinishing());

		Activity gallery = chooseUpload(screen, R.id.gallaryButton);
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void anUploadTheServerRefusesKeepsTheFormAndSaysSo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// In the storm-photos partition the upload fails, with the error toast. The form is sent
		// without filling in any field.
		Activity form = chooseUpload(openScreen(CONFIG.replace("viewer-photos", "storm-photos")), R.id.cameraButton);
		camera(form, Png.solid(0x884422, 120, 90));
		assertTrue(waitFor(() -> ((ImageView) form.findViewById(R.id.imageView)).getDrawable() != null));

		form.findViewById(R.id.sidebarContentRightButton).performClick();
		assertTrue(waitFor(() -> "Error while uploading image".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(form.isFinishing());
	}

	@Test
	public void aClosedScreenNoLongerObservesTheFeed() throws Exception {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), CONFIG);
		// Two screens on the same intent both observe the loader. Destroying the first must leave
		// exactly one observer.
		ActivityController<WDTCellJournalistActivity> first = Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup();
		Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup();
		first.pause().stop().destroy();
		assertEquals(1, AtomFeedLoader.getInstance().countObservers());
	}
}
