package unnamed;

// Draws the match overlays: the control markers, the set-piece trajectory, the fade
// transitions, the referee with his cards and the penalty shootout sprites and crowd.
public class HudRenderer implements Tables
{
	public static int            cameraX2;
	public static int            cameraY;
	private static RasterImage   hudImage;
	private static byte[]        tileOffsets     = { 32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16 };
	private static RasterImage   panelImage;
	private static int[]         colorPair;
	private static int[]         cornerOrder     = { 0, 2, 1, 3 };
	private static RasterImage   frameImage;
	public static int            screenWidth;
	public static int            screenHeight;
	public static boolean        cameraActive;
	public static int[]          screenPos       = new int[2];
	private static Sprite        iconSprite;
	private static int[]         kitColors;
	private static TextRenderer  textRenderer;
	public static boolean        hudEnabled;
	private static Sprite        scoreSprite;
	public static boolean        showScore;
	private static boolean       scoreChanged;
	public static boolean        showClock;
	public static boolean        showRadar;
	public static boolean        showNames;
	public static boolean        showCards;
	public static boolean        showSubs;
	private static Sprite        clockSprite;
	private static boolean       crowdVisible;
	private static boolean       blinkOn;
	private static Sprite        radarSprite;
	private static int[]         legColors       = { 16766881, 9002575, 12884600, 10859450 };
	private static int[]         accentColors    = { 15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600 };
	public static int[][]        paletteIndices  = new int[3][5];
	public static boolean        setPieceActive;
	private static boolean       setPieceChanged;
	private static boolean       firstFrame      = true;
	private static Sprite        buttonSprite;
	private static Sprite        markerSprite;
	private static int           cursorY;
	private static int           cursorSpeed;
	public static int            labelX;
	private static boolean       fullScreenLimit;
	private static RasterImage   cardBase;
	private static RasterImage[] cardIcons       = new RasterImage[4];
	public static int            markerHalfSize  = 48;
	private static byte[]        adData;
	private static boolean       cardShown;
	public static Sprite         gridSprite;
	private static int[]         slotBuffer      = new int[9];
	private static int[]         trajectoryB     = new int[9];
	private static int           animFrame       = 0;
	private static int           fadeLevel2;
	// 2 when the screen is fully shown, 1 when it is fully covered, 0 while fading
	public static int            fadeState;
	private static boolean       fadeOut;
	private static int           refereeFrameA;
	private static int           refereeFrameB;
	public static int            refereeFrameDelay;
	private static int[]         colorTable;
	private static int           colorIndex;
	private static int           gapZ;
	private static int           gapY;
	private static Sprite        refereeSprite;
	private static Sprite        refereeCardSprite;
	private static int           anchorX;
	private static int           anchorY;
	public static boolean        goalVisible;
	private static Sprite        goalSpriteShootout;
	private static Sprite        ballSpriteShootout;
	private static Sprite        flameSprite;
	private static Sprite        crossbarSprite;
	private static Sprite        adBoards;
	private static Sprite        ballSprite;
	private static Sprite        aimSprite;
	private static Sprite        dugoutSprite;
	public static int            pitchScale;
	private static RasterImage   crowdImage;
	private static Canvas2       crowdGraphics;
	private static int           baselineY;
	private static Sprite        overlaySprite;

	// Draws the control markers and the power meter card over the pitch
	private static void drawControls( Canvas2 g )
	{
		g.setClip( 0, 0, 180, 320 );
		// Markers are hidden while any fade covers part of the screen; the touch tests below use
		// the same rule so nothing hidden can be pressed.
		if ( fadeState != 2 )
		{
			return;
		}
		if ( GameController.state != 7 && GameController.state != 10
				&& MatchController.phase != 7 && MatchController.phase != 19
				&& ( MatchController.gameMode != 5
						|| !MatchController.markerOverride
								&& ( MatchController.markerLock
										|| !isReady()
												&& ( MatchController.phase != 1
														|| MatchController.subState != 5 ) ) ) )
		{
			drawPlayerMarkers( g );
		}

		if ( GameController.state == 6
				&& ( ( MatchController.phase == 2 && MatchController.gameMode != 5 )
						|| ( MatchController.servingSide == MatchController.humanSide()
								&& ( ( MatchController.phase == 9 && ( MatchController.subState == 26 || MatchController.subState == 27 ) )
										|| ( MatchController.phase == 6 && MatchController.subState == 17 )
										|| ( MatchController.phase == 5 && MatchController.subState == 45 )
										|| ( MatchController.phase == 8 && MatchController.subState == 13 ) ) )
						|| ( MatchController.servingSide != MatchController.humanSide()
								&& MatchController.phase == 8 && MatchController.subState == 13 ) )
				&& ( MatchController.phase != 2 || MatchController.phase != 18 ) )
		{
			drawCardIcon( g, PowerMeterMode.originX, PowerMeterMode.originY );
		}
	}


