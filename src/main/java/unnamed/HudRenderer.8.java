package unnamed;

/**
 * Per-frame renderer for the pitch. It projects players, ball, markers and fixed props to screen
 * space, depth-sorts them, then draws them and mirrors each draw into lightTable.
 */
public class HudRenderer implements Tables {
    private static int[][] cornerOffsets = {{10948, 0}, {13674, 0}, {10948, 32015}, {13674, 32015}};
    private static int lastMarker = -99999;
    private static int markX;
    private static int markY;
    private static int netOffsetX;
    private static int netOffsetY;
    private static int buttonRangeX;
    private static int buttonRangeY;
    public static int debugFlag;
    private static int frameCount2 = 0;
    private static int frameDelay = 0;
    private static int marginX;
    private static int marginY;
    private static int cursorSpeed;
    private static int cursorY;
    private static int colorIndex;
    private static Sprite arrowSprite;
    private static int aimDirection;
    private static int charYOffset;
    private static int[] colorTable;
    private static int anchorX;
    private static int anchorY;
    private static int clipHeight;
    public static int baseSize;
    private static RasterImage bounceSpotImage;
    private static Sprite gloveSprite;
    private static Sprite boardSprite;
    public static boolean fogVisible;
    public static boolean crowdVisible;
    public static boolean hintVisible;
    public static int keeperAnchorX;
    public static int keeperAnchorY;
    public static int labelX;
    public static int labelY;
    private static int hudX;
    private static int hudPhase;
    private static boolean markerBottomFlag;
    private static Canvas2 background;
    private static RasterImage circleImage;
    private static RasterImage ballImage;
    private static RasterImage[] cardIcons = new RasterImage[4];
    private static byte[] adData;
    private static int[][] gridA;
    private static RasterImage arcImage;
    public static int[] screenPos = new int[2];
    public static int cameraX2;
    public static int cameraY;
    public static int screenWidth;
    public static int screenHeight;
    private static int[][] cornerPositions;
    private static short[] pointerPositions;
    private static Sprite labelSprite;
    private static int lightCount;
    private static short[] lightTable;
    private static int lightIndex;
    private static boolean lightOn;
    private static Sprite[][] spriteSets;
    public static byte[][] frameData;
    private static Sprite adBoardSprite;
    private static int[][] barTable;
    private static int drawCount;
    private static byte[] gridBytes;
    private static int gridCursor;
    private static int[] gridCounts;
    private static boolean[][] drawnFlags;
    private static int[] slotValues = new int[9];
    private static Sprite overlaySprite;
    private static Sprite frameSprite;

