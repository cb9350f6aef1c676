/*
 * Computes and adjusts target positions for both sides' eleven players in
 * ActorMotion.playerStates, writing x and y into slots 25 and 26 from per-kind depth bounds and
 * the formation ring tables. layoutTargets maps a depth into each kind's bounds, spreads every
 * ring across the width and ends with applyConstraints, which clamps or pushes targets by match
 * state; rescaleTargets and resetPositions build on it. Other routines place a wall, set-piece
 * rows and interceptors through ActorMotion.applyAction. toLocalFrame hands its result back
 * through the static lateralOffset and forwardDistance fields. allocate must run before
 * initTables, setFormation or layoutTargets, since they write into or read the arrays it creates.
 */
package unnamed;

public class FormationLayout {
   /**
    * One row per unit kind, indexed 1..17 by the kind in player slot 55; columns 0 and 1 are the
    * depth range that layoutTargets interpolates across as the depth runs from 0 to 32015.
    * initTables never fills row 0.
    */
   public static int[][] bounds;
   public static int[] counts;
   public static int[][] sideLimits;
   // first entry is the number of rings, the rest are the player counts per ring
   public static int[][] ringSizes = new int[][]{
      {3, 4, 4, 2, 0}, {4, 4, 2, 2, 2}, {4, 4, 1, 3, 2}, {5, 4, 1, 2, 1, 2}, {3, 4, 5, 1, 0}, {4, 4, 2, 3, 1}, {5, 4, 1, 2, 2, 1}, {4, 4, 4, 1, 1}, {3, 4, 3, 3, 0}, {3, 5, 4, 1, 0}, {3, 5, 3, 2, 0}, {3, 3, 5, 2, 0}, {3, 3, 4, 3, 0}
   };
   public static final int[] holdTimes = new int[]{0, 0, 10, 0, 0, 0, 0, 10, 0, 0, 5, 5, 5, 2, 8, 8, 8};
   public static final int[] unitIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
   /**
    * Player kind for each of the 11 player indices, one row per formation in the same order as
    * ringSizes; setFormation copies a row into slot 55. Every row starts with kind 0, and each
    * ringSizes row's counts add up to 10, so the rings fill indices 1 to 10. Kinds 1–5, 6–14 and
    * 15–17 are the three groups that categorize, collectDefenders, collectMidfielders and isSiege
    * test.
    */
   public static final int[][] unitKinds = new int[][]{
         {0, 1, 2, 4, 5, 6, 7, 9, 10, 15, 17},
         {0, 1, 2, 4, 5, 7, 9, 11, 13, 15, 17},
         {0, 1, 2, 4, 5, 14, 6, 8, 10, 15, 17},
         {0, 1, 2, 4, 5, 14, 6, 10, 12, 15, 17},
         {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 16},
         {0, 1, 2, 4, 5, 7, 9, 11, 12, 13, 16},
         {0, 1, 2, 4, 5, 14, 7, 9, 11, 13, 16},
         {0, 1, 2, 4, 5, 6, 7, 9, 10, 12, 16},
         {0, 1, 2, 4, 5, 7, 8, 9, 15, 16, 17},
         {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 16},
         {0, 1, 2, 3, 4, 5, 7, 8, 9, 15, 15},
         {0, 2, 3, 4, 6, 7, 8, 9, 10, 15, 17},
         {0, 2, 3, 4, 6, 7, 9, 10, 15, 16, 17}
   };
   /**
    * Per side and kind, the depth that the first pass of layoutTargets interpolates from bounds
    * and that the second pass reads through slot 55.
    */
   private static int[][] positions;
   /**
    * Per side and kind, the width of the bounds range; layoutTargets refills it on every call.
    */
   public static int[][] spans = new int[2][18];
   /**
    * Buffer that collectDefenders fills with references to player arrays, so layoutTargets' writes
    * through it change the players' targets; entries past the returned count may still hold
    * references from an earlier call.
    */
   public static int[][] scratch = new int[11][];
   public static int[][] slotIndex = new int[][]{
      {-1, -1, -1, -1, -1}, {0, -1, -1, -1, -1}, {0, 1, -1, -1, -1}, {1, 0, 2, -1, -1}, {1, 2, 0, 3, -1}, {2, 1, 3, 0, 4}
   };
   /**
    * Output of toLocalFrame: the sideways offset from the direction line. Callers read it right
    * after the call, since the next call overwrites it.
    */
   public static int lateralOffset;
   /**
    * Output of toLocalFrame: the distance along the direction to the player's projection, negative
    * when the player is behind the origin.
    */
   public static int forwardDistance;

   /**
    * Makes the per-kind tables 18 rows long so kinds 1..17 index them directly.
    */
   public static void allocate() {
      bounds = new int[18][3];
      counts = new int[18];
      sideLimits = new int[18][3];
      positions = new int[2][18];
   }

   /**
    * After this, initTables and layoutTargets throw NullPointerException until allocate runs
    * again.
    */
   public static void destroy() {
      bounds = null;
      counts = null;
      sideLimits = null;
      positions = null;
   }

