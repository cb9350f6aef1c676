package unnamed;

public class ActorMotion {
    public static final int[] FRAMES_NORMAL = {30, 29, 30, 29};
    public static final int[] FRAMES_ALT = {29, 30, 29, 30};
    public static Object sharedObject = null;
    public static int[] secondaryPlayer = null;
    public static int[] interceptTarget;
    // four entries per state: animation, flags, frame stride, frame delay
    public static int[] stateTable;
    public static int[] controlledPlayer;
    public static int[] ball;
    public static short[][] frameOffsets;
    public static int[] lineupIndices = {2, 3, 4};
    public static int[] targetPos;
    public static int[] passer;
    public static int[] receiver;
    public static int[] shooter;
    public static int[] marker;
    public static int[] activeSprite;
    public static int[] lastClaimedPlayer;
    public static int[] blocker;
    public static byte[] stateBytes;
    public static int dribbleStartValue;
    public static int[] kickOrigin;
    public static int passType;
    public static int[] formationSlots = new int[9];
    public static boolean cancelPending;
    public static boolean stopPending = false;
    public static boolean nearApproachPending = false;
    public static boolean holdPending = false;

    public static final void applyAction(int[] player, int targetX, int targetY, int state) {
        if (player == null) {
            return;
        }
        int team = player[12];
        int previousAnim = player[63];
        // Each state owns four consecutive ints in stateTable, so state 10 reads entries 40 to 43.
        // The state must be non-negative and below stateTable.length / 4.
        int row = state * 4;
        if (state == 13) {
            state = 13;
        }
        int previousState = player[28];
        // The new state is stored before any handler runs. A handler that reads player[28]
        // therefore sees the new state, and the old one is only available through previousState.
        player[28] = state;
        player[17] = 0;
        int stateFlags = stateTable[row + 1];
        if (previousState == 139 && state == 59) {
            player[17] = 0;
        }
        // If flag 0x200 is clear, every bit of player[6] is dropped except those inside 0x7c0000.
        // This happens before 0x800 and 0x400 set their bits, so those bits survive the mask.
        if ((stateFlags & 0x200) == 0) {
            player[6] &= 0x7c0000;
        }
        if ((stateFlags & 0x800) != 0) {
            player[6] |= 0x80;
        }
        if ((stateFlags & 0x400) != 0) {
            player[6] |= 0x1000;
        }
        // Dribbling is switched on only when player[50] is zero, a ball holder exists, and this
        // player is that holder. The shot-type states 32 and 140 are among the states that count.
        if (player[50] == 0 && hasBallHolder() && getBallHolder() == player && (state == 90 || state == 29 || state == 12 || state == 32 || state == 140)) {
            setDribbling(player, true);
        }
        player[31] = Trig.nextRandomPositive();
        // Leaving state 32 or 140 ends dribbling and turns collision back on. This runs after the
        // block above, so re-entering 32 or 140 from itself first sets dribbling and then clears
        // it again when the stance is non-zero.
        if ((previousState == 32 || previousState == 140) && PlayerKicking.stanceOf(getBallHolder()[55]) != 0) {
            setDribbling(player, false);
            setCollisionEnabled(true);
        }
        if (stateTable[row + 0] >= 0) {
            int anim = stateTable[row + 0];
            // Moving between animations 33 and 16, in either direction, keeps the running
            // animation. Only player[63] is updated; setPlayerState is not called, and the frame
            // position is not randomised.
            if (anim != 33 && anim != 16 || previousAnim != 33 && previousAnim != 16) {
                if (state == 9 && player[23] == 0) {
                    alignToFacing(player);
                } else {
                    if (state == 91) {
                        int[] holder = getBallHolder();
                        int angleToPlayer = Trig.atanLookup(player[0] - holder[0], player[1] - holder[1]);
                        int angleDiff = Trig.angleDelta(holder[22], angleToPlayer);
                        int facingDiff = holder[22] - player[22] & 0xff;
                        // For state 91 the animation is swapped for 70 or 69 when the holder faces
                        // nearly the same way as this player, within 32 steps either side on the
                        // 256-step circle. This happens only if the player lies within 71 steps of
                        // the holder's facing, or the CPU tracker for this team reports a hit
                        // result of 2.
                        if (angleDiff <= 71 || PlayerPhysics.players[team].cpuControlled && PlayerPhysics.players[team].tracker.getHitResult() == 2) {
                            if (facingDiff < 32) {
                                anim = 70;
                            } else if (facingDiff > 224) {
                                anim = 69;
                            }
                        }
                    }
                    setPlayerState(player, anim);
                    if ((stateTable[row + 1] & 0x80) != 0) {
                        // Flag 0x80 starts the animation at a random frame. This depends on
                        // frameCount returning a positive value, because the modulo would
                        // otherwise divide by zero.
                        player[62] = Trig.nextRandomPositive() % HudRenderer.frameCount(player[63]);
                    }
                }
            } else if ((state != 9 || player[23] != 0) && player[63] != anim) {
                player[63] = anim;
            }
        }
        if (stateTable[row + 2] >= 0) {
            // Scales the table's frame stride by frameRate/12, so the stride counts for a 12 fps
            // base. At 24 fps a stride of 5 becomes 10; at 30 fps it becomes 12, because the cast
            // truncates 12.5.
            player[30] = (int) (stateTable[row + 2] * (GameController.frameRate / 12.0));
        }
        if (stateTable[row + 3] >= 0) {
            player[29] = stateTable[row + 3];
        }
        // The flag actions run in bit order. Flag 4 overwrites the target that flag 2 set from the
        // arguments, and flag 8 then stores the arguments in player[25] and player[26] after flag
        // 4 has already read them.
        if ((stateFlags & 1) != 0) {
            resetState(player);
        }
        if ((stateFlags & 2) != 0) {
            setTargetPos(player, targetX, targetY);
        }
        if ((stateFlags & 4) != 0) {
            setTargetPos(player, player[25], player[26]);
            if (player[9] != 0 && PlayerPhysics.matchState == 2) {
                advanceAlongHeading(player);
            }
        }
        if ((stateFlags & 8) != 0) {
            player[25] = targetX;
            player[26] = targetY;
        }
        if ((stateFlags & 0x10) != 0) {
            PlayerPhysics.activeBall = player;
        }
        if ((stateFlags & 0x20) != 0) {
            // Flag 0x20 is applied here and again after dispatch. The second application means a
            // handler that changes player[63] still ends up with the base duration of the new
            // animation.
            player[30] = HudRenderer.scaledBase(player[63]);
        }
        if (state == 138) {
            stopAndResetAnim(player, previousState, previousAnim);
        } else if (state == 86) {
            randomizeSpin(player, previousState, previousAnim);
        } else if (state == 192) {
            resetAndStop(player, previousState, previousAnim);
        } else if (state == 189) {
            runToEdge(player, previousState, previousAnim);
        } else if (state == 172) {
            tryShootKick(player, previousState, previousAnim);
        } else if (state == 171) {
            randomRotate(player, previousState, previousAnim);
        } else if (state == 153) {
            moveWithRedraw(player, previousState, previousAnim);
        } else if (state == 59) {
            orbitAroundPoint(player, previousState, previousAnim);
        } else if (state == 179) {
            moveAlongDirection(player, previousState, previousAnim);
        } else if (state == 181) {
            fleeFromPoint(player, previousState, previousAnim);
        } else if (state == 29) {
            respawnOnEdge(player, previousState, previousAnim);
        } else if (state == 180) {
            startDefaultMove(player, previousState, previousAnim);
        } else if (state == 160) {
            startDefaultMove(player, previousState, previousAnim);
        } else if (state == 188) {
            spawnAtBase(player, previousState, previousAnim);
        } else if (state == 175) {
            moveTowardsTarget(player, previousState, previousAnim);
        } else if (state == 173) {
            applyGlideSpeed(player, previousState, previousAnim);
        } else if (state == 174) {
            applyDashSpeed(player, previousState, previousAnim);
        } else if (state == 184) {
            findTargetSlot(player, previousState, previousAnim);
        } else if (state == 66) {
            slowDownBlink(player, previousState, previousAnim);
        } else if (state == 163) {
            faceStart(player, previousState, previousAnim);
        } else if (state == 177) {
            doNothing(player, previousState, previousAnim);
        } else if (state == 33) {
            halveVelocity(player, previousState, previousAnim);
        } else if (state == 164) {
            stopAndFaceBall(player, previousState, previousAnim);
        } else if (state == 178) {
            moveTowardsTargetOrBase(player, previousState, previousAnim);
        } else if (state == 165) {
            spinAndRun(player, previousState, previousAnim);
        } else if (state == 169) {
            stopAndCancel(player, previousState, previousAnim);
        } else if (state == 170) {
            stopAndZero(player, previousState, previousAnim);
        } else if (state == 166) {
            resetMotion(player, previousState, previousAnim);
        } else if (state == 167) {
            brake(player, previousState, previousAnim);
        } else if (state == 92) {
            moveTowardTarget2(player, previousState, previousAnim);
        } else if (state == 60) {
            boostSpeed(player, previousState, previousAnim);
        } else if (state == 14) {
            turnRight(player, previousState, previousAnim);
        } else if (state == 16) {
            idleA(player, previousState, previousAnim);
        } else if (state == 185) {
            idleB(player, previousState, previousAnim);
        } else if (state == 186) {
            idleC(player, previousState, previousAnim);
        } else if (state == 146) {
            setupDribble(player, previousState, previousAnim);
        } else if (state == 148) {
            clearTargetStart(player, previousState, previousAnim);
        } else if (state == 145) {
            randomKickTargetA(player, previousState, previousAnim);
        } else if (state == 143) {
            randomKickTargetB(player, previousState, previousAnim);
        } else if (state == 0) {
            resetFacing(player, previousState, previousAnim);
        } else if (state == 2) {
            resetFacing(player, previousState, previousAnim);
        } else if (state == 71) {
            snapToTarget(player, previousState, previousAnim);
        } else if (state == 139) {
            stopMoving(player, previousState, previousAnim);
        } else if (state == 9) {
            // This branch can never be taken, because state 60 is already caught by boostSpeed
            // above. Because of the if/else order, boostSpeed sets its own 0x1040 bits in
            // player[6] instead.
            startDribble(player, previousState, previousAnim);
        } else if (state == 60) {
            player[6] |= 0x40;
        } else if (state == 34) {
            finishSpawn(player, previousState, previousAnim);
        } else if (state == 176) {
            moveTowardsTargetFast(player, previousState, previousAnim);
        } else if (state == 77) {
            runToPoint(player, previousState, previousAnim);
        } else if (state == 28) {
            idleWithWait(player, previousState, previousAnim);
        } else if (state != 77 && state != 78) {
            if (state == 96) {
                moveTowardNear(player, previousState, previousAnim);
            } else if (state == 119) {
                pickRandomTarget(player, previousState, previousAnim);
            } else if (state == 118) {
                int[] nearest = PlayerPhysics.findNearestPlayer(player, team ^ 1, 0);
                if (nearest != null) {
                    // The chosen opponent gets the same random delay, 0 to 63, and is then sent
                    // into state 120. This re-enters applyAction recursively for a different
                    // player.
                    nearest[30] = player[30] = Trig.nextRandomPositive() % 64;
                    applyAction(nearest, 0, 0, 120);
                }
            } else if (state == 91) {
                turnTowardBall(player, previousState, previousAnim);
            } else if (state == 147) {
                holdPosition(player, previousState, previousAnim);
            } else if (state == 93) {
                chooseSpeedByAnim(player, previousState, previousAnim);
            } else if (state == 70) {
                selectStance(player, previousState, previousAnim);
            } else if (state != 90) {
                if (state == 74) {
                    player[6] |= 0x40;
                    setPlayerState(player, 36 + (Trig.nextRandom() & 6));
                } else if (state == 76) {
                    // Bit 0 of player[9] selects a facing of 0 or 192. Odd values face 192, a
                    // quarter turn short of a full circle.
                    player[22] = (player[9] & 1) * 6 * 32;
                    player[21] = player[22];
                } else if (state == 72) {
                    resetState(player);
                    player[6] |= 0x40;
                    if (PlayerPhysics.players[team ^ 1].tracker.type == 0 && PlayerPhysics.players[team ^ 1].tracker.getHitResult() == 3) {
                        // The delay is halved only when the opposing team's tracker is of type 0
                        // and reports a hit result of 3.
                        player[30] >>= 1;
                    }
                } else if (state == 81) {
                    claimSprite(player, previousState, previousAnim);
                } else if (state != 40 && state != 47) {
                    if (state == 10) {
                        prepareToReceive(player, previousState, previousAnim);
                    } else if (state == 183) {
                        chaseBall(player, previousState, previousAnim);
                    } else if (state == 13) {
                        faceDefaultAngle(player, previousState, previousAnim);
                    } else if (state != 102 && state != 103) {
                        if (state == 27) {
                            ensureMinSpeed(player, previousState, previousAnim);
                        } else if (state != 32 && state != 140) {
                            if (state == 22) {
                                clearPace(player, previousState, previousAnim);
                            } else if (state == 38) {
                                steerTowardTarget(player, previousState, previousAnim);
                            } else if (state == 190) {
                                homeAlignTo(player, previousState, previousAnim);
                            } else if (state == 191) {
                                homeTowardLeft(player, previousState, previousAnim);
                            } else if (state >= 39 && state <= 57 || state >= 112 && state <= 113) {
                                updateFacing(player, previousState, previousAnim);
                            } else if (state != 125 && state != 126) {
                                if (state == 82) {
                                    player[23] = 256;
                                } else if (state == 99) {
                                    player[23] = 256;
                                } else if (state == 100) {
                                    int angle = player[22];
                                    // The speed 3584 is divided by the frame rate so that distance
                                    // per second stays the same. At 28 fps this gives 128 per
                                    // frame. sin and cos return 16.16 fixed-point values, and the
                                    // >>16 removes the fraction.
                                    int speed = (int) (3584.0 / GameController.frameRate);
                                    player[3] = Trig.sin(angle) * speed >> 16;
                                    player[4] = Trig.cos(angle) * speed >> 16;
                                    player[23] = 256;
                                    player[63] = 44;
                                } else if (state != 101 && state != 129) {
                                    if (state == 127) {
                                        player[23] = 256;
                                        int[] clamped = PlayerPhysics.clampToCourt(player);
                                        setTargetPos(player, clamped[0], clamped[1]);
                                    } else if (state == 80) {
                                        runToCentre(player, previousState, previousAnim);
                                    } else if (state == 23) {
                                        beginDribbling(player, previousState, previousAnim);
                                    } else if (state == 12) {
                                        if (player[9] == 0) {
                                            setPlayerState(player, 56);
                                        }
                                        player[27] = 0;
                                    } else if (state == 161) {
                                        moveToOrigin(player, previousState, previousAnim);
                                    } else if (state == 182) {
                                        goToBench(player, previousState, previousAnim);
                                    } else if (state == 75) {
                                        holdStance(player, previousState, previousAnim);
                                    } else if (state == 85 && PlayerPhysics.canStartHandoff()) {
                                        startHandoff(player, previousState, previousAnim);
                                    } else if (state == 30) {
                                        if (PlayerPhysics.difficulty == 0) {
                                            launchWithRandomAngle(player, previousState, previousAnim);
                                        }
                                    } else if (state == 19) {
                                        settleAfterAction(player, previousState, previousAnim);
                                    }
                                } else {
                                    player[23] = 256;
                                    setPlayerState(player, 16);
                                }
                            } else {
                                player[5] = PlayerPhysics.targetSpeed;
                                player[22] = player[21] = player[35];
                            }
                        } else {
                            finishShot(player, previousState, previousAnim);
                        }
                    } else {
                        setFlagsForControl(player);
                        setStationary(player);
                        player[17] |= 0x40;
                    }
                } else {
                    endPlay(player, previousState, previousAnim);
                }
            }
        } else {
            // face the centre of the end line given by the player's direction
            int goalAngle = Trig.atanLookup(12311 - player[0], (player[14] == 128 ? 0 : 32015) - player[1]);
            player[21] = goalAngle;
            player[22] = goalAngle;
        }
        // Flag 0x20 resets the duration and flag 0x40 then adds one more base, so with both flags
        // set the final duration is two bases.
        if ((stateFlags & 0x20) != 0) {
            player[30] = HudRenderer.scaledBase(player[63]);
        }
        if ((stateFlags & 0x40) != 0) {
            player[30] += HudRenderer.scaledBase(player[63]);
        }
    }

