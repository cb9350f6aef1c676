/*
 * Turns one team's held button bits into per-frame player control. setState picks a direction bit
 * layout, setHeldKeys stores this frame's bits, and update, run once per frame, compares them with
 * the previous frame's bits for eleven zones: eight direction zones that map to angles and three
 * button zones. For each zone it sorts the edges into single press, double press, hold and
 * release, and passes them as actions 0 to 3 to applyZoneAction. That method acts on
 * MatchController, ActorMotion, the kick tracker and HUD flags according to match state, and sends
 * direction input through steerPlayer. setActive chooses which outfield player the team controls,
 * and isReady reports whether that player may be changed now; setState must run before update,
 * since it allocates zoneHistory.
 */
package unnamed;

public class PlayerSwitcher extends AbstractPlayerAi {
  private static boolean unusedFlag = false; // never read
  /**
   * Shared by every instance and set in setState from GameController.frameRate; it is the value
   * switchCooldown is re-armed to.
   */
  protected static int switchDelay;

  private int[] zoneMasks = new int[11]; // direction bitmasks per button zone
  private int[][] zoneHistory; // per-zone: [firstSetFrame, secondSetFrame, holdCounter, slotIndex]
  public int switchCooldown; // frames left of the switch delay, re-armed by steering input
  /**
   * Public; this class only resets it to 0, when a direction zone is released (action 3).
   */
  public int holdTime;

  /**
   * Fills the masks from one of three layouts, where state 1 is state 0 rotated by two zones and
   * state 2 by four (the state 1 mask of zone i equals the state 0 mask of zone i + 2). A given
   * bit pattern therefore lands two or four zones further on, which toAngle turns into 64 or 128
   * angle units. Button zones 8 to 10 keep 16, 128 and 256 in every layout. Any other state leaves
   * the masks as they were but still resets the history, the delay and tackleFinished.
   */
  public void setState(int state) {
    switch (state) {
      case 0:
        // Each odd zone is the OR of its even neighbours: zone 1 = 10 = 8 | 2 (zones 2 and 0) and
        // zone 7 = 6 = 4 | 2 (zones 6 and 0). isZoneHeld also tests those neighbour masks.
        zoneMasks[0] = 2;
        zoneMasks[1] = 10;
        zoneMasks[2] = 8;
        zoneMasks[3] = 9;
        zoneMasks[4] = 1;
        zoneMasks[5] = 5;
        zoneMasks[6] = 4;
        zoneMasks[7] = 6;
        zoneMasks[8] = 16;
        zoneMasks[9] = 128;
        zoneMasks[10] = 256;
        break;
      case 1:
        zoneMasks[0] = 8;
        zoneMasks[1] = 9;
        zoneMasks[2] = 1;
        zoneMasks[3] = 5;
        zoneMasks[4] = 4;
        zoneMasks[5] = 6;
        zoneMasks[6] = 2;
        zoneMasks[7] = 10;
        zoneMasks[8] = 16;
        zoneMasks[9] = 128;
        zoneMasks[10] = 256;
        break;
      case 2:
        zoneMasks[0] = 4;
        zoneMasks[1] = 6;
        zoneMasks[2] = 2;
        zoneMasks[3] = 10;
        zoneMasks[4] = 8;
        zoneMasks[5] = 9;
        zoneMasks[6] = 1;
        zoneMasks[7] = 5;
        zoneMasks[8] = 16;
        zoneMasks[9] = 128;
        zoneMasks[10] = 256;
        break;
    }
    // Allocated afresh, so all press times, hold counters and slot indices start at 0; update
    // indexes this array, so calling it before setState throws NullPointerException.
    zoneHistory = new int[11][4];
    for (int i = 0; i < 11; i++) {
      clearZone(i);
    }
    // Integer division, so a frameRate of 25 gives a delay of 8 frames and 30 gives 10.
    switchDelay = GameController.frameRate / 3;
    tackleFinished = false;
  }

  /**
   * teamIndex goes to the base class; the zone masks stay all zero until setState runs.
   */
  public PlayerSwitcher(int teamIndex) {
    super(teamIndex);
  }

  /**
   * The bits are stored before update runs. update copies them into previousKeys at the end of the
   * zone path, and clears them when it consumes a 0x20 press or a pause press.
   */
  public void setHeldKeys(int keys) {
    heldKeys = keys;
  }

