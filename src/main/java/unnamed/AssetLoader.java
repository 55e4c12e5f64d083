package unnamed;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 *  # AssetLoader
 *	implements the reusable method for accessing asset files and common asset utility methods
 */
public final class AssetLoader {
	
	/**
	 * This function opens a common plist file under the asset directory.
	 * @param fileName valid plist file name
	 *  @return an InputStream object to read from 
	 */
	public static InputStream openCommonPlist(final String fileName){
		// Callers get null when the asset cannot be opened and must check for it.
		InputStream inStream = null;
		try {
			final String pathName = "common/plist/" + fileName;
			inStream = WDTBaseApplication.getInstance().getAssets().open(pathName);		
		} catch (IOException exception) {	
			exception.printStackTrace();
		}		
		return inStream;	
	}

	/**
	 * This function opens a package asset file under the asset directory.
	 * @param fileName valid file name
	 * @param packName valid package name
	 * @return an InputStream object to read.
	 */
	public static InputStream openPackageAsset(final String fileName, final String packName) {
		InputStream inStream = null;
		try {
			final String pathName = "package/" + packName + "/" + fileName;
			inStream = WDTBaseApplication.getInstance().getAssets().open(pathName);		
		} catch (IOException exception) {	
			exception.printStackTrace();
		}		
		return inStream;
	}
	
	/**
	 * This function opens a package plist file under the asset directory.
	 * @param fileName valid plist file name
	 * @return an InputStream object to read.
	 */
	
	public static InputStream openPackagePlist(final String fileName) {
		// The IOException is swallowed without logging, unlike the sibling methods; callers only
		// see null.
		InputStream inStream = null;
		try {
			final String pathName = "package/plist/" + fileName;
			inStream = WDTBaseApplication.getInstance().getAssets().open(pathName);		
		} catch (IOException e) {
			
		}	
		return inStream;
	}
	
	/**
	 * This function reads the contents of the asset file and return the bytes.
	 * @param fileName valid asset file path
	 * @return the contents of the asset file as a byte array.
	 */
	public static byte[] readAssetBytes(final String fileName) {
		byte[] results = null;
		try{
			//read the file into memory
			final InputStream inStream = WDTBaseApplication.getInstance().getApplicationContext().getAssets().open(fileName);
			// available() is taken as the full size, and the buffer is read until it is full.
			final int fileSize = inStream.available();
			results = new byte[fileSize];
			new DataInputStream(inStream).readFully(results);
			inStream.close();
		} catch (IOException error) {
			error.printStackTrace();	
		}
		// Null when opening or reading fails.
		return results;
	}

	/**
	 * This function checks for the existence of the named file in the given directory.
	 * @param fullPath Contains the fully-qualified directory name along with the file name.
	 * @return Returns true if the file exists, false otherwise.
	 */
	public static boolean fileExists(final String fullPath)
	{
    	// A path with no slash makes lastSlash -1 and substring throws; the file name is matched
    	// by exact case-sensitive string.
    	final int lastSlash = fullPath.lastIndexOf("/");
		final String dirName = fullPath.substring(0, lastSlash);
		final String fileName = fullPath.substring(lastSlash + 1);

		final File f = new File(dirName);
		if (f.exists()) {
		    // f.list() returns null when dirName is an existing plain file, which would make
		    // asList throw.
		    final List<String> names = Arrays.asList(f.list());
		    if (names.contains(fileName)) {
		    	return true;
		    }
		}
		return false;
	}	
}
