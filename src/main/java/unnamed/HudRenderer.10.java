package unnamed;

public class HudRenderer implements InputListener{
    public static boolean isVisible;
    public static boolean adVisible;
    public static int cameraX2;
    public static int cameraY;
    private static Image2 shadowImage;
    public static int pitchKind;
    public static int[] screenPos = new int[2];
    private static int charYOffset;
    private static Image2 arcImage;
    public static int debugFlag;
    public static int screenWidth;
    public static int pitchScale;
    public static int screenHeight;
    private static boolean adDataLoaded;
    private static int[] groundPixels;
    private static int scrollOffset;
    private static int frameIndex;
    private static Sprite activeSprite;
    private static Sprite sceneSprite;
    private static Sprite fieldSprite;
    private static Sprite goalSpriteShootout;
    private static Sprite ballSpriteShootout;
    private static Sprite flameSprite;
    private static Sprite crossbarSprite;
    private static Sprite stripeSprite;
    private static Sprite ballSprite;
    private static Sprite aimSprite;
    private static Sprite dugoutSprite;
    private static Image2 crowdImage;
    private static int baselineY;
    private static int cooldown;

    private static void drawScene(Graphics2 g) {
        if (!MatchController.isShootout()) return;

        int clipX = 0;
        int clipY = 0;

        drawTiles(g);
        drawCrowd(g);
        drawSkyline(g);
        drawStripes(g);

        Sprite.setClipRect(g, 0, 0, screenWidth, screenHeight);
        if (debugFlag == 0) {
            g.drawImage(crowdImage, screenWidth >> 1, baselineY, Sprite.identity(17));
        } else {
            for (int x = 0; x < screenWidth; x += crowdImage.getWidth()) {
                Sprite.drawImage(g, crowdImage, x, 0);
            }
        }
        for (int x = 0; x < screenWidth; x += 32) {
            Sprite.drawRgb(g, groundPixels, x, 0, 32, 55, true);
        }
        goalSpriteShootout.drawFrame(g, ((screenWidth - 181) >> 1) - 23, -51, 0, 0, 20, 0);
        goalSpriteShootout.drawFrame(g, ((screenWidth - 181) >> 1) - 23, -51, 1, 0, 20, 0);

        int i = 1;
        boolean groupDepth = ActorMotion.ballState[i] > 16007;
        // Depths past the 16007 midpoint are mirrored as 32015 minus the value, so both ends of
        // the pitch measure distance from the same end; for example 20000 becomes 12015.
        int trajZ = groupDepth ? 32015 - ActorMotion.ballState[i] : ActorMotion.ballState[i];
        int[] isShoot = ActorMotion.playerStates[MatchController.sideIndex ^ 1][0];
        // The opposing player's depth is mirrored by the same rule as the ball, so the comparison
        // below is made in one frame of reference.
        int nearBallZ = groupDepth ? 32015 - isShoot[i] : isShoot[i];
        int fieldX = isShoot[63];
        int fieldY = isShoot[62];

        // Draw order follows the depth of the ball relative to the opposing player
        if (trajZ < nearBallZ) {
            drawRankMedal(g, false);
            drawHills(g);
            drawMarker(g, false);
            drawSparks(g, clipX, clipY);
        } else if (trajZ == nearBallZ) {
            drawMarker(g, false);
            drawRankMedal(g, false);
            drawHills(g);
            drawSparks(g, clipX, clipY);
        } else if (trajZ < 3090) {
            drawHills(g);
            drawMarker(g, false);
            drawRankMedal(g, false);
            drawSparks(g, clipX, clipY);
        } else {
            drawHills(g);
            drawMarker(g, false);
            drawSparks(g, clipX, clipY);
            drawRankMedal(g, false);
        }
        drawTrajectory(g, false);
        drawGloves(g);
    }

    private static void drawSkyline(Graphics2 g) {
        if (!MatchController.isShootout()) return;
    }

    private static void drawStripes(Graphics2 g) {
        if (!MatchController.isShootout()) return;
        int i = 0;
        int dy = Trig.max(scrollOffset, -12);
        int h = 180;
        final int startY = baselineY + 80;
        Sprite.setClipRect(g, 0, startY, screenWidth, 12);
        for (int y = -24; y < screenWidth; y = y + 96) {
            stripeSprite.drawFrame(g, y, startY + dy, (frameIndex + i) % 5, 0, 20, 0);
            if (dy < 0) {
                stripeSprite.drawFrame(g, y, startY + dy + h / 15, (frameIndex + i + 1) % 5, 0, 20, 0);
            }
            ++i;
        }
    }

