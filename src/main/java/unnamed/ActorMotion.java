package unnamed;

public class ActorMotion {
	public static final int[] FRAMES_NORMAL = {30,29,30,29};
	public static final int[] FRAMES_ALT = {29,30,29,30};


	public static Object activeObject = null;

	public static int[] ballTrack = null;
	public static int[] marked;
	public static int playerIndex;
	public static int[] activeTeamBuffer = null;
	public static int[] currentPlayer = null;
	// The two players the in-match menu lists side by side (Assets.cacheFirstCell reads index 10).
	public static int[] primaryIds = null;
	public static int[] secondaryIds = null;
	// Line levels of the human team, settings2[5..7] plus one, written when a match is set up.
	public static byte[] lineup = new byte[3];

	// four entries per state: animation, flags, frame stride, frame delay
	public static int[] actionFlags = null;
	public static int[] targetBuffer = null;
	public static int[][][] playerStates = null;
	public static int[] ballState = null;
	public static short[][] actorLinks = null;
	public static int[] attackSteps = {2,3,4};
	public static int[] targetPos = null;
	public static int[] kickAim = null;
	public static int[] animTable = null;
	public static int[] boundaryBuffer;
	public static int ballCounterE = 0;
	public static int ballCounterF = 0;
	public static int ballCounterG = 0;
	public static int[] animOffsets = null;
	public static int[] angleBuffer = null;
	public static int[] activeSprite = null;
	public static int[] bufferU = null;
	public static int[] actionFlags2 = null;
	public static byte[] rawBytes = null;
	public static short[] ad01Shorts = null;
	public static int counterH = 0;
	public static int counterI = 0;
	public static int counterJ = 0;
	public static int counterK = 0;
	public static int counterL = 0;
	public static int[] bufferW = null;
	private static int behaviourFlags = 0;
	public static int[] ballTarget = null;
	private static int passTimer = 0;
	public static int passMode = 0;
	public static int ballOwnerState = 0;
	public static int[] neighbours = null;
	public static int neighbourCount = 0;
	public static int[] candidateTargets = null;
	public static int counterR = 0;
	public static int counterS = 0;
	public static int counterT = 0;
	public static int counterU = 0;
	public static int holdCounter = 0;
	public static int[] scratchA = new int[9];
	public static int[] ad04Table = null;
	public static int aimOffsetX = 0;
	public static int aimOffsetY = 0;
	public static int aimOffsetZ = 0;
	public static int cachedHeading = 0;
	public static int gaCounter = 0;
	public static boolean flagY = false;
	public static boolean flagZ = false;
	public static boolean flagAa = false;
	public static boolean flagAb = false;
	private static int[] workBuffer = new int[80];
	public static int[] scoreBuffer = new int[9];

	public static final void loadTables() {
		playerStates = new int[2][18][80];
		actorLinks = new short[2][20];
		ballState = new int[14];
		targetPos = new int[9];
		kickAim = new int[9];
		neighbours = new int[22];
		candidateTargets = new int[16];
		actionFlags2 = Resources.loadInts("/ad00.bin", true);
		ad01Shorts = Resources.loadShorts("/ad01.bin", true);
		rawBytes = Resources.loadBytes("/ad02.bin");
		actionFlags = Resources.loadInts("/ad03.bin", true);
		ad04Table = Resources.loadInts("/ad04.bin", true);
	}

	/**
	 * Releases every table from loadTables plus the Assets caches; loadTables must run again
	 * before resetState, clearArrays or updatePlayers are used.
	 */
	public static void destroy() {
		playerStates = (int[][][]) null;
		actorLinks = (short[][]) null;
		ballState = null;
		targetPos = null;
		kickAim = null;
		neighbours = null;
		candidateTargets = null;
		Assets.attrBuffer = null;
		Assets.countTable = null;
		Assets.slotTable = (int[][]) null;
		actionFlags2 = null;
		ad01Shorts = null;
		rawBytes = null;
		actionFlags = null;
		ad04Table = null;
	}

	/**
	 * Values and buffers in play are reset here, while playerStates and most actorLinks slots are
	 * left alone (clearArrays wipes those). loadTables must have run first or the arrays are null.
	 * The reference buffers are all pointed at ballTrack, which the code uses as its "no target"
	 * value.
	 */
	public static final void resetState() {
		ballState[0] = 12311;
		ballState[1] = 16007;
		ballState[7] = 102;
		ballState[8] = 102;
		targetBuffer = ballTrack;

		for(int i = 0; i < 2; ++i) {
			// Only these actorLinks slots are cleared; slots 0..5 and 14 keep their values across
			// a reset.
			actorLinks[i][6] = 0;
			actorLinks[i][18] = 0;
			actorLinks[i][10] = 0;
			actorLinks[i][13] = 0;
			actorLinks[i][16] = 0;
			actorLinks[i][15] = 0;
			actorLinks[i][7] = 0;
			actorLinks[i][11] = 0;
			actorLinks[i][9] = 0;
			actorLinks[i][8] = 0;
			actorLinks[i][17] = 0;
			actorLinks[i][12] = 0;
			actorLinks[i][19] = 0;
		}

		activeTeamBuffer = ballTrack;

		Trajectories.reset();

		for(int i = 0; i < 9; ++i) {
			targetPos[i] = 0;
			kickAim[i] = 0;
			scratchA[i] = 0;
		}

		for(int i = 0; i < 80; ++i) {
			workBuffer[i] = 0;
		}

		holdCounter = 0;
		cachedHeading = 0;
		gaCounter = 0;
		flagY = false;
		flagZ = false;
		angleBuffer = ballTrack;
		animOffsets = ballTrack;
		ballTarget = ballTrack;
		bufferW = ballTrack;
		ballCounterE = 0;
		ballCounterF = 0;
		animTable = ballTrack;
		ballCounterG = 0;
		behaviourFlags = 0;
		passTimer = 0;
		passMode = 0;
		ballOwnerState = 0;
		counterJ = 0;
		counterK = 0;
		activeSprite = ballTrack;
		bufferU = ballTrack;
		currentPlayer = ballTrack;
		counterI = 0;

		for(int i = 0; i < 22; ++i) {
			neighbours[i] = 0;
		}

		for(int i = 0; i < 16; ++i) {
			candidateTargets[i] = 0;
		}

		counterR = 0;
		counterS = 0;
		counterT = 0;
		counterU = 0;
		aimOffsetX = 0;
		aimOffsetY = 0;
		aimOffsetZ = 0;
	}

	public static final void clearArrays() {
		for(int i = 0; i < 2; ++i) {
			for(int row = 0; row < 18; ++row) {
				for(int col = 0; col < 80; ++col) {
					playerStates[i][row][col] = 0;
				}
			}

			for(int slot = 0; slot < 20; ++slot) {
				actorLinks[i][slot] = 0;
			}
		}

		for(int i = 0; i < 14; ++i) {
			ballState[i] = 0;
		}

	}

	/**
	 * Scores rows 1..17 of the given side, but picks the maximum from the user team's rows and
	 * maps the index through Assets.slotTable[0]. The result is 0 when no score exceeds 0, and a tie
	 * keeps the earlier row.
	 */
	public static final int findTopRatedPlayer(int side) {
		int maxScore = 0;
		int bestIndex = 0;

		for(int i = 1; i < 18; ++i) {
			computeScore(ActorMotion.playerStates[side][i]);
		}

		bestIndex = 0;

		for(int i = 1; i < 18; ++i) {
			if(ActorMotion.playerStates[MatchController.humanSide()][i][75] > maxScore) {
				maxScore = ActorMotion.playerStates[MatchController.humanSide()][i][75];
				bestIndex = Assets.slotTable[0][i];
			}
		}

		return bestIndex;
	}

	// Weighted sum of the match stats in slots 65..75, weights chosen by player[50]
	private static final void computeScore(int[] player) {
		int total = 0;
		byte[] weights = new byte[]{1, 1, 2, 1, 8, 1, -1, -1, -2, 1, 2, 1, 3, 2, 1, 7, 1, -2, -1, -1, 1, 1, 1, 2, 2, 1, 6, 1, -2, -1, -1, 1, 2};
		int offset;
		if(player[50] == 1) {
			offset = 0;
		} else if(player[50] == 2) {
			offset = 11;
		} else {
			offset = 22;
		}

		for(int i = 0; i < 11; ++i) {
			total += player[i + 65] * weights[offset + i];
		}

		player[75] = total;
	}

	/**
	 * Copies the first six stats (slots 65..70) of the selected lineup entry into colorPalette slots
	 * 10..15.
	 */
	public static final void loadPlayerFrame() {
		for(int i = 0; i < 6; ++i) {
			Assets.colorPalette[10 + i] = ActorMotion.playerStates[MatchController.humanSide()][Assets.slotTable[0][ActorMotion.playerIndex]][65 + i];
		}

	}

	/**
	 * passTimer counts down once per call, so the pass windows tested in triggerBallAction last a
	 * fixed number of frames. Only rows 0..10 of each side are stepped, and row 0 is never chosen
	 * as the closest player.
	 */
	public static final void updatePlayers() {
		passTimer--;

		for(int side = 0; side < 2; ++side) {
			int[] closestPlayer = null;


			int closestDistance = Integer.MAX_VALUE;

			for(int it = 0; it < 11; ++it) {
				int[] player = playerStates[side][it];

				player[64]++;

				if(player[52] != 2 || player[28] == 75) {

					// Bit 131072 holds the player in place while player[24] counts down; the bit
					// is cleared in the frame the count reaches zero and the update then runs as
					// usual.
					if((player[6] & 131072) != 0) {
						if(--player[24] > 0) {
							continue;
						}

						player[6] &= -131073;
					}

					if(MatchController.gameMode == 1) {
						int cornerRate;
						if(player[23] < 180) {
							cornerRate = 0;
						} else {
							// Scales player[23] from 0..360 to 0..256 before applying the decay;
							// for example 270 gives 192, so with spinDecay 10 the drop is 7. The
							// result is then kept in 0..25600.
							cornerRate = -(MatchController.spinDecay * ((player[23] << 8) / 360) >> 8);
						}

						player[79] += cornerRate;
						player[79] = Trig.min(player[79], 25600);
						player[79] = Trig.max(player[79], 0);
					}

					// The ball position is clamped to 0..24622 by 0..32015 before the bearing and
					// distance are taken, so a ball off the pitch is aimed at from its nearest
					// edge.
					int ballX = Trig.min(ballState[0], 24622);
					int ballY = Trig.min(ballState[1], 32015);
					ballX = Trig.max(ballX, 0);
					ballY = Trig.max(ballY, 0);
					int dx = ballX - player[0];
					int dy = ballY - player[1];
					player[35] = Trig.atanLookup(dx, dy) & 255;
					// The squared distance is shifted down 16 bits before the root, so player[36]
					// is the distance divided by 256.
					player[36] = Trig.isqrt(dx * dx + dy * dy >> 16);
					updateFacing(player);
					applyHeadingVelocity(player);
					applyVelocity(player);
					boolean pressBall = dispatchState(player, actorLinks[side], side);
					if(player[28] != 3 && player[28] != 11 && player[28] != 12 && player[28] != 81 && player[28] != 23 && player[28] != 29 && player[28] != 173 && player[28] != 174 && player[28] != 121 && player[28] != 123) {
						if(MatchController.matchState != 15 && MatchController.matchState != 7 && MatchController.matchState != 16 && player[28] != 141 && player[28] != 142 && player[28] != 18 && player[28] != 23 && player[28] != 18 && player[28] != 75) {
							clampToPitch(player);
							if(it > 0 && player[36] < closestDistance && player[30] <= 0){
								closestPlayer = player;
								closestDistance = player[36];
							}
						}

						if((player[6] & 64) == 0 && player[36] < 15) {
							MatchController.registerPlayer(player, it << 1 | side);
						}
					}

					if((player[6] & 32) != 0 && !pressBall && it != 0 && MatchController.matchState == 2 && (side != ActorMotion.getBallTeamIndex() || player == ActorMotion.getBallHolder() || side == ActorMotion.getBallTeamIndex() && ActorMotion.getBallHolder()[36] > 2) && ActorMotion.canReceiveBall(player)) {
						ActorMotion.handleBallAction(player, actorLinks[side], side);
					}

					// Bit 32 is a one-frame request; it is cleared whether or not the ball action
					// ran.
					player[6] &= -33;
				}
			}

			// On difficulty 4 the idle possession timer pauses play after three seconds instead of
			// sending the nearest player.
			if(MatchController.difficulty == 4) {
				if(MatchController.matchState == 2 && side == 1) {
					if(MatchController.isPlayStopped()) {
						++holdCounter;
						if(holdCounter == GameController.frameRate * 3){
							MatchController.setPlayActive(false);
						}
					} else {
						holdCounter = 0;
					}
				}
			} else if(closestPlayer != null && MatchController.matchState == 2) {
				chooseBestTarget(closestPlayer);
				if(MatchController.isPlayStopped()) {
					++holdCounter;
					// Only one player per side may be in action 34: any others are reset to action
					// 0 first.
					if(holdCounter > GameController.frameRate * 1 && closestPlayer[28] != 34 && closestPlayer[28] != 13) {
						for(int e = 0; e < 11; ++e) {
							int[] p = playerStates[side][e];
							if(p[28] == 34) {
								applyAction(p, 0, 0, 0);
							}
						}

						applyAction(closestPlayer, 0, 0, 34);
					}
				} else {
					holdCounter = 0;
				}
			}
		}

	}

	/**
	 * The controller flags are tested in a fixed order and each branch clears the flags it uses. A
	 * passMode window only applies while passTimer is positive and the player is ballTarget.
	 */
	private static final void triggerBallAction(int[] player, int team, boolean immediate, int heading) {
		Logger.log("player TriggerBallAction");
		Logger.log("GameLogic.m_controller[team].m_180turn " + MatchController.players[team].tapPending);
		Logger.log("GameLogic.m_controller[team].m_crossBallIntoPenaltyArea " + MatchController.players[team].passReady);
		Logger.log("GameLogic.m_controller[team].m_passBall" + MatchController.players[team].receiverSet);
		Logger.log("GameLogic.m_controller[team].m_microgamePass" + MatchController.players[team].crossPending);
		if(MatchController.players[team].tapPending) {
			if(player[23] != 0) {
				applyAction(player, 0, 0, 32);
			} else {
				applyAction(player, 0, 0, 140);
			}

			MatchController.players[team].tapPending = false;
		} else if(MatchController.players[team].passReady) {
			MatchController.players[team].passReady = false;
			MatchController.players[team].passDone = false;
			applyAction(player, 12311, getTeamSide(team) == 0 ? 28926 : 3089, 172);
		} else if(!MatchController.players[team].receiverSet && !MatchController.players[team].throughBallSet && (passMode != 3 || passTimer <= 0 || player != ballTarget)) {
			if(!MatchController.players[team].passDone && (passMode != 2 || passTimer <= 0 || player != ballTarget)) {
				if(!MatchController.players[team].markedForShot && (passMode != 1 || passTimer <= 0 || player != ballTarget)) {
					if(MatchController.players[team].pendingPenalty) {
						resetBallVelocity(player);
					} else if(!MatchController.players[team].chipPending && (passMode != 0 || passTimer <= 0 || player != ballTarget)) {
						computeAimTarget(player, heading);
					} else {
						if(passMode == 0 && passTimer > 0 && player == ballTarget) {}

						finishTurn(player);
						MatchController.players[team].chipPending = false;
						ballTarget = ballTrack;
					}
				} else {
					player[21] = player[22] = player[14];
					setFormationTarget(player[22]);
					setPlayerState(player, 18);
					releaseBall(player, team, 2);
					applyAction(player, 0, 0, 67);
					ballTarget = ballTrack;
				}
			} else {
				int[] receiver = null;
				int flags = 0;
				playerStates[team][player[9]][66]++;
				int burstAttack = 32;
				int shouldAttack;
				if(MatchController.players[team].crossPending && getSecondaryTarget(player) != null) {
					receiver = getSecondaryTarget(player);
					shouldAttack = 0;
				} else if(getPrimaryTarget(player) != null) {
					receiver = getPrimaryTarget(player);
					shouldAttack = 0;
				} else {
					shouldAttack = 1;
				}

				int mode;
				if(shouldAttack == 0) {
					int dx = receiver[0] - player[0];
					int dy = receiver[1] - player[1];
					// 6553600 is 2560 squared, so a receiver closer than 2560 units gets the plain
					// mode 1 pass.
					if(dx * dx + dy * dy < 6553600) {
						mode = 1;
					} else {
						mode = burstAttack | chooseRandomPassBoost(receiver);
					}
				} else {
					mode = setupKickoff(team ^ 1, false);
					receiver = MatchController.ballTarget;
				}

				init(player, receiver, mode, -1);
				MatchController.players[team].passDone = false;
				ballTarget = ballTrack;
				// Bit 32 of the mode marks a burst pass; only then, and for a real receiver, is
				// the receiver given target 5.
				if(getTeamFlag(team) == 0 && receiver != MatchController.ballTarget && (mode & 32) != 0) {
					setTarget(receiver, 5);
				}
			}
		} else {
			int flags = 0;
			if(MatchController.players[team].throughBallSet) {
				flags = 0;
			}

			int[] receiver;
			if(MatchController.players[team].crossPending) {
				receiver = getSecondaryTarget(player);
				if(receiver == null) {
					receiver = getPrimaryTarget(player);
				}
			} else {
				receiver = getPrimaryTarget(player);
				if(receiver == null) {
					receiver = getSecondaryTarget(player);
				}
			}

			int turn = 1;
			if(player != null && receiver != null) {
				turn = Trig.signedAngleDelta(player[22], Trig.angleBetween(player, receiver));
			}

			int step;
			// While the turn to the receiver exceeds 32 units the pass is put off and player[30]
			// counts the waiting frames; the pass is made once it is within range.
			if(Trig.abs(turn) > 32) {
				// Turn towards the receiver first, at most 32 units per frame
				step = Trig.clamp(turn, -32, 32);
				ActorMotion.ballState[11] += step;
				// Headings wrap at 256 units.
				ActorMotion.ballState[11] &= 255;
				player[22] = ActorMotion.ballState[11];
				computeAimTarget(player, player[22]);
				++player[30];
			} else {
				playerStates[team][player[9]][65]++;
				actorLinks[team][16]++;
				int passFlags;
				if(MatchController.players[team].crossPending && player[33] != 0 && MatchController.players[team].tracker.position > 50) {
					if(MatchController.canShootTowards(getTeamSide(team))) {
						flags |= 32;
					}

					passFlags = flags | 4;
				} else {
					passFlags = flags | 1;
				}

				// Bit 16 marks the return pass of a one-two, when the receiver is the player kept
				// in candidatesC by the previous pass.
				if(MatchController.players[team].candidatesC == receiver) {
					passFlags |= 16;
				}

				MatchController.players[team].candidatesC = null;
				if(MatchController.players[team].throughBallSet) {
					passFlags |= 8;
				}

				init(player, receiver, passFlags, -1);
				MatchController.players[team].receiverSet = false;
				MatchController.players[team].passDone = false;
				MatchController.players[team].throughBallSet = false;
				ballTarget = ballTrack;
				if(MatchController.players[team].runWithBall) {
					Logger.log("ONE_TWO_PASSING: This player is passing the ball then he\'s going to run ready for the one-two");
					player[29] = 119;
					MatchController.players[team].candidatesC = receiver;
					MatchController.players[team].runWithBall = false;
				}
			}
		}

	}

	/**
	 * Does nothing while the dribble bit 16384 is set and player[28] is 9, so a dribble turn can't
	 * be interrupted. Leaving a turn state (65, 66, 67, 72, 73) turns dribbling off and collisions
	 * back on. Flag 262144 forces state 32. A real change resets player[62] to -1 and the frame
	 * counter player[64] to 0.
	 */
	public static final void setPlayerState(int[] player, int newState) {
		if((player[6] & 16384) == 0 || player[28] != 9) {
			if(player[63] == 66 || player[63] == 65 || player[63] == 73 || player[63] == 72 || player[63] == 67) {
				setDribbling(player, false);
				setCollisionEnabled(true);
			}

			if(newState == 66 || newState == 65 || newState == 73 || newState == 72) {
				setDribbling(player, true);
				player[6] |= 16384;
			}

			if((player[6] & 262144) != 0) {
				newState = 32;
			}

			if(newState != player[63]) {
				player[62] = -1;
				player[64] = 0;
			}

			player[63] = newState;
		}

	}

	private static final void chooseNextState(int[] player) {
		int current = player[63];
		int team = player[12];
		int next = current;
		boolean isHolder = player == ActorMotion.getBallHolder();
		if(player[23] == 0) {
			// A heading change of 32..64 units for a close ball holder picks a turn state: above
			// 32 gives 66 or 65 by sign, exactly 32 gives 73 or 72.
			int delta = Trig.signedAngleDelta(ActorMotion.ballState[11], player[21]);
			if(current == 67) {
				if(player[64] > GameController.frameRate / 4) {
					next = 62;
				}
			} else if(player[28] == 9 && isHolder && player[36] < 2 && (player[6] & 16384) == 0 && Trig.abs(delta) >= 32 && Trig.abs(delta) <= 64) {
				if(Trig.abs(delta) > 32) {
					if(delta > 0) {
						next = 66;
					} else {
						next = 65;
					}
				} else if(delta > 0) {
					next = 73;
				} else {
					next = 72;
				}
			} else if(player[36] >= 3 && player[28] != 93) {
				next = 0;
			} else if(player[28] == 9 && current == 2 && player[64] < GameController.frameRate / 3) {
				next = 2;
			} else {
				if(!MatchController.players[team].receiverSet) {
					next = 62;
				}

				if(player[28] == 9) {
					ActorMotion.ballState[3] = 0;
					ActorMotion.ballState[4] = 0;
				}
			}
		} else if((player[6] & 8) != 0) {
			next = 49;
		} else if((player[6] & 4) != 0) {
			next = 50;
		} else if((player[6] & 16) != 0) {
			next = 51;
		} else if((player[17] & 512) != 0) {
			next = 33;
		} else if(player[23] <= 47) {
			if(player[28] != 93 && (player[28] != 13 || Trig.angleDelta(player[14], player[22]) >= 32)) {
				if(current == 61 || current == 62 || current == 75 || current == 0 || current == 47 || !isHolder) {
					next = 61;
				} else {
					player[23] = 0;
					next = 67;
				}
			} else if(player[60] == 2) {
				next = 64;
			} else {
				next = 63;
			}
		} else if(player[23] <= 180) {
			next = 60;
		} else if(player[23] <= 308) {
			next = 16;
		} else {
			next = 33;
		}

		// A dribble turn ends once its frame count reaches one less than the length given by
		// HudRenderer.scaledEndTime, and the player goes back to state 0.
		if((player[6] & 16384) != 0 && player[64] >= HudRenderer.scaledEndTime(player[63]) - 1) {
			setDribbling(player, false);
			player[6] &= -16385;
			next = 0;
		}

		if(next != current) {
			setPlayerState(player, next);
		}

	}

	/**
	 * Runs the per-frame handler of the action in player[28] (the state that applyAction entered)
	 * and returns its result. A true result means the handler deals with the ball itself, so
	 * updatePlayers does not hand the ball to the player this frame. Actions without a handler of
	 * their own only move by the flags in player[17] and return false.
	 */
	private static final boolean dispatchState(int[] player, short[] links, int team) {
		switch(player[28]) {
		case 0:
			return updateBlocked(player, team);
		case 1:
		case 124:
			return updateResumeAfterMove(player, team);
		case 2:
			return updateIdleTrap(player, team);
		case 3:
			return updateStill(player, team);
		case 9:
			return updateDribble(player, team);
		case 10:
			return updateDefend(player, team);
		case 11:
			return updateKeeper(player, team);
		case 12:
			return onBallCarrierUpdate(player, team);
		case 13:
			return updateDefender(player, team);
		case 14:
			return tickTimer(player, team);
		case 15:
			return handleTackleAction(player, team);
		case 16:
			return checkBlockAction(player, team);
		case 17:
			return checkTackleAction(player, team);
		case 18:
			return handleHandoff(player, team);
		case 19:
		case 84:
			return doNothing(player, team);
		case 20:
		case 21:
			return handleSnapPlay(player, team);
		case 22:
			return handleKickoffWait(player, team);
		case 23:
			return handleKickTimer(player, team);
		case 26:
			return updatePlayerMotion(player, team);
		case 27:
			return handleCatchAttempt(player, team);
		case 28:
			return handlePassRelease(player, team);
		case 29:
			return updatePlayerFacing(player, team);
		case 30:
		case 117:
			return updateMoveToSpot(player, team);
		case 31:
			return handleReceiverWait(player, team);
		case 32:
			return handleBallCarry(player, team);
		case 33:
			return playerChaseBall2(player, team);
		case 34:
			return playerControlBall(player, team);
		case 38:
			return playerAimedPass(player, team);
		case 39:
		case 44:
		case 50:
		case 55:
			return diveRecover(player, team);
		case 40:
		case 47:
		case 112:
		case 113:
			return updateDefensiveRun(player, team);
		case 41:
		case 42:
		case 43:
		case 45:
		case 48:
		case 49:
		case 51:
		case 52:
		case 53:
		case 54:
		case 57:
			return fallDown(player, team);
		case 46:
		case 56:
			return playerSlideTackle(player, team);
		case 59:
		case 91:
			// a tackle lasts its timer, then goes on to the next action
			return updateOffensiveMove(player, team) || waitActionTimer(player, team);
		case 60:
			return waitActionTimer(player, team);
		case 63:
			return tickAndFire(player, team);
		case 66:
			return updateGoalKickOff(player, team);
		case 67:
		case 154:
			return updateTimerTick(player, team);
		case 69:
		case 89:
			return handleIdle(player, team);
		case 70:
			return onKickTimer(player, team);
		case 71:
			return updateTrapping(player, team);
		case 72:
			return playerLooseBall(player, team);
		case 73:
			return updateLeavePitch(player, team);
		case 74:
		case 81:
			return waitAnimationTimeout(player, team);
		case 75:
		case 76:
			return haltPlayer(player, team);
		case 77:
			return updateThrowIn(player, team);
		case 82:
			return updateGoalKick(player, team);
		case 90:
			return updateWaitState(player, team);
		case 92:
			return updateShortKick(player, team);
		case 93:
			return updateMarkOpponent(player, team);
		case 96:
			return updateCornerKick(player, team);
		case 99:
			return updateFollowLeader(player, team);
		case 102:
		case 103:
		case 188:
			return playerStandUp(player, team);
		case 105:
			return updateChaseBall(player, team);
		case 116:
			return updateIdleKick(player, team);
		case 118:
		case 120:
			return updateRecover(player, team);
		case 119:
			return updateReturnToPos(player, team);
		case 121:
			return updateCountdown(player, team);
		case 125:
		case 178:
			return playerJumpCatch(player, team);
		case 126:
			return spinShake(player, team);
		case 127:
			return updateCorner(player, team);
		case 138:
			return updateRunToBall(player, team);
		case 139:
			return updateDribble2(player, team);
		case 140:
			return updateDribbleTouch(player, team);
		case 141:
		case 142:
			return handleRunAction(player, team);
		case 143:
			return updateDribbleTurn(player, team);
		case 144:
			return seekSpot(player, team);
		case 145:
			return updatePacedCycle(player, team);
		case 146:
			return updateWander(player, team);
		case 147:
		case 185:
		case 186:
			return resetVelocity(player, team);
		case 148:
			return updateWanderFast(player, team);
		case 149:
			return handleDeadBall(player, team);
		case 151:
			return playerApproachBall(player, team);
		case 153:
		case 175:
		case 176:
			return updateThroughBall(player, team);
		case 160:
		case 180:
			return headerClear(player, team);
		case 161:
			return updateLongKick(player, team);
		case 163:
		case 168:
			return updateGroundPassToMate(player, team);
		case 164:
			return updateVolleyPass(player, team);
		case 165:
			return updateHeaderPass(player, team);
		case 166:
			return updateLobPass(player, team);
		case 167:
			return updateChipPass(player, team);
		case 169:
			return updateSetPiece(player, team);
		case 170:
			return updateFreeKickShot(player, team);
		case 171:
			return updateGoalkeeperCatch(player, team);
		case 172:
			return updateShootBall(player, team);
		case 173:
			return handleLongPass(player, team);
		case 174:
			return handleShortPass(player, team);
		case 177:
			return playerGetBall(player, team);
		case 179:
			return divingTackle(player, team);
		case 181:
			return playerFieldGoal(player, team);
		case 182:
			return updateGoalkeeperDive(player, team);
		case 183:
			return updateFollow(player, team);
		case 184:
			return updateSteerPass(player, team);
		case 189:
			return playerHeaderPass(player, team);
		case 190:
		case 191:
			return playerPassBall(player, team);
		default:
			return false;
		}
	}

