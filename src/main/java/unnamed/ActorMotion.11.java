package unnamed;

public class ActorMotion {
    public static final int[] FRAMES_NORMAL = {30, 29, 30, 29};
    public static int[] targetBuffer;
    public static int[][][] playerStates;
    public static int[] ballState;
    public static int[] targetPos;
    public static int[] animSteps;
    public static byte[] rawBytes;
    private static int behaviourFlags;
    public static int[] ballTarget;
    private static int passTimer;
    public static int passMode;
    public static int[] jumpTable;
    public static int carCount;
    public static int[] candidateTargets;

    public static int steerX;
    public static int steerY;
    public static int evadeX;
    public static int evadeY;

    public static int cachedHeading;
    public static int headingTimer = 0;
    public static int[] scoreBuffer = new int[9];

    private static void averageNeighbourPull(int[] var_player, int var_distance) {
        // The distance is the route the player could cover in var_distance steps at its current
        // heading, but never less than MatchController.minSpeed.
        var_distance = Trig.max(estimateRouteDistance(var_player, var_player[22], var_distance, 0x100), MatchController.minSpeed);

        collectNeighbours(var_player, var_distance, 0x0, 0x80);

        int var_targetX = 0;
        int var_targetY = 0;
        for (int var_searchIdx = 0x0, var_j = var_player[0xc] ^ 0x1; var_searchIdx < carCount; var_searchIdx++) {
            int[] var_neighbour = playerStates[var_j][jumpTable[var_searchIdx * 0x2 + 0x0]];

            // The neighbour's heading is flipped by half a turn (0x80 of the 256-step circle) and
            // masked back into 0..255, so the offset point lies on the side opposite the way that
            // neighbour faces.
            int var_direction = jumpTable[var_searchIdx * 0x2 + 0x1] + 0x80 & 0xff;

            // Trig.sin and Trig.cos return values scaled by 0x10000, so ">> 0x10" turns
            // sin*distance back into world units. For example, a sine of 0x8000 (one half) with a
            // distance of 0x200 gives an offset of 0x100.
            int var_neighbourClosestX = var_neighbour[0] + (Trig.sin(var_direction) * var_distance >> 0x10);
            int var_neighbourClosestY = var_neighbour[1] + (Trig.cos(var_direction) * var_distance >> 0x10);

            // The offsets from the player to each neighbour point are summed rather than averaged.
            // With two neighbours at +0x100 and -0x40 in x, the net pull is +0xC0.
            int var_oldTargetX = var_targetX + (var_neighbourClosestX - var_player[0]);
            int var_oldTargetY = var_targetY + (var_neighbourClosestY - var_player[1]);
            var_targetX = var_oldTargetX;
            var_targetY = var_oldTargetY;
        }
        {
            // The summed offset is added back onto the player's own position to give an absolute
            // target. When carCount is 0 the target is the player's current position.
            int var_oldTargetX = var_player[0] + var_targetX;
            int var_oldTargetY = var_player[1] + var_targetY;

            targetPos[0] = var_oldTargetX;
            targetPos[1] = var_oldTargetY;
        }
    }

    private static boolean placeAtIntercept(int[] var_player, int var_nSteps, int var_distance, int var_currentDirection, int var_tolerance, boolean var_force) {
        boolean assignA;

        int var_bestDirectionA;
        int var_bestDirectionB;
        int var_previousA;
        int var_previousB;

        boolean var_success = false;

        int var_j = var_player[0xc] ^ 0x1;
        int var_count = Trig.min(carCount, 0x8);
        for (int var_neighbourCarIdx = 0x0; var_neighbourCarIdx < var_count; var_neighbourCarIdx++) {
            int[] var_neighbour = playerStates[var_j][jumpTable[var_neighbourCarIdx * 0x2 + 0x0]];
            // Subtracting 0x40 (a quarter turn) gives one side of the neighbour. Adding 0x80 below
            // gives the opposite side, so each neighbour yields a pair of bearings that bound a
            // blocked arc.
            int var_neighbourMovementVector = jumpTable[var_neighbourCarIdx * 0x2 + 0x1] - 0x40 & 0xff;

            int var_reach = estimateRouteDistance(var_neighbour, var_neighbourMovementVector, var_nSteps, 0x100);
            int var_neighbourClosestX = var_neighbour[0] + (Trig.sin(var_neighbourMovementVector) * var_reach >> 0x10);
            int var_neighbourClosestY = var_neighbour[1] + (Trig.cos(var_neighbourMovementVector) * var_reach >> 0x10);
            // candidateTargets holds two bearings per neighbour, at even and odd indices, as seen
            // from var_player. It must hold at least 16 entries, because var_count is capped at 8.
            candidateTargets[var_neighbourCarIdx * 0x2 + 0x0] = Trig.atanLookup(var_neighbourClosestX - var_player[0], var_neighbourClosestY - var_player[1]);

            var_neighbourMovementVector = var_neighbourMovementVector + 0x80 & 0xff;
            var_reach = estimateRouteDistance(var_neighbour, var_neighbourMovementVector, var_nSteps, 0x100);
            var_neighbourClosestX = var_neighbour[0] + (Trig.sin(var_neighbourMovementVector) * var_reach >> 0x10);
            var_neighbourClosestY = var_neighbour[1] + (Trig.cos(var_neighbourMovementVector) * var_reach >> 0x10);
            candidateTargets[var_neighbourCarIdx * 0x2 + 0x1] = Trig.atanLookup(var_neighbourClosestX - var_player[0], var_neighbourClosestY - var_player[1]);
        }

        // widen both directions past every blocking range until neither changes
        var_bestDirectionA = var_currentDirection;
        var_bestDirectionB = var_currentDirection;
        do {
            var_previousA = var_bestDirectionA;
            var_previousB = var_bestDirectionB;
            // The bound here repeats the cap of 8 used when filling candidateTargets, so only
            // entries written above are read.
            for (int var_searchIdx = 0x0; var_searchIdx < carCount && var_searchIdx < 0x8; var_searchIdx++) {
                int var_i = var_searchIdx * 0x2 + 0x0;

                // Direction A is pushed to the start edge of any arc that contains it, and
                // direction B to the end edge, so they move out from the current heading in
                // opposite senses.
                if (Trig.inWrappedRange(var_bestDirectionA, candidateTargets[var_i], candidateTargets[var_i + 0x1]))
                    var_bestDirectionA = candidateTargets[var_i];

                if (Trig.inWrappedRange(var_bestDirectionB, candidateTargets[var_i], candidateTargets[var_i + 0x1]))
                    var_bestDirectionB = candidateTargets[var_i + 0x1];
            }
        } while (var_bestDirectionA != var_previousA && var_bestDirectionB != var_previousB);

        int var_deltaA = Trig.abs(Trig.signedAngleDelta(var_currentDirection, var_bestDirectionA));
        int var_deltaB = Trig.abs(Trig.signedAngleDelta(var_currentDirection, var_bestDirectionB));

        // An edge counts as usable when at least one of them turns less than var_tolerance from
        // the current heading. In that case the closer edge is chosen.
        assignA = !(var_deltaA > var_tolerance && var_deltaB > var_tolerance);
        if (assignA || var_force) {
            int var_bestDirection;

            if (assignA)
                var_bestDirection = var_deltaA < var_deltaB ? var_bestDirectionA : var_bestDirectionB;
            else
                var_bestDirection = var_currentDirection + Trig.nextRandom() % (var_tolerance / 2);

            // The chosen bearing is projected var_distance from the player into the shared
            // targetPos. The method returns true only when targetPos was written.
            targetPos[0] = var_player[0] + (Trig.sin(var_bestDirection) * var_distance >> 0x10);
            targetPos[1] = var_player[1] + (Trig.cos(var_bestDirection) * var_distance >> 0x10);

            var_success = true;
        }
        return var_success;
    }

