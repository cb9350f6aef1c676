package unnamed;

public class HudRenderer implements Tables {
    private static int clipHeight;
    public static int frameTick;
    public static int cameraX2;
    public static int cameraY;
    private static RasterImage shadowImage;
    private static RasterImage arcImage;
    public static int debugFlag;
    public static int screenWidth;
    public static int screenHeight;
    public static int[] screenPos = new int[2];
    private static Sprite activeSprite;
    private static int[] barPixels = new int[700];
    private static Sprite pointerSprites;
    private static short[] pointerPositions;
    private static boolean[] flagTable;
    private static int aimDirection;
    private static Sprite ballSprite2;
    private static int[] ballPosition = new int[2];
    private static Sprite keeperSprite;
    public static SdkString textFont;
    private static SdkString paletteSet;
    private static SdkString stopwatchMinutesText;
    private static SdkString scoreFont;
    private static Sprite labelSprite;
    private static Sprite playerNameSprite;
    private static Sprite statusIconSprites;
    private static Sprite bottomPanel;
    private static int iconOffset;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    private static int hudHeight;
    private static int hudAlpha;
    private static int hudPhase;
    private static int hudTimer;
    private static Sprite goalSprite;
    private static int barY;
    private static Sprite adBoardSprite;
    public static int hudMode;
    private static Sprite arrowSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Sprite gloveSprite;
    private static Sprite bannerSprite;
    private static Sprite badgeSprite;
    private static Sprite cornerSprite;


    // The grid is stored row by row, 70 cells per row.
    public static void setGridCell(int x, int y, int value) {
        int stride = 70;
        int rows = 5;
        // Cell (x, y) maps to index x + y*70; with 700 cells this covers rows 0..9, e.g. (3, 2) ->
        // 143. Out-of-range x silently lands in a neighbouring row.
        barPixels[x + y * 70] = value;
    }

    public static int getGridCell(int x, int y) {
        int stride = 70;
        int rows = 5;
        // Same row-major indexing as setGridCell, so a value stored at (x, y) is read back from
        // the same index.
        return barPixels[x + y * 70];
    }

    private static void loadPointerSprites() {
        byte[] palette = Resources.loadBytes("/pointers_newpal.bin");
        // Bytes 4 and 5 of the palette file form a little-endian 16-bit width, e.g. 0x2C, 0x01 ->
        // 300.
        int frameW = palette[4] & 0xff | (palette[5] & 0xff) << 8;
        // The 8-byte header is skipped, and each frame takes frameW bytes; a trailing partial
        // frame is dropped by integer division.
        int frameCount = (palette.length - 8) / frameW;
        // Palette data starts at offset 8, past the header; each entry is counted as three bytes,
        // so frameW / 3 entries per frame.
        pointerSprites = Sprite.loadWithData("/pointers_new.spr", palette, 8, frameW / 3, frameCount, true);
        ballSprite2 = Sprite.load("/offside.png");
        Object placeholder = null;
        // Two shorts per pointer slot, x then y, for up to four slots; -999 in both means the slot
        // has no position.
        pointerPositions = new short[8];
        // One toggle per pointer kind 0..3, flipped on each blinking frame in drawPointer.
        flagTable = new boolean[4];
    }

    /**
     * Nulls every field loadPointerSprites set; drawPointers must not run after this, or it will
     * throw on the null arrays.
     */
    private static void unloadPointerSprites() {
        pointerSprites = null;
        ballSprite2 = null;
        pointerPositions = null;
        flagTable = null;
    }

    private static void drawPointers(Canvas2 g) {
        // Pointers are hidden during set-up sub-states of match state 1; any other state draws
        // them.
        if (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2 && MatchController.subState != 4 && MatchController.subState != 3) {
            g.setClip(0, 0, 180, clipHeight);
            int count;
            // The fourth slot (kind 3) is only drawn in view mode 3; otherwise slots 0..2.
            if (Assets.viewMode == 3) {
                count = 4;
            } else {
                count = 3;
            }
            for (int slot = 0; slot < count; slot++) {
                // A slot is skipped only when both coordinates are -999, so a position with one
                // valid axis is still drawn.
                if ((pointerPositions[slot << 1] != -999 || pointerPositions[(slot << 1) + 1] != -999) && GameController.state != 7) {
                    drawPointer(g, slot);
                }
            }
        }
    }

