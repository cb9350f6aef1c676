package unnamed;

public class ActorMotion {

    public static int[][][] playerStates;
    public static int[] ballState;
    public static short[][] actorLinks;
    public static int ballCounterF;
    public static int ballCounterG;
    public static int counterH;
    public static int[] bufferW;
    private static int behaviourFlags;
    public static int[] scoreBuffer = new int[9];

    /**
     * The caller's previous state is saved on MatchController before anything else. Flag bit 32
     * adds bit 8 to ballState[6], and flag bit 1 picks action 190 over 191.
     */
    public static final void init(int[] actor, int[] buffer, int flags, int previous) {
        MatchController.prevState = previous;
        bufferW = buffer;
        behaviourFlags = flags;

        if ((flags & 32) != 0) {
            ballState[6] |= 8;
        }

        if ((flags & 1) == 0) {
            applyAction(actor, 0, 0, 191);
        } else {
            applyAction(actor, 0, 0, 190);
        }

        actor[30] = HudRenderer.scaledBase(actor[63]);
    }

    /**
     * Only actors whose team flag is 2 cause the active player to be released.
     */
    public static final void finishTurn(int[] actor) {
        applyAction(actor, 0, 0, 38);
        if (getTeamFlag(actor[12]) == 2) {
            MatchController.players[actor[12]].release(null);
        }

        actor[30] = HudRenderer.scaledBase(actor[63]);
    }

    // The result holds the chosen action above the two low bits, which carry the aim zone.
    public static int chooseAction(int[] actor, int team, int kind) {
        int result = 0;
        ballCounterF = kind;
        // Only pickAttack reads aimOverride, so every other kind clears it here before choosing.
        if (kind != 3) {
            MatchController.aimOverride = false;
        }

        switch (kind) {
            case 0:
                result = pickEvade(actor, team);
                break;
            case 1:
                result = pickSnipe(actor, team);
                break;
            case 2:
                result = pickFlank(actor, team);
                break;
            case 3:
                result = pickAttack(actor, team);
                break;
            case 4:
                result = pickRetreat(actor, team);
                break;
            case 5:
                result = pickHold(actor, team);
                break;
            case 6:
                result = pickWait(actor, team);
                break;
            default:
                break;
        }

        // counterH and ballCounterG receive the action only; the two zone bits are dropped. The
        // choosers that return early set counterH themselves, and this line then writes the same
        // value again.
        counterH = result >> 2;
        ballCounterG = result >> 2;
        return result;
    }

    public static int pickAttack(int[] actor, int team) {
        if (MatchController.playPhase == 8) {
            MatchController.cueId = 10;
        } else {
            MatchController.cueId = 8;
        }

        // Zone 0, 1 or 2 is the third of the goal mouth the target x falls in, measured from the
        // goal's left post at 12311 - goalWidth/2; the abs and the clamp to 2 fold points outside
        // the mouth onto the edge zones. Example: goalWidth 3000 puts the left post at 10811,
        // thirds are 1000 wide, and a target x of 12500 gives 1689 / 1000 = zone 1.
        int zone = Trig.min(Trig.abs((MatchController.targetPoint[0] - (12311 - MatchController.goalWidth / 2)) / (MatchController.goalWidth / 3)), 2);
        int shotType = MatchController.players[team].activeObject.getShotType();
        if (getTeamFlag(team) == 0) {
            shotType = 1;
            if (Trig.abs(Trig.nextRandom() & 31) > 4) {
                shotType = 2;
            }

            zone = Trig.nextRandomPositive() % 3;
        }

        int dx = Trig.abs(actor[0] - 12311);
        MatchController.cueId = 0;
        int dy;
        // Distance is measured to the goal line at y = 0 when actor[14] is set, and to the line at
        // y = 32015 otherwise. Game mode 3, and mode 1 at difficulty 4, always use the 32015 end.
        // The other choosers repeat this test, so a change here must be made in all of them.
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
        } else {
            dy = 32015 - actor[1];
        }

        // Both squares are taken before the shift, so dx or dy above about 46340 would overflow
        // int. The >> 16 with the later << 8 makes distance << 8 roughly the true distance.
        // Example: dx 3000 and dy 4000 give 25000000 >> 16 = 381, isqrt 19, and 19 << 8 = 4864
        // against a true 5000.
        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        int tactic = MatchController.players[team].activeObject.getTactic();
        // A team with flag 0 has a random shot type of 2 about 27 out of 32 times; a shot type of
        // 2 then forces tactic 1, so such teams never take the fixed early returns above.
        if (getTeamFlag(team) == 0 && shotType == 2) {
            tactic = 1;
        }

