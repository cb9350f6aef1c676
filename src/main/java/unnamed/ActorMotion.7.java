package unnamed;

public class ActorMotion
{

    public static int[] targetBuffer;
    public static int[][][] playerStates;
    public static int[] ballState;
    public static short[][] actorLinks;
    public static int[] targetPos;
    public static int[] actionFlags2;
    public static byte[] rawBytes;
    public static int counterK;
    public static int[] bufferW;
    private static int behaviourFlags;
    public static int[] ballTarget;

    public static final boolean updateDribbleTouch(int[] dribbleState, int playerIdx)
    {
        boolean tryCtrl = true;
        // The back-off speed is scaled by frame rate so the ball travels the same distance per
        // second; at 25 frames per second this is 2585.6/25 = 103.
        int backSpeed = (int)(2585.6D / GameController.frameRate);

        if(MatchController.matchState != 2 || getControlledPlayer() != dribbleState)
        {
            setAnim(dribbleState, 0, 0, 0);

            if(FormationLayout.categorize(getControlledPlayer()[55]) != 0)
            {
                setBallControl(dribbleState, false);
                setCollisionEnabled(true);
            }
        }
        else
        {
            if(canReachPoint(dribbleState, dribbleState[0], dribbleState[1], 0))
            {
                setCollisionEnabled(false);
            }

            dribbleState[6] |= 64;
            dribbleState[22] = dribbleState[59];

            // The contact frame is the one where the countdown in slot 30 equals the action time
            // of the current animation in slot 63; ball effects apply only on that exact frame.
            if(dribbleState[30] == ActionTable.actionTime(dribbleState[63]))
            {
                // Bit 128 of the ball flags is cleared before the reach test and set again
                // afterwards, so it is always set once this block ends.
                ballState[6] &= -129;
                if(canReachPoint(dribbleState, dribbleState[0], dribbleState[1], 0))
                {
                    ballState[5] = 0;
                    ballState[2] = 0;
                    setBallControl(dribbleState, false);
                }
                else
                {
                    // Bit 8388608 marks a missed touch; it stops the ball velocity writes below
                    // and chooses animation 34 instead of 9 when the timer runs out.
                    dribbleState[6] |= 8388608;
                }

                ballState[6] |= 128;
            }

            // At exactly twice the frame length the ball is pushed ahead at a quarter of kickSpeed
            // and the player steps forward 128 units along the heading; past three frame lengths
            // the ball is pulled back instead.
            if(dribbleState[62] == ActionTable.frameLength(dribbleState[63]) * 2)
            {
                if((dribbleState[6] & 8388608) == 0)
                {
                    ballState[3] = Trig.sin(dribbleState[22] & 255) * (MatchController.kickSpeed >> 2) >> 16;
                    ballState[4] = Trig.cos(dribbleState[22] & 255) * (MatchController.kickSpeed >> 2) >> 16;
                }

                int stepX = Trig.sin(dribbleState[22]) * 128;
                int stepY = Trig.cos(dribbleState[22]) * 128;

                dribbleState[0] += stepX >> 16;
                dribbleState[1] += stepY >> 16;
                MatchController.players[playerIdx].flagJT = -1;
                resetState(dribbleState);
            }
            else if(dribbleState[62] > ActionTable.frameLength(dribbleState[63]) * 3)
            {
                MatchController.players[playerIdx].flagJT = dribbleState[62] * ActionTable.frameLength(48);
                dribbleState[23] = 100;
                dribbleState[6] |= 65536;
                if((dribbleState[6] & 8388608) == 0)
                {
                    // Adding 128 to the 8-bit heading points the ball velocity backwards at
                    // backSpeed.
                    ballState[3] = Trig.sin(dribbleState[22] + 128 & 255) * backSpeed >> 16;
                    ballState[4] = Trig.cos(dribbleState[22] + 128 & 255) * backSpeed >> 16;
                }
            }

            --dribbleState[30];
            if(dribbleState[30] <= 0)
            {
                if((dribbleState[6] & 8388608) == 0)
                {
                    // Once the timer expires after a clean touch, the player turns to face
                    // ballState[11] and the reverse-heading bit 65536 is cleared.
                    dribbleState[22] = dribbleState[21] = ballState[11];
                    setAnim(dribbleState, 0, 0, 9);
                    dribbleState[6] &= -65537;
                }
                else
                {
                    setAnim(dribbleState, 0, 0, 34);
                }
            }
        }

        return tryCtrl;
    }

