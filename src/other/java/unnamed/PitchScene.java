/*
 * Draws and drives the match view. initStage loads graphics in numbered steps. updateCamera runs
 * once per tick: it picks a camera target from Match and Simulation state, eases cameraX/cameraY
 * toward it, projects the players, ball, nets, flags, referee and markers through projectPoint
 * into entityPos and entityDepth, and sorts the visible ones into depthOrder. render then paints a
 * frame from that state: a wrapping tile buffer, pitch lines and arcs, and the entities through
 * drawEntities, which also records pointer positions in markerPos for the HUD pass after it; then
 * the shot meter, score, clock, name box, messages, sliding banner and a block fade. projectPoint
 * returns its result through the shared projected array, so each caller must read it before the
 * next projection, and the initStage steps must run before the first updateCamera or render.
 */
package unnamed;

public final class PitchScene implements Constants
{
	/**
	 * Height used to clip and to centre the camera; initStage sets it to 320, the same as
	 * viewHeightFull.
	 */
	private static int viewHeight;
	/**
	 * Counts rendered frames. render increments it last, so its parity drives pointer blinking,
	 * frameCounter % 12 < 6 flashes the name-box card, and updateCamera's phase 8 reacts to the
	 * values 1 and above 22.
	 */
	public static int frameCounter;
	public static boolean dirty;
	/**
	 * A 1×1 graphics that drawTileLayer and drawSpriteSheet paint each loaded image into once.
	 * Stage 0 creates it and stage 6 sets it to null, so those helpers can only run between those
	 * two stages.
	 */
	private static GameGraphics canvas;
	/**
	 * Top-left of the view in projected screen pixels; updateCamera clamps it to 0..1776−viewWidth
	 * horizontally and −176..512−viewHeight vertically.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * A 256×336 ring buffer holding 16 columns by 21 rows of 16-pixel tiles; render redraws only
	 * the cells that scrolled in and blits the buffer four times to cover the wrap.
	 */
	private static GameImage tileImage;
	private static GameGraphics tileCanvas;
	/**
	 * Camera position, with the +176 vertical bias, that the tile buffer was last drawn for.
	 * Starting at Integer.MAX_VALUE makes the first render count far more than 8 dirty columns and
	 * redraw the whole buffer.
	 */
	private static int tileCamX;
	private static int tileCamY;
	/**
	 * Pitch image from buildPitchImage; map cells cut 16×16 regions out of it.
	 */
	private static GameImage tileSource;
	/**
	 * Tile map with 111 cells per row. The top two bits of each entry pick a transform through
	 * tileRotLookup, and the low 14 bits pick a source cell laid out 16 per column: entry 1 reads
	 * the region at (0, 16) and entry 17 the region at (16, 16).
	 */
	private static short[] tileSprites;
	private static Sprite tileLayer;
	/**
	 * Pairs of x,y offsets into the grass image; drawGrassTile indexes them by variant 0, 2, 4 or
	 * 6 and adds 8 for tiles with zero slope.
	 */
	private static byte[] tileOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
	/**
	 * Row width (112) of the tileDepth, tileSlope and tileFlags grids, one more than the 111-wide
	 * tile map, which is why render keeps separate map and depth indices.
	 */
	private static int tileStride;
	/**
	 * Two colours per team, copied from Menu.teamColours at stage 1; buildPitchImage and the
	 * manager palette read them.
	 */
	private static int[] pitchPalette;
	/**
	 * Maps the two rotation bits of a map entry to the transform passed to drawRegion.
	 */
	private static int[] tileRotLookup = {0, 2, 1, 3};
	/**
	 * How many entries of the band table tileParity and tileEdge scan; buildPitchLines sets it to
	 * 28, one less than the table length.
	 */
	private static int tileRotCount;
	/**
	 * Per-cell stripe offset in 1/128 pixel, with 32767 marking a cell no stripe reached; the 5936
	 * entries are 53 rows of 112.
	 */
	private static short[] tileDepth;
	/**
	 * Per-cell horizontal drift of the stripe for each pixel row, in 1/128 pixel.
	 */
	private static byte[] tileSlope;
	/**
	 * Per-cell flags: bits 6–7 select the grass variant, and the low six bits hold the pixel row
	 * inside the cell where the band changes (16 for none).
	 */
	private static byte[] tileFlags;
	private static GameImage bounceSpot;
	private static GameImage sfBall;
	/**
	 * Screen size in pixels; render clips to 240×320.
	 */
	public static int viewWidth;
	public static int viewHeightFull;
	/**
	 * Point lists of x,y pairs in projected pixels, loaded once at stage 3 and drawn by drawLines.
	 */
	private static int[] lineData05;
	private static int[] lineData06;
	private static int[] lineData07;
	private static int[] lineData08;
	private static int[] lineData09;
	private static int[] lineData10;
	/**
	 * Ten arcs as pairs per arc: width and height here, centre x and y in arcCenter, and start and
	 * end angle in arcAngle.
	 */
	private static int[] arcSize;
	private static int[] arcCenter;
	private static int[] arcAngle;
	/**
	 * Set once the stage-3 line and arc tables are loaded, so later initStage calls reuse them;
	 * release clears neither this flag nor those tables.
	 */
	private static boolean adLoaded;
	private static Sprite cornerFlag;
	private static int cornerFlagW;
	private static int cornerFlagH;
	/**
	 * Screen positions of the pitch points (0,0), (0,32015), (24622,0) and (24622,32015),
	 * projected once at stage 4. They place the corner flags and fill entity slots 55–58.
	 */
	private static int[][] targetTable;
	/**
	 * Pitch coordinates projected each tick into entity slots 50–53, which drawEntities draws as
	 * net frames 0–3.
	 */
	private static int[][] cornerPos;
	private static Sprite netSprite;
	private static int netWidth;
	private static int netHeight;
	private static int[] netData;
	/**
	 * Horizontal camera leads in pixels, computed at stage 6. For a 240-wide view turnStep is
	 * 240*1000/350/10 = 68, turnStepNeg is −24 and scrollStep is 24.
	 */
	private static int turnStep;
	private static int turnStepNeg;
	private static int scrollStep;
	/**
	 * Number of setCameraMode calls camSpeed needs to ramp to full easing; stage 6 sets it to
	 * Game.fps.
	 */
	private static int maxCamSpeed;
	/**
	 * Ramp counter raised by setCameraMode and reset to 0 when the lead mode changes; easing
	 * multiplies each move by camSpeed/maxCamSpeed while it is below the maximum.
	 */
	private static int camSpeed;
	private static int lastCamMode;
	/**
	 * True while the scripted camera modes 5–9 run; it selects the fixed-step glide instead of
	 * proportional easing.
	 */
	private static boolean pathMode;
	/**
	 * Fixed-step glide: the camera sits at glideStart plus glideDx/glideDy times glideStep, and
	 * isTargetReached reports arrival once glideStep reaches glideSteps.
	 */
	private static int glideStartX;
	private static int glideStartY;
	private static int glideDx;
	private static int glideDy;
	private static int glideStep;
	private static int glideSteps;
	/**
	 * cameraMode the current glide was set up for; a change starts a new glide from the current
	 * position.
	 */
	private static int lastCameraMode;
	/**
	 * Per-tick speed limit. It is reset to 7 each update and lowered by the scripted modes; in
	 * proportional easing it is shifted left by 4 and used as a pixel cap.
	 */
	private static int cameraSpeed;
	/**
	 * Camera behaviour chosen each tick: 0 ball, 1 dribbler or ball, 2 targetPos, 3 fixed target,
	 * 5–9 scripted sequence, 10 Match.aimTarget, 12 targetPos shifted 768 back in x, 13 the team's
	 * aim point. Mode 11 leaves the target as it was.
	 */
	public static int cameraMode;
	/**
	 * Coordinate array (x at 0, y at 1) followed in modes 2 and 12; it is the live array from
	 * Simulation or Match, held by reference.
	 */
	private static int[] targetPos;
	private static int targetX;
	private static int targetY;
	/**
	 * When set, the target is clamped to x 1536..21806 and y 0..32015 before projection.
	 */
	private static boolean clampTarget;
	/**
	 * Selects the alternative camera-Y formula used in scripted mode 8, both in updateCamera and
	 * in isTargetReached.
	 */
	private static boolean fixedY;
	/**
	 * Makes the next update jump straight to the target and reset the easing base; the flag clears
	 * itself after one use.
	 */
	private static boolean snapCamera;
	/**
	 * Camera position after the previous tick, the base from which easing and glides move.
	 */
	private static int prevX;
	private static int prevY;
	/**
	 * Decremented on every update. subPhase 25 sets it to 24, and both the subPhase-27 aim modes
	 * and isCameraSettled wait until it is at or below 0.
	 */
	private static int holdTimer;
	/**
	 * Divisor for proportional easing (4, 6 or 20, halved at 12 fps), and also the pixel tolerance
	 * isTargetReached uses.
	 */
	private static int targetRange;
	/**
	 * Camera targets loaded from ad22.bin; entries 0–10 feed the scripted modes 5–8.
	 */
	private static int[] aimTable;
	/**
	 * Output of projectPoint, with x at 0 and y at 1; every call overwrites both entries.
	 */
	public static int[] projected;
	/**
	 * When 0, the grass palette is read two palettes further into grasspal.bin.
	 */
	public static int grassMode;
	private static Sprite shootBar;
	/**
	 * A 70×10 ARGB buffer for the shot meter, row-major with 70 pixels per row.
	 */
	private static int[] shotBarPixels;
	private static Sprite pointerSprite;
	/**
	 * Screen x,y for four pointer markers. drawEntities fills them from entity kinds 4–7 and
	 * resets them to −999 at the start of each call.
	 */
	private static short[] markerPos;
	/**
	 * Per-marker toggle, flipped on every odd frame while that marker blinks.
	 */
	private static boolean[] blinkFlags;
	/**
	 * Palette for marker 3, chosen in updateCamera from which active-player role field the
	 * selected player's slot matches.
	 */
	private static int ballSlot;
	private static Sprite offsideSprite;
	/**
	 * Scratch position of the pointer being drawn.
	 */
	private static int[] pointerPos;
	private static Sprite penScoreSprite;
	public static TextBuffer clockBuffer;
	private static TextBuffer scoreBuffer;
	private static Sprite scoreLabel;
	private static Sprite plrNameSprite;
	private static Sprite cardSprite;
	private static Sprite plrBarSprite;
	/**
	 * Distance leftwards from the name box's right edge at which the next card icon goes.
	 */
	private static int iconOffset;
	private static int nameRowY;
	private static int scoreTextY;
	private static int scoreBoxY;
	private static int nameBoxY;
	private static int barY;
	private static Sprite[] ballSprites;
	private static Sprite[][] kitSprites;
	private static Sprite[] legSprites;
	/**
	 * Culling margins taken from kit sprite frame sizes; players are kept while they are within
	 * this margin of the screen.
	 */
	public static int marginX;
	public static int marginY;
	/**
	 * Seven bytes per animation: [0] direction bit mask, [1] kit index in its low two bits, [2] 1
	 * to loop, [3] and [4] read by animStart and animEnd, [5] ticks per frame at 12 fps, [6] frame
	 * count.
	 */
	private static byte[][] animFrames;
	/**
	 * Sprite frame numbers by animation, direction (0–7) and frame; a null direction has no
	 * frames.
	 */
	public static short[][][] animSprites;
	/**
	 * For each kit, the leg sprite frame for each body frame; a value not below the array length
	 * means no leg layer is drawn.
	 */
	private static short[][] kitLookup;
	/**
	 * Colours written into kit palette slot 5, then slot 6 (first two entries each), during stage
	 * 0.
	 */
	private static int[] paletteCache;
	/**
	 * Colours written into kit palette slot 8 (first four entries) during stage 0.
	 */
	private static int[] paletteCache2;
	/**
	 * Rows 0 and 1 supply the five base kit colours for palettes 0 and 1 of the first kit layer.
	 */
	public static int[][] bannerCounts;
	/**
	 * Banner state machine: 0 slide in, 1 flip to the end icon, 2 wait, 3 flip back, 4 slide out,
	 * 5 hidden.
	 */
	public static int bannerState;
	private static GameImage[] boxIcons;
	/**
	 * Icon shown after the first flip; the second flip returns to icon 0.
	 */
	private static int bannerEnd;
	private static int bannerIcon;
	/**
	 * slideUnit is 10*fps/24 and slideStep the pixels moved per tick, so crossing 240 pixels takes
	 * 10 ticks at 24 fps (step 24) and 5 ticks at 12 fps (step 48).
	 */
	private static int slideUnit;
	private static int slideStep;
	private static int bannerX;
	private static int bannerY;
	/**
	 * Icon flip width in percent, 0–100; bannerDir decides whether it grows or shrinks.
	 */
	private static int bannerFade;
	private static int bannerDir;
	/**
	 * Percent added to or taken from bannerFade per tick during a flip.
	 */
	public static int bannerSpeedValue;
	private static TextBuffer currentMessage;
	private static int bannerKind;
	private static int boxLen;
	/**
	 * Nine values Menu.layoutMessage fills for the current text. Entry 7 being 1 lets a banner of
	 * a kind other than 0 and 2 leave the wait state.
	 */
	private static int[] loadedAnimIds;
	/**
	 * Text id and index of the last setBanner call; a repeat of the same pair is ignored until
	 * resetBannerKeys.
	 */
	private static int bannerKeyA;
	private static int bannerKeyB;
	/**
	 * Ticks the banner stays in the wait state. bannerTimeout (120, or 60 at 12 fps) is both the
	 * wait passed for commentary banners and the start value of bannerTime.
	 */
	private static int bannerWait;
	private static int bannerTimeout;
	/**
	 * While bannerOn, bannerTime counts down each tick; at 0 updateCamera switches the banner off
	 * through showBanners(false, −1).
	 */
	private static boolean bannerOn;
	/**
	 * Text index chosen by showBanners and handed to setBanner once by updateCamera, which then
	 * sets it to −1; bannerSprite is the matching text id.
	 */
	private static int bannerFrame;
	private static int bannerSprite;
	private static int bannerTime;
	private static int bannerType;
	public static int barH;
	private static Sprite managerSprite;
	public static int managerAnim;
	private static int animTick;
	/**
	 * Ticks per frame for each managerAnim; animTick runs through twice that, so the manager
	 * alternates between two frames.
	 */
	private static int[] fadeCounts;
	public static int eventIndex;
	private static int eventText;
	private static int eventTextIndex;
	public static int managerX;
	/**
	 * Screen position per entity slot: 0–21 players (team*11+slot), 44 ball on the ground, 45 ball
	 * in the air, 46–49 pointer markers, 50–53 nets, 54 extra player, 55–58 corner flags, 75
	 * referee. An x equal to noValue marks an empty slot.
	 */
	private static int[][] entityPos;
	/**
	 * One row per visible entity: [0] draw kind, [1] and [2] kind parameters, [3] entity slot.
	 */
	private static int[][] entityDrawRows;
	private static int drawCount;
	/**
	 * One slot per two pixels of depth, holding a row of entityDrawRows or −1. drawEntities paints
	 * slots in ascending order, so larger depths draw over smaller ones.
	 */
	private static byte[] depthOrder;
	private static int depthSize;
	/**
	 * Ground-level screen y for each entity, used as the sort key.
	 */
	private static int[] entityDepth;
	/**
	 * Marks an unused entity slot.
	 */
	private static int noValue;
	/**
	 * Wait passed by showIconBanner: 84 ticks, or 42 at 12 fps.
	 */
	private static int iconBannerX;
	/**
	 * Scratch trajectory points for drawAimPath; arcStep cycles through 0–12 once per tick to
	 * slide the dots along.
	 */
	private static int[] arcPointA;
	private static int[] arcPointB;
	private static int arcStep;
	/**
	 * Fade cover from 0 (none) to 255 (full), changed in steps of 16; fadeState is 2 at 0, 1 at
	 * 255 and 0 in between.
	 */
	private static int fadeLevel;
	public static int fadeState;
	private static boolean fadeOut;
	/**
	 * Palette for the referee's card layer; it becomes 1 once the frame sequence passes a −1
	 * entry.
	 */
	private static int pathPhase;
	/**
	 * Ticks between steps of the referee frame sequence.
	 */
	public static int pathInterval;
	protected static int[] offsetA;
	protected static int[] offsetB;
	/**
	 * Referee frame numbers, stepped through every pathInterval ticks; −1 entries are skipped and
	 * switch pathPhase.
	 */
	private static int[] cameraPath;
	private static int pathIndex;
	private static int pathLength;
	private static int pathTimer;
	private static Sprite refereeSprite;
	private static Sprite refCardSprite;
	/**
	 * Pitch position of the referee, 1280 units back in x from the set-piece taker.
	 */
	private static int pathStartX;
	private static int pathStartY;
	/**
	 * Set when the referee sequence has reached its last entry.
	 */
	public static boolean finished;
	public static int eventMode;
	private static Sprite gloveSprite;
	private static Sprite trophySprite;
	private static Sprite winnersSprite;
	private static Sprite podiumSprite;