    public static final void applyAction(int[] player, int targetX, int targetY, int state) {
        if (player == null) {
            return;
        }
        int team = player[12];
        int previousAnim = player[63];
        // Each state owns four consecutive ints in actionFlags, so state 10 reads entries 40 to 43.
        // The state must be non-negative and below actionFlags.length / 4.
        int row = state * 4;
        if (state == 13) {
            state = 13;
        }
        int previousState = player[28];
        // The new state is stored before any handler runs. A handler that reads player[28]
        // therefore sees the new state, and the old one is only available through previousState.
        player[28] = state;
        player[17] = 0;
        int stateFlags = actionFlags[row + 1];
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
        if (player[50] == 0 && isShooting() && getBallHolder() == player && (state == 90 || state == 29 || state == 12 || state == 32 || state == 140)) {
            setDribbling(player, true);
        }
        player[31] = Trig.nextRandomPositive();
        // Leaving state 32 or 140 ends dribbling and turns collision back on. This runs after the
        // block above, so re-entering 32 or 140 from itself first sets dribbling and then clears
        // it again when the stance is non-zero.
        if ((previousState == 32 || previousState == 140) && FormationLayout.categorize(getBallHolder()[55]) != 0) {
            setDribbling(player, false);
            setCollisionEnabled(true);
        }
        if (actionFlags[row + 0] >= 0) {
            int anim = actionFlags[row + 0];
            // Moving between animations 33 and 16, in either direction, keeps the running
            // animation. Only player[63] is updated; setPlayerState is not called, and the frame
            // position is not randomised.
            if (anim != 33 && anim != 16 || previousAnim != 33 && previousAnim != 16) {
                if (state == 9 && player[23] == 0) {
                    faceHome(player);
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
                        if (angleDiff <= 71 || MatchController.players[team].cpuControlled && MatchController.players[team].tracker.getHitResult() == 2) {
                            if (facingDiff < 32) {
                                anim = 70;
                            } else if (facingDiff > 224) {
                                anim = 69;
                            }
                        }
                    }
                    setPlayerState(player, anim);
                    if ((actionFlags[row + 1] & 0x80) != 0) {
                        // Flag 0x80 starts the animation at a random frame. This depends on
                        // frameLength returning a positive value, because the modulo would
                        // otherwise divide by zero.
                        player[62] = Trig.nextRandomPositive() % HudRenderer.frameLength(player[63]);
                    }
                }
            } else if ((state != 9 || player[23] != 0) && player[63] != anim) {
                player[63] = anim;
            }
        }
        if (actionFlags[row + 2] >= 0) {
            // Scales the table's frame stride by frameRate/12, so the stride counts for a 12 fps
            // base. At 24 fps a stride of 5 becomes 10; at 30 fps it becomes 12, because the cast
            // truncates 12.5.
            player[30] = (int) (actionFlags[row + 2] * (GameController.frameRate / 12.0));
        }
        if (actionFlags[row + 3] >= 0) {
            player[29] = actionFlags[row + 3];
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
            if (player[9] != 0 && MatchController.matchState == 2) {
                advanceAlongHeading(player);
            }
        }
        if ((stateFlags & 8) != 0) {
            player[25] = targetX;
            player[26] = targetY;
        }
        if ((stateFlags & 0x10) != 0) {
            MatchController.activeBall = player;
        }
        if ((stateFlags & 0x20) != 0) {
            // Flag 0x20 is applied here and again after dispatch. The second application means a
            // handler that changes player[63] still ends up with the base duration of the new
            // animation.
            player[30] = HudRenderer.scaledEndTime(player[63]);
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
                int[] nearest = MatchController.findNearestPlayer(player, team ^ 1, 0);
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
                    if (MatchController.players[team ^ 1].tracker.type == 0 && MatchController.players[team ^ 1].tracker.getHitResult() == 3) {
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
                                        int[] clamped = MatchController.clampToCourt(player);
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
                                        setHoldTimer(player, previousState, previousAnim);
                                    } else if (state == 75) {
                                        holdStance(player, previousState, previousAnim);
                                    } else if (state == 85 && MatchController.canStartHandoff()) {
                                        setHoldDuration(player, previousState, previousAnim);
                                    } else if (state == 30) {
                                        if (MatchController.difficulty == 0) {
                                            launchWithRandomAngle(player, previousState, previousAnim);
                                        }
                                    } else if (state == 19) {
                                        resetDirection(player, previousState, previousAnim);
                                    }
                                } else {
                                    player[23] = 256;
                                    setPlayerState(player, 16);
                                }
                            } else {
                                player[5] = MatchController.targetSpeed;
                                player[22] = player[21] = player[35];
                            }
                        } else {
                            resetAttackState(player, previousState, previousAnim);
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
            player[30] = HudRenderer.scaledEndTime(player[63]);
        }
        if ((stateFlags & 0x40) != 0) {
            player[30] += HudRenderer.scaledEndTime(player[63]);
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
        MatchController.players[player[12]].passLocked = false;
        MatchController.players[player[12]].ballDribbling = false;
        player[3] = 0;
        player[4] = 0;
        player[6] |= 0x40;
    }

    public static final void selectStance(int[] player, int previousState, int previousAnim) {
        if (ballState[2] >= 384) {
            setPlayerState(player, 1);
        } else {
            setPlayerState(player, 2);
        }
        targetBuffer = player;
    }

    public static final void snapToTarget(int[] player, int previousState, int previousAnim) {
        player[21] = player[22] = player[35];
        // faceHome also turns the heading of the ball (ballState[11]): only its holder's.
        if (player == getBallHolder()) {
            faceHome(player);
        }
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
        flagAa = false;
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
        player[58] = Trig.min(player[36] << 8, MatchController.speedCap);
        player[59] = MatchController.spawnDelay;
        player[57] = ballState[10] >> 1;
        player[60] = 1;
        switch (player[55]) {
            default:
                player[30] = MatchController.animDefault;
                break;
            case 1:
            case 5:
                player[30] = MatchController.animFast;
                break;
            case 2:
            case 4:
            case 14:
                player[30] = MatchController.animMid;
                break;
            case 3:
                player[30] = MatchController.animSlow;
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
            int frames = HudRenderer.scaledEndTime(player[63]) - HudRenderer.scaledSpan(player[63]);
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
        flagZ = false;
    }

    public static final void randomRotate(int[] player, int previousState, int previousAnim) {
        player[58] = Trig.nextRandomPositive() % 1280;
    }

    public static final void stopAndCancel(int[] player, int previousState, int previousAnim) {
        player[3] = 0;
        player[4] = 0;
        player[5] = 512 / GameController.frameRate;
        flagY = false;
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
        currentPlayer = holder = getBallHolder();
        // Clears bits 24 and 25 and bit 0x400 of player[6], then sets 0x1000.
        player[6] &= 0xfcffffff;
        player[6] &= ~0x400;
        player[6] |= 0x1000;
        if (getTeamFlag(team) == 0) {
            MatchController.players[team].assignedSlot = pickOvertakeSide(player[46], team);
        }
        HudRenderer.computeScreenOffset(player);
        int leadX;
        int leadY;
        if (hasKickFlag(ballState) && holder != null) {
            leadX = holder[3];
            leadY = holder[4];
        } else {
            leadX = ballState[3];
            leadY = ballState[4];
        }
        // aim where the ball will be 14 frames ahead
        int heading = Trig.atanLookup(ballState[0] + leadX * 14 - player[0], ballState[1] + leadY * 14 - player[1]);
        player[3] = Trig.sin(heading) * MatchController.interceptSpeed >> 16;
        player[4] = Trig.cos(heading) * MatchController.interceptSpeed >> 16;
        player[22] = heading;
    }

    public static final void pickRandomTarget(int[] player, int previousState, int previousAnim) {
        if ((Trig.nextRandom() & 0x3f) > 16) {
            player[6] |= 0x10;
        }
        int savedX = targetPos[0];
        int savedY = targetPos[1];
        int savedPassType = ballOwnerState;
        int[] point = new int[2];
        point[0] = savedX;
        point[1] = savedY;
        int distance = Trig.distance(player, point);
        // The frame count is travel time plus half a second, plus the scaled base of animation 17.
        // passSpeed must not return zero here.
        int frames = distance / passSpeed(distance, 0) + GameController.frameRate / 2 + HudRenderer.scaledEndTime(17);
        // placePassTarget writes into targetPos and ballOwnerState. The original values are saved above
        // and restored afterwards, so the only lasting result is the new target in player[15] and
        // player[16].
        placePassTarget(point, player, frames, 16);
        player[15] = targetPos[0];
        player[16] = targetPos[1];
        ballOwnerState = savedPassType;
        targetPos[0] = savedX;
        targetPos[1] = savedY;
        player[23] = Trig.max(player[23], 256);
        player[17] = 609;
        player[20] = frames;
    }

    public static final void setupDribble(int[] player, int previousState, int previousAnim) {
        player[60] = 0;
        // Packs the current position into one int, with y in the high 16 bits and x in the low 16
        // bits. Both coordinates must fit in 16 bits.
        player[57] = (player[1] & 0xffff) << 16 | player[0] & 0xffff;
        int heading = 64;
        // Heads toward 192 when the ball is on the low-x side of 12311, and toward 64 otherwise.
        // The target is 2048 units along that heading.
        if (ballState[0] < 12311) {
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
        bufferU = player;
        player[6] |= 0x40000;
        int sprite = player[11];
        Assets.flags[0 + sprite] &= ~0x1c0;
        // Bits 6 to 8 of the sprite's entry receive a random value from 1 to 4. The other bits are
        // kept.
        Assets.flags[0 + sprite] |= Trig.nextRandomPositive() % 4 + 1 << 6;
        // the top byte counts how often the sprite was claimed
        int count = (Assets.flags[20 + sprite] & ~0xffffff) >> 24;
        count++;
        Assets.flags[20 + sprite] &= 0xffffff;
        Assets.flags[20 + sprite] |= count << 24;
        MatchController.logEvent(player[12], player[11], MatchController.logSide, 3);
    }

    public static final void resetFacing(int[] player, int previousState, int previousAnim) {
        resetState(player);
        player[21] = player[22] = player[35];
        player[27] = 0;
    }

    public static final void endPlay(int[] player, int previousState, int previousAnim) {
        clearVelocity(ballState);
        projectAhead(player);
        setCollisionEnabled(false);
        setDribbling(player, true);
    }

    public static final void startDribble(int[] player, int previousState, int previousAnim) {
        Logger.log("SW: set state dribble " + player[9]);
        // The team's tracker is finished only if it is active and this team is not the serving
        // side.
        if (MatchController.players[player[12]].tracker.isActive() && MatchController.servingSide != player[12]) {
            MatchController.players[player[12]].tracker.finish();
        }
        if (MatchController.matchState == 9) {
            Logger.log("SW: dribbling when should be idle.");
        }
        player[6] |= 1;
        player[56] = 0;
        setCollisionEnabled(true);
        targetBuffer = player;
        counterJ = player[23];
        if (getTeamFlag(player[12]) == 2) {
            MatchController.players[player[12]].setTarget(player);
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
        int frames = Trig.max(Trajectories.remainingSteps(0), 10);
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
        setFlagsForControl(player);
        setStationary(player);
        player[17] |= 0x40;
        player[15] = player[18] = targetPos[0];
        player[16] = player[19] = targetPos[1];
        // For a high pass toward the opponents' goal, the receive point is pulled back 640 units
        // against the player's direction. When the height is exactly 486, it is pulled back only
        // 320.
        if (MatchController.isTowardGoal(targetPos, getTeamSide(player[12] ^ 1)) && targetPos[2] > 0) {
            int backAngle = player[14] + 128 & 0xff;
            int offset = 640;
            if (targetPos[2] == 486) {
                offset >>= 1;
            }
            player[15] += Trig.sin(backAngle) * offset >> 16;
            player[16] += Trig.cos(backAngle) * offset >> 16;
        }
        if (ballOwnerState == 1 || ballOwnerState == 4 || ballOwnerState == 3) {
            // Only pass types 1 and 3 with height, and only when the pass is receivable, make the
            // player run to the spot within at least 6 frames. Otherwise, including type 4, the
            // player waits for the arrival time with flags 0x220.
            if (ballOwnerState != 1 && ballOwnerState != 3 || targetPos[2] <= 0 || !Trajectories.isAirborne()) {
                player[17] |= 0x220;
                player[20] = Trajectories.remainingSteps(0);
            } else {
                player[17] = 0;
                player[6] |= 0x1000;
                int frames = Trig.max(Trajectories.remainingSteps(0), 6);
                player[3] = (player[15] - player[0]) / frames;
                player[4] = (player[16] - player[1]) / frames;
            }
        }
        // A player already within 16384 of the target arrives at once. This can override the
        // motion set above.
        if (isWithinDistance(player, 16384)) {
            resetState(player);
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

    public static final void applyGlideSpeed(int[] actor, int previousState, int unused) {
        // Speed is scaled by frame rate so distance per second stays fixed; at 30 fps 1536.0/30
        // gives 51. The cos value is shifted right by 16, so it is treated as 16.16 fixed point.
        int speed = (int) (1536.0 / GameController.frameRate);
        setDribbling(actor, true);
        actor[6] |= 4096;
        actor[4] = Trig.cos(actor[14]) * speed >> 16;
    }

    /**
     * This is the same as applyGlideSpeed but at one sixth the speed; 256.0/30 truncates to 8 at
     * 30 fps.
     */
    public static final void applyDashSpeed(int[] actor, int previousState, int unused) {
        setDribbling(actor, true);
        int speed = (int) (256.0 / GameController.frameRate);
        actor[6] |= 4096;
        actor[4] = Trig.cos(actor[14]) * speed >> 16;
    }

    public static final void findTargetSlot(int[] actor, int previousState, int unused) {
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

    public static final void resetAttackState(int[] actor, int previousState, int unused) {
        actor[56] = 0;
        setCollisionEnabled(false);
        actor[59] = actor[22];
    }

    public static final void finishSpawn(int[] actor, int previousState, int unused) {
        if (getTeamFlag(actor[12]) == 0 && ((PlayerAi)MatchController.players[actor[12]]).isPassOpen(actor)) {
            MatchController.players[actor[12]].headerDone = true;
        }

        // Bit 64 is always set; bit 8 or bit 4 is chosen by whether Trajectories reports the ball
        // airborne.
        actor[17] = (Trajectories.isAirborne() ? 8 : 4) | 64;
        actor[23] = 180;
    }

    public static final void updateFacing(int[] actor, int previousState, int unused) {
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
            if ((MatchController.gameMode == 3 || MatchController.gameMode == 1 && MatchController.difficulty == 4)) {
                side = 1;
            }

            if (MatchController.useLaneSplit) {
                // lane 0..2 across the pitch width
                int lane = Trig.min(Trig.abs((MatchController.ballTarget[0] - (4104 + 8207 - MatchController.goalWidth / 2)) / (MatchController.goalWidth / 3)), 2);
                if (lane == 0) {
                    // Headings are 0..255 per turn. Side 0 uses 224, 0 and 32; side 1 mirrors them
                    // around 128 as 160, 128 and 96.
                    actor[22] = side == 0 ? 224 : 160;
                } else if (lane == 1) {
                    actor[22] = side == 0 ? 0 : 128;
                } else if (lane == 2) {
                    actor[22] = side == 0 ? 32 : 96;
                }
            } else if (kickAim[0] < actor[0]) {
                actor[22] = side == 0 ? 224 : 160;
            } else if (kickAim[0] == actor[0]) {
                actor[22] = side == 0 ? 0 : 128;
            } else if (kickAim[0] > actor[0]) {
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
                        startSaveTrajectory(actor, 2, 0, actor[63]);
                    }
                } else {
                    startSaveTrajectory(actor, 1, chooseDiveSide(actor), actor[63]);
                }
            } else {
                if (action == 55) {
                    action = 55;
                }

                startSaveTrajectory(actor, 1, chooseDiveSide(actor) | 1024, actor[63]);
            }
        }

        if (action == 112) {
            // Only action 112 puts the ball at rest at the actor's position; this runs after the
            // startSaveTrajectory call above.
            clearVelocity(ballState);
            copyRange(actor, ballState, 0, 3);
        }

    }

    public static final void steerTowardTarget(int[] player, int previousState, int unused) {
        int turnsLeft = 0;
        // A positive delta from the current heading to kickAim sets turnsLeft. Some counterK
        // branches pick the same state both ways.
        if (Trig.signedAngleDelta(player[22], Trig.angleBetween(player, kickAim)) > 0) {
            turnsLeft = 1;
        }

        if (counterK == 1) {
            if (turnsLeft != 0) {
                setPlayerState(player, 74);
            } else {
                setPlayerState(player, 74);
            }
        } else if (counterK == 0 && MatchController.players[player[12]].tracker.getHitResult() == 3) {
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

    private static void setHoldTimer(int[] actor, int previousState, int unused) {
        actor[6] |= 64;
        // At 30 fps this is 630/12, or 52 ticks, with integer division.
        actor[30] = 21 * GameController.frameRate / 12;
    }

    private static void launchWithRandomAngle(int[] actor, int previousState, int unused) {
        int slot = actor[9];
        int team = actor[12];
        int x = 384;
        // Lower slots stand further from the 32014/2 line: slot 10 is at 1024 and slot 1 at 5120.
        // Team 0 is on the low side and team 1 on the high side.
        int offset = 512 + (11 - slot) * 512;
        setTargetPos(actor, x, team == 0 ? 32014 / 2 - offset : 32014 / 2 + offset);
    }

    private static void resetDirection(int[] actor, int previousState, int unused) {
        actor[22] = 64;
        actor[21] = 64;
        if (actor[9] == 10) {
            MatchController.changeState(1, 54, -1, -1);
        }

    }

    private static boolean tickAndFire(int[] actor, int team) {
        --actor[30];
        ++actor[20];
        ++HudRenderer.formationOffset;
        // The offset is clamped to 25. The switch below fires only on the tick it equals 16, so it
        // happens once per climb from below 16.
        HudRenderer.formationOffset = Trig.min(HudRenderer.formationOffset, 25);
        int kickFlags;
        int choice;
        if (HudRenderer.formationOffset == 16 && MatchController.switchPending) {
            actor[30] -= 0;
            choice = chooseAction(actor, team, counterK);
            kickFlags = calcProyeccionGeneral(actor, team, choice >> 2, choice & 3);
            mover(actor, kickFlags);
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
                MatchController.players[team].targetSet = null;
            }
        }

        return true;
    }

    public static final void homeTowardLeft(int[] player, int previousState, int unused) {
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
        int speed = (int) (1024.0 / GameController.frameRate);
        ballState[3] = Trig.sin(player[22]) * speed >> 16;
        ballState[4] = Trig.cos(player[22]) * speed >> 16;
    }

    public static final void homeAlignTo(int[] player, int previousState, int unused) {
        if (bufferW != null) {
            if (Trig.signedAngleDelta(player[22], Trig.angleBetween(player, bufferW)) < 0) {
                setPlayerState(player, 17);
            } else {
                setPlayerState(player, 17);
            }
        }

        player[3] >>= 1;
        player[4] >>= 1;
        int speed = (int) (1024.0 / GameController.frameRate);
        ballState[3] = Trig.sin(player[22]) * speed >> 16;
        ballState[4] = Trig.cos(player[22]) * speed >> 16;
    }

    public static final void halveVelocity(int[] player, int previousState, int unused) {
        player[3] >>= 1;
        player[4] >>= 1;
    }

    public static final void moveTowardsTarget(int[] entity, int previousState, int unused) {
        // The frame count is the difference of two HudRenderer values for this animation. Zero
        // would make the divisions below throw.
        int frames = HudRenderer.scaledEndTime(entity[63]) - HudRenderer.scaledSpan(entity[63]);
        int angle = Trig.atanLookup(entity[15] - entity[0], entity[16] - entity[1]);
        entity[22] = angle;
        // The target is pulled back 384 units along the approach heading, so the actor stops short
        // of it rather than on it.
        entity[15] -= Trig.sin(angle) * 384 >> 16;
        entity[16] -= Trig.cos(angle) * 384 >> 16;
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void moveTowardsTargetFast(int[] entity, int previousState, int unused) {
        entity[6] |= 4096;
        int frames = HudRenderer.scaledEndTime(entity[63]) - HudRenderer.scaledSpan(entity[63]);
        int angle = Trig.atanLookup(entity[15] - entity[0], entity[16] - entity[1]);
        entity[22] = angle;
        entity[21] = angle;
        entity[15] -= Trig.sin(angle) * 256 >> 16;
        entity[16] -= Trig.cos(angle) * 256 >> 16;
        entity[3] = (entity[15] - entity[0]) / frames;
        entity[4] = (entity[16] - entity[1]) / frames;
    }

    public static final void doNothing(int[] entity, int previousState, int unused) {
    }

    public static final void moveTowardsTargetOrBase(int[] entity, int previousState, int unused) {
        int frames = HudRenderer.scaledEndTime(entity[63]) - HudRenderer.scaledSpan(entity[63]);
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

    public static final void moveAlongDirection(int[] actor, int previousState, int unused) {
        int speed = HudRenderer.scaledStartTime(actor[63]);
        int angle = Trig.atanLookup(actor[15] - actor[0], actor[16] - actor[1]);
        actor[6] |= 4096;
        actor[22] = angle;
        // The division here is by scaledStartTime, which has no lower bound, unlike moveToOrigin and
        // orbitAroundPoint.
        actor[3] = (actor[15] - actor[0]) / speed;
        actor[4] = (actor[16] - actor[1]) / speed;
    }

    public static final void fleeFromPoint(int[] entity, int previousState, int unused) {
        int frames = HudRenderer.scaledEndTime(entity[63]) - HudRenderer.scaledSpan(entity[63]);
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

    public static final void respawnOnEdge(int[] actor, int previousState, int unused) {
        actor[2] = 0;
        if (MatchController.gameMode == 1 && MatchController.difficulty != 4 || MatchController.gameMode == 2 && MatchController.matchState == 2) {
            if (MatchController.gameMode == 2 && Assets.credit == 5) {
                if (Assets.creditTarget == 0) {
                    Assets.columnTotal = 2;
                    Assets.rowCount = 0;
                    HudRenderer.hudMode = 5;
                } else {
                    Assets.abortStage();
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
            if (!(MatchController.gameMode == 3)) {
                applyAction(actor, 0, 0, 26);
            }

        }
    }

    public static final void startDefaultMove(int[] actor, int previousState, int unused) {
        moveTowardTarget(actor, 128, 0);
    }

    public static final void spawnAtBase(int[] actor, int previousState, int unused) {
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

    public static final void moveToOrigin(int[] actor, int previousState, int unused) {
        actor[22] = actor[14];
        // This is clamped to at least 1 so the divisions cannot hit zero.
        int speed = Trig.max(HudRenderer.scaledStartTime(actor[63]), 1);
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

    public static final void setHoldDuration(int[] actor, int previousState, int unused) {
        actor[30] = GameController.frameRate / 2;
    }

    public static final void orbitAroundPoint(int[] actor, int previousState, int unused) {
        // The minimum of 3 keeps both the lead and the divide bounded.
        int speed = Trig.max(HudRenderer.scaledStartTime(actor[63]), 3);
        currentPlayer = getBallHolder();
        // -50331649 is ~0x03000000, which clears bits 24 and 25.
        actor[6] &= -50331649;
        actor[6] |= 4096;
        // The aim is where the ball will be after speed frames at its current velocity.
        actor[3] = (ballState[0] + ballState[3] * speed - actor[0]) / speed;
        actor[4] = (ballState[1] + ballState[4] * speed - actor[1]) / speed;
    }

    public static final void moveWithRedraw(int[] actor, int previousState, int unused) {
        int speed = HudRenderer.scaledStartTime(actor[63]);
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

/*
 * Per-frame state handlers for actors stored as int arrays. Each handler takes the actor and its
 * team index (0 or 1) and returns a boolean. Most handlers count actor[30] down and hand off to
 * the action in actor[29] once it reaches zero.
 */
   public static final boolean updateDribble2(int[] actor, int team) {
      boolean result = true;
      int controlled = getTeamFlag(team) == 2?1:0;
      int ballDist = Trig.distanceSquared(actor, ballState);
      int opponentDist = Integer.MAX_VALUE;
      int opponentAngle = 255;
      int[] opponent = getMarkedOpponent(actor);
      if(opponent != null) {
         opponentDist = Trig.distanceSquared(actor, opponent);
         opponentAngle = Trig.angleBetween(opponent, ballState);
      }

      if(controlled != 0) {
         MatchController.players[team].setTarget(actor);
      }

      actor[17] |= 289;
      actor[6] |= 1;
      // actor[23] rises or falls by half of actor[44] each frame, depending on whether the squared
      // ball distance is above 188498, which is about 434 units.
      actor[23] += (actor[44] >> 1) * (ballDist > 188498?1:-1);
      actor[23] = Trig.max(actor[23], 0);
      // Clamping to 440 and then to 256 leaves an effective range of 0..256, so the 440 bound
      // never changes the result.
      actor[23] = Trig.min(actor[23], 440);
      actor[23] = Trig.min(actor[23], 256);
      if(opponent != null && opponent[28] == 138) {
         if(controlled != 0 && MatchController.players[team].passLocked) {
            int push = 51;
            int pushAngle = Trig.angleBetween(actor, opponent);
            // Positions use 16.16 fixed-point trig, so sin*51>>16 nudges the opponent about 51
            // units directly away from this actor.
            opponent[0] += Trig.sin(pushAngle) * push >> 16;
            opponent[1] += Trig.cos(pushAngle) * push >> 16;
            // Clearing the flag makes the push happen once per lock rather than on every frame.
            MatchController.players[team].passLocked = false;
         }

         if(controlled != 0 && MatchController.players[team].ballDribbling) {
            MatchController.players[team].ballDribbling = false;
            // Restarting actor[59] from restTimer gives the actor a full countdown before the
            // timeout branch below can fire.
            actor[59] = MatchController.restTimer;
            if(canReceiveBall(opponent)) {
               applyAction(opponent, 0, 0, 9);
            } else {
               applyAction(opponent, 0, 0, 34);
               opponent[6] |= 512;
            }

            // The early return skips the steering and challenge logic for this frame because the
            // ball has just been handed off.
            return result;
         }

         // step 42 angle units around the opponent, on the side given by its facing
         int circleAngle;
         if(Trig.signedAngleDelta(opponentAngle, opponent[14]) > 0) {
            // Angles wrap in 0..255, and & 255 keeps the result in range. For example, 240+42
            // becomes 26.
            circleAngle = opponentAngle + 42 & 255;
         } else {
            circleAngle = opponentAngle - 42 & 255;
         }

         // The target sits 307 units from the opponent along circleAngle, so the actor moves
         // around the opponent rather than straight into it.
         actor[15] = opponent[0] + (Trig.sin(circleAngle) * 307 >> 16);
         actor[16] = opponent[1] + (Trig.cos(circleAngle) * 307 >> 16);
         actor[22] = Trig.angleBetween(actor, ballState);
         updateAvoidance(actor, opponent);
      } else {
         actor[15] += actor[3];
         actor[16] += actor[4];
         // A zero vector has no direction, so the facing is left unchanged when the actor is
         // still.
         if(actor[3] != 0 || actor[4] != 0) {
            actor[22] = Trig.atanLookup(actor[3], actor[4]);
         }
      }

      chooseNextState(actor);
      int challengeFrames = MatchController.frameDefault;
      switch(actor[55]) {
      case 1:
      case 5:
         challengeFrames = MatchController.frameFast;
         break;
      case 2:
      case 4:
         challengeFrames = MatchController.frameModerate;
         break;
      case 3:
         challengeFrames = MatchController.frameMedium;
         break;
      case 15:
      case 16:
      case 17:
         // Cases 15 to 17 keep the frameDefault value set above. They are listed separately so
         // they do not fall into default, which assigns the same value.
         break;
      default:
         challengeFrames = MatchController.frameDefault;
         break;
      }

      if(MatchController.matchState == 2 && !isSliding()) {
         // actor[59] counts down only during live play (matchState 2) and while not sliding.
         // Reaching zero ends the dribble.
         --actor[59];
         if(actor[59] <= 0) {
            if(controlled != 0) {
               applyAction(actor, 0, 0, 13);
            } else {
               applyAction(actor, 0, 0, 93);
            }

            return result;
         } else {
            // 262144 is 512 squared, so both distance tests in this block compare against 512
            // units.
            if(getTeamFlag(team) == 0 && ballDist < 262144 && opponent != null && opponent[28] == 138) {
               ++opponent[56];
               // opponent[56] counts the frames the opponent spends in range. A challenge is tried
               // only after more than challengeFrames frames.
               if(opponent[56] > challengeFrames) {
                  if(opponentDist < 262144) {
                     int challenge = 0;
                     int steal = 0;
                     switch(actor[55]) {
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                     case 15:
                     case 16:
                     case 17:
                        // Positions 1 to 5 and 15 to 17 challenge with a 70% chance per check. Any
                        // other position always attempts a steal.
                        if(Trig.nextRandomPositive() % 100 < 70) {
                           challenge = 1;
                        }
                        break;
                     default:
                        steal = 1;
                     }

                     if(steal != 0) {
                        applyAction(actor, 0, 0, 59);
                        // After the steal action starts, actor[29] and actor[30] queue action 34
                        // to follow after 3 frames.
                        actor[29] = 34;
                        actor[30] = 3;
                        applyAction(opponent, 0, 0, 14);
                     } else if(challenge != 0) {
                        applyAction(actor, 0, 0, 91);
                        applyAction(opponent, 0, 0, 60);
                     }
                  } else if(opponentDist > 262144) {
                     if(controlled != 0) {
                        applyAction(actor, 0, 0, 13);
                     } else {
                        applyAction(actor, 0, 0, 93);
                     }
                  }

                  return result;
               }
            }

            return result;
         }
      } else {
         applyAction(actor, 0, 0, 0);
         return result;
      }
   }

   public static final boolean onKickTimer(int[] actor, int team) {
      boolean result = true;
      actor[22] = actor[35];
      if((actor[6] & 32) != 0) {
         if(Trajectories.isAirborne()) {
            Trajectories.clearMoving(ballState, 0);
         }

         ballState[3] = actor[3];
         ballState[4] = actor[4];
      }

      --actor[30];
      if(actor[30] == 0) {
         int owner = ballState[10];
         handleBallAction(actor, actorLinks[team], team);
         // ballState[10] packs the owner as (slot<<1)|team. Low bit 1 with slot 4 gives 9. This
         // actor keeps possession if it is the owner or if actor[63] is 1.
         if((owner & 1) == team && owner >> 1 == actor[9] || actor[63] == 1) {
            applyAction(actor, 0, 0, 9);
            // A counterI of -1 means no queued facing, so the tap and formation update are
            // skipped.
            if(counterI != -1) {
               MatchController.players[team].tapPending = false;
               actor[23] = 100;
               actor[22] = actor[21] = counterI;
               setFormationTarget(counterI);
            }
         } else {
            applyAction(actor, 0, 0, 0);
         }
      }

      return result;
   }

   public static final boolean updateTrapping(int[] actor, int team) {
      boolean result = false;
      actor[17] = 2;
      chooseNextState(actor);
      if(isBallInReach(actor)) {
         resetState(actor);
         applyAction(actor, 0, 0, actor[29]);
         if(MatchController.matchState == 2) {
            // Adding 85 and masking with & 255 rotates actor[60] through about a third of a turn,
            // wrapping at 256.
            actor[60] = actor[60] + 85 & 255;
         }
      }

      return result;
   }

   public static final boolean updateLongKick(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      // Both facing fields follow actor[14] on every frame of the kick.
      actor[21] = actor[22] = actor[14];
      // the ball is struck on the contact frame of the current animation
      if(actor[30] == HudRenderer.scaledSpan(actor[63])) {
         // The reach point is 256 units in front of the actor, checked with reach 576.
         if(canReachPoint(actor, actor[0] + (Trig.sin(actor[22]) * 256 >> 16), actor[1] + (Trig.cos(actor[22]) * 256 >> 16), 576)) {
            setBallOwner(actor);
            counterK = 4;
            // choice packs two fields: the bits above the low two, and the low two bits (0..3).
            // Both go to calcProyeccionGeneral.
            int choice = chooseAction(actor, team, 4);
            mover(actor, calcProyeccionGeneral(actor, team, choice >> 2, choice & 3));
            // Bit 64 of actor[6] is set only after a successful strike.
            actor[6] |= 64;
         }
      } else if(actor[30] < HudRenderer.scaledSpan(actor[63]) - 4) {
         // From four frames after contact onward, velocity is scaled by 200/256, about 0.78, each
         // frame, so the kicker slows to a stop.
         actor[3] = actor[3] * 200 >> 8;
         actor[4] = actor[4] * 200 >> 8;
      }

      // A long kick ends only once actor[2] is also zero, unlike the other kicks.
      if(actor[30] <= 0 && actor[2] == 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateShortKick(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      actor[22] = actor[14];
      if(actor[30] == HudRenderer.scaledSpan(actor[63])) {
         // Compared with the long kick, the reach point is farther out (384) and the reach radius
         // smaller (256).
         if(canReachPoint(actor, actor[0] + (Trig.sin(actor[22]) * 384 >> 16), actor[1] + (Trig.cos(actor[22]) * 384 >> 16), 256)) {
            setBallOwner(actor);
            counterK = 4;
            int choice = chooseAction(actor, team, 4);
            mover(actor, calcProyeccionGeneral(actor, team, choice >> 2, choice & 3));
            actor[6] |= 64;
         }
      } else if(actor[30] < HudRenderer.scaledSpan(actor[63]) - 4) {
         actor[3] = actor[3] * 200 >> 8;
         actor[4] = actor[4] * 200 >> 8;
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateCornerKick(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      // Adding 128 turns the facing half a turn (256 units = full circle) from actor[14].
      actor[22] = actor[14] + 128 & 255;
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         flagAa = true;
         // After contact the timer restarts at one second of frames, so the follow-through lasts
         // that long.
         actor[30] = GameController.frameRate;
         counterK = 4;
         int choice = chooseAction(actor, team, 4);
         mover(actor, calcProyeccionGeneral(actor, team, choice >> 2, choice & 3));
         actor[6] |= 64;
      }

      // flagAa is a shared static that this method never clears, so the damping continues
      // every frame until it is reset.
      if(flagAa) {
         actor[3] = actor[3] * 200 >> 8;
         actor[4] = actor[4] * 200 >> 8;
      }

      if(actor[30] < 14) {
         resetState(actor);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateThrowIn(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      actor[22] = actor[35];
      if(actor[30] == HudRenderer.scaledSpan(actor[63])) {
         int pointX = actor[0] + (Trig.sin(actor[22]) * 307 >> 16);
         int pointY = actor[1] + (Trig.cos(actor[22]) * 307 >> 16);
         int reach = 0;
         // The state is reset before the reach test, so it happens even if the throw misses the
         // ball.
         resetState(actor);
         // Reach 0 requires the ball at the exact point 307 units in front of the actor.
         if(canReachPoint(actor, pointX, pointY, reach)) {
            setBallOwner(actor);
            actor[30] = GameController.frameRate;
            counterK = 5;
            int choice = chooseAction(actor, team, 5);
            mover(actor, calcProyeccionGeneral(actor, team, choice >> 2, choice & 3));
            actor[6] |= 64;
         }
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateGoalKickOff(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      actor[22] = actor[35];
      if(actor[30] == HudRenderer.scaledSpan(actor[63])) {
         // The ball must lie within 576 of the actor's own position.
         if(canReachPoint(actor, actor[0], actor[1], 576)) {
            setBallOwner(actor);
            actor[30] = GameController.frameRate;
            counterK = 4;
            int choice = chooseAction(actor, team, 4);
            mover(actor, calcProyeccionGeneral(actor, team, choice >> 2, choice & 3));
            actor[6] |= 64;
         }
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateLobPass(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         releaseBall(actor, team, 2);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateChipPass(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         actor[30] = GameController.frameRate;
         actor[6] |= 64;
         setBallOwner(actor);
         releaseBall(actor, team, 3);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateGroundPassToMate(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      actor[22] = actor[35];
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         int[] receiver = getPrimaryTarget(actor);
         if(receiver != null) {
            Logger.log("PASSING: call pass ball from first time ground pass");
            // The last argument appears to select the pass style. Ground passes use 1, volleys 4
            // and headers 1024.
            steerToward(ballState, receiver, 1);
            applyAction(receiver, 0, 0, 10);
            actor[6] |= 64;
         } else {
            // If there is no receiver, the ball's velocity is reset instead of being sent nowhere.
            resetBallVelocity(actor);
         }

         MatchController.players[team].headerDone = false;
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateVolleyPass(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      actor[22] = actor[35];
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         int[] receiver = getPrimaryTarget(actor);
         if(receiver != null) {
            Logger.log("PASSING: call pass ball from first time volley pass");
            steerToward(ballState, receiver, 4);
            applyAction(receiver, 0, 0, 10);
            actor[6] |= 64;
         } else {
            resetBallVelocity(actor);
         }

         MatchController.players[team].headerDone = false;
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static boolean updateIdleTrap(int[] actor, int team) {
      boolean result = false;
      chooseNextState(actor);
      if(isBallInReach(actor)) {
         resetState(actor);
      } else {
         markActive(actor);
      }

      return result;
   }

   public static final boolean updateHeaderPass(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] == HudRenderer.scaledSpan(actor[63])) {
         // The header freezes the actor's movement on the contact frame, whether or not the ball
         // is reachable.
         actor[3] = 0;
         actor[4] = 0;
         if(canReceiveBall(actor)) {
            setBallOwner(actor);
            int[] receiver = getPrimaryTarget(actor);
            if(receiver != null) {
               // headerPending is true only for the duration of the steering call. Any code that
               // reads it must run inside steerToward or applyAction.
               MatchController.players[team].headerPending = true;
               Logger.log("PASSING: call pass ball from first time header pass");
               steerToward(ballState, receiver, 1024);
               applyAction(receiver, 0, 0, 10);
               actor[6] |= 64;
               MatchController.players[team].headerPending = false;
            } else {
               resetBallVelocity(actor);
            }

            MatchController.players[team].headerDone = false;
         }
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateSetPiece(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(getTeamFlag(team) == 2) {
         MatchController.players[team].setTarget(actor);
      }

      // flagY guards the kick so it fires at most once, even if actor[30] passes the
      // contact frame again after being reset.
      if(!flagY && actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         flagY = true;
         actor[30] = MatchController.passWaitTicks;
         if(actor[29] == 77) {
            // Action 77 shortens the wait by the delay frames for entry 21, matching the delay
            // used in updateFreeKickShot.
            actor[30] = MatchController.passWaitTicks - HudRenderer.scaledStartTime(21);
         }

         if(MatchController.players[team].chipPending || MatchController.players[team].markedForShot || MatchController.players[team].receiverSet) {
            ballTarget = actor;
         }

         handleBallAction(actor, actorLinks[team], team);
         int speed = MatchController.baseSpeed;
         if(actor[29] == 160) {
            // Action 160 halves the speed. The free kick shot quarters it instead.
            speed >>= 1;
         }

         int direction = actor[22];
         if(actor[29] == 77) {
            MatchController.updateGoalTarget(getTeamSide(team ^ 1));
            // Action 77 aims at the opposing goal (team ^ 1) rather than along the actor's facing.
            direction = Trig.angleOfVector(actor[0], actor[1], MatchController.goalX, MatchController.goalY);
         }

         ballState[3] = Trig.sin(direction) * speed >> 16;
         ballState[4] = Trig.cos(direction) * speed >> 16;
         // Vertical speed comes from cos(50), which gives a fixed loft angle for the set piece.
         ballState[5] = Trig.cos(50) * speed >> 16;
         actor[6] |= 64;
      }

      if(actor[30] <= 0) {
         clearFlagsKeep();
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateGoalkeeperCatch(int[] actor, int team) {
      boolean result = false;
      actor[17] = 1;
      setTimerState(actor, actor[58]);
      chooseNextState(actor);
      if(isBallInReach(actor)) {
         resetState(actor);
      }

      return result;
   }

   public static final boolean updateGoalkeeperDive(int[] actor, int team) {
      boolean result = false;
      actor[17] = 1;
      chooseNextState(actor);
      if(MatchController.isOutsideLimits(actor)) {
         int offset = Trig.cos(actor[14]) * 640 >> 16;
         // A keeper past the limit is pinned 640 units, projected along its facing, inside the
         // opposing side's limit.
         actor[16] = MatchController.sideLimits[team ^ 1] - offset;
      }

      if(isBallInReach(actor)) {
         resetState(actor);
         // The dive timer advances only while the ball is in reach and fires exactly at zero.
         --actor[30];
         if(actor[30] == 0) {
            applyAction(actor, 0, 0, actor[29]);
         }
      }

      return result;
   }

   public static final boolean updateFreeKickShot(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(getTeamFlag(team) == 2) {
         MatchController.players[team].setTarget(actor);
      }

      // The flagZ latch is set before the reach test, so a miss still uses up the kick.
      if(!flagZ && actor[30] == HudRenderer.scaledSpan(actor[63])) {
         flagZ = true;
         if(canReceiveBall(actor)) {
            actor[30] = GameController.frameRate * 3 / 4;
            if(actor[29] == 77) {
               actor[30] -= HudRenderer.scaledStartTime(21);
            }

            if(MatchController.players[team].chipPending || MatchController.players[team].markedForShot || MatchController.players[team].receiverSet) {
               ballTarget = actor;
            }

            handleBallAction(actor, actorLinks[team], team);
            // 768 units per second divided by frameRate gives the per-frame speed. For example, at
            // 30 fps the speed is 25.
            int speed = (int)(768.0 / GameController.frameRate);
            if(actor[29] == 160) {
               speed >>= 2;
            }

            // Ball flags are cleared before the new velocity is set.
            ballState[6] = 0;
            ballState[3] = Trig.sin(actor[22]) * speed >> 16;
            ballState[4] = Trig.cos(actor[22]) * speed >> 16;
            ballState[5] = Trig.cos(14) * speed >> 16;
            actor[6] |= 64;
         }
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static boolean updateThroughBall(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(getTeamFlag(team) == 2) {
         MatchController.players[team].setTarget(actor);
      }

      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         if(MatchController.players[team].chipPending || MatchController.players[team].markedForShot || MatchController.players[team].receiverSet) {
            ballTarget = actor;
         }

         handleBallAction(actor, actorLinks[team], team);
         clearVelocity(ballState);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, 9);
      }

      return result;
   }

   public static final boolean updateTimerTick(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateShootBall(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] == HudRenderer.scaledSpan(actor[63]) && canReceiveBall(actor)) {
         // Specific flag bits are cleared and bit 4 is set before the trajectory starts.
         ballState[6] &= ~8480;
         ballState[6] |= 4;
         int targetX = 12311;
         // The shot aims at a fixed x, with y chosen by which end the team defends.
         int targetY = getTeamSide(team) == 0?28926:3089;
         int distance = Trig.distanceTo(ballState, targetX, targetY);
         setBallOwner(actor);
         // The frame count is distance divided by the speed for that distance's tier.
         int frames = distance / passSpeed(distance, 0);
         Trajectories.initTrajectory(ballState, 0, frames, ballState[0], ballState[1], ballState[2], targetX, targetY, 486, 0, 0);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateDefensiveRun(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] <= 0) {
         // Action 29 is a special case. It moves the actor into action 90 and then restores
         // actor[29] to 29 with dribbling on, because applyAction may have overwritten it.
         if(actor[29] == 29) {
            applyAction(actor, 0, 0, 90);
            actor[29] = 29;
            setDribbling(actor, true);
            return result;
         }

         applyAction(actor, 0, 0, actor[29]);
      } else if(MatchController.matchState == 2) {
         // 220/256 is about 0.86 damping per frame during live play.
         actor[3] = actor[3] * 220 >> 8;
         actor[4] = actor[4] * 220 >> 8;
         if(canReceiveBall(actor)) {
            handleBallAction(actor, actorLinks[team], team);
            clearVelocity(actor);
            clearVelocity(ballState);
            resetState(actor);
            setCollisionEnabled(false);
            MatchController.players[0].setTarget(null);
            MatchController.players[1].setTarget(null);
            // actor[29] is set to 29 (follow up with a dribble) only outside modes 3 and 4, and
            // outside mode 1 at difficulty 4.
            if(MatchController.gameMode != 3 && MatchController.gameMode != 4 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
               actor[29] = 29;
            }
         }

         // Dribbling starts once this actor holds the ball and the countdown has reached the
         // contact frame.
         if(getBallHolder() == actor && actor[30] <= HudRenderer.scaledSpan(actor[63])) {
            setDribbling(actor, true);
         }
      }

      return result;
   }

   public static final boolean updateMarkOpponent(int[] actor, int team) {
      boolean result = true;
      int[] opponent = getMarkedOpponent(actor);
      chooseNextState(actor);
      actor[22] = actor[35];
      if((actor[6] & 8192) != 0) {
         applyAction(actor, 0, 0, 139);
         return result;
      } else {
         if(opponent != null && (opponent[28] == 9 || opponent[28] == 32) && MatchController.servingSide != team) {
            // actor[60] is a sub-phase. In phase 1 the actor closes in, in phase 2 it shadows near
            // the ball, and in phase 3 it either circles or lunges.
            switch(actor[60]) {
            case 1:
               aimAhead(actor, opponent, ballState);
               updateSpeedLimit(actor, opponent);
               actor[17] |= 8225;
               if(isBallInReach(actor)) {
                  actor[60] = 2;
               } else {
                  --actor[30];
                  if(actor[30] <= 0 && getTeamFlag(team) == 0) {
                     int distance = Trig.distance(actor, opponent);
                     if(distance < 768) {
                        applyAction(actor, 0, 0, 91);
                     } else {
                        actor[60] = 3;
                     }
                  }
               }
               break;
            case 2:
               // -257 clears bit 256 of actor[17].
               actor[17] &= -257;
               actor[22] = actor[21] = Trig.angleBetween(actor, ballState);
               // actor[23] was just set to 0, so the == 0 test is always true and only the
               // distance matters.
               actor[23] = 0;
               if(actor[23] == 0 && Trig.distance(actor, opponent) < 512) {
                  actor[23] = 47;
                  aimAhead(actor, opponent, ballState);
               }

               actor[17] |= 8225;
               --actor[59];
               if(actor[59] <= 0) {
                  actor[60] = 3;
               }
               break;
            case 3:
               if(isNearLeader(actor, opponent)) {
                  int offset = 1024;
                  actor[17] = 257;
                  // The offset is 1024 units from the ball, 42 angle units off the opponent's
                  // facing. The angle is not masked, so the trig helpers must accept values above
                  // 255.
                  actor[15] = ballState[0] + (Trig.sin(opponent[22] + 42) * offset >> 16);
                  actor[16] = ballState[1] + (Trig.cos(opponent[22] + 42) * offset >> 16);
               } else if(actor[36] << 8 <= 512) {
                  applyAction(actor, 0, 0, 59);
                  // The lunge covers the gap to the ball in half a second of frames. For example,
                  // at 30 fps a 300-unit gap gives 20 per frame.
                  actor[3] = (ballState[0] - actor[0]) / (GameController.frameRate / 2);
                  actor[4] = (ballState[1] - actor[1]) / (GameController.frameRate / 2);
                  actor[6] |= 4096;
               } else {
                  actor[17] = 4;
               }
            }
         } else {
            applyAction(actor, 0, 0, 0);
         }

         return result;
      }
   }

   public static final boolean updateOffensiveMove(int[] actor, int team) {
      boolean result = false;
      if(MatchController.matchState != 2) {
         applyAction(actor, 0, 0, 0);
         return true;
      }

      if(getBallPlayerIndex() != 0 && ((actor[6] & 16777216) != 0 || (actor[6] & 33554432) != 0) && MatchController.shotType == 0) {
         int action;
         if((actor[6] & 33554432) == 0 && (getTeamFlag(team) != 2 || !MatchController.players[team].actionOverride)) {
            action = 14;
         } else {
            MatchController.loadPlayerStats(actor, team, currentPlayer);
            action = 72;
         }

         // This branch is taken with about a 19% chance (random % 100 values 81 to 99) and only
         // when all the listed conditions hold.
         if(Trig.nextRandomPositive() % 100 > 80 && (MatchController.shotType == 3 || MatchController.shotType == 4) && getTeamFlag(MatchController.playerBallB[12]) == 2 && currentPlayer[28] != 81 && actorLinks[MatchController.ballHolderSlot][19] == 0 && Assets.subsMade[MatchController.playerBallB[12]] != 3 && (Assets.channelCount != 3 || currentPlayer[11] != Assets.scrollOffset)) {
            action = 81;
            // Incrementing this counter blocks another action 81 for the same holder slot, because
            // the check above requires it to be 0.
            ++actorLinks[MatchController.ballHolderSlot][19];
            if(Assets.channelCount == 3) {
               int position = currentPlayer[55];
               int outgoing = Assets.slotTable[0][currentPlayer[11]];
               int incoming = 0;
               int side = currentPlayer[12];
               int category = FormationLayout.categorize(position);
               int found = 0;
               int tolerance = 0;

               // search slots 11-17, loosening the match on every pass
               while(found == 0) {
                  for(int slot = 11; slot < 18; ++slot) {
                     if(Assets.isAllowed(category, playerStates[side][slot][50], tolerance)) {
                        incoming = slot;
                        found = 1;
                        break;
                     }
                  }

                  ++tolerance;
               }

               // If the chosen slot equals the outgoing index, outgoing is redirected through
               // slotTable a second time.
               if(outgoing == incoming) {
                  outgoing = Assets.slotTable[0][outgoing];
               }

               Assets.queueSubstitution(outgoing, incoming, MatchController.humanSide() == side?0:1);
            }
         }

         applyAction(currentPlayer, 0, 0, action);
         // Bit 32 is set only on the first frame within 512 units. In any other case the ball's
         // bit 32 is cleared.
         if((actor[6] & 32) == 0 && Trig.distanceSquared(actor, ballState) < 262144) {
            actor[6] |= 32;
         } else {
            ballState[6] &= -33;
         }
      }

      if((actor[6] & 32) != 0 && canReceiveBall(actor)) {
         // A ball his side had at the frame's start (activeSide), which the tackled man touched
         // again in this frame, is taken back: no new tackle.
         if(MatchController.servingSide != team && MatchController.activeSide != team) {
            playerStates[team][actor[9]][70]++;
         }

         handleBallAction(actor, actorLinks[team], team);
         setFormationTarget(actor[14]);
         releaseBall(actor, team, 0);
      }

      // speedFactor is in 1/256ths, so 256 leaves the velocity unchanged.
      actor[3] = actor[3] * MatchController.speedFactor >> 8;
      actor[4] = actor[4] * MatchController.speedFactor >> 8;
      return result;
   }

   public static boolean updateWaitState(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[28] == 90 || actor[30] < HudRenderer.scaledSpan(actor[63])) {
         resetState(actor);
      }

      if(actor[30] == 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateReturnToPos(int[] actor, int team) {
      boolean result = true;
      chooseNextState(actor);
      if(isBallInReach(actor)) {
         --actor[30];
      }

      // The actor also leaves this state as soon as the serve passes to the other side.
      if(actor[30] <= 0 || MatchController.servingSide != actor[12]) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static boolean updateChaseBall(int[] actor, int team) {
      boolean result = false;
      if(MatchController.servingSide != team && actor[36] <= 10) {
         --actor[30];
         if(actor[30] != 0) {
            // The ball holder is found by decoding the owner packed in ballState[10] as
            // (slot<<1)|team.
            int[] holder = playerStates[ballState[10] & 1][ballState[10] >> 1];
            int angleDiff = actor[35] - holder[22];
            int turn = angleDiff > 0?1:-1;
            // A difference beyond half a turn (128) has wrapped around, so the turn direction is
            // flipped.
            if(angleDiff < -128 || angleDiff > 128) {
               turn *= -1;
            }

            // head for a point just beside the ball holder, on the side chosen above
            int heading;
            if(turn == -1) {
               // This branch scales the offset down by 256 before atanLookup and the other branch
               // does not, so the two sides feed different magnitudes to the lookup.
               heading = Trig.atanLookup(holder[0] + (Trig.sin(holder[22] + 16) * 2 >> 8) - actor[0] >> 8, holder[1] + (Trig.cos(holder[22] + 16) * 2 >> 8) - actor[1] >> 8);
            } else {
               heading = Trig.atanLookup(holder[0] + (Trig.sin(holder[22] - 16) * 2 >> 8) - actor[0], holder[1] + (Trig.cos(holder[22] - 16) * 2 >> 8) - actor[1]);
            }

            actor[21] = heading;
            actor[17] = 4352;
         }
      } else {
         applyAction(actor, 0, 0, 0);
      }

      return result;
   }

// Per-state update routines for actors, along with the shared state they read and write.
    public static final boolean updateWander(final int[] player, final int team) {
        boolean result = false;
        player[23] = 180;
        player[17] = 10241;
        if (player[60] == 1) {
            player[23] = 256;
        }
        if (isWithinDistance(player, 65536)) {
            if (player[59] > 0) {
                setPlayerState(player, 0);
                resetState(player);
                player[22] = player[35];
            }
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                // Outside match states 9 and 6 the wander loop is abandoned at once and the actor
                // drops back to action 0.
                applyAction(player, 0, 0, 0);
                return result;
            }
            // player[59] is a frame countdown; the phase in player[60] only advances on the call
            // where it runs out.
            if (--player[59] <= 0) {
                if (player[60] == 0) {
                    player[59] = 0;
                    player[60] = 1;
                    player[58] = 0;
                } else if (player[60] == 1) {
                    int step = 21;
                    // Integer division gives 128 / 21 = 6, so the arc is walked in six steps
                    // before the pause phase begins.
                    final int stepCount = 128 / step;
                    int startAngle;
                    // The ball's x is compared against 12311, the same split used by seekSpot and
                    // updateKeeper; the half it is in decides which way the arc starts and which
                    // way it turns.
                    if (ballState[0] < 12311) {
                        if (getTeamSide(team) == 0) {
                            step = -step;
                        }
                        startAngle = 192;
                    }
                    else {
                        if (getTeamSide(team) == 1) {
                            step = -step;
                        }
                        startAngle = 64;
                    }
                    ++player[58];
                    final int angle = startAngle + player[58] * step;
                    // player[57] packs the home spot: x in the low 16 bits, y in the high 16 bits
                    final int homeX = player[57] & 0xFFFF;
                    // The shift is applied before the mask, so this reads the high 16 bits, and
                    // the mask strips any sign extension from the shift.
                    final int homeY = player[57] >> 16 & 0xFFFF;
                    if (player[58] <= stepCount) {
                        player[15] = homeX + (Trig.cos(angle) * 2048 >> 16);
                        // The extra two bits of shift make the y offset a quarter of the x offset,
                        // so the arc is flattened along y.
                        player[16] = homeY + (Trig.sin(angle) * 2048 >> 18);
                        // Zeroing the countdown makes the next step happen on the next call that
                        // is within distance.
                        player[59] = 0;
                    }
                    else {
                        player[60] = 2;
                        // The pause is frameRate plus a random remainder below 2 * frameRate, so
                        // it lasts from frameRate to 3 * frameRate - 1 frames; at 25 that is 25 to
                        // 74. This assumes nextRandomPositive never returns a negative value.
                        player[59] = GameController.frameRate + Trig.nextRandomPositive() % (GameController.frameRate * 2);
                        player[15] = homeX;
                        player[16] = homeY;
                    }
                }
                else if (player[60] == 2) {
                    applyAction(player, 0, 0, 116);
                    return result;
                }
            }
        }
        chooseNextState(player);
        return result;
    }

    public static final boolean updateWanderFast(final int[] player, final int team) {
        boolean result = false;
        // Only entries 1 to 3 are ever read, because player[58] is incremented before use and 4 or
        // more leads to the pause branch.
        final int[] headings = {160, 224, 96, 32};
        player[23] = 180;
        player[17] = 10241;
        if (isBallInReach(player)) {
            if (player[59] > 0) {
                setPlayerState(player, 0);
                resetState(player);
                player[22] = player[35];
            }
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                applyAction(player, 0, 0, 0);
            }
            else if (--player[59] <= 0) {
                if (player[60] == 0) {
                    player[59] = 0;
                    player[60] = 1;
                    player[58] = 0;
                }
                else if (player[60] == 1) {
                    ++player[58];
                    final int homeX = player[57] & 0xFFFF;
                    final int homeY = player[57] >> 16 & 0xFFFF;
                    // After three offset spots the actor returns to its home spot and waits a
                    // random time, as in updateWander.
                    if (player[58] >= 4) {
                        player[60] = 2;
                        player[59] = GameController.frameRate + Trig.nextRandomPositive() % (GameController.frameRate * 2);
                        player[15] = homeX;
                        player[16] = homeY;
                    }
                    else {
                        final int angle = headings[player[58]];
                        player[15] = homeX + (Trig.cos(angle) * 1280 >> 16);
                        player[16] = homeY + (Trig.sin(angle) * 1280 >> 16);
                        player[59] = 0;
                    }
                }
                else if (player[60] == 2) {
                    applyAction(player, 0, 0, 116);
                    return result;
                }
            }
        }
        chooseNextState(player);
        return result;
    }

    public static boolean seekSpot(final int[] player, final int team) {
        boolean result = false;
        // The target is a point 3404 units from the ball, along the direction from the ball toward
        // (12311, 16007).
        final int atanLookup = Trig.atanLookup(12311 - ballState[0], 16007 - ballState[1]);
        player[15] = ballState[0] + (Trig.cos(atanLookup) * 3404 >> 16);
        player[16] = ballState[1] + (Trig.sin(atanLookup) * 3404 >> 16);
        player[17] = 1;
        if (isBallInReach(player)) {
            resetState(player);
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                applyAction(player, 0, 0, 0);
            }
        }
        chooseNextState(player);
        return result;
    }

    public static boolean updateIdleKick(final int[] player, final int team) {
        boolean result = false;
        player[17] = 1;
        chooseNextState(player);
        if (isBallInReach(player)) {
            resetState(player);
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                // A pending event of kind 3 from a nonzero side sends the actor to action 0
                // instead of action 149.
                if (MatchController.eventSide != 0 && MatchController.eventKind == 3) {
                    applyAction(player, 0, 0, 0);
                }
                else {
                    applyAction(player, 0, 0, 149);
                }
            }
            else if (--player[30] <= 0) {
                switch (Trig.nextRandomPositive() % 2) {
                    case 0: {
                        applyAction(player, 0, 0, 146);
                        break;
                    }
                    case 1: {
                        applyAction(player, 0, 0, 148);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static final boolean updatePacedCycle(final int[] player, final int team) {
        boolean result = false;
        player[23] = 42;
        player[17] = 10241;
        // Phase 3 adds bit 0x20 to the movement flags and keeps the heading at player[35].
        if (player[60] == 3) {
            player[17] |= 0x20;
            player[22] = player[35];
        }
        if (isBallInReach(player)) {
            resetState(player);
            setPlayerState(player, 0);
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                final int targetX = 12311;
                int targetY;
                if (getTeamSide(team) == 0) {
                    // Side 0 aims at y from 28927 to 32015 and the other side at 0 to 3088, always
                    // at x 12311.
                    targetY = 32015 - Trig.nextRandomPositive() % 3089;
                }
                else {
                    targetY = Trig.nextRandomPositive() % 3089;
                }
                applyAction(player, targetX, targetY, 1);
                player[29] = 0;
            }
            else {
                player[22] = player[35];
                player[23] = 0;
                if ((MatchController.matchState == 9 || MatchController.matchState == 6) && --player[59] <= 0) {
                    // The next wait is from frameRate / 2 to frameRate / 2 + 6 * frameRate - 1
                    // frames.
                    player[59] = GameController.frameRate / 2 + Trig.nextRandomPositive() % (GameController.frameRate * 6);
                    if (player[60] == 2) {
                        player[60] = 3;
                        setPlayerState(player, 64);
                    }
                    else if (player[60] == 3) {
                        player[60] = 2;
                        setPlayerState(player, 61);
                    }
                    // The lookup table is indexed by player[60], so it must stay in 0 to 3.
                    offsetPosition(player, (new int[] {0, 1, 2, 3})[player[60]], 2048);
                }
            }
        }
        return result;
    }

    public static final boolean updateDribbleTurn(final int[] player, final int team) {
        boolean result = false;
        player[23] = 42;
        player[17] = 8193;
        if (isBallInReach(player)) {
            resetState(player);
            setPlayerState(player, 0);
            player[22] = player[35];
            if (MatchController.matchState != 9 && MatchController.matchState != 6) {
                int targetY;
                // The sides are the reverse of updatePacedCycle: here side 1 aims at the high y
                // band.
                if (getTeamSide(team) == 1) {
                    targetY = 32015 - Trig.nextRandomPositive() % 3089;
                }
                else {
                    targetY = Trig.nextRandomPositive() % 3089;
                }
                applyAction(player, 12311, targetY, 1);
                player[29] = 0;
            }
            else if (--player[59] <= 0) {
                player[59] = GameController.frameRate / 2 + Trig.nextRandomPositive() % (GameController.frameRate * 6);
                if (player[60] == 0) {
                    player[60] = 1;
                    setPlayerState(player, 30);
                }
                else if (player[60] == 1) {
                    player[60] = 0;
                    setPlayerState(player, 29);
                }
                offsetPosition(player, (new int[] { 0, 1, 2, 3 })[player[60]], 768);
            }
        }
        return result;
    }

    public static final boolean updateRunToBall(final int[] player, final int team) {
        final boolean result = true;
        final int[] markedOpponent = getMarkedOpponent(player);
        // Without a marked opponent in state 139 the run is dropped and action 9 is taken.
        if (markedOpponent == null || markedOpponent[28] != 139) {
            applyAction(player, 0, 0, 9);
            return result;
        }
        player[17] |= 0x104;
        player[23] = 220;
        ++player[56];
        player[22] = player[35];
        ActorMotion.targetBuffer = player;
        chooseBestTarget(player);
        // The opponent's countdown is refreshed every frame, so it cannot run out while this run
        // goes on.
        markedOpponent[59] = MatchController.baseDelay / 2;
        MatchController.players[team].setTarget(player);
        if (getTeamFlag(team) == 0) {
            ((PlayerAi) MatchController.players[team]).runStateMachine(player);
        }
        if ((player[6] & 0x20) != 0x0) {
            if (getTeamFlag(team) == 0) {
                player[22] = chooseHeading(player, markedOpponent);
                setFormationTarget(player[22]);
                ((PlayerAi) MatchController.players[team]).runStateMachine(player);
            }
            triggerBallAction(player, team, false, ballState[11]);
            if (player[28] != 138) {
                return result;
            }
        }
        if (isThreatening(player, markedOpponent)) {
            applyAction(player, 0, 0, 9);
            return result;
        }
        // If someone else holds the ball, ownership is taken only when that holder is in state 139
        // or is the marked opponent; otherwise the actor falls back to action 0.
        if (getBallHolder() != player) {
            if (getBallHolder()[28] == 139 || getBallHolder() == markedOpponent) {
                setBallOwner(player);
            }
            else {
                applyAction(player, 0, 0, 0);
                if (getTeamFlag(team) == 2) {
                    MatchController.players[team].setTarget(null);
                }
            }
            return result;
        }
        updateAvoidance(player, markedOpponent);
        chooseNextState(player);
        return result;
    }

    public static final boolean doNothing(final int[] player, final int team) {
        return true;
    }

    public static final boolean updateBlocked(final int[] player, final int team) {
        // An actor with player[9] at 0 leaves this state for action 26 right away.
        if (player[9] == 0) {
            applyAction(player, 0, 0, 26);
            return true;
        }
        if (player != MatchController.playerBallB && player != MatchController.playerBallA) {
            player[22] = player[35];
        }
        if ((player[6] & 0x2000) != 0x0) {
            applyAction(player, 0, 0, 139);
            return false;
        }
        // In these match states player[27] is reset every frame, so the timeout below never builds
        // up.
        if (MatchController.matchState == 17 || MatchController.matchState == 14 || MatchController.matchState == 3 || (MatchController.matchState == 1 && (MatchController.subState == 5 || MatchController.subState == 31 || MatchController.subState == 32) && MatchController.playerBallA != null)) {
            player[27] = 0;
        }
        // Once player[27] exceeds player[48], and the game mode is not 5, the actor takes action 71
        // toward player[25], player[26].
        if (++player[27] > player[48] && MatchController.gameMode != 5) {
            applyAction(player, player[25], player[26], 71);
        }
        return false;
    }

    public static boolean updateStill(final int[] player, final int team) {
        player[17] = 1;
        if (isBallInReach(player)) {
            setPlayerState(player, 0);
            player[3] = 0;
            player[4] = 0;
        }
        return false;
    }

    public static boolean updateCountdown(final int[] player, final int team) {
        if (activeSprite[0] <= 0) {
            applyAction(player, 0, 0, 123);
            MatchController.changeState(2, -1, -1, -1);
        }
        // The flag is cleared after handling, so each pending event is handled only once.
        if (MatchController.players[team].eventPending) {
            MatchController.handlePending();
            MatchController.players[team].eventPending = false;
        }
        return false;
    }

    public static boolean updateResumeAfterMove(final int[] player, final int team) {
        player[17] = 1;
        if (isBallInReach(player)) {
            applyAction(player, 0, 0, player[29]);
            // The arrival spot is stored in player[25] and player[26] after the action is applied.
            player[25] = player[0];
            player[26] = player[1];
        }
        return false;
    }

    public static boolean updateFollowLeader(final int[] player, final int team) {
        boolean result = true;
        player[17] = 1;
        if (activeTeamBuffer[28] == 100) {
            player[15] = activeTeamBuffer[0];
            player[16] = activeTeamBuffer[1];
            if (isBallInReach(player)) {
                setPlayerState(player, 0);
                player[3] = 0;
                player[4] = 0;
            }
        }
        return result;
    }

    public static final boolean updateMoveToSpot(final int[] player, final int team) {
        player[17] = 1;
        if (player[28] == 117 || player[28] == 30) {
            player[6] |= 0x40;
            player[17] |= 0x840;
        }
        if (isBallInReach(player)) {
            applyAction(player, 0, 0, player[29]);
            if (player[28] == 19) {
                switch (Trig.nextRandomPositive() % 3) {
                    case 0: {
                        setPlayerState(player, 0);
                        break;
                    }
                    case 1: {
                        setPlayerState(player, 91);
                        break;
                    }
                    case 2: {
                        setPlayerState(player, 90);
                        break;
                    }
                }
            }
        }
        return false;
    }

    public static boolean updateLeavePitch(final int[] player, final int team) {
        player[17] = 1;
        if (isBallInReach(player)) {
            // The exit is done in two stages: the first arrival only sets the target x to -5120;
            // the next arrival moves the actor to (0, -32015) and takes action 84.
            if (player[15] == 0) {
                player[15] = -5120;
            }
            else {
                player[0] = 0;
                player[1] = -32015;
                applyAction(player, 0, 0, 84);
            }
        }
        return false;
    }

    public static final boolean updateDribble(final int[] player, final int team) {
        boolean result = true;
        boolean kickFlag = false;
        final int teamFlag = getTeamFlag(team);
        final boolean slowDown = isMarked(player);
        if (MatchController.matchState == 9) {
            Logger.log("SW: dribbling when should be idle.");
        }
        ActorMotion.targetBuffer = player;
        ++player[56];
        int flags = 256;
        chooseNextState(player);
        chooseBestTarget(player);
        if ((ballState[6] & 0x80) == 0 && player[23] == 0) {
            player[6] |= 0x21;
        }
        else {
            player[6] &= ~1;
        }
        if (teamFlag == 2) {
            MatchController.players[team].setTarget(player);
            if ((player[17] & 0x200) != 0) {
                flags |= 0x200;
            }
            // player[44] * 384 >> 8 is one and a half times player[44]; for 100 that gives 150 per
            // frame.
            final int accel = player[44] * 2 * 192 >> 8;
            if (player[63] != 67 && !isSlowed(player) && slowDown && (MatchController.players[team].inputDirection >= 0 || PowerMeterMode.score > 0)) {
                // While slowing, speed drops by 10 per frame but never below 47.
                counterJ -= 10;
                counterJ = Trig.max(counterJ, 47);
            }
            else if (PowerMeterMode.score > counterJ) {
                counterJ += Trig.min(PowerMeterMode.score - counterJ, accel);
            }
            else if (PowerMeterMode.score > 0) {
                counterJ -= Trig.min(counterJ - PowerMeterMode.score, 10);
            }
            else if (player[63] != 67 && MatchController.players[team].inputDirection >= 0) {
                counterJ += accel;
            }
            else {
                counterJ -= 10;
            }
            int maxSpeed;
            if ((player[17] & 0x200) != 0) {
                maxSpeed = 375;
            }
            else if (player[56] < GameController.frameRate * 3 / 2) {
                maxSpeed = 256;
            }
            else {
                maxSpeed = 375;
            }
            counterJ = Trig.clamp(counterJ, 0, maxSpeed);
        }
        else {
            MatchController.players[team].setTarget(player);
            ((PlayerAi) MatchController.players[team]).runStateMachine(player);
            if (MatchController.players[team].isRunning) {
                flags |= 0x200;
                player[17] |= 0x200;
            }
            if (player[63] != 67 && slowDown) {
                counterJ -= 10;
                counterJ = Trig.max(counterJ, 47);
            }
            else {
                // The AI side gains player[44] * 192 >> 8 per frame, three quarters of player[44];
                // for 100 that gives 75. Its cap is 225 without sprint.
                counterJ += player[44] * 192 >> 8;
            }
            int maxSpeed;
            if ((player[17] & 0x200) != 0) {
                maxSpeed = 375;
            }
            else {
                maxSpeed = 225;
            }
            counterJ = Trig.clamp(counterJ, 0, maxSpeed);
        }
        if ((player[6] & 0x20) != 0) {
            result = true;
            if (player == MatchController.players[team].targetSet) {
                if (MatchController.players[team].isRunning) {
                    flags |= 0x200;
                }
                else if (player[23] > 180) {
                    MatchController.players[team].isRunning = false;
                    flags &= ~0x200;
                }
            }
            if (MatchController.players[team].stopFlag) {
                MatchController.players[team].inputDirection = -1;
                counterJ = 0;
                player[23] = 0;
                setPlayerState(player, 67);
                MatchController.players[team].stopFlag = false;
            }
            player[23] = counterJ;
            if (player[23] >= 360 && MatchController.gameMode == 2 && Assets.creditTarget == 1) {
                Assets.achievementFlags[1] = true;
            }
            final int turn = Trig.signedAngleDelta(ballState[11], player[21]);
            if (turn != 0) {
                // A turn sharper than 42 halves the speed, but only when the speed is above 47.
                if (Trig.abs(turn) > 42 && player[23] > 47) {
                    player[23] >>= 1;
                }
                player[34] = 0;
            }
            if (!MatchController.players[team].keepHeading && (player[6] & 0x4000) == 0) {
                player[22] = player[21] = ballState[11];
            }
            triggerBallAction(player, team, kickFlag, ballState[11]);
        }
        else {
            flags |= 0x44;
            // Speed still grows here without the ball attached, but is capped at 360.
            player[23] += player[44] * 192 >> 8;
            player[23] = Trig.min(player[23], 360);
            if ((ballState[2] > 486 || (player[6] & 0x40) != 0) && isBallInReach(player)) {
                resetState(player);
            }
        }
        // This overwrites every bit set in player[17] earlier in the frame, so only the bits
        // collected in flags remain.
        player[17] = flags;
        if (MatchController.matchState != 2) {
            if (MatchController.gameMode != 2 || Assets.credit != 1 && Assets.credit != 4) {
                applyAction(player, 0, 0, 71);
                return true;
            }
            if (Assets.credit == 1) {
                handleBallAction(playerStates[1][9], actorLinks[1], 1);
                applyAction(playerStates[1][9], 0, 0, 9);
            }
            MatchController.matchState = 2;
        }
        else {
            // Losing the ball leads to a shot (14) when hasKickFlag allows it and to action 71
            // otherwise. A human-side team also gives up its target and controller.
            if (player != getBallHolder()) {
                if (hasKickFlag(player)) {
                    applyAction(player, 0, 0, 14);
                }
                else {
                    applyAction(player, 0, 0, 71);
                }
                if (teamFlag == 2) {
                    MatchController.players[team].lostBall = true;
                    if (player == MatchController.players[team].targetSet) {
                        MatchController.players[team].setTarget(null);
                    }
                    if (MatchController.players[team].tracker.isActive()) {
                        MatchController.players[team].tracker.cancel();
                    }
                }
                return result;
            }
            if ((player[6] & 0x2000) != 0) {
                applyAction(player, 0, 0, 138);
                return result;
            }
            if (findPassTarget(player)) {
                return result;
            }
        }
        return result;
    }

    public static final boolean findPassTarget(final int[] passer) {
        // Slot 0 is never checked. The first teammate that passes every test gets the pass, not
        // the best one.
        for (int i = 1; i < 11; ++i) {
            final int[] player = playerStates[passer[12]][i];
            // The pass waits until the dribble has lasted more than 30 frames and the heading is
            // within 21 angle units of the teammate.
            if (passer != player && player[52] != 2 && player[36] < 4 && passer[56] > 30 && !MatchController.isBlocked(player) && Trig.angleDelta(passer[22], Trig.angleBetween(passer, player)) < 21) {
                init(passer, player, 1, -1);
                return true;
            }
        }
        return false;
    }

    public static final boolean updateFollow(final int[] player, final int team) {
        final boolean result = true;
        if (!isHeld()) {
            if (MatchController.canShoot()) {
                applyAction(player, 0, 0, 34);
                return result;
            }
            applyAction(player, 0, 0, 0);
            return result;
        }
        else {
            player[22] = Trig.atanLookup(player[3], player[4]);
            if (isWithinRange(77, player[18], player[19], 217)) {
                applyAction(player, player[18], player[19], 176);
                return result;
            }
            return result;
        }
    }

    public static final boolean updateDefend(final int[] player, final int team) {
        final boolean anyBallVelocity0 = ballState[3] == 0 && ballState[4] == 0 && ballState[5] == 0;
        boolean result = false;
        // The return value is true only when player[9] is 0.
        if (player[9] == 0) {
            result = true;
        }
        player[6] |= 0x1;
        if (player[50] != 0) {
            chooseNextState(player);
        }
        if (isHeld()) {
            MatchController.players[team].setTarget(player);
            if (getTeamFlag(team) == 0) {
                ((PlayerAi) MatchController.players[team]).runStateMachine(player);
            }
            // Above height 384 a random target is chosen instead of the best one.
            if (Trajectories.currentZ(0) > 384) {
                pickRandomTarget(player);
            }
            else {
                chooseBestTarget(player);
            }
            if (!anyBallVelocity0 && (player[9] == 0 || ActorMotion.targetPos[2] >= 128 || !isBallInReach(player) || Trig.distanceSquared(player, ballState) <= 128 || ballState[2] >= 384
                    || Trig.abs(ballState[5]) >= MatchController.fieldScale * GameController.frameRate / 2)) {
                if (isBallInReach(player) && MatchController.isClose(player, ActorMotion.targetPos)) {
                    faceHome(player);
                    resetState(player);
                    if (player[9] == 0) {
                        MatchController.players[team].resetFlagsFull();
                    }
                    else if (MatchController.players[team].chipPending) {
                        if (tryClearance(player, team)) {
                            return result;
                        }
                    }
                    else if (!MatchController.players[team].receiverSet && counterI != -1 && player[36] < 8 && ballState[2] < 243) {
                        applyAction(player, 0, 0, 34);
                        player[23] = 180;
                        counterI = -1;
                        return result;
                    }
                }
                else {
                    player[20] = Trajectories.remainingSteps(0);
                    player[17] = 2145;
                    if (isBallInReach(player) && isBallInReach(player)) {
                        resetState(player);
                        faceHome(player);
                    }
                    if (MatchController.players[team].chipPending && tryShot(player, team)) {
                        return result;
                    }
                }
            }
            else {
                applyAction(player, 0, 0, 34);
            }
            if (player[50] == 0) {
                // The area checks are tried in order and the first hit wins: 160, then 170 and
                // then 169. Both of the later two store 160 in player[29].
                if (isInRadius(18, 1, player[0], player[1], 0)) {
                    applyAction(player, 0, 0, 160);
                    return true;
                }
                if (isInRadius(1, 1, player[0], player[1], 320)) {
                    applyAction(player, 0, 0, 170);
                    player[29] = 160;
                    return true;
                }
                if (isInRadius(82, 1, player[0], player[1], 486)) {
                    applyAction(player, 0, 0, 169);
                    player[29] = 160;
                    return true;
                }
                return result;
            }
            if (MatchController.players[team].markedForShot) {
                if (tryLongPass(player, team)) {
                    return result;
                }
            }
            else if (!MatchController.players[team].headerDone && !MatchController.players[team].receiverSet) {
                if (tryPass(player, team)) {
                    return result;
                }
            }
            else if (tryCross(player, team)) {
                return result;
            }
            return result;
        }
        if (player[50] == 0) {
            applyAction(player, 0, 0, 26);
            return result;
        }
        if (MatchController.controlledTeam != team) {
            applyAction(player, 0, 0, 0);
            return result;
        }
        if (ActorMotion.targetBuffer != null) {
            applyAction(player, 0, 0, 0);
            return result;
        }
        applyAction(player, 0, 0, 0);
        sendNearestPlayersToBall();
        return result;
    }

    public static final boolean updateKeeper(final int[] player, final int team) {
        boolean result = true;
        MatchController.keeperActor = player;
        player[17] = 193;
        if (isBallInReach(player)) {
            // In match state 5 the keeper faces 64 or 192, depending on which side of x 12311 it
            // stands.
            if (MatchController.matchState == 5) {
                if (player[0] < 12311) {
                    player[22] = 64;
                    player[21] = 64;
                }
                else {
                    player[22] = 192;
                    player[21] = 192;
                }
            }
            applyAction(player, 0, 0, player[29]);
        }
        return result;
    }

    public static boolean updateRecover(final int[] player, final int team) {
        boolean result = false;
        player[6] |= 0x40;
        player[22] = player[35];
        // player[30] reloads to 80 when it runs out. Once it falls below 56, the actor returns to
        // pose 0.
        if (--player[30] <= 0) {
            if (player[28] == 118) {
                if (player[63] != 27) {
                    setPlayerState(player, 27);
                }
            }
            else if (player[63] != 28) {
                setPlayerState(player, 28);
            }
            player[30] = 80;
        }
        else if (player[30] < 56 && player[63] != 0) {
            setPlayerState(player, 0);
        }
        if (isBallInReach(player)) {
            player[3] = 0;
            player[4] = 0;
        }
        // The actor leaves recovery only during match state 2, and only while ball bits 0xC are
        // clear.
        if (MatchController.matchState == 2 && (ballState[6] & 0xC) == 0x0) {
            applyAction(player, 0, 0, player[29]);
        }
        return result;
    }

    public static boolean updateGoalKick(final int[] player, final int team) {
        boolean result = true;
        player[17] = 1025;
        if (isBallInReach(player)) {
            applyAction(player, 0, 0, 100);
        }
        else {
            final int[] selectPlayer = MatchController.findNearestPlayer(player, team, 0);
            if (selectPlayer[28] != 99 && selectPlayer[9] != 0) {
                applyAction(selectPlayer, player[15], player[16], 99);
            }
            // While the taker is still walking, stateTimer is held at 25 each frame, so it cannot
            // run out before arrival.
            MatchController.stateTimer = 25;
        }
        return result;
    }

    public static boolean updateCorner(final int[] player, final int team) {
        boolean result = true;
        player[17] = 1025;
        if (isBallInReach(player)) {
            applyAction(player, 0, 0, 128);
        }
        else {
            // A helper picked by selectPlayer is sent to the taker's target with action 99, unless
            // it already has that action or its player[9] is 0.
            final int[] selectPlayer = MatchController.findNearestPlayer(player, team, 0);
            if (selectPlayer[28] != 99 && selectPlayer[9] != 0) {
                applyAction(selectPlayer, player[15], player[16], 99);
            }
            MatchController.stateTimer = 25;
        }
        return result;
    }


	/**
	 * Keeps the ball at a fixed spot in front of the carrier for the current match state and fires
	 * the follow-up action once the state's trigger flag is set. It always returns true, and each
	 * branch that calls changeState returns straight away so no later step runs on the new state.
	 */
	public static final boolean onBallCarrierUpdate(int[] player, int team) {
		boolean result = true;
		ActorMotion.resetState(player);
		MatchController.activeBall = player;
		MatchController.players[team].setTarget(player);

		if (MatchController.matchState == 5) {
			// Faces the point 12311,16007, or the primary target if one exists, limited to the
			// allowed arc for the player's half.
			int facing = Trig.angleOfVector(player[0], player[1], 12311, 16007);
			if (ActorMotion.getPrimaryTarget(player) != null) {
				facing = Trig.angleBetween(player, ActorMotion.getPrimaryTarget(player));
			}
			if (player[0] < 12311) {
				facing = Trig.clamp(facing, 32, 96);
			} else {
				facing = Trig.clamp(facing, 160, 224);
			}
			player[22] = facing;
			player[21] = facing;
			player[62] = 0;
			// The ball is placed 319 units behind the facing, because dirX/dirY are 16.16
			// fixed-point values and >>16 scales them back to units. For example, at dirX = 65536
			// the ball sits 319 units behind in x.
			ActorMotion.ballState[0] = player[0] - (Trig.sin(player[22]) * 319 >> 16);
			ActorMotion.ballState[1] = player[1] - (Trig.cos(player[22]) * 319 >> 16);
			ActorMotion.ballState[2] = 486;
			ActorMotion.ballState[5] = 0;
			ActorMotion.setFormationTarget(player[22]);
			ActorMotion.setPlayerState(player, 35);
			ActorMotion.setDribbling(player, true);
			// The stateTimer is only decremented once receiverSet is true, because &&
			// short-circuits the second operand.
			if (MatchController.players[team].receiverSet && --MatchController.stateTimer <= 0) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 23);
				MatchController.changeState(5, 47, -1, -1);
				return result;
			}
		} else if (MatchController.matchState == 17) {
			ActorMotion.setPlayerState(player, 47);
			player[22] = player[35];
			if (MatchController.players[team].receiverSet || MatchController.players[team].scoreChanged) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 15);
				MatchController.changeState(17, 43, -1, -1);
				return result;
			}
		} else if (MatchController.matchState == 1 && MatchController.subState == 6 || MatchController.matchState == 14) {
			if (ActorMotion.isBallInReach(player)) {
				if (player[63] != 56) {
					ActorMotion.setDribbling(player, true);
					ActorMotion.setPlayerState(player, 56);
				}
				player[62] = 1;
			} else if (player[63] != 11) {
				ActorMotion.setDribbling(player, true);
				ActorMotion.setPlayerState(player, 11);
			}
			player[22] = player[14];
			ActorMotion.ballState[5] = 0;
			// The ball is set half of the combined reach of the player and the ball ahead of the
			// player. Integer division truncates toward zero, so odd sums lose a unit.
			ActorMotion.ballState[0] = player[0] + (Trig.sin(player[22]) * (player[7] + ActorMotion.ballState[7]) >> 16) / 2;
			ActorMotion.ballState[1] = player[1] + (Trig.cos(player[22]) * (player[7] + ActorMotion.ballState[7]) >> 16) / 2;
			ActorMotion.ballState[2] = 358;
			// player[27] is post-incremented on every tick for team flag 2, and the check compares
			// its old value against passDelay.
			if (ActorMotion.getTeamFlag(team) == 2 && player[27]++ >= MatchController.passDelay) {
				if (player[33] != -1) {
					MatchController.players[team].receiverSet = true;
					MatchController.players[team].scoreChanged = true;
				} else if (player[32] != -1) {
					MatchController.players[team].receiverSet = true;
				}
			}
			if (MatchController.players[team].receiverSet) {
				// The choice between the two actions is made by the scoreChanged flag of the team
				// given by player[12], which need not be the team passed in.
				if (MatchController.players[player[12]].scoreChanged) {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 173);
				} else {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 174);
				}
				MatchController.changeState(17, 43, -1, -1);
				return result;
			}
		} else if (MatchController.matchState == 6) {
			player[22] = player[35];
			if (MatchController.subState != 16) {
				if (MatchController.subState == 17) {
					if (ActorMotion.isBallInReach(player)) {
						ActorMotion.resetState(player);
					} else {
						player[17] = 65;
					}
					ActorMotion.chooseNextState(player);
				} else if (MatchController.subState == 18 && MatchController.players[team].receiverSet) {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 18);
					MatchController.changeState(6, 19, -1, -1);
					return result;
				}
			}
		} else if (MatchController.matchState == 9) {
			player[22] = player[35];
			if (MatchController.subState != 25) {
				if (MatchController.subState == 27 || MatchController.subState == 26) {
					ActorMotion.steerTowardsLeader(player);
					if (ActorMotion.isBallInReach(player)) {
						ActorMotion.resetState(player);
						ActorMotion.setPlayerState(player, 0);
					} else {
						player[17] = 65;
						player[23] = 47;
						// Clears bit 0x1000 of the flags word. The compound assignment already
						// stores the value, so the outer assignment only repeats it.
						player[6] = (player[6] &= 0xFFFFEFFF);
						ActorMotion.chooseNextState(player);
					}
				} else if (MatchController.subState == 28) {
					ActorMotion.steerTowardsLeader(player);
					if (!ActorMotion.isBallInReach(player)) {
						player[17] = 65;
						player[23] = 47;
						player[6] = (player[6] &= 0xFFFFEFFF);
						ActorMotion.chooseNextState(player);
					} else {
						ActorMotion.resetState(player);
						player[6] = (player[6] |= 0x1000);
						ActorMotion.chooseNextState(player);
						player[22] = player[35];
						player[21] = player[35];
						ActorMotion.ballState[11] = player[35];
						if (MatchController.setPieceType == 1) {
							if (MatchController.players[team].receiverSet) {
								ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 141);
								MatchController.changeState(9, 29, -1, -1);
								return result;
							}
						} else if (MatchController.setPieceType == 0 && MatchController.players[team].chipPending && !MatchController.players[team].waitingKick) {
							ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 142);
							player[23] = 256;
							MatchController.changeState(9, 30, -1, -1);
							return result;
						}
					}
				}
			}
		} else if (MatchController.matchState == 8) {
			player[22] = player[35];
			if (MatchController.players[team].chipPending) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 63);
				MatchController.changeState(8, 15, -1, -1);
				return result;
			}
		} else {
			player[22] = player[35];
		}
		return result;
	}

	/**
	 * It applies action 0 and returns early in three cases: restricted modes, a shot by the team
	 * at index 0, or when this player is not the one targeted for the team. The flag update below
	 * only runs during matchState 2.
	 */
	public static final boolean updateDefender(int[] player, int team) {
		boolean result = false;
		if (MatchController.gameMode == 3 || MatchController.gameMode == 1 && MatchController.difficulty == 4) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return true;
		}
		if (ActorMotion.isShooting() && ActorMotion.getBallPlayerIndex() == 0) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return true;
		}
		if (player != MatchController.players[team].targetSet) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return false;
		}

		if (MatchController.matchState == 2) {
			if ((player[6] & 0x2000) != 0) {
				ActorMotion.applyAction(player, 0, 0, 139);
				return false;
			}
			if (MatchController.players[team].tracker.isActive()) {
				result = true;
			}
			if (MatchController.players[team].resetFlag || MatchController.players[team].tracker.isActive() || MatchController.players[team].tackleFinished) {
				if (Trajectories.isAirborne()) {
					player[17] = 264;
				} else if (player[36] < 5) {
					player[17] = 257;
					// Adding 128 and masking to 0xFF turns a 256-step angle by half a turn. For
					// example, 200 + 128 = 328, and 328 & 0xFF = 72.
					int angle = player[14] + 128 & 0xFF;
					player[15] = ActorMotion.ballState[0] + (Trig.sin(angle) * 2 >> 16);
					player[16] = ActorMotion.ballState[1] + (Trig.cos(angle) * 2 >> 16);
				} else {
					player[17] = 260;
				}
			} else {
				player[17] = 4352;
			}
			int[] ballHolder = ActorMotion.getBallHolder();
			if (MatchController.players[team].tracker.isActive() && MatchController.players[team].tracker.type == 0) {
				if (player[36] > 4) {
					MatchController.players[team].resetFlag = true;
					MatchController.players[team].tracker.resetTimer(MatchController.reactionDelay(0, ballHolder[42]));
				} else {
					MatchController.players[team].resetFlag = false;
				}
				if (((player[6] & 0x800) == 0 || ballHolder[12] == team) && MatchController.players[team].tracker.state == 2) {
					MatchController.players[team].tracker.finish();
					ActorMotion.setFormationTarget(ballHolder[14]);
					ballHolder[21] = ballHolder[14];
					ballHolder[17] |= 512;
				}
			}
			if (MatchController.players[team].resetFlag) {
				player[17] |= 512;
				player[23] = Trig.max(player[23], 180);
			} else {
				player[17] &= ~512;
			}
		} else {
			player[17] &= ~512;
		}
		ActorMotion.chooseNextState(player);
		return result;
	}

	/**
	 * The counter is decremented twice on each call. As a result, the scaledSpan match is only
	 * checked against the values reached after odd-numbered decrements.
	 */
	public static final boolean tickTimer(int[] player, int team) {
		player[30]--;
		if (player[30] == HudRenderer.scaledSpan(player[63])) {
			ActorMotion.clearVelocity(player);
		}
		if (--player[30] <= 0) {
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		return true;
	}

	public static final boolean handleTackleAction(int[] player, int team) {
		boolean result = true;
		player[17] = 68;
		if ((player[6] & 0x20) != 0) {
			// Packs player[9] above a one-bit team index, so team must be 0 or 1. For example, with
			// player[9] = 3 and team = 1, the result is 7.
			ActorMotion.ballState[10] = player[9] << 1 | team;
			if (MatchController.players[team].receiverSet && !MatchController.players[team].scoreChanged) {
				if (player[32] != -1) {
					ActorMotion.init(player, ActorMotion.playerStates[team][player[32]], 1, 2);
				}
				MatchController.players[team].receiverSet = false;
			} else if (MatchController.players[team].receiverSet && MatchController.players[team].scoreChanged) {
				if (player[33] != -1) {
					// in training team 1's keeper kicks to the other team, as in handleLongPass
					ActorMotion.init(player, ActorMotion.playerStates[MatchController.gameMode == 2 ? 0 : team][player[33]], 65536, 2);
				}
				MatchController.players[team].scoreChanged = false;
			} else {
				ActorMotion.releaseBall(player, team, 1);
				ActorMotion.applyAction(player, 0, 0, 26);
				MatchController.changeState(2, -1, -1, -1);
			}
		}
		return result;
	}

	public static final boolean checkBlockAction(int[] player, int team) {
		if (ActorMotion.isHeld()) {
			ActorMotion.applyAction(player, 0, 0, 0);
		}
		return false;
	}

	public static final boolean checkTackleAction(int[] player, int team) {
		if (ActorMotion.isHeld()) {
			ActorMotion.applyAction(player, 0, 0, 0);
		}
		return false;
	}

	public static boolean handleDeadBall(int[] player, int team) {
		if (MatchController.matchState != 17 && MatchController.matchState != 14 && MatchController.matchState != 10 && (ActorMotion.ballState[6] & 4) != 0) {
			ActorMotion.applyAction(player, 0, 0, 0);
		}
		player[17] = 8193;
		player[23] = 180;
		if (ActorMotion.isBallInReach(player)) {
			ActorMotion.resetState(player);
			player[22] = player[35];
			ActorMotion.setPlayerState(player, 0);
		}
		return false;
	}

	public static final boolean handleHandoff(int[] player, int team) {
		boolean result = true;
		player[17] = 4;
		if ((player[6] & 0x20) != 0) {
			ActorMotion.setBallOwner(player);
			if (MatchController.players[team].dribbleActive) {
				int power;
				// The random roll is split as 71–99 → 4, 41–70 → 2, and otherwise → 1.
				if (((power = Trig.nextRandomPositive() % 100)) > 70) {
					power = 4;
				} else if (power > 40) {
					power = 2;
				} else {
					power = 1;
				}
				// This line needs player[32] to be a valid slot. A value of -1 would index out of
				// bounds.
				ActorMotion.init(player, ActorMotion.playerStates[team][player[32]], power, 2);
				MatchController.players[team].dribbleActive = false;
			} else if (MatchController.players[team].receiverSet) {
				int[] target = MatchController.currentReceiver();
				if (target == null) {
					target = MatchController.findNearestPlayer(MatchController.allPlayers, team, 0, player, null);
				}
				ActorMotion.init(player, target, MatchController.getSpeedBonus() | 0x20, 2);
			}
			MatchController.changeState(2, -1, -1, -1);
		}
		return result;
	}

	public static final boolean handleSnapPlay(int[] player, int team) {
		boolean result = false;
		if (MatchController.matchState == 2) {
			if (MatchController.difficulty != 6) {
				ActorMotion.applyAction(player, 0, 0, 0);
			}
		} else {
			player[17] = 1;
			if (ActorMotion.isBallInReach(player)) {
				ActorMotion.resetState(player);
				player[22] = player[35];
			}
		}
		return result;
	}

	public static boolean handleRunAction(int[] player, int team) {
		boolean result = true;
		player[17] = 1;
		player[15] = ActorMotion.ballState[0];
		player[16] = ActorMotion.ballState[1];
		// The probe point is 256 units behind the facing, in the reversed direction. The ball is
		// only released once canReachPoint accepts that point.
		int targetX = player[0] + (Trig.sin(player[22] + 128 & 0xFF) * 256 >> 16);
		int targetY = player[1] + (Trig.cos(player[22] + 128 & 0xFF) * 256 >> 16);
		if (ActorMotion.canReachPoint(player, targetX, targetY, 0)) {
			ActorMotion.ballState[10] = player[9] << 1 | team;
			if (MatchController.players[team].chipPending) {
				ActorMotion.finishTurn(player);
				MatchController.players[team].chipPending = false;
				MatchController.kickTaken = true;
			} else if (MatchController.players[team].dribbleActive) {
				int power;
				if (((power = Trig.nextRandomPositive() % 100)) > 70) {
					power = 4;
				} else if (power > 40) {
					power = 2;
				} else {
					power = 1;
				}
				ActorMotion.init(player, ActorMotion.playerStates[team][player[32]], power, 2);
				MatchController.players[team].dribbleActive = false;
			} else if (MatchController.players[team].receiverSet) {
				int[] target = MatchController.currentReceiver();
				if (target == null) {
					target = MatchController.findNearestPlayer(MatchController.allPlayers, team, 0, player, null);
				}
				ActorMotion.init(player, target, MatchController.getSpeedBonus(), 2);
			}
			MatchController.changeState(2, -1, -1, -1);
		}
		return result;
	}

	public static final boolean handleKickoffWait(int[] player, int team) {
		boolean result = false;
		player[23] = 42;
		player[17] = 10241;
		if (player[60] == 3) {
			player[17] |= 32;
			player[22] = player[35];
		}
		if (ActorMotion.isBallInReach(player)) {
			ActorMotion.resetState(player);
			ActorMotion.setPlayerState(player, 0);
			if (MatchController.matchState != 9 && MatchController.matchState != 6) {
				int targetX = 12311;
				// The y target is random and lies within 3089 units of the end chosen by team
				// side. Side 1 aims near 32015 and the other side near 0.
				int targetY = ActorMotion.getTeamSide(team) == 1 ? 32015 - Trig.nextRandomPositive() % 3089 : Trig.nextRandomPositive() % 3089;
				ActorMotion.applyAction(player, targetX, targetY, 1);
				player[29] = 0;
			} else {
				player[22] = player[35];
				// This re-check of matchState is always true in this branch.
				if ((MatchController.matchState == 9 || MatchController.matchState == 6) && --player[59] <= 0) {
					// The next idle swap comes after half a second plus up to 6 seconds of frames.
					// For example, at 30 fps the wait is 15 + [0, 179] frames.
					player[59] = GameController.frameRate / 2 + Trig.nextRandomPositive() % (GameController.frameRate * 6);
					if (player[60] == 0) {
						player[60] = 1;
						ActorMotion.setPlayerState(player, 29);
					} else if (player[60] == 1) {
						player[60] = 0;
						ActorMotion.setPlayerState(player, 30);
					}
					// Only player[60] values from 0 to 3 are valid indices here.
					int offset = (new int[]{0, 1, 2, 3})[player[60]];
					ActorMotion.offsetPosition(player, offset, 2);
				}
			}
		}
		return result;
	}

	public static boolean handleIdle(int[] player, int team) {
		player[17] = 1;
		ActorMotion.chooseNextState(player);
		if (ActorMotion.isBallInReach(player)) {
			ActorMotion.resetState(player);
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		if (MatchController.servingSide != team) {
			ActorMotion.applyAction(player, 0, 0, 71);
		}
		return false;
	}

	public static final boolean handleKickTimer(int[] player, int team) {
		player[30]--;
		int facing = Trig.angleOfVector(player[0], player[1], 12311, 16007);
		if (ActorMotion.getPrimaryTarget(player) != null) {
			facing = Trig.angleBetween(player, ActorMotion.getPrimaryTarget(player));
		}

		if (player[0] < 12311) {
			facing = Trig.clamp(facing, 32, 96);
		} else {
			facing = Trig.clamp(facing, 160, 224);
		}
		player[22] = facing;
		player[21] = facing;

		if (player[30] == HudRenderer.scaledSpan(player[63])) {
			ActorMotion.setDribbling(player, false);
			ActorMotion.ballState[6] = (ActorMotion.ballState[6] &= 0xFFFFDFFF);
			// Prefers the short-pass slot and falls back to the long-pass slot. If both are -1 the
			// index is out of bounds.
			int slot = player[32] != -1 ? player[32] : player[33];
			int[] target = ActorMotion.playerStates[team][slot];
			ActorMotion.steerToward(ActorMotion.ballState, target, 8196);
			ActorMotion.applyAction(target, 0, 0, 10);
		}

		// Until the release frame, the ball is pinned to the player with flag 0x2000 set. The
		// release above clears that flag.
		if (player[30] > HudRenderer.scaledSpan(player[63])) {
			player[6] = (player[6] |= 0x100);
			ActorMotion.ballState[6] = (ActorMotion.ballState[6] |= 0x2000);
			ActorMotion.ballState[0] = player[0];
			ActorMotion.ballState[1] = player[1];
			ActorMotion.ballState[2] = 486;
			ActorMotion.ballState[5] = 0;
		}

		if (player[30] == 0) {
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		return false;
	}

	public static final boolean resetVelocity(int[] player, int team) {
		player[22] = player[35];
		player[3] = 0;
		player[4] = 0;
		player[17] = 0;
		return false;
	}

	public static final void randomizeSpin(int[] player, int previousState, int previousAnim) {
		player[62] = Trig.nextRandomPositive() % 10;
	}

	public static final boolean haltPlayer(int[] player, int team) {
		player[22] = player[22];
		player[3] = 0;
		player[4] = 0;
		player[17] = 0;
		return false;
	}

	public static final boolean updatePlayerMotion(int[] player, int team) {
		boolean result = false;

		if (MatchController.gameMode == 3 || MatchController.gameMode == 1 && MatchController.difficulty == 4) {
			ActorMotion.resetState(player);
			ActorMotion.setPlayerState(player, 5);
		} else {
			ActorMotion.clearVelocity(player);
			// 2: the keeper keeps to his spot on the arc (placeAtFlank below), facing it while he moves
			player[17] |= 66;
			if (MatchController.matchState == 8) {
				ActorMotion.setStationary(player);
			}

			if (!ActorMotion.isBallInReach(player) && !ActorMotion.isSliding() && MatchController.matchState != 2 && MatchController.matchState != 8) {
				ActorMotion.setPlayerState(player, 16);
				ActorMotion.setTimerState(player, 180);
			} else {
				if (ActorMotion.isBallInReach(player)) {
					--player[30];
					if (player[30] <= 0) {
						ActorMotion.setPlayerState(player, 5);
						ActorMotion.resetState(player);
					} else {
						ActorMotion.setTimerState(player, 180);
					}
				} else {
					player[30] = GameController.frameRate / 4;
					if (player[63] != 64) {
						ActorMotion.setPlayerState(player, 64);
					}
					ActorMotion.setTimerState(player, 180);
				}
			}
		}
		player[21] = player[22] = player[35];
		FormationLayout.placeAtFlank(team, player);

		if (MatchController.difficulty != 4) {
			FormationLayout.handleEngagement(team, player);
		}

		// This only runs when flag 0x20 is set, and never while the team holding the ball is
		// shooting.
		if ((player[6] & 0x20) != 0 && (ActorMotion.getBallTeamIndex() != team || !ActorMotion.isShooting())) {
			// Ball inside the central band near either end line
			int nearEnd = 0;
			int offsetX = ActorMotion.ballState[0] - 12311;
			int ballY = ActorMotion.ballState[1];
			if (offsetX > -5670 && offsetX < 5670 && (ballY > 0 && ballY < 4633 || ballY > 27382 && ballY < 32015)) {
				nearEnd = 1;
			}

			ActorMotion.handleBallAction(player, ActorMotion.actorLinks[team], team);

			if (nearEnd != 0) {
				ActorMotion.targetBuffer = player;
				ActorMotion.applyAction(player, 0, 0, 29);
			} else {
				ActorMotion.releaseBall(player, player[12], 1);
			}
		}
		return result;
	}

	public static final boolean handleCatchAttempt(int[] player, int team) {
		boolean result = false;
		boolean inZone = MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(team));

		if (MatchController.servingSide != team && MatchController.matchState == 2 && inZone) {
			if (player[36] < 3) {
				ActorMotion.applyAction(player, 0, 0, 28);
				return result;
			}
			player[17] = 68;
			player[21] = player[22] = player[35];
		} else {
			ActorMotion.applyAction(player, 0, 0, 26);
		}
		return result;
	}

	public static final boolean handlePassRelease(int[] player, int team) {
		boolean result = true;
		if (player[30] == HudRenderer.scaledSpan(player[63])) {
			int reach = 256;
			int targetX = player[0] + (Trig.sin(player[22]) * reach >> 16);
			int targetY = player[1] + (Trig.cos(player[22]) * reach >> 16);
			int targetZ = player[2];
			if (ActorMotion.canReachPoint(player, targetX, targetY, targetZ)) {
				ActorMotion.handleBallAction(player, ActorMotion.actorLinks[team], team);
				ActorMotion.projectAhead(player);
				ActorMotion.clearVelocity(ActorMotion.ballState);
				ActorMotion.setDribbling(player, true);
				ActorMotion.setCollisionEnabled(false);
				MatchController.players[0].setTarget(null);
				MatchController.players[1].setTarget(null);
			}
		}

		if (player[30] < HudRenderer.scaledSpan(player[63])) {
			// After release the player's velocity decays by 200/256, about 78% per tick.
			player[3] = player[3] * 200 >> 8;
			player[4] = player[4] * 200 >> 8;
		}

		if (--player[30] <= 0) {
			ActorMotion.clearVelocity(player);
			if (ActorMotion.isShooting() && player == ActorMotion.getBallHolder()) {
				ActorMotion.applyAction(player, 0, 0, 29);
			} else {
				ActorMotion.applyAction(player, 0, 0, 26);
			}
		}
		return result;
	}

	public static final boolean updatePlayerFacing(int[] player, int team) {
		MatchController.activeBall = player;
		ActorMotion.ballState[5] = 0;

		// Rounds the facing to the nearest of 8 steps of 32. For example, 47 + 16 = 63 gives 32,
		// and 48 + 16 = 64 gives 64.
		int snapped = (player[22] + 16 & 0xE0) >> 5 << 5;
		ActorMotion.ballState[0] = player[0] + (Trig.sin(snapped) * player[7] >> 16);
		ActorMotion.ballState[1] = player[1] + (Trig.cos(snapped) * player[7] >> 16);
		ActorMotion.ballState[2] = 358;
		ActorMotion.ballState[5] = 0;

		if (--player[30] <= 0) {
			if (MatchController.matchState == 1 && MatchController.subState == 6 || MatchController.matchState == 14) {
				player[17] = 65;
				if (ActorMotion.isBallInReach(player)) {
					if (MatchController.matchState != 14) {
						MatchController.changeState(14, -1, 2, -1);
					}
				} else if (player[63] != 11) {
					ActorMotion.setDribbling(player, true);
					ActorMotion.setPlayerState(player, 11);
				}
			}
		} else if (player[63] != 56) {
			ActorMotion.setPlayerState(player, 56);
		}

		if (MatchController.players[team].ballHeld) {
			FormationLayout.clampAndRelink();
			MatchController.players[team].ballHeld = false;
		}
		return false;
	}

	/**
	 * With gameMode 2, team 1 looks for its nearest teammate as team 0. The fallback target is
	 * only used when there is no short-pass slot. If no teammate is found, the method returns
	 * without changing the timer.
	 */
	public static final boolean handleShortPass(int[] player, int team) {
		int deltaY;
		int deltaX;
		int[] target;
		int targetTeam = team;
		if (MatchController.gameMode == 2 && team == 1) {
			targetTeam = 0;
		}
		boolean result = false;
		if (player[32] != -1) {
			target = playerStates[team][player[32]];
			deltaX = target[0] - player[0];
			deltaY = target[1] - player[1];
		} else {
			if ((target = MatchController.findNearestPlayer(player, targetTeam, 0)) == null) {
				return result;
			}
			deltaX = target[0] - player[0];
			deltaY = target[1] - player[1];
			Logger.log("PASSING: error, no short pass target for the keeper to throw to");
		}

		player[22] = Trig.atanLookup(deltaX, deltaY) & 0xFF;
		player[30]--;

		if (player[30] == HudRenderer.scaledSpan(player[63])) {
			ActorMotion.setBallOwner(player);
			ActorMotion.setCollisionEnabled(true);
			ActorMotion.setDribbling(player, false);
			ActorMotion.ballState[0] = player[0] + 0;
			// The release point is offset only in y, along the vertical component of player[14],
			// and is raised 460 units.
			ActorMotion.ballState[1] = player[1] + (140 * Trig.cos(player[14]) >> 16);
			ActorMotion.ballState[2] = player[2] + 460;
			ActorMotion.steerToward(ActorMotion.ballState, target, 1);
			ActorMotion.applyAction(target, 0, 0, 10);
			MatchController.changeState(2, -1, -1, -1);
			MatchController.players[team].resetFlagsFull();
		} else if (player[30] > HudRenderer.scaledSpan(player[63])) {
			ActorMotion.setDribbling(player, true);
		}

		if (player[30] <= 0) {
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		return result;
	}

	public static final boolean handleLongPass(int[] player, int team) {
		boolean result = false;
		if (player[33] != -1) {
			int[] target;
			if (MatchController.gameMode == 2 && team == 1) {
				// With gameMode 2, team 1 takes its long-pass target from the other team's array.
				target = playerStates[team ^ 1][player[33]];
			} else {
				target = playerStates[team][player[33]];
			}
			int deltaX = target[0] - player[0];
			int deltaY = target[1] - player[1];
			player[22] = player[14];
			player[30]--;

			if (player[30] == HudRenderer.scaledSpan(player[63])) {
				ActorMotion.setBallOwner(player);
				ActorMotion.setDribbling(player, false);
				ActorMotion.setCollisionEnabled(true);
				ActorMotion.ballState[0] = player[0] + 0;
				ActorMotion.ballState[1] = player[1] + (409 * Trig.cos(player[14]) >> 16);
				ActorMotion.ballState[2] = player[2] + 204;
				ActorMotion.steerToward(ActorMotion.ballState, target, 1024);
				ActorMotion.applyAction(target, 0, 0, 10);
				MatchController.players[team].resetFlagsFull();
				MatchController.changeState(2, -1, -1, -1);
			} else if (player[30] > HudRenderer.scaledSpan(player[63])) {
				ActorMotion.setDribbling(player, true);
			}

			if (player[30] <= 0) {
				ActorMotion.applyAction(player, 0, 0, player[29]);
			}
			return result;
		}
		Logger.log("PASSING: error, no long pass target for the keeper to throw to");
		return result;
	}

	/**
	 * It waits until the ball's estimated steps to arrival, plus any bonus, fall to the action's
	 * lead time (threshold). The threshold defaults to 5, and action 188 uses 15.
	 */
	public static final boolean handleReceiverWait(int[] player, int team) {
		boolean result = false;
		int threshold = 5;
		if (player[29] != 0 && player[29] != 26) {
			// actionFlags holds 4 ints per action, and entry 0 is the action id used here.
			int index = player[29] * 4;
			int action = actionFlags[index + 0];
			if (action > 0 && HudRenderer.scaledSpan(action) > 0) {
				threshold = HudRenderer.scaledEndTime(action) - HudRenderer.scaledSpan(action);
			}
		}

		if (player[29] == 188) {
			threshold = 15;
		}
		int steps = 0;
		if (Trajectories.isAirborne() && kickAim[0] == Trajectories.currentX(0) && kickAim[1] == Trajectories.currentY(0) && kickAim[2] == Trajectories.currentZ(0)) {
			steps = Trajectories.remainingSteps(0);
		} else {
			int estimate;
			if (ballState[4] != 0) {
				// The steps are estimated from the remaining y distance divided by the y velocity.
				// A negative result is clamped to 0, and zero velocity is treated as 100 steps.
				estimate = (kickAim[1] - ballState[1]) / ballState[4];
			} else {
				estimate = 100;
			}
			steps = Trig.max(estimate, 0);
		}

		if (!ActorMotion.isPassing()) {
			if (ActorMotion.isSliding()) {
				ActorMotion.applyAction(player, 0, 0, player[29]);
			} else {
				ActorMotion.applyAction(player, 0, 0, 26);
			}
		} else {
			int bonus = 0;
			if (player[29] >= 39 && player[29] <= 58) {
				// actionFlags2 holds 5 ints per action for actions 39 to 58.
				int entry = (player[29] - 39) * 5;
				if ((actionFlags2[entry + 4] & 65536) != 0) {
					bonus = 1;
				}
				if (MatchController.difficulty == 4 && player[29] != 39) {
					bonus -= 4;
				}
			}
			if (steps + bonus <= threshold) {
				ActorMotion.applyAction(player, 0, 0, player[29]);
			}
		}
		return result;
	}

	public static final boolean handleBallCarry(int[] player, int team) {
		boolean result = true;
		ActorMotion.setCollisionEnabled(false);
		player[6] = (player[6] |= 0x40);
		player[22] = player[59];
		if (MatchController.matchState == 2 && ActorMotion.getBallHolder() == player) {
			if (player[62] < 1) {
				ActorMotion.setDribbling(player, true);
			} else {
				ActorMotion.setDribbling(player, false);
			}
			// The speed gives 2048 units per second, split across frames. For example, at 30 fps
			// it is 68 units per frame after truncation.
			int speed = (int)(2048.0 / GameController.frameRate);
			// The ball is pushed opposite to player[22], which was copied from player[59] above.
			ActorMotion.ballState[3] = Trig.sin(player[22] + 128 & 0xFF) * speed >> 16;
			ActorMotion.ballState[4] = Trig.cos(player[22] + 128 & 0xFF) * speed >> 16;
			if (--player[30] <= 0) {
				player[22] = player[21] = ActorMotion.ballState[11];
				ActorMotion.projectAhead(player);
				ActorMotion.resetState(player);
				ActorMotion.applyAction(player, 0, 0, 9);
			}
		} else {
			ActorMotion.applyAction(player, 0, 0, 0);
			ActorMotion.setDribbling(player, false);
			ActorMotion.setCollisionEnabled(true);
		}
		return result;
	}

    public static final boolean updateDribbleTouch(int[] dribbleState, int team)
    {
        boolean result = true;
        // The back-off speed is scaled by frame rate so the ball travels the same distance per
        // second; at 25 frames per second this is 2585.6/25 = 103.
        int backSpeed = (int)(2585.6D / GameController.frameRate);

        if(MatchController.matchState != 2 || getBallHolder() != dribbleState)
        {
            applyAction(dribbleState, 0, 0, 0);

            if(FormationLayout.categorize(getBallHolder()[55]) != 0)
            {
                setDribbling(dribbleState, false);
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
            if(dribbleState[30] == HudRenderer.scaledSpan(dribbleState[63]))
            {
                // Bit 128 of the ball flags is cleared before the reach test and set again
                // afterwards, so it is always set once this block ends.
                ballState[6] &= -129;
                if(canReachPoint(dribbleState, dribbleState[0], dribbleState[1], 0))
                {
                    ballState[5] = 0;
                    ballState[2] = 0;
                    setDribbling(dribbleState, false);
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
            if(dribbleState[62] == HudRenderer.frameLength(dribbleState[63]) * 2)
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
                MatchController.players[team].jumpTrajectory = -1;
                resetState(dribbleState);
            }
            else if(dribbleState[62] > HudRenderer.frameLength(dribbleState[63]) * 3)
            {
                MatchController.players[team].jumpTrajectory = dribbleState[62] * HudRenderer.frameLength(48);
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
                    applyAction(dribbleState, 0, 0, 9);
                    dribbleState[6] &= -65537;
                }
                else
                {
                    applyAction(dribbleState, 0, 0, 34);
                }
            }
        }

        return result;
    }

    public static final boolean playerControlBall(int[] carrierState, int team)
    {
        boolean result = false;
        if(!isShooting() && !isSliding() && MatchController.matchState == 2)
        {
            if(getTeamFlag(team) == 2)
            {
                MatchController.players[team].setTarget(carrierState);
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
                    applyAction(carrierState, 0, 0, 160);
                }

                return result;
            }

            // A requested shot is tried before a pass; if the shot cannot start, the pass is
            // skipped and control falls through to the clear-shot and pressure check.
            if(MatchController.players[team].shotFlag)
            {
                if(tryShot(carrierState, team))
                {
                    return result;
                }
            }
            else if(MatchController.players[team].passFlag && tryPass(carrierState, team))
            {
                return result;
            }

            if(canReceiveBall(carrierState) && ballState[2] < 243 || hasKickFlag(carrierState))
            {
                handleBallAction(carrierState, actorLinks[carrierState[12]], carrierState[12]);
            }

            return result;
        }

        // Outside open play (match state 2), or while shooting or with the ball out, the carrier
        // goes straight to its queued next animation and reports true.
        applyAction(carrierState, 0, 0, carrierState[29]);
        return true;
    }

    public static final boolean playerJumpCatch(int[] jumpState, int team)
    {
        boolean result = false;
        --jumpState[30];
        if(jumpState[30] == HudRenderer.scaledSpan(jumpState[63]))
        {
            // The catch reach test is raised by 486 units so the jump can meet a ball above head
            // height.
            if(canReachPoint(jumpState, jumpState[0], jumpState[1], jumpState[2] + 486))
            {
                clearVelocity(ballState);
                handleBallAction(jumpState, actorLinks[team], team);
                // Next animation 29 marks that this player now has the ball; other handlers use
                // this value to give ball control once the action ends.
                jumpState[29] = 29;
            }

            resetState(jumpState);
        }

        if(jumpState[30] == 0)
        {
            applyAction(jumpState, 0, 0, jumpState[29]);
        }

        return result;
    }

    public static final boolean waitActionTimer(int[] waitState, int team)
    {
        boolean result = false;
        if(--waitState[30] <= 0)
        {
            applyAction(waitState, 0, 0, waitState[29]);
        }

        return result;
    }

    public static final boolean playerPassBall(int[] passState, int team)
    {
        boolean result = true;
        --passState[30];
        // The pass is released only on the contact frame and only if a receiver in bufferW exists
        // and this player is controlled or asked to pass.
        if(passState[30] == HudRenderer.scaledSpan(passState[63]))
        {
            int ballOwnerCode = ballState[10];
            if(bufferW != null && (passState == getBallHolder() || MatchController.players[team].passFlag))
            {
                setBallOwner(passState);
                MatchController.players[team].passFlag = false;
                Logger.log("PASSING: call pass ball from animation pass ball state");
                steerToward(ballState, bufferW, behaviourFlags);
                passState[6] |= 64;
                // Without behaviour bit 64 the receiver is sent into a receive animation: 183 for
                // an airborne ball with more than 10 steps left when bit 8 is set, 10 otherwise.
                if((behaviourFlags & 64) == 0)
                {
                    if(bufferW != MatchController.lockedPlayer)
                    {
                        if((behaviourFlags & 8) != 0 && Trajectories.isAirborne() && Trajectories.remainingSteps(0) > 10)
                        {
                            applyAction(bufferW, 0, 0, 183);
                        }
                        else
                        {
                            applyAction(bufferW, 0, 0, 10);
                        }
                    }

                    // Human control passes to the receiver only in control mode 2, when the passer
                    // was the target set, and never to the locked player; the same hand-over is
                    // done again when the pass animation ends.
                    if(getTeamFlag(team) == 2 && passState == MatchController.players[team].targetSet && bufferW != MatchController.lockedPlayer)
                    {
                        MatchController.players[team].setTarget(bufferW);
                    }
                }
                else
                {
                    MatchController.players[team].setTarget(null);
                }
            }

            if(bufferW == null)
            {
            }
        }

        if(passState[30] == 0)
        {
            applyAction(passState, 0, 0, passState[29]);
            if(getTeamFlag(team) == 2 && passState == MatchController.players[team].targetSet && bufferW != MatchController.lockedPlayer)
            {
                MatchController.players[team].setTarget(bufferW);
            }

            // An event queued while the pass played fires once the animation ends, unless the
            // match is in state 3.
            if(MatchController.pendingEvent != -1 && MatchController.matchState != 3)
            {
                MatchController.changeState(MatchController.pendingEvent, -1, -1, -1);
            }
        }

        return result;
    }

    public static final boolean playerAimedPass(int[] passState, int team)
    {
        boolean result = true;
        --passState[30];
        Logger.log(new StringBuffer().append(" the anim for the pass is ").append(passState[63]).toString());
        Logger.log(new StringBuffer().append("  The actoion time for the pass is ").append(HudRenderer.scaledSpan(passState[63])).toString());
        Logger.log(new StringBuffer().append(" The current oop timer is ").append(passState[30]).toString());
        if(passState[22] != passState[14])
        {
            // turn towards the aim direction by at most 32 units per step
            int max = Trig.max(Trig.min(Trig.angleDelta(passState[22], passState[14]), 32), -32);
            passState[21] = passState[22] += max;
            if(passState[30] <= HudRenderer.scaledSpan(passState[63]))
            {
            }
        }

        if(passState[30] == HudRenderer.scaledSpan(passState[63]))
        {
            int posX = passState[0];
            int posY = passState[1];
            // ballState[10] packs the owner: bit 0 is the side (compared with team) and the
            // upper bits hold the player number from slot 9, so 7 means side 1, player 3.
            if((ballState[10] & 1) == team && ballState[10] >> 1 == passState[9] && canReachPoint(passState, posX, posY, 576))
            {
                setBallOwner(passState);
                // The chosen option packs the receiver in the upper bits and a pass type in the
                // low two bits, e.g. 13 gives receiver 3 and type 1.
                int option = chooseAction(passState, team, counterK);
                mover(passState, calcProyeccionGeneral(passState, team, option >> 2, option & 3));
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
            applyAction(passState, 0, 0, passState[29]);
            if(getTeamFlag(team) == 2)
            {
                MatchController.players[team].setTarget(null);
            }
        }

        return result;
    }

    public static final boolean playerApproachBall(int[] moveState, int team)
    {
        boolean result = false;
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
            applyAction(moveState, 0, 0, 0);
        }

        // The low and high volley checks (22 and 77) are tried only while the ball is still out of
        // reach; the checks after them run in either case.
        if(!isBallInReach(moveState))
        {
            if(isWithinRange(22, moveState[15], moveState[16], 0))
            {
                applyAction(moveState, moveState[15], moveState[16], 175);
                return result;
            }

            if(isWithinRange(77, moveState[15], moveState[16], 217))
            {
                applyAction(moveState, moveState[15], moveState[16], 176);
                return result;
            }
        }

        if(isWithinRange(80, moveState[15], moveState[16], 0))
        {
            applyAction(moveState, 0, 0, 168);
            return result;
        }

        if(isWithinRange(1, moveState[15], moveState[16], 320))
        {
            applyAction(moveState, 0, 0, 170);
            return result;
        }

        if(isWithinRange(82, moveState[15], moveState[16], 486))
        {
            applyAction(moveState, 0, 0, 169);
            return result;
        }

        if(hasKickFlag(moveState))
        {
        }

        return result;
    }

    public static final boolean updateSteerPass(int[] moveState, int team)
    {
        int[] target = getMarkedOpponent(moveState);
        boolean result = false;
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
                    applyAction(moveState, 0, 0, 0);
                    return result;
                }
            }
            else
            {
                MatchController.predictBall();
                moveState[15] = MatchController.predictedX;
                moveState[16] = MatchController.predictedY;
                if(isShooting())
                {
                    applyAction(moveState, 0, 0, 0);
                    return result;
                }
            }

            if(isBallInReach(moveState))
            {
                moveState[22] = moveState[35];
                resetState(moveState);
                // The interception animation starts only on the exact step where the airborne ball
                // arrives as the animation makes contact; bit 0 of the opponent's flags is cleared
                // first.
                if(target != null && Trajectories.isAirborne() && Trajectories.remainingSteps(0) == HudRenderer.scaledEndTime(63) + HudRenderer.scaledStartTime(2))
                {
                    target[6] &= -2;
                    applyAction(moveState, target[0], target[1], 153);
                    return result;
                }
            }

            chooseNextState(moveState);
        }
        else
        {
            applyAction(moveState, 0, 0, 0);
        }

        return result;
    }

    public static final boolean divingTackle(int[] slideState, int team)
    {
        boolean result = true;
        slideState[6] |= 4096;
        slideState[17] = 0;
        --slideState[30];
        if(HudRenderer.scaledSpan(slideState[63]) == slideState[30])
        {
            // The probe point lies 384 units ahead along the heading at the player's own height.
            boolean reached = canReachPoint(slideState, slideState[0] + (Trig.sin(slideState[22]) * 384 >> 16), slideState[1] + (Trig.cos(slideState[22]) * 384 >> 16), slideState[2]);
            if(reached)
            {
                releaseBall(slideState, team, 0);
            }
        }
        else if(slideState[30] < HudRenderer.scaledSpan(slideState[63]))
        {
            // After the contact frame the slide speed halves each frame, so 64 falls to 0 within
            // seven frames.
            slideState[3] >>= 1;
            slideState[4] >>= 1;
        }

        if(slideState[30] == 0)
        {
            applyAction(slideState, 0, 0, slideState[29]);
            // When play stops during the recovery, the next animation is set to 34, overriding the
            // one just used.
            if(MatchController.isPlayStopped())
            {
                slideState[29] = 34;
            }
        }

        return result;
    }

    public static final boolean playerFieldGoal(int[] attackState, int team)
    {
        boolean result = true;
        attackState[6] |= 4160;
        attackState[17] = 0;
        --attackState[30];
        if(HudRenderer.scaledSpan(attackState[63]) == attackState[30])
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
                releaseBall(attackState, team, 6);
            }
        }
        else if(attackState[30] < HudRenderer.scaledSpan(attackState[63]))
        {
            attackState[3] >>= 1;
            attackState[4] >>= 1;
        }

        if(attackState[30] == 0)
        {
            applyAction(attackState, 0, 0, attackState[29]);
            if(MatchController.isPlayStopped())
            {
                attackState[29] = 34;
            }
        }

        return result;
    }

    public static final boolean playerGetBall(int[] controlState, int team)
    {
        boolean result = false;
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
            applyAction(controlState, 0, 0, 26);
        }
        else if(isWithinRange(12, controlState[15], controlState[16], 716) || isWithinRange(12, controlState[15], controlState[16], 563) || isWithinRange(12, controlState[15], controlState[16], 409))
        {
            MatchController.predictBallTo(HudRenderer.scaledStartTime(12));
            setTargetPos(controlState, MatchController.ballTrack[0], MatchController.ballTrack[1]);
            applyAction(controlState, controlState[15], controlState[16], 178);
        }
        else if(isWithinRange(54, controlState[15], controlState[16], 307))
        {
            MatchController.predictBallTo(HudRenderer.scaledEndTime(54) - HudRenderer.scaledSpan(54));
            controlState[15] = MatchController.ballTrack[0];
            controlState[16] = MatchController.ballTrack[1];
            applyAction(controlState, controlState[15], controlState[16], 179);
        }
        else if(isWithinRange(83, controlState[15], controlState[16], 0))
        {
            MatchController.predictBallTo(HudRenderer.scaledStartTime(83));
            controlState[15] = MatchController.ballTrack[0];
            controlState[16] = MatchController.ballTrack[1];
            applyAction(controlState, controlState[15], controlState[16], 181);
        }

        return result;
    }

    public static final boolean playerHeaderPass(int[] passState, int team)
    {
        boolean result = true;
        passState[6] |= 4096;
        passState[17] = 0;
        --passState[30];
        // Two frames before contact the ball is predicted two steps ahead; if it will be above 614
        // the player jumps with vertical speed (z - 614 + 2*gravity)/2.
        if(passState[30] == HudRenderer.scaledSpan(passState[63]) + 2)
        {
            MatchController.predictBallTo(2);
            if(MatchController.ballTrack[2] > 614)
            {
                passState[5] = (MatchController.ballTrack[2] - 614 + 2 * MatchController.gravity) / 2;
            }
        }

        if(passState[30] == HudRenderer.scaledSpan(passState[63]))
        {
            passState[22] = passState[35];
            boolean flag = canReachPoint(passState, passState[0] + (Trig.sin(passState[22]) * 256 >> 16), passState[1] + (Trig.cos(passState[22]) * 256 >> 16), passState[2]);
            if(flag)
            {
                setBallOwner(passState);
                releaseBall(passState, team, 5);
            }
        }
        else if(passState[30] < HudRenderer.scaledSpan(passState[63]))
        {
            passState[3] >>= 1;
            passState[4] >>= 1;
        }

        if(passState[30] == 0)
        {
            applyAction(passState, 0, 0, passState[29]);
            if(MatchController.isPlayStopped())
            {
                passState[29] = 79;
            }
        }

        return result;
    }

    public static final boolean playerChaseBall2(int[] moveState, int team)
    {
        boolean result = false;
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
            applyAction(moveState, 0, 0, 71);
        }

        // 6553600 is 2560 squared, so the special moves below are tried only within 2560 units of
        // the target.
        if(Trig.distanceSquaredTo(moveState, moveState[15], moveState[16]) < 6553600)
        {
            if(!isWithinRange(53, moveState[15], moveState[16], 716) && !isWithinRange(53, moveState[15], moveState[16], 563) && !isWithinRange(53, moveState[15], moveState[16], 409))
            {
                if(isWithinRange(54, moveState[15], moveState[16], 307))
                {
                    MatchController.predictBallTo(HudRenderer.scaledStartTime(54));
                    moveState[15] = MatchController.ballTrack[0];
                    moveState[16] = MatchController.ballTrack[1];
                    applyAction(moveState, moveState[15], moveState[16], 179);
                }
                else if(isWithinRange(83, moveState[15], moveState[16], 0))
                {
                    MatchController.predictBallTo(HudRenderer.scaledStartTime(83));
                    moveState[15] = MatchController.ballTrack[0];
                    moveState[16] = MatchController.ballTrack[1];
                    applyAction(moveState, moveState[15], moveState[16], 181);
                }
            }
            else
            {
                MatchController.predictBallTo(HudRenderer.scaledStartTime(53));
                setTargetPos(moveState, MatchController.ballTrack[0], MatchController.ballTrack[1]);
                applyAction(moveState, moveState[15], moveState[16], 189);
            }
        }

        return result;
    }

    public static final boolean playerSlideTackle(int[] slideState, int team)
    {
        boolean result = true;
        slideState[6] |= 4096;
        slideState[17] = 0;
        --slideState[30];
        if(slideState[30] == HudRenderer.scaledSpan(slideState[63]))
        {
            boolean flag = canReachPoint(slideState, slideState[0], slideState[1], slideState[2] + 243);
            if(flag)
            {
                handleBallAction(slideState, actorLinks[team], team);
                slideState[29] = 29;
            }
        }
        else if(slideState[30] < HudRenderer.scaledSpan(slideState[63]))
        {
            slideState[3] >>= 1;
            slideState[4] >>= 1;
            if(slideState[29] == 29)
            {
                resetState(slideState);
                projectAhead(slideState);
                setDribbling(slideState, true);
                // Once the tackle wins the ball, it is lifted to height 230 while control is
                // given.
                ballState[2] = 230;
            }
        }

        if(slideState[30] == 0)
        {
            applyAction(slideState, 0, 0, slideState[29]);
            if(MatchController.isPlayStopped())
            {
                slideState[29] = 79;
            }
        }

        return result;
    }

    public static final boolean diveRecover(int[] diveState, int team)
    {
        boolean result = true;
        diveState[6] |= 4096;
        diveState[21] = diveState[22];
        diveState[17] = 0;
        --diveState[30];
        if(diveState[30] == HudRenderer.scaledSpan(diveState[63]))
        {
            boolean hitBall = canReachPoint(diveState, diveState[0] + (Trig.sin(diveState[22]) * 384 >> 16), diveState[1] + (Trig.cos(diveState[22]) * 384 >> 16), diveState[2] + 243);
            if(hitBall)
            {
                handleBallAction(diveState, actorLinks[team], team);
                diveState[29] = 29;
            }
        }
        else if(diveState[30] < HudRenderer.scaledSpan(diveState[63]))
        {
            // Dive speed decays by 200/256 each frame after contact, slower than the halving used
            // in tackles.
            diveState[3] = diveState[3] * 200 >> 8;
            diveState[4] = diveState[4] * 200 >> 8;
            if(diveState[29] == 29)
            {
                resetState(diveState);
                projectAhead(diveState);
                setDribbling(diveState, true);
            }
        }

        if(diveState[30] == 0)
        {
            applyAction(diveState, 0, 0, diveState[29]);
            if(MatchController.isPlayStopped())
            {
                diveState[29] = 79;
            }
        }

        return result;
    }

    public static boolean headerClear(int[] headerState, int team)
    {
        boolean result = true;
        --headerState[30];
        if(headerState[30] == HudRenderer.scaledSpan(headerState[63]))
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
                handleBallAction(headerState, actorLinks[team], team);
                releaseBall(headerState, team, 1);
                // A successful header cuts the player's speed to a quarter at once; the halving
                // below then also applies from the next frame.
                headerState[3] >>= 2;
                headerState[4] >>= 2;
            }
        }

        if(headerState[30] < HudRenderer.scaledSpan(headerState[63]))
        {
            headerState[3] >>= 1;
            headerState[4] >>= 1;
        }

        if(headerState[30] <= 0)
        {
            applyAction(headerState, 0, 0, headerState[29]);
        }

        return result;
    }

    public static boolean playerStandUp(int[] standupState, int team)
    {
        boolean result = false;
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
                applyAction(standupState, 0, 0, 26);
            }
            else if(stepsLeft <= 2)
            {
                applyAction(standupState, 0, 0, standupState[29]);
            }
        }

        return result;
    }

    public static boolean fallDown(int[] playerState, int team)
    {
        boolean result = false;
        playerState[6] |= 4097;
        playerState[17] = 1089;
        // Bit 32 in slot 6 means ball contact during the fall; the ball is handled only once
        // because slot 29 is set to 29 at once.
        if(playerState[29] != 29 && (playerState[6] & 32) != 0)
        {
            handleBallAction(playerState, actorLinks[team], team);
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
            applyAction(playerState, 0, 0, playerState[29]);
        }

        return result;
    }

    public static boolean spinShake(int[] spinState, int team)
    {
        boolean result = true;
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
            clearControlFlags();
        }

        spinState[6] |= 4097;
        spinState[17] = 1089;
        spinState[21] = spinState[35];
        spinState[22] = spinState[21];
        if(--spinState[30] <= 0)
        {
            applyAction(spinState, 0, 0, spinState[29]);
        }

        return result;
    }

    public static final boolean playerLooseBall(int[] controlState, int team)
    {
        boolean result = false;
        // If the owner's tracker is inactive, only the wait timer runs; when it reaches zero,
        // animation 105 is used for an out-of-position player and 71 otherwise.
        if(!MatchController.players[controlState[12]].tracker.isActive())
        {
            if(--controlState[30] == 0)
            {
                if(MatchController.isOutOfPosition(controlState))
                {
                    applyAction(controlState, 0, 0, 105);
                }
                else
                {
                    applyAction(controlState, 0, 0, 71);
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

        return result;
    }

    public static final boolean waitAnimationTimeout(int[] waitState, int team)
    {
        if(--waitState[30] == 0)
        {
            applyAction(waitState, 0, 0, waitState[29]);
        }

        return false;
    }

    public static final void applyHeadingVelocity(int[] speedState)
    {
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
                if(MatchController.players[speedState[12]].jumpTrajectory < 0 && !MatchController.players[speedState[12]].resetFlag && (speedState[6] & 32768) == 0)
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
			int delta = Trig.signedAngleDelta(state[22], state[21]);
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
				state[23] = Trig.max(state[23] - 12, 64);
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
		int delta = Trig.signedAngleDelta(state[35], ballState[11]);
		if (Trig.abs(delta) < 64) {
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
			value = Trig.min(value + (((rate * 192) >> 8)), target);
		}else if (value > target) {
			value -= 20;
			value = Trig.max(value, target);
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
					MatchController.players[team].chipPending = false;
					ballTarget = ballTrack;
					return true;
				} 
			} else if (isFullSprint(state) && targetPos[2] == 486) {
				if (isWithinRange(20,state[18],state[19], 486)) {
					ActorMotion.applyAction(state,0,0, 96);
					MatchController.players[team].chipPending = false;
					ballTarget = ballTrack;
					return true;
				} 
			}else if (isWithinRange(34,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 161);
				MatchController.players[team].chipPending = false;
				ballTarget = ballTrack;
				return true;
			}
		}
		// Short-range fallback, tried outside the zone or when no zone branch matched. It clears
		// both the shot and follow-up requests.
		if (isWithinRange(21, state[18],state[19], 128)) {
			ActorMotion.applyAction(state,0,0, 77);
			MatchController.players[team].chipPending = false;
			MatchController.players[team].followUpRequested = false;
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
				MatchController.players[team].chipPending = false;
				ballTarget = ballTrack;
				return true;
			} 
			if (isFullSprint(state) && isWithinRange(20,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 96);
				MatchController.players[team].chipPending = false;
				ballTarget = ballTrack;
				return true;
			}
			if (isWithinRange(15,state[18],state[19], 486)) {
				ActorMotion.applyAction(state,0,0, 66);
				MatchController.players[team].chipPending = false;
				MatchController.players[team].followUpRequested = false;
				ballTarget = ballTrack;
				return true;
			}
		}
		if (isWithinRange(21, state[18],state[19], 128)) {
			ActorMotion.applyAction(state,0,0, 77);
			MatchController.players[team].chipPending = false;
			MatchController.players[team].followUpRequested = false;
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
			if ((state[9] != 0)&& MatchController.players[team].followUpRequested) {
				state[29] = 77;
			}
			return true;
		} else if (isWithinRange(82,state[0],state[1], 486)) {
			ActorMotion.applyAction(state,0,0, 169);
			if ((state[9] != 0)&& MatchController.players[team].followUpRequested) {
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
			MatchController.players[team].markedForShot = false;
			return true;
		}else 	if (isWithinRange(18,state[0],state[1], 0)) {
			ActorMotion.applyAction(state,0,0, 166);
			MatchController.players[team].markedForShot = false;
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
			if ((opp[36] << 8) < 1280 && Trig.angleDelta(state[22], (opp[35] + 128) & 0xff) < 21) {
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
		int tileSum = HudRenderer.scaledStartTime(state[63]);
		MatchController.predictBallTo(tileSum);
		// Uses at least one tick so the divisions below cannot divide by zero.
		int ticks = Trig.max(tileSum, 1);
		int targetX = MatchController.ballTrack[0] - ((Trig.sin(state[22]) * speed) >> 16);
		int targetY = MatchController.ballTrack[1] - ((Trig.cos(state[22]) * speed) >> 16);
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
		state[3] = Trig.min(state[3], maxSpeed);
		state[4] = Trig.min(state[4], maxSpeed);
		state[5] = Trig.min(state[5], maxSpeed);
		state[3] = Trig.max(state[3], -maxSpeed);
		state[4] = Trig.max(state[4], -maxSpeed);
		state[5] = Trig.max(state[5], -maxSpeed);
	}
	
	public static final int[] getMarkedOpponent(int[] state) {
		// Only slots 1..10 of the other team count; 0 or anything out of range gives null.
		if (state[57] > 0 && state[57] < 11) {
			return playerStates[state[12]^1][state[57]];
		}
		return null;
	}

	private static final int setupKickoff(int team,boolean up) {
		int mode = 224;
		ballState[6] = 0;
		ballState[6] |= 0x1000;
		int[] kickoffPlayer = playerStates[team][0];
		// Adds a random spread to the kick direction. + binds tighter than &, so the whole sum is
		// masked to 0..255.
		int kickAngle  = kickoffPlayer[14] + (Trig.nextRandom()%32) & 0xff;
		// Distance is 772 plus a random 0..1543, so 772..2315.
		int kickDistance = 772 + (Trig.nextRandomPositive()%1544);
		int kickDx = (Trig.sin(kickAngle) * kickDistance) >> 16;
		int kickDy = (Trig.cos(kickAngle) * kickDistance) >> 16;
		int ballX  = kickoffPlayer[0] + kickDx;
		// The landing x is clamped to 6641..17981. The y band depends on which end the kicker
		// faces: heading 0 keeps y in 0..4633, otherwise 27382..32015.
		if (ballX < 6641) {
			ballX = 6641;
		}else if (ballX > 17981) {
			ballX = 17981;
		}
		int ballY = kickoffPlayer[1] + kickDy;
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
		MatchController.ballTarget[0] = ballX;
		MatchController.ballTarget[1] = ballY;
		return mode;
	}
	private static final void computeAimTarget(int[] state,int angle) {
		int side = state[12];
		ballState[3] = 0;
		ballState[4] = 0;
		if (getTeamFlag(side) == 2) {
			if (MatchController.players[side].tracker.isActive()) {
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
		ballState[0] = state[0] + ((Trig.sin(angle) * distance) >> 16);
		ballState[1] = state[1] + ((Trig.cos(angle) * distance) >> 16);
		// Ball vertical speed is cut to at most 0 so it cannot leave with upward speed.
		ballState[5] = Trig.min(ballState[5], 0);
	}

	public static final void resetBallVelocity(int[] state) {
		ballState[6] = 0;
		ballState[3] = ((Trig.sin(state[22]) * MatchController.ballReleaseSpeed) >> 16);
		ballState[4] = ((Trig.cos(state[22]) * MatchController.ballReleaseSpeed) >> 16);
		ballState[5] = 0;
		MatchController.players[state[12]].followUpRequested = false;
		MatchController.players[state[12]].markedForShot = false;
		MatchController.players[state[12]].pendingPenalty = false;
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
		ballState[0] = state[0] + ((Trig.sin(angle) * distance) >> 16);
		ballState[1] = state[1] + ((Trig.cos(angle) * distance) >> 16);
		ballState[2] = 0;
	}

	public static final void setVelocityFromAngle(int angle, int speed) {
		ballState[3] = ((Trig.sin(angle) * speed) >> 16);
		ballState[4] = ((Trig.cos(angle) * speed) >> 16);
	}

	public static final boolean canReceiveBall(int[] state) {
		if (MatchController.matchState == 3 || (MatchController.matchState == 1)) {
			return false;
		} else if ((!(state[9] == 0))&&((ballState[6] & 0x80) != 0 || isBlockingTile())) {
			return false;
		}
		return ((Trig.distanceSquared(ballState, state) < 287296) && (((Trig.abs(ballState[2] - state[2]) < 690))));
	}

	public static final boolean canReachPoint(int[] state,int x,int y,int z) {
		int reach = (536);
		int lift = (690);
		if (MatchController.matchState == 3 || (MatchController.matchState == 1)) {
			return false;
		} else if ((!(state[9] == 0))&&((ballState[6] & 0x80) != 0 || isBlockingTile())) {
			return false;
		}
		return (((Trig.distanceSquaredTo(ballState, x, y) < (reach*reach)) && (((Trig.abs(ballState[2] - z) < lift)))));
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
		return Trig.max(Trig.isqrt(ballState[3] * ballState[3] + ballState[4] * ballState[4]), 1);
	}

	/**
	 * Returns the direction angle of the ball's ground-plane velocity
	 * ({@code [3]}, {@code [4]}).
	 */
	public static final int getBallAngle() {
		return Trig.atanLookup(ballState[3], ballState[4]); 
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
			Assets.checkDefeat(prevOwner,state);
		}	
		if (prevOwner != state) {
			onPlayerPossessionChange( prevOwner, state);
			Assets.onBuffersReady(prevOwner,state);
		}	
		if ((MatchController.players[team].tracker.isActive())&&(MatchController.players[team].tracker.type == 0)) {
			MatchController.players[team].tracker.cancel();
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
				if ((getTeamFlag( lastTeamIndex) == 2)&&(prevOwner == MatchController.players[lastTeamIndex].targetSet)) {
					MatchController.players[lastTeamIndex].setTarget(null);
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
				ballState[0] = state[0] + ((Trig.sin(state[22]) * 217) >> 16);
				ballState[1] = state[1] + ((Trig.cos(state[22]) * 217) >> 16);
				ballState[5] = Trig.min(ballState[5], 0);
			}
		}
		// Flag 0x20 is set only after the clear, so it is the only flag besides 0x40 that stays.
		clearFlagsKeep();
		ballState[6] |= 0x20;
		MatchController.servingSide = team;
		// servingSide and the owner are updated before the one-two logic. That logic relies on
		// them, and lastPlayerIndex was read earlier.
		setBallOwner(state);
		if (state[9] != 0 && ((state[30] <= 0) || (state[28] == 69))
				&& (state[28] != 96) && (state[28] != 77) && 
				(state[28] != 166) &&
				(state[28] != 169) && (state[28] != 70)
				&& (ballState[2] < 384)) {
			Logger.log("ONE_TWO_PASSING: Is passballandrun set???");
			// If this player is the one due to return a one-two, [32] gets the previous owner's
			// index and the pass starts. Otherwise the pending one-two is cancelled.
			if (MatchController.players[team].candidatesC == state) {
				Logger.log("ONE_TWO_PASSING: m_returningOneTwoPassPlayer is this player. So return the ball to the previous player");
				state[32] = lastPlayerIndex;
				MatchController.players[team].onPassInit(0, state);
				Logger.log("ONE_TWO_PASSING: set returning one-two pass");
			}else {
				MatchController.players[team].candidatesC = null;
			}
			// Facing the previous owner within 512 units, the receiver lays the ball back at once,
			// and the passer gets action 14.
			if ((isFacing(state, prevOwner))&& (Trig.distanceSquared(state,prevOwner)< (512*512))) {
				releaseBall(state,team,4);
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
		MatchController.players[newOwner[12]].resetPassFlags();
		MatchController.players[previousOwner[12]].resetShotFlags();
			MatchController.players[newOwner[12]].clearCandidates();
			MatchController.players[previousOwner[12]].clearCandidates();

		MatchController.players[newOwner[12]].tracker.cancel();
		MatchController.players[previousOwner[12]].tracker.cancel();
		// The new owner's state is reset only for teams whose flag 2 is clear.
		if ((actorLinks[newOwner[12]][0] & 2) == 0) {
			PlayerAi ai = (PlayerAi) MatchController.players[newOwner[12]];
			PlayerAi.enterState(newOwner,0);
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
		MatchController.players[newOwner[12]].tracker.cancel();
		MatchController.players[newOwner[12]].possessionFlag = false;
		if (MatchController.players[newOwner[12]].candidatesC != newOwner) {
			MatchController.players[newOwner[12]].candidatesC = null;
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
				playerStates[team][i][1] = (16007)+(Trig.randomRange(150, 300)*(ActorMotion.getTeamSide(team) == 1 ? 1 : -1));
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
		int[] player = playerStates[team][attackSteps[slot]];
		if (player[52] != 2) {
			return player;
		} else {
			for (int i = 10; i > 0; i--) {
				int[] fallback = playerStates[team][i];
				if (fallback[52] != 2) {
					return fallback;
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
		state[0] = Trig.max(state[0], 0);
		state[0] = Trig.min(state[0], 24622);
		state[1] = Trig.max(state[1], 0);
		state[1] = Trig.min(state[1], 32015);
	}
	

	public static final void clampTargetToPitch(int[] state) {
		// Targets are held 512 units inside every edge, tighter than clampToPitch.
		state[15] = Trig.max(state[15], 512);
		state[15] = Trig.min(state[15], 24110);
		state[16] = Trig.max(state[16], 512);
		state[16] = Trig.min(state[16], 31503);
	}
	private static final int chooseRandomPassBoost(int[] state) 
	{
	         int target = 0;
	         int roll = Trig.nextRandomPositive() % 100;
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

        actor[30] = HudRenderer.scaledEndTime(actor[63]);
    }

    /**
     * Only actors whose team flag is 2 cause the active player to be released.
     */
    public static final void finishTurn(int[] actor) {
        applyAction(actor, 0, 0, 38);
        if (getTeamFlag(actor[12]) == 2) {
            MatchController.players[actor[12]].setTarget(null);
        }

        actor[30] = HudRenderer.scaledEndTime(actor[63]);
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
        if (MatchController.matchState == 8) {
            MatchController.cueId = 10;
        } else {
            MatchController.cueId = 8;
        }

        // Zone 0, 1 or 2 is the third of the goal mouth the target x falls in, measured from the
        // goal's left post at 12311 - goalWidth/2; the abs and the clamp to 2 fold points outside
        // the mouth onto the edge zones. Example: goalWidth 3000 puts the left post at 10811,
        // thirds are 1000 wide, and a target x of 12500 gives 1689 / 1000 = zone 1.
        int zone = Trig.min(Trig.abs((MatchController.ballTarget[0] - (12311 - MatchController.goalWidth / 2)) / (MatchController.goalWidth / 3)), 2);
        int shotType = MatchController.players[team].tracker.getHitResult();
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
        int tactic = MatchController.players[team].tracker.getZoneType();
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

            if (MatchController.gameMode == 2 && Assets.credit == 5) {
                strong = true;
                Assets.achievementFlags[12] = true;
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
                if (MatchController.ballTarget[2] > 312) {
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
            } else if (MatchController.ballTarget[2] > 312) {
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
            int rating = MatchController.players[team].tracker.position;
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
        int tactic = MatchController.players[team].tracker.getZoneType();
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
        if (distance << 8 > 10240 && (MatchController.gameMode != 2 || Assets.credit == 6)) {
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
            corner = MatchController.players[team].tracker.position < 50 ? 0 : 2;
        } else {
            corner = MatchController.players[team].tracker.position > 50 ? 0 : 2;
        }

        boolean success = true;
        // power is set when a roll of 0..99 beats the chance, so a higher chance makes power
        // rarer.
        boolean power = Trig.nextRandomPositive() % 100 > chance;
        if (MatchController.gameMode == 2 && Assets.credit != 6) {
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
            if (MatchController.gameMode == 2 && Assets.credit == 4) {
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
        if (MatchController.gameMode == 2 && Assets.credit == 4) {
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
        if (MatchController.gameMode == 2 && Assets.credit == 4) {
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
        if (MatchController.players[team].tracker.type == 1) {
            if (MatchController.players[team].tracker.getHitResult() == 2) {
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

        // The distance, scaled back up by << 8, beyond 15360 gives action 19 with no success
        // counter; an actor exactly at that distance is not affected.
        if (Trig.isqrt(dx * dx + dy * dy >> 16) << 8 > 15360) {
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

	public static int calcProyeccionGeneral(int[] kicker, int team, int action, int aimZone) {
		
		int res = 0;
		
		// Contar la jugada en estas zonas
		if (action == 11 || action == 9 || action == 10 || action == 8 || action == 17 || action == 5 || action == 2 || action == 4 || action == 6
				|| action == 1 || action == 3 || action == 3 || action == 7 || action == 15) {
			actorLinks[team][9]++;
		}
		MatchController.activePlayer = kicker;
		
		if (counterK == 2) {
			res |= 2;
		}
		
		int[] keeper = playerStates[team ^ 1][0];
		int row = action * 2;
		
		// Copiar las posiciones
		copyRange(keeper, workBuffer, 0, 9);
		int saveAction = ad04Table[row + 0];
		int aimFlags = ad04Table[row + 1];
		
		if ((aimFlags & 1) != 0) {
			int animation = actionFlags[saveAction * 4 + 0];
			int heading = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? keeper[14] : 128;
			if (aimZone == 0) {
				if (heading == 128) {
					heading = 160;
				}
				else {
					heading = 224;
				}
			}
			else if (aimZone == 2) {
				if (heading == 128) {
					heading = 96;
				}
				else {
					heading = 32;
				}
			}
			
			int slot = findFreeSlot(animation, heading);
			int startTime = HudRenderer.scaledEndTime(animation) - HudRenderer.scaledSpan(animation);
			
			// Altura 0 para la zona 46
			int farDive = 1024;
			if (saveAction == 46) {
				farDive = 0;
			}
			int diveFlags;
			if (aimZone == 0) {
				diveFlags = farDive | 0x100;
			}
			else {
				diveFlags = farDive | 0x200;
			}
			startSaveTrajectory(workBuffer, 1, diveFlags, animation);
			Trajectories.computePosition(workBuffer, 1, startTime);
			
			// Desplazamiento segun zona y direccion
			int idx = rawBytes[action * 8 + slot] * 3;
			aimOffsetX = ad01Shorts[idx + 0];
			aimOffsetY = ad01Shorts[idx + 1];
			aimOffsetZ = ad01Shorts[idx + 2];
			
			kickAim[0] = workBuffer[0] + aimOffsetX;
			kickAim[1] = workBuffer[1] + aimOffsetY;
			kickAim[2] = workBuffer[2] + aimOffsetZ;
			
		}
		else if ((aimFlags & 2) != 0) {
			int heading = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? keeper[14] : 128;
			int animation = actionFlags[saveAction * 4 + 0];
			int slot = findFreeSlot(animation, heading);
			int startTime = HudRenderer.scaledEndTime(animation) - HudRenderer.scaledSpan(animation);
			startSaveTrajectory(workBuffer, 2, 0, animation);
			Trajectories.computePosition(workBuffer, 1, startTime);
			
			int idx = rawBytes[action * 8 + slot] * 3;
			aimOffsetX = ad01Shorts[idx + 0];
			aimOffsetY = 0;
			aimOffsetZ = ad01Shorts[idx + 2];
			workBuffer[2] = MatchController.baseHeight;
			
			kickAim[0] = workBuffer[0] + aimOffsetX;
			kickAim[1] = workBuffer[1] + aimOffsetY;
			kickAim[2] = workBuffer[2] + aimOffsetZ;
			
		}
		else if ((aimFlags & 8) != 0) {
			int heading = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? keeper[14] : 128;
			int cell = action * 8 + findFreeSlot(actionFlags[saveAction * 4 + 0], heading);
			int idx = rawBytes[cell] * 3;
			
			aimOffsetX = ad01Shorts[idx + 0];
			aimOffsetY = ad01Shorts[idx + 1];
			aimOffsetZ = ad01Shorts[idx + 2];
			
			kickAim[0] = workBuffer[0] + aimOffsetX;
			kickAim[1] = workBuffer[1] + aimOffsetY;
			kickAim[2] = workBuffer[2] + aimOffsetZ;
		}
		else if ((aimFlags & 0x10) != 0) {
			if (aimZone == 0) {
				kickAim[0] = 12311 - MatchController.goalWidth / 2 + 128 + Trig.nextRandomPositive() % 512;
			}
			else {
				kickAim[0] = 12311 + MatchController.goalWidth / 2 - 128 - Trig.nextRandomPositive() % 512;
			}
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 1 : 32014;
			kickAim[2] = 312 + Trig.abs(Trig.nextRandom() % 624 / 4);
			
		}
		else if ((aimFlags & 0x800) != 0) {
			kickAim[0] = 12311 + Trig.nextRandom() % (MatchController.goalWidth / 4);
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 1 : 32014;
			kickAim[2] = 468 + Trig.nextRandomPositive() % 156;
		}
		else if ((aimFlags & 0x20) != 0) {
			if (aimZone == 0) {
				// Area izq
				kickAim[0] = 12311 - MatchController.goalWidth / 2 + MatchController.goalWidth / 6 + Trig.nextRandomPositive() % MatchController.goalWidth / 6;
			}
			else if (aimZone == 1) {
				// Area centro
				kickAim[0] = 12311 + Trig.nextRandom() % MatchController.goalWidth / 6;
			}
			else {
				// Area dcha
				kickAim[0] = 12311 + MatchController.goalWidth / 2 - MatchController.goalWidth / 6 - Trig.nextRandomPositive() % MatchController.goalWidth / 6;
			}
			
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? -128 : 32143;
			kickAim[2] = Trig.nextRandomPositive() % 624 / 2;
			res |= 2;
			
			// Si el objetivo queda muy lejos, acercarlo sobre la misma direccion
			int aimDistance = Trig.distance(kicker, kickAim);
			if (aimDistance > 10240) {
				int margen = 5120;
				int aimAngle = Trig.angleBetween(kicker, kickAim);
				int resto = aimDistance - margen;
				kickAim[0] = kicker[0] + (Trig.sin(aimAngle) * resto >> 16);
				kickAim[1] = kicker[1] + (Trig.cos(aimAngle) * resto >> 16);
				kickAim[2] = Trig.nextRandomPositive() % 624 / 8;
			}
			
		}
		else if ((aimFlags & 0x40) != 0) {
			kickAim[0] = 12311;
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 1 : 32014;
			kickAim[2] = 468;
			
			res = 1;
		}
		else if ((aimFlags & 0x80) != 0) {
			if (aimZone == 0) {
				// Area izq
				kickAim[0] = 12311 - MatchController.goalWidth - Trig.nextRandomPositive() % MatchController.goalWidth / 2;
			}
			else {
				// Area dcha
				kickAim[0] = 12311 + MatchController.goalWidth + Trig.nextRandomPositive() % MatchController.goalWidth / 2;
			}
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 0 : 32015;
			if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
				kickAim[2] = 312;
			}
			else {
				kickAim[2] = MatchController.ballTarget[2];
			}
		}
		else if ((aimFlags & 0x100) != 0) {
			int spread = Trig.nextRandomPositive() % (MatchController.goalWidth / 4);
			if (aimZone == 0) {
				kickAim[0] = 12311 - MatchController.goalWidth / 2 - MatchController.goalWidth / 8 - spread;
			}
			else {
				kickAim[0] = 12311 + MatchController.goalWidth / 2 + MatchController.goalWidth / 8 + spread;
			}
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 0 : 32015;
			if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
				kickAim[2] = 312;
			}
			else {
				kickAim[2] = MatchController.ballTarget[2];
			}
		}
		else if ((aimFlags & 0x200) != 0) {
			if (aimZone == 0) {
				// Area izq
				kickAim[0] = 12311 - MatchController.goalWidth / 2 + 102 - Trig.nextRandomPositive() % 204;
			}
			else {
				// Area dcha
				kickAim[0] = 12311 + MatchController.goalWidth / 2 - 102 + Trig.nextRandomPositive() % 204;
			}
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 1 : 32014;
			kickAim[2] = 0;
		}
		else if ((aimFlags & 0x400) != 0) {
			int extraHeight = Trig.nextRandomPositive() % 204;
			
			if (ballCounterF == 0 && MatchController.players[team].tracker.getHitResult() != 2) {
				extraHeight = Trig.max(extraHeight, 121);
			}
			
			kickAim[0] = 12311 + Trig.abs(Trig.nextRandom() % (MatchController.goalWidth / 2));
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 0 : 32015;
			kickAim[2] = 522 + extraHeight;
		}
		else if ((aimFlags & 0x2000) != 0) {
			kickAim[0] = 12311 + Trig.nextRandom() % (MatchController.goalWidth / 2);
			kickAim[1] = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 0 : 32015;
			kickAim[2] = 936;
		}
		else if ((aimFlags & 0x4000) != 0) {
			int goalX = 12311;
			int goalY = getTeamSide(team) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.difficulty != 4) ? 0 : 32015;
			int angle = Trig.atanLookup(goalX - ballState[0], goalY - ballState[1]);
			int distance = Trig.distanceTo(ballState, goalX, goalY);
			distance -= 4633;
			int alcance = Trig.max(distance, 1280);
			kickAim[0] = ballState[0] + (Trig.sin(angle) * alcance >> 16);
			kickAim[1] = ballState[1] + (Trig.cos(angle) * alcance >> 16);
			kickAim[2] = 0;
			res |= 0x4000;
		}
		
		// No alejar demasiado el objetivo de la pelota
		if ((aimFlags & 0x1000) != 0) {
			if (Trig.distance(ballState, kickAim) > 4096) {
				int aimAngle = Trig.angleBetween(ballState, kickAim);
				int aimDistance = 4096;
				kickAim[0] = ballState[0] + (Trig.sin(aimAngle) * aimDistance >> 16);
				kickAim[1] = ballState[1] + (Trig.cos(aimAngle) * aimDistance >> 16);
				kickAim[2] >>= 1;
				res |= 0x1000;
			}
			
			if (counterK == 0 && MatchController.players[team].tracker.state == 0) {
				kickAim[2] = MatchController.players[team].tracker.position * 936 / 100;
			}
		}
		
		if (ad04Table[row + 0] != 0) {
			applyAction(keeper, 0, 0, 31);
			keeper[29] = saveAction;
		}
		
		// Altura minima
		if (counterK == 0 && MatchController.players[team].tracker.state == 0) {
			kickAim[2] = Trig.max(kickAim[2], 624);
		}
		
		return res;
		
	}
	
	/**
	 * Cálculo de la velocidad
	 * @param distance distancia
	 * @param power potencia (porcentaje)
	 * @return velocidad final
	 */
	public static int calcKickSpeed(int[] kicker, int distance, int bvel, boolean patina, int power) {
		
		int speed = 0;
		
		if (distance < 6400) {
			int delta = kicker[39] * (MatchController.maxShortSpeed - MatchController.minShortSpeed);
			speed = MatchController.minShortSpeed + (delta > 0 ? delta / 100 : 0);
		}
		else if (distance < 8960) {
			int delta = kicker[39] * (MatchController.maxMidSpeed - MatchController.minMidSpeed);
			speed = MatchController.minMidSpeed + (delta > 0 ? delta / 100 : 0);
		}
		else {
			int delta = kicker[39] * (MatchController.maxLongSpeed - MatchController.minLongSpeed);
			speed = MatchController.minLongSpeed + (delta > 0 ? delta / 100 : 0);
		}
		
		if (MatchController.shotAngleLevel == 3) {
			speed += 3840 / GameController.frameRate;
		}
		
		// Potencia limitada entre 90 y 160
		return speed * Trig.min(Trig.max(power * 160 / 100, 90), 160) / 100;
		
	}
	
	/**
	 * Lanzar la pelota hacia kickAim
	 */
	private static void mover(int[] kicker, int flags) {
		
		int x0 = ballState[0];
		int y0 = ballState[1];
		int z0 = ballState[2];
		
		int dx0 = kickAim[0] - x0;
		int dy0 = kickAim[1] - y0;
		int dz0 = kickAim[2] - z0;
		
		int aimDistance = Trig.isqrt(dx0 * dx0 + dy0 * dy0);
		int swerveX = 0;
		int swerveY = 0;
		ballCounterE = aimDistance;
		animTable = kicker;
		ballState[6] = 16;
		
		actorLinks[kicker[12]][8]++;
		targetBuffer = ballTrack;
		
		MatchController.players[kicker[12]].despres = false;
		
		// Distancia final
		int dist;
		if ((flags & 2) != 0) {
			if (counterK == 6) {
				dist = Trig.min(aimDistance, 7680);
			}
			else {
				dist = aimDistance;
			}
		}
		else {
			dist = Trig.min(aimDistance, 16640 + kicker[39] * 2560 / 100);
		}
		
		if (dist < aimDistance) {
			int keptPercent = dist * 100 / aimDistance;
			dx0 = dx0 * keptPercent / 100;
			dy0 = dy0 * keptPercent / 100;
		}
		
		int power = 10;
		
		if (counterK == 0 || counterK == 3) {
			power = MatchController.players[kicker[12]].tracker.position;
		}
		
		int speed = calcKickSpeed(kicker, dist, 0, true, power);
		
		if ((flags & 0x1000) != 0) {
			speed += dist >> 5;
		}
		
		// Tiempo que va a tardar en llegar
		int flightFrames = dist / speed + 1;
		
		if ((flags & 0x4000) != 0) {
			flightFrames += GameController.frameRate;
		}
		// Ralentizar pase
		else if ((flags & 1) != 0) {
			flightFrames = Trig.min(flightFrames * 768 >> 8, MatchController.maxPassFrames);
		}
		else if (counterK == 1) {
			flightFrames += GameController.frameRate >> 1;
		}
		
		// Tiro
		if (counterK == 3 && MatchController.shotType == 0) {
			
			switch (MatchController.shotAngleLevel) {
			case 0:
			case 1:
				break;
			case 2:
				flightFrames += GameController.frameRate / 4;
				break;
			case 3:
				targetPos[2] = 0;
				Trajectories.initTrajectory(ballState, 0, flightFrames, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, swerveX, swerveY);
				MatchController.updateHoldFlags(false);
				return;
			default:
				Trajectories.initTrajectory(ballState, 0, flightFrames, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, swerveX, swerveY);
				MatchController.updateHoldFlags(false);
				return;
			}
			
			targetPos[2] = 486;
			computeSeekVector(ballState, MatchController.ballTarget, MatchController.shotAngleLevel);
			swerveX = counterR;
			swerveY = counterS;
			
		}
		// Pase de cabeza
		else if (counterK == 4) {
			if (kickAim[2] < 312) {
				flightFrames += GameController.frameRate / 8;
			}
			else if (kicker[28] != 96 && kicker[28] != 161) {
				flightFrames += GameController.frameRate / 2;
			}
			else {
				flightFrames += GameController.frameRate / 4;
			}
		}
		
		Trajectories.initTrajectory(ballState, 0, flightFrames, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, swerveX, swerveY);
		
		MatchController.updateHoldFlags(false);
		
	}
	
	/**
	 * Soltar la pelota con la velocidad y direccion del tipo indicado
	 */
	public static final void releaseBall(int[] player, int team, int kind) {
		
		int angle = 0;
		int elevation = 0;
		int vel = 0;
		
		switch (kind) {
			
		case 0:
			angle = player[22] + Trig.nextRandom() % 14;
			vel = MatchController.velpasohm0;
			elevation = 10;
			break;
			
		case 1:
			angle = player[14] + Trig.nextRandom() % 20;
			vel = MatchController.velpasohm1;
			elevation = 21;
			break;
			
		case 2:
			angle = player[22] + Trig.nextRandom() % 15;
			vel = MatchController.velpasohm2;
			elevation = 21;
			break;
			
		case 3:
			angle = player[22] + Trig.nextRandom() % 64;
			vel = MatchController.velpasohm3;
			elevation = 42;
			break;
			
		case 4:
			angle = player[22] + Trig.nextRandom() % 14;
			vel = MatchController.velpasohm4;
			elevation = 17;
			break;
			
		case 5: {
			int minVel = (int) (2560.0 / GameController.frameRate);
			angle = player[14] + Trig.nextRandom() % 21;
			vel = Trig.max(getBallSpeed() * 100 >> 8, minVel);
			elevation = 32;
			break;
		}
			
		case 6:
			angle = getBallAngle();
			vel = MatchController.velpasohm6;
			elevation = 3;
			break;
			
		default:
			break;
			
		}
		
		clearControlFlags();
		setBallOwner(player);
		
		ballState[3] = Trig.sin(angle) * vel >> 16;
		ballState[4] = Trig.cos(angle) * vel >> 16;
		ballState[5] = Trig.sin(elevation) * vel >> 16;
		
		// Dejar la pelota
		MatchController.players[team].despres = false;
		MatchController.players[team].markedForShot = false;
		targetBuffer = ballTrack;
		
		MatchController.updateHoldFlags(false);
		
	}
	
	public static final void steerToward(int[] from, int[] receiver, int flags) {
		
		ballState[6] &= ~0x2120;
		ballState[6] |= 4;
		
		// La tira al portero
		if ((flags & 0x20) != 0) {
			ballState[6] |= 8;
		}
		
		targetPos[0] = receiver[0];
		targetPos[1] = receiver[1];
		targetPos[2] = 0;
		
		int deltaX = receiver[0] - from[0];
		int deltaY = receiver[1] - from[1];
		int receiverDistance = receiver == MatchController.ballTarget ? Trig.isqrt(deltaX * deltaX + deltaY * deltaY) : receiver[36] << 8;
		int targetDistance = receiverDistance;
		int flightDistance = targetDistance;
		int airborne = 1;
		int flightFrames = 1;
		int curvaX = 0;
		int curvaY = 0;
		int swerveX = 0;
		int swerveY = 0;
		
		if (receiver.length > 9 && receiver[9] == 0) {
			swerveX = 0;
		}
		
		if (getTeamFlag(MatchController.servingSide) == 0) {
			MatchController.players[MatchController.servingSide ^ 1].setTarget(null);
		}
		
		if (MatchController.players[MatchController.servingSide].passAttempt) {
			
			ballOwnerState = 0;
			
			if ((flags & 0x18) != 0) {
				
				targetDistance = Trig.isqrt(deltaX * deltaX + deltaY * deltaY);
				placePassTarget(from, receiver, targetDistance / passSpeed(receiverDistance, flags), flags);
				
				// Adelantar el objetivo cuando llega casi de lado
				int ang = Trig.angleBetween(receiver, from);
				if (ang > 114 && ang < 142) {
					int avance = receiver[0] < 12311 ? receiver[7] << 3 : -(receiver[7] << 3);
					targetPos[0] += avance;
				}
				deltaX = targetPos[0] - from[0];
				deltaY = targetPos[1] - from[1];
				airborne = 0;
				ballState[6] |= 0x100;
				
				// Velocidad amortiguada por cada paso
				int steps = targetDistance / MatchController.rollStep;
				int speed = MatchController.shotRollSpeed;
				while (steps-- > 0) {
					speed = (speed << 8) / MatchController.speedDamping;
				}
				
				ballState[3] = speed * deltaX / targetDistance;
				ballState[4] = speed * deltaY / targetDistance;
				
			}
			else if (targetDistance < 1280) {
				
				airborne = 0;
				ballState[6] |= 0x100;
				
				int speed;
				int steps;
				
				if (MatchController.players[MatchController.servingSide].candidatesC == receiver) {
					speed = MatchController.ownerRollSpeed;
					steps = targetDistance / MatchController.ownerRollStep;
				}
				else {
					speed = MatchController.rollSpeed;
					steps = targetDistance / MatchController.rollStep;
				}
				
				while (steps-- > 0) {
					speed = (speed << 8) / MatchController.speedDamping;
				}
				
				ballState[3] = speed * deltaX / targetDistance;
				ballState[4] = speed * deltaY / targetDistance;
				
			}
			else {
				
				int pasoTiempo = placePassTarget(from, receiver, receiverDistance / passSpeed(receiverDistance, flags), flags);
				int difx = targetPos[0] - from[0];
				int dify = targetPos[1] - from[1];
				
				// Solo se recorre el 45%
				targetDistance = Trig.isqrt(difx * difx + dify * dify);
				flightDistance = targetDistance * 45 / 100;
				flightFrames = pasoTiempo * 45 / 100;
				deltaX = difx * 45 / 100;
				deltaY = dify * 45 / 100;
				
			}
		}
		// Pase a la cabeza
		else if (MatchController.players[MatchController.servingSide].headerPending) {
			
			targetPos[2] = flagsToHeight(flags);
			flightDistance = Trig.min(receiverDistance, 3840);
			flightFrames = flightDistance / passSpeed(receiverDistance, flags) + GameController.frameRate;
			
		}
		// Pase alto
		else if (MatchController.players[MatchController.servingSide].crossPending) {
			
			int icir = 1;
			
			if (MatchController.players[MatchController.servingSide].slidingTackle) {
				
				flags |= 0x8000;
				
				switch (MatchController.shotAngleLevel) {
				case 0:
				case 1:
				case 2:
					targetPos[2] = 486;
					computeHomeVector(ballState, MatchController.getGoal(), MatchController.shotAngleLevel);
					computeEvadeVector(ballState, MatchController.getGoal(), MatchController.shotAngleLevel);
					curvaX = 0;
					curvaY = 0;
					swerveX = counterR;
					swerveY = counterS;
					break;
				case 3:
					targetPos[2] = 0;
					break;
				default:
					break;
				}
				
			}
			
			targetPos[2] = flagsToHeight(flags);
			flightFrames = placePassTarget(from, receiver, receiverDistance / passSpeed(receiverDistance, flags), flags);
			deltaX = targetPos[0] - from[0];
			deltaY = targetPos[1] - from[1];
			targetDistance = Trig.isqrt(deltaX * deltaX + deltaY * deltaY);
			
			if (getTeamFlag(MatchController.servingSide) == 2) {
				icir = 1;
			}
			
			if (icir != 1) {
				int lengthPercent = 100 + MatchController.players[MatchController.servingSide].tracker.getSignedDistance();
				
				// Mala tira
				if (lengthPercent < 100) {
					lengthPercent >>= 1;
				}
				
				flightDistance = targetDistance * lengthPercent / 100;
				flightFrames = flightFrames * lengthPercent / 100;
				deltaX = deltaX * lengthPercent / 100;
				deltaY = deltaY * lengthPercent / 100;
				
			}
			else if (!MatchController.players[MatchController.servingSide].passDone
					&& !MatchController.players[MatchController.servingSide].throughBallSet
					&& (flags & 8) == 0
					&& (flags & 0x8000) == 0
					&& (flags & 0x20) == 0
					&& computeNearestDistance(deltaX * 80 / 100, deltaY * 80 / 100, MatchController.servingSide ^ 1) > 1280) {
				// Acortar el pase al 80% si no hay rival cerca
				flightDistance = targetDistance * 80 / 100;
				flightFrames = flightFrames * 80 / 100;
				deltaX = deltaX * 80 / 100;
				deltaY = deltaY * 80 / 100;
			}
			
		}
		// Nadie como objetivo
		else {
			ballOwnerState = 6;
			targetPos[2] = flagsToHeight(flags);
		}
		
		if (airborne != 0) {
			// at least one step: the scalings above can take a short flight's time down to 0
			int frames = Trig.max(Trig.max(flightFrames, flightDistance / passSpeed(targetDistance, flags)), 1);
			Trajectories.initTrajectory(ballState, 0, frames, from[0], from[1], from[2], from[0] + deltaX + curvaX, from[1] + deltaY + curvaY, targetPos[2], swerveX, swerveY);
		}
		
		targetBuffer = ballTrack;
		
		// Dejar pelota
		MatchController.players[MatchController.servingSide].resetShotFlags();
		MatchController.players[MatchController.servingSide].clearCandidates();
		MatchController.selectedTarget = null;
		
		if (MatchController.gameMode != 3 && MatchController.gameMode != 2) {
			FormationLayout.chooseAttackTarget();
		}
		FormationLayout.steerTowardGoal();
		
		if (MatchController.matchState == 5) {
			MatchController.updateHoldFlags(true);
		}
		else {
			MatchController.updateHoldFlags(false);
		}
		
	}
	
	public static int passSpeed(int distance, int flags) {
		if (MatchController.matchState == 17 && distance > 3840) {
			return MatchController.midKickSpeed;
		}
		if ((flags & 0x2000) != 0) {
			return MatchController.softKickSpeed;
		}
		if (distance < 3840) {
			return MatchController.shortKickSpeed;
		}
		if (distance < 8960) {
			return MatchController.midKickSpeed;
		}
		return MatchController.longKickSpeed;
	}
	
	private static int placePassTarget(int[] from, int[] receiver, int frames, int flags) {
		
		targetPos[0] = receiver[0];
		targetPos[1] = receiver[1];
		
		int bearing = Trig.angleBetween(from, receiver);
		int deviation = receiver == MatchController.ballTarget ? 0 : Trig.abs(Trig.signedAngleDelta(bearing, receiver[14]));
		
		// Tipo de jugada segun flags y desvio del receptor
		if ((flags & 0x10) != 0) {
			ballOwnerState = 2;
		}
		else if ((flags & 0x20) != 0) {
			ballOwnerState = 3;
		}
		else if ((flags & 8) == 0 && deviation >= 21) {
			if ((flags & 0x8000) != 0) {
				ballOwnerState = 6;
			}
			else if (deviation < 85) {
				ballOwnerState = 4;
			}
			else {
				ballOwnerState = 5;
			}
		}
		else {
			ballOwnerState = 1;
		}
		
		switch (ballOwnerState) {
		case 1:
		case 2: {
			int heading = receiver[14];
			int routeDistance;
			if (MatchController.players[MatchController.servingSide].crossPending) {
				routeDistance = estimateRouteDistance(receiver, heading, frames, 360);
			}
			else if (ballOwnerState != 3 && ballOwnerState != 6) {
				routeDistance = estimateRouteDistance(receiver, heading, frames, 360);
			}
			else {
				routeDistance = 0;
			}
			collectNeighbours(receiver, routeDistance * 2, heading, 64);
			if (ballOwnerState == 2) {
				placeAtIntercept(receiver, frames, routeDistance, heading, 64, true);
				break;
			}
			if (neighbourCount <= 8 && placeAtIntercept(receiver, frames, routeDistance, heading, 64, false)) {
				break;
			}
			averageNeighbourPull(receiver, frames);
			break;
		}
			
		case 3:
			// Si se detecta la zona contraria
			if (receiver != MatchController.ballTarget && MatchController.isInScoringZone(receiver, getTeamSide(receiver[12] ^ 1))) {
				int avance = GameController.frameRate == 12 ? 0 : 1280;
				targetPos[1] += Trig.cos(receiver[14]) * avance >> 16;
			}
			break;
			
		case 4: {
			int heading = receiver[14];
			int routeDistance = estimateRouteDistance(receiver, heading, frames, 360);
			collectNeighbours(receiver, routeDistance * 3 / 2, heading, 64);
			if (neighbourCount <= 8 && placeAtIntercept(receiver, frames, routeDistance, heading, 64, false)) {
				break;
			}
			averageNeighbourPull(receiver, frames);
			break;
		}
			
		case 5:
			averageNeighbourPull(receiver, frames);
			break;
			
		case 6:
			if (receiver == MatchController.ballTarget) {
			}
			break;
			
		default:
			break;
		}
		
		clampToPitch(targetPos);
		
		// Siempre distancia minima 1
		return Trig.max(frames, 1);
		
	}
	
	/**
	 * Guarda en neighbours los rivales a menos de radius, dentro del angulo indicado
	 * (indice y angulo por pareja)
	 */
	private static void collectNeighbours(int[] player, int radius, int heading, int halfArc) {
		
		int opponentTeam = player[12] ^ 1;
		int radiusSquared = radius * radius;
		
		neighbourCount = 0;
		
		for (int i = 0; i < 11; i++) {
			
			int[] opponent = playerStates[opponentTeam][i];
			
			if (Trig.distanceSquared(player, opponent) < radiusSquared) {
				
				int bearing = Trig.angleBetween(player, opponent);
				
				if (halfArc >= 128 || Trig.abs(Trig.signedAngleDelta(heading, bearing)) <= halfArc) {
					neighbours[neighbourCount * 2 + 0] = i;
					neighbours[neighbourCount * 2 + 1] = bearing;
					neighbourCount++;
				}
				
			}
		}
		
	}

    private static void averageNeighbourPull(int[] player, int distance) {
        // The distance is the route the player could cover in distance steps at its current
        // heading, but never less than MatchController.minSpeed.
        distance = Trig.max(estimateRouteDistance(player, player[22], distance, 0x100), MatchController.minSpeed);

        collectNeighbours(player, distance, 0x0, 0x80);

        int targetX = 0;
        int targetY = 0;
        for (int searchIdx = 0x0, opponentTeam = player[0xc] ^ 0x1; searchIdx < neighbourCount; searchIdx++) {
            int[] neighbour = playerStates[opponentTeam][neighbours[searchIdx * 0x2 + 0x0]];

            // The neighbour's heading is flipped by half a turn (0x80 of the 256-step circle) and
            // masked back into 0..255, so the offset point lies on the side opposite the way that
            // neighbour faces.
            int direction = neighbours[searchIdx * 0x2 + 0x1] + 0x80 & 0xff;

            // Trig.sin and Trig.cos return values scaled by 0x10000, so ">> 0x10" turns
            // sin*distance back into world units. For example, a sine of 0x8000 (one half) with a
            // distance of 0x200 gives an offset of 0x100.
            int neighbourClosestX = neighbour[0] + (Trig.sin(direction) * distance >> 0x10);
            int neighbourClosestY = neighbour[1] + (Trig.cos(direction) * distance >> 0x10);

            // The offsets from the player to each neighbour point are summed rather than averaged.
            // With two neighbours at +0x100 and -0x40 in x, the net pull is +0xC0.
            targetX += neighbourClosestX - player[0];
            targetY += neighbourClosestY - player[1];
        }
        // The summed offset is added back onto the player's own position to give an absolute
        // target. When neighbourCount is 0 the target is the player's current position.
        targetPos[0] = player[0] + targetX;
        targetPos[1] = player[1] + targetY;
    }

    private static boolean placeAtIntercept(int[] player, int nSteps, int distance, int currentDirection, int tolerance, boolean force) {
        boolean assignA;

        int bestDirectionA;
        int bestDirectionB;
        int previousA;
        int previousB;

        boolean success = false;

        int opponentTeam = player[0xc] ^ 0x1;
        int count = Trig.min(neighbourCount, 0x8);
        for (int neighbourIdx = 0x0; neighbourIdx < count; neighbourIdx++) {
            int[] neighbour = playerStates[opponentTeam][neighbours[neighbourIdx * 0x2 + 0x0]];
            // Subtracting 0x40 (a quarter turn) gives one side of the neighbour. Adding 0x80 below
            // gives the opposite side, so each neighbour yields a pair of bearings that bound a
            // blocked arc.
            int bearing = neighbours[neighbourIdx * 0x2 + 0x1] - 0x40 & 0xff;

            int reach = estimateRouteDistance(neighbour, bearing, nSteps, 0x100);
            int neighbourClosestX = neighbour[0] + (Trig.sin(bearing) * reach >> 0x10);
            int neighbourClosestY = neighbour[1] + (Trig.cos(bearing) * reach >> 0x10);
            // candidateTargets holds two bearings per neighbour, at even and odd indices, as seen
            // from player. It must hold at least 16 entries, because count is capped at 8.
            candidateTargets[neighbourIdx * 0x2 + 0x0] = Trig.atanLookup(neighbourClosestX - player[0], neighbourClosestY - player[1]);

            bearing = bearing + 0x80 & 0xff;
            reach = estimateRouteDistance(neighbour, bearing, nSteps, 0x100);
            neighbourClosestX = neighbour[0] + (Trig.sin(bearing) * reach >> 0x10);
            neighbourClosestY = neighbour[1] + (Trig.cos(bearing) * reach >> 0x10);
            candidateTargets[neighbourIdx * 0x2 + 0x1] = Trig.atanLookup(neighbourClosestX - player[0], neighbourClosestY - player[1]);
        }

        // widen both directions past every blocking range until neither changes
        bestDirectionA = currentDirection;
        bestDirectionB = currentDirection;
        // Arcs that overlap all the way round would move the directions for ever; A only takes arc
        // starts and B arc ends, so a search that ends at all ends within count + 1 passes.
        int passes = 0;
        do {
            previousA = bestDirectionA;
            previousB = bestDirectionB;
            // The bound here repeats the cap of 8 used when filling candidateTargets, so only
            // entries written above are read.
            for (int searchIdx = 0x0; searchIdx < neighbourCount && searchIdx < 0x8; searchIdx++) {
                int i = searchIdx * 0x2 + 0x0;

                // Direction A is pushed to the start edge of any arc that contains it, and
                // direction B to the end edge, so they move out from the current heading in
                // opposite senses.
                if (Trig.inWrappedRange(bestDirectionA, candidateTargets[i], candidateTargets[i + 0x1]))
                    bestDirectionA = candidateTargets[i];

                if (Trig.inWrappedRange(bestDirectionB, candidateTargets[i], candidateTargets[i + 0x1]))
                    bestDirectionB = candidateTargets[i + 0x1];
            }
        } while ((bestDirectionA != previousA || bestDirectionB != previousB) && ++passes <= count);

        int deltaA = Trig.abs(Trig.signedAngleDelta(currentDirection, bestDirectionA));
        int deltaB = Trig.abs(Trig.signedAngleDelta(currentDirection, bestDirectionB));

        // An edge counts as usable when at least one of them turns less than tolerance from
        // the current heading. In that case the closer edge is chosen.
        assignA = !(deltaA > tolerance && deltaB > tolerance);
        if (assignA || force) {
            int bestDirection;

            if (assignA)
                bestDirection = deltaA < deltaB ? bestDirectionA : bestDirectionB;
            else
                bestDirection = currentDirection + Trig.nextRandom() % (tolerance / 2);

            // The chosen bearing is projected distance from the player into the shared
            // targetPos. The method returns true only when targetPos was written.
            targetPos[0] = player[0] + (Trig.sin(bestDirection) * distance >> 0x10);
            targetPos[1] = player[1] + (Trig.cos(bestDirection) * distance >> 0x10);

            success = true;
        }
        return success;
    }

    /**
     * This sums a per-step distance over nSteps steps while speed eases from player[23]
     * toward targetSpeed by player[44] each step. Each step contributes speed*power>>8. With a
     * speed of 0x100 and a power of 0x40, a step adds 0x40.
     */
    private static int estimateRouteDistance(int[] player, int direction, int nSteps, int targetSpeed) {
        int distance = 0;
        int step = 0;
        int speed = player[23];
        int power = computeKickPower(player);

        // When either behaviour bit 0x2 or 0x4 is set, the first steps are skipped, which shortens
        // the estimate.
        if ((behaviourFlags & 0x6) != 0)
            step += HudRenderer.scaledEndTime(0x1) >> 0x1;
        for (; step < nSteps; step++) {
            // Once speed has reached targetSpeed it stays there, so the remaining steps are added in
            // one multiplication before the loop ends. A nSteps of zero or less returns 0.
            if (speed == targetSpeed) {
                distance += (speed * power >> 0x8) * (nSteps - step);

                break;
            }
            speed = approachValue(speed, targetSpeed, player[44]);
            distance += speed * power >> 0x8;
        }
        return distance;
    }

    private static void startSaveTrajectory(int[] player, int saveKind, int diveFlags, int animation) {
        int height;

        int x = player[0];
        int y = player[1];
        int targetZ = 0;
        int sideShift = 0x180;

        int duration = HudRenderer.scaledStartTime(animation);
        // The cursor x is measured from the left edge of the court span, which is centred on
        // 0x3027, and divided into thirds. The result is clamped to the range 0..2, so 0 is the
        // left third and 2 the right third.
        int sideThird = Trig.min(Trig.abs((MatchController.ballTarget[0] - (0x3027 - MatchController.goalWidth / 2)) / (MatchController.goalWidth / 3)), 0x2);
        if (saveKind != 1 && saveKind != 3) {
            if (saveKind == 2) {
                targetZ = 0;
                duration = Trig.min(duration * 2, HudRenderer.scaledEndTime(animation));
                // For save kind 2 the start height is how far kickAim[2] lies past a threshold,
                // and the threshold is larger for animation 0x35. The result is clamped at 0 by the
                // max below.
                height = kickAim[2] - 0x1e6;
                if (animation == 0x35)
                    height = kickAim[2] - 0x21f;
                targetZ = Trig.max(height, 0);
            }
        } else {
            if ((diveFlags & 0x400) != 0) {
                sideShift = 1 << 9;
                duration = Trig.min(duration * 2, HudRenderer.scaledEndTime(animation));
            }

            // When mirrored, the sideways shift follows the cursor's third instead of the dive flag
            // bits 0x100 and 0x200.
            if ((!MatchController.mirrored) && (diveFlags & 0x100) != 0 || (MatchController.mirrored) && sideThird == 0)
                x -= sideShift;
            else if ((!MatchController.mirrored) && (diveFlags & 0x200) != 0 || (MatchController.mirrored) && sideThird == 0x2)
                x += sideShift;
        }

        // The duration is kept at 1 or more before the trajectory is started.
        Trajectories.initTrajectory(player, 0x1, Trig.max(duration, 1), player[0], player[1], 0x0, x, y, targetZ, 0, 0);
    }

    public static final void setTarget(int[] target, int mode) {
        ActorMotion.ballTarget = target;
        passMode = mode;

        passTimer = MatchController.passDelay;
    }

    /**
     * Angles are bucketed into 8 sectors of 32 steps. Adding 0x10 first rounds to the nearest
     * sector, so heading 0xF0 falls in sector 0. The search then alternates +k and -k with
     * wraparound.
     */
    public static int findFreeSlot(int category, int heading) {
        // search outwards from the heading's sector for a filled slot
        int found = -1;

        int offset = 0;
        int sector = 0;

        // Example: a heading of 0x50 gives (0x60 & 0xff) >> 5 = sector 3.
        sector = (heading + 0x10 & 0xff) >> 0x5;
        do {
            if (HudRenderer.frameTiles[category][sector + offset & 0x7] != null)
                return sector + offset & 0x7;
            if (HudRenderer.frameTiles[category][sector - offset & 0x7] != null)
                return sector - offset & 0x7;
            offset++;
        } while (found == -1);
        return sector;
    }

    /**
     * Slot 32 holds an index into the player's own team in playerStates, and -1 means no target. A
     * null player also yields null.
     */
    public static int[] getPrimaryTarget(int[] player) {
        if (player != null) {
            int targetIdx = player[32];

            if (targetIdx != -1)
                return playerStates[player[12]][targetIdx];
        }
        return null;
    }

    /**
     * Slot 33 uses the same encoding as slot 32, with -1 meaning no target.
     */
    public static int[] getSecondaryTarget(int[] player) {
        if (player != null) {
            int targetIdx = player[33];

            if (targetIdx != -1)
                return playerStates[player[12]][targetIdx];
        }
        return null;
    }

    /**
     * A null target clears the primary target to -1. Otherwise the target's own index from slot 9
     * is stored.
     */
    public static final void setPrimaryTarget(int[] player, int[] target) {
        if (target == null)
            player[32] = -1;
        else
            player[32] = target[9];
    }

    /**
     * target must not be null, because there is no clearing branch here.
     */
    public static final void setSecondaryTarget(int[] player, int[] target) {
        player[33] = target[9];
    }

    /**
     * The heading is briefly set to a random quarter turn (0x40 or 0xC0, each with even odds) so
     * the first search sees that side. It is restored before the fallback search.
     */
    public static final void pickRandomTarget(int[] player) {
        int oldDirection = player[22];
        player[22] = Trig.nextRandomPositive() % 0x64 < 0x32 ? 0x40 : 0xc0;

        int[] result = MatchController.findNearestPlayer(player, player[12], 0x4);

        player[22] = oldDirection;
        // If the side-biased search fails, a second search seeded with the team's player 0 is
        // tried. Slot 32 is left unchanged when both searches fail.
        if (result == null)
            result = MatchController.findNearestPlayer(player, player[12], 0x0, playerStates[player[12]][0], null);
        if (result != null)
            player[32] = result[9];
    }

    public static final void chooseBestTarget(int[] player) {
        // Slot 34 is a cooldown. No re-targeting happens while it is above zero.
        if (!(player[34] <= 0)) return;
        if (player == MatchController.humanPlayer && (player[32] != -1 || player[33] != -1)) return;
        if (MatchController.players[player[0xc]].receiverSet) return;

        int i;
        int dy;
        int dx;

        // Only the player held in targetBuffer can trigger the aim-at-goal override below.
        int targetEligible = player == targetBuffer ? 0x1 : 0;
        int currentTeam = player[12];

        int oldPrimary = player[32];
        int oldSecondary = player[33];

        player[32] = -1;
        player[33] = -1;
        int bestPrimaryScore = 0x7fffffff;
        int bestSecondaryScore = 0x7fffffff;
        int testedDirection = player[22];

        // When that player's side is blocked, or when the player is in state 10, the direction
        // tested is the bearing to a fixed point ahead of the team rather than the current
        // heading. Both fixed points share x 0x3027.
        if (targetEligible != 0 && MatchController.isSideBlocked(getTeamSide(player[12])) || player[28] == 10) {
            dx = 0x3027 - player[0];
            if (getTeamSide(currentTeam) == 1) {
                dy = 0x607 - player[1];
            } else {
                dy = 0x7708 - player[1];
            }
            testedDirection = Trig.atanLookup(dx, dy);
        }
        for (i = 0; i < 0xb; i++) {
            int[] candidate = playerStates[currentTeam][i];
            if (candidate == player) continue;
            if (candidate[52] == 2) continue;
            if (MatchController.players[currentTeam].currentSet != null && MatchController.players[currentTeam].currentSet != candidate || MatchController.players[currentTeam].currentSet == null) {
                // Slot 35 is the candidate's bearing. It is turned by half a turn so that it can
                // be compared with testedDirection.
                int delta = Trig.signedAngleDelta(testedDirection, candidate[35] + 0x80 & 0xff);
                int absDelta = Trig.abs(delta);
                int distance = candidate[36];

                // Distance dominates the score through its weight of 0x400 against 0x100. The
                // signed delta breaks ties, favouring one turning direction.
                int score = distance * 0x400 + delta * 0x100;
                // Candidates under 0x1E compete for the primary slot within a cone of ±0x38.
                // Candidates from 0x1E to below 0x50 compete for the secondary slot within a
                // narrower cone of ±0x20, and must not have index 0.
                if (distance < 0x1e) {
                    if (absDelta < 0x38 && score < bestPrimaryScore) {
                        bestPrimaryScore = score;
                        player[32] = candidate[9];
                    }
                } else if (distance < 0x50) {
                    if (candidate[9] != 0 && absDelta < 0x20 && score < bestSecondaryScore) {
                        bestSecondaryScore = score;

                        player[33] = candidate[9];
                    }
                }
            }
        }
        // If nothing was found, the team's current set piece player becomes primary, provided it
        // lies within the wide cone.
        if (player[32] == -1 && player[33] == -1 && MatchController.players[currentTeam].currentSet != null && MatchController.players[currentTeam].currentSet[52] != 2) {
            if (Trig.abs(Trig.signedAngleDelta(testedDirection, MatchController.players[currentTeam].currentSet[35] + 0x80 & 0xff)) < 0x38)
                player[32] = MatchController.players[currentTeam].currentSet[9];
        }

        // The cooldown restarts only when the choice changed and at least one target exists.
        if ((player[32] != oldPrimary || player[33] != oldSecondary) && (player[32] != -1 || player[33] != -1))
            player[34] = MatchController.targetCooldown;
    }

    /**
     * The bits are tested in priority order, so a pass with several flags takes the first match.
     * Bit 0x8 applies only while a cross is pending for the serving side.
     */
    public static int flagsToHeight(int flags) {
        int height;
        if ((flags & 0x8) != 0 && MatchController.players[MatchController.servingSide].crossPending)
            height = 0xd9;
        else if ((flags & 0x2) != 0)
            height = 0x180;
        else if ((flags & 0x804) != 0)
            height = 0x1e6;
        else if ((flags & 0x4000) != 0)
            height = 0x100;
        else if ((flags & 0x400) != 0)
            height = 0x1e6 + (MatchController.hudShift >> 0x1);
        else if ((flags & 0x10080) != 0)
            height = 0x2cc;
        else if ((flags & 0x200) != 0)
            height = 0x80;
        else
            height = 0;
        return height;
    }

    public static boolean isFacing(int[] a, int[] b) {
        // Two players face each other when a's heading is within 0x15 of the reverse of b's
        // heading.
        if (Trig.angleDelta(a[22], b[22] - 0x80 & 0xff) < 0x15) {
            return true;
        } else {
            return false;
        }
    }

    public static int chooseHeading(int[] player, int[] targetEntity) {
        int bestHeading;

        int edgeA;
        int edgeB;
        int angle;

        // The random heading is refreshed every 15 calls and cached in between. The timer and
        // cache are static, so every caller shares them.
        if (--gaCounter <= 0) {
            bestHeading = player[22] + Trig.nextRandom() % 0x15;

            cachedHeading = bestHeading;
            gaCounter = 0xf;
        } else
            bestHeading = cachedHeading;
        angle = Trig.angleBetween(player, targetEntity);

        // Inside a squared distance of 0x40000 (512 units), the avoided bearing becomes a quarter
        // turn to the side of the current heading instead of the direct line.
        if (Trig.distanceSquared(player, targetEntity) < 0x40000)
            angle = player[22] + (Trig.signedAngleDelta(player[22], angle) > 0 ? 0x1 : -1) * 0x40;
        edgeA = angle - 0x31 & 0xff;
        edgeB = angle + 0x31 & 0xff;

        // A heading inside the ±0x31 arc around that bearing is snapped to whichever edge lies
        // nearer the player's current heading.
        if (Trig.inWrappedRange(bestHeading, edgeA, edgeB)) {
            int currentHeading = player[0x16];
            bestHeading = Trig.angleDelta(edgeA, currentHeading) < Trig.angleDelta(edgeB, currentHeading) ? edgeA : edgeB;
        }
        return bestHeading;
    }

    public static final void updateAvoidance(int[] player, int[] obstacle) {
        int squaredDistance = Trig.distanceSquared(player, obstacle);

        // Bits 0x4 and 0x8 of slot 6 are cleared on every call, so they show only the current
        // frame's side-step.
        player[6] &= ~0xc;
        if (squaredDistance < 0x40000) {
            if (player[28] == 0x8b && obstacle[28] == 0x8a)
                player[22] = obstacle[22];
            int angle = Trig.angleBetween(player, obstacle);
            int delta = Trig.angleDelta(angle, player[22]);

            // A side-step is taken only when the obstacle lies between 0x20 and 0x60 off the
            // heading, that is, roughly abeam. Speed also drops by one per call.
            if (delta > 0x20 && delta < 0x60) {
                if (Trig.signedAngleDelta(player[22], angle) < 0) {
                    player[6] |= 8;

                    player[23]--;
                } else {
                    player[6] |= 4;

                    player[23]--;
                }
            }
        }
    }

    public static final boolean isThreatening(int[] threat, int[] player) {
        boolean threatening = false;
        int threatDirection = threat[22];
        int playerDirection = player[22];

        // A threat counts when its heading differs from slot 14 by more than 0x3C and from the
        // player's heading by more than 0x38. States 0 and 0x47 always count.
        if (Trig.angleDelta(threat[14], threatDirection) > 0x3c && Trig.angleDelta(threatDirection, playerDirection) > 0x38)
            threatening = true;
        if (player[28] == 0x47 || player[28] == 0x0)
            threatening = true;
        return threatening;
    }

    public static final void aimAhead(int[] player, int[] threatSource, int[] threatTarget) {
        scoreBuffer[0] = 0x3027;
        scoreBuffer[1] = getTeamSide(player[12]) == 0 ? 0 : 0x7d0f;
        int goalAngle = Trig.angleBetween(threatTarget, scoreBuffer);
        int threatAngle = Trig.angleBetween(threatSource, threatTarget);
        int speed = player[58];

        // The aim point lies slot 58 units from the threat target toward this team's goal end,
        // plus 0xD9 units along the source-to-target line.
        player[15] = threatTarget[0] + (Trig.sin(goalAngle) * speed >> 0x10);
        player[16] = threatTarget[1] + (Trig.cos(goalAngle) * speed >> 0x10);
        player[15] += Trig.sin(threatAngle) * 0xd9 >> 0x10;
        player[16] += Trig.cos(threatAngle) * 0xd9 >> 0x10;
    }

    public static final void updateSpeedLimit(int[] player, int[] threatSource) {
        scoreBuffer[0] = player[15];
        scoreBuffer[1] = player[16];
        // The squared distance is doubled, so the fast limit of 0x168 applies beyond roughly 0x5A5
        // units.
        if (Trig.distanceSquared(player, scoreBuffer) * 2 > 0x500000)
            player[23] = 0x168;
        else
            player[23] = 0x100;
    }

    public static final boolean isNearLeader(int[] player, int[] leader) {
        int angle = Trig.angleBetween(ballState, leader);
        // The test is whether the player lies within a quarter turn either side of the leader's
        // bearing, as seen from the ball.
        if (Trig.inWrappedRange(Trig.angleBetween(ballState, player), angle - 0x40 & 0xff, angle + 0x40 & 0xff))
            return true;
        else
            return false;
    }

    public static final void advanceAlongHeading(int[] player) {
        int speed = 0xa00;

        // The serving side steps 0xA00 along heading slot 60, and others step 0x280. Near either
        // end in y (outside 0xA00..0x730F) the target stays at slots 25 and 26.
        if (MatchController.servingSide != player[0xc])
            speed = 0x280;
        player[15] = player[25];
        player[16] = player[26];
        if (player[16] > 0xa00 && player[16] < 0x730f) {
            player[15] += Trig.sin(player[0x3c]) * speed >> 0x10;
            player[16] += Trig.cos(player[0x3c]) * speed >> 0x10;
        }
        clampTargetToPitch(player);
    }

    public static final int findNearestTeammateTowardBall(int[] player, int team) {
        int closest = 1;

        int minDistance = 0x40000000;
        int found = 0;
        int squaredDistance;
        // Ball slot 10 halved gives the index to skip. It is also the fallback return when nobody
        // is ahead.
        int goalkeeper = ballState[0xa] >> 0x1;
        for (int searchIdx = 0x1; searchIdx < 0xb; searchIdx++) {
            int x = playerStates[team][searchIdx][0];
            int y = playerStates[team][searchIdx][1];

            if (playerStates[team][searchIdx] == player || searchIdx == goalkeeper) continue;
            int ballBearing = Trig.angleBetween(player, ballState);
            int bearing = Trig.angleBetween(player, playerStates[team][searchIdx]);

            if (playerStates[team][searchIdx][0x34] == 0x2 || playerStates[team][searchIdx][0x1c] == 0x75) continue;
            // The bearing test uses raw comparisons without wraparound, so a cone that crosses
            // angle 0 matches nothing.
            if (bearing < (ballBearing + 0x40 & 0xff) && bearing > (ballBearing - 0x40 & 0xff)) {
                int dx = player[0] - playerStates[team][searchIdx][0];
                int dy = player[0x1] - playerStates[team][searchIdx][0x1];

                squaredDistance = dx * dx + dy * dy;
                if (squaredDistance < minDistance) {
                    minDistance = squaredDistance;
                    closest = searchIdx;

                    // Each new nearest teammate also becomes ballTarget and restarts passTimer, as a
                    // side effect.
                    ballTarget = playerStates[team][searchIdx];
                    passTimer = MatchController.passDelay;
                    found = 0x1;
                }
            }
        }
        if (found == 0)
            closest = goalkeeper;
        return closest;
    }

    private static final int computeNearestDistance(int centerX, int centerY, int side) {
        int distance;
        int minDistance = -1;

        for (int searchIdx = 0x1; searchIdx < 0xb; searchIdx++) {
            int x = playerStates[side][searchIdx][0];
            int y = playerStates[side][searchIdx][0x1];

            int dx = x - centerX;
            int dy = y - centerY;

            distance = dx * dx + dy * dy;
            // -1 marks the minimum as not yet set, and indices 1 to 10 are always scanned. The
            // integer square root turns the squared distance back into units.
            if (distance < minDistance || minDistance == -1)
                minDistance = distance;
        }
        return Trig.isqrt(minDistance);
    }

    public static final void computeSeekVector(int[] player, int[] targetEntity, int mode) {
        int direction;
        // The strength grows linearly with distance, reaching 0x1200 at 0x2D00 units, and is
        // clamped to 0x200..0x1200. Modes 2 and 3 zero it, and modes 0 and 1 turn a quarter either
        // side.
        int strength = (Trig.distance(player, targetEntity) << 0x8) / 0x2d00;

        strength = 0x1200 * strength >> 0x8;
        strength = Trig.min(strength, 0x1200);
        strength = Trig.max(strength, 0x200);
        direction = Trig.atanLookup(targetEntity[0] - player[0], targetEntity[1] - player[0x1]);
        if (mode == 0x3 || mode == 0x2) {
            strength = 0;
        } else if (mode == 0x0)
            direction = direction - 0x40 & 0xff;
        else if (mode == 0x1)
            direction = direction + 0x40 & 0xff;
        counterR = Trig.sin(direction) * strength >> 0x10;
        counterS = Trig.cos(direction) * strength >> 0x10;
    }

    public static final void computeHomeVector(int[] player, int[] targetEntity, int mode) {
        // This reaches its cap of 0xC00 at 0x2800 units, with a floor of 0x200. Mode 1 reverses
        // the bearing to the goal end.
        int distance = (Trig.distance(player, targetEntity) << 0x8) / 0x2800;

        distance = 0xc00 * distance >> 0x8;
        distance = Trig.min(distance, 0xc00);
        distance = Trig.max(distance, 0x200);
        // The goal end is chosen from the serving side's team side and is centred on x 0x3027.
        int goalY = getTeamSide(MatchController.servingSide) == 0 ? 0x7d0f : 0;
        int direction = Trig.atanLookup(0x3027 - targetEntity[0], goalY - targetEntity[0x1]);
        if (mode == 0x2 || mode == 0x3) {
            distance = 0;
        } else if (mode == 0x1)
            direction = direction + 0x80 & 0xff;
        counterR = Trig.sin(direction) * distance >> 0x10;
        counterS = Trig.cos(direction) * distance >> 0x10;
    }

    public static final void computeEvadeVector(int[] player, int[] targetEntity, int mode) {
        int direction;

        int speed;
        // The evade vector is reset first, so modes other than 0 and 1 leave it at zero.
        counterT = 0;
        counterU = 0;

        if (mode == 0x0 || mode == 0x1) {
            int goalY = getTeamSide(MatchController.servingSide) == 0 ? 0x7d0f : 0;

            direction = Trig.atanLookup(0x3027 - targetEntity[0], goalY - targetEntity[0x1]);
            speed = computeEvadeSpeed(player, targetEntity);

            counterT = Trig.sin(direction) * speed >> 0x10;
            counterU = Trig.cos(direction) * speed >> 0x10;
        }
    }

    public static final int computeEvadeSpeed(int[] player, int[] targetEntity) {
        // The speed reaches its cap of 0x400 at 0x2D00 units, with a floor of 0x80.
        int distance = (Trig.distance(player, targetEntity) << 0x8) / 0x2d00;
        int speed = 0x400 * distance >> 0x8;
        speed = Trig.min(speed, 0x400);
        speed = Trig.max(speed, 0x80);
        return speed;
    }

    public static final void steerTowardsLeader(int[] player) {
        int angle = 0;
        int distance = 0;
        int[] target = null;

        if (MatchController.aimMode == 0x1) {
            target = MatchController.getAimPoint();
            distance = Trig.distance(player, target);

            // The point is placed behind the ball, opposite the target, at 0x18/256 of the
            // distance, clamped to the range 0x200..0x600.
            angle = Trig.angleBetween(ballState, target) + 0x80 & 0xff;
            distance = 0x18 * distance >> 0x8;
            distance = Trig.min(Trig.max(distance, 0x200), 0x600);
            if (MatchController.shotAngleLevel == 0x0) {
                angle += 0x20;
                angle &= 0xff;
            } else if (MatchController.shotAngleLevel == 0x1) {
                angle -= 0x20;
                angle &= 0xff;
            }
        } else if (MatchController.aimMode == 0x0) {
            target = (MatchController.goalTarget);
            distance = Trig.distance(ballState, target);

            angle = Trig.angleBetween(ballState, target) + 0x80 & 0xff;
            distance = 0x18 * distance >> 0x8;
            distance = Trig.min(Trig.max(distance, 0x300), 0x700);
            if (MatchController.shotAngleLevel == 0x0 || MatchController.shotAngleLevel == 0x1) {
                // The ±0x20 offset depends on which half the goal target lies in relative to x
                // 0x3027.
                if (MatchController.shotAngleLevel == 0x0 && target[0] > 0x3027 || MatchController.shotAngleLevel == 0x1 && target[0] < 0x3027) {
                    angle += 0x20;
                    angle &= 0xff;
                } else {
                    angle -= 0x20;
                    angle &= 0xff;
                }
            }
        }
        player[15] = ballState[0] + (Trig.sin(angle) * distance >> 0x10);
        player[16] = ballState[1] + (Trig.cos(angle) * distance >> 0x10);

        // Only y is clamped to the range 0x80..0x7C8F. The x value is left as computed.
        player[16] = Trig.max(player[16], 0x80);
        player[16] = Trig.min(player[16], 0x7c8f);
    }

    public static final void offsetPosition(int[] from, int direction, int distance) {
        int angle = Trig.angleBetween(from, ballState);
        if (direction == 0x0)
            angle -= 0x40;
        else if (direction == 0x1)
            angle += 0x40;
        else if (direction == 0x3)
            angle += 0x80;
        direction = angle & 0xff;

        from[0xf] = from[0x0] + (Trig.sin(direction) * distance >> 0x10);
        from[0x10] = from[0x1] + (Trig.cos(direction) * distance >> 0x10);
        // Slots 21 and 22 both receive the bearing from the target point back toward the origin.
        from[0x15] = from[0x16] = Trig.atanLookup(from[0x0] - from[0xf], from[0x1] - from[0x10]);
    }

    public static final boolean isWithinRange(int category, int x, int y, int z) {
        return isInRadius(category, 0x0, x, y, z);
    }

    public static final boolean isInRadius(int category, int heightOffset, int x, int y, int z) {
        MatchController.predictBallTo(HudRenderer.scaledStartTime(category) + heightOffset);

        int dx = MatchController.ballTrack[0x0] - x;
        dx *= dx;
        int dy = MatchController.ballTrack[0x1] - y;
        dy *= dy;

        // The hit radius is 0xD9 plus ball slot 7. The predicted height must also be within ±0x4C
        // of z.
        int radius = 0xd9 + ballState[0x7];

        if (dx + dy <= (radius * radius) && MatchController.ballTrack[2] >= z - 0x4c && MatchController.ballTrack[2] <= z + 0x4c) {
            return true;
        }
        return false;
    }

    public static void updateTargets() {
        AbstractPlayerAi servingAi = MatchController.players[MatchController.servingSide];
        if (MatchController.matchState == 2 && isShooting() && getTeamFlag(MatchController.servingSide) == 0x2) {
            int[] ballHolder = getBallHolder();

            if (isReady(ballHolder)) {
                if (MatchController.players[MatchController.servingSide].targetSet == null || MatchController.players[MatchController.servingSide].targetSet[0x22] <= 0)
                    servingAi.clearCandidates();

                int[] receiver = getPrimaryTarget(ballHolder);
                if (receiver != null)
                    if (isAlignedWithLane(receiver))
                        servingAi.candidatesA = receiver;

                receiver = getSecondaryTarget(ballHolder);
                if (receiver != null)
                    if (isAlignedWithLane(receiver) && !MatchController.isSideBlocked(getTeamSide(ballHolder[0xc]))) {
                        MatchController.setActiveSide(receiver[0xc] ^ 0x1);

                        applyAction(receiver, MatchController.pitchMinX, MatchController.pitchMinY, 0xb6);
                        servingAi.candidatesB = receiver;
                    }
            }
        }
    }

    public static boolean isReady(int[] ballHolder) {
        return ballHolder[0x2d] > 0x14;
    }

    public static boolean isAlignedWithLane(int[] player) {
        // The cosine is shifted right by 0x10, so sign becomes 0 or -1 and the product here acts
        // only as a sign test.
        int sign = Trig.cos(player[0xe]) >> 0x10;
        int gap = (MatchController.sideLimits[player[0xc] ^ 0x1] - player[0x1]) * sign;

        if (gap > 0 && gap < 0xa00) {
            return true;
        }
        return false;
    }

    public static final void placeOnGrid(int[] player, int distance) {
        MatchController.setActiveSide(getTeamSide(player[0xc]));

        // The placement radius never drops below 0x1E1. The point is placed at the pitch centre
        // plus bearing slot 35.
        distance = Trig.max(distance, 0x1e1);
        player[0x0] = player[0xf] = (MatchController.pitchMinX + MatchController.pitchMaxX >> 0x1) + (Trig.sin(player[0x23]) * distance >> 0x10);
        player[0x1] = player[0x10] = (MatchController.pitchMinY + MatchController.pitchMaxY >> 0x1) + (Trig.cos(player[0x23]) * distance >> 0x10);
        player[0x0] = player[0xf] = Trig.max(player[0xf], 0x140);
        player[0x0] = player[0xf] = Trig.min(player[0xf], 0x5eee);
        player[0x1] = player[0x10] = Trig.max(player[0x10], 0x140);
        player[0x1] = player[0x10] = Trig.min(player[0x10], 0x7bcf);
    }

    private static void sendNearestPlayersToBall() {
        int side;
        int searchIdx;

        int ballX;
        int ballY;

        int dx;
        int dy;
        int distance;

        int[] minDistance = new int[0x2];
        int[] closest = new int[0x2];

        ballX = ballState[0x0];
        ballY = ballState[0x1];

        // The minimum distance and the index are tracked separately for each side, with -1 meaning
        // none yet. Players in state 2 are skipped.
        for (minDistance[0x0] = minDistance[0x1] = -1, closest[0x0] = closest[0x1] = -1, side = 0x0; side < 0x2; side++) {
            for (searchIdx = 0x1; searchIdx < 0xb; searchIdx++) {
                if (playerStates[side][searchIdx][0x34] == 0x2) continue;
                dx = playerStates[side][searchIdx][0];
                dy = playerStates[side][searchIdx][0x1];

                dx -= ballX;
                dy -= ballY;

                distance = dx * dx + dy * dy;
                if (distance < minDistance[side] || minDistance[side] == -1) {
                    minDistance[side] = distance;
                    closest[side] = searchIdx;
                }
            }
            if (closest[side] != -1) {
                int[] nearest = playerStates[side][closest[side]];

                // Only the nearest player in state 0, 0x47 or 0xA is sent toward the ball.
                if (nearest[0x1c] == 0x0 || nearest[0x1c] == 0x47 || nearest[0x1c] == 0xa) {
                    applyAction(nearest, ballX, ballY, 0x22);
                }
            }
        }
    }

    public static final int chooseDiveSide(int[] player) {
        Trig.segments[0x0][0x0] = ballState[0x0] >> 0x8;
        Trig.segments[0x0][0x1] = ballState[0x1] >> 0x8;
        Trig.segments[0x1][0x0] = kickAim[0x0] >> 0x8;
        Trig.segments[0x1][0x1] = kickAim[0x1] >> 0x8;
        Trig.segments[0x2][0x0] = 0;
        Trig.segments[0x2][0x1] = player[0x1] >> 0x8;
        // The last segment is a horizontal line at the player's y. Coordinates are reduced by >> 8
        // before the intersection, and the hit point is shifted back up by 8.
        Trig.segments[0x3][0x0] = 0x602e;
        Trig.segments[0x3][0x1] = player[0x1] >> 0x8;
        Trig.lineIntersect(0x1);

        if (player[0] - (Trig.hitPoint[0] << 0x8) > 0)
            return 0x100;
        return 0x200;
    }

    public static final boolean isBlockingTile() {
        int[] ballHolder = getBallHolder();

        // This holds only when the ball holder has index 0 and its state is one of the listed
        // states.
        if (getBallPlayerIndex() == 0x0 && (ballHolder[0x1c] == 0x1d || ballHolder[0x1c] == 0xf || ballHolder[0x1c] == 0x5a || ballHolder[0x1c] == 0x50 || ballHolder[0x1c] == 0x1b || ballHolder[0x1c] == 0xb3 || ballHolder[0x1c] == 0xb5 || ballHolder[0x1c] == 0xbc || ballHolder[0x1c] == 0xbd))
            return true;
        return false;
    }

    private static int pickOvertakeSide(int chance, int team) {
        int result;

        MatchController.players[team].overtakePicked = true;
        // A roll of 0..39 is added to 60% of the carried chance, and a total of 75 or more picks
        // side 2. Otherwise sides 1 and 3 are chosen with even odds.
        if ((Trig.abs(Trig.nextRandom() % 0x64) * 0x28) / 0x64 + chance * 0x3c / 0x64 >= 0x4b)
            result = 0x2;
        else if ((Trig.nextRandom() & 0x1) == 0)
            result = 0x1;
        else
            result = 0x3;

        return result;
    }
}