    public static final boolean playerControlBall(int[] carrierState, int playerIdx)
    {
        boolean tryCtrl = false;
        if(!isShooting() && !isBallOut() && MatchController.matchState == 2)
        {
            if(controlMode(playerIdx) == 2)
            {
                MatchController.players[playerIdx].setControlled(carrierState);
            }

            chooseNextState(carrierState);
            // Movement flags for slot 17: 8 follows the trajectory point when the ball is
            // airborne, 4 follows the ball otherwise, and 64 makes the player face the target; see
            // applyHeadingVelocity.
            carrierState[17] = (Trajectories.isAirborne() ? 8 : 4) | 64;
            // When the ball is not held, a pseudo-random value in slot 31 adds the sprint bit 512
            // about 30 times in 100.
            if(!isHeld() && carrierState[31] % 100 < 30)
            {
                carrierState[17] |= 512;
            }

            // With nothing left in slot 50, the carrier may only start animation 160 and returns
            // before any shot or pass is tried.
            if(carrierState[50] == 0)
            {
                if(isWithinRange(18, carrierState[0], carrierState[1], 0))
                {
                    setAnim(carrierState, 0, 0, 160);
                }

                return tryCtrl;
            }

            // A requested shot is tried before a pass; if the shot cannot start, the pass is
            // skipped and control falls through to the clear-shot and pressure check.
            if(MatchController.players[playerIdx].wantsShot)
            {
                if(tryShoot(carrierState, playerIdx))
                {
                    return tryCtrl;
                }
            }
            else if(MatchController.players[playerIdx].wantsPass && tryPass(carrierState, playerIdx))
            {
                return tryCtrl;
            }

            if(hasClearShot(carrierState) && ballState[2] < 243 || isUnderPressure(carrierState))
            {
                handleBallAction(carrierState, actorLinks[carrierState[12]], carrierState[12]);
            }

            return tryCtrl;
        }

        // Outside open play (match state 2), or while shooting or with the ball out, the carrier
        // goes straight to its queued next animation and reports true.
        setAnim(carrierState, 0, 0, carrierState[29]);
        return true;
    }

    public static final boolean playerJumpCatch(int[] jumpState, int playerIdx)
    {
        boolean tryCtrl = false;
        --jumpState[30];
        if(jumpState[30] == ActionTable.actionTime(jumpState[63]))
        {
            // The catch reach test is raised by 486 units so the jump can meet a ball above head
            // height.
            if(canReachPoint(jumpState, jumpState[0], jumpState[1], jumpState[2] + 486))
            {
                freezeBall(ballState);
                handleBallAction(jumpState, actorLinks[playerIdx], playerIdx);
                // Next animation 29 marks that this player now has the ball; other handlers use
                // this value to give ball control once the action ends.
                jumpState[29] = 29;
            }

            resetState(jumpState);
        }

        if(jumpState[30] == 0)
        {
            setAnim(jumpState, 0, 0, jumpState[29]);
        }

        return tryCtrl;
    }

    public static final boolean waitActionTimer(int[] waitState, int playerIdx)
    {
        boolean tryCtrl = false;
        if(--waitState[30] <= 0)
        {
            setAnim(waitState, 0, 0, waitState[29]);
        }

        return tryCtrl;
    }

    public static final boolean playerPassBall(int[] passState, int playerIdx)
    {
        boolean tryCtrl = true;
        --passState[30];
        // The pass is released only on the contact frame and only if a receiver in bufferW exists
        // and this player is controlled or asked to pass.
        if(passState[30] == ActionTable.actionTime(passState[63]))
        {
            int ballOwnerCode = ballState[10];
            if(bufferW != null && (passState == getControlledPlayer() || MatchController.players[playerIdx].wantsPass))
            {
                setBallOwner(passState);
                MatchController.players[playerIdx].wantsPass = false;
                DebugLog.log("PASSING: call pass ball from animation pass ball state");
                passBall(ballState, bufferW, behaviourFlags);
                passState[6] |= 64;
                // Without behaviour bit 64 the receiver is sent into a receive animation: 183 for
                // an airborne ball with more than 10 steps left when bit 8 is set, 10 otherwise.
                if((behaviourFlags & 64) == 0)
                {
                    if(bufferW != MatchController.lockedPlayer)
                    {
                        if((behaviourFlags & 8) != 0 && Trajectories.isAirborne() && Trajectories.remainingSteps(0) > 10)
                        {
                            setAnim(bufferW, 0, 0, 183);
                        }
                        else
                        {
                            setAnim(bufferW, 0, 0, 10);
                        }
                    }

                    // Human control passes to the receiver only in control mode 2, when the passer
                    // was the target set, and never to the locked player; the same hand-over is
                    // done again when the pass animation ends.
                    if(controlMode(playerIdx) == 2 && passState == MatchController.players[playerIdx].targetSet && bufferW != MatchController.lockedPlayer)
                    {
                        MatchController.players[playerIdx].setControlled(bufferW);
                    }
                }
                else
                {
                    MatchController.players[playerIdx].setControlled(null);
                }
            }

            if(bufferW == null)
            {
            }
        }

        if(passState[30] == 0)
        {
            setAnim(passState, 0, 0, passState[29]);
            if(controlMode(playerIdx) == 2 && passState == MatchController.players[playerIdx].targetSet && bufferW != MatchController.lockedPlayer)
            {
                MatchController.players[playerIdx].setControlled(bufferW);
            }

            // An event queued while the pass played fires once the animation ends, unless the
            // match is in state 3.
            if(MatchController.pendingEvent != -1 && MatchController.matchState != 3)
            {
                MatchController.triggerEvent(MatchController.pendingEvent, -1, -1, -1);
            }
        }

        return tryCtrl;
    }

