/*
 * Passes each host callback here (lifecycle, ticks, screen, size, key and pointer events)
 * unchanged to one GameController, which this adapter creates around the given canvas and adds no
 * logic of its own.
 */
package unnamed;

public class GameHostAdapter
  implements GameHost
{
  /**
   * Assigned only by the constructor; every method dereferences it directly.
   */
  GameController engine;

  public void init()
  {
    engine.init();
  }
  
  public void tick(long time)
  {
    engine.tick(time);
  }
  
  public void setScreen(Canvas2 g)
  {
    engine.setScreen(g);
  }
  
  public void pause()
  {
    engine.pause();
  }

  public void resume()
  {
    engine.resume();
  }
  
  public void reset()
  {
    engine.reset();
  }
  
  public void onKeyRelease(int key, long time)
  {
    engine.onKeyRelease(key, time);
  }
  
  public void onKeyPress(int key, long time)
  {
    engine.onKeyPress(key, time);
  }
  
  /**
   * The controller is built here, so it exists before any callback can reach it.
   */
  public GameHostAdapter(GameCanvas canvas)
  { 
    engine = new GameController(canvas);
  }
  

  @Override
  public void sizeChanged(int width, int height) {
    engine.sizeChanged(width, height);
  }


  @Override
  public void onPointerDrag(int x, int y, long time) {
    engine.onPointerDrag(x, y, time);
  }


  @Override
  public void onPointerUp(int x, int y, long time) {
    engine.onPointerUp(x, y, time);
  }


  @Override
  public void onPointerDown(int x, int y, long time) {
    engine.onPointerDown(x, y, time);
  }
  
}