    /**
     * This sums a per-step distance over var_nSteps steps while speed eases from var_player[23]
     * toward var_scale by var_player[44] each step. Each step contributes speed*power>>8. With a
     * speed of 0x100 and a power of 0x40, a step adds 0x40.
     */
    private static int estimateRouteDistance(int[] var_player, int var_direction, int var_nSteps, int var_scale) {
        int var_r = 0;
        int var_step = 0;
        int var_speed = var_player[23];
        int var_initialSpeed = computeKickPower(var_player);

        // When either behaviour bit 0x2 or 0x4 is set, the first steps are skipped, which shortens
        // the estimate.
        if ((behaviourFlags & 0x6) != 0)
            var_step += HudRenderer.scaledBase(0x1) >> 0x1;
        for (; var_step < var_nSteps; var_step++) {
            // Once speed has reached var_scale it stays there, so the remaining steps are added in
            // one multiplication before the loop ends. A var_nSteps of zero or less returns 0.
            if (var_speed == var_scale) {
                var_r += (var_speed * var_initialSpeed >> 0x8) * (var_nSteps - var_step);

                break;
            }
            var_speed = approachValue(var_speed, var_scale, var_player[44]);
            var_r += var_speed * var_initialSpeed >> 0x8;
        }
        return var_r;
    }

    private static void renderCar(int[] var_player, int var_direction, int var_frameId, int var_categoryId, boolean var_choosedSprite) {
        int var_j;

        int var_x = var_player[0];
        int var_y = var_player[1];
        int var_a = 0;
        int var_renderH = 0x4e;
        int var_renderW = 0x180;

        int var_height = HudRenderer.scaledExtent(var_categoryId);
        // The cursor x is measured from the left edge of the court span, which is centred on
        // 0x3027, and divided into thirds. The result is clamped to the range 0..2, so 0 is the
        // left third and 2 the right third.
        int var_sideThirdId = Trig.min(Trig.abs((MatchController.cursorPos[0] - (0x3027 - MatchController.courtSpan / 2)) / (MatchController.courtSpan / 3)), 0x2);
        if (var_direction != 1 && var_direction != 3) {
            if (var_direction == 2) {
                var_a = 0;
                var_height = Trig.min(var_height * 2, HudRenderer.scaledBase(var_categoryId));
                // For direction 2 the start height is how far animSteps[2] lies past a threshold,
                // and the threshold is larger for category 0x35. The result is clamped at 0 by the
                // max below.
                var_j = animSteps[2] - 0x1e6;
                if (var_categoryId == 0x35)
                    var_j = animSteps[2] - 0x21f;
                var_a = Trig.max(var_j, 0);
            }
        } else {
            if ((var_frameId & 0x400) != 0) {
                var_renderW = 0x138;
                var_renderW = 1 << 9;
                var_height = Trig.min(var_height * 2, HudRenderer.scaledBase(var_categoryId));
            }

            // When mirrored, the sideways shift follows the cursor's third instead of the frame
            // bits 0x100 and 0x200.
            if ((!MatchController.mirrored) && (var_frameId & 0x100) != 0 || (MatchController.mirrored) && var_sideThirdId == 0)
                var_x -= var_renderW;
            else if ((!MatchController.mirrored) && (var_frameId & 0x200) != 0 || (MatchController.mirrored) && var_sideThirdId == 0x2)
                var_x += var_renderW;
        }

        // The height is kept at 1 or more before the trajectory is started.
        Trajectories.initTrajectory(var_player, 0x1, Trig.max(var_height, 1), var_player[0], var_player[1], 0x0, var_x, var_y, var_a, 0, 0);
    }