    public static final boolean playerAimedPass(int[] passState, int playerIdx)
    {
        boolean tryCtrl = true;
        --passState[30];
        DebugLog.log(new StringBuffer().append(" the anim for the pass is ").append(passState[63]).toString());
        DebugLog.log(new StringBuffer().append("  The actoion time for the pass is ").append(ActionTable.actionTime(passState[63])).toString());
        DebugLog.log(new StringBuffer().append(" The current oop timer is ").append(passState[30]).toString());
        if(passState[22] != passState[14])
        {
            // turn towards the aim direction by at most 32 units per step
            int max = Trig.max(Trig.min(Trig.angleDelta(passState[22], passState[14]), 32), -32);
            passState[21] = passState[22] += max;
            if(passState[30] <= ActionTable.actionTime(passState[63]))
            {
            }
        }

        if(passState[30] == ActionTable.actionTime(passState[63]))
        {
            int posX = passState[0];
            int posY = passState[1];
            // ballState[10] packs the owner: bit 0 is the side (compared with playerIdx) and the
            // upper bits hold the player number from slot 9, so 7 means side 1, player 3.
            if((ballState[10] & 1) == playerIdx && ballState[10] >> 1 == passState[9] && canReachPoint(passState, posX, posY, 576))
            {
                setBallOwner(passState);
                // The chosen option packs the receiver in the upper bits and a pass type in the
                // low two bits, e.g. 13 gives receiver 3 and type 1.
                int option = selectPassOption(passState, playerIdx, counterK);
                startPass(passState, resolvePassTarget(passState, playerIdx, option >> 2, option & 3));
                passState[6] |= 64;
                MatchController.passRequested = false;
            }
            else
            {
                // When the passer no longer owns the ball or cannot reach it, animation 14 is
                // queued in place of the pass follow-through.
                passState[29] = 14;
            }
        }

        if(passState[30] == 0)
        {
            setAnim(passState, 0, 0, passState[29]);
            if(controlMode(playerIdx) == 2)
            {
                MatchController.players[playerIdx].setControlled(null);
            }
        }

        return tryCtrl;
    }

    public static final boolean playerApproachBall(int[] moveState, int playerIdx)
    {
        boolean tryCtrl = false;
        // When the ball is in reach the player stops and faces slot 35; otherwise it keeps running
        // at the stationary timer speed toward the ball.
        if(isBallInReach(moveState))
        {
            resetState(moveState);
            moveState[21] = moveState[22] = moveState[35];
        }
        else
        {
            markActive(moveState);
            setTimerState(moveState, 256);
            setStationary(moveState);
        }

        chooseNextState(moveState);
        if(!isHeld())
        {
            setAnim(moveState, 0, 0, 0);
        }

        // The low and high volley checks (22 and 77) are tried only while the ball is still out of
        // reach; the checks after them run in either case.
        if(!isBallInReach(moveState))
        {
            if(isWithinRange(22, moveState[15], moveState[16], 0))
            {
                setAnim(moveState, moveState[15], moveState[16], 175);
                return tryCtrl;
            }

            if(isWithinRange(77, moveState[15], moveState[16], 217))
            {
                setAnim(moveState, moveState[15], moveState[16], 176);
                return tryCtrl;
            }
        }

        if(isWithinRange(80, moveState[15], moveState[16], 0))
        {
            setAnim(moveState, 0, 0, 168);
            return tryCtrl;
        }

        if(isWithinRange(1, moveState[15], moveState[16], 320))
        {
            setAnim(moveState, 0, 0, 170);
            return tryCtrl;
        }

        if(isWithinRange(82, moveState[15], moveState[16], 486))
        {
            setAnim(moveState, 0, 0, 169);
            return tryCtrl;
        }

        if(isUnderPressure(moveState))
        {
        }

        return tryCtrl;
    }

