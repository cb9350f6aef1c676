package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** the GameCanvas takes user input and passes to the GameHost<br/>
 and draw the GameHost to the screen*/
public class GameCanvas extends Canvas implements SceneListener{
    // static instance of this class
    private static GameCanvas instance = null;
    private static String logPrefix = null;

     // drawing buffer
    private Canvas2 buffer;

    public GameHost game;

    // input event queue (a circular buffer)
    private int[] keyTypes = new int[512];
    private int[] keyCodes = new int[512];
    private long[] keyTimes = new long[512];
    private int keyWriteIndex = 0;
    private int keyReadIndex = 0;

    // key flags
    private static int heldKeys;
    private static int pressedKeys;
    private static int triggeredKeys;
    private static int releasedKeys;
    private static int pendingPresses;
    private static int pendingRepeats;
    private static int pendingReleases;
    private static int ignoreFrames;

    private long paintStartMillis = 0;
    private boolean initialized = false;
    private int softkeyHeight = 0;
    private int softkeyPadding = 5;
    private int softkeyRows = 3;
    private int softkeyColumns = 3;
    private SceneListener sceneListener;
    private int selectedSoftkey = -1;
    private static int[] softkeyCodes;
    private boolean[] enabledSoftkeys = new boolean[9];

    static {
        if(Config.isDebug()){
        	GameCanvas.logPrefix = "SDKCanvas::";
        }
        softkeyCodes = new int[] {
            Constants.leftSoftKey(),      // top-left
            Constants.upKey(),            // up
            Constants.rightSoftKey(),     // top-right
            Constants.leftKey(),          // left
            Constants.fireKey(),          // centre
            Constants.rightKey(),         // right
            42,         // *
            Constants.downKey(),          // down
            35          // #
        };
    }

    /** returns the current time minus the time the game spent paused.*/
    public long getElapsedMillis() {
        return System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis;
    }

    /** stores this canvas as the static instance*/
    public GameCanvas() { instance = GameCanvas.this; }

    /** updates the key flags and passes the queued input events to the game
     */
    public final void processKeyEvents() {
        int oldHeldKeys;

        // Counts down the frames during which key and pointer callbacks are ignored after
        // resetKeys().
        if (ignoreFrames > 0) ignoreFrames--;

        // apply the releases and presses since the previous update
        oldHeldKeys = heldKeys;
        heldKeys &= ~pendingReleases;
        heldKeys |= pendingPresses;
        // Pressed means newly held this frame; triggered adds auto-repeats of keys still held.
        pressedKeys = heldKeys & ~oldHeldKeys;
        triggeredKeys = pressedKeys | (heldKeys & pendingRepeats);
        releasedKeys = pendingReleases;
        // A release is kept pending only if the same key was also pressed this frame, so it is
        // applied on the next frame.
        pendingReleases &= pendingPresses;

        // clear frame data
        pendingPresses=0;
        pendingRepeats=0;

        // process key events since the previous update
        while (keyWriteIndex != keyReadIndex) {
            int eventType = keyTypes[keyReadIndex];
            // For types 3 and 4 the stored code is used as is; all others are translated to a key
            // flag first.
            int keyCode = (keyTypes[keyReadIndex] == 3 || keyTypes[keyReadIndex] == 4) ? keyCodes[keyReadIndex] : translateKey(keyCodes[keyReadIndex]);
            int rawKeyCode = keyCodes[keyReadIndex];
            long eventTime = keyTimes[keyReadIndex];

            if (Config.isDebug()) Log.logMessage(GameCanvas.logPrefix+"updateKeys::processing key event type: "+eventType, 1);

            // inc read pointer, and wrap around
            if (++keyReadIndex == 512)
                keyReadIndex = 0;

            // process the key event
            if (eventType == 1)
                game.onKeyPress(keyCode, eventTime);
            if (eventType == 2)
                game.onKeyRelease(keyCode, eventTime);
            if (eventType == 5)
                game.onPointerDown(rawKeyCode >> 16, rawKeyCode & 0xFFFF, eventTime);
            if (eventType == 6)
                game.onPointerUp(rawKeyCode >> 16, rawKeyCode & 0xFFFF, eventTime);
            if (eventType == 7)
                game.onPointerDrag(rawKeyCode >> 16, rawKeyCode & 0xFFFF, eventTime);
        }
    }

