package unnamed;

public class ActorMotion {
    public static final int[] FRAMES_NORMAL = {30, 29, 30, 29};
    public static final int[] FRAMES_ALT = {29, 30, 29, 30};
    public static int[] currentPlayer;
    public static int[] actionFlags;
    public static int[] targetBuffer;
    public static int[][][] playerStates;
    public static int[] ballState;
    public static short[][] actorLinks;
    public static int[] attackSteps = {2, 3, 4};
    public static int[] targetPos;
    public static int[] animSteps;
    public static int[] animTable;
    public static int[] boundaryBuffer;
    public static int[] animOffsets;
    public static int[] angleBuffer;
    public static int[] actionFlags2;
    public static int counterK;
    public static int[] bufferW;
    public static boolean flagY;
    public static boolean flagZ = false;
    public static boolean flagAa = false;
    public static boolean flagAb = false;

    public static final void applyGlideSpeed(int[] actor, int actorIndex, int unused) {
        // Speed is scaled by frame rate so distance per second stays fixed; at 30 fps 1536.0/30
        // gives 51. The cos value is shifted right by 16, so it is treated as 16.16 fixed point.
        int speed = (int) (1536.0 / GameConfig.frameRate);
        setDribbling(actor, true);
        actor[6] |= 4096;
        actor[4] = Trig.cos(actor[14]) * speed >> 16;
    }

    /**
     * This is the same as applyGlideSpeed but at one sixth the speed; 256.0/30 truncates to 8 at
     * 30 fps.
     */
    public static final void applyDashSpeed(int[] actor, int actorIndex, int unused) {
        setDribbling(actor, true);
        int speed = (int) (256.0 / GameConfig.frameRate);
        actor[6] |= 4096;
        actor[4] = Trig.cos(actor[14]) * speed >> 16;
    }

    public static final void findTargetSlot(int[] actor, int actorIndex, int unused) {
        // XOR with 1 flips team 0 and team 1, so actor[12] must be 0 or 1.
        int opponentTeam = actor[12] ^ 1;
        // -1 means no slot, and stays so if no opponent in slots 1..10 is in action 10 or 151.
        // Slot 0 is never checked.
        actor[57] = -1;

        for(int slot = 1; slot < 11; ++slot) {
            if (playerStates[opponentTeam][slot][28] == 10 || playerStates[opponentTeam][slot][28] == 151) {
                actor[57] = slot;
                break;
            }
        }

        MatchController.players[actor[12]].setTarget(actor);
    }

    public static final void resetAttackState(int[] actor, int actorIndex, int unused) {
        actor[56] = 0;
        setCollisionEnabled(false);
        actor[59] = actor[22];
    }

    public static final void finishSpawn(int[] actor, int actorIndex, int unused) {
        if (getTeamFlag(actor[12]) == 0 && ((PlayerAi)MatchController.players[actor[12]]).isPassOpen(actor)) {
            MatchController.players[actor[12]].headerDone = true;
        }

        // Bit 64 is always set; bit 8 or bit 4 is chosen by whether Trajectories reports the ball
        // airborne.
        actor[17] = (Trajectories.isAirborne() ? 8 : 4) | 64;
        actor[23] = 180;
    }