    public static final boolean updateSteerPass(int[] moveState, int playerIdx)
    {
        int[] target = getMarkedOpponent(moveState);
        boolean tryCtrl = false;
        moveState[17] = 10241;
        moveState[23] = 360;
        if(MatchController.matchState == 2 || MatchController.matchState == 17)
        {
            int approachAngle;
            if(target != null)
            {
                // The player stands 498 units from the marked opponent on the side facing away
                // from the ball, 128 being half a turn on the 8-bit circle.
                approachAngle = Trig.angleBetween(target, ballState) + 128 & 255;
                moveState[15] = target[0] + (Trig.sin(approachAngle) * 498 >> 16);
                moveState[16] = target[1] + (Trig.cos(approachAngle) * 498 >> 16);
                // While the marked opponent is in any state other than 10 the marker stays idle;
                // only state 10 lets it move in.
                if(target[28] != 10)
                {
                    setAnim(moveState, 0, 0, 0);
                    return tryCtrl;
                }
            }
            else
            {
                MatchController.predictBall();
                moveState[15] = MatchController.predictedX;
                moveState[16] = MatchController.predictedY;
                if(isShooting())
                {
                    setAnim(moveState, 0, 0, 0);
                    return tryCtrl;
                }
            }

            if(isBallInReach(moveState))
            {
                moveState[22] = moveState[35];
                resetState(moveState);
                // The interception animation starts only on the exact step where the airborne ball
                // arrives as the animation makes contact; bit 0 of the opponent's flags is cleared
                // first.
                if(target != null && Trajectories.isAirborne() && Trajectories.remainingSteps(0) == ActionTable.animLength(63) + ActionTable.contactDelay(2))
                {
                    target[6] &= -2;
                    setAnim(moveState, target[0], target[1], 153);
                    return tryCtrl;
                }
            }

            chooseNextState(moveState);
        }
        else
        {
            setAnim(moveState, 0, 0, 0);
        }

        return tryCtrl;
    }

    public static final boolean divingTackle(int[] slideState, int playerIdx)
    {
        boolean tryCtrl = true;
        slideState[6] |= 4096;
        slideState[17] = 0;
        --slideState[30];
        if(ActionTable.actionTime(slideState[63]) == slideState[30])
        {
            // The probe point lies 384 units ahead along the heading at the player's own height.
            boolean reached = canReachPoint(slideState, slideState[0] + (Trig.sin(slideState[22]) * 384 >> 16), slideState[1] + (Trig.cos(slideState[22]) * 384 >> 16), slideState[2]);
            if(reached)
            {
                launchProjectile(slideState, playerIdx, 0);
            }
        }
        else if(slideState[30] < ActionTable.actionTime(slideState[63]))
        {
            // After the contact frame the slide speed halves each frame, so 64 falls to 0 within
            // seven frames.
            slideState[3] >>= 1;
            slideState[4] >>= 1;
        }

        if(slideState[30] == 0)
        {
            setAnim(slideState, 0, 0, slideState[29]);
            // When play stops during the recovery, the next animation is set to 34, overriding the
            // one just used.
            if(MatchController.isPlayStopped())
            {
                slideState[29] = 34;
            }
        }

        return tryCtrl;
    }

    public static final boolean playerFieldGoal(int[] attackState, int playerIdx)
    {
        boolean tryCtrl = true;
        attackState[6] |= 4160;
        attackState[17] = 0;
        --attackState[30];
        if(ActionTable.actionTime(attackState[63]) == attackState[30])
        {
            int destX = attackState[0] + (Trig.sin(attackState[22]) * 256 >> 16);
            int destY = attackState[1] + (Trig.cos(attackState[22]) * 256 >> 16);
            if(canReachPoint(attackState, destX, destY, attackState[2]))
            {
                ballState[0] = destX;
                ballState[1] = destY;
                // The shot speed is scaled by 200/256, about 78 percent, so a base of 1000 gives
                // 781.
                int ballSpeed = getBallSpeed() * 200 >> 8;
                ballState[3] = Trig.sin(attackState[22]) * ballSpeed >> 16;
                ballState[4] = Trig.cos(attackState[22]) * ballSpeed >> 16;
                launchProjectile(attackState, playerIdx, 6);
            }
        }
        else if(attackState[30] < ActionTable.actionTime(attackState[63]))
        {
            attackState[3] >>= 1;
            attackState[4] >>= 1;
        }

        if(attackState[30] == 0)
        {
            setAnim(attackState, 0, 0, attackState[29]);
            if(MatchController.isPlayStopped())
            {
                attackState[29] = 34;
            }
        }

        return tryCtrl;
    }

    public static final boolean playerGetBall(int[] controlState, int playerIdx)
    {
        boolean tryCtrl = false;
        if(isBallInReach(controlState))
        {
            resetState(controlState);
            controlState[21] = controlState[22] = controlState[35];
        }
        else
        {
            markActive(controlState);
            setStationary(controlState);
            setTimerState(controlState, 360);
        }

        if(!isHeld())
        {
            setAnim(controlState, 0, 0, 26);
        }
        else if(isWithinRange(12, controlState[15], controlState[16], 716) || isWithinRange(12, controlState[15], controlState[16], 563) || isWithinRange(12, controlState[15], controlState[16], 409))
        {
            MatchController.predictBallTo(ActionTable.contactDelay(12));
            setTargetPos(controlState, MatchController.ballTrack[0], MatchController.ballTrack[1]);
            setAnim(controlState, controlState[15], controlState[16], 178);
        }
        else if(isWithinRange(54, controlState[15], controlState[16], 307))
        {
            MatchController.predictBallTo(ActionTable.animLength(54) - ActionTable.actionTime(54));
            controlState[15] = MatchController.ballTrack[0];
            controlState[16] = MatchController.ballTrack[1];
            setAnim(controlState, controlState[15], controlState[16], 179);
        }
        else if(isWithinRange(83, controlState[15], controlState[16], 0))
        {
            MatchController.predictBallTo(ActionTable.contactDelay(83));
            controlState[15] = MatchController.ballTrack[0];
            controlState[16] = MatchController.ballTrack[1];
            setAnim(controlState, controlState[15], controlState[16], 181);
        }

        return tryCtrl;
    }