    /**
     * Draws pointer slot `kind`; the kind can be promoted to 3 below when the target equals the
     * selected slot, which changes the cell size and clamping used.
     */
    private static void drawPointer(Canvas2 g, int kind) {
        // ballPosition is shared scratch state, overwritten for each pointer drawn.
        ballPosition[0] = pointerPositions[kind << 1];
        ballPosition[1] = pointerPositions[(kind << 1) + 1];
        int frame = 0;
        switch (kind) {
            case 0:
                if (!MatchController.players[MatchController.humanSide()].tracker.isSuspended() && (MatchController.matchState != 17 || MatchController.subState != 40)) {
                    if (MatchController.players[MatchController.humanSide()].targetSet != null) {
                        // In view mode 3 the kind-3 style wins over the usual pointer for the
                        // selected slot, and the serving-side frame below is not applied.
                        if (Assets.viewMode == 3 && MatchController.players[MatchController.humanSide()].targetSet[9] == Assets.selectedSlot) {
                            kind = 3;
                            break;
                        }
                        if (MatchController.servingSide == MatchController.players[MatchController.humanSide()].targetSet[12]) {
                            frame = 6;
                        }
                    }
                    break;
                }
                // Reached when the human tracker is suspended or in state 17/sub-state 40: no
                // pointer is drawn.
                return;
            case 1:
                if (ActorMotion.getTeamFlag(MatchController.servingSide) != 0 && MatchController.servingSide == MatchController.humanSide() && (ActorMotion.getTargetCar(MatchController.players[MatchController.servingSide].targetSet) != null || ActorMotion.getTargetCar(MatchController.activeBall) != null)) {
                    if (Assets.viewMode == 3 && MatchController.players[MatchController.humanSide()].targetSet != null && MatchController.players[MatchController.humanSide()].targetSet[32] == Assets.selectedSlot) {
                        kind = 3;
                    }
                    frame = 3;
                    break;
                }
                // Kind 1 is drawn only for the human serving side with a target present, in either
                // the target set or the active ball.
                return;
            case 2:
                if (Assets.viewMode == 3 && MatchController.players[MatchController.humanSide()].targetSet != null && MatchController.players[MatchController.humanSide()].targetSet[33] == Assets.selectedSlot) {
                    kind = 3;
                }
                frame = 2;
                break;
            case 3:
                if (MatchController.players[MatchController.humanSide()].tracker.isSuspended()) {
                    return;
                }
                // Kind 3 takes its frame from aimDirection rather than a fixed cell.
                frame = aimDirection;
                break;
            default:
                break;
        }
        int flagged = 0;
        // These modes and sub-states hide all pointers, after the kind/frame decision above.
        if (MatchController.gameMode == 3 || MatchController.gameMode == 1 && MatchController.difficulty == 4 || MatchController.matchState == 1 && (MatchController.subState == 10 || MatchController.subState == 12 || MatchController.subState == 13 || MatchController.subState == 14 || MatchController.subState == 15 || MatchController.subState == 8)) {
            return;
        }
        if (ActorMotion.getTeamFlag(MatchController.servingSide) == 2 && MatchController.servingSide == MatchController.humanSide()) {
            // Bit 4 of ball state flag 6 hides the pointer for a team flag of 2.
            if ((ActorMotion.ballState[6] & 4) != 0) {
                return;
            }
            if (MatchController.isAttackSide(ActorMotion.getTeamSide(MatchController.servingSide)) && (kind == 1 || kind == 2)) {
                flagged = 1;
            }
            if (MatchController.matchState != 17) {
                if (MatchController.players[MatchController.servingSide].candidatesA != null && MatchController.players[MatchController.servingSide].candidatesA == ActorMotion.getTargetCar(MatchController.players[MatchController.servingSide].targetSet) && kind == 1) {
                    flagged = 1;
                }
                if (MatchController.players[MatchController.servingSide].candidatesB != null && MatchController.players[MatchController.servingSide].candidatesB == ActorMotion.getSecondaryTarget(MatchController.players[MatchController.servingSide].targetSet) && kind == 2) {
                    flagged = 1;
                }
            }
        }
        // Flagged pointers blink on odd ticks by alternating frames 1 and 4 per kind; even ticks
        // keep the frame chosen above.
        if (flagged != 0 && (frameTick & 1) != 0) {
            if (flagTable[kind]) {
                frame = 1;
                flagTable[kind] = false;
            } else {
                frame = 4;
                flagTable[kind] = true;
            }
        }
        if ((kind == 1 || kind == 2 || kind == 3) && MatchController.servingSide == MatchController.humanSide()) {
            int[] targets;
            if (kind == 3) {
                targets = ActorMotion.playerStates[MatchController.humanSide()][Assets.selectedSlot];
            } else if (kind == 1) {
                targets = ActorMotion.getTargetCar(MatchController.players[MatchController.humanSide()].targetSet);
                // With no own target outside state 2, kind 1 falls back to the active ball's
                // target and repositions the pointer at its projected screen point.
                if (targets == null && MatchController.matchState != 2 && MatchController.activeBall != null) {
                    targets = ActorMotion.getTargetCar(MatchController.activeBall);
                    if (targets != null) {
                        frame = MatchController.isCourtClear(MatchController.selectedPlayer()) ? 3 : 2;
                        setBallPosition(targets[0], targets[1], targets[2]);
                        // setBallPosition fills screenPos; subtracting the camera offset gives
                        // screen coordinates.
                        ballPosition[0] = screenPos[0] - cameraX2;
                        ballPosition[1] = screenPos[1] - cameraY;
                    }
                }
            } else {
                targets = ActorMotion.getSecondaryTarget(MatchController.players[MatchController.servingSide].targetSet);
            }
            if (targets == null) {
                // No target for kinds 1 to 3 on the serving human side means nothing is drawn.
                return;
            }
            // Frame 7 selects the separate offside sprite when the target is past the opponent's
            // side limit and not on its own side, except in game mode 2 and match state 5.
            if ((ActorMotion.getTeamSide(MatchController.humanSide()) == 1 && targets[1] < MatchController.sideLimits[MatchController.cpuSide()] || ActorMotion.getTeamSide(MatchController.humanSide()) == 0 && targets[1] > MatchController.sideLimits[MatchController.cpuSide()]) && !MatchController.isOnOwnSide(targets[12], targets) && MatchController.gameMode != 2 && MatchController.matchState != 5) {
                frame = 7;
            }
        }
        // Shifts the anchor so the pointer tip sits above the target; e.g. a target at (50, 100)
        // draws from (40, 57).
        ballPosition[0] -= 10;
        ballPosition[1] -= 43;
        int screenH = screenHeight;
        // Kinds 0 to 2 share cell 0's size; kind 3 uses its own cell.
        int spriteW = kind == 3 ? pointerSprites.getCellWidth(kind) : pointerSprites.getCellWidth(0);
        int spriteH = kind == 3 ? pointerSprites.getCellHeight(kind) : pointerSprites.getCellHeight(0);
        int pad = 0;
        int pose;
        // Non-aim pointers are clamped to the screen edges and pose picks the cell that points
        // back toward the off-screen target.
        if (kind != 3) {
            if (ballPosition[0] < 0) {
                ballPosition[0] = 0;
                if (ballPosition[1] < 0) {
                    ballPosition[1] = 0;
                    pose = 0;
                } else if (ballPosition[1] > screenH - spriteW) {
                    ballPosition[1] = screenH - spriteW;
                    pose = 2;
                } else {
                    pose = 1;
                }
            } else if (ballPosition[0] > screenWidth - spriteH) {
                ballPosition[0] = screenWidth - spriteH - spriteH;
                if (ballPosition[1] < 0) {
                    ballPosition[1] = 0;
                    pose = 0;
                } else if (ballPosition[1] > screenH - spriteW) {
                    ballPosition[1] = screenH - spriteW;
                    pose = 2;
                } else {
                    pose = 3;
                }
            } else if (ballPosition[1] < 0) {
                pose = 2;
                ballPosition[1] = 0;
            } else if (ballPosition[1] > screenH - spriteH) {
                pose = 0;
                ballPosition[1] = screenH - spriteH - spriteH;
            } else {
                pose = 0;
            }
        } else {
            // Kind 3 always uses pose 5, and is only nudged at the edges rather than turned.
            pose = 5;
            if (ballPosition[0] < 0) {
                ballPosition[0] = -5;
            } else if (ballPosition[0] > screenWidth - 5) {
                ballPosition[0] = screenWidth - spriteW - 5;
            }
            if (ballPosition[1] < 0) {
                ballPosition[1] = 0;
            } else if (ballPosition[1] > screenHeight + spriteH) {
                ballPosition[1] = screenHeight - spriteH;
            }
        }
        // The target is looked up again per kind for the boost check below, independent of the
        // earlier lookup.
        int[] targets = null;
        switch (kind) {
            case 0:
                targets = MatchController.players[MatchController.humanSide()].targetSet;
                break;
            case 1:
                targets = ActorMotion.getTargetCar(MatchController.players[MatchController.humanSide()].targetSet);
                break;
            case 2:
                targets = ActorMotion.getSecondaryTarget(MatchController.players[MatchController.humanSide()].targetSet);
                break;
            case 3:
                targets = ActorMotion.playerStates[MatchController.humanSide()][Assets.selectedSlot];
                break;
            default:
                break;
        }
        // Without a target, only state 9 with sub-mode 1 may fall back to the selected player.
        if (targets == null) {
            if (MatchController.matchState != 9) {
                return;
            }
            if (MatchController.subMode != 1) {
                return;
            }
            targets = MatchController.selectedPlayer();
            if (targets == null) {
                return;
            }
        }
        // Bit 0x80000 of flag 6 with boost flag and level both 1 switches to the boosted pose 4.
        if ((targets[6] & 0x80000) != 0 && Assets.boostFlag == 1 && Assets.boostLevel == 1) {
            pose = 4;
        }
        if (frame == 7) {
            ballSprite2.drawCell(g, ballPosition[0], ballPosition[1], 0, 0, 0, 0);
        } else {
            if (pose == 5) {
                // Pose 5 is drawn upward from its anchor by one cell height.
                ballPosition[1] -= pointerSprites.getCellHeight(5);
            }
            pointerSprites.drawCell(g, ballPosition[0], ballPosition[1], pose, frame, 0, 0);
        }
    }


