package net.monokoko.img;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;

/** Images the listing form does not take, converted by Debian's decoder (avifdec, package libavif-bin). */
public class ImageConverter {

	/** Writes the AVIF image as a JPEG; false when it cannot be converted. */
	public static boolean convertAvifToJpeg(String avif, String jpeg) {
		try {
			Process process = new ProcessBuilder("avifdec", avif, jpeg).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
			return process.waitFor() == 0 && new File(jpeg).isFile();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception e) {
			System.err.println("avifdec: " + e);
			return false;
		}
	}
}