    public static final boolean playerHeaderPass(int[] passState, int playerIdx)
    {
        boolean tryCtrl = true;
        passState[6] |= 4096;
        passState[17] = 0;
        --passState[30];
        // Two frames before contact the ball is predicted two steps ahead; if it will be above 614
        // the player jumps with vertical speed (z - 614 + 2*gravity)/2.
        if(passState[30] == ActionTable.actionTime(passState[63]) + 2)
        {
            MatchController.predictBallTo(2);
            if(MatchController.ballTrack[2] > 614)
            {
                passState[5] = (MatchController.ballTrack[2] - 614 + 2 * MatchController.gravity) / 2;
            }
        }

        if(passState[30] == ActionTable.actionTime(passState[63]))
        {
            passState[22] = passState[35];
            boolean flag = canReachPoint(passState, passState[0] + (Trig.sin(passState[22]) * 256 >> 16), passState[1] + (Trig.cos(passState[22]) * 256 >> 16), passState[2]);
            if(flag)
            {
                setBallOwner(passState);
                launchProjectile(passState, playerIdx, 5);
            }
        }
        else if(passState[30] < ActionTable.actionTime(passState[63]))
        {
            passState[3] >>= 1;
            passState[4] >>= 1;
        }

        if(passState[30] == 0)
        {
            setAnim(passState, 0, 0, passState[29]);
            if(MatchController.isPlayStopped())
            {
                passState[29] = 79;
            }
        }

        return tryCtrl;
    }

    public static final boolean playerChaseBall2(int[] moveState, int playerIdx)
    {
        boolean tryCtrl = false;
        MatchController.predictBallTo(10);
        if(isBallInReach(moveState))
        {
            resetState(moveState);
            setPlayerState(moveState, 5);
        }
        else
        {
            markActive(moveState);
        }

        if(isShooting())
        {
            setAnim(moveState, 0, 0, 71);
        }

        // 6553600 is 2560 squared, so the special moves below are tried only within 2560 units of
        // the target.
        if(Trig.distanceSquaredTo(moveState, moveState[15], moveState[16]) < 6553600)
        {
            if(!isWithinRange(53, moveState[15], moveState[16], 716) && !isWithinRange(53, moveState[15], moveState[16], 563) && !isWithinRange(53, moveState[15], moveState[16], 409))
            {
                if(isWithinRange(54, moveState[15], moveState[16], 307))
                {
                    MatchController.predictBallTo(ActionTable.contactDelay(54));
                    moveState[15] = MatchController.ballTrack[0];
                    moveState[16] = MatchController.ballTrack[1];
                    setAnim(moveState, moveState[15], moveState[16], 179);
                }
                else if(isWithinRange(83, moveState[15], moveState[16], 0))
                {
                    MatchController.predictBallTo(ActionTable.contactDelay(83));
                    moveState[15] = MatchController.ballTrack[0];
                    moveState[16] = MatchController.ballTrack[1];
                    setAnim(moveState, moveState[15], moveState[16], 181);
                }
            }
            else
            {
                MatchController.predictBallTo(ActionTable.contactDelay(53));
                setTargetPos(moveState, MatchController.ballTrack[0], MatchController.ballTrack[1]);
                setAnim(moveState, moveState[15], moveState[16], 189);
            }
        }

        return tryCtrl;
    }

    public static final boolean playerSlideTackle(int[] slideState, int playerIdx)
    {
        boolean tryCtrl = true;
        slideState[6] |= 4096;
        slideState[17] = 0;
        --slideState[30];
        if(slideState[30] == ActionTable.actionTime(slideState[63]))
        {
            boolean flag = canReachPoint(slideState, slideState[0], slideState[1], slideState[2] + 243);
            if(flag)
            {
                handleBallAction(slideState, actorLinks[playerIdx], playerIdx);
                slideState[29] = 29;
            }
        }
        else if(slideState[30] < ActionTable.actionTime(slideState[63]))
        {
            slideState[3] >>= 1;
            slideState[4] >>= 1;
            if(slideState[29] == 29)
            {
                resetState(slideState);
                projectAhead(slideState);
                setBallControl(slideState, true);
                // Once the tackle wins the ball, it is lifted to height 230 while control is
                // given.
                ballState[2] = 230;
            }
        }

        if(slideState[30] == 0)
        {
            setAnim(slideState, 0, 0, slideState[29]);
            if(MatchController.isPlayStopped())
            {
                slideState[29] = 79;
            }
        }

        return tryCtrl;
    }