        // Tactic 0 always returns a fixed code, and tactic 3 does so only beyond a distance of
        // 3474. These codes are already packed, so they skip the success counters and leave
        // counterH as it was. 73 is action 18 in zone 1.
        if (tactic == 0) {
            switch (Trig.nextRandomPositive() % 2) {
                case 0:
                    return 73;
                case 1:
                    return 48;
                default:
                    break;
            }
        } else if (tactic == 3 && distance << 8 > 3474) {
            switch (Trig.nextRandomPositive() % 2) {
                case 0:
                    return 77;
                case 1:
                    return 28;
                default:
                    break;
            }
        }

        boolean success;
        int action;
        if (shotType == 2) {
            success = true;
            int roll = Trig.nextRandomPositive() % 100;
            // In match state 8 the roll of 0..99 gives a strong shot 15% of the time, and 56% of
            // the time in any other state.
            boolean strong = MatchController.matchState == 8 ? roll >= 85 : roll <= 55;
            if (MatchController.gameMode == 5 && !MatchController.isActive()) {
                strong = true;
            }

            if (MatchController.gameMode == 2 && Assets.tutorialStep == 5) {
                strong = true;
                Assets.tutorialFlags[12] = true;
            }

            // When the aim was overridden, the action depends on whether the alternate target
            // falls in a different third than the main one, not on target height or strength.
            if (MatchController.aimOverride) {
                boolean zoneChanged = true;
                int altZone = Trig.min(Trig.abs((MatchController.altTargetPoint[0] - (12311 - MatchController.goalWidth / 2)) / (MatchController.goalWidth / 3)), 2);
                if (zone == altZone) {
                    zoneChanged = false;
                }

                switch (zone) {
                    case 0:
                    case 2:
                        if (zoneChanged) {
                            if (altZone == 1) {
                                action = 17;
                                break;
                            }
                            action = 9;
                            break;
                        }
                        action = 1;
                        break;
                    case 1:
                        if (zoneChanged) {
                            action = 8;
                            break;
                        }
                        action = 1;
                        break;
                    default:
                        action = 1;
                        break;
                }
            } else if (zone == 1) {
                // targetPoint[2] above 312 picks the high set of actions.
                if (MatchController.targetPoint[2] > 312) {
                    if (strong) {
                        action = 11;
                    } else {
                        switch (Trig.nextRandomPositive() % 3) {
                            case 0:
                                action = 4;
                                break;
                            case 1:
                                action = 5;
                                break;
                            default:
                                action = 2;
                                break;
                        }
                    }
                } else if (strong) {
                    action = 11;
                } else {
                    action = 4;
                }
            } else if (MatchController.targetPoint[2] > 312) {
                if (strong) {
                    action = 9;
                } else if (Trig.nextRandomPositive() % 2 == 0) {
                    action = 1;
                } else {
                    action = 3;
                }
            } else if (strong) {
                action = 8;
            } else if (Trig.nextRandomPositive() % 2 == 0) {
                action = 7;
            } else {
                action = 6;
            }
        } else {
            success = false;
            int rating = MatchController.players[team].activeObject.getRating();
            if (zone == 1) {
                action = 18;
            } else if (rating < 25) {
                action = 13;
            } else {
                action = 12;
            }
        }

        // Index 67 of a player's state counts successful attempts and 68 failed ones; success here
        // just means shot type 2.
        if (success) {
            playerStates[team][actor[9]][67]++;
        } else {
            playerStates[team][actor[9]][68]++;
        }

