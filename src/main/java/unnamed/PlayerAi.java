/*
 * Decides what a computer-run team does in play and at set pieces. update runs each frame: it
 * counts down the shared stateTimer and, for the serving team only, picks kick headings, ball
 * targets and MatchController state changes by matchState and subState. runStateMachine moves one
 * player through numbered states kept in the static state and stateTimer; its wants* checks write
 * the static actionResult, which applyAction turns into flags, counter values or pass setup.
 * chooseDirection chains steerToward, avoidSideEdge and avoidTopEdge to pick a heading on a
 * 256-step circle. Because these fields are static, every instance shares them.
 */
package unnamed;

public class PlayerAi extends AbstractPlayerAi {

    /**
     * Result code left by the wants* check that returned true, then passed to applyAction: 1 to 3
     * call onPassInit, 4 and 5 set chipPending, 6 marks for a shot, 7 requests a tap.
     * runStateMachine resets it to 0 first.
     */
    public static int actionResult = 0;
    /**
     * Current state of the player state machine, shared by all instances; runStateMachine acts on
     * 0 to 14 and returns at once for any other value.
     */
    public static int state = 0;
    /**
     * Countdown for the states; update decrements it every frame and several states decrement it
     * again, so it can fall below zero until enterState or update's range check refills it.
     */
    public static int stateTimer = 0;

    @Override
    public void setState(int newState) { }

    public PlayerAi(int teamIndex) {
        super(teamIndex);
    }

