package unnamed;

public class HudRenderer implements Tables {

    private static int clipHeight;
    public static int frameTick;
    public static boolean panComplete;
    public static int cameraX2;
    public static int cameraY;
    private static Canvas2 background;
    public static int pitchKind;
    private static RasterImage arcImage;
    public static int screenWidth;
    public static int screenHeight;
    private static int goalLeft;
    private static int goalRight;
    private static int goalTop;
    private static int easeSteps;
    private static int boxLeft;
    private static int boxRight;
    private static boolean boxVisible;
    private static int boxTop;
    private static int boxBottom;
    private static int sixYardLeft;
    private static int sixYardRight;
    private static int sixYardTop;
    private static int sixYardBottom;
    private static int cornerX;
    private static int cornerY;
    public static int cameraX;
    private static int[] cameraOffsets;
    private static int cameraMinY;
    private static int cameraMaxY;
    private static boolean cameraLocked;
    private static boolean cameraFlip;
    private static boolean cameraSmooth;
    public static boolean cameraActive;
    private static int playerX;
    private static int playerY;
    private static int cooldown;
    private static int arriveRadius;
    private static int[] adPositions;
    public static int[] screenPos = new int[2];
    private static int[] bounceX;
    private static int[] bounceY;
    private static int[] bounceZ;
    private static int paletteIndex;
    private static Sprite activeSprite;
    private static Sprite shootBarSprite;
    private static int[] barPixels = new int[700];
    private static SdkString paletteSet;
    public static boolean crowdVisible;
    private static Sprite adBoardSprite;
    private static Sprite arrowSprite;
    private static int[][] barTable;
    private static Sprite adBoards;
    private static Sprite ballSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Sprite gloveSprite;
    private static Sprite badgeSprite;

    private static void chooseState() {
        cooldown--;
        cameraFlip = false;
        cameraSmooth = false;
        cornerY = 7;
        boxVisible = false;
        switch (MatchController.matchState) {
        case 1:
            switch (MatchController.subState) {
            case 2:
                if (MatchController.difficulty == 0) {
                    cameraX = 3;
                    cameraMinY = 12311;
                    switch (MatchController.variant) {
                    case 1:
                        cameraMaxY = 24009;
                        break;
                    case 2:
                        cameraX = 0;
                        break;
                    case 0:
                        if (ActorMotion.playerStates[0][5][0] < 12311) {
                            cameraX = 2;
                            cameraOffsets = ActorMotion.playerStates[0][5];
                            cameraActive = false;
                        } else {
                            cameraX = 3;
                            cameraMinY = 12311;
                        }
                        break;
                    }
                } else {
                    cameraX = 0;
                }
                return;

            case 5:
                if (MatchController.playerBallA != null) {
                    cameraX = 2;
                    cameraOffsets = MatchController.playerBallA;
                    cameraActive = false;
                }
                break;

            case 8:
                if (cameraX != 12) {
                    cameraX = 12;
                    cameraOffsets = ActorMotion.playerStates[MatchController.cellX][MatchController.cellY];
                    cameraLocked = false;
                }
                break;

            case 20:
                cameraX = 0;
                cameraLocked = false;
                break;

            case 1:
            case 55:
                cameraX = 3;
                cameraMinY = ActorMotion.playerStates[0][0][0] - 100;
                cameraMaxY = ActorMotion.playerStates[0][0][1];
                break;

            case 54:
                cameraX = 3;
                cameraMinY = ActorMotion.playerStates[1][0][0] - 100;
                cameraMaxY = ActorMotion.playerStates[1][0][1];
                break;

            case 31:
                if (MatchController.playerBallB != null) {
                    cameraX = 2;
                    cameraOffsets = MatchController.playerBallA;
                    cameraActive = false;
                }
                break;

            case 11:
                if (cameraX != 5 &&
                    cameraX != 6 &&
                    cameraX != 7 &&
                    cameraX != 8 &&
                    cameraX != 9)
                {
                    cornerY = 4;
                    cameraActive = true;
                    cameraLocked = false;
                    cameraMinY = adPositions[2];
                    cameraFlip = false;
                    cameraSmooth = false;
                    if (MatchController.humanSide() == 0) {
                        cameraMaxY = adPositions[1];
                    } else {
                        cameraMaxY = adPositions[0];
                    }
                    cameraX = 5;
                }
                shiftTargetForSide();
                shiftTargetForLift();
                return;

            case 3:
            case 4:
                cameraX = 0;
                break;
            }

            break;

        case 2:
            if (MatchController.gameMode == 2) {
                if (MatchController.canShoot()
                    || ActorMotion.isPassing()
                    || ActorMotion.isHeld())
                {
                    cameraX = 0;
                    cameraLocked = true;
                    break;
                }
                cameraOffsets = ActorMotion.getBallHolder();
                if (cameraOffsets != null) {
                    break;
                }
                cameraX = 0;
                break;
            }

            if (MatchController.canShoot()
                || ActorMotion.isPassing()
                || ActorMotion.isHeld())
            {
                if (MatchController.canShoot()) {
                    cameraX = 0;
                    cameraLocked = true;
                    break;
                }
            } else {
                cameraOffsets = ActorMotion.getBallHolder();
                if (cameraOffsets != null
                        && Trig.distanceSquared(cameraOffsets, ActorMotion.ballState) >> 8 < 512) {
                    cameraX = 2;
                } else {
                    cameraX = 0;
                }
                break;
            }
            cameraX = 1;
            cameraLocked = true;
            break;

        case 6:
        case 9:
            if (ActorMotion.getTeamFlag(MatchController.servingSide)
                    != 2) {
                break;
            }
            if (MatchController.subState == 27
                && cooldown <= 0)
            {
                if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                    cameraX = 13;
                    break;
                }
                if (MatchController.targetPoint != null) {
                    cameraX = 10;
                    break;
                }
                break;
            }
            if (MatchController.subState == 25) {
                cooldown = 24;
                cameraActive = true;
                cameraX = 0;
                break;
            }
            switch (MatchController.subState) {
            default:
                cameraX = 0;
                return;

            case 28:
            case 18:
            case 19:
                cameraX = 2;
                cameraOffsets = MatchController.activeBall;
                return;

            case 26:
            case 17:
                break;
            }

            if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                cameraX = 13;
                break;
            }
            cameraX = 2;
            cameraOffsets = ActorMotion.getTargetCar(MatchController.activeBall);
            if (cameraOffsets == null) {
                cameraX = 0;
                break;
            }
            break;