        // This is the packed result: the action sits above the two zone bits, so action must stay
        // below 2^29 to fit.
        return action << 2 | zone;
    }

    public static int pickEvade(int[] actor, int team) {
        int action = 0;
        // The opponent is always entry 0 of the other team, found by team ^ 1.
        int[] opponent = playerStates[team ^ 1][0];
        int dx = Trig.abs(actor[0] - 12311);
        MatchController.cueId = 0;
        int dy;
        int cornerAngle0;
        int cornerAngle2;
        boolean behind;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
            // On this end the y sign is flipped, so the two corner angles swap names. Corner 0 and
            // 2 therefore mean the same sides as seen from the attacker, whichever end the actor
            // faces. The 64 insets each aim point from its post.
            cornerAngle2 = Trig.atanLookup(12311 - MatchController.goalWidth / 2 + 64 - actor[0], -actor[1]);
            cornerAngle0 = Trig.atanLookup(12311 + MatchController.goalWidth / 2 - 64 - actor[0], -actor[1]);
            behind = actor[1] < opponent[1];
        } else {
            dy = 32015 - actor[1];
            cornerAngle0 = Trig.atanLookup(12311 - MatchController.goalWidth / 2 + 64 - actor[0], dy);
            cornerAngle2 = Trig.atanLookup(12311 + MatchController.goalWidth / 2 - 64 - actor[0], dy);
            behind = actor[1] > opponent[1];
        }

        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        if (distance << 8 >= 4633) {
            MatchController.cueId = 9;
        }

        int range = (distance << 8) - 2048;
        int skillSpan = actor[39] * 2560 / 100;
        int minChance;
        int maxChance;
        int chanceSpan;
        if (getTeamFlag(team) == 0) {
            minChance = 20 * MatchController.homeSkill / 100;
            maxChance = 70 * MatchController.homeSkill / 100;
            chanceSpan = maxChance - minChance;
        } else {
            minChance = 20 * MatchController.awaySkill / 100;
            maxChance = 70 * MatchController.awaySkill / 100;
            chanceSpan = maxChance - minChance;
        }

        // Shot chance starts at minChance and grows with distance past 2048, up to maxChance. A
        // higher actor[39] widens the divisor, which slows that growth. Example: homeSkill 100
        // gives a range of 20..70; distance 7168 with actor[39] = 50 gives 20 + 5120*50/(50+1280)
        // = 212, which clamps to 70.
        int chance = Trig.min(Trig.max(minChance + range * chanceSpan / (chanceSpan + skillSpan), minChance), maxChance);
        // Angles covered by the opponent, as seen from the actor
        int blockLeft = Trig.atanLookup(opponent[0] - 768 - actor[0], opponent[1] - actor[1]);
        int blockRight = Trig.atanLookup(opponent[0] + 768 - actor[0], opponent[1] - actor[1]);
        boolean open0 = !Trig.inWrappedRange(cornerAngle0, blockLeft, blockRight);
        boolean open2 = !Trig.inWrappedRange(cornerAngle2, blockLeft, blockRight);
        int tactic = MatchController.players[team].activeObject.getTactic();
        if (tactic == 0) {
            switch (Trig.nextRandomPositive() % 2) {
                case 0:
                    return 73;
                case 1:
                    return 48;
                default:
                    break;
            }
        } else if (tactic == 3 && distance << 8 > 3474) {
            switch (Trig.nextRandomPositive() % 2) {
                case 0:
                    return 77;
                case 1:
                    return 28;
                default:
                    break;
            }
        }

        // An actor already past the opponent always returns action 14 in zone 1 and counts as a
        // success.
        if (behind) {
            counterH = 14;
            playerStates[team][actor[9]][67]++;
            return 57;
        }

        // Beyond distance 10240, the result is action 19 in zone 1, counted as a failure. In
        // tutorial mode 2 this applies only at step 6.
        if (distance << 8 > 10240 && (MatchController.gameMode != 2 || Assets.tutorialStep == 6)) {
            counterH = 19;
            playerStates[team][actor[9]][68]++;
            return counterH << 2 | 1;
        }

        if (MatchController.gameMode == 2 && MatchController.scriptedMove) {
            counterH = 9;
            return 37;
        }

        int corner;
        // sideBias picks the corner, reversed for each end so that the same bias aims at the same
        // side of the goal.
        if (actor[14] == 0) {
            corner = MatchController.players[team].activeObject.sideBias < 50 ? 0 : 2;
        } else {
            corner = MatchController.players[team].activeObject.sideBias > 50 ? 0 : 2;
        }

        boolean success = true;
        // power is set when a roll of 0..99 beats the chance, so a higher chance makes power
        // rarer.
        boolean power = Trig.nextRandomPositive() % 100 > chance;
        if (MatchController.gameMode == 2 && Assets.tutorialStep != 6) {
            power = true;
        }

        // A blocked corner keeps its corner bits, and only the action is weakened.
        if (corner == 0 && !open0 || corner == 2 && !open2) {
            if (opponent[36] < 8) {
                action = power ? 9 : 4;
                MatchController.cueId = 1;
            } else if (power) {
                MatchController.cueId = 1;
                action = 9;
            } else {
                switch (Trig.nextRandomPositive() % 4) {
                    case 0:
                        action = 1;
                        break;
                    case 1:
                        action = 2;
                        break;
                    case 2:
                        action = 3;
                        break;
                    case 3:
                        action = 6;
                        break;
                    default:
                        break;
                }
            }
        } else if (power) {
            switch (Trig.nextRandomPositive() % 3) {
                case 0:
                    MatchController.cueId = 2;
                    action = 8;
                    break;
                case 1:
                    MatchController.cueId = 1;
                    action = 9;
                    break;
                case 2:
                    MatchController.cueId = 1;
                    action = 11;
                    break;
                default:
                    break;
            }
        } else {
            switch (Trig.nextRandomPositive() % 6) {
                case 0:
                    action = 3;
                    break;
                case 1:
                    action = 1;
                    break;
                case 2:
                    action = 6;
                    break;
                case 3:
                    action = 7;
                    break;
                case 4:
                    action = 2;
                    break;
                case 5:
                    action = 5;
                    break;
                default:
                    break;
            }
        }

        if (success) {
            playerStates[team][actor[9]][67]++;
        } else {
            playerStates[team][actor[9]][68]++;
        }

        return action << 2 | corner;
    }

    public static int pickFlank(int[] actor, int team) {
        MatchController.cueId = 7;
        int action = 0;
        int corner = 0;
        int[] opponent = playerStates[team ^ 1][0];
        int dx = Trig.abs(actor[0] - 12311);
        int dy;
        int cornerAngle0;
        int centerAngle;
        int cornerAngle2;
        boolean behind;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
            cornerAngle2 = Trig.atanLookup(12311 - MatchController.goalWidth / 2 + 64 - actor[0], -actor[1]);
            centerAngle = Trig.atanLookup(12311 - actor[0], -actor[1]);
            cornerAngle0 = Trig.atanLookup(12311 + MatchController.goalWidth / 2 - 64 - actor[0], -actor[1]);
            behind = actor[1] < opponent[1];
        } else {
            dy = 32015 - actor[1];
            cornerAngle0 = Trig.atanLookup(12311 - MatchController.goalWidth / 2 + 64 - actor[0], dy);
            centerAngle = Trig.atanLookup(12311 - actor[0], dy);
            cornerAngle2 = Trig.atanLookup(12311 + MatchController.goalWidth / 2 - 64 - actor[0], dy);
            behind = actor[1] > opponent[1];
        }

        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        // Close range is a box of 5760 on either side of the goal centre and 4608 deep.
        boolean closeRange = dx <= 5760 && dy <= 4608;
        int chance = Trig.min(Trig.max(20 + ((distance << 8) - 2048) * 50 / (14592 + actor[39] * 2560 / 100), 20), 70);
        int blockLeft = Trig.atanLookup(opponent[0] - 768 - actor[0], opponent[1] - actor[1]);
        int blockRight = Trig.atanLookup(opponent[0] + 768 - actor[0], opponent[1] - actor[1]);
        // The blocking bounds are sorted so the wrapped range test sees them low to high.
        if (blockLeft > blockRight) {
            int swap = blockLeft;
            blockLeft = blockRight;
            blockRight = swap;
        }

        boolean open0 = !Trig.inWrappedRange(cornerAngle0, blockLeft, blockRight);
        boolean open2 = !Trig.inWrappedRange(cornerAngle2, blockLeft, blockRight);
        boolean openCenter = !Trig.inWrappedRange(centerAngle, blockLeft, blockRight);
        // A blocked view or being level with the opponent takes this branch; an actor already
        // behind the opponent skips straight to action 14.
        if (!behind && (!open0 || !openCenter || !open2)) {
            if (MatchController.gameMode == 2 && MatchController.scriptedMove) {
                counterH = 9;
                return 37;
            }

            // When both corners are open, a coin flip closes corner 0, so corner 2 is sometimes
            // chosen.
            if (open0 && open2 && Trig.nextRandomPositive() % 100 < 50) {
                open0 = false;
            }

            boolean success = Trig.nextRandomPositive() % 100 < actor[54];
            // Raising the chance by 20 here makes power rarer, and power also requires close
            // range.
            chance += 20;
            boolean power = Trig.nextRandomPositive() % 100 > chance && closeRange;
            if (MatchController.gameMode == 2 && Assets.tutorialStep == 4) {
                power = true;
            }

            if (openCenter) {
                if (opponent[36] < 4) {
                    action = 17;
                } else if (success) {
                    action = power ? 8 : 7;
                } else {
                    action = 13;
                }

                corner = 1;
            } else if (!open0 && !open2) {
                if (success) {
                    action = 4;
                } else {
                    action = 13;
                }
            } else {
                corner = open0 ? 0 : 2;
                if (success && opponent[36] < 10) {
                    action = 8;
                } else if (success) {
                    if (power) {
                        switch (Trig.nextRandomPositive() % 2) {
                            case 0:
                                action = 8;
                                break;
                            case 1:
                                action = 16;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (Trig.nextRandomPositive() % 3) {
                            case 0:
                                action = 7;
                                break;
                            case 1:
                                action = 6;
                                break;
                            case 2:
                                action = 13;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (Trig.nextRandomPositive() % 2) {
                        case 0:
                            action = 13;
                            break;
                        case 1:
                            action = 12;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (success) {
                playerStates[team][actor[9]][67]++;
            } else {
                playerStates[team][actor[9]][68]++;
            }

            return action << 2 | corner;
        }

        counterH = 14;
        playerStates[team][actor[9]][67]++;
        return 57;
    }

    public static int pickRetreat(int[] actor, int team) {
        MatchController.cueId = 0;
        int action = 0;
        int corner = 0;
        int[] opponent = playerStates[team ^ 1][0];
        int dx = Trig.abs(actor[0] - 12311);
        // The attempt counters at index 77 and link 18 go up before any early return, so even a
        // return of 57 is counted.
        playerStates[team][actor[9]][77]++;
        actorLinks[team][18]++;
        int dy;
        boolean behind;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
            behind = actor[1] < opponent[1];
        } else {
            dy = 32015 - actor[1];
            behind = actor[1] > opponent[1];
        }

        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        boolean closeRange = dx <= 5760 && dy <= 4608;
        int chance = Trig.min(Trig.max(20 + ((distance << 8) - 2048) * 50 / (14592 + actor[39] * 2560 / 100), 20), 70);
        if (behind) {
            counterH = 14;
            return 57;
        }

        if (MatchController.gameMode == 2 && MatchController.scriptedMove) {
            counterH = 9;
            return 37;
        }

        // Success needs close range and a roll under actor[40].
        boolean success = closeRange && Trig.nextRandomPositive() % 100 < actor[40];
        boolean power = Trig.nextRandomPositive() % 100 > chance;
        if (MatchController.gameMode == 2 && Assets.tutorialStep == 4) {
            power = true;
        }

        if (success) {
            if (power) {
                action = (Trig.nextRandom() & 1) == 0 ? 9 : 8;
                if (actor[28] != 92 && actor[28] != 96) {
                    MatchController.cueId = 4;
                } else {
                    MatchController.cueId = 6;
                }
            } else {
                switch (Trig.nextRandomPositive() % 5) {
                    case 0:
                        action = 2;
                        break;
                    case 1:
                        action = 7;
                        break;
                    case 2:
                        action = 6;
                        break;
                    case 3:
                        action = 4;
                        break;
                    case 4:
                        action = 16;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (Trig.nextRandomPositive() % 6) {
                case 0:
                case 1:
                case 2:
                    action = 13;
                    break;
                case 3:
                    action = 12;
                    break;
                case 4:
                    action = 16;
                    break;
                case 5:
                    action = 15;
                    break;
                default:
                    break;
            }
        }

        if (success) {
            playerStates[team][actor[9]][67]++;
        } else {
            playerStates[team][actor[9]][68]++;
        }

        return action << 2 | corner;
    }

    public static int pickSnipe(int[] actor, int team) {
        int corner = 0;
        MatchController.cueId = 3;
        int[] opponent = playerStates[team ^ 1][0];
        int dx = Trig.abs(actor[0] - 12311);
        int dy;
        boolean behind;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
            behind = actor[1] < opponent[1];
        } else {
            dy = 32015 - actor[1];
            behind = actor[1] > opponent[1];
        }

        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        // This distance is unscaled, unlike the shifted one used elsewhere, so 6400 is on the raw
        // coordinate scale. dx or dy near 46340 would overflow it.
        boolean nearGoal = Trig.isqrt(dx * dx + dy * dy) < 6400;
        // The result of this line is discarded and nothing in the method changes.
        Trig.min(Trig.max(20 + ((distance << 8) - 2048) * 50 / (14592 + actor[39] * 2560 / 100), 20), 70);
        if (behind) {
            counterH = 14;
            playerStates[team][actor[9]][67]++;
            return 57;
        }

        // Tutorial mode 2 always returns action 10 in zone 1 and skips the success counters.
        if (MatchController.gameMode == 2) {
            counterH = 10;
            return 41;
        }

        boolean success = nearGoal;
        // Opponent depth is measured from the goal line this actor shoots at.
        int opponentDepth = actor[14] == 0 ? 32015 - opponent[1] : opponent[1];
        int action;
        if (success) {
            if (opponentDepth > 512) {
                if (Trig.nextRandomPositive() % 100 < 50) {
                    action = 10;
                } else {
                    action = 2;
                    MatchController.cueId = 0;
                }
            } else if (Trig.nextRandomPositive() % 100 < 50) {
                action = 5;
            } else {
                action = 18;
            }
        } else {
            action = 18;
        }

        if (success) {
            playerStates[team][actor[9]][67]++;
        } else {
            playerStates[team][actor[9]][68]++;
        }

        return action << 2 | corner;
    }

    public static int pickHold(int[] actor, int team) {
        int action = 0;
        int corner = 0;
        int dx = Trig.abs(actor[0] - 12311);
        int dy;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
        } else {
            dy = 32015 - actor[1];
        }

        int distance = Trig.isqrt(dx * dx + dy * dy >> 16);
        if (distance << 8 >= 4633) {
            MatchController.cueId = 9;
        } else {
            MatchController.cueId = 5;
        }

        int chance = Trig.min(Trig.max(20 + ((distance << 8) - 2048) * 50 / (14592 + actor[39] * 2560 / 100), 20), 70);
        // Within 5760 by 6912 a shot always succeeds; farther out, it succeeds on a roll under
        // half of actor[38].
        boolean success = dx <= 5760 && dy <= 6912 ? true : Trig.nextRandomPositive() % 100 < actor[38] >> 1;
        boolean power = Trig.nextRandomPositive() % 100 > chance;
        if (MatchController.gameMode == 2 && Assets.tutorialStep == 4) {
            power = true;
        }

        if (success) {
            if (power) {
                action = (Trig.nextRandom() & 1) == 0 ? 9 : 11;
            } else {
                switch (Trig.nextRandomPositive() % 3) {
                    case 0:
                        action = 3;
                        break;
                    case 1:
                        action = 1;
                        break;
                    case 2:
                        action = 2;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (Trig.nextRandomPositive() % 8) {
                case 0:
                case 1:
                case 2:
                    action = 13;
                    break;
                case 3:
                case 4:
                case 5:
                    action = 12;
                    break;
                case 6:
                    action = 16;
                    break;
                case 7:
                    action = 15;
                    break;
                default:
                    break;
            }
        }

        // Here the counters go up after the choice, and so only on the path with no early return.
        playerStates[team][actor[9]][77]++;
        actorLinks[team][18]++;
        if (success) {
            playerStates[team][actor[9]][67]++;
        } else {
            playerStates[team][actor[9]][68]++;
        }

        return action << 2 | corner;
    }

    public static int pickWait(int[] actor, int team) {
        int action = 18;
        MatchController.cueId = 0;
        int corner = Trig.nextRandomPositive() % 100 < 50 ? 0 : 2;
        boolean success = Trig.nextRandomPositive() % 100 < actor[38];
        // In control mode 1 the shot type alone decides success, overriding the random roll above.
        if (MatchController.players[team].activeObject.controlMode == 1) {
            if (MatchController.players[team].activeObject.getShotType() == 2) {
                success = true;
            } else {
                success = false;
            }
        }

        int dx = Trig.abs(actor[0] - 12311);
        int dy;
        if (actor[14] != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
            dy = actor[1];
        } else {
            dy = 32015 - actor[1];
        }

        // The unshifted distance beyond 15360 gives action 19 with no success counter; an actor
        // exactly at that distance is not affected.
        if (Trig.isqrt(dx * dx + dy * dy >> 16) > 15360) {
            action = 19;
        } else if (success) {
            playerStates[team][actor[9]][67]++;
            switch (Trig.nextRandomPositive() % 4) {
                case 0:
                    action = 9;
                    break;
                case 1:
                    action = 8;
                    break;
                case 2:
                    action = 11;
                    break;
                case 3:
                    action = 16;
                    break;
                default:
                    break;
            }
        } else {
            playerStates[team][actor[9]][68]++;
            switch (Trig.nextRandomPositive() % 4) {
                case 0:
                    action = 5;
                    break;
                case 1:
                    action = 3;
                    break;
                case 2:
                    action = 2;
                    break;
                case 3:
                    action = 16;
                    break;
                default:
                    break;
            }
        }

        return action << 2 | corner;
    }
}