    @Override
    public void setActive(boolean active) { }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void update() {
        int aim;

        // Decremented before the early return so the countdown keeps running on frames where this
        // team does nothing.
        --stateTimer;

        // Nothing to do in match states 7, 16 and 2, nor when this AI's team is not the serving
        // side.
        if (MatchController.matchState == 7 || MatchController.matchState == 16 || MatchController.matchState == 2 ||
                team != MatchController.servingSide) {
            return;
        }

        // Set piece in state 5, subState 45, with ball slot 28 at 12: when slots 32 and 33 are
        // both -1 the ball gets a new random heading, otherwise a pass is started.
        if ( MatchController.matchState == 5 && MatchController.subState == 45 && MatchController.activeBall != null
                && MatchController.activeBall[28] == 12 ) {
            if (MatchController.activeBall[32] == 0xffffffff /* -1 */ &&   MatchController.activeBall[33] == 0xffffffff /* -1 */ ) {
                // Masking with 0x3f adds 0 to 63 even if nextRandom returns a negative value.
                int direction = MatchController.activeBall[21] + (Trig.nextRandom() & 0x003f);

                MatchController.activeBall[21] &= 0x00ff;

                // Clamps the heading to the half-circle for the ball's side of centre x 12311:
                // 128..255 on the left, 0..128 on the right. Example: 200 plus 10 stays 210 on the
                // left but becomes 128 on the right.
                if (MatchController.activeBall[0] < 12311) {
                    aim = Trig.min( Trig.max(direction, 0x0080), 0x00ff);
                } else {
                    aim = Trig.min( Trig.max(direction,0x0000), 0x0080);
                }

                MatchController.activeBall[21] = aim;

                ActorMotion.chooseBestTarget(MatchController.activeBall);
            } else {
                // With slot 33 at -1 onPassInit(0) is always used; otherwise an even random value
                // picks 0 and an odd one starts 2 and 3 together.
                if (Trig.nextRandom() % 2 == 0 || MatchController.activeBall[33] == 0xffffffff /* -1 */ ) {
                    onPassInit(0, MatchController.activeBall);
                } else {
                    onPassInit(2, MatchController.activeBall);
                    onPassInit(3, MatchController.activeBall);
                }
            }
        }

        // Set piece in state 9: with autoPlay 0 the target y sits 100 inside the end line for this
        // team's side (100 or 31915); otherwise the nearest team-mate, searched with mode 4 and
        // then mode 0, goes into ball slot 32.
        if ( MatchController.matchState == 9 && MatchController.activeBall != null && MatchController.activeBall[28] == 12 ) {
            if (MatchController.autoPlay == 0) {
                MatchController.ballTarget[1] =  ActorMotion.getTeamSide(team) == 1 ? 100 : 32015 - 100;
            } else {
                int[] nearbyPlayer = MatchController.findNearestPlayer(MatchController.activeBall, team, 4);

                if (nearbyPlayer == null) {
                    nearbyPlayer = MatchController.findNearestPlayer(MatchController.activeBall, team, 0);
                }

                MatchController.activeBall[32] = nearbyPlayer[9];
            }

            // The kick waits until MatchController's stateTimer, decremented here each frame,
            // reaches zero.
            if (--MatchController.stateTimer <= 0) {
                int targetY = ActorMotion.ballState[1];

                if (ActorMotion.getTeamSide(team) == 0) {
                    int opponentGoalY = 32015 - targetY;
                }

                if (MatchController.autoPlay == 0) {
                    // The remainder mod 2560 is pushed out of the -1279..1279 band: positive
                    // values become at least 1280, zero or negative at most -1280. Example: 300
                    // gives 1280, so target x is 13591; -2000 stays, giving 10311.
                    aim = Trig.nextRandom() % 0x0a00 /* 2560 */ ;

                    if (aim > 0) {
                        aim = Trig.max(aim, 0x0500 /* 1280 */ );
                    } else {
                        aim = Trig.min(aim, -1280);
                    }

                    MatchController.replayReady = true;
                    MatchController.ballTarget[0] = 12311 + aim;

                    MatchController.ballTarget[1] =  ActorMotion.getTeamSide(team) == 1 ? 100 : 32015 - 100;

                    // Third target value is 312 plus a random remainder mod 768.
                    MatchController.ballTarget[2] = 0x0138 /* 312 */  + Trig.nextRandom() % 0x0300 /* 768 */ ;

                    chipPending = true;
                    MatchController.replayPending = false;

                    // Both branches move to subState 28 of state 9; only the autoPlay 0 branch
                    // sets counterK, the ball target and chipPending.
                    ActorMotion.counterK = 3;
                    MatchController.changeState(9, 28, -1, -1);
                } else {
                    receiverSet = true;
                    dribbleActive = true;
                    MatchController.changeState(9, 28, -1, -1);
                }
            }
        }

        // States 17/40 and 14: when MatchController's timer runs out, a ball whose slot 33 is not
        // -1 sets receiverSet and scoreChanged in game modes 1 and 2; mode 1 in state 14 calls
        // clampAndRelink first. Other modes do nothing.
        if ( (MatchController.matchState == 17 && MatchController.subState == 40)
                || MatchController.matchState == 14 ) {
            if (--MatchController.stateTimer <= 0 && MatchController.activeBall != null) {
                if (MatchController.gameMode == 1) {
                        if (MatchController.activeBall[33] != 0xffffffff /* -1 */ ) {
                            if (MatchController.matchState == 14) {
                                FormationLayout.clampAndRelink();
                            }

                            receiverSet = true;
                            scoreChanged = true;
                        }
                } else if (MatchController.gameMode == 2) {
                        if (MatchController.activeBall[33] != 0xffffffff /* -1 */  ) {
                            receiverSet = true;
                            scoreChanged = true;
                        }
                }
            }
        }

        // State 6, subStates 16 to 18: target x is up to 19 steps of 256 either side of centre
        // 12311, clamped to 3840..20782. Example: remainder 7 gives 12311 + 1792 = 14103.
        if ( MatchController.matchState == 6 && (MatchController.subState == 17 || MatchController.subState == 16 || MatchController.subState == 18)
                && MatchController.activeBall != null && MatchController.activeBall[28] == 12 &&
                MatchController.ballTarget != null) {
            MatchController.ballTarget[0] =  (Trig.nextRandom() % 20 << 8) + 12311;
            MatchController.ballTarget[0] = Trig.max(MatchController.ballTarget[0],0x00000f00 /* 3840 */ );
            MatchController.ballTarget[0] = Trig.min(MatchController.ballTarget[0],0x0000512e /* 20782 */ );

            // 16007 is half the 32015 length, so target y lands near the ball's end: 3089 plus up
            // to 9 steps of 256 clamped to 512..6400, or 28926 plus steps clamped to 25615..31503.
            if (ActorMotion.ballState[1] < 0x00003e87 /* 16007 */ ) {
                MatchController.ballTarget[1] =  (Trig.nextRandom() % 10 << 8)  + 3089;
                MatchController.ballTarget[1] = Trig.min(MatchController.ballTarget[1],0x00001900);
                MatchController.ballTarget[1] = Trig.max(MatchController.ballTarget[1],0x00000200);
            } else {
                MatchController.ballTarget[1] =  (Trig.nextRandom() % 10 << 8) + 28926;
                MatchController.ballTarget[1] = Trig.min(MatchController.ballTarget[1],0x00007b0f);
                MatchController.ballTarget[1] = Trig.max(MatchController.ballTarget[1],25615);
            }

            // setPrimaryTarget runs even when no player was found; only a found player updates
            // nearestPlayer and receiverSet.
            int[] nearby = MatchController.findNearestPlayer(MatchController.ballTarget, team, 0);

            ActorMotion.setPrimaryTarget(MatchController.activeBall, nearby);

            if (nearby != null) {
                MatchController.nearestPlayer = nearby[9];
                receiverSet = true;
            }

            // Pulls a timer outside -100..100 back to frameRate. Since it drops every frame, the
            // expiry branch below runs on each frame from 0 down to -100, and at -101 the timer is
            // refilled.
            if (stateTimer > 100 || stateTimer < -100) {
                stateTimer =  GameController.frameRate;
            }

            // With fadeState 2 the match moves to state 6, subState 18 unless already at 18 or 19;
            // with fadeState 1 a fade-out starts; other fade states wait.
            if (stateTimer <= 0) {
                if (HudRenderer.fadeState == 2) {
                    if (MatchController.subState != 18 && MatchController.subState != 19) {
                        MatchController.changeState(6, 18, -1, -1);
                    }
                } else if (HudRenderer.fadeState == 1) {
                    HudRenderer.setFadeOut(true);
                }
            }
        }
    }

