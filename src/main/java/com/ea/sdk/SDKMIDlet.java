package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.Constants;
import unnamed.GameCanvas;
import unnamed.Log;
import unnamed.SoundManager;

/** The MIDlet that creates the game canvas and runs the game loop. */
public class SDKMIDlet extends MIDlet implements Runnable {

    /**
     * Integer division by Config.getFrameRate(); a frame rate of 20 gives a 50 ms frame budget, and
     * a frame rate above 1000 gives 0, so each frame then sleeps only the 1 ms minimum.
     */
    private static long frameIntervalMillis = 1000 / Config.getFrameRate();

    /** Contains a reference to the running instance of <code>SDKMIDlet</code>. */
    public static SDKMIDlet instance;

    private boolean finished = false;
    private boolean destroyRequested = false;
    private GameCanvas canvas = null;
    private long intervalStartMillis = System.currentTimeMillis();
    private long updateTimeMillis = 0;
    private short frameCount = 0;
    /** Time, in milliseconds, spent painting in the current measurement interval. Only updated in debug builds. */
    public long paintTimeMillis = 0;
    /** Total number of milliseconds for which the game has been paused. */
    public long pausedTotalMillis = 0;
    /** True if the game is paused, false otherwise. */
    public boolean paused = false;
    private long pauseStartMillis = 0;
    private int canvasWidth;
    private int canvasHeight;
    private boolean started = false;

    static {
        Constants.init();

        if (Config.isDebug())
            SDKMIDlet.logPrefix = "SDKMIDlet::";
    }

    private static boolean running;
    private static String logPrefix;

    /** Stops the game loop. */
    public static void exit() {
        running = false;
    }

    /** Constructs a new <code>SDKMIDlet</code> and stores it as the running instance. */
    public SDKMIDlet() {
        SDKMIDlet.instance = this;
    }

    /** Stops the game loop, waits for it to finish and then notifies that the MIDlet is destroyed.
        @param unconditional not used
      */
    protected void destroyApp (boolean unconditional) {
        if (canvas != null) {
            // running is static, so a loop already stopped through exit() skips the wait and only
            // notifyDestroyed() runs here.
            if (running == true) {
                // Tells run() that destruction is already under way, so it does not call
                // destroyApp() a second time when the loop ends.
                this.destroyRequested = true;
                running = false;
                // Busy-waits until run() sets finished after its cleanup; if destroyApp() were
                // called on the game thread itself while running was true, this would never
                // return.
                while (!this.finished)
                {
                    Thread.yield();
                }
            }
        }
        notifyDestroyed();
    }

    /** Pauses the game once the canvas exists. */
    protected void pauseApp() {
        if (canvas != null) {
            pauseGame();
        }
    }

    /** On the first call creates the canvas and starts the game thread, otherwise resumes the game. */
    protected void startApp() {
        // The canvas doubles as the first-start flag: startApp() runs again after every
        // pauseApp(), and only the first call may build the canvas and start the thread.
        if (canvas == null) {
            Log.setMidlet(SDKMIDlet.this);
            canvas = new GameCanvas();
            javax.microedition.lcdui.Display.getDisplay(SDKMIDlet.this).setCurrent(canvas);
            canvas.setFullScreenMode(true);
            // The size is recorded after switching to full screen so the loop's resize check
            // compares against the full-screen size.
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            new Thread(SDKMIDlet.this).start();
        } else {
            resumeGame();
        }
    }

    /** Resumes the game from a paused state. The time spent paused is added to <code>pausedTotalMillis</code> and the key state is reset. */
    public final void resumeGame() {
        if (paused == true) {
            // Paused time is accumulated so that game time (now minus pausedTotalMillis) does not
            // jump forward after a resume.
            pausedTotalMillis += (System.currentTimeMillis() - pauseStartMillis);
            // Keys held or queued before the pause are discarded so they do not fire once play
            // resumes.
            GameCanvas.resetKeys(0);
            // The game may not exist yet when the platform resumes during startup.
            if (canvas.game != null)
                canvas.game.resume();
            paused = false;
        }
    }

    /** Pauses the game and stops the current sound. */
    public final void pauseGame() {
        if (paused == false) {
            pauseStartMillis = System.currentTimeMillis();
            // The game may not exist yet when the platform pauses during startup.
            if (canvas.game != null)
                canvas.game.pause();
            paused = true;
            SoundManager.getInstance().stopCurrentSound();
        }
    }