    private static void drawSparks(Graphics2 g, int clipX, int clipY) {
        if (!MatchController.isShootout()) return;
        int bm = 0;
        dugoutSprite.drawFrame(g, 78 + clipX + bm, 233 + clipY, pitchScale, 0, 0, 0);
        flameSprite.drawFrame(g, 78 + clipX + bm, 233 + clipY, pitchScale, 0, 0, 0);
    }


    private static void drawRankMedal(Graphics2 g, boolean asOverlay) {
        if (!MatchController.isShootout() || asOverlay) return;
        int ballX = ActorMotion.ballState[0];
        int ballZ = ActorMotion.ballState[1];
        // The mirrored depth is mapped to a size frame from 0 to 5, one step per 773 units
        // measured back from 3864. For example a depth of 2318 gives (3864 - 2318) / 773 = 2, and
        // any depth past 3864 clamps to 0.
        final int trajDepth = Trig.min(Trig.max((3864 - (ballZ > 16007 ? 32015 - ballZ : ballZ)) / 773, 0), 5);
        // The first pass projects the ball at height 0 and draws its shadow with frame depth + 6.
        // The second pass draws the ball itself at its real height, on top of the shadow.
        setBallPosition(ballX, ballZ, 0);
        ballSpriteShootout.drawFrame(g, screenPos[0], screenPos[1], trajDepth + 6, 0, 0, 0);
        setBallPosition(ballX, ballZ, ActorMotion.ballState[2]);
        ballSpriteShootout.drawFrame(g, screenPos[0], screenPos[1], trajDepth, 0, 0, 0);
    }

    private static void drawMarker(Graphics2 g, boolean asOverlay) {
        if (!MatchController.isShootout()) return;

        int frame = 0;
        final int[] isShoot = ActorMotion.playerStates[MatchController.matchConfig[12] ^ 1][0];
        // The animation slot is the player's frame counter (index 62) divided by the tick length
        // of its current action (index 63). Actions that have no case below reset the slot to 0.
        int slot = isShoot[62] / frameTicks(isShoot[63]);
        switch(isShoot[63]) {
            case 0:
                frame = 0;
                break;
            case 6:
                frame = 1;
                // A value above 128 at index 22 selects the mirrored set of frames, which starts
                // six frames later.
                if (isShoot[22] > 128) {
                    frame += 6;
                }
                break;
            case 7:
                frame = 25;
                break;
            case 10:
                frame = 13;
                if (isShoot[22] > 128) {
                    frame += 6;
                }
                break;
            case 14:
                frame = 29;
                break;
            default:
                slot = 0;
                frame = 0;
                break;
        }
        // The marker always sits on the 32015 depth line, at the player's x position, whatever
        // depth the player is at.
        setBallPosition(isShoot[0], 32015, 0);

        aimSprite.drawFrame(g, screenPos[0] + 0, screenPos[1] + 0, frame + slot, 0, 0, 0);
        crossbarSprite.drawFrame(g, screenPos[0] + 0, screenPos[1] + 0, frame + slot, 0, 0, 0);
    }

    private static void drawHills(Graphics2 g) {
        if (!MatchController.isShootout()) return;

        int clipX = 0;
        int clipY = 0;

        goalSpriteShootout.drawFrame(g, ((screenWidth - 181) >> 1) - 23, -51, 2, 0, 20, 0);
    }

    private static void drawCrowd(Graphics2 g) {
        if (!MatchController.isShootout()) return;

        // These are the depths of the three crowd rows. Each row is tiled across the screen using
        // the cell width of its own frame.
        int[] spacing = {0, 1543, 4633};
        for (int i = 0; i < 3; ++i) {
            setBallPosition(0, spacing[i], 0);
            int screenY = screenPos[1];
            int width = ballSprite.getCellWidth(i);
            for (int x = 0; x < screenWidth; x += width) {
                ballSprite.drawFrame(g, x, screenY, i, 0, 20, 0);
            }
        }

        setBallPosition(12311, 3089, 0);
        ballSprite.drawFrame(g, screenPos[0], screenPos[1], 3, 0, 3, 0);
    }

    public static boolean isReady() {
        // Both conditions must hold: the camera has arrived and the cooldown has run out.
        return hasArrived() && cooldown <= 0;
    }


    private static Sprite gloveSprite;

    private static void loadGloves() {
        if (MatchController.isShootout()) {
            gloveSprite = Sprite.load("/gloves.png");
        } else {
            gloveSprite = Sprite.load("/glove.spr");
        }
    }

    private static void unloadGloves() {
        gloveSprite = null;
    }