   /**
    * Runs two passes. The first turns a depth for each side into per-kind depths. The second
    * assigns rings and columns to players 1 to 10 and writes their targets. In state 2 defenders
    * are then tightened around the ball, and applyConstraints runs last. Needs the bounds filled
    * (through setFormation) and a formation in actorLinks[team][4].
    */
   public static void layoutTargets() {
      int ballX = 0;
      int ballY = 0;

      for(int team = 0; team < 2; ++team) {
         // These states use the fixed depth 16007, half of the 32015 range, instead of the ball;
         // ballX then keeps its earlier value, which the clamp below turns into 256.
         if (MatchController.matchState == 17 || MatchController.matchState == 10 || MatchController.matchState == 14 || MatchController.matchState == 1 && MatchController.subState == 6) {
            ballY = 16007;
         } else if (MatchController.matchState == 6) {
            // In state 6 the depth snaps to 4001 or 28014 by which half the ball is in; 28014 is
            // 32015 minus 4001, so the two mirror each other.
            if (ActorMotion.ballState[1] < 16007) {
               ballY = 4001;
            } else {
               ballY = 28014;
            }
         } else if (MatchController.matchState == 9) {
            ballY = 16007;
         } else {
            ballX = ActorMotion.ballState[0];
            ballY = ActorMotion.ballState[1];
         }

         // Keeps both coordinates 256 inside the ranges 0..24622 and 0..32015 that the rest of the
         // file clamps to.
         ballX = Trig.min(Trig.max(ballX, 256), 24366);
         int depth = Trig.min(Trig.max(ballY, 256), 31759);
         // Side 1 measures depth from the other end, so one bounds table serves both sides.
         if (ActorMotion.getTeamSide(team) == 1) {
            depth = 32015 - depth;
         }

         for(int kind = 1; kind < 18; ++kind) {
            spans[team][kind] = bounds[kind][1] - bounds[kind][0];
            // ratio is span/32015 as a fraction of 256, so depth maps linearly onto the kind's
            // range. Example: kind 1 (2048..16896) at depth 16007 has span 14848 and ratio 118;
            // 16007*118>>8 = 7378, giving position 9426.
            int ratio = (spans[team][kind] << 8) / 32015;
            positions[team][kind] = bounds[kind][0] + (depth * ratio >> 8);
         }
      }

      for(int team = 0; team < 2; ++team) {
         int playerIndex = 1;
         // Formation row chosen by setFormation; both ringSizes and slot 55 depend on it.
         short formation = ActorMotion.actorLinks[team][4];
         int side = ActorMotion.getTeamSide(team);
         int ringCount = ringSizes[formation][0];
         int linkFlags = ActorMotion.actorLinks[team][0];
         // Bit 2 of actorLinks[team][0]; when it is clear, the spread below is narrowed to three
         // quarters.
         int wideFlag = linkFlags & 4;
         boolean[] lanes = new boolean[]{true, true, true};
         if (ActorMotion.ballState[1] > positions[team][1]) {
            lanes[0] = false;
         } else {
            lanes[2] = false;
         }

         int nearDistSq = 52428800;
         if (team != MatchController.servingSide) {
            nearDistSq = 25690112;
         }

         // playerIndex runs on from 1 across all rings, so each ring's players take the indices
         // right after the previous ring's. Index 0 is never placed here.
         for(int ring = 1; ring < ringCount + 1; ++ring) {
            int ringSize = ringSizes[formation][ring];
            int fullSize = ringSize;
            int scanIndex = playerIndex;

            for(int remaining = ringSize - 1; remaining >= 0; --remaining) {
               int[] scanned = ActorMotion.playerStates[team][scanIndex];
               if (MatchController.matchState == 2) {
                  int scanDx = scanned[0] - scanned[25];
                  int scanDy = scanned[1] - scanned[26];
               }

               ++scanIndex;
            }

            // Columns are walked from the highest down, so within a ring the lowest player index
            // gets the rightmost cell before the side 1 mirror.
            for(int slot = ringSize - 1; slot >= 0; --slot) {
               int divisor = ringSize;
               int column = slot;
               int[] player = ActorMotion.playerStates[team][playerIndex];
               // Ring number, later read by updateTargets' eligibility test and by resetPositions.
               player[50] = ring;
               if (MatchController.matchState == 2) {
                  int moveDx = player[0] - player[25];
                  int moveDy = player[1] - player[26];
                  if (moveDx * moveDx + moveDy * moveDy < nearDistSq) {
                     divisor = fullSize;
                  }
               }

               // Centre of the cell in a row of divisor equal cells across 0..24622. Example for 4
               // players: cells are 6155 wide, so column 0 gives 3077 and column 3 gives 21542.
               player[25] = column * (24622 / divisor) + 24622 / (divisor << 1);
               // Rings of any size but two are spread by 290/256 about 12311, the middle of
               // 0..24622; pairs are drawn in to half their offset.
               int spreadScale = 290;
               if (divisor == 2) {
                  spreadScale = 128;
               }

               // scale the horizontal spread around the pitch centre
               player[25] -= 12311;
               // Example for column 0 of 4: 3077-12311 = -9234, times 290/256 is -10460, giving
               // 1851; with wideFlag clear, -10460*3>>2 = -7845, giving 4466. A pair's 6155
               // becomes 9233.
               player[25] *= spreadScale;
               player[25] /= 256;
               player[25] += 12311;
               if (wideFlag == 0) {
                  player[25] = (player[25] - 12311) * 3 >> 2;
                  player[25] += 12311;
               }

               // Depth for this player's kind from the first pass, still measured from the side's
               // own end until the mirror below.
               int targetY = positions[team][player[55]];
               // Outside game mode 2, in states 2, 9, 6 and 5, the target stays at least 1280
               // short of the opponent's entry in MatchController.sideLimits. Side 0 takes the
               // minimum; side 1 mirrors first and takes the maximum. In other states side 1 only
               // mirrors.
               if (MatchController.gameMode != 2 && (MatchController.matchState == 2 || MatchController.matchState == 9 || MatchController.matchState == 6 || MatchController.matchState == 5)) {
                  if (side == 1) {
                     targetY = Trig.max(32015 - targetY, MatchController.sideLimits[team ^ 1] + 1280);
                  } else {
                     targetY = Trig.min(targetY, MatchController.sideLimits[team ^ 1] - 1280);
                  }
               } else if (side == 1) {
                  targetY = 32015 - targetY;
               }

               // Clamps to 0..32015; side 1 then mirrors x too, so its layout is the point
               // reflection of side 0's.
               player[26] = Trig.min(Trig.max(targetY, 0), 32015);
               if (side != 0) {
                  player[25] = 24622 - player[25];
               }

               int ballDx = player[0] - ActorMotion.ballState[0];
               int ballDy = player[1] - ActorMotion.ballState[1];
               int ballDist = Trig.isqrt(ballDx * ballDx + ballDy * ballDy);
               int ballAngle = Trig.atanLookup(ballDx, ballDy);
               int targetDx = player[25] - ActorMotion.ballState[0];
               int targetDy = player[26] - ActorMotion.ballState[1];
               int targetAngle = Trig.atanLookup(targetDx, targetDy);
               int targetDist = Trig.isqrt(targetDx * targetDx + targetDy * targetDy);
               // player[36] << 8 is below 1280 for values under 5. The radius is at least 2560, so
               // the moved target stays that far from the ball; example ballDist 900 and
               // targetDist 4000 give 2560.
               if (team == MatchController.servingSide && MatchController.matchState == 2 && (player[36] << 8 < 1280 || targetDist < 1280)) {
                  // keep the target at a distance from the ball, turned slightly towards it
                  int radius = Trig.min(Trig.max(ballDist, 2560), Trig.max(targetDist, 2560));
                  // The code masks angles with 255, so 5 steps is about 7 degrees. Trig.sin and
                  // Trig.cos products are shifted right by 16, with x taking sin and y taking cos.
                  int angle = ballAngle - (Trig.signedAngleDelta(targetAngle, ballAngle) > 0 ? 5 : -5);
                  player[25] = ActorMotion.ballState[0] + (Trig.sin(angle) * radius >> 16);
                  player[26] = ActorMotion.ballState[1] + (Trig.cos(angle) * radius >> 16);
               }

               ++playerIndex;
            }
         }

         // scratch receives references to this side's kind 1–5 players, so the writes below change
         // their targets.
         int defenderCount = collectDefenders(team, scratch);
         if (MatchController.matchState == 2) {
            for(int index = 0; index < defenderCount; ++index) {
               if (ActorMotion.getTeamSide(team) == 0) {
                  // In normal play, defenders are held at least 1280 behind the ball on their
                  // own side. The bound never goes past 256 from the own end line.
                  int limitY = Trig.max(ActorMotion.ballState[1] - 1280, 256);
                  scratch[index][26] = Trig.min(limitY, scratch[index][26]);
               } else {
                  // Side 1 mirror: at least 1280 beyond the ball toward its own end, bounded by
                  // 31759.
                  int limitY = Trig.min(ActorMotion.ballState[1] + 1280, 31759);
                  scratch[index][26] = Trig.max(limitY, scratch[index][26]);
               }

               // Pulls each defender toward the ball's x by a share that falls as the gap widens.
               // The gap is clamped to at least 19941, turned into a fraction of 104561 out of 256
               // and subtracted from 256. Example gap 10000: 19941*256/104561 = 48, factor 208,
               // 10000*208>>8 = 8125, so the defender moves 1875 toward the ball.
               int offsetX = ballX - scratch[index][25];
               int shrink = Trig.min(Trig.max(Trig.abs(offsetX), 19941), 104561);
               shrink = (shrink << 8) / 104561;
               shrink = 256 - shrink;
               shrink = offsetX * shrink >> 8;
               scratch[index][25] = ballX - shrink;
            }
         }
      }

      // Runs after every target is set, so its circle pushes and half limits override the layout.
      applyConstraints();
   }