    public static final void setTarget(int[] var_a, int var_b) {
        ActorMotion.ballTarget = var_a;
        passMode = var_b;

        passTimer = MatchController.passDelay;
    }

    /**
     * Angles are bucketed into 8 sectors of 32 steps. Adding 0x10 first rounds to the nearest
     * sector, so heading 0xF0 falls in sector 0. The search then alternates +k and -k with
     * wraparound.
     */
    public static int findFreeSlot(int var_player, int var_state) {
        // search outwards from the heading's sector for a filled slot
        int var_d = -1;

        int var_current = 0;
        int var_playerGroup = 0;

        // Example: a heading of 0x50 gives (0x60 & 0xff) >> 5 = sector 3.
        var_playerGroup = (var_state + 0x10 & 0xff) >> 0x5;
        do {
            if (HudRenderer.frameTiles[var_player][var_playerGroup + var_current & 0x7] != null)
                return var_playerGroup + var_current & 0x7;
            if (HudRenderer.frameTiles[var_player][var_playerGroup - var_current & 0x7] != null)
                return var_playerGroup - var_current & 0x7;
            var_current++;
        } while (var_d == -1);
        return var_playerGroup;
    }

    /**
     * Slot 32 holds an index into the player's own team in playerStates, and -1 means no target. A
     * null player also yields null.
     */
    public static int[] getTargetCar(int[] var_player) {
        int[] bpop_p = null;
        if (var_player != null) {
            int var_targetCurrent = var_player[32];

            if (var_targetCurrent != -1)
                return playerStates[var_player[12]][var_targetCurrent];
        }
        return bpop_p;
    }

    /**
     * Slot 33 uses the same encoding as slot 32, with -1 meaning no target.
     */
    public static int[] getSecondaryTarget(int[] var_player) {
        int[] bpop_p = null;
        if (var_player != null) {
            int var_targetCurrent = var_player[33];

            if (var_targetCurrent != -1)
                return playerStates[var_player[12]][var_targetCurrent];
        }
        return bpop_p;
    }

    /**
     * A null var_b clears the primary target to -1. Otherwise the target's own index from slot 9
     * is stored.
     */
    public static final void setPrimaryTarget(int[] var_a, int[] var_b) {
        if (var_b == null)
            var_a[32] = -1;
        else
            var_a[32] = var_b[9];
    }

    /**
     * var_b must not be null, because there is no clearing branch here.
     */
    public static final void setSecondaryTarget(int[] var_a, int[] var_b) {
        var_a[33] = var_b[9];
    }

    /**
     * The heading is briefly set to a random quarter turn (0x40 or 0xC0, each with even odds) so
     * the first search sees that side. It is restored before the fallback search.
     */
    public static final void pickRandomTarget(int[] var_player) {
        int var_oldDirection = var_player[22];
        var_player[22] = Trig.nextRandomPositive() % 0x64 < 0x32 ? 0x40 : 0xc0;

        int[] var_result = MatchController.findOpenPlayer(var_player, var_player[12], 0x4);

        var_player[22] = var_oldDirection;
        // If the side-biased search fails, a second search seeded with the team's player 0 is
        // tried. Slot 32 is left unchanged when both searches fail.
        if (var_result == null)
            var_result = MatchController.findOpenPlayer(var_player, var_player[12], 0x0, playerStates[var_player[12]][0], null);
        if (var_result != null)
            var_player[32] = var_result[9];
    }

