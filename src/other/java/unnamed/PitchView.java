/*
 * Keeps the match screen's view state in static fields and turns world positions into a sorted,
 * culled list of things to draw each tick. loadStage fills sprites, palettes, animation tables and
 * fixed goal points over several numbered calls. updateFrame then spins the ball, picks and eases
 * the camera, projects every entity and sorts the visible ones into scanline slots. renderScene
 * draws the pitch, those slots and the overlays. projectPoint writes into the shared screenPoint
 * array, so each caller reads it before projecting again. Stages 0, 3 and 4 must have run before
 * the first updateFrame.
 */
package unnamed;

final class PitchView {
    /**
     * Height of the pitch clip window, set to 260 by loadStage. Visibility tests, arc culling and
     * most setClip calls use it instead of screenHeight.
     */
    private static int clipHeight;
    /**
     * Counts renderScene calls. updateFrame tests it for event 1024 (first frame and after 22
     * frames), and convertCoordinates blinks highlighted pointers on its odd values.
     */
    private static int frameCounter;
    public static boolean ready;
    /**
     * Top-left of the view in projected screen space. Every entity, line and arc is drawn at its
     * projected position minus these values.
     */
    public static int cameraX, cameraY;
    /**
     * Reused by renderScene to hold the ball's image frame, 0 to 3, taken from bits 2 and 3 of the
     * ball's spin counter.
     */
    private static int playerFrame;
    /**
     * Strip of 5x5 ball cells stacked vertically, loaded in stage 2 and read cell by cell in
     * renderScene.
     */
    private static GameImage ballImage;
    // Ball position of the previous frame
    private static int lastX, lastY;
    // Pitch lines as [x, y] pairs
    private static int[] pitchLinesA; // Main pitch lines
    /**
     * Each line array holds x,y pairs in projected pitch space, bound from Assets by bindArrays
     * and drawn by drawPolyline.
     */
    private static int[] goalLinesA, goalLinesB; // Goal lines
    private static int[] boxLinesA, boxLinesB; // Box lines
    private static int[] centreLines; // Centre lines
    /**
     * Width,height pairs for ten shapes: renderScene draws the first seven as arcs and fills the
     * last three as rectangles.
     */
    private static int[] arcSizes;
    /**
     * Centre x,y pairs for the same ten shapes; the top-left used for drawing is the centre minus
     * half the size.
     */
    private static int[] arcCentres;
    /**
     * Start angle and arc angle pairs for the seven arcs only.
     */
    private static int[] arcAngles;
    public static int zoomScale;
    /**
     * Set to 240 and 260 in loadStage; camera centring, pointer clamping and message placement are
     * derived from them.
     */
    public static int viewWidth, screenHeight;
    /**
     * Screen positions, before the camera offset, of the four world corners (0,0), (0,32015),
     * (16942,0) and (16942,32015), computed once in stage 4 because projectPoint depends only on
     * constants.
     */
    private static int[][] goalPoints;
    /**
     * World points on the two end lines (y 0 and 32015), each 1024 either side of x 8471, half of
     * the 16942 width. updateFrame projects them into net slots 49 to 52 for culling and ordering.
     */
    private static int[][] cornerPoints = {
        {7447, 0},
        {9495, 0},
        {7447, 32015},
        {9495, 32015}
    };
    /**
     * Four net frames, one per net slot; netWidth and netHeight come from frame 0 and serve as the
     * culling margin for all four.
     */
    private static Sprite netSprite;
    private static int netWidth, netHeight;
    /**
     * Bound from Assets.netPositions: x,y pairs where renderScene places net frame j, so nets are
     * drawn there, not at their projected slot.
     */
    private static int[] playerPositions;
    // Projected positions of all drawable entities
    private static int[][] drawPositions;
    // Visible entities: kind, team, player, entity index
    private static int[][] drawOrder;
    /**
     * Number of valid rows in drawOrder this frame. Column 0 of a row is the kind: 0 player, 2
     * ball shadow, 3 ball, 4 to 6 pointers, 7 to 10 nets, 12 referee, 13 to 16 goal points; column
     * 3 is the drawPositions slot.
     */
    private static int drawCount;
    /**
     * One byte per two screen rows, plus spare slots below the screen; each holds a drawOrder row
     * index or -1. renderScene walks it from index 0 upward, so higher entities are drawn first
     * and lower ones overlap them.
     */
    private static byte[] scanlineSlots;
    /**
     * For screenHeight 260: (261 & ~1) = 260, plus 40 gives 300, halved gives 150 slots.
     */
    private static int slotCount;
    /**
     * Per-slot depth: the projected y, adjusted by the same height term projectPoint uses, or by
     * fixed offsets for ball and nets.
     */
    private static int[] entityDepth;

    /**
     * Casts the shared Assets objects to int arrays. Must run before renderScene, whose line and
     * arc drawing reads every field set here.
     */
    public static void bindArrays() {
        playerPositions = (int[]) Assets.netPositions;
        pitchLinesA = (int[]) Assets.pitchLines;
        goalLinesA = (int[]) Assets.goalLinesA;
        goalLinesB = (int[]) Assets.goalLinesB;
        boxLinesA = (int[]) Assets.boxLinesA;
        boxLinesB = (int[]) Assets.boxLinesB;
        centreLines = (int[]) Assets.centreLines;
        arcSizes = (int[]) Assets.arcSizes;
        arcCentres = (int[]) Assets.arcCentres;
        arcAngles = (int[]) Assets.arcAngles;
    }

    /**
     * Performs one numbered setup stage per call and runs loadSprites with the same number first.
     * Stage 0 builds palettes, player and leg sprites, frame lookups and the per-frame arrays.
     * Stage 2 loads net and ball art, stage 3 the animation tables, and stage 4 the goal points.
     * Stage 6 sets look-ahead distances and places the camera at once. Other numbers only run
     * loadSprites. Any exception ends the scene through GameController.sceneFinished rather than
     * propagating.
     */
    public static void loadStage(int stage) {
        try {
            viewWidth = 240;
            screenHeight = 260;
            clipHeight = 260;
            ready = true;
            loadSprites(stage);
            switch (stage) {
                case 0: {
                    // Packed 0xRRGGBB kit colours: index 0 and 3 of A and index 1 of B feed later
                    // palette slots.
                    kitColoursA = new int[]{0xffd7a1, 0x895e4f, 0xc49a78, 0xa5b3ba};
                    kitColoursB = new int[]{0xeedd66, 0x775441, 0x222222, 0xc17b28};
                    // Indexed [sprite group][body layer]; groups 0, 1 and 2 use the default,
                    // outfield and goalkeeper sprite sets, each drawn as four layers.
                    playerSprites = new Sprite[3][4];
                    legSprites = new Sprite[2];
                    // Ten colour slots passed to buildKitBytes, which reads slot q for each
                    // palette section q.
                    int[] pal = new int[10];
                    pal[7] = 0;
                    pal[8] = 0x394c43;
                    pal[0] = kitDeltas[1][0];
                    pal[1] = kitDeltas[1][1];
                    pal[2] = kitDeltas[1][2];
                    pal[3] = kitDeltas[1][3];
                    pal[4] = kitDeltas[1][4];
                    String basePath = "/fifa09_xlarge_";
                    // Four 93-byte palette blocks end to end, at offsets 0, 93, 186 and 279,
                    // matching the 93-byte output of buildKitBytes.
                    byte[] tinyPal = new byte[372];
                    pal[0] = kitDeltas[0][0];
                    pal[1] = kitDeltas[0][1];
                    pal[2] = kitDeltas[0][2];
                    pal[3] = kitDeltas[0][3];
                    pal[4] = kitDeltas[0][4];
                    byte[] palHomeDelta = buildKitBytes(pal);
                    pal[0] = kitDeltas[1][0];
                    pal[1] = kitDeltas[1][1];
                    pal[2] = kitDeltas[1][2];
                    pal[3] = kitDeltas[1][3];
                    pal[4] = kitDeltas[1][4];
                    byte[] palAwayDelta = buildKitBytes(pal);
                    // From here slots 0 to 4 stay at kitColoursA[3] for the rest of stage 0, so
                    // every later palette starts from the keeper palette.
                    pal[0] = kitColoursA[3];
                    pal[1] = kitColoursA[3];
                    pal[2] = kitColoursA[3];
                    pal[3] = kitColoursA[3];
                    pal[4] = kitColoursA[3];
                    byte[] palGkDelta = buildKitBytes(pal);
                    // Blocks 0, 1 and 2 now hold the row-0, row-1 and keeper palettes; sprites
                    // loaded from tinyPal pick among them.
                    System.arraycopy(palHomeDelta, 0, tinyPal, 0, 93);
                    System.arraycopy(palAwayDelta, 0, tinyPal, 93, 93);
                    System.arraycopy(palGkDelta, 0, tinyPal, 186, 93);
                    playerSprites[2][0] = Sprite.loadPaletted(basePath + "goalkeeper_pg00.spr", palGkDelta, 0, 31, 1, false);
                    playerSprites[1][0] = Sprite.loadPaletted(basePath + "outfield_pg00.spr", tinyPal, 0, 31, 2, false);
                    playerSprites[0][0] = Sprite.loadPaletted(basePath + "default_group_pg00.spr", tinyPal, 0, 31, 3, false);
                    legSprites[0] = Sprite.loadPaletted("/legs.spr", tinyPal, 0, 31, 3, false);
                    // Layer 1 changes only slot 5. Block 0 gets kitColoursA[0] there and block 3
                    // gets kitColoursA[3], while blocks 1 and 2 keep their earlier contents.
                    pal[5] = kitColoursA[0];
                    byte[] gkSkinDelta = buildKitBytes(pal);
                    pal[5] = kitColoursA[3];
                    byte[] gkSkinDelta2 = buildKitBytes(pal);
                    System.arraycopy(gkSkinDelta2, 0, tinyPal, 279, 93);
                    System.arraycopy(gkSkinDelta, 0, tinyPal, 0, 93);
                    playerSprites[2][1] = Sprite.loadPaletted(basePath + "goalkeeper_pg01.spr", gkSkinDelta2, 0, 31, 1, false);
                    playerSprites[1][1] = Sprite.loadPaletted(basePath + "outfield_pg01.spr", tinyPal, 0, 31, 1, false);
                    playerSprites[0][1] = Sprite.loadPaletted(basePath + "default_group_pg01.spr", tinyPal, 0, 31, 4, false);
                    // Layer 2 overwrites only block 0, now with slot 6 (the six-shade section)
                    // set; slot 5 still holds kitColoursA[3] from the previous step.
                    pal[6] = kitColoursA[0];
                    byte[] headDelta = buildKitBytes(pal);
                    System.arraycopy(headDelta, 0, tinyPal, 0, 93);
                    playerSprites[2][2] = Sprite.loadPaletted(basePath + "goalkeeper_pg02.spr", tinyPal, 0, 31, 1, false);
                    playerSprites[1][2] = Sprite.loadPaletted(basePath + "outfield_pg02.spr", tinyPal, 0, 31, 1, false);
                    playerSprites[0][2] = Sprite.loadPaletted(basePath + "default_group_pg02.spr", tinyPal, 0, 31, 1, false);
                    legSprites[1] = Sprite.loadPaletted("/legskin.spr", tinyPal, 0, 31, 1, false);
                    // Layer 3 again overwrites block 0, adding kitColoursB[1] in slot 9 on top of
                    // the slots set for earlier layers.
                    pal[9] = kitColoursB[1];
                    byte[] gkDelta = buildKitBytes(pal);
                    System.arraycopy(gkDelta, 0, tinyPal, 0, 93);
                    playerSprites[2][3] = Sprite.loadPaletted(basePath + "goalkeeper_pg03.spr", tinyPal, 0, 31, 1, false);
                    playerSprites[1][3] = Sprite.loadPaletted(basePath + "outfield_pg03.spr", tinyPal, 0, 31, 1, false);
                    playerSprites[0][3] = Sprite.loadPaletted(basePath + "default_group_pg03.spr", tinyPal, 0, 31, 1, false);
                    // Per sprite group, maps a body frame to a leg frame. renderScene treats an
                    // entry equal to the table's length as having no leg frame.
                    frameCounts = new short[3][];
                    frameCounts[2] = ResourceLoader.loadShorts(basePath + "goalkeeper_lookup");
                    frameCounts[1] = ResourceLoader.loadShorts(basePath + "outfield_lookup");
                    frameCounts[0] = ResourceLoader.loadShorts(basePath + "default_group_lookup");
                    // The keeper's first frame size serves as the culling margin for every player
                    // and the referee in updateFrame.
                    spriteWidth = playerSprites[2][0].getFrameWidth(0);
                    spriteHeight = playerSprites[2][0].getFrameHeight(0);
                    System.gc();
                    // 58 entries cover every draw slot, from players at 0 to 21 up to goal points
                    // at 54 to 57.
                    drawPositions = new int[58][2];
                    drawOrder = new int[58][4];
                    // Rounds the height up to even, adds 40 rows, and halves to one slot per two
                    // rows. The extra 20 slots take the pointer markers, placed at screenHeight+37
                    // to +39.
                    slotCount = (((screenHeight + 1) & 0xfffffffe) + 40) >> 1;
                    scanlineSlots = new byte[slotCount];
                    entityDepth = new int[58];
                    break;
                }
                case 2:
                    // The net sprite must exist before updateFrame's culling reads netWidth and
                    // netHeight.
                    netWidth = (netSprite = Sprite.load("/net.spr")).getFrameWidth(0);
                    netHeight = netSprite.getFrameHeight(0);
                    System.gc();
                    ballImage = ResourceLoader.loadImage("/ball.png");
                    // Indexed like the first dimension of playerSprites; renderScene draws the
                    // ball with the carrier's body frame from the matching set.
                    ballSprites = new Sprite[3];
                    ballSprites[2] = Sprite.load("/ball_goalkeeper.spr");
                    ballSprites[0] = Sprite.load("/ball_common.spr");
                    ballSprites[1] = Sprite.load("/ball_outfield.spr");
                    break;
                case 3:
                    loadAnimation();
                    break;
                case 4:
                    // Locate and add goal points
                    goalPoints = new int[4][2];
                    // Corner 1
                    projectPoint(0, 0, 0);
                    // Each corner is copied out right away because the next projectPoint call
                    // overwrites screenPoint.
                    goalPoints[0][0] = screenPoint[0];
                    goalPoints[0][1] = screenPoint[1];
                    // Corner 2
                    projectPoint(0, 32015, 0);
                    goalPoints[1][0] = screenPoint[0];
                    goalPoints[1][1] = screenPoint[1];
                    // Corner 3
                    projectPoint(16942, 0, 0);
                    goalPoints[2][0] = screenPoint[0];
                    goalPoints[2][1] = screenPoint[1];
                    // Corner 4
                    projectPoint(16942, 32015, 0);
                    goalPoints[3][0] = screenPoint[0];
                    goalPoints[3][1] = screenPoint[1];
                    break;
                case 6:
                    // With viewWidth 240 these give 80, 24 and 40 pixel horizontal shifts, applied
                    // by updateCamera when it looks ahead of the ball carrier.
                    lookAheadFar = viewWidth / 3;
                    lookAheadNear = viewWidth / 10;
                    lookAheadSmall = viewWidth / 6;
                    ready = true;
                    // Mode 5 has no case in updateFrame's mode switch, so the target set here
                    // holds until an event picks another mode.
                    cameraMode = 5;
                    // -176 + 130 = -46; targetPosY 32015 is the far end line.
                    targetPosX = -176 + (screenHeight >> 1);
                    targetPosY = 32015;
                    // Makes the next updateFrame accept the computed camera without easing, then
                    // clears the request.
                    snapCamera = true;
                    snapToPitch = false;
                    updateCamera();
                    break;
                default:
                    break;
            }
            // Runs after every stage, including ones that loaded nothing.
            System.gc();
        } catch (Exception e) {
            // Loading errors, such as a missing resource reaching loadAnimation, end up here, and
            // the stage is left partly filled.
            GameController.sceneFinished = 1;
        }
    }

