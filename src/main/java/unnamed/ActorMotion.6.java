package unnamed;

public class ActorMotion {
	public static final int[] FRAMES_NORMAL = {30,29,30,29};
	public static final int[] FRAMES_ALT = {29,30,29,30};
	public static int[] currentPlayer;
	public static int[] actionFlags;
	public static int[] targetBuffer;
	public static int[][][] playerStates;
	public static int[] ballState;
	public static short[][] actorLinks;
	public static int[] attackSteps = {2,3,4};
	public static int[] targetPos;

	public static int[] animSteps;
	public static int[] animTable;
	public static int[] animOffsets;
	public static int[] angleBuffer;
	public static int[] activeSprite;
	public static int[] bufferU;
	public static int[] actionFlags2;
	public static int[] bufferW;
	public static int[] ballTarget;
	public static int[] jumpTable;
	public static int[] candidateTargets;
	public static int[] scratchA = new int[9];
	public static int[] ad04Table;

	private static int[] workBuffer = new int[80];
	public static int[] scoreBuffer = new int[9];

	/**
	 * Keeps the ball at a fixed spot in front of the carrier for the current match state and fires
	 * the follow-up action once the state's trigger flag is set. It always returns true, and each
	 * branch that calls changeState returns straight away so no later step runs on the new state.
	 */
	public static final boolean onBallCarrierUpdate(int[] player, int i) {
		boolean result = true;
		ActorMotion.resetState(player);
		GameState.activeBall = player;
		GameState.players[i].setTarget(player);

		if (GameState.matchState == 5) {
			// Faces the point 12311,16007, or the target car if one exists. The result is passed
			// to clamp, which is not assigned back, so facing keeps its unclamped value.
			int facing = FixedMath.angleToPoint(player[0], player[1], 12311, 16007);
			if (ActorMotion.getTargetCar(player) != null) {
				facing = FixedMath.angleBetween(player, ActorMotion.getTargetCar(player));
			}
			if (player[0] < 12311) {
				FixedMath.clamp(facing, 32, 96);
			} else {
				FixedMath.clamp(facing, 160, 224);
			}
			player[22] = facing;
			player[21] = facing;
			player[62] = 0;
			// The ball is placed 319 units behind the facing, because dirX/dirY are 16.16
			// fixed-point values and >>16 scales them back to units. For example, at dirX = 65536
			// the ball sits 319 units behind in x.
			ActorMotion.ballState[0] = player[0] - (FixedMath.dirX(player[22]) * 319 >> 16);
			ActorMotion.ballState[1] = player[1] - (FixedMath.dirY(player[22]) * 319 >> 16);
			ActorMotion.ballState[2] = 486;
			ActorMotion.ballState[5] = 0;
			ActorMotion.setFormationTarget(player[22]);
			ActorMotion.setPlayerState(player, 35);
			ActorMotion.setDribbling(player, true);
			// The stateTimer is only decremented once receiverSet is true, because &&
			// short-circuits the second operand.
			if (GameState.players[i].receiverSet && --GameState.stateTimer <= 0) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 23);
				GameState.changeState(5, 47, -1, -1);
				return result;
			}
		} else if (GameState.matchState == 17) {
			ActorMotion.setPlayerState(player, 47);
			player[22] = player[35];
			if (GameState.players[i].receiverSet || GameState.players[i].scoreChanged) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 15);
				GameState.changeState(17, 43, -1, -1);
				return result;
			}
		} else if (GameState.matchState == 1 && GameState.subState == 6 || GameState.matchState == 14) {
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
			ActorMotion.ballState[0] = player[0] + (FixedMath.dirX(player[22]) * (player[7] + ActorMotion.ballState[7]) >> 16) / 2;
			ActorMotion.ballState[1] = player[1] + (FixedMath.dirY(player[22]) * (player[7] + ActorMotion.ballState[7]) >> 16) / 2;
			ActorMotion.ballState[2] = 358;
			// player[27] is post-incremented on every tick for team flag 2, and the check compares
			// its old value against passDelay.
			if (ActorMotion.getTeamFlag(i) == 2 && player[27]++ >= GameState.passDelay) {
				if (player[33] != -1) {
					GameState.players[i].receiverSet = true;
					GameState.players[i].scoreChanged = true;
				} else if (player[32] != -1) {
					GameState.players[i].receiverSet = true;
				}
			}
			if (GameState.players[i].receiverSet) {
				// The choice between the two actions is made by the scoreChanged flag of the team
				// given by player[12], which need not be team i.
				if (GameState.players[player[12]].scoreChanged) {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 173);
				} else {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 174);
				}
				GameState.changeState(17, 43, -1, -1);
				return result;
			}
		} else if (GameState.matchState == 6) {
			player[22] = player[35];
			if (GameState.subState != 16) {
				if (GameState.subState == 17) {
					if (ActorMotion.isBallInReach(player)) {
						ActorMotion.resetState(player);
					} else {
						player[17] = 65;
					}
					ActorMotion.chooseNextState(player);
				} else if (GameState.subState == 18 && GameState.players[i].receiverSet) {
					ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 18);
					GameState.changeState(6, 19, -1, -1);
					return result;
				}
			}
		} else if (GameState.matchState == 9) {
			player[22] = player[35];
			if (GameState.subState != 25) {
				if (GameState.subState == 27 || GameState.subState == 26) {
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
				} else if (GameState.subState == 28) {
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
						if (GameState.setPieceType == 1) {
							if (GameState.players[i].receiverSet) {
								ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 141);
								GameState.changeState(9, 29, -1, -1);
								return result;
							}
						} else if (GameState.setPieceType == 0 && GameState.players[i].chipPending && !GameState.players[i].waitingKick) {
							ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 142);
							player[23] = 256;
							GameState.changeState(9, 30, -1, -1);
							return result;
						}
					}
				}
			}
		} else if (GameState.matchState == 8) {
			player[22] = player[35];
			if (GameState.players[i].chipPending) {
				ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 63);
				GameState.changeState(8, 15, -1, -1);
				return result;
			}
		} else {
			player[22] = player[35];
		}
		return result;
	}

	/**
	 * It applies action 0 and returns early in three cases: restricted modes, a shot by the team
	 * at index 0, or when this player is not the one targeted for team i. The flag update below
	 * only runs during matchState 2.
	 */
	public static final boolean updateDefender(int[] player, int i) {
		boolean result = false;
		if (GameState.gameMode == 3 || GameState.gameMode == 1 && GameState.difficulty == 4) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return true;
		}
		if (ActorMotion.isShooting() && ActorMotion.getBallPlayerIndex() == 0) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return true;
		}
		if (player != GameState.players[i].targetSet) {
			ActorMotion.applyAction(player, 0, 0, 0);
			return false;
		}

		if (GameState.matchState == 2) {
			if ((player[6] & 0x2000) != 0) {
				ActorMotion.applyAction(player, 0, 0, 139);
				return false;
			}
			if (GameState.players[i].tracker.isActive()) {
				result = true;
			}
			if (GameState.players[i].resetFlag || GameState.players[i].tracker.isActive() || GameState.players[i].tackleFinished) {
				if (Trajectories.isAirborne()) {
					player[17] = 264;
				} else if (player[36] < 5) {
					player[17] = 257;
					// Adding 128 and masking to 0xFF turns a 256-step angle by half a turn. For
					// example, 200 + 128 = 328, and 328 & 0xFF = 72.
					int angle = player[14] + 128 & 0xFF;
					player[15] = ActorMotion.ballState[0] + (FixedMath.dirX(angle) * 2 >> 16);
					player[16] = ActorMotion.ballState[1] + (FixedMath.dirY(angle) * 2 >> 16);
				} else {
					player[17] = 260;
				}
			} else {
				player[17] = 4352;
			}
			int[] targetCar = ActorMotion.getBallHolder();
			if (GameState.players[i].tracker.isActive() && GameState.players[i].tracker.type == 0) {
				if (player[36] > 4) {
					GameState.players[i].resetFlag = true;
					GameState.players[i].tracker.resetTimer(GameState.reactionDelay(0, targetCar[42]));
				} else {
					GameState.players[i].resetFlag = false;
				}
				if (((player[6] & 0x800) == 0 || targetCar[12] == i) && GameState.players[i].tracker.state == 2) {
					GameState.players[i].tracker.finish();
					ActorMotion.setFormationTarget(targetCar[14]);
					targetCar[21] = targetCar[14];
					// Bit 512 is set through a long and then narrowed back to int. The result is
					// the same as a plain int OR.
					targetCar[17] = (int)((long)targetCar[17] | 512);
				}
			}
			if (GameState.players[i].resetFlag) {
				player[17] = (int)((long)player[17] | 512);
				player[23] = FixedMath.max(player[23], 180);
			} else {
				// Clears bit 512 only; the mask equals ~0x200 widened to a long.
				player[17] = (int)((long)player[17] & 0xFFFFFFFFFFFFFDFFL);
			}
		} else {
			player[17] = (int)((long)player[17] & 0xFFFFFFFFFFFFFDFFL);
		}
		ActorMotion.chooseNextState(player);
		return result;
	}

	/**
	 * The counter is decremented twice on each call. As a result, the scaledOffsetY match is only
	 * checked against the values reached after odd-numbered decrements.
	 */
	public static final boolean tickTimer(int[] player, int i) {
		player[30]--;
		if (player[30] == ActionTable.scaledOffsetY(player[63])) {
			ActorMotion.updateRunToBall(player);
		}
		if (--player[30] <= 0) {
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		return true;
	}

	public static final boolean handleTackleAction(int[] player, int i) {
		boolean result = true;
		player[17] = 68;
		if ((player[6] & 0x20) != 0) {
			// Packs player[9] above a one-bit team index, so i must be 0 or 1. For example, with
			// player[9] = 3 and i = 1, the result is 7.
			ActorMotion.ballState[10] = player[9] << 1 | i;
			if (GameState.players[i].receiverSet && !GameState.players[i].scoreChanged) {
				if (player[32] != -1) {
					ActorMotion.startPass(player, ActorMotion.playerStates[i][player[32]], 1, 2);
				}
				GameState.players[i].receiverSet = false;
			} else if (GameState.players[i].receiverSet && GameState.players[i].scoreChanged) {
				if (player[33] != -1) {
					ActorMotion.startPass(player, ActorMotion.playerStates[i][player[33]], 65536, 2);
				}
				GameState.players[i].scoreChanged = false;
			} else {
				ActorMotion.launchProjectile(player, i, 1);
				ActorMotion.applyAction(player, 0, 0, 26);
				GameState.changeState(2, -1, -1, -1);
			}
		}
		return result;
	}

	public static final boolean checkBlockAction(int[] player, int i) {
		if (ActorMotion.isHeld()) {
			ActorMotion.applyAction(player, 0, 0, 0);
		}
		return false;
	}

	public static final boolean checkTackleAction(int[] player, int i) {
		if (ActorMotion.isHeld()) {
			ActorMotion.applyAction(player, 0, 0, 0);
		}
		return false;
	}

	public static boolean handleDeadBall(int[] player, int i) {
		if (GameState.matchState != 17 && GameState.matchState != 14 && GameState.matchState != 10 && (ActorMotion.ballState[6] & 4) != 0) {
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

	public static final boolean handleHandoff(int[] player, int i) {
		boolean result = true;
		player[17] = 4;
		if ((player[6] & 0x20) != 0) {
			ActorMotion.setBallOwner(player);
			if (GameState.players[i].dribbleActive) {
				int power;
				// The random roll is split as 71–99 → 4, 41–70 → 2, and otherwise → 1. A negative
				// random() result would always fall into the 1 branch.
				if (((power = FixedMath.random() % 100)) > 70) {
					power = 4;
				} else if (power > 40) {
					power = 2;
				} else {
					power = 1;
				}
				// This line needs player[32] to be a valid slot. A value of -1 would index out of
				// bounds.
				ActorMotion.startPass(player, ActorMotion.playerStates[i][player[32]], power, 2);
				GameState.players[i].dribbleActive = false;
			} else if (GameState.players[i].receiverSet) {
				int[] target = GameState.currentReceiver();
				if (target == null) {
					target = GameState.findReceiver(GameState.allPlayers, i, 0, player, null);
				}
				ActorMotion.startPass(player, target, GameState.getSpeedBonus() | 0x20, 2);
			}
			GameState.changeState(2, -1, -1, -1);
		}
		return result;
	}

	public static final boolean handleSnapPlay(int[] player, int i) {
		boolean result = false;
		if (GameState.matchState == 2) {
			if (GameState.difficulty != 6) {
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

	public static boolean handleRunAction(int[] player, int i) {
		boolean result = true;
		player[17] = 1;
		player[15] = ActorMotion.ballState[0];
		player[16] = ActorMotion.ballState[1];
		// The probe point is 256 units behind the facing, in the reversed direction. The ball is
		// only released once canReachPoint accepts that point.
		int targetX = player[0] + (FixedMath.dirX(player[22] + 128 & 0xFF) * 256 >> 16);
		int targetY = player[1] + (FixedMath.dirY(player[22] + 128 & 0xFF) * 256 >> 16);
		if (ActorMotion.canReachPoint(player, targetX, targetY, 0)) {
			ActorMotion.ballState[10] = player[9] << 1 | i;
			if (GameState.players[i].chipPending) {
				ActorMotion.tickAndFire(player);
				GameState.players[i].chipPending = false;
				GameState.kickTaken = true;
			} else if (GameState.players[i].dribbleActive) {
				int power;
				if (((power = FixedMath.random() % 100)) > 70) {
					power = 4;
				} else if (power > 40) {
					power = 2;
				} else {
					power = 1;
				}
				ActorMotion.startPass(player, ActorMotion.playerStates[i][player[32]], power, 2);
				GameState.players[i].dribbleActive = false;
			} else if (GameState.players[i].receiverSet) {
				int[] target = GameState.currentReceiver();
				if (target == null) {
					target = GameState.findReceiver(GameState.allPlayers, i, 0, player, null);
				}
				ActorMotion.startPass(player, target, GameState.getSpeedBonus(), 2);
			}
			GameState.changeState(2, -1, -1, -1);
		}
		return result;
	}

	public static final boolean handleKickoffWait(int[] player, int i) {
		boolean result = false;
		player[23] = 42;
		player[17] = 10241;
		if (player[60] == 3) {
			player[17] = (int)((long)player[17] | 32);
			player[22] = player[35];
		}
		if (ActorMotion.isBallInReach(player)) {
			ActorMotion.resetState(player);
			ActorMotion.setPlayerState(player, 0);
			if (GameState.matchState != 9 && GameState.matchState != 6) {
				int targetX = 12311;
				// The y target is random and lies within 3089 units of the end chosen by team
				// side. Side 1 aims near 32015 and the other side near 0.
				int targetY = ActorMotion.getTeamSide(i) == 1 ? 32015 - FixedMath.random() % 3089 : FixedMath.random() % 3089;
				ActorMotion.applyAction(player, targetX, targetY, 1);
				player[29] = 0;
			} else {
				player[22] = player[35];
				// This re-check of matchState is always true in this branch.
				if ((GameState.matchState == 9 || GameState.matchState == 6) && --player[59] <= 0) {
					// The next idle swap comes after half a second plus up to 6 seconds of frames.
					// For example, at 30 fps the wait is 15 + [0, 179] frames.
					player[59] = Clock.frameRate / 2 + FixedMath.random() % (Clock.frameRate * 6);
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

	public static boolean handleIdle(int[] player, int i) {
		player[17] = 1;
		ActorMotion.chooseNextState(player);
		if (ActorMotion.isBallInReach(player)) {
			ActorMotion.resetState(player);
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		if (GameState.servingSide != i) {
			ActorMotion.applyAction(player, 0, 0, 71);
		}
		return false;
	}

	public static final boolean handleKickTimer(int[] player, int i) {
		player[30]--;
		int facing = FixedMath.angleToPoint(player[0], player[1], 12311, 16007);
		if (ActorMotion.getTargetCar(player) != null) {
			facing = FixedMath.angleBetween(player, ActorMotion.getTargetCar(player));
		}

		if (player[0] < 12311) {
			FixedMath.clamp(facing, 32, 96);
		} else {
			FixedMath.clamp(facing, 160, 224);
		}
		player[22] = facing;
		player[21] = facing;

		if (player[30] == ActionTable.scaledOffsetY(player[63])) {
			ActorMotion.setDribbling(player, false);
			ActorMotion.ballState[6] = (ActorMotion.ballState[6] &= 0xFFFFDFFF);
			// Prefers the short-pass slot and falls back to the long-pass slot. If both are -1 the
			// index is out of bounds.
			int slot = player[32] != -1 ? player[32] : player[33];
			int[] target = ActorMotion.playerStates[i][slot];
			ActorMotion.steerToward(ActorMotion.ballState, target, 8196);
			ActorMotion.applyAction(target, 0, 0, 10);
		}

		// Until the release frame, the ball is pinned to the player with flag 0x2000 set. The
		// release above clears that flag.
		if (player[30] > ActionTable.scaledOffsetY(player[63])) {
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

	public static final boolean resetVelocity(int[] player, int i) {
		player[22] = player[35];
		player[3] = 0;
		player[4] = 0;
		player[17] = 0;
		return false;
	}

	public static final void randomizeSpin(int[] player, int i, int i2) {
		player[62] = FixedMath.random() % 10;
	}

	public static final boolean haltPlayer(int[] player, int i) {
		player[22] = player[22];
		player[3] = 0;
		player[4] = 0;
		player[17] = 0;
		return false;
	}

	public static final boolean updatePlayerMotion(int[] player, int i) {
		boolean result = false;
		if (i == 1) {
			int limit = 10;
		}

		if (GameState.gameMode == 3 || GameState.gameMode == 1 && GameState.difficulty == 4) {
			ActorMotion.resetState(player);
			ActorMotion.setPlayerState(player, 5);
		} else {
			ActorMotion.clearVelocity(player);
			player[17] = (int)((long)player[17] | 64L);
			if (GameState.matchState == 8) {
				ActorMotion.setStationary(player);
			}

			if (!ActorMotion.isBallInReach(player) && !ActorMotion.isSliding() && GameState.matchState != 2 && GameState.matchState != 8) {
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
					player[30] = Clock.frameRate / 4;
					if (player[63] != 64) {
						ActorMotion.setPlayerState(player, 64);
					}
					ActorMotion.setTimerState(player, 180);
				}
			}
		}
		player[21] = player[22] = player[35];
		FormationLayout.applyFormation(i, player);

		if (GameState.difficulty != 4) {
			FormationLayout.applySupport(i, player);
		}

		// This only runs when flag 0x20 is set, and never while the team holding the ball is
		// shooting.
		if ((player[6] & 0x20) != 0 && (ActorMotion.getBallTeamIndex() != i || !ActorMotion.isShooting())) {
			// Ball inside the central band near either end line
			int nearEnd = 0;
			int offsetX = ActorMotion.ballState[0] - 12311;
			int ballY = ActorMotion.ballState[1];
			if (offsetX > -5670 && offsetX < 5670 && (ballY > 0 && ballY < 4633 || ballY > 27382 && ballY < 32015)) {
				nearEnd = 1;
			}

			ActorMotion.handleBallAction(player, ActorMotion.actorLinks[i], i);

			if (nearEnd != 0) {
				ActorMotion.targetBuffer = player;
				ActorMotion.applyAction(player, 0, 0, 29);
			} else {
				ActorMotion.launchProjectile(player, player[12], 1);
			}
		}
		return result;
	}

	public static final boolean handleCatchAttempt(int[] player, int i) {
		boolean result = false;
		boolean inZone = GameState.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(i));

		if (GameState.servingSide != i && GameState.matchState == 2 && inZone) {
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

	public static final boolean handlePassRelease(int[] player, int i) {
		boolean result = true;
		if (player[30] == ActionTable.scaledOffsetY(player[63])) {
			int reach = 256;
			int targetX = player[0] + (FixedMath.dirX(player[22]) * reach >> 16);
			int targetY = player[1] + (FixedMath.dirY(player[22]) * reach >> 16);
			int targetZ = player[2];
			if (ActorMotion.canReachPoint(player, targetX, targetY, targetZ)) {
				ActorMotion.handleBallAction(player, ActorMotion.actorLinks[i], i);
				ActorMotion.projectAhead(player);
				ActorMotion.updateRunToBall(ActorMotion.ballState);
				ActorMotion.setDribbling(player, true);
				ActorMotion.setCollisionEnabled(false);
				GameState.players[0].setTarget(null);
				GameState.players[1].setTarget(null);
			}
		}

		if (player[30] < ActionTable.scaledOffsetY(player[63])) {
			// After release the player's velocity decays by 200/256, about 78% per tick.
			player[3] = player[3] * 200 >> 8;
			player[4] = player[4] * 200 >> 8;
		}

		if (--player[30] <= 0) {
			ActorMotion.updateRunToBall(player);
			if (ActorMotion.isShooting() && player == ActorMotion.getBallHolder()) {
				ActorMotion.applyAction(player, 0, 0, 29);
			} else {
				ActorMotion.applyAction(player, 0, 0, 26);
			}
		}
		return result;
	}

	public static final boolean updatePlayerFacing(int[] player, int i) {
		GameState.activeBall = player;
		ActorMotion.ballState[5] = 0;

		// Rounds the facing to the nearest of 8 steps of 32. For example, 47 + 16 = 63 gives 32,
		// and 48 + 16 = 64 gives 64.
		int snapped = (player[22] + 16 & 0xE0) >> 5 << 5;
		ActorMotion.ballState[0] = player[0] + (FixedMath.dirX(snapped) * player[7] >> 16);
		ActorMotion.ballState[1] = player[1] + (FixedMath.dirY(snapped) * player[7] >> 16);
		ActorMotion.ballState[2] = 358;
		ActorMotion.ballState[5] = 0;

		if (--player[30] <= 0) {
			if (GameState.matchState == 1 && GameState.subState == 6 || GameState.matchState == 14) {
				player[17] = 65;
				if (ActorMotion.isBallInReach(player)) {
					if (GameState.matchState != 14) {
						GameState.changeState(14, -1, 2, -1);
					}
				} else if (player[63] != 11) {
					ActorMotion.setDribbling(player, true);
					ActorMotion.setPlayerState(player, 11);
				}
			}
		} else if (player[63] != 56) {
			ActorMotion.setPlayerState(player, 56);
		}

		if (GameState.players[i].ballHeld) {
			FormationLayout.clampAndRelink();
			GameState.players[i].ballHeld = false;
		}
		return false;
	}

	/**
	 * With gameMode 2, team 1 looks for its nearest teammate as team 0. The fallback target is
	 * only used when there is no short-pass slot. If no teammate is found, the method returns
	 * without changing the timer.
	 */
	public static final boolean handleShortPass(int[] player, int i) {
		int deltaY;
		int deltaX;
		int[] target;
		int team = i;
		if (GameState.gameMode == 2 && i == 1) {
			team = 0;
		}
		boolean result = false;
		int spareX = 0;
		int spareY = 0;
		Object spareTarget = null;
		if (player[32] != -1) {
			target = playerStates[i][player[32]];
			deltaX = target[0] - player[0];
			deltaY = target[1] - player[1];
		} else {
			if ((target = GameState.nearestTeammate(player, team, 0)) == null) {
				return result;
			}
			deltaX = target[0] - player[0];
			deltaY = target[1] - player[1];
			Logger.log("PASSING: error, no short pass target for the keeper to throw to");
		}

		player[22] = FixedMath.angleOf(deltaX, deltaY) & 0xFF;
		player[30]--;

		if (player[30] == ActionTable.scaledOffsetY(player[63])) {
			ActorMotion.setBallOwner(player);
			ActorMotion.setCollisionEnabled(true);
			ActorMotion.setDribbling(player, false);
			ActorMotion.ballState[0] = player[0] + 0;
			// The release point is offset only in y, along the vertical component of player[14],
			// and is raised 460 units.
			ActorMotion.ballState[1] = player[1] + (140 * FixedMath.dirY(player[14]) >> 16);
			ActorMotion.ballState[2] = player[2] + 460;
			ActorMotion.steerToward(ActorMotion.ballState, target, 1);
			ActorMotion.applyAction(target, 0, 0, 10);
			GameState.changeState(2, -1, -1, -1);
			GameState.players[i].resetFlagsFull();
		} else if (player[30] > ActionTable.scaledOffsetY(player[63])) {
			ActorMotion.setDribbling(player, true);
		}

		if (player[30] <= 0) {
			ActorMotion.applyAction(player, 0, 0, player[29]);
		}
		return result;
	}

	public static final boolean handleLongPass(int[] player, int i) {
		boolean result = false;
		int spareX = 0;
		int spareY = 0;
		Object spareTarget = null;
		if (player[33] != -1) {
			int[] target;
			if (GameState.gameMode == 2 && i == 1) {
				// With gameMode 2, team 1 takes its long-pass target from the other team's array.
				target = playerStates[i ^ 1][player[33]];
			} else {
				target = playerStates[i][player[33]];
			}
			int deltaX = target[0] - player[0];
			int deltaY = target[1] - player[1];
			player[22] = player[14];
			player[30]--;

			if (player[30] == ActionTable.scaledOffsetY(player[63])) {
				ActorMotion.setBallOwner(player);
				ActorMotion.setDribbling(player, false);
				ActorMotion.setCollisionEnabled(true);
				ActorMotion.ballState[0] = player[0] + 0;
				ActorMotion.ballState[1] = player[1] + (409 * FixedMath.dirY(player[14]) >> 16);
				ActorMotion.ballState[2] = player[2] + 204;
				ActorMotion.steerToward(ActorMotion.ballState, target, 1024);
				ActorMotion.applyAction(target, 0, 0, 10);
				GameState.players[i].resetFlagsFull();
				GameState.changeState(2, -1, -1, -1);
			} else if (player[30] > ActionTable.scaledOffsetY(player[63])) {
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
	public static final boolean handleReceiverWait(int[] player, int i) {
		boolean result = false;
		int threshold = 5;
		if (player[29] != 0 && player[29] != 26) {
			// actionFlags holds 4 ints per action, and entry 0 is the action id used here.
			int index = player[29] * 4;
			int action = actionFlags[index + 0];
			if (action > 0 && ActionTable.scaledOffsetY(action) > 0) {
				threshold = ActionTable.scaledBase(action) - ActionTable.scaledOffsetY(action);
			}
		}

		if (player[29] == 188) {
			threshold = 15;
		}
		int steps = 0;
		if (Trajectories.isAirborne() && animSteps[0] == Trajectories.currentX(0) && animSteps[1] == Trajectories.currentY(0) && animSteps[2] == Trajectories.currentZ(0)) {
			steps = Trajectories.remainingSteps(0);
		} else {
			int estimate;
			if (ballState[4] != 0) {
				// The steps are estimated from the remaining y distance divided by the y velocity.
				// A negative result is clamped to 0, and zero velocity is treated as 100 steps.
				estimate = (animSteps[1] - ballState[1]) / ballState[4];
			} else {
				estimate = 100;
			}
			steps = FixedMath.max(estimate, 0);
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
				if (GameState.difficulty == 4 && player[29] != 39) {
					bonus -= 4;
				}
			}
			if (steps + bonus <= threshold) {
				ActorMotion.applyAction(player, 0, 0, player[29]);
			}
		}
		return result;
	}

	public static final boolean handleBallCarry(int[] player, int i) {
		boolean result = true;
		ActorMotion.setCollisionEnabled(false);
		player[6] = (player[6] |= 0x40);
		player[22] = player[59];
		if (GameState.matchState == 2 && ActorMotion.getBallHolder() == player) {
			if (player[62] < 1) {
				ActorMotion.setDribbling(player, true);
			} else {
				ActorMotion.setDribbling(player, false);
			}
			// The speed gives 2048 units per second, split across frames. For example, at 30 fps
			// it is 68 units per frame after truncation.
			int speed = (int)(2048.0 / (double)Clock.frameRate);
			// The ball is pushed opposite to player[22], which was copied from player[59] above.
			ActorMotion.ballState[3] = FixedMath.dirX(player[22] + 128 & 0xFF) * speed >> 16;
			ActorMotion.ballState[4] = FixedMath.dirY(player[22] + 128 & 0xFF) * speed >> 16;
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
}