	private static void drawCardIcon( Canvas2 g, final int x, final int y )
	{
		if ( PowerMeterMode.mode == 1
				|| PowerMeterMode.category == 2
				|| PowerMeterMode.category == 3 || PowerMeterMode.category == 6 )
		{
			g.drawImage( cardBase, x - markerHalfSize,
					y - markerHalfSize, 20 );
			if ( PowerMeterMode.mode == 1 )
			{
				cardShown = true;
			}
			else if ( PowerMeterMode.mode == 6 )
			{
				switch ( PowerMeterMode.subState )
				{
					case 1 :
						g.drawImage( cardIcons[0], x + adData[0] - markerHalfSize, y
								+ adData[1] - markerHalfSize, 20 );
						break;
					case 2 :
						g.drawImage( cardIcons[1], x + adData[2] - markerHalfSize, y
								+ adData[3] - markerHalfSize, 20 );
						break;
					case 4 :
						g.drawImage( cardIcons[2], x + adData[4] - markerHalfSize, y
								+ adData[5] - markerHalfSize, 20 );
						break;
					case 8 :
						g.drawImage( cardIcons[3], x + adData[6] - markerHalfSize, y
								+ adData[7] - markerHalfSize, 20 );
						break;
					default :
						break;
				}
			}
		}
	}


	private static void drawPlayerMarkers( Canvas2 g )
	{
		if ( PowerMeterMode.getPrimaryAction() != -1
				&& MatchController.gameMode != 3 && MatchController.difficulty != 4 )
		{
			// Each action owns three frames in the marker sheet, and the status value picks one of
			// them as an offset from action * 3.
			markerSprite.draw( g, getMarkerLeftOffset(), getMarkerTopY(),
					PowerMeterMode.getPrimaryAction() * 3
							+ PowerMeterMode.getMode2Status(), 0, 20, 0 );
		}
		if ( PowerMeterMode.getSecondaryAction() != -1
				&& ( MatchController.gameMode != 3 || PowerMeterMode
						.getSecondaryAction() != 3 )
				&& ( MatchController.gameMode != 3
						|| MatchController.phase == 8 ) )
		{
			markerSprite.draw( g, getMarkerYPosition(), getMarkerBottomY(),
					PowerMeterMode.getSecondaryAction() * 3
							+ PowerMeterMode.getMode3Status(), 0, 20, 0 );
		}

		if ( PowerMeterMode.getTertiaryAction() != -1 )
		{
			markerSprite.draw( g, getMarkerRightX(), getMarkerTopLimit(),
					PowerMeterMode.getTertiaryAction() * 3
							+ PowerMeterMode.getMode4Status(), 0, 20, 0 );
		}

		if ( MatchController.phase != 15
				&& MatchController.phase != 7
				&& MatchController.phase != 16 )
		{
			markerSprite.draw( g, getMarkerLeftX(), getMarkerBottomLimit(),
					PowerMeterMode.getQuaternaryAction() * 3
							+ PowerMeterMode.getMode5Status(), 0, 20, 0 );
		}
		if ( PowerMeterMode.category == 4 )
		{
			markerSprite.draw( g, getLeftHalfX() + 10, getLeftHalfY() + 10,
					PowerMeterMode.getActionCode9() * 3
							+ PowerMeterMode.getMode9Status(), 0, 20, 0 );
			markerSprite.draw( g, getCenterX() + 10, getBottomY() + 10,
					PowerMeterMode.getActionCode7() * 3
							+ PowerMeterMode.getMode7Status(), 0, 20, 0 );
			markerSprite.draw( g, getRightCenterX() + 10, getRightBottomY() + 10,
					PowerMeterMode.getActionCode8() * 3
							+ PowerMeterMode.getMode8Status(), 0, 20, 0 );
		}
	}