    public static final void holdStance(int[] player, int previousState, int previousAnim) {}

    public static final void boostSpeed(int[] player, int previousState, int previousAnim) {
        int speed = (int) (1792.0 / GameController.frameRate);
        player[6] |= 0x1040;
        player[21] = player[35];
        player[3] = Trig.sin(player[35]) * speed >> 16;
        player[4] = Trig.cos(player[35]) * speed >> 16;
    }

    public static final void stopMoving(int[] player, int previousState, int previousAnim) {
        PlayerPhysics.players[player[12]].chasing = false;
        PlayerPhysics.players[player[12]].pressing = false;
        player[3] = 0;
        player[4] = 0;
        player[6] |= 0x40;
    }

    public static final void selectStance(int[] player, int previousState, int previousAnim) {
        if (ball[2] >= 384) {
            setPlayerState(player, 1);
        } else {
            setPlayerState(player, 2);
        }
        controlledPlayer = player;
    }

    public static final void snapToTarget(int[] player, int previousState, int previousAnim) {
        player[21] = player[22] = player[35];
        alignToFacing(player);
    }

    public static final void moveTowardTarget2(int[] player, int previousState, int previousAnim) {
        player[22] = player[14];
        // The frame count is forced to at least 1, so the division below never divides by zero.
        // The velocity covers the distance to the aim point in exactly one animation's length.
        int frames = Trig.max(HudRenderer.frameLength(player[63]), 1);
        // The aim point sits 384 units back from targetPos along the facing, so the player stops
        // short of the target.
        int aimX = targetPos[0] - (Trig.sin(player[22]) * 384 >> 16);
        int aimY = targetPos[1] - (Trig.cos(player[22]) * 384 >> 16);
        player[3] = (aimX - player[0]) / frames;
        player[4] = (aimY - player[1]) / frames;
        player[6] |= 0x1000;
    }

