package unnamed;

public class ActorMotion {
	public static final int[] FRAMES_NORMAL = {30,29,30,29};
	public static final int[] FRAMES_ALT = {29,30,29,30};


	public static Object activeObject = null;

	public static int[] ballTrack = null;
	public static int playerIndex;
	public static int[] activeTeamBuffer = null;
	public static int[] currentPlayer = null;

	public static int[] actionFlags = null;
	public static int[] targetBuffer = null;
	public static int[][][] playerStates = null;
	public static int[] ballState = null;
	public static short[][] actorLinks = null;
	public static int[] attackSteps = {2,3,4};
	public static int[] targetPos = null;
	public static int[] animSteps = null;
	public static int[] animTable = null;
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
	public static int[] jumpTable = null;
	public static int carCount = 0;
	public static int[] candidateTargets = null;
	public static int counterR = 0;
	public static int counterS = 0;
	public static int counterT = 0;
	public static int counterU = 0;
	public static int holdCounter = 0;
	public static int[] scratchA = new int[9];
	public static int[] ad04Table = null;
	public static int counterW = 0;
	public static int counterX = 0;
	public static int counterY = 0;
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
		animSteps = new int[9];
		jumpTable = new int[22];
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
		animSteps = null;
		jumpTable = null;
		candidateTargets = null;
		Assets.frameCache = null;
		Assets.tileCache = null;
		Assets.layoutTable = (int[][]) null;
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
			animSteps[i] = 0;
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
			jumpTable[i] = 0;
		}

		for(int i = 0; i < 16; ++i) {
			candidateTargets[i] = 0;
		}

		counterR = 0;
		counterS = 0;
		counterT = 0;
		counterU = 0;
		counterW = 0;
		counterX = 0;
		counterY = 0;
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
	 * maps the index through Assets.lineup[0]. The result is 0 when no score exceeds 0, and a tie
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
			if(ActorMotion.playerStates[GameLogic.getUserTeam()][i][75] > maxScore) {
				maxScore = ActorMotion.playerStates[GameLogic.getUserTeam()][i][75];
				bestIndex = Assets.lineup[0][i];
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
	 * Copies the first six stats (slots 65..70) of the selected lineup entry into statPanel slots
	 * 10..15.
	 */
	public static final void loadPlayerFrame() {
		int slot = 0;

		for(int i = 0; i < 6; ++i) {
			Assets.statPanel[10 + i] = ActorMotion.playerStates[GameLogic.getUserTeam()][Assets.lineup[0][ActorMotion.playerIndex]][65 + i];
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

					if(GameLogic.gameMode == 1) {
						int cornerRate;
						if(player[23] < 180) {
							cornerRate = 0;
						} else {
							// Scales player[23] from 0..360 to 0..256 before applying the decay;
							// for example 270 gives 192, so with spinDecay 10 the drop is 7. The
							// result is then kept in 0..25600.
							cornerRate = -(GameLogic.spinDecay * ((player[23] << 8) / 360) >> 8);
						}

						player[79] += cornerRate;
						player[79] = Trig.min(player[79], 25600);
						player[79] = Trig.max(player[79], 0);
					}

					// The ball position is clamped to 0..24622 by 0..32015 before the bearing and
					// distance are taken, so a ball off the pitch is aimed at from its nearest
					// edge.
					int bst = Trig.min(ballState[0], 24622);
					int bsty = Trig.min(ballState[1], 32015);
					bst = Trig.max(bst, 0);
					bsty = Trig.max(bsty, 0);
					int sx2 = bst - player[0];
					int sy2 = bsty - player[1];
					player[35] = Trig.atanLookup(sx2, sy2) & 255;
					// The squared distance is shifted down 16 bits before the root, so player[36]
					// is the distance divided by 256.
					player[36] = Trig.isqrt(sx2 * sx2 + sy2 * sy2 >> 16);
					updateFacing(player);
					applyHeadingVelocity(player);
					applyVelocity(player);
					boolean pressBall = dispatchState(player, actorLinks[side], side);
					if(player[28] != 3 && player[28] != 11 && player[28] != 12 && player[28] != 81 && player[28] != 23 && player[28] != 29 && player[28] != 173 && player[28] != 174 && player[28] != 121 && player[28] != 123) {
						if(GameLogic.matchState != 15 && GameLogic.matchState != 7 && GameLogic.matchState != 16 && player[28] != 141 && player[28] != 142 && player[28] != 18 && player[28] != 23 && player[28] != 18 && player[28] != 75) {
							clampToPitch(player);
							if(it > 0 && player[36] < closestDistance && player[30] <= 0){
								closestPlayer = player;
								closestDistance = player[36];
							}
						}

						if((player[6] & 64) == 0 && player[36] < 15) {
							GameLogic.registerNearBall(player, it << 1 | side);
						}
					}

					if((player[6] & 32) != 0 && !pressBall && it != 0 && GameLogic.matchState == 2 && (side != ActorMotion.getBallTeamIndex() || player == ActorMotion.getBallHolder() || side == ActorMotion.getBallTeamIndex() && ActorMotion.getBallHolder()[36] > 2) && ActorMotion.canReceiveBall(player)) {
						ActorMotion.handleBallAction(player, actorLinks[side], side);
					}

					// Bit 32 is a one-frame request; it is cleared whether or not the ball action
					// ran.
					player[6] &= -33;
				}
			}

			// On difficulty 4 the idle possession timer pauses play after three seconds instead of
			// sending the nearest player.
			if(GameLogic.difficulty == 4) {
				if(GameLogic.matchState == 2) {
					if(GameLogic.isPossessionIdle()) {
						++holdCounter;
						if(holdCounter == Settings.frameRate * 3){
							GameLogic.setPlayActive(false);
						}
					} else {
						holdCounter = 0;
					}
				}
			} else if(closestPlayer != null && GameLogic.matchState == 2) {
				chooseBestTarget(closestPlayer);
				if(GameLogic.isPossessionIdle()) {
					++holdCounter;
					// Only one player per side may be in action 34: any others are reset to action
					// 0 first.
					if(holdCounter > Settings.frameRate * 1 && closestPlayer[28] != 34 && closestPlayer[28] != 13) {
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
		Logger.log("GameLogic.m_controller[team].m_180turn " + GameLogic.players[team].tapPending);
		Logger.log("GameLogic.m_controller[team].m_crossBallIntoPenaltyArea " + GameLogic.players[team].passReady);
		Logger.log("GameLogic.m_controller[team].m_passBall" + GameLogic.players[team].receiverSet);
		Logger.log("GameLogic.m_controller[team].m_microgamePass" + GameLogic.players[team].crossPending);
		if(GameLogic.players[team].tapPending) {
			if(player[23] != 0) {
				applyAction(player, 0, 0, 32);
			} else {
				applyAction(player, 0, 0, 140);
			}

			GameLogic.players[team].tapPending = false;
		} else if(GameLogic.players[team].passReady) {
			GameLogic.players[team].passReady = false;
			GameLogic.players[team].passDone = false;
			applyAction(player, 12311, getTeamSide(team) == 0 ? 28926 : 3089, 172);
		} else if(!GameLogic.players[team].receiverSet && !GameLogic.players[team].throughBallSet && (passMode != 3 || passTimer <= 0 || player != ballTarget)) {
			if(!GameLogic.players[team].passDone && (passMode != 2 || passTimer <= 0 || player != ballTarget)) {
				if(!GameLogic.players[team].markedForShot && (passMode != 1 || passTimer <= 0 || player != ballTarget)) {
					if(GameLogic.players[team].pendingPenalty) {
						resetBallVelocity(player);
					} else if(!GameLogic.players[team].chipPending && (passMode != 0 || passTimer <= 0 || player != ballTarget)) {
						computeAimTarget(player, heading);
					} else {
						if(passMode == 0 && passTimer > 0 && player == ballTarget) {}

						finishTurn(player);
						GameLogic.players[team].chipPending = false;
						ballTarget = ballTrack;
					}
				} else {
					player[21] = player[22] = player[14];
					setFormationTarget(player[22]);
					setPlayerState(player, 18);
					launchProjectile(player, team, 2);
					applyAction(player, 0, 0, 67);
					ballTarget = ballTrack;
				}
			} else {
				int[] receiver = null;
				int flags = 0;
				playerStates[team][player[9]][66]++;
				int burstAttack = 32;
				int shouldAttack;
				if(GameLogic.players[team].crossPending && getSecondaryTarget(player) != null) {
					receiver = getSecondaryTarget(player);
					shouldAttack = 0;
				} else if(getTargetCar(player) != null) {
					receiver = getTargetCar(player);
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
					receiver = GameLogic.freeBallTarget;
				}

				init(player, receiver, mode, -1);
				GameLogic.players[team].passDone = false;
				ballTarget = ballTrack;
				// Bit 32 of the mode marks a burst pass; only then, and for a real receiver, is
				// the receiver given target 5.
				if(getTeamFlag(team) == 0 && receiver != GameLogic.freeBallTarget && (mode & 32) != 0) {
					setTarget(receiver, 5);
				}
			}
		} else {
			int flags = 0;
			if(GameLogic.players[team].throughBallSet) {
				flags = 0;
			}

			int[] receiver;
			if(GameLogic.players[team].crossPending) {
				receiver = getSecondaryTarget(player);
				if(receiver == null) {
					receiver = getTargetCar(player);
				}
			} else {
				receiver = getTargetCar(player);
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
				if(GameLogic.players[team].crossPending && player[33] != 0 && GameLogic.players[team].tracker.rating > 50) {
					if(GameLogic.canShootTowards(getTeamSide(team))) {
						flags |= 32;
					}

					passFlags = flags | 4;
				} else {
					passFlags = flags | 1;
				}

				// Bit 16 marks the return pass of a one-two, when the receiver is the player kept
				// in candidatesC by the previous pass.
				if(GameLogic.players[team].candidatesC == receiver) {
					passFlags |= 16;
				}

				GameLogic.players[team].candidatesC = null;
				if(GameLogic.players[team].throughBallSet) {
					passFlags |= 8;
				}

				init(player, receiver, passFlags, -1);
				GameLogic.players[team].receiverSet = false;
				GameLogic.players[team].passDone = false;
				GameLogic.players[team].throughBallSet = false;
				ballTarget = ballTrack;
				if(GameLogic.players[team].runWithBall) {
					Logger.log("ONE_TWO_PASSING: This player is passing the ball then he\'s going to run ready for the one-two");
					player[29] = 119;
					GameLogic.players[team].candidatesC = receiver;
					GameLogic.players[team].runWithBall = false;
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
				if(player[64] > Settings.frameRate / 4) {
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
			} else if(player[28] == 9 && current == 2 && player[64] < Settings.frameRate / 3) {
				next = 2;
			} else {
				if(!GameLogic.players[team].receiverSet) {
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
		// ActorMotionHelper.scaledBase, and the player goes back to state 0.
		if((player[6] & 16384) != 0 && player[64] >= ActorMotionHelper.scaledBase(player[63]) - 1) {
			setDribbling(player, false);
			player[6] &= -16385;
			next = 0;
		}

		if(next != current) {
			setPlayerState(player, next);
		}

	}

}