	private static int getMarkerLeftOffset()
	{
		return 10;
	}


	private static int getMarkerBottomLimit()
	{
		if ( MatchController.phase != 15
				&& MatchController.phase != 7
				&& MatchController.phase != 16 )
		{
			if ( MatchController.gameMode != 3
					&& MatchController.difficulty != 4 )
			{
				return labelX;
			}
			return screenHeight
					- markerSprite.getFrameHeight( 18 ) - 10 - 36 - 10;
		}
		// An off-screen value of -100 keeps the fourth marker's hit box out of reach in phases
		// where it is not drawn.
		return -100;
	}


	public static boolean isTouchingMarkerA( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerLeftOffset();
		int j = getMarkerTopY();
		return PowerMeterMode.getPrimaryAction() != -1
				&& Trig.contains( px, py, i, j, cursorY, cursorY );
	}


	private static int getMarkerYPosition()
	{
		return screenWidth
				- markerSprite
						.getFrameWidth( PowerMeterMode.getSecondaryAction() * 3 ) - 10;
	}


	private static int getMarkerTopLimit()
	{
		return labelX;
	}


	public static boolean isTouchingMarkerB( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerYPosition();
		int j = getMarkerBottomY();
		return PowerMeterMode.getSecondaryAction() != -1
				&& Trig.contains( px, py, i, j, cursorY, cursorY );
	}


	private static int getMarkerRightX()
	{
		return screenWidth
				- markerSprite
						.getFrameWidth( PowerMeterMode.getTertiaryAction() * 3 ) - 10;
	}


	private static int getMarkerBottomY()
	{
		return screenHeight
				- markerSprite
						.getFrameHeight( PowerMeterMode.getSecondaryAction() * 3 ) - 10 - 36 - 10;
	}


	public static boolean isTouchingMarkerC( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerRightX();
		int j = getMarkerTopLimit();
		return PowerMeterMode.getTertiaryAction() != -1
				&& Trig.contains( px, py, i, j, cursorSpeed, cursorSpeed );
	}


	private static int getMarkerLeftX()
	{
		return 10;
	}


	private static int getMarkerTopY()
	{
		return screenHeight
				- markerSprite
						.getFrameHeight( PowerMeterMode.getPrimaryAction() * 3 ) - 10 - 36 - 10;
	}


	public static boolean isTouchingMarkerD( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getMarkerLeftX();
		int j = getMarkerBottomLimit();
		return PowerMeterMode.getQuaternaryAction() != -1
				&& Trig.contains( px, py, i, j, cursorSpeed, cursorSpeed );
	}


	private static int getCenterX()
	{
		return ( screenWidth - cursorY ) / 2;
	}


	private static int getBottomY()
	{
		return getScreenCenterY() - cursorY;
	}


	public static boolean isTouchingCenterMarker( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getCenterX();
		int j = getBottomY();
		return PowerMeterMode.getActionCode7() != -1
				&& Trig.contains( px, py, i, j, cursorY, cursorY );
	}


	private static int getRightCenterX()
	{
		return ( screenWidth + cursorY ) / 2;
	}


	private static int getRightBottomY()
	{
		return getBottomY();
	}


	public static boolean isTouchingRightMarker( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getRightCenterX();
		int j = getRightBottomY();
		return PowerMeterMode.getActionCode8() != -1
				&& Trig.contains( px, py, i, j, cursorY, cursorY );
	}


	private static int getLeftHalfX()
	{
		return ( screenWidth - cursorY * 3 ) / 2;
	}


	private static int getLeftHalfY()
	{
		return getBottomY();
	}


