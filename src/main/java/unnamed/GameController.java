package unnamed;

public final class GameController implements ByteSource, GameHost
{

	/**
	 * Ticks per second; the MIDlet's frame interval is derived from the same value.
	 */
	public static int frameRate = Config.getFrameRate();

	/**
	 * The canvas, whose clock (game time without pauses) the game reads.
	 */
	public static GameCanvas host;

	/**
	 * The pointer: held down, and where it was last pressed or dragged.
	 */
	public static boolean pointerDown;
	public static int pointerX;
	public static int pointerY;

	/**
	 * A press no tick has seen yet, and a release that came with it: the release waits for the
	 * end of the tick that sees the press, so a short tap is not lost.
	 */
	private static boolean pointerUnseen;
	private static boolean pointerUpPending;

	/**
	 * Frames since these counters were last cleared by the code that waits on them.
	 */
	public static int secondCounter;
	public static int frameCounter;

	/**
	 * Background of the loading screens.
	 */
	public static RasterImage splash;

	/**
	 * The menu's pause state, the language fallback flag and the flags the menu sets on loading.
	 */
	public static int pauseState;
	public static int languageFallback;
	public static boolean screenReady;
	public static int fontReloaded;
	public static int gk;

	/**
	 * Menu cursor positions that the in-match menu resets.
	 */
	public static int scrollOffset;
	public static int pageIndex;
	public static int selection;
	public static int columnIndex;
	public static int rowIndex;


	public static boolean introPlayed = false;

	public static int state;
	private static boolean paused = false;
	private static RasterImage logoImage;

	private static int logoIndex;
	private static int logoTime;
	private static int stateTimer;
	private static int stateDuration;
	private static int nextState;
	private static int stateType;
	public static int selectedItem = -1;
	public static int stageRestart;
	static int keysPressed;
	private static int keysReleased;
	public static int keysHeld;
	public static int gameKeys;

	/**
	 * Sound manager.
	 */
	private static SoundManager soundManager;

	/**
	 * Audio volume.
	 */
	private static int volume = 100;

	private static final String[] soundExtensions =
	{
		".wav", ".mid"
	};

	private static final String[] soundAltExtensions =
	{
		".qcp", ".mid"
	};

	private static boolean[] soundLoaded = new boolean[4];
	private static boolean vibrationOn;

	private static int pendingSound = -1;

	private static int pendingFlags;

	private static boolean resumePending = false;

	public static OverlayMenu menu;

	public static boolean redrawNeeded = false;

	/**
	 * Loads a sound with the specified index.
	 * 
	 * @param soundIndex
	 *            the index
	 * @return the sound data
	 */
	public final byte[] bytesAt(int soundIndex)
	{
		byte[] data = null;
		for (int i = 0; i < soundExtensions.length; i++)
		{
			if ((data = Resources.loadBytes("/snd" + soundIndex + soundExtensions[i])) != null)
			{
				soundLoaded[soundIndex] = true;
				return data;
			}
		}

		return IndexedResourceStream.loadBytes(soundIndex);
	}

	/**
	 * Creates a new {@link GameController} object.
	 */
	public GameController(GameCanvas canvas) {
		host = canvas;
		System.out.println("Loading sounds");

		soundManager = SoundManager.getInstance();
		soundManager.setLoader(this);
		volume = soundManager.getLevelPercent();
	}

