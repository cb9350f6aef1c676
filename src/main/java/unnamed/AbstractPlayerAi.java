package unnamed;

/**
 * Abstract base class for the player AI implementations.
 */
public abstract class AbstractPlayerAi
{    
	/** Shared {@code null} array used to clear candidate/current sets. */
	public static int noIntArray[] = null;
	public boolean waitingKick;
	public boolean tapPending;
	public boolean passStarted;
	public boolean passLocked;
	public boolean ballHeld;
	public boolean markedForShot;
	public boolean passDone;
	public boolean ballDribbling;
	public boolean switchRequested;
	public boolean pauseRequested;
	public boolean ballOutside;
	public boolean resetFlag;
	public boolean pendingPenalty;
	public boolean scoreChanged;
	public boolean crossPending;
	public boolean headerPending;
	public boolean slidingTackle;
	public boolean receiverSet;
	public boolean runWithBall;
	public boolean passSecondTouch;
	public boolean dribbleActive;
	public boolean shootingActive;
	public boolean chipPending;
	public boolean passFlag;
	public boolean moveFlag;
	public boolean turnFlag;
	public boolean kickFlag;
	public boolean chaseFlag;
	public boolean passAttempt;
	public boolean throughBallSet;
	public boolean blockFlag;
	public boolean keeperBlocked;
	public boolean tackleFinished;
	public boolean passReady;
	public boolean shotFlag;
	public boolean headerDone;
	public boolean stopFlag;
	/** Requests set by the human controllers (PlayerSwitcher) for the match to act on. */
	public boolean skipRequested;
	public boolean menuRequested;
	public boolean exitRequested;
	public boolean stateForced;
	/** Flags and values the match code (ActorMotion, HudRenderer, Assets) keeps on a side's controller. */
	public boolean actionOverride;
	public boolean cpuControlled;
	public boolean despres;
	public boolean eventPending;
	public boolean followUpRequested;
	public boolean keepHeading;
	public boolean lostBall;
	public boolean overtakePicked;
	public boolean possessionFlag;
	public boolean halted;
	public boolean reactFlag;
	public boolean ready;
	public int assignedSlot;
	public int inputDirection;
	public int energyLevel;
	/** When set, {@link #updatePosition} speeds up instead of slowing down. */
	public boolean isRunning;
	/** Current distance travelled from the reference position toward the ball. */
	public int playerSpeedVec;
	/** X position computed by {@link #updatePosition}. */
	public int positionX;
	/** Y position computed by {@link #updatePosition}. */
	public int positionY;
	/** Ticks left before the speed starts to decrease. */
	public int sprintTicks;
	public int jumpState;
	public int jumpTrajectory;
	/** Candidate position set A. */
	public int candidatesA[];
	/** Candidate position set B. */
	public int candidatesB[];
	/** Candidate position set C. */
	public int candidatesC[];
	/** The pass record currently in use. */
	public int currentSet[];
	/** The target set applied by {@link #setTarget}. */
	protected int targetSet[];
	/** Team this controller plays for. */
	public int team;
	/** Key bits of the previous frame, to tell a new press from a held key. */
	public int previousKeys;
	/** Key bits held this frame. */
	public int heldKeys;
	/** Power-meter tracker that drives the accuracy zones. */
	public PowerMeter tracker;
	
	abstract void setState(int state);
	
	/**
	 * Creates a new AI instance for the team {@code teamIndex}.
	 * Allocates the {@link PowerMeter} tracker.
	 *
	 * @param teamIndex team index
	 */
	public AbstractPlayerAi(int teamIndex)
	{
		team = teamIndex;
		tracker = new PowerMeter();
	}
	
	/**
	 * Sets the key bits held this frame.
	 *
	 * @param keys key bits
	 */
	public void setHeldKeys(int keys)
	{
		heldKeys = keys;
	}
	
	abstract void update();
	
	abstract void setActive(boolean ignoreFilter);
	
	abstract boolean isReady();
	
	/**
	 * Sets the key bits of the previous frame.
	 * @param keys key bits
	 */
	public void setPreviousKeys(int keys)
	{
		previousKeys = keys;
	}
	