    /**
     * Fills gridA/gridCounts, one row per drawable. Slots 0-21 are players (side*11+slot) and
     * 22-43 their ground shadows. 44 is the ball on the ground and 45 the ball at height. 46-49
     * are markers, 50-53 the cornerOffsets points and 54 angleBuffer. 55-58 are cornerPositions,
     * 59-74 card slots, 75 the anchor and 76-127 banners. gridCounts holds the ground-level screen
     * row used as sort depth.
     */
    private static void rebuildSpriteLayout() {
        int visible;
        // During matchState 1 / subState 11 the player, ball and marker slots are not refreshed
        // and keep last frame's values.
        if (Match.matchState != 1 || (Match.subState != 11)) {
            // Markers start as lastMarker so the camera shift skips them, and the visibility test
            // drops them unless a player below claims them this frame.
            gridA[46][0] = lastMarker;
            gridA[47][0] = lastMarker;
            gridA[48][0] = lastMarker;
            gridA[49][0] = lastMarker;
            for (int i = 0; i < 22; i++) {
                // Shadows default off-screen and are only filled when the player is airborne
                // (player[2] > 0).
                gridA[i + 22][0] = -999;
                gridA[i + 22][1] = -999;
            }
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 11; slot++) {
                    int[] player = Pitch.playerStates[side][slot];
                    if (player[52] != 2 || player[28] == 75) {
                        setBallPosition(player[0], player[1], player[2]);
                        gridA[(side * 11) + slot][0] = screenPos[0];
                        gridA[(side * 11) + slot][1] = screenPos[1];
                        // The depth row is taken at z = 0 so jumping players sort by where they
                        // stand, not where they are drawn.
                        setBallPosition(player[0], player[1], 0);
                        gridCounts[(side * 11) + slot] = screenPos[1];
                        if (player[2] > 0) {
                            setBallPosition(player[0], player[1], 0);
                            gridA[22 + (side * 11) + slot][0] = screenPos[0];
                            gridA[22 + (side * 11) + slot][1] = screenPos[1];
                            gridCounts[22 + (side * 11) + slot] = screenPos[1];
                        }
                        if (side == Match.humanSide()) {
                            // The main marker (46) follows the controlled target. In matchStates
                            // 17 and 10 it follows the keeper (slot 0), and in state 9 it follows
                            // activeBall.
                            if (player == Match.players[Match.humanSide()].targetSet || ((Match.matchState == 17 || Match.matchState == 10) && slot == 0) || (player == Match.activeBall && Match.matchState == 9)) {
                                setBallPosition(player[0], player[1], player[2]);
                                gridA[46][0] = screenPos[0];
                                gridA[46][1] = screenPos[1];
                                gridCounts[46] = screenPos[1];
                            } else {
                                if (Match.players[Match.humanSide()].targetSet != null) {
                                    if (player[9] == Match.players[Match.humanSide()].targetSet[32]) {
                                        setBallPosition(player[0], player[1], player[2]);
                                        gridA[47][0] = screenPos[0];
                                        gridA[47][1] = screenPos[1];
                                        gridCounts[47] = screenPos[1];
                                    } else if (player[9] == Match.players[Match.humanSide()].targetSet[33]) {
                                        setBallPosition(player[0], player[1], player[2]);
                                        gridA[48][0] = screenPos[0];
                                        gridA[48][1] = screenPos[1];
                                        gridCounts[48] = screenPos[1];
                                    }
                                }
                            }
                            // Marker 49 is used only in viewMode 3 for a selected player who is
                            // neither of the two slots held in targetSet[32]/[33]. aimDirection
                            // picks its arrow variant.
                            if (Lineup.viewMode == 3 && Match.players[Match.humanSide()].targetSet != null && slot == Lineup.selectedPlayer && Lineup.selectedPlayer != Match.players[Match.humanSide()].targetSet[32] && Lineup.selectedPlayer != Match.players[Match.humanSide()].targetSet[33]) {
                                setBallPosition(player[0], player[1], player[2]);
                                gridA[49][0] = screenPos[0];
                                gridA[49][1] = screenPos[1];
                                gridCounts[49] = screenPos[1];
                                if (slot == Match.players[Match.humanSide()].targetSet[33]) {
                                    aimDirection = 2;
                                } else if (slot == Match.players[Match.humanSide()].targetSet[32]) {
                                    aimDirection = 3;
                                } else if (slot == Match.players[Match.humanSide()].targetSet[9]) {
                                    aimDirection = 0;
                                } else {
                                    aimDirection = 5;
                                }
                            }
                        }
                    }
                }
            }
            setBallPosition(Pitch.ballState[0], Pitch.ballState[1], 0);
            gridA[44][0] = screenPos[0];
            gridA[44][1] = screenPos[1];
            gridCounts[44] = screenPos[1];
            // This is true when z*3780/65536 > 36, roughly z above 624. The ground ball's depth is
            // then pushed past screenHeight, and the clamp in the sort moves it to the back so it
            // draws after the players.
            if (-(Pitch.ballState[2] * -3780 >> 16) > 36) {
                int[] depths = gridCounts;
                depths[44] = depths[44] + (screenHeight);
            }
            setBallPosition(Pitch.ballState[0], Pitch.ballState[1], Pitch.ballState[2]);
            gridA[45][0] = screenPos[0];
            gridA[45][1] = screenPos[1];
            setBallPosition(Pitch.ballState[0], Pitch.ballState[1], 0);
            gridCounts[45] = screenPos[1];
        }
        for (int i = 0; i < 4; i++) {
            setBallPosition(cornerOffsets[i][0], cornerOffsets[i][1], 0);
            gridA[50 + i][0] = screenPos[0];
            gridA[50 + i][1] = screenPos[1];
            gridCounts[50 + i] = screenPos[1];
        }
        if (Pitch.angleBuffer != null && Pitch.angleBuffer[28] != 0) {
            setBallPosition(Pitch.angleBuffer[0], Pitch.angleBuffer[1], Pitch.angleBuffer[2]);
            gridA[54][0] = screenPos[0];
            gridA[54][1] = screenPos[1];
            gridCounts[54] = screenPos[1];
        }
        // cornerPositions are used as they are, with no projection, so they must already be in the
        // same world-to-screen space as setBallPosition output.
        for (int i = 0; i < 4; i++) {
            gridA[55 + i][0] = cornerPositions[i][0];
            gridA[55 + i][1] = cornerPositions[i][1];
            gridCounts[55 + i] = cornerPositions[i][1];
        }
        if (Match.gameMode != 2) {
            setBallPosition(anchorX, anchorY, 0);
            gridA[75][0] = screenPos[0];
            gridA[75][1] = screenPos[1];
            gridCounts[75] = screenPos[1];
        }
        // Convert to camera space. Rows still holding the lastMarker sentinel are left untouched
        // so the sentinel test below keeps working.
        for (int i = 0; i < 128; i++) {
            if (gridA[i][0] != lastMarker) {
                gridA[i][0] = gridA[i][0] - (cameraX2);
                gridA[i][1] = gridA[i][1] - (cameraY);
                gridCounts[i] = gridCounts[i] - (cameraY);
            }
        }
        drawCount = 0;
        for (int i = 0; i < 128; i++) {
            // Players and angleBuffer (54) use the keeper margins. Any other row that is inside
            // -2*keeperAnchorX on both axes and is a 22-43 shadow becomes visible through the
            // final else.
            if ((i < 22 || i == 54) && (gridA[i][0]) > (-keeperAnchorX) && gridA[i][0] < screenWidth + keeperAnchorX && gridA[i][1] > (-(keeperAnchorY)) && gridA[i][1] < clipHeight + keeperAnchorY) {
                visible = 1;
            } else if (i < 22 || i >= 44 || gridA[i][0] <= (-keeperAnchorX << 1) || gridA[i][1] <= (-keeperAnchorX << 1)) {
                visible = 0;
                // The corner-offset points use doubled margins: the comparison is against
                // (margin)<<1 on each side.
                if (i >= 50 && i < 54 && gridA[i][0] > (-(marginX) << 1) && gridA[i][0] < (screenWidth + marginX) << 1 && gridA[i][1] > (-(marginY) << 1) && (gridA[i][1]) < (clipHeight + marginY) << 1) {
                    visible = 1;
                }
                if (i >= 55 && i < 59 && gridA[i][0] > (-markX) && (gridA[i][0]) < screenWidth + markX && gridA[i][1] > (-markY) && gridA[i][1] < clipHeight + markY) {
                    visible = 1;
                }
                if (i >= 59 && i < 75 && gridA[i][0] > (-netOffsetX) && (gridA[i][0]) < screenWidth + netOffsetX && gridA[i][1] > (-netOffsetY) && (gridA[i][1]) < clipHeight + netOffsetY) {
                    visible = 1;
                }
                if (i >= 76 && i < 128 && gridA[i][0] > (-buttonRangeX) && (gridA[i][0]) < screenWidth + buttonRangeX && gridA[i][1] > (-buttonRangeY) && (gridA[i][1]) < clipHeight + buttonRangeY) {
                    visible = 1;
                }
                if (i == 75 && Match.matchState == 1 && Match.subState == 5) {
                    visible = 1;
                }
                // Both ball rows are always kept so the ball entry and its light record are always
                // emitted.
                if (i >= 44 && i < 46) {
                    visible = 1;
                }
                if (i >= 46 && i < 50 && gridA[i][0] != lastMarker) {
                    visible = 1;
                }
            } else {
                visible = 1;
            }
            if (visible != 0) {
                // barTable columns: [0] draw type, [1] side or sub-index, [2] slot, [3] source
                // gridA row.
                if (i < 22) {
                    barTable[drawCount][0] = 0;
                    barTable[drawCount][1] = i / 11;
                    // This reduces to i % 11. For example, i = 14 gives side 1, slot 3.
                    barTable[drawCount][2] = (i - ((i / 11) * 11)) % 11;
                    // advanceFrame is called only for players that pass the visibility test, so
                    // off-screen players do not animate here.
                    advanceFrame(Pitch.playerStates[barTable[drawCount][1]][barTable[drawCount][2]]);
                } else if (i < 44) {
                    int offset = i - 22;
                    barTable[drawCount][0] = 1;
                    barTable[drawCount][1] = offset / 11;
                    barTable[drawCount][2] = (offset - ((offset / 11) * 11)) % 11;
                } else if (i == 44) {
                    barTable[drawCount][0] = 2;
                } else if (i == 45) {
                    barTable[drawCount][0] = 3;
                } else if (i == 46) {
                    barTable[drawCount][0] = 4;
                } else if (i == 47) {
                    barTable[drawCount][0] = 5;
                } else if (i == 48) {
                    barTable[drawCount][0] = 6;
                } else if (i == 49) {
                    barTable[drawCount][0] = 7;
                } else if (i < 54) {
                    barTable[drawCount][0] = (i - 50) + 8;
                } else if (i == 54) {
                    // If angleBuffer becomes inactive between projection and here, this row keeps
                    // whatever type the previous frame left in barTable.
                    if (Pitch.angleBuffer != null && Pitch.angleBuffer[28] != 0) {
                        barTable[drawCount][0] = 13;
                        barTable[drawCount][1] = Pitch.angleBuffer[12];
                        barTable[drawCount][2] = Pitch.angleBuffer[9];
                    }
                } else if (i < 59) {
                    barTable[drawCount][0] = (i - 55) + 14;
                } else if (i < 75) {
                    barTable[drawCount][0] = 18;
                    barTable[drawCount][1] = i - 59;
                } else if (i == 75) {
                    barTable[drawCount][0] = 19;
                } else if (i >= 76 && i < 128) {
                    barTable[drawCount][0] = 20;
                    barTable[drawCount][1] = i - 76;
                }
                barTable[drawCount][3] = i;
                drawCount++;
            }
        }
        // Clear every bucket. -1 marks an empty bucket, which is why draw order indices must stay
        // below 128 to fit a byte.
        for (int i = 0; i < gridCursor; i++) {
            gridBytes[i] = -1;
        }
        // Depth-sort the visible entries into gridBytes by their screen row
        for (byte order = 0; order < drawCount; order = (byte) (order + 1)) {
            int depth = gridCounts[barTable[order][3]];
            // The clamp keeps the pushed ball (row 44) and anything below the view at the last
            // regular bucket.
            if (depth > screenHeight) {
                depth = screenHeight;
            }
            // Marker types 4-7 are forced past every clamped depth so they sort after everything
            // else. 4 is the last, then 5, 6 and 7.
            if (barTable[order][0] == 4) {
                depth = screenHeight + 39;
            } else if (barTable[order][0] == 5) {
                depth = screenHeight + 38;
            } else if (barTable[order][0] == 6) {
                depth = screenHeight + 37;
            } else if (barTable[order][0] == 7) {
                depth = screenHeight + 36;
            }
            int row = depth >> 1;
            if (row < 0) {
                row = 0;
            }
            // Entries whose bucket is past gridCursor are dropped, not drawn.
            if (row < gridCursor) {
                while (gridBytes[row] >= 0) {
                    // On a collision, entries in the lower three quarters of the screen probe
                    // upward (earlier) and those near the top probe downward. This keeps the probe
                    // away from the array edge it is nearest. The loop ends only when an empty
                    // bucket is found.
                    if (depth >= screenHeight >> 2) {
                        row--;
                    } else {
                        row++;
                    }
                }
                gridBytes[row] = order;
            }
        }
    }

    /**
     * Walks the depth-sorted buckets in three passes. Pass 1 draws shadows (type 1) and flags
     * their player. Pass 2 draws a shadow for any player or angleBuffer entry without one. Pass 3
     * draws everything else in order, so shadows always lie under bodies.
     */
    private static void drawGoalBanner(Canvas2 canvas, boolean overlayPass) {
        int direction;
        for (int i = 0; i < 8; i++) {
            // Pointer slots for types 4-7 are reset each call. An unset pair stays at -999 for
            // callers that test for a missing marker.
            pointerPositions[i] = -999;
        }
        if (gridA == null) {
            return;
        }
        if (overlayPass && (Match.matchState == 1 && Match.subState != 1 && Match.subState != 55 || Match.matchState != 1)
                || !overlayPass && Match.matchState == 1 && Match.subState == 1 && Match.subState == 55) {
            return;
        }
        if (!crowdVisible) {
            int heightLevel = 0;
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 18; slot++) {
                    drawnFlags[side][slot] = false;
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0 && barTable[entry][0] == 1) {
                    int[] player = Pitch.playerStates[barTable[entry][1]][barTable[entry][2]];
                    frameValue(player);
                    int frame = 0;
                    // The shadow cell combines an 8-way facing sector with a 0-7 step. For
                    // example, player[22] = 40 and player[62] = 6 give (56>>5)*8 + 3 = 11. Here
                    // only states 16 and 27 animate.
                    if (player[63] == 16 || player[63] == 27) {
                        frame = ((player[22] + 16) >> 5) * 8;
                        frame += (player[62] >> 1) & 7;
                    }
                    canvas.setClip(0, 0, 180, clipHeight);
                    if (Match.matchState == 1 && Match.subState == 1) {
                        if (debugFlag != 0) {
                        }
                        Sprite.setClipRect(canvas, 857 - cameraX2, (-72 - cameraY) + charYOffset, 60, 320 - ((-72 - cameraY) + charYOffset));
                    }
                    adBoardSprite.drawCell(canvas, gridA[barTable[entry][3]][0] - 18, gridA[barTable[entry][3]][1] - 39, frame, 0, 20, 0);
                    drawnFlags[barTable[entry][1]][barTable[entry][2]] = true;
                    if (lightOn && Engine.state != 7) {
                        lightTable[lightIndex + 0] = 512;
                        lightTable[lightIndex + 1] = (short) gridA[barTable[entry][3]][0];
                        lightTable[lightIndex + 2] = (short) gridA[barTable[entry][3]][1];
                        lightTable[lightIndex + 3] = (short) frame;
                        // lightTable is a ring of 4-short records. Each writer advances by 4
                        // modulo lightCount, so lightCount has to be a multiple of 4 for records
                        // to stay aligned.
                        lightIndex = (lightIndex + 4) % lightCount;
                    }
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0 && ((barTable[entry][0] == 0 || barTable[entry][0] == 13) && !drawnFlags[barTable[entry][1]][barTable[entry][2]])) {
                    int[] player = Pitch.playerStates[barTable[entry][1]][barTable[entry][2]];
                    frameValue(player);
                    int frame = 0;
                    // This pass also animates state 33, and masks the sector with &7 where pass 1
                    // does not.
                    if (player[63] == 16 || player[63] == 33 || player[63] == 27) {
                        frame = ((player[22] + 16) >> 5) & 7;
                        frame = (frame * 8) + ((player[62] >> 1) & 7);
                    }
                    canvas.setClip(0, 0, 180, clipHeight);
                    // A negative x marks a player taken off the pitch, so no fallback shadow is
                    // drawn for it.
                    if (player[0] >= 0) {
                        adBoardSprite.drawCell(canvas, gridA[barTable[entry][3]][0] - 18, gridA[barTable[entry][3]][1] - 39, frame, 0, 20, 0);
                    }
                }
            }
            for (int i = 0; i < gridCursor; i++) {
                byte entry = gridBytes[i];
                if (entry >= 0) {
                    if (barTable[entry][0] == 0 || barTable[entry][0] == 13) {
                        int[] player = barTable[entry][0] == 0 ? Pitch.playerStates[barTable[entry][1]][barTable[entry][2]] : Pitch.angleBuffer;
                        int animFrame = frameValue(player);
                        int spinFrame = 0;
                        if (player[63] == 16 || player[63] == 27) {
                            spinFrame = 1 + (7 + ((player[22] + 16) >> 5) & 7) * 8 + player[62] & 7;
                        }
                        boolean isKeeper = false;
                        if (barTable[entry][2] == 0) {
                            isKeeper = true;
                        } else if (barTable[entry][0] == 13 && Pitch.animOffsets != null && Pitch.animOffsets[9] == 0) {
                            isKeeper = true;
                        }
                        // drawFlags packing: bits 9-10 come from player[53] bits 5-6, bit 8 is
                        // side parity, bits 6-7 are kit bits from frameData, bit 5 is keeper, bits
                        // 3-4 come from player[53] bits 3-4, bits 1-2 from bits 1-2, and bit 0
                        // from bit 0.
                        int attrHigh = ((player[53] >> 5) & 3) << 9;
                        int sideBit = (barTable[entry][1] & 1) << 8;
                        int kitBits = (frameData[player[63]][1] & 3) << 6;
                        int keeperBit = (isKeeper ? 1 : 0) << 5;
                        int attrMid = ((player[53] >> 3) & 3) << 3;
                        int attrLow = ((player[53] >> 1) & 3) << 1;
                        int drawFlags = attrHigh | sideBit | kitBits | keeperBit | attrMid | attrLow | (player[53] & 1);
                        canvas.setClip(0, 0, 180, clipHeight);
                        boolean flipped = (player[6] & 256) != 0;
                        drawCar(canvas, 0 + gridA[barTable[entry][3]][0], 0 + gridA[barTable[entry][3]][1], animFrame, drawFlags, flipped);
                        if (lightOn && Engine.state != 7) {
                            if (barTable[entry][2] == 0) {
                                // The &511 keeps only bits 0-8, dropping the two attrHigh bits.
                                // 6144 sets bits 11 and 12 to tag slot 0 in the light record.
                                lightTable[lightIndex + 0] = (short) (6144 | (drawFlags & 511));
                            } else {
                                lightTable[lightIndex + 0] = (short) (0 | (drawFlags & 511));
                            }
                            lightTable[lightIndex + 1] = (short) gridA[barTable[entry][3]][0];
                            lightTable[lightIndex + 2] = (short) gridA[barTable[entry][3]][1];
                            // Light word 3 packs the animation frame above bit 2, the flip flag at
                            // bit 1 and whether a shadow was drawn at bit 0.
                            lightTable[lightIndex + 3] = (short) ((animFrame << 2) | (((player[6] & 256) != 0 ? 1 : 0) << 1) | (drawnFlags[barTable[entry][1]][barTable[entry][2]] ? 1 : 0));
                            lightIndex = (lightIndex + 4) % lightCount;
                        }
                    } else if (barTable[entry][0] == 2) {
                        canvas.setClip(0, 0, 180, clipHeight);
                        // The bounce spot is shown only while the ball is above 192 and its target
                        // lies within a 768-unit margin around the pitch bounds. The image is
                        // centred on that point.
                        if (!Pitch.isShooting() && Match.matchState != 5 && Pitch.ballState[2] > 192 && Match.ballX > -768 && (Match.ballX) < 25390 && Match.ballY > -768 && (Match.ballY) < 32783) {
                            setBallPosition(Match.ballX, Match.ballY, 0);
                            screenPos[0] = screenPos[0] - (cameraX2);
                            screenPos[1] = screenPos[1] - (cameraY);
                            screenPos[0] = screenPos[0] - (bounceSpotImage.getWidth() >> 1);
                            screenPos[1] = screenPos[1] - (bounceSpotImage.getHeight() >> 1);
                            Sprite.drawImageRegion(canvas, bounceSpotImage, screenPos[0], screenPos[1], bounceSpotImage.getWidth(), bounceSpotImage.getHeight(), 0, 0, 0);
                        }
                        if ((Pitch.ballState[6] & 8192) == 0) {
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightTable[lightIndex + 1] = (short) gridA[barTable[entry][3]][0];
                                lightTable[lightIndex + 2] = (short) gridA[barTable[entry][3]][1];
                                int shirtColor = Lineup.shirtColors[(Pitch.ballState[10] & 1) == Match.humanSide() ? 0 : 1][Pitch.playerStates[Pitch.ballState[10] & 1][Pitch.ballState[10] >> 1][10]];
                                int ownerSide = Pitch.ballState[10] & 1;
                                // The height bands 512, 1280 and 2048 select shadow cells 64-67.
                                // heightLevel stays 0 when lighting is off, so the shadow then
                                // always uses cell 64.
                                if (Pitch.ballState[2] < 512) {
                                    heightLevel = 0;
                                } else if (Pitch.ballState[2] < 1280) {
                                    heightLevel = 1;
                                } else if (Pitch.ballState[2] < 2048) {
                                    heightLevel = 2;
                                } else {
                                    heightLevel = 3;
                                }
                                lightTable[lightIndex + 3] = (short) ((heightLevel << 7) | (shirtColor << 1) | (ownerSide << 0));
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                            adBoardSprite.drawCell(canvas, (gridA[barTable[entry][3]][0] - (adBoardSprite.getCellWidth(64) >> 1)) - 14, (gridA[barTable[entry][3]][1] - (adBoardSprite.getCellHeight(64) >> 2)) - 38, 64 + heightLevel, 0, 20, 0);
                            setBallPosition(Pitch.ballState[0], Pitch.ballState[1], Pitch.ballState[2]);
                            screenPos[0] = screenPos[0] - (cameraX2);
                            screenPos[1] = screenPos[1] - (cameraY);
                            screenPos[0] = screenPos[0] - 2;
                            screenPos[1] = screenPos[1] - 2;
                            if (!Match.canShoot()) {
                                if ((Pitch.ballState[6] & 12) != 0) {
                                    // This maps the 0-255 angle to eight sectors offset by 32. For
                                    // example, angle 0 gives sector 1 and 224 gives 0.
                                    direction = (((MathUtil.atanLookup(Pitch.ballState[3], Pitch.ballState[4]) + 32) & 255) / 32);
                                } else {
                                    int owner = Pitch.ballState[10];
                                    direction = (((Pitch.playerStates[owner & 1][owner >> 1][22] + 32) & 255) / 32);
                                }
                            } else if (Pitch.ballState[3] == 0 && Pitch.ballState[4] == 0) {
                                direction = 0;
                            } else {
                                direction = (((MathUtil.atanLookup(Pitch.ballState[3], Pitch.ballState[4]) + 32) & 255) / 32);
                            }
                            // Four spin frames per direction, taken from ballState[9]/2.
                            int ballFrame = (direction * 4) + (Pitch.ballState[9] >> 1);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightTable[lightIndex + 1] = (short) screenPos[0];
                                lightTable[lightIndex + 2] = (short) screenPos[1];
                                lightTable[lightIndex + 3] = (short) ballFrame;
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                            // Ball frames are 5x5 cells stacked in two columns. Once frame*5
                            // passes the image height, the next column is used. For example, with
                            // height 80, frame 20 maps to (5, 20).
                            int cellX = (ballFrame * 5) >= ballImage.getHeight() ? 5 : 0;
                            int cellY = (ballFrame * 5) >= ballImage.getHeight() ? (ballFrame * 5) - ballImage.getHeight() : ballFrame * 5;
                            // This condition is constant false, so the smoothed position branch
                            // never runs and the ball is drawn at the raw projected point.
                            if (0 != 0) {
                                frameCount2 = (frameCount2 + screenPos[0]) >> 1;
                                frameDelay = (frameDelay + screenPos[1]) >> 1;
                            } else {
                                frameCount2 = screenPos[0];
                                frameDelay = screenPos[1];
                            }
                            Sprite.drawImageRegion(canvas, ballImage, frameCount2, frameDelay - 1, 5, 5, cellX, cellY, 0);
                        }
                    } else if (barTable[entry][0] != 4 && barTable[entry][0] != 5 && barTable[entry][0] != 6 && barTable[entry][0] != 7) {
                        if (barTable[entry][0] >= 8 && barTable[entry][0] <= 11) {
                            drawMultibox(canvas, barTable[entry][0] - 8, false);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                // Only the type word is written for these records. Words 1-3 keep
                                // whatever an earlier pass left in that slot.
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] >= 14 && barTable[entry][0] <= 17) {
                            drawCornerFlag(canvas, barTable[entry][0] - 14);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) (0 | (barTable[entry][0] << 9));
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 18) {
                            drawCardSlot(canvas, barTable[entry][1]);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) 9216;
                                lightTable[lightIndex + 1] = (short) barTable[entry][1];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 19) {
                            drawRefereeCards(canvas, gridA[barTable[entry][3]][0], gridA[barTable[entry][3]][1], colorTable[colorIndex]);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) 9728;
                                lightTable[lightIndex + 1] = (short) gridA[barTable[entry][3]][0];
                                lightTable[lightIndex + 2] = (short) gridA[barTable[entry][3]][1];
                                lightTable[lightIndex + 3] = (short) colorTable[colorIndex];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        } else if (barTable[entry][0] == 20) {
                            drawBanner(canvas, barTable[entry][1]);
                            if (lightOn && Engine.state != 7) {
                                lightTable[lightIndex + 0] = (short) 10240;
                                lightTable[lightIndex + 1] = (short) barTable[entry][1];
                                lightIndex = (lightIndex + 4) % lightCount;
                            }
                        }
                    } else {
                        // Types 4-7 are not drawn here. Their screen point is stored as an (x, y)
                        // pair at index (type-4)*2 for the overlay.
                        pointerPositions[((barTable[entry][0] - 4) * 2) + 0] = (short) gridA[barTable[entry][3]][0];
                        pointerPositions[((barTable[entry][0] - 4) * 2) + 1] = (short) gridA[barTable[entry][3]][1];
                    }
                }
            }
        }
    }

    /**
     * 84 by default. It is halved to 42 when the engine runs at frame rate 12.
     */
    private static void computeBaseSize() {
        int size = 84;
        baseSize = size;
        if (Engine.frameRate == 12) {
            baseSize = size / 2;
        }
    }

    public static void drawIcon(int x, int y) {
        showHint(0, baseSize, 3, x, y, 1, 1, false);
    }

    /**
     * labelSprite, hudPhase, hudX and screenHeight must be set before this runs. labels are placed
     * at least 10 pixels from the edges.
     */
    private static void loadResources() {
        boardSprite = Sprite.load("/touchcontrols.spr");
        // Leaves a 20-pixel gap after the first cell's width.
        cursorY = boardSprite.getCellWidth(0) + 20;
        cursorSpeed = boardSprite.getCellWidth(18);
        // Mode 3 or difficulty 4 forces Settings.category back to 0 each time resources load.
        if (Match.gameMode == 3 || Match.difficulty == 4) {
            Settings.category = 0;
        }
        labelX = MathUtil.max(10, hudPhase + labelSprite.getCellHeight(0));
        labelY = MathUtil.max(10, screenHeight - hudX);
        markerBottomFlag = true;
        circleImage = Resources.loadSprite("/circle.png");
        adData = Resources.loadBytes("/ad35.bin");
    }

    /**
     * Drops the references so the images and ad bytes can be collected. The corner icons are
     * cleared too, so loadCornerImages must run again before they are drawn.
     */
    private static void releaseResources() {
        boardSprite = null;
        circleImage = null;
        adData = null;
        for (int i = 0; i < 4; i++) {
            cardIcons[i] = null;
        }
    }

    /**
     * Index order is left, right, top, bottom, matching the cardIcons slots used elsewhere.
     */
    private static void loadCornerImages() {
        cardIcons[0] = Resources.loadSprite("/c_l.png");
        cardIcons[1] = Resources.loadSprite("/c_r.png");
        cardIcons[2] = Resources.loadSprite("/c_t.png");
        cardIcons[3] = Resources.loadSprite("/c_b.png");
    }
}