    public static final void moveTowardNear(int[] player, int previousState, int previousAnim) {
        nearApproachPending = false;
        player[22] = player[14];
        int frames = Trig.max(HudRenderer.frameLength(player[63]), 1);
        int aimX = targetPos[0] - (Trig.sin(player[22]) * 128 >> 16);
        int aimY = targetPos[1] - (Trig.cos(player[22]) * 128 >> 16);
        player[3] = (aimX - player[0]) / frames;
        player[4] = (aimY - player[1]) / frames;
        player[6] |= 0x1000;
        // After moving in, the player turns to face the opposite way. For example, a direction of
        // 64 gives a facing of 192, and 200 wraps to 72.
        player[21] = player[22] = player[14] + 128 & 0xff;
    }

    public static final void runToPoint(int[] player, int previousState, int previousAnim) {
        player[22] = player[14];
        moveTowardTarget(player, 307, 51);
    }

    public static final void slowDownBlink(int[] player, int previousState, int previousAnim) {
        resetState(player);
        // The per-frame value is a fixed 512 per second. Integer division at 60 fps gives 8.
        player[5] = 512 / GameController.frameRate;
    }

    public static final void resetMotion(int[] player, int previousState, int previousAnim) {
        resetState(player);
    }

    public static final void brake(int[] player, int previousState, int previousAnim) {
        resetState(player);
        player[5] = 512 / GameController.frameRate;
    }

