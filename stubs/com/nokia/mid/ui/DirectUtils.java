/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the flipped or
 * rotated image is drawn with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	/** MIDP transforms that mirror first, then turn clockwise by 0, 90, 180, 270 degrees. */
	private static final int[] MIRRORED = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };
	private static final int[] TURNED = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
			Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				// A flip after a counter-clockwise turn by r is a mirror before a clockwise turn by r;
				// a vertical flip is a horizontal one turned by 180 more.
				int turn = (manipulation & 0x1FF) / 90;
				boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
				boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
				int transform;
				if (flipH == flipV) {
					int clockwise = (flipH ? 2 - turn : 4 - turn) & 3;
					transform = TURNED[clockwise];
				} else {
					transform = MIRRORED[(turn + (flipV ? 2 : 0)) & 3];
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
