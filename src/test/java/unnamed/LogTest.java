package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LogTest
{
	private static final int A = 0xFFFF0000;
	private static final int B = 0xFF00FF00;
	private static final int C = 0xFF0000FF;
	private static final int D = 0xFFFFFF00;

	/**
	 * A 2x2 region of a sheet, drawn mirrored and turned, lands on the screen in the order the
	 * transform codes give (the sprite parts of every screen are drawn this way).
	 */
	@Test
	public void drawsSheetRegionsTransformed()
	{
		Emulator.start();
		// The sheet is 3x2; the region at x 1 is A B over C D.
		int[] sheet = { 0, A, B, 0, C, D };
		Image source = Image.createRGBImage(sheet, 3, 2, true);

		assertArrayEquals(new int[] { B, A, D, C }, draw(source, 2));
		assertArrayEquals(new int[] { C, A, D, B }, draw(source, 5));
		assertArrayEquals(new int[] { A, C, B, D }, draw(source, 4));
	}

	private static int[] draw(Image source, int transform)
	{
		Image target = Image.createImage(4, 4);
		Graphics g = target.getGraphics();
		Log.drawTransformedImage(g, source, 1, 0, 2, 2, transform, 1, 1, 0);
		int[] pixels = new int[4];
		target.getRGB(pixels, 0, 2, 1, 1, 2, 2);
		return pixels;
	}
}