	/**
	 * Initializes all game settings.
	 */
	public final void init()
	{
		// Any failure while reading chunk 0 is swallowed, leaving the previous table values in
		// place.
		try
		{
			IndexedResourceStream r = new IndexedResourceStream(0);
			int indexByteSize = r.getLength();
			// The chunk holds 4-byte ints, so the entry count is the byte length over four; the
			// stored length is half of that count. Example: 2048 bytes give 512 entries and a
			// length of 256.
			Resources.resourceCount = indexByteSize >> 2;
			Resources.resourceCount >>= 1;
			Resources.resourceIndex = new int[indexByteSize >> 2];
			for (int i = 0; i < indexByteSize >> 2; i++)
			{
				Resources.resourceIndex[i] = r.readInt();
			}
		}
		catch (Exception e)
		{
		}

		byte[] rawSin = Resources.loadBytes("/sintab.bin");
		int[] sineTable = new int[256];

		// Without the file the table stays all zeros, so every sine lookup returns 0.
		if (rawSin != null)
		{
			int i = 0;
			int pos = 0;
			int value = 0;
			int cur = 0;
			int step = 2;
			// The 256-entry table is built as two 128-entry halves; the second half is the first
			// negated.
			for (int half = 0; half < 2; half++)
			{
				// Each half walks the quarter table forward, then backward
				pos = 0;
				step = 2;
				for (i = 0; i < 128; i++)
				{
					// Entry 64 is forced to 0x10000 and the walk turns back from there. With step
					// 2 the index has reached 128, so the backward walk reuses bytes 126 down to
					// 2.
					if (i == 64)
					{
						value = 0x10000;
						step = -step;
					}
					else
					{
						// Each entry is a little-endian unsigned 16-bit value, so it ranges from 0
						// to 65535.
						value = rawSin[pos] & 0xFF | ((rawSin[pos + 1] & 0xFF) << 8);
					}

					if (half == 1)
					{
						value = -value;
					}

					sineTable[cur++] = value;
					pos += step;
				}
			}

			System.gc();
		}

		Trig.sinTable = sineTable;

		// Unpack the atan table
		byte[] rawAtan = Resources.loadBytes("/atan.bin");

		// This loop expects at least 32 bytes: 8 start/increment pairs in bytes 0-15, step bits in
		// bytes 16-23 and 8 trailing bytes at 24-31.
		byte[] atan = new byte[520];
		System.arraycopy(rawAtan, 24, atan, 512, 8);
		int atanPos = 0;
		int bytePos = 0;
		int val = 0;
		int inc = 0;
		int bit = 0;
		// Each of the 8 rows emits 64 values, filling bytes 0-511; bytes 512-519 come straight
		// from the file.
		for (int i = 0; i < 16; i += 2)
		{
			inc = rawAtan[i + 1];
			val = rawAtan[i];
			// Every row reads the same 64 step bits at 16-23, most significant bit first. A set
			// bit adds that row's increment after the current value is stored.
			bytePos = 16;
			bit = 7;
			for (int x = 0; x < 64; x++)
			{
				// The running value is cut to a byte, so sums above 127 wrap around.
				atan[atanPos++] = (byte)val;
				if ((rawAtan[bytePos] & (1 << bit)) != 0)
				{
					val += inc;
				}
				if (--bit >= 0)
					continue;
				bit = 7;
				++bytePos;
			}
		}
		System.gc();
		Trig.atanTable = atan;

		Trig.segments = new int[4][2];
		Trig.hitPoint = new int[2];
		Trig.reseed();

		MatchController.initState();
		ActorMotion.loadTables();

		ActorMotion.resetState();

		Assets.init(null);
		splash = Resources.loadSprite("/splash.png");
		loadMoreGames();

		// Channels are reset after the intro state is entered, so the state setup does not depend
		// on channel state.
		setState(0);
		for (int i = 0; i < 4; i++)
		{
			soundManager.loadSound(i);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void onKeyRelease(int key, long timestamp)
	{
		keysReleased |= key;
		keysHeld &= ~key;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void onKeyPress(int key, long timestamp)
	{
		// An open text entry takes the keys it types with; the game sees what it leaves.
		keysPressed |= MultiTapInput.handleKey(key);
		keysHeld |= key;

		System.out.println("key pressed! " + key);
		// State 8 sends keys to the overlay menu, so play logic sees no input while it is open.
		if (state == 8)
		{
			menu.handleKey(key);
		}

		if ((key & 0x200000) != 0)
		{
			// Volume keys step by 10 and are capped at 70, the same ceiling playSound applies.
			GameController.volume = volume <= 60 ? volume + 10 : 70;
		}
		if ((key & 0x400000) != 0)
		{
			GameController.volume = volume >= 10 ? volume - 10 : 0;

		}
		soundManager.setLevelPercent(volume);
	}

	/**
	 * Resets all held keys.
	 */
	public static void releaseHeldKeys()
	{
		// Held keys are reported as released so the next update still sees the release edge.
		keysReleased |= keysHeld;
		keysHeld &= ~keysHeld;
		gameKeys = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setScreen(Canvas2 g)
	{
		switch (state)
		{
		case 2: // Logo
			g.setColor(0x00FFFFFF);
			// The logo screen is the whole 180x320 screen, and the image is drawn at its centre (90,
			// 160).
			g.setClip(0, 0, 180, 320);
			g.fillRect(0, 0, 180, 320);
			if (logoImage != null)
			{
				g.drawImage(logoImage, 90, 160, 3);
			}
			break;
		case 3: // Loading menu
		case 0: // Intro
			Assets.drawProgress(g, stateTimer, stateDuration);
			break;
		case 1: // Main menu
		case 4: // Menu
			Assets.render(g);
			break;
		case 8:
			if (menu.isActive())
			{
				menu.draw(g);
			}
			break;
		case 5: // Loading minigame
			Assets.drawProgress(g, stateTimer, stateDuration);
			if(introPlayed)
			{
				Assets.render(g);
			}
			break;
		case 6: // Minigame
			try
			{
				HudRenderer.paintLayers(g);
			}
			catch (Exception ex)
			{
				break;
			}
			break;
		case 7: // Loading level
			try
			{
				HudRenderer.paintLayers(g);
			}
			catch (Exception ex)
			{
				break;
			}
			break;
		}
	}

	/**
	 * Set the game state and configure its parameters.
	 * 
	 * @param newState
	 *            state index
	 */
	public static void setState(int newState)
	{
		gameKeys = 0;
		state = newState;
		switch (newState)
		{
		case 0: // Intro
			// Timed states start at -2. The first update makes it -1 and the next makes it 0,
			// which runs the one-time unload.
			stateTimer = -2;
			stateType = 2;
			stateDuration = 16;
			nextState = 1;
			redrawNeeded = false;
			break;
		case 1: // main menu
			break;
		case 2: // Logo
			logoIndex = -1;
			logoImage = null;
			break;
		case 3: // Loading menu
			stateTimer = -2;
			stateType = 1;
			stateDuration = 16;
			nextState = 4;
			soundManager.stopCurrentSound();
			redrawNeeded = false;
			break;
		case 4: // Menu
			Assets.pendingMenu = -1;
			MatchController.startLevel(0);
			break;
		case 5: // Loading minigame
			stateTimer = -2;
			stateType = 3;
			stageRestart = 0;
			stateDuration = 16;
			nextState = 6;
			introPlayed = false;

			soundManager.stopCurrentSound();
			clearPendingSound();
			redrawNeeded = false;
			break;
		case 6: // Minigame
			// Only a match that is over opens the result menu; otherwise the match runs with no
			// menu, and so does the trophy scene (match state 19) after it.
			if (!MatchController.matchOver || MatchController.matchState == 19)
			{
				break;
			}
			Assets.runScript(5);
			break;
		case 7: // Loading level
			// The result menu once the match is over, the pause menu otherwise; in training the
			// drill list while no drill runs (Assets.credit -1), else the training pause.
			if (MatchController.matchOver)
			{
				Assets.runScript(5);
			}
			else if (MatchController.gameMode == 2)
			{
				Assets.runScript(Assets.credit == -1 ? 14 : 7);
			}
			else
			{
				Assets.runScript(0);
			}
			break;
		case 8:
			soundManager.stopCurrentSound();
			Assets.setViewport(9, 9);
			// Leaving state 8 in update sets this option back to 2.
			GameCanvas.resetKeys(4);
			menu.setItems(Assets.buildDisplayRows());
			menu.open("mnu");
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void tick(long frameTime)
	{

		if (paused)
		{
			return;
		}
		// After a resume the remembered sound plays again, once.
		playPendingSound();
		secondCounter++;
		frameCounter++;

		// Outside state 6 only new presses count. In state 6 held keys count too, plus keys
		// pressed and released within the same frame.
		if (state != 6)
		{
			gameKeys = mapKeys(keysPressed);
		}
		else
		{
			gameKeys = mapKeys(keysHeld | (keysPressed & keysReleased));
		}
		// Edge bits are cleared once per frame after mapping, so each press is reported only once.
		keysPressed = keysReleased = 0;

		// Update the state
		switch (state)
		{
		case 0: // Intro
		case 3: // Loading menu
		case 5: // Loading minigame
			stateTimer++;
			stageRestart = 0;

			if (stateTimer == 0)
			{
				try
				{
					switch (state)
					{
					case 0:
					case 3: // Loading menu
					case 5:
						Assets.unloadScreen();
						HudRenderer.restoreDisplay();
						break;
					}

					// A scene that finished during unloading sets the timer to -1, which restarts
					// the countdown.
					if (stageRestart != 0)
					{
						stateTimer = -1;
					}
				}
				catch (Exception ex)
				{
					stateTimer = -1;
				}

			}

			// A timed state runs for stateDuration ticks plus two. With 16 it switches to
			// nextState when the timer reaches 18.
			if (isStageDone())
			{
				selectedItem = -1;
				setState(nextState);

			}
			else if (stateTimer >= 0 && stateTimer < stateDuration)
			{

				// Update substates of states 0, 3 and 5
				switch (state)
				{
				case 0: // Intro
				case 3: // Loading menu
					Assets.loadStep(stateType, stateTimer, selectedItem);
					break;
				case 5: // First substate: Loading menu and animate it
					// Ticks 0-5 animate the menu, 6-12 load stage parts 0-6, and 13-15 run intro
					// steps 0-2.
					if (stateTimer < 6)
					{
						Assets.loadStep(stateType, stateTimer, selectedItem);
						if (stateTimer == (6 - 1))
						{
							Assets.runScript(4);
							introPlayed = true;
						}
					}
					else if (stateTimer < 6 + 7) // Second substate: Load the game resources
					{
						HudRenderer.renderStage(stateTimer - 6);
					}

					else if (stateTimer < 13 + 3) // Third substate: Intro
					{
						MatchController.runIntro(stateTimer - 13);
					}
					Thread.yield();
					break;
				}
			}

			if (stageRestart != 0)
			{
				redrawNeeded = true;
				// A finished scene rewinds an already running timer to -1, so the tick count
				// starts over.
				if (stateTimer > 0)
				{
					stateTimer = -1;
				}
			}

			break;
		case 1: // Main menu
		case 4: // Menu
			Assets.processInputFlags(gameKeys);
			gameKeys = 0;
			break;
		case 2: // Logo
			int exitState = -1;
			// The millisecond clock is cut to an int. Both readings are cut the same way, so short
			// differences stay correct.
			int timer = (int)System.currentTimeMillis() - logoTime;

			// logoIndex is -1 on entry, so the first update unloads the menu and loads logo 0
			// right away.
			if (logoIndex < 0)
			{

				Assets.unloadScreen();				
			}
			// Check if we should switch to the next logo (every 3 seconds)
			if (timer > 3000 || logoIndex < 0)
			{
				logoIndex++;
				logoImage = null;
				System.gc();

				// Passed all logos?
				if (logoIndex >= 2)
				{
					exitState = 3;
				}
				else
				{

					// The second logo has a French variant
					if (logoIndex == 1 && Assets.language == 1)
					{
						logoImage = Resources.loadSprite("/logo" + logoIndex + "_fr.png");
					}
					else
					{
						logoImage = Resources.loadSprite("/logo" + logoIndex + ".png");
					}
				}
				logoTime = (int)System.currentTimeMillis();

			}

			if (exitState >= 0)
			{
				setState(3);
			}
			break;
		case 6: // Game screen

			// Back on the menu screen?

			if (MatchController.restartRequested)
			{
				MatchController.restartRequested = false;
				GameController.setState(7);
			}
			else
			{

				// The result menu takes input once the match is over
				if (MatchController.matchOver)
				{
					Assets.processInputFlags(gameKeys);
				}

				// Update the game state
				MatchController.updateState();
			}

			HudRenderer.paintAll();

			break;
		case 7: // Loading a level
			Assets.processInputFlags(gameKeys);
			gameKeys = 0;
			break;
		case 8:
			if (menu.isActive())
			{
				menu.updateMenu();
			}
			else
			{
				GameCanvas.resetKeys(2);
				GameController.setState(4);
				Assets.runScript(2);
			}

			break;
		}
		// This tick has seen the press; a release that came with it is applied now, as it would
		// come on its own.
		pointerUnseen = false;
		if (pointerUpPending)
		{
			pointerUpPending = false;
			pointerDown = false;
			Assets.storePair(pointerX, pointerY);
		}
	}

	/**
	 * Load the "More Games" screen.
	 */
	public static void loadMoreGames()
	{
		menu = new OverlayMenu(180, 320);
		menu.setData(IndexedResourceStream.loadResource("/moregames", null, 0));

	}

	/**
	 * {@inheritDoc}
	 */
	public final void pause()
	{
		paused = true;
		soundManager.stopCurrentSound();
		if (state == 6)
		{
			// A running match opens the pause menu on return.
			MatchController.restartRequested = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void resume()
	{
		paused = false;
		resumePending = true;
	}

	public static void playPendingSound()
	{
		// The remembered sound is replayed once per resume, and not in sound mode 2.
		if (isSoundActive() && pendingSound >= 0 && resumePending)
		{
			resumePending = false;

			playSound(pendingSound, pendingFlags);
		}
	}

	/**
	 * Unloads all sounds.
	 */
	public final void reset()
	{
		// Release all sounds
		soundManager.stopCurrentSound();
		for (int i = 0; i < 4; i++)
		{
			soundLoaded[i] = false;
		}
	}

	/**
	 * Checks whether a timed state finished running.
	 * 
	 * @return true if done, false otherwise
	 */
	public static boolean isStageDone()
	{
		// The two extra ticks cover the -2 start value.
		return stateTimer >= stateDuration + 2;
	}

	/**
	 * Translates raw key bits into the game's key representation.
	 * 
	 * @param keys
	 *            raw key bits
	 * @return the {@link GameController} key representation
	 */
	private static int mapKeys(int keys)
	{
		int value = 0;
		if ((keys & 1) != 0)
		{
			value = 4;
		}
		if ((keys & 2) != 0)
		{
			value |= 8;
		}
		if ((keys & 4) != 0)
		{
			value |= 1;
		}
		if ((keys & 8) != 0)
		{
			value |= 2;
		}
		if ((keys & 0x10) != 0)
		{
			value |= 0x10;
		}
		if ((keys & 0x20) != 0)
		{
			value |= 0x40;
		}
		if ((keys & 0x40) != 0)
		{
			value |= 0x20;
		}
		if ((keys & 0x80) != 0)
		{
			value |= 0x80;
		}
		if ((keys & 0x20000) != 0)
		{
			value |= 0x100;
		}
		if ((keys & 0x200) != 0)
		{
			value |= 4;
		}
		if ((keys & 0x8000) != 0)
		{
			value |= 8;
		}
		if ((keys & 0x800) != 0)
		{
			value |= 1;
		}
		if ((keys & 0x2000) != 0)
		{
			value |= 2;
		}
		if ((keys & 0x1000) != 0)
		{
			value |= 0x10;
		}
		if ((keys & 0x80000) != 0)
		{
			value |= 0x200;
		}
		if ((keys & 0x100000) != 0)
		{
			value |= 0x200;

		}
		return value;
	}

	/**
	 * Starts playing the sound with the specified index.
	 * 
	 * @param index
	 *            the sound index
	 * @param flags
	 *            sound flags; bit 4 keeps the sound for replay after resume
	 */
	public static void playSound(int index, int flags)
	{

		// soundLoaded is set only by loadSound and has 4 entries, so index must be 0-3. A sound
		// found only through IndexedResourceStream never counts as loaded.
		if (!soundManager.isSoundEnabled() || !soundLoaded[index])
		{
			return;
		}

		// Flag 4 marks the sound for replay after resume; without it any earlier pending sound is
		// forgotten.
		clearPendingSound();

		if ((flags & 4) == 4)
		{
			pendingSound = index;
			pendingFlags = flags;
		}

		// Flag 2 sets pan -1 and flag 8 turns looping on.
		if ((flags & 2) == 2)
		{
			soundManager.setPlayMode(-1);
		}
		else
		{
			soundManager.setPlayMode(1);
		}

		if ((flags & 8) == 8)
		{
			soundManager.setLoopCount(-1);
		}
		else
		{
			soundManager.setLoopCount(1);
		}

		// Volume is set before and after play so the level also applies to the newly started
		// sound.
		volume = Trig.min(70, volume);
		soundManager.setLevelPercent(volume);
		soundManager.playSound(index);
		soundManager.setLevelPercent(volume);

	}

	/**
	 * Clears the pending sound.
	 */
	private static void clearPendingSound()
	{
		pendingSound = -1;
		pendingFlags = -1;
	}

	/**
	 * Stops all playing sounds.
	 */
	public static void stopMusic()
	{
		soundManager.stopCurrentSound();
	}

	/**
	 * Sets sound on or off.
	 * 
	 * @param v
	 *            whether sound is enabled
	 */
	public static void setSoundActive(boolean v)
	{
		soundManager.setSoundEnabled(v);
	}

	/**
	 * Vibrates at the fixed level 200 when vibration is on.
	 * 
	 * @param volumeLevel
	 *            not used
	 */
	public static void vibrate(int volumeLevel)
	{
		if (vibrationOn)
		{
			soundManager.vibrate(200);
		}
	}

	/**
	 * @return true if the sound manager is ready, false otherwise
	 */
	public static boolean isSoundActive()
	{
		return soundManager.isSoundEnabled();
	}

	/**
	 * Sets whether vibration is on.
	 *
	 * @param b
	 *            true to turn vibration on
	 */
	public static void setVibration(boolean b)
	{
		vibrationOn = b;
	}

	public final void sizeChanged(int width, int height)
	{
		// The game keeps its fixed 180x320 layout.
	}

	public final void onPointerDown(int x, int y, long time)
	{
		pointerDown = true;
		pointerUnseen = true;
		pointerUpPending = false;
		pointerX = x;
		pointerY = y;
		Assets.storePair(x, y);
	}

	public final void onPointerDrag(int x, int y, long time)
	{
		pointerX = x;
		pointerY = y;
		Assets.storePair(x, y);
	}

	public final void onPointerUp(int x, int y, long time)
	{
		pointerUpPending = pointerUnseen;
		pointerDown = pointerUnseen;
		pointerX = x;
		pointerY = y;
		Assets.storePair(x, y);
	}

	/**
	 * The front end plays track 0, a match track 1.
	 */
	public static boolean useAltTrack()
	{
		return state != 6 && state != 7;
	}

	/**
	 * Called while the main menu loads: starts the front-end music.
	 */
	public static void prepareMainMenu()
	{
		playSound(0, 8 | 4);
	}
}