    public static final void updateFacing(int[] actor, int actorIndex, int unused) {
        int action = actor[28];
        int flags = actionFlags[action * 4 + 1];
        // Rows in actionFlags2 are 5 ints wide and start at action 39. Actions 112 and 113 map to
        // rows 18 and 19 instead, so the table's base formula only covers 39 up to 56.
        int flagsOffset = (action - 39) * 5;
        if (action >= 112 && action <= 113) {
            flagsOffset = (18 + (action - 112)) * 5;
        }

        if ((flags & 128) == 0) {
            int side = getTeamSide(actor[12]);
            // In sub-state 3, or sub-state 1 at difficulty 4, the facing is always taken as side 1
            // whatever the team.
            if ((MatchController.matchSubState == 3 || MatchController.matchSubState == 1 && MatchController.difficulty == 4)) {
                side = 1;
            }

            if (MatchController.useLaneSplit) {
                // lane 0..2 across the pitch width
                int lane = Trig.min(Trig.abs((MatchController.laneOffsets[0] - (4104 + 8207 - MatchController.pitchWidth / 2)) / (MatchController.pitchWidth / 3)), 2);
                if (lane == 0) {
                    // Headings are 0..255 per turn. Side 0 uses 224, 0 and 32; side 1 mirrors them
                    // around 128 as 160, 128 and 96.
                    actor[22] = side == 0 ? 224 : 160;
                } else if (lane == 1) {
                    actor[22] = side == 0 ? 0 : 128;
                } else if (lane == 2) {
                    actor[22] = side == 0 ? 32 : 96;
                }
            } else if (animSteps[0] < actor[0]) {
                actor[22] = side == 0 ? 224 : 160;
            } else if (animSteps[0] == actor[0]) {
                actor[22] = side == 0 ? 0 : 128;
            } else if (animSteps[0] > actor[0]) {
                actor[22] = side == 0 ? 32 : 96;
            }

            actor[21] = actor[22];
        }

        // This runs after the side-based heading and overrides it with actor[35] when bit 2 is set
        // for this action.
        if ((actionFlags2[flagsOffset + 4] & 2) != 0) {
            actor[21] = actor[22] = actor[35];
        }

        if (!Trajectories.isActive(actor)) {
            if (action != 39 && action != 50 && action != 44 && action != 55) {
                if (action != 46 && action != 56) {
                    if (action != 47) {
                        renderCar(actor, 2, 0, actor[63], false);
                    }
                } else {
                    renderCar(actor, 1, chooseCameraZoom(actor), actor[63], false);
                }
            } else {
                if (action == 55) {
                    action = 55;
                }

                renderCar(actor, 1, chooseCameraZoom(actor) | 1024, actor[63], false);
            }
        }

        if (action == 112) {
            // Only action 112 puts the ball at rest at the actor's position; this runs after the
            // render call, so the render sees the old ball.
            clearVelocity(ballState);
            copyRange(actor, ballState, 0, 3);
        }

    }

    public static final void steerTowardTarget(int[] player, int playerIndex, int unused) {
        int turnsLeft = 0;
        // A positive delta from the current heading to animSteps sets turnsLeft. Some counterK
        // branches pick the same state both ways.
        if (Trig.signedAngleDelta(player[22], Trig.angleBetween(player, animSteps)) > 0) {
            turnsLeft = 1;
        }

        if (counterK == 1) {
            if (turnsLeft != 0) {
                setPlayerState(player, 74);
            } else {
                setPlayerState(player, 74);
            }
        } else if (counterK == 0 && MatchController.players[player[12]].tracker.getMode() == 3) {
            if (turnsLeft != 0) {
                setPlayerState(player, 89);
            } else {
                setPlayerState(player, 88);
            }
        } else if (counterK == 2) {
            if (turnsLeft != 0) {
                setPlayerState(player, 68);
            } else {
                setPlayerState(player, 68);
            }
        } else if (turnsLeft != 0) {
            setPlayerState(player, 71);
        } else {
            setPlayerState(player, 19);
        }

        // The velocity is halved before speed is measured, so the ball is given half the actor's
        // former speed, and only when flag 32 is set.
        player[3] >>= 1;
        player[4] >>= 1;
        int speed = Trig.isqrt(player[3] * player[3] + player[4] * player[4]);
        if ((player[6] & 32) != 0) {
            ballState[3] = Trig.sin(player[22]) * speed >> 16;
            ballState[4] = Trig.cos(player[22]) * speed >> 16;
        }

    }

    private static void setHoldTimer(int[] actor, int actorIndex, int unused) {
        actor[6] |= 64;
        // At 30 fps this is 630/12, or 52 ticks, with integer division.
        actor[30] = 21 * GameConfig.frameRate / 12;
    }