    /**
     * Carries out an action code, usually actionResult from a wants* check; codes outside 1 to 7
     * do nothing.
     */
    public void applyAction(int[] player, int actionId) {
        switch (actionId) {
            case 4 -> {
                chipPending = true;

                // If isCourtClear holds for the player's side only counterK 2 is set; otherwise
                // the tracker is run to settle the hit result in advance.
                if (MatchController.isCourtClear( ActorMotion.getTeamSide(player[12])) ) {
                    ActorMotion.counterK = 2;
                } else {
                    targetSet = player;

                    tracker.start( targetSet, 3, 3000, 1, targetSet[38] );

                    updateMeter();

                    // A draw of 0..9 wants result 1 and 10..99 wants 2, so result 1 is sought
                    // about one time in ten.
                    int goalChance = Trig.nextRandomPositive() % 100;
                    int wantedResult;

                    if (goalChance < 10) {
                        wantedResult = 1;
                    } else {
                        wantedResult = 2;
                    }

                    int sanity = 0;

                    // retry until the tracker produces the wanted hit result
                    do {
                        // Each try sets a random position and restarts the tracker in state 0; the
                        // 1000-try cap ends the loop even if the wanted result never comes,
                        // leaving the last tried position.
                        tracker.position = Trig.nextRandomPositive() % 100;
                        tracker.setState(0);
                        ++sanity;

                    } while (MatchController.players[team].tracker.getHitResult() != wantedResult && sanity < 1000);

                    tracker.cancel();

                    ActorMotion.counterK = 0;
                }
            }
            case 5 -> {
                chipPending = true;
                ActorMotion.counterK = 1;
            }
            case 6 -> markedForShot = true;
            case 7 -> tapPending = true;

            case 1, 3 -> {
                onPassInit(2, player);
                onPassInit(3, player);
            }
            case 2 -> onPassInit(0, player);
        }
    }


    /**
     * Decides on a shot-type result. deltaX and deltaY run from the point in slots 25 and 26 to
     * the player; with both points on the 24622 by 32015 pitch the squared distance is at most
     * 1631203109, below the int limit.
     */
    public boolean wantsShot(int[] player, int ballOffsetX, int goalDistance) {
        int deltaX = player[0] - player[25];
        int deltaY = player[1] - player[26];
        int distanceSq = deltaX * deltaX + deltaY * deltaY;
        boolean canShoot = false;

        // A CPU-side player with a secondary target takes result 3 at once when defending or when
        // goalDistance exceeds 30471.
        if (MatchController.isCpuSide( ActorMotion.getTeamSide(player[12])) &&
                ActorMotion.getSecondaryTarget(player) != null &&
                (isDefending(player) || goalDistance > 30471)) {
            actionResult = 3;
            return true;
        }

        // In slot-28 state 10 a shot type is chosen whenever slot 31 mod 100 is below 20.
        if (player[28] == 10 && player[31] % 100 < 20) {
            actionResult = chooseShotType(player);
            return true;
        }

        // The role in slot 55 picks the thresholds slot 56 must pass; roles 2 to 4 need only
        // closeRange.
        switch (player[55]) {
            case 2:
            case 3:
            case 4:
                if (player[56] > MatchController.closeRange) {
                    canShoot = true;
                }
                break;

            case 11:
            case 13:
            case 15:
            case 16:
            case 17: {
                // 14745600 is 3840 squared: within 3840 units slot 56 must beat nearRange; unless
                // deltaY is negative on side 1 or positive on side 0 it must beat mediumRange; and
                // always it must beat farthestRange.
                if (distanceSq <= 14745600) { // 3840^2

                    if (player[56] <= MatchController.nearRange) {
                        break;
                    }
                }

                if ( !((deltaY < 0 && ActorMotion.getTeamSide(team) == 1)
                        || (deltaY > 0 && ActorMotion.getTeamSide(team) == 0)) ) {

                    if (player[56] <= MatchController.mediumRange) {
                        break;
                    }
                }

                if (player[56] <= MatchController.farthestRange) {
                    break;
                }
                canShoot = true;
                break;
            }
            default: {
                // 26214400 is 5120 squared: within 5120 units the shot is refused if slot 56 is at
                // most nearRange or the player is not the ball holder; the same deltaY rule then
                // requires nearRange, and outerRange must always be beaten.
                if (distanceSq <= 26214400 && (player[56] <= MatchController.nearRange  ||
                        player != ActorMotion.getBallHolder()) ) {
                    break;
                }

                if ( !((deltaY < 0 && ActorMotion.getTeamSide(team) == 1) || (deltaY > 0 &&
                        ActorMotion.getTeamSide(team) == 0)) ) {

                    if (player[56] <= MatchController.nearRange) {
                        break;
                    }
                }

                if (player[56] <= MatchController.outerRange ) {
                    break;
                }
                canShoot = true;
            }
        }

        // Even when the range checks pass, a shot needs a primary target or a secondary target.
        if (canShoot && (ActorMotion.getPrimaryTarget(player) != null || ActorMotion.getSecondaryTarget(player) != null)) {
            actionResult = chooseShotType(player);
            return true;
        }
        return false;
    }