    public static final void chooseBestTarget(int[] var_player) {
        // Slot 34 is a cooldown. No re-targeting happens while it is above zero.
        if (!(var_player[34] <= 0)) return;
        if (var_player == MatchController.humanPlayer && (var_player[32] != -1 || var_player[33] != -1)) return;
        if (MatchController.players[var_player[0xc]].receiverSet) return;

        int var_i;
        int var_sideTop;
        int var_sideLeft;

        // Only the player held in targetBuffer can trigger the aim-at-goal override below.
        int var_targetEligible = var_player == targetBuffer ? 0x1 : 0;
        int var_currentTeam = var_player[12];

        int var_oldPrimary = var_player[32];
        int var_oldSecondary = var_player[33];

        var_player[32] = -1;
        var_player[33] = -1;
        int var_candidateA_score_2 = 0x7fffffff;
        int var_candidateB_score_2 = 0x7fffffff;
        int var_testedDirection = var_player[22];

        // When that player's side is blocked, or when the player is in state 10, the direction
        // tested is the bearing to a fixed point ahead of the team rather than the current
        // heading. Both fixed points share x 0x3027.
        if (var_targetEligible != 0 && MatchController.isSideBlocked(getTeamSide(var_player[12])) || var_player[28] == 10) {
            var_sideLeft = 0x3027 - var_player[0];
            if (getTeamSide(var_currentTeam) == 1) {
                var_sideTop = 0x607 - var_player[1];
            } else {
                var_sideTop = 0x7708 - var_player[1];
            }
            var_testedDirection = Trig.atanLookup(var_sideLeft, var_sideTop);
        }
        for (var_i = 0; var_i < 0xb; var_i++) {
            int[] var_candidate = playerStates[var_currentTeam][var_i];
            if (var_candidate == var_player) continue;
            if (var_candidate[52] == 2) continue;
            if (MatchController.players[var_currentTeam].currentSet != null && MatchController.players[var_currentTeam].currentSet != var_candidate || MatchController.players[var_currentTeam].currentSet == null) {
                // Slot 35 is the candidate's bearing. It is turned by half a turn so that it can
                // be compared with var_testedDirection.
                int var_delta = Trig.signedAngleDelta(var_testedDirection, var_candidate[35] + 0x80 & 0xff);
                int var_j = Trig.abs(var_delta);
                int var_distance = var_candidate[36];

                // Distance dominates the score through its weight of 0x400 against 0x100. The
                // signed delta breaks ties, favouring one turning direction.
                int var_candidateA_score = var_distance * 0x400 + var_delta * 0x100;
                // Candidates under 0x1E compete for the primary slot within a cone of ±0x38.
                // Candidates from 0x1E to below 0x50 compete for the secondary slot within a
                // narrower cone of ±0x20, and must not have index 0.
                if (var_distance < 0x1e) {
                    if (var_j < 0x38 && var_candidateA_score < var_candidateA_score_2) {
                        var_candidateA_score_2 = var_candidateA_score;
                        var_player[32] = var_candidate[9];
                    }
                } else if (var_distance < 0x50) {
                    if (var_candidate[9] != 0 && var_j < 0x20 && var_candidateA_score < var_candidateB_score_2) {
                        var_candidateB_score_2 = var_candidateA_score;

                        var_player[33] = var_candidate[9];
                    }
                }
            }
        }
        // If nothing was found, the team's current set piece player becomes primary, provided it
        // lies within the wide cone.
        if (var_player[32] == -1 && var_player[33] == -1 && MatchController.players[var_currentTeam].currentSet != null && MatchController.players[var_currentTeam].currentSet[52] != 2) {
            if (Trig.abs(Trig.signedAngleDelta(var_testedDirection, MatchController.players[var_currentTeam].currentSet[35] + 0x80 & 0xff)) < 0x38)
                var_player[32] = MatchController.players[var_currentTeam].currentSet[9];
        }

        // The cooldown restarts only when the choice changed and at least one target exists.
        if ((var_player[32] != var_oldPrimary || var_player[33] != var_oldSecondary) && (var_player[32] != -1 || var_player[33] != -1))
            var_player[34] = MatchController.targetCooldown;
    }

    /**
     * The bits are tested in priority order, so a frame with several flags takes the first match.
     * Bit 0x8 applies only while a cross is pending for the serving side.
     */
    public static int flagsToRadius(int frameId) {
        int a;
        if ((frameId & 0x8) != 0 && MatchController.players[MatchController.servingSide].crossPending)
            a = 0xd9;
        else if ((frameId & 0x2) != 0)
            a = 0x180;
        else if ((frameId & 0x804) != 0)
            a = 0x1e6;
        else if ((frameId & 0x4000) != 0)
            a = 0x100;
        else if ((frameId & 0x400) != 0)
            a = 0x1e6 + (MatchController.hudShift >> 0x1);
        else if ((frameId & 0x10080) != 0)
            a = 0x2cc;
        else if ((frameId & 0x200) != 0)
            a = 0x80;
        else
            a = 0;
        return a;
    }

    public static boolean isFacing(int[] var_a, int[] var_b) {
        // Two players face each other when a's heading is within 0x15 of the reverse of b's
        // heading.
        if (Trig.angleDelta(var_a[22], var_b[22] - 0x80 & 0xff) < 0x15) {
            return true;
        } else {
            return false;
        }
    }

    public static int chooseHeading(int[] var_player, int[] var_targetEntity) {
        int var_bestHeading;

        int var_i;
        int var_j;
        int var_angle;

        // The random heading is refreshed every 15 calls and cached in between. The timer and
        // cache are static, so every caller shares them.
        if (--headingTimer <= 0) {
            var_bestHeading = var_player[22] + Trig.nextRandom() % 0x15;

            cachedHeading = var_bestHeading;
            headingTimer = 0xf;
        } else
            var_bestHeading = cachedHeading;
        var_angle = Trig.angleBetween(var_player, var_targetEntity);

        // Inside a squared distance of 0x40000 (512 units), the avoided bearing becomes a quarter
        // turn to the side of the current heading instead of the direct line.
        if (Trig.distanceSquared(var_player, var_targetEntity) < 0x40000)
            var_angle = var_player[22] + (Trig.signedAngleDelta(var_player[22], var_angle) > 0 ? 0x1 : -1) * 0x40;
        var_i = var_angle - 0x31 & 0xff;
        var_j = var_angle + 0x31 & 0xff;

        // A heading inside the ±0x31 arc around that bearing is snapped to whichever edge lies
        // nearer the player's current heading.
        if (Trig.inWrappedRange(var_bestHeading, var_i, var_j)) {
            int j = var_player[0x16];
            var_bestHeading = Trig.angleDelta(var_i, j) < Trig.angleDelta(var_j, j) ? var_i : var_j;
        }
        return var_bestHeading;
    }

