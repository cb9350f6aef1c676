/*
 * Adapts a MIDP Image to RasterImage; setImage must receive an Image before any other call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class LcdImage implements RasterImage {
	Image image;
	
	public void setImage(Object img){
		image = (Image)img;
	}
	
	public Canvas2 getSurface(){
		// Each call returns a fresh wrapper over the image's own Graphics.
		CanvasGraphics sg = new CanvasGraphics();
		sg.setTarget(image.getGraphics());
		return sg;
	}
	
	public int getWidth(){
		return image.getWidth();
	}
	
	public int getHeight(){
		return image.getHeight();
	}
	
	
	public Object getRgb(Object rgbData, int offset, int scanLength, int x, int y, int width, int height){
		// rgbData must be an int[]; that same array is filled and returned.
		int[] intImg = (int[])rgbData;
		image.getRGB(intImg, offset, scanLength, x, y, width, height);
		return intImg;
	}

}