  /**
   * Runs once per frame. Bit 0x40 or 0x200 newly pressed (set in heldKeys but not in
   * previousKeys) takes the pause/exit path at the bottom instead of zone handling.
   */
  public void update() {
    // Press times are stored as this frame number; a stored 0 counts as an empty slot in the tests
    // below.
    int currentFrame = MatchController.frameCounter;
    if ((heldKeys & 0x40) != 0) {
      int i = 5;
    }
    // The normal path runs when neither 0x40 nor 0x200 is held, or when either was already held
    // last frame, so a pause bit held down reaches the zone loop again from the second frame on.
    if ((heldKeys & 0x40) == 0 && (heldKeys & 0x200) == 0 || (previousKeys & 0x40) != 0
        || (previousKeys & 0x200) != 0) {
      // Bit 0x20 acts only on its rising edge; heldKeys is cleared and the bit latched into
      // previousKeys so the same press is not handled on the next frame.
      if ((heldKeys & 0x20) != 0 && (previousKeys & 0x20) == 0) {
        heldKeys = 0;
        previousKeys |= 0x20;
        // The same press may both request a skip in match state 1 and, for the serving side, drive
        // the set-piece states below; both checks run on it.
        if (MatchController.matchState == 1 && (MatchController.subState == 11 || MatchController.subState == 2 || MatchController.subState == 1
            || MatchController.subState == 55 || MatchController.subState == 54)) {
          skipRequested = true;
        }
        // Applies only to the serving team in match states 9, 6 or 8. Substates 28, 18 and 14 each
        // go back to their aim substate (9 to 26 or 27 by aimMode, 6 to 17, 8 to 13), but only
        // while no tracked kick is running.
        if ((MatchController.matchState == 9 || MatchController.matchState == 6 || MatchController.matchState == 8) && MatchController.servingSide == team) {
          if (MatchController.subState == 28) {
            if (!tracker.isActive()) {
              MatchController.prepareSetPiece();
              MatchController.changeState(9, MatchController.aimMode == 1 ? 26 : 27, -1, -1);
            }
          } else if (MatchController.subState == 18) {
            if (!tracker.isActive()) {
              MatchController.prepareSetPiece();
              MatchController.changeState(6, 17, -1, -1);
            }
          } else if (MatchController.subState == 14) {
            if (!tracker.isActive()) {
              MatchController.prepareSetPiece();
              MatchController.changeState(8, 13, -1, -1);
            }
          } else if (MatchController.subState != 19 && MatchController.subState != 29 && MatchController.subState != 30 && MatchController.subState != 15
              && MatchController.matchState != 8 && MatchController.gameMode != 3
              && (MatchController.gameMode != 1 || MatchController.difficulty != 4)
              && (MatchController.gameMode != 5 || !MatchController.inputBlocked && MatchController.inputReady)) {
            // In game type 5, input is dropped once less than 100 ms of the time limit is left; returning
            // here leaves previousKeys unchanged, so the press is seen again next frame.
            if (MatchController.gameMode == 5 && (MatchController.getTimeLimit() * 1000) - MatchController.rallyTime < 100) {
              return;
            }
            // The menu cursor row is reset before the request, as on the pause path below.
            Assets.cursorPos[1] = 0;
            menuRequested = true;
          }
        }
        // Returning skips the zone loop, so this frame's direction and button bits are dropped and
        // previousKeys keeps the latched 0x20 instead of being overwritten.
        return;
      }
      // Counts down on every frame that takes the zone path and has no lower bound here; steering
      // actions in applyZoneAction re-arm it to switchDelay.
      switchCooldown--;
      // the direction held this frame (-1 none) keeps a dribble going (ActorMotion.updateDribble)
      inputDirection = -1;
      for (int zone = 0; zone < 11; zone++) {
        int zoneMask = zoneMasks[zone];
        // Both the current and the previous held state use this frame's masks, so the rising and
        // falling edges come only from comparing the two key words.
        boolean isSet = isZoneHeld(zone, heldKeys);
        boolean wasSet = isZoneHeld(zone, previousKeys);
        // The double-press window is 5 frames for every zone.
        int threshold = (zone == 8 || zone == 9 || zone == 10) ? 5 : 5;
        int firstFrame = zoneHistory[zone][0];
        int secondFrame = zoneHistory[zone][1];
        if (isSet) {
          if (zone < 8) {
            // If more than one direction zone counts as held, the one reached last in the loop
            // sets inputDirection.
            inputDirection = toAngle(zone);
          }
          if (!wasSet) {
            // Rising edge: the press time goes into slot 0 or 1 as chosen by slot 3, which XOR 1
            // flips each time. From a cleared zone the first press fills slot 0 and the second
            // fills slot 1, so both slots are non-zero only after two presses.
            zoneHistory[zone][zoneHistory[zone][3]] = currentFrame;
            zoneHistory[zone][2] = 0;
            zoneHistory[zone][3] = zoneHistory[zone][3] ^ 1;
            int setA = zoneHistory[zone][0];
            int setB = zoneHistory[zone][1];
            // Double press: two press times less than 5 apart, such as frames 100 and 103, give
            // action 1 and then 3, and the zone is cleared so the single-press timeout below finds
            // slot 0 empty.
            if (setA != 0 && setB != 0 && Trig.abs(setA - setB) < threshold) {
              applyZoneAction(zone, 1);
              applyZoneAction(zone, 3);
              clearZone(zone);
            }
          } else {
            // Hold: slot 2 counts the frames held after the press frame. Reaching 3 for directions
            // or 5 for buttons gives action 2 and clears the press times, so the hold is not also
            // reported as a single press.
            int holdLimit = zone < 8 ? 3 : 5;
            zoneHistory[zone][2]++;
            if (zoneHistory[zone][2] == holdLimit) {
              applyZoneAction(zone, 2);
              clearZone(zone);
              // Directions and zone 10 restart the counter, so holding repeats action 2 every 3 or
              // 5 frames. Zones 8 and 9 keep counting past 5, because clearZone leaves slot 2
              // alone, so they fire action 2 once per press.
              if (zone != 8 && zone != 9) {
                zoneHistory[zone][2] = 0;
              }
            }
          }
        } else if (wasSet) {
          // Falling edge gives action 3. The press times are kept, so a quick second press or the
          // timeout below still sees them.
          applyZoneAction(zone, 3);
          int setA = zoneHistory[zone][0];
          int setB = zoneHistory[zone][1];
        }
        // Read again because the branches above may have cleared the zone.
        firstFrame = zoneHistory[zone][0];
        secondFrame = zoneHistory[zone][1];
        // Single press: once 3 frames (directions) or 5 frames (buttons) have passed since the
        // first recorded press, and no double press or hold has cleared it, actions 0 and 3 fire.
        // If frameCounter rises by one per update, a direction tapped at 100 and released at 101
        // gives action 3 at 101 and actions 0 and 3 at 103. If it is still held, the hold branch
        // already fired at 103 in this same pass and cleared slot 0.
        int moveThreshold = zone < 8 ? 3 : threshold;
        if (firstFrame != 0 && Trig.abs(currentFrame - firstFrame) >= moveThreshold) {
          applyZoneAction(zone, 0);
          applyZoneAction(zone, 3);
          clearZone(zone);
        }
      }

      // While button zone 8 or 9 is held, the serving team's controlled player gets the current
      // frame in slot 34.
      if (isZoneHeld(8, heldKeys) || isZoneHeld(9, heldKeys)) {
        if (team == MatchController.servingSide && targetSet != null) {
          targetSet[34] = MatchController.frameCounter;
        }
      }

      // Must run after the zone loop, since isZoneHeld(…, previousKeys) above needs the previous
      // frame's bits.
      previousKeys = heldKeys;
      // updateMeter is called on every frame a tracker is active, as well as straight after each
      // tracker.start in this class.
      if (tracker.isActive()) {
        updateMeter();
      }

      // In state 2, a tackleFinished left by a defending zone 8 hold waits for the player indexed
      // by ballState[10] (low bit team, higher bits index). Within a distance of 2560 (squared
      // 6553600) a tracker starts once and the flag is cleared.
      if (MatchController.matchState == 2) {
        if (tackleFinished && targetSet != null && MatchController.servingSide != team) {
          int[] playerState = ActorMotion.playerStates[ActorMotion.ballState[10] & 1][ActorMotion.ballState[10] >> 1];
          if (Trig.distanceSquared(targetSet, playerState) < 6553600) {
            tackleFinished = false;
            tracker.start(targetSet, 5, MatchController.scaledPower(0, playerState[42]), 0, targetSet[46]);
            updateMeter();
          }
        }
        // A controlled player whose state slot reads 71 is replaced by
        // MatchController.defaultPlayer.
        if (targetSet != null && targetSet[28] == 71) {
          targetSet = MatchController.defaultPlayer;
        }
      } else {
        // Outside state 2 a pending tackle is dropped.
        tackleFinished = false;
      }
      return;
    }
    // Reached only when 0x40 or 0x200 is newly pressed; setting bit 64 in previousKeys latches it so
    // the pause does not repeat every frame.
    if (MatchController.matchState == 13 && GameController.state != 7) {
      Assets.cursorPos[1] = 0;
      exitRequested = true;
      heldKeys = 0;
      previousKeys |= 64;
    } else if (MatchController.matchState == 19) {
      ballHeld = true;
    } else if ((MatchController.matchState != 13 && MatchController.matchState != 7) && MatchController.matchState != 16) {
      if (MatchController.gameMode != 5 || (!MatchController.inputBlocked && (MatchController.inputReady
          || (!HudRenderer.isReady() && (MatchController.matchState != 1 || MatchController.subState != 5))))) {
        if (MatchController.gameMode == 5 && (MatchController.getTimeLimit() * 1000) - MatchController.rallyTime < 100) {
          return;
        }
        Assets.cursorPos[1] = 0;
        pauseRequested = true;
        // resumeScreen keeps the screen that was shown when the pause was requested.
        Assets.resumeScreen = Assets.currentScreen;
        heldKeys = 0;
        previousKeys |= 64;
      }
    }
  }