	/**
	 * Resets most boolean action/state flags to their inactive values.
	 */
	public void resetFlagsFull()
	{
		tapPending = false;
		passStarted = false;
		passLocked = false;
		markedForShot = false;
		passDone = false;
		ballDribbling = false;
		switchRequested = false;
		pendingPenalty = false;
		crossPending = false;
		headerPending = false;
		slidingTackle = false;
		receiverSet = false;
		dribbleActive = false;
		shootingActive = false;
		chipPending = false;
		throughBallSet = false;
		keeperBlocked = false;
		headerDone = false;
		tackleFinished = false;
		passReady = false;
		scoreChanged = false;
		resetFlag = false;
	}
	
	/**
	 * Resets the subset of flags relevant to an in-progress pass and clears
	 * the current pass record.
	 */
	public void resetPassFlags()
	{
		markedForShot = false;
		switchRequested = false;
		resetFlag = false;
		tackleFinished = false;
		shotFlag = false;
		tapPending = false;
		runWithBall = false;
		currentSet = noIntArray;
	}
	
	/**
	 * Resets another subset of the action flags.
	 */
	public void resetShotFlags()
	{
		tapPending = false;
		passStarted = false;
		passLocked = false;
		passDone = false;
		ballDribbling = false;
		resetFlag = false;
		pendingPenalty = false;
		crossPending = false;
		headerPending = false;
		slidingTackle = false;
		receiverSet = false;
		runWithBall = false;
		passSecondTouch = false;
		dribbleActive = false;
		shootingActive = false;
		chipPending = false;
		passAttempt = false;
		throughBallSet = false;
		blockFlag = false;
		keeperBlocked = false;
		passReady = false;
		headerDone = false;
		tackleFinished = false;
	}
	
	/**
	 * Zeroes {@link #heldKeys} and {@link #previousKeys}.
	 */
	public void clearKeys()
	{
		heldKeys = 0;
		previousKeys = 0;
	}
	
	/**
	 * Sets both candidate arrays to the shared {@code null} array.
	 */
	public void clearCandidates()
	{
		candidatesA = noIntArray;
		candidatesB = noIntArray;
	}
	
	/**
	 * Moves the position along the line from the reference position toward
	 * the ball.
	 * <p>
	 * While {@link #isRunning} is set the speed vector grows by
	 * {@link MatchController#speedStep} and {@link #sprintTicks} is refilled;
	 * otherwise the speed vector shrinks once {@link #sprintTicks} has run
	 * out.  The speed vector is clamped to {@code [0, dist]} and
	 * {@link #positionX}/{@link #positionY} are placed that far along the line.
	 * </p>
	 */
	public void updatePosition()
	{
		int from[] = MatchController.getPlayerPosition();
		int ball[] = MatchController.activeBall;
		if (MatchController.refMode == 0)
			from = MatchController.altRef;
		// Distance clamps the speed vector below so the position never passes the ball.
		int dist = Trig.distance(from, ball);
		int rad = Trig.angleBetween(from, ball);
		if (isRunning)
		{
			playerSpeedVec += MatchController.speedStep;
			sprintTicks = MatchController.staminaReset;
		} else
		if (sprintTicks <= 0)
		{
			playerSpeedVec -= MatchController.speedStep;
		} else
		{
			sprintTicks--;
		}
		playerSpeedVec = Trig.min(playerSpeedVec, dist);
		playerSpeedVec = Trig.max(playerSpeedVec, 0);
		// sin and cos are fixed point with 16 fractional bits; shifting by 16 turns the product
		// back into units.
		positionX = from[0] + (Trig.sin(rad) * playerSpeedVec >> 16);
		positionY = from[1] + (Trig.cos(rad) * playerSpeedVec >> 16);
	}
	
	/**
	 * Assigns a new target position array.
	 * <p>
	 * When the target is cleared while the old one has {@code 13} at index
	 * 28, action {@code 71} is applied to the old one.  The tactic-change
	 * flag is cleared, and all action flags are reset unless the new target
	 * is {@link ActorMotion#ballTarget}.
	 * </p>
	 *
	 * @param target the new target position array
	 */
	public void setTarget(int target[])
	{
		if (targetSet != target)
		{
			// Index 28 equal to 13 triggers action 71 on the outgoing target only when the target
			// is cleared.
			if (target == null && targetSet != null && targetSet[28] == 13)
			{
				ActorMotion.applyAction(targetSet, 0, 0, 71);
			}
			switchRequested = false;
			// Switching to the ball target keeps the action flags; any other change resets them.
			if (target != ActorMotion.ballTarget)
				resetFlagsFull();
			targetSet = target;
		}
	}
	
