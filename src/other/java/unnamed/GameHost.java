/*
 * Adapts the game to the Game interface by forwarding each lifecycle, frame, paint and key call,
 * with its arguments unchanged, to the GameController it holds.
 */
package unnamed;

public class GameHost
		implements Game
{

	public GameController game;

	/**
	 * Leaves game null, so it must be assigned before any forwarding method is called.
	 */
	public GameHost() {
	}

	public GameHost(Midlet midlet)
	{
		game = new GameController(midlet);
	}

	public void init()
	{
		game.init();

	}

	public void update(long dt)
	{
		game.update(dt);
	}

	public void paint(GraphicsContext g)
	{
		game.paint(g);
	}

	public void pause()
	{
		game.pause();

	}

	public void resume()
	{
		game.resume();
	}

	public void release()
	{
		game.release();
	}

	public void keyPressed(int keyCode, long timestamp)
	{
		game.keyPressed(keyCode, timestamp);
	}

	public void keyReleased(int keyCode, long timestamp)
	{
		game.keyReleased(keyCode, timestamp);

	}
};