  /**
   * Empties both press times and the slot index but not the hold counter in slot 2. update relies
   * on this so that zones 8 and 9 do not fire action 2 again during one hold.
   */
  private void clearZone(int zone) {
    zoneHistory[zone][0] = 0;
    zoneHistory[zone][1] = 0;
    zoneHistory[zone][3] = 0;
  }

  /**
   * A zone counts as held when all its mask bits are set, with overrides from neighbouring zones.
   * Zones 0 and 4 are rejected while any bit of zone 2 or 6 is set, zones 2 and 6 while any bit of
   * zone 0 or 4 is set, and a diagonal (1, 3, 5, 7) is accepted when its two neighbours each have
   * a bit set. Button zones need only their own mask. In state 0 with bits 2 | 8, zone 0 is
   * rejected by bit 8, zone 2 by bit 2, and zone 1 is held.
   */
  private boolean isZoneHeld(int zone, int state) {
    int zoneMask = zoneMasks[zone];
    boolean result = (state & zoneMask) == zoneMask;
    switch (zone) {
      case 0:
      case 4:
        if ((state & (zoneMasks[6] | zoneMasks[2])) != 0) {
          result = false;
        }
        break;
      case 1:
        if ((state & zoneMasks[2]) != 0 && (state & zoneMasks[0]) != 0) {
          result = true;
        }
        break;
      case 2:
      case 6:
        if ((state & (zoneMasks[4] | zoneMasks[0])) != 0) {
          result = false;
        }
        break;
      case 3:
        if ((state & zoneMasks[2]) != 0 && (state & zoneMasks[4]) != 0) {
          result = true;
        }
        break;
      case 5:
        if ((state & zoneMasks[6]) != 0 && (state & zoneMasks[4]) != 0) {
          result = true;
        }
        break;
      case 7:
        if ((state & zoneMasks[6]) != 0 && (state & zoneMasks[0]) != 0) {
          result = true;
        }
        break;
    }
    return result;
  }

