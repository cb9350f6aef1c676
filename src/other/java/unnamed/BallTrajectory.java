/*
 * Moves a ball through fixed-point 3D flight segments that are stored as slots in ballStates.
 * initTrajectory fills a slot from the start and target and sets the airborne bit. advance then
 * runs once per frame: it bumps the frame counter, asks computePosition for the new position, and
 * derives per-frame velocity from the change. When the segment's frame count is reached,
 * finishTrajectory clears the airborne bit. Slot TRAJ_SIM hands the ball back to Match, while
 * other slots store a final velocity. The query methods always read slot TRAJ_GLOBAL.
 */
package unnamed;

/**
Discrete-time ball flight along a precomputed trajectory.

TRAJECTORY SLOT LAYOUT (ballStates[index]):
  [0..2]   start position (x, y, z)
  [3..5]   total displacement (x, y, z)
  [6]      vertical speed term
  [7]      frames elapsed
  [8]      total frames for the segment
  [9]      x curve offset
  [10]     y curve offset
  [11..12] previous x and y, used for per-frame deltas

BALL STATE ARRAY (stats):
  [0..2]   current position (x, y, z)
  [3..5]   per-frame velocity (x, y, z)
  [6]      flags - bit 1: airborne
*/
public final class BallTrajectory {

    /**
     * One slot per trajectory index, each at least 13 ints long. The arrays must exist before any
     * method is called, because none of them allocate.
     */
    public static int[][] ballStates;

    /**
     * Pitch bounds, apparently in units of 1/256, since the out-of-pitch message divides by 256; a
     * target outside them only builds a message string.
     */
    private static final int BALL_X_MIN = -256;
    private static final int BALL_X_MAX = 24878;
    private static final int BALL_Y_MIN = -256;
    private static final int BALL_Y_MAX = 32271;

    /**
     * Slot indices: TRAJ_GLOBAL is the one the query methods read, and TRAJ_SIM makes
     * finishTrajectory call Match.endSimulatedFlight.
     */
    private static final int TRAJ_GLOBAL = 0;
    private static final int TRAJ_SIM = 1;

    private static final int CH_X = 0;
    private static final int CH_Y = 1;

    // ==================== MAIN METHODS ====================

    /**
     * Configure a ball trajectory from the start position towards the target,
     * bent by the given curve offsets, lasting segmentFrames frames.
     */
    public static void initTrajectory(int[] stats, int traj_index, int segmentFrames,
                                   int startX, int startY, int startZ,
                                   int checkX, int checkY, int targetZ,
                                   int power, int spin) {
        if (checkX < BALL_X_MIN || checkX > BALL_X_MAX
         || checkY < BALL_Y_MIN || checkY > BALL_Y_MAX) {
            new StringBuffer().append("TRAJECTORY: BALL SET OUT OF PITCH  X:")
                      .append(checkX / 256).append("  Y:").append(checkY / 256).toString();
        }
        // Subtracting the curve offsets here makes the end position land exactly on the target:
        // computePosition's final branch adds dx plus power back onto startX, giving checkX.
        int dx = checkX - power - startX;
        int dy = checkY - spin - startY;
        int dz = targetZ - startZ;

        int[] traj = ballStates[traj_index];

        // Store start and target position channels
        traj[CH_X] = startX;  // start x
        // Start z is stored in slot index 2 directly, since only the x and y channels have named
        // constants.
        traj[CH_Y] = startY;  // start y
        traj[2] = startZ;  // start z
        traj[3] = dx;      // total x displacement
        traj[4] = dy;      // total y displacement
        traj[5] = dz;      // total z displacement
        traj[7] = 0;            // frames elapsed = 0
        traj[8] = segmentFrames;    // total frames for segment
        traj[9] = power;
        traj[10] = spin;
        traj[11] = startX;  // saved x for per-frame delta
        traj[12] = startY;  // saved y for per-frame delta

        // Set airborne flag and verticalSpeed
        stats[6] |= 2;
        // Chooses a launch speed so the gravity term cancels out at the last frame. With dz 0,
        // segmentFrames 24 and fps 12 this is 0 + 24*3278/24 = 3278, and at frame 24 the z offset
        // is (3278 - 3278)*24/12 = 0. segmentFrames must be non-zero.
        traj[6] = (dz * Settings.fps / segmentFrames)
                       + (segmentFrames * 3278 / (2 * Settings.fps));
        // Main ball: derive per-frame velocity from the displacement
        if (stats == Match.ball) {
            // Only Match.ball gets an initial average velocity; other balls get velocity from
            // their first advance.
            stats[3] = traj[3] / segmentFrames;
            stats[4] = traj[4] / segmentFrames;
        }
    }