	static
	{
		String[] lineSpriteNames = {"/line_goal.spr", "/line_6yd.spr", "/line_18yd.spr", "/line_horiz.spr", "/line_vert.spr",
				"/corner_top.spr", "/corner_bot.spr", "/p_arc.spr", "/c_circle_top.spr", "/c_circle_bot.spr",
				"/c_spot.spr", "/p_spot.spr", "/i_goal_horiz.spr", "/i_6yd_horiz_top.spr", "/i_6yd_horiz_bot.spr",
				"/i_18yd_horiz_top.spr", "/i_18yd_horiz_bot.spr", "/i_vert_horiz.spr"};
		int[] lineSpriteModes = {0, 2, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 3, 3};
		cornerPos = new int[][]{{10948, 0}, {13674, 0}, {10948, 32015}, {13674, 32015}};
		int[] frameCycle = {1, 2, 3, 2, 1, 0, 1, 1, 1, 2, 3, 2, 1, 0};
		projected = new int[2];
		int[] smallSizes = {2, 4, 8};
		int[] largeSizes = {4, 8, 16};
		int[][] standColours = {{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050},
				{9678409, 11058539, 12767896, 14608071}};
		shotBarPixels = new int[700];
		pointerPos = new int[2];
		int[][] columnOffsets = {{0, 32, 62, 96, 120}, {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91},
				{0, 20, 52, 84, 108}};
		int[] columnWidths = {148, 125, 116, 119, 136};
		int[] columnPads = {0, 0, 0, 0, 9};
		paletteCache = new int[]{16766881, 9002575, 12884600, 10859450};
		paletteCache2 = new int[]{15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
		bannerCounts = new int[3][5];
		// Ticks per frame for manager animations 0–5; showBanners and showEventBanner choose the
		// index.
		fadeCounts = new int[]{12, 6, 3, 8, 6, 6};
		noValue = -99999;
		arcPointA = new int[9];
		arcPointB = new int[9];
		arcStep = 0;
		offsetA = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
		offsetB = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
	}

	/**
	 * Loads one step of the match view per call: stage 0 HUD and player kits, 1 pitch tiles and
	 * banner state, 2 nets and balls, 3 manager, referee and line tables, 4 corner flags, 6 camera
	 * constants; other values load nothing. Errors in the first switch are swallowed, while any
	 * exception from the second sets Game.errorFlag to 1.
	 */
	public static void initStage(int stage)
	{
		try
		{
			// The screen size is set again on every call, and dirty is raised.
			viewWidth = 240;
			viewHeightFull = 320;
			viewHeight = 320;
			dirty = true;
			if(stage == 0)
			{
				// canvas exists only from stage 0 on; every later drawTileLayer and
				// drawSpriteSheet call draws into it.
				canvas = ImageFactory.createImage(1, 1).getGraphics();
			}
			try
			{
				switch(stage)
				{
				case 0:
				{
					byte[] pointerPal;
					// Palette files hold a little-endian byte count at offsets 4–5 and palettes
					// from offset 8. Each palette is palSize bytes (palSize/3 colours), so a
					// 200-byte file with palSize 48 holds (200−8)/48 = 4 palettes.
					int palSize = (pointerPal = Resources.loadBytes("/pointers_newpal.bin"))[4] & 0xff | (pointerPal[5] & 0xff) << 8;
					int count = (pointerPal.length - 8) / palSize;
					pointerSprite = Sprite.loadWithPalette("/pointers_new.spr", pointerPal, 8, palSize / 3, count, true);
					offsideSprite = Sprite.load("/offside.png");
					markerPos = new short[8];
					blinkFlags = new boolean[4];
					scoreBoxY = 12;
					scoreTextY = 13;
					(clockBuffer = new TextBuffer(6, 1)).set(" 00:00");
					(scoreBuffer = new TextBuffer(2, 1)).set("00");
					cardSprite = Sprite.load("/mcards.spr");
					plrBarSprite = Sprite.load("/plr_bar.png");
					scoreLabel = Sprite.load("/score.png");
					plrNameSprite = Sprite.load("/plrname.png");
					// The name box sits 13 pixels above the bottom edge, and the stamina bar 12
					// pixels below the box's top.
					nameBoxY = nameRowY = viewHeightFull - plrNameSprite.getFrameHeight(0) - 13;
					barY = nameRowY + 12;
					bannerTimeout = 120;
					// Halved when Game.fps is 12, so 120 becomes 60; managerX, iconBannerX and the
					// event banner wait are halved the same way.
					if(Game.fps == 12)
						bannerTimeout /= 2;
					barH = 48;
					if(Game.fps == 12)
						barH /= 2;
					break;
				}
				case 1:
					penScoreSprite = Sprite.load("/penscores.spr");
					boxIcons = new GameImage[4];
					for(int i = 0; i < 4; i++)
						boxIcons[i] = Resources.loadImage("/box_icon" + i + ".png");
					currentMessage = new TextBuffer();
					loadedAnimIds = new int[9];
					// With fps 24 slideUnit is 10 and slideStep 24; with fps 12 they are 5 and 48.
					slideUnit = 10 * Game.fps / 24;
					slideStep = viewWidth / slideUnit;
					// bannerState 5 means hidden, and bannerKeyA −1 lets the first setBanner
					// through.
					bannerState = 5;
					bannerKeyA = -1;
					break;

				case 2:
					Sprite.load("/skill_bar.spr");
					shootBar = Sprite.load("/shootbar.spr");
					break;

				default:
					break;
				}
			}
			catch(Exception exception) { }

			// The second switch runs outside the inner catch, so a failure here is reported
			// through Game.errorFlag.
			switch(stage)
			{
			case 0:
			{
				if(!Menu.skipFadeIn)
				{
					// The fade starts fully covered and takes one 16 step toward 0 at once; later
					// updates continue it each tick.
					fadeLevel = 255;
					fadeOut = true;
					updateFade();
				}
				// Fills animFrames and animSprites; a missing animation file throws here, which
				// ends the stage with Game.errorFlag set.
				loadAnimations();
				kitSprites = new Sprite[3][5];
				legSprites = new Sprite[3];
				int[] colours;
				(colours = new int[9])[7] = 0;
				colours[0] = bannerCounts[1][0];
				colours[1] = bannerCounts[1][1];
				colours[2] = bannerCounts[1][2];
				colours[3] = bannerCounts[1][3];
				colours[4] = bannerCounts[1][4];
				// data has room for eight 93-byte palettes; each layer copies in two or four, one
				// for each palette index drawPlayer can select.
				byte[] data = new byte[744];
				colours[0] = bannerCounts[0][0];
				colours[1] = bannerCounts[0][1];
				colours[2] = bannerCounts[0][2];
				colours[3] = bannerCounts[0][3];
				colours[4] = bannerCounts[0][4];
				// Palette 0 of the first layer is built from bannerCounts row 0 and palette 1 from
				// row 1; drawPlayer chooses between them with the team bit of its flags.
				byte[] first = buildKitBytes(colours);
				colours[0] = bannerCounts[1][0];
				colours[1] = bannerCounts[1][1];
				colours[2] = bannerCounts[1][2];
				colours[3] = bannerCounts[1][3];
				colours[4] = bannerCounts[1][4];
				byte[] second = buildKitBytes(colours);
				System.arraycopy(first, 0, data, 0, 93);
				System.arraycopy(second, 0, data, 93, 93);
				kitSprites[2][0] = Sprite.loadWithPalette("/keeper_pg00.spr", data, 0, 31, 2, false);
				kitSprites[1][0] = Sprite.loadWithPalette("/outfield_pg00.spr", data, 0, 31, 2, false);
				kitSprites[0][0] = Sprite.loadWithPalette("/default_pg00.spr", data, 0, 31, 2, false);
				legSprites[0] = Sprite.loadWithPalette("/legs_pg00.spr", data, 0, 31, 2, false);

				// From here colours 0–4 stay at the row-1 values. Each later layer varies one slot
				// (5, then 6, then 8, then the skin index 7), and only that slot differs between
				// its palettes.
				colours[5] = paletteCache[0];
				first = buildKitBytes(colours);
				colours[5] = paletteCache[1];
				second = buildKitBytes(colours);
				System.arraycopy(first, 0, data, 0, 93);
				System.arraycopy(second, 0, data, 93, 93);
				kitSprites[2][1] = Sprite.loadWithPalette("/keeper_pg01.spr", data, 0, 31, 2, false);
				kitSprites[1][1] = Sprite.loadWithPalette("/outfield_pg01.spr", data, 0, 31, 2, false);
				kitSprites[0][1] = Sprite.loadWithPalette("/default_pg01.spr", data, 0, 31, 2, false);

				colours[6] = paletteCache[0];
				first = buildKitBytes(colours);
				colours[6] = paletteCache[1];
				second = buildKitBytes(colours);
				System.arraycopy(first, 0, data, 0, 93);
				System.arraycopy(second, 0, data, 93, 93);
				kitSprites[2][2] = Sprite.loadWithPalette("/keeper_pg02.spr", data, 0, 31, 2, false);
				kitSprites[1][2] = Sprite.loadWithPalette("/outfield_pg02.spr", data, 0, 31, 2, false);
				kitSprites[0][2] = Sprite.loadWithPalette("/default_pg02.spr", data, 0, 31, 2, false);
				legSprites[1] = Sprite.loadWithPalette("/legskin.spr", data, 0, 31, 2, false);

				colours[8] = paletteCache2[0];
				first = buildKitBytes(colours);
				colours[8] = paletteCache2[1];
				second = buildKitBytes(colours);
				colours[8] = paletteCache2[2];
				byte[] third = buildKitBytes(colours);
				colours[8] = paletteCache2[3];
				byte[] fourth = buildKitBytes(colours);
				System.arraycopy(first, 0, data, 0, 93);
				System.arraycopy(second, 0, data, 93, 93);
				System.arraycopy(third, 0, data, 186, 93);
				System.arraycopy(fourth, 0, data, 279, 93);
				// Four palettes here, one for each value of the two-bit selector drawPlayer passes
				// for this layer.
				kitSprites[2][3] = Sprite.loadWithPalette("/keeper_pg03.spr", data, 0, 31, 4, false);
				kitSprites[1][3] = Sprite.loadWithPalette("/outfield_pg03.spr", data, 0, 31, 4, false);
				kitSprites[0][3] = Sprite.loadWithPalette("/default_pg03.spr", data, 0, 31, 4, false);

				// Slot 7 is a skin-tone index into Constants.SKIN_TONES, not a colour.
				colours[7] = 0;
				first = buildKitBytes(colours);
				colours[7] = 1;
				second = buildKitBytes(colours);
				colours[7] = 2;
				third = buildKitBytes(colours);
				colours[7] = 3;
				fourth = buildKitBytes(colours);
				System.arraycopy(first, 0, data, 0, 93);
				System.arraycopy(second, 0, data, 93, 93);
				System.arraycopy(third, 0, data, 186, 93);
				System.arraycopy(fourth, 0, data, 279, 93);
				kitSprites[2][4] = Sprite.loadWithPalette("/keeper_pg04.spr", data, 0, 31, 4, false);
				kitSprites[1][4] = Sprite.loadWithPalette("/outfield_pg04.spr", data, 0, 31, 4, false);
				kitSprites[0][4] = Sprite.loadWithPalette("/default_pg04.spr", data, 0, 31, 4, false);
				legSprites[2] = Sprite.loadWithPalette("/legs_pg01.spr", data, 0, 31, 4, false);

				(kitLookup = new short[3][])[2] = Resources.loadShorts("/keeper_lookup", false);
				kitLookup[1] = Resources.loadShorts("/outfield_lookup", false);
				kitLookup[0] = Resources.loadShorts("/default_lookup", false);
				// The culling margins come from one kit frame's width and another frame's height.
				marginX = kitSprites[2][2].getFrameWidth(0);
				marginY = kitSprites[2][0].getFrameHeight(0);
				// Each loaded kit and leg image is drawn once into the 1×1 canvas.
				for(int idx = 0; idx < 3; idx++)
					for(int idx2 = 0; idx2 < 5; idx2++)
						drawSpriteSheet(kitSprites[idx][idx2]);
				for(int idx = 0; idx < 3; idx++)
					drawSpriteSheet(legSprites[idx]);
				System.gc();
				entityPos = new int[128][2];
				entityDrawRows = new int[128][4];
				// One depth slot per two pixels plus 20 slots of headroom for the forced marker
				// depths: ((320+1)&~1) + 40 >> 1 = 180.
				depthOrder = new byte[depthSize = (viewHeightFull + 1 & ~1) + 40 >> 1];
				entityDepth = new int[128];
				break;
			}
			case 1:
			{
				// Colours 0–1 belong to team 0 and 2–3 to team 1.
				pitchPalette = new int[4];
				for(int i = 0; i < 4; i++)
					pitchPalette[i] = Menu.teamColours[i];
				for(int team = 0; team < 2; team++)
				{
					// The test is the sum of the three channels against 384, so white (sum 765)
					// receives the dark replacement.
					if(pitchPalette[team << 1] == pitchPalette[(team << 1) + 1])
					{
						// Identical kit colours get a light or dark contrast colour
						if((pitchPalette[team << 1] & 0xff) + (pitchPalette[team << 1] >> 8 & 0xff) + (pitchPalette[team << 1] >> 16 & 0xff) > 384)
							pitchPalette[(team << 1) + 1] = 4473924;
						else
							pitchPalette[(team << 1) + 1] = 16250871;
					}
				}
				String mapPath = "/pitch_char_no_sides.chr";
				String imagePath = "/pitch_char_no_sides";
				// The four team colours are written into the PNG palette before decoding, so the
				// pitch image takes on the team colours.
				GameImage pitchImage = buildPitchImage(Resources.loadBytes(imagePath + ".png"),
						Resources.getSize(imagePath + ".png"), pitchPalette, false);
				short[] map;
				// Match type 2 fills 11 rows of 111 cells with random tile numbers 0–3 and no
				// rotation bits; other types load the map file.
				if(Match.matchType == 2)
				{
					map = new short[1221];
					for(int col = 0; col < 111; col++)
					{
						for(int row = 0; row < 11; row++)
						{
							short base = (short) MathUtil.abs(MathUtil.random() % 4);
							short tile;
							if(row < 12)
								tile = (short) base;
							else if(row < 13)
								tile = (short) (base + 4);
							else if(row < 13)
								tile = (short) (base + 12);
							else
								tile = (short) (base + 8);
							map[row * 111 + col] = tile;
						}
					}
				} else
				{
					map = Resources.loadShorts(mapPath, false);
				}
				byte[] grassPal;
				int grassSize = (grassPal = Resources.loadBytes("/grasspal.bin"))[4] & 0xff | (grassPal[5] & 0xff) << 8;
				int palOffset = 8;
				// With grassMode 0 the palette starts two palettes in (8 + 2*grassSize); otherwise
				// it starts right after the 8-byte header.
				if(grassMode == 0)
					palOffset = 8 + (grassSize << 1);
				Sprite grass = Sprite.loadWithPalette("/grass.png", grassPal, palOffset, grassSize / 3, 1, true);
				// Fills tileDepth, tileSlope and tileFlags, which drawGrassTile needs during the
				// first render.
				buildPitchLines(false);
				// 256/16 = 16 columns and 336/16 = 21 rows, matching the 16- and 21-cell loops in
				// render.
				tileCanvas = (tileImage = ImageFactory.createImage(256, 336)).getGraphics();
				// Integer.MAX_VALUE makes the first render count far more than 8 dirty columns,
				// which forces a full redraw.
				tileCamX = Integer.MAX_VALUE;
				tileCamY = Integer.MAX_VALUE;
				tileSource = pitchImage;
				// render reads all of this tile state together.
				tileSprites = map;
				tileLayer = grass;
				tileStride = 112;
				drawTileLayer(tileImage);
				drawTileLayer(tileSource);
				drawSpriteSheet(tileLayer);
				break;
			}
			case 2:
				// Net frames 0–3 are later drawn at the x,y pairs stored in netData.
				drawSpriteSheet(netSprite = Sprite.load("/net_multibox_new_lowheap.spr"));
				netData = Resources.loadInts("/ad21.bin", true);
				netWidth = netSprite.getFrameWidth(0);
				netHeight = netSprite.getFrameHeight(0);
				System.gc();
				sfBall = Resources.loadImage("/sfball.png");
				bounceSpot = Resources.loadImage("/bouncespot.png");
				drawTileLayer(sfBall);
				drawTileLayer(bounceSpot);
				loadBallSprites();
				// With true, loadTrophy loads nothing here.
				loadTrophy(true);
				break;

			case 3:
			{
				String managerPath = "/manager.spr";
				int[] shirt;
				(shirt = new int[2])[0] = pitchPalette[0];
				shirt[1] = pitchPalette[1];
				// Manager palette: colour 0 left empty, then four darkening shades of each of team
				// 0's two colours.
				byte[] managerBytes = buildManagerPalette(shirt, 9, 4, true);
				byte[] managerPal = new byte[27];
				System.arraycopy(managerBytes, 0, managerPal, 0, 27);
				// Only the 27 bytes (9 colours) that were built are passed on.
				managerSprite = Sprite.loadWithPalette(managerPath, managerPal, 0, 9, 1, false);
				managerX = 120;
				if(Game.fps == 12)
					managerX /= 2;
				byte[] refPal;
				// refereepal.bin and ref_cardpal.bin use the same header as the pointer palette: a
				// byte count at offsets 4–5 and data from offset 8.
				int refColours = ((refPal = Resources.loadBytes("/refereepal.bin"))[4] & 0xff | (refPal[5] & 0xff) << 8) / 3;
				refereeSprite = Sprite.loadWithPalette("/referee.spr", refPal, 8, refColours, 1, true);
				byte[] cardPal;
				int cardColours = ((cardPal = Resources.loadBytes("/ref_cardpal.bin"))[4] & 0xff | (cardPal[5] & 0xff) << 8) / 3;
				refCardSprite = Sprite.loadWithPalette("/ref_card.spr", cardPal, 8, cardColours, 2, true);
				// The line and arc tables survive release, so they are read from resources only
				// the first time.
				if(!adLoaded)
				{
					lineData05 = Resources.loadInts("/ad05.bin", true);
					lineData06 = Resources.loadInts("/ad06.bin", true);
					lineData07 = Resources.loadInts("/ad07.bin", true);
					lineData08 = Resources.loadInts("/ad08.bin", true);
					lineData09 = Resources.loadInts("/ad09.bin", true);
					lineData10 = Resources.loadInts("/ad10.bin", true);
					arcSize = Resources.loadInts("/ad11.bin", true);
					arcCenter = Resources.loadInts("/ad12.bin", true);
					arcAngle = Resources.loadInts("/ad13.bin", true);
					adLoaded = true;
				}
				break;
			}
			case 4:
				cornerFlagW = (cornerFlag = Sprite.load("/corner_flag.spr")).getFrameWidth(0);
				cornerFlagH = cornerFlag.getFrameHeight(0);
				targetTable = new int[4][2];
				// The corner projections are fixed screen positions; per tick only the camera
				// offset is taken off them.
				projectPoint(0, 0, 0);
				targetTable[0][0] = projected[0];
				targetTable[0][1] = projected[1];
				projectPoint(0, 32015, 0);
				targetTable[1][0] = projected[0];
				targetTable[1][1] = projected[1];
				projectPoint(24622, 0, 0);
				targetTable[2][0] = projected[0];
				targetTable[2][1] = projected[1];
				projectPoint(24622, 32015, 0);
				targetTable[3][0] = projected[0];
				targetTable[3][1] = projected[1];
				break;

			case 6:
				gloveSprite = Sprite.load("/glove.spr");
				iconBannerX = 84;
				if(Game.fps == 12)
					iconBannerX /= 2;
				if(Match.matchType == 2)
				{
					// Training starts centred on (12311, 16007), the midpoint of the 0–24622 by
					// 0–32015 range the corner projections use.
					targetX = 12311;
					targetY = 16007;
					projectPoint(targetX, targetY, 0);
					cameraX = projected[0] - (viewWidth >> 1);
					cameraY = projected[1] - (viewHeightFull >> 1);
				}
				// Easing reaches full strength after Game.fps ramping calls of setCameraMode.
				maxCamSpeed = Game.fps;
				turnStep = viewWidth * 1000 / 350 / 10;
				turnStepNeg = -(viewWidth / 10);
				scrollStep = viewWidth / 10;
				aimTable = Resources.loadInts("/ad22.bin", true);
				// canvas is dropped here, so drawTileLayer and drawSpriteSheet need stage 0 to run
				// again before further use.
				canvas = null;
				dirty = true;
				break;

			default:
				break;
			}
			System.gc();
		}
		catch(Exception exception)
		{
			Game.errorFlag = 1;
		}
	}

	/**
	 * Drops the references built by initStage so the sprites and tables can be collected. The line
	 * and arc tables, adLoaded and the palette caches are kept; any exception sets Game.errorFlag
	 * to 1.
	 */
	public static void release()
	{
		try
		{
			pitchPalette = null;
			tileCanvas = null;
			tileImage = null;
			tileSource = null;
			tileSprites = null;
			tileLayer = null;
			tileDepth = null;
			tileSlope = null;
			tileFlags = null;
			if(kitSprites != null)
			{
				for(int i = 0; i < 3; i++)
					for(int j = 0; j < 5; j++)
						kitSprites[i][j] = null;
				kitSprites = null;
			}
			if(legSprites != null)
			{
				for(int i = 0; i < 3; i++)
					legSprites[i] = null;
				legSprites = null;
			}
			if(kitLookup != null)
			{
				for(int i = 0; i < 3; i++)
				{
					if(kitLookup[i] != null)
						kitLookup[i] = null;
				}
				kitLookup = null;
			}
			managerSprite = null;
			refereeSprite = null;
			refCardSprite = null;
			entityPos = null;
			entityDrawRows = null;
			depthOrder = null;
			entityDepth = null;
			cornerFlag = null;
			targetTable = null;
			aimTable = null;
			shootBar = null;
			pointerSprite = null;
			offsideSprite = null;
			markerPos = null;
			blinkFlags = null;
			clockBuffer = null;
			scoreBuffer = null;
			scoreLabel = null;
			plrNameSprite = null;
			cardSprite = null;
			plrBarSprite = null;
			penScoreSprite = null;
			if(boxIcons != null)
			{
				for(int idx = 0; idx < 4; idx++)
					boxIcons[idx] = null;
				boxIcons = null;
			}
			currentMessage = null;
			loadedAnimIds = null;
			sfBall = null;
			bounceSpot = null;
			if(ballSprites != null)
			{
				for(int idx = 0; idx < 3; idx++)
					ballSprites[idx] = null;
				ballSprites = null;
			}
			// false also drops netData, whereas loadTrophy keeps it.
			releaseNet(false);
			gloveSprite = null;
			unloadAnimations();
			trophySprite = null;
			winnersSprite = null;
			podiumSprite = null;
			System.gc();
		}
		catch(Exception exception)
		{
			Game.errorFlag = 1;
		}
	}

	/**
	 * Runs once per tick and does nothing while Game.state is 7. It chooses a camera mode and
	 * pitch target from the match phase, eases the camera toward the projected target, projects
	 * entities into view-relative entityPos and entityDepth, culls them into entityDrawRows and
	 * sorts those into depthOrder. It then advances banners, manager and referee animation, the
	 * aim dots and the fade.
	 */
	public static void updateCamera()
	{
		if(Game.state == 7)
			return;

		Simulation.ball[9] = 0;
		holdTimer--;
		fixedY = false;
		// These defaults hold unless a case below overrides them for this tick.
		cameraSpeed = 7;
		pathMode = false;
		// First pass: the match phase chooses cameraMode and sometimes a fixed target; a mode that
		// no case sets keeps last tick's value.
		switch(Match.phase)
		{
		case 1:
			switch(Match.subPhase)
			{
			case 1:
			case 55:
				cameraMode = 3;
				// The target sits 6400 units back in x from team 0's first player.
				targetX = Simulation.players[0][0][0] - 6400;
				targetY = Simulation.players[0][0][1];
				break;

			case 2:
				if(Match.period == 0)
				{
					cameraMode = 3;
					targetX = 12311;
					if(Simulation.players[0][5][0] < 12311)
					{
						// Follows team 0's player in slot 5 once his x is below the centre value
						// 12311; otherwise a fixed target at that centre x.
						cameraMode = 2;
						targetPos = Simulation.players[0][5];
						snapCamera = false;
						break;
					}
					cameraMode = 3;
					targetX = 12311;
					break;
				}
				cameraMode = 0;
				break;

			case 3:
			case 4:
				cameraMode = 0;
				break;

			case 5:
				if(Match.setPieceTaker != null)
				{
					cameraMode = 2;
					targetPos = Match.setPieceTaker;
					snapCamera = false;
				}
				break;

			case 8:
				if(cameraMode != 12)
				{
					cameraMode = 12;
					// Entered once; clampTarget is turned off, so the target may leave the clamp
					// box until another case turns it back on.
					targetPos = Simulation.players[Match.focusTeam][Match.focusSlot];
					clampTarget = false;
				}
				break;

			case 11:
				// The scripted sequence 5–9 starts only when it is not already running; after that
				// the mode advances by itself in the second switch.
				if(cameraMode != 5 && cameraMode != 6 && cameraMode != 7 && cameraMode != 8 && cameraMode != 9)
				{
					// targetY comes from aimTable entry 1 or 0 depending on the user's team, the
					// same pattern modes 6 and 7 use.
					targetX = aimTable[2];
					if(Match.userTeam() == 0)
						targetY = aimTable[1];
					else
						targetY = aimTable[0];
					fixedY = false;
					cameraSpeed = 4;
					cameraMode = 5;
					snapCamera = true;
					clampTarget = false;
				}
				// In mode 5 this adds 128 to targetY (team 0) or subtracts it on every tick, so
				// the target drifts steadily along y.
				moveTarget();
				break;

			case 20:
				cameraMode = 0;
				clampTarget = false;
				break;

			case 31:
				if(Match.bookedPlayer != null)
				{
					cameraMode = 2;
					targetPos = Match.setPieceTaker;
					snapCamera = false;
				}
				break;

			case 54:
				cameraMode = 3;
				targetX = Simulation.players[1][0][0] - 6400;
				targetY = Simulation.players[1][0][1];
				break;

			default:
				break;
			}
			break;

		case 2:
			// Training follows the nearest player while the ball is live, and the ball with
			// clamping otherwise.
			if(Match.matchType == 2)
			{
				if(!Match.isBallDead() && !Simulation.isGoalScored() && !Simulation.isBallHeld())
				{
					if((targetPos = Simulation.nearestPlayer()) == null)
						cameraMode = 0;
					break;
				}
				cameraMode = 0;
				clampTarget = true;
				break;
			}
			if(!Match.isBallDead() && !Simulation.isGoalScored() && !Simulation.isBallHeld())
			{
				// Follows the nearest player only while (squared distance to the ball >> 8) is
				// under 512; otherwise the ball.
				if((targetPos = Simulation.nearestPlayer()) != null && MathUtil.distanceSquared(targetPos, Simulation.ball) >> 8 < 512)
				{
					cameraMode = 2;
					break;
				}
				cameraMode = 0;
				break;
			}
			if(Match.isBallDead())
			{
				cameraMode = 0;
				clampTarget = true;
				break;
			}
			cameraMode = 1;
			clampTarget = true;
			break;

		case 5:
			// The kicker himself is followed when his field 28 is 11; otherwise the pass target,
			// while the attacking team has possession state 2 and is not under auto control.
			if(Match.kicker != null && Match.kicker[28] == 11)
			{
				cameraMode = 2;
				targetPos = Match.kicker;
				break;
			}
			if(Simulation.possessionState(Match.attackingTeam) == 2 && !Match.teams[Match.attackingTeam].autoControl)
			{
				cameraMode = 2;
				if((targetPos = Simulation.passTarget(Match.kicker)) == null)
					cameraMode = 0;
				break;
			}
			cameraMode = 0;
			break;

		case 6:
		case 9:
			if(Simulation.possessionState(Match.attackingTeam) == 2)
			{
				// In subPhase 27 the aim modes wait for holdTimer, which subPhase 25 sets to 24
				// ticks together with a snap to the ball.
				if(Match.subPhase == 27 && holdTimer <= 0)
				{
					if(Match.teams[Match.attackingTeam].aimState != 0)
						cameraMode = 13;
					else if(Match.aimTarget != null)
						cameraMode = 10;
				} else if(Match.subPhase == 25)
				{
					cameraMode = 0;
					snapCamera = true;
					holdTimer = 24;
				} else if(Match.subPhase != 28 && Match.subPhase != 18 && Match.subPhase != 19)
				{
					if(Match.subPhase != 26 && Match.subPhase != 17)
					{
						cameraMode = 0;
					} else if(Match.teams[Match.attackingTeam].aimState != 0)
					{
						cameraMode = 13;
					} else
					{
						cameraMode = 2;
						if((targetPos = Simulation.passTarget(Match.kicker)) == null)
							cameraMode = 0;
					}
				} else
				{
					cameraMode = 2;
					targetPos = Match.kicker;
				}
			}
			break;

		case 7:
		case 16:
			if(cameraMode != 11)
				cameraMode = 11;
			break;

		case 8:
			// The first frame of phase 8 snaps to the pitch midpoint; the aim modes take over only
			// after frame 22.
			if(frameCounter == 1)
			{
				cameraMode = 3;
				snapCamera = true;
				targetX = 12311;
				targetY = 16007;
				break;
			}
			if(frameCounter > 22)
			{
				if(Match.kicker != null && (Match.subPhase == 12 || Match.subPhase == 13))
				{
					if(Match.kicker[28] == 12)
					{
						if(Match.aimTarget != null)
						{
							if(Match.teams[Match.attackingTeam].aimState != 0)
								cameraMode = 13;
							else
								cameraMode = 10;
						}
					} else if(Match.kickCount == 0 && Match.aimTarget != null)
					{
						cameraMode = 2;
						targetPos = Match.kicker;
					}
				} else
				{
					cameraMode = 0;
				}
			}
			break;

		case 18:
			// The default target is (0, 16007) without clamping; subPhase 48 follows bookedPlayer
			// and subPhase 53 the ball.
			cameraMode = 3;
			snapCamera = true;
			switch(Match.subPhase)
			{
			case 48:
				cameraMode = 2;
				targetPos = Match.bookedPlayer;
				break;

			case 49:
				break;

			case 53:
				cameraMode = 0;
				break;

			default:
				targetX = 0;
				targetY = 16007;
				clampTarget = false;
				break;
			}
			break;

		case 19:
		{
			int team = Match.userTeam();
			cameraMode = 3;
			// The team's first player moved 1792 units back in x; clearing ball flag 0x20 turns
			// off the dribble lead below.
			targetX = Simulation.players[team][0][0] - 1792;
			targetY = 16007;
			clampTarget = false;
			Simulation.ball[6] &= ~0x20;
			break;
		}
		default:
			cameraMode = 0;
			break;
		}

		// Second pass: the mode becomes targetX/targetY in pitch units.
		switch(cameraMode)
		{
		case 0:
			// The target follows the ball only while its y lies in (−768, 32783); outside that the
			// previous target stays. The height term uses projectPoint's z factor, so the camera
			// aims at a ball in the air.
			if(Simulation.ball[1] > -768 && Simulation.ball[1] < 32783)
			{
				targetX = Simulation.ball[0];
				targetY = Simulation.ball[1] + (Simulation.ball[2] * -3780 >> 16);
			}
			break;

		case 1:
			// Prefers the active player when he is the dribbler, then any dribbler, then the ball.
			if(Simulation.isDribbling() && Simulation.dribbler != null && Match.teams[Match.attackingTeam].activePlayer != null
					&& Simulation.dribbler == Match.teams[Match.attackingTeam].activePlayer)
			{
				targetX = Match.teams[Match.attackingTeam].activePlayer[0];
				targetY = Match.teams[Match.attackingTeam].activePlayer[1] + (Simulation.ball[2] * -3780 >> 16);
				break;
			}
			if(Simulation.dribbler != null && Simulation.isDribbling())
			{
				targetX = Simulation.dribbler[0];
				targetY = Simulation.dribbler[1] + (Simulation.ball[2] * -3780 >> 16);
				break;
			}
			if(Simulation.ball[1] > -768 && Simulation.ball[1] < 32783)
			{
				targetX = Simulation.ball[0];
				targetY = Simulation.ball[1] + (Simulation.ball[2] * -3780 >> 16);
			}
			break;

		case 2:
			targetX = targetPos[0];
			targetY = targetPos[1];
			fixedY = false;
			break;

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// While snapCamera is set the sequence waits one tick; modes 5 and 9 keep the target
			// they were entered with.
			if(!snapCamera)
			{
				switch(cameraMode)
				{
				case 6:
					targetX = aimTable[5];
					if(Match.userTeam() == 0)
						targetY = aimTable[4];
					else
						targetY = aimTable[3];
					moveTarget();
					cameraSpeed = 4;
					break;

				case 7:
					targetX = aimTable[8];
					if(Match.userTeam() == 0)
						targetY = aimTable[7];
					else
						targetY = aimTable[6];
					moveTarget();
					cameraSpeed = 4;
					break;

				case 8:
					targetX = -176;
					fixedY = true;
					targetY = aimTable[10];
					cameraSpeed = 5;
					break;

				default:
					break;
				}
				// pathMode makes the easing step below use the fixed glide.
				pathMode = true;
				// Mode 9 is the last step: on arrival it stays and raises dirty, while earlier
				// steps move on to the next mode.
				if(isTargetReached())
				{
					if(cameraMode == 9)
					{
						dirty = true;
						break;
					}
					cameraMode++;
				}
			}
			break;

		case 10:
			targetX = Match.aimTarget[0];
			targetY = Match.aimTarget[1];
			break;

		case 12:
			targetX = targetPos[0] - 768;
			targetY = targetPos[1];
			fixedY = false;
			break;

		case 13:
			targetX = Match.teams[Match.attackingTeam].aimX;
			targetY = Match.teams[Match.attackingTeam].aimY;
			break;

		default:
			break;
		}

		// Clamping keeps the target inside the pitch box before projection.
		if(clampTarget)
		{
			if(targetX < 1536)
				targetX = 1536;
			if(targetX > 21806)
				targetX = 21806;
			if(targetY < 0)
				targetY = 0;
			if(targetY > 32015)
				targetY = 32015;
		}

		projectPoint(targetX, targetY, 0);

		// Lead: when following a carried ball in mode 1 or 2 with possession state 2, the view is
		// pushed ahead along the dribbler's heading by turnStep or turnStepNeg; otherwise there is
		// a scrollStep lead or none.
		if(cameraMode != 1 && cameraMode != 2 || (Simulation.ball[6] & 0x20) == 0 || Simulation.dribbler == null
				|| Simulation.possessionState(Match.attackingTeam) != 2)
		{
			if((Simulation.ball[6] & 0x20) != 0 && Simulation.possessionState(Match.attackingTeam) == 0 && Simulation.dribbler != null)
			{
				int heading;
				// A heading strictly between 64 and 192 counts as one side, 64 and 192 themselves
				// as neither, and every other value as the other side; so heading 128 shifts the
				// view by −24 pixels, 0 by +24, and 64 not at all.
				if((heading = Simulation.dribbler[22]) <= 192 && heading >= 64)
				{
					if(heading < 192 && heading > 64)
					{
						setCameraMode(3);
						projected[0] -= scrollStep;
					} else
					{
						setCameraMode(5);
					}
				} else
				{
					setCameraMode(2);
					projected[0] += scrollStep;
				}
			} else
			{
				// Mode 6 puts easing at full strength at once.
				setCameraMode(6);
			}
		} else
		{
			boolean moveLeft = false;
			boolean moveRight = false;
			int heading;
			// Same three-way split as above; the attack direction then decides the lead. With a
			// 240-wide view that is −68 or +24 pixels for direction 1, and −24 or +68 otherwise.
			if((heading = Simulation.dribbler[22]) <= 192 && heading >= 64)
			{
				if(heading < 192 && heading > 64)
					moveLeft = true;
			} else
			{
				moveRight = true;
			}
			if(Simulation.attackDirection(Match.attackingTeam) == 1)
			{
				if(moveLeft)
				{
					setCameraMode(0);
					projected[0] -= turnStep;
				} else if(moveRight)
				{
					setCameraMode(1);
					projected[0] -= turnStepNeg;
				} else
				{
					setCameraMode(4);
				}
			} else if(moveLeft)
			{
				setCameraMode(1);
				projected[0] += turnStepNeg;
			} else if(moveRight)
			{
				setCameraMode(0);
				projected[0] += turnStep;
			} else
			{
				setCameraMode(4);
			}
		}

		// Desired camera position: the target centred in the view.
		cameraX = projected[0] - (viewWidth >> 1);
		if(!fixedY)
			cameraY = projected[1] - (viewHeight >> 1);
		else
			cameraY = targetX - (viewHeight >> 1);

		// The camera moves in one of three ways: a snap (requested last tick or by a case above),
		// a fixed glide in the scripted modes, or proportional easing.
		if(!snapCamera)
		{
			int ox = cameraX - prevX;
			int oy = cameraY - prevY;
			if(!pathMode)
			{
				// Easing works in 8.8 fixed point: the gap is divided by targetRange, scaled by
				// camSpeed/maxCamSpeed while ramping, and capped at cameraSpeed*16 pixels. A
				// 60-pixel gap with targetRange 6 at full ramp moves 60/6 = 10 pixels.
				int ax = ox << 8;
				int ay = oy << 8;
				// A smaller divisor moves faster: 4 under the listed ball flags, 20 in subPhase 27
				// right after subPhase 25, and 6 otherwise.
				if((Simulation.ball[6] & 4) != 0 && (Simulation.ball[6] & 0x100) == 0
						|| ((Simulation.ball[6] & 0x10) != 0 | (Simulation.ball[6] & 8) != 0))
					targetRange = 4;
				else if(Match.phase == 9 && Match.subPhase == 27 && Match.previousSubPhase == 25)
					targetRange = 20;
				else
					targetRange = 6;
				if(Game.fps == 12)
					targetRange /= 2;
				ax /= targetRange;
				ay /= targetRange;
				if(camSpeed < maxCamSpeed)
				{
					// At fps 24 with camSpeed 6 the factor is (6<<8)/24 = 64, a quarter of the
					// full step.
					ax = ax * ((camSpeed << 8) / maxCamSpeed) >> 8;
					ay = ay * ((camSpeed << 8) / maxCamSpeed) >> 8;
				}
				// From here cameraSpeed is a pixel cap, so 7 becomes 112; subPhases 54 and 55 of
				// phase 1 override it to 4.
				cameraSpeed <<= 4;
				if(Match.phase == 1 && (Match.subPhase == 54 || Match.subPhase == 55))
					cameraSpeed = 4;
				if(ax > cameraSpeed << 8)
					ax = cameraSpeed << 8;
				if(ay > cameraSpeed << 8)
					ay = cameraSpeed << 8;
				if(ax < -cameraSpeed << 8)
					ax = -cameraSpeed << 8;
				if(ay < -cameraSpeed << 8)
					ay = -cameraSpeed << 8;
				cameraX = prevX + (ax >> 8);
				cameraY = prevY + (ay >> 8);
				prevX = cameraX;
				prevY = cameraY;
			} else
			{
				// A new glide starts when the mode changes, and the gap is cut into steps of about
				// cameraSpeed pixels. For a gap of (300, 400), dist 500 and cameraSpeed 5, each
				// step moves (3, 4) for 100 steps. A gap shorter than cameraSpeed gives 0 steps,
				// which isTargetReached reports as arrived at once.
				if(lastCameraMode != cameraMode)
				{
					int dist;
					if((dist = MathUtil.sqrt(ox * ox + oy * oy)) > cameraSpeed)
					{
						ox /= dist / cameraSpeed;
						oy /= dist / cameraSpeed;
					}
					glideDx = ox;
					glideDy = oy;
					glideStartX = prevX;
					glideStartY = prevY;
					glideStep = 0;
					glideSteps = dist / cameraSpeed;
					lastCameraMode = cameraMode;
				}
				cameraX = glideStartX + glideDx * glideStep;
				cameraY = glideStartY + glideDy * glideStep;
				glideStep++;
				prevX = cameraX;
				prevY = cameraY;
			}
		} else
		{
			// Snap: jump to the target and make this position the easing base.
			snapCamera = false;
			prevX = cameraX;
			prevY = cameraY;
		}

		// Bounds of the projected pitch: x 0..1536 and y −176..192 for a 240×320 view.
		if(cameraX < 0)
			cameraX = 0;
		if(cameraX > 1776 - viewWidth)
			cameraX = 1776 - viewWidth;
		if(cameraY < -176)
			cameraY = -176;
		if(cameraY > 512 - viewHeight)
			cameraY = 512 - viewHeight;

		// In phase 1 subPhase 11 the players, ball and markers are not re-projected this tick.
		if(Match.phase != 1 || Match.subPhase != 11)
		{
			// Marker slots are only filled when a player qualifies, so they are emptied first on
			// each tick.
			entityPos[46][0] = noValue;
			entityPos[47][0] = noValue;
			entityPos[48][0] = noValue;
			entityPos[49][0] = noValue;
			for(int team = 0; team < 2; team++)
			{
				for(int slot = 0; slot < 11; slot++)
				{
					int[] player;
					// Players with field 52 equal to 2 are skipped unless field 28 is 75.
					if((player = Simulation.players[team][slot])[52] != 2 || player[28] == 75)
					{
						projectPoint(player[0], player[1], player[2]);
						entityPos[team * 11 + slot][0] = projected[0];
						entityPos[team * 11 + slot][1] = projected[1];
						// Depth uses the ground point, so a player in the air sorts by his feet.
						projectPoint(player[0], player[1], 0);
						entityDepth[team * 11 + slot] = projected[1];
						if(team == Match.userTeam())
						{
							// Slot 46 goes to the active player, to slot 0 in phases 10 and 17, or
							// to the kicker in phase 9; slots 47 and 48 go to the players whose
							// field 9 matches the active player's fields 32 and 33.
							if(player != Match.teams[Match.userTeam()].activePlayer && (Match.phase != 17 && Match.phase != 10 || slot != 0)
									&& (player != Match.kicker || Match.phase != 9))
							{
								if(Match.teams[Match.userTeam()].activePlayer != null)
								{
									if(player[9] == Match.teams[Match.userTeam()].activePlayer[32])
									{
										projectPoint(player[0], player[1], player[2]);
										entityPos[47][0] = projected[0];
										entityPos[47][1] = projected[1];
										entityDepth[47] = projected[1];
									} else if(player[9] == Match.teams[Match.userTeam()].activePlayer[33])
									{
										projectPoint(player[0], player[1], player[2]);
										entityPos[48][0] = projected[0];
										entityPos[48][1] = projected[1];
										entityDepth[48] = projected[1];
									}
								}
							} else
							{
								projectPoint(player[0], player[1], player[2]);
								entityPos[46][0] = projected[0];
								entityPos[46][1] = projected[1];
								entityDepth[46] = projected[1];
							}
							// In control mode 3 the selected player also gets slot 49, and
							// ballSlot takes his pointer palette from which active-player role
							// field his slot matches, 5 when none does.
							if(Menu.controlMode == 3 && Match.teams[Match.userTeam()].activePlayer != null && slot == Menu.selectedPlayer
									&& Menu.selectedPlayer != Match.teams[Match.userTeam()].activePlayer[32]
									&& Menu.selectedPlayer != Match.teams[Match.userTeam()].activePlayer[33])
							{
								projectPoint(player[0], player[1], player[2]);
								entityPos[49][0] = projected[0];
								entityPos[49][1] = projected[1];
								entityDepth[49] = projected[1];
								if(slot == Match.teams[Match.userTeam()].activePlayer[33])
									ballSlot = 2;
								else if(slot == Match.teams[Match.userTeam()].activePlayer[32])
									ballSlot = 3;
								else if(slot == Match.teams[Match.userTeam()].activePlayer[9])
									ballSlot = 0;
								else
									ballSlot = 5;
							}
						}
					}
				}
			}
			projectPoint(Simulation.ball[0], Simulation.ball[1], 0);
			entityPos[44][0] = projected[0];
			entityPos[44][1] = projected[1];
			entityDepth[44] = projected[1];
			// A ball lifted more than 36 pixels (height 625 or more) has its ground slot pushed a
			// full screen deeper, so the sort cap places it at the deepest shared depth, 320.
			if(-(Simulation.ball[2] * -3780 >> 16) > 36)
				entityDepth[44] += viewHeightFull;
			projectPoint(Simulation.ball[0], Simulation.ball[1], Simulation.ball[2]);
			entityPos[45][0] = projected[0];
			entityPos[45][1] = projected[1];
			projectPoint(Simulation.ball[0], Simulation.ball[1], 0);
			entityDepth[45] = projected[1];
		}
		for(int idx = 0; idx < 4; idx++)
		{
			projectPoint(cornerPos[idx][0], cornerPos[idx][1], 0);
			entityPos[idx + 50][0] = projected[0];
			entityPos[idx + 50][1] = projected[1];
			entityDepth[idx + 50] = projected[1];
		}
		if(Simulation.extraPlayer != null && Simulation.extraPlayer[28] != 0)
		{
			projectPoint(Simulation.extraPlayer[0], Simulation.extraPlayer[1], Simulation.extraPlayer[2]);
			entityPos[54][0] = projected[0];
			entityPos[54][1] = projected[1];
			entityDepth[54] = projected[1];
		}
		// Corner flags reuse the stage-4 screen positions; only the camera offset is applied.
		for(int idx = 0; idx < 4; idx++)
		{
			entityPos[idx + 55][0] = targetTable[idx][0];
			entityPos[idx + 55][1] = targetTable[idx][1];
			entityDepth[idx + 55] = targetTable[idx][1];
		}
		// The referee slot is updated in every match type but training.
		if(Match.matchType != 2)
		{
			projectPoint(pathStartX, pathStartY, 0);
			entityPos[75][0] = projected[0];
			entityPos[75][1] = projected[1];
			entityDepth[75] = projected[1];
		}
		// Converts all filled slots from projected pixels to view-relative pixels in one pass.
		for(int ent = 0; ent < 128; ent++)
		{
			if(entityPos[ent][0] != noValue)
			{
				entityPos[ent][0] -= cameraX;
				entityPos[ent][1] -= cameraY;
				entityDepth[ent] -= cameraY;
			}
		}

		drawCount = 0;
		for(int ent = 0; ent < 128; ent++)
		{
			// Culling by slot range: players and the extra player within marginX/marginY of the
			// view; nets within a box whose bounds, by operator precedence, run from −2·netWidth
			// to 2·(viewWidth + netWidth), and likewise vertically; corner flags within their own
			// size; the referee only in phase 1 subPhase 5; both ball slots always; markers
			// whenever filled.
			if((ent < 22 || ent == 54) && entityPos[ent][0] > -marginX && entityPos[ent][0] < viewWidth + marginX && entityPos[ent][1] > -marginY
					&& entityPos[ent][1] < viewHeight + marginY || ent >= 50 && ent < 54 && entityPos[ent][0] > -netWidth << 1
					&& entityPos[ent][0] < viewWidth + netWidth << 1 && entityPos[ent][1] > -netHeight << 1 && entityPos[ent][1] < viewHeight + netHeight << 1
					|| ent >= 55 && ent < 59 && entityPos[ent][0] > -cornerFlagW && entityPos[ent][0] < viewWidth + cornerFlagW
					&& entityPos[ent][1] > -cornerFlagH && entityPos[ent][1] < viewHeight + cornerFlagH
					|| ent >= 59 && ent < 75 && entityPos[ent][0] > 0 && entityPos[ent][0] < viewWidth && entityPos[ent][1] > 0 && entityPos[ent][1] < viewHeight
					|| ent >= 76 && ent < 128 && entityPos[ent][0] > 0 && entityPos[ent][0] < viewWidth && entityPos[ent][1] > 0
					&& entityPos[ent][1] < viewHeight || ent == 75 && Match.phase == 1 && Match.subPhase == 5 || ent >= 44 && ent < 46
					|| ent >= 46 && ent < 50 && entityPos[ent][0] != noValue)
			{
				if(ent < 22)
				{
					entityDrawRows[drawCount][0] = 0;
					// Team is ent / 11 and slot is ent mod 11, so entity 15 is team 1, slot 4.
					entityDrawRows[drawCount][1] = ent / 11;
					entityDrawRows[drawCount][2] = (ent - ent / 11 * 11) % 11;
					// Animations advance only for players that pass culling.
					advanceAnim(Simulation.players[entityDrawRows[drawCount][1]][entityDrawRows[drawCount][2]]);
				} else if(ent == 44)
				{
					entityDrawRows[drawCount][0] = 2;
				} else if(ent == 45)
				{
					entityDrawRows[drawCount][0] = 3;
				} else if(ent == 46)
				{
					entityDrawRows[drawCount][0] = 4;
				} else if(ent == 47)
				{
					entityDrawRows[drawCount][0] = 5;
				} else if(ent == 48)
				{
					entityDrawRows[drawCount][0] = 6;
				} else if(ent == 49)
				{
					entityDrawRows[drawCount][0] = 7;
				} else if(ent < 54)
				{
					// Nets 50–53 become kinds 8–11, and corner flags 55–58 become kinds 14–17.
					entityDrawRows[drawCount][0] = ent - 50 + 8;
				} else if(ent == 54)
				{
					if(Simulation.extraPlayer != null && Simulation.extraPlayer[28] != 0)
					{
						entityDrawRows[drawCount][0] = 13;
						entityDrawRows[drawCount][1] = Simulation.extraPlayer[12];
						entityDrawRows[drawCount][2] = Simulation.extraPlayer[9];
					}
				} else if(ent < 59)
				{
					entityDrawRows[drawCount][0] = ent - 55 + 14;
				} else if(ent < 75)
				{
					entityDrawRows[drawCount][0] = 18;
					entityDrawRows[drawCount][1] = ent - 59;
				} else if(ent == 75)
				{
					entityDrawRows[drawCount][0] = 19;
				} else if(ent >= 76 && ent < 128)
				{
					entityDrawRows[drawCount][0] = 20;
					entityDrawRows[drawCount][1] = ent - 76;
				}
				entityDrawRows[drawCount][3] = ent;
				drawCount++;
			}
		}

		// Every depth slot starts empty on each tick.
		for(int idx = 0; idx < depthSize; idx++)
			depthOrder[idx] = -1;
		// Sort drawables into depth rows; goal markers are forced to the front
		for(byte row = 0; row < drawCount; row++)
		{
			int depth;
			// Depth is capped at viewHeightFull, so ordinary entries reach slot 160 at most, while
			// kinds 4–7 get depths 359 down to 356, slots 179 and 178, after everything else.
			if((depth = entityDepth[entityDrawRows[row][3]]) > viewHeightFull)
				depth = viewHeightFull;
			if(entityDrawRows[row][0] == 4)
				depth = viewHeightFull + 39;
			else if(entityDrawRows[row][0] == 5)
				depth = viewHeightFull + 38;
			else if(entityDrawRows[row][0] == 6)
				depth = viewHeightFull + 37;
			else if(entityDrawRows[row][0] == 7)
				depth = viewHeightFull + 36;
			int slot;
			if((slot = depth >> 1) < 0)
				slot = 0;
			// On a collision a deep entry (depth 80 or more) probes toward lower slots and a
			// shallow one toward higher slots. Two players at depth 200 both want slot 100, so the
			// second moves to 99 and is drawn first.
			if(slot < depthSize)
			{
				while(depthOrder[slot] >= 0)
				{
					if(depth >= viewHeightFull >> 2)
					{
						slot--;
						continue;
					}
					slot++;
				}
				depthOrder[slot] = row;
			}
		}

		// A banner text chosen by showBanners is handed to setBanner once, after which bannerFrame
		// is cleared; banner type 9 never issues one.
		if(bannerOn)
		{
			int frame = -1;
			if(bannerType != 9)
				frame = bannerFrame;
			if(Game.state != 7 && frame >= 0)
			{
				setBanner(0, bannerTimeout, 1, bannerSprite, bannerFrame, 1, 1);
				bannerFrame = -1;
			}
		}
		// When bannerTime runs out the banner is switched off.
		if(bannerOn && --bannerTime == 0)
			showBanners(false, -1);
		// animTick runs from 0 to 2·fadeCounts[managerAnim] − 1. For animation 0 (12 ticks) it
		// counts 0–23, and render shows frame 0 for 0–11 and frame 1 for 12–23.
		if(++animTick / fadeCounts[managerAnim] >= 2)
			animTick = 0;
		// Every pathInterval ticks the referee sequence steps forward. At the end finished is set
		// and the index stays on the last entry; a −1 entry is skipped and switches pathPhase to
		// 1.
		if(!finished && --pathTimer == 0)
		{
			pathTimer = pathInterval;
			if(++pathIndex == pathLength)
			{
				finished = true;
				pathIndex--;
			}
			if(cameraPath[pathIndex] == -1)
			{
				pathIndex++;
				pathPhase = 1;
			}
		}
		if(bannerState != 5)
		{
			// Flips work on bannerFade: from 100 it falls by bannerSpeedValue each tick, the icon
			// swaps when it reaches 0, and it climbs back to 100. With a speed of 10 one flip
			// takes about 20 ticks.
			switch(bannerState)
			{
			case 0:
				if((bannerX -= slideStep) < 24)
				{
					bannerX = 24;
					bannerState = 1;
				}
				break;

			case 1:
				if((bannerFade += bannerSpeedValue * bannerDir) >= 100)
				{
					bannerDir = -1;
					bannerState = 2;
					break;
				}
				if(bannerFade <= 0)
				{
					bannerIcon = bannerEnd;
					bannerDir = 1;
				}
				break;

			case 2:
				// Leaves the wait once bannerWait drops below 0 and, for kinds other than 0 and 2,
				// loadedAnimIds[7] is 1.
				if(--bannerWait < 0 && (loadedAnimIds[7] == 1 && bannerKind != 2 || bannerKind == 2 || bannerKind == 0))
					bannerState = 3;
				break;

			case 3:
				if((bannerFade += bannerSpeedValue * bannerDir) >= 100)
				{
					bannerState = 4;
					break;
				}
				if(bannerFade <= 0)
				{
					bannerIcon = 0;
					bannerDir = 1;
				}
				break;

			case 4:
				// Slides off to the right until past viewWidth + 24, then the banner is hidden.
				if((bannerX += slideStep) > viewWidth + 24)
					bannerState = 5;
				break;

			default:
				break;
			}
		}
		if(Match.phase == 19)
		{
			int team = Match.userTeam();
			// While field 30 of the team's first player is positive, its animation tick is held at
			// 0 and the counter drops by one.
			if(Simulation.players[team][0][30] > 0)
			{
				Simulation.players[team][0][62] = 0;
				Simulation.players[team][0][30]--;
			}
		}
		Match.updateEffects();
		// arcStep takes 13 values, 0–12, one per tick, moving the aim dots a twelfth of a segment
		// each tick.
		if(++arcStep > 12)
			arcStep = 0;
		// Each update also steps the fade by 16.
		updateFade();
	}

	/**
	 * Paints one frame from the state updateCamera prepared: the scrolled tile buffer, pitch lines
	 * and arcs, the depth-sorted entities, aim dots and trophy items, then the shot meter,
	 * pointers, score, clock, name box, messages, banner and fade. Clips are reset before each
	 * group because several helpers narrow them.
	 */
	public static void render(GameGraphics g)
	{
		g.setClip(0, 0, 240, 320);
		int camX = cameraX;
		int camY = cameraY;
		// Buffer y is biased by 176, so the lowest camera y (−176) maps to 0 and the modulo below
		// stays non-negative.
		camY += 176;
		// The buffer wraps: view pixel (0,0) sits at (camX mod 256, camY mod 336) inside it.
		int offX = camX % 256;
		int offY = camY % 336;
		// Counts 16-pixel tile boundaries crossed since the last render; a move from x 100 to 140
		// crosses (140>>4) − (100>>4) = 2 columns.
		int colsDirty = (camX >> 4) - (tileCamX >> 4);
		int rowsDirty = (camY >> 4) - (tileCamY >> 4);
		if(colsDirty < 0)
			colsDirty = -colsDirty;
		if(rowsDirty < 0)
			rowsDirty = -rowsDirty;
		// A jump of more than 8 tiles redraws all 16 columns, which also covers every row, so the
		// row pass is skipped.
		if(colsDirty > 8 || rowsDirty > 8)
		{
			colsDirty = 16;
			rowsDirty = 0;
		}
		tileCanvas.setClip(0, 0, tileImage.getWidth(), tileImage.getHeight());
		// Redraw only the tile columns that scrolled into view
		if(colsDirty > 0)
		{
			int drawX = offX >> 4 << 4;
			int drawY = offY & ~0xf;
			int mapIndex = (camY >> 4) * 111 + (camX >> 4);
			int depthIndex = (camY >> 4) * tileStride + (camX >> 4);
			// Scrolling right redraws the rightmost columns: with 2 dirty columns, drawing starts
			// 224 pixels in and at map column 14 of the view.
			if(camX > tileCamX)
			{
				if((drawX += 240 - (colsDirty - 1 << 4)) >= 256)
					drawX -= 256;
				mapIndex += 15 - (colsDirty - 1);
				depthIndex += 15 - (colsDirty - 1);
			}
			// The depth grid has no rows for the 176-pixel (11-tile) bias, so its row is the map
			// row minus 11; starting one row further back lets the pre-increment land on that row.
			int colDepth = depthIndex - 12 * tileStride;
			int colMap = mapIndex;
			int col = 0;
			while(col < colsDirty)
			{
				int cellMap = colMap;
				int cellDepth = colDepth;
				for(int n = 21; n > 0; n--)
				{
					// Grass first, then any map tile on top of it.
					drawGrassTile(tileCanvas, drawX, drawY, cellDepth += tileStride);
					// The map holds only 11 rows (1221 = 11×111), the band above screen y 0; cells
					// below it get grass only.
					if(cellMap < 1221)
					{
						int tile;
						int rot = ((tile = tileSprites[cellMap] & 0xffff) & 0xc000) >> 14;
						int src = (tile & 0x3fff) << 4;
						int transform = tileRotLookup[rot];
						tileCanvas.setClip(drawX, drawY, 16, 16);
						tileCanvas.drawRegion(tileSource, (src & 0xff00) >> 4, src & 0xff, 16, 16, transform, drawX, drawY, Sprite.toAnchor(20));
					}
					cellMap += 111;
					drawY += 16;
					// Wraps inside the 336-pixel buffer.
					if(drawY >= 336)
						drawY = 0;
				}
				drawX += 16;
				if(drawX >= 256)
					drawX = 0;
				col++;
				colMap++;
				colDepth++;
			}
		}
		// Redraw only the tile rows that scrolled into view
		if(rowsDirty > 0)
		{
			int drawX = offX >> 4 << 4;
			int drawY = offY & ~0xf;
			int mapIndex = (camY >> 4) * 111 + (camX >> 4);
			int depthIndex = (camY >> 4) * tileStride + (camX >> 4);
			// Scrolling down redraws the bottom rows: with one dirty row, drawing starts 320
			// pixels down at map row 20 of the view.
			if(camY > tileCamY)
			{
				if((drawY += 320 - (rowsDirty - 1 << 4)) >= 336)
					drawY -= 336;
				mapIndex += (20 - (rowsDirty - 1)) * 111;
				depthIndex += (20 - (rowsDirty - 1)) * tileStride;
			}
			int rowDepth = depthIndex - 11 * tileStride;
			int rowMap = mapIndex;
			int row = 0;
			while(row < rowsDirty)
			{
				int cellMap = rowMap;
				int cellDepth = rowDepth;
				cellDepth--;
				for(int n = 16; n > 0; n--)
				{
					drawGrassTile(tileCanvas, drawX, drawY, ++cellDepth);
					if(cellMap < 1221)
					{
						int tile;
						int rot = ((tile = tileSprites[cellMap] & 0xffff) & 0xc000) >> 14;
						int src = (tile & 0x3fff) << 4;
						int transform = tileRotLookup[rot];
						tileCanvas.setClip(drawX, drawY, 16, 16);
						tileCanvas.drawRegion(tileSource, (src & 0xff00) >> 4, src & 0xff, 16, 16, transform, drawX, drawY, Sprite.toAnchor(20));
					}
					cellMap++;
					drawX += 16;
					if(drawX >= 256)
						drawX = 0;
				}
				drawY += 16;
				if(drawY >= 336)
					drawY = 0;
				row++;
				rowMap += 111;
				rowDepth += tileStride;
			}
		}
		// Four copies cover every way the wrapped buffer can be split across the screen.
		g.drawImage(tileImage, -offX, -offY, Sprite.toAnchor(20));
		g.drawImage(tileImage, -offX + 256, -offY, Sprite.toAnchor(20));
		g.drawImage(tileImage, -offX, -offY + 336, Sprite.toAnchor(20));
		g.drawImage(tileImage, -offX + 256, -offY + 336, Sprite.toAnchor(20));
		// Records what the buffer now shows, for the next dirty count.
		tileCamX = camX;
		tileCamY = camY;

		g.setClip(0, 0, 240, viewHeight);
		g.setClip(0, 0, 240, 320);
		g.setColor(12249238);
		// lineData10 and lineData05 are drawn with 14 entries (7 points, 6 segments), the other
		// lists with 8 (4 points, 3 segments).
		drawLines(g, lineData10, 0, 14);
		g.setColor(12249238);
		drawLines(g, lineData05, 0, 14);
		drawLines(g, lineData06, 0, 8);
		drawLines(g, lineData07, 0, 8);
		drawLines(g, lineData08, 0, 8);
		drawLines(g, lineData09, 0, 8);
		g.setColor(12249238);
		// Ten arcs, each drawn only when its box overlaps the view; the first seven use drawArc
		// and the last three drawArcReversed.
		for(int arc = 0; arc < 10; arc++)
		{
			if(arc == 2)
				g.setColor(12249238);
			int arcX = arcCenter[arc << 1] - (arcSize[arc << 1] >> 1);
			int arcY = arcCenter[(arc << 1) + 1] - (arcSize[(arc << 1) + 1] >> 1);
			int arcW = arcSize[arc << 1];
			int arcH = arcSize[(arc << 1) + 1];
			int startAngle = arcAngle[arc << 1];
			int endAngle = arcAngle[(arc << 1) + 1];
			if(arcX + arcW >= cameraX && arcX <= cameraX + viewWidth && arcY + arcW >= cameraY && arcY <= cameraY + viewHeight)
			{
				if(arc < 7)
					Sprite.drawArc(g, arcX - cameraX, arcY - cameraY, arcW, arcH, startAngle, endAngle);
				else
					Sprite.drawArcReversed(g, arcX - cameraX, arcY - cameraY, arcW, arcH, startAngle, endAngle);
			}
		}
		// Only one of the two drawEntities calls paints: this one in phase 1 subPhases 1 and 55,
		// the later one otherwise. So in those subPhases the entities go under the manager and the
		// flat aim dots, and otherwise over them.
		drawEntities(g, true);

		// The manager is anchored at projected (0, 0) and drawn only while his 32×48 box is on
		// screen.
		int managerLeft = 0 - cameraX;
		int managerTop = 0 - cameraY;
		if(managerLeft + 32 >= 0 && managerLeft <= viewWidth && managerTop + 48 >= 0 && managerTop <= viewHeightFull)
		{
			int frame = animTick / fadeCounts[managerAnim];
			managerSprite.draw(g, managerLeft, managerTop, Constants.MANAGER_FRAMES[(managerAnim << 1) + frame], 0, 20, 0);
		}

		if(Match.phase == 19)
		{
			int team = Match.userTeam();
			g.setClip(0, 0, 240, 320);
			projectPoint(2077, 16007, 0);
			int podiumX = projected[0] - cameraX;
			int podiumY = projected[1] - cameraY;
			int podiumLeft = podiumX - (podiumSprite.getFrameWidth(0) >> 1);
			podiumSprite.draw(g, podiumLeft, podiumY, 0, 0, 20, 0);
			projectPoint(4877, 16007, 0);
			int boardX = projected[0] - cameraX;
			int boardY = projected[1] - cameraY;
			int boardLeft = boardX - (winnersSprite.getFrameWidth(0) >> 1);
			winnersSprite.draw(g, boardLeft, boardY, 0, 0, 20, 0);
			int textOffset = Menu.teamBadges[team].getHeight() + (Menu.teamBadges[team].getHeight() >> 1);
			// trophyRaised is set further down, when the trophy reaches its top stage, so the name
			// and badges appear from the next frame on.
			if(Match.trophyRaised)
			{
				Menu.drawText(g, viewWidth >> 1, viewHeightFull - textOffset, 0, Menu.teamNames[team], 0, Menu.teamNames[team].length(), 5, 17);
				Sprite.drawImage(g, Menu.teamBadges[team], viewWidth >> 3, viewHeightFull - textOffset);
				Sprite.drawImage(g, Menu.teamBadges[team], viewWidth - (viewWidth >> 3) - Menu.teamBadges[team].getWidth(), viewHeightFull - textOffset);
			}
		}
		// Ground dots are drawn before the second entity pass and raised dots after it.
		drawAimPath(g, true);
		drawEntities(g, false);

		// While the opponent shoots in this phase, a glove marks the save target: frame 1 on the
		// ground and frame 0 at its height.
		if(Match.phase == 8 && Match.subPhase == 13 && Match.attackingTeam != Match.userTeam())
		{
			projectPoint(Match.saveTarget[0], Match.saveTarget[1], 0);
			int shadowX = projected[0] - (gloveSprite.getFrameWidth(1) >> 1);
			int shadowY = projected[1] - (gloveSprite.getFrameHeight(1) >> 1);
			int shadowScreenX = shadowX - cameraX;
			int shadowScreenY = shadowY - cameraY;
			gloveSprite.draw(g, shadowScreenX, shadowScreenY, 1, 0, 20, 0);
			projectPoint(Match.saveTarget[0], Match.saveTarget[1], Match.saveTarget[2]);
			int gloveX = projected[0] - (gloveSprite.getFrameWidth(0) >> 1);
			int gloveY = projected[1] - (gloveSprite.getFrameHeight(0) >> 1);
			int gloveScreenX = gloveX - cameraX;
			int gloveScreenY = gloveY - cameraY;
			gloveSprite.draw(g, gloveScreenX, gloveScreenY, 0, 0, 20, 0);
		}
		drawAimPath(g, false);

		if(Match.phase == 19)
		{
			int team = Match.userTeam();
			projectPoint(Simulation.players[team][0][0], Simulation.players[team][0][1], 0);
			int trophyX = projected[0] - cameraX;
			int trophyY = projected[1] - cameraY;
			int stage;
			// The trophy stage is the first player's animation tick divided by animation 93's
			// frame time, clamped to 0–2; each stage has its own offset.
			if((stage = Simulation.players[team][0][62] / animFrameTime(93)) > 2)
				stage = 2;
			if(stage < 0)
				stage = 0;
			switch(stage)
			{
			case 0:
				trophyX -= 3;
				trophyY -= 20;
				break;

			case 1:
				trophyX -= 2;
				trophyY -= 31;
				break;

			case 2:
				trophyX -= 2;
				trophyY -= 38;
				Match.trophyRaised = true;
				break;

			default:
				break;
			}
			trophySprite.draw(g, trophyX, trophyY, stage, 0, 20, 0);
		}
		// Drawn here, under the HUD, only in phases 7 and 16; the final drawFade call covers the
		// HUD in other phases.
		drawFade(g, false);

		if(Game.state != 7 && Match.phase != 7 && Match.phase != 16 && Match.phase != 19 && Match.matchType != 2)
		{
			// Penalty boxes: five slots per team, team 0 at x 4 and team 1 at x 84.
			if(Match.matchType == 3 || Match.period == 4)
			{
				g.setClip(0, 0, 240, viewHeight);
				for(int team = 0; team < 2; team++)
				{
					int boxX = team == 0 ? 4 : 84;
					penScoreSprite.draw(g, boxX, 24, 0, 0, 20, 0);
					for(int kick = 0; kick < 5; kick++)
					{
						// Precedence gives kick < ((kickCount mod 10 + 1 − team) >> 1). With 3
						// kicks taken, team 0 shows kicks 0–1 and team 1 kick 0, so team 0 is
						// counted as kicking first; phase 15 with 10 kicks shows all five.
						boolean taken = kick < Match.kickCount % 10 + (1 - team) >> 1;
						if(Match.phase == 15 && Match.kickCount == 10)
							taken = true;
						if(taken)
						{
							if(Match.penaltyScored[team][kick])
								penScoreSprite.draw(g, boxX + 4 + (penScoreSprite.getFrameWidth(1) + 3) * kick, 27, 1, 0, 20, 0);
							else
								penScoreSprite.draw(g, boxX + 4 + (penScoreSprite.getFrameWidth(1) + 3) * kick, 27, 2, 0, 20, 0);
						}
					}
				}
			}
		}

		// The shot meter appears above the active player while the meter is active and not in
		// state 4.
		if(Match.teams[Match.userTeam()].shotMeter.isActive() && Match.teams[Match.userTeam()].shotMeter.state != 4
				&& Match.teams[Match.userTeam()].activePlayer != null)
		{
			projectPoint(Match.teams[Match.userTeam()].activePlayer[0], Match.teams[Match.userTeam()].activePlayer[1], Match.teams[Match.userTeam()].activePlayer[2]);
			projected[0] -= cameraX;
			projected[0] -= 35;
			projected[1] -= cameraY;
			int barX = projected[0];
			int barTop = projected[1];
			int fillX = barX + 6;
			g.setClip(0, 0, 240, viewHeight);
			shootBar.draw(g, barX, barTop - 35, 0, 0, 0, 0);
			for(int zone = 0; zone < Match.teams[Match.userTeam()].shotMeter.zoneCount; zone++)
			{
				int zoneStart = Match.teams[Match.userTeam()].shotMeter.zones[zone * 3];
				int zoneEnd = Match.teams[Match.userTeam()].shotMeter.zones[zone * 3 + 1];
				int zoneKind = Match.teams[Match.userTeam()].shotMeter.zones[zone * 3 + 2];
				int end = zoneEnd;
				// Zone bounds run 0–100 and map onto 58 pixels, so a zone from 40 to 60 fills
				// pixels 23 through 34.
				int from = zoneStart * 58 * 10 / 1000;
				int to = MathUtil.min(1 + end * 58 * 10 / 1000, 70);
				int fill;
				int edge;
				int inner;
				int middle;
				switch(zoneKind)
				{
				case 0:
					fill = 16580608;
					edge = 9961472;
					inner = 14417920;
					middle = 14811136;
					break;

				case 2:
					fill = 16755969;
					edge = 7940096;
					inner = 13593088;
					middle = 16092928;
					break;

				case 3:
					fill = 16645961;
					edge = 10000896;
					inner = 14475011;
					middle = 14869761;
					break;

				default:
					fill = 10353664;
					edge = 3231744;
					inner = 6992128;
					middle = 8704256;
					break;
				}
				for(int px = from; px < to; px++)
				{
					for(int row = 0; row < 10; row++)
					{
						int colour;
						// Rows 0 and 9 take the edge colour, 1 and 8 the inner colour, 2 and 7 the
						// middle colour, and rows 3–6 the fill.
						if(row != 0 && row != 9)
						{
							if(row != 1 && row != 8)
							{
								if(row != 2 && row != 7)
									colour = fill;
								else
									colour = middle;
							} else
							{
								colour = inner;
							}
						} else
						{
							colour = edge;
						}
						shotBarPixels[px + row * 70] = 255 << 24 | colour;
					}
				}
			}
			// Blend the colours across each zone boundary
			for(int zone = 0; zone < Match.teams[Match.userTeam()].shotMeter.zoneCount - 1; zone++)
			{
				int boundary;
				// Around each boundary between zones (none after the last) the pixels from
				// boundary−4 to boundary+3 are blended in 10% steps, from the colour 6 pixels left
				// of the boundary to the colour 6 pixels right of it; the boundary is at least 5,
				// so the window stays inside the buffer.
				int from = (boundary = MathUtil.max(Match.teams[Match.userTeam()].shotMeter.zones[zone * 3 + 1] * 58 * 10 / 1000, 5)) - 5;
				int to = boundary + 5;
				int left = from;
				for(int row = 0; row < 10; row++)
				{
					int leftColour;
					int leftRed = (leftColour = shotBarPixel(MathUtil.max(left - 1, 0), row)) >> 16 & 0xff;
					int leftGreen = leftColour >> 8 & 0xff;
					int leftBlue = leftColour & 0xff;
					int rightColour;
					int rightRed = (rightColour = shotBarPixel(to + 1, row)) >> 16 & 0xff;
					int rightGreen = rightColour >> 8 & 0xff;
					int rightBlue = rightColour & 0xff;
					int px = left + 1;
					int weight = 0;
					while(px < to - 1)
					{
						int blended = 0xff000000 | (((100 - weight) * leftRed + weight * rightRed) / 100 & 0xff) << 16
								| (((100 - weight) * leftGreen + weight * rightGreen) / 100 & 0xff) << 8
								| ((100 - weight) * leftBlue + weight * rightBlue) / 100 & 0xff;
						shotBarPixels[px + row * 70] = blended;
						px++;
						weight += 10;
					}
				}
			}
			// Only rows 3–6 of the buffer show through this clip.
			Sprite.clipTo(g, fillX, barTop - 35 + 3, 58, 4);
			Sprite.drawRgb(g, shotBarPixels, fillX, barTop - 35);
			g.setClip(0, 0, 240, viewHeight);
			if(Match.teams[Match.userTeam()].shotMeter.sweetSpotMode != 0)
			{
				ShotMeter meter = Match.teams[Match.userTeam()].shotMeter;
				int zone = 0;
				// Centre of the first zone of kind 2; with none, centre is −1 and the marker lands
				// at offset 0, because −580/1000 truncates to 0.
				int centre;
				while(true)
				{
					if(zone >= meter.zoneCount)
					{
						centre = -1;
						break;
					}
					if(meter.zones[zone * 3 + 2] == 2)
					{
						centre = meter.zones[zone * 3] + (meter.zones[zone * 3 + 1] - meter.zones[zone * 3]) / 2;
						break;
					}
					zone++;
				}
				int markerX = centre * 580 / 1000;
				shootBar.draw(g, barX + markerX + 6, barTop - 35, 1, 0, 0, 0);
			}
			// The cursor runs 0–100 like the zones, 5.8 pixels per unit.
			int cursorX = Match.teams[Match.userTeam()].shotMeter.cursor * 580 / 1000;
			shootBar.draw(g, barX + cursorX + 6, barTop - 35, 1, 0, 0, 0);
		}

		// Pointers are skipped in the listed phase 1 subPhases; their positions come from
		// markerPos, which drawEntities filled earlier in this frame.
		if(Match.phase != 1 || Match.subPhase != 11 && Match.subPhase != 1 && Match.subPhase != 55 && Match.subPhase != 54 && Match.subPhase != 2
				&& Match.subPhase != 4 && Match.subPhase != 3)
		{
			g.setClip(0, 0, 240, viewHeight);
			int pointerCount;
			if(Menu.controlMode == 3)
				pointerCount = 4;
			else
				pointerCount = 3;
			for(int marker = 0; marker < pointerCount; marker++)
			{
				// A marker with both coordinates at −999 was not seen this frame.
				if((markerPos[marker << 1] != -999 || markerPos[(marker << 1) + 1] != -999) && Game.state != 7)
				{
					int kind = marker;
					pointerPos[0] = markerPos[kind << 1];
					pointerPos[1] = markerPos[(kind << 1) + 1];
					int palette = 0;
					// Each kind decides whether it draws and with which palette: kind 0 follows
					// the active player, 1 the pass target, 2 the cross target and 3 the selected
					// player. Kinds 0–2 become kind 3 when their player is the selected one in
					// control mode 3.
					switch(kind)
					{
					case 0:
						if(!Match.teams[Match.userTeam()].shotMeter.isActive() && (Match.phase != 17 || Match.subPhase != 40))
						{
							if(Match.teams[Match.userTeam()].activePlayer != null)
							{
								if(Menu.controlMode == 3 && Match.teams[Match.userTeam()].activePlayer[9] == Menu.selectedPlayer)
								{
									kind = 3;
									break;
								}
								if(Match.attackingTeam == Match.teams[Match.userTeam()].activePlayer[12])
									palette = 6;
							}
							break;
						}
						// continue skips this marker.
						continue;

					case 1:
						if(Simulation.possessionState(Match.attackingTeam) != 0 && Match.attackingTeam == Match.userTeam()
								&& (Simulation.passTarget(Match.teams[Match.attackingTeam].activePlayer) != null || Simulation.passTarget(Match.kicker) != null))
						{
							if(Menu.controlMode == 3 && Match.teams[Match.userTeam()].activePlayer != null
									&& Match.teams[Match.userTeam()].activePlayer[32] == Menu.selectedPlayer)
								kind = 3;
							palette = 3;
							break;
						}
						continue;

					case 2:
						if(Menu.controlMode == 3 && Match.teams[Match.userTeam()].activePlayer != null
								&& Match.teams[Match.userTeam()].activePlayer[33] == Menu.selectedPlayer)
							kind = 3;
						palette = 2;
						break;

					case 3:
						if(!Match.teams[Match.userTeam()].shotMeter.isActive())
						{
							palette = ballSlot;
							break;
						}
						continue;

					default:
						break;
					}
					boolean blink = false;
					// Blinking and offside checks run only outside match type 3, outside period 4
					// of match type 1, and outside the listed phase 1 subPhases.
					if(Match.matchType != 3 && (Match.matchType != 1 || Match.period != 4) && (Match.phase != 1
							|| Match.subPhase != 10 && Match.subPhase != 12 && Match.subPhase != 13 && Match.subPhase != 14 && Match.subPhase != 15 && Match.subPhase != 8))
					{
						if(Simulation.possessionState(Match.attackingTeam) == 2 && Match.attackingTeam == Match.userTeam())
						{
							if((Simulation.ball[6] & 4) != 0)
								continue;
							if(Match.isAttackingTowards(Simulation.attackDirection(Match.attackingTeam)) && (kind == 1 || kind == 2))
								blink = true;
							if(Match.phase != 17)
							{
								if(Match.teams[Match.attackingTeam].passTarget != null
										&& Match.teams[Match.attackingTeam].passTarget == Simulation.passTarget(Match.teams[Match.attackingTeam].activePlayer) && kind == 1)
									blink = true;
								if(Match.teams[Match.attackingTeam].crossTarget != null
										&& Match.teams[Match.attackingTeam].crossTarget == Simulation.crossTarget(Match.teams[Match.attackingTeam].activePlayer) && kind == 2)
									blink = true;
							}
						}
						// Each odd frame while blinking draws palette 4 or 1 in turn; even frames
						// keep the normal palette.
						if(blink && (frameCounter & 1) != 0)
						{
							if(blinkFlags[kind])
							{
								palette = 1;
								blinkFlags[kind] = false;
							} else
							{
								palette = 4;
								blinkFlags[kind] = true;
							}
						}
						if((kind == 1 || kind == 2 || kind == 3) && Match.attackingTeam == Match.userTeam())
						{
							int[] target;
							if(kind == 3)
							{
								target = Simulation.players[Match.userTeam()][Menu.selectedPlayer];
							} else if(kind == 1)
							{
								// For kind 1 with no pass target from the active player, the
								// kicker's target is used outside phase 2 and the pointer is moved
								// onto it, coloured 3 when unmarked and 2 otherwise.
								if((target = Simulation.passTarget(Match.teams[Match.userTeam()].activePlayer)) == null && Match.phase != 2 && Match.kicker != null
										&& (target = Simulation.passTarget(Match.kicker)) != null)
								{
									palette = Match.isUnmarked(Match.targetPlayer()) ? 3 : 2;
									projectPoint(target[0], target[1], target[2]);
									pointerPos[0] = projected[0] - cameraX;
									pointerPos[1] = projected[1] - cameraY;
								}
							} else
							{
								target = Simulation.crossTarget(Match.teams[Match.attackingTeam].activePlayer);
							}
							if(target == null)
								continue;
							// A target beyond the opponent's offside line in the user's attacking
							// direction and not onside gets palette 7, which draws the offside
							// sprite; this is not done in training or phase 5.
							if((Simulation.attackDirection(Match.userTeam()) == 1 && target[1] < Match.offsideLines[Match.opponentTeam()]
									|| Simulation.attackDirection(Match.userTeam()) == 0 && target[1] > Match.offsideLines[Match.opponentTeam()])
									&& !Match.isOnside(target[12], target) && Match.matchType != 2 && Match.phase != 5)
								palette = 7;
						}
						// Lifts the pointer above the player's head.
						pointerPos[0] -= 10;
						pointerPos[1] -= 43;
						int screenH = viewHeightFull;
						int pointerW = kind == 3 ? pointerSprite.getFrameWidth(kind) : pointerSprite.getFrameWidth(0);
						int pointerH = kind == 3 ? pointerSprite.getFrameHeight(kind) : pointerSprite.getFrameHeight(0);
						int frame;
						// Pointers pushed off screen are clamped to the edge and given a frame for
						// that edge; kind 3 uses frame 5 and simpler clamps.
						if(kind != 3)
						{
							if(pointerPos[0] < 0)
							{
								pointerPos[0] = 0;
								if(pointerPos[1] < 0)
								{
									pointerPos[1] = 0;
									frame = 0;
								} else if(pointerPos[1] > screenH - pointerW)
								{
									pointerPos[1] = screenH - pointerW;
									frame = 2;
								} else
								{
									frame = 1;
								}
							} else if(pointerPos[0] > viewWidth - pointerH)
							{
								pointerPos[0] = viewWidth - pointerH - pointerH;
								if(pointerPos[1] < 0)
								{
									pointerPos[1] = 0;
									frame = 0;
								} else if(pointerPos[1] > screenH - pointerW)
								{
									pointerPos[1] = screenH - pointerW;
									frame = 2;
								} else
								{
									frame = 3;
								}
							} else if(pointerPos[1] < 0)
							{
								frame = 2;
								pointerPos[1] = 0;
							} else if(pointerPos[1] > screenH - pointerH)
							{
								frame = 0;
								pointerPos[1] = screenH - pointerH - pointerH;
							} else
							{
								frame = 0;
							}
						} else
						{
							frame = 5;
							if(pointerPos[0] < 0)
								pointerPos[0] = -5;
							else if(pointerPos[0] > viewWidth - 5)
								pointerPos[0] = viewWidth - pointerW - 5;
							if(pointerPos[1] < 0)
								pointerPos[1] = 0;
							else if(pointerPos[1] > viewHeightFull + pointerH)
								pointerPos[1] = viewHeightFull - pointerH;
						}
						int[] owner = null;
						switch(kind)
						{
						case 0:
							owner = Match.teams[Match.userTeam()].activePlayer;
							break;

						case 1:
							owner = Simulation.passTarget(Match.teams[Match.userTeam()].activePlayer);
							break;

						case 2:
							owner = Simulation.crossTarget(Match.teams[Match.userTeam()].activePlayer);
							break;

						case 3:
							owner = Simulation.players[Match.userTeam()][Menu.selectedPlayer];
							break;

						default:
							break;
						}
						// A pointer draws only for an existing owner; in phase 9 with aim mode 1
						// the target player stands in.
						if(owner != null || Match.phase == 9 && (Match.aimMode == 1 && (owner = Match.targetPlayer()) != null))
						{
							// Owners with bit 0x80000 in field 6 get frame 4 when the competition
							// shows star players.
							if((owner[6] & 0x80000) != 0 && Menu.competitionType == 1 && Menu.showStarPlayer == 1)
								frame = 4;
							if(palette == 7)
							{
								offsideSprite.draw(g, pointerPos[0], pointerPos[1], 0, 0, 0, 0);
							} else
							{
								// Frame 5 hangs above its point, so it is raised by its own
								// height.
								if(frame == 5)
									pointerPos[1] -= pointerSprite.getFrameHeight(5);
								pointerSprite.draw(g, pointerPos[0], pointerPos[1], frame, palette, 0, 0);
							}
						}
					}
				}
			}
		}

		if(Game.state != 7 && Match.phase != 7 && Match.phase != 16 && Match.phase != 15 && Match.phase != 19 && Match.phase != 4)
		{
			if(Match.matchType != 2 && Match.matchType != 5 && (Match.phase != 1 || Match.subPhase != 8 || Match.userTeam() != (Simulation.ball[10] & 1)))
			{
				if(Match.phase != 1 || Match.subPhase != 11 && Match.subPhase != 1 && Match.subPhase != 55 && Match.subPhase != 54 && Match.subPhase != 2)
				{
					g.setClip(0, 0, 240, 320);
					scoreLabel.draw(g, 9, scoreBoxY, 0, 0, 0, 0);
					Menu.drawText(g, 16, scoreTextY - 2, 1, Menu.teamShortNames[0], 0, Menu.teamShortNames[0].length(), 1, 20);
					Menu.drawText(g, 98, scoreTextY - 2, 1, Menu.teamShortNames[1], 0, Menu.teamShortNames[1].length(), 1, 20);
					short homeGoals;
					// Digits are built from char codes: 7 becomes " 7" and 12 becomes "12".
					if((homeGoals = Simulation.teamStats[0][6]) >= 10)
					{
						scoreBuffer.setCharAt(0, (char) (homeGoals / 10 + 48));
						scoreBuffer.setCharAt(1, (char) (homeGoals % 10 + 48));
					} else
					{
						scoreBuffer.setCharAt(0, ' ');
						scoreBuffer.setCharAt(1, (char) (homeGoals + 48));
					}
					Menu.drawText(g, 37, scoreTextY - 2, 1, scoreBuffer, 0, 2, 1, 20);
					short awayGoals;
					if((awayGoals = Simulation.teamStats[1][6]) >= 10)
					{
						scoreBuffer.setCharAt(0, (char) (awayGoals / 10 + 48));
						scoreBuffer.setCharAt(1, (char) (awayGoals % 10 + 48));
					} else
					{
						scoreBuffer.setCharAt(0, ' ');
						scoreBuffer.setCharAt(1, (char) (awayGoals + 48));
					}
					Menu.drawText(g, 119, scoreTextY - 2, 1, scoreBuffer, 0, 2, 1, 20);
				}
				if((Match.phase != 1 || Match.subPhase != 11 && Match.subPhase != 1 && Match.subPhase != 55 && Match.subPhase != 54 && Match.subPhase != 2)
						&& Match.matchType != 3 && Match.period != 4)
				{
					// The clock minute is the period's start plus the minute within it, so 45
					// minutes 7 seconds shows " 45:07". Past periodLength the clock shows "  +N
					// ", with addedTime as a single digit.
					int minute = Match.periodStart[Match.period] + Match.minute;
					if(Match.minute - Match.periodLength[Match.period] <= 0)
					{
						if(minute >= 100)
						{
							clockBuffer.setCharAt(0, (char) (minute / 100 + 48));
							clockBuffer.setCharAt(1, (char) ((minute - 100) / 10 + 48));
						} else
						{
							clockBuffer.setCharAt(1, (char) (minute / 10 + 48));
						}
						clockBuffer.setCharAt(2, (char) (minute % 10 + 48));
						clockBuffer.setCharAt(3, ':');
						clockBuffer.setCharAt(4, (char) (Match.second / 10 + 48));
						clockBuffer.setCharAt(5, (char) (Match.second % 10 + 48));
					} else
					{
						clockBuffer.setCharAt(0, ' ');
						clockBuffer.setCharAt(1, ' ');
						clockBuffer.setCharAt(2, '+');
						clockBuffer.setCharAt(3, (char) (Match.addedTime + 48));
						clockBuffer.setCharAt(4, ' ');
						clockBuffer.setCharAt(5, ' ');
					}
					Menu.drawText(g, 55, scoreTextY - 2, 1, clockBuffer, 0, 6, 1, 20);
				}
			}
			if(bannerState == 5 && Match.phase != 4 && Match.phase != 15 && Match.phase != 18 && (Match.phase != 1
					|| Match.subPhase != 11 && Match.subPhase != 1 && Match.subPhase != 55 && Match.subPhase != 54 && Match.subPhase != 2 && Match.subPhase != 3 && Match.subPhase != 4))
			{
				g.setClip(0, 0, 240, 320);
				plrNameSprite.draw(g, 9, nameRowY, 0, 0, 0, 0);
				int[] shown = null;
				int team = Match.userTeam();
				if(Match.matchType != 3 && Match.phase != 8)
				{
					if(Match.teams[team].activePlayer != null)
						shown = Match.teams[team].activePlayer;
					else if(Match.kicker != null && Match.attackingTeam == Match.userTeam())
						shown = Match.kicker;
				} else
				{
					shown = Match.kicker;
				}
				// During these set pieces the user's pass target is shown instead.
				if((Match.phase == 5 && Match.subPhase == 45 || Match.phase == 6 && Match.subPhase == 17 || Match.phase == 9 && Match.subPhase == 26)
						&& Match.attackingTeam == Match.userTeam())
					shown = Simulation.passTarget(Match.kicker);
				boolean hideName = false;
				// Without a player the name box is hidden, unless the phase is one of those listed
				// and possession state is 2, in which case the team's first player is shown.
				if(shown == null)
				{
					if(Match.phase != 10 && Match.phase != 11 && Match.phase != 14 && Match.phase != 17 && (Match.phase != 1 || Match.subPhase != 6)
							|| Simulation.possessionState(Match.attackingTeam) != 2)
						hideName = true;
					else
						shown = Simulation.players[Match.userTeam()][0];
				}
				if(Match.phase == 12 || Match.phase == 1 && Match.subPhase == 5)
				{
					shown = Match.setPieceTaker;
					hideName = false;
				}
				// After a goal, the last toucher is shown if he is on the user's team, otherwise
				// the nearest player.
				if(Simulation.isGoalScored() || Match.phase == 1 && (Match.subPhase == 20 || Match.subPhase == 8 || Match.subPhase == 9))
				{
					if(Match.lastTouchPlayer != null && Match.userTeam() == Match.lastTouchPlayer[12])
						shown = Match.lastTouchPlayer;
					else
						shown = Simulation.nearestPlayer();
					hideName = false;
				}
				if(Match.phase != 4 && Match.phase != 15 && (shown != null || Simulation.possessionState(Match.attackingTeam) == 2 && Match.subPhase == 17
						|| Match.matchType == 3 || Match.phase == 8) && (Match.phase != 1 || Match.subPhase != 11 && Match.subPhase != 1 && Match.subPhase != 2) && !hideName)
				{
					Menu.textBuffer = Menu.toText(Menu.playerName(shown));
					Menu.drawText(g, 32, nameBoxY, 1, Menu.textBuffer, 0, Menu.textBuffer.length(), 1, 20);
					// The shirt number comes from the team's formation table (teamStats field 4)
					// and the player's slot in field 9.
					int number = Formations.shirtNumbers[Simulation.teamStats[Match.userTeam()][4]][shown[9]];
					Menu.textBuffer = null;
					Menu.textBuffer = Menu.numberText(number);
					Menu.drawText(g, 19, nameBoxY, 1, Menu.textBuffer, 0, Menu.textBuffer.length(), 1, 1);
					g.setClip(0, 0, 240, 320);
					// Card icons are placed from right to left, each one card-frame-1 width plus 2
					// pixels further left.
					iconOffset = 3;
					int nameBoxW = plrNameSprite.getFrameWidth(0);
					if(shown[52] == 1)
						cardSprite.draw(g, nameBoxW + 9 - iconOffset, nameBoxY + 3, 1, 0, 24, 0);
					iconOffset += cardSprite.getFrameWidth(1) + 2;
					// Flashes six frames on and six off in phase 1 subPhase 5.
					if(Match.phase == 1 && Match.subPhase == 5 && frameCounter % 12 < 6)
						cardSprite.draw(g, nameBoxW + 9 - iconOffset, nameBoxY + 3, 1, 0, 24, 0);
					iconOffset += cardSprite.getFrameWidth(1) + 2;
					if(Match.subPhase != 3 && Match.subPhase != 4 && (shown[6] & 0x80000) != 0 && Menu.controlMode != 3)
						cardSprite.draw(g, nameBoxW + 9 - iconOffset, nameBoxY + 3, 6, 0, 24, 0);
				}
				// The stamina bar is (field 79 × 64) / 25600 + 1 pixels wide, so 25600 gives 65
				// and 12800 gives 33; a hidden name gives 0.
				int staminaWidth;
				if(hideName)
					staminaWidth = 0;
				else
					staminaWidth = (shown[79] << 6) / 25600 + 1;
				Sprite.clipTo(g, 10, barY, staminaWidth, 2);
				plrBarSprite.draw(g, 10, barY, 0, 0, 20, 0);
			}
		}

		// Centre messages appear in normal matches, and in training only at stage 6 or during the
		// listed task.
		if(Game.state != 7 && (Match.matchType == 2 && Menu.trainingStage == 6 || Match.matchType == 2 && Menu.trainingStage != 6 && Match.phase == 3 && Match.trainingTask == 31
				|| Match.matchType != 2 && Match.matchType != 5))
		{
			int message = -1;
			int offsetY = 0;
			if(Match.phase == 3)
			{
				switch(Match.stoppageReason)
				{
				case 1:
					if(Match.matchType == 2 && Match.trainingTask == 31)
						message = 21;
					break;

				case 5:
					message = 0;
					break;

				case 6:
					message = 1;
					break;

				case 9:
					if(Match.foulType == 6)
					{
						message = 19;
						break;
					}
					message = 3;
					break;

				case 17:
					message = 2;
					break;

				default:
					break;
				}
			} else if(Match.phase == 1)
			{
				if(Match.subPhase == 4)
				{
					// Period-start messages sit a quarter screen above centre and show only during
					// the first minute.
					offsetY = -viewHeightFull / 4;
					switch(Match.period)
					{
					case 0:
						if(Match.minute < 1)
							message = 4;
						break;

					case 1:
						if(Match.minute < 1)
							message = 5;
						break;

					case 2:
					case 3:
						if(Match.minute < 1)
							message = 6;
						break;

					default:
						break;
					}
				} else if(Match.subPhase == 8)
				{
					message = 16;
				} else if(Match.subPhase == 9)
				{
					message = 15;
				}
			} else if(Match.phase == 4)
			{
				switch(Match.period)
				{
				case 0:
					message = 8;
					break;

				case 1:
				case 3:
					message = 20;
					break;

				case 2:
					message = 18;
					break;

				default:
					break;
				}
			} else if(Match.phase == 15)
			{
				// After the match the message depends on whether the user's team won, drew or
				// lost.
				short ownGoals = Simulation.teamStats[Match.userTeam()][6];
				short otherGoals = Simulation.teamStats[Match.opponentTeam()][6];
				if(ownGoals > otherGoals)
					message = 9;
				else if(ownGoals == otherGoals)
					message = 10;
				else
					message = 11;
			} else if(Match.subPhase == 12 && Match.period != 4)
			{
				message = 17;
			}
			if(message >= 0)
			{
				g.setClip(0, 0, 240, 320);
				// Menu.textBuffer is reused as the output of formatMessage.
				int length = Menu.formatMessage(Menu.textBuffer, 620, message);
				Menu.drawText(g, viewWidth >> 1, (viewHeightFull >> 1) + offsetY, 0, Menu.textBuffer, 0, length, 5, 1);
			}
		}
		Menu.drawOverlay(g);

		if(Game.state != 7 && bannerState != 5)
		{
			// The banner panel spans from bannerX to the right edge, 48 pixels high, with its icon
			// 24 pixels to the left of it.
			Menu.drawPanel(g, bannerX, bannerY, viewWidth - bannerX, 48);
			Sprite.clipTo(g, bannerX, bannerY, viewWidth - bannerX, 48);
			if(bannerKind != 2 && bannerKind != 0)
				Menu.drawMessage(g, bannerX, bannerY + 2, viewWidth - bannerX, 44, currentMessage, bannerKind, boxLen, loadedAnimIds, 2, 48);
			else
				Menu.drawCenteredMessage(g, 0, (viewWidth + 24) / 2, bannerY, bannerKind, currentMessage, boxLen, 17);
			g.setClip(0, 0, viewWidth, viewHeightFull);
			Sprite.clipTo(g, 0, 0, viewWidth, viewHeightFull);
			if(bannerFade >= 100)
			{
				g.setClip(0, 0, 240, 320);
				Sprite.drawImage(g, boxIcons[bannerIcon], bannerX - 24, bannerY);
			} else
			{
				// Draw the icon squeezed horizontally to animate a flip
				GameImage icon = boxIcons[bannerIcon];
				int iconX = bannerX - 24;
				int iconY = bannerY;
				// Each of the sliceWidth screen columns copies one source column: a 24-wide icon
				// at fade 50 gives 12 columns starting 6 pixels in, sampling source columns 0, 2,
				// …, 22. Fade is treated as at least 1, so the slice never vanishes.
				int percent = MathUtil.max(bannerFade, 1);
				int sliceWidth = MathUtil.max(icon.getWidth() * 1000 * percent / 100000, 1);
				int left = (icon.getWidth() >> 1) - (sliceWidth >> 1);
				int step = icon.getWidth() * 1000 / sliceWidth;
				g.setClip(0, 0, 240, 320);
				for(int col = 0; col < sliceWidth; col++)
				{
					int srcX = step * col / 1000;
					Sprite.drawImageRegion(g, icon, iconX + col + left, iconY, 1, icon.getHeight(), srcX);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
		drawFade(g, true);
		// Incremented last, so every part of this frame saw the same value.
		frameCounter++;
	}

	/**
	 * Draws a non-null image once into canvas; this needs canvas from stage 0 and must happen
	 * before stage 6 clears it.
	 */
	private static void drawTileLayer(GameImage image)
	{
		if(image != null)
			canvas.drawImage(image, 0, 0, Sprite.toAnchor(20));
	}

	/**
	 * Draws every non-null image of every palette and frame of the sprite into canvas once.
	 */
	private static void drawSpriteSheet(Sprite sprite)
	{
		if(sprite != null)
		{
			for(int pal = 0; pal < sprite.paletteCount; pal++)
			{
				for(int frame = 0; frame < sprite.frameCount; frame++)
				{
					if(sprite.images[pal][frame] != null)
						canvas.drawImage(sprite.images[pal][frame], 0, 0, Sprite.toAnchor(20));
				}
			}
		}
	}

	/**
	 * Fills the 53×112 grass grids. Sixty straight stripes fan out around x 888, and each cell a
	 * stripe crosses gets that stripe's sub-pixel offset, slope and band flags; cells no stripe
	 * crosses are then filled from a neighbour.
	 */
	private static void buildPitchLines(boolean unused)
	{
		tileRotCount = 28;
		int[] bands = {0, 14, 31, 47, 64, 82, 100, 118, 137, 156, 177, 198, 219, 244, 267, 292, 319, 346, 375, 404, 435,
				468, 501, 536, 572, 609, 647, 691, 731};
		int[] stripeStart = new int[60];
		int[] stripeEnd = new int[60];
		if(tileDepth == null)
			tileDepth = new short[5936];
		if(tileSlope == null)
			tileSlope = new byte[5936];
		if(tileFlags == null)
			tileFlags = new byte[5936];
		// Stripe i starts 31·i + 15 pixels left of 888 at the top row and ends 57·i + 28 left of
		// it at row 53, so stripe 0 runs from 873 to 860; the second loop mirrors them to the
		// right.
		for(int i = 0; i < 30; i++)
		{
			stripeStart[i] = 888 - i * 31 - 15;
			stripeEnd[i] = 888 - i * 57 - 28;
		}
		for(int i = 0; i < 30; i++)
		{
			stripeStart[i + 30] = 888 + (888 - stripeStart[i]);
			stripeEnd[i + 30] = 888 + (888 - stripeEnd[i]);
		}
		// 32767 marks cells not reached yet.
		for(int i = 0; i < 5936; i++)
			tileDepth[i] = 32767;
		for(int stripe = 0; stripe < 60; stripe++)
		{
			// In 16.16 fixed point the stripe moves (end − start)/53 pixels per row; stripe 0
			// moves −13/53 of a pixel per row.
			int step = (stripeEnd[stripe] - stripeStart[stripe] << 16) / 53;
			int pos = stripeStart[stripe] << 16;
			int row = 0;
			while(row < 54)
			{
				int parity;
				// Neighbouring stripes alternate parity 0 and 1, and the mirrored half inverts it.
				if(stripe < 30)
					parity = stripe & 1;
				else
					parity = stripe & 1 ^ 1;
				if(pos >= 0 && pos >> 16 < 1792)
				{
					// Cell index: row times 112 plus the 16-pixel column.
					int index = row * 112 + (pos >> 16) / 16;
					if(row < 53)
					{
						// pos mod (16<<16) is the offset inside the cell in 16.16; >> 9 keeps it
						// in 1/128 pixel, 0–2047, which drawGrassTile turns back into pixels with
						// >> 7.
						tileDepth[index] = (short) (pos % 1048576 >> 9);
						// Slope is the drift per pixel row in 1/128 pixel: (end − start)·128 over
						// 848, which is 53 rows × 16 pixels.
						tileSlope[index] = (byte) ((stripeEnd[stripe] - stripeStart[stripe] << 7) / 848);
						tileFlags[index] = (byte) (parity + (tileParity(row, bands) << 1) << 6 | tileEdge(row, bands));
					}
					// The cell above, if still empty, gets the same stripe with its offset moved
					// back by 16 pixel rows (slope × 16).
					if(row > 0 && tileDepth[index - 112] == 32767)
					{
						tileDepth[index - 112] = (short) (pos % 1048576 >> 9);
						tileSlope[index - 112] = (byte) ((stripeEnd[stripe] - stripeStart[stripe] << 7) / 848);
						tileDepth[index - 112] -= (short) (tileSlope[index - 112] << 4);
						tileFlags[index - 112] = (byte) (parity + (tileParity(row - 1, bands) << 1) << 6 | tileEdge(row - 1, bands));
					}
				}
				row++;
				pos += step;
			}
		}
		// Gaps take offset 2048 with zero slope and copy a neighbour's flags, so a gap spreads
		// rightward until the next stripe. Column 0 copies column 1 and the other columns copy
		// their left neighbour; bit 0x40 is flipped or kept depending on whether that neighbour is
		// sloped, with opposite rules for column 0.
		for(int row = 0; row < 53; row++)
		{
			if(tileDepth[row * 112] == 32767 && tileDepth[row * 112 + 1] != 32767)
			{
				tileDepth[row * 112] = 2048;
				tileSlope[row * 112] = 0;
				if(tileSlope[row * 112 + 1] == 0)
					tileFlags[row * 112] = (byte) (tileFlags[row * 112 + 1] ^ 0x40);
				else
					tileFlags[row * 112] = tileFlags[row * 112 + 1];
			}
			for(int col = 1; col < 112; col++)
			{
				if(tileDepth[row * 112 + col] == 32767 && tileDepth[row * 112 + col - 1] != 32767)
				{
					tileDepth[row * 112 + col] = 2048;
					tileSlope[row * 112 + col] = 0;
					if(tileSlope[row * 112 + col - 1] == 0)
						tileFlags[row * 112 + col] = tileFlags[row * 112 + col - 1];
					else
						tileFlags[row * 112 + col] = (byte) (tileFlags[row * 112 + col - 1] ^ 0x40);
				}
			}
		}
	}

	/**
	 * Scans boundaries from the last one used downward and returns the parity of the band that
	 * holds pixel row row·16; for row 1 (y 16) that is boundary 14, band 2, parity 0.
	 */
	private static int tileParity(int row, int[] bands)
	{
		int y = row << 4;
		for(int band = tileRotCount; band > 0; band--)
		{
			if(y >= bands[band - 1])
				return band & 1;
		}
		return 0;
	}

	/**
	 * Returns the pixel row inside the cell (1–15) where a band boundary falls, taking the highest
	 * such boundary, or 16 when none does; row 1 (y 16–31) finds boundary 31 and returns 15.
	 */
	private static int tileEdge(int row, int[] bands)
	{
		int y = row << 4;
		for(int band = tileRotCount; band > 0; band--)
		{
			if(bands[band - 1] - y > 0 && bands[band - 1] - y < 16)
				return bands[band - 1] - y;
		}
		return 16;
	}

	/**
	 * Paints the grass for one 16×16 buffer cell from the stripe grids at index; an index outside
	 * the first 32 rows, or an unset cell, is filled with a plain colour instead.
	 */
	private static void drawGrassTile(GameGraphics g, int x, int y, int index)
	{
		if(index >= 0 && index < tileStride << 5)
		{
			GameImage grass = tileLayer.images[0][0];
			int depth = tileDepth[index];
			byte slope = tileSlope[index];
			int flags;
			// Adding (b & 0x80) to (b & 0x7f) reads the byte as 0–255; bits 6–7 then become
			// variant 0, 2, 4 or 6.
			int variant = (flags = (tileFlags[index] & 0x7f) + (tileFlags[index] & 0x80)) >> 5 & 6;
			int split = flags & 0x3f;
			if(depth == 32767)
			{
				g.setColor(65280);
				g.fillRect(x, y, 16, 16);
				return;
			}
			// A zero slope needs one draw with the flat offsets, shifted down by the split row.
			if(slope == 0)
			{
				g.setClip(x, y, 16, 16);
				g.drawImage(grass, x - tileOffsets[variant + 8], y - (tileOffsets[variant + 8 + 1] - split), Sprite.toAnchor(20));
				return;
			}
			// Sloped cells are drawn as eight 2-pixel strips, each shifted by depth >> 7 pixels,
			// with depth advancing by slope × 2 per strip; crossing the split row toggles the
			// variant by 4.
			for(int row = 0; row < 16; row += 2)
			{
				if(row == split || row + 1 == split)
					variant ^= 4;
				g.setClip(x, y + row, 16, 2);
				g.drawImage(grass, x - (tileOffsets[variant] - (depth >> 7)), y - tileOffsets[variant + 1], Sprite.toAnchor(20));
				depth += slope << 1;
			}
			return;
		}
		g.setColor(16711935);
		g.fillRect(x, y, 16, 16);
	}

	/**
	 * Draws a player from five kit layers, three leg layers and an optional ball layer at one
	 * frame. Layer 0 and leg 0 use flag bit 8; layers 1 and 2 and leg 1 use bits 1–2, with the
	 * value 2 treated as 1; layer 3 uses bits 3–4; layer 4 and leg 2 use bits 9–10; bits 6–7
	 * select the kit.
	 */
	public static void drawPlayer(GameGraphics g, int x, int y, int frame, int flags, boolean withBall)
	{
		int bootPal = flags >> 9 & 3;
		int teamPal = flags >> 8 & 1;
		int kit = flags >> 6 & 3;
		int hairPal = flags >> 3 & 3;
		int skinPal;
		if((skinPal = flags >> 1 & 3) == 2)
			skinPal = 1;
		int shirtPal = skinPal;
		// During phase 1 subPhase 1 drawing is clipped to a 60-pixel-wide strip at projected x
		// 857.
		if(Match.phase == 1 && Match.subPhase == 1)
			Sprite.clipTo(g, 857 - cameraX, -72 - cameraY, 60, 320 - (-72 - cameraY));
		kitSprites[kit][0].draw(g, x, y, frame, teamPal, 0, 0);
		kitSprites[kit][1].draw(g, x, y, frame, shirtPal, 0, 0);
		kitSprites[kit][2].draw(g, x, y, frame, skinPal, 0, 0);
		kitSprites[kit][3].draw(g, x, y, frame, hairPal, 0, 0);
		kitSprites[kit][4].draw(g, x, y, frame, bootPal, 0, 0);
		// Legs are drawn only for frames whose lookup value is below the table length, 17 pixels
		// left of and 40 above the body.
		if(kitLookup[kit][frame] < kitLookup[kit].length)
		{
			legSprites[0].draw(g, x - 17, y - 40, kitLookup[kit][frame], teamPal, 0, 0);
			legSprites[1].draw(g, x - 17, y - 40, kitLookup[kit][frame], skinPal, 0, 0);
			legSprites[2].draw(g, x - 17, y - 40, kitLookup[kit][frame], bootPal, 0, 0);
		}
		if(withBall)
			ballSprites[kit].draw(g, x, y, frame, 0, 0, 0);
	}

	/**
	 * Draws consecutive x,y pairs as a connected line, shifted by the camera, skipping a segment
	 * only when both ends lie beyond the same screen edge.
	 */
	private static void drawLines(GameGraphics g, int[] points, int start, int count)
	{
		for(int i = 0; i < count - 2; i += 2)
		{
			int x1 = points[i] - cameraX;
			int y1 = points[i + 1] - cameraY;
			int x2 = points[i + 2] - cameraX;
			int y2 = points[i + 2 + 1] - cameraY;
			if((x1 >= 0 || x2 >= 0) && (x1 <= 240 || x2 <= 240) && (y1 >= 0 || y2 >= 0) && (y1 <= viewHeight || y2 <= viewHeight))
				g.drawLine(x1, y1, x2, y2);
		}
	}

	/**
	 * Builds a 9-colour palette: colour 0 stays zero, then four shades each of colours[0] and
	 * colours[1]. Shade s subtracts (45 − 3s)·s·1000/1200 from each channel, clamped at 0, which
	 * is 0, 35, 65 and 90.
	 */
	private static byte[] buildManagerPalette(int[] colours, int count, int shades, boolean unused)
	{
		int colour = 0;
		int pos = 3;
		byte[] palette = new byte[27];
		for(int part = 0; part < 2; part++)
		{
			for(int shade = 0; shade < 4; shade++)
			{
				for(int channel = 0; channel < 3; channel++)
				{
					int value;
					if((value = (colours[colour] >> (2 - channel << 3) & 0xff) - (45 - shade * 3) * shade * 1000 / 1200) < 0)
						value = 0;
					palette[pos + channel] = (byte) value;
				}
				pos += 3;
			}
			colour++;
		}
		return palette;
	}

	/**
	 * Drops the net sprite; netData is dropped too unless keepData is true.
	 */
	private static void releaseNet(boolean keepData)
	{
		netSprite = null;
		if(!keepData)
			netData = null;
	}

	/**
	 * Mode 6 sets easing straight to full strength. Other modes raise camSpeed by one per call up
	 * to maxCamSpeed, and restart it at 0 whenever the mode differs from the previous call.
	 */
	private static void setCameraMode(int mode)
	{
		if(mode == 6)
		{
			camSpeed = maxCamSpeed;
			lastCamMode = mode;
			return;
		}
		if(camSpeed < maxCamSpeed)
			camSpeed++;
		if(mode != lastCamMode)
		{
			camSpeed = 0;
			lastCamMode = mode;
		}
	}

	/**
	 * Outside the scripted glide, checks whether the camera is within targetRange pixels of the
	 * centred target on both axes (±6 with the usual range); during the glide, whether all steps
	 * are used up. It calls projectPoint and so overwrites projected.
	 */
	public static boolean isTargetReached()
	{
		if(!pathMode)
		{
			projectPoint(targetX, targetY, 0);
			int wantY;
			if(!fixedY)
				wantY = projected[1] - (viewHeightFull >> 1);
			else
				wantY = targetX - (viewHeightFull >> 1);
			int wantX = projected[0] - (viewWidth >> 1);
			return cameraX >= wantX - targetRange && cameraX <= wantX + targetRange && cameraY >= wantY - targetRange && cameraY <= wantY + targetRange;
		}
		return glideStep >= glideSteps;
	}

	/**
	 * Shifts targetY by 128 in mode 5 and by 1024 in modes 6 and 7, toward larger y for team 0 and
	 * smaller y for team 1.
	 */
	private static void moveTarget()
	{
		int shift = 0;
		switch(cameraMode)
		{
		case 5:
			shift = 128;
			break;

		case 6:
		case 7:
			shift = 1024;
			break;

		default:
			break;
		}
		if(Match.userTeam() == 0)
		{
			targetY += shift;
			return;
		}
		targetY -= shift;
	}

	// Projects pitch coordinates into screen space; the result is left in projected
	public static void projectPoint(int x, int y, int z)
	{
		// Pitch y sets the horizontal screen position and pitch x the vertical one, in 8.8 fixed
		// point before the final shift; both are then scaled by 1.125. Worked: (0, 0, 0) gives
		// screenX 50320 and screenY 0, so (343, 16) before scaling and (385, 18) after; (0, 32015,
		// 0) ends at x 1391.
		int depth = 32015 - y;
		int scaledX = x * 1038 >> 8;
		// screenY is scaledX times a factor that grows with scaledX, starting at 678/1024 for x 0.
		int screenY = (1024 - (99840 - scaledX << 10) / 294981) * scaledX >> 10;
		// The horizontal spread around 164736 narrows as screenY grows; depth 16007 gives exactly
		// 164736, which becomes x 888 after scaling, the point buildPitchLines fans its stripes
		// from.
		int screenX = ((16007 - depth) * (164736 - ((99840 - screenY) * 129 >> 8) >> 4) / 16007 << 4) + 164736;
		projected[0] = (screenX >> 8) + 147;
		projected[1] = (screenY >> 8) + 16;
		projected[0] = projected[0] * 1125 / 1000;
		projected[1] = projected[1] * 1125 / 1000;
		// The z lift is not scaled by 1.125; z 1000 raises the point by 58 pixels, since the shift
		// rounds toward minus infinity.
		projected[1] += z * -3780 >> 16;
	}

	/**
	 * Reads one pixel of the 70-wide meter buffer.
	 */
	private static int shotBarPixel(int x, int row)
	{
		return shotBarPixels[x + row * 70];
	}

	/**
	 * Loads the three ball layers, indexed by kit like kitSprites, and draws them once into
	 * canvas.
	 */
	private static void loadBallSprites()
	{
		(ballSprites = new Sprite[3])[2] = Sprite.load("/ball_goalkeeper.spr");
		ballSprites[0] = Sprite.load("/ball_common.spr");
		ballSprites[1] = Sprite.load("/ball_outfield.spr");
		for(int i = 0; i < 3; i++)
			drawSpriteSheet(ballSprites[i]);
	}

	/**
	 * Parses the animation archive entry into animFrames and animSprites. Its layout: a 4-byte
	 * header with the version in byte 3, an optional flags byte, a 16-bit little-endian animation
	 * count and index words that are skipped; then, per animation, six descriptor bytes and one
	 * record per set bit of the direction mask. Game.state 3 selects the menu set.
	 */
	public static void loadAnimations()
	{
		String path;
		if(Game.state == 3)
			path = "/menuplayer.anim";
		else
			path = "/playergfx.anim";
		int frameCount = 0;
		int extraCount = 0;
		int pos = 0;
		Resources.getSize(path);
		int entry;
		// A missing entry leaves data null, so the header read throws to the caller, and initStage
		// then sets Game.errorFlag.
		byte[] data = (entry = Resources.findEntry(path)) == -1 ? null : Archive.readEntry(entry);
		pos += 4;
		int version = data[3] & 0xff;
		boolean singleByte = false;
		boolean hasExtra = true;
		boolean sharedCount = false;
		if(version >= 2)
		{
			pos++;
			int flags;
			// Flag bit 0 means one-byte frame numbers, bit 1 extra bytes per direction to skip,
			// and bit 2 one frame count per animation instead of per direction. Version 1 files
			// have no flags byte and use two-byte frames with extra data.
			if(((flags = data[4] & 0xff) & 1) != 0)
				singleByte = true;
			if((flags & 2) == 0)
				hasExtra = false;
			if((flags & 4) != 0)
				sharedCount = true;
		}
		int low = data[pos++] & 0xff;
		int animCount;
		animFrames = new byte[animCount = (data[pos++] & 0xff) << 8 | low][7];
		animSprites = new short[animCount][8][];
		// Skips 2 bytes, 2 per animation and 2 more; they are not read here.
		pos += 2;
		for(int i = 0; i < animCount; i++)
			pos += 2;
		pos += 2;
		int anim = 0;
		while(anim < animCount)
		{
			// Field 6 is not stored in the file; it is filled from the frame count.
			for(int field = 0; field < 7; field++)
			{
				if(field != 6)
					animFrames[anim][field] = data[pos++];
			}
			if(sharedCount)
			{
				int lo = data[pos++] & 0xff;
				frameCount = (data[pos++] & 0xff) << 8 | lo;
				animFrames[anim][6] = (byte) frameCount;
			}
			int dirIndex = 0;
			while(true)
			{
				int done = dirIndex;
				int mask = animFrames[anim][0] & 0xff;
				int dirs = 0;
				// Count the directions present in the mask
				while(mask != 0)
				{
					// mask & (mask − 1) clears the lowest set bit, so a mask of 0x15 takes three
					// passes and gives three direction records.
					mask &= mask - 1;
					dirs++;
				}
				if(done >= dirs)
				{
					anim++;
					break;
				}
				// Each record names its direction (0–7) and, unless counts are shared, its frame
				// count; only the first record's count is kept in field 6.
				int dir = data[pos++] & 0xff;
				if(!sharedCount)
				{
					int lo = data[pos++] & 0xff;
					frameCount = (data[pos++] & 0xff) << 8 | lo;
					if(dirIndex == 0)
						animFrames[anim][6] = (byte) frameCount;
				}
				if(hasExtra)
				{
					int lo = data[pos++] & 0xff;
					extraCount = (data[pos++] & 0xff) << 8 | lo;
				}
				animSprites[anim][dir] = new short[frameCount];
				for(int frame = 0; frame < frameCount; frame++)
				{
					int lo = data[pos++] & 0xff;
					int hi;
					if(singleByte)
						hi = 0;
					else
						hi = data[pos++] & 0xff;
					// Frame numbers are little-endian.
					animSprites[anim][dir][frame] = (short) (hi << 8 | lo);
				}
				if(hasExtra)
				{
					for(int i = 0; i < extraCount; i++)
						pos++;
				}
				dirIndex++;
			}
		}
		// Field 3, when positive, is turned into field 4 minus field 3.
		for(int i = 0; i < animCount; i++)
		{
			if(animFrames[i][3] > 0)
				animFrames[i][3] = (byte) (animFrames[i][4] - animFrames[i][3]);
		}
	}

	public static void unloadAnimations()
	{
		animFrames = null;
		animSprites = null;
	}

	/**
	 * Returns the sprite frame for the player's animation (field 63) and heading (field 22), with
	 * the frame index being tick field 62 divided by the frame time. The heading splits into 8
	 * sectors of 32 centred on multiples of 32: 250 gives direction 0 and 48 gives 2. An empty
	 * direction falls back to dir+1, dir−1, dir+2 and so on, and any exception, such as a frame
	 * past the end, returns the value found so far, −1 if none.
	 */
	private static int currentFrame(int[] player)
	{
		int anim = player[63];
		int dir = (player[22] + 16 & 0xff) >> 5;
		// A negative tick is reset to 0 first.
		if(player[62] < 0)
			player[62] = 0;
		int frame = player[62] / animFrameTime(player[63]);
		short sprite = -1;
		int spread = 0;
		// Fall back to the nearest direction that has frames
		do
		{
			try
			{
				if(animSprites[anim][dir + spread & 7] != null)
				{
					if(frame > animSprites[anim][dir + spread & 7].length)
					{
						new StringBuffer().append("ERROR   animation:").append(anim).append(" tried to use frame")
								.append(frame).append(" but only ").append(animSprites[anim][dir + spread & 7].length)
								.append(" frames exist").toString();
					}
					sprite = animSprites[anim][dir + spread & 7][frame];
				} else if(animSprites[anim][dir - spread & 7] != null)
				{
					sprite = animSprites[anim][dir - spread & 7][frame];
				} else
				{
					spread++;
				}
			}
			catch(Exception exception)
			{
				return sprite;
			}
		} while(sprite == -1);
		return sprite;
	}

	/**
	 * Adds one tick to field 62. Past the last frame, a looping animation (field 2 equal to 1)
	 * restarts at 0 and others hold on their last tick: with frame time 2 and 5 frames, tick 10
	 * becomes 0 or 9.
	 */
	public static void advanceAnim(int[] player)
	{
		int anim = player[63];
		if(++player[62] / animFrameTime(anim) >= animFrameCount(anim))
		{
			if(animFrames[anim][2] == 1)
			{
				player[62] = 0;
				return;
			}
			player[62] = animFrameCount(anim) * animFrameTime(anim) - 1;
		}
	}

	/**
	 * Ticks between animStart and animEnd at the current frame rate.
	 */
	public static int animActiveLength(int anim)
	{
		return animEnd(anim) - animStart(anim);
	}

	/**
	 * Stored timings are in 12 fps ticks; fps / 12 is integer division, so 24 fps doubles them and
	 * 12 fps keeps them.
	 */
	public static int animStart(int anim)
	{
		return animFrames[anim][3] * (Game.fps / 12);
	}

	public static int animFrameTime(int anim)
	{
		return animFrames[anim][5] * (Game.fps / 12);
	}

	public static int animFrameCount(int anim)
	{
		return animFrames[anim][6];
	}

	public static int animEnd(int anim)
	{
		return animFrames[anim][4] * (Game.fps / 12);
	}

	/**
	 * Builds a 93-byte, 31-colour palette: colour 0 zero, then three shades for each of colours
	 * 0–8 except six for colour 6, 30 colours in all. Channels go red, green, blue (shifts 16, 8,
	 * 0). Normal shades subtract 0, 40 and 60; colour 6 subtracts 25 per shade when the channel is
	 * above 80, 15 otherwise; colour 7 is a skin-tone index whose shades come from
	 * Constants.SKIN_TONES at index × 9.
	 */
	public static byte[] buildKitBytes(int[] colours)
	{
		int colour = 0;
		int pos = 3;
		byte[] palette = new byte[93];
		for(int part = 0; part < 9; part++)
		{
			int shades = 3;
			if(part == 6)
				shades = 6;
			for(int shade = 0; shade < shades; shade++)
			{
				for(int channel = 0; channel < 3; channel++)
				{
					int value;
					if(part != 7)
					{
						int base = colours[colour] >> (2 - channel << 3) & 0xff;
						if(part == 6)
						{
							if(base > 80)
								value = base - shade * 25;
							else
								value = base - shade * 15;
						} else
						{
							value = base - (50 - shade * 10) * shade;
						}
						if(value < 0)
							value = 0;
					} else
					{
						value = Constants.SKIN_TONES[colours[colour] * 9 + shade * 3 + channel] & 0xff;
					}
					if(pos < 93)
						palette[pos + channel] = (byte) value;
				}
				pos += 3;
			}
			colour++;
		}
		return palette;
	}

	/**
	 * Writes four shades of each of the four team colours (16 colours, with the same darkening as
	 * buildManagerPalette) into the PNG bytes at offset 41. By the PNG layout that is the start of
	 * PLTE data when that chunk directly follows the 8-byte signature and the 25-byte IHDR chunk.
	 * Chunk CRCs cover those bytes, and fixPaletteChecksum gets the same offset before decoding;
	 * the png array is changed in place.
	 */
	private static GameImage buildPitchImage(byte[] png, int length, int[] colours, boolean unused)
	{
		int colour = 0;
		int pos = 0;
		for(int part = 0; part < 4; part++)
		{
			for(int shade = 0; shade < 4; shade++)
			{
				for(int channel = 0; channel < 3; channel++)
				{
					int value;
					if((value = (colours[colour] >> (2 - channel << 3) & 0xff) - (45 - shade * 3) * shade * 1000 / 1200) < 0)
						value = 0;
					png[pos + 41 + channel] = (byte) value;
				}
				pos += 3;
			}
			colour++;
		}
		Sprite.fixPaletteChecksum(png, 41);
		return ImageFactory.decodeImage(png, 0, length);
	}

	/**
	 * Lets setBanner accept the same text again.
	 */
	public static void resetBannerKeys()
	{
		bannerKeyA = -1;
		bannerKeyB = -1;
	}

	/**
	 * Starts or updates the sliding banner; a repeat of the last text id and index is ignored.
	 * Only a hidden banner given state 0 starts sliding in from viewWidth + 24, 60 pixels above
	 * the bottom, showing icon 0 and flipping to endIcon. A positive textId loads and lays out the
	 * message, and bannerWait is refreshed on every call that is not a repeat.
	 */
	public static void setBanner(int state, int wait, int endIcon, int textId, int textIndex, int kind, int length)
	{
		if(bannerKeyA == textId && bannerKeyB == textIndex)
			return;
		bannerKeyA = textId;
		bannerKeyB = textIndex;
		if(bannerState == 5 && state == 0)
		{
			bannerState = state;
			bannerX = viewWidth + 24;
			bannerY = viewHeightFull - 48 - 12;
			bannerEnd = endIcon;
			bannerIcon = 0;
			bannerFade = 100;
			bannerDir = -1;
		}
		if(textId > 0)
		{
			int boxLength = length;
			bannerKind = kind;
			// Kind 0 uses a box length of 5, whatever length is passed.
			if(kind == 0)
				boxLength = 5;
			boxLen = boxLength;
			currentMessage = Menu.loadMessage(currentMessage, textId, textIndex);
			// loadedAnimIds is cleared so layoutMessage refills it for this text.
			for(int i = 0; i < 9; i++)
				loadedAnimIds[i] = 0;
			Menu.layoutMessage(loadedAnimIds, 2, 50, bannerY + 2, viewWidth - 48 - 4, 44, currentMessage, bannerKind, false, 2, 48, false);
		}
		bannerWait = wait;
	}

	public static void hideBanner()
	{
		bannerState = 5;
	}

	/**
	 * Turns the commentary banner on or off and picks its text. Type 10 or 11 becomes 12 or 13 for
	 * the match's only goal scored before minute 10 or after minute 80, or otherwise a type based
	 * on Match.goalType. Message arguments are filled for the chosen type, then bannerSprite and
	 * bannerFrame select a text id and a random index, which updateCamera passes on during its
	 * next tick. Match types 2 and 4 keep the banner off.
	 */
	public static void showBanners(boolean show, int type)
	{
		short homeGoals = Simulation.teamStats[0][6];
		short awayGoals = Simulation.teamStats[1][6];
		int goalDiff = 0;
		if(Match.matchType != 3)
			goalDiff = Simulation.teamStats[Match.userTeam()][6] - Simulation.teamStats[Match.opponentTeam()][6];
		int pointsDiff = 0;
		if(Menu.competitionType == 1)
			pointsDiff = Menu.teamPoints - Menu.rivalPoints;
		int first = -1;
		int range = -1;
		bannerTime = bannerTimeout;
		bannerType = type;
		boolean early = false;
		if(bannerType == 11 || bannerType == 10)
		{
			int minute = Match.periodStart[Match.period] + Match.minute;
			// With one goal in total at minute 85, a type-10 banner becomes 12; at minute 5 it
			// also sets early.
			if(homeGoals + awayGoals == 1 && (minute < 10 || minute > 80))
			{
				if(bannerType == 10)
					bannerType = 12;
				else
					bannerType = 13;
				if(minute < 10)
					early = true;
			} else if(Match.goalType > 0)
			{
				switch(Match.goalType)
				{
				case 1:
					bannerType = 19;
					break;

				case 2:
					bannerType = 20;
					break;

				case 3:
					bannerType = 18;
					break;

				case 4:
					bannerType = 23;
					break;

				case 5:
					bannerType = 21;
					break;

				case 6:
					bannerType = 28;
					break;

				case 7:
					bannerType = 24;
					break;

				case 8:
					bannerType = 22;
					break;

				case 9:
					bannerType = 26;
					break;

				case 10:
					bannerType = 27;
					break;

				default:
					break;
				}
				// goalType is consumed, so it does not carry over into the next banner.
				Match.goalType = 0;
			}
		}
		bannerSprite = -1;
		if(Match.matchType != 4 && Match.matchType != 2)
		{
			bannerOn = show;
			int kind = bannerType;
			switch(kind)
			{
			case 0:
				if(Menu.competitionType == 3)
				{
					Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.userTeam()]);
					Menu.messageArgs[0][3] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
					break;
				}
				if(Menu.competitionType == 1)
				{
					Tournament.recordResult(Menu.competitionStage, Menu.fixtureHome, Menu.fixtureAway, 0);
					Menu.messageArgs[0][1] = Menu.toText(Simulation.teamStats[Match.userTeam()][6] + "-" + Simulation.teamStats[Match.opponentTeam()][6]);
					Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.userTeam()]);
					Menu.messageArgs[0][3] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
					break;
				}
				Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				Menu.setMessageArg(0, 1, MathUtil.abs(pointsDiff));
				break;

			case 1:
				Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][1] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				Menu.messageArgs[0][2] = Menu.toText("" + Simulation.teamStats[Match.userTeam()][6]);
				Menu.messageArgs[0][3] = Menu.toText("" + Simulation.teamStats[Match.opponentTeam()][6]);
				break;

			case 2:
				Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][1] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				Menu.messageArgs[0][5] = Menu.toText("" + MathUtil.abs(goalDiff));
				break;

			case 3:
				if(Menu.competitionType == 3)
				{
					Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
					Menu.messageArgs[0][1] = Menu.toText(Simulation.teamStats[Match.userTeam()][6] + "-" + Simulation.teamStats[Match.opponentTeam()][6]);
					Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.userTeam()]);
					Menu.messageArgs[0][3] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
					break;
				}
				Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][1] = Menu.toText(Simulation.teamStats[Match.userTeam()][6] + "-" + Simulation.teamStats[Match.opponentTeam()][6]);
				Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][3] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				Menu.messageArgs[0][5] = Menu.toText("" + MathUtil.abs(goalDiff));
				break;

			case 5:
				Menu.messageArgs[0][0] = Menu.toText(Menu.playerName(Match.bookedPlayer));
				break;

			case 8:
				Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][1] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			{
				int[] scorer;
				// Types 11 and 13 name the nearest player; the others name the last scorer when
				// there is one.
				if((scorer = Simulation.lastScorer) == null || kind == 11 || kind == 13)
					scorer = Simulation.nearestPlayer();
				Menu.messageArgs[0][0] = Menu.toText(Menu.playerName(scorer));
				Menu.messageArgs[0][1] = Menu.toText(Simulation.teamStats[Match.userTeam()][6] + "-" + Simulation.teamStats[Match.opponentTeam()][6]);
				Menu.messageArgs[0][2] = Menu.toText(Menu.teamNames[Match.userTeam()]);
				Menu.messageArgs[0][3] = Menu.toText(Menu.teamNames[Match.opponentTeam()]);
				Menu.messageArgs[0][4] = Menu.toText("" + MathUtil.abs(goalDiff));
				break;
			}
			default:
				break;
			}
			// When switching off, no text is queued.
			if(!bannerOn)
			{
				bannerFrame = -1;
				return;
			}
			bannerFrame = -1;
			if(bannerType >= 0)
			{
				switch(bannerType)
				{
				case 0:
					bannerSprite = 664;
					switch(Menu.competitionType)
					{
					case 1:
						switch(Menu.competitionStage)
						{
						case 0:
							bannerSprite = 849;
							first = 0;
							range = 2;
							if(pointsDiff < -3)
							{
								first = 2;
								range = 1;
								break;
							}
							if(pointsDiff > 3)
							{
								first = 3;
								range = 1;
							}
							break;

						case 1:
							bannerSprite = 892;
							first = 0;
							range = 1;
							break;

						case 2:
							bannerSprite = 853;
							if(Tournament.isDecided())
							{
								first = 0;
								range = 2;
								break;
							}
							first = 2;
							range = 6;
							if(pointsDiff < -3)
							{
								first = 9;
								range = 1;
								break;
							}
							if(pointsDiff > 3)
							{
								first = 8;
								range = 1;
							}
							break;

						default:
							break;
						}
						break;

					case 2:
						first = 0;
						range = 2;
						break;

					case 3:
						bannerSprite = 853;
						switch(Menu.teamsRemaining)
						{
						case 2:
							first = 15;
							range = 3;
							break;

						case 4:
							first = 13;
							range = 2;
							break;

						case 8:
							first = 12;
							range = 1;
							break;

						case 16:
							first = 10;
							range = 2;
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
					// The index is first + (random low byte mod range): with first 2 and range 3,
					// a byte of 200 gives 2 + 2 = 4. When no case set them, first and range are
					// −1, x mod −1 is 0, and bannerFrame stays −1, so nothing is shown.
					bannerFrame = first + (MathUtil.random() & 0xff) % range;
					first = -1;
					break;

				case 1:
					bannerSprite = 677;
					range = 1;
					// Type 1 still draws a random number but uses index 0.
					MathUtil.random();
					bannerFrame = 0;
					first = -1;
					break;

				case 2:
					bannerSprite = 678;
					if(goalDiff <= -2)
					{
						first = 5;
						range = 4;
						break;
					}
					if(goalDiff == -1)
					{
						first = 0;
						range = 5;
						break;
					}
					if(goalDiff == 1)
					{
						first = 14;
						range = 6;
						break;
					}
					if(goalDiff >= 2)
					{
						first = 9;
						range = 5;
						break;
					}
					if(goalDiff == 0)
					{
						if(Simulation.teamStats[0][6] <= 1)
						{
							first = 20;
							range = 5;
						} else
						{
							first = 25;
							range = 4;
						}
					}
					break;

				case 3:
					if(Menu.competitionType == 3)
					{
						bannerSprite = 879;
						if(goalDiff < 0)
						{
							switch(Menu.teamsRemaining)
							{
							case 2:
								first = 11;
								range = 2;
								break;

							case 4:
							case 8:
							case 16:
								first = 7;
								range = 4;
								break;

							default:
								break;
							}
							break;
						}
						if(goalDiff > 0)
						{
							switch(Menu.teamsRemaining)
							{
							case 2:
								first = 5;
								range = 2;
								break;

							case 4:
								first = 4;
								range = 1;
								break;

							case 8:
								first = 2;
								range = 2;
								break;

							case 16:
								first = 0;
								range = 2;
								break;

							default:
								break;
							}
						}
						break;
					}
					if(Menu.competitionType == 1)
					{
						switch(Menu.competitionStage)
						{
						case 0:
						case 2:
							bannerSprite = 871;
							if(goalDiff < 0)
							{
								if(goalDiff < -2)
								{
									first = 7;
									range = 1;
									break;
								}
								first = 6;
								range = 1;
								break;
							}
							if(goalDiff == 0)
							{
								if(Simulation.teamStats[0][6] == 0)
								{
									first = 3;
									range = 2;
									break;
								}
								first = 5;
								range = 1;
								break;
							}
							if(goalDiff >= 2)
							{
								first = 0;
								range = 2;
								break;
							}
							first = 2;
							range = 1;
							break;

						case 1:
							if(goalDiff < 0)
								bannerSprite = 893;
							else if(goalDiff == 0)
								bannerSprite = 732;
							else if(Menu.leagueResult == 1)
								bannerSprite = 895;
							else
								bannerSprite = 894;
							first = 0;
							range = 1;
							break;

						default:
							break;
						}
						break;
					}
					bannerSprite = 709;
					if(goalDiff < -2)
					{
						first = 21;
						range = 2;
						break;
					}
					if(goalDiff == -2)
					{
						first = 20;
						range = 1;
						break;
					}
					if(goalDiff == -1)
					{
						first = 19;
						range = 1;
						break;
					}
					if(goalDiff == 1)
					{
						first = 0;
						range = 4;
						break;
					}
					if(goalDiff == 2)
					{
						first = 4;
						range = 3;
						break;
					}
					if(goalDiff > 2)
					{
						first = 7;
						range = 3;
						break;
					}
					if(goalDiff == 0)
					{
						if(Simulation.teamStats[0][6] == 0)
						{
							first = 10;
							range = 4;
						} else if(Simulation.teamStats[0][6] == 1)
						{
							first = 14;
							range = 3;
						} else
						{
							first = 17;
							range = 2;
						}
					}
					break;

				case 4:
					bannerSprite = 732;
					first = 0;
					range = 1;
					break;

				case 5:
					bannerSprite = 738;
					range = 2;
					bannerFrame = 0 + (MathUtil.random() & 0xff) % 2;
					first = -1;
					break;

				case 6:
					bannerSprite = 733;
					first = 0;
					range = 1;
					break;

				case 7:
					bannerSprite = 736;
					first = 0;
					range = 2;
					break;

				case 8:
					bannerSprite = 734;
					if(Simulation.teamStats[Match.userTeam()][15] < Simulation.teamStats[Match.opponentTeam()][15])
					{
						first = 1;
						range = 1;
						break;
					}
					first = 0;
					range = 1;
					break;

				case 10:
					bannerSprite = 792;
					if(goalDiff < -2)
					{
						managerAnim = 5;
						first = 20;
						range = 2;
						break;
					}
					if(goalDiff == -2)
					{
						managerAnim = 5;
						first = 20;
						range = 2;
						break;
					}
					if(goalDiff == -1)
					{
						managerAnim = 4;
						first = 10;
						range = 1;
						break;
					}
					if(goalDiff == 0)
					{
						managerAnim = 3;
						first = 0;
						range = 4;
						break;
					}
					if(goalDiff == 1)
					{
						managerAnim = 2;
						first = 6;
						range = 2;
						break;
					}
					if(goalDiff == 2)
					{
						managerAnim = 2;
						first = 15;
						range = 1;
						break;
					}
					if(goalDiff > 2)
					{
						managerAnim = 2;
						first = 17;
						range = 2;
					}
					break;

				case 11:
					bannerSprite = 792;
					if(goalDiff < -2)
					{
						managerAnim = 5;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff == -2)
					{
						managerAnim = 5;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff == -1)
					{
						managerAnim = 4;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff == 0)
					{
						managerAnim = 3;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff == 1)
					{
						managerAnim = 2;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff == 2)
					{
						managerAnim = 2;
						bannerSprite = 740;
						first = 50;
						range = 1;
						break;
					}
					if(goalDiff > 2)
					{
						managerAnim = 2;
						bannerSprite = 740;
						first = 50;
						range = 1;
					}
					break;

				case 12:
					bannerSprite = 815;
					managerAnim = 2;
					if(!early)
					{
						if(goalDiff < 0)
						{
							first = 5;
							range = 2;
							break;
						}
						if(goalDiff == 0)
						{
							first = 7;
							range = 2;
							break;
						}
						first = 3;
						range = 2;
						break;
					}
					first = 0;
					range = 1;
					break;

				case 13:
					bannerSprite = 815;
					managerAnim = 3;
					if(early)
					{
						first = 1;
						range = 2;
						break;
					}
					first = 9;
					range = 1;
					break;

				case 16:
					bannerSprite = 740;
					first = 8;
					range = 3;
					break;

				case 17:
					bannerSprite = 740;
					first = 20;
					range = 4;
					break;

				case 18:
					bannerSprite = 740;
					first = 12;
					range = 3;
					break;

				case 19:
					bannerSprite = 740;
					first = 41;
					range = 3;
					break;

				case 20:
					bannerSprite = 740;
					first = 44;
					range = 2;
					break;

				case 24:
					bannerSprite = 740;
					first = 32;
					range = 3;
					break;

				case 25:
					bannerSprite = 740;
					first = 46;
					range = 2;
					break;

				case 26:
					bannerSprite = 740;
					first = 35;
					range = 6;
					break;

				case 27:
					bannerSprite = 740;
					first = 0;
					range = 5;
					break;

				case 28:
					bannerSprite = 740;
					first = 15;
					range = 4;
					break;

				case 29:
					bannerSprite = 740;
					first = 11;
					range = 1;
					break;

				default:
					break;
				}
				// Cases that set first draw the index here; cases that set bannerFrame themselves
				// leave first at −1.
				if(first >= 0)
					bannerFrame = first + (MathUtil.random() & 0xff) % range;
			}
			return;
		}
		bannerOn = false;
	}

	/**
	 * Sets the manager animation for events 5–9, and for events 8 and 9 queues a banner with text
	 * 898 or 914 at eventIndex. Ball field 10 names the player: bit 0 is the team and the rest the
	 * slot, so 7 means team 1, slot 3. Event 9 waits 30 ticks instead of 120, halved at 12 fps.
	 */
	public static void showEventBanner(int event)
	{
		int index = -1;
		Menu.messageArgs[0][0] = Menu.toText(Menu.teamNames[Match.userTeam()]);
		int owner = Simulation.ball[10];
		int[] player = Simulation.players[owner & 1][owner >> 1];
		if(event != 5)
			Menu.messageArgs[0][1] = Menu.toText(Menu.playerName(player));
		int wait = 120;
		switch(event)
		{
		case 5:
			managerAnim = 2;
			break;

		case 6:
			managerAnim = 0;
			break;

		case 7:
			managerAnim = 1;
			break;

		case 8:
			managerAnim = 0;
			index = eventIndex;
			break;

		case 9:
			managerAnim = 2;
			index = eventIndex;
			wait = 30;
			break;

		default:
			break;
		}
		if(index >= 0)
		{
			if(event == 8)
				eventText = 898;
			else
				eventText = 914;
			eventTextIndex = index;
			if(Game.fps == 12)
				wait /= 2;
			setBanner(0, wait, 3, eventText, eventTextIndex, 1, 1);
		}
	}

	/**
	 * Paints depthOrder from the first slot to the last, so rows with greater depth are drawn
	 * later and on top. Kinds 0 and 13 are players, 2 the ball with its shadow and bounce spot,
	 * 8–11 nets, 14–17 corner flags and 19 the referee with his card; kinds 4–7 are not drawn but
	 * copied into markerPos for the pointer pass.
	 */
	private static void drawEntities(GameGraphics g, boolean preDraw)
	{
		// markerPos is cleared before the phase check, so markers survive only when the later of
		// render's two calls is the one that draws; render skips pointers in the other case.
		for(int i = 0; i < 8; i++)
			markerPos[i] = -999;
		if(entityPos == null)
			return;
		// Exactly one of render's two calls passes this check: the preDraw call in phase 1
		// subPhases 1 and 55, the other call otherwise.
		if(preDraw && (Match.phase == 1 && Match.subPhase != 1 && Match.subPhase != 55 || Match.phase != 1)
				|| !preDraw && Match.phase == 1 && (Match.subPhase == 1 || Match.subPhase == 55))
			return;
		for(int slot = 0; slot < depthSize; slot++)
		{
			byte row;
			if((row = depthOrder[slot]) >= 0)
			{
				if(entityDrawRows[row][0] != 0 && entityDrawRows[row][0] != 13)
				{
					if(entityDrawRows[row][0] == 2)
					{
						g.setClip(0, 0, 240, viewHeight);
						// The bounce spot shows only for a ball above height 192 that is not being
						// dribbled, outside phase 5, with a bounce point inside the pitch margins.
						if(!Simulation.isDribbling() && Match.phase != 5 && Simulation.ball[2] > 192 && Match.bounceX > -768 && Match.bounceX < 25390
								&& Match.bounceY > -768 && Match.bounceY < 32783)
						{
							projectPoint(Match.bounceX, Match.bounceY, 0);
							projected[0] -= cameraX;
							projected[1] -= cameraY;
							projected[0] -= bounceSpot.getWidth() >> 1;
							projected[1] -= bounceSpot.getHeight() >> 1;
							Sprite.drawImageRegion(g, bounceSpot, projected[0], projected[1], bounceSpot.getWidth(), bounceSpot.getHeight(), 0);
						}
						// Unless ball flag 0x2000 is set, a 3×2 shadow goes at the ground slot and
						// the 5×5 ball image at its raised position.
						if((Simulation.ball[6] & 0x2000) == 0)
						{
							g.setColor(2774289);
							g.fillArc(entityPos[entityDrawRows[row][3]][0] - 2, entityPos[entityDrawRows[row][3]][1] - 2, 3, 2, 0, 360);
							projectPoint(Simulation.ball[0], Simulation.ball[1], Simulation.ball[2]);
							projected[0] -= cameraX;
							projected[1] -= cameraY;
							projected[0] -= 2;
							projected[1] -= 2;
							Match.isBallDead();
							Sprite.drawImageRegion(g, sfBall, projected[0], projected[1], 5, 5, 0);
						}
					} else if(entityDrawRows[row][0] != 4 && entityDrawRows[row][0] != 5 && entityDrawRows[row][0] != 6 && entityDrawRows[row][0] != 7)
					{
						if(entityDrawRows[row][0] >= 8 && entityDrawRows[row][0] <= 11)
						{
							int net = entityDrawRows[row][0] - 8;
							g.setClip(0, 0, 240, 320);
							if(netSprite != null)
								netSprite.draw(g, netData[net << 1] - cameraX, netData[(net << 1) + 1] - cameraY, net, 0, 20, 0);
						} else if(entityDrawRows[row][0] >= 14 && entityDrawRows[row][0] <= 17)
						{
							int flag = entityDrawRows[row][0] - 14;
							g.setClip(0, 0, 240, viewHeight);
							cornerFlag.draw(g, targetTable[flag][0] - cameraX, targetTable[flag][1] - cameraY, flag, 0, 20, 0);
						} else if(entityDrawRows[row][0] != 18 && entityDrawRows[row][0] == 19)
						{
							int refX = entityPos[entityDrawRows[row][3]][0];
							int refY = entityPos[entityDrawRows[row][3]][1];
							// The referee frame is the current sequence entry; the card layer is
							// drawn 1 pixel left and 2 up, with palette pathPhase.
							int frame = cameraPath[pathIndex];
							int drawX = refX - (refereeSprite.getFrameWidth(0) >> 1);
							int drawY = refY - refereeSprite.getFrameHeight(0);
							refereeSprite.draw(g, drawX, drawY, frame, 0, 20, 0);
							drawX--;
							drawY -= 2;
							refCardSprite.draw(g, drawX, drawY, frame, pathPhase, 20, 0);
						}
					} else
					{
						// Kind k stores its position into markerPos pair k − 4.
						markerPos[entityDrawRows[row][0] - 4 << 1] = (short) entityPos[entityDrawRows[row][3]][0];
						markerPos[(entityDrawRows[row][0] - 4 << 1) + 1] = (short) entityPos[entityDrawRows[row][3]][1];
					}
				} else
				{
					int[] player;
					if(entityDrawRows[row][0] == 0)
						player = Simulation.players[entityDrawRows[row][1]][entityDrawRows[row][2]];
					else
						player = Simulation.extraPlayer;
					int frame = currentFrame(player);
					// Packs drawPlayer's flags: bits 9–10, 3–4, 1–2 and 0 come from player field
					// 53, bit 8 is the team (row field 1), and bits 6–7 are the kit from the
					// animation's field 1. For the extra player, bit 8 comes from his field 12.
					int flags = (player[53] >> 5 & 3) << 9 | (entityDrawRows[row][1] & 1) << 8 | (animFrames[player[63]][1] & 3) << 6
							| (player[53] >> 3 & 3) << 3 | (player[53] >> 1 & 3) << 1 | player[53] & 1;
					g.setClip(0, 0, 240, viewHeight);
					// Field 6 bit 0x100 adds the ball layer.
					boolean withBall = (player[6] & 0x100) != 0;
					drawPlayer(g, entityPos[entityDrawRows[row][3]][0], entityPos[entityDrawRows[row][3]][1], frame, flags, withBall);
				}
			}
		}
	}

	/**
	 * Queues a banner with end icon 3, waiting iconBannerX ticks.
	 */
	public static void showIconBanner(int textId, int textIndex)
	{
		setBanner(0, iconBannerX, 3, textId, textIndex, 1, 1);
	}

	/**
	 * Draws the animated dotted path of the user's pass or shot in the listed phases and
	 * subPhases: flat draws ground dots of size 5, otherwise raised dots of size 7. Any exception
	 * ends the drawing silently.
	 */
	private static void drawAimPath(GameGraphics g, boolean flat)
	{
		if((Match.phase == 9 || Match.phase == 8 || Match.phase == 6) && Match.attackingTeam == Match.userTeam()
				&& (Match.subPhase == 26 || Match.subPhase == 27 || Match.subPhase == 13 || Match.subPhase == 17))
		{
			try
			{
				if(Match.aimMode == 1)
				{
					int[] ball = Simulation.ball;
					int[] target = Match.targetPlayer();
					if(ball != null && target != null)
					{
						int angle = MathUtil.angle(ball, target);
						int distSq = MathUtil.distanceSquared(ball, target);
						int px = ball[0];
						int py = ball[1];
						int pz = 0;
						int step = 1;
						// Seeds the trajectory with the ball's first nine fields.
						for(int i = 0; i < 9; i++)
							arcPointA[i] = Simulation.ball[i];
						int dotSize;
						if(flat)
						{
							g.setColor(4233540);
							dotSize = 5;
						} else
						{
							g.setColor(24830);
							dotSize = 7;
						}
						g.setClip(0, 0, 240, 320);
						switch(Match.kickType)
						{
						case 0:
						case 1:
						case 2:
						{
							int dist;
							// At least 10 steps. Each dot lies between points i and i+1, arcStep
							// twelfths of the way along, so the dots creep forward each tick and
							// repeat every 13 ticks.
							int travel = Simulation.travelTime(dist = MathUtil.sqrt(distSq), 4);
							int steps = MathUtil.max(10, dist / travel);
							Simulation.prepareKick(ball, target, Match.kickType);
							Trajectory.compute(arcPointA, 0, steps, arcPointA[0], arcPointA[1], arcPointA[2], target[0], target[1], 486, Simulation.curveX, Simulation.curveY);
							for(int i = 1; i < steps - 1; i++)
							{
								Trajectory.pointAt(arcPointA, 0, i);
								Trajectory.pointAt(arcPointB, 0, i + 1);
								int dx = (arcPointB[0] - arcPointA[0]) / 12;
								int dy = (arcPointB[1] - arcPointA[1]) / 12;
								int dz = (arcPointB[2] - arcPointA[2]) / 12;
								int x = arcPointA[0] + dx * arcStep;
								int y = arcPointA[1] + dy * arcStep;
								int z = arcPointA[2] + dz * arcStep;
								if(flat)
									z = 0;
								projectPoint(x, y, z);
								g.fillArc(projected[0] - cameraX - 2, projected[1] - cameraY - 2, dotSize, dotSize, 0, 360);
							}
							break;
						}
						case 3:
							// Kick type 3 draws a straight line of dots every 640 units until past
							// the target distance. The first pass only takes the first step.
							do
							{
								if(flat)
									pz = 0;
								if(step > 1)
								{
									projectPoint(px, py, pz);
									g.fillArc(projected[0] - cameraX - 2, projected[1] - cameraY - 2, 7, 7, 0, 360);
								}
								step += 640;
								px = ball[0] + (MathUtil.cos(angle) * step >> 16);
								py = ball[1] + (MathUtil.sin(angle) * step >> 16);
								pz = 0;
							} while(MathUtil.distanceSquaredTo(ball, px, py) < distSq);
							return;

						default:
							break;
						}
						return;
					}
				} else if(Match.aimMode == 0)
				{
					int[] kicker = Match.kicker;
					int dist = MathUtil.distance(Match.aimTarget, Simulation.ball);
					// The same step rule, using the kicker's shot speed; this loop also includes
					// point steps − 1.
					int steps = MathUtil.max(10, dist / Simulation.shotSteps(kicker, dist, 70));
					Simulation.prepareShot(Simulation.ball, Match.aimTarget, Match.kickType);
					Trajectory.compute(arcPointA, 0, steps, Simulation.ball[0], Simulation.ball[1], Simulation.ball[2], Match.aimTarget[0], Match.aimTarget[1],
							Match.aimTarget[2], Simulation.curveX, Simulation.curveY);
					int dotSize;
					if(flat)
					{
						g.setColor(4233540);
						dotSize = 5;
					} else
					{
						g.setColor(24830);
						dotSize = 7;
					}
					for(int i = 1; i <= steps - 1; i++)
					{
						Trajectory.pointAt(arcPointA, 0, i);
						Trajectory.pointAt(arcPointB, 0, i + 1);
						int dx = (arcPointB[0] - arcPointA[0]) / 12;
						int dy = (arcPointB[1] - arcPointA[1]) / 12;
						int dz = (arcPointB[2] - arcPointA[2]) / 12;
						int x = arcPointA[0] + dx * arcStep;
						int y = arcPointA[1] + dy * arcStep;
						int z = arcPointA[2] + dz * arcStep;
						if(flat)
						{
							z = 0;
							dotSize = 5;
						}
						projectPoint(x, y, z);
						g.fillArc(projected[0] - cameraX - 2, projected[1] - cameraY - 2, dotSize, dotSize, 0, 360);
					}
				}
				return;
			}
			catch(Exception exception)
			{
				return;
			}
		}
	}

	/**
	 * Sets the fade direction and takes the first step of 16.
	 */
	public static void setFade(boolean out)
	{
		fadeOut = out;
		updateFade();
	}

	/**
	 * Moves fadeLevel by 16 toward 0 (out true) or toward 255, then updates fadeState. From 255 it
	 * takes 16 calls to reach 0: 239, 223, …, 15, then 0.
	 */
	private static void updateFade()
	{
		if(fadeOut)
			fadeLevel = MathUtil.max(fadeLevel -= 16, 0);
		else
			fadeLevel = MathUtil.min(fadeLevel += 16, 255);
		if(fadeLevel == 0)
		{
			fadeState = 2;
			return;
		}
		if(fadeLevel == 255)
		{
			fadeState = 1;
			return;
		}
		fadeState = 0;
	}

	/**
	 * Covers the screen with a 12×16 grid of black squares centred in 20-pixel cells, with side
	 * fadeLevel·20/255 in fixed point: level 128 gives 10-pixel squares and 255 fills the cells.
	 * top selects which of render's two calls draws: the under-HUD call in phases 7 and 16, the
	 * final call otherwise; nothing is drawn in phase 13 or while Game.state is 7.
	 */
	private static void drawFade(GameGraphics g, boolean top)
	{
		if((!top && (Match.phase == 16 || Match.phase == 7) || top && Match.phase != 16 && Match.phase != 7) && Match.phase != 13 && Game.state != 7)
		{
			if(fadeLevel == 0)
			{
				fadeState = 2;
				return;
			}
			int blockW = (fadeLevel << 8) / 255 * 20 >> 8;
			int blockH = (fadeLevel << 8) / 255 * 20 >> 8;
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			for(int y = 0; y < 320; y += 20)
			{
				for(int x = 0; x < 240; x += 20)
					g.fillRect(x + (20 - blockW >> 1), y + (20 - blockH >> 1), blockW, blockH);
			}
			if(fadeLevel == 255)
			{
				fadeState = 1;
				return;
			}
			fadeState = 0;
		}
	}

	/**
	 * Places the referee 1280 units back in x from the set-piece taker and restarts the frame
	 * sequence; the array is held by reference, and Match.setPieceTaker must be non-null.
	 */
	public static void startCameraPath(int[] path)
	{
		pathStartX = Match.setPieceTaker[0] - 1280;
		pathStartY = Match.setPieceTaker[1];
		pathLength = path.length;
		pathIndex = 0;
		pathTimer = pathInterval;
		finished = false;
		pathPhase = 0;
		cameraPath = path;
	}

	/**
	 * True once the camera has reached its target and holdTimer has run out.
	 */
	public static boolean isCameraSettled()
	{
		return isTargetReached() && holdTimer <= 0;
	}

	/**
	 * With skip false, frees the net sprite (keeping netData) and loads the trophy, winners board
	 * and podium that render draws in phase 19; with skip true it does nothing.
	 */
	public static void loadTrophy(boolean skip)
	{
		if(!skip)
		{
			if(!skip)
				releaseNet(true);
			trophySprite = Sprite.load("/trophy.spr");
			winnersSprite = Sprite.load("/winners_ad.png");
			podiumSprite = Sprite.load("/podium.png");
		}
	}
}