    private static void loadPenScores() {
        keeperSprite = Sprite.load("/penscores.spr");
    }

    private static void unloadPenScores() {
        keeperSprite = null;
    }

    private static void drawPenScores(Canvas2 g) {
        // Shown in game mode 3 or difficulty 4: two rows of five kick markers.
        if (MatchController.gameMode == 3 || MatchController.difficulty == 4) {
            g.setClip(0, 0, 180, clipHeight);
            for (int side = 0; side < 2; side++) {
                int baseX = side == 0 ? 4 : 84;
                keeperSprite.drawCell(g, baseX, 24, 0, 0, 20, 0);
                for (int dot = 0; dot < 5; dot++) {
                    // Lit count: the home side gets (goalCount%10+1)>>1, away (goalCount%10)>>1;
                    // e.g. goalCount 7 gives 4 and 3. Because + binds tighter than >>, the shift
                    // applies to the whole sum.
                    int lit = dot < MatchController.goalCount % 10 + (1 - side) >> 1 ? 1 : 0;
                    // At state 15 with goalCount 10, every marker is lit since 10 % 10 would light
                    // none.
                    if (MatchController.matchState == 15 && MatchController.goalCount == 10) {
                        lit = 1;
                    }
                    if (lit != 0) {
                        // Cell 1 marks a slot flagged true, cell 2 one flagged false.
                        if (MatchController.slotFlags[side][dot]) {
                            keeperSprite.drawCell(g, 4 + baseX + (keeperSprite.getCellWidth(1) + 3) * dot, 27, 1, 0, 20, 0);
                        } else {
                            keeperSprite.drawCell(g, 4 + baseX + (keeperSprite.getCellWidth(1) + 3) * dot, 27, 2, 0, 20, 0);
                        }
                    }
                }
            }
        }
    }