    public static final boolean diveRecover(int[] diveState, int playerIdx)
    {
        boolean tryCtrl = true;
        diveState[6] |= 4096;
        diveState[21] = diveState[22];
        diveState[17] = 0;
        --diveState[30];
        if(diveState[30] == ActionTable.actionTime(diveState[63]))
        {
            boolean hitBall = canReachPoint(diveState, diveState[0] + (Trig.sin(diveState[22]) * 384 >> 16), diveState[1] + (Trig.cos(diveState[22]) * 384 >> 16), diveState[2] + 243);
            if(hitBall)
            {
                handleBallAction(diveState, actorLinks[playerIdx], playerIdx);
                diveState[29] = 29;
            }
        }
        else if(diveState[30] < ActionTable.actionTime(diveState[63]))
        {
            // Dive speed decays by 200/256 each frame after contact, slower than the halving used
            // in tackles.
            diveState[3] = diveState[3] * 200 >> 8;
            diveState[4] = diveState[4] * 200 >> 8;
            if(diveState[29] == 29)
            {
                resetState(diveState);
                projectAhead(diveState);
                setBallControl(diveState, true);
            }
        }

        if(diveState[30] == 0)
        {
            setAnim(diveState, 0, 0, diveState[29]);
            if(MatchController.isPlayStopped())
            {
                diveState[29] = 79;
            }
        }

        return tryCtrl;
    }

    public static boolean headerClear(int[] headerState, int playerIdx)
    {
        boolean tryCtrl = true;
        --headerState[30];
        if(headerState[30] == ActionTable.actionTime(headerState[63]))
        {
            int destX = headerState[0] + (Trig.sin(headerState[22]) * 256 >> 16);
            int destY = headerState[1] + (Trig.cos(headerState[22]) * 256 >> 16);
            int z = headerState[2];
            if(headerState[28] == 180)
            {
                // Animation 180 reaches higher, so the probe point is raised by 153.
                z += 153;
            }

            boolean reached = canReachPoint(headerState, destX, destY, z);
            if(reached)
            {
                handleBallAction(headerState, actorLinks[playerIdx], playerIdx);
                launchProjectile(headerState, playerIdx, 1);
                // A successful header cuts the player's speed to a quarter at once; the halving
                // below then also applies from the next frame.
                headerState[3] >>= 2;
                headerState[4] >>= 2;
            }
        }

        if(headerState[30] < ActionTable.actionTime(headerState[63]))
        {
            headerState[3] >>= 1;
            headerState[4] >>= 1;
        }

        if(headerState[30] <= 0)
        {
            setAnim(headerState, 0, 0, headerState[29]);
        }

        return tryCtrl;
    }

    public static boolean playerStandUp(int[] standupState, int playerIdx)
    {
        boolean tryCtrl = false;
        standupState[6] |= 1;
        standupState[17] = 193;
        if(isBallInReach(standupState))
        {
            standupState[17] = 2113;
            if(isBallInReach(standupState))
            {
                standupState[3] = 0;
                standupState[4] = 0;
                standupState[22] = standupState[21] = standupState[35];
            }
        }

        // The post-decrement tests the value before it falls, so the timer runs one frame longer
        // than in the handlers that pre-decrement.
        if(standupState[30]-- <= 0)
        {
            int stepsLeft = Trajectories.remainingSteps(0);
            // Without ball flag 8 the player goes to animation 26; with it, the move waits until
            // the trajectory has at most two steps left.
            if((ballState[6] & 8) == 0)
            {
                setAnim(standupState, 0, 0, 26);
            }
            else if(stepsLeft <= 2)
            {
                setAnim(standupState, 0, 0, standupState[29]);
            }
        }

        return tryCtrl;
    }

    public static boolean fallDown(int[] playerState, int playerIdx)
    {
        boolean tryCtrl = false;
        playerState[6] |= 4097;
        playerState[17] = 1089;
        // Bit 32 in slot 6 means ball contact during the fall; the ball is handled only once
        // because slot 29 is set to 29 at once.
        if(playerState[29] != 29 && (playerState[6] & 32) != 0)
        {
            handleBallAction(playerState, actorLinks[playerIdx], playerIdx);
            playerState[29] = 29;
            ballState[6] |= 8192;
            playerState[6] |= 256;
        }

        // A player on the ground (z 0) switches to state 11; while airborne it keeps facing slot
        // 35.
        if(playerState[2] == 0)
        {
            setPlayerState(playerState, 11);
        }
        else
        {
            playerState[21] = playerState[35];
            playerState[22] = playerState[21];
        }

        if(--playerState[30] <= 0)
        {
            setAnim(playerState, 0, 0, playerState[29]);
        }

        return tryCtrl;
    }