	public static boolean isTouchingLeftHalf( int px, int py )
	{
		if ( fadeState != 2 )
		{
			return false;
		}
		int i = getLeftHalfX();
		int j = getLeftHalfY();
		return PowerMeterMode.getActionCode9() != -1
				&& Trig.contains( px, py, i, j, cursorY, cursorY );
	}


	public static final void clampBallPosition( final int px, final int py )
	{
		if ( MatchController.gameMode != 5
				&& MatchController.phase != 3
				&& MatchController.phase != 9
				&& MatchController.phase != 5
				&& MatchController.phase != 6
				&& MatchController.phase != 8 )
		{
			// The range 68 .. screenWidth-68 keeps a 58-pixel card plus a 10-pixel margin on
			// screen on both sides.
			PowerMeterMode.originX = Trig.clamp( px, 68,
					screenWidth - 10 - 58 );
			PowerMeterMode.originY = Trig.clamp( py, labelX + 58,
					getMarkerLimitY() );
			// The top edge is taken before the bottom clamp below, so the overlap test uses the
			// position from the first clamp.
			int i = PowerMeterMode.originY - 58;
			if ( PowerMeterMode.originY + 58 > screenHeight )
			{
				PowerMeterMode.originY = screenHeight - 58;
			}
			// This runs after the bottom-edge clamp and wins over it, keeping the card below the
			// fourth marker even if it then reaches past the screen bottom.
			if ( i < getMarkerBottomLimit() + cursorY )
			{
				PowerMeterMode.originY = getMarkerBottomLimit() + cursorY + 58;
			}
		}
	}


	public static int getMarkerLimitY()
	{
		if ( fullScreenLimit )
		{
			// With fullScreenLimit set the card may go down to 4 pixels above the screen bottom
			// instead of stopping above the fourth marker.
			return screenHeight - 58 - 4;
		}
		return getMarkerBottomLimit() - 58;
	}


	public static void loadSetPiece()
	{
		gridSprite = Sprite.load( "/setpiece.spr" );
	}


	public static void unloadSetPiece()
	{
		gridSprite = null;
	}


	public static void advanceAnimation()
	{
		MatchController.moveCursor();
		// animFrame runs 0..12 and, combined with the /12 steps below, slides each dot from one
		// sample towards the next, so the dotted line appears to move.
		animFrame++;
		if ( animFrame > 12 )
		{
			animFrame = 0;
		}
	}