    /** translates a native key code to a key flag*/
    private static int translateKey(int keyCode) {
        // Softkey codes of -1000 or lower pass through untranslated so the game gets the grid
        // index.
        if (Config.isSoftkeyGridEnabled() && keyCode <= -1000)
            return keyCode;

        if (keyCode == Constants.sentinelL())
            return 1 << 26;
        if (keyCode == Constants.sentinelM())
            return 1 << 27;
        if (keyCode == Constants.sentinelN())
            return 1 << 28;
        if (keyCode == Constants.sentinelO())
            return 1 << 29;
        if (keyCode == Constants.sentinelP())
            return 1 << 30;
        if (keyCode == Constants.sentinelQ())
            return 1 << 31;

        if (keyCode == Constants.upKey())
            return 1;
        if (keyCode == Constants.downKey())
            return 2;
        if (keyCode == Constants.leftKey())
            return 4;
        if (keyCode == Constants.rightKey())
            return 8;
        if (keyCode == Constants.fireKey())
            return 16;
        if (keyCode == Constants.leftSoftKey())
            return 32;
        if (keyCode == Constants.clearKey())
            return 1 << 23;
        if (keyCode == Constants.rightSoftKey())
            return 64;

        if (keyCode == Constants.volumeUpKey())
            return 1 << 21;
        if (keyCode == Constants.volumeDownKey())
            return 1 << 22;
        if (keyCode == Constants.sentinelH())
            return 1 << 19;

        // Digit keys '0' to '9' map to bits 7 to 16; '5' becomes 1 << 12.
        if ((keyCode >= 48) && (keyCode <= 57))
            return 1 << (7 + (keyCode-48));
        if (keyCode == 42)
            return 1 << 17;
        if (keyCode == 35)
            return 1 << 18;

        // Unknown codes map to 0 and set no flag.
        return 0;
    }

    /** clears the key state and the event queue, and ignores input for the given number of frames.*/
    public static void resetKeys( int ignoreFrames ) {

        GameCanvas.ignoreFrames = ignoreFrames;
        heldKeys = 0;
        pressedKeys = 0;
        triggeredKeys = 0;
        releasedKeys = 0;
        pendingPresses = 0;
        pendingRepeats = 0;
        pendingReleases = 0;
        // Empties the queue by moving write back to read; this needs the canvas instance to exist.
        instance.keyWriteIndex = instance.keyReadIndex;
    }

    protected void keyPressed(int keyCode) {
        if (ignoreFrames > 0) return;
        pushKeyEvent(1, keyCode, System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis);
        // The event is queued even when the code translates to 0, so the game still sees unmapped
        // keys.
        pendingPresses |= translateKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (ignoreFrames > 0) return;
        pendingReleases |= translateKey(keyCode);
        pushKeyEvent(2, keyCode, System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis);
    }

    protected void keyRepeated(int keyCode) {
        if (ignoreFrames > 0) return;
        pendingRepeats |= translateKey(keyCode);
    }

    private void pushKeyEvent(int eventType, int nativeKeyCode, long eventTime) {
        if (Config.isDebug()) Log.logMessage(GameCanvas.logPrefix+"updateKeys::push(event="+eventType+
          ", nativeCode="+nativeKeyCode+" (translatedCode="+translateKey(nativeKeyCode)+
          "), time="+eventTime+")", 1);

        // enqueue the event for later processing
        keyTypes[keyWriteIndex] = eventType;
        keyCodes[keyWriteIndex] = nativeKeyCode;
        keyTimes[keyWriteIndex] = eventTime;
        if (++keyWriteIndex == 512)
            keyWriteIndex = 0;

        // drop the oldest event if the buffer is full
        if (keyWriteIndex == keyReadIndex) {
            if (Config.isDebug()) Log.logMessage(GameCanvas.logPrefix+"key buffer is dropping one key", 1);
            if (++keyReadIndex == 512)
                keyReadIndex = 0;
        }
    }

    protected void pointerReleased(int x, int y) {
        if (ignoreFrames > 0) return;

        // getHeight() excludes the softkey strip, so y below it falls within the on-screen softkey
        // grid.
        if (Config.isSoftkeyGridEnabled() && (y > getHeight())) {
            // The cell is recomputed from the release point, so the key under the finger on
            // release is the one reported.
            if (selectedSoftkey != -1) {
                // the pointer may have moved to another key since it was pressed
                int keyWidth = (getWidth() / softkeyColumns);
                int column = (x/keyWidth);
                if (column >= softkeyColumns) column = softkeyColumns - 1;
                int keyHeight = (softkeyHeight / softkeyRows);
                int row = (y-getHeight()) / keyHeight;
                selectedSoftkey = (row*softkeyColumns) + column;
            }

            // sanity checks
            if ((selectedSoftkey < 0) || (selectedSoftkey >= (softkeyRows*softkeyColumns))) {
                selectedSoftkey = -1;
                return;
            }

            if (sceneListener == GameCanvas.this) {
                if (enabledSoftkeys[selectedSoftkey])
                    keyReleased(softkeyCodes[selectedSoftkey]);
            } else {
                // With another scene listener the raw grid index is sent as -1000 minus the index.
                keyReleased(-1000-selectedSoftkey);
            }
            selectedSoftkey = -1;
            return;
        }

        pushKeyEvent(6, (x << 16) | (y & 0xFFFF), System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis); // 6 = pointer release event
    }

