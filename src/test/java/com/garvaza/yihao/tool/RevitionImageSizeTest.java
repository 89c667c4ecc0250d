package com.garvaza.yihao.tool;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.garvaza.yihao.base.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * BaseActivity.revitionImageSize shrinks a picked picture by powers of two until both sides are
 * within 1000 px, before it is uploaded as the user's face.
 */
@RunWith(RobolectricTestRunner.class)
public class RevitionImageSizeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static class Screen extends BaseActivity {
		@Override
		protected void findViewById() {
		}

		@Override
		protected void initView() {
		}
	}

	private String png(int width, int height) throws Exception {
		File file = folder.newFile(width + "x" + height + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}

	@Test
	public void largePictureIsHalvedUntilWithinLimit() throws Exception {
		Bitmap bitmap = new Screen().revitionImageSize(png(2400, 1600));
		// 1200 x 800 is still too wide, so a quarter.
		assertEquals(600, bitmap.getWidth());
		assertEquals(400, bitmap.getHeight());
	}

	@Test
	public void smallPictureIsUnchanged() throws Exception {
		Bitmap bitmap = new Screen().revitionImageSize(png(800, 1000));
		assertEquals(800, bitmap.getWidth());
		assertEquals(1000, bitmap.getHeight());
	}
}