    public static boolean spinShake(int[] spinState, int playerIdx)
    {
        boolean tryCtrl = true;
        if((spinState[6] & 32) != 0 && (ballState[6] & 4096) != 0)
        {
            // The deflection angle is the aim plus a random offset; the mask keeps it on the 8-bit
            // circle even when the offset is negative.
            int angle = spinState[14] + Trig.nextRandom() % 32 & 255;
            int minSpeed = (int)(4096.0D / GameController.frameRate);
            int maxSpeed = (int)(6579.2D / GameController.frameRate);
            // Speed is chosen between frame-rate-scaled bounds, e.g. 163 to 263 at 25 frames per
            // second; lift adds up to an eighth more.
            int speed = minSpeed + Trig.nextRandomPositive() % (maxSpeed - minSpeed);
            int velX = Trig.sin(angle) * speed >> 16;
            int velY = Trig.cos(angle) * speed >> 16;
            int lift = speed + Trig.nextRandom() % (speed >> 3);
            Trajectories.clearMoving(ballState, 0);
            ballState[3] = velX;
            ballState[4] = velY;
            ballState[5] = lift;
            updateBallFlight();
        }

        spinState[6] |= 4097;
        spinState[17] = 1089;
        spinState[21] = spinState[35];
        spinState[22] = spinState[21];
        if(--spinState[30] <= 0)
        {
            setAnim(spinState, 0, 0, spinState[29]);
        }

        return tryCtrl;
    }

    public static final boolean playerLooseBall(int[] controlState, int playerIdx)
    {
        boolean tryCtrl = false;
        // If the owner's tracker is inactive, only the wait timer runs; when it reaches zero,
        // animation 105 is used for an out-of-position player and 71 otherwise.
        if(!MatchController.players[controlState[12]].tracker.isActive())
        {
            if(--controlState[30] == 0)
            {
                if(MatchController.isOutOfPosition(controlState))
                {
                    setAnim(controlState, 0, 0, 105);
                }
                else
                {
                    setAnim(controlState, 0, 0, 71);
                }
            }
        }
        else if(isBallInReach(controlState))
        {
            resetState(controlState);
            resetDirection(controlState);
        }
        else
        {
            markActive(controlState);
            setTimerState(controlState, 256);
            setStationary(controlState);
        }

        return tryCtrl;
    }

    public static final boolean waitAnimationTimeout(int[] waitState, int playerIdx)
    {
        if(--waitState[30] == 0)
        {
            setAnim(waitState, 0, 0, waitState[29]);
        }

        return false;
    }