    /**
     * Only returns true, with result 5 or 4, when goalDistance is below both 5120 and the player's
     * speed limit.
     */
    public boolean wantsDribble(int[]  player, int ballOffsetX, int goalDistance) {
        if (goalDistance >= getSpeedLimit(player) || goalDistance >= 0x1400 /* 5120 */ ) {
            return false;
        }

        // For goalDistance 4122..5119, player 0 of the non-serving team is checked: more than 1300
        // from y 0 (serving side 1) or from y 32015 (otherwise), plus slot-28 state 27 or 28 or a
        // 10% draw, gives result 5.
        if (goalDistance > 0x1019 && goalDistance < 5401 ) {
            int[] adversary = ActorMotion.playerStates[MatchController.servingSide ^ 1][0];
            int oppositionGoalY = ActorMotion.getTeamSide(MatchController.servingSide) == 1 ?
                    adversary[1] : (32015 - adversary[1]);

             if (oppositionGoalY >  0x0514 /* 1300 */ ) {
                 if (adversary[28] == 27 || adversary[28] == 28 || Trig.abs(Trig.nextRandom() % 100) < 10 ) {
                     actionResult = 5;
                     return true;
                 }
             }
        }
        // Result 4 needs a non-CPU team and one of: not defending, isOnOwnHalf, or a 10% draw; abs
        // keeps the draw in 0..99 if the remainder is negative.
        int chance = Trig.abs(Trig.nextRandom() % 100);
        if ( (!isDefending(player) || isOnOwnHalf(player) || chance < 10) &&
                !MatchController.isCpuSide(ActorMotion.getTeamSide(team)) )  {
            actionResult = 4;
            return true;
        }
        return false;
    }