    protected void pointerPressed(int x, int y) {
        if (ignoreFrames > 0) return;
        if (Config.isSoftkeyGridEnabled() && (y > getHeight())) {
            int keyWidth = (getWidth() / softkeyColumns);
            int column = (x/keyWidth);
            if (column >= softkeyColumns) column = softkeyColumns - 1;
            int keyHeight = (softkeyHeight / softkeyRows);
            int row = (y-getHeight()) / keyHeight;

            selectedSoftkey = (row*softkeyColumns) + column;
            if ((selectedSoftkey < 0) || (selectedSoftkey >= (softkeyRows*softkeyColumns))) {
                selectedSoftkey = -1;
                return;
            }
            if (sceneListener != GameCanvas.this) {
                keyPressed(-1000-selectedSoftkey);
            } else {
              // In the default layout only enabled cells send their mapped key code.
              if (enabledSoftkeys[selectedSoftkey])
                  keyPressed(softkeyCodes[selectedSoftkey]);
            }
            return;
        }

        pushKeyEvent(5, (x << 16) | (y & 0xFFFF), System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis); // 5 = pointer press event
    }

    protected void pointerDragged(int x, int y) {
        if (ignoreFrames > 0) return;

        pushKeyEvent(7, (x << 16) | (y & 0xFFFF), System.currentTimeMillis()-SDKMIDlet.instance.pausedTotalMillis); // 7 = pointer drag event
    }

    protected void paint(Graphics g) {
        // don't draw if game or buffer is null
        if (this.game == null || this.buffer == null){
            return;
        }

        // don't paint while paused
        if (SDKMIDlet.instance.paused){
            return;
         }

        // get time at which we started the paint (used to measure drawing performance)
        if (Config.isDebug()) paintStartMillis = System.currentTimeMillis();

        // draw to the buffer
        this.buffer.setTarget(g);
        try {
            Log.setGraphics2(this.buffer);
            this.game.setScreen(this.buffer);
        } catch (Exception ex) {

            // display a warning if exception was thrown from client game
            if (Config.isDebug()) Log.logMessage(GameCanvas.logPrefix+"paint/myPaint::Exception thrown by client app while drawing: "+ex.getMessage(), 4);
        }
        if (Config.isSoftkeyGridEnabled()) drawSoftkeys(this.buffer);

        // get time at which we ended the paint (used to measure drawing performance)
        if (Config.isDebug()) SDKMIDlet.instance.paintTimeMillis += (System.currentTimeMillis()-paintStartMillis);
    }

    public final void startGame() {
        // check if we've already been started
        if (initialized == true) {
            return;
         }

        if (Config.isSoftkeyGridEnabled()) {
            // 393343 is 0x6007F, which enables all nine default softkey cells; the strip takes
            // half the screen height.
            setSoftkeys(0, 0, true, 393343);
            setSoftkeyHeight(getHeight()>>1);
        }

        this.game = new GameHostAdapter(this);
        this.game.init();
        setFullScreenMode(true);
        // The buffer is assigned only after the game exists; paint() draws nothing until both are
        // set.
        this.buffer = Log.createGraphicsAdapter();

        // if we got here, then startGame was called for the first time
        initialized = true;
    }

    protected void hideNotify() {
        // stop the current sound
        SoundManager.getInstance().stopCurrentSound();

        // call the SDKMIDlet's pauseGame() method
        SDKMIDlet.instance.pauseGame();
    }

    protected void showNotify() {
        SDKMIDlet.instance.resumeGame();
    }