	/**
	 * Records a pass and sets the action flags for its kind.
	 * <p>
	 * Without any receiver in slots 32 and 33 the pass sets
	 * {@link #passReady} when the angle difference is below 64 and the side
	 * is valid, otherwise {@link #pendingPenalty}.  Afterwards one of the
	 * receiver slots ({@code [32]} or {@code [33]}) is cleared.
	 * </p>
	 *
	 * @param kind   kind of pass (0 to 3)
	 * @param params the pass record
	 */
	public void onPassInit(int kind, int params[])
	{
		MatchController.passRecord = params;
		if (params[32] == -1 && params[33] == -1)
		{
			System.out.println("init pass " + params[14]);
			System.out.println("init pass " + params[22]);
			System.out.println("mod diff " + Trig.angleDelta(params[14], params[22]));
			if (Trig.angleDelta(params[14], params[22]) < 64 && MatchController.isSideValid(ActorMotion.getTeamSide(params[12])))
			{
				passReady = true;
			} else
			{
				pendingPenalty = true;
			}
		} else
		{
			switch (kind)
			{
				case 0:
					if (params[32] != -1 && candidatesA != null)
					{
						passAttempt = true;
						throughBallSet = true;
						passSecondTouch = false;
					} else
					{
						receiverSet = true;
						passAttempt = true;
						passSecondTouch = false;
					}
					break;

				case 1:
					passAttempt = true;
					runWithBall = true;
					Logger.log("ONE_TWO_PASSING:\n\n\n\n register one-two pass, sets tapped pass and passballandrun");
					passSecondTouch = false;
					break;

				case 2:
					if (params[33] != -1)
						passSecondTouch = true;
					break;

				case 3:
					receiverSet = true;
					crossPending = true;
					if (candidatesB != null)
						throughBallSet = true;
					break;
			}
			if (params[32] == -1)
				passSecondTouch = true;
			currentSet = params;
		}
		// Exactly one receiver slot is cleared: slot 32 when a second touch is set, otherwise slot
		// 33.
		if (passSecondTouch)
			params[32] = -1;
		else
			params[33] = -1;
		if(receiverSet && MatchController.isSideValid(ActorMotion.getTeamSide(MatchController.servingSide)) && MatchController.matchState == 2) {
			passDone = true;
			receiverSet = false;
		}
	}
	
	/**
	 * While the tracker is active, fills its zone array with the layout for
	 * the tracker's {@code type} and then advances the tracker.
	 */
	public void updateMeter()
	{
		if(tracker.isActive()) {
			int zones[] = tracker.getZones();
			if(tracker.type == 1) {
				computeLayoutA(zones);
			} else
			if(tracker.type == 0) {
				computeLayoutB(zones);
			} else
			if(tracker.type == 2) {
				computeLayoutC(zones);
			}
			tracker.update();
		}
	}
	
	/**
	 * Computes the 9 zone values for {@link PowerMeter} type 1.
	 * <p>
	 * The zone centre follows the distance to the ball target and its
	 * half-width shrinks with that distance.
	 * </p>
	 *
	 * @param zones output array of at least 9 elements
	 */
	public void computeLayoutA(int zones[])
	{
		if (MatchController.isOnOwnSide(team, tracker.playerInfo) && MatchController.matchState != 8) {
			// the finished meter has no player any more: no zones to lay out
			tracker.finish();
			return;
		}
		MatchController.setActiveSide(ActorMotion.getTeamSide(team) ^ 1);
		// Scales the distance to a 0..100 percentage of 19200, using 8 fractional bits to keep
		// precision.
		int center = (Trig.distanceTo(tracker.playerInfo, MatchController.ballTargetX, MatchController.ballTargetY) << 8) / 19200 * 100 >> 8;
		int dist = Trig.max(20, tracker.playerInfo[38] * 50 / 100 * (100 - center) / 100);
		if (30 + dist > 100)
			dist = 70;
		if (center + dist + 15 > 100)
			center = 100 - (15 + dist);
		// The lower bound keeps the zone at least 15 above zero.
		if (center - (dist + 15) < 0)
			center = 15 + dist;
		zones[0] = 0;
		zones[1] = center - dist;
		zones[2] = 3;
		zones[3] = center - dist;
		zones[4] = center + dist;
		zones[5] = 2;
		zones[6] = center + dist;
		zones[7] = 100;
		zones[8] = 0;
	}

