package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adapter from the Canvas2 interface to a MIDP Graphics; setTarget must be called with the
 * Graphics before any other method.
 */
class CanvasGraphics implements Canvas2 {

   Graphics graphics;


   /**
    * Only stores the target; later calls draw onto it. A target that is not a Graphics fails the
    * cast here.
    */
   public void setTarget(Object target) {
      this.graphics = (Graphics)target;
   }

   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      this.graphics.drawArc(x, y, width, height, startAngle, arcAngle);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   /**
    * Images must be LcdImage instances; any other RasterImage fails the cast.
    */
   public void drawRegion(RasterImage image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
      Log.drawTransformedImage(this.graphics, ((LcdImage)image).image, srcX, srcY, width, height, transform, destX, destY, anchor);
   }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
   }

   public void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   public int getClipHeight() {
      return this.graphics.getClipHeight();
   }

   public int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   public int getClipX() {
      return this.graphics.getClipX();
   }

   public int getClipY() {
      return this.graphics.getClipY();
   }

   public int getColor() {
      return this.graphics.getColor();
   }

   public void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public void setColor(int color) {
      this.graphics.setColor(color);
   }

   /**
    * rgbData must be an int array, as drawRGB requires. The pixels are drawn as an image, which
    * is clipped and blended as MIDP's drawRGB is (MicroEmulator's drawRGB writes them unclipped
    * and unblended, and fails past the edge of the screen).
    */
   public void drawPixels(Object rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      int[] pixels = new int[width * height];
      for (int row = 0; row < height; row++) {
         System.arraycopy((int[])rgbData, offset + row * scanLength, pixels, row * width, width);
      }
      this.graphics.drawImage(Image.createRGBImage(pixels, width, height, processAlpha), x, y, Graphics.TOP | Graphics.LEFT);
   }

   public void drawImage(RasterImage image, int x, int y, int anchor) {
      this.graphics.drawImage(((LcdImage)image).image, x, y, anchor);
   }
}
