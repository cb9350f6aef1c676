package unnamed;

/**
 * Per-frame state handlers for actors stored as int arrays. Each handler takes the actor and its
 * team index (0 or 1) and returns a boolean. Most handlers count actor[30] down and hand off to
 * the action in actor[29] once it reaches zero.
 */
public class ActorMotion {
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
            // A pendingFacing of -1 means no queued facing, so the tap and formation update are
            // skipped.
            if(pendingFacing != -1) {
               MatchController.players[team].tapPending = false;
               actor[23] = 100;
               actor[22] = actor[21] = pendingFacing;
               setFormationTarget(pendingFacing);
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
      if(actor[30] == ActionTable.contactFrame(actor[63])) {
         // The reach point is 256 units in front of the actor, checked with reach 576.
         if(canReachPoint(actor, actor[0] + (Trig.sin(actor[22]) * 256 >> 16), actor[1] + (Trig.cos(actor[22]) * 256 >> 16), 576)) {
            setBallOwner(actor);
            kickType = 4;
            // choice packs two fields: the bits above the low two, and the low two bits (0..3).
            // Both go to computeDestination.
            int choice = chooseAction(actor, team, 4);
            advanceUnit(actor, computeDestination(actor, team, choice >> 2, choice & 3));
            // Bit 64 of actor[6] is set only after a successful strike.
            actor[6] |= 64;
         }
      } else if(actor[30] < ActionTable.contactFrame(actor[63]) - 4) {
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
      if(actor[30] == ActionTable.contactFrame(actor[63])) {
         // Compared with the long kick, the reach point is farther out (384) and the reach radius
         // smaller (256).
         if(canReachPoint(actor, actor[0] + (Trig.sin(actor[22]) * 384 >> 16), actor[1] + (Trig.cos(actor[22]) * 384 >> 16), 256)) {
            setBallOwner(actor);
            kickType = 4;
            int choice = chooseAction(actor, team, 4);
            advanceUnit(actor, computeDestination(actor, team, choice >> 2, choice & 3));
            actor[6] |= 64;
         }
      } else if(actor[30] < ActionTable.contactFrame(actor[63]) - 4) {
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
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         cornerKickTaken = true;
         // After contact the timer restarts at one second of frames, so the follow-through lasts
         // that long.
         actor[30] = GameController.frameRate;
         kickType = 4;
         int choice = chooseAction(actor, team, 4);
         advanceUnit(actor, computeDestination(actor, team, choice >> 2, choice & 3));
         actor[6] |= 64;
      }

      // cornerKickTaken is a shared static that this method never clears, so the damping continues
      // every frame until it is reset.
      if(cornerKickTaken) {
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
      if(actor[30] == ActionTable.contactFrame(actor[63])) {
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
            kickType = 5;
            int choice = chooseAction(actor, team, 5);
            advanceUnit(actor, computeDestination(actor, team, choice >> 2, choice & 3));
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
      if(actor[30] == ActionTable.contactFrame(actor[63])) {
         // The ball must lie within 576 of the actor's own position.
         if(canReachPoint(actor, actor[0], actor[1], 576)) {
            setBallOwner(actor);
            actor[30] = GameController.frameRate;
            kickType = 4;
            int choice = chooseAction(actor, team, 4);
            advanceUnit(actor, computeDestination(actor, team, choice >> 2, choice & 3));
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
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         launchProjectile(actor, team, 2);
      }

      if(actor[30] <= 0) {
         applyAction(actor, 0, 0, actor[29]);
      }

      return result;
   }

   public static final boolean updateChipPass(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         actor[30] = GameController.frameRate;
         actor[6] |= 64;
         setBallOwner(actor);
         launchProjectile(actor, team, 3);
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
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         int[] receiver = getTargetCar(actor);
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
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         setBallOwner(actor);
         int[] receiver = getTargetCar(actor);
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
      if(actor[30] == ActionTable.contactFrame(actor[63])) {
         // The header freezes the actor's movement on the contact frame, whether or not the ball
         // is reachable.
         actor[3] = 0;
         actor[4] = 0;
         if(canReceiveBall(actor)) {
            setBallOwner(actor);
            int[] receiver = getTargetCar(actor);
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

      // setPieceKicked guards the kick so it fires at most once, even if actor[30] passes the
      // contact frame again after being reset.
      if(!setPieceKicked && actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         setPieceKicked = true;
         actor[30] = MatchController.passWaitTicks;
         if(actor[29] == 77) {
            // Action 77 shortens the wait by the delay frames for entry 21, matching the delay
            // used in updateFreeKickShot.
            actor[30] = MatchController.passWaitTicks - ActionTable.delayFrames(21);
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
      applyStance(actor, actor[58]);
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

      // The freeKickTaken latch is set before the reach test, so a miss still uses up the kick.
      if(!freeKickTaken && actor[30] == ActionTable.contactFrame(actor[63])) {
         freeKickTaken = true;
         if(canReceiveBall(actor)) {
            actor[30] = GameController.frameRate * 3 / 4;
            if(actor[29] == 77) {
               actor[30] -= ActionTable.delayFrames(21);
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

      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         if(MatchController.players[team].chipPending || MatchController.players[team].markedForShot || MatchController.players[team].receiverSet) {
            ballTarget = actor;
         }

         handleBallAction(actor, actorLinks[team], team);
         updateFace(ballState);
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
      if(actor[30] == ActionTable.contactFrame(actor[63]) && canReceiveBall(actor)) {
         // Specific flag bits are cleared and bit 4 is set before the trajectory starts.
         ballState[6] &= ~8480;
         ballState[6] |= 4;
         int targetX = 12311;
         // The shot aims at a fixed x, with y chosen by which end the team defends.
         int targetY = getTeamSide(team) == 0?28926:3089;
         int distance = Trig.distanceTo(ballState, targetX, targetY);
         setBallOwner(actor);
         // The frame count is distance divided by the speed for that distance's tier.
         int frames = distance / selectSpeedTier(distance, 0);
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
            updateFace(ballState);
            resetState(actor);
            setCollisionEnabled(false);
            MatchController.players[0].setTarget((int[])null);
            MatchController.players[1].setTarget((int[])null);
            // actor[29] is set to 29 (follow up with a dribble) only outside modes 3 and 4, and
            // outside mode 1 at difficulty 4.
            if(MatchController.gameMode != 3 && MatchController.gameMode != 4 && (MatchController.gameMode != 1 || MatchController.difficulty != 4)) {
               actor[29] = 29;
            }
         }

         // Dribbling starts once this actor holds the ball and the countdown has reached the
         // contact frame.
         if(getBallHolder() == actor && actor[30] <= ActionTable.contactFrame(actor[63])) {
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
         if(Trig.nextRandomPositive() % 100 > 80 && (MatchController.shotType == 3 || MatchController.shotType == 4) && getTeamFlag(MatchController.playerBallB[12]) == 2 && currentPlayer[28] != 81 && actorLinks[MatchController.ballHolderSlot][19] == 0 && Assets.teamControl[MatchController.playerBallB[12]] != 3 && (Assets.competitionMode != 3 || currentPlayer[11] != Assets.selectedPlayer)) {
            action = 81;
            // Incrementing this counter blocks another action 81 for the same holder slot, because
            // the check above requires it to be 0.
            ++actorLinks[MatchController.ballHolderSlot][19];
            if(Assets.competitionMode == 3) {
               int position = currentPlayer[55];
               int outgoing = Assets.squadSlots[0][currentPlayer[11]];
               int incoming = 0;
               int side = currentPlayer[12];
               int category = FormationLayout.categorize(position);
               int found = 0;
               int tolerance = 0;

               // search slots 11-17, loosening the match on every pass
               while(found == 0) {
                  for(int slot = 11; slot < 18; ++slot) {
                     if(Assets.fitsRole(category, playerStates[side][slot][50], tolerance)) {
                        incoming = slot;
                        found = 1;
                        break;
                     }
                  }

                  ++tolerance;
               }

               // If the chosen slot equals the outgoing index, outgoing is redirected through
               // squadSlots a second time.
               if(outgoing == incoming) {
                  outgoing = Assets.squadSlots[0][outgoing];
               }

               Assets.substitute(outgoing, incoming, MatchController.humanSide() == side?0:1);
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
         handleBallAction(actor, actorLinks[team], team);
         setFormationTarget(actor[14]);
         launchProjectile(actor, team, 0);
      }

      // speedFactor is in 1/256ths, so 256 leaves the velocity unchanged.
      actor[3] = actor[3] * MatchController.speedFactor >> 8;
      actor[4] = actor[4] * MatchController.speedFactor >> 8;
      return result;
   }

   public static boolean updateWaitState(int[] actor, int team) {
      boolean result = true;
      --actor[30];
      if(actor[28] == 90 || actor[30] < ActionTable.contactFrame(actor[63])) {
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

    public static int[] playerStates[][];
    public static int ballState[];
    public static int ballTarget[];

    public static boolean setPieceKicked;
    public static boolean freeKickTaken = false;
    public static boolean cornerKickTaken = false;

    public static int[] currentPlayer;

    public static int pendingFacing;

    public static int[] ballTrack = null;
    public static int kickType;

    public static final int FRAMES_NORMAL[] = {30, 29, 30, 29};

    public static short actorLinks[][];

    public static byte rawBytes[];

}
