/*
 * Turns each frame's touch input into key bits for a team's player. update reads keys and pointer
 * from GameController and picks a category from the match state. It sets a mode from the first HUD
 * marker a new press lands on, or from a drag. It then hands the resulting bits, with last frame's
 * bits, to the PlayerSwitcher superclass before calling its update. mode, subState and category
 * are static, so the get...Action and getMode...Status methods report them to the HUD without an
 * instance. modeTicks counts updates since the last setMode and tells taps from holds.
 */
package unnamed;

public class PowerMeterMode extends PlayerSwitcher {

   public static int mode;
   public static int subState;
   public static int score;
   public static int category;
   public static int originX;
   public static int originY;
   private static int lastX;
   private static int lastY;
   public static int lastFlags;
   private static int modeTicks;


   public PowerMeterMode(int teamIndex) {
      super(teamIndex);
   }

   public void update() {
      int keys = GameController.gameKeys;
      int touchX = GameController.pointerX;
      int touchY = GameController.pointerY;
      ++modeTicks;
      // subState is set only by the mode cases below, so it reads 0 on any frame no case touches
      // it.
      subState = 0;
      int flags;
      if(HudRenderer.crowdVisible) {
         if(MatchController.matchState == 16 || MatchController.matchState == 7) {
            category = 5;
         } else {
            category = 4;
         }
      } else if(MatchController.humanSide() == MatchController.servingSide) {
         if(MatchController.matchState != 2) {
            // Score is cleared only here; otherwise it carries over from the last drag until the
            // check near the end.
            score = 0;
            if(this.targetSet == MatchController.activeBall) {
               if((MatchController.matchState != 8 || MatchController.subState != 13) && (MatchController.matchState != 9 || MatchController.setPieceType != 0)) {
                  // With matchState 8 and a subState other than 13, category keeps last frame's
                  // value.
                  if(MatchController.matchState != 8) {
                     if(MatchController.gameMode == 5) {
                        category = 5;
                     } else {
                        category = 2;
                     }
                  }
               } else {
                  category = 3;
               }

               // Categories 2, 3 and 6 take a fresh origin from the HUD; other categories keep the
               // last one.
               setOrigin();
            } else {
               category = 0;
            }
         } else if(MatchController.gameMode == 5) {
            category = 5;
         } else {
            category = 0;
         }
      } else if(MatchController.matchState == 8 && MatchController.subState == 13) {
         category = 6;
         setOrigin();
      } else {
         category = 1;
      }

      int dx = touchX - originX;
      int dy = touchY - originY;
      int newFlags;
      if(GameController.pointerDown) {
         flags = keys;
         // A mode is chosen only when none is held, and it stays for the rest of the press until
         // release resets it to 0.
         if(mode == 0) {
            modeTicks = 0;
            // The hit tests run in this order, so a point over two markers takes the earlier one.
            if(HudRenderer.isTouchingMarkerA(touchX, touchY)) {
               setMode(2);
            } else if(HudRenderer.isTouchingMarkerB(touchX, touchY)) {
               setMode(3);
            } else if(HudRenderer.isTouchingMarkerC(touchX, touchY)) {
               setMode(4);
            } else if(HudRenderer.isTouchingMarkerD(touchX, touchY)) {
               setMode(5);
            } else if(HudRenderer.isTouchingCenterMarker(touchX, touchY)) {
               setMode(7);
            } else if(HudRenderer.isTouchingRightMarker(touchX, touchY)) {
               setMode(8);
            } else if(HudRenderer.isTouchingLeftHalf(touchX, touchY)) {
               setMode(9);
            } else if(category == 2 || category == 3 || category == 6) {
               // 3364 is 58 squared: the drag mode starts only within 58 units of the origin, the
               // radius case 1 also uses.
               if(dx * dx + dy * dy < 3364) {
                  setMode(6);
               }
            } else if(lastX != -1 && MatchController.gameMode != 3) {
               setMode(1);
               HudRenderer.clampBallPosition(lastX, lastY);
               // The drag is measured from the card just placed, not from where the last one was.
               dx = touchX - originX;
               dy = touchY - originY;
            }
         }

         int distance;
         int angle;
         switch(mode) {
         case 1:
            // Beyond 58 units the anchor is re-placed 58 units from the touch, at the drag angle
            // plus half of a 256-step turn, with the sin and cos results shifted down 16 bits; the
            // distance is then capped at 58.
            int length = Trig.isqrt(dx * dx + dy * dy);
            distance = length;
            if(length > 58) {
               angle = Trig.atanLookup(dx, dy);
               HudRenderer.clampBallPosition(touchX + (58 * Trig.sin(angle + 128) >> 16), touchY + (58 * Trig.cos(angle + 128) >> 16));
               distance = 58;
            }

            // Under 48 units the score is distance * 256 / 48, so 24 gives 128; from 48 on it is
            // 360 and bit 256 is added. The check at the end zeroes scores below 47, so drags
            // under 9 units (8 gives 42) score 0.
            if(distance < 48) {
               score = distance * 256 / 48;
               if(MatchController.gameMode == 2) {
                  Assets.achievementFlags[0] = true;
               }
            } else {
               score = 360;
               flags = keys | 256;
            }

            newFlags = flags;
            if(this.targetSet != null) {
               // Steering passes dy and dx in the opposite order to the anchor call, and uses turn
               // mode 0 for the first three frames of the mode, then 2.
               angle = Trig.atanLookup(dy, dx);
               byte turnMode;
               if(modeTicks < 3) {
                  turnMode = 0;
               } else {
                  turnMode = 2;
               }

               steerPlayer(angle, turnMode);
               newFlags = flags;
            }
            break;
         case 2:
            if(HudRenderer.isTouchingMarkerA(touchX, touchY)) {
               subState = 1;
               // In category 1 the action runs at most once per press and only within its first
               // three frames, since modeTicks set to 4 blocks repeats until setMode resets it; in
               // other categories holding adds bit 16.
               if(getPrimaryAction() == 1) {
                  newFlags = keys;
                  if(modeTicks > 3) {
                     break;
                  }

                  modeTicks = 4;
                  applyZoneAction(8, 0);
               } else {
                  newFlags = keys | 16;
               }
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 3:
            if(HudRenderer.isTouchingMarkerB(touchX, touchY)) {
               subState = 1;
               // Where action 3 applies, a hold past three frames sends bit 16 and a shorter press
               // is handled on release. Otherwise bit 128 is held, plus 16 in categories 3 and 6.
               if(getSecondaryAction() == 3) {
                  flags = keys;
                  if(modeTicks > 3) {
                     newFlags = keys | 16;
                     break;
                  }

                  newFlags = flags;
                  break;
               }

               newFlags = keys | 128;
               flags = newFlags;
               if(category == 3) {
                  flags = newFlags | 16;
               }

               newFlags = flags;
               if(category == 6) {
                  newFlags = flags | 16;
               }
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 4:
            if(HudRenderer.isTouchingMarkerC(touchX, touchY)) {
               subState = 1;
               // Category 4 maps this marker to bit 64, the others to bit 32.
               if(category == 4) {
                  newFlags = keys | 64;
               } else {
                  newFlags = keys | 32;
               }
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 5:
            if(HudRenderer.isTouchingMarkerD(touchX, touchY)) {
               subState = 1;
               newFlags = keys | 64;
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 6:
            // Quadrant of the drag direction, rotated by an eighth of a turn
            angle = Trig.atanLookup(dx, -dy) + 32 & 255;
            // Quarters 0..63, 64..127 and 128..191, and the rest, give subState 4, 2, 8 and 1,
            // which is also ORed into the flags.
            if(angle < 64) {
               subState = 4;
               newFlags = keys;
            } else if(angle < 128) {
               subState = 2;
               newFlags = keys;
            } else if(angle < 192) {
               subState = 8;
               newFlags = keys;
            } else {
               subState = 1;
               newFlags = keys;
            }

            newFlags |= subState;
            break;
         case 7:
            if(HudRenderer.isTouchingCenterMarker(touchX, touchY)) {
               subState = 1;
               newFlags = keys | 16;
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 8:
            if(HudRenderer.isTouchingRightMarker(touchX, touchY)) {
               subState = 1;
               // This flag stays set after the finger slides off; only a release over the same
               // area in category 4 clears it.
               HudRenderer.showShadows = true;
               newFlags = keys;
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         case 9:
            if(HudRenderer.isTouchingLeftHalf(touchX, touchY)) {
               subState = 1;
               HudRenderer.showMarkers = true;
               newFlags = keys;
            } else {
               subState = 0;
               newFlags = keys;
            }
            break;
         default:
            newFlags = keys;
         }
      } else if(category == 1 && mode == 3 && modeTicks <= 3) {
         applyZoneAction(9, 0);
         newFlags = keys;
      } else {
         newFlags = keys;
         if(category == 4) {
            if(HudRenderer.isTouchingRightMarker(touchX, touchY)) {
               HudRenderer.showShadows = false;
               newFlags = keys;
            } else {
               newFlags = keys;
               if(HudRenderer.isTouchingLeftHalf(touchX, touchY)) {
                  HudRenderer.showMarkers = false;
                  newFlags = keys;
               }
            }
         }
      }

      // The stored touch lets the next frame start a drag; -1 marks no touch, and release returns
      // the mode to 0.
      if(GameController.pointerDown) {
         lastX = touchX;
         lastY = touchY;
      } else {
         lastX = -1;
         setMode(0);
      }

      if(score < 47) {
         score = 0;
      }

      // Last frame's bits go in beside this frame's so the superclass sees both, then this frame's
      // are kept for the next.
      super.setHeldKeys(newFlags);
      super.setPreviousKeys(lastFlags);
      lastFlags = newFlags;
      super.update();
   }

   /**
    * Restarts modeTicks, so tap and hold timing always counts from entering the mode.
    */
   private static final void setMode(int newMode) {
      modeTicks = 0;
      PowerMeterMode.mode = newMode;
   }

   /**
    * -1 in matchState 1 with subState 8 or 9; otherwise 0 for categories 0 and 2, 1 for category 1
    * and -1 for the rest.
    */
   public static int getPrimaryAction() {
      int action;
      if(MatchController.matchState == 1 && (MatchController.subState == 8 || MatchController.subState == 9)) {
         action = -1;
      } else if(category != 0 && category != 2) {
         if(category == 1) {
            action = 1;
         } else {
            action = -1;
         }
      } else {
         action = 0;
      }

      return action;
   }

   /**
    * Every getMode...Status follows this pattern: subState while that mode is held (1 on its
    * marker, 0 slid off), 2 while another mode is held, 0 when none is.
    */
   public static int getMode2Status() {
      int status;
      if(mode == 2) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   /**
    * 10 only in matchState 8, subState 13 with the other side serving; otherwise 2 for categories
    * 0, 3 and 6 and 3 for category 1, unless a listed state gives -1.
    */
   public static int getSecondaryAction() {
      int action;
      if(MatchController.matchState == 1 && (MatchController.subState == 8 || MatchController.subState == 9 || MatchController.subState == 1 || MatchController.subState == 2 || MatchController.subState == 3 || MatchController.subState == 4 || MatchController.subState == 54 || MatchController.subState == 55 || MatchController.subState == 11)) {
         action = -1;
      } else if(MatchController.matchState == 8 && MatchController.subState == 13 && MatchController.servingSide != MatchController.humanSide()) {
         action = 10;
      } else if(MatchController.matchState == 8 && MatchController.subState == 15) {
         action = -1;
      } else if(category != 0 && category != 3 && category != 6) {
         if(category == 1) {
            action = 3;
         } else {
            action = -1;
         }
      } else {
         action = 2;
      }

      return action;
   }

   public static int getMode3Status() {
      int status;
      if(mode == 3) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   public static int getTertiaryAction() {
      int action;
      // -1 in game mode 5 once getTimeLimit() * 1000 minus rallyTime, floored at 0, is under 200;
      // then 4 for categories 2 and 3 in the listed states, 5 in the other listed states, -1
      // otherwise.
      if(MatchController.gameMode == 5 && Trig.max(MatchController.getTimeLimit() * 1000 - MatchController.rallyTime, 0) < 200) {
         action = -1;
      } else if((category == 2 || category == 3) && ((MatchController.matchState == 9 && (MatchController.subState == 26 || MatchController.subState == 27)) || (MatchController.matchState == 6 && MatchController.subState == 17))) {
         action = 4;
      } else if((MatchController.matchState != 1 || MatchController.subState != 11 && MatchController.subState != 1 && MatchController.subState != 55 && MatchController.subState != 54) && (MatchController.matchState != 9 || MatchController.subState != 28) && (MatchController.matchState != 6 || MatchController.subState != 18) && (MatchController.matchState != 8 || MatchController.subState != 14)) {
         action = -1;
      } else {
         action = 5;
      }

      return action;
   }

   public static int getMode4Status() {
      int status;
      if(mode == 4) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   public static int getQuaternaryAction() {
      int action;
      // Action 6 is offered except in matchStates 13, 7 and 16.
      if(MatchController.matchState != 13 && MatchController.matchState != 7 && MatchController.matchState != 16) {
         action = 6;
      } else {
         action = -1;
      }

      return action;
   }

   public static int getMode5Status() {
      int status;
      if(mode == 5) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   public static int getActionCode7() {
      byte action;
      // This and the two codes below are offered only in category 4.
      if(category == 4) {
         action = 7;
      } else {
         action = -1;
      }

      return action;
   }

   public static int getMode7Status() {
      int status;
      if(mode == 7) {
         status = subState;
      } else if(!HudRenderer.markerShown) {
         status = 1;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   public static int getActionCode8() {
      byte action;
      if(category == 4) {
         action = 8;
      } else {
         action = -1;
      }

      return action;
   }

   public static int getMode8Status() {
      int status;
      if(mode == 8) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   public static int getActionCode9() {
      byte action;
      if(category == 4) {
         action = 9;
      } else {
         action = -1;
      }

      return action;
   }

   public static int getMode9Status() {
      int status;
      if(mode == 9) {
         status = subState;
      } else if(mode != 0) {
         status = 2;
      } else {
         status = 0;
      }

      return status;
   }

   private static void setOrigin() {
      // The origin is the horizontal screen centre at the height from getMarkerLimitY.
      originX = HudRenderer.screenWidth / 2;
      originY = HudRenderer.getMarkerLimitY();
   }
}