    private static void launchWithRandomAngle(int[] actor, int actorIndex, int unused) {
        int slot = actor[9];
        int team = actor[12];
        int x = 384;
        // Lower slots stand further from the 32014/2 line: slot 10 is at 1024 and slot 1 at 5120.
        // Team 0 is on the low side and team 1 on the high side.
        int offset = 512 + (11 - slot) * 512;
        setTargetPos(actor, x, team == 0 ? 32014 / 2 - offset : 32014 / 2 + offset);
    }

    private static void resetDirection(int[] actor, int actorIndex, int unused) {
        actor[22] = 64;
        actor[21] = 64;
        if (actor[9] == 10) {
            MatchController.changeState(1, 54, -1, -1);
        }

    }

    private static boolean tickAndFire(int[] actor, int actorIndex) {
        --actor[30];
        ++actor[20];
        ++HudRenderer.formationOffset;
        // The offset is clamped to 25. The switch below fires only on the tick it equals 16, so it
        // happens once per climb from below 16.
        HudRenderer.formationOffset = Trig.min(HudRenderer.formationOffset, 25);
        int destination;
        int choice;
        if (HudRenderer.formationOffset == 16 && MatchController.switchPending) {
            actor[30] -= 0;
            choice = chooseAction(actor, actorIndex, counterK);
            destination = computeDestination(actor, actorIndex, choice >> 2, choice & 3);
            advanceUnit(actor, destination);
            MatchController.switchPending = false;
            MatchController.changeState(2, -1, -1, -1);
            // After the switch, the position snaps to the target in [15] and [16].
            actor[0] = actor[15];
            actor[1] = actor[16];
        }

        // The action in actor[29] fires only when the countdown hits exactly 0. The count also
        // goes past 0 into negative values when the switch does not reset it.
        if (actor[30] == 0) {
            applyAction(actor, 0, 0, actor[29]);
            if ((actorLinks[MatchController.servingSide][0] & 2) == 2) {
                MatchController.players[actorIndex].targetSet = null;
            }
        }

        return true;
    }

    public static final void homeTowardLeft(int[] player, int playerIndex, int unused) {
        if (bufferW != null) {
            if (Trig.signedAngleDelta(player[22], Trig.angleBetween(player, bufferW)) < 0) {
                setPlayerState(player, 18);
            } else {
                setPlayerState(player, 81);
            }
        }

        player[3] >>= 1;
        player[4] >>= 1;
        // This is a fixed ball speed of 1024.0/frameRate, unlike steerTowardTarget, which reuses
        // the actor's own speed.
        int speed = (int) (1024.0 / GameConfig.frameRate);
        ballState[3] = Trig.sin(player[22]) * speed >> 16;
        ballState[4] = Trig.cos(player[22]) * speed >> 16;
    }

    public static final void homeAlignTo(int[] player, int playerIndex, int unused) {
        if (bufferW != null) {
            if (Trig.signedAngleDelta(player[22], Trig.angleBetween(player, bufferW)) < 0) {
                setPlayerState(player, 17);
            } else {
                setPlayerState(player, 17);
            }
        }

        player[3] >>= 1;
        player[4] >>= 1;
        int speed = (int) (1024.0 / GameConfig.frameRate);
        ballState[3] = Trig.sin(player[22]) * speed >> 16;
        ballState[4] = Trig.cos(player[22]) * speed >> 16;
    }

    public static final void halveVelocity(int[] player, int playerIndex, int unused) {
        player[3] >>= 1;
        player[4] >>= 1;
    }

