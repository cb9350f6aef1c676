/*
 * Runs a timed meter whose position moves between 0 and 100 while state is 1, and scores where it
 * stops against up to six zones held in zones as start, end and type triples. start sets the
 * timing, starting position and direction by type, and type 2 may begin in waiting state 4 until
 * the ball is within 3840 of playerInfo. Each update adds the time since the previous call and
 * moves the position. finish stops the meter when the duration runs out, or for types 1 and 2 when
 * the position goes past 100. getHitResult and the distance helpers then test that position
 * against the same zone array.
 */
package unnamed;

public class PowerMeter {
   public int state;
   public int type;
   private long startTime;
   private long elapsed;
   private long delta;
   private long duration;
   /**
    * Multiplier on the rising step; type 1 raises it whenever the position lands exactly on 40, so
    * the climb speeds up.
    */
   public int cycleCount = 1;
   public int position;
   private boolean rising;
   public int difficulty;
   // Zone triples: start, end, zone type.
   public int[] zones;
   public int zoneCount;
   public int[] playerInfo;


   public PowerMeter() {
      this.setState(0);
      this.type = -1;
      // Eighteen ints is room for six triples; zoneCount says how many are in use.
      this.zones = new int[18];
   }

   public void start(int[] playerInfo, int zoneCount, int duration, int type, int difficulty) {
      this.playerInfo = playerInfo;
      this.zoneCount = zoneCount;
      this.duration = duration;
      this.type = type;
      this.difficulty = difficulty;
      this.setState(1);
      this.startTime = GameController.host.getElapsedMillis();
      this.delta = 0L;
      this.elapsed = 0L;
      this.cycleCount = 1;
      // Type 2 starts at 0 and goes to waiting state 4 when the ball is more than 3840 from
      // playerInfo; update resumes it.
      if(this.type == 2) {
         this.position = 0;
         if(this.playerInfo != null && Trig.distance(ActorMotion.ballState, this.playerInfo) > 3840) {
            this.setState(4);
         }
      } else if(this.type == 1) {
         this.position = 0;
         this.rising = true;
      } else {
         // Other types start at a random point near one end and head inward: roll 63 gives 75 + 13
         // = 88, falling; roll 17 gives 17, rising.
         int roll = Trig.nextRandomPositive() % 100;
         if(roll < 50) {
            this.position = roll % 25;
            this.rising = true;
         } else {
            this.position = 75 + roll % 25;
            this.rising = false;
         }
      }

   }

   /**
    * Restarts the clock with a new duration and leaves state, position and direction as they are.
    */
   public void resetTimer(int duration) {
      this.duration = duration;
      this.startTime = GameController.host.getElapsedMillis();
      this.delta = 0L;
      this.elapsed = 0L;
   }

   public void update() {
      if(this.playerInfo != null) {
         Logger.log(new StringBuffer().append("player whom instantiated it:   team ").append(this.playerInfo[12]).append("  playerid :").append(this.playerInfo[9]).toString());
      }

      for(int i = 0; i < this.zoneCount * 2; ++i) {
         this.zones[i] = Trig.max(this.zones[i], 0);
         this.zones[i] = Trig.min(this.zones[i], 100);
      }

      if(this.state == 1) {
         // Only the time since the previous call is added, then the clock restarts, so elapsed
         // counts running time alone.
         this.delta = GameController.host.getElapsedMillis() - this.startTime;
         this.elapsed += this.delta;
         this.startTime = GameController.host.getElapsedMillis();
         // When the duration is used up the meter stops where it is, without a final move.
         if(this.elapsed >= this.duration) {
            this.finish();
            return;
         }

         this.adjustPosition();
      }

      if(this.state == 4 && this.playerInfo != null && Trig.distance(ActorMotion.ballState, this.playerInfo) <= 3840) {
         // Resetting the clock keeps the time spent waiting out of elapsed.
         this.startTime = GameController.host.getElapsedMillis();
         this.setState(1);
      }

   }

   private void adjustPosition() {
      if(this.rising) {
         for(int i = 0; i < this.cycleCount; ++i) {
            // Step is 5 at frame rate 24 and 8 otherwise, applied cycleCount times; falling always
            // moves a single step.
            this.position += GameController.frameRate == 24?5:8;
         }

         // Exact match: from 0, step 5 reaches 40 on the eighth update (5 x 8) and step 8 on the
         // fifth; after that each rising update moves twice as far.
         if(this.type == 1 && this.position == 40) {
            ++this.cycleCount;
         }

         if(this.position > 100) {
            this.position = 100;
            this.rising = !this.rising;
            // Types 1 and 2 make one upward sweep; other types bounce between 0 and 100 until the
            // timer ends.
            if(this.type == 1 || this.type == 2) {
               this.finish();
            }
         }
      } else {
         this.position -= GameController.frameRate == 24?5:8;
         if(this.position < 0) {
            this.position = 0;
            this.rising = !this.rising;
         }
      }

   }

   public void cancel() {
      // Only a running meter returns to idle; a waiting or finished one keeps its state.
      if(this.state == 1) {
         this.setState(0);
      }

   }

   public void finish() {
      this.setState(2);
      if(this.playerInfo != null) {
         // -401 is ~400, so this clears bits 16, 128 and 256 in the players entry indexed by
         // playerInfo[12].
         MatchController.players[this.playerInfo[12]].heldKeys &= -401;
      }

      this.playerInfo = MatchController.nullRef;
      MatchController.meterPlayerInfo = MatchController.nullRef;
   }