   /**
    * When MatchController.canShoot() is false, first picks one chaser on the non-serving side. It
    * then sends idle players of both sides on runs that depend on their kind and on the player
    * holding the ball.
    */
   public static void updateTargets() {
      int nearestIndex = -1;
      int nearestDistSq = 1 << 30;
      if (!MatchController.canShoot()) {
         // Only indices 1 to 10 are considered; index 0 is never a chaser.
         for(int index = 1; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[MatchController.servingSide ^ 1][index];
            int ring = player[50];
            int action = player[28];
            int ringLimit = Trig.min(ring, 3);
            // A player is eligible with an action from the listed set while not being that side's
            // MatchController.players targetSet array (a reference compare), or with action 139 in
            // any case. Players whose slot 50 is 0 are skipped either way.
            if (((action == 71 || action == 0 || action == 93 || action == 91 || action == 59 || action == 139) && player != MatchController.players[MatchController.servingSide ^ 1].targetSet || action == 139) && ringLimit != 0) {
               // Distance to where the ball will be after 8 ticks of the velocity in ballState
               // slots 3 and 4.
               int dx = ActorMotion.ballState[0] + ActorMotion.ballState[3] * 8 - player[0];
               int dy = ActorMotion.ballState[1] + ActorMotion.ballState[4] * 8 - player[1];
               // Action 139 counts as distance 0, so it wins unless a lower index also scores 0,
               // since ties keep the earlier index.
               if (player[28] == 139) {
                  dx = 0;
                  dy = 0;
               }

               // A player already on action 93 has its offset scaled by 245/256, so a rival must
               // be clearly nearer to take over. Example: dx 1000 becomes 957, about 8% off the
               // squared distance.
               if (player[28] == 93 || player[28] == 13) {
                  dx = dx * 245;
                  dy = dy * 245;
                  dx >>= 8;
                  dy >>= 8;
               }

               if (nearestIndex == -1 || dx * dx + dy * dy < nearestDistSq) {
                  nearestDistSq = dx * dx + dy * dy;
                  nearestIndex = index;
               }
            }
         }

         if (nearestIndex != -1) {
            // This pass covers all 11 players. The winner gets action 93 if it is not busy with a
            // listed action, ActorMotion.isShooting() holds, and its team flag is not 2 unless it
            // is in ring 1 or of kind 14. Every other player still on 93 goes back to action 0.
            for(int index = 0; index < 11; ++index) {
               int[] player = ActorMotion.playerStates[MatchController.servingSide ^ 1][index];
               if (index == nearestIndex) {
                  if (player[28] != 93 && player[28] != 139 && player[28] != 91 && player[28] != 59 && player[28] != 13 && ActorMotion.isShooting() && (ActorMotion.getTeamFlag(player[12]) != 2 || player[50] == 1 || player[55] == 14)) {
                     ActorMotion.applyAction(player, 0, 0, 93);
                  }
               } else if (player[28] == 93) {
                  ActorMotion.applyAction(player, 0, 0, 0);
               }
            }
         }
      }

      // Holder code: the low bit is the side and the rest the index; example 7 is side 1, index 3.
      int holderCode = ActorMotion.ballState[10];
      int[] holder = ActorMotion.playerStates[holderCode & 1][holderCode >> 1];

      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] other = ActorMotion.playerStates[team][index];
            // Only idle players (action 0 or 71) other than the holder get runs.
            if (holder != other && (other[28] == 0 || other[28] == 71)) {
               switch(other[55]) {
                  case 1:
                     // Runs toward x a quarter of the way in from the edge on its own flank: 24622
                     // minus a quarter of the holder's distance to that edge on the right, a
                     // quarter of the holder's x on the left. Example: holder x 8000 gives 20467
                     // or 2000. y is the holder's y plus cos(holder[14])*15>>8.
                     if (MatchController.servingSide == team && (holder[55] == 11 || holder[55] == 6)) {
                        int targetX;
                        if (other[25] > 12311) {
                           targetX = 24622 - (24622 - holder[0] >> 2);
                        } else {
                           targetX = holder[0] >> 2;
                        }

                        ActorMotion.applyAction(other, targetX, holder[1] + (Trig.cos(holder[14]) * 15 >> 8), 89);
                     }
                     break;
                  // Same run for holder kinds 13 or 10; it then falls through to the empty cases
                  // and breaks.
                  case 5:
                     if (MatchController.servingSide == team && (holder[55] == 13 || holder[55] == 10)) {
                        int targetX;
                        if (other[25] > 12311) {
                           targetX = 24622 - (24622 - holder[0] >> 2);
                        } else {
                           targetX = holder[0] >> 2;
                        }

                        ActorMotion.applyAction(other, targetX, holder[1] + (Trig.cos(holder[14]) * 15 >> 8), 89);
                     }
                  case 2:
                  case 3:
                  case 4:
                  case 6:
                  case 8:
                  case 10:
                  default:
                     break;
                  case 7:
                  case 9:
                  case 13:
                  case 17:
                     // Kinds 7, 9, 13 and 17 run only when MatchController.isSideAttacking holds
                     // for their side and the ball is in the other x half from their target. x
                     // goes a quarter of the way out from 12311 plus Trig.nextRandom() % 1280; y
                     // is 28926 or 3089 by slot 14 plus a random part % 512.
                     if (MatchController.isSideAttacking(ActorMotion.getTeamSide(team))
                        && (ActorMotion.ballState[0] < 12311 && other[25] > 12311 || ActorMotion.ballState[0] > 12311 && other[25] < 12311)) {
                        ActorMotion.applyAction(
                           other, 12311 + (other[25] - 12311 >> 2) + Trig.nextRandom() % 1280, (other[14] == 0 ? 28926 : 3089) + Trig.nextRandom() % 512, 69
                        );
                     }
                     break;
                  case 11:
                  case 15:
                     // Kinds 11 and 15 also need their side to be serving; their x is the midpoint
                     // of their target and 12311.
                     if (MatchController.servingSide == team && MatchController.isSideAttacking(ActorMotion.getTeamSide(team))
                        && (ActorMotion.ballState[0] < 12311 && other[25] > 12311 || ActorMotion.ballState[0] > 12311 && other[25] < 12311)) {
                        ActorMotion.applyAction(
                           other, (other[25] + 12311 >> 1) + Trig.nextRandom() % 1280, (other[14] == 0 ? 28926 : 3089) + Trig.nextRandom() % 512, 69
                        );
                     }
                     break;
                  case 14:
                     if (MatchController.servingSide == team) {
                     }
                     break;
                  case 16:
                     // Kind 16 runs whenever its serving side has the ball in the scoring zone, in
                     // either x half.
                     if (MatchController.servingSide == team && MatchController.isInScoringZone(ActorMotion.ballState, ActorMotion.getTeamSide(team))) {
                        ActorMotion.applyAction(
                           other, (other[25] + 12311 >> 1) + Trig.nextRandom() % 1280, (other[14] == 0 ? 28926 : 3089) + Trig.nextRandom() % 512, 69
                        );
                     }
               }
            }
         }
      }
   }

   /**
    * Returns 11 rows of {across, along, category} for a formation scaled into a width by height
    * box. Orientation 0 puts across in column 0 and mirrors it; any other value swaps the axes and
    * the box sides. shift 0 and 2 move all but row 0 half a margin back or forward.
    */
   public static int[][] buildFormation(int formation, int shift, int width, int height, int marginPercent, int orientation) {
      int[][] layout = new int[11][3];
      int ringCount = ringSizes[formation][0];
      int across;
      int along;
      if (orientation == 0) {
         across = 0;
         along = 1;
      } else {
         across = 1;
         along = 0;
         int swap = width;
         width = height;
         height = swap;
      }

      int slot = 0;
      // Row 0 sits mid-across at along 0, and the rings follow at equal along steps. Example with
      // 3 rings: 32015/4 = 8003, so the rings sit at 8003, 16006 and 24009.
      layout[slot][across] = 12311;
      layout[slot][along] = 0;
      ++slot;

      for(int ring = 1; ring < ringCount + 1; ++ring) {
         int ringSize = ringSizes[formation][ring];
         int column = ringSize - 1;

         while(column >= 0) {
            layout[slot][across] = column * (24622 / ringSize) + 24622 / (ringSize * 2);
            layout[slot][along] = ring * (32015 / (ringCount + 1));
            --column;
            ++slot;
         }
      }

      // Margins are a percent of each side; example width 200 at 10 gives 20 on each side.
      int marginX = width * marginPercent / 100;
      int marginY = height * marginPercent / 100;

      for(int index = 0; index < 11; ++index) {
         layout[index][2] = categorize(unitKinds[formation][index]);
         // Scales by dividing by an integer factor, so the usable width must be 1..24622 or the
         // factor is 0. Example usable 160: factor 153, the centre 12311 becomes 80, and adding
         // the margin 20 gives 100, the middle of 200.
         layout[index][across] = layout[index][across] / (24622 / (width - marginX * 2));
         layout[index][along] = layout[index][along] / (32015 / (height - marginY * 2));
         layout[index][across] += marginX;
         layout[index][along] += marginY;
         if (index > 0) {
            if (shift == 0) {
               layout[index][along] -= marginY / 2;
            } else if (shift == 2) {
               layout[index][along] += marginY / 2;
            }
         }

         if (orientation == 0) {
            layout[index][across] = width - layout[index][across];
         }
      }

      return layout;
   }

   /**
    * Lines non-serving players up between the ball and MatchController's wall line. It is skipped
    * in game mode 5 when getWallCount() is 0, and whenever needsWall() is false.
    */
   public static void moveAlongPath() {
      int ballX = ActorMotion.ballState[0];
      int ballY = ActorMotion.ballState[1];
      if (MatchController.gameMode != 5 || MatchController.getWallCount() != 0) {
         if (MatchController.needsWall()) {
            MatchController.updateWallLine(ActorMotion.getTeamSide(MatchController.servingSide ^ 1));
            int startAngle = Trig.atanLookup(MatchController.wallStartX - ballX, MatchController.wallStartY - ballY);
            int endAngle = Trig.atanLookup(MatchController.wallEndX - ballX, MatchController.wallEndY - ballY);
            // The line starts 2688 from the ball toward the wall start and runs a quarter turn (64
            // steps) off that direction, turned toward the end point.
            int lineX = ballX + (Trig.sin(startAngle) * 2688 >> 16);
            int lineY = ballY + (Trig.cos(startAngle) * 2688 >> 16);
            int lineAngle = startAngle + (Trig.signedAngleDelta(startAngle, endAngle) > 0 ? 64 : -64) & 255;
            // The base is one 384 spacing behind the start along the line, so placed 0 lands there
            // and each later player lands 384 further on.
            int baseX = lineX + (Trig.sin(lineAngle + 128 & 255) * 384 >> 16);
            int baseY = lineY + (Trig.cos(lineAngle + 128 & 255) * 384 >> 16);
            int placed = 0;
            // Starts at 11 so the first nextFreeIndex call yields 10; each later call walks down
            // from the last index taken.
            int playerIndex = 11;

            int pointAngle;
            do {
               int pointX = baseX + (Trig.sin(lineAngle) * (384 * placed) >> 16);
               int pointY = baseY + (Trig.cos(lineAngle) * (384 * placed) >> 16);
               playerIndex = nextFreeIndex(MatchController.servingSide ^ 1, playerIndex);
               int[] player = ActorMotion.playerStates[MatchController.servingSide ^ 1][playerIndex];
               ActorMotion.applyAction(player, pointX, pointY, 20);
               ++placed;
               pointAngle = Trig.atanLookup(pointX - ballX, pointY - ballY);
            } while(MatchController.gameMode == 5 ? placed != MatchController.getWallCount() : Trig.angleDelta(startAngle, endAngle) > Trig.angleDelta(startAngle, pointAngle));
         }
      }
   }

   /**
    * Walks the index down, wrapping from 1 back to 10, and returns the first player whose slot 52
    * is not 2. After 11 tries with no match it returns the last index tried; index 0 is never
    * returned.
    */
   public static int nextFreeIndex(int team, int index) {
      for(int tries = 0; tries < 11; ++tries) {
         --index;
         if (index < 1) {
            index = 10;
         }

         int[] player = ActorMotion.playerStates[team][index];
         if (player[52] != 2) {
            return index;
         }
      }

      return index;
   }

   public static void applyConstraints() {
      if (MatchController.matchState == 1
         && (MatchController.subState == 1 || MatchController.subState == 11 || MatchController.subState == 55 || MatchController.subState == 2 || MatchController.subState == 3 || MatchController.subState == 4)
         )
        {
          // In these state 1 sub-states, targets are pushed out of a 3353 circle around (12311,
          // 16007) and then kept in their own half. The half clamp runs second, so it wins where
          // the two disagree.
          pullTowards(12311, 16007, 3353);

            for(int team = 0; team < 2; ++team) {
            for(int index = 0; index < 11; ++index) {
               int[] player = ActorMotion.playerStates[team][index];
               if (ActorMotion.getTeamSide(team) == 0) {
                  player[26] = Trig.min(player[26], 16007);
               } else {
                  player[26] = Trig.max(player[26], 16007);
               }
            }
         }
      }

      // State 8 moves any target within 1024 of 12311 to 11287, including targets just right of
      // centre. It keeps depth at least 4889 or at most 27126, by the ball's half.
      if (MatchController.matchState == 8) {
         for(int team = 0; team < 2; ++team) {
            for(int index = 0; index < 11; ++index) {
               int[] player = ActorMotion.playerStates[team][index];
               if (12311 - player[25] < 1024 && 12311 - player[25] > -1024) {
                  player[25] = 12311 - 1024;
               }

               if (ActorMotion.ballState[1] < 16007) {
                  player[26] = Trig.max(player[26], 4889);
               } else {
                  player[26] = Trig.min(player[26], 27126);
               }
            }
         }
      }

      // States 9 and 5 push targets out to 2688 from the ball.
      if (MatchController.matchState == 9) {
        pullTowards(ActorMotion.ballState[0], ActorMotion.ballState[1], 2688);
      }

      if (MatchController.matchState == 9) {
        pullTowards(ActorMotion.ballState[0], ActorMotion.ballState[1], 2688);
      }

      if (MatchController.matchState == 5) {
        pullTowards(ActorMotion.ballState[0], ActorMotion.ballState[1], 2688);
      }

      // Caps the current y, not the target, of side 1 players 1 to 10 at 27382.
      if (MatchController.gameMode == 2) {
         if (Assets.credit == 6) {
            for(int index = 1; index < 11; ++index) {
               int[] player = ActorMotion.playerStates[1][index];
               player[1] = Trig.min(player[1], 27382);
            }
         }
      }
   }

   // pushes every target that lies inside the circle out to its edge
   public static void pullTowards(int centerX, int centerY, int radius) {
      // Compares squared distances, so no square root is needed for the test.
      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[team][index];
            int dx = centerX - player[25];
            int dy = centerY - player[26];
            if (dx * dx + dy * dy < radius * radius) {
               // The angle points from the target to the centre. Adding 128 reverses it, so the
               // target lands on the circle along the same ray from the centre. Shifting by 8
               // before and after the multiply splits the 16 bit shift.
               int angle = Trig.atanLookup(dx, dy);
               player[25] = centerX + ((Trig.sin(angle + 128) >> 8) * radius >> 8);
               player[26] = centerY + ((Trig.cos(angle + 128) >> 8) * radius >> 8);
            }
         }
      }
   }

   /**
    * Runs the full layout, then draws every target toward its own end: depth from the own end
    * times 240/256, capped at 15751 (256 short of 16007). Example: 8000 becomes 7500 and 20000
    * caps at 15751. applyConstraints runs again because the squeeze can move targets back into its
    * circles.
    */
   public static void rescaleTargets() {
      layoutTargets();

      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int targetY = ActorMotion.playerStates[team][index][26];
            if (ActorMotion.getTeamSide(team) == 1) {
               targetY = 32015 - targetY;
            }

            int scaledY = Trig.min(targetY * 240 >> 8, 15751);
            if (ActorMotion.getTeamSide(team) == 1) {
               scaledY = 32015 - scaledY;
            }

            ActorMotion.playerStates[team][index][26] = scaledY;
         }
      }

      applyConstraints();
   }

   public static void randomizeStart() {
      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[team][index];
            // The & 0xffff keeps the random value non-negative before the modulus, so offsets lie
            // in 0..3076. Side 0 starts in x 6155..9231 and side 1 in 14362..17438, both in y
            // 16007..19083, and slot 27 is reset.
            int startX = 6155 + team * 8207 + (Trig.nextRandom() & 0xffff) % 3077;
            int startY = 16007 + (Trig.nextRandom() & 0xffff) % 3077;
            player[25] = startX;
            player[0] = startX;
            player[26] = startY;
            player[1] = startY;
            player[27] = 0;
         }
      }
   }

   /**
    * Lays out, then snaps any player more than about 868 (the square root of 753424) from its
    * target onto it, also copying into slots 15 and 16. Slot 30 is set from the ring: ring 1 gives
    * 24, ring 3 gives 8, ring 5 gives -8. initHomeRow runs last, so it decides index 0.
    */
   public static void resetPositions() {
      rescaleTargets();

      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[team][index];
            int dx = player[0] - player[25];
            int dy = player[1] - player[26];
            if (dx * dx + dy * dy > 753424) {
               player[0] = player[25];
               player[1] = player[26];
               player[15] = player[25];
               player[16] = player[26];
            }

            player[30] = (4 - player[50]) * 8;
         }
      }

      initHomeRow();
   }

   public static void clampAndRelink() {
      // Timer values outside 0..2 become 2.
      if (MatchController.stateTimer > 2 || MatchController.stateTimer < 0) {
         MatchController.stateTimer = 2;
      }

      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[team][index];
            int action = player[28];
            // Idle players jump to their target. Action 81 sends side 1 to its target with the
            // action reset, and side 0 to 1024 beyond the nearer x edge. Any other action restores
            // slots 15 and 16.
            if (action == 0 || action == 71 || action == 26) {
               player[0] = player[25];
               player[1] = player[26];
            } else if (action == 81) {
               if (team == 1) {
                  player[0] = player[25];
                  player[1] = player[26];
                  ActorMotion.applyAction(player, 0, 0, 0);
               } else if (player[0] < 12311) {
                  player[0] = -1024;
               } else {
                  player[0] = 24622 + 1024;
               }
            } else {
               player[0] = player[15];
               player[1] = player[16];
            }
         }
      }

      // Runs after positions are set, because the clamp below reads the refreshed
      // MatchController.sideLimits.
      MatchController.updateSideLimits();

      for(int team = 0; team < 2; ++team) {
         for(int index = 1; index < 11; ++index) {
            int[] player = ActorMotion.playerStates[team][index];
            // Players 1 to 10 not on action 11 or 12 are held 512 short of the opponent's limit.
            if (player[28] != 12 && player[28] != 11) {
               if (ActorMotion.getTeamSide(team) == 0) {
                  player[1] = Trig.min(player[1], MatchController.sideLimits[team ^ 1] - 512);
               } else {
                  player[1] = Trig.max(player[1], MatchController.sideLimits[team ^ 1] + 512);
               }
            }
         }
      }
   }

   /**
    * Anchors a target at the side's own end, y 51 or 31964. x maps the ball's x by 29/256 onto a
    * band starting half of MatchController.goalWidth left of 12311; example ball x 12311 gives
    * 1394 plus 12311 minus half the goal width.
    */
   public static void placeAtFlank(int team, int[] player) {
      int rawX = (ActorMotion.ballState[0] * 29 >> 8) + (12311 - MatchController.goalWidth / 2);
      int rawY = ActorMotion.getTeamSide(team) == 0 ? 51 : 31964;
      int anchorX = Trig.min(Trig.max(rawX, 0), 24622);
      int anchorY = Trig.min(Trig.max(rawY, 0), 32015);
      // State 6 puts the target on the anchor depth at x 12311.
      if (MatchController.matchState == 6) {
         player[25] = 12311;
         player[26] = anchorY;
      } else {
         int radius;
         int angle;
         if (MatchController.gameMode == 3 || MatchController.difficulty == 4) {
            // With game mode 3 or difficulty 4 around state 8, the serving side's player is left
            // alone on restart 0. Otherwise the target is x 12311 and y 16007, or 31964 when the
            // restart count's low bit equals team ^ 1.
            if (MatchController.matchState == 8 || MatchController.prevState == 8) {
               if (team == MatchController.servingSide && MatchController.restartCount == 0) {
                  return;
               }

               anchorY = 16007;
               if ((MatchController.restartCount & 1) == (team ^ 1)) {
                  anchorY = 31964;
               }

               anchorX = 12311;
               angle = 0;
               radius = 0;
               player[25] = anchorX + (Trig.sin(angle) * radius >> 16);
               player[26] = anchorY + (Trig.cos(angle) * radius >> 16);
               player[26] = Trig.min(player[26], 31759);
               player[26] = Trig.max(player[26], 256);
               return;
            }
         } else if (MatchController.matchState == 8) {
            player[25] = 12311;
            player[26] = anchorY;
            return;
         }

         int dx = ActorMotion.ballState[0] - anchorX;
         int dy = ActorMotion.ballState[1] - anchorY;
         angle = Trig.atanLookup(dx, dy);
         // The target lies from the anchor toward the ball, at 30/256 of the depth gap, clamped to
         // 256..31759. Example: a gap of 10000 gives radius 1171.
         radius = Trig.abs(dy * 30 >> 8);
         player[25] = anchorX + (Trig.sin(angle) * radius >> 16);
         player[26] = anchorY + (Trig.cos(angle) * radius >> 16);
         player[26] = Trig.min(player[26], 31759);
         player[26] = Trig.max(player[26], 256);
      }
   }

   /**
    * Runs two independent steps: a block or cut-off of a ball heading for this player's end, then
    * a challenge or fallback action.
    */
   public static void handleEngagement(int team, int[] player) {
      boolean sameHalf = false;
      // Halves are decided by y against 16007; a y of exactly 16007 for player or ball counts as
      // neither.
      if (player[1] < 16007 && ActorMotion.ballState[1] < 16007 || player[1] > 16007 && ActorMotion.ballState[1] > 16007) {
         sameHalf = true;
      }

      if (MatchController.matchState == 2 && MatchController.difficulty != 4 && MatchController.gameMode != 3 && sameHalf && MatchController.canShoot()) {
         // Segment 0–1 is the ball's path over MatchController.lookaheadTicks. Segment 2–3 is the
         // stretch 6641..17981 of the end line in the player's half, the band 11340 wide centred
         // on 12311 that placeFirstGroup also uses.
         Trig.segments[0][0] = ActorMotion.ballState[0];
         Trig.segments[0][1] = ActorMotion.ballState[1];
         Trig.segments[1][0] = ActorMotion.ballState[0] + ActorMotion.ballState[3] * MatchController.lookaheadTicks;
         Trig.segments[1][1] = ActorMotion.ballState[1] + ActorMotion.ballState[4] * MatchController.lookaheadTicks;
         int lineY;
         if (player[1] < 16007) {
            lineY = 0;
         } else {
            lineY = 32015;
         }

         Trig.segments[2][0] = 6641;
         Trig.segments[2][1] = lineY;
         Trig.segments[3][0] = 17981;
         Trig.segments[3][1] = lineY;
         if (Trig.lineIntersect(0)) {
            int hitX = Trig.hitPoint[0];
            int hitY = Trig.hitPoint[1];
            // A crossing within half the goal width plus 256 of 12311 gives action 102 to the
            // crossing point. Otherwise, if this side has the ball, action 103 goes only when this
            // player is nearer than the distance the code reads from MatchController.nearestDistSq
            // after findNearestPlayer.
            if (Trig.abs(12311 - hitX) < MatchController.goalWidth / 2 + 256) {
               ActorMotion.applyAction(player, hitX, hitY, 102);
            } else if (team == ActorMotion.getBallTeamIndex()) {
               MatchController.findNearestPlayer(Trig.hitPoint, team ^ 1, 0);
               int dx = hitX - player[0];
               int dy = hitY - player[1];
               if (MatchController.nearestDistSq > dx * dx + dy * dy) {
                  ActorMotion.applyAction(player, hitX, hitY, 103);
               }
            }
         }
      }

      boolean ballInHalf = MatchController.isBallInHalf(ActorMotion.ballState, ActorMotion.getTeamSide(team));
      if (MatchController.matchState == 2 && MatchController.canShoot()) {
         if (canDuel(player)) {
            if (player[28] == 0 || player[28] == 26 || player[28] == 103 || player[28] == 102) {
               ActorMotion.applyAction(player, ActorMotion.ballState[0], ActorMotion.ballState[1], 79);
            }
         }
      } else if (ActorMotion.targetBuffer != null && ActorMotion.targetBuffer[12] != team) {
         // When the ball is within 5670 (half of 11340) of 12311, indices from 1 to one below the
         // first ring's size are checked. Any of them between the ball and its own end and within
         // 5670 of 12311 clears unguarded. An off-centre ball never counts as unguarded.
         int centerOffset = Trig.abs(ActorMotion.ballState[0] - 12311);
         boolean unguarded = true;
         if (centerOffset < 5670) {
            for(int index = 1; index < ringSizes[ActorMotion.actorLinks[team][4]][1]; ++index) {
               int offsetX = ActorMotion.playerStates[team][index][0] - 12311;
               int aheadY = ActorMotion.ballState[1] - ActorMotion.playerStates[team][index][1];
               if (ActorMotion.getTeamSide(team) == 1) {
                  aheadY = -aheadY;
               }

               if (aheadY > 0 && Trig.abs(offsetX) < 5670) {
                  unguarded = false;
               }
            }
         } else {
            unguarded = false;
         }

         // Action 27 needs unguarded or slot 36 under 8, the ball in this side's half, and
         // targetBuffer slot 28 equal to 9; a player already on 27 is left alone.
         if ((unguarded || player[36] < 8) && ballInHalf && ActorMotion.targetBuffer[28] == 9 && player[28] != 27) {
            ActorMotion.applyAction(player, 0, 0, 27);
         }
      }
   }

   public static void noop() {
   }

   /**
    * Calls initTables each time, so the bounds are reset too. It then writes each player's kind
    * and the formation that layoutTargets reads from actorLinks[team][4].
    */
   public static void setFormation(int team, int formation) {
      initTables();

      for(int index = 0; index < 11; ++index) {
         ActorMotion.playerStates[team][index][55] = unitKinds[formation][index];
      }

      ActorMotion.actorLinks[team][4] = (short)formation;
   }

   /**
    * Rows 1–5 span the lower depths, 6–13 the middle, 14 its own band, and 15–17 the upper part up
    * to 32000; row 0 stays 0.
    */
   public static void initTables() {
      bounds[1][0] = 2048;
      bounds[1][1] = 16896;
      bounds[2][0] = 2048;
      bounds[2][1] = 15360;
      bounds[3][0] = 2048;
      bounds[3][1] = 15360;
      bounds[4][0] = 2048;
      bounds[4][1] = 15360;
      bounds[5][0] = 2048;
      bounds[5][1] = 16896;
      bounds[6][0] = 5120;
      bounds[6][1] = 28160;
      bounds[7][0] = 5120;
      bounds[7][1] = 23040;
      bounds[8][0] = 5120;
      bounds[8][1] = 23040;
      bounds[9][0] = 5120;
      bounds[9][1] = 23040;
      bounds[10][0] = 5120;
      bounds[10][1] = 28160;
      bounds[11][0] = 7680;
      bounds[11][1] = 28160;
      bounds[12][0] = 7680;
      bounds[12][1] = 28160;
      bounds[13][0] = 7680;
      bounds[13][1] = 28160;
      bounds[14][0] = 3840;
      bounds[14][1] = 17920;
      bounds[15][0] = 15360;
      bounds[15][1] = 32000;
      bounds[16][0] = 15360;
      bounds[16][1] = 32000;
      bounds[17][0] = 15360;
      bounds[17][1] = 32000;
      counts[0] = 0;
      counts[1] = 0;
      counts[2] = 1;
      counts[3] = 0;
      counts[4] = 0;
      counts[5] = 0;
      counts[6] = 0;
      counts[7] = 0;
      counts[8] = 0;
      counts[9] = 0;
      counts[10] = 0;
      counts[14] = 0;
      counts[11] = 0;
      counts[12] = 0;
      counts[13] = 0;
      counts[15] = 0;
      counts[16] = 0;
      counts[17] = 1;
   }

   /**
    * Sends the non-serving side's defenders, minus wall players on actions 20 and 21, to a row
    * 1280 from their own end (y 1280 or 30735). Up to midfieldLimits[tactic] midfielders follow at
    * 3840 or 28175. All get action 1, with slot 29 set to 22 or 143.
    */
   public static void placeFirstGroup() {
      int[] midfieldLimits = new int[]{2, 2, 2, 2, 2, 2, 2, 2};
      short tactic = ActorMotion.actorLinks[MatchController.servingSide ^ 1][5];
      int[][] group = new int[11][];
      int count = collectDefenders(MatchController.servingSide ^ 1, group);

      // drop players already taking part in the wall
      for(int index = 0; index < count; ++index) {
         if (group[index][28] == 20 || group[index][28] == 21) {
            for(int shift = index; shift < count; ++shift) {
               group[shift] = group[shift + 1];
            }

            --count;
            --index;
         }
      }

      // Spreads count players evenly across 6641..17981, then draws them to 192/256 of their
      // offset from 12311. Example for 3: step 2835 gives 9476, 12311 and 15146, which become
      // 10184, 12311 and 14437. With count 0 nothing is placed.
      int step = 11340 / (count + 1);

      for(int index = 0; index < count; ++index) {
         int x = 6641 + step + index * step;
         x -= 12311;
         x *= 192;
         x >>= 8;
         x += 12311;
         int y;
         if (ActorMotion.getTeamSide(MatchController.servingSide ^ 1) == 0) {
            y = 1280;
         } else {
            y = 30735;
         }

         ActorMotion.applyAction(group[index], x, y, 1);
         group[index][29] = 22;
      }

      count = collectMidfielders(MatchController.servingSide ^ 1, group);

      for(int index = 0; index < count; ++index) {
         if (group[index][28] == 20 || group[index][28] == 21) {
            for(int shift = index; shift < count; ++shift) {
               group[shift] = group[shift + 1];
            }

            --count;
            --index;
         }
      }

      // midfieldLimits is indexed by tactic, so the tactic must be 0..7.
      int placedCount = Trig.min(midfieldLimits[tactic], count);
      // The step uses the number actually placed, so the row stays centred.
      step = 11340 / (placedCount + 1);

      for(int index = 0; index < placedCount; ++index) {
         int x = 6641 + step + index * step;
         x -= 12311;
         x *= 192;
         x >>= 8;
         x += 12311;
         int y;
         if (ActorMotion.getTeamSide(MatchController.servingSide ^ 1) == 0) {
            y = 3840;
         } else {
            y = 28175;
         }

         ActorMotion.applyAction(group[index], x, y, 1);
         group[index][29] = 143;
      }

      for(int index = 0; index < 11; ++index) {
         if (group[index] != null) {
            // Used slots are cleared with MatchController.nullRef, not null.
            group[index] = MatchController.nullRef;
         }
      }
   }

   /**
    * Works on the serving side. Every player 1 to 10 except MatchController.activeBall (compared
    * by reference) is sorted by slot 40, largest first. The first three or fewer go to a front
    * row, one goes beside the active ball, and up to two go to a back row.
    */
   public static void placeSecondGroup() {
      int count = 0;
      int[][] group = new int[11][];
      int[] frontLimits = new int[]{3, 3, 3, 3, 3, 3, 3, 3};
      int[] backLimits = new int[]{2, 2, 2, 2, 2, 2, 2, 2};
      short tactic = ActorMotion.actorLinks[MatchController.servingSide][5];

      for(int index = 1; index < 11; ++index) {
         if (ActorMotion.playerStates[MatchController.servingSide][index] != MatchController.activeBall) {
            group[count] = ActorMotion.playerStates[MatchController.servingSide][index];
            ++count;
         }
      }

      sortByColumn(MatchController.servingSide, 40, group, count, true);
      // The front row sits at 140/256 of the offsets, 2048 from the end opposite the side's index
      // 0 player; slot 29 is set to 116.
      int frontStep = 11340 / (frontLimits[tactic] + 1);
      int next = 0;

      for(int index = 0; index < frontLimits[tactic] && next < count; ++index) {
         int x = 6641 + frontStep + index * frontStep;
         x -= 12311;
         x *= 140;
         x >>= 8;
         x += 12311;
         int y;
         if (ActorMotion.getTeamSide(MatchController.servingSide) == 1) {
            y = 2048;
         } else {
            y = 29967;
         }

         ActorMotion.applyAction(group[next], x, y, 1);
         group[next][29] = 116;
         ++next;
      }

      for(int index = 0; index < 1 && index < count; ++index) {
         // Placed 3404 from the active ball toward (12311, 16007), with slot 29 set to 144.
         int angle = Trig.atanLookup(12311 - MatchController.activeBall[0], 16007 - MatchController.activeBall[1]);
         int x = MatchController.activeBall[0] + (Trig.sin(angle) * 3404 >> 16);
         int y = MatchController.activeBall[1] + (Trig.cos(angle) * 3404 >> 16);
         ActorMotion.applyAction(group[next], x, y, 1);
         group[next][29] = 144;
         ++next;
      }

      // Spacing uses the smaller of the limit and the players left. Example with 10 players: 4 are
      // already placed, min(2, 6) = 2, and the step is 3780.
      int backStep = 11340 / (Trig.min(backLimits[tactic], count - next) + 1);

      for(int index = 0; index < backLimits[tactic] && next < count; ++index) {
         int x = 6641 + backStep + index * backStep;
         x -= 12311;
         x *= 217;
         x >>= 8;
         x += 12311;
         // The back row sits at 217/256 of the offsets, 3840 plus a random part from the same end,
         // so behind the front row; slot 29 is set to 145.
         int depth = 3840 + Trig.nextRandom() % 512;
         int y;
         if (ActorMotion.getTeamSide(MatchController.servingSide) == 1) {
            y = depth;
         } else {
            y = 32015 - depth;
         }

         ActorMotion.applyAction(group[next], x, y, 1);
         group[next][29] = 145;
         ++next;
      }

      for(int index = 0; index < 11; ++index) {
         if (group[index] != null) {
            group[index] = MatchController.nullRef;
         }
      }
   }

   /**
    * The wall goes first, so its action 20 players are left out of placeFirstGroup.
    */
   public static void placeUnits() {
      if (MatchController.matchState != 6) {
         moveAlongPath();
      }

      placeFirstGroup();
      placeSecondGroup();
   }

   /**
    * Stores references in player order from out[0] and returns how many it stored; entries past
    * that are untouched, so out needs room for every match.
    */
   public static int collectDefenders(int team, int[][] out) {
      int count = 0;

      for(int index = 0; index < 11; ++index) {
         int[] player = ActorMotion.playerStates[team][index];
         if (player[55] == 5 || player[55] == 4 || player[55] == 3 || player[55] == 2 || player[55] == 1) {
            out[count] = player;
            ++count;
         }
      }

      return count;
   }

   public static int collectMidfielders(int team, int[][] out) {
      int count = 0;

      for(int index = 0; index < 11; ++index) {
         int[] player = ActorMotion.playerStates[team][index];
         if (player[55] == 10
            || player[55] == 9
            || player[55] == 8
            || player[55] == 7
            || player[55] == 6
            || player[55] == 13
            || player[55] == 12
            || player[55] == 11
            || player[55] == 14)
           {
             // Same contract as collectDefenders, for kinds 6 to 14.
             out[count] = player;
            ++count;
         }
      }

      return count;
   }

   /**
    * Cocktail shaker sort of the first count rows by one slot. The forward pass moves one extreme
    * to the end, the backward pass the other to the front, and the bounds close in until a pass
    * swaps nothing. Only strictly out-of-order pairs swap, so equal keys keep their order;
    * descending true puts the largest first.
    */
   public static void sortByColumn(int team, int column, int[][] rows, int count, boolean descending) {
      int start = 0;
      boolean swapped;

      do {
         swapped = false;

         for(int index = start; index < count - 1; ++index) {
            if (descending && rows[index][column] < rows[index + 1][column] || !descending && rows[index][column] > rows[index + 1][column]) {
               int[] held = rows[index];
               rows[index] = rows[index + 1];
               rows[index + 1] = held;
               swapped = true;
            }
         }

         for(int index = count - 2; index > start; --index) {
            if (descending && rows[index - 1][column] < rows[index][column] || !descending && rows[index - 1][column] > rows[index][column]) {
               int[] held = rows[index - 1];
               rows[index - 1] = rows[index];
               rows[index] = held;
               swapped = true;
            }
         }

         start++;
         --count;
      } while(swapped);
   }

   /**
    * Puts each side's index 0 player at x 12311 and y 128 or 31887 (32015 minus 128) by side, with
    * target equal to position and action 26 written directly.
    */
   public static void initHomeRow() {
      for(int team = 0; team < 2; ++team) {
         int[] keeper = ActorMotion.playerStates[team][0];
         keeper[0] = 12311;
         keeper[1] = ActorMotion.getTeamSide(team) == 0 ? 128 : 31887;
         keeper[25] = keeper[0];
         keeper[26] = keeper[1];
         keeper[28] = 26;
      }
   }

   public static boolean canDuel(int[] player) {
      int team = player[12];
      if (MatchController.matchState == 2 && MatchController.canShoot()) {
         int[] opponent = MatchController.findNearestPlayer(ActorMotion.ballState, team ^ 1, 0);
         int opponentTime = MatchController.nearestDistSq;
         int teammate = MatchController.findNearestPlayer(ActorMotion.ballState, team, 0) == null ? 0 : 1;
         int[] mate = null;
         return false;
      }

      return false;
   }

   /**
    * Kinds 1 to 5, the range categorize maps to 1 and collectDefenders gathers.
    */
   public static boolean isMelee(int formation, int index) {
      switch(unitKinds[formation][index]) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            return true;
         default:
            return false;
      }
   }

   /**
    * Kinds 6 to 14, matching categorize 2 and collectMidfielders.
    */
   public static boolean isRanged(int formation, int index) {
      switch(unitKinds[formation][index]) {
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            return true;
         default:
            return false;
      }
   }

   /**
    * Kinds 15 to 17; higher kinds give false here, though categorize maps them to 3.
    */
   public static boolean isSiege(int formation, int index) {
      switch(unitKinds[formation][index]) {
         case 15:
         case 16:
         case 17:
            return true;
         default:
            return false;
      }
   }

   /**
    * Decides whether the non-serving side's index 0 player steps onto the ball's path to
    * targetPos. The distance along the path becomes ball ticks and the sideways gap becomes reach
    * ticks at 256 units a tick. Action 177 goes only with 4 ticks to spare, the point near an end
    * (y above 28541 or below 3474, within 8505 of 12311), and a predicted ball height of at most
    * 640.
    */
   public static void steerTowardGoal() {
      int ballX = ActorMotion.ballState[0];
      int ballY = ActorMotion.ballState[1];
      int targetX = ActorMotion.targetPos[0];
      int targetY = ActorMotion.targetPos[1];
      int distance = Trig.isqrt((targetX - ballX) * (targetX - ballX) + (targetY - ballY) * (targetY - ballY));
      int angle = Trig.atanLookup(targetX - ballX, targetY - ballY);
      int[] keeper = ActorMotion.playerStates[MatchController.servingSide ^ 1][0];
      toLocalFrame(keeper, angle, ballX, ballY);
      if (forwardDistance > 512 && forwardDistance <= distance - 512) {
         // ballTicks is the forward distance over ball speed: (distance<<8)/speed times
         // forward/distance out of 256. Example: distance 8000, forward 4000, speed 200 gives
         // 10240*128>>16 = 20.
         int fraction = (forwardDistance << 8) / distance;
         int ballTicks = (distance << 8) / ActorMotion.getBallSpeed() * fraction >> 16;
         int reachTicks = (Trig.abs(lateralOffset) << 8) / 256 >> 8;
         if (lateralOffset > -5120 && lateralOffset < 5120 && reachTicks + 4 < ballTicks) {
            int pointX = ballX + (Trig.sin(angle) * forwardDistance >> 16);
            int pointY = ballY + (Trig.cos(angle) * forwardDistance >> 16);
            MatchController.predictBallTo(ballTicks);
            if (Trig.abs(pointX - 12311) < 8505 && (pointY > 28541 || pointY < 3474) && MatchController.ballTrack[2] <= 640) {
               ActorMotion.applyAction(keeper, pointX, pointY, 177);
            }
         }
      }
   }

   /**
    * Finds non-serving players 1 to 10 who can reach the ball's path to targetPos in time while
    * the predicted ball is low, split into near (forward under 5120) and far. Each group keeps the
    * smallest sideways gap, with ties going to the lower index. The near one goes to the path at
    * up to 3328. A high target (above 384) sends the far one, or whoever is nearest targetPos, 217
    * past it along the ball angle; otherwise the far one goes to at least 6912.
    */
   public static void chooseAttackTarget() {
      int ballX = ActorMotion.ballState[0];
      int ballY = ActorMotion.ballState[1];
      int targetX = ActorMotion.targetPos[0];
      int targetY = ActorMotion.targetPos[1];
      int targetHeight = ActorMotion.targetPos[2];
      int distance = Trig.isqrt((targetX - ballX) * (targetX - ballX) + (targetY - ballY) * (targetY - ballY));
      int angle = Trig.atanLookup(targetX - ballX, targetY - ballY);
      int nearOffset = 2147483647;
      int nearForward = 2147483647;
      int[] nearPlayer = null;
      int farOffset = 2147483647;
      int farForward = 2147483647;
      int[] farPlayer = null;

      for(int index = 1; index < 11; ++index) {
         int[] player = ActorMotion.playerStates[MatchController.servingSide ^ 1][index];
         toLocalFrame(player, angle, ballX, ballY);
         // Leaves a 1792 margin at each end of the path.
         if (forwardDistance > 1792 && forwardDistance <= distance - 1792) {
            int fraction = (forwardDistance << 8) / distance;
            int ballTicks = (distance << 8) / ActorMotion.getBallSpeed() * fraction >> 16;
            int speed = 180;
            // Halving the speed doubles the reach time.
            if (MatchController.skillLevel == 3 && ActorMotion.getTeamFlag(MatchController.servingSide) == 2) {
               speed /= 2;
            }

            // Reach time is about |lateral| / speed ticks.
            int reachTicks = (Trig.abs(lateralOffset) << 8) / speed >> 8;

            // Example: lateral 3000 at speed 180 gives 768000/180 = 4266, and >>8 gives 16 ticks,
            // so the ball must need more than 20.
            if (lateralOffset > -3840 && lateralOffset < 3840 && reachTicks + 4 < ballTicks) {
               MatchController.predictBallTo(ballTicks);
               if (MatchController.ballTrack[2] < 486 + MatchController.reachHeightBonus) {
                  if (forwardDistance < 5120) {
                     if (Trig.abs(lateralOffset) < Trig.abs(nearOffset)) {
                        nearOffset = lateralOffset;
                        nearForward = forwardDistance;
                        nearPlayer = player;
                     }
                  } else if (Trig.abs(lateralOffset) < Trig.abs(farOffset)) {
                     farOffset = lateralOffset;
                     farForward = forwardDistance;
                     farPlayer = player;
                  }
               }
            }
         }
      }

      if (nearPlayer != null) {
         nearForward = Trig.min(nearForward, 3328);
         int pointX = ballX + (Trig.sin(angle) * nearForward >> 16);
         int pointY = ballY + (Trig.cos(angle) * nearForward >> 16);
         ActorMotion.applyAction(nearPlayer, pointX, pointY, 33);
      }

      if (targetHeight > 384) {
         int ballAngle = ActorMotion.getBallAngle();
         int[] receiver;
         if (farPlayer != null) {
            receiver = farPlayer;
         } else {
            receiver = MatchController.findNearestPlayer(ActorMotion.targetPos, MatchController.servingSide ^ 1, 0);
         }

         ActorMotion.applyAction(receiver, ActorMotion.targetPos[0] + (Trig.sin(ballAngle) * 217 >> 16), ActorMotion.targetPos[1] + (Trig.cos(ballAngle) * 217 >> 16), 184);
      } else if (farPlayer != null) {
         farForward = Trig.max(farForward, 6912);
         int pointX = ballX + (Trig.sin(angle) * farForward >> 16);
         int pointY = ballY + (Trig.cos(angle) * farForward >> 16);
         ActorMotion.applyAction(farPlayer, pointX, pointY, 33);
      }
   }

   // rotates the player's offset from the origin into the frame of the given angle
   public static final void toLocalFrame(int[] player, int angle, int originX, int originY) {
      // Taking the direction as (sin, cos), as the callers do, forward is the dot product with it
      // and lateral the offset across it.
      int dx = player[0] - originX;
      int dy = player[1] - originY;
      lateralOffset = (dx * Trig.cos(angle) >> 16) - (dy * Trig.sin(angle) >> 16);
      forwardDistance = (dy * Trig.cos(angle) >> 16) + (dx * Trig.sin(angle) >> 16);
   }

   /**
    * Kind 0 stays 0, 1–5 give 1, 6–14 give 2, and 15 and up give 3; a negative kind gives 1.
    */
   public static int categorize(int kind) {
      if (kind == 0) {
         return 0;
      } else if (kind < 6) {
         return 1;
      } else {
         return kind < 15 ? 2 : 3;
      }
   }
}