        case 5:
            if (MatchController.activeBall == null
                    || MatchController.activeBall[28] != 11) {
                if (ActorMotion.getTeamFlag(MatchController.servingSide) == 2
                    && !MatchController.players[MatchController.servingSide].halted)
                {
                    cameraX = 2;
                    cameraOffsets = ActorMotion.getTargetCar(MatchController.activeBall);
                    if (cameraOffsets == null) {
                        cameraX = 0;
                        break;
                    }
                } else cameraX = 0;
                break;
            }
            cameraX = 2;
            cameraOffsets = MatchController.activeBall;
            break;

        case 8:
            if (frameTick == 1) {
                cameraX = 3;
                cameraActive = true;
                cameraMinY = 12311;
                cameraMaxY = 16007;
                break;
            }
            if (frameTick > 22) {
                switch (MatchController.subState) {
                default:
                    cameraX = 0;
                    break;

                case 12:
                case 13:
                    if (MatchController.activeBall == null) {
                        cameraX = 0;
                        break;
                    }
                    if (MatchController.activeBall[28] == 12) {
                        if (MatchController.targetPoint != null) {
                            if (MatchController.players[MatchController.servingSide].jumpState != 0) {
                                cameraX = 13;
                                break;
                            }
                            cameraX = 10;
                        }
                        break;
                    }

                    if (MatchController.queuedCount == 0
                            && MatchController.targetPoint != null)
                    {
                        cameraX = 2;
                        cameraOffsets = MatchController.activeBall;
                    }

                    break;
                }
            }
            break;

        case 18:
            cameraX = 3;
            cameraActive = true;
            switch (MatchController.subState) {
            case 49:
                break;

            case 53:
                cameraX = 0;
                break;

            case 48:
                cameraX = 2;
                cameraOffsets = MatchController.playerBallB;
                break;

            default:
                cameraMinY = 0;
                cameraMaxY = 16007;
                cameraLocked = false;
                break;
            }
            break;