    private static void initHud() {
        // hudPhase, hudY and hudWidth chain: 12, 12 and 13. Text rows are drawn at hudWidth, one
        // below the label sprite.
        hudPhase = 12;
        hudY = hudPhase;
        hudWidth = hudY + 1;
        hudHeight = 10;
        hudAlpha = 137;
        // Buffers are preallocated with placeholder text so the draw code can use setCharAt on
        // fixed positions; textFont needs six characters.
        textFont = new SdkString(6, 1);
        textFont.append(" 00:00");
        paletteSet = new SdkString(2, 1);
        paletteSet.append("00");
        stopwatchMinutesText = new SdkString(3, 1);
        stopwatchMinutesText.append("00:");
        scoreFont = new SdkString(2, 1);
        scoreFont.append("00");
        statusIconSprites = Sprite.load("/mcards.spr");
        bottomPanel = Sprite.load("/plr_bar.png");
        labelSprite = Sprite.load("/score.png");
        playerNameSprite = Sprite.load("/plrname.png");
        // The name panel sits 13 pixels above the bottom edge; the bar is 12 pixels below its top.
        hudX = screenHeight - playerNameSprite.getCellHeight(0) - 13;
        hudTimer = hudX;
        barY = hudX + 12;
        // The stopwatch sprite only exists in game mode 5; drawStopwatch must not run in other
        // modes.
        if (MatchController.gameMode == 5) {
            goalSprite = Sprite.load("/stopwatch.png");
        }
        onHudLoaded();
    }

