package unnamed;

public class GameHostAdapter
  implements GameHost
{
  GameController engine;

  public void init()
  {
    engine.init();
  }
  
  public void tick(long l)
  {
    engine.tick(l);
  }
  
  public void setScreen(Canvas2 b)
  {
    engine.setScreen(b);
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
  
  public void onKeyRelease(int i, long l)
  {
    engine.onKeyRelease(i, l);
  }
  
  public void onKeyPress(int i, long l)
  {
    engine.onKeyPress(i, l);
  }
  
  /**
   * The engine is created here, so every other method requires this constructor to have run.
   */
  public GameHostAdapter(GameCanvas e)
  { 
    engine = new GameController(e);
  }
  

  @Override
  public void sizeChanged(int width, int height) {
    engine.sizeChanged(width, height);
  }


  @Override
  public void onPointerDrag(int x, int y, long l) {
    engine.onPointerDrag(x, y, l);
  }


  @Override
  public void onPointerUp(int x, int y, long l) {
    engine.onPointerUp(x, y, l);
  }


  @Override
  public void onPointerDown(int x, int y, long l) {
    engine.onPointerDown(x, y, l);
  }
  
}
