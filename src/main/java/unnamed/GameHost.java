package unnamed;

/**
 * The SDK game interface: what GameCanvas and SDKMIDlet call on the game each frame and on each
 * lifecycle, key and pointer event.
 */
public interface GameHost
{
	void init();

	void tick(long time);

	void setScreen(Canvas2 g);

	void pause();

	void resume();

	void reset();

	void onKeyPress(int key, long time);

	void onKeyRelease(int key, long time);

	void sizeChanged(int width, int height);

	void onPointerDown(int x, int y, long time);

	void onPointerDrag(int x, int y, long time);

	void onPointerUp(int x, int y, long time);
}
