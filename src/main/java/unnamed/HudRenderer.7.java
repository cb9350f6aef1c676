package unnamed;

public class HudRenderer implements Tables {
    private static Canvas2 background;
    private static Sprite adBoardSprite;
    private static Sprite boardSprite;
    private static int[][] gridA;
    private static int[][] barTable;

    private static Sprite activeSprite;

    public static int cameraX2;
    public static int cameraY;

    private static int[] frameDelays = new int[]{12, 6, 3, 8, 6, 6};
    public static int inputKey;
    private static int inputX;
    private static int inputY;
    public static int inputState;
    public static int animIndex;
    private static int animFrame2;
    private static int hintDelay;
    private static boolean active;
    private static int pendingEffect;
    private static int soundId;
    private static int frameCounter;
    private static int currentState;
    public static int[] cachedTable;
    public static int screenWidth;
    public static int screenHeight;
    private static byte[] gridBytes;
    private static int gridCursor;
    private static int[] gridCounts;
    private static Sprite arrowSprite;
    private static boolean[][] drawnFlags;

    public static void updateMode(boolean enabled, int mode) {
        short homeGoals = ActorMotion.actorLinks[0][6];
        short awayGoals = ActorMotion.actorLinks[1][6];
        int goalDiff = 0;
        // goalDiff is human score minus CPU score, so a positive value means the human side leads.
        // In game mode 3 it stays 0, and every branch keyed on the lead takes its "level" path.
        if (MatchController.gameMode != 3) {
            goalDiff = ActorMotion.actorLinks[MatchController.humanSide()][6] - ActorMotion.actorLinks[MatchController.cpuSide()][6];
        }

        int rangeDiff = 0;
        int countDiff = 0;
        // Count and range differences exist only in Assets mode 1 and are 0 in every other mode.
        // rangeDiff is computed but not read further in this method.
        if (Assets.mode == 1) {
            countDiff = Assets.rightCount - Assets.leftCount;
            rangeDiff = Assets.rangeEnd - Assets.rangeStart;
        }

        int textBase = -1;
        int textCount = -1;
        // The display timer is rearmed on every call, including the call that disables the HUD.
        // flushPendingEffect counts it down and calls updateMode(false, -1) when it reaches zero.
        frameCounter = hintDelay;
        currentState = mode;
        boolean lowSpeed = false;
        // A kick-off state (10 or 11) is remapped before any text is chosen. The first goal of the
        // match (home plus away equals 1) with a ball speed outside 10..80 becomes state 12 or 13.
        // Otherwise a queued shot type takes precedence. The switch below sees only the remapped
        // value.
        if (currentState == 11 || currentState == 10) {
            // Speed is the difficulty curve entry plus the live offset. For example, a curve value
            // of 5 with offset 3 gives 8, which is below 10, so lowSpeed is set.
            int speed = MatchController.ballSpeedCurve[MatchController.difficulty] + MatchController.speedOffset;
            if (homeGoals + awayGoals == 1 && (speed < 10 || speed > 80)) {
                if (currentState == 10) {
                    currentState = 12;
                } else {
                    currentState = 13;
                }

                // lowSpeed is recorded separately because states 12 and 13 later split their text
                // on it, while the state number alone only tells that the speed was out of range.
                if (speed < 10) {
                    lowSpeed = true;
                }
            } else if (MatchController.pendingShot > 0) {
                switch (MatchController.pendingShot) {
                    case 1:  currentState = 19; break;
                    case 2:  currentState = 20; break;
                    case 3:  currentState = 18; break;
                    case 4:  currentState = 23; break;
                    case 5:  currentState = 21; break;
                    case 6:  currentState = 28; break;
                    case 7:  currentState = 24; break;
                    case 8:  currentState = 22; break;
                    case 9:  currentState = 26; break;
                    case 10: currentState = 27; break;
                }

                // The queued shot is consumed here so it changes only this one update and not
                // every later one.
                MatchController.pendingShot = 0;
            }
        }

        soundId = -1;
        // In game modes 2 and 4 the HUD is turned off and no text or sound is prepared. soundId
        // has already been reset to -1 above.
        if (MatchController.gameMode != 4 && MatchController.gameMode != 2) {
            active = enabled;
            // HUD text slots are filled before the enabled check. A disabled call still rewrites
            // the team names and score strings for the current state.
            drawGoalPoint(currentState, goalDiff, countDiff, homeGoals, awayGoals);
            if (!active) {
                pendingEffect = -1;
            } else {
                pendingEffect = -1;
                // A negative mode, as passed when the timer expires, skips all text selection and
                // leaves pendingEffect at -1.
                if (currentState >= 0) {

                    switch(currentState) {
                        case 0:
                            // 691 is the fallback sound for state 0. The Assets mode and sub-mode
                            // cases below may replace it.
                            soundId = 691;
                            switch(Assets.mode) {
                                case 1:
                                    switch(Assets.subMode) {
                                        case 0:
                                            soundId = 876;
                                            textBase = 0;
                                            textCount = 2;
                                            // A count difference beyond ±3 narrows the choice to a
                                            // single dedicated line in place of the two general
                                            // ones.
                                            if (countDiff < -3) {
                                                textBase = 2;
                                                textCount = 1;
                                            } else if (countDiff > 3) {
                                                textBase = 3;
                                                textCount = 1;
                                            }
                                            break;
                                        case 1:
                                            soundId = 919;
                                            textBase = 0;
                                            textCount = 1;
                                            break;
                                        case 2:
                                            soundId = 880;
                                            // When the tournament board has no score yet, the two
                                            // general lines are used. Otherwise one of six lines
                                            // is picked, or one extreme line when the count
                                            // difference exceeds ±3.
                                            if (TournamentBoard.hasNoScore()) {
                                                textBase = 0;
                                                textCount = 2;
                                            } else {
                                                textBase = 2;
                                                textCount = 6;
                                                if (countDiff < -3) {
                                                    textBase = 9;
                                                    textCount = 1;
                                                } else if (countDiff > 3) {
                                                    textBase = 8;
                                                    textCount = 1;
                                                }
                                            }
                                        default:
                                    }
                                    break;
                                case 2:
                                    textBase = 0;
                                    textCount = 2;
                                    break;
                                case 3:
                                    soundId = 880;
                                    switch(Assets.powerMask) {
                                        case 2:
                                            textBase = 15;
                                            textCount = 3;
                                            break;
                                        case 4:
                                            textBase = 13;
                                            textCount = 2;
                                            break;
                                        case 8:
                                            textBase = 12;
                                            textCount = 1;
                                            break;
                                        case 16:
                                            textBase = 10;
                                            textCount = 2;
                                            break;
                                        default:
                                    }
                                default:
                            }

                            // Picks one line from the block that starts at textBase and holds
                            // textCount entries. The random value is masked to 0..255 before the
                            // modulo, so the result is never negative. For example, textBase 2,
                            // textCount 6 and a random low byte of 200 give 200 % 6 = 2, so line
                            // 4.
                            pendingEffect = textBase + (Trig.nextRandom() & 255) % textCount;
                            // Resetting textBase to -1 stops the shared pick after the switch from
                            // drawing a second random line and overwriting the one just chosen.
                            textBase = -1;
                            break;
                        case 1: {
                            soundId = 704;
                            int base = 0;
                            textCount = 1;
                            pendingEffect = base + (Trig.nextRandom() & 255) % textCount;
                            textBase = -1;
                            break;
                        }
                        case 2:
                            soundId = 705;
                            // Text blocks are chosen by the size and sign of the lead. A level
                            // score then splits on whether the home side has more than one goal.
                            if (goalDiff <= -2) {
                                textBase = 5;
                                textCount = 4;
                            } else if (goalDiff == -1) {
                                textBase = 0;
                                textCount = 5;
                            } else if (goalDiff == 1) {
                                textBase = 14;
                                textCount = 6;
                            } else if (goalDiff >= 2) {
                                textBase = 9;
                                textCount = 5;
                            } else if (goalDiff == 0) {
                                if (ActorMotion.actorLinks[0][6] > 1) {
                                    textBase = 25;
                                    textCount = 4;
                                } else {
                                    textBase = 20;
                                    textCount = 5;
                                }
                            }
                            break;
                        case 3:
                            // Assets mode 3 uses its own sound, and the text there depends on the
                            // power mask. Mode 1 depends on the sub-mode. Every other mode uses
                            // the general lead-based table.
                            if (Assets.mode != 3) {
                                if (Assets.mode == 1) {
                                    switch(Assets.subMode) {
                                        case 0:
                                        case 2:
                                            soundId = 898;
                                            if (goalDiff < 0) {
                                                if (goalDiff < -2) {
                                                    textBase = 7;
                                                    textCount = 1;
                                                } else {
                                                    textBase = 6;
                                                    textCount = 1;
                                                }
                                            } else if (goalDiff == 0) {
                                                if (ActorMotion.actorLinks[0][6] == 0) {
                                                    textBase = 3;
                                                    textCount = 2;
                                                } else {
                                                    textBase = 5;
                                                    textCount = 1;
                                                }
                                            } else if (goalDiff >= 2) {
                                                textBase = 0;
                                                textCount = 2;
                                            } else {
                                                textBase = 2;
                                                textCount = 1;
                                            }
                                            break;
                                        case 1:
                                            if (goalDiff < 0) {
                                                soundId = 920;
                                            } else if (goalDiff == 0) {
                                                soundId = 759;
                                            } else {
                                                // When the human side is ahead, tieFlag chooses
                                                // between the two winning sounds.
                                                if (Assets.tieFlag == 1) {
                                                    soundId = 922;
                                                } else {
                                                    soundId = 921;
                                                }

                                            }

                                            textBase = 0;
                                            textCount = 1;
                                            break;
                                        default:
                                    }
                                } else {
                                    soundId = 736;
                                    if (goalDiff < -2) {
                                        textBase = 21;
                                        textCount = 2;
                                    } else if (goalDiff == -2) {
                                        textBase = 20;
                                        textCount = 1;
                                    } else if (goalDiff == -1) {
                                        textBase = 19;
                                        textCount = 1;
                                    } else if (goalDiff == 1) {
                                        textBase = 0;
                                        textCount = 4;
                                    } else if (goalDiff == 2) {
                                        textBase = 4;
                                        textCount = 3;
                                    } else if (goalDiff > 2) {
                                        textBase = 7;
                                        textCount = 3;
                                    } else if (goalDiff == 0) {
                                        // With the scores level, the text depends on the home goal
                                        // count: 0, 1, or more.
                                        if (ActorMotion.actorLinks[0][6] == 0) {
                                            textBase = 10;
                                            textCount = 4;
                                        } else if (ActorMotion.actorLinks[0][6] == 1) {
                                            textBase = 14;
                                            textCount = 3;
                                        } else {
                                            textBase = 17;
                                            textCount = 2;
                                        }
                                    }
                                }
                            } else {
                                soundId = 906;
                                if (goalDiff < 0) {
                                    // powerMask values outside 2, 4, 8 and 16 leave textBase at
                                    // -1, so no text is queued for this state.
                                    switch(Assets.powerMask) {
                                        case 2:
                                            textBase = 11;
                                            textCount = 2;
                                            break;
                                        case 4:
                                        case 8:
                                        case 16:
                                            textBase = 7;
                                            textCount = 4;
                                    }
                                } else if (goalDiff > 0) {
                                    switch(Assets.powerMask) {
                                        case 2:
                                            textBase = 5;
                                            textCount = 2;
                                            break;
                                        case 4:
                                            textBase = 4;
                                            textCount = 1;
                                            break;
                                        case 8:
                                            textBase = 2;
                                            textCount = 2;
                                            break;
                                        case 16:
                                            textBase = 0;
                                            textCount = 2;
                                    }
                                }
                            }
                            break;
                        case 4:
                            soundId = 759;
                            textBase = 0;
                            textCount = 1;
                            break;
                        case 5: {
                            soundId = 765;
                            int base = 0;
                            textCount = 2;
                            pendingEffect = base + (Trig.nextRandom() & 255) % textCount;
                            textBase = -1;
                            break;
                        }
                        case 6:
                            soundId = 760;
                            textBase = 0;
                            textCount = 1;
                            break;
                        case 7:
                            soundId = 763;
                            textBase = 0;
                            textCount = 2;
                            break;
                        case 8:
                            soundId = 761;
                            // Compares entry 15 of the human and CPU side records. The second line
                            // is used only when the human value is strictly smaller, so a tie
                            // takes the first line.
                            if (ActorMotion.actorLinks[MatchController.humanSide()][15] < ActorMotion.actorLinks[MatchController.cpuSide()][15]) {
                                textBase = 1;
                                textCount = 1;
                            } else {
                                textBase = 0;
                                textCount = 1;

                            }
                            break;
                        case 10:
                            soundId = 819;
                            // animIndex is set together with the text. It chooses the frame pair
                            // and frame delay that drawSprite and advanceAnimFrame use.
                            if (goalDiff < -2) {
                                animIndex = 5;
                                textBase = 20;
                                textCount = 2;
                            } else if (goalDiff == -2) {
                                animIndex = 5;
                                textBase = 20;
                                textCount = 2;
                            } else if (goalDiff == -1) {
                                animIndex = 4;
                                textBase = 10;
                                textCount = 1;
                            } else if (goalDiff == 0) {
                                animIndex = 3;
                                textBase = 0;
                                textCount = 4;
                            } else if (goalDiff == 1) {
                                animIndex = 2;
                                textBase = 6;
                                textCount = 2;
                            } else if (goalDiff == 2) {
                                animIndex = 2;
                                textBase = 15;
                                textCount = 1;
                            } else if (goalDiff > 2) {
                                animIndex = 2;
                                textBase = 17;
                                textCount = 2;
                            }
                            break;
                        case 11:
                            soundId = 819;
                            // Every lead band here ends up with the same sound and the same single
                            // line. Only animIndex differs by the lead.
                            if (goalDiff < -2) {
                                animIndex = 5;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == -2) {
                                animIndex = 5;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == -1) {
                                animIndex = 4;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 0) {
                                animIndex = 3;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 1) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff == 2) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            } else if (goalDiff > 2) {
                                animIndex = 2;
                                soundId = 767;
                                textBase = 50;
                                textCount = 1;
                            }
                            break;
                        case 12:
                            soundId = 842;
                            animIndex = 2;
                            // lowSpeed comes from the remap at the top of the method. It takes
                            // priority over the lead-based choice.
                            if (lowSpeed) {
                                textBase = 0;
                                textCount = 1;
                            } else if (goalDiff < 0) {
                                textBase = 5;
                                textCount = 2;
                            } else if (goalDiff == 0) {
                                textBase = 7;
                                textCount = 2;
                            } else {
                                textBase = 3;
                                textCount = 2;

                            }
                            break;
                        case 13:
                            soundId = 842;
                            animIndex = 3;
                            if (lowSpeed) {
                                textBase = 1;
                                textCount = 2;
                            } else {
                                textBase = 9;
                                textCount = 1;
                            }
                            break;
                        case 16:
                            soundId = 767;
                            textBase = 8;
                            textCount = 3;
                            break;
                        case 17:
                            soundId = 767;
                            textBase = 20;
                            textCount = 4;
                            break;
                        case 18:
                            soundId = 767;
                            textBase = 12;
                            textCount = 3;
                            break;
                        case 19:
                            soundId = 767;
                            textBase = 41;
                            textCount = 3;
                            break;
                        case 20:
                            soundId = 767;
                            textBase = 44;
                            textCount = 2;
                            break;
                        case 24:
                            soundId = 767;
                            textBase = 32;
                            textCount = 3;
                            break;
                        case 25:
                            soundId = 767;
                            textBase = 46;
                            textCount = 2;
                            break;
                        case 26:
                            soundId = 767;
                            textBase = 35;
                            textCount = 6;
                            break;
                        case 27:
                            soundId = 767;
                            textBase = 0;
                            textCount = 5;
                            break;
                        case 28:
                            soundId = 767;
                            textBase = 15;
                            textCount = 4;
                            break;
                        case 29:
                            soundId = 767;
                            textBase = 11;
                            textCount = 1;
                    }

                    // This is the one shared pick for the cases that only set textBase and
                    // textCount. States that set neither, or whose inner switch matched nothing,
                    // leave textBase at -1, so no effect is queued and pendingEffect stays -1.
                    if (textBase >= 0) {
                        pendingEffect = textBase + (Trig.nextRandom() & 255) % textCount;
                    }
                }

            }
        } else {
            active = false;
        }
    }

    /**
     * Fills the HUD text slots that the hint for the given state reads: team colours, the score as
     * "human-cpu", and the absolute lead or count difference. States with no case here leave the
     * slots untouched.
     */
    private static void drawGoalPoint(int state, int goalDiff, int countDiff, int homeGoals, int awayGoals) {
        int[] holderState = null;
        switch(state) {
            case 0:
                if (Assets.mode == 3) {
                    Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][3] = Assets.joinText(Assets.hudText[0][3], Assets.teamColors[MatchController.cpuSide()]);
                } else if (Assets.mode == 1) {
                    TournamentBoard.formatRowLabel(Assets.subMode, Assets.rowIndex, Assets.colIndex, 0);
                    // The score is always written as human score first, then CPU score, whichever
                    // side is home.
                    Assets.hudText[0][1] = Assets.appendText(Assets.hudText[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][3] = Assets.joinText(Assets.hudText[0][3], Assets.teamColors[MatchController.cpuSide()]);
                } else {
                    Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.cpuSide()]);
                    // The counter receives the magnitude only. The sign of the count difference is
                    // shown by which text line was picked in updateMode.
                    Assets.setCounter(0, 1, Trig.abs(countDiff));
                }
                break;
            case 1:
                Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                Assets.hudText[0][1] = Assets.joinText(Assets.hudText[0][1], Assets.teamColors[MatchController.cpuSide()]);
                Assets.hudText[0][2] = Assets.appendText(Assets.hudText[0][2], "" + ActorMotion.actorLinks[MatchController.humanSide()][6]);
                Assets.hudText[0][3] = Assets.appendText(Assets.hudText[0][3], "" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                break;
            case 2:
                Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                Assets.hudText[0][1] = Assets.joinText(Assets.hudText[0][1], Assets.teamColors[MatchController.cpuSide()]);
                Assets.hudText[0][5] = Assets.appendText(Assets.hudText[0][5], "" + Trig.abs(goalDiff));
                break;
            case 3:
                if (Assets.mode == 3) {
                    Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][1] = Assets.appendText(Assets.hudText[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][3] = Assets.joinText(Assets.hudText[0][3], Assets.teamColors[MatchController.cpuSide()]);
                } else {
                    Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][1] = Assets.appendText(Assets.hudText[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                    Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.humanSide()]);
                    Assets.hudText[0][3] = Assets.joinText(Assets.hudText[0][3], Assets.teamColors[MatchController.cpuSide()]);
                    Assets.hudText[0][5] = Assets.appendText(Assets.hudText[0][5], "" + Trig.abs(goalDiff));
                }
                break;
            case 4:
            case 6:
            case 7:
            case 9:
            case 14:
            case 15:
            default:
                break;
            case 5:
                Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.textOf(MatchController.playerBallB));
                break;
            case 8:
                Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
                Assets.hudText[0][1] = Assets.joinText(Assets.hudText[0][1], Assets.teamColors[MatchController.cpuSide()]);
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
                // The active team buffer names the player by default. States 11 and 13, or a null
                // buffer, fall back to the current ball holder.
                holderState = ActorMotion.activeTeamBuffer;
                if (holderState == null || state == 11 || state == 13) {
                    holderState = ActorMotion.getBallHolder();
                }

                Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.textOf(holderState));
                Assets.hudText[0][1] = Assets.appendText(Assets.hudText[0][1], "" + ActorMotion.actorLinks[MatchController.humanSide()][6] + "-" + ActorMotion.actorLinks[MatchController.cpuSide()][6]);
                Assets.hudText[0][2] = Assets.joinText(Assets.hudText[0][2], Assets.teamColors[MatchController.humanSide()]);
                Assets.hudText[0][3] = Assets.joinText(Assets.hudText[0][3], Assets.teamColors[MatchController.cpuSide()]);
                Assets.hudText[0][4] = Assets.appendText(Assets.hudText[0][4], "" + Trig.abs(goalDiff));
        }

    }

    /**
     * Called once per frame. It shows the queued line once, then counts the display timer down and
     * closes the HUD when the timer expires.
     */
    private static void flushPendingEffect() {
        if (active) {
            int effect = -1;
            // State 9 never shows a queued line, although the line is still kept in pendingEffect.
            if (currentState != 9) {
                effect = pendingEffect;
            }

            // While the game controller is in state 7, the queued line is held and not cleared. It
            // is shown on the first later call outside that state.
            if ((GameController.state != 7) && effect >= 0) {
                showHint(0, hintDelay, 1, soundId, pendingEffect, 1, 1, false);
                pendingEffect = -1;
            }
        }

        if (active) {
            --frameCounter;
            // The test is for exactly zero. The timer starts from hintDelay and drops by one per
            // call.
            if (frameCounter == 0) {
                updateMode(false, -1);
            }
        }

    }

    /**
     * Lists, on one line, the names of the side's 11 players whose unit kind falls in the given
     * category, each name followed by two spaces. It then shows that line with the side's team
     * colour.
     */
    public static void showMatchingEntries(int side, int category) {
        SdkString line = new SdkString(95, 0);

        for(int i = 0; i < 11; ++i) {
            // The formation index comes from entry 4 of the side record. It selects which
            // unit-kind row classifies each of the 11 slots.
            if (FormationLayout.categorize(FormationLayout.unitKinds[ActorMotion.actorLinks[side][4]][i]) == category) {
                line.append2(Assets.textOf(ActorMotion.playerStates[side][i]));
                line.appendString("  ");
            }
        }

        Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[side]);
        Assets.hudText[0][1] = Assets.joinText(Assets.hudText[0][1], line);
        int duration;
        // Only category 3 for side 1 is limited to the match's maximum time. Every other list
        // stays up for 32767 frames, the largest short value.
        if (side == 1 && category == 3) {
            duration = MatchController.maxTime;
        } else {
            duration = 32767;
        }

        showHint(0, duration, 1, 686, category, 1, 1, false);
    }

    /**
     * Loads one group of resources per phase. Any exception ends the current phase silently, so
     * the loaders listed after the failing one in that phase do not run.
     */
    private static void runPhase(int phase) {
        try {
            switch(phase) {
                case 0:
                    loadPointerSprites();
                    initHud();
                    initHintLayout();
                    break;
                case 1:
                    loadPenScores();
                    loadIcons();
                    break;
                case 2:
                    loadSprites();
                    loadBoardSprites();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Releases every loaded group, in the reverse direction of loading: sprites, pointer sprites,
     * board sprites, HUD, then penalty scores.
     */
    private static void initAll() {
        unloadSprites();
        unloadPointerSprites();
        unloadBoardSprites();
        releaseHud();
        unloadPenScores();
    }

    private static void idleStageA() {
    }

    private static void clearCache() {
        cachedTable = null;
    }

    private static void idleStageB() {
    }

    private static void onSpriteUnload(Canvas2 canvas) {
    }

    private static void loadManagerSprite(boolean flag) {
        activeSprite = loadSprite(9, "/manager.spr", 0);
        // 120 frames at the normal rate. This is halved to 60 at a frame rate of 12.
        inputState = 120;
        if (GameController.frameRate == 12) {
            inputState /= 2;
        }

    }

    private static void unloadManagerSprite() {
        activeSprite = null;
    }

    /**
     * Sets the team colour and, except for event 5, the ball holder's name. It then picks the
     * animation for the event. Only events 8 and 9 also show a hint, keyed by the current input
     * key.
     */
    public static void queueSound(int event) {
        int tipValue = -1;
        Assets.hudText[0][0] = Assets.joinText(Assets.hudText[0][0], Assets.teamColors[MatchController.humanSide()]);
        int holder = ActorMotion.ballState[10];
        // The holder value packs the side into bit 0 and the player slot into the remaining bits.
        // For example, 7 gives side 1, slot 3.
        int[] holderState = ActorMotion.playerStates[holder & 1][holder >> 1];
        if (event != 5) {
            Assets.hudText[0][1] = Assets.joinText(Assets.hudText[0][1], Assets.textOf(holderState));
        }

        // The default duration is 120 frames. Event 9 uses 30. Both are halved at a frame rate of
        // 12.
        int duration = 120;
        switch(event) {
            case 5:
                animIndex = 2;
                break;
            case 6:
                animIndex = 0;
                break;
            case 7:
                animIndex = 1;
                break;
            case 8:
                animIndex = 0;
                tipValue = inputKey;
                break;
            case 9:
                animIndex = 2;
                tipValue = inputKey;
                duration = 30;
        }

        // A negative input key, or any event other than 8 or 9, leaves tipValue at -1, so no hint
        // is shown.
        if (tipValue >= 0) {
            if (event == 8) {
                inputX = 925;
            } else {
                inputX = 941;
            }

            inputY = tipValue;
            if (GameController.frameRate == 12) {
                duration /= 2;
            }

            showHint(0, duration, 3, inputX, inputY, 1, 1, false);
        }

    }

    /**
     * Steps the animation counter. Each frame of the current animation lasts
     * frameDelays[animIndex] ticks, and the counter wraps after two frames. For example, a delay
     * of 12 cycles through ticks 0..23 and shows frame 0, then frame 1.
     */
    private static void advanceAnimFrame() {
        ++animFrame2;
        if (animFrame2 / frameDelays[animIndex] >= 2) {
            animFrame2 = 0;
        }

    }

    /**
     * Draws the active sprite at its world position minus the camera. The frame index comes from
     * the animation counter, and the cell is looked up in INDEX_TABLE at animIndex * 2 + frame.
     */
    private static void drawSprite(Canvas2 canvas, boolean flag) {
        int offsetX = 0;
        int offsetY = 0;
        int baseX;
        int baseY;
        // The base position is 0,0 in every match state, so only the camera offset moves the
        // sprite.
        if (MatchController.matchState == 18) {
            baseX = 0;
            baseY = 0;
        } else if (MatchController.matchState == 19) {
            baseX = 0;
            baseY = 0;
        } else {
            baseX = 0;
            baseY = 0;
        }

        int x = baseX - cameraX2;
        int y = baseY - cameraY;
        // skip drawing when the 32x48 sprite lies fully off screen
        if (x + 32 >= 0 && x <= screenWidth && y + 48 >= 0 && y <= screenHeight) {
            int frame = animFrame2 / frameDelays[animIndex];
            // The row index assumes animIndex lies in 0..5, which matches the six entries of
            // frameDelays. The frame value here is always 0 or 1.
            activeSprite.drawCell(canvas, x, y, INDEX_TABLE[animIndex * 2 + frame], 0, 20, 0);
        }

    }

    /**
     * Allocates the per-screen work buffers. The grid byte buffer and gridCursor depend on
     * screenHeight, so screenHeight must be set before this is called.
     */
    private static void allocBuffers() {
        gridA = new int[128][2];
        barTable = new int[128][4];
        // The height is rounded up to an even number, 40 is added, and the total is halved. For
        // example, a height of 175 gives 176 + 40 = 216, so gridCursor is 108 and the byte buffer
        // holds 108 entries.
        int paddedHeight = (screenHeight + 1 & -2) + 40;
        gridCursor = paddedHeight >> 1;
        gridBytes = new byte[gridCursor];
        gridCounts = new int[128];
        drawnFlags = new boolean[2][18];
    }

    /**
     * Drops every buffer that allocBuffers created. The sprites and cached table are released
     * elsewhere.
     */
    private static void freeBuffers() {
        gridA = null;
        barTable = null;
        gridBytes = null;
        gridCounts = null;
        drawnFlags = null;
    }
}
