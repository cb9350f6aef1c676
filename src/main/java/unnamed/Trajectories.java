/*
 * Runs up to two stepped paths, slots 0 and 1 of a shared static table that allocate must create
 * before any other call. initTrajectory stores start, displacement, a vertical start term,
 * duration and two curve offsets in a slot, and sets bit 1 of the state's word 6. stepTrajectory
 * advances one step per call, writing position into state[0..2] and per-step movement into
 * state[3..5], then calls clearMoving once the step count reaches the duration. The remaining
 * getters read a slot's stored endpoint, average step and progress.
 */
package unnamed;

public class Trajectories {

	public static int[][] trajectories;
	
	public static void allocate() {
		trajectories = new int[2][13];
	}
	public static void destroy(){ 
		trajectories = null;
	}
	public static void reset(){
		for(int i = 0; i < 2; i++){
			for(int j = 0; j < 13; j++){
				trajectories[i][j] = 0;
			}
		}
	}	
	
	public static void initTrajectory(int[] entityLoc, int offset, int duration, int x, int y, int z, int targetX, int targetY, int targetZ, int vx, int vy){
		// An out-of-range target is only logged; the path is still set up.
		if(targetX < -256 || targetX > 24878 || targetY < -256 || targetY > 32271){
			Logger.log("TRAJECTORY: BALL SET OUT OF PITCH "+" X:"+Logger.divideBy256(targetX)+"  "+"Y:"+Logger.divideBy256(targetY));
		}

		// The curve offsets are subtracted so that the end position x + dx + vx equals targetX: x
		// = 0, targetX = 1000 and vx = 200 give dx = 800.
		int dx = targetX-vx-x;
		int dy = targetY-vy-y;
		int dz = targetZ-z;
		int[] trajectory = trajectories[offset];
		trajectory[0] = x;
		trajectory[1] = y;
		trajectory[2] = z;
		trajectory[3] = dx;
		trajectory[4] = dy;
		trajectory[5] = dz;

		trajectory[7] = 0;
		trajectory[8] = duration;
		trajectory[9] = vx;
		trajectory[10] = vy;
		
		trajectory[11] = x;
		trajectory[12] = y;
		
		//flag: trajectory in progress
		entityLoc[6] |= (1<<1);

		
		// Chosen so that at n = duration the z term in computePosition adds exactly dz, landing on
		// targetZ up to integer rounding; duration must be positive, or this divides by zero.
		trajectory[6] = dz*GameController.frameRate/duration + 3278*duration/(2*GameController.frameRate);


		if(entityLoc == ActorMotion.ballState){
			entityLoc[3] = trajectory[3]/duration;
			entityLoc[4] = trajectory[4]/duration;
		}
	}
	
	
	public static void stepTrajectory(int[] state, int offset){
		int[] trajectory = trajectories[offset];
		
		// The step counter is advanced before the position is computed, so the first call uses
		// step 1.
		int step = ++trajectory[7];
		// The previous position is saved so state[3..4] can hold this step's movement.
		trajectory[11] = state[0];
		trajectory[12] = state[1];
		computePosition(state, offset, step);
		state[3] = state[0]-trajectory[11];
		state[4] = state[1]-trajectory[12];		
		
		state[5] = (trajectory[6]-3278*step/GameController.frameRate)/GameController.frameRate;
		
		if(step >= trajectory[8]){
			clearMoving(state, offset);
		}
	}
	
	public static void computePosition(int[] state, int t, int n){

		int[] trajectory = trajectories[t];

		int duration = trajectory[8];
		
		if(n < duration){
			// The curve offset grows with n squared in 8.8 fixed point and reaches vx at the last
			// step: vx = 200, duration 10 and n = 5 give 512 * 25 >> 8 = 50.
			state[0] = trajectory[0] + trajectory[3]*n/duration + ((trajectory[9] << 8)/(duration * duration)*(n*n) >> 8);
			state[1] = trajectory[1] + trajectory[4]*n/duration + ((trajectory[10] << 8)/(duration * duration)*(n*n) >> 8);
			int grav = -3278*n/(2*GameController.frameRate);
			state[2] = trajectory[2] + ((trajectory[6]+grav)*n/GameController.frameRate);

		}else{

			// From the last step on, the exact endpoint is used so rounding cannot leave the
			// entity short.
			state[0] = trajectory[0] + trajectory[3] + trajectory[9];
			state[1] = trajectory[1] + trajectory[4] + trajectory[10];
			state[2] = trajectory[2] + trajectory[5];
		}
	}

	public static void clearMoving(int[] state, int t){
		int[] trajectory = trajectories[t];
		
		int duration = trajectory[8];
		int current = trajectory[7];

		state[6] &= ~(1<<1);
	
		
		// Slot 1 delegates to ActorMotion.clearVelocity; other slots keep the last step's
		// movement.
		if(t == 1){
			ActorMotion.clearVelocity(state);
		}else{
			state[3] = state[0]-trajectory[11];
			state[4] = state[1]-trajectory[12];
		
			state[5] = (trajectory[6]-3278*current/GameController.frameRate)/GameController.frameRate;
		}
	}
	
	public static int currentX(int index){
		// Start plus straight displacement, without the curve offset stored in [9].
		return trajectories[index][0] + trajectories[index][3];
	}

	public static int currentY(int index){
		return trajectories[index][1] + trajectories[index][4];
	}

	public static int currentZ(int index){
		return trajectories[index][2] + trajectories[index][5];
	}

	public static int stepDx(int index){
		return trajectories[index][3] / trajectories[index][8];
	}

	public static int stepDy(int index){
		return trajectories[index][4] / trajectories[index][8];
	}

	public static int stepDz(int index){
		int[][] t = trajectories;
		return (t[index][6] - 3278 * t[index][8] / GameController.frameRate) / GameController.frameRate;
	}

	

	public static boolean isAirborne(){
		return (ActorMotion.ballState[6] & (1<<1)) != 0;
	}

	public static boolean isActive(int[] state){ 
		return (state[6] & (1<<1)) != 0;
	}

	public static int remainingSteps(int index){
		int[] trajectory = trajectories[index];
		return trajectory[8] - trajectory[7];
	}
	
	public static int progressPercent(int offset){
		int[] trajectory = trajectories[offset];
		int duration = trajectory[8];
		int current = trajectory[7];
		// Integer percent of steps taken; for example, 3 of 12 gives 25.
		return current * 100 / duration;
	}

	
	
	
}
