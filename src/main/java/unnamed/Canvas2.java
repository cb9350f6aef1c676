/*
 * Abstract drawing surface: callers set a current colour and clip rectangle, read them back
 * through the getters, and issue image, region, line, rectangle, triangle, arc and raw-pixel
 * draws, while setTarget names the object the drawing goes to.
 */
package unnamed;

public interface Canvas2 {
    void setColor(int rgb);
    int getColor();
    void drawImage(RasterImage image, int x, int y, int anchor);
    void drawRegion(RasterImage src, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor);
    void fillRect(int x, int y, int width, int height);
    void drawRect(int x, int y, int width, int height);
    void drawLine(int x1, int y1, int x2, int y2);
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
    void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);
    void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);
    void setClip(int x, int y, int width, int height);
    int getClipX();
    int getClipY();
    int getClipWidth();
    int getClipHeight();

    void setTarget(Object target);

    /**
     * Draws width by height pixels of RGB data at x, y; processAlpha chooses whether the alpha
     * channel is used.
     */
    void drawPixels(Object rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha);
}