	public static void drawTrajectory( Canvas2 g, boolean idk )
	{
		if ( ( MatchController.phase == 9 || MatchController.phase == 8 || MatchController.phase == 6 )
				&& MatchController.servingSide == MatchController.humanSide()
				&& ( MatchController.subState == 26
						|| MatchController.subState == 27
						|| MatchController.subState == 13
						|| MatchController.subState == 17 ) )
		{
			try
			{
				int i = 0;
				if ( MatchController.kickMode == 1 )
				{
					int ai[] = Battlefield.ballPosition;
					int ai2[] = MatchController.getAimTarget();
					if ( ai != null && ai2 != null )
					{
						int k = Trig.angle( ai, ai2 );
						int l = Trig.distanceSquared( ai, ai2 );
						int i2 = Integer.MIN_VALUE;
						int j2 = Integer.MIN_VALUE;
						int k2 = Integer.MIN_VALUE;
						int l2 = 1;
						int l1 = 0;
						// The whole nine-slot ball state is copied because Trajectories.compute
						// fills slotBuffer starting from its first three slots.
						for ( int j3 = 0; j3 < 9; j3++ )
						{
							slotBuffer[j3] = Battlefield.ballPosition[j3];
						}
						if ( idk )
						{
							g.setColor( 0x409944 );
							i = 5;
						}
						else
						{
							g.setColor( 0x60fe );
							i = 7;
						}
						g.setClip( 0, 0, 180, 320 );
						switch ( MatchController.aimMode )
						{
							case 0 :
							case 1 :
							case 2 :
							{
								int i1 = Trig.sqrt( l );
								// At least 10 samples are used, so short passes still show a line
								// of dots.
								int i4 = Trig.max( 10, i1 / Battlefield.stepLength( i1, 4 ) );
								Battlefield.setupPass( ai, ai2, MatchController.aimMode );
								Battlefield.setupPassCurve( ai, ai2, MatchController.aimMode );
								Trajectories.compute( slotBuffer, 0, i4, slotBuffer[0], slotBuffer[1],
										slotBuffer[2], ai2[0], ai2[1], 486, Battlefield.curveX, Battlefield.curveY );
								int k3 = MatchController.isTargetValid( MatchController.getAimTarget() ) ? 0 : 2;
								for ( int j4 = 1; j4 < i4 - 1; j4++ )
								{
									Trajectories.sample( slotBuffer, 0, j4 );
									Trajectories.sample( trajectoryB, 0, j4 + 1 );
									// A twelfth of the gap to the next sample, times animFrame,
									// places the dot between sample j4 and j4+1.
									int k1 = ( trajectoryB[0] - slotBuffer[0] )
											/ 12;
									int j1 = ( trajectoryB[1] - slotBuffer[1] )
											/ 12;
									int i5 = ( trajectoryB[2] - slotBuffer[2] )
											/ 12;
									int l4 = slotBuffer[0] + k1 * animFrame;
									int k4 = slotBuffer[1] + j1 * animFrame;
									int j5 = slotBuffer[2] + i5 * animFrame;
									int l5 = k3;
									if ( idk )
									{
										// With idk set the dots are flattened to the ground and
										// use frame 3, as a shadow of the path.
										j5 = 0;
										l5 = 3;
									}
									setBallPosition( l4, k4, j5 );
									gridSprite.draw( g, HudRenderer.screenPos[0] - HudRenderer.cameraX2, HudRenderer.screenPos[1] - HudRenderer.cameraY, l5, 0, 3, 0 );
								}
								break;
							}
							case 3 :
								// Dots are laid along the aim angle every 640 units in 16.16
								// fixed-point sin/cos until the squared distance reaches that of
								// the target; the first pass draws at MIN_VALUE coordinates before
								// any step is made.
								do
								{
									if ( idk )
									{
										k2 = 0;
									}
									setBallPosition( i2, j2, k2 );
									gridSprite.draw( g, HudRenderer.screenPos[0] - HudRenderer.cameraX2, HudRenderer.screenPos[1] - HudRenderer.cameraY, 0, 0, 3, 0 );
									l2 += 640;
									i2 = ai[0]
											+ ( Trig.sin( k ) * l2 >> 16 );
									j2 = ai[1]
											+ ( Trig.cos( k ) * l2 >> 16 );
									k2 = 0;
								} while ( Trig.distanceSquaredTo( ai, i2, j2 ) < l );
								break;
							default :
								break;
						}
					}
				}
				else if ( MatchController.kickMode == 0 )
				{
					int ai1[] = MatchController.kickerPosition;
					int i2 = Trig.distance(
							MatchController.targetPosition, Battlefield.ballPosition );
					int t = Battlefield.countSteps( ai1, i2, 0, false, 70 );
					int j2 = Trig.max(
							10, i2 / t );
					Battlefield.setupShot( Battlefield.ballPosition, MatchController.targetPosition, MatchController.aimMode );
					Trajectories.compute( slotBuffer, 0, j2, Battlefield.ballPosition[0],
							Battlefield.ballPosition[1], Battlefield.ballPosition[2], MatchController.targetPosition[0],
							MatchController.targetPosition[1], MatchController.targetPosition[2], Battlefield.curveX, Battlefield.curveY );
					int k2 = 1;
					if ( idk )
					{
						g.setColor( 0x409944 );
						i = 5;
					}
					else
					{
						g.setColor( 0x60fe );
						i = 7;
					}
					for ( int l2 = 1; l2 <= j2 - 1; l2++ )
					{
						Trajectories.sample( slotBuffer, 0, l2 );
						Trajectories.sample( trajectoryB, 0, l2 + 1 );
						int l3 = ( trajectoryB[0] - slotBuffer[0] ) / 12;
						int j3 = ( trajectoryB[1] - slotBuffer[1] ) / 12;
						int i5 = ( trajectoryB[2] - slotBuffer[2] ) / 12;
						int k1 = slotBuffer[0] + l3 * animFrame;
						int k4 = slotBuffer[1] + j3 * animFrame;
						int j5 = slotBuffer[2] + i5 * animFrame;
						int l5 = k2;
						if ( idk )
						{
							j5 = 0;
							i = 5;
							l5 = 3;
						}
						setBallPosition( k1, k4, j5 );
						int j4, l4;
						if ( MatchController.isShootout()
								&& MatchController.isFixedCamera() )
						{
							j4 = HudRenderer.screenPos[0];
							l4 = HudRenderer.screenPos[1];
						}
						else
						{
							j4 = HudRenderer.screenPos[0] - HudRenderer.cameraX2;
							l4 = HudRenderer.screenPos[1] - HudRenderer.cameraY;
						}
						gridSprite.draw( g, j4, l4, l5, 0, 3, 0 );
					}
				}
			}
			catch ( Exception _ex )
			{}
		}
	}