    public static final void faceStart(int[] player, int previousState, int previousAnim) {
        resetState(player);
        player[22] = player[35];
    }

    public static final void runToCentre(int[] player, int previousState, int previousAnim) {
        moveTowardTarget(player, 512, 0);
    }

    public static final void chooseSpeedByAnim(int[] player, int previousState, int previousAnim) {
        player[58] = Trig.min(player[36] << 8, PlayerPhysics.speedCap);
        player[59] = PlayerPhysics.spawnDelay;
        player[57] = ball[10] >> 1;
        player[60] = 1;
        switch (player[55]) {
            default:
                player[30] = PlayerPhysics.animDefault;
                break;
            case 1:
            case 5:
                player[30] = PlayerPhysics.animFast;
                break;
            case 2:
            case 4:
            case 14:
                player[30] = PlayerPhysics.animMid;
                break;
            case 3:
                player[30] = PlayerPhysics.animSlow;
                break;
        }
    }

    public static final void holdPosition(int[] player, int previousState, int previousAnim) {}

    public static final void runToEdge(int[] player, int previousState, int previousAnim) {
        moveTowardTarget(player, 0, 486);
    }

    public static final void resetAndStop(int[] player, int previousState, int previousAnim) {
        resetState(player);
    }

    public static final void tryShootKick(int[] player, int previousState, int previousAnim) {
        if (canReceiveBall(player)) {
            int speed = player[49];
            // The loop runs once per frame between the animation's scaled base and the y-offset,
            // and each step multiplies the speed by 267/256, about 4.3%. Ten frames raise 1000 to
            // about 1521. Both grass styles use the same factor.
            int frames = HudRenderer.scaledBase(player[63]) - HudRenderer.scaledOffsetY(player[63]);
            int factor;
            if (HudRenderer.grassStyle == 0) {
                factor = 267;
            } else {
                factor = 267;
            }
            for (int frame = 0; frame < frames; frame++) {
                speed = speed * factor >> 8;
            }
            projectAhead(player);
            setVelocityFromAngle(player[22], speed);
        }
    }