    /**
     * Drops the references that stages 0 and 2 loaded, plus the draw arrays and text buffers, then
     * asks for collection. Animation tables, goal points and kit colours are kept. updateFrame and
     * renderScene need stage 0 and 2 data loaded again before use. A failure sets sceneFinished,
     * like loadStage.
     */
    public static void releaseResources() {
        try {
            playerSprites = null;
            legSprites = null;
            drawPositions = null;
            drawOrder = null;
            scanlineSlots = null;
            entityDepth = null;
            skillBarSprite = null;
            microGameImage = null;
            pointersSprite = null;
            markerCoords = null;
            ballTouchFlags = null;
            clockText = null;
            scoreText = null;
            cardSprite = null;
            ballImage = null;
            ballSprites = null;
            netSprite = null;
            System.gc();
        } catch (Exception e) {
            GameController.sceneFinished = 1;
        }
    }

    /**
     * Advances the view by one tick. Order matters: ball spin, then event to camera mode, then
     * mode to target, target clamping and updateCamera. Easing follows, then projection of all 58
     * slots, camera offset, culling into drawOrder, sorting into scanlineSlots, and finally the
     * message timer and transition phase. It needs stage 0 arrays, stage 3 animation data (through
     * advanceFrame) and stage 4 goal points.
     */
    public static void updateFrame() {
        long ballX, ballY;
        int screenX;
        int terrainRotationOffset, poseOffset;
        // Spin the ball according to its movement since the last frame
        ballX = (lastX - MatchState.ball[0]) << 8;
        ballY = (lastY - MatchState.ball[1]) << 8;
        // Masking with 0xe0 keeps bits 5 to 7, so poseOffset is always 0 to 7: the angle rounded
        // to the nearest 32-unit sector. Example: angle 100 gives 116 & 0xe0 = 96, which gives
        // sector 3.
        poseOffset = MathUtil.angle((int) ballX >> 8, (int) ballY >> 8);
        poseOffset = ((poseOffset + 16) & 0xe0) >> 5;
        // Equals the movement divided by 16 (<<8 then >>12), so a 40-unit move gives 2 steps of
        // spin and anything under 16 units gives 0.
        terrainRotationOffset = (int) ballX >> 12;
        screenX = (int) ballY >> 12;
        // Rotate ball
        if (poseOffset > 3) {
            if (terrainRotationOffset != 0) {
                MatchState.ball[13] += terrainRotationOffset;
                MatchState.ball[13] &= 15;
            } else {
                MatchState.ball[13] += screenX;
                MatchState.ball[13] &= 15;
                MatchState.ball[13] += 16;
            }
        } else {
            if (terrainRotationOffset != 0) {
                MatchState.ball[13] -= terrainRotationOffset;
                MatchState.ball[13] &= 15;
            } else {
                MatchState.ball[13] -= screenX;
                MatchState.ball[13] &= 15;
                MatchState.ball[13] += 16;
            }
        }
        // Both start at 0, so the first tick measures movement from the origin.
        lastX = MatchState.ball[0];
        lastY = MatchState.ball[1];
        // Per-tick camera flags reset before the event switch. cameraRange 7 becomes 112 pixels
        // per tick after the easing shift unless lockAim is set.
        useTargetY = false;
        useTargetX = false;
        cameraRange = 7;
        lockAim = false;
        // Choose the camera mode for the current match event
        switch (ActivePlayer.event) {
            case 1:
                switch (ActivePlayer.eventDetail) {
                    case 1:
                        // On entering mode 2 the focus becomes the first player of team 0.
                        if (cameraMode != 2) {
                            cameraMode = 2;
                            focusPoint = MatchState.players[0][0];
                            snapToPitch = false;
                        }
                        break;
                    case 2:
                        // 8471 is half the 16942 pitch width and 8003 a quarter of the 32015
                        // length.
                        if (ActivePlayer.period == 0) {
                            cameraMode = 3;
                            targetPosX = 8471;
                            targetPosY = 8003;
                        } else {
                            cameraMode = 0;
                        }
                        break;
                    case 4:
                    case 8:
                        cameraMode = 0;
                        break;
                    // Entering mode 8 takes the goal-kick player as focus; mode 8 later shifts the
                    // target 768 units across from that player.
                    case 512: // Goal kick
                        if (cameraMode != 8) {
                            cameraMode = 8;
                            focusPoint = MatchState.players[ActivePlayer.goalKickTeam][ActivePlayer.goalKickPlayer];
                            snapToPitch = false;
                        }
                        break;
                    case 16777216:
                    case 33554432:
                        // Also re-enters when the focus array differs from the current set-piece
                        // actor, so a new taker snaps the camera to them.
                        if (cameraMode != 2 || focusPoint != MatchState.actors[MatchState.setPieceActorIndex]) {
                            cameraMode = 2;
                            focusPoint = MatchState.actors[MatchState.setPieceActorIndex];
                            snapCamera = true;
                            snapToPitch = false;
                        }
                        break;
                    case 67108864:
                        if (cameraMode != 0) {
                            cameraMode = 0;
                            snapCamera = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Match modes 5 and 2 force the overhead view clamped to the pitch.
                if (ActivePlayer.matchMode == 5 || ActivePlayer.matchMode == 2) {
                    cameraMode = 0;
                    snapToPitch = true;
                } else if ((MatchState.ball[10] & 0x2000) != 0 && (MatchState.ball[10] & 0x10000) == 0) {
                    // Long passes and crosses
                    if (MatchState.passTarget[1] > 8003 && MatchState.passTarget[1] < 24009) {
                        // Overhead camera when in the midfield
                        cameraMode = 0;
                    } else if (MatchState.ball[3] >= 128) {
                        // Use the receiver as the focus
                        cameraMode = 2;
                        // When the pass target is outside the middle band and ball[3] is below
                        // 128, neither branch runs and cameraMode keeps its previous value.
                        focusPoint = MatchState.passTarget;
                    }
                } else if (ActivePlayer.throughPassReceiver != null && (MatchState.ball[10] & 0x20) != 0 && (MatchState.ball[10] & 0x400) == 0) {
                    // Through passes
                    if (MatchState.ball[3] >= 128) {
                        // Use the receiver as the focus
                        cameraMode = 2;
                        focusPoint = ActivePlayer.throughPassReceiver;
                    }
                } else {
                    // Loose or carried ball: mode 1 follows the carrier or the ball.
                    cameraMode = 1;
                    snapToPitch = true;
                }
                break;
            case 16:
            case 2048:
            case 4096:
                // Same bit-2 test of the viewing team's stats that gates pointers; for other teams
                // the mode is left as it was.
                if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                    cameraMode = 2;
                    focusPoint = ActivePlayer.actionPlayer;
                }
                break;
            case 32:
            case 8192:
                if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                    // While aiming a cross the camera moves to the cross target, but only when one
                    // exists; otherwise the mode is unchanged.
                    if (ActivePlayer.isCrossAiming()) {
                        if (ActivePlayer.crossTarget != null) {
                            cameraMode = 6;
                        }
                    } else {
                        cameraMode = 2;
                        focusPoint = ActivePlayer.receiver;
                    }
                }
                break;
            case 64:
                // Only these two detail values change the camera during event 64; other details
                // keep the previous mode.
                if (ActivePlayer.eventDetail == 524288) {
                    if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                        cameraMode = 2;
                        focusPoint = ActivePlayer.actionPlayer;
                    }
                } else if (ActivePlayer.eventDetail == 262144) {
                    if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                        cameraMode = 2;
                        focusPoint = ActivePlayer.receiver;
                    }
                }
                break;
            case 128:
                // Entered once per event. sideChoice -1 means no end picked yet. The target is
                // applied directly, with targetPosY as the horizontal centre and targetPosX as the
                // vertical one, and with lockAim set the pan speed stays at 12 pixels per tick.
                if (cameraMode != 7) {
                    sideChoice = -1;
                    targetPosX = -176;
                    targetPosY = viewWidth;
                    useTargetY = true;
                    useTargetX = true;
                    snapToPitch = false;
                    cameraRange = 12;
                    lockAim = true;
                    cameraMode = 7;
                }
                break;
            case 1024:
                if (frameCounter == 1) { // Run only once.
                    cameraMode = 3;
                    snapCamera = true;
                    // 8471 and 16007 are half the pitch width and half its length, the centre spot
                    // in world units.
                    targetPosX = 8471;
                    targetPosY = 16007;
                } else if (frameCounter > 22) {
                    if ((ActivePlayer.eventDetail & 0x6000) != 0) {
                        if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                            // Field 22 of the action player equal to 12 selects the cross-target
                            // view instead of the penalty taker.
                            if (ActivePlayer.actionPlayer[22] == 12) {
                                if (ActivePlayer.crossTarget != null) {
                                    cameraMode = 6;
                                }
                            } else {
                                if (ActivePlayer.penaltyCount == 0) {
                                    if (ActivePlayer.crossTarget != null) {
                                        cameraMode = 2;
                                        focusPoint = ActivePlayer.penaltyTaker;
                                    }
                                }
                            }
                        }
                    } else {
                        cameraMode = 0;
                    }
                }
                break;
            default: // Stay at overhead view.
                cameraMode = 0;
        }

        // Perform any camera movements
        switch (cameraMode) {
            // The target updates only while the ball is within 768 units beyond either end line
            // (-768 to 32783); outside that band the last target is kept.
            case 0: // Overhead view
                if (MatchState.ball[1] > -768 && MatchState.ball[1] < 32783) {
                    targetPosX = MatchState.ball[0];
                    targetPosY = MatchState.ball[1];
                }
                break;
            case 1: // Follow the ball carrier or the ball
                // Priority: the controlled player when it carries the ball, then any carrier while
                // ball flag 0x80 is set, then the ball itself inside the same band as mode 0.
                if ((MatchState.ball[10] & 0x80) != 0 && MatchState.ballCarrier != null && MatchState.controlledPlayer != null && MatchState.ballCarrier == MatchState.controlledPlayer) {
                    targetPosX = MatchState.controlledPlayer[0];
                    targetPosY = MatchState.controlledPlayer[1];
                } else if (MatchState.ballCarrier != null && (MatchState.ball[10] & 0x80) != 0) {
                    targetPosX = MatchState.ballCarrier[0];
                    targetPosY = MatchState.ballCarrier[1];
                } else if (MatchState.ball[1] > -768 && MatchState.ball[1] < 32783) {
                    targetPosX = MatchState.ball[0];
                    targetPosY = MatchState.ball[1];
                }
                break;
            case 2: // Focus on the focus point
                // focusPoint must be non-null here; every branch that selects mode 2 assigns it.
                targetPosX = focusPoint[0];
                targetPosY = focusPoint[1];
                useTargetY = false;
                useTargetX = false;
                break;
            case 6: // Focus on the cross target
                // Only event branches that checked crossTarget for null select mode 6.
                targetPosX = ActivePlayer.crossTarget[0];
                targetPosY = ActivePlayer.crossTarget[1];
                useTargetY = false;
                useTargetX = false;
                break;
            case 7:
                // 130 rows below -176; the vertical centre is applied directly because useTargetY
                // is set.
                targetPosX = -176 + (screenHeight >> 1);
                useTargetY = true;
                lockAim = true;
                if (sideChoice >= 0) {
                    // Once a side is chosen the pan slows to 4 pixels per tick; before that the
                    // target stays on the far end line.
                    cameraRange = 4;
                } else {
                    targetPosY = 32015;
                }
                // Recomputes, as updateCamera would, where the camera centre lands for this
                // target, to test whether the camera has arrived.
                projectPoint(targetPosX, targetPosY, 0);
                int bx = 0;
                int by = 0;
                if (!useTargetY) {
                    // bx is the vertical camera goal and by the horizontal one, the reverse of
                    // their letters.
                    bx = screenPoint[1] - (screenHeight >> 1);
                } else {
                    bx = targetPosX - (screenHeight >> 1);
                }
                if (!useTargetX) {
                    by = screenPoint[0] - (viewWidth >> 1);
                } else {
                    by = targetPosY - (viewWidth >> 1);
                }
                // Arrival means both camera axes are within 5 pixels of the goal.
                boolean cameraReached = cameraX >= by - 5 && cameraX <= by + 5 && cameraY >= bx - 5 && cameraY <= bx + 5;
                if (cameraReached) {
                    // 744 is half of 1488, the horizontal limit updateCamera clamps against. Left
                    // of it the target moves to the far end line (sideChoice 1), right of it to y
                    // 0 (sideChoice 0), and the pan slows to 3 pixels per tick.
                    if (cameraX < 744 && sideChoice != 1) {
                        sideChoice = 1;
                        targetPosY = 32015;
                    }
                    if (cameraX > 744 && sideChoice != 0) {
                        sideChoice = 0;
                        targetPosY = 0;
                    }
                    targetPosX = -176;
                    useTargetY = true;
                    cameraRange = 3;
                }
                break;
            case 8: // Goal kick
                // 768 world units across from the goal-kick taker.
                targetPosX = focusPoint[0] - 768;
                targetPosY = focusPoint[1];
                useTargetY = false;
                useTargetX = false;
                break;
            default:
                break;
        }
        // Keeps the target at x 2560 or more and within the 0 to 32015 length; the cap at 15662
        // below applies in every mode.
        if (snapToPitch) {
            if (targetPosX < 2560) {
                targetPosX = 2560;
            }
            if (targetPosY < 0) {
                targetPosY = 0;
            }
            if (targetPosY > 32015) {
                targetPosY = 32015;
            }
        }
        if (targetPosX > 15662) {
            targetPosX = 15662;
        }
        // Writes the unsmoothed camera position; the block below moves from the previous position
        // toward it.
        updateCamera();

        // Shifted by 8 to keep fractional precision through the divide. Example: a 60-pixel gap
        // gives 15360 / 6 = 2560, which is 10 pixels this tick.
        int dxCam = (cameraX - prevCameraX) << 8;
        int dyCam = (cameraY - prevCameraY) << 8;
        // If necessary, pan the camera
        if (!snapCamera) {
            int easeX, easeY, panDivisor;
            // Ball flag combinations for fast play pan faster, closing a quarter of the gap per
            // tick instead of a sixth.
            if (((MatchState.ball[10] & 0x20) != 0 && (MatchState.ball[10] & 0x400) == 0) || ((MatchState.ball[10] & 0x40) != 0 | (MatchState.ball[10] & 0x2000) != 0)) {
                panDivisor = 4;
            } else {
                panDivisor = 6;
            }
            easeX = dxCam / panDivisor;
            easeY = dyCam / panDivisor;

            if (!lockAim) {
                // Scales the per-tick limit by 16 (7 becomes 112 pixels). The field itself
                // changes, but it is set afresh near the top of each tick or by mode 7, so the
                // shift does not compound.
                cameraRange <<= 4;
            }

            if (easeX > cameraRange << 8) {
                easeX = cameraRange << 8;
            }
            if (easeY > cameraRange << 8) {
                easeY = cameraRange << 8;
            }
            // Unary minus binds before the shift, so this is the same magnitude as the upper
            // limit.
            if (easeX < -cameraRange << 8) {
                easeX = -cameraRange << 8;
            }
            if (easeY < -cameraRange << 8) {
                easeY = -cameraRange << 8;
            }
            // Moves at most cameraRange pixels per axis; prevCamera then records the position
            // drawn this tick.
            cameraX = prevCameraX + (easeX >> 8);
            cameraY = prevCameraY + (easeY >> 8);
            prevCameraX = cameraX;
            prevCameraY = cameraY;
        } else {
            // A snap applies for exactly one tick: the camera jumps and the request is cleared.
            snapCamera = false;
            prevCameraX = cameraX;
            prevCameraY = cameraY;
        }
        // Locate player sprites
        drawPositions[46][0] = -999;
        // -999 puts unfilled slots far outside the view, so culling drops players and the referee
        // that are not projected this tick. Slots 44 to 48 pass culling whatever their position.
        drawPositions[46][1] = -999;
        drawPositions[47][0] = -999;
        drawPositions[47][1] = -999;
        drawPositions[48][0] = -999;
        drawPositions[48][1] = -999;
        drawPositions[53][0] = -999;
        drawPositions[53][1] = -999;
        // Clears all 22 player slots, so a player skipped by the filter below cannot keep last
        // tick's position.
        for (int i = 0; i < 22; i++) {
            drawPositions[i][0] = -999;
            drawPositions[i][1] = -999;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 11; j++) {
                int[] dyingAnimationPlayer = MatchState.players[i][j];
                // Skips team 1's players other than index 0 in match mode 2, and any player whose
                // field 43 is 2 unless field 22 is 75.
                if ((ActivePlayer.matchMode != 2 || i != 1 || j <= 0) && (dyingAnimationPlayer[43] != 2 || dyingAnimationPlayer[22] == 75)) {
                    projectPoint(dyingAnimationPlayer[0], dyingAnimationPlayer[1], dyingAnimationPlayer[2]);
                    // Slot index is team * 11 + player, so team 1's third player (index 2) lands
                    // in slot 13.
                    drawPositions[i * 11 + j][0] = screenPoint[0];
                    drawPositions[i * 11 + j][1] = screenPoint[1];
                    // -3434 >> 16 lifts roughly 5 pixels per 100 units of height; for z 100 the
                    // term is -6.
                    entityDepth[i * 11 + j] = drawPositions[i * 11 + j][1] + ((int) (dyingAnimationPlayer[2] * -3434) >> 16);
                    // Pointer markers are only placed for a human-controlled team
                    if ((MatchState.teamStats[i][0] & 2) == 2) {
                        // Slot 46 takes the controlled player, the goalkeeper during events 256
                        // and 16384, or the action player during events with bit 0x2000. Otherwise
                        // receivers go to slot 47 and markers or a through-pass receiver to slot
                        // 48. A later player in the loop overwrites an earlier one in the same
                        // slot.
                        if (dyingAnimationPlayer != MatchState.controlledPlayer && (ActivePlayer.event != 256 && ActivePlayer.event != 16384 || j != 0)
                                && (dyingAnimationPlayer != ActivePlayer.actionPlayer || (ActivePlayer.event & 0x2000) == 0)) {
                            if (dyingAnimationPlayer == ActivePlayer.receiver || dyingAnimationPlayer == ActivePlayer.secondReceiver) {
                                projectPoint(dyingAnimationPlayer[0], dyingAnimationPlayer[1], dyingAnimationPlayer[2]);
                                drawPositions[47][0] = screenPoint[0];
                                drawPositions[47][1] = screenPoint[1];
                                entityDepth[47] = drawPositions[47][1];
                            } else if (dyingAnimationPlayer == ActivePlayer.marker || dyingAnimationPlayer == ActivePlayer.throughPassReceiver || dyingAnimationPlayer == ActivePlayer.secondMarker) {
                                projectPoint(dyingAnimationPlayer[0], dyingAnimationPlayer[1], dyingAnimationPlayer[2]);
                                drawPositions[48][0] = screenPoint[0];
                                drawPositions[48][1] = screenPoint[1];
                                entityDepth[48] = drawPositions[48][1];
                            }
                        } else {
                            projectPoint(dyingAnimationPlayer[0], dyingAnimationPlayer[1], dyingAnimationPlayer[2]);
                            drawPositions[46][0] = screenPoint[0];
                            drawPositions[46][1] = screenPoint[1];
                            entityDepth[46] = drawPositions[46][1];
                        }
                    }
                }
            }
        }
        // Locate ball position
        // Ball shadow
        projectPoint(MatchState.ball[0], MatchState.ball[1], 0);
        // The shadow uses height 0 so it stays on the ground under a lofted ball.
        drawPositions[44][0] = screenPoint[0];
        drawPositions[44][1] = screenPoint[1];
        entityDepth[44] = drawPositions[22][1];

        // Ball
        projectPoint(MatchState.ball[0], MatchState.ball[1], MatchState.ball[2]);
        // The ball shares its shadow's depth, so it sorts by where it is over the ground.
        drawPositions[45][0] = screenPoint[0];
        drawPositions[45][1] = screenPoint[1];
        entityDepth[45] = entityDepth[44];
        // During event 4, unless ball flag 0x100 is set, the ball depth drops by 10 so it sorts
        // ahead of entities just above it.
        if (ActivePlayer.event == 4 && (MatchState.ball[10] & 0x100) == 0) {
            entityDepth[45] -= 10;
        }
        // Locate net position
        for (int i = 0; i < 4; i++) {
            // Indices 0 and 2 are the x 7447 points, one per end; their depth moves 10 either way
            // with ball flag 0x100.
            projectPoint(cornerPoints[i][0], cornerPoints[i][1], 0);
            drawPositions[i + 49][0] = screenPoint[0];
            drawPositions[i + 49][1] = screenPoint[1];
            entityDepth[i + 49] = drawPositions[i + 49][1];
            if (i == 0 || i == 2) {
                if ((MatchState.ball[10] & 0x100) == 0) {
                    entityDepth[i + 49] += 10;
                } else if ((MatchState.ball[10] & 0x100) != 0) {
                    entityDepth[i + 49] -= 10;
                }
            }
        }
        // Add referee position
        if (MatchState.actors[MatchState.refereeIndex] != null) {
            // If referee is active
            if (MatchState.actors[MatchState.refereeIndex][22] != 0) {
                // Slot 53 is filled only when the referee actor exists and its field 22 is
                // non-zero; otherwise the -999 set above keeps it culled.
                projectPoint(MatchState.actors[MatchState.refereeIndex][0], MatchState.actors[MatchState.refereeIndex][1], MatchState.actors[MatchState.refereeIndex][2]);
                drawPositions[53][0] = screenPoint[0];
                drawPositions[53][1] = screenPoint[1];
                entityDepth[53] = drawPositions[53][1] + ((int) (MatchState.actors[MatchState.refereeIndex][2] * -3434) >> 16);
            }
        }
        // Add goals
        for (int i = 0; i < 4; i++) {
            // Copied from the stage-4 projection, not reprojected each tick.
            drawPositions[i + 54][0] = goalPoints[i][0];
            drawPositions[i + 54][1] = goalPoints[i][1];
            entityDepth[i + 54] = drawPositions[i + 54][1];
        }
        // Offset everything according to camera
        for (int i = 0; i < 58; i++) {
            // Converts all 58 slots, including the -999 placeholders, from pitch space to view
            // space.
            drawPositions[i][0] -= cameraX;
            drawPositions[i][1] -= cameraY;
        }
        // Save visible entities
        drawCount = 0;
        for (int i = 0; i < 58; i++) {
            if (((i < 22 || i == 53) && drawPositions[i][0] > -spriteWidth && drawPositions[i][0] < viewWidth + spriteWidth && drawPositions[i][1] > -spriteHeight
                    && drawPositions[i][1] < clipHeight + spriteHeight) || ((i >= 49 && i < 53) && drawPositions[i][0] > -netWidth && drawPositions[i][0] < viewWidth + netWidth
                    && drawPositions[i][1] > -netHeight && drawPositions[i][1] < clipHeight + netHeight) || (i >= 54 && i < 58 && drawPositions[i][0] > 0
                    && drawPositions[i][0] < viewWidth && drawPositions[i][1] > 0 && drawPositions[i][1] < clipHeight) || (i >= 44 && i < 46) || (i >= 46 && i < 49)) {
                if (i < 22) {
                    // Kind 0 row; the team is i / 11 and the player is i mod 11, so slot 15 gives
                    // team 1, player 4.
                    drawOrder[drawCount][0] = 0;
                    drawOrder[drawCount][1] = i / 11; // team
                    drawOrder[drawCount][2] = (i - ((i / 11) * 11)) % 11; // player
                    // Advance the player's animation
                    advanceFrame(MatchState.players[drawOrder[drawCount][1]][drawOrder[drawCount][2]]);
                } else if (i == 44) {
                    // Ball shadow.
                    drawOrder[drawCount][0] = 2;
                } else if (i == 45) {
                    // Ball.
                    drawOrder[drawCount][0] = 3;
                } else if (i == 46) {
                    // Kinds 4, 5 and 6 are the three pointer markers, later copied into
                    // markerCoords.
                    drawOrder[drawCount][0] = 4;
                } else if (i == 47) {
                    drawOrder[drawCount][0] = 5;
                } else if (i == 48) {
                    drawOrder[drawCount][0] = 6;
                } else if (i < 53) {
                    // Net slots 49 to 52 become kinds 7 to 10, so renderScene can take the net
                    // frame as kind minus 7.
                    drawOrder[drawCount][0] = (i - 49) + 7;
                } else if (i == 53) {
                    // The referee row carries the current team and the referee's field 13 in the
                    // team and player columns.
                    drawOrder[drawCount][0] = 12;
                    drawOrder[drawCount][1] = (ActivePlayer.currentTeam());
                    drawOrder[drawCount][2] = (MatchState.actors[MatchState.refereeIndex][13]);
                } else if (i < 58) {
                    // Goal points become kinds 13 to 16.
                    drawOrder[drawCount][0] = (i - 54) + 13;
                }
                drawOrder[drawCount][3] = i;
                drawCount++;
            }
        }
        // -1 marks an empty slot.
        for (int i = 0; i < slotCount; i++) {
            scanlineSlots[i] = -1;
        }
        // Sort the visible entities into scanline slots by their screen y
        for (byte i = 0; i < drawCount; i++) {
            // The sort key is the entity's view y, capped at the screen bottom.
            int drawBottom = drawPositions[drawOrder[i][3]][1];
            if (drawBottom > screenHeight) {
                drawBottom = screenHeight;
            }

            // Pointer markers are placed after everything else
            if (drawOrder[i][0] == 4) {
                // These y values land in the spare slots past the screen (148 and 149 for height
                // 260), so pointers are placed after every on-screen entity.
                drawBottom = screenHeight + 39;
            } else if (drawOrder[i][0] == 5) {
                drawBottom = screenHeight + 38;
            } else if (drawOrder[i][0] == 6) {
                drawBottom = screenHeight + 37;
            }

            // Two rows per slot; anything above the view goes into slot 0.
            int slot = drawBottom >> 1;
            if (slot < 0) {
                slot = 0;
            }
            // The largest key is screenHeight + 39, slot 149 of 150 for height 260, so this test
            // passes for every entity at that height.
            if (slot < slotCount) {
                // Collisions probe to a free slot: upward (drawn earlier) when y is at least a
                // quarter of the screen height, downward otherwise. Example: players at y 120 and
                // 121 both map to slot 60; the second goes to 59 and is drawn behind the first.
                while (scanlineSlots[slot] >= 0) {
                    if (drawBottom >= screenHeight >> 2) {
                        slot--;
                    } else {
                        slot++;
                    }
                }
                scanlineSlots[slot] = i;
            }
        }
        // Show current event message
        if (hasEvent) {
            // Event kind 9 never shows a variant. A negative variant means startEvent chose no
            // message, so no dialog is shown.
            int variant = -1;
            if (eventKind != 9) {
                variant = eventVariant;
            }
            if (GameController.state != 7 && variant >= 0) {
                GameScreen.showDialog(7);
                // Text id plus variant picks the message; dialog 7 is reshown each tick while the
                // event lasts.
                GameScreen.dialogValues[0] = eventTextId + eventVariant;
                GameScreen.repaintFlag = 1;
                setPhase(0, 30);
            }
        }
        // Update current event message
        if (hasEvent && --eventTimer == 0) {
            // eventTimer starts at 30 in startEvent, so a message lasts 30 ticks before being
            // cleared.
            startEvent(false, -1);
        }
        // Reset to 2 every tick here, so the pre-decrement below only reaches 1 and phase 2 holds
        // while match mode 5 lasts.
        if (replayPhase == 2 && ActivePlayer.matchMode == 5) {
            phaseTimer = 2;
        }
        // Advance current phase statuses
        if ((replayPhase != 5 && replayPhase != 2 && phaseTicks > 4) || (--phaseTimer <= 0 && replayPhase == 2 && phaseTicks > 4)) {
            // During phase 2, each expiry of the 20-tick timer steps the replay frame forward by
            // replayStep until it would pass replayEnd. The early return skips the phaseTicks
            // increment, so the count restarts from 0.
            if (replayPhase == 2 && GameScreen.replayFrame + GameScreen.replayStep < GameScreen.replayEnd) {
                GameScreen.replayFrame += GameScreen.replayStep;
                phaseTimer = 20;
                phaseTicks = 0;
                return;
            }
            // Phases 0, 1, 3 and 4 move on after five ticks; phase 5 stays until setPhase starts a
            // new transition.
            replayPhase++;
            phaseTicks = 0;
        }
        phaseTicks++;
    }

    /**
     * Draws one frame from the state updateFrame prepared, in a fixed back-to-front order. That
     * order is grass, pitch lines, arcs and spots, the ground cross marker, entities by scanline
     * slot, then the raised cross marker. After that come the match mode 5 prompts and the
     * overlays. Finally frameCounter advances, so updateFrame's next tick sees the new count.
     */
    public static void renderScene(Painter painter) {
        int cx, cy, i, j, y, x;
        int[] a;
        int lastObject = 0;
        boolean overlaysOff = false;
        // Render background
        painter.setClip(0, 0, 240, 260);
        painter.setClip(0, 0, 240, clipHeight);
        painter.setColor(0x77aa44);
        // Grass fill covers the whole 240x260 screen before the pitch-height clip is applied.
        painter.fillRect(0, 0, 240, 260);
        painter.setClip(0, 0, 240, clipHeight);
        // Scheme 0 gives the lighter line colour.
        if (colourScheme == 0) {
            painter.setColor(0xbae896);
        } else {
            painter.setColor(0xa6d482);
        }
        a = centreLines;
        // 14 values are 7 points, giving 6 segments.
        drawPolyline(painter, a, 0, 14);
        // Determine pitch lines color
        if (colourScheme == 0) {
            painter.setColor(0xbae896);
        } else {
            painter.setColor(0xa6d482);
        }
        a = pitchLinesA;
        drawPolyline(painter, a, 0, 14);
        a = goalLinesA;
        // 8 values are 4 points, giving 3 segments each for the goal and box lines.
        drawPolyline(painter, a, 0, 8);
        a = goalLinesB;
        drawPolyline(painter, a, 0, 8);
        a = boxLinesA;
        drawPolyline(painter, a, 0, 8);
        a = boxLinesB;
        drawPolyline(painter, a, 0, 8);
        // Arcs, then filled spots
        painter.setColor(0xbae896);
        for (i = 0; i < 10; i++) {
            if (i < 7) {
                // Index i << 1 reads the x half of each pair and (i << 1) + 1 the y half.
                cx = arcCentres[i << 1] - (arcSizes[i << 1] >> 1);
                cy = arcCentres[(i << 1) + 1] - (arcSizes[(i << 1) + 1] >> 1);
                x = arcSizes[i << 1];
                y = arcSizes[(i << 1) + 1];
                int startAngle = arcAngles[i << 1];
                int arcAngle = arcAngles[(i << 1) + 1];
                // Only draw what is visible on screen
                if (cx + x >= cameraX && cx <= cameraX + 240 && cy + y >= cameraY && cy <= cameraY + clipHeight) {
                    painter.drawArc(cx - cameraX, cy - cameraY, x, y, startAngle, arcAngle);
                }
            } else {
                cx = arcCentres[i << 1] - (arcSizes[i << 1] >> 1);
                cy = arcCentres[(i << 1) + 1] - (arcSizes[(i << 1) + 1] >> 1);
                x = arcSizes[i << 1];
                y = arcSizes[(i << 1) + 1];
                painter.fillRect(cx - cameraX, cy - cameraY, x, y);
            }
        }
        // Cross target marker on the ground
        if (((ActivePlayer.event == 1024 && ActivePlayer.eventDetail == 16384) || (ActivePlayer.event == 8192 && ActivePlayer.isCrossAiming())) && (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
            // Drawn at ground height before the entities, so players cover it; the second marker
            // after the entity loop is drawn on top.
            projectPoint(ActivePlayer.crossTarget[0], ActivePlayer.crossTarget[1], 0);
            screenPoint[0] -= cameraX;
            screenPoint[1] -= cameraY;
            painter.setClip(0, 0, 240, clipHeight);
            painter.setColor(0xff00ff);
            painter.setColor(0x408008);
            painter.fillRect(screenPoint[0] - 4, screenPoint[1] - 1, 8, 2);
            painter.fillRect(screenPoint[0] - 1, screenPoint[1] - 2, 2, 4);
        }
        // Draw the entities in scanline order
        if (!overlaysOff) {
            for (int currLevel = 0; currLevel < slotCount; currLevel++) {
                // Each non-negative slot is a drawOrder row index.
                if ((i = scanlineSlots[currLevel]) >= 0) {
                    if (drawOrder[i][0] == 0 || drawOrder[i][0] == 12) {
                        // Player or referee
                        int[] currentPlayerKeys = null;
                        if (drawOrder[i][0] == 0) {
                            currentPlayerKeys = MatchState.players[drawOrder[i][1]][drawOrder[i][2]];
                        } else {
                            // The referee is drawn with the same sprite path as players, from its
                            // actor array.
                            currentPlayerKeys = MatchState.actors[MatchState.refereeIndex];
                        }
                        // Body frame from the record, facing and tick counter of the entity's
                        // animation.
                        int frame = pickFrame(currentPlayerKeys);
                        int janky = 0;

                        // Player index 0 (or a referee whose field 13 is 0) gets fixed rotation.
                        if (drawOrder[i][2] == 0) {
                            janky = 1;
                        }
                        // Packs team parity (bit 8), sprite group from the animation record (bits
                        // 6 and 7), the index-0 flag (bit 5) and three fields of entry 44 (bits 0
                        // to 4). Only the group, team bit and index-0 flag are unpacked below.
                        lastObject = (drawOrder[i][1] & 1) << 8 | (frameInfo[currentPlayerKeys[51]][1] & 3) << 6 | (janky & 1) << 5
                                | (currentPlayerKeys[44] >> 3 & 3) << 3 | (currentPlayerKeys[44] >> 1 & 3) << 1 | (currentPlayerKeys[44] & 1);
                        painter.setClip(0, 0, 240, clipHeight);
                        boolean haveBall = (currentPlayerKeys[10] & 0x2000) != 0;
                        int drawX = drawPositions[drawOrder[i][3]][0], drawY = drawPositions[drawOrder[i][3]][1];
                        int sx = drawX - 16;
                        int sy = drawY - 40;
                        int lastFrame = frame;
                        int lastRotate = (lastObject >> 8 & 1);
                        int teamIdx = lastObject >> 6 & 3;
                        // With the index-0 flag, rotation becomes 0 for the goalkeeper group and 2
                        // otherwise, whatever the team. Example: team 1, group 1, player 0 gives
                        // rotation 2.
                        if ((lastObject >> 5 & 1) != 0) {
                            if (teamIdx == 2) {
                                lastRotate = 0;
                            } else {
                                lastRotate = 2;
                            }
                        }
                        // The -16/-40 and +16/+40 adjustments cancel, so body layers sit at the
                        // projected point while legs and ball below use the point moved 16 left
                        // and 40 up.
                        sx += 16;
                        sy += 40;
                        // Body layers; only the first one is mirrored
                        playerSprites[teamIdx][0].draw(painter, sx, sy, lastFrame, lastRotate, 0, 0);
                        playerSprites[teamIdx][1].draw(painter, sx, sy, lastFrame, 0, 0, 0);
                        playerSprites[teamIdx][2].draw(painter, sx, sy, lastFrame, 0, 0, 0);
                        playerSprites[teamIdx][3].draw(painter, sx, sy, lastFrame, 0, 0, 0);
                        sx -= 16;
                        sy -= 40;
                        // Legs, when the frame has a leg entry
                        if (frameCounts[teamIdx][lastFrame] != frameCounts[teamIdx].length) {
                            legSprites[0].draw(painter, sx, sy, (int) frameCounts[teamIdx][lastFrame], lastRotate, 0, 0);
                            legSprites[1].draw(painter, sx, sy, (int) frameCounts[teamIdx][lastFrame], 0, 0, 0);
                        }
                        // Ball at the player's feet
                        if (haveBall) {
                            // Player field 10 bit 0x2000 decides whether the ball is drawn at the
                            // feet, using the body frame index into the group's ball sprite.
                            ballSprites[teamIdx].draw(painter, sx, sy, lastFrame, 0, 0, 0);
                        }
                    } else if (drawOrder[i][0] == 2) {
                        // The shadow row also draws the ball in flight. Ball rows (kind 3) and
                        // goal-point rows (13 to 16) have no branch here, so only their order
                        // matters.
                        painter.setClip(0, 0, 240, clipHeight);
                        // Ball flag 0x20000 hides both shadow and ball.
                        if ((MatchState.ball[10] & 0x20000) == 0) {
                            // Shadow, then the spinning ball
                            painter.setColor(0x2a5511);
                            // A 3x2 ellipse centred just up and left of the ground point.
                            painter.fillArc(drawPositions[drawOrder[i][3]][0] - 2, drawPositions[drawOrder[i][3]][1] - 2, 3, 2, 0, 360);
                            // The ball itself is reprojected at its height, then shifted 2 left
                            // and 3 up so the 5x5 cell centres on the point.
                            projectPoint(MatchState.ball[0], MatchState.ball[1], MatchState.ball[2]);
                            screenPoint[0] -= cameraX;
                            screenPoint[1] -= cameraY;
                            screenPoint[0] -= 2;
                            screenPoint[1] -= 3;
                            // Cells are 5 pixels square; 5 is also the vertical step between
                            // frames.
                            int ballRot = 5, bx = 5, by = 5;
                            int dx = 0, dy = 0;
                            playerFrame = (MatchState.ball[13] >> 2) & 3;
                            // Frames past the image height wrap into a second column 5 pixels to
                            // the right. Example: height 10, frame 3 gives y 15 ≥ 10, so the cell
                            // is taken from (5, 5).
                            if ((playerFrame * ballRot) >= ballImage.getHeight()) {
                                dx = bx;
                            }

                            if ((playerFrame * ballRot) >= ballImage.getHeight()) {
                                dy = (playerFrame * ballRot) - ballImage.getHeight();
                            } else {
                                dy = playerFrame * ballRot;
                            }
                            // Draws nothing when the chosen cell would fall outside the image.
                            if ((dx + bx <= ballImage.getWidth()) && (dy + by <= ballImage.getHeight())) {
                                painter.drawRegion(ballImage, dx, dy, bx, by, 0, screenPoint[0], screenPoint[1], 20);
                            }
                        }
                    } else if (drawOrder[i][0] == 4 || drawOrder[i][0] == 5 || drawOrder[i][0] == 6) {
                        // Pointer rows store view x,y as shorts at index (kind - 4) * 2;
                        // drawOverlays draws them later, above everything else.
                        markerCoords[(drawOrder[i][0] - 4) << 1] = ((short) drawPositions[drawOrder[i][3]][0]);
                        markerCoords[((drawOrder[i][0] - 4) << 1) + 1] = ((short) drawPositions[drawOrder[i][3]][1]);
                    } else if (drawOrder[i][0] >= 7 && drawOrder[i][0] <= 10) {
                        j = drawOrder[i][0] - 7;
                        // Net j is drawn at its pitch position from playerPositions, using frame
                        // j, not at its projected slot position.
                        netSprite.draw(painter, playerPositions[j << 1] - cameraX, playerPositions[(j << 1) + 1] - cameraY, j, 0, 20, 0);
                    }
                }
            }
        }
        // Cross target marker at height
        if (((ActivePlayer.event == 1024 && ActivePlayer.eventDetail == 16384) || (ActivePlayer.event == 8192 && ActivePlayer.isCrossAiming())) && (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
            // The raised marker uses the target's height and a taller vertical bar (8 pixels
            // against 4), drawn after the entities so it stays visible.
            projectPoint(ActivePlayer.crossTarget[0], ActivePlayer.crossTarget[1], ActivePlayer.crossTarget[2]);
            screenPoint[0] -= cameraX;
            screenPoint[1] -= cameraY;
            painter.setClip(0, 0, 240, clipHeight);
            painter.setColor(0xff00ff);
            painter.setColor(0xf8f800);
            painter.fillRect(screenPoint[0] - 4, screenPoint[1] - 1, 8, 2);
            painter.fillRect(screenPoint[0] - 1, screenPoint[1] - 4, 2, 8);
        }
        if (GameController.state != 7) {
            if (ActivePlayer.matchMode == 5) {
                // Input state 1 reshows dialog 5 each frame with the live aim value. State 4 shows
                // it once, guarded by the 689 check. States 6 and 7 show dialog 12.
                if (ControllerState.inputState == 1) {
                    GameScreen.dialogParams[2] = 743;
                    GameScreen.dialogParams[3] = ControllerState.aimValue;
                    GameScreen.showDialog(5);
                    GameScreen.repaintFlag = 1;
                } else if (ControllerState.inputState == 4 && GameScreen.dialogParams[2] != 689) {
                    GameScreen.dialogParams[2] = 689;
                    GameScreen.dialogParams[3] = 0;
                    GameScreen.showDialog(5);
                    GameScreen.repaintFlag = 1;
                } else if (ControllerState.inputState == 6 || ControllerState.inputState == 7) {
                    GameScreen.showDialog(12);
                    GameScreen.repaintFlag = 1;
                }
            }
        }
        // Draw onscreen overlays
        drawOverlays(painter, overlaysOff);
        // Counted after drawing; pointer blinking and updateFrame's event timing depend on it.
        frameCounter++;
    }

    /**
     * Draws count / 2 - 1 segments between consecutive x,y points in t, offset by the camera;
     * start is not read. A segment is skipped only when both ends lie beyond the same edge of the
     * view. Axis-aligned segments are drawn as 1-pixel rectangles, horizontal ones ordered left to
     * right, and other segments with drawLine.
     */
    private static void drawPolyline(Painter g, int t[], int start, int count) {
        int a1, b1, a2, b2;
        // Always loop in iteration of two
        for (int i = 0; i < count - 2; i += 2) {
            a1 = t[i] - cameraX;
            b1 = t[i + 1] - cameraY;
            a2 = t[i + 2] - cameraX;
            b2 = t[i + 2 + 1] - cameraY;
            if ((a1 >= 0 || a2 >= 0) && (a1 <= 240 || a2 <= 240) && (b1 >= 0 || b2 >= 0) && (b1 <= clipHeight || b2 <= clipHeight)) {
                if (a1 == a2) {
                    g.fillRect(a1, b1, 1, b2 - b1);
                } else if (b1 == b2) {
                    if (a1 < a2) {
                        g.fillRect(a1, b1, a2 - a1, 1);
                    } else {
                        g.fillRect(a2, b1, a1 - a2, 1);
                    }
                } else {
                    g.drawLine(a1, b1, a2, b2);
                }
            }
        }
    }

    // Projection result of projectPoint, in screen coordinates.
    public static int[] screenPoint = new int[2];
    /**
     * Chooses between the two pitch-line colours in renderScene.
     */
    public static int colourScheme;
    /**
     * 0 overhead on the ball, 1 follow the carrier, 2 follow focusPoint, 3 fixed target, 6 cross
     * target, 7 end-to-end pan, 8 goal kick. Modes 3 and 5 have no case in the mode switch, so
     * their target stays as assigned.
     */
    private static int cameraMode;
    /**
     * Entity array whose entries 0 and 1 are world x and y.
     */
    private static int[] focusPoint;
    /**
     * World x (across) and y (along) the camera aims at. With useTargetX or useTargetY set,
     * updateCamera uses targetPosY or targetPosX directly as the horizontal or vertical screen
     * centre instead.
     */
    private static int targetPosX, targetPosY;
    /**
     * Camera position drawn last tick, the base that easing moves from.
     */
    private static int prevCameraX, prevCameraY;
    /**
     * snapToPitch clamps the target to the pitch in updateFrame; snapCamera skips easing for one
     * tick.
     */
    private static boolean snapToPitch, snapCamera;
    /**
     * useTargetX centres horizontally on targetPosY, useTargetY vertically on targetPosX. lockAim
     * keeps cameraRange from being multiplied by 16.
     */
    private static boolean useTargetY, useTargetX, lockAim;
    private static int lookAheadFar, lookAheadSmall, lookAheadNear;
    /**
     * Per-tick movement limit in pixels on each axis.
     */
    private static int cameraRange;
    /**
     * -1 before mode 7 picks an end; 0 or 1 after.
     */
    private static int sideChoice;

    /**
     * Projects the target and shifts it horizontally ahead of the ball carrier. It then centres
     * the view on the result (or on raw targets, per the useTarget flags) and clamps it. Facing
     * field 17 above 192 or below 64 counts as one direction and 65 to 191 the other; exactly 64
     * or 192 gives no shift. Bit 1 of the viewing team's stats flips the shift's sign. Carrier
     * field 22 equal to 85 suppresses the near shift.
     */
    private static void updateCamera() {
        boolean stageLeft, stageCenter;
        stageLeft = stageCenter = false;
        projectPoint(targetPosX, targetPosY, 0);
        // Look ahead of the ball carrier
        if (cameraMode == 1 && (MatchState.ball[10] & 0x80) != 0 && MatchState.ballCarrier != null && (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
            // In follow mode with a bit-2 viewing team, the larger 80 and 24 pixel shifts apply.
            int focusArc = MatchState.ballCarrier[17];
            if (focusArc > 192 || focusArc < 64) {
                stageLeft = true;
            } else if (focusArc < 192 && focusArc > 64) {
                stageCenter = true;
            }
            if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 1) == 1) {
                if (stageCenter) {
                    screenPoint[0] -= lookAheadFar;
                } else if (stageLeft && MatchState.ballCarrier[22] != 85) {
                    screenPoint[0] -= lookAheadNear;
                }
            } else {
                if (stageCenter && MatchState.ballCarrier[22] != 85) {
                    screenPoint[0] += lookAheadNear;
                } else if (stageLeft) {
                    screenPoint[0] += lookAheadFar;
                }
            }
        } else {
            if ((MatchState.ball[10] & 0x80) != 0 && (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 0 && MatchState.ballCarrier != null) {
                // Otherwise, for a team without bit 2, only the 40-pixel shift applies, in either
                // mode.
                int focusArc = MatchState.ballCarrier[17];
                if (focusArc > 192 || focusArc < 64) {
                    stageLeft = true;
                } else if (focusArc < 192 && focusArc > 64) {
                    stageCenter = true;
                }
                if (stageLeft) {
                    screenPoint[0] += lookAheadSmall;
                } else if (stageCenter) {
                    screenPoint[0] -= lookAheadSmall;
                }
            }
        }
        // Adjust and locate camera according to specific constraints
        if (!useTargetX) {
            // Example: projected x 700 facing the centre range, team bit 1 set: 700 - 80 = 620,
            // then 620 - 120 = 500.
            cameraX = screenPoint[0] - (viewWidth >> 1);
        } else {
            cameraX = targetPosY - (viewWidth >> 1);
        }
        if (!useTargetY) {
            cameraY = screenPoint[1] - (clipHeight >> 1);
        } else {
            cameraY = targetPosX - (clipHeight >> 1);
        }
        // Make sure camera does not go beyond boundaries
        if (cameraX < 0) {
            // Horizontal range is 0 to 1488 - 240 = 1248; vertically only the top is limited, at
            // -176.
            cameraX = 0;
        }

        if (cameraX > 1488 - viewWidth) {
            cameraX = 1488 - viewWidth;
        }
        if (cameraY < -176) {
            cameraY = -176;
        }
    }

    /**
     * Maps world x (across the pitch, 0 to 16942), y (along it, 0 to 32015) and height z to screen
     * space in fixed point. World x drives screen y with a perspective squeeze, and world y drives
     * screen x, spread wider as screen y grows. Example: (0, 16007, 0) gives (743, 28). The far
     * side x 16942 gives screen y 418, and end lines at x 0 give screen x 337 and 1148. Height
     * lifts the point by z * 3434 / 65536, so z 100 moves it 6 pixels up.
     */
    public static void projectPoint(int focusX, int focusY, int focusZ) {
        // Distance from the y 32015 end line.
        int z = (32015 - focusY);
        int i = ((focusX * 1509) >> 8);
        // h is the screen-y scale before the final >> 8; points nearer x 16942 are squeezed less.
        int h = (i * (1024 - (((99840 - i) << 10) / (294982)))) >> 10;
        // Screen x grows with the offset from mid-length 16007, scaled by a factor that widens as
        // h grows. Integer division truncates toward zero, so a one-unit offset at x 0 contributes
        // nothing.
        int g = (((16007 - z) * ((149760 - (((99840 - h) * 118) >> 8)) >> 4) / 16007) << 4) + 149760;
        i = (g >> 8) + 158;
        h = (h >> 8) + 28;
        screenPoint[0] = i;
        screenPoint[1] = h;
        screenPoint[1] += ((int) (focusZ * -3434)) >> 16;
    }

    /**
     * Draws the HUD over the scene. Passing true skips all of it and only lets GameScreen paint.
     * Otherwise the order is the skill meter, location pointers, team codes, scores and clock, the
     * player name with stamina, kickoff names, the event pop-up, then a transition wipe or a
     * normal GameScreen paint, and the penalty tracker.
     */
    private static void drawOverlays(Painter painter, boolean firstHalf) {
        int i, j, k, tx, ty, lx, px, py;
        if (!firstHalf) {
            i = -1;
            px = -1;
            if (MeterState.active == 1) {
                if (MatchState.controlledPlayer != null) {
                    projectPoint(MatchState.controlledPlayer[0], MatchState.controlledPlayer[1], MatchState.controlledPlayer[2]);
                    // The 40-pixel meter starts 20 pixels left of the player, centring it, and
                    // sits 45 pixels above the feet.
                    screenPoint[0] -= cameraX + 20;
                    screenPoint[1] -= cameraY;
                    i = screenPoint[0];
                    px = screenPoint[1];
                } else if (ActivePlayer.eventDetail == 32768 || ActivePlayer.event == 2048) {
                    projectPoint(ActivePlayer.actionPlayer[0], ActivePlayer.actionPlayer[1], 0);
                    screenPoint[0] -= cameraX + 20;
                    screenPoint[1] -= cameraY;
                    i = screenPoint[0];
                    px = screenPoint[1];
                }
                // Tiles run from 4 pixels in to lx; end caps use frames 0 and 3, middle tiles
                // frame 1 every 4 pixels.
                tx = i + 4;
                lx = i + 40 - 4; // end of the bar
                if (MeterState.style == 0) {
                    // Skill meter bar
                    painter.setClip(0, 0, 240, clipHeight);
                    skillBarSprite.draw(painter, i, px - 45, 0, 0, 0, 0);
                    skillBarSprite.draw(painter, i + 40 - 4, px - 45, 3, 0, 0, 0);
                    for (k = tx; k <= lx - 4; k += 4) {
                        skillBarSprite.draw(painter, k, px - 45, 1, 0, 0, 0);
                    }
                    // Green zones of the meter
                    for (py = 0; py < MeterState.zoneCount; py++) {
                        // Zone bounds scale by 320/1000, so a bound of 50 lands 16 pixels right of
                        // the tile start.
                        ty = tx + (MeterState.zones[py << 1] * 320 / 1000);
                        j = tx + (MeterState.zones[(py << 1) + 1] * 320 / 1000);
                        // The clip limits the green tiles to each zone's width, so the last tile
                        // can overrun without showing.
                        painter.setClip(ty, px - 45, j - ty, 8);
                        for (k = ty; k <= j + 4; k += 4) {
                            microGameImage.draw(painter, k + 1, px - 45, 2, 0, 0, 0);
                        }
                    }
                } else {
                    // Three colour bar
                    painter.setClip(0, 0, 240, clipHeight);
                    // Yellow, orange and red bands of 6, 13 and 13 pixels fill the same 32-pixel
                    // span.
                    k = i + 4;
                    painter.setColor(0xffff00);
                    painter.fillRect(k, px - 45, 6, 8);
                    painter.setColor(0xff8800);
                    painter.fillRect(k + 6, px - 45, 13, 8);
                    painter.setColor(0xff0000);
                    painter.fillRect(k + 6 + 13, px - 45, 13, 8);
                }
                // Meter cursor
                painter.setClip(0, 0, 240, clipHeight);
                // Cursor scales by 300/1000, so a cursor of 100 sits 30 pixels along.
                k = (MeterState.cursor * 300) / 1000;
                skillBarSprite.draw(painter, i + k + 4, px - 45, 4, 0, 0, 0);
            }
            // Location pointers
            if (ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x100f) == 0) {
                // Hidden during event 1 when the detail has any bit in 0x100f.
                painter.setClip(0, 0, 240, clipHeight);
                for (j = 0; j < 3; j++) {
                    screenPoint[0] = markerCoords[j << 1];
                    screenPoint[1] = markerCoords[(j << 1) + 1];
                    // Coordinates of exactly (-999, -999) are skipped; idle means the ball has
                    // none of flags 0xe0.
                    if ((screenPoint[0] != -999 || screenPoint[1] != -999) && GameController.state != 7) {
                        convertCoordinates(screenPoint, painter, j, (MatchState.ball[10] & 0xe0) == 0);
                    }
                }
            }
            if (ActivePlayer.matchMode != 5) {
                // Event bits 0x40000088 hide the whole top bar and bottom panel.
                if (GameController.state != 7 && (ActivePlayer.event & 0x40000088) == 0) {
                    // Team codes, scores and clock are hidden in match mode 2, and during a goal
                    // kick (detail 512) by the team in ball field 14's low bit.
                    if (ActivePlayer.matchMode != 2 && (ActivePlayer.event != 1 || ActivePlayer.eventDetail != 512 || ActivePlayer.currentTeam() != (MatchState.ball[14] & 1))) {
                        if (ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x1003) == 0) {
                            painter.setClip(0, 0, 240, 260);
                            GameScreen.drawText(painter, 24, rightIconY, 0, GameScreen.teamCodes[0], 0, 3, 1, 0, 20);
                            GameScreen.drawText(painter, 139, rightIconY, 0, GameScreen.teamCodes[1], 0, 3, 1, 0, 20);
                            // Home team score
                            if (ActivePlayer.matchMode == 3 || (ActivePlayer.matchMode == 1 && ActivePlayer.period == 4)) {
                                // Field 15 holds the shootout score (mode 3 or period 4), field 6
                                // the match score.
                                i = MatchState.teamStats[0][15];
                            } else {
                                i = MatchState.teamStats[0][6];
                            }
                            // Two characters, right-aligned: 7 shows as " 7" and 12 as "12".
                            if (i >= 10) {
                                scoreText.setCharAt(0, (char) ((i / 10) + '0'));
                                scoreText.setCharAt(1, (char) ((i - 10) + '0'));
                            } else {
                                scoreText.setCharAt(0, ' ');
                                scoreText.setCharAt(1, (char) (i + '0'));
                            }
                            GameScreen.drawText(painter, 49, rightIconY, 0, scoreText, 0, 2, 1, 0, 20);
                            // Away team score
                            if (ActivePlayer.matchMode == 3 || (ActivePlayer.matchMode == 1 && ActivePlayer.period == 4)) {
                                i = MatchState.teamStats[1][15];
                            } else {
                                i = MatchState.teamStats[1][6];
                            }
                            if (i >= 10) {
                                scoreText.setCharAt(0, (char) ((i / 10) + '0'));
                                scoreText.setCharAt(1, (char) ((i - 10) + '0'));
                            } else {
                                scoreText.setCharAt(0, ' ');
                                scoreText.setCharAt(1, (char) (i + '0'));
                            }
                            GameScreen.drawText(painter, 164, rightIconY, 0, scoreText, 0, 2, 1, 0, 20);
                        }
                        // Timer (MM:SS)
                        if ((ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x1003) == 0) && ActivePlayer.matchMode != 3 && ActivePlayer.period != 4) {
                            // Minutes since the period start plus that period's offset. The buffer
                            // " 00:00" has the hundreds digit at 0, tens at 1, units at 2 and
                            // seconds at 4 and 5; 93 minutes 7 seconds fills " 93:07".
                            i = ActivePlayer.periodStartMinutes[ActivePlayer.period] + ActivePlayer.minutes;
                            if (i >= 100) {
                                clockText.setCharAt(0, (char) ((i / 100) + '0'));
                                clockText.setCharAt(1, (char) (((i - 100) / 10) + '0'));
                            } else {
                                clockText.setCharAt(1, (char) ((i / 10) + '0'));
                            }
                            clockText.setCharAt(2, (char) ((i % 10) + '0'));
                            clockText.setCharAt(4, (char) ((ActivePlayer.seconds / 10) + '0'));
                            clockText.setCharAt(5, (char) ((ActivePlayer.seconds % 10) + '0'));
                            GameScreen.drawText(painter, 81, rightIconY, 0, clockText, 0, 6, 1, 0, 20);
                        }
                    }
                    // Show player name and stamina at the bottom
                    if (replayPhase == 5) {
                        // Only in phase 5, when no transition runs. b becomes the player whose
                        // name and stamina are shown, j their team.
                        j = ActivePlayer.currentTeam();
                        int[] b;
                        if (ActivePlayer.matchMode == 3 || ActivePlayer.event == 1024) {
                            b = ActivePlayer.penaltyTaker;
                            j = ActivePlayer.penaltyTeam;
                        } else if (MatchState.controlledPlayer != null) {
                            b = MatchState.controlledPlayer;
                        } else {
                            b = ActivePlayer.marker;
                        }
                        if ((ActivePlayer.event & 0x20) != 0 || ((ActivePlayer.event & 0x40) != 0 && (ActivePlayer.eventDetail & 0x40000) != 0) || ((ActivePlayer.event & 0x2000) != 0 && !ActivePlayer.isCrossAiming() && ActivePlayer.receiver != null)) {
                            // During pass and cross events with a receiver, the receiver is shown
                            // instead.
                            b = ActivePlayer.receiver;
                        }
                        // h = 1 suppresses the name and stamina bar.
                        int h = 0;
                        if (b == null) {
                            if ((ActivePlayer.event & 0x2400c300) != 0 || (ActivePlayer.event == 1 && (ActivePlayer.eventDetail & 0x30) != 0)) {
                                if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                                    b = MatchState.players[ActivePlayer.currentTeam()][0];
                                } else {
                                    h = 1;
                                }
                            } else {
                                h = 1;
                            }
                        }
                        // For event 65536 the offending player is shown, on the team opposite the
                        // fouling team.
                        if (ActivePlayer.event == 65536) {
                            b = ActivePlayer.offendingPlayer;
                            j = ActivePlayer.foulingTeam ^ 1;
                            h = 0;
                        }
                        if (MatchState.isSetPiece() || (ActivePlayer.event == 1 && (ActivePlayer.eventDetail == 1048576 || ActivePlayer.eventDetail == 512 || ActivePlayer.eventDetail == 1024))) {
                            // Show the taker when available
                            if (ActivePlayer.setPieceTaker != null) {
                                b = ActivePlayer.setPieceTaker;
                            } else {
                                // When no set-piece taker is stored, MatchState finds one.
                                b = MatchState.findSetPieceTaker();
                            }
                            h = 0;
                        }
                        if (ActivePlayer.event != 8 && ActivePlayer.event != 1073741824 && (b != null || ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2 && ActivePlayer.eventDetail == 262144) || ActivePlayer.matchMode == 3 || ActivePlayer.event == 1024)
                                && (ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x1003) == 0) && h == 0) {
                            // Converts the team to a data offset: 0 for the current team,
                            // awayDataOffset otherwise. Name data is entry b[54] * 3 and flags are
                            // at +2.
                            j = (j == ActivePlayer.currentTeam()) ? 0 : GameScreen.awayDataOffset;
                            TextBuffer playerName = GameScreen.toText(GameScreen.playerData[j][b[54] * 3], 0, -1);
                            GameScreen.drawText(painter, 52, clockY, 0, playerName, 0, playerName.length(), 1, 0, 20);
                            // Role text comes from the current team's stat 4 and the player's
                            // field 13, offset by 27.
                            i = GameScreen.loadString(playerName, GameScreen.roleTextIds[MatchState.teamStats[ActivePlayer.currentTeam()][4]][b[13]] + 27, 0);
                            GameScreen.drawText(painter, 24, clockY, 0, playerName, 0, i, 1, 0, 1);
                            // Card and goal icons
                            painter.setClip(0, 0, 240, 260);
                            // Icons are laid out right to left from x = 100 + 8 * card width + 9,
                            // each next one shifted left by its width plus 2.
                            textOffset = 3;
                            ty = 100 + (cardSprite.getFrameWidth(0) << 3);
                            if (b[43] == 1) {
                                cardSprite.draw(painter, ty + 9 - textOffset, clockY + 3, 1, 0, 24, 0);
                                textOffset += cardSprite.getFrameWidth(1) + 2;
                            } else if (b[43] == 2) {
                                cardSprite.draw(painter, ty + 9 - textOffset, clockY + 3, 2, 0, 24, 0);
                                textOffset += cardSprite.getFrameWidth(1) + 2;
                            }
                            if ((b[10] & 0x1000000) != 0) {
                                cardSprite.draw(painter, ty + 9 - textOffset, clockY + 3, 3, 0, 24, 0);
                                textOffset += cardSprite.getFrameWidth(3) + 2;
                            }
                            if (ActivePlayer.eventDetail != 4 && ActivePlayer.eventDetail != 8 && (GameScreen.playerData[j][b[54] * 3 + 2][0] & 8) != 0) {
                                cardSprite.draw(painter, ty + 9 - textOffset, clockY + 3, 6, 0, 24, 0);
                            }
                        }
                        if (h != 0) {
                            tx = 0;
                        } else {
                            // Stamina maps to 90 pixels, plus one: a table value of 2500 gives 46.
                            tx = (GameScreen.staminaTable[b[45]] * 90) / 5000 + 1;
                        }
                        // Render stamina bar
                        if ((ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x1003) == 0) && h == 0) {
                            // Draws the full bar bright, then covers the spent part from x 10 + tx
                            // in dark green.
                            painter.setColor(0x003f00);
                            painter.setColor(0x73ff2f);
                            painter.fillRect(10, barY, 90, 3);
                            painter.setColor(0x003f00);
                            painter.fillRect(tx + 10, barY, 90 - tx, 3);
                        }
                    }
                    // Team names and scores for kickoffs
                    if (ActivePlayer.event == 1 && (ActivePlayer.eventDetail & 0x1) != 0) {
                        // Kickoff header lines go at rows 2, 3 and 4 in sixteenths of the screen
                        // height (32, 48 and 64 for 260); team scores appear only after the first
                        // period.
                        GameScreen.lineText.setLength(0);
                        GameScreen.lineText.appendText(GameScreen.teamNames[0]);
                        if (ActivePlayer.period != 0) {
                            GameScreen.lineText.append(" " + MatchState.teamStats[0][6]);
                        }
                        GameScreen.drawText(painter, viewWidth >> 1, (screenHeight >> 4) << 1,
                            0, GameScreen.lineText, 0, GameScreen.lineText.length(), 1, 0, 17);
                        if (ActivePlayer.period == 0) {
                            GameScreen.loadString(GameScreen.messageText, 518, 7);
                            GameScreen.drawText(painter, viewWidth >> 1, (screenHeight >> 4) * 3,
                                0, GameScreen.messageText, 0, GameScreen.messageText.length(), 1, 0, 17);
                        }
                        GameScreen.lineText.setLength(0);
                        GameScreen.lineText.appendText(GameScreen.teamNames[1]);
                        if (ActivePlayer.period != 0) {
                            GameScreen.lineText.append(" " + MatchState.teamStats[1][6]);
                        }
                        GameScreen.drawText(painter, viewWidth >> 1, (screenHeight >> 4) << 2,
                            0, GameScreen.lineText, 0, GameScreen.lineText.length(), 1, 0, 17);
                    }
                }
                if (GameController.state != 7) {
                    // Game state pop ups
                    lx = -1;
                    // lx picks a message from string group 518; -1 means no pop-up.
                    if (ActivePlayer.event == 4) {
                        switch (ActivePlayer.outOfPlayType) {
                            case 64:
                                lx = 1;
                                break;
                            case 16777216:
                                lx = 0;
                                break;
                            case 67108864:
                                lx = 2;
                                break;
                            case 268435456:
                                if (ActivePlayer.restartReason == 4) {
                                    lx = 19;
                                } else {
                                    lx = 3;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (ActivePlayer.event == 1) {
                        if (ActivePlayer.eventDetail == 8) {
                            switch (ActivePlayer.period) {
                                case 0:
                                    lx = 4;
                                    break;
                                case 1:
                                    lx = 5;
                                    break;
                                case 2:
                                case 3:
                                    lx = 6;
                                    break;
                                default:
                                    break;
                            }
                            // Period kick-off messages show only during the first minute.
                            if (ActivePlayer.minutes >= 1) {
                                lx = -1;
                            }
                        } else if (ActivePlayer.eventDetail == 512) {
                            lx = 16;
                        } else if (ActivePlayer.eventDetail == 1024) {
                            lx = 15;
                        }
                    } else if (ActivePlayer.event == 65536) {
                        if (ActivePlayer.restartReason == 3) {
                            if (ActivePlayer.offendingPlayer[43] == 2) {
                                lx = 13;
                            } else {
                                lx = 12;
                            }
                        }
                    } else if (ActivePlayer.event == 8) {
                        switch (ActivePlayer.period) {
                            case 0:
                                lx = 8;
                                break;
                            case 1:
                            case 3:
                                lx = 20;
                                break;
                            case 2:
                                lx = 18;
                                break;
                            default:
                                break;
                        }
                    } else if (ActivePlayer.event == 1073741824) {
                        // Win, draw or loss message
                        py = MatchState.teamStats[ActivePlayer.currentTeam()][6];
                        // Compares the current team's goals with the opponent's, using shootout
                        // goals in period 4; the result picks win, draw or loss text.
                        ty = MatchState.teamStats[ActivePlayer.currentTeam() ^ 1][6];
                        if (ActivePlayer.period == 4) {
                            py = MatchState.teamStats[ActivePlayer.currentTeam()][15];
                            ty = MatchState.teamStats[ActivePlayer.currentTeam() ^ 1][15];
                        }
                        if (py > ty) {
                            lx = 9;
                        } else if (py == ty) {
                            lx = 10;
                        } else {
                            lx = 11;
                        }
                    } else if (ActivePlayer.eventDetail == 8192 && ActivePlayer.period != 4) {
                        lx = 17;
                    }
                    if (lx >= 0) {
                        painter.setClip(0, 0, 240, 260);
                        i = GameScreen.loadString(GameScreen.messageText, 518, lx);
                        GameScreen.drawText(painter, viewWidth >> 1, screenHeight >> 1, 0, GameScreen.messageText, 0, i, 1, 0, 1);
                    }
                }
            }
            // Transitions
            if (replayPhase != 5 && (GameScreen.screen == 6 || GameScreen.screen == 7 || GameScreen.screen == -51 || GameScreen.screen == 8 || GameScreen.screen == 5 || GameScreen.screen == 9)) {
                // Runs for the listed screens while a transition phase other than 5 is active.
                // Exceptions are caught and ignored, so a failed wipe skips the rest of this
                // block.
                try {
                    // Phases 0 and 4 show a 1-pixel line at the box's middle; phase 1 opens from
                    // the middle by a quarter of the height per tick; phase 3 closes the same way.
                    // Example, height 80 in phase 1 at tick 2: top + 40 - 20 gives y top + 20,
                    // height 40.
                    wipeY = transitionTop;
                    wipeHeight = transitionHeight;
                    switch (replayPhase) {
                        case 0:
                        case 4:
                            wipeY = transitionTop + (transitionHeight >> 1);
                            wipeHeight = 1;
                            break;
                        case 1:
                            wipeY = transitionTop + (transitionHeight >> 1) - transitionHeight / 8 * phaseTicks;
                            wipeHeight = MathUtil.min(transitionHeight / 4 * phaseTicks, transitionHeight);
                            break;
                        case 3:
                            wipeY = transitionTop + (transitionHeight >> 1) - transitionHeight / 8 * (4 - phaseTicks);
                            wipeHeight = transitionHeight / 4 * (4 - phaseTicks);
                            break;
                        default:
                            break;
                    }
                    // The clip confines the backdrop and GameScreen paint to the open part of the
                    // box.
                    painter.setClip(0, wipeY, transitionWidth, wipeHeight);
                    if (replayPhase == 1 || replayPhase == 2 || replayPhase == 3) {
                        painter.setColor(0x851c08);
                        painter.fillRect(0, transitionTop, transitionWidth, transitionHeight);
                    }
                    if (replayPhase != 0 && replayPhase != 4) {
                        GameScreen.repaintFlag = 1;
                        GameScreen.paint(painter);
                        if (GameScreen.screen != -51 && GameScreen.screen != 5 && GameScreen.screen != 12) {
                        }
                    } else {
                        if (replayPhase == 0 && phaseTicks == 0) {
                            // Paint the screen once without a clip window
                            int l = wipeY;
                            // On the first tick of phase 0 the screen is painted once with wipeY
                            // and wipeHeight zeroed. The dialog rectangle is then recorded as the
                            // box for later ticks, after this tick's strip was already computed
                            // from the old box.
                            i = wipeHeight;
                            wipeY = 0;
                            wipeHeight = 0;
                            GameScreen.repaintFlag = 1;
                            GameScreen.paint(painter);
                            wipeY = l;
                            wipeHeight = i;
                            transitionSpare = 0;
                            transitionTop = GameScreen.dialogRect[1];
                            transitionWidth = viewWidth;
                            transitionHeight = GameScreen.dialogRect[3];
                        }
                        // Phases 0 and 4 fill the background instead of painting the screen.
                        GameScreen.fillBackground(0, 1, 255, 2);
                    }
                    painter.setClip(0, 0, 240, 260);
                    i = 0;
                    j = 0;
                    if (replayPhase == 0 || replayPhase == 4) {
                        // 5592405 is 0x555555, so the edge lines brighten through grey steps: tick
                        // 1 gives 0x555555 and tick 3 gives 0xffffff.
                        i = 5592405 * phaseTicks;
                        // The edge lines slide 60 pixels per tick, in from the right in phase 0
                        // and off to the left in phase 4.
                        k = viewWidth / 4 * phaseTicks;
                        if (replayPhase == 0) {
                            j = viewWidth - k;
                        } else {
                            j = -k;
                        }
                    }
                    painter.setColor(i);
                    tx = j + 0;
                    painter.drawLine(tx, wipeY, tx + 240 - 1, wipeY);
                    painter.drawLine(tx, wipeY + wipeHeight - 1, tx + 240 - 1, wipeY + wipeHeight - 1);
                } catch (Exception e) {
                }
            } else {
                GameScreen.paint(painter);
            }
            // Penalty boxes are skipped in match mode 5, state 7 and event 128; drawPenaltyKicks
            // checks for a shootout itself.
            if (ActivePlayer.matchMode != 5 && GameController.state != 7 && ActivePlayer.event != 128) {
                drawPenaltyKicks(painter);
            }
        } else {
            GameScreen.paint(painter);
        }
    }

    // Draws one location pointer; point holds its screen position.
    private static void convertCoordinates(int[] point, Painter painter, int index, boolean idle) {
        // Draws one location pointer: index 0 for the controlled player, 1 for the receiver, 2 for
        // the marker. point holds the view position and is adjusted in place. Each index has its
        // own early return: index 0 draws only while the meter is inactive and event 67108864 is
        // not running. Pointers appear only outside shootouts and certain kick-off details. The
        // pointer is clamped to the screen edges with an arrow direction toward the target.
        int frame = 0;
        switch (index) {
            case 0:
                if (MeterState.active != 1 && ActivePlayer.event != 67108864) {
                    break;
                }
                return;
            case 1:
                // The receiver pointer needs a receiver. While idle, a bit-2 team sees it only
                // during events 64, 32 and 8192, and a team without bit 2 never sees it.
                if (ActivePlayer.receiver == null && ActivePlayer.secondReceiver == null || (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 0
                        || (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2 && idle && ActivePlayer.event != 64 && ActivePlayer.event != 32 && ActivePlayer.event != 8192) {
                    return;
                }
                frame = 4;
                break;
            case 2:
                if (ActivePlayer.marker == null && ActivePlayer.throughPassReceiver == null && ActivePlayer.secondMarker == null || ActivePlayer.event == 8192
                        || (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 0 || (MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2 && idle
                        && ActivePlayer.event != 64 && ActivePlayer.event != 32 && ActivePlayer.event != 8192) {
                    return;
                }
                // When the marker pointer is off the left edge during events 67108864 or
                // 536870912, it is re-aimed at the second marker instead.
                if (point[0] < 0 && (ActivePlayer.event == 67108864 || ActivePlayer.event == 536870912) && ActivePlayer.secondMarker != null) {
                    projectPoint(ActivePlayer.secondMarker[0], ActivePlayer.secondMarker[1], ActivePlayer.secondMarker[2]);
                    point[0] = screenPoint[0] - cameraX;
                    point[1] = screenPoint[1] - cameraY;
                }
                frame = 2;
                break;
            default:
                break;
        }
        boolean highlight = false;
        // Outside shootouts (match mode 3, or mode 1 in period 4) and kick-off details in 0x1ea00;
        // otherwise nothing is drawn.
        if (ActivePlayer.matchMode != 3 && (ActivePlayer.matchMode != 1 || ActivePlayer.period != 4) && (ActivePlayer.event != 1 || (ActivePlayer.eventDetail & 0x1ea00) == 0)) {
            if ((MatchState.teamStats[ActivePlayer.viewTeam][0] & 2) == 2) {
                // For a bit-2 viewing team, ball flag 0x20 hides the pointer entirely.
                if ((MatchState.ball[10] & 0x20) != 0) {
                    return;
                }
                // With target hints, pointers 1 and 2 are highlighted, except that pointer 1 is
                // hidden when a marker exists outside event 64.
                if (ActivePlayer.showTargetHints && (index == 1 || index == 2)) {
                    if (ActivePlayer.marker != null && index == 1 && ActivePlayer.event != 64) {
                        return;
                    }
                    highlight = true;
                }
                if (ActivePlayer.event != 67108864 && ActivePlayer.selectedPlayer != null) {
                    if (ActivePlayer.selectedPlayer == ActivePlayer.receiver && index == 1) {
                        highlight = true;
                    }
                    if (ActivePlayer.selectedPlayer == ActivePlayer.marker && index == 2) {
                        highlight = true;
                    }
                }
            }
            // Highlighted pointers blink every other frame
            if (highlight && (frameCounter & 1) != 0) {
                // On odd frames the flag flips, alternating the highlighted pointer between frames
                // 5 and 1 on successive odd frames; even frames keep the frame chosen above.
                if (ballTouchFlags[index]) {
                    frame = 1;
                    ballTouchFlags[index] = false;
                } else {
                    frame = 5;
                    ballTouchFlags[index] = true;
                }
            }
            if (index == 1 || index == 2) {
                int[] player;
                if (index == 1) {
                    player = ActivePlayer.receiver;
                } else {
                    player = ActivePlayer.marker;
                }
                // Pointers 1 and 2 need a receiver or marker to exist even when drawing.
                if (player == null) {
                    return;
                }
                // With offside display on, frame 3 marks a player beyond the opponent's offside
                // line. The side compared depends on bit 1 of the current team's stats.
                if (GameScreen.offsideDisplay == 1 && ((MatchState.teamStats[ActivePlayer.currentTeam()][0] & 1) == 1 && player[1] < ActivePlayer.offsideLines[ActivePlayer.currentTeam() ^ 1]
                        || (MatchState.teamStats[ActivePlayer.currentTeam()][0] & 1) == 0 && player[1] > ActivePlayer.offsideLines[ActivePlayer.currentTeam() ^ 1])) {
                    frame = 3;
                }
            }
            // Anchors the pointer 10 pixels left of and 43 above the player's feet.
            point[0] -= 10;
            point[1] -= 43;
            int height = screenHeight;
            int direction = 0;
            int frameWidth = pointersSprite.getFrameWidth(0);
            int frameHeight = pointersSprite.getFrameHeight(0);
            // A pointer with both coordinates negative is not drawn at all.
            if (point[0] >= 0 || point[1] >= 0) {
                // Keep the pointer on screen and point it towards the target
                if (point[0] < 0) {
                    // Direction 1 for the left edge and 3 for the right; 2 is added when clamped
                    // to the top.
                    direction++;
                    point[0] = 0;
                    if (point[1] < 0) {
                        point[1] = 0;
                    } else if (point[1] > height - frameWidth) {
                        point[1] = height - frameWidth;
                    }
                } else if (point[0] > viewWidth - frameHeight) {
                    direction += 3;
                    point[0] = viewWidth - frameHeight - frameHeight;
                    if (point[1] < 0) {
                        point[1] = 0;
                    } else if (point[1] > height - frameWidth) {
                        point[1] = height - frameWidth;
                    }
                }
                if (point[1] < 0) {
                    direction += 2;
                    point[1] = 0;
                } else if (point[1] > height - frameHeight) {
                    point[1] = height - frameHeight - frameHeight;
                }
                int[] target = null;
                switch (index) {
                    case 0:
                        target = MatchState.controlledPlayer;
                        break;
                    case 1:
                        target = ActivePlayer.receiver;
                        break;
                    case 2:
                        target = ActivePlayer.marker;
                        break;
                    default:
                        break;
                }
                if (target != null) {
                    // Flag bit 8 in the player's data entry overrides the direction with 4.
                    if ((GameScreen.playerData[0][target[54] * 3 + 2][0] & 8) != 0) {
                        direction = 4;
                    }
                    pointersSprite.draw(painter, point[0], point[1], direction, frame, 0, 0);
                }
            }
        }
    }

    /**
     * Draws five boxes per team during shootouts: team 0 at x 14, team 1 at x 126, 8 pixels apart
     * at y 26. Green is a scored kick, red a miss, black not yet taken.
     */
    private static void drawPenaltyKicks(Painter painter) {
        int j;
        if (ActivePlayer.matchMode == 3 || (ActivePlayer.period == 4)) {
            painter.setClip(0, 0, 240, clipHeight);
            for (int i = 0; i < 2; i++) {
                j = i == 0 ? 14 : 126;
                for (int k = 0; k < 5; k++) {
                    int colour = 0;
                    int kk = 1 - i;
                    // Colour the kicks already taken by their result
                    if (k < (ActivePlayer.penaltyCount % 10 + kk) >> 1) {
                        // Kicks taken per team are (penaltyCount mod 10 + 1 - team) / 2, so team 0
                        // goes first. Example: count 3 gives team 0 two kicks and team 1 one.
                        if (ActivePlayer.penaltyResults[i][k]) {
                            colour = 0x00ff00;
                        } else {
                            colour = 0xff0000;
                        }
                    } else {
                        colour = 0;
                    }
                    painter.setColor(0xffffff);
                    painter.drawRect(j + k * 8, 26, 8, 8);
                    painter.setColor(colour);
                    painter.fillRect(j + k * 8 + 1, 27, 7, 7);
                }
            }
        }
    }

    /**
     * Meter art: skill bar frames 0 to 4 for caps, tiles and cursor, and the green zone tile at
     * frame 2.
     */
    private static Sprite skillBarSprite, microGameImage;
    private static Sprite pointersSprite;
    // Screen positions of the three pointer markers
    private static short[] markerCoords;
    /**
     * One toggle per pointer, flipped on odd frames to alternate highlight frames.
     */
    private static boolean[] ballTouchFlags;
    /**
     * Fixed-length buffers reused every frame: six characters for the clock, two for a score.
     */
    private static TextBuffer clockText, scoreText;
    private static Sprite cardSprite;
    private static int textOffset;
    private static Sprite[] ballSprites;
    private static Sprite[][] playerSprites;
    private static Sprite[] legSprites;
    public static int spriteWidth, spriteHeight;
    /**
     * Seven bytes per animation record: [1] sprite group, [2] 1 for cycling, [5] ticks per key,
     * [6] key count. [3] and [4] are rewritten after loading.
     */
    public static byte[][] frameInfo;
    /**
     * [record][direction 0 to 7][key] body frame numbers; null where the record has no layer for
     * that direction.
     */
    public static short[][][] frameData;
    private static short[][] frameCounts;

    /**
     * Loads the loadStage parts that do not depend on match data. Stage 0 loads pointers, text
     * buffers, cards and HUD rows, stage 1 sets the idle phase 5, and stage 2 loads meter art.
     * Exceptions are swallowed, leaving the stage's fields as they were.
     */
    private static void loadSprites(int stage) {
        byte[] newPal = null;
        try {
            switch (stage) {
                case 0:
                    newPal = ResourceLoader.loadBytes("/pointers_newpal.bin");
                    // Bytes 4 and 5 hold the palette size in bytes, little-endian. The palette
                    // count is the rest of the file after an 8-byte header divided by that size.
                    // Example: size 96 gives 32 colours per palette.
                    int l = ((newPal[4] & 0xff) | ((newPal[5] & 0xff) << 8));
                    int n = (newPal.length - 8) / l;
                    pointersSprite = Sprite.loadPaletted("/pointers_new.spr", newPal, 8, l / 3, n, true);
                    markerCoords = new short[6];
                    ballTouchFlags = new boolean[3];
                    leftIconY = rightIconY = 9;
                    // Clock
                    clockText = new TextBuffer(6, 1);
                    clockText.append(" 00:00");
                    scoreText = new TextBuffer(2, 1);
                    cardSprite = Sprite.load("/mcards.spr");
                    // The name row sits 19 pixels plus one font height above the bottom; the
                    // stamina bar goes 15 below it.
                    clockY = screenHeight - GameScreen.fontHeight(0) - 16 - 3;
                    barY = clockY + 15;
                    break;
                case 1:
                    replayPhase = 5;
                    break;
                case 2:
                    skillBarSprite = Sprite.load("/skill_bar.spr");
                    microGameImage = Sprite.load("/microgamegreen.png");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows dialog 7 with text id b + v and starts transition phase 0 for 48 ticks, unless
     * setPhase's conditions leave the phase unchanged.
     */
    public static void showMessage(int b, int v) {
        GameScreen.showDialog(7);
        GameScreen.dialogValues[0] = b + v;
        GameScreen.repaintFlag = 1;
        setPhase(0, 48);
    }

    /**
     * Flag bits from byte 4 of animation files of version 2 and up.
     */
    private final static int ANIM_8BIT_VALUES = 0x01;
    private final static int ANIM_EXTRA_DATA = 0x02;
    private final static int ANIM_SHARED_KEY_COUNT = 0x04;

    /**
     * Parses the animation file into frameInfo and frameData. Bytes 0 to 2 are skipped and byte 3
     * is the version; from version 2 byte 4 holds flags, otherwise values are 16-bit with extra
     * data and per-layer counts. A little-endian record count follows, then 2 skipped bytes, 2 per
     * record of offsets, and 2 more, then records in order. A missing resource leaves b null, and
     * the exception reaches loadStage's handler.
     */
    private static void loadAnimation() {
        // Default file path
        String path = "/fifa09_xlarge.anim";
        int dataSize = 0;
        int extraCount = 0;
        int i = 0;
        ResourceLoader.prepare(path);
        int res;
        byte[] b = (res = ResourceLoader.indexOf(path)) == -1 ? null : Decompressor.decompress(res);
        i++;
        i++;
        i++;
        i++;
        int v = b[3] & 0xff; // Version
        boolean byteValues = false;
        boolean extraData = true;
        boolean sharedKeyCount = false;
        if (v >= 2) {
            i++;
            int q = b[4] & 0xff; // Flags
            if ((q & ANIM_8BIT_VALUES) != 0) {
                byteValues = true;
            }
            if ((q & ANIM_EXTRA_DATA) == 0) {
                extraData = false;
            }
            if ((q & ANIM_SHARED_KEY_COUNT) != 0) {
                sharedKeyCount = true;
            }
        }
        // Animation record count
        int recordCount = ((b[i++] & 0xff) | ((b[i++] & 0xff) << 8));
        // Six property bytes per record come from the file; slot 6 holds the key count.
        frameInfo = new byte[recordCount][7];
        frameData = new short[recordCount][8][];
        i++;
        i++;
        // Skip the offset of each record
        for (int t = 0; t < recordCount; t++) {
            i++;
            i++;
        }
        i++;
        i++;
        int recordIndex = 0;
        while (recordIndex < recordCount) {
            // Reads bytes into slots 0 to 5 only; slot 6 is filled from a key count.
            for (int t = 0; t < 7; t++) {
                if (t != 6) {
                    frameInfo[recordIndex][t] = b[i++];
                }
            }
            if (sharedKeyCount) {
                // With shared counts, one little-endian count before the layers applies to every
                // layer of the record.
                dataSize = ((b[i++] & 0xff) | ((b[i++] & 0xff) << 8));
                frameInfo[recordIndex][6] = (byte) dataSize;
            }
            int region = 0;
            while (true) {
                // One layer for each bit set in the first property
                int t = frameInfo[recordIndex][0] & 0xff;
                // Counts set bits by clearing the lowest one each pass: 0x13 gives 3 layers.
                int layerCount = 0;
                while (t != 0) {
                    t &= (t - 1);
                    layerCount++;
                }
                if (region >= layerCount) {
                    recordIndex++;
                    break;
                }
                // Layer byte is the direction index; a repeated byte replaces the earlier array.
                int layer = b[i++] & 0xff;
                if (!sharedKeyCount) {
                    dataSize = ((b[i++] & 0xff) | ((b[i++] & 0xff) << 8));
                    if (region == 0) {
                        // Only the first layer's count becomes the record's key count.
                        frameInfo[recordIndex][6] = (byte) dataSize;
                    }
                }
                if (extraData) {
                    extraCount = ((b[i++] & 0xff) | ((b[i++] & 0xff) << 8));
                }
                frameData[recordIndex][layer] = new short[dataSize];
                for (int key = 0; key < dataSize; key++) {
                    // Little-endian 16-bit values, or single bytes with a zero high byte when the
                    // 8-bit flag is set.
                    int low = b[i++] & 0xff;
                    int high;
                    if (byteValues) {
                        high = 0;
                    } else {
                        high = b[i++] & 0xff;
                    }
                    frameData[recordIndex][layer][key] = (short) (high << 8 | low);
                }
                // Extra data is skipped byte by byte.
                if (extraData) {
                    for (t = 0; t < extraCount; t++) {
                        i++;
                    }
                }
                region++;
            }
        }
        for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
            // A positive [3] is replaced by [4] - [3]: 2 and 10 give 8.
            if (frameInfo[recordIndex][3] > 0) {
                frameInfo[recordIndex][3] = (byte) (frameInfo[recordIndex][4] - frameInfo[recordIndex][3]);
            }
        }
    }

    /**
     * Advances an entity's animation by one tick. it[50] is the tick counter and it[51] the record
     * index. The key is ticks divided by ticks per key. At or past the key count, a cycling record
     * restarts at 0; others hold the last tick of the final key.
     */
    public static void advanceFrame(int[] it) {
        it[50]++;
        // frameInfo[it[51]][5] is the animation frame rate
        int value = it[50] / frameInfo[it[51]][5];
        if (value >= (frameInfo[it[51]][6])) {
            // Example, 3 ticks per key and 4 keys: tick 12 gives key 4, so a non-cycling record
            // goes back to tick 11, key 3.
            if (frameInfo[it[51]][2] == 1) {
                // Is a cycling animation
                it[50] = 0;
            } else {
                // Hold the final frame
                it[50] = (frameInfo[it[51]][6] * frameInfo[it[51]][5]) - 1;
            }
        }
    }

    /**
     * Returns the body frame for an entity's current animation key and facing. The tick counter is
     * clamped at 0, then the search tries the exact direction and steps outward one at a time,
     * checking clockwise before counter-clockwise, until some direction has data. Directions wrap
     * through & 7.
     */
    private static int pickFrame(int[] it) {
        if (it[22] == 9 && (it[10] & 0x1000000) != 0) {
            it[50] = it[50];
        }
        int r = it[51];
        // Facing direction in eighths
        int value = ((it[17] + 16) & 0xff) >> 5;
        if (it[50] < 0) {
            it[50] = 0;
        }
        int keyIndex = it[50] / frameInfo[it[51]][5];
        short d = -1;
        int k = 0;
        // Use the nearest direction that has frame data
        do {
            // Exceptions are caught and the loop keeps going while d stays -1.
            try {
                if (frameData[r][(value + k) & 7] != null) {
                    d = frameData[r][(value + k) & 7][keyIndex];
                } else if (frameData[r][(value - k) & 7] != null) {
                    d = frameData[r][(value - k) & 7][keyIndex];
                } else {
                    k++;
                }
            } catch (Exception e) {
            }
        } while (d == -1);
        return d;
    }

    /**
     * Rows 0 and 1 supply palette slots 0 to 4 for the two kits built in stage 0. The static block
     * allocates it as 3 rows of 5 zeros.
     */
    public static int[][] kitDeltas;

    static {
        int[][] areas = {{0, 24, 47, 71, 89}, {0, 24, 48, 69, 86}, {0, 24, 47, 65}, {0, 21, 44, 72}, {0, 15, 39, 62, 79}};
        int[] widths = {101, 94, 77, 83, 92};
        int[] baseColours = {0, 0, 0, 0, 0};
        kitDeltas = new int[3][5];
    }

    /**
     * Builds a 93-byte palette section from ten colours, one per slot q. The first 3 bytes stay
     * zero. Slots 0 to 5 and 9 give 3 shades, slot 6 six, slot 7 a 3-byte gap and slot 8 six fixed
     * bytes. Total: 3 + 6*9 + 18 + 3 + 6 + 9 = 93. Each shade is three bytes, red then green then
     * blue.
     */
    private static byte[] buildKitBytes(int[] kitColours) {
        byte j[] = new byte[93];
        int k = 0;
        int w = 3;
        for (int q = 0; q < 10; q++) {
            int m = 3;
            if (q == 6) {
                m = 6;
            }
            if (q == 8) {
                m = 0;
                j[w++] = 57;
                j[w++] = 76;
                j[w++] = 67;
                j[w++] = 58;
                j[w++] = 104;
                j[w++] = 34;
            } else if (q == 7) {
                m = 0;
                w += 3;
            }
            // Shades of the colour, one RGB triple each
            for (int n = 0; n < m; n++) {
                for (int p = 0; p < 3; p++) {
                    int o = ((kitColours[k] >> ((2 - (p)) << 3)) & 0xff);
                    int d = 0;
                    if (m == 6) {
                        if (o > 80) {
                            d = o - ((n * 25));
                        } else {
                            d = o - ((n * 15));
                        }
                    } else {
                        d = o - ((50 - ((n) * 10)) * (n));
                    }
                    if (d < 0) {
                        d = 0;
                    }
                    if (w < j.length) {
                        j[w + (p)] = (byte) d;
                    }
                }
                w += 3;
            }
            // k advances with q, so colour slot k always pairs with section q, including the fixed
            // sections 7 and 8.
            k++;
        }
        return j;
    }

    /**
     * Kit colours set in stage 0 and reused by later palette layers.
     */
    private static int[] kitColoursA, kitColoursB;

    /**
     * Starts transition phase type only from idle phase 5 with type 0, from phase 2 with type 3,
     * or when the timer is negative. It then saves the screen id in the high 16 bits and the
     * dialog value in the low 16; example: screen 6, value 600 gives (6 << 16) | 600. phaseTicks
     * -1 makes the next increment start at 0. The timer is always updated.
     */
    public static void setPhase(int type, int duration) {
        if (replayPhase == 5 && type == 0 || replayPhase == 2 && type == 3 || phaseTimer < 0) {
            replayPhase = type;
            savedState = GameScreen.screen << 16 | GameScreen.dialogValues[0] & 0xffff;
            phaseTicks = -1;
        }
        phaseTimer = duration;
    }

    // Phases
    public static int replayPhase, savedState;
    /**
     * Row for the top bar text; only rightIconY is drawn with.
     */
    private static int leftIconY;
    private static int rightIconY;
    private static int clockY;
    private static int barY;
    // Transitions
    private static int transitionSpare;
    /**
     * Wipe box from the dialog rectangle, captured on the first tick of phase 0.
     */
    private static int transitionTop, transitionWidth, transitionHeight;
    /**
     * Current strip of the wipe; zeroed around the full paint on phase 0's first tick.
     */
    public static int wipeY, wipeHeight;
    private static int phaseTicks;
    private static int phaseTimer;
    // Messages
    private static boolean hasEvent;
    /**
     * The variant is added to the text id; -1 means no message.
     */
    public static int eventVariant, eventTextId;
    /**
     * Ticks left before the message clears; kind 9 never shows a variant.
     */
    private static int eventTimer, eventKind;
    public static int spareD;

    /**
     * Sets up the match message for an event kind. In match modes other than 5, 4 and 2 it stores
     * show in hasEvent. When showing with kind 0 or more, it picks a text group and a range, a
     * start and a size, and then a variant at random inside it. In those three modes the message
     * is switched off. The timer always restarts at 30 ticks.
     */
    public static void startEvent(boolean show, int kind) {
        int goalDifference = 0;
        if (ActivePlayer.matchMode != 3) {
            // Goal difference from the current team's side; left at 0 in match mode 3.
            goalDifference = MatchState.teamStats[ActivePlayer.currentTeam()][6] - MatchState.teamStats[(ActivePlayer.currentTeam() + 1) % 2][6];
        }
        int random = -1;
        int r2 = -1;
        eventTimer = 30;
        eventKind = kind;
        eventTextId = -1;
        if (ActivePlayer.matchMode != 5 && ActivePlayer.matchMode != 4 && ActivePlayer.matchMode != 2) {
            hasEvent = show;
            if (!show) {
                eventVariant = -1;
            }
            if (show) {
                eventVariant = -1;
                if (kind >= 0) {
                    switch (kind) {
                        case 0:
                            eventTextId = 566;
                            switch (GameScreen.competitionStage) {
                                case 1: {
                                    GameScreen.prepareSummary(GameScreen.summaryType, GameScreen.summaryArgA, GameScreen.summaryArgB, 0);
                                    GameScreen.dialogText[0][1] = GameScreen.setText(GameScreen.dialogText[0][1],
                                            MatchState.teamStats[ActivePlayer.currentTeam()][6] + "-" + MatchState.teamStats[(ActivePlayer.currentTeam() + 1) % 2][6]);
                                    GameScreen.dialogText[0][2] = GameScreen.copyText(GameScreen.dialogText[0][2], GameScreen.teamNames[ActivePlayer.currentTeam()]);
                                    GameScreen.dialogText[0][3] = GameScreen.copyText(GameScreen.dialogText[0][3], GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2]);
                                    int diff1 = GameScreen.ratingNew - GameScreen.ratingOld;
                                    int diff2 = GameScreen.formNew - GameScreen.formOld;
                                    // Rating change picks a range: 15 or more, -15 or less, 8 or
                                    // more, -8 or less, within 2, or 3 to 7 either way. Example:
                                    // +10 gives start 9, size 1. The summary type below can
                                    // replace it.
                                    if (diff1 >= 15) {
                                        random = 2;
                                        r2 = 2;
                                    } else if (diff1 <= -15) {
                                        random = 4;
                                        r2 = 1;
                                    } else if (diff1 >= 8) {
                                        random = 9;
                                        r2 = 1;
                                    } else if (diff1 <= -8) {
                                        random = 8;
                                        r2 = 1;
                                    } else if (diff1 >= -2 && diff1 <= 2) {
                                        random = 5;
                                        r2 = 2;
                                    } else if (diff1 >= -7 && diff1 <= 7) {
                                        random = 7;
                                        r2 = 1;
                                    }
                                    switch (GameScreen.summaryType) {
                                        case 0:
                                            eventTextId = 642;
                                            random = 0;
                                            r2 = 2;
                                            if (diff2 < -3) {
                                                random = 2;
                                                r2 = 1;
                                            } else if (diff2 > 3) {
                                                random = 3;
                                                r2 = 1;
                                            }
                                            break;
                                        case 1:
                                            eventTextId = 685;
                                            random = 0;
                                            r2 = 1;
                                            break;
                                        case 2:
                                            eventTextId = 646;
                                            if (GameScreen.isObjectiveMet()) {
                                                random = 0;
                                                r2 = 2;
                                            } else {
                                                random = 2;
                                                r2 = 6;
                                                if (diff2 < -3) {
                                                    random = 9;
                                                    r2 = 1;
                                                } else if (diff2 > 3) {
                                                    random = 8;
                                                    r2 = 1;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                case 2:
                                    GameScreen.dialogText[0][0] = GameScreen.teamNames[ActivePlayer.currentTeam()];
                                    GameScreen.dialogText[0][2] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                                    GameScreen.setValue(0, 1, MathUtil.abs(0));
                                    // The start 0 and size 2 set next replace this value through
                                    // the final pick.
                                    eventVariant = -1 + (MathUtil.random() & 0xff) % -1;
                                    random = 0;
                                    r2 = 2;
                                    break;
                                case 3:
                                    eventTextId = 646;
                                    GameScreen.dialogText[0][2] = GameScreen.copyText(GameScreen.dialogText[0][2], GameScreen.teamNames[ActivePlayer.currentTeam()]);
                                    GameScreen.dialogText[0][3] = GameScreen.copyText(GameScreen.dialogText[0][3], GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2]);
                                    switch (GameScreen.shootoutOutcome) {
                                        case 2:
                                            random = 15;
                                            r2 = 3;
                                            break;
                                        case 4:
                                            random = 13;
                                            r2 = 2;
                                            break;
                                        case 8:
                                            random = 12;
                                            r2 = 1;
                                            break;
                                        case 16:
                                            random = 10;
                                            r2 = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            eventTextId = 579;
                            r2 = 1;
                            GameScreen.dialogText[0][0] = GameScreen.teamNames[ActivePlayer.currentTeam()];
                            GameScreen.dialogText[0][1] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                            GameScreen.dialogText[0][2] = new TextBuffer(String.valueOf(MatchState.teamStats[ActivePlayer.currentTeam()][6]));
                            GameScreen.dialogText[0][3] = new TextBuffer(String.valueOf(MatchState.teamStats[(ActivePlayer.currentTeam() + 1) % 2][6]));
                            MathUtil.random();
                            // A fixed variant; start -1 skips the final random pick.
                            eventVariant = 0 + 0;
                            random = -1;
                            break;
                        case 2:
                            eventTextId = 580;
                            GameScreen.dialogText[0][0] = GameScreen.teamNames[ActivePlayer.currentTeam()];
                            GameScreen.dialogText[0][1] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                            GameScreen.dialogText[0][5] = new TextBuffer(String.valueOf(MathUtil.abs(goalDifference)));
                            // Example: losing by one gives variants 0 to 4 of text 580.
                            if (goalDifference <= -2) {
                                random = 5;
                                r2 = 4;
                            } else if (goalDifference == -1) {
                                random = 0;
                                r2 = 5;
                            } else if (goalDifference == 1) {
                                random = 14;
                                r2 = 6;
                            } else if (goalDifference >= 2) {
                                random = 9;
                                r2 = 5;
                            } else if (goalDifference == 0) {
                                if (MatchState.teamStats[0][6] <= 1) {
                                    random = 20;
                                    r2 = 5;
                                } else {
                                    random = 25;
                                    r2 = 4;
                                }
                            }
                            break;
                        case 3:
                            if (GameScreen.competitionStage == 3) {
                                // Penalty shootout
                                eventTextId = 672;
                                GameScreen.dialogText[0][0] = GameScreen.copyText(GameScreen.dialogText[0][0], GameScreen.teamNames[ActivePlayer.currentTeam()]);
                                GameScreen.dialogText[0][1] = GameScreen.setText(GameScreen.dialogText[0][1], MatchState.teamStats[ActivePlayer.currentTeam()][6] + "-"
                                        + MatchState.teamStats[(ActivePlayer.currentTeam() + 1) % 2][6]);
                                GameScreen.dialogText[0][2] = GameScreen.copyText(GameScreen.dialogText[0][2], GameScreen.teamNames[ActivePlayer.currentTeam()]);
                                GameScreen.dialogText[0][3] = GameScreen.copyText(GameScreen.dialogText[0][3], GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2]);
                                // With equal goals neither switch runs, start stays -1 and
                                // eventVariant stays -1, so no dialog shows.
                                if (goalDifference < 0) {
                                    switch (GameScreen.shootoutOutcome) {
                                        case 2:
                                            random = 11;
                                            r2 = 2;
                                            break;
                                        case 4:
                                        case 8:
                                        case 16:
                                            random = 7;
                                            r2 = 4;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (goalDifference > 0) {
                                    switch (GameScreen.shootoutOutcome) {
                                        case 2:
                                            random = 5;
                                            r2 = 2;
                                            break;
                                        case 4:
                                            random = 4;
                                            r2 = 1;
                                            break;
                                        case 8:
                                            random = 2;
                                            r2 = 2;
                                            break;
                                        case 16:
                                            random = 0;
                                            r2 = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            GameScreen.dialogText[0][0] = GameScreen.teamNames[ActivePlayer.currentTeam()];
                            GameScreen.dialogText[0][1] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                            GameScreen.dialogText[0][3] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                            GameScreen.dialogText[0][5] = new TextBuffer(String.valueOf(MathUtil.abs(goalDifference)));
                            eventTextId = 611;
                            if (goalDifference < -2) {
                                random = 21;
                                r2 = 2;
                            } else if (goalDifference == -2) {
                                random = 20;
                                r2 = 1;
                            } else if (goalDifference == -1) {
                                random = 19;
                                r2 = 1;
                            } else if (goalDifference == 1) {
                                random = 0;
                                r2 = 4;
                            } else if (goalDifference == 2) {
                                random = 4;
                                r2 = 3;
                            } else if (goalDifference > 2) {
                                random = 7;
                                r2 = 3;
                            } else if (goalDifference == 0) {
                                if (MatchState.teamStats[0][6] == 0) {
                                    random = 10;
                                    r2 = 4;
                                } else if (MatchState.teamStats[0][6] == 1) {
                                    random = 14;
                                    r2 = 3;
                                } else {
                                    random = 17;
                                    r2 = 2;
                                }
                            }
                            break;
                        case 4:
                            eventTextId = 634;
                            random = 0;
                            r2 = 1;
                            break;
                        case 5: {
                            eventTextId = 640;
                            r2 = 2;
                            // Player name
                            int team = (ActivePlayer.foulingTeam == ActivePlayer.currentTeam()) ? 0 : GameScreen.awayDataOffset;
                            char[] pname = GameScreen.playerData[team][ActivePlayer.freeKickPlayer[54] * 3];
                            GameScreen.dialogText[0][0] = GameScreen.toText(pname, 0, -1);
                            // Variant 0 or 1; start -1 skips the final pick.
                            eventVariant = 0 + (MathUtil.random() & 0xff) % 2;
                            random = -1;
                            break;
                        }
                        case 6:
                            eventTextId = 635;
                            random = 0;
                            r2 = 1;
                            break;
                        case 7:
                            eventTextId = 638;
                            random = 0;
                            r2 = 2;
                            break;
                        case 8:
                            eventTextId = 636;
                            GameScreen.dialogText[0][0] = GameScreen.teamNames[ActivePlayer.currentTeam()];
                            GameScreen.dialogText[0][1] = GameScreen.teamNames[(ActivePlayer.currentTeam() + 1) % 2];
                            // Compares shootout goals (field 15) to pick one of two lines.
                            if (MatchState.teamStats[ActivePlayer.currentTeam()][15] < MatchState.teamStats[(ActivePlayer.currentTeam() + 1) % 2][15]) {
                                random = 1;
                                r2 = 1;
                            } else {
                                random = 0;
                                r2 = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // Pick a random message from the chosen range
                    if (random >= 0) {
                        // The random value masked to 0 to 255, modulo size, is added to the start:
                        // start 5, size 2 gives 5 or 6.
                        eventVariant = random + (MathUtil.random() & 0xff) % r2;
                    }
                }
            }
            return;
        }
        // Reached only in match modes 5, 4 and 2, where no message is kept.
        hasEvent = false;
    }
}