        case 7:
        case 16:
            if (cameraX != 11) {
                cameraX = 11;
            }
            break;

        case 19:
            int side = MatchController.humanSide();
            cameraX = 3;
            cameraLocked = false;
            cameraMinY = ActorMotion.playerStates[side][0][0] - 1792;
            cameraMaxY = 16007;
            ActorMotion.ballState[6] &= ~0x20;
            break;

        default:
            cameraX = 0;
            break;
        }
    }

    private static void setEaseMode(int mode) {
        if (mode == 6) {
            boxLeft = easeSteps;
            boxRight = 6;
            return;
        }
        if (boxLeft < easeSteps) {
            boxLeft++;
        }
        if (mode != boxRight) {
            boxLeft = 0;
            boxRight = mode;
            return;
        }
    }

    private static void applyTarget() {
        switch (cameraX) {
        case 0:
            if (ActorMotion.ballState[1] > -768 &&
                    ActorMotion.ballState[1] < 32783) {
                    cameraMinY = ActorMotion.ballState[0];
                    cameraMaxY = ActorMotion.ballState[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            }
            break;

        case 1:
            if (ActorMotion.isShooting() && ActorMotion.targetBuffer != null &&
                    MatchController.players[MatchController.servingSide].homePosition != null &&
                    ActorMotion.targetBuffer == MatchController.players[MatchController.servingSide].homePosition) {
                    cameraMinY = MatchController.players[MatchController.servingSide].homePosition[0];
                    cameraMaxY = MatchController.players[MatchController.servingSide].homePosition[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            } else if (ActorMotion.targetBuffer != null && ActorMotion.isShooting()) {
                    cameraMinY = ActorMotion.targetBuffer[0];
                    cameraMaxY = ActorMotion.targetBuffer[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            } else if (ActorMotion.ballState[1] > -768 &&
                    ActorMotion.ballState[1] < 32783) {
                    cameraMinY = ActorMotion.ballState[0];
                    cameraMaxY = ActorMotion.ballState[1];
                    cameraMaxY += ActorMotion.ballState[2] * -3780 >> 16;
            }
            break;

        case 2:
            cameraMinY = cameraOffsets[0];
            cameraMaxY = cameraOffsets[1];
            cameraFlip = false;
            cameraSmooth = false;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (cameraActive) break;

            switch (cameraX) {
            case 8:
                cornerY = 5;
                cameraMaxY = adPositions[10];
                cameraFlip = true;
                cameraMinY = -176;
                break;

            case 7:
                cornerY = 4;
                if (MatchController.humanSide() == 0) {
                    cameraMaxY = adPositions[7];
                } else
                    cameraMaxY = adPositions[6];
                cameraMinY = adPositions[8];
                shiftTargetForSide();
                shiftTargetForLift();
                break;

            case 6:
                cornerY = 4;
                if (MatchController.humanSide() == 0) {
                    cameraMaxY = adPositions[4];
                } else
                    cameraMaxY = adPositions[3];
                cameraMinY = adPositions[5];
                shiftTargetForSide();
                shiftTargetForLift();
                break;

            case 9:
            default:
                break;
            }

            boxVisible = true;
            if (hasArrived()) {
                if (cameraX == 9) {
                    panComplete = true;
                } else {
                    cameraX++;
                }
            }
            break;

        case 12:
            cameraMinY = cameraOffsets[0] - 768;
            cameraMaxY = cameraOffsets[1];
            cameraFlip = false;
            cameraSmooth = false;
            break;

        case 13:
            cameraMinY = MatchController.players[MatchController.servingSide].targetX;
            cameraMaxY = MatchController.players[MatchController.servingSide].targetY;
            break;

        case 10:
            cameraMinY = MatchController.targetPoint[0];
            cameraMaxY = MatchController.targetPoint[1];
            break;
        }
    }

    private static void clampTarget() {

        if (cameraLocked) {
            if (cameraMinY < 1536) cameraMinY = 1536;
            if (cameraMinY > 21806) cameraMinY = 21806;
            if (cameraMaxY < 0) cameraMaxY = 0;
            if (cameraMaxY > 32015) cameraMaxY = 32015;
        }
    }

    private static void clampCamera() {
        if (cameraX2 < 0) cameraX2 = 0;
        if (cameraX2 > 1776 - screenWidth) {
            cameraX2 = 1776 - screenWidth;
        }
        if (cameraY < -176) cameraY = -176;
        if (cameraY > 512 - clipHeight)
            cameraY = 512 - clipHeight;
    }

    private static void updateCamera() {
        setBallPosition(cameraMinY, cameraMaxY, 0);

        if ((cameraX == 1 || cameraX == 2) &&
                (ActorMotion.ballState[6] & 0x20) != 0 &&
                ActorMotion.targetBuffer != null &&
                ActorMotion.getTeamFlag(MatchController.servingSide) == 2) {

            int LEFT    = 0;
            int RIGHT   = 1;
            int SAME = 4;

            int heading = 0;

            boolean leftFlag = false;
            boolean rightFlag = false;

            heading = ActorMotion.targetBuffer[22];

            // Headings strictly inside (64, 192) lean one way, headings outside [64, 192] the other
            if (heading <= 192 && heading >= 64) {
                if (heading < 192 && heading > 64)
                    leftFlag = true;
            } else {
                rightFlag = true;
            }

            if (ActorMotion.getTeamSide(MatchController.servingSide) == 1) {
                if (leftFlag) {
                    setEaseMode(LEFT);
                    screenPos[0] -= goalLeft;
                } else if (rightFlag) {
                    setEaseMode(RIGHT);
                    screenPos[0] -= goalRight;
                } else {
                    setEaseMode(SAME);
                }
            } else {
                if (leftFlag) {
                    setEaseMode(RIGHT);
                    screenPos[0] += goalRight;
                } else if (rightFlag) {
                    setEaseMode(LEFT);
                    screenPos[0] += goalLeft;
                } else {
                    setEaseMode(SAME);
                }
            }

            if (!cameraSmooth) {
                cameraX2 = screenPos[0] - (screenWidth >> 1);
            } else {
                cameraX2 = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                cameraY = screenPos[1] - (clipHeight >> 1);
            } else {
                cameraY = cameraMinY - (clipHeight >> 1);
            }

        } else if ((ActorMotion.ballState[6] & 0x20) != 0 &&
                ActorMotion.getTeamFlag(MatchController.servingSide) == 0 && ActorMotion.targetBuffer != null) {

            int heading = ActorMotion.targetBuffer[22];

            if (heading > 192 || heading < 64) {
                setEaseMode(2);
                screenPos[0] += goalTop;
            } else if (heading >= 192 || heading <= 64) {
                setEaseMode(5);
            } else {
                setEaseMode(3);
                screenPos[0] -= goalTop;
            }

            if (!cameraSmooth) {
                cameraX2 = screenPos[0] - (screenWidth >> 1);
            } else {
                cameraX2 = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                cameraY = screenPos[1] - (clipHeight >> 1);
            } else {
                cameraY = cameraMinY - (clipHeight >> 1);
            }

        } else {
            setEaseMode(6);

            if (!cameraSmooth) {
                cameraX2 = screenPos[0] - (screenWidth >> 1);
            } else {
                cameraX2 = cameraMaxY - (screenWidth >> 1);
            }

            if (!cameraFlip) {
                cameraY = screenPos[1] - (clipHeight >> 1);
            } else {
                cameraY = cameraMinY - (clipHeight >> 1);
            }
        }
    }

    private static void moveCamera() {

        if (!cameraActive) {

            int delta_x = cameraX2 - playerX;
            int delta_y = cameraY - playerY;

            if (!boxVisible) {

                delta_x <<= 8;
                delta_y <<= 8;

                if ((ActorMotion.ballState[6] & 4) != 0 && (ActorMotion.ballState[6] & 0x100) == 0 ||
                        ((ActorMotion.ballState[6] & 0x10) != 0 | (ActorMotion.ballState[6] & 8) != 0)) {

                    arriveRadius = 4;
                } else if (MatchController.matchState == 9 &&
                        MatchController.subState == 27 &&
                        MatchController.prevSubState == 25) {
                    arriveRadius = 20;
                } else {
                    arriveRadius = 6;
                }

                if (GameController.frameRate == 12)
                    arriveRadius /= 2;

                delta_x /= arriveRadius;
                delta_y /= arriveRadius;

                if (boxLeft < easeSteps) {
                    delta_x = delta_x * ((boxLeft << 8) / easeSteps) >> 8;
                    delta_y = delta_y * ((boxLeft << 8) / easeSteps) >> 8;
                }

                cornerY *= 16;

                if (MatchController.matchState == 1 &&
                    (MatchController.subState == 54 || MatchController.subState == 55))
                {
                    cornerY = 4;
                }

                if (delta_x > cornerY << 8)
                    delta_x = cornerY << 8;
                if (delta_y > cornerY << 8)
                    delta_y = cornerY << 8;

                if (delta_x < -cornerY << 8)
                    delta_x = -cornerY << 8;
                if (delta_y < -cornerY << 8)
                    delta_y = -cornerY << 8;

                playerX = cameraX2 = playerX + (delta_x >> 8);
                playerY = cameraY = playerY + (delta_y >> 8);

            } else {

                if (cornerX != cameraX) {

                    int dist = Trig.isqrt(delta_x * delta_x + delta_y * delta_y);

                    if (dist > cornerY) {
                        delta_x /= (dist / cornerY);
                        delta_y /= (dist / cornerY);
                    }

                    sixYardLeft = delta_x;
                    sixYardRight = delta_y;

                    boxTop = playerX;
                    boxBottom = playerY;

                    sixYardTop = 0;
                    sixYardBottom = dist / cornerY;

                    cornerX = cameraX;
                }

                playerX = cameraX2 = boxTop + sixYardLeft * sixYardTop;
                playerY = cameraY = boxBottom + sixYardRight * sixYardTop;

                sixYardTop += 1;
            }

        } else {
            cameraActive = false;
            playerX = cameraX2;
            playerY = cameraY;
        }
    }

    public static boolean hasArrived() {

        if (!boxVisible) {
            int screen_x0 = 0;
            int screen_y0 = 0;

            setBallPosition(cameraMinY, cameraMaxY, 0);

            if (!cameraFlip) {
                screen_y0 = screenPos[1] - (screenHeight >> 1);
            } else {
                screen_y0 = cameraMinY - (screenHeight >> 1);
            }

            if (!cameraSmooth)
                screen_x0 = screenPos[0] - (screenWidth >> 1);
            else
                screen_x0 = cameraMaxY - (screenWidth >> 1);

            if (cameraX2 < screen_x0 - arriveRadius)
                return false;
            if (cameraX2 > screen_x0 + arriveRadius)
                return false;

            if (!(cameraY >= screen_y0 - arriveRadius && cameraY <= screen_y0 + arriveRadius))
                return false;

            return true;

        } else {
            if (sixYardTop >= sixYardBottom)
                return true;
            else
                return false;
        }
    }

    public static void shiftTargetForSide() {
        int offset = 0;

        switch (cameraX) {
        case 5:
            offset = 0;
            break;

        case 6:
        case 7:
            offset = 64;
            break;
        }

        if (MatchController.humanSide() == 0) {
            cameraMaxY += offset;
        } else {
            cameraMaxY -= offset;
        }
    }

    public static void shiftTargetForLift() {

        if (pitchKind == 1) {
            int offset = 0;

            switch (cameraX) {
            case 5:
                offset = 16;
                break;

            case 6:
            case 7:
                offset = 128;
                break;
            }

            if (MatchController.humanSide() == 0) {
                cameraMaxY += offset;
            } else {
                cameraMaxY -= offset;
            }
        }
    }

    // Projects a pitch position (x, y, height) to screen coordinates, stored in screenPos.
    public static void setBallPosition(int in_x, int in_y, int in_z) {
        if (MatchController.isReplayAllowed() && MatchController.updateReplayFlag()) {
            in_x -= 6641;
            // Mirror the far half of the pitch onto the near half
            if (in_y > 16007) {
                in_y = 32015 - in_y;
                in_x = 11340 - in_x;
            }
            int depth = in_y * 2150 >> 8;
            int screen_y = (1024 - (38912 - depth << 10) / 61610) * depth >> 10;
            int screen_x = ((5670 - in_x) * (224768 - ((38912 - screen_y) * 767 >> 8) >> 4) / 5670 << 4) + 224768;
            screenPos[0] = (screen_x >> 8) - 758;
            screenPos[1] = (screen_y >> 8) + 24;
            screenPos[1] += in_z * -4726 >> 16;
        } else {
            int ball_y = 32015 - in_y;
            int depth = in_x * 1038 >> 8;
            int screen_y = (1024 - (99840 - depth << 10) / 294981) * depth >> 10;
            int screen_x = ((16007 - ball_y) * (164736 - ((99840 - screen_y) * 129 >> 8) >> 4) / 16007 << 4) + 164736;
            screenPos[0] = (screen_x >> 8) + 147;
            screenPos[1] = (screen_y >> 8) + 16;
            screenPos[0] = screenPos[0] * 1125 / 1000;
            screenPos[1] = screenPos[1] * 1125 / 1000;
            screenPos[1] += in_z * -3780 >> 16;
        }
    }

    private static void unusedHook() {
    }

    private static void clearBuffers() {
        bounceX = null;
        bounceY = null;
        bounceZ = null;
    }

    private static void tickCheck() {
        if (paletteIndex >= 0)
            ;
        else
            ;
    }

    private static void renderPlaceholder(Canvas2 s1) {
    }

    private static void render(Canvas2 s1) {
        if (!crowdVisible) {
            if (GameController.state != 7
                && MatchController.matchState != 7
                && MatchController.matchState != 16
                && MatchController.matchState != 19
                && MatchController.gameMode != 2)
            {
                drawBackdrop(s1);
                drawPenScores(s1);
                drawOverlay(s1);
            }
            drawPlayerBar(s1);
            drawPointers(s1);
            drawPlaceholder(s1);
            drawHud(s1);
            Assets.drawFrame(s1);
        } else {
            Assets.drawFrame(s1);
        }
    }

    private static void loadSprites() {
        activeSprite            = Sprite.load("/skill_bar.spr");
        shootBarSprite          = Sprite.load("/shootbar.spr");
    }

    private static void unloadSprites() {
        activeSprite = null;
        shootBarSprite = null;
    }

    private static void drawPlayerBar(Canvas2 s1) {

        if (MatchController.players[MatchController.humanSide()].activeObject.isLoaded() &&
                MatchController.players[MatchController.humanSide()].activeObject.animKind != 4) {

            int screen_x = 0;
            int screen_y = 0;
            int y_offset = 0;

            int b_width = 6;

            int x_to_bar1 = 6;
            int x_to_bar2 = 70;

            if (MatchController.players[MatchController.humanSide()].homePosition == null) {
                Logger.log("ERROR: m_controlPlayer not set up properly. ");
                return;
            }

            if (MatchController.updateReplayFlag()) {
                screen_x = 37;
                screen_y = 199;
            }
            else {
                setBallPosition(MatchController.players[MatchController.humanSide()].homePosition[0],
                                MatchController.players[MatchController.humanSide()].homePosition[1],
                                MatchController.players[MatchController.humanSide()].homePosition[2]);

                screenPos[0] -= cameraX2;
                screenPos[0] -= 35;
                screenPos[1] -= cameraY;
                screen_x = screenPos[0];
                screen_y = screenPos[1];
            }

            x_to_bar1 = screen_x + x_to_bar1;
            x_to_bar2 = screen_x + x_to_bar2 - b_width;

            int total_ratio = 58;
            int offset = 0;

            s1.setClip(0, 0, 180, clipHeight);

            shootBarSprite.drawCell(s1, screen_x, 
                    screen_y - 35, 0, 0, 0, 0);

            for (int zone = 0; zone < MatchController.players[MatchController.humanSide()].activeObject.segmentCount; zone++) {
                fillBar(MatchController.players[MatchController.humanSide()].activeObject.segmentValues[zone * 3 + 0],
                        MatchController.players[MatchController.humanSide()].activeObject.segmentValues[zone * 3 + 1],
                        MatchController.players[MatchController.humanSide()].activeObject.segmentValues[zone * 3 + 2],
                        total_ratio, 10);
            }
            // Blend the colours across each boundary between segments
            for (int zone = 0; zone < MatchController.players[MatchController.humanSide()].activeObject.segmentCount - 1; zone++) {

                int pixel_x = Trig.max(MatchController.players[MatchController.humanSide()].activeObject.segmentValues[zone * 3 + 1] * total_ratio * 10 / 1000, 5);

                drawGradientSpan(pixel_x - 5, pixel_x + 5);
            }
            Sprite.setClipRect(s1, x_to_bar1, screen_y - 35 + 3, total_ratio, 4);
            Sprite.drawRgb(s1, barPixels, x_to_bar1, screen_y - 35, 70, 10, false);

            s1.setClip(0, 0, 180, clipHeight);

            if (MatchController.players[MatchController.humanSide()].activeObject.extraFlag != 0) {
                offset = MatchController.players[MatchController.humanSide()].activeObject.getPrimaryRatio() * (total_ratio * 10) / 1000;
                shootBarSprite.drawCell(s1, screen_x + offset + b_width, 
                        screen_y - 35, 1, 0, 0, 0);
            }

            offset = MatchController.players[MatchController.humanSide()].activeObject.fillValue * (total_ratio * 10) / 1000;
            shootBarSprite.drawCell(s1, screen_x + offset + b_width, 
                    screen_y - 35, 1, 0, 0, 0);
        }
    }

    public static final void fillBar(int start, int end, int scale, int bar_ratio, int barWidth) {

        int startX = start * bar_ratio * 10 / 1000;
        int endX = Trig.min(1 + end * bar_ratio * 10 / 1000, 70);
        int width = endX - startX;
        int colour = 0;
        int colour2 = 0;
        int colour3 = 0;
        int colour4 = 0;

        int pixel = 0;

        int loop_x = 0;
        int loop_y = 0;

        int alpha = 0xFF;
        
        switch (scale) {

        case 2:
            colour = 0xFFAD01;
            colour2 = 0x792800;
            colour3 = 0xCF6A00;
            colour4 = 0xF58F00;
            break;

        case 0:
            colour = 0xFD0000;
            colour2 = 0x980000;
            colour3 = 0xDC0000;
            colour4 = 0xE20000;
            break;

        case 3:
            colour = 0xFDFF49;
            colour2 = 0x989A00;
            colour3 = 0xDCDF03;
            colour4 = 0xE2E501;
            break;

        default:
            colour = 0x9DFC00;
            colour2 = 0x315000;
            colour3 = 0x6AB100;
            colour4 = 0x84D100;
        }

        for (loop_x = startX; loop_x < endX; loop_x++) {
            for (loop_y = 0; loop_y < barWidth; loop_y++) {

                // Rows shade from the edges towards the base colour in the middle
                if (loop_y == 0 || loop_y == 9) {
                    pixel = colour2;
                } else if (loop_y == 1 || loop_y == 8) {
                    pixel = colour3;
                } else if (loop_y == 2 || loop_y == 7) {
                    pixel = colour4;
                } else {
                    pixel = colour;
                }

                barPixels[loop_x + (loop_y * 70)] = (alpha << 24) | pixel;
            }
        }
    }

    public static final void drawGradientSpan(int p1, int p2) {
        int colour1 = 0;
        int colour2 = 0;

        int r = 0;
        int g = 0;
        int b = 0;

        int r2 = 0;
        int g2 = 0;
        int b2 = 0;

        for (int i = 0; i < 10; i++) {

            colour1 = getGridCell(Trig.max(p1 - 1, 0), i);

            r = (colour1 >> 16) & 0xFF;
            g = (colour1 >> 8 ) & 0xFF;
            b = (colour1 >> 0 ) & 0xFF;

            colour2 = getGridCell(p2 + 1, i);

            r2 = (colour2 >> 16) & 0xFF;
            g2 = (colour2 >> 8 ) & 0xFF;
            b2 = (colour2 >> 0 ) & 0xFF;


            int percent_re = 0;

            for (int j = p1 + 1; j < p2 - 1; j++) {

                setGridCell(j, i, 0xFF000000 | ((((100 - percent_re) * r + ((percent_re) * r2)) / 100) & 0xFF) << 16 |
                        ((((100 - percent_re) * g + ((percent_re) * g2)) / 100) & 0xFF) << 8 |
                            ((((100 - percent_re) * b + ((percent_re) * b2)) / 100) & 0xFF) << 0);
                percent_re += 10;
            }

        }
    }

}
