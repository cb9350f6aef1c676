package unnamed;

public class ActorMotion {

	public static final int[] FRAMES_NORMAL = new int[]{30, 29, 30, 29};
	public static final int[] FRAMES_ALT = new int[]{29, 30, 29, 30};
	public static int[] attackSteps = new int[]{2, 3, 4};

	public static int[] ballTrack = null;
	public static int[] marked;
	private static int passTimer;
	public static int[] currentPlayer;
	public static byte[] rawBytes;

	public static int[][][] playerStates;
	public static short[][] actorLinks;
	public static int[] ballState;
	public static int[] targetPos;
	public static int[] bufferW;
	public static int[] targetBuffer;
	public static int[] ballTarget;

	public static final void updateFacing(int[] state) {
		// Turning only happens while target heading [21] and current heading [22] differ in their
		// low byte, and not while action [28] is one of the listed values, which hold the heading
		// fixed.
		if ((state[21] & 0xff) != (state[22] & 0xff)
				&& state[28] != 9
				&& state[28] != 138
				&& state[28] != 139
				&& state[28] != 10
				&& state[28] != 96
				&& state[28] != 90
				&& state[28] != 25
				&& state[28] != 24
				&& state[28] != 0
				&& state[28] != 91
				&& state[28] != 59
				&& state[28] != 12
				&& state[28] != 86) {
			// Headings are 8-bit angles (256 per turn); the sign of the delta picks the turn
			// direction, and its magnitude is folded below.
			int delta = MathUtil.signedAngleDelta(state[22], state[21]);
			int direction = delta > 0 ? 1 : -1;
			int turnRate = state[51];
			// Flag 0x200 halves the turn rate; otherwise a low [23] (below 180) adds 32, so turns
			// are quicker at that speed.
			if ((state[17] & 0x200) != 0) {
				turnRate >>= 1;
			} else if (state[23] < 180) {
				turnRate += 32;
			}
			if (delta < 0)
				delta = -delta;
			// A magnitude above 128 is taken the short way round, 255 - delta. Example: a delta of
			// 200 becomes 55.
			if (delta > 128)
				delta = 255 - delta;
			// The step is capped at the remaining delta so the heading lands on the target instead
			// of overshooting. A sharp turn (over 50) lowers [23] by 12, but not below 64.
			if (delta < turnRate) {
				turnRate = delta;
			} else if (delta > 50) {
				state[23] = MathUtil.max(state[23] - 12, 64);
			}
			state[22] += direction * turnRate;
			// Keeps the heading in 0..255 after adding a negative or wrapping step.
			state[22] &= 0xff;
		}
	}
	/**
	 * Integrates the actor's velocity into its position each frame. Adds
	 * {@code [3..5]} (x/y/z speed) to {@code [0..2]} (x/y/z), applies gravity
	 * to the z-axis speed {@code [5]} while the actor is above ground
	 * ({@code [2] > 0}), and stops the vertical movement once it drops
	 * below the ground plane.
	 */
	public static final void applyVelocity(int[] state) {
		state[0] += state[3];
		state[1] += state[4];
		state[2] += state[5];
		// Gravity only acts while the actor is above z 0. Landing below ground snaps z to 0 and
		// zeroes the vertical speed; exactly 0 leaves [5] unchanged.
		if (state[2] > 0) {
			state[5] -= MatchController.gravity;
		} else if (state[2] < 0) {
			state[5] = 0;
			state[2] = 0;
		}
	}
	/** @return true if the value {@code [54]} is above 45. */
	public static final boolean isSprinting(int[] state) {
		if (state[54] > 45)
			return true;
		return false;
	}
	/** @return true if the value {@code [54]} is above 60. */
	public static final boolean isFullSprint(int[] state) {
		if (state[54] > 60)
			return true;
		return false;
	}
	/**
	 * Sets the player's target position {@code [15],[16]} only if it lies
	 * within the pitch bounds (x 0..24622, y 0..32015). The bounds check is
	 * skipped for some match states where any position is allowed.
	 */
	private static final void setTargetPos(int[] state, int x, int y) {
		// Out-of-bounds targets are dropped, not clamped: the previous target in [15],[16] stays.
		// In match states 5, 6, 9 and 18 any coordinate is accepted, including off-pitch ones.
		if ((x < 0 || x > 24622 || y < 0 || y > 32015) && MatchController.matchState != 6 && MatchController.matchState != 9 && MatchController.matchState != 5 && MatchController.matchState != 18)
			return;
		state[15] = x;
		state[16] = y;
	}
	/**
	 * @return true if the actor is close to its target point
	 *         (see {@link #isWithinDistance}). A smaller squared radius is
	 *         used when flag {@code 0x800} is set.
	 */
	public static final boolean isBallInReach(int[] state) {
		// Squared radii: 16384 is 128 units and 65536 is 256 units.
		return isWithinDistance(state, (state[17] & 0x800) != 0 ? 16384 : 65536);
	}
	/**
	 * @return true if the squared 2D distance between the actor and its target
	 *         point {@code [15],[16]} is less than {@code dist}, unless flag
	 *         {@code 0x100} is set.
	 */
	public static final boolean isWithinDistance(int[] state, int dist) {
		if ((state[17] & 0x100) == 0) {
			int dx = state[15] - state[0];
			int dy = state[16] - state[1];
			// The product is not guarded; a dx or dy of about 46341 or more overflows int. Pitch
			// coordinates stay well below that.
			if ((dx * dx + dy * dy) < dist) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Computes the kicking/passing power from the player's stat {@code [49]}
	 * and the modifier {@code [79]}. Returns a fixed value of 82 in game mode 5.
	 */
	public static final int computeKickPower(int[] state) {
		if (MatchController.gameMode == 5)
			return 82;
		// Keeps three quarters of stat [49] and scales the remaining quarter by [79]/25600, then
		// multiplies by 281/256. Example: [49]=200, [79]=12800 gives 150 + 50*12800/25600 = 175,
		// and 175*281>>8 = 192.
		return ((state[49] - (state[49] >> 2) + ((state[49] >> 2) * state[79]) / 25600) * 281) >> 8;
	}
	/**
	 * Resets the actor's facing to its home direction ({@code [35]}) and sets
	 * the formation target. The turn target becomes the formation target heading
	 * ({@code ballState[11]}) if it is within 64 of the home direction, otherwise
	 * the home direction turned by 64 toward it.
	 */
	public static final void faceHome(int[] state) {
		// Both headings snap to the home direction first, so the turn below starts from [35].
		state[22] = state[21] = state[35];
		// Teams with flag 2 set face the formation target from [35]; other teams use [14].
		if (getTeamFlag(state[12]) == 2) {
			setFormationTarget(state[35]);
		} else {
			setFormationTarget(state[14]);
		}
		int delta = MathUtil.signedAngleDelta(state[35], ballState[11]);
		if (MathUtil.abs(delta) < 64) {
			state[21] = ballState[11];
		} else {
			// Limits the turn to a quarter turn (64 of 256) toward the formation heading. The sum
			// is not masked to 0..255 here.
			state[21] = state[35] + (delta > 0 ? 64 : -64);
		}
	}

	private static final int approachValue(int value, int target, int rate) {
		if (value < target) {
			// Rises by three quarters of rate per call (rate*192>>8) and falls by a fixed 20. Both
			// directions stop at target, never past it.
			value = MathUtil.min(value + (((rate * 192) >> 8)), target);
		}else if (value > target) {
			value -= 20;
			value = MathUtil.max(value, target);
		}
		return value;
	}
	/** @return true if speed-reduction flag ({@code state[17] & 0x200}) is set. */
	public static final boolean isSlowed(int[] state) {
		return (state[17] & 0x200) != 0;
	}
	public static final void resetDirection(int[] state) {
		state[21] = state[22] = state[35];
	}
	/** @return true if the flag {@code state[6] & 0x20} is set. */
	public static final boolean hasKickFlag(int[] state) {
		return (state[6] & 0x20) != 0;
	}
	/** Clears the velocity and the playing state flags. */
	public static final void resetState(int[] state) {
		clearVelocity(state);
		state[17] = 0;
		state[23] = 0;
	}
	/** Sets the actor's 3D position directly (no velocity). */
	public static final void setPositionAndHeight(int[] state, int x, int y, int z) {
		state[0] = x;
		state[1] = y;
		state[2] = z;
	}
	/** Sets the mode flag bit 0 of the action-flags word. */
	public static final void markActive(int[] state) {
		state[17] |= 1;
	}
	/** Sets flags bits 0 and 9. */
	public static final void setFlagsForControl(int[] state) {
		state[17] |= 0x201;
	}
	/**
	 * Marks the actor as receiving the ball (flag bit 1) and aims at the
	 * pre-calculated target {@code [25],[26]}.
	 */
	public static final void markReceived(int[] state) {
		state[17] |= 2;
		setTargetPos(state, state[25], state[26]);
	}
	/**
	 * Sets flag bit 13 and stores {@code value} in {@code [23]}.
	 */
	public static final void setTimerState(int[] state, int value) {
		state[17] |= 0x2000;
		state[23] = value;
	}
	/**
	 * Marks the actor as stationary (flag bit 11).
	 */
	public static final void setStationary(int[] state) {
		state[17] |= 0x800;
	}
	/**
	 * Tries a shooting action when the actor is in the opponent's scoring zone;
	 * otherwise falls back to the short-range action when in range.
	 * 
	 * @param state The actor's state.
	 * @param team The team index.
	 * @return true if an action was initiated, false otherwise.
	 */
	public static final boolean tryShot(int[] state,int team) {
		// Scoring zone is tested against the opposing team's side (team ^ 1). The branches depend
		// on targetPos[2] being exactly 256 or 486; otherwise only the third branch can apply.
		if (MatchController.isInScoringZone(state, ActorMotion.getTeamSide(team ^ 1))) {
			if (isSprinting(state) && targetPos[2] == 256) {
				if (isWithinRange(23,state[18],state[19], 256)) {
					ActorMotion.applyAction(state,0,0, 92);
					// Each successful action clears the shot request and points ballTarget at
					// ballTrack, so the request does not fire again next frame.
					MatchController.teams[team].shotRequested = false;
					ballTarget = ballTrack;
					return true;
				} 
			} else if (isFullSprint(state) && targetPos[2] == 486) {
				if (isWithinRange(20,state[18],state[19], 486)) {
					ActorMotion.applyAction(state,0,0, 96);
					MatchController.teams[team].shotRequested = false;
					ballTarget = ballTrack;
					return true;
				} 
			}else if (isWithinRange(34,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 161);
				MatchController.teams[team].shotRequested = false;
				ballTarget = ballTrack;
				return true;
			}
		}
		// Short-range fallback, tried outside the zone or when no zone branch matched. It clears
		// both the shot and follow-up requests.
		if (isWithinRange(21, state[18],state[19], 128)) {
			ActorMotion.applyAction(state,0,0, 77);
			MatchController.teams[team].shotRequested = false;
			MatchController.teams[team].followUpRequested = false;
			ballTarget = ballTrack;
			return true;
		}
		return false;
	}
	
	/**
	 * Tries a clearing action; the choice depends on the scoring zone,
	 * the value {@code [54]} and the range to {@code [18],[19]}.
	 */
	public static final boolean tryClearance(int[] state,int team) {
		if (MatchController.isInScoringZone(state, ActorMotion.getTeamSide(team ^ 1))) {
			if (isSprinting(state) && isWithinRange(23,state[18],state[19], 256)) {
				// The first clearance passes [18],[19] as the action point. The others pass 0,0.
				ActorMotion.applyAction(state,state[18],state[19], 92);
				MatchController.teams[team].shotRequested = false;
				ballTarget = ballTrack;
				return true;
			} 
			if (isFullSprint(state) && isWithinRange(20,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 96);
				MatchController.teams[team].shotRequested = false;
				ballTarget = ballTrack;
				return true;
			}
			if (isWithinRange(15,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 66);
				MatchController.teams[team].shotRequested = false;
				MatchController.teams[team].followUpRequested = false;
				ballTarget = ballTrack;
				return true;
			}
		}
		if (isWithinRange(21, state[18],state[19], 128)) {
			ActorMotion.applyAction(state,0,0, 77);
			MatchController.teams[team].shotRequested = false;
			MatchController.teams[team].followUpRequested = false;
			ballTarget = ballTrack;
			return true;
		}
		return false;
	}

	/**
	 * Tries a pass action depending on the range from the actor's position.
	 */
	public static final boolean tryPass(int[] state,int team) {
		// Tried in order, so the first range that matches wins. Actions 170 and 169 also queue
		// follow-up 77 in [29] for players with a nonzero [9] when the team asked for a follow-up.
		if (isWithinRange(80,state[0],state[1], 0)) {
			ActorMotion.applyAction(state,0,0, 168);
			return true;
		} else if (isWithinRange(1,state[0],state[1], 320)) {
			ActorMotion.applyAction(state,0,0, 170);
			if ((state[9] != 0)&& MatchController.teams[team].followUpRequested) {
				state[29] = 77;
			}
			return true;
		} else if (isWithinRange(82,state[0],state[1], 486)) {
			ActorMotion.applyAction(state,0,0, 169);
			if ((state[9] != 0)&& MatchController.teams[team].followUpRequested) {
				state[29] = 77;
			}
			return true;
		}
		return false;
	}

	public static final boolean tryCross(int[] state,int team) {
		// Both of the first two ranges lead to action 165 with a random target; 638 is tested
		// before 486.
		if (isWithinRange(15,state[0],state[1], 638)) {
			pickRandomTarget(state);
			ActorMotion.applyAction(state,0,0, 165);
			return true;
		} else 	if (isWithinRange(15,state[0],state[1], 486)) {
			pickRandomTarget(state);
			ActorMotion.applyAction(state,0,0, 165);
			return true;
		}else if (isWithinRange(21,state[0],state[1], 128)) {
			ActorMotion.applyAction(state,0,0, 164);
			return true;
		} else if (isWithinRange(17,state[0],state[1], 0)) {
			ActorMotion.applyAction(state,0,0, 163);
			return true;
		}
		return false;
	}

	public static final boolean tryLongPass(int[] state,int team) {
		if (isWithinRange(15,state[0],state[1], 486)) {
			ActorMotion.applyAction(state,0,0, 167);
			MatchController.teams[team].longPassRequested = false;
			return true;
		}else 	if (isWithinRange(18,state[0],state[1], 0)) {
			ActorMotion.applyAction(state,0,0, 166);
			MatchController.teams[team].longPassRequested = false;
			return true;
		}
		return false;
	}
	/**
	 * @return true if any opponent has {@code [36]} below 5 and a reversed
	 * direction {@code [35]} within 21 of the actor's heading {@code [22]}.
	 * Always false in game mode 2.
	 */
	public static final boolean isMarked(int[] state) {
		if (MatchController.gameMode == 2)
			return false;
		for (int i = 1; i < 11; i++) {
			int[] opp = playerStates[state[12] ^ 1][i];
			// [36] << 8 below 1280 holds only for [36] below 5. The reversed opponent direction is
			// the opponent heading plus half a turn (128).
			if ((opp[36] << 8) < 1280 && MathUtil.angleDelta(state[22], (opp[35] + 128) & 0xff) < 21) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Sets the actor's velocity so that it reaches the predicted ball position,
	 * moved back by {@code speed} along the actor's heading, within the predicted
	 * number of ticks. The result is clamped to a frame-rate dependent maximum.
	 * @param dist Height subtracted from the predicted ball height.
	 */
	public static final void moveTowardTarget(int[] state, int speed, int dist) {
		int tileSum = Graphics2.scaledExtent(state[63]);
		MatchController.predictBallTo(tileSum);
		// Uses at least one tick so the divisions below cannot divide by zero.
		int ticks = MathUtil.max(tileSum, 1);
		int targetX = MatchController.ballTrack[0] - ((MathUtil.sin(state[22]) * speed) >> 16);
		int targetY = MatchController.ballTrack[1] - ((MathUtil.cos(state[22]) * speed) >> 16);
		int targetZ = MatchController.ballTrack[2];
		state[3] = (targetX - state[0]) / ticks;
		state[4] = (targetY - state[1]) / ticks;
			// Vertical speed is only set when the lifted target is above ground. Adding
			// ticks*gravity/2 cancels the gravity lost on the way up, so the arc reaches targetZ -
			// dist.
			if ((targetZ - (dist)) > 0) {
				state[5] = ((targetZ - (dist)) / ticks);
				state[5] += ((ticks * MatchController.gravity) / 2);
			}
		state[6] |= 0x1000;
		// The per-axis cap scales with frame rate. Example: 1536/30 = 51 units per frame on each
		// axis.
		int maxSpeed = 1536 / GameController.frameRate;
		state[3] = MathUtil.min(state[3], maxSpeed);
		state[4] = MathUtil.min(state[4], maxSpeed);
		state[5] = MathUtil.min(state[5], maxSpeed);
		state[3] = MathUtil.max(state[3], -maxSpeed);
		state[4] = MathUtil.max(state[4], -maxSpeed);
		state[5] = MathUtil.max(state[5], -maxSpeed);
	}
	
	public static final int[] getMarkedOpponent(int[] state) {
		// Only slots 1..10 of the other team count; 0 or anything out of range gives null.
		if (state[57] > 0 && state[57] < 11) {
			return playerStates[state[12]^1][state[57]];
		}
		return null;
	}

	private static final int setupKickoff(int team,boolean up) {
		int dorsal = 224;
		ballState[6] = 0;
		ballState[6] |= 0x1000;
		int[] kickoffPlayer = playerStates[team][0];
		// Adds a random spread to the kick direction. + binds tighter than &, so the whole sum is
		// masked to 0..255.
		int kdir  = kickoffPlayer[14] + (MathUtil.nextRandom()%32) & 0xff;
		// Distance is 772 plus a random 0..1543, so 772..2315.
		int kdist = 772 + (MathUtil.nextRandomPositive()%1544);
		int kpasX = (MathUtil.sin(kdir) * kdist) >> 16;
		int kpasY = (MathUtil.cos(kdir) * kdist) >> 16;
		int ballX  = kickoffPlayer[0] + kpasX;
		// The landing x is clamped to 6641..17981. The y band depends on which end the kicker
		// faces: heading 0 keeps y in 0..4633, otherwise 27382..32015.
		if (ballX < 6641) {
			ballX = 6641;
		}else if (ballX > 17981) {
			ballX = 17981;
		}
		int ballY = kickoffPlayer[1] + kpasY;
		if (kickoffPlayer[14] == 0) {
			if (ballY < 0) {
				ballY = 0;				
			}else if (ballY > 4633) {
				ballY = 4633;
			}
		}else if (ballY > 32015) {
			ballY = 32015;				
		}else if (ballY < 27382) {
			ballY = 27382;
		}

		ActorMotion.applyAction(kickoffPlayer,ballX,ballY, 124);
		if (!up) {
			// the follow-up action depends on whether an opponent is close to the target point
			boolean free = true;
			int distX;
			int distY;
			for (int i = 10; i > 0; i--) {
				distX = playerStates[team^1][i][0]-ballX;
				distY= playerStates[team^1][i][1]-ballY;
				// 2380849 is 1543 squared. An opponent within that distance of the landing point
				// switches the follow-up from 125 to 126.
				if ((distX*distX+distY*distY) < 2380849) {
					free = false;
					break;
				}
			}
			kickoffPlayer[29] = free ? 125 : 126;

		}else {
			kickoffPlayer[29] = 125;	
		}
		MatchController.targetPoint[0] = ballX;
		MatchController.targetPoint[1] = ballY;
		return dorsal;
	}
	private static final void computeAimTarget(int[] state,int angle) {
		int side = state[12];
		ballState[3] = 0;
		ballState[4] = 0;
		if (getTeamFlag(side) == 2) {
			if (MatchController.teams[side].tracker.isActive()) {
				ballState[3] = state[3];
				ballState[4] = state[4];
			}
		}
		
		int distance = state[7] + (ballState[7] / 2);
		// Applies only on two frames: frame-rate/12 times 2 or 6. The conversion below replaces
		// the inherited velocity.
		if (isSlowed(state) && ((state[62] == (2*(GameController.frameRate/12))) ||
				(state[62] == (6*(GameController.frameRate/12))))) {
			int totalScale = 256;
			int mult = MatchController.ballDecay;
			int steps = 4;
			// sum of the decay factors over the steps, in 8.8 fixed point
			for (int i = 0; i < steps - 1; i++) {
				totalScale += mult;
				mult = ((mult*MatchController.ballDecay) >> 8);
			}

			int conScale =  ((255*steps)<<8)/totalScale;

			ballState[3] = ((state[3]*conScale) >> 8);
			ballState[4] = ((state[4]*conScale) >> 8);
		}
		ballState[0] = state[0] + ((MathUtil.sin(angle) * distance) >> 16);
		ballState[1] = state[1] + ((MathUtil.cos(angle) * distance) >> 16);
		// Ball vertical speed is cut to at most 0 so it cannot leave with upward speed.
		ballState[5] = MathUtil.min(ballState[5], 0);
	}

	public static final void resetBallVelocity(int[] state) {
		ballState[6] = 0;
		ballState[3] = ((MathUtil.sin(state[22]) * MatchController.ballReleaseSpeed) >> 16);
		ballState[4] = ((MathUtil.cos(state[22]) * MatchController.ballReleaseSpeed) >> 16);
		ballState[5] = 0;
		MatchController.teams[state[12]].followUpRequested = false;
		MatchController.teams[state[12]].longPassRequested = false;
		MatchController.teams[state[12]].skillMoveRequested = false;
		targetBuffer = ballTrack;
	}

	public static final void setBallOwner(int[] state) {
		MatchController.registerPlayer(state);
		MatchController.servingSide = state[12];
		// Packed owner: bit 0 is the team, the higher bits the player index. getBallHolder,
		// getBallPlayerIndex and getBallTeamIndex decode it. Example: player 7 on team 1 gives 15.
		ballState[10] = (state[9] << 1) | state[12];
	}

	public static final int[] getBallHolder() {
		return playerStates[ballState[10] & 1][ballState[10] >> 1];
	}

	public static final int getBallPlayerIndex() {
		return ballState[10] >> 1;
	}

	public static final int getBallTeamIndex() {
		return ballState[10] & 1;
	}

	public static final void setCollisionEnabled(boolean enabled) {
		if (enabled) {
			Logger.log("SW: ball Set collision ON:");
			// Collision ON clears bit 0x80, and OFF sets it. The bit means "no collision".
			ballState[6] &= 0xffffffff ^ 0x80;
		} else {
			Logger.log("SW: ball Set Collision OFF:");
			ballState[6] |= 0x80;
		}
	}

	public static final void setFormationTarget(int target) {
		ballState[11] = target;
	}

	public static final void setDribbling(int[] state,boolean enabled) {
		if (enabled) {
			state[6] |= 0x100;
			ballState[6] |= 0x2080;
		} else {
			state[6] &= (0xffffffff ^ 0x100);
			ballState[6] &= 0xffffffff ^ 0x2080;
		}
	}

	public static final void clearFlagsKeep() {
		// Keeps only bit 0x40, the sliding bit, and clears every other ball flag.
		ballState[6] &= 0x40;
	}

	public static final void clearControlFlags() {
		ballState[6] &= (0xffffffff ^ 0x100) & (0xffffffff ^ 0x8) & (0xffffffff ^ 0x4);
	}

	public static final boolean isHeld() {
		return (ballState[6] & 0x4) != 0;
	}

	public static final boolean isShielded() {
		return isHeld()&&(ballState[6] & 0x8) != 0;
	}

	public static final boolean isPassing() {
		return (ballState[6] & 0x10) != 0;
	}

	public static final boolean isSliding() {
		// Only this method checks ballState for null, so it may be called before the ball exists.
		if (ballState != null) {
			return (ballState[6] & 0x40) != 0;
		}
		return false;
	}

	public static final void projectAhead(int[] state) {
		int distance = 319;
		int angle = state[22];
		if ((isSlowed( state))) {
			distance  <<= 1;
		}
		ballState[0] = state[0] + ((MathUtil.sin(angle) * distance) >> 16);
		ballState[1] = state[1] + ((MathUtil.cos(angle) * distance) >> 16);
		ballState[2] = 0;
	}

	public static final void setVelocityFromAngle(int angle, int speed) {
		ballState[3] = ((MathUtil.sin(angle) * speed) >> 16);
		ballState[4] = ((MathUtil.cos(angle) * speed) >> 16);
	}

	public static final boolean canReceiveBall(int[] state) {
		if (MatchController.matchState == 3 || (MatchController.matchState == 1)) {
			return false;
		} else if ((!(state[9] == 0))&&((ballState[6] & 0x80) != 0 || isBlockingTile())) {
			return false;
		}
		return ((MathUtil.distanceSquared(ballState, state) < 287296) && (((MathUtil.abs(ballState[2] - state[2]) < 690))));
	}

	public static final boolean canReachPoint(int[] state,int x,int y,int z) {
		int reach = (536);
		int lift = (690);
		if (MatchController.matchState == 3 || (MatchController.matchState == 1)) {
			return false;
		} else if ((!(state[9] == 0))&&((ballState[6] & 0x80) != 0 || isBlockingTile())) {
			return false;
		}
		return (((MathUtil.distanceSquaredTo(ballState, x, y) < (reach*reach)) && (((MathUtil.abs(ballState[2] - z) < lift)))));
	}

	public static final boolean isShooting() {
		return (ballState[6] & 0x20) != 0;
	}

	public static final boolean isStationary(int[] state) {
		return state[3] == 0 && state[4] == 0 && state[5] == 0;
	}

	/**
	 * Returns the ball's ground-plane speed, at least 1.
	 */
	public static final int getBallSpeed() {
		return MathUtil.max(MathUtil.isqrt(ballState[3] * ballState[3] + ballState[4] * ballState[4]), 1);
	}

	/**
	 * Returns the direction angle of the ball's ground-plane velocity
	 * ({@code [3]}, {@code [4]}).
	 */
	public static final int getBallAngle() {
		return MathUtil.atanLookup(ballState[3], ballState[4]); 
	}

	/**
	 * Hands the ball to {@code state}. Handles team and player changes of
	 * possession, places the ball relative to the new owner, registers the
	 * new owner via {@code setBallOwner} and starts the owner's follow-up
	 * action, including a returned one-two pass.
	 */
	public static final void handleBallAction(int[] state,short[] x,int team) {
		MatchController.registerPlayer(state);
		targetBuffer = ballTrack;
		boolean teamSwitch = MatchController.servingSide != team;
		actorLinks[0][1] = 0;
		actorLinks[1][1] = 0;
		int lastTeamIndex = getBallTeamIndex();
		int lastPlayerIndex = getBallPlayerIndex();
		int[] prevOwner = getBallHolder();
		// Read before any action changes so that the checks below see the previous owner's action.
		int prevAnim = prevOwner[28];
		// Possession hooks run before the ball is moved or owner fields change. They still see the
		// old holder in ballState[10].
		if (teamSwitch) {
			onTeamPossessionChange( prevOwner, state);
			Assets.onTeamChanged(prevOwner,state);
		}	
		if (prevOwner != state) {
			onPlayerPossessionChange( prevOwner, state);
			Assets.onOwnerChanged(prevOwner,state);
		}	
		if ((MatchController.teams[team].tracker.isActive())&&(MatchController.teams[team].tracker.timer == 0)) {
			MatchController.teams[team].tracker.reset();
		}					
		// A previous owner still in one of these ball actions is reset: to action 0 if its team
		// kept the ball, otherwise to 14. The targetSet link is dropped for flag-2 teams.
		if ((prevAnim == 9) || (prevAnim == 38) ||
				(prevAnim == 191) ||
				(prevAnim == 190)) {
			if (team == MatchController.servingSide) {
				ActorMotion.applyAction(prevOwner,0,0, 0);
			} else if ((prevAnim != 91)) {
				ActorMotion.applyAction(prevOwner,0,0, 14);
				if ((getTeamFlag( lastTeamIndex) == 2)&&(prevOwner == MatchController.teams[lastTeamIndex].targetSet)) {
					MatchController.teams[lastTeamIndex].setTarget(null);
				}
			}
		}

		// These receiving actions take the receiver's velocity, halved, onto the ball. Otherwise
		// the ball is placed 217 units ahead of the receiver, for players with a nonzero [9] not
		// in action 91.
		if ((state[28] == 9) ||
				(state[28] == 34) || (state[28] == 10)) {
			copyRange(state,ballState,3,2);
			ballState[3] = ballState[3] >> 1;
			ballState[4] = ballState[4] >> 1;
			ballState[5] = ballState[5] >> 1;
		} else {
			if (state[9] != 0 && (state[28] != 91)) {
				ballState[0] = state[0] + ((MathUtil.sin(state[22]) * 217) >> 16);
				ballState[1] = state[1] + ((MathUtil.cos(state[22]) * 217) >> 16);
				ballState[5] = MathUtil.min(ballState[5], 0);
			}
		}
		// Flag 0x20 is set only after the clear, so it is the only flag besides 0x40 that stays.
		clearFlagsKeep();
		ballState[6] |= 0x20;
		MatchController.servingSide = team;
		// servingSide and the owner are updated before the one-two logic. That logic relies on
		// them, and lastPlayerIndex was read earlier.
		setBallOwner(state);
		if (state[9] != 0 && ((state[30] == 0) || (state[28] == 69))
				&& (state[28] != 96) && (state[28] != 77) && 
				(state[28] != 166) &&
				(state[28] != 169) && (state[28] != 70)
				&& (ballState[2] < 384)) {
			Logger.log("ONE_TWO_PASSING: Is passballandrun set???");
			// If this player is the one due to return a one-two, [32] gets the previous owner's
			// index and the pass starts. Otherwise the pending one-two is cancelled.
			if (MatchController.teams[team].candidatesC == state) {
				Logger.log("ONE_TWO_PASSING: m_returningOneTwoPassPlayer is this player. So return the ball to the previous player");
				state[32] = lastPlayerIndex;
				MatchController.teams[team].onPassInit(0, state);
				Logger.log("ONE_TWO_PASSING: set returning one-two pass");
			}else {
				MatchController.teams[team].candidatesC = null;
			}
			// Facing the previous owner within 512 units, the receiver lays the ball back at once,
			// and the passer gets action 14.
			if ((isFacing(state, prevOwner))&& (MathUtil.distanceSquared(state,prevOwner)< (512*512))) {
				launchProjectile(state,team,4);
				ActorMotion.applyAction(state,0,0, 154);
				state[30] = 2;
				state[29] = 34;
				ActorMotion.applyAction(prevOwner,0,0, 14);
			}else {
			ActorMotion.applyAction(state,0,0, 9);
			if ((state == ballTarget)&& (passTimer > 0)) {
				Logger.log("TEAM SET POSSESSION: trigger player action ");
				triggerBallAction(state,team, false,state[22]);
			 }
			}
		}

		// Game mode 4 pauses 20 ticks on a team change. Modes 3, and 1 at difficulty 4, record the
		// touch.
		if ((MatchController.gameMode == 4)&&(teamSwitch) ) {
			MatchController.pauseTimer = 20;
		} else if ((MatchController.gameMode == 3)||((MatchController.gameMode == 1) && (MatchController.difficulty == 4)) ) {
			MatchController.recordShootout(false);
		}
	}

	/**
	 * Side effects when the ball changes team: resets the flags, candidates
	 * and trackers of both teams, puts the new owner into state 0 when its
	 * team flag {@code 2} is not set, resets {@code ballTarget} to
	 * {@code ballTrack} and calls {@code MatchController.updateHoldFlags(true)}.
	 */
	public static final void onTeamPossessionChange(int[] previousOwner,int[] newOwner) {
		Logger.log("TEAM SET POSSESSION: team change");
		MatchController.teams[newOwner[12]].resetPassFlags();
		MatchController.teams[previousOwner[12]].resetShotFlags();
			MatchController.teams[newOwner[12]].clearCandidates();
			MatchController.teams[previousOwner[12]].clearCandidates();

		MatchController.teams[newOwner[12]].tracker.reset();
		MatchController.teams[previousOwner[12]].tracker.reset();
		// The new owner's state is reset only for teams whose flag 2 is clear.
		if ((actorLinks[newOwner[12]][0] & 2) == 0) {
			PlayerAi ai = (PlayerAi) MatchController.teams[newOwner[12]];
			PlayerAi.setState(newOwner,0);
		}
		ballTarget = ballTrack;
	
		MatchController.updateHoldFlags(true);
	}

	/**
	 * Side effects when the ball changes players. Resets the new owner's team
	 * tracker, clears its possession flag, and clears the returning one-two
	 * pass player unless it is the new owner.
	 */
	public static final void onPlayerPossessionChange(int[] previousOwner,int[] newOwner) {
		Logger.log("TEAM SET POSSESSION: player change");
		MatchController.teams[newOwner[12]].tracker.reset();
		MatchController.teams[newOwner[12]].possessionFlag = false;
		if (MatchController.teams[newOwner[12]].candidatesC != newOwner) {
			MatchController.teams[newOwner[12]].candidatesC = null;
		}
	}

	/**
	 * Applies a team-level event to the players of {@code team}:
	 *   {@code 7} - players without flag {@code 0x40000} get action 74
	 *   {@code 1} - stops the ball, rescales the targets and sends all players to their targets
	 *   {@code 8} - stops the ball, lays out the targets and sends the outfield players to their targets
	 *   {@code 4} - lines the players up beside the pitch
	 *   {@code 6} - all players get action 73 toward y 16007
	 *   {@code 5} - all players are placed on their targets {@code [25],[26]}
	 *   {@code 0} - all players get action 0
	 * Events 2 and 9 do nothing.
	 */
	public static final void applyTeamEvent(int team,int event) {
		if (event == 2) {
			// nothing to do
		} else if (event == 7) {
			// All ten outfield players count in match state 4; in other states only slots 1 to 3
			// do.
			int playersNumber = (MatchController.matchState == 4)? 11 : 4;
			for (int i = 1; i < playersNumber; i++) {
				if ((playerStates[team][i][6]&0x40000) == 0) {
					ActorMotion.applyAction(playerStates[team][i],0,0, 74);
				}
			}
		} else if (event == 1) {
			clearVelocity(ballState);
			FormationLayout.rescaleTargets();
			for (int i = 0; i < 11; i++) {
				ActorMotion.applyAction(playerStates[team][i],playerStates[team][i][25],playerStates[team][i][26], 71);
			}
		}  else if (event == 8){
			clearVelocity(ballState);
			FormationLayout.layoutTargets();
			for (int i = 1; i < 11; i++) {
				ActorMotion.applyAction(playerStates[team][i],playerStates[team][i][25],playerStates[team][i][26], 71);
			}
		}else if (event == 9) {
			// nothing to do
		} else if (event == 4) {
			// Players line up 716 units apart at negative x, left of the pitch. Team 1 is shifted
			// by 128, and each player's y is set 150 to 300 units off 16007 toward its team's
			// side.
			for (int i = 0,offset = 0; i < 11; i++,offset+=716) {
				playerStates[team][i][0] = (-640*8)-offset+(team*128);
				playerStates[team][i][1] = (16007)+(MathUtil.randomRange(150, 300)*(ActorMotion.getTeamSide(team) == 1 ? 1 : -1));
				playerStates[team][i][21] = 64;
				playerStates[team][i][22] = 64;
				ActorMotion.applyAction(playerStates[team][i],0,playerStates[team][i][1],3);
			}
		} else if (event == 6) {
			for (int i = 0; i < 11; i++) {
				ActorMotion.applyAction(playerStates[team][i],0,16007,73);
			}
		} else if (event == 5) {
			for (int i = 0; i < 11; i++) {
				playerStates[team][i][0] = playerStates[team][i][25];
				playerStates[team][i][1] = playerStates[team][i][26];
				ActorMotion.applyAction(playerStates[team][i],0,0, 0);
			}
		} else if (event==0) {
			for (int i = 0; i < 11; i++) {	
				ActorMotion.applyAction(playerStates[team][i],0,0, 0);
			}
		}
	}

	/**
	 * Returns the player {@code playerStates[team][attackSteps[slot]]} unless its
	 * {@code [52]} equals 2; in that case searches from the last player for one
	 * whose {@code [52]} is not 2. Returns null if there is none.
	 */
	public static final int[] getPlayerByIndex(int slot,int team) {
		// The slot indexes attackSteps (slots 0 to 2). The fallback searches slots 10 down to 1
		// and never returns the goalkeeper slot 0.
		int[] p = playerStates[team][attackSteps[slot]];
		if (p[52] != 2) {
			return p;
		} else {
			for (int i = 10; i > 0; i--) {
				int[] pp = playerStates[team][i];
				if (pp[52] != 2) {
					return pp;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the pitch direction for a team as the lowest bit of the
	 * {@link #actorLinks} entry for that team.
	 */
	public static final int getTeamSide(int team) {
		return actorLinks[team][0] & 1;
	}

	public static final int getTeamFlag(int team) {
		return actorLinks[team][0] & 2;
	}

	/**
	 * Clamps x to {@code [0, 24622]} and y to {@code [0, 32015]},
	 * so the actor stays on the playing area.
	 */
	public static final void clampToPitch(int[] state) {
		state[0] = MathUtil.max(state[0], 0);
		state[0] = MathUtil.min(state[0], 24622);
		state[1] = MathUtil.max(state[1], 0);
		state[1] = MathUtil.min(state[1], 32015);
	}
	

	public static final void clampTargetToPitch(int[] state) {
		// Targets are held 512 units inside every edge, tighter than clampToPitch.
		state[15] = MathUtil.max(state[15], 512);
		state[15] = MathUtil.min(state[15], 24110);
		state[16] = MathUtil.max(state[16], 512);
		state[16] = MathUtil.min(state[16], 31503);
	}
	private static final int chooseRandomPassBoost(int[] state) 
	{
	         int target = 0;
	         int roll = MathUtil.nextRandomPositive() % 100;
	         // In the attacking zone every roll gives a boost (20/10/20/50 %). Elsewhere 30 % give
	         // 0x200 and the rest 0.
	         if (MatchController.isInScoringZone(state, ActorMotion.getTeamSide(state[12]^1)))
	         {
	                 if (roll < 20)
	                 {
	                         target = 0x4000;
	                 }
	                 else if (roll < 30)
	                 {
	                         target = 0x800;
	                 }
	                 else if (roll < 50)
	                 {
	                         target = 0x200;
	                 }
	                 else
	                         target = 0x400;
	         }
	         else if (roll >= 70)
	                 target = 0x200;
	         return target;
	}
	public static final void clearVelocity(int[] state) {
		state[3] = 0;
		state[4] = 0;
		state[5] = 0;
	}
	public static final void copyRange(int[] source,int[] destination,int startIndex,int count) {
		for (int i = 0; i < count; i++) {
			destination[startIndex+i] = source[startIndex+i];
		}
	}
}
