package com.valteno.android.weatherradio.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Set;

/**
 * This will serve an image on the local ContentProvider so that it can be 
 * shared with other applications.
 */
public class WDTCellJournalistContentProvider extends ContentProvider
{
	public static String imageFileName = "weatherRadioImage.jpg";
	private final static HashMap mimeTypes = new HashMap();
	
	static {
		mimeTypes.put(".jpg", "image/jpeg");
		mimeTypes.put(".jpeg", "image/jpeg");
	}
	
	/**
	 * Get the URI for accessing the image
	 * @return
	 * 		the URI for accessing the image
	 */
	public final static Uri getImageUri(Context context) {
		// The authority is built from the package name, so it must match the provider authority
		// declared for this package.
		return Uri.parse(String.format("content://%s.contentWeatherRadioImage", context.getPackageName()));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new RuntimeException("Operation not supported");
	}

	@Override
	public String getType(Uri uri) {
		String uriString = uri.toString();
		
		// Matching is by URI suffix; a URI without a listed extension gets a null type.
		for(String mimeKey : (Set<String>) mimeTypes.keySet()) {
			if (uriString.endsWith(mimeKey))
		    				return (String) mimeTypes.get(mimeKey);
		}
		
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new RuntimeException("Operation not supported");
	}

	@Override
	public boolean onCreate() {
		try {
			// An empty file is created up front so openFile does not throw before any image has
			// been written.
			File image = new File(getContext().getFilesDir(), imageFileName);
			// make sure the file exists
			if (!image.exists()) {
				image.createNewFile();
			}
			
			Uri uri = getImageUri(getContext());
			
			// notify of a change
			getContext().getContentResolver().notifyChange(uri, null);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Returning false reports that the provider failed to start.
			return false;
		}

		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File image = new File(getContext().getFilesDir(), imageFileName);
		
		if (!image.exists()) {
			throw new FileNotFoundException(uri.getPath());
		}
		
		// Every URI opens the same single file, read-write, whatever the requested mode.
		return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// no rows are provided; the image is served through openFile
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new RuntimeException("Operation not supported");
	}
}