    public static final void updateAvoidance(int[] var_player, int[] var_obstacle) {
        int var_squaredDistance = Trig.distanceSquared(var_player, var_obstacle);

        // Bits 0x4 and 0x8 of slot 6 are cleared on every call, so they show only the current
        // frame's side-step.
        var_player[6] &= ~0xc;
        if (var_squaredDistance < 0x40000) {
            if (var_player[28] == 0x8b && var_obstacle[28] == 0x8a)
                var_player[22] = var_obstacle[22];
            int var_angle = Trig.angleBetween(var_player, var_obstacle);
            int var_i = Trig.angleDelta(var_angle, var_player[22]);

            // A side-step is taken only when the obstacle lies between 0x20 and 0x60 off the
            // heading, that is, roughly abeam. Speed also drops by one per call.
            if (var_i > 0x20 && var_i < 0x60) {
                if (Trig.signedAngleDelta(var_player[22], var_angle) < 0) {
                    var_player[6] |= 8;

                    var_player[23]--;
                } else {
                    var_player[6] |= 4;

                    var_player[23]--;
                }
            }
        }
    }

    public static final boolean isThreatening(int[] var_threat, int[] var_player) {
        boolean var_threatening = false;
        int var_threatDirection = var_threat[22];
        int var_playerDirection = var_player[22];

        // A threat counts when its heading differs from slot 14 by more than 0x3C and from the
        // player's heading by more than 0x38. States 0 and 0x47 always count.
        if (Trig.angleDelta(var_threat[14], var_threatDirection) > 0x3c && Trig.angleDelta(var_threatDirection, var_playerDirection) > 0x38)
            var_threatening = true;
        if (var_player[28] == 0x47 || var_player[28] == 0x0)
            var_threatening = true;
        return var_threatening;
    }

    public static final void aimAhead(int[] var_player, int[] var_threatSource, int[] var_threatTarget) {
        scoreBuffer[0] = 0x3027;
        scoreBuffer[1] = getTeamSide(var_player[12]) == 0 ? 0 : 0x7d0f;
        int var_goalAngle = Trig.angleBetween(var_threatTarget, scoreBuffer);
        int var_threatAngle = Trig.angleBetween(var_threatSource, var_threatTarget);
        int var_speed = var_player[58];

        // The aim point lies slot 58 units from the threat target toward this team's goal end,
        // plus 0xD9 units along the source-to-target line.
        var_player[15] = var_threatTarget[0] + (Trig.sin(var_goalAngle) * var_speed >> 0x10);
        var_player[16] = var_threatTarget[1] + (Trig.cos(var_goalAngle) * var_speed >> 0x10);
        var_player[15] += Trig.sin(var_threatAngle) * 0xd9 >> 0x10;
        var_player[16] += Trig.cos(var_threatAngle) * 0xd9 >> 0x10;
    }

    public static final void updateSpeedLimit(int[] var_player, int[] var_threatSource) {
        scoreBuffer[0] = var_player[15];
        scoreBuffer[1] = var_player[16];
        // The squared distance is doubled, so the fast limit of 0x168 applies beyond roughly 0x5A5
        // units.
        if (Trig.distanceSquared(var_player, scoreBuffer) * 2 > 0x500000)
            var_player[23] = 0x168;
        else
            var_player[23] = 0x100;
    }

    public static final boolean isNearLeader(int[] var_player, int[] var_leader) {
        int var_angle = Trig.angleBetween(ballState, var_leader);
        // The test is whether the player lies within a quarter turn either side of the leader's
        // bearing, as seen from the ball.
        if (Trig.inWrappedRange(Trig.angleBetween(ballState, var_player), var_angle - 0x40 & 0xff, var_angle + 0x40 & 0xff))
            return true;
        else
            return false;
    }

    public static final void advanceAlongHeading(int[] var_a) {
        int var_speed = 0xa00;

        // The serving side steps 0xA00 along heading slot 60, and others step 0x280. Near either
        // end in y (outside 0xA00..0x730F) the target stays at slots 25 and 26.
        if (MatchController.servingSide != var_a[0xc])
            var_speed = 0x280;
        var_a[15] = var_a[25];
        var_a[16] = var_a[26];
        if (var_a[16] > 0xa00 && var_a[16] < 0x730f) {
            var_a[15] += Trig.sin(var_a[0x3c]) * var_speed >> 0x10;
            var_a[16] += Trig.cos(var_a[0x3c]) * var_speed >> 0x10;
        }
        clampTargetToPitch(var_a);
    }

    public static final int findNearestCarAhead(int[] var_a, int var_b) {
        int var_closest = 1;

        int var_minDistance = 0x40000000;
        int var_found = 0;
        int var_squaredDistance;
        // Ball slot 10 halved gives the index to skip. It is also the fallback return when nobody
        // is ahead.
        int var_goalkeeper = ballState[0xa] >> 0x1;
        for (int var_searchIdx = 0x1; var_searchIdx < 0xb; var_searchIdx++) {
            int var_x = playerStates[var_b][var_searchIdx][0];
            int var_y = playerStates[var_b][var_searchIdx][1];

            if (playerStates[var_b][var_searchIdx] == var_a || var_searchIdx == var_goalkeeper) continue;
            int var_facing2 = Trig.angleBetween(var_a, ballState);
            int var_j = Trig.angleBetween(var_a, playerStates[var_b][var_searchIdx]);

            if (playerStates[var_b][var_searchIdx][0x34] == 0x2 || playerStates[var_b][var_searchIdx][0x1c] == 0x75) continue;
            // The bearing test uses raw comparisons without wraparound, so a cone that crosses
            // angle 0 matches nothing.
            if (var_j < (var_facing2 + 0x40 & 0xff) && var_j > (var_facing2 - 0x40 & 0xff)) {
                int var_dx = var_a[0] - playerStates[var_b][var_searchIdx][0];
                int var_dy = var_a[0x1] - playerStates[var_b][var_searchIdx][0x1];

                var_squaredDistance = var_dx * var_dx + var_dy * var_dy;
                if (var_squaredDistance < var_minDistance) {
                    var_minDistance = var_squaredDistance;
                    var_closest = var_searchIdx;

                    // Each new nearest car also becomes ballTarget and restarts passTimer, as a
                    // side effect.
                    ballTarget = playerStates[var_b][var_searchIdx];
                    passTimer = MatchController.passDelay;
                    var_found = 0x1;
                }
            }
        }
        if (var_found == 0)
            var_closest = var_goalkeeper;
        return var_closest;
    }