    public static final void stopAndZero(int[] player, int previousState, int previousAnim) {
        player[3] = 0;
        player[4] = 0;
        player[5] = 256 / GameController.frameRate;
        stopPending = false;
    }

    public static final void randomRotate(int[] player, int previousState, int previousAnim) {
        player[58] = Trig.nextRandomPositive() % 1280;
    }

    public static final void stopAndCancel(int[] player, int previousState, int previousAnim) {
        player[3] = 0;
        player[4] = 0;
        player[5] = 512 / GameController.frameRate;
        cancelPending = false;
    }

    public static final void spinAndRun(int[] player, int previousState, int previousAnim) {
        player[3] = 0;
        player[4] = 0;
        player[5] = 512 / GameController.frameRate;
        player[21] = player[22] = player[35];
        moveTowardTarget(player, 0, 512);
        player[6] |= 1;
    }

    public static final void stopAndFaceBall(int[] player, int previousState, int previousAnim) {
        player[3] = 0;
        player[4] = 0;
        player[5] = 512 / GameController.frameRate;
        player[22] = player[35];
    }

    public static final void turnTowardBall(int[] player, int previousState, int previousAnim) {
        int team = player[12];
        int[] holder;
        interceptTarget = holder = getBallHolder();
        // Clears bits 24 and 25 and bit 0x400 of player[6], then sets 0x1000.
        player[6] &= 0xfcffffff;
        player[6] &= ~0x400;
        player[6] |= 0x1000;
        if (getTeamFlag(team) == 0) {
            PlayerPhysics.players[team].assignedSlot = computeSlot(player[46], team);
        }
        HudRenderer.resetAnimation(player);
        int leadX;
        int leadY;
        if (isBallCarried(ball) && holder != null) {
            leadX = holder[3];
            leadY = holder[4];
        } else {
            leadX = ball[3];
            leadY = ball[4];
        }
        // aim where the ball will be 14 frames ahead
        int heading = Trig.atanLookup(ball[0] + leadX * 14 - player[0], ball[1] + leadY * 14 - player[1]);
        player[3] = Trig.sin(heading) * PlayerPhysics.interceptSpeed >> 16;
        player[4] = Trig.cos(heading) * PlayerPhysics.interceptSpeed >> 16;
        player[22] = heading;
    }