   public void setState(int state) {
      this.state = state;
   }

   /**
    * Returns 0 while the meter is still running or waiting; otherwise 1, 2 or 3 from the zone the
    * position stopped in (also once finish has stopped it).
    */
   public int getHitResult() {
      int result;
      if(this.state == 0 || this.state == 2) {
         if(this.type == 0) {
            if(this.getZoneType() == 1) {
               result = 2;
            } else if(this.getZoneType() == 2) {
               result = 3;
            } else {
               result = 1;
            }
         } else {
            // zones[3] and zones[4] are the second triple's start and end. Outside a type-2 zone,
            // stopping 1 to 9 below the start or above the end gives 3, anything else 1: with low
            // 40, position 35 gives 3 and 25 gives 1.
            int low = this.zones[3];
            int high = this.zones[4];
            if(this.getZoneType() == 2) {
               result = 2;
            } else if((this.position >= low || low - this.position >= 10) && (this.position <= high || this.position - high >= 10)) {
               result = 1;
            } else {
               result = 3;
            }
         }
      } else if(this.state == 1 || this.state == 3 || this.state == 4) {
         result = 0;
      } else {
         result = 1;
      }

      return result;
   }

   public boolean isActive() {
      return this.state == 1 || this.state == 4;
   }

   /**
    * Returns the type of the first in-use zone containing position, ends inclusive, or 0 if none
    * does; i is reused to hold that type.
    */
   public int getZoneType() {
      int i = 0;

      while(true) {
         if(i < this.zoneCount) {
            if(this.position < this.zones[i * 3 + 0] || this.position > this.zones[i * 3 + 1]) {
               ++i;
               continue;
            }

            i = this.zones[i * 3 + 2];
            break;
         }

         i = 0;
         break;
      }

      return i;
   }

   /**
    * Signed gap to the nearest type-1 zone, negative below its start and positive above its end.
    * Zones containing position add nothing, and 100 stays if no gap is smaller: position 30 and
    * zone 40..60 give -10.
    */
   public int getSignedDistance() {
      int best = 100;

      int i;
      for(i = 0; i < this.zoneCount; ++i) {
         if(this.zones[i * 3 + 2] == 1) {
            if(this.position < this.zones[i * 3 + 0]) {
               if(Trig.abs(best) > this.zones[i * 3 + 0] - this.position) {
                  best = this.position - this.zones[i * 3 + 0];
               }
            } else if(this.position > this.zones[i * 3 + 1] && Trig.abs(best) > this.position - this.zones[i * 3 + 1]) {
               best = this.position - this.zones[i * 3 + 1];
            }
         }
      }

      // Type 1 keeps only the size, with bit 1024 set when position lies strictly between the
      // first zone's end and the second zone's start.
      if(this.type == 1) {
         best = Trig.abs(best);
         if(this.position > this.zones[1] && this.position < this.zones[3]) {
            best |= 1024;
         }
      }

      return best;
   }

   /**
    * Unsigned gap to the nearest edge of a zone of any type, capped at 100; zones containing
    * position add nothing.
    */
   public int getMinDistance() {
      int best = 100;

      for(int i = 0; i < this.zoneCount; ++i) {
         if(this.position < this.zones[i * 3 + 0] && this.zones[i * 3 + 0] - this.position < best) {
            best = this.zones[i * 3 + 0] - this.position;
         }

         if(this.position > this.zones[i * 3 + 1] && this.position - this.zones[i * 3 + 1] < best) {
            best = this.position - this.zones[i * 3 + 1];
         }
      }

      return best;
   }

   public int getZoneCenter() {
      for(int i = 0; i < this.zoneCount; ++i) {
         if(this.zones[i * 3 + 2] == 2) {
            // Integer midpoint: a zone 40..61 gives 40 + 21 / 2 = 50.
            return this.zones[i * 3 + 0] + (this.zones[i * 3 + 1] - this.zones[i * 3 + 0]) / 2;
         }
      }

      return -1;
   }

   /**
    * Maps percent 0..100 linearly onto -value..value with 50 giving 0: value 20 and percent 75
    * give 25 * 20 / 50 = 10.
    */
   public int scaleOffset(int value, int percent) {
      int result;
      if(percent <= 100) {
         result = (percent - 50) * value / 50;
      } else {
         result = value;
      }

      return result;
   }

   /**
    * The bonus closes part of the gap between base and 100, divided by 486 plus (distance - 5120)
    * / 128 rounded down: distance 5120, base 50 and bonus 100 give 50 + 5000 / 486 = 60.
    */
   public int applyBonus(int base, int bonus, int distance) {
      return bonus <= 0?base:base + bonus * (100 - base) / (486 + ((distance - 5120) * 2 >> 8));
   }

   /**
    * Linear from 20 at distance 1280 to 80 at 20480, clamped to that range: 10880 gives 20 + 9600
    * * 60 / 19200 = 50.
    */
   public int getAccuracy(int distance) {
      return Trig.max(Trig.min(20 + (distance - 1280) * 60 / 19200, 80), 20);
   }

   /**
    * Returns the array itself, so writes through it change this meter's zones.
    */
   public int[] getZones() {
      return this.zones;
   }
}