    private static void releaseHud() {
        textFont = null;
        paletteSet = null;
        stopwatchMinutesText = null;
        scoreFont = null;
        goalSprite = null;
        labelSprite = null;
        playerNameSprite = null;
        statusIconSprites = null;
        bottomPanel = null;
        onHudReleased();
    }

    private static void drawHud(Canvas2 g) {
        if (MatchController.gameMode == 5) {
            drawStopwatch(g);
        }
        if (GameController.state != 7 && MatchController.matchState != 7 && MatchController.matchState != 16 && MatchController.matchState != 15 && MatchController.matchState != 19 && MatchController.matchState != 4) {
            // Score and time are hidden in modes 2 and 5, and in state 1 sub-state 8 when the
            // human is the side in ball state flag 10.
            if (MatchController.gameMode != 2 && MatchController.gameMode != 5 && (MatchController.matchState != 1 || MatchController.subState != 8 || MatchController.humanSide() != (ActorMotion.ballState[10] & 1))) {
                drawScore(g);
                drawTime(g);
            }
            drawPlayerName(g);
        }
        if (GameController.state != 7 && (MatchController.gameMode == 2 && Assets.phase == 6 || MatchController.gameMode == 2 && Assets.phase != 6 && MatchController.matchState == 3 && MatchController.prevSubState == 31 || MatchController.gameMode != 2 && MatchController.gameMode != 5)) {
            drawStatusIcon(g);
        }
    }

    private static void drawStopwatch(Canvas2 g) {
        // Remaining time is clamped at 0 ms; e.g. 60 s limit and 47 250 ms elapsed gives 12 750 ->
        // ":12" and "75".
        int remaining = Trig.max(MatchController.getTimeLimit() * 1000 - MatchController.rallyTime, 0);
        int secs = remaining / 1000;
        int hund = remaining % 1000 / 10;
        // The minutes buffer is rewritten to ":SS", and scoreFont is reused for hundredths, so
        // drawScore overwrites its content later.
        stopwatchMinutesText.setLength(0);
        stopwatchMinutesText.append(":");
        stopwatchMinutesText.appendInt(secs / 10);
        stopwatchMinutesText.appendInt(secs % 10);
        scoreFont.setLength(0);
        scoreFont.appendInt(hund / 10);
        scoreFont.appendInt(hund % 10);
        Assets.hudText = Assets.appendText(Assets.hudText, stopwatchMinutesText);
        // Centres the stopwatch horizontally.
        int textX = screenWidth - goalSprite.getCellWidth(0) >> 1;
        goalSprite.drawCell(g, textX, 14, 0, 0, 20, 0);
        Assets.drawText(g, textX + 10, 23, 4, Assets.hudText, 0, Assets.hudText.length(), 0, 0, 20);
        Assets.hudText = Assets.appendText(Assets.hudText, scoreFont);
        Assets.drawText(g, textX + 38, 28, 3, Assets.hudText, 0, Assets.hudText.length(), 0, 0, 20);
    }