    public void setSoftkeys(int rows, int columns, boolean useDefaultLayout, int keyMask) {
        // reset our selected key from previous paint
        selectedSoftkey = -1;

        setSoftkeyHeight(getSoftkeyHeight());

        // the default layout is a 3x3 grid with the keys enabled by keyMask
        if (useDefaultLayout == true) {
            sceneListener = GameCanvas.this;
            softkeyRows = 3;
            softkeyColumns = 3;
            // keyMask uses the same bits that translateKey() returns for each key.
            if ((keyMask & 0x1) != 0)
                enabledSoftkeys[1] = true;    // up
            if ((keyMask & 0x2) != 0)
                enabledSoftkeys[7] = true;    // down
            if ((keyMask & 0x4) != 0)
                enabledSoftkeys[3] = true;    // left
            if ((keyMask & 0x8) != 0)
                enabledSoftkeys[5] = true;    // right
            if ((keyMask & 0x10) != 0)
                enabledSoftkeys[4] = true;    // centre
            if ((keyMask & 0x20) != 0)
                enabledSoftkeys[0] = true;    // top-left
            if ((keyMask & 0x40) != 0)
                enabledSoftkeys[2] = true;    // top-right
            if ((keyMask & 0x20000) != 0)
                enabledSoftkeys[6] = true;      // *
            if ((keyMask & 0x40000) != 0)
                enabledSoftkeys[8] = true;     // #
        } else {
            sceneListener = GameCanvas.this;
            softkeyRows = rows;
            softkeyColumns = columns;
        }
    }

    public void setSoftkeyHeight(int height) {
        this.softkeyHeight = height;
    }

    public int getSoftkeyHeight() {
        return this.softkeyHeight;
    }

    public void onPainted(Canvas2 buffer) {
        buffer.setColor(0xff000000);
        buffer.fillRect(0, getHeight(), getWidth(), this.softkeyHeight);
    }

    public void paintSoftkey(Canvas2 buffer, int key, boolean selected) {
        if (enabledSoftkeys[key] == false)
            return;

        int x = buffer.getClipX();
        int y = buffer.getClipY();
        int w = buffer.getClipWidth();
        int h = buffer.getClipHeight();

        // erase the area of this key
        if (selected) {
            buffer.setColor(0xff777777);
        } else {
            buffer.setColor(0xffaaaaaa);
        }
        buffer.fillRect(x, y, w, h);

        // calculate the largest square we can draw
        int s = w;
        if (h < w)
            s = h;

        // compute draw offset for the square
        int sx = ((x+w/2) - (s/2));
        int sy = ((y+h/2) - (s/2));

        // round sizes to multiples of 4
        if (s%4 != 0)
            s = s - s%4;
        if (s%4 != 0)
            s = s - s%4;

        // paint based on if the key is selected or not
        if (selected) {
            buffer.setColor(0xffff0000);
        } else {
            buffer.setColor(0xff000000);
        }

        // draw the arrow based on the key's grid position
        if (key == 1) {
            buffer.fillTriangle(sx+(s>>>1), sy, sx, sy+((s*3)/4), sx+s, sy+((s*3)/4));
            buffer.fillRect(sx+(s/4), sy+((s*3)/4), s/2, (s/8)+1);
        } else if (key == 5) {
            buffer.fillTriangle(sx+s, sy+(s>>>1), sx+(s/4), sy, sx+(s/4), sy+s);
            buffer.fillRect(sx+(s/8), sy+(s/4), s/4, s/2);
        } else if (key == 3) {
            buffer.fillTriangle(sx, sy+(s>>>1), sx+((s*3)/4), sy, sx+((s*3)/4), sy+s);
            buffer.fillRect(sx+((s*3)/4), sy+(s/4), (s/8)+1, s/2);
        } else if (key == 7) {
            buffer.fillTriangle(sx+(s>>>1), sy+s, sx, sy+(s/4), sx+s, sy+(s/4));
            buffer.fillRect(sx+(s/4), sy+(s/8), s/2, (s/8)+1);
        }
    }

    private void drawSoftkeys(Canvas2 buffer) {
        // draw the background for the board
        if (sceneListener == null) return;

        buffer.setClip(0, getHeight(), getWidth(), softkeyHeight);
        sceneListener.onPainted(buffer);
        // Each cell is inset by half the padding on every side, leaving a 5-pixel gap between
        // cells.
        int dx = (getWidth()/softkeyColumns);
        int dy = (softkeyHeight/softkeyRows);

        // draw softkeys
        for(int row=0; row<softkeyRows; row++) {
            for(int column=0; column<softkeyColumns; column++) {
                // restrict drawing to this key's cell
                buffer.setClip(0+(column*dx)+(softkeyPadding/2),
                               getHeight()+(row*dy)+(softkeyPadding/2),
                               dx-softkeyPadding,
                               dy-softkeyPadding);

                // pass the key index and whether it is selected
                sceneListener.paintSoftkey(buffer,
                             ((row*softkeyColumns)+column),
                             (selectedSoftkey==((row*softkeyColumns)+column)));
            }
        }
    }

    public int getHeight() {      
    	if(Config.isSoftkeyGridEnabled()){
            // With softkeys on, the reported height leaves out the softkey strip so the game draws
            // above it.
            return (super.getHeight() - softkeyHeight);
        }else{
        	return super.getHeight();
        }
    }
}