    public static final void applyHeadingVelocity(int[] speedState)
    {
        if(speedState == targetBuffer && PowerMeterMode.score > 0)
        {
            int ctrlNpc = 0;
        }

        // Bit 4096 in slot 6 freezes steering; the action handlers set it so that their own
        // velocity decay is not overwritten.
        if((speedState[6] & 4096) == 0)
        {
            int flags = speedState[17];
            int speed = speedState[23];
            int targetSpeed = 0;
            boolean moving = true;
            // Only the human-controlled player of a team overrides target speed from input or the
            // power meter; state 10 is excluded.
            if(speedState[9] != 0 && speedState == MatchController.players[speedState[12]].targetSet && speedState[28] != 10)
            {
                if(MatchController.players[speedState[12]].flagJT < 0 && !MatchController.players[speedState[12]].resetFlag && (speedState[6] & 32768) == 0)
                {
                    if(PowerMeterMode.score > 0 && MatchController.matchState == 2)
                    {
                        targetSpeed = PowerMeterMode.score;
                    }
                    else if(MatchController.players[speedState[12]].tracker.isActive())
                    {
                        if(speed != 0 && speed < 180)
                        {
                            targetSpeed = 180;
                        }
                        else
                        {
                            moving = false;
                        }
                    }
                }
                else if(flags == 0)
                {
                    targetSpeed = 0;
                }
                else
                {
                    targetSpeed = (flags & 512) != 0?360:256;
                }
            }

            int heading = (flags & 4096) != 0?speedState[21]:speedState[22];
            // The low five flag bits choose the target source: 2 uses a stored point, 4 the ball,
            // 8 the trajectory, 16 the global targetPos.
            if((flags & 31) != 0)
            {
                int targetDx;
                int targetDy;
                if((flags & 2) != 0)
                {
                    speedState[15] = speedState[25];
                    speedState[16] = speedState[26];
                    if(speedState[9] != 0 && MatchController.matchState == 2)
                    {
                        advanceAlongHeading(speedState);
                    }
                }
                else if((flags & 4) != 0)
                {
                    byte leadFrames = 0;
                    // leadFrames is 0, so the target is the ball's current position unless the
                    // ball is above 384, when the predicted landing point is used.
                    speedState[15] = ballState[0] + ballState[3] * leadFrames;
                    speedState[16] = ballState[1] + ballState[4] * leadFrames;
                    if(ballState[2] > 384)
                    {
                        MatchController.predictBall();
                        speedState[15] = MatchController.predictedX;
                        speedState[16] = MatchController.predictedY;
                    }
                }
                else
                {
                    if((flags & 8) != 0)
                    {
                        speedState[15] = Trajectories.currentX(0);
                        speedState[16] = Trajectories.currentY(0);
                    }
                    else if((flags & 16) != 0)
                    {
                        speedState[15] = targetPos[0];
                        speedState[16] = targetPos[1];
                    }
                }

                targetDx = speedState[15] - speedState[0];
                targetDy = speedState[16] - speedState[1];

                heading = Trig.atanLookup(targetDx, targetDy);
                if((flags & 8192) != 0)
                {
                    targetSpeed = speedState[23];
                }
                else if((flags & 32) != 0 && speedState[20] > 0)
                {
                    // Slot 20 counts down one each frame while route mode 32 is active, and its
                    // value before the decrement is used as the path length.
                    int pathLen = speedState[20]--;
                    flags |= 64;
                    int distSq = targetDx * targetDx + targetDy * targetDy;
                    int fastRange = estimateRouteDistance(speedState, heading, pathLen, 256);
                    int normalRange = estimateRouteDistance(speedState, heading, pathLen, 180);
                    // Distances are compared squared to avoid a square root; the result is sprint
                    // 360 beyond the fast range, run 256 beyond the normal range, and a stop
                    // inside it.
                    if(distSq > fastRange * fastRange)
                    {
                        targetSpeed = 360;
                    }
                    else if(distSq > normalRange * normalRange)
                    {
                        targetSpeed = 256;
                    }
                    else
                    {
                        targetSpeed = 0;
                    }
                }
                else if(isWithinDistance(speedState, (flags & 2048) != 0?16384:65536))
                {
                    // close enough: snap onto the target
                    moving = false;
                    speedState[0] = speedState[15];
                    speedState[1] = speedState[16];
                    speedState[23] = 0;
                }
                else if(!isSlowed(speedState) && isWithinDistance(speedState, 1179648))
                {
                    targetSpeed = 180;
                    if(speedState[28] == 71)
                    {
                        targetSpeed = 180;
                    }
                }
                else
                {
                    targetSpeed = isSlowed(speedState)?360:256;
                    if(speedState[28] == 71)
                    {
                        targetSpeed = 180;
                    }
                }

                // Flag 64 turns body and movement toward the target; 32 turns only the movement
                // heading; otherwise the player moves sideways, keeping body heading 22.
                if((flags & 64) != 0)
                {
                    speedState[22] = heading;
                    speedState[21] = heading;
                }
                else if((flags & 32) != 0)
                {
                    speedState[21] = heading;
                }
                else
                {
                    speedState[21] = heading;
                    heading = speedState[22];
                }
            }

            // Animations 9, 138 and 139 keep their current speed instead of easing toward
            // targetSpeed.
            if(moving && speedState[28] != 9 && speedState[28] != 138 && speedState[28] != 139)
            {
                speedState[23] = approachValue(speedState[23], targetSpeed, speedState[44]);
            }

            // Speed in slot 23 is scaled by kick power in /256 units, so 256 leaves it unchanged.
            int velocity = speedState[23] * computeKickPower(speedState) >> 8;
            if(MatchController.matchState != 2)
            {
                // Outside open play every moving player uses the shared idle speed unless flag
                // 8192 keeps its own.
                if(velocity != 0 && (flags & 8192) == 0)
                {
                    velocity = MatchController.idleSpeed;
                }
            }
            else
            {
                if((flags & 128) != 0)
                {
                    int accelFrames = 3 * GameController.frameRate;
                    // With flag 128 the velocity grows from 256 by slot 36 spread over three
                    // seconds of frames; 75 frames at 25 fps give 256+36*256/75.
                    velocity = speedState[36] * 256 / accelFrames + 256;
                }
                else
                {
                    velocity = (flags & 1024) != 0?393:velocity;
                }

                if(speedState[28] == 9)
                {
                    velocity = velocity * 200 >> 8;
                }
            }

            if((speedState[6] & 65536) != 0)
            {
                heading += 128;
            }

            // Headings are 8-bit angles (0..255), so masking wraps any sum; adding 128 in the
            // reverse case turns the heading half a circle, and the mask brings e.g. 200+128=328
            // back to 72.
            heading &= 255;
            // Trig.sin/cos appear to return 16.16 fixed point, so the product is shifted right by
            // 16 to get whole units; with velocity 256 and a sine near 65536 the step is about
            // 256.
            speedState[3] = Trig.sin(heading) * velocity >> 16;
            speedState[4] = Trig.cos(heading) * velocity >> 16;
        }
    }
}