    private static final int computeNearestDistance(int var_centerX, int var_centerY, int var_side) {
        int var_distance;
        int var_minDistance = -1;

        for (int var_searchIdx = 0x1; var_searchIdx < 0xb; var_searchIdx++) {
            int var_x = playerStates[var_side][var_searchIdx][0];
            int var_y = playerStates[var_side][var_searchIdx][0x1];

            int var_dx = var_x - var_centerX;
            int var_dy = var_y - var_centerY;

            var_distance = var_dx * var_dx + var_dy * var_dy;
            // -1 marks the minimum as not yet set, and indices 1 to 10 are always scanned. The
            // integer square root turns the squared distance back into units.
            if (var_distance < var_minDistance || var_minDistance == -1)
                var_minDistance = var_distance;
        }
        return Trig.isqrt(var_minDistance);
    }

    public static final void computeSeekVector(int[] var_player, int[] var_targetEntity, int var_carUseInChase) {
        int var_direction;
        // The strength grows linearly with distance, reaching 0x1200 at 0x2D00 units, and is
        // clamped to 0x200..0x1200. Modes 2 and 3 zero it, and modes 0 and 1 turn a quarter either
        // side.
        int var_strength = (Trig.distance(var_player, var_targetEntity) << 0x8) / 0x2d00;

        var_strength = 0x1200 * var_strength >> 0x8;
        var_strength = Trig.min(var_strength, 0x1200);
        var_strength = Trig.max(var_strength, 0x200);
        var_direction = Trig.atanLookup(var_targetEntity[0] - var_player[0], var_targetEntity[1] - var_player[0x1]);
        if (var_carUseInChase == 0x3 || var_carUseInChase == 0x2) {
            int var_x = 0;
            var_strength = 0;
        } else if (var_carUseInChase == 0x0)
            var_direction = var_direction - 0x40 & 0xff;
        else if (var_carUseInChase == 0x1)
            var_direction = var_direction + 0x40 & 0xff;
        steerX = Trig.sin(var_direction) * var_strength >> 0x10;
        steerY = Trig.cos(var_direction) * var_strength >> 0x10;
    }

    public static final void computeHomeVector(int[] var_player, int[] var_targetEntity, int var_carUseInChase) {
        // This reaches its cap of 0xC00 at 0x2800 units, with a floor of 0x200. Mode 1 reverses
        // the bearing to the goal end.
        int var_distance = (Trig.distance(var_player, var_targetEntity) << 0x8) / 0x2800;

        var_distance = 0xc00 * var_distance >> 0x8;
        var_distance = Trig.min(var_distance, 0xc00);
        var_distance = Trig.max(var_distance, 0x200);
        // The goal end is chosen from the serving side's team side and is centred on x 0x3027.
        int var_goalY = getTeamSide(MatchController.servingSide) == 0 ? 0x7d0f : 0;
        int var_direction = Trig.atanLookup(0x3027 - var_targetEntity[0], var_goalY - var_targetEntity[0x1]);
        if (var_carUseInChase == 0x2 || var_carUseInChase == 0x3) {
            int var_x = 0;
            var_distance = 0;
        } else if (var_carUseInChase == 0x1)
            var_direction = var_direction + 0x80 & 0xff;
        steerX = Trig.sin(var_direction) * var_distance >> 0x10;
        steerY = Trig.cos(var_direction) * var_distance >> 0x10;
    }

    public static final void computeEvadeVector(int[] var_player, int[] var_targetEntity, int var_carUseInChase) {
        int var_direction;

        int var_j;
        // The evade vector is reset first, so modes other than 0 and 1 leave it at zero.
        evadeX = 0;
        evadeY = 0;

        if (var_carUseInChase == 0x0 || var_carUseInChase == 0x1) {
            int var_goalY = getTeamSide(MatchController.servingSide) == 0 ? 0x7d0f : 0;

            var_direction = Trig.atanLookup(0x3027 - var_targetEntity[0], var_goalY - var_targetEntity[0x1]);
            var_j = computeEvadeSpeed(var_player, var_targetEntity);

            evadeX = Trig.sin(var_direction) * var_j >> 0x10;
            evadeY = Trig.cos(var_direction) * var_j >> 0x10;
        }
    }

    public static final int computeEvadeSpeed(int[] var_player, int[] var_targetEntity) {
        // The speed reaches its cap of 0x400 at 0x2D00 units, with a floor of 0x80.
        int var_distance = (Trig.distance(var_player, var_targetEntity) << 0x8) / 0x2d00;
        int var_speed = 0x400 * var_distance >> 0x8;
        var_speed = Trig.min(var_speed, 0x400);
        var_speed = Trig.max(var_speed, 0x80);
        return var_speed;
    }

