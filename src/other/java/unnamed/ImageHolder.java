/*
 * Wraps a MIDP Image. setImage must come before the other calls, which read its size and make a
 * GraphicsWrapper that draws into the image's own graphics.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder
{

   Image image;


   public final void setImage(Object image)
   {
      this.image = (Image) image;
   }

   public final GraphicsWrapper createPainter()
   {
      GraphicsWrapper graphicsWrapper = new GraphicsWrapper();
      graphicsWrapper.setGraphics(image.getGraphics());
      return graphicsWrapper;
   }

   public final int getWidth()
   {
      return image.getWidth();
   }

   public final int getHeight()
   {
      return image.getHeight();
   }
}