	public static void drawExtras( Canvas2 g )
	{
	}


	private static void setFadeLevel( boolean full )
	{
		if ( full )
		{
			fadeLevel2 = 0x00FF;
		}
		else
		{
			fadeLevel2 = 0;
		}
	}


	private static void resetFade()
	{
		setFadeLevel( true );
		setFadeOut( true );
	}


	private static void onFadeHook()
	{
	}


	public static void setFadeOut( boolean fadeInOut )
	{
		fadeOut = fadeInOut;
		updateFade();
	}


	private static void updateFade()
	{
		if ( fadeOut )
		{
			// Steps of 16 take 16 calls to go from 255 down to 0, because the clamp stops at 0;
			// the upward clamp to 255 keeps the full-cover test reachable, since 16 steps would
			// otherwise land on 256.
			fadeLevel2 -= 0x0010;
			fadeLevel2 = Trig.max( fadeLevel2, 0 );
		}
		else
		{
			fadeLevel2 += 0x0010;
			fadeLevel2 = Trig.min( fadeLevel2, 0x00FF );
		}
		// Level 0 means nothing covers the screen, so 2 is the only state in which the markers are
		// drawn and can be touched.
		if ( fadeLevel2 == 0 )
		{
			fadeState = 2;
			return;
		}
		if ( fadeLevel2 == 0x00FF )
		{
			fadeState = 1;
		}
		else
		{
			fadeState = 0;
		}
	}


	private static void drawFadeIfNeeded( Canvas2 g, boolean idk )
	{
		if ( ( !idk && ( MatchController.phase == 16 || MatchController.phase == 7 )
				|| idk && MatchController.phase != 16 && MatchController.phase != 7 )
				&& MatchController.phase != 13
				&& GameController.state != 7 )
		{
			drawFadeTiles( g );
		}
	}


	// Covers the screen with black squares whose size follows the fade level
	private static void drawFadeTiles( Canvas2 g )
	{
		if ( fadeLevel2 == 0 )
		{
			fadeState = 2;
			return;
		}
		// The fade level 0..255 is scaled to a square side of 0..20 pixels in 8.8 fixed point; at
		// 128 the side is (128<<8)/255 = 128, times 20 is 2560, shifted down gives 10.
		int i = ( fadeLevel2 << 8 ) / 0x00FF * 20 >> 8;
		int j = ( fadeLevel2 << 8 ) / 0x00FF * 20 >> 8;
		g.setClip( 0, 0, 180, 320 );
		g.setColor( 0 );
		for ( int k = 0; k < 320; k += 20 )
		{
			for ( int l = 0; l < 180; l += 20 )
			{
				// Each square is centred in its 20x20 cell, so the screen is fully black only when
				// the level reaches 255 and the side reaches 20.
				g.fillRect( l + ( ( 20 - i ) >> 1 ), k + ( ( 20 - j ) >> 1 ), i, j );
			}
		}

		if ( fadeLevel2 == 0x00FF )
		{
			fadeState = 1;
		}
		else
		{
			fadeState = 0;
		}
	}