    /**
     * Never passes in game mode 2; only the listed roles on a non-CPU team with slot 79 above
     * 10000 can pass. No actionResult is set; runStateMachine answers with state 2.
     */
    public boolean wantsPass(int[] player, int ballOffsetX, int goalDistance) {
        if (MatchController.gameMode == 2) {
            return false;
        }

        switch (player[55]) {
            case 6, 7, 8, 9, 10, 12, 15, 16, 17 -> {
                if (!MatchController.isCpuSide(ActorMotion.getTeamSide(player[12])) && player[79] > 10000) {
                    // Slot 31 mod 100 sets the odds: below passChance it passes if not defending;
                    // in the next passChanceMargin values, or on a 5% draw, it passes and sets
                    // slot 31 to 99. Example: passChance 30, margin 10, value 35 passes and
                    // becomes 99.
                    if (player[31] % 100 < MatchController.passChance) {
                        if (!isDefending(player)) {
                            return true;
                        }
                    } else if (player[31] % 100 < MatchController.passChance + MatchController.passChanceMargin) {
                        if (!isDefending(player)) {
                            player[31] = 99;
                            return true;
                        }
                    } else if (Trig.nextRandomPositive() % 100 < 5 && !isDefending(player)) {
                        player[31] = 99;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a defending player in slot-28 state 138 with slot 56 above outerRange; slot 56 is then
     * cleared, so later calls fail until it is raised again. Roles 11, 12, 13, 15, 16 and 17 get 2
     * on remainder 1 of 3, else 7; other roles get 2.
     */
    public boolean wantsTackle(int[] player, int ballOffsetX, int goalDistance) {
        if ( isDefending(player) && player[28] == 138 ) {
            if (player[56] > MatchController.outerRange) {
                player[56] = 0;
                switch ( player[55]) {
                    case 11, 12, 13, 15, 16, 17 -> {
                        if (Trig.nextRandomPositive() % 3 == 1) {
                            actionResult = 2;
                            return true;
                        } else {
                            actionResult = 7;
                            return true;
                        }
                    }

                    default -> {
                        actionResult = 2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always returns false; on remainder 1 of 25 it sets shootingActive on the serving team's
     * controller as a side effect.
     */
    public boolean wantsBlock(int[] player, int ballOffsetX, int goalDistance) {
        if (Trig.nextRandomPositive() % 25 == 1) {
            MatchController.players[MatchController.servingSide].shootingActive = true;
        }
        return false;
    }

    /**
     * Result 6 needs the player defending, isCpuSide true for the other team index (player[12] ^
     * 1), and isMarked.
     */
    public boolean wantsIntercept(int[] player, int ballOffsetX, int goalDistance) {
        if (isDefending(player) && MatchController.isCpuSide(player[12] ^ 1) && isMarked(player) ) {
            actionResult = 6;
            return true;
        }
        return false;
    }

    public boolean wantsHold(int[] player, int ballOffsetX, int goalDistance) {
        return false;
    }

    /**
     * True when defending or no events are pending, and a random draw falls below slot 45, so a
     * larger slot 45 makes it likelier.
     */
    public boolean isPassOpen(int[] player) {
          if ( (isDefending(player) || MatchController.pendingEvents < 1) && Trig.nextRandomPositive() < player[45] ) {
              return true;
          }
        return false;
    }

    /**
     * Starts from the heading in slot 22. A player behind all team-mates and off its own side
     * keeps it and gets slot 16 set to y 32015 (side 1) or 0. Otherwise the heading is steered,
     * then corrected for the side lines, then the end lines; that last check wins and may enter
     * state 13.
     */
    public static int chooseDirection(int[] player) {
        int side = ActorMotion.getTeamSide(player[12]);
        Logger.log("AI STATES:\n\n\t start run into space direction");

        int direction = player[22];
        Logger.log("AI STATES: start direction " + direction);
        Logger.log("AI STATES: start direction " +  direction);

        if (isBehindBall(player) && !MatchController.isOnOwnSide(ActorMotion.getTeamSide(player[12]), player) ) {
            int endLineY;

            if (side == 1) {
                endLineY = 32015;
            } else {
                endLineY = 0;
            }

            player[16] = endLineY;
        } else {
            direction = steerToward(player,direction);
            direction = avoidSideEdge(player, direction);
            direction = avoidTopEdge(player, direction);
            Logger.log("AI STATES: final new direction  " + direction + " \n");
        }


        return direction;
    }


    /**
     * Scans all 11 team-mates including the player, whose equal y never clears the flag. Side 0
     * needs the largest y, side 1 the smallest. Example: side 0, player at 20000 and a team-mate
     * at 21000 gives false.
     */
    public static boolean isBehindBall(int[] player) {
        int teamSide = ActorMotion.getTeamSide(player[12] );
        boolean isBehind = true;

        for(int i = 10; i >= 0; --i) {
            int[] teammate = ActorMotion.playerStates[player[12]][i];
            if (teamSide == 0) {
                if (teammate[1] > player[1]) {
                    isBehind = false;
                }
            } else if (teammate[1] < player[1]){
                    isBehind = false;
                }
        }

        return isBehind;
    }

    /**
     * Predicts the point 15 units along the heading (scaled sin and cos, shifted right by 8). If
     * its y leaves 0..32015, the heading turns 32 of 256 steps, direction chosen from slot 14 (0
     * or 128) and the side of centre x, and state 13 is entered.
     */
    public static int avoidTopEdge(int[] player, int direction) {
        boolean tooFarLeft;

        int xPredict = player[0] + ((15 * Trig.sin(direction)) >> 8);
        int yPredict = player[1] + ((15 * Trig.cos(direction)) >> 8);

        if (yPredict < 0 || yPredict > 32015 ) {
            Logger.log("AI STATES: avoid the top edge of the pitch new dir ");

            if ( player[14] == 0 && xPredict < 12311 ) {
                tooFarLeft = true;
            } else {
                tooFarLeft = player[14] == 128 && xPredict > 12311 ;
            }

            if (tooFarLeft) {
                // Addition binds tighter than &, so the sum wraps into 0..255: 240 + 32 = 272
                // becomes 16.
                direction = direction + 0x0020 /* 32 */ & 0x000000ff;
            } else {
                direction = direction - 0x0020 /* 32 */  & 0x000000ff;
            }

            Logger.log("AI STATES: avoid the top edge of the pitch new dir " + direction);

            enterState(player, 13);
        }
        return direction;
    }

    /**
     * Same prediction for x only: leaving 0..24622 turns the heading a quarter turn, +64 only when
     * facing 0 past the left line or 128 past the right line, and -64 in every other case.
     */
    public static int avoidSideEdge(int[] player, int direction) {
        int xPredict = player[0] + ((15 * Trig.sin(direction )) >> 8);
        boolean tooFarLeft;

        if (xPredict < 0 || xPredict > 24622 ) {
            Logger.log("AI STATES: avoid the side of the pitch");

            if (player[14] == 0 && xPredict < 0) {
                tooFarLeft = true;
            } else {
                tooFarLeft = player[14] == 128 && xPredict > 24622;
            }

            if (tooFarLeft) {
                direction = direction + 0x0040 /* 64 */ & 0x000000ff;
            } else {
                direction = direction - 0x0040 /* 64 */  & 0x000000ff;
            }

            Logger.log("AI STATES: avoid the edge of the pitch new dir " + direction);
        }
        return direction;
    }

    /**
     * Builds a goal point and returns the atanLookup heading from the player to it; by default x
     * is slot 25 and y is 2·cos(slot 14) from the player, kept for unlisted roles.
     */
    public static int steerToward(int[] player, int direction) {
        int strategyX = player[25];
        int strategyY = player[1] + 2 * Trig.cos(player[14]);

        switch (player[55] ) {
            case 2, 4, 7, 8, 9 -> {
                Logger.log("AI STATES: defender " );

                // 6155..18466 is the middle half of the width. There, if slot 22 is more than 32
                // steps off slot 14 and its opposite, the point is 512 ahead on the heading;
                // otherwise it is the side line on slot 25's side (512 or 24110) at the player's
                // y.
                if (player[0] > 6155 && player[0] < 18466  ) {
                    if (!(Trig.angleDelta(player[14], player[22]) < 32 ||
                            Trig.angleDelta(player[14] + 128 & 0x000000ff, player[22]) < 32  )) {
                        strategyX = player[0] + ((512 * Trig.sin(direction)) >> 8);
                        strategyY = player[1] + ((512 * Trig.cos(direction)) >> 8);
                    } else {
                        if (player[25] > 12311) {
                            strategyX = 24110;
                        } else {
                            strategyX = 512;
                        }

                        strategyY = player[1];
                    }
                }
            }

            // These roles always aim at the side line on slot 25's side of centre, keeping the
            // default y.
            case 6, 10, 11, 13 -> {
                Logger.log("AI STATES: midifelder");
                if (player[25] > 12311) {
                    strategyX = 24110;
                } else {
                    strategyX = 512;
                }
            }

            case 15, 17 -> {
                Logger.log("AI STATES: striker ");
                // 8207..16414 is the central third of the width: inside it x stays slot 25,
                // outside it aims at the side line on slot 25's side.
                if (player[0] < 8207 || player[0] > 16414) {
                    if (player[25] > 12311) {
                        strategyX = 24110;
                    } else {
                        strategyX = 512;
                    }
                } else {
                    strategyX = player[25];
                }
            }
        }

        return Trig.atanLookup(strategyX - player[0],strategyY - player[1]);
    }

    /**
     * Results 3 and 1 need a secondary target: a CPU-side player always gets 3, others get 1 when
     * canPassTo holds and a 25% draw hits; everything else gives 2.
     */
    public static int chooseShotType(int[] player) {
        if (ActorMotion.getSecondaryTarget(player) != null) {
            if (MatchController.isCpuSide(ActorMotion.getTeamSide(player[12]))) {
                return 3;
            }

            if (canPassTo(player) && (Trig.nextRandomPositive() % 100) < 25) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Slot 39 below 60 gives 6400, 60..69 gives 8960, 70 and up 10240; wantsDribble compares
     * goalDistance with this.
     */
    public static int getSpeedLimit(int[] player) {
        if (player[39] < 60) {
            return 6400;
        }
        if (player[39] < 70) {
            return 8960;
        }
        return 10240;
    }

    /**
     * True only for the listed roles when isNearGoal holds and the secondary target exists with a
     * non-zero slot 9.
     */
    public static boolean canPassTo(int[] player) {
        switch (player[55]) {
            case 1, 5, 6, 7, 8, 9, 10, 12 -> {
                if (isNearGoal(player)) {
                    int[] secondaryTarget = ActorMotion.getSecondaryTarget(player);
                    if (secondaryTarget != null && secondaryTarget[9] != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The opponent comes from the non-serving team; the player defends when threatLimit is below
     * getRunDistance and that opponent's slot 28 is neither 14 nor 72.
     */
    public static boolean isDefending(int[] player) {
        int[] opponent = getOpponent(player);

        // getOpponent returns null when no opponent is ahead: nobody defends then.
        if (opponent != null && MatchController.threatLimit < getRunDistance(player)) {
            if (opponent[28] != 14 && opponent[28] != 72) {
                    return true;
            }
        }
        return false;
    }

    /**
     * True only inside a central band, x within 5670 of 12311, and when the player's y is on the
     * near side of the other team's player 0: smaller if that team's side is 0, larger otherwise.
     */
    public static boolean isOnOwnHalf(int[] player) {
        int[] firstOpponent = ActorMotion.playerStates[player[12] ^ 1][0];

        if (player[0] - 12311 < 5670   &&
                player[0] - 12311 > -5670 ) {

            if( ActorMotion.getTeamSide(firstOpponent[12]) == 0) {
                if (player[1] < firstOpponent[1]) {
                    return true;
                }
            } else if (player[1] > firstOpponent[1]) {
                return true;
            }
        }

        return false;

    }

    /**
     * Searches the non-serving team with mode 4.
     */
    public static int[] getOpponent(int[] player) {
        return MatchController.findNearestPlayer(player, MatchController.servingSide ^ 1, 4);
    }

    public static boolean isNearGoal(int[] player) {
        // The target point shares the player's y, so the angle points straight across toward centre
        // x.
        int goalDirection = Trig.angleOfVector(player[0],player[1], 12311, player[1]);

        // Steps are 256 to a turn, so 21 is roughly 30 degrees either side.
        int angleDiff = Trig.angleDelta(goalDirection, player[22]);

        if (angleDiff < 21) {
            return true;
        }
        return false;
    }

    /**
     * True when slot 22 is within 32 steps, an eighth of a turn, of slot 14.
     */
    public static boolean isMarked(int[] player) {
        int angleDiff = Trig.angleDelta(player[22], player[14]);
        boolean isMarked = false;

        if (angleDiff < 32) {
            isMarked = true;
        }
        return isMarked;
    }

    /**
     * Scales the distance from y 0 (from y 32015 on side 1) into 1280..6400 in 8-bit fixed point.
     * Example: 16007<<8 / 32015 = 127, 127 × 5120 >> 8 = 2540, plus 1280 = 3820.
     */
    public static int getRunDistance(int[] player) {
        int fromOwnEnd = player[1];
        if ( ActorMotion.getTeamSide(player[12]) == 1) {
            fromOwnEnd = 32015 - fromOwnEnd;
        }

        final int maxDistance = 5120;
        final int minDistance = 1280;

        return minDistance + ((((fromOwnEnd << 8) / 32015 * maxDistance) >> 8));
    }

    /**
     * Stores the state and sets stateTimer for states 1, 2, 5, 7 and 13; other states keep the old
     * timer.
     */
    public static void enterState(int[] player, int newState) {
        int oldState = state;

        state = newState;

        switch (newState ) {
            case 1:
                stateTimer = MatchController.pauseShort;
                break;
            case 2:
                // The wait moves from pauseBase toward pauseSlope in proportion to slot 42: 0
                // gives pauseBase, 1 gives pauseSlope.
                stateTimer = MatchController.pauseBase + (MatchController.pauseSlope - MatchController.pauseBase) * player[42];
                break;
            case 5:
                stateTimer = MatchController.pauseLong;
                break;
            case 7:
                stateTimer = MatchController.pauseMedium;
                break;
            case 13:
                // Becomes 14 when no other team-mate's target in slots 15 and 16 passes
                // isOnNetSide; the player's own index, slot 9, is skipped.
                boolean onOpponentSide = false;

                for(int i = 0; i < 11; ++i) {
                    if (i != player[9]) {
                        int[] teammate = ActorMotion.playerStates[player[12]][i];
                        if (MatchController.isOnNetSide(teammate[15], teammate[16], ActorMotion.getTeamSide(teammate[12]))) {
                            onOpponentSide = true;
                        }
                    }
                }

                if (!onOpponentSide) {
                    state = 14;
                }

                stateTimer = MatchController.pauseShort;
           }
    }

    /**
     * One step for the given player; ballOffsetX and goalDistance are computed once and passed to
     * every wants* check.
     */
    public void runStateMachine(int[] player) {
        int ballOffsetX = Trig.abs(ActorMotion.ballState[0] - 12311 /* pitchCenterX */ );
        int goalDistance = ActorMotion.getTeamSide(player[12]) == 1 ?
                ActorMotion.ballState[1] :
                32015 - ActorMotion.ballState[1]; // world length - ball Y pos

        actionResult = 0;
        switch (state) {
            default -> {
                return;
            }
            case 0 -> {
                Logger.log("AI STATES: idle start");

                // Slot-28 state 10 tries dribble then shot; state 9 walks the chain below, where
                // the first true check decides and later ones do not run; state 138 goes to
                // grappling.
                if (player[28] == 10) {

                    Logger.log("AI STATES: idle 1");

                    if (wantsDribble(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 2");
                        applyAction(player, 4);

                    } else if (wantsShot(player, ballOffsetX,  goalDistance)) {
                        Logger.log("AI STATES: idle 3");
                        applyAction(player, actionResult);
                    }

                    Logger.log("AI STATES: idle 4");

                } else if (player[28] == 9 ) {

                    Logger.log("AI STATES: idle 5");

                    // wantsHold and wantsBlock always return false, but wantsBlock's random side
                    // effect still runs when the checks before it fail.
                    if (wantsHold(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 6");
                        enterState(player, 8);    // one two
                    } else if (wantsDribble(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 7");
                        applyAction(player, actionResult);

                    } else if (wantsIntercept(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 8");
                        applyAction(player, actionResult);

                    } else if (wantsShot(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 9");
                        applyAction(player, actionResult);

                    } else if (wantsTackle(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 10");
                        enterState(player, 12);   // break away state

                    } else  if (wantsBlock(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 11");
                        enterState(player, 5);   // stop ball state
                    } else if (wantsPass(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: idle 12");
                        enterState(player, 2);
                    } else {
                        Logger.log("AI STATES: idle 13");
                        enterState(player, 1);
                    }
                } else if (player[28] == 138) {
                    Logger.log("AI STATES: idle 14");
                    enterState(player, 6);
                }
            }

            // state 2 sets the reset flag and then runs into space like state 1
            case 2, 1 -> {
                if (state == 2) {
                    resetFlag = true;
                }

                Logger.log("AI STATES: run into space start");

                // A defending player with an opponent switches to avoid-defender state 7.
                if (!isDefending(player) || getOpponent(player) == null) {
                    Logger.log("AI STATES: run into space 2");

                    int direction = chooseDirection(player);
                    ActorMotion.setFormationTarget(direction);

                } else {
                    Logger.log("AI STATES: run into space 1");
                    enterState(player, 7);
                }

                // This decrement runs after any state change above, so a fresh state 7, or 13 via
                // avoidTopEdge, loses a tick at once and drops to idle if its timer was 1 or less.
                if (--stateTimer <= 0) {
                    Logger.log("AI STATES: run into space 3");
                    enterState(player, 0);
                }

            }
            case 3 -> Logger.log("AI STATES: slow down because threatened");

            case 4 -> {
                Logger.log("AI STATES: shield ball");

                // Faces the opponent's slot 35 while defending; otherwise returns to idle.
                if (isDefending(player)) {
                    int[] opponent = getOpponent(player);

                    Logger.log("AI STATES: shield ball 1");

                    ActorMotion.setFormationTarget( opponent[35]);

                } else {
                    Logger.log("AI STATES: shield ball 2");
                    enterState(player, 0);
                }
            }

            case 5 -> {
                Logger.log("AI STATES: stop ball");

                if ( --stateTimer <= 0 ) {
                    Logger.log("AI STATES: stop ball 1");
                    enterState(player, 0);
                }
            }

            case 6 -> {
                Logger.log("AI STATES: grappling 1");
                // Aims at the marked opponent and uses that heading as the formation target;
                // dribbling wins, else slot 56 above grappleLimit goes to break-away state 12.
                int[] markedOpponent = ActorMotion.getMarkedOpponent(player);

                if (markedOpponent != null) {
                    Logger.log("AI STATES: grappling 2");
                    player[22] = ActorMotion.chooseHeading(player, markedOpponent);

                    ActorMotion.setFormationTarget(player[22]);

                    Logger.log("AI STATES: grappling 3");

                    if (wantsDribble(player, ballOffsetX, goalDistance)) {
                        Logger.log("AI STATES: grappling 4");
                        applyAction(player, 4);
                    } else if (player[56] > MatchController.grappleLimit) {
                        Logger.log("AI STATES: grappling 5");
                        enterState(player,12);
                    }
                } else {
                    Logger.log("AI STATES: grappling 6");
                    enterState(player,0);
                }

            }

            case 7 -> {
                Logger.log("AI STATES: avoid defender");

                if (isDefending(player)) {
                    int[] opponent = getOpponent(player);
                    int direction = player[22];
                    int flipped;

                    // A positive delta against the opposite of the opponent's slot 35 subtracts
                    // 14, otherwise adds 14, wrapped into 0..255. Example: heading 10 with a
                    // positive delta gives 252.
                    if (Trig.signedAngleDelta(direction, opponent[35] + 128 & 0x000000ff) > 0) {
                        flipped = 1;
                    } else {
                        flipped = -1;
                    }

                    direction = direction + (14 * (-1 * flipped)) & 0x000000ff;
                    ActorMotion.ballState[11] = direction;

                    // Refilled on every threatened frame, so idle comes only after pauseMedium
                    // frames without a threat.
                    stateTimer = MatchController.pauseMedium;

                } else {
                    if (--stateTimer <= 0) {
                        Logger.log("AI STATES: avoid defender 2");
                        enterState(player, 0);
                    }
                }

                Logger.log("AI STATES: avoid defender 3");

                // The dribble check runs in both branches, even after a return to idle in this
                // call.
                if (wantsDribble(player, ballOffsetX, goalDistance)) {
                    Logger.log("AI STATES: avoid defender 4");
                    applyAction(player, actionResult);
                }
            }

            case 8 -> Logger.log("AI STATES: perform one two");

            case 9 -> Logger.log("AI STATES: arun towards goal.");                                                        // [sic]

            case 10 -> Logger.log("AI STATES: first time pass");

            case 11 -> Logger.log("AI STATES: clear the ball");

            case 12 -> {                // break away
                Logger.log("AI STATES: break away 0");

                // Action 7 sets tapPending, then the machine returns to run-into-space state 1.
                applyAction(player, 7);

                Logger.log("AI STATES: break away  1");

                enterState(player, 1);    // run into space;
            }

            // state 14 first aims at the centre line, then continues like state 13
            case 14, 13 -> {
                if (state == 14) {
                    player[15] = 12311;

                    // 27382 when slot 14 is 0, else 4633; both lie 4633 from opposite ends of the
                    // 32015 length.
                    player[16] = player[14] == 0 ? 27382 : 4633;

                    if (wantsDribble(player, ballOffsetX, goalDistance)) {
                        applyAction(player, actionResult);
                    }
                }

                player[15] = player[0];

                player[16] = player[14] == 0 ? 27382 : 4633;

                // Both states end each call with a shot check.
                if (wantsShot(player, ballOffsetX, goalDistance)) {
                    applyAction(player, actionResult);
                }
            }
        }
    }
}