    private static void drawHudExtras(Canvas2 g) {
    }

    private static void drawScore(Canvas2 g) {
        if (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2) {
            g.setClip(0, 0, 180, 320);
            labelSprite.drawCell(g, 9, hudPhase, 0, 0, 0, 0);
            Assets.drawText(g, 16, hudWidth, 1, Assets.labels[0], 0, Assets.labels[0].length(), 1, 0, 20);
            Assets.drawText(g, 98, hudWidth, 1, Assets.labels[1], 0, Assets.labels[1].length(), 1, 0, 20);
            short homeGoals = ActorMotion.actorLinks[0][6];
            // Goals above 99 would produce a non-digit; up to 99 render as two digits, with a
            // leading space below 10.
            if (homeGoals >= 10) {
                paletteSet.setCharAt(0, (char) (homeGoals / 10 + 48));
                paletteSet.setCharAt(1, (char) (homeGoals % 10 + 48));
            } else {
                paletteSet.setCharAt(0, ' ');
                paletteSet.setCharAt(1, (char) (homeGoals + 48));
            }
            Assets.drawText(g, 37, hudWidth, 1, paletteSet, 0, 2, 1, 0, 20);
            short awayGoals = ActorMotion.actorLinks[1][6];
            if (awayGoals >= 10) {
                paletteSet.setCharAt(0, (char) (awayGoals / 10 + 48));
                paletteSet.setCharAt(1, (char) (awayGoals % 10 + 48));
            } else {
                paletteSet.setCharAt(0, ' ');
                paletteSet.setCharAt(1, (char) (awayGoals + 48));
            }
            Assets.drawText(g, 119, hudWidth, 1, paletteSet, 0, 2, 1, 0, 20);
        }
    }

    private static void drawTime(Canvas2 g) {
        if ((MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2) && MatchController.gameMode != 3 && MatchController.difficulty != 4) {
            // While the bonus is within range the clock shows score:seconds; past range it shows
            // "+" and extraDigit.
            int score = MatchController.ballSpeedCurve[MatchController.difficulty] + MatchController.pendingBonus;
            if (MatchController.pendingBonus - MatchController.ballSpeedRange[MatchController.difficulty] <= 0) {
                if (score >= 100) {
                    textFont.setCharAt(0, (char) (score / 100 + 48));
                    // Subtracting 100 gives the tens digit only for scores 100 to 199.
                    textFont.setCharAt(1, (char) ((score - 100) / 10 + 48));
                } else {
                    // Below 100, position 0 keeps whatever was written before, such as the initial
                    // space.
                    textFont.setCharAt(1, (char) (score / 10 + 48));
                }
                textFont.setCharAt(2, (char) (score % 10 + 48));
                textFont.setCharAt(3, ':');
                textFont.setCharAt(4, (char) (MatchController.secondsLeft / 10 + 48));
                textFont.setCharAt(5, (char) (MatchController.secondsLeft % 10 + 48));
            } else {
                textFont.setCharAt(0, ' ');
                textFont.setCharAt(1, ' ');
                textFont.setCharAt(2, '+');
                textFont.setCharAt(3, (char) (MatchController.extraDigit + 48));
                textFont.setCharAt(4, ' ');
                textFont.setCharAt(5, ' ');
            }
            Assets.drawText(g, 55, hudWidth, 1, textFont, 0, 6, 1, 0, 20);
        }
    }