	private static void loadRefereeSprites()
	{
		byte abyte0[] = Resources.loadBytes( "/refereepal.bin" );
		refereeSprite = Sprite
				.loadWithData( "/referee.spr", abyte0, 8, ( abyte0[4] & 0xff | ( abyte0[5] & 0xff ) << 8 ) / 3, 1, true );
		abyte0 = Resources
				.loadBytes( "/ref_cardpal.bin" );
		refereeCardSprite = Sprite.loadWithData(
				"/ref_card.spr", abyte0, 8,
				( abyte0[4] & 0xff | ( abyte0[5] & 0xff ) << 8 ) / 3, 2, true );
		abyte0 = null;
	}


	private static void unloadRefereeSprites()
	{
		refereeSprite = null;
		refereeCardSprite = null;
	}


	public static void startRefereeSequence( int framea, int frameb, int frames[] )
	{
		// The referee is anchored 1280 units left of the incident position.
		anchorX = MatchController.incidentPosition[0] - 1280;
		anchorY = MatchController.incidentPosition[1];
		gapZ = frames.length;
		colorIndex = 0;
		gapY = refereeFrameDelay;
		goalVisible = false;
		refereeFrameA = framea;
		refereeFrameB = frameb;
		colorTable = frames;
	}


	private static void advanceRefereeFrame()
	{
		// gapY counts frames down from refereeFrameDelay; each time it hits zero the sequence
		// moves to its next entry.
		if ( !goalVisible && --gapY == 0 )
		{
			gapY = refereeFrameDelay;
			// On reaching the end the index steps back to the last entry and goalVisible stops
			// further advancing.
			if ( ++colorIndex == gapZ )
			{
				goalVisible = true;
				colorIndex--;
			}
			// An entry of -1 switches the card frame to 1 and is skipped over.
			if ( colorTable[colorIndex] == -1 )
			{
				colorIndex++;
				refereeFrameB = 1;
			}
		}
	}


	private static void drawRefereeCards( Canvas2 g, final int x, final int y, final int clut )
	{
		int i = x - ( refereeSprite.getFrameWidth( 0 ) >> 1 );
		int j = y - refereeSprite.getFrameHeight( 0 );
		refereeSprite.draw( g, i, j, clut, refereeFrameA, 20, 0 );
		// The card sprite is drawn one pixel left and two up from the referee's top-left corner.
		i--;
		j -= 2;
		refereeCardSprite.draw( g, i, j, clut, refereeFrameB, 20, 0 );
	}


	private static void loadShootoutSprites()
	{
		if ( MatchController.isShootout() )
		{
			ballSpriteShootout = Sprite.load( "/shootout_ball.spr" );
			goalSpriteShootout = Sprite
					.load( "/shootout_goal.spr" );
			adBoards = Sprite.load( "/shootout_adboards.spr" );
			ballSprite = Sprite.load( "/shootout_lines.spr" );
			aimSprite = Sprite
					.load( "/shootout_gk_shadow.spr" );
			dugoutSprite = Sprite
					.load( "/shootout_player_shadow.spr" );

			kitColors = Sprite.loadPixels( "/shadow.png", true );
			buildCrowd();
		}
	}


	private static void unloadShootoutSprites()
	{
		if ( MatchController.isShootout() )
		{
			ballSpriteShootout = null;
			goalSpriteShootout = null;
			adBoards = null;
			ballSprite = null;
			aimSprite = null;
			dugoutSprite = null;
			crowdImage = null;
			if ( !Assets.retainKits )
			{
				crossbarSprite = null;
				flameSprite = null;
			}
			kitColors = null;
			// After the off-screen image is dropped, crowd drawing is pointed back at the screen
			// graphics.
			crowdGraphics = (Canvas2) MatchController.screenGraphics;
		}
	}


