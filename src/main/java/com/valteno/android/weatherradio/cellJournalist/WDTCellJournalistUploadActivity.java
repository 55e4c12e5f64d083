/*
 * Collects one photo for upload and shows it as a thumbnail. onCreate reads "what" and immediately
 * launches either the camera, writing to the content provider's image URI (request 1), or the
 * gallery picker (request 2). onActivityResult loads the returned image through ImageLoader into
 * captureCallback, and BitmapResultCallback stores it in bitmap and imageView. The activity closes
 * itself when the user cancels or the picker returns nothing.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseActivity;
import com.valteno.android.weatherradio.providers.WDTCellJournalistContentProvider;

import java.io.File;
import java.io.IOException;

import unnamed.BitmapCallback;
import unnamed.ImageLoader;
import unnamed.ImageUtils;

public class WDTCellJournalistUploadActivity extends WDTBaseActivity {

	EditText titleField;
	EditText emailField;
	EditText descriptionField;
	private String sourceType;
	ImageView imageView;
	Bitmap bitmap;
	private BitmapCallback captureCallback = new BitmapResultCallback(this);
	private Button submitButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This stays true for a non-OK result or an unknown request code, so those cases end the
		// activity at the bottom.
		boolean finish = true;
	    if (resultCode == RESULT_OK) {
			switch (requestCode) {
		        // Call to capture an image with back facing camera
				case 1:
				{
			        File file = new File(this.getFilesDir(), WDTCellJournalistContentProvider.imageFileName);
			        // The camera writes to the file given by the provider URI, which the provider
			        // creates empty; if it is still empty, capture failed.
			        finish = file.length() == 0;
			        if(!finish) {
			        	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without loading
						// pixels, so the target size can be worked out first.
						decodeOptions.inJustDecodeBounds = true;
						ImageUtils.decodeFileWithOptions(file.getAbsolutePath(), decodeOptions);
						int w = decodeOptions.outWidth;
						int h = decodeOptions.outHeight;
						ExifInterface exif = null;
						try {
							exif = new ExifInterface(file.getAbsolutePath());
						} catch (IOException excep) {
						}
						// If the EXIF data cannot be read, the image is treated as upright. Only a
						// 90-degree orientation tag adds a rotation below; any other tag loads
						// without one.
						int rotation = exif != null
								? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
								: ExifInterface.ORIENTATION_NORMAL;
						int displayWidth = 1024;
						int displayHeight = 1024;
						// The longer side is capped at 1024 and the other side is scaled to match.
						// For example, 4000×3000 gives 1024×768 and 3000×4000 gives 768×1024. A
						// square image takes the else branch and gets 1024×1024.
						if(w > h) {
							displayHeight = (1024 * h)/w;
						} else {
							displayWidth = (1024 * w)/h;
						}
						decodeOptions.inJustDecodeBounds = false;
						// A sample size of 2 decodes at half the width and half the height, which
						// is a quarter of the pixels.
						decodeOptions.inSampleSize = 2;
			        	ImageLoader loader = new ImageLoader();
			        	loader.setPriority( Thread.MIN_PRIORITY );
			        	// Now rotate if needed
			        	if(rotation == ExifInterface.ORIENTATION_ROTATE_90) {
			        		Matrix rotate = new Matrix();
			        		rotate.postRotate(90);
				        	loader.applyTransform( displayWidth, displayHeight, rotate );
			        	} else {
				        	loader.applyTransform( displayWidth, displayHeight, null );
			        	}
			        	loader.loadFileWithOptions( file.getAbsolutePath(), decodeOptions, captureCallback );
			        	finish = false;
			        } else {
			        	// Returning here skips the finish check, so after a failed capture the
			        	// screen stays open with no image.
			        	Toast.makeText( this.getBaseContext( ), "Error while capturing image", Toast.LENGTH_LONG ).show( ); 
			        	return;
			        }
					break;
				}
		        // Call to upload from gallery 
				case 2:
				{
					// A null result intent means nothing was picked, which ends the activity.
					if ( data != null ) {
						try {
							Uri targetUri = data.getData( );
							String[] proj = { MediaStore.Images.Media.DATA };
							// The picked URI is resolved to a file path through the DATA column. A
							// null path loads nothing, and the thumbnail stays empty.
							Cursor cursor = this.getContentResolver( ).query( targetUri, proj, null, null, null );
							cursor.moveToFirst( );
							int column_index = cursor.getColumnIndex( proj[0] );
							final String path = cursor.getString( column_index );
							cursor.close( );
							if(path != null) {
								ImageLoader loader = new ImageLoader();
								loader.setPriority( 2 );
								loader.loadScaledFile( path, captureCallback );
							}
						} catch ( Exception e ) {
							e.printStackTrace( );
						}
						// Any exception during the lookup is printed and otherwise ignored, and
						// the activity still stays open.
						finish = false;
					} else {
						finish = true;
					}
					break;
				}
			}
		}
        if(finish) finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cell_journalist_upload);
		
		Bundle extras = getIntent().getExtras();
		// "title" only labels this screen. "what" picks the source, and any value other than
		// camera is treated as the gallery.
		String title = extras.getString("title");
		sourceType = extras.getString("what");
		((TextView)this.findViewById(R.id.sidebarContentTitle)).setText(title);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		titleField = (EditText)findViewById(R.id.uploadCellJournalistTitle);
		emailField = (EditText)findViewById(R.id.uploadCellJournalistEmail);
		descriptionField = (EditText)findViewById(R.id.uploadCellJournalistDescription);
		bitmap = null;
		submitButton = (Button)findViewById(R.id.sidebarContentRightButton);
		submitButton.setText("Upload");
		submitButton.setOnClickListener(new UploadClickListener(this));
		if(sourceType.equals("camera")) {
			// Need to take picture from camera
			Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, WDTCellJournalistContentProvider.getImageUri(this));
			startActivityForResult(pictureIntent, 1);
		} else {
			// Need to pick picture from gallary
			Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickImageIntent.setType("image/*");
			startActivityForResult(pickImageIntent, 2);
		}
	}
}