    /** The game loop. Starts the game on the first call and runs until <code>exit()</code> or <code>destroyApp()</code> stops it. */
    public void run() {
        long frameStartMillis;
        long nextFrameMillis;

        // startGame() and the running flag are set only once, on the game thread, before the loop
        // begins.
        if (started == false) {
            this.started = true;
            this.canvas.startGame();
            running = true;
            this.finished = false;
            this.destroyRequested = false;
        }

        while (running) {
            // While paused, the loop polls twice a second instead of ticking or painting.
            if (paused == true) {
                try {
                    Thread.sleep(500);
                } catch (Exception ex1) {}
                continue;
            }
            frameStartMillis = System.currentTimeMillis();
            nextFrameMillis = frameStartMillis + SDKMIDlet.frameIntervalMillis;

            // this tests for canvas resize
            if ((canvas.getWidth() != canvasWidth) || (canvas.getHeight() != canvasHeight)) {
                canvasWidth = canvas.getWidth();
                canvasHeight = canvas.getHeight();
                // On a size change the new width and height are passed to the game.
                canvas.game.sizeChanged(canvasWidth, canvasHeight);
            }

            // process key events outside of paint
            canvas.processKeyEvents();

            // update the game
            try {
                // Ticks receive game time with paused periods removed; an exception from the game
                // is swallowed so one bad frame does not end the loop.
                canvas.game.tick(frameStartMillis - pausedTotalMillis);
            } catch (Exception ex2) {
                if (Config.isDebug())
                    Log.logMessage(SDKMIDlet.logPrefix+"run::Application code threw: "+ex2.getMessage(), 4);
            }
            if (Config.isDebug()) updateTimeMillis += (System.currentTimeMillis()-frameStartMillis);

            // draw the canvas, and wait for it to finish
            canvas.repaint();
            // serviceRepaints() blocks until paint() has run, so painting finishes before the
            // sleep is measured.
            canvas.serviceRepaints();

            // sleep until next frame
            long sleepTime = nextFrameMillis - System.currentTimeMillis();
            // Sleeps at least 1 ms even when the frame ran past its budget, so other threads get
            // time to run.
            try { Thread.sleep(sleepTime < 1 ? 1 : sleepTime); } catch (InterruptedException ex3) {}

            // write debug info
            if (Config.isDebug()) {
                frameCount++;

                // Metrics are reported every 255 frames; a short counter holds this without
                // overflow.
                if (frameCount == 255) {
                    int fps;
                    int elapsed = (int)(System.currentTimeMillis() - this.intervalStartMillis);
                    int updatePercent;
                    int paintPercent;
                    int updatePercentFrac;
                    int paintPercentFrac;
                    String updatePercentS;
                    String paintPercentS;

                    // calculate metrics for this interval
                    if (elapsed > 0) {
                        updatePercent = (int)((updateTimeMillis*100 / elapsed));
                        paintPercent = ((int)(paintTimeMillis*100 / elapsed));
                        // Two decimal places come from scaling by 10000: 123 ms of 4000 ms gives
                        // 307, shown as 3.07%.
                        updatePercentFrac = ((int)(((updateTimeMillis*10000) / elapsed) % 100));
                        paintPercentFrac = ((int)(((paintTimeMillis*10000) / elapsed) % 100));

                        updatePercentS = updatePercentFrac+"";
                        if (updatePercentFrac < 10)
                            updatePercentS = "0"+updatePercentFrac;
                        paintPercentS = paintPercentFrac+"";
                        if (paintPercentFrac < 10)
                            paintPercentS = "0"+paintPercentFrac;

                        // 255 frames in 8500 ms gives 1000*255/8500 = 30 fps.
                        fps = 1000*frameCount / elapsed;
                        Log.logMessage(logPrefix+"fps="+fps+
                          " updateTime="+updateTimeMillis+"ms ("+updatePercent+"."+updatePercentS+
                          "%) paintTime="+paintTimeMillis+"ms ("+paintPercent+"."+paintPercentS+"%)",2);
                    }

                    // reset metrics
                    this.intervalStartMillis = System.currentTimeMillis();
                    updateTimeMillis=0;
                    paintTimeMillis=0;
                    frameCount = 0;
                }
            }
        }

        // cleanup and exit
        canvas.game.reset();
        this.finished = true;
        // When the loop stopped through exit(), the MIDlet destroys itself; when destroyApp()
        // stopped it, that call is already waiting on finished.
        if (!this.destroyRequested)
        {
            this.destroyApp(false);
        }
    }

    public static String getProperty(java.lang.String key) {
        return SDKMIDlet.instance.getAppProperty(key);
    }
}