	// Renders the crowd tiles once into an off-screen 320x80 image
	private static void buildCrowd()
	{
		if ( MatchController.isShootout() )
		{
			// baselineY -1 marks the crowd as not yet placed.
			baselineY = -1;
			crowdImage = Log.createImage( 320, 80 );
			crowdGraphics = crowdImage.getGraphics();
			RasterImage ig = createImage(
					Resources.loadBytes( "/shootout_crowd.png" ),
					Resources.loadHeader( "/shootout_crowd.png" ),
					colorPair, true );
			short sdata[] = Resources.loadShorts(
					"/shootout_crowd.chr", false );
			int i = 0;
			int j = 0;
			// 100 tiles of 16x16 fill 20 columns by 5 rows, which is exactly the 320x80 image.
			for ( int k = 0; k < 100; k++ )
			{
				int l = sdata[k] & 0xffff;
				// top two bits select the tile transform, the rest the tile index
				int i1 = ( ( l & 0xc000 ) >> 14 );
				// Shifting the index left by 4 makes the upper bits the source row and the low
				// byte the source column, both in pixels.
				int j1 = ( l & 0x3fff ) << 4;
				// cornerOrder maps the two transform bits to the transform value passed to
				// drawRegion.
				int k1 = cornerOrder[i1];
				crowdGraphics.setClip( i, j, 16, 16 );
				crowdGraphics.drawRegion( ig, ( j1 & 0xff00 ) >> 4, j1 & 0xff, 16, 16, k1, i,
						j, Sprite.identity( 20 ) );
				i += 16;
				if ( i >= 320 )
				{
					i = 0;
					j += 16;
				}
			}

			ig = null;
			sdata = null;
		}
	}


	public static void loadPlayerSprites( int ai, int ai1[], int ai2[] )
	{
		if ( MatchController.isShootout() )
		{
			// Bits of entry 53 are split into kit fields; only the leg field (bits 1-2) and the
			// accent switch (bit 0) pick colours here.
			int i = ai1[53] >> 9 & 3;
			int j = ai1[53] >> 8 & 1;
			int k = ai1[53] >> 6 & 3;
			int l = ai1[53] >> 5 & 1;
			int i1 = ai1[53] >> 3 & 3;
			int j1 = ai1[53] >> 1 & 3;
			int k1 = ai1[53] & 1;
			int ai3[] = new int[9];
			ai3[7] = 0;
			ai3[0] = paletteIndices[ai][0];
			ai3[1] = paletteIndices[ai][1];
			ai3[2] = paletteIndices[ai][2];
			ai3[3] = paletteIndices[ai][3];
			ai3[4] = paletteIndices[ai][4];
			ai3[5] = legColors[j1];
			ai3[6] = legColors[j1];
			if ( k1 == 1 )
			{
				// With bit 0 set the accent slot repeats the leg colour; otherwise it takes one of
				// seven accent colours by bits 3-4.
				ai3[8] = legColors[j1];
			}
			else
			{
				ai3[8] = accentColors[i1];
			}
			byte abyte0[] = expandPalette( ai3 );
			// The old sprite is released before loading so both copies are not held at once.
			flameSprite = null;
			flameSprite = Sprite.loadWithData(
					"/shootout_player.spr", abyte0, 0, 31, 1, false );
			pitchScale = 0;
			i = ai2[53] >> 9 & 3;
			j = ai2[53] >> 8 & 1;
			k = ai2[53] >> 6 & 3;
			int l1 = ai2[53] >> 5 & 1;
			int i2 = ai2[53] >> 3 & 3;
			int j2 = ai2[53] >> 1 & 3;
			int k2 = ai2[53] & 1;
			ai3[7] = 0;
			// The goalkeeper's first six slots all take the fourth leg colour, whatever his team's
			// palette is.
			ai3[0] = legColors[3];
			ai3[1] = legColors[3];
			ai3[2] = legColors[3];
			ai3[3] = legColors[3];
			ai3[4] = legColors[3];
			ai3[5] = legColors[3];
			ai3[6] = legColors[j2];
			if ( k2 == 1 )
			{
				ai3[8] = legColors[j2];
			}
			else
			{
				ai3[8] = accentColors[i2];
			}
			abyte0 = expandPalette( ai3 );
			crossbarSprite = null;
			crossbarSprite = Sprite.loadWithData(
					"/shootout_goalkeeper.spr", abyte0, 0, 31,
					1, false );

			ai3 = null;
			abyte0 = null;
		}
	}


}
