/*
 * Checks image display, including replacing the image when a new intent arrives, and the mapping
 * from file name to file type.
 */
package com.alnolia.player.activity;

import static com.alnolia.player.explorer.ScanFileType.FileTypeCategory.*;
import static com.alnolia.player.explorer.ScanFileType.getFileType;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import com.xunlei.tv.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageTest extends PlayerTestBase {

	Intent image(int size) throws Exception {
		// Writes a size-by-size black PNG into the temporary folder and passes it by its file URL.
		File f = dir.newFile(size + ".png");
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return new Intent().putExtra("imgurl", "file://" + f.getPath());
	}

	@Test
	public void showsTheImageThenTheOneOfANewIntentInTheSameView() throws Exception {
		controllers.add(Robolectric.buildActivity(ShowImageActivity.class, image(4)).setup());
		ImageView view = controllers.get(0).get().findViewById(R.id.dlna_img);
		waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 4);
		// The same activity and ImageView must show the new, 8-pixel image.
		controllers.get(0).newIntent(image(8));
		waitFor(() -> view.getDrawable().getIntrinsicWidth() == 8);
	}

	@Test
	public void aFileTypeIsTheCaseFreeTextAfterTheLastDot() {
		// The type comes from the text after the last dot, whatever its case.
		assertEquals(TYPE_OF_VIDEO, getFileType("clip.part1.MKV"));
		assertEquals(TYPE_OF_PICTURE, getFileType("a.JpG"));
		assertEquals(TYPE_OF_AUDIO, getFileType("song.flac"));
		// A name with no dot, or with nothing after its last dot, counts as another type.
		assertEquals(TYPE_OF_OTHER, getFileType("mkv"));
		assertEquals(TYPE_OF_OTHER, getFileType("clip."));
	}
}