    private static void drawGloves(Graphics2 g) {
        // Gloves are drawn only in state 8, substate 13, while the non-human side is serving.
        if (MatchController.gameState != 8 || MatchController.subState != 13 || MatchController.servingSide == MatchController.humanSide()) return;
        if (!MatchController.updateReplayFlag()) {
            int i = 1;
            // Outside replay the shadow (cell 1) is drawn first at ground level and the glove
            // (cell 0) after it at the ball's height. Both are centred on the projected point and
            // offset by the camera.
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], 0);
            int gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            int gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawFrame(g, gloveX - cameraX2, gloveY - cameraY, i, 0, 20, 0);

            i = 0;
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], MatchController.ballPos[2]);
            gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawFrame(g, gloveX - cameraX2, gloveY - cameraY, i, 0, 20, 0);
        } else {
            int i = 0;
            setBallPosition(MatchController.ballPos[0], MatchController.ballPos[1], MatchController.ballPos[2]);
            final int gloveX = screenPos[0] - (gloveSprite.getCellWidth(i) >> 1);
            final int gloveY = screenPos[1] - (gloveSprite.getCellHeight(i) >> 1);
            gloveSprite.drawFrame(g, gloveX, gloveY, i, 0, 20, 0);
        }
    }


    private static int fadeStep2;
    public static boolean isFading;
    private static int[] leftColors;
    private static int[] rightColors;

    public static void startFade() {
        // The fade runs from step 7 down to 0. updateFade takes one step every second frame.
        fadeStep2 = 7;
        isFading = true;
    }

    private static void loadFadeColors() {
        // Each buffer holds 60 * 6 = 360 pixels. This size matches the indexing in drawFade, which
        // covers 15 rows of 24 pixels.
        leftColors = new int[60 * 6];
        rightColors = new int[60 * 6];
        GameCanvas.nameImages[0].getRgb(leftColors, 0, GameCanvas.nameImages[0].getWidth(), 0, 0, GameCanvas.nameImages[0].getWidth(), GameCanvas.nameImages[0].getHeight());
        GameCanvas.nameImages[1].getRgb(rightColors, 0, GameCanvas.nameImages[1].getWidth(), 0, 0, GameCanvas.nameImages[1].getWidth(), GameCanvas.nameImages[1].getHeight());
    }

    private static void updateFade() {
        // The fade advances only in state 1 with substate 2, or in state 2, and only on even
        // frames, so it takes 14 frames in all.
        if (isFading && (((MatchController.gameState == 1) && (MatchController.subState == 2)) || (MatchController.gameState == 2)) && ((MatchController.frameCounter & 1) == 0)) {
            --fadeStep2;
            if (fadeStep2 <= 0) {
                isFading = false;
            }
        }
    }

    private static void drawFade(Graphics2 g) {
        // This converts the step to a percentage in 8-bit fixed point. For example step 7 gives
        // 100, and step 3 gives (768 / 7) * 100 >> 8 = 42.
        final int i = (fadeStep2 << 8) / 7 * 100 >> 8;
        if (!isFading) {
            return;
        }
        g.setClip(0, 0, 180, 320);

        int d = 7;
        int sy = 2;

        for (int y = 0; y < 15; ++y) {
            // Each row of squares moves up by the 9-pixel pitch (7-pixel square plus 2-pixel gap).
            // Rows above -120 on screen are moved a further 18 pixels up unless pitchKind is 1.
            int py = -45 - cameraY - (sy + d) * (y + 1) + charYOffset;
            int rx = 925 - cameraX2;
            int lx = 850 - cameraX2 - d;

            if (py + cameraY < -120 && pitchKind != 1) {
                py = py - 18;
            }
            for (int x = 0; x < 24; ++x) {
                // The left image is read right-to-left starting from its top, and the right image
                // left-to-right starting from its bottom. lp and rp both stay within 0..359 for
                // these loop bounds.
                int lp = (360 - y * 24) - (x + 1);
                int rp = (360 - (y + 1) * 24) + x;
                // Columns that lie wholly off-screen are skipped.
                if (rx + d >= 0 && rx <= screenWidth) {
                    if (py + fadeStep2 > 0) {
                        g.setColor(tintColor(rightColors[rp], i));
                        // Each square shrinks in height to fadeStep2 as the fade runs, and stays
                        // vertically centred within its 7-pixel cell.
                        Sprite.fillRect(g, rx, py + (d - fadeStep2 >> 1), d, fadeStep2);
                    }
                }
                if (lx + d >= 0 && lx <= screenWidth) {
                    if (py + fadeStep2 > 0) {
                        g.setColor(tintColor(leftColors[lp], i));
                        Sprite.fillRect(g, lx, py + (d - fadeStep2 >> 1), d, fadeStep2);
                    }
                }
                // The right column moves right and the left column moves left, so the two images
                // spread outward.
                rx = rx + sy + d;
                lx = lx + (0 - sy) + (0 - d);
            }
        }
    }

    private static void releaseFadeColors() {
        leftColors = null;
        rightColors = null;
    }


    private static Sprite bannerSprite;
    private static Sprite badgeSprite;
    private static Sprite cornerSprite;


    public static void loadResults(boolean pa) {
        if (pa) {
            // This inner branch can never run, because pa is already true here.
            if (!pa) {
                releaseMultibox(true);
            }
            bannerSprite = Sprite.load("/trophy.spr");
            badgeSprite = Sprite.load("/winners_ad.png");
            cornerSprite = Sprite.load("/podium.png");
        }
    }

    private static void updateWinnerPose() {
        if (MatchController.gameState == 19) {
            final int i = MatchController.humanSide();
            // Index 30 counts down while it is positive, and the frame counter at index 62 is held
            // at 0 until the count reaches 0.
            if (ActorMotion.playerStates[i][0][30] > 0) {
                ActorMotion.playerStates[i][0][62] = 0;
                --ActorMotion.playerStates[i][0][30];
            }
        }
    }

    private static void drawWinnerBanner(Graphics2 g) {
        if (MatchController.gameState != 19) return;
        int i = MatchController.humanSide();
        g.setClip(0, 0, 180, 320);
        // Both sprites are placed on the 16007 midpoint depth and centred horizontally on their
        // projected x.
        setBallPosition(2077, 16007, 0);
        int x = screenPos[0] - cameraX2;
        int y = screenPos[1] - cameraY;
        x = x - (cornerSprite.getCellWidth(0) >> 1);
        cornerSprite.drawFrame(g, x, y, 0, 0, 20, 0);
        setBallPosition(4877, 16007, 0);
        int trigX = screenPos[0] - cameraX2;
        int trigY = screenPos[1] - cameraY;
        int finalX = trigX - (badgeSprite.getCellWidth(0) >> 1);
        badgeSprite.drawFrame(g, finalX, trigY, 0, 0, 20, 0);
        // The text sits one and a half name-image heights above the bottom edge. The two name
        // images are inset by one eighth of the screen width from each side.
        int h = GameCanvas.nameImages[i].getHeight() + (GameCanvas.nameImages[i].getHeight() >> 1);
        if (MatchController.finalShot) {
            GameCanvas.drawText(g, screenWidth >> 1, screenHeight - h, 0, GameCanvas.colorMap[i], 0, GameCanvas.colorMap[i].length(), 5, 0, 17);
            Sprite.drawImage(g, GameCanvas.nameImages[i], screenWidth >> 3, screenHeight - h);
            Sprite.drawImage(g, GameCanvas.nameImages[i], screenWidth - (screenWidth >> 3) - GameCanvas.nameImages[i].getWidth(), screenHeight - h);
        }
    }

    private static void drawWinner(Graphics2 g) {
        if (MatchController.gameState != 19) return;
        int i = MatchController.humanSide();
        setBallPosition(ActorMotion.playerStates[i][0][0], ActorMotion.playerStates[i][0][1], 0);
        int x = screenPos[0] - cameraX2;
        int y = screenPos[1] - cameraY;
        // The pose index is clamped to 0..2. Reaching pose 2 sets finalShot, and that enables the
        // winner text in drawWinnerBanner.
        int l = ActorMotion.playerStates[i][0][62] / frameTicks(93);

        l = l > 2 ? 2 : l;
        l = l < 0 ? 0 : l;
        switch (l) {
            case 0: {
                x = x - 3;
                y = y - 20;
                break;
            }
            case 1: {
                x = x - 2;
                y = y - 31;
                break;
            }
            case 2: {
                x = x - 2;
                y = y - 38;
                MatchController.finalShot = true;
                break;
            }
        }
        bannerSprite.drawFrame(g, x, y, l, 0, 20, 0);
    }

    private static void unloadResults() {
        bannerSprite = null;
        badgeSprite = null;
        cornerSprite = null;
    }


    // Scales each RGB channel of the colour by a percentage clamped to 0..100
    private static int tintColor(int color, int level0) {
        // The level is shifted left by 8 bits so that the division by 100 keeps fractional
        // precision. For example 50% with red 200 gives 200*54*12800/100/54 >> 8 = 100.
        int level = Trig.max(0, Trig.min(100, level0)) << 8;
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color >> 0 & 255;
        // Each channel is multiplied by a weight and divided by the same weight again, so the
        // weight has no effect on the result beyond integer rounding.
        int lr = (red & 0xFF) * 54;
        int lg = (green & 0xFF) * 183;
        int lb = (blue & 0xFF) * 18;
        int tr = lr * level / 100;
        int tg = lg * level / 100;
        int tb = lb * level / 100;
        return (tr / 54 >> 8 & 0xFF) << 16 | (tg / 183 >> 8 & 0xFF) << 8 | (tb / 18 >> 8 & 0xFF) << 0;
    }
}