    public static final void pickRandomTarget(int[] player, int previousState, int previousAnim) {
        if ((Trig.nextRandom() & 0x3f) > 16) {
            player[6] |= 0x10;
        }
        int savedX = targetPos[0];
        int savedY = targetPos[1];
        int savedPassType = passType;
        int[] point = new int[2];
        point[0] = savedX;
        point[1] = savedY;
        int distance = Trig.distance(player, point);
        // The frame count is travel time plus half a second, plus the scaled base of animation 17.
        // travelSpeed must not return zero here.
        int frames = distance / travelSpeed(distance, 0) + GameController.frameRate / 2 + HudRenderer.scaledBase(17);
        // resolveApproach writes into targetPos and passType. The original values are saved above
        // and restored afterwards, so the only lasting result is the new target in player[15] and
        // player[16].
        resolveApproach(point, player, frames, 16);
        player[15] = targetPos[0];
        player[16] = targetPos[1];
        passType = savedPassType;
        targetPos[0] = savedX;
        targetPos[1] = savedY;
        player[23] = Trig.max(player[23], 256);
        player[17] = 609;
        player[20] = frames;
        Object released = null;
    }

    public static final void setupDribble(int[] player, int previousState, int previousAnim) {
        player[60] = 0;
        // Packs the current position into one int, with y in the high 16 bits and x in the low 16
        // bits. Both coordinates must fit in 16 bits.
        player[57] = (player[1] & 0xffff) << 16 | player[0] & 0xffff;
        int heading = 64;
        // Heads toward 192 when the ball is on the low-x side of 12311, and toward 64 otherwise.
        // The target is 2048 units along that heading.
        if (ball[0] < 12311) {
            heading = 192;
        }
        player[58] = heading;
        player[15] = player[0] + (Trig.sin(heading) * 2048 >> 16);
        player[16] = player[1] + (Trig.cos(heading) * 2048 >> 16);
        // The wait is one to four seconds. At 30 fps it falls between 30 and 119 frames.
        player[59] = GameController.frameRate + Trig.nextRandomPositive() % (GameController.frameRate * 3);
    }