    public static final void moveTowardsTarget(int[] entity, int entityIndex, int unused) {
        // The frame count is the difference of two HudRenderer values for this animation. Zero
        // would make the divisions below throw.
        int frames = HudRenderer.scaledBase(entity[63]) - HudRenderer.scaledOffsetY(entity[63]);
        int angle = Trig.atanLookup(entity[15] - entity[0], entity[16] - entity[1]);
        entity[22] = angle;
        // The target is pulled back 384 units along the approach heading, so the actor stops short
        // of it rather than on it.
        entity[15] -= Trig.sin(angle) * 384 >> 16;
        entity[16] -= Trig.cos(angle) * 384 >> 16;
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void moveTowardsTargetFast(int[] entity, int entityIndex, int unused) {
        entity[6] |= 4096;
        int frames = HudRenderer.scaledBase(entity[63]) - HudRenderer.scaledOffsetY(entity[63]);
        int angle = Trig.atanLookup(entity[15] - entity[0], entity[16] - entity[1]);
        entity[22] = angle;
        entity[21] = angle;
        entity[15] -= Trig.sin(angle) * 256 >> 16;
        entity[16] -= Trig.cos(angle) * 256 >> 16;
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void doNothing(int[] entity, int entityIndex, int unused) {
    }

    public static final void moveTowardsTargetOrBase(int[] entity, int entityIndex, int unused) {
        int frames = HudRenderer.scaledBase(entity[63]) - HudRenderer.scaledOffsetY(entity[63]);
        int angle = Trig.atanLookup(entity[15] - entity[0], entity[16] - entity[1]);
        // atanLookup of a zero vector gives 0, so here a zero vector falls back to the heading in
        // actor[14].
        if (angle == 0 && entity[15] - entity[0] == 0 && entity[16] - entity[1] == 0) {
            angle = entity[14];
        }

        entity[22] = angle;
        entity[15] -= Trig.sin(angle) * 256 >> 16;
        entity[16] -= Trig.cos(angle) * 256 >> 16;
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void moveAlongDirection(int[] actor, int actorIndex, int unused) {
        int speed = HudRenderer.scaledExtent(actor[63]);
        int angle = Trig.atanLookup(actor[15] - actor[0], actor[16] - actor[1]);
        actor[6] |= 4096;
        actor[22] = angle;
        // The division here is by scaledExtent, which has no lower bound, unlike moveToOrigin and
        // orbitAroundPoint.
        actor[3] = (actor[15] - actor[0]) / speed;
        actor[4] = (actor[16] - actor[1]) / speed;
    }

    public static final void fleeFromPoint(int[] entity, int entityIndex, int unused) {
        int frames = HudRenderer.scaledBase(entity[63]) - HudRenderer.scaledOffsetY(entity[63]);
        // The heading is taken from the target toward the ball, then snapped to one of three
        // directions per side.
        int angle = Trig.atanLookup(ballState[0] - entity[15], ballState[1] - entity[16]);
        entity[22] = angle;
        if (getTeamSide(entity[12]) == 1) {
            if (angle > 160) {
                entity[22] = 160;
            } else if (angle > 96) {
                entity[22] = 128;
            } else {
                entity[22] = 96;
            }
        } else if (Trig.inWrappedRange(angle, 128, 240)) {
            entity[22] = 224;
        } else if (Trig.inWrappedRange(angle, 240, 16)) {
            entity[22] = 0;
        } else {
            entity[22] = 32;
        }

        entity[15] -= Trig.sin(entity[22]) * 384 >> 16;
        entity[16] -= Trig.cos(entity[22]) * 384 >> 16;
        entity[6] |= 4096;
        entity[17] = 0;
        entity[21] = entity[22];
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void respawnOnEdge(int[] actor, int actorIndex, int unused) {
        actor[2] = 0;
        if (MatchController.matchSubState == 1 && MatchController.difficulty != 4 || MatchController.matchSubState == 2 && MatchController.matchState == 2) {
            if (MatchController.matchSubState == 2 && Assets.screenState == 5) {
                if (Assets.screenSubState == 0) {
                    Assets.nextScreen = 2;
                    Assets.nextSubScreen = 0;
                    HudRenderer.hudMode = 5;
                } else {
                    Assets.goBack();
                }

            } else {
                if ((MatchController.shotType == 0 || MatchController.shotType == 1 || MatchController.shotType == 2) && MatchController.matchState == 2) {
                    MatchController.changeState(1, 6, -1, -1);
                } else {
                    MatchController.shotTimer = 1;
                }

                // A random point within 3096 of centre x, kept on the same half as the actor. Y is
                // 2316 plus nextRandom()%1543, which can be negative, then mirrored for side 1.
                actor[15] = 4104 + 8207 + (actor[0] > 4104 + 8207 ? Trig.nextRandomPositive() % 3097 : -(Trig.nextRandomPositive() % 3097));
                actor[16] = 2316 + Trig.nextRandom() % 1543;
                if (getTeamSide(actor[12]) == 1) {
                    actor[16] = 32015 - actor[16];
                }

            }
        } else {
            if (!(MatchController.matchSubState == 3)) {
                applyAction(actor, 0, 0, 26);
            }

        }
    }

    public static final void startDefaultMove(int[] actor, int actorIndex, int unused) {
        moveTowardTarget(actor, 128, 0);
    }

    public static final void spawnAtBase(int[] actor, int actorIndex, int unused) {
        flagAb = false;
        int team = getTeamSide(actor[12]);
        int baseX = 4104 + 8207;
        int baseY = 0;
        if (team == 1) {
            baseY = 32015 - baseY;
        }

        // Adding 128 flips the ball angle by half a turn, and & 255 wraps it. The target is 3089
        // units from the goal line centre.
        int direction = getBallAngle() + 128 & 255;
        setTargetPos(actor, baseX + (Trig.sin(direction) * 3089 >> 16), baseY + (Trig.cos(direction) * 3089 >> 16));
        actor[17] |= 1;
        actor[22] = actor[14];
    }

    public static final void moveToOrigin(int[] actor, int actorIndex, int unused) {
        actor[22] = actor[14];
        // This is clamped to at least 1 so the divisions cannot hit zero.
        int speed = Trig.max(HudRenderer.scaledExtent(actor[63]), 1);
        int baseX = targetPos[0] - (Trig.sin(actor[22]) * 256 >> 16);
        int baseY = targetPos[1] - (Trig.cos(actor[22]) * 256 >> 16);
        actor[3] = (baseX - actor[0]) / speed;
        actor[4] = (baseY - actor[1]) / speed;
        // 422 below the target height is the aim; shotBonus adds lift that grows with the number
        // of frames.
        actor[5] = (targetPos[2] - 400 - 22) / speed;
        actor[5] += speed * MatchController.shotBonus;
        MatchController.predictBallTo(speed);
        actor[6] |= 4096;
    }

    public static final void setHoldDuration(int[] actor, int actorIndex, int unused) {
        actor[30] = GameConfig.frameRate / 2;
    }

    public static final void orbitAroundPoint(int[] actor, int actorIndex, int unused) {
        // The minimum of 3 keeps both the lead and the divide bounded.
        int speed = Trig.max(HudRenderer.scaledExtent(actor[63]), 3);
        currentPlayer = getBallHolder();
        // -50331649 is ~0x03000000, which clears bits 24 and 25.
        actor[6] &= -50331649;
        actor[6] |= 4096;
        // The aim is where the ball will be after speed frames at its current velocity.
        actor[3] = (ballState[0] + ballState[3] * speed - actor[0]) / speed;
        actor[4] = (ballState[1] + ballState[4] * speed - actor[1]) / speed;
    }

    public static final void moveWithRedraw(int[] actor, int actorIndex, int unused) {
        int speed = HudRenderer.scaledExtent(actor[63]);
        int angle = Trig.atanLookup(actor[15] - actor[0], actor[16] - actor[1]);
        actor[6] |= 4096;
        actor[22] = angle;
        actor[21] = angle;
        actor[15] -= Trig.sin(angle) * 256 >> 16;
        actor[16] -= Trig.cos(angle) * 256 >> 16;
        actor[3] = (actor[15] - actor[0]) / speed;
        actor[4] = (actor[16] - actor[1]) / speed;
        MatchController.players[actor[12]].setTarget(actor);
    }
}
