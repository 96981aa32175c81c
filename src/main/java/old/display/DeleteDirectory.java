package old.display;

import java.io.File;

import org.apache.commons.io.FileUtils;

/** Removes a folder with all it holds (commons-io). */
public class DeleteDirectory {

	/** Deletes the folder and its contents; a missing folder is no error. */
	public static void delete(File folder) {
		FileUtils.deleteQuietly(folder);
	}
}
