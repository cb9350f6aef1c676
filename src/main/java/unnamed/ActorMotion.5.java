package unnamed;

// Per-state update routines for actors, along with the shared state they read and write.
public class ActorMotion {
    public static final int[] FRAMES_NORMAL = {30, 29, 30, 29};
    public static final int[] FRAMES_ALT = {29, 30, 29, 30};
    public static Object cachedObject = null;
    public static int[] activeTeamBuffer;
    public static int[] targetSet;
    public static int[][][] playerStates;
    public static int[] ballState;
    public static short[][] teamTables;
    public static int[] targetPos;
    public static int[] timers;
    public static byte[] stateBytes;
    public static int counterI;
    public static int dribbleSpeed;
    public static int[] auxValues;

    public static boolean flagY;
    public static boolean flagZ = false;
    public static boolean flagAa = false;
    public static boolean flagAb = false;


    public static final boolean updateWander(final int[] array, final int index) {
        boolean b = false;
        array[23] = 180;
        array[17] = 10241;
        if (array[60] == 1) {
            array[23] = 256;
        }
        if (isWithinDistance(array, 65536)) {
            if (array[59] > 0) {
                setPlayerState(array, 0);
                resetState(array);
                array[22] = array[35];
            }
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                // Outside match states 9 and 6 the wander loop is abandoned at once and the actor
                // drops back to action 0.
                applyAction(array, 0, 0, 0);
                return b;
            }
            // array[59] is a frame countdown; the phase in array[60] only advances on the call
            // where it runs out.
            if (--array[59] <= 0) {
                if (array[60] == 0) {
                    array[59] = 0;
                    array[60] = 1;
                    array[58] = 0;
                } else if (array[60] == 1) {
                    int step = 21;
                    // Integer division gives 128 / 21 = 6, so the arc is walked in six steps
                    // before the pause phase begins.
                    final int stepCount = 128 / step;
                    int startAngle;
                    // The ball's x is compared against 12311, the same split used by seekSpot and
                    // updateKeeper; the half it is in decides which way the arc starts and which
                    // way it turns.
                    if (ballState[0] < 12311) {
                        if (getTeamSide(index) == 0) {
                            step = -step;
                        }
                        startAngle = 192;
                    }
                    else {
                        if (getTeamSide(index) == 1) {
                            step = -step;
                        }
                        startAngle = 64;
                    }
                    ++array[58];
                    final int angle = startAngle + array[58] * step;
                    // array[57] packs the home spot: x in the low 16 bits, y in the high 16 bits
                    final int home = array[57] & 0xFFFF;
                    // The shift is applied before the mask, so this reads the high 16 bits, and
                    // the mask strips any sign extension from the shift.
                    final int n8 = array[57] >> 16 & 0xFFFF;
                    if (array[58] <= stepCount) {
                        array[15] = home + (MathUtil.cos(angle) * 2048 >> 16);
                        // The extra two bits of shift make the y offset a quarter of the x offset,
                        // so the arc is flattened along y.
                        array[16] = n8 + (MathUtil.sin(angle) * 2048 >> 18);
                        // Zeroing the countdown makes the next step happen on the next call that
                        // is within distance.
                        array[59] = 0;
                    }
                    else {
                        array[60] = 2;
                        // The pause is frameRate plus a random remainder below 2 * frameRate, so
                        // it lasts from frameRate to 3 * frameRate - 1 frames; at 25 that is 25 to
                        // 74. This assumes nextRandomPositive never returns a negative value.
                        array[59] = GameConfig.frameRate + MathUtil.nextRandomPositive() % (GameConfig.frameRate * 2);
                        array[15] = home;
                        array[16] = n8;
                    }
                }
                else if (array[60] == 2) {
                    applyAction(array, 0, 0, 116);
                    return b;
                }
            }
        }
        chooseNextState(array);
        return b;
    }

    public static final boolean updateWanderFast(final int[] array, final int index) {
        boolean b = false;
        // Only entries 1 to 3 are ever read, because array[58] is incremented before use and 4 or
        // more leads to the pause branch.
        final int[] array2 = {160, 224, 96, 32};
        array[23] = 180;
        array[17] = 10241;
        if (isBallInReach(array)) {
            if (array[59] > 0) {
                setPlayerState(array, 0);
                resetState(array);
                array[22] = array[35];
            }
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                applyAction(array, 0, 0, 0);
            }
            else if (--array[59] <= 0) {
                if (array[60] == 0) {
                    array[59] = 0;
                    array[60] = 1;
                    array[58] = 0;
                }
                else if (array[60] == 1) {
                    ++array[58];
                    final int home = array[57] & 0xFFFF;
                    final int n2 = array[57] >> 16 & 0xFFFF;
                    // After three offset spots the actor returns to its home spot and waits a
                    // random time, as in updateWander.
                    if (array[58] >= 4) {
                        array[60] = 2;
                        array[59] = GameConfig.frameRate + MathUtil.nextRandomPositive() % (GameConfig.frameRate * 2);
                        array[15] = home;
                        array[16] = n2;
                    }
                    else {
                        final int n5 = array2[array[58]];
                        array[15] = home + (MathUtil.cos(n5) * 1280 >> 16);
                        array[16] = n2 + (MathUtil.sin(n5) * 1280 >> 16);
                        array[59] = 0;
                    }
                }
                else if (array[60] == 2) {
                    applyAction(array, 0, 0, 116);
                    return b;
                }
            }
        }
        chooseNextState(array);
        return b;
    }

    public static boolean seekSpot(final int[] array, final int n) {
        boolean b = false;
        // The target is a point 3404 units from the ball, along the direction from the ball toward
        // (12311, 16007).
        final int atanLookup = MathUtil.atanLookup(12311 - ballState[0], 16007 - ballState[1]);
        array[15] = ballState[0] + (MathUtil.cos(atanLookup) * 3404 >> 16);
        array[16] = ballState[1] + (MathUtil.sin(atanLookup) * 3404 >> 16);
        array[17] = 1;
        if (isBallInReach(array)) {
            resetState(array);
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                applyAction(array, 0, 0, 0);
            }
        }
        chooseNextState(array);
        return b;
    }

    public static boolean updateIdleKick(final int[] array, final int n) {
        boolean b = false;
        array[17] = 1;
        chooseNextState(array);
        if (isBallInReach(array)) {
            resetState(array);
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                // A pending event of kind 3 from a nonzero side sends the actor to action 0
                // instead of action 149.
                if (GameState.eventSide != 0 && GameState.eventKind == 3) {
                    applyAction(array, 0, 0, 0);
                }
                else {
                    applyAction(array, 0, 0, 149);
                }
            }
            else if (--array[30] <= 0) {
                switch (MathUtil.nextRandomPositive() % 2) {
                    case 0: {
                        applyAction(array, 0, 0, 146);
                        break;
                    }
                    case 1: {
                        applyAction(array, 0, 0, 148);
                        break;
                    }
                }
            }
        }
        return b;
    }

    public static final boolean updatePacedCycle(final int[] array, final int index) {
        boolean b = false;
        array[23] = 42;
        array[17] = 10241;
        // Phase 3 adds bit 0x20 to the movement flags and keeps the heading at array[35].
        if (array[60] == 3) {
            array[17] |= 0x20;
            array[22] = array[35];
        }
        if (isBallInReach(array)) {
            resetState(array);
            setPlayerState(array, 0);
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                final int[] array2 = array;
                final int n = 12311;
                int n2;
                if (getTeamSide(index) == 0) {
                    // Side 0 aims at y from 28927 to 32015 and the other side at 0 to 3088, always
                    // at x 12311.
                    n2 = 32015 - MathUtil.nextRandomPositive() % 3089;
                }
                else {
                    n2 = MathUtil.nextRandomPositive() % 3089;
                }
                applyAction(array2, n, n2, 1);
                array[29] = 0;
            }
            else {
                array[22] = array[35];
                array[23] = 0;
                if ((GameState.matchState == 9 || GameState.matchState == 6) && --array[59] <= 0) {
                    // The next wait is from frameRate / 2 to frameRate / 2 + 6 * frameRate - 1
                    // frames.
                    array[59] = GameConfig.frameRate / 2 + MathUtil.nextRandomPositive() % (GameConfig.frameRate * 6);
                    if (array[60] == 2) {
                        array[60] = 3;
                        setPlayerState(array, 64);
                    }
                    else if (array[60] == 3) {
                        array[60] = 2;
                        setPlayerState(array, 61);
                    }
                    // The lookup table is indexed by array[60], so it must stay in 0 to 3.
                    offsetPosition(array, (new int[] {0, 1, 2, 3})[array[60]], 2048);
                }
            }
        }
        return b;
    }

    public static final boolean updateDribbleTurn(final int[] array, final int index) {
        boolean b = false;
        array[23] = 42;
        array[17] = 8193;
        if (isBallInReach(array)) {
            resetState(array);
            setPlayerState(array, 0);
            array[22] = array[35];
            if (GameState.matchState != 9 && GameState.matchState != 6) {
                int n;
                // The sides are the reverse of updatePacedCycle: here side 1 aims at the high y
                // band.
                if (getTeamSide(index) == 1) {
                    n = 32015 - MathUtil.nextRandomPositive() % 3089;
                }
                else {
                    n = MathUtil.nextRandomPositive() % 3089;
                }
                applyAction(array, 12311, n, 1);
                array[29] = 0;
            }
            else if (--array[59] <= 0) {
                array[59] = GameConfig.frameRate / 2 + MathUtil.nextRandomPositive() % (GameConfig.frameRate * 6);
                if (array[60] == 0) {
                    array[60] = 1;
                    setPlayerState(array, 30);
                }
                else if (array[60] == 1) {
                    array[60] = 0;
                    setPlayerState(array, 29);
                }
                offsetPosition(array, (new int[] { 0, 1, 2, 3 })[array[60]], 768);
            }
        }
        return b;
    }

    public static final boolean updateRunToBall(final int[] array, final int n) {
        final boolean b = true;
        final int[] markedOpponent = getMarkedOpponent(array);
        // Without a marked opponent in state 139 the run is dropped and action 9 is taken.
        if (markedOpponent == null || markedOpponent[28] != 139) {
            applyAction(array, 0, 0, 9);
            return b;
        }
        array[17] |= 0x104;
        array[23] = 220;
        ++array[56];
        array[22] = array[35];
        ActorMotion.targetSet = array;
        chooseBestTarget(array);
        // The opponent's countdown is refreshed every frame, so it cannot run out while this run
        // goes on.
        markedOpponent[59] = GameState.baseDelay / 2;
        GameState.players[n].setTarget(array);
        if (getTeamFlag(n) == 0) {
            ((PlayerAi) GameState.players[n]).runStateMachine(array);
        }
        if ((array[6] & 0x20) != 0x0) {
            if (getTeamFlag(n) == 0) {
                array[22] = chooseHeading(array, markedOpponent);
                setFormationTarget(array[22]);
                ((PlayerAi) GameState.players[n]).runStateMachine(array);
            }
            triggerBallAction(array, n, false, ballState[11]);
            if (array[28] != 138) {
                return b;
            }
        }
        if (isThreatening(array, markedOpponent)) {
            applyAction(array, 0, 0, 9);
            return b;
        }
        // If someone else holds the ball, ownership is taken only when that holder is in state 139
        // or is the marked opponent; otherwise the actor falls back to action 0.
        if (getBallHolder() != array) {
            if (getBallHolder()[28] == 139 || getBallHolder() == markedOpponent) {
                setBallOwner(array);
            }
            else {
                applyAction(array, 0, 0, 0);
                if (getTeamFlag(n) == 2) {
                    GameState.players[n].setTarget(null);
                }
            }
            return b;
        }
        updateAvoidance(array, markedOpponent);
        chooseNextState(array);
        return b;
    }

    public static final boolean doNothing(final int[] array, final int n) {
        return true;
    }

    public static final boolean updateBlocked(final int[] array, final int n) {
        // An actor with array[9] at 0 leaves this state for action 26 right away.
        if (array[9] == 0) {
            applyAction(array, 0, 0, 26);
            return true;
        }
        if (array != GameState.playerBallB && array != GameState.playerBallA) {
            array[22] = array[35];
        }
        if ((array[6] & 0x2000) != 0x0) {
            applyAction(array, 0, 0, 139);
            return false;
        }
        // In these match states array[27] is reset every frame, so the timeout below never builds
        // up.
        if (GameState.matchState == 17 || GameState.matchState == 14 || GameState.matchState == 3 || (GameState.matchState == 1 && (GameState.matchSubState == 5 || GameState.matchSubState == 31 || GameState.matchSubState == 32) && GameState.playerBallA != null)) {
            array[27] = 0;
        }
        // Once array[27] exceeds array[48], and the game mode is not 5, the actor takes action 71
        // toward array[25], array[26].
        if (++array[27] > array[48] && GameState.gameMode != 5) {
            applyAction(array, array[25], array[26], 71);
        }
        return false;
    }

    public static boolean updateStill(final int[] array, final int n) {
        array[17] = 1;
        if (isBallInReach(array)) {
            setPlayerState(array, 0);
            array[3] = 0;
            array[4] = 0;
        }
        return false;
    }

    public static boolean updateCountdown(final int[] array, final int n) {
        if (timers[0] <= 0) {
            applyAction(array, 0, 0, 123);
            GameState.changePhase(2);
        }
        // The flag is cleared after handling, so each pending event is handled only once.
        if (GameState.players[n].eventPending) {
            EventHandler.handlePending();
            GameState.players[n].eventPending = false;
        }
        return false;
    }

    public static boolean updateResumeAfterMove(final int[] array, final int n) {
        array[17] = 1;
        if (isBallInReach(array)) {
            applyAction(array, 0, 0, array[29]);
            // The arrival spot is stored in array[25] and array[26] after the action is applied.
            array[25] = array[0];
            array[26] = array[1];
        }
        return false;
    }

    public static boolean updateFollowLeader(final int[] array, final int n) {
        boolean b = true;
        array[17] = 1;
        if (activeTeamBuffer[28] == 100) {
            array[15] = activeTeamBuffer[0];
            array[16] = activeTeamBuffer[1];
            if (isBallInReach(array)) {
                setPlayerState(array, 0);
                array[3] = 0;
                array[4] = 0;
            }
        }
        return b;
    }

    public static final boolean updateMoveToSpot(final int[] array, final int n) {
        array[17] = 1;
        if (array[28] == 117 || array[28] == 30) {
            array[6] |= 0x40;
            array[17] |= 0x840;
        }
        if (isBallInReach(array)) {
            applyAction(array, 0, 0, array[29]);
            if (array[28] == 19) {
                switch (MathUtil.nextRandomPositive() % 3) {
                    case 0: {
                        setPlayerState(array, 0);
                        break;
                    }
                    case 1: {
                        setPlayerState(array, 91);
                        break;
                    }
                    case 2: {
                        setPlayerState(array, 90);
                        break;
                    }
                }
            }
        }
        return false;
    }

    public static boolean updateLeavePitch(final int[] array, final int n) {
        array[17] = 1;
        if (isBallInReach(array)) {
            // The exit is done in two stages: the first arrival only sets the target x to -5120;
            // the next arrival moves the actor to (0, -32015) and takes action 84.
            if (array[15] == 0) {
                array[15] = -5120;
            }
            else {
                array[0] = 0;
                array[1] = -32015;
                applyAction(array, 0, 0, 84);
            }
        }
        return false;
    }

    public static final boolean updateDribble(final int[] array, final int n) {
        boolean b = true;
        boolean kickFlag = false;
        final int teamFlag = getTeamFlag(n);
        final boolean slowDown = shouldSlowDown(array);
        if (GameState.matchState == 9) {
            Debug.log("SW: dribbling when should be idle.");
        }
        ActorMotion.targetSet = array;
        ++array[56];
        int flags = 256;
        chooseNextState(array);
        chooseBestTarget(array);
        if ((ballState[6] & 0x80) == 0 && array[23] == 0) {
            array[6] |= 0x21;
        }
        else {
            array[6] &= ~1;
        }
        if (teamFlag == 2) {
            GameState.players[n].setTarget(array);
            if ((array[17] & 0x200) != 0) {
                flags |= 0x200;
            }
            // array[44] * 384 >> 8 is one and a half times array[44]; for 100 that gives 150 per
            // frame.
            final int accel = array[44] * 2 * 192 >> 8;
            if (array[63] != 67 && !isSlowed(array) && slowDown && (GameState.players[n].inputDirection >= 0 || Controls.targetSpeed > 0)) {
                // While slowing, speed drops by 10 per frame but never below 47.
                dribbleSpeed -= 10;
                dribbleSpeed = MathUtil.max(dribbleSpeed, 47);
            }
            else if (Controls.targetSpeed > dribbleSpeed) {
                dribbleSpeed += MathUtil.min(Controls.targetSpeed - dribbleSpeed, accel);
            }
            else if (Controls.targetSpeed > 0) {
                dribbleSpeed -= MathUtil.min(dribbleSpeed - Controls.targetSpeed, 10);
            }
            else if (array[63] != 67 && GameState.players[n].inputDirection >= 0) {
                dribbleSpeed += accel;
            }
            else {
                dribbleSpeed -= 10;
            }
            int maxSpeed;
            if ((array[17] & 0x200) != 0) {
                maxSpeed = 375;
            }
            else if (array[56] < GameConfig.frameRate * 3 / 2) {
                maxSpeed = 256;
            }
            else {
                maxSpeed = 375;
            }
            dribbleSpeed = MathUtil.clamp(dribbleSpeed, 0, maxSpeed);
        }
        else {
            GameState.players[n].setTarget(array);
            ((PlayerAi) GameState.players[n]).runStateMachine(array);
            if (GameState.players[n].sprinting) {
                flags |= 0x200;
                array[17] |= 0x200;
            }
            if (array[63] != 67 && slowDown) {
                dribbleSpeed -= 10;
                dribbleSpeed = MathUtil.max(dribbleSpeed, 47);
            }
            else {
                // The AI side gains array[44] * 192 >> 8 per frame, three quarters of array[44];
                // for 100 that gives 75. Its cap is 225 without sprint.
                dribbleSpeed += array[44] * 192 >> 8;
            }
            int extra = 0;
            int maxSpeed;
            if ((array[17] & 0x200) != 0) {
                maxSpeed = 375;
            }
            else {
                maxSpeed = 225;
            }
            dribbleSpeed = MathUtil.clamp(dribbleSpeed, 0, maxSpeed);
        }
        if ((array[6] & 0x20) != 0) {
            b = true;
            if (array == GameState.players[n].controlledActor) {
                if (GameState.players[n].sprinting) {
                    flags |= 0x200;
                }
                else if (array[23] > 180) {
                    GameState.players[n].sprinting = false;
                    flags &= ~0x200;
                }
            }
            if (GameState.players[n].stopRequested) {
                GameState.players[n].inputDirection = -1;
                dribbleSpeed = 0;
                array[23] = 0;
                setPlayerState(array, 67);
                GameState.players[n].stopRequested = false;
            }
            array[23] = dribbleSpeed;
            if (array[23] >= 360 && GameState.gameMode == 2 && ModeProgress.stage == 1) {
                ModeProgress.goalsReached[1] = true;
            }
            final int turn = MathUtil.signedAngleDelta(ballState[11], array[21]);
            if (turn != 0) {
                // A turn sharper than 42 halves the speed, but only when the speed is above 47.
                if (MathUtil.abs(turn) > 42 && array[23] > 47) {
                    array[23] >>= 1;
                }
                array[34] = 0;
            }
            if (!GameState.players[n].keepHeading && (array[6] & 0x4000) == 0) {
                array[22] = array[21] = ballState[11];
            }
            triggerBallAction(array, n, kickFlag, ballState[11]);
        }
        else {
            flags |= 0x44;
            // Speed still grows here without the ball attached, but is capped at 360.
            array[23] += array[44] * 192 >> 8;
            array[23] = MathUtil.min(array[23], 360);
            if ((ballState[2] > 486 || (array[6] & 0x40) != 0) && isBallInReach(array)) {
                resetState(array);
            }
        }
        // This overwrites every bit set in array[17] earlier in the frame, so only the bits
        // collected in flags remain.
        array[17] = flags;
        if (GameState.matchState != 2) {
            if (GameState.gameMode != 2 || ModeProgress.scenario != 1 && ModeProgress.scenario != 4) {
                applyAction(array, 0, 0, 71);
                return true;
            }
            if (ModeProgress.scenario == 1) {
                performKick(playerStates[1][9], teamTables[1], 1);
                applyAction(playerStates[1][9], 0, 0, 9);
            }
            GameState.matchState = 2;
        }
        else {
            // Losing the ball leads to a shot (14) when shouldShoot allows it and to action 71
            // otherwise. A human-side team also gives up its target and controller.
            if (array != getBallHolder()) {
                if (shouldShoot(array)) {
                    applyAction(array, 0, 0, 14);
                }
                else {
                    applyAction(array, 0, 0, 71);
                }
                if (teamFlag == 2) {
                    GameState.players[n].lostBall = true;
                    if (array == GameState.players[n].controlledActor) {
                        GameState.players[n].setTarget(null);
                    }
                    if (GameState.players[n].controller.isActive()) {
                        GameState.players[n].controller.release();
                    }
                }
                return b;
            }
            if ((array[6] & 0x2000) != 0) {
                applyAction(array, 0, 0, 138);
                return b;
            }
            if (findPassTarget(array)) {
                return b;
            }
        }
        return b;
    }

    public static final boolean findPassTarget(final int[] array) {
        // Slot 0 is never checked. The first teammate that passes every test gets the pass, not
        // the best one.
        for (int i = 1; i < 11; ++i) {
            final int[] player = playerStates[array[12]][i];
            // The pass waits until the dribble has lasted more than 30 frames and the heading is
            // within 21 angle units of the teammate.
            if (array != player && player[52] != 2 && player[36] < 4 && array[56] > 30 && !GameState.isBlocked(player) && MathUtil.angleDelta(array[22], MathUtil.angleBetween(array, player)) < 21) {
                passTo(array, player, 1, -1);
                return true;
            }
        }
        return false;
    }

    public static final boolean updateFollow(final int[] array, final int n) {
        final boolean b = true;
        if (!isHeld()) {
            if (GameState.canShoot()) {
                applyAction(array, 0, 0, 34);
                return b;
            }
            applyAction(array, 0, 0, 0);
            return b;
        }
        else {
            array[22] = MathUtil.atanLookup(array[3], array[4]);
            if (isWithinRange(77, array[18], array[19], 217)) {
                applyAction(array, array[18], array[19], 176);
                return b;
            }
            return b;
        }
    }

    public static final boolean updateDefend(final int[] array, final int n) {
        final boolean anyBallVelocity0 = ballState[3] == 0 && ballState[4] == 0 && ballState[5] == 0;
        boolean b = false;
        // The return value is true only when array[9] is 0.
        if (array[9] == 0) {
            b = true;
        }
        array[6] |= 0x1;
        if (array[50] != 0) {
            chooseNextState(array);
        }
        if (isHeld()) {
            GameState.players[n].setTarget(array);
            if (getTeamFlag(n) == 0) {
                ((PlayerAi) GameState.players[n]).runStateMachine(array);
            }
            // Above height 384 a random target is chosen instead of the best one.
            if (BallPhysics.currentZ(0) > 384) {
                pickRandomTarget(array);
            }
            else {
                chooseBestTarget(array);
            }
            if (!anyBallVelocity0 && (array[9] == 0 || ActorMotion.targetPos[2] >= 128 || !isBallInReach(array) || MathUtil.distanceSquared(array, ballState) <= 128 || ballState[2] >= 384
                    || MathUtil.abs(ballState[5]) >= GameState.fieldScale * GameConfig.frameRate / 2)) {
                if (isBallInReach(array) && GameState.isClose(array, ActorMotion.targetPos)) {
                    faceHome(array);
                    resetState(array);
                    if (array[9] == 0) {
                        GameState.players[n].resetFlagsFull();
                    }
                    else if (GameState.players[n].chipPending) {
                        if (tryClearance(array, n)) {
                            return b;
                        }
                    }
                    else if (!GameState.players[n].receiverSet && counterI != -1 && array[36] < 8 && ballState[2] < 243) {
                        applyAction(array, 0, 0, 34);
                        array[23] = 180;
                        counterI = -1;
                        return b;
                    }
                }
                else {
                    array[20] = BallPhysics.remainingSteps(0);
                    array[17] = 2145;
                    if (isBallInReach(array) && isBallInReach(array)) {
                        resetState(array);
                        faceHome(array);
                    }
                    if (GameState.players[n].chipPending && tryShot(array, n)) {
                        return b;
                    }
                }
            }
            else {
                applyAction(array, 0, 0, 34);
            }
            if (array[50] == 0) {
                // The area checks are tried in order and the first hit wins: 160, then 170 and
                // then 169. Both of the later two store 160 in array[29].
                if (isInRadius(18, 1, array[0], array[1], 0)) {
                    applyAction(array, 0, 0, 160);
                    return true;
                }
                if (isInRadius(1, 1, array[0], array[1], 320)) {
                    applyAction(array, 0, 0, 170);
                    array[29] = 160;
                    return true;
                }
                if (isInRadius(82, 1, array[0], array[1], 486)) {
                    applyAction(array, 0, 0, 169);
                    array[29] = 160;
                    return true;
                }
                return b;
            }
            if (GameState.players[n].markedForShot) {
                if (tryLongPass(array, n)) {
                    return b;
                }
            }
            else if (!GameState.players[n].headerDone && !GameState.players[n].receiverSet) {
                if (tryPass(array, n)) {
                    return b;
                }
            }
            else if (tryCross(array, n)) {
                return b;
            }
            return b;
        }
        if (array[50] == 0) {
            applyAction(array, 0, 0, 26);
            return b;
        }
        if (GameState.controlledTeam != n) {
            applyAction(array, 0, 0, 0);
            return b;
        }
        if (ActorMotion.targetSet != null) {
            applyAction(array, 0, 0, 0);
            return b;
        }
        applyAction(array, 0, 0, 0);
        assignNearestCars();
        return b;
    }

    public static final boolean updateKeeper(final int[] array, final int teamId) {
        boolean b = true;
        GameState.keeperActor = array;
        array[17] = 193;
        if (isBallInReach(array)) {
            // In match state 5 the keeper faces 64 or 192, depending on which side of x 12311 it
            // stands.
            if (GameState.matchState == 5) {
                if (array[0] < 12311) {
                    array[22] = 64;
                    array[21] = 64;
                }
                else {
                    array[22] = 192;
                    array[21] = 192;
                }
            }
            applyAction(array, 0, 0, array[29]);
        }
        return b;
    }

    public static boolean updateRecover(final int[] array, final int index) {
        boolean b = false;
        array[6] |= 0x40;
        array[22] = array[35];
        // array[30] reloads to 80 when it runs out. Once it falls below 56, the actor returns to
        // pose 0.
        if (--array[30] <= 0) {
            if (array[28] == 118) {
                if (array[63] != 27) {
                    setPlayerState(array, 27);
                }
            }
            else if (array[63] != 28) {
                setPlayerState(array, 28);
            }
            array[30] = 80;
        }
        else if (array[30] < 56 && array[63] != 0) {
            setPlayerState(array, 0);
        }
        if (isBallInReach(array)) {
            array[3] = 0;
            array[4] = 0;
        }
        // The actor leaves recovery only during match state 2, and only while ball bits 0xC are
        // clear.
        if (GameState.matchState == 2 && (ballState[6] & 0xC) == 0x0) {
            applyAction(array, 0, 0, array[29]);
        }
        return b;
    }

    public static boolean updateGoalKick(final int[] array, final int n) {
        boolean b = true;
        array[17] = 1025;
        if (isBallInReach(array)) {
            applyAction(array, 0, 0, 100);
        }
        else {
            final int[] selectPlayer = GameState.selectPlayer(array, n, 0);
            if (selectPlayer[28] != 99 && selectPlayer[9] != 0) {
                applyAction(selectPlayer, array[15], array[16], 99);
            }
            // While the taker is still walking, stateTimer is held at 25 each frame, so it cannot
            // run out before arrival.
            GameState.stateTimer = 25;
        }
        return b;
    }

    public static boolean updateCorner(final int[] array, final int n) {
        boolean b = true;
        array[17] = 1025;
        if (isBallInReach(array)) {
            applyAction(array, 0, 0, 128);
        }
        else {
            // A helper picked by selectPlayer is sent to the taker's target with action 99, unless
            // it already has that action or its array[9] is 0.
            final int[] selectPlayer = GameState.selectPlayer(array, n, 0);
            if (selectPlayer[28] != 99 && selectPlayer[9] != 0) {
                applyAction(selectPlayer, array[15], array[16], 99);
            }
            GameState.stateTimer = 25;
        }
        return b;
    }

}