    /**
    Advance ball position and compute velocity channels.
    */
    public static void advance(int[] stats, int traj_index) {
        int[] traj = ballStates[traj_index];
        // The counter is pre-incremented, so the first call computes frame 1, never frame 0.
        int newFrame = ++traj[7];
        // The position is saved before it is recomputed, so the subtraction below gives the
        // movement over exactly this frame.
        traj[11] = stats[0];
        traj[12] = stats[1];
        computePosition(stats, traj_index, newFrame);
        stats[3] = stats[0] - traj[11];
        stats[4] = stats[1] - traj[12];
        // Vertical speed at this frame: the launch term minus gravity accumulated over newFrame
        // frames, scaled down by fps.
        stats[5] = (traj[6] - newFrame * 3278 / Settings.fps) / Settings.fps;

        // Reaching the segment length ends the flight; this uses >= so a segment set up with zero
        // frames left still finishes.
        if (newFrame >= traj[8]) {
            finishTrajectory(stats, traj_index);
        }
    }

    /**
    Compute ball position channels at a given frame using q8 acceleration.
    */
    public static void computePosition(int[] stats, int traj_index, int frameNum) {
        int[] traj = ballStates[traj_index];

        int totalFrames = traj[8];
        if (frameNum < totalFrames) {
            // Linear motion plus a quadratic curve term in q8 fixed point
            stats[0] = traj[0] + traj[3]*frameNum/totalFrames + ((traj[9]<<8)/(totalFrames*totalFrames)*(frameNum*frameNum)>>8);    // x
            stats[1] = traj[1] + traj[4]*frameNum/totalFrames + ((traj[10]<<8)/(totalFrames*totalFrames)*(frameNum*frameNum)>>8);   // y
            // Half of gravity times the frame, so (speed + gravityZ)*frame/fps forms the usual v*t
            // - g*t²/2 height. With speed 3278, fps 12 and frame 12 of 24, this is (3278 -
            // 1639)*12/12 = 1639, the peak.
            int gravityZ = frameNum * -3278 / (2 * Settings.fps);
            int fc = (traj[6] + gravityZ)*frameNum/Settings.fps;
            stats[2] = traj[2] + fc;
        } else {
            // At/past end: full displacement plus curve offsets
            stats[0] = traj[0] + traj[3] + traj[9];
            stats[1] = traj[1] + traj[4] + traj[10];
            stats[2] = traj[2] + traj[5];
        }
    }

    /**
    Finish trajectory - clear the airborne flag and either hand the ball to
    the match (simulated trajectory) or compute its final velocity.
    */
    public static void finishTrajectory(int[] stats, int traj_index) {
        int[] traj = ballStates[traj_index];
        int elapsed = traj[7];

        // Clear airborne flag
        stats[6] &= ~2;

        // A simulated flight leaves the stats untouched here apart from the flag, and leaves any
        // later handling to Match.
        if (traj_index == TRAJ_SIM) {
            Match.endSimulatedFlight(stats);
        } else {
            // Regular trajectory: compute final delta
            stats[3] = stats[0] - traj[11];
            stats[4] = stats[1] - traj[12];
            // Uses the elapsed count rather than the planned total, matching the last value
            // advance would give.
            stats[5] = (traj[6] - elapsed * 3278 / Settings.fps) / Settings.fps;
        }
    }

    // ==================== QUERY METHODS ====================

    /** Get target X of the main trajectory (start plus displacement) */
    public static int getBallX() {
        // The start plus the displacement gives the landing point without the curve offset that
        // computePosition adds at the end.
        return ballStates[TRAJ_GLOBAL][0] + ballStates[TRAJ_GLOBAL][3];
    }

    /** Get target Y of the main trajectory (start plus displacement) */
    public static int getBallY() {
        return ballStates[TRAJ_GLOBAL][1] + ballStates[TRAJ_GLOBAL][4];
    }

    /** Get target Z of the main trajectory (start plus displacement) */
    public static int getBallZ() {
        return ballStates[TRAJ_GLOBAL][2] + ballStates[TRAJ_GLOBAL][5];
    }

    /** Get average per-frame X velocity of the main trajectory */
    public static int getVelocityX() {
        // Integer division truncates toward zero, so short segments with small displacements
        // report zero velocity.
        return ballStates[TRAJ_GLOBAL][3] / ballStates[TRAJ_GLOBAL][8];
    }

    /** Get average per-frame Y velocity of the main trajectory */
    public static int getVelocityY() {
        return ballStates[TRAJ_GLOBAL][4] / ballStates[TRAJ_GLOBAL][8];
    }

    /** Get vertical speed at the end of the main trajectory */
    public static int getVerticalSpeed() {
        // The same vertical speed formula as in advance, evaluated at the last planned frame.
        return (ballStates[TRAJ_GLOBAL][6] - 3278 * ballStates[TRAJ_GLOBAL][8] / Settings.fps) / Settings.fps;
    }

    /** Check if the match ball is in air */
    public static boolean isGlobalAirborne() {
        return (Match.ball[6] & 2) != 0;
    }

    /** Check if the given ball state has the airborne flag set */
    public static boolean isAirborne(int[] stats) {
        return (stats[6] & 2) != 0;
    }

    /** Get frames left on the main trajectory */
    public static int getFramesLeft(int traj_index) {
        // The remaining count is read from TRAJ_GLOBAL whatever index is passed.
        int[] traj = ballStates[TRAJ_GLOBAL];
        return traj[8] - traj[7];
    }
}