    public static final void clearTargetStart(int[] player, int previousState, int previousAnim) {
        player[60] = 0;
        player[57] = (player[1] & 0xffff) << 16 | player[0] & 0xffff;
    }

    public static final void randomKickTargetA(int[] player, int previousState, int previousAnim) {
        // A draw of 51 to 99 picks 3, and a draw of 0 to 50 picks 2, so the odds are 49% against
        // 51%.
        player[60] = Trig.nextRandomPositive() % 100 > 50 ? 3 : 2;
    }

    public static final void randomKickTargetB(int[] player, int previousState, int previousAnim) {
        player[60] = Trig.nextRandomPositive() % 100 > 50 ? 0 : 1;
    }

    public static final void stopAndResetAnim(int[] player, int previousState, int previousAnim) {
        resetState(player);
        player[56] = 0;
    }

    public static final void claimSprite(int[] player, int previousState, int previousAnim) {
        activeSprite = player;
        lastClaimedPlayer = player;
        player[6] |= 0x40000;
        int sprite = player[11];
        BallController.target[0 + sprite] &= ~0x1c0;
        // Bits 6 to 8 of the sprite's entry receive a random value from 1 to 4. The other bits are
        // kept.
        BallController.target[0 + sprite] |= Trig.nextRandomPositive() % 4 + 1 << 6;
        // the top byte counts how often the sprite was claimed
        int count = (BallController.target[20 + sprite] & ~0xffffff) >> 24;
        count++;
        BallController.target[20 + sprite] &= 0xffffff;
        BallController.target[20 + sprite] |= count << 24;
        PlayerPhysics.logEvent(player[12], player[11], PlayerPhysics.logSide, 3);
    }

    public static final void resetFacing(int[] player, int previousState, int previousAnim) {
        resetState(player);
        player[21] = player[22] = player[35];
        player[27] = 0;
    }

    public static final void endPlay(int[] player, int previousState, int previousAnim) {
        clearVelocity(ball);
        projectAhead(player);
        setCollisionEnabled(false);
        setDribbling(player, true);
    }

    public static final void startDribble(int[] player, int previousState, int previousAnim) {
        Logger.log("SW: set state dribble " + player[9]);
        // The team's tracker is finished only if it is active and this team is not the serving
        // side.
        if (PlayerPhysics.players[player[12]].tracker.isActive() && PlayerPhysics.servingSide != player[12]) {
            PlayerPhysics.players[player[12]].tracker.finish();
        }
        if (PlayerPhysics.matchState == 9) {
            Logger.log("SW: dribbling when should be idle.");
        }
        player[6] |= 1;
        player[56] = 0;
        setCollisionEnabled(true);
        controlledPlayer = player;
        dribbleStartValue = player[23];
        if (getTeamFlag(player[12]) == 2) {
            PlayerPhysics.players[player[12]].setTarget(player);
        }
        // When a shot state hands over into dribbling with animation 16 still running, playback
        // resumes five strides into that animation.
        if ((previousState == 32 || previousState == 140) && player[63] == 16) {
            player[62] = 5 * HudRenderer.scaledStride(16);
        }
    }