  /**
   * Actions come from update: 0 is a single press after its window, 1 a double press, 2 a hold, 3
   * a release or the end of a press. Each zone and action pair reads matchState, subState and
   * servingSide, then changes match state, starts or finishes the tracker, sets base-class flags,
   * or steers. In game mode 2 every event is also forwarded to Assets at the end.
   */
  protected void applyZoneAction(int zone, int action) {
    boolean bothTeams = MatchController.controlsBothTeams();
    switch (zone) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        // Any steering action but release re-arms the switch cooldown in state 2, although actions
        // 0 and 1 do so only when slot 23 of the controlled player is non-zero.
        if (targetSet != null && action != 3 && MatchController.matchState == 2
            && (targetSet[23] != 0 || action == 2)) {
          switchCooldown = switchDelay;
        }
        switch (action) {
          case 0:
            // The aim moves in substate 26 of state 9, 17 of state 6 and 45 of state 5, for the
            // serving side only.
            if (((MatchController.matchState == 9 && MatchController.subState == 26) || (MatchController.matchState == 6 && MatchController.subState == 17)
                || (MatchController.matchState == 5 && MatchController.subState == 45))
                && MatchController.servingSide == team) {
              MatchController.moveAim(zone);
            } else if (((MatchController.matchState == 9 && MatchController.subState == 27) && MatchController.servingSide == team)
                || (MatchController.matchState == 8 && MatchController.subState == 13)) {
              // move the aim cursor, clamped to the goal mouth
              int[] cursor = MatchController.servingSide == team ? MatchController.shooterAim : MatchController.keeperAim;
              // The X step is halved and its sign flips with cursor[1] against 16007. X is then
              // clamped to 12311 plus or minus half the goal width and the height to 0..624, so a
              // goalWidth of 2000 keeps X within 11311..13311.
              if (cursor[1] < 16007) {
                cursor[0] -= MatchController.aimStepX[zone] >> 1;
              } else {
                cursor[0] += MatchController.aimStepX[zone] >> 1;
              }
              cursor[2] += MatchController.aimStepY[zone] >> 1;
              cursor[0] = Trig.max(cursor[0], 12311 - MatchController.goalWidth / 2);
              cursor[0] = Trig.min(cursor[0], 12311 + MatchController.goalWidth / 2);
              cursor[2] = Trig.max(cursor[2], 0);
              cursor[2] = Trig.min(cursor[2], 624);
            }
            // Steers only with a controlled player and no pending tackle.
            if (targetSet != null && !tackleFinished) {
              if (!tracker.isActive() || tracker.type != 0) {
                // Tracker type 0 blocks steering while a tracked kick is charging.
                steerPlayer(toAngle(zone), action);
              }
            }
            switch (zone) {
              case 0:
                HudRenderer.fogVisible = true;
                break;
              case 4:
                HudRenderer.showRain = true;
                break;
            }
            break;
          // A double press moves and nudges the aim like action 0 but never steers the player.
          case 1:
            if (((MatchController.matchState == 9 && MatchController.subState == 26) || (MatchController.matchState == 6 && MatchController.subState == 17)
                || (MatchController.matchState == 5 && MatchController.subState == 45))
                && MatchController.servingSide == team) {
              MatchController.moveAim(zone);
            }
            if (targetSet != null) {
              int teamBallAngle = MatchController.servingSide == team ? ActorMotion.ballState[11] : targetSet[22];
              if (Trig.abs(Trig.signedAngleDelta(teamBallAngle, Trig.scaleUp(zone))) <= 32) {
              }
            }
            if ((MatchController.matchState == 9 && MatchController.subState == 27 && MatchController.servingSide == team)
                || (MatchController.matchState == 8 && MatchController.subState == 13)) {
              int[] cursor = MatchController.servingSide == team ? MatchController.shooterAim : MatchController.keeperAim;
              if (cursor[1] < 16007) {
                cursor[0] -= MatchController.aimStepX[zone] >> 1;
              } else {
                cursor[0] += MatchController.aimStepX[zone] >> 1;
              }
              cursor[2] += MatchController.aimStepY[zone] >> 1;
              cursor[0] = Trig.max(cursor[0], 12311 - MatchController.goalWidth / 2);
              cursor[0] = Trig.min(cursor[0], 12311 + MatchController.goalWidth / 2);
              cursor[2] = Trig.max(cursor[2], 0);
              cursor[2] = Trig.min(cursor[2], 624);
            }
            switch (zone) {
              case 0:
                HudRenderer.fogVisible = true;
                break;
              case 4:
                HudRenderer.showRain = true;
                break;
            }
            break;
          // A hold steers unless resetFlag is set. In the goal-mouth aim states it replaces the
          // single nudge with a continuous aimSpeedX and aimSpeedY that release sets back to zero.
          case 2:
            if (targetSet != null && !resetFlag && !tackleFinished) {
              if (!tracker.isActive() || tracker.type != 0) {
                steerPlayer(toAngle(zone), action);
              }
            }
            if ((MatchController.matchState == 9 && MatchController.subState == 27 && MatchController.servingSide == team)
                || (MatchController.matchState == 8 && MatchController.subState == 13)) {
              int[] cursor = MatchController.servingSide == team ? MatchController.shooterAim : MatchController.keeperAim;
              if (cursor[1] < 16007) {
                MatchController.aimSpeedX = -MatchController.aimStepX[zone];
              } else {
                MatchController.aimSpeedX = MatchController.aimStepX[zone];
              }
              MatchController.aimSpeedY = MatchController.aimStepY[zone];
            }
            if (((MatchController.matchState == 9 && MatchController.subState == 26) || (MatchController.matchState == 6 && MatchController.subState == 17)
                || (MatchController.matchState == 5 && MatchController.subState == 45))
                && MatchController.servingSide == team) {
              MatchController.moveAim(zone);
            }
            switch (zone) {
              case 0:
                HudRenderer.showShadows = true;
                break;
              case 4:
                HudRenderer.showMarkers = true;
                break;
            }
            break;
          case 3:
            switch (zone) {
              case 0:
                HudRenderer.showShadows = false;
                break;
              case 4:
                HudRenderer.showMarkers = false;
                break;
            }
            // Release stops any continuous aim movement started by a hold and clears resetFlag and
            // holdTime.
            MatchController.aimSpeedX = 0;
            MatchController.aimSpeedY = 0;
            resetFlag = false;
            holdTime = 0;
            break;
        }
        break;
      case 8:
        switch (action) {
          case 0:
            // In the listed states with hudMode 2, a single press sets ballHeld and resets
            // idleTimer, except in substate 2 while menuDepth is below 2.
            if (HudRenderer.hudMode == 2 && (MatchController.matchState == 12 || MatchController.matchState == 3 || MatchController.matchState == 9
                || MatchController.matchState == 17 || MatchController.matchState == 6 || MatchController.matchState == 19
                || (MatchController.matchState == 8 && MatchController.subState == 12)
                || (MatchController.matchState == 1 && (MatchController.subState == 11 || MatchController.subState == 1 || MatchController.subState == 2
                    || MatchController.subState == 3 || MatchController.subState == 4 || MatchController.subState == 8 || MatchController.subState == 9
                    || MatchController.subState == 55 || MatchController.subState == 54))
                || MatchController.matchState == 18)) {
              if (MatchController.subState != 2 || MatchController.menuDepth >= 2) {
                MatchController.idleTimer = 0;
              }
              ballHeld = true;
            }
            // Controlled-player states 153, 192, 163, 164 and 165 take precedence and only set
            // receiverSet.
            if (targetSet != null && (targetSet[28] == 153 || targetSet[28] == 192
                || targetSet[28] == 163 || targetSet[28] == 164 || targetSet[28] == 165)) {
              receiverSet = true;
            } else if ((MatchController.controlsBothTeams() && MatchController.matchState == 2) || MatchController.servingSide != team
                || (MatchController.matchState == 2 && targetSet == null)) {
              if (MatchController.matchState == 8 && MatchController.subState == 13 && MatchController.servingSide != team) {
                MatchController.saveStarted = true;
                MatchController.players[MatchController.defendingSide()].chipPending = true;
                ActorMotion.counterK = 3;
                MatchController.kickStarted = true;
              } else {
                switchRequested = true;
              }
            } else if (MatchController.gameMode == 2 && Assets.credit == 2) {
              // nothing to do in this variant
            } else {
              // Serving side in state 2: with ball bit 0x10 clear a pass of kind 0 is set up, and
              // ball bit 4 first stores the nearest teammate toward the ball in slot 32. setTarget
              // then gets 3 if receiverSet and 2 if only passDone is left set after onPassInit.
              if (MatchController.matchState == 2) {
                if (targetSet != null && (ActorMotion.ballState[6] & 0x10) == 0) {
                  if ((ActorMotion.ballState[6] & 4) != 0) {
                    targetSet[32] = ActorMotion.findNearestTeammateTowardBall(targetSet, team);
                    headerDone = true;
                  }
                  onPassInit(0, targetSet);
                  if (receiverSet || passDone) {
                    ActorMotion.setTarget(targetSet, receiverSet ? 3 : 2);
                  }
                }
              } else if (MatchController.matchState == 5 && MatchController.subState == 45) {
                // The active ball gets the nearest player of this team as its primary target if it
                // has none.
                if (ActorMotion.getPrimaryTarget(MatchController.activeBall) == null) {
                  int[] nearPlayer = MatchController.findNearestPlayer(MatchController.activeBall, team, 0);
                  ActorMotion.setPrimaryTarget(MatchController.activeBall, nearPlayer);
                }
                receiverSet = true;
              } else if ((MatchController.matchState == 17 && MatchController.subState == 40) || MatchController.matchState == 14) {
                // Slot 33 of the active ball is set to -1 before FormationLayout relinks.
                if (MatchController.activeBall != null && MatchController.activeBall[28] == 12 && MatchController.activeBall[32] != -1) {
                  MatchController.activeBall[33] = -1;
                  FormationLayout.clampAndRelink();
                  receiverSet = true;
                }
              } else if (MatchController.matchState == 9 || MatchController.matchState == 6) {
                // From the aim substates (26, 27 once the HUD is ready, 17) the press moves on to
                // 28 or 18. From 28 or 18 it sets receiverSet, but only with a valid current
                // target.
                if (MatchController.subState == 26 || (MatchController.subState == 27 && HudRenderer.isReady()) || MatchController.subState == 17) {
                  if (MatchController.subState == 26 || MatchController.subState == 27) {
                    MatchController.changeState(9, 28, -1, -1);
                  } else {
                    MatchController.changeState(6, 18, -1, -1);
                  }
                } else if ((MatchController.subState == 28 || MatchController.subState == 18) && MatchController.isTargetValid(MatchController.currentTarget())) {
                  receiverSet = true;
                }
              } else if (MatchController.matchState == 8 && MatchController.activeBall != null && MatchController.activeBall[28] == 12
                  && MatchController.subState == 13) {
                MatchController.changeState(8, 14, 2, -1);
              }
            }
            break;
          case 1:
            // Since && binds tighter than ||, hudMode 2 is needed only for states 12, 3, 9, 17 and
            // 19. The state 1 substates, state 18, state 6 substate 16 and state 8 substate 12
            // match in any hudMode.
            if (HudRenderer.hudMode == 2 && (MatchController.matchState == 12 || MatchController.matchState == 3 || MatchController.matchState == 9
                || MatchController.matchState == 17 || MatchController.matchState == 19)
                || (MatchController.matchState == 1 && (MatchController.subState == 11 || MatchController.subState == 1 || MatchController.subState == 2
                    || MatchController.subState == 3 || MatchController.subState == 4 || MatchController.subState == 8 || MatchController.subState == 9
                    || MatchController.subState == 55 || MatchController.subState == 54))
                || MatchController.matchState == 18 || (MatchController.matchState == 6 && MatchController.subState == 16)
                || (MatchController.matchState == 8 && MatchController.subState == 12)) {
              if (MatchController.subState != 2 || MatchController.menuDepth >= 2) {
                MatchController.idleTimer = 0;
              }
              ballHeld = true;
            }
            if (targetSet != null) {
              if (targetSet[28] == 153 || targetSet[28] == 192 || targetSet[28] == 163
                  || targetSet[28] == 164 || targetSet[28] == 165) {
                receiverSet = true;
              } else if (MatchController.servingSide == team) {
                if (MatchController.matchState == 2 && (ActorMotion.ballState[6] & 0x10) == 0) {
                  onPassInit(1, targetSet);
                  if (runWithBall || passDone) {
                    ActorMotion.setTarget(targetSet, runWithBall ? 3 : 2);
                  }
                }
              } else {
                switchRequested = true;
              }
            }
            break;
          case 2:
            // Same state test as the double press above, with the same precedence.
            if (HudRenderer.hudMode == 2 && (MatchController.matchState == 12 || MatchController.matchState == 3 || MatchController.matchState == 9
                || MatchController.matchState == 17 || MatchController.matchState == 19)
                || (MatchController.matchState == 1 && (MatchController.subState == 11 || MatchController.subState == 1 || MatchController.subState == 2
                    || MatchController.subState == 3 || MatchController.subState == 4 || MatchController.subState == 8 || MatchController.subState == 9
                    || MatchController.subState == 55 || MatchController.subState == 54))
                || MatchController.matchState == 18 || (MatchController.matchState == 6 && MatchController.subState == 16)
                || (MatchController.matchState == 8 && MatchController.subState == 12)) {
              if (MatchController.subState != 2 || MatchController.menuDepth >= 2) {
                MatchController.idleTimer = 0;
              }
              ballHeld = true;
            }
            if (targetSet != null && (targetSet[28] == 153 || targetSet[28] == 192
                || targetSet[28] == 163 || targetSet[28] == 164 || targetSet[28] == 165)) {
              receiverSet = true;
            } else if (MatchController.servingSide == team) {
              // A missing activeBall is let through here and caught by the null test inside.
              if (MatchController.matchState == 8 && (MatchController.activeBall == null || MatchController.activeBall[28] == 12)) {
                if (MatchController.activeBall != null && MatchController.subState == 13) {
                  MatchController.changeState(8, 14, 2, -1);
                }
              } else if (MatchController.matchState == 5) {
              } else if ((MatchController.matchState == 17 && MatchController.subState == 40) || MatchController.matchState == 14) {
                // Unlike the single press, the hold needs slot 33 of the active ball already set
                // (not -1), then relinks and sets receiverSet and scoreChanged.
                if (MatchController.activeBall != null && MatchController.activeBall[28] == 12 && MatchController.activeBall[33] != -1) {
                  FormationLayout.clampAndRelink();
                  receiverSet = true;
                  scoreChanged = true;
                }
              } else if ((MatchController.matchState == 6 && MatchController.subState == 18) || (MatchController.matchState == 9 && MatchController.subState == 28)) {
                // In aim mode 1 with no valid target, the hold starts a kick of kind 2 on the
                // active ball, sets slidingTackle and starts the tracker; the release below
                // finishes it.
                if (MatchController.aimMode == 1 && !MatchController.isTargetValid(MatchController.currentTarget()) && MatchController.activeBall != null) {
                  passSecondTouch = false;
                  onPassInit(2, MatchController.activeBall);
                  slidingTackle = true;
                  tracker.start(MatchController.activeBall, 3, 9999999, 2, 0);
                  updateMeter();
                }
              } else if (MatchController.matchState == 6 || MatchController.matchState == 9) {
                // From the aim substates, state 9 goes to 28 with waitingKick set and the
                // attacking side's chipPending cleared; substate 17 goes to 6 substate 18.
                if (MatchController.subState == 26 || (MatchController.subState == 27 && HudRenderer.isReady()) || MatchController.subState == 17) {
                  if (MatchController.subState == 26 || MatchController.subState == 27) {
                    waitingKick = true;
                    MatchController.changeState(9, 28, -1, -1);
                    MatchController.players[MatchController.attackingSide()].chipPending = false;
                  } else {
                    MatchController.changeState(6, 18, -1, -1);
                  }
                }
              } else if (targetSet != null && (ActorMotion.ballState[6] & 0x10) == 0) {
                passSecondTouch = false;
                onPassInit(2, targetSet);
                if (pendingPenalty || (!passSecondTouch && targetSet[32] == 0)) {
                  MatchController.kickPlayer = MatchController.defaultPlayer;
                } else {
                  tracker.start(targetSet, 3, 9999999, 2, 0);
                  updateMeter();
                }
              }
            }
            // Defending in state 2, a hold calls setActive with ignoreFilter true, so the current
            // player may be chosen again. Slot 23 below 256 adds flag bits to the player, and
            // tackleFinished arms the distance check in update.
            if (MatchController.servingSide != team && MatchController.matchState == 2) {
              setActive(true);
              if (targetSet != null) {
                if (targetSet[23] < 256) {
                  targetSet[6] |= 0x8000;
                  targetSet[17] |= 0x200;
                }
                tackleFinished = true;
              }
            }
            break;
          case 3:
            // On release a charging kick (type 2) is completed; while defending the release ends
            // a tackle as action 59 or 91, depending on the range in slot 36.
            if (tracker.isActive()) {
              if (targetSet != null) {
                if (tracker.type != 0) {
                  if (tracker.type == 2) {
                    tracker.finish();
                    if ((MatchController.matchState == 6 && MatchController.subState == 18) || (MatchController.matchState == 9 && MatchController.subState == 28)) {
                      onPassInit(3, MatchController.activeBall);
                    } else {
                      onPassInit(3, targetSet);
                    }
                    if (receiverSet || passDone) {
                      ActorMotion.setTarget(targetSet, receiverSet ? 3 : 2);
                    }
                    crossPending = true;
                  }
                } else if (MatchController.servingSide != team) {
                  tracker.finish();
                  if (targetSet[36] <= 2) {
                    stateForced = true;
                    ActorMotion.applyAction(targetSet, 0, 0, 59);
                    targetSet[6] |= 0x20;
                  } else {
                    stateForced = true;
                    ActorMotion.applyAction(targetSet, 0, 0, 91);
                  }
                }
              } else {
                // A tracker running without a controlled player is cancelled rather than finished.
                tracker.cancel();
              }
            }
            // Any release ends a pending tackle.
            if (tackleFinished) {
              tackleFinished = false;
            }
            break;
        }
        break;
      case 9:
        switch (action) {
          case 0:
            // A single press in state 8 substate 13 on the serving side, with the active ball in
            // state 12, moves to substate 14.
            if (MatchController.matchState == 8 && MatchController.activeBall != null && MatchController.activeBall[28] == 12
                && MatchController.servingSide == team) {
              if (MatchController.subState == 13) {
                MatchController.changeState(8, 14, 2, -1);
              }
            } else if (targetSet != null && MatchController.matchState != 13 && MatchController.matchState != 9) {
              if (MatchController.servingSide != team && !bothTeams) {
                if (MatchController.matchState == 2 && targetSet[28] != 91) {
                  stateForced = false;
                  ActorMotion.applyAction(targetSet, 0, 0, 91);
                }
              } else if ((ActorMotion.ballState[6] & 0x08) != 0) {
                chipPending = true;
                ActorMotion.counterK = 2;
              } else if (MatchController.gameMode != 2 || Assets.credit != 5) {
                if (!MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(team))) {
                  chipPending = true;
                  ActorMotion.counterK = 2;
                  ActorMotion.setTarget(targetSet, 0);
                } else {
                  markedForShot = true;
                  ActorMotion.setTarget(targetSet, 1);
                }
              }
            }
            break;
          case 1:
            // A double press follows the single-press split, but without bit 0x08 it queues a chip
            // only in state 2, with counterK 1 rather than 2.
            if (targetSet != null) {
              if (MatchController.servingSide == team || bothTeams) {
                if ((ActorMotion.ballState[6] & 0x08) != 0) {
                  if (!MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(team))) {
                    chipPending = true;
                  } else {
                    markedForShot = true;
                  }
                } else {
                  if (!MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(team))) {
                    if (MatchController.matchState == 2) {
                      chipPending = true;
                      ActorMotion.counterK = 1;
                      ActorMotion.setTarget(targetSet, 0);
                    }
                  } else {
                    markedForShot = true;
                  }
                }
              } else if (MatchController.matchState == 2 && targetSet != null && targetSet[28] != 91) {
                ActorMotion.applyAction(targetSet, 0, 0, 91);
              }
            }
            break;
          case 2:
            if (MatchController.servingSide == team || bothTeams) {
              // Modes 3 and mode 1 at difficulty 4 first hand control to defaultPlayer.
              if (MatchController.gameMode == 3 || (MatchController.gameMode == 1 && MatchController.difficulty == 4)) {
                targetSet = MatchController.defaultPlayer;
              }
              if (MatchController.matchState == 2) {
                if (targetSet != null) {
                  if (ActorMotion.isShielded()) {
                    chipPending = true;
                  } else {
                    // The scoring zone is tested for servingSide, or for the other side when
                    // getTeamFlag of servingSide is 0.
                    int shooterIdx = MatchController.servingSide;
                    if (ActorMotion.getTeamFlag(MatchController.servingSide) == 0) {
                      shooterIdx = MatchController.servingSide ^ 1;
                    }
                    // Outside that zone in game modes 1 and 2 the hold charges a tracker with a
                    // limit of 3000; otherwise it marks a shot at once.
                    if (!MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(shooterIdx)) && (MatchController.gameMode == 1 || MatchController.gameMode == 2)) {
                      ActorMotion.counterK = 0;
                      tracker.start(targetSet, 3, 3000, 1, targetSet[38]);
                      updateMeter();
                    } else {
                      markedForShot = true;
                      ActorMotion.setTarget(targetSet, 1);
                    }
                  }
                } else {
                  targetSet = MatchController.defaultPlayer;
                }
              } else if (MatchController.activeBall != null && MatchController.servingSide == team) {
                // In set pieces the hold charges on the active ball: in state 8 substate 14, or in
                // state 9 substate 28 with aim mode 0 once waitingKick has been cleared by a
                // release.
                if (MatchController.matchState == 8 && MatchController.activeBall[28] == 12) {
                  if (MatchController.subState == 14) {
                    MatchController.kickStarted = true;
                    ActorMotion.counterK = 3;
                    tracker.start(MatchController.activeBall, 3, 9999999, 1, 0);
                    updateMeter();
                  }
                } else if (MatchController.matchState == 9 && MatchController.subState == 28 && MatchController.activeBall[28] == 12 && !waitingKick
                    && MatchController.aimMode == 0) {
                  MatchController.kickStarted = false;
                  ActorMotion.counterK = 3;
                  tracker.start(MatchController.activeBall, 3, 3000, 1, 0);
                  updateMeter();
                }
              }
            }
            break;
          case 3:
            // Release ends the wait set when state 9 moved to substate 28, then finishes any
            // running tracker and, for the serving side or both teams, queues a chip with
            // setTarget 0.
            waitingKick = false;
            if (tracker.isActive()) {
              tracker.finish();
              if (MatchController.servingSide == team || bothTeams) {
                chipPending = true;
                ActorMotion.setTarget(targetSet, 0);
              }
            }
            break;
        }
        break;
      case 10:
        // Zone 10 reacts only to holds and releases: holding sets isRunning outside state 2, and
        // release clears it in any state.
        switch (action) {
          case 2:
            if (MatchController.matchState != 2) {
              isRunning = true;
            }
            break;
          case 3:
            isRunning = false;
            break;
        }
        break;
    }
    if (MatchController.gameMode == 2) {
      Assets.onButtonEvent(zone, action, this);
    }
  }

  public void setActive(boolean ignoreFilter) {
    // Each bucket starts at distance 1000, so a player only enters it closer than that, and -1
    // marks it empty.
    int[] inZone1 = new int[]{1000, -1}; // {distance, player index}
    int[] inZone2 = new int[]{1000, -1};
    int[] inZone3 = new int[]{1000, -1};
    int[] nearest = new int[]{1000, -1};
    int ballAngle;
    // While airborne the reference angle comes from ballState[3] and [4]; otherwise ballState[11]
    // is used.
    if (Trajectories.isAirborne()) {
      ballAngle = Trig.atanLookup(ActorMotion.ballState[3], ActorMotion.ballState[4]);
    } else {
      ballAngle = ActorMotion.ballState[11];
    }
    // Index 0 is never a candidate, which is why the choices below test the index for > 0.
    for (int i = 1; i < 11; i++) {
      int[] player = ActorMotion.playerStates[team][i];
      // Players in unusable states are skipped; with switchRequested set, the current player is
      // skipped too unless ignoreFilter is true, so a switch request always moves to someone else.
      if (player[30] > 0 && player[28] != 93 && player[28] != 0 && player[28] != 71
          && player[28] != 139 && player[28] != 69
          || player[28] == 38 || player[28] == 191 || player[28] == 190 || player[52] == 2
          || switchRequested && targetSet != null && i == targetSet[9] && !ignoreFilter) {
        Logger.log("Selection: Player Ignored; Player ID = " + i + ", State = " + player[28] + ", OOP Timer: " + player[30]);
        continue;
      }
      int distance;
      int angle;
      // Past 40 percent of a flight, distance and angle are measured from the flight's current
      // point, scaled down by 256. Otherwise slots 36 and 35 are used, with the angle turned by
      // 128 of the 256-unit circle.
      if (Trajectories.isAirborne() && ((Trajectories.progressPercent(0)) > 40)) {
        int dx = (Trajectories.currentX(0) - player[0]) >> 8;
        int dy = (Trajectories.currentY(0) - player[1]) >> 8;
        distance = Trig.isqrt(dx * dx + dy * dy);
        angle = Trig.atanLookup(dx, dy);
      } else {
        distance = player[36];
        angle = 255 & (player[35] + 128);
      }
      int angleDiff = Trig.angleDelta(angle, ballAngle);
      Logger.log("Selection: Player: " + i + " Dist = " + distance + ", Angle = " + angleDiff + ", Player Ball DIR = " + angle + ", balldir = " + ballAngle);
      // Each player enters only the first bucket it fits: zone 1 is within 25 and within 32 of the
      // ball angle, zone 2 within 12, zone 3 within 25. The nearest player is tracked separately.
      if (distance < inZone1[0] && distance < 25 && angleDiff < 32) {
        inZone1[0] = distance;
        inZone1[1] = i;
      } else if (distance < 12 && distance < inZone2[0]) {
        inZone2[0] = distance;
        inZone2[1] = i;
      } else if (distance < 25 && distance < inZone3[0]) {
        inZone3[0] = distance;
        inZone3[1] = i;
      }
      if (distance < nearest[0]) { // nearest regardless of zone
        nearest[0] = distance;
        nearest[1] = i;
      }
    }
    // Priority is a player closer than 5, then zone 1, 2, 3, then the nearest. A player at 8 and
    // 50 off the ball angle (zone 2) loses to one at 20 and 10 off (zone 1).
    if (nearest[1] > 0 && nearest[0] < 5) {
      targetSet = ActorMotion.playerStates[team][nearest[1]];
      Logger.log("Selection: Player Switched TO - " + targetSet[9] + ", PLAYER WITHIN 5m");
    } else if (inZone1[1] > 0) {
      targetSet = ActorMotion.playerStates[team][inZone1[1]];
      Logger.log("Selection: Player Switched TO - " + targetSet[9] + ", PLAYER ZONE 1");
    } else if (inZone2[1] > 0) {
      targetSet = ActorMotion.playerStates[team][inZone2[1]];
      Logger.log("Selection: Player Switched TO - " + targetSet[9] + ", PLAYER ZONE 2");
    } else if (inZone3[1] > 0) {
      targetSet = ActorMotion.playerStates[team][inZone3[1]];
      Logger.log("Selection: Player Switched TO - " + targetSet[9] + ", PLAYER ZONE 3");
    } else if (nearest[1] > 0) {
      targetSet = ActorMotion.playerStates[team][nearest[1]];
      Logger.log("Selection: Player Switched TO - " + targetSet[9] + ", NO PLAYER FOUND IN ZONE");
    }

    // If no candidate was found the previous player stays. The chosen or kept player gets action
    // 13 unless it is already in state 13, 139 or 10.
    if (targetSet != null && targetSet[28] != 13 && targetSet[28] != 139 && targetSet[28] != 10) {
      ActorMotion.applyAction(targetSet, 0, 0, 13);
    }
    switchRequested = false;
  }

  /**
   * False while a kick is tracked or the controlled player's state must not be interrupted;
   * without switchRequested, a player whose slot 30 is 0 or less also blocks switching.
   */
  public boolean isReady() {
    if (tracker.isActive()) {
      return false;
    }
    if (MatchController.gameMode == 2 && targetSet != null && targetSet[28] == 91) {
      return false;
    }
    // States 9, 138, 139, 32 and 140 always block a change; the log lines appear only when a
    // switch was requested.
    if ((targetSet != null) && (targetSet[28] == 9 || targetSet[28] == 138 || targetSet[28] == 139 || targetSet[28] == 32 || targetSet[28] == 140)) {
      if (switchRequested) {
        if (targetSet[28] == 138) {
          Logger.log("Selection: Human Controlled Player is in PSTATE_GRAPPLING_AND_HAS_BALL! NOT CHANGING MAN");
        } else if (targetSet[28] == 139) {
          Logger.log("Selection: Human Controlled Player is in PSTATE_GRAPPLING_DOESNT_HAVE_BALL! NOT CHANGING MAN");
        } else {
          Logger.log("Selection: Human Controlled Player is in PSTATE_DRIBBLE! NOT CHANGING MAN");
        }
      }
      return false;
    }
    if (ActorMotion.isShooting() && ActorMotion.getBallPlayerIndex() == 0) {
      return false;
    }
    if ((targetSet != null) && (targetSet[28] == 153 || targetSet[28] == 10 || targetSet[28] == 163 || targetSet[28] == 165 || targetSet[28] == 164 || targetSet[28] == 70 || targetSet[28] == 170 || targetSet[28] == 169 || targetSet[28] == 192 || targetSet[28] == 184)) {
      return false;
    }
    if ((targetSet != null) && (!switchRequested && (targetSet[30] <= 0 || targetSet[28] == 32 || targetSet[28] == 138 || targetSet[28] == 139))) {
      return false;
    }
    return true;
  }

  /**
   * Dereferences targetSet at once; both callers in this class check it first. angle is 0..255 as
   * from toAngle, and action 2 marks a hold. States 9, 138 and 10 steer the run, 13 writes slots
   * 17 and 21, and 139 sets passLocked or ballDribbling.
   */
  public void steerPlayer(int angle, int action) {
    int[] player = targetSet;
    if (player[28] == 9 || player[28] == 138 || player[28] == 10) {
      if (player[28] == 138) {
        int[] grappleTarget = ActorMotion.getMarkedOpponent(player);
        if (grappleTarget != null) {
          // For a grappling player the steering must stay out of the arc around the marked
          // opponent. Within 512 (squared 262144) the arc is centred a quarter turn (64) from the
          // player's facing, on the opponent's side.
          int relAngle = Trig.angleBetween(player, grappleTarget);
          if (Trig.distanceSquared(player, grappleTarget) < 262144) {
            relAngle = player[22] + (Trig.signedAngleDelta(player[22], relAngle) > 0 ? 1 : -1) * 64;
          }
          // The arc spans 49 units each side and wraps at 256, so a centre of 10 gives 217..59.
          int minA = (relAngle - 49) & 0xff;
          int maxA = (relAngle + 49) & 0xff;
          // keep the steering out of the arc facing the opponent
          if (Trig.inWrappedRange(angle, minA, maxA)) {
            int ballAngle = ActorMotion.ballState[11];
            // Steering that falls inside the arc is moved to whichever edge lies nearer the ball
            // direction.
            angle = Trig.angleDelta(minA, ballAngle) < Trig.angleDelta(maxA, ballAngle) ? minA : maxA;
          }
        }
      }
      // Steering counts as following the ball when it is within 96 of ballState[11].
      int followsBall = Trig.abs(Trig.signedAngleDelta(ActorMotion.ballState[11], angle)) < 96 ? 1 : 0;
      if (followsBall != 0) {
        tapPending = false;
      }
      if (action == 2) {
        // A hold away from the ball sets tapPending only if slot 63 is neither 48 nor 75 and slot
        // 56 is above 5.
        if (followsBall == 0 && player[63] != 48 && player[63] != 75 && player[56] > 5) {
          ActorMotion.counterI = -1;
          shootingActive = false;
          tapPending = true;
        }
      } else if (followsBall == 0) {
        tapPending = false;
        shootingActive = false;
        ActorMotion.counterI = -1;
        // With slot 23 non-zero, steering away from the ball sets shootingActive and keeps the
        // ball's own angle.
        if (player[23] != 0) {
          shootingActive = true;
          angle = ActorMotion.ballState[11];
        } else if (player[63] != 48 && player[63] != 75) {
          tapPending = true;
        }
      }
      // State 10 hands the angle to counterI. With slot 23 positive, the turn is limited to 19 per
      // call: from ballState[11] at 100 with a signed delta of +40, the target becomes 119.
      if (followsBall != 0 && player[28] == 10) {
        ActorMotion.counterI = angle;
      } else if (followsBall != 0 && player[23] > 0) {
        // limit the turn per step
        int angleDiff = Trig.signedAngleDelta(ActorMotion.ballState[11], angle);
        if (Trig.abs(angleDiff) > 19) {
          if (angleDiff > 0) {
            ActorMotion.setFormationTarget(ActorMotion.ballState[11] + 19);
          } else {
            ActorMotion.setFormationTarget(ActorMotion.ballState[11] - 19);
          }
        } else {
          ActorMotion.setFormationTarget(angle);
        }
      } else {
        ActorMotion.setFormationTarget(angle);
      }
    } else if (player[28] == 13) {
      int[] ballHolder = ActorMotion.getBallHolder();
      // Steering within 16 of slot 35 with slot 36 below 15 aims at a point beside a dribbling
      // ball holder that is nearer than this player, offset to the side given by the two facings,
      // or else along slot 35. Slot 17 then gets 0x108 or 0x104 depending on whether the ball is
      // airborne.
      if (Trig.abs(Trig.signedAngleDelta(player[35], angle)) < 16 && player[36] < 15) {
        if ((ActorMotion.ballState[6] & 0x20) != 0 && ballHolder[28] == 9 && ballHolder[36] < player[36]) {
          int relX, relY;
          if (Trig.signedAngleDelta(player[35], ballHolder[22]) > 0) {
            relX = ballHolder[0] + ((Trig.sin(ballHolder[22] + 0x10) * 2) >> 8) - player[0];
            relY = ballHolder[1] + ((Trig.cos(ballHolder[22] + 0x10) * 2) >> 8) - player[1];
          } else {
            relX = ballHolder[0] + ((Trig.sin(ballHolder[22] - 0x10) * 2) >> 8) - player[0];
            relY = ballHolder[1] + ((Trig.cos(ballHolder[22] - 0x10) * 2) >> 8) - player[1];
          }
          angle = Trig.atanLookup(relX, relY);
        } else {
          angle = player[35];
        }
        if (Trajectories.isAirborne()) {
          player[17] = 0x108;
        } else {
          player[17] = 0x104;
        }
      } else {
        // Any other steering writes 0x1100 to slot 17; slot 21 takes the final angle in both
        // cases.
        player[17] = 0x1100;
      }
      player[21] = angle;
    } else if (player[28] == 139) {
      // The opponent is the serving team's player indexed by slot 57.
      int[] grappleTarget = ActorMotion.playerStates[MatchController.servingSide][player[57]];
      int grappleAngle = Trig.angleBetween(player, grappleTarget);
      int grappleDistSq = Trig.distanceSquared(player, grappleTarget);
      // Within 512 and steering into the 98-step arc towards the opponent locks the pass.
      if (Trig.distanceSquared(player, grappleTarget) < 262144 && Trig.inWrappedRange(angle, (grappleAngle - 49) & 0xff, (grappleAngle + 49) & 0xff)) {
        passLocked = true;
      } else {
        // Closer than 188498 squared, the opponent's facing replaces the direction to them.
        // Steering more than 71 away from that sets ballDribbling.
        if (grappleDistSq < 188498) {
          grappleAngle = grappleTarget[22];
        }
        if (Trig.angleDelta(angle, grappleAngle) > 71) {
          ballDribbling = true;
        }
      }
    } else if (player[28] != 12 && player[28] == 10) {
      int angleDiff = Trig.signedAngleDelta(player[35], angle);
      if (Trig.abs(angleDiff) < 64) {
        player[22] = angle;
      } else {
        player[22] = player[35] + (angleDiff > 0 ? 64 : -64);
      }
      player[21] = player[22];
      ActorMotion.ballState[11] = angle;
    }
  }

  /**
   * Each zone is 32 units of the 256-unit circle, so zone 3 gives 96. Button zones would give 256
   * or more, and this class only calls it for zones below 8.
   */
  public int toAngle(int buttonZone) {
    return buttonZone << 5;
  }
}