    private static void drawPlayerName(Canvas2 g) {
        if (hudMode == 5 && MatchController.matchState != 4 && MatchController.matchState != 15 && MatchController.matchState != 18 && (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54 && MatchController.subState != 2 && MatchController.subState != 3 && MatchController.subState != 4)) {
            g.setClip(0, 0, 180, 320);
            playerNameSprite.drawCell(g, 9, hudX, 0, 0, 0, 0);
            int[] source = null;
            int humanIdx = MatchController.humanSide();
            if (MatchController.gameMode != 3 && MatchController.matchState != 8) {
                if (MatchController.players[humanIdx].targetSet != null) {
                    source = MatchController.players[humanIdx].targetSet;
                } else if (MatchController.activeBall != null && MatchController.servingSide == MatchController.humanSide()) {
                    source = MatchController.activeBall;
                }
            } else {
                source = MatchController.activeBall;
                if (source != null) {
                    int ownerSide = MatchController.activeBall[12];
                }
            }
            if ((MatchController.matchState == 5 && MatchController.subState == 45 || MatchController.matchState == 6 && MatchController.subState == 17 || MatchController.matchState == 9 && MatchController.subState == 26) && MatchController.servingSide == MatchController.humanSide()) {
                source = ActorMotion.getTargetCar(MatchController.activeBall);
            }
            int useDefault = 0;
            if (source == null) {
                if (MatchController.matchState != 10 && MatchController.matchState != 11 && MatchController.matchState != 14 && MatchController.matchState != 17 && (MatchController.matchState != 1 || MatchController.subState != 6) || ActorMotion.getTeamFlag(MatchController.servingSide) != 2) {
                    useDefault = 1;
                } else {
                    source = ActorMotion.playerStates[MatchController.humanSide()][0];
                }
            }
            if (MatchController.matchState == 12 || MatchController.matchState == 1 && MatchController.subState == 5) {
                source = MatchController.bookedPlayer;
                useDefault = 0;
            }
            if (ActorMotion.isPassing() || MatchController.matchState == 1 && (MatchController.subState == 20 || MatchController.subState == 8 || MatchController.subState == 9)) {
                if (MatchController.overrideTarget != null && MatchController.humanSide() == MatchController.overrideTarget[12]) {
                    source = MatchController.overrideTarget;
                } else {
                    source = ActorMotion.getBallHolder();
                }
                useDefault = 0;
            }
            if (MatchController.matchState != 4 && MatchController.matchState != 15 && (source != null || ActorMotion.getTeamFlag(MatchController.servingSide) == 2 && MatchController.subState == 17 || MatchController.gameMode == 3 || MatchController.matchState == 8)
                    && (MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 2) && useDefault == 0) {
                // If source is still null here, in mode 3 or state 8 or with flag 2 and sub-state
                // 17, source[9] will throw.
                int team = source[9];
                Assets.hudText = Assets.appendText(Assets.hudText, Assets.nameOf(source));
                Assets.drawText(g, 32, hudTimer, 1, Assets.hudText, 0, Assets.hudText.length(), 1, 0, 20);
                int uniform = FormationLayout.unitKinds[ActorMotion.actorLinks[MatchController.humanSide()][4]][source[9]];
                Assets.hudText = null;
                Assets.hudText = Assets.textFor(uniform);
                Assets.drawText(g, 19, hudTimer, 1, Assets.hudText, 0, Assets.hudText.length(), 1, 0, 1);
                g.setClip(0, 0, 180, 320);
                iconOffset = 3;
                int nameW = playerNameSprite.getCellWidth(0);
                if (source[52] == 1) {
                    statusIconSprites.drawCell(g, 9 + nameW - iconOffset, hudTimer + 3, 1, 0, 24, 0);
                }
                // Status icons are laid out right to left from the panel's right edge, each cell
                // width plus 2 apart.
                iconOffset += statusIconSprites.getCellWidth(1) + 2;
                // The booking icon blinks, shown for 6 of every 12 ticks.
                if (MatchController.matchState == 1 && MatchController.subState == 5 && frameTick % 12 < 6) {
                    statusIconSprites.drawCell(g, 9 + nameW - iconOffset, hudTimer + 3, 1, 0, 24, 0);
                }
                iconOffset += statusIconSprites.getCellWidth(1) + 2;
                if (MatchController.subState != 3 && MatchController.subState != 4 && (source[6] & 0x80000) != 0 && Assets.viewMode != 3) {
                    statusIconSprites.drawCell(g, 9 + nameW - iconOffset, hudTimer + 3, 6, 0, 24, 0);
                }
            }
            int barStep;
            if (useDefault != 0) {
                barStep = 0;
            } else {
                // source[79] scaled to bar width: 25600 -> 65, 0 -> 1 pixel.
                barStep = source[79] * 64 / 25600 + 1;
            }
            // The clip limits the bar sprite to barStep pixels wide and 2 pixels high.
            Sprite.setClipRect(g, 10, barY, barStep, 2);
            bottomPanel.drawCell(g, 10, barY, 0, 0, 20, 0);
        }
    }