	/**
	 * Computes the 15 zone values for {@link PowerMeter} type 0, a centred
	 * zone whose width depends on the distance and angle to the target.
	 *
	 * @param zones output array of at least 15 elements
	 */
	public void computeLayoutB(int zones[])
	{
		if (targetSet == null)
			return;
		int dist = 100 - Trig.distance(targetSet, ActorMotion.ballState) * 100 / 1024 + (tracker.difficulty >> 2);
		if (ActorMotion.targetBuffer != null)
		{
			int rad = Trig.angleBetween(ActorMotion.targetBuffer, targetSet);
			int diff = Trig.angleDelta(ActorMotion.targetBuffer[22], rad);
			// Narrows the zone linearly with the angle difference, scaled by 8 fractional bits;
			// 180 difference gives 0.
			dist = (dist << 8) / 180 * (180 - diff) >> 8;
		}
		// Width is held to 1..75 so the outer zones, 13 wide on each side of a 50 centre, stay
		// within 0..100.
		dist = Trig.min(Trig.max(74 * dist / 100 * MatchController.difficultyPercent / 100, 1), 75);
		zones[0] = 0;
		zones[1] = 50 - dist / 2 - 13;
		zones[2] = 0;
		zones[3] = 50 - dist / 2 - 13;
		zones[4] = 50 - dist / 2;
		zones[5] = 2;
		zones[6] = 50 - dist / 2;
		zones[7] = 50 + dist / 2;
		zones[8] = 1;
		zones[9] = 50 + dist / 2;
		zones[10] = 50 + dist / 2 + 13;
		zones[11] = 2;
		zones[12] = 50 + dist / 2 + 13;
		zones[13] = 100;
		zones[14] = 0;
	}

	/**
	 * Computes the 9 zone values for {@link PowerMeter} type 2 from the
	 * target's value at index 36.
	 *
	 * @param zones output array of at least 9 elements
	 */
	public void computeLayoutC(int zones[])
	{
		int target[] = ActorMotion.getSecondaryTarget(targetSet);
		if (target == null)
		{
			target = ActorMotion.getPrimaryTarget(targetSet);
			if (target == null)
				return;
		}
		// The multiply and divide by 100 cancel, so distance is target[36] in 8-bit fixed point.
		int distance = (target[36] << 8) * 100 / 100;
		int accuracy = tracker.getAccuracy(distance);
		int scaledDistance = distance * MatchController.difficultyPercent / 100;
		// scaledDistance of 0 throws ArithmeticException on this division.
		int perc1 = (scaledDistance - 3072) * 100 / scaledDistance;
		int perc2 = (scaledDistance - 1536) * 100 / scaledDistance;
		int v1 = tracker.scaleOffset(accuracy, perc1);
		int v2 = tracker.scaleOffset(accuracy, perc2);
		int hval = tracker.applyBonus(accuracy, 486, scaledDistance);
		int lval = tracker.applyBonus(accuracy, 243, scaledDistance);
		if (lval - v2 < 15)
			lval = v2 + 15;
		if (v2 - v1 < 15)
			v1 = v2 - 15;
		if (lval + hval < 15)
			hval = lval + 15;
		// These results are discarded; v1 and hval are not clamped.
		Trig.max(v1, 0);
		Trig.min(hval, 100);
		zones[0] = 0;
		zones[1] = Trig.max(v2, 0);
		zones[2] = 3;
		zones[3] = Trig.max(v2, 0);
		zones[4] = Trig.min(lval, 100);
		zones[5] = 2;
		zones[6] = Trig.min(lval, 100);
		zones[7] = 100;
		zones[8] = 0;
	}
}
