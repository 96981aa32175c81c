package net.monokoko.img;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

/** Images the listing form does not take, converted by Debian's decoder (avifdec, package libavif-bin). */
public class ImageConverter {

	/** Writes the AVIF image as a JPEG; false when the decoder fails. */
	public static boolean convertAvifToJpeg(String avif, String jpeg) throws IOException, InterruptedException {
		return new ProcessBuilder("avifdec", avif, jpeg).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start().waitFor() == 0;
	}
}