    private static void drawStatusIcon(Canvas2 g) {
        int icon = -1;
        int offsetY = 0;
        if (MatchController.matchState == 3) {
            switch (MatchController.prevState) {
                case 1:
                    if (MatchController.gameMode == 2 && MatchController.prevSubState == 31) {
                        icon = 21;
                    }
                    break;
                case 5:
                    icon = 0;
                    break;
                case 6:
                    icon = 1;
                    break;
                case 9:
                    if (MatchController.shotType == 6) {
                        icon = 19;
                        break;
                    }
                    icon = 3;
                    break;
                case 17:
                    icon = 2;
                    break;
                default:
                    break;
            }
        } else if (MatchController.matchState == 1) {
            if (MatchController.subState == 4) {
                // The message sits a quarter screen above centre, raised 40 more pixels when
                // debugFlag is 0, otherwise 10.
                offsetY = -screenHeight / 4;
                if (debugFlag == 0) {
                    offsetY -= 40;
                } else {
                    offsetY -= 10;
                }
                switch (MatchController.difficulty) {
                    case 0:
                        if (MatchController.pendingBonus < 1) {
                            icon = 4;
                        }
                        break;
                    case 1:
                        if (MatchController.pendingBonus < 1) {
                            icon = 5;
                        }
                        break;
                    case 2:
                    case 3:
                        if (MatchController.pendingBonus < 1) {
                            icon = 6;
                        }
                        break;
                    default:
                        break;
                }
            } else if (MatchController.subState == 8) {
                icon = 16;
            } else if (MatchController.subState == 9) {
                icon = 15;
            }
        } else if (MatchController.matchState == 4) {
            switch (MatchController.difficulty) {
                case 0:
                    icon = 8;
                    break;
                case 1:
                case 3:
                    icon = 20;
                    break;
                case 2:
                    icon = 18;
                    break;
                default:
                    break;
            }
        } else if (MatchController.matchState == 15) {
            // Win, draw or loss banner compares the human side's goals with the CPU side's.
            short leftScore = ActorMotion.actorLinks[MatchController.humanSide()][6];
            short rightScore = ActorMotion.actorLinks[MatchController.cpuSide()][6];
            if (leftScore > rightScore) {
                icon = 9;
            } else if (leftScore == rightScore) {
                icon = 10;
            } else {
                icon = 11;
            }
        } else if (MatchController.subState == 12 && MatchController.difficulty != 4) {
            icon = 17;
        }
        if (icon >= 0) {
            int anchor = 2;
            int fontId = 0;
            g.setClip(0, 0, 180, 320);
            // Looks up message `icon` in text block 646.
            int textLen = Assets.lengthOf(Assets.hudText, 0, 646, icon);
            Assets.drawText(g, screenWidth >> 1, (screenHeight >> 1) + offsetY, anchor, Assets.hudText, 0, textLen, fontId, 0, 1);
        }
    }

    private static void onHudLoaded() {
    }

    private static void onHudReleased() {
    }

    private static void onHudReset() {
    }

    private static void drawOverlay(Canvas2 g) {
    }

}
