/*
 * Static helpers for decoding, rounding, rotating and recycling bitmaps, and for sharing a view as
 * a PNG screenshot. Each decode helper catches IllegalArgumentException and OutOfMemoryError and
 * returns null on failure; it also calls gcIfNull, so a failed decode asks the runtime for a
 * collection. rotateImage uses View.setRotation through reflection where the platform has it,
 * looked up once in the static initializer. Otherwise it draws a rotated copy of the drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class ImageUtils {
	private static Method setRotationMethod;

	static {
		try {
			// The lookup runs once per class load; a NoSuchMethodException leaves the field null
			// instead of failing class loading.
			setRotationMethod = View.class.getDeclaredMethod("setRotation", new Class[] { Float.TYPE });
		} catch (java.lang.NoSuchMethodException e) {
			setRotationMethod = null;
		}
	}

	/*
	 * ========== BITMAPS ==========
	 */

	public static Bitmap decodeRoundedResource(Resources res, int resId) {
		Bitmap image = BitmapFactory.decodeResource(res, resId);
		return roundCorners(image, 10);
	}

	/**
	 * Paints an opaque rounded rectangle, then draws the source with SRC_IN, so only pixels inside
	 * the rectangle keep the source and the corners stay transparent. The input bitmap is
	 * recycled, so callers must not use it afterwards.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();

		gcIfNull(output);
		return output;
	}

	public static Bitmap decodeStream(InputStream stream) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Gives the decoder a 16 KB (16384-byte) scratch buffer.
			options.inTempStorage = new byte[16 * 1024];
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}

		gcIfNull(bitmap);
		return bitmap;
	}

	/**
	 * The stream is decoded at full size before the scaled copy is made, so the whole image must
	 * fit in memory. For example, a 1024x768 stream with width 200 and height 100 yields a 200x100
	 * bitmap.
	 */
	public static Bitmap decodeScaledStream(InputStream stream, int width, int height) {
		Bitmap result = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			// Scaling to exact width and height can distort the aspect ratio; a failed decode
			// leaves bitmap null, and the result null.
			if (bitmap != null) {
				result = Bitmap.createScaledBitmap(bitmap, width, height, true);
				// A bitmap that already has the size is returned itself, and must not be recycled.
				if (result != bitmap) {
					bitmap.recycle();
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}

		gcIfNull(result);
		return result;
	}

	public static Bitmap decodeFile(String filepath) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024];
			bitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}

		gcIfNull(bitmap);
		return bitmap;
	}

	public static Bitmap decodeFileWithOptions(String filepath, BitmapFactory.Options options) {
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}

		gcIfNull(bitmap);
		return bitmap;
	}

	/**
	 * This is only a hint to the runtime and does not wait for memory to be freed.
	 */
	public static void gcIfNull(Bitmap bitmap) {
		if (bitmap == null) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Writes the view's drawing cache to screenshot.png in the app's external pictures directory,
	 * overwriting any earlier file, and hands the file to AppIntents.shareScreenshot. The
	 * do-while(false) lets the storage check break out to the shared error dialog. Any exception
	 * while capturing, writing or sharing becomes the sharing error message.
	 */
	public static void shareViewAsImage(View view, String promoMsg) {
		String errorMsg = null;
		Context context = view.getContext();

		do {
			// Verify state of external storage
			if (!DisplayUtils.isExternalStorageWritable()) {
				errorMsg = ResourceUtils.getString2(R.string.dialogMsgNoExternalStorage);
				break;
			}

			// Share home screen
			Bitmap screenshot = null;

			try {
				view.setDrawingCacheEnabled(true);
				screenshot = view.getDrawingCache();

				File screenshotDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				File screenshotFile = new File(screenshotDir, "screenshot.png");
				FileOutputStream output = new FileOutputStream(screenshotFile);

				screenshot.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
				output.close();

				AppIntents.shareScreenshot(context, screenshotFile, promoMsg);
			} catch (Exception e) {
				errorMsg = ResourceUtils.getString2(R.string.dialogMsgSharingErr);
			} finally {
				if (screenshot != null) {
					view.destroyDrawingCache();
				}
			}
		} while (false);

		if (Strings.isValid(errorMsg)) {
			String dialogTitle = ResourceUtils.getString2(R.string.dialogTitleSharingErr);
			UiUtils.showAlert(context, dialogTitle, errorMsg);
		}
	}
	/**
	 * The view must hold a BitmapDrawable or no drawable, or the cast throws.
	 */
	public static void recycleDrawable(ImageView imageView) {
		BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
		if (null != bd) {
			Bitmap bmp = bd.getBitmap();
			if (null != bmp)
				bmp.recycle();
		}
	}

	/**
	 * With reflection the whole view rotates and drawable is unused. Otherwise the drawable
	 * resource is decoded and a rotated copy is set as the view's bitmap. Each call starts from
	 * the unrotated resource, so degrees is absolute in both paths.
	 */
	public static void rotateImage(ImageView imageView, int drawable, float degrees) {
		boolean usedAPI = true;

		if (setRotationMethod != null) {
			try {
				setRotationMethod.invoke(imageView, new Object[] { Float.valueOf(degrees) });
			} catch (Exception e) {
				usedAPI = false;
			}
		} else {
			usedAPI = false;
		}
		if (!usedAPI) {
			Bitmap source = BitmapFactory.decodeResource(WDTBaseApplication.getInstance().getResources(), drawable);

			Matrix matrix = new Matrix();
			// Rotates about the bitmap's centre. createBitmap then sizes the result to the rotated
			// bounds: a 100x50 source at 90 degrees gives 50x100.
			matrix.postRotate(degrees, source.getWidth() / 2, source.getHeight() / 2);
			Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
			// createBitmap can return the source itself when the matrix changes nothing, and that
			// bitmap must not be recycled.
			if (result != source) {
				source.recycle();
			}

			gcIfNull(result);

			imageView.setImageBitmap(result);
		}
	}
}