    public static final void steerTowardsLeader(int[] var_player) {
        int var_angle = 0;
        int var_distance = 0;
        int[] var_target = null;

        if (MatchController.aimMode == 0x1) {
            var_target = MatchController.getAimPoint();
            var_distance = Trig.distance(var_player, var_target);

            // The point is placed behind the ball, opposite the target, at 0x18/256 of the
            // distance, clamped to the range 0x200..0x600.
            var_angle = Trig.angleBetween(ballState, var_target) + 0x80 & 0xff;
            var_distance = 0x18 * var_distance >> 0x8;
            var_distance = Trig.min(Trig.max(var_distance, 0x200), 0x600);
            if (MatchController.shotAngleLevel == 0x0) {
                var_angle += 0x20;
                var_angle &= 0xff;
            } else if (MatchController.shotAngleLevel == 0x1) {
                var_angle -= 0x20;
                var_angle &= 0xff;
            }
        } else if (MatchController.aimMode == 0x0) {
            var_target = (MatchController.goalTarget);
            var_distance = Trig.distance(ballState, var_target);

            var_angle = Trig.angleBetween(ballState, var_target) + 0x80 & 0xff;
            var_distance = 0x18 * var_distance >> 0x8;
            var_distance = Trig.min(Trig.max(var_distance, 0x300), 0x700);
            if (MatchController.shotAngleLevel == 0x0 || MatchController.shotAngleLevel == 0x1) {
                // The ±0x20 offset depends on which half the goal target lies in relative to x
                // 0x3027.
                if (MatchController.shotAngleLevel == 0x0 && var_target[0] > 0x3027 || MatchController.shotAngleLevel == 0x1 && var_target[0] < 0x3027) {
                    var_angle += 0x20;
                    var_angle &= 0xff;
                } else {
                    var_angle -= 0x20;
                    var_angle &= 0xff;
                }
            }
        }
        var_player[15] = ballState[0] + (Trig.sin(var_angle) * var_distance >> 0x10);
        var_player[16] = ballState[1] + (Trig.cos(var_angle) * var_distance >> 0x10);

        // Only y is clamped to the range 0x80..0x7C8F. The x value is left as computed.
        var_player[16] = Trig.max(var_player[16], 0x80);
        var_player[16] = Trig.min(var_player[16], 0x7c8f);
    }

    public static final void offsetPosition(int[] var_from, int var_direction, int var_distance) {
        int var_angle = Trig.angleBetween(var_from, ballState);
        if (var_direction == 0x0)
            var_angle -= 0x40;
        else if (var_direction == 0x1)
            var_angle += 0x40;
        else if (var_direction == 0x3)
            var_angle += 0x80;
        var_direction = var_angle & 0xff;

        var_from[0xf] = var_from[0x0] + (Trig.sin(var_direction) * var_distance >> 0x10);
        var_from[0x10] = var_from[0x1] + (Trig.cos(var_direction) * var_distance >> 0x10);
        // Slots 21 and 22 both receive the bearing from the target point back toward the origin.
        var_from[0x15] = var_from[0x16] = Trig.atanLookup(var_from[0x0] - var_from[0xf], var_from[0x1] - var_from[0x10]);
    }

    public static final boolean isWithinRange(int var_category, int var_x, int var_y, int var_z) {
        return isInRadius(var_category, 0x0, var_x, var_y, var_z);
    }

    public static final boolean isInRadius(int var_category, int var_heightOffset, int var_x, int var_y, int var_z) {
        MatchController.predictBallTo(HudRenderer.scaledExtent(var_category) + var_heightOffset);

        int var_dx = MatchController.ballTrack[0x0] - var_x;
        var_dx *= var_dx;
        int var_dy = MatchController.ballTrack[0x1] - var_y;
        var_dy *= var_dy;

        // The hit radius is 0xD9 plus ball slot 7. The predicted height must also be within ±0x4C
        // of var_z.
        int var_c = 0xd9 + ballState[0x7];

        if (var_dx + var_dy <= (var_c * var_c) && MatchController.ballTrack[2] >= var_z - 0x4c && MatchController.ballTrack[2] <= var_z + 0x4c) {
            return true;
        }
        return false;
    }

    public static void updateTargets() {
        AbstractPlayerAi var_t1 = MatchController.players[MatchController.servingSide];
        if (MatchController.matchState == 2 && isShooting() && getTeamFlag(MatchController.servingSide) == 0x2) {
            int[] var_ballHolder = getBallHolder();

            if (isReady(var_ballHolder)) {
                if (MatchController.players[MatchController.servingSide].targetSet == null || MatchController.players[MatchController.servingSide].targetSet[0x22] <= 0)
                    var_t1.clearCandidates();

                int[] var_targetCar_b = getTargetCar(var_ballHolder);
                if (var_targetCar_b != null)
                    if (isAlignedWithLane(var_targetCar_b))
                        var_t1.candidatesA = var_targetCar_b;

                var_targetCar_b = getSecondaryTarget(var_ballHolder);
                if (var_targetCar_b != null)
                    if (isAlignedWithLane(var_targetCar_b) && !MatchController.isSideBlocked(getTeamSide(var_ballHolder[0xc]))) {
                        MatchController.setActiveSide(var_targetCar_b[0xc] ^ 0x1);

                        applyAction(var_targetCar_b, MatchController.pitchMinX, MatchController.pitchMinY, 0xb6);
                        var_t1.candidatesB = var_targetCar_b;
                    }
            }
        }
    }

    public static boolean isReady(int[] var_ballHolder) {
        return var_ballHolder[0x2d] > 0x14;
    }

