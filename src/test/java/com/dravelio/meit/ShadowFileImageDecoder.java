/*
 * Registered as a Robolectric shadow of ImageDecoder, it lets decoding from a file descriptor
 * succeed in tests by reusing its parent's stream path.
 */
package com.dravelio.meit;

import android.graphics.ImageDecoder;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's image decoder, able also to decode an opened file, as ImageView.setImageURI does
 * with a file URI (the camera's photo on the sign-up screen). Robolectric's own decoder leaves
 * this SDK's file call unimplemented and gives no decoder; here the file is read as a stream.
 */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	/**
	 * Applies only from Android S on; length and preferAnimation are ignored, and the stream reads
	 * the descriptor to its end.
	 */
	@Implementation(minSdk = Build.VERSION_CODES.S)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
	}
}