    public static final void chaseBall(int[] player, int previousState, int previousAnim) {
        player[6] |= 0x1041;
        player[17] = 0;
        // Arrival is forced to at least 10 frames, which keeps the chase velocity bounded when the
        // ball is about to arrive.
        int frames = Trig.max(PassTiming.framesUntilArrival(0), 10);
        int heading = Trig.atanLookup(targetPos[0] - player[0], targetPos[1] - player[1]);
        player[22] = heading;
        player[18] = targetPos[0];
        player[19] = targetPos[1];
        int aimX = targetPos[0] - (Trig.sin(heading) * 256 >> 16);
        int aimY = targetPos[1] - (Trig.cos(heading) * 256 >> 16);
        player[3] = (aimX - player[0]) / frames;
        player[4] = (aimY - player[1]) / frames;
    }

    public static final void prepareToReceive(int[] player, int previousState, int previousAnim) {
        player[6] |= 1;
        setFlagsForReceive(player);
        setStationary(player);
        player[17] |= 0x40;
        player[15] = player[18] = targetPos[0];
        player[16] = player[19] = targetPos[1];
        // For a high pass toward the opponents' goal, the receive point is pulled back 640 units
        // against the player's direction. When the height is exactly 486, it is pulled back only
        // 320.
        if (PlayerPhysics.isTowardGoal(targetPos, getGoalFor(player[12] ^ 1)) && targetPos[2] > 0) {
            int backAngle = player[14] + 128 & 0xff;
            int offset = 640;
            if (targetPos[2] == 486) {
                offset >>= 1;
            }
            player[15] += Trig.sin(backAngle) * offset >> 16;
            player[16] += Trig.cos(backAngle) * offset >> 16;
        }
        if (passType == 1 || passType == 4 || passType == 3) {
            // Only pass types 1 and 3 with height, and only when the pass is receivable, make the
            // player run to the spot within at least 6 frames. Otherwise, including type 4, the
            // player waits for the arrival time with flags 0x220.
            if (passType != 1 && passType != 3 || targetPos[2] <= 0 || !PassTiming.isReceivable()) {
                player[17] |= 0x220;
                player[20] = PassTiming.framesUntilArrival(0);
            } else {
                player[17] = 0;
                player[6] |= 0x1000;
                int frames = Trig.max(PassTiming.framesUntilArrival(0), 6);
                player[3] = (player[15] - player[0]) / frames;
                player[4] = (player[16] - player[1]) / frames;
            }
        }
        // A player already within 16384 of the target arrives at once. This can override the
        // motion set above.
        if (isNearTarget(player, 16384)) {
            arriveAtTarget(player);
        }
    }

    public static final void faceDefaultAngle(int[] player, int previousState, int previousAnim) {
        player[22] = player[21] = player[35];
    }

    public static final void turnRight(int[] player, int previousState, int previousAnim) {
        int speed = (int) (1024.0 / GameController.frameRate);
        player[6] |= 0x1040;
        player[21] = player[35];
        // Moves a quarter turn, 64 steps, to the side of player[35], while the facing remains at
        // player[35].
        player[3] = Trig.sin(player[35] + 64) * speed >> 16;
        player[4] = Trig.cos(player[35] + 64) * speed >> 16;
    }

    public static final void idleA(int[] player, int previousState, int previousAnim) {}

    public static final void idleB(int[] player, int previousState, int previousAnim) {}

    public static final void idleC(int[] player, int previousState, int previousAnim) {}

    public static final void clearPace(int[] player, int previousState, int previousAnim) {
        player[60] = 0;
    }

    public static final void beginDribbling(int[] player, int previousState, int previousAnim) {
        setDribbling(player, true);
    }

    public static final void ensureMinSpeed(int[] player, int previousState, int previousAnim) {
        player[23] = Trig.max(player[23], 256);
    }

    public static final void idleWithWait(int[] player, int previousState, int previousAnim) {
        getBallHolder();
        moveTowardTarget(player, 384, 0);
    }
}