    public static boolean isAlignedWithLane(int[] var_player) {
        // The cosine is shifted right by 0x10, so var_a becomes 0 or -1 and the product here acts
        // only as a sign test.
        int var_a = Trig.cos(var_player[0xe]) >> 0x10;
        int var_b = (MatchController.sideLimits[var_player[0xc] ^ 0x1] - var_player[0x1]) * var_a;

        if (var_b > 0 && var_b < 0xa00) {
            return true;
        }
        return false;
    }

    public static final void placeOnGrid(int[] var_player, int var_distance) {
        MatchController.setActiveSide(getTeamSide(var_player[0xc]));

        // The placement radius never drops below 0x1E1. The point is placed at the pitch centre
        // plus bearing slot 35.
        var_distance = Trig.max(var_distance, 0x1e1);
        var_player[0x0] = var_player[0xf] = (MatchController.pitchMinX + MatchController.pitchMaxX >> 0x1) + (Trig.sin(var_player[0x23]) * var_distance >> 0x10);
        var_player[0x1] = var_player[0x10] = (MatchController.pitchMinY + MatchController.pitchMaxY >> 0x1) + (Trig.cos(var_player[0x23]) * var_distance >> 0x10);
        Trig.max(var_player[0xf], 0x140);
        Trig.min(var_player[0xf], 0x5eee);
        Trig.max(var_player[0x10], 0x140);
        Trig.min(var_player[0x10], 0x7bcf);
    }

    private static void assignNearestCars() {
        int var_side;
        int var_searchIdx;

        int var_ballX;
        int var_ballY;
        int[] var_closestCar = null;

        int var_dx;
        int var_dy;
        int var_distance;

        int[] var_minDistance = new int[0x2];
        int[] var_closest = new int[0x2];

        var_ballX = ballState[0x0];
        var_ballY = ballState[0x1];

        // The minimum distance and the index are tracked separately for each side, with -1 meaning
        // none yet. Players in state 2 are skipped.
        for (var_minDistance[0x0] = var_minDistance[0x1] = -1, var_closest[0x0] = var_closest[0x1] = -1, var_side = 0x0; var_side < 0x2; var_side++) {
            for (var_searchIdx = 0x1; var_searchIdx < 0xb; var_searchIdx++) {
                if (playerStates[var_side][var_searchIdx][0x34] == 0x2) continue;
                var_dx = playerStates[var_side][var_searchIdx][0];
                var_dy = playerStates[var_side][var_searchIdx][0x1];

                var_dx -= var_ballX;
                var_dy -= var_ballY;

                var_distance = var_dx * var_dx + var_dy * var_dy;
                if (var_distance < var_minDistance[var_side] || var_minDistance[var_side] == -1) {
                    var_minDistance[var_side] = var_distance;
                    var_closest[var_side] = var_searchIdx;
                }
            }
            if (var_closest[var_side] != -1) {
                int[] var_closestCar2 = playerStates[var_side][var_closest[var_side]];

                // Only the nearest player in state 0, 0x47 or 0xA is sent toward the ball.
                if (var_closestCar2[0x1c] == 0x0 || var_closestCar2[0x1c] == 0x47 || var_closestCar2[0x1c] == 0xa) {
                    applyAction(var_closestCar2, var_ballX, var_ballY, 0x22);
                }
            }
        }
        var_closestCar = null;
    }

    public static final int chooseCameraZoom(int[] var_aPlayer) {
        Trig.segments[0x0][0x0] = ballState[0x0] >> 0x8;
        Trig.segments[0x0][0x1] = ballState[0x1] >> 0x8;
        Trig.segments[0x1][0x0] = animSteps[0x0] >> 0x8;
        Trig.segments[0x1][0x1] = animSteps[0x1] >> 0x8;
        Trig.segments[0x2][0x0] = 0;
        Trig.segments[0x2][0x1] = var_aPlayer[0x1] >> 0x8;
        // The last segment is a horizontal line at the player's y. Coordinates are reduced by >> 8
        // before the intersection, and the hit point is shifted back up by 8.
        Trig.segments[0x3][0x0] = 0x602e;
        Trig.segments[0x3][0x1] = var_aPlayer[0x1] >> 0x8;
        Trig.lineIntersect(0x1);

        if (var_aPlayer[0] - (Trig.hitPoint[0] << 0x8) > 0)
            return 0x100;
        return 0x200;
    }

    public static final boolean isBlockingTile() {
        int[] var_b = getBallHolder();

        // This holds only when the ball holder has index 0 and its state is one of the listed
        // states.
        if (getBallPlayerIndex() == 0x0 && (var_b[0x1c] == 0x1d || var_b[0x1c] == 0xf || var_b[0x1c] == 0x5a || var_b[0x1c] == 0x50 || var_b[0x1c] == 0x1b || var_b[0x1c] == 0xb3 || var_b[0x1c] == 0xb5 || var_b[0x1c] == 0xbc || var_b[0x1c] == 0xbd))
            return true;
        return false;
    }

    private static int pickOvertakeSide(int var_chanceCarried, int var_player) {
        int var_result;

        MatchController.players[var_player].overtakePicked = true;
        // A roll of 0..39 is added to 60% of the carried chance, and a total of 75 or more picks
        // side 2. Otherwise sides 1 and 3 are chosen with even odds.
        if ((Trig.abs(Trig.nextRandom() % 0x64) * 0x28) / 0x64 + var_chanceCarried * 0x3c / 0x64 >= 0x4b)
            var_result = 0x2;
        else if ((Trig.nextRandom() & 0x1) == 0)
            var_result = 0x1;
        else
            var_result = 0x3;

        return var_result;
    }
}
