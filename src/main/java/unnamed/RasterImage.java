/*
 * Image abstraction with size queries, a drawing surface and pixel readback.
 */
package unnamed;

public interface RasterImage {
	void setImage(Object img);
	Canvas2 getSurface();
	int getWidth();
	int getHeight();
	Object getRgb(Object rgbData, int offset, int scanLength, int x, int y, int width, int height);
}
