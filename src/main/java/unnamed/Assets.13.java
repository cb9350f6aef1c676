/*
 * Keeps shared static state for the match setup screens and for a staged sequence of scenarios,
 * and runs both through static methods. The setup paths (setupLayout, initSlots, refreshSlots,
 * buildLayerSprites) copy values between config, settings2 and uiState, fill text rows in
 * cacheRows and load flag sprites, while computeScores turns player stats into six weighted
 * totals. resetStage stores the chosen scenario in lastSelection, then setupStageState places
 * actors for that scenario and its current step fieldAm. updateStep is then called repeatedly and
 * moves phaseStep along a countdown kept in anchorY. onButtonEvent sets achievementFlags, and the
 * flag at fieldAp + fieldAm decides whether a step succeeded.
 */
package unnamed;

class Assets
{
    private static int[][] cellGrid;
    private static byte[] bitmapBytes;
    public static int cursorX;
    public static int[] settings;
    public static int selectedIndex;
    public static int frameCounter;
    public static int fieldI;
    public static int activeSlot2 = -1;
    public static int stage;
    private static StringBuffer pathBuffer;
    public static int[] channelLevels = new int[2];
    public static Sprite[] sprites;
    public static int activePlayer = 0; 
    /**
     * Seven per-player values filled by computeScores from playerStates; entry 3 sums two state
     * entries and entry 5 is a percentage.
     */
    private static int[] scoreParts = new int[7];
    /**
     * Six totals built by computeScores, each a weighted sum plus the same shared bonus.
     */
    private static int[] glyphRegion = new int[6];
    public static int[] attrBuffer = new int[18];
    private static int bonusTotal = 0;
    public static int pickCounter;
    public static int bonusPoints;
    public static int credit;
    public static int[] settings2;
    public static int[] uiState;
    private static int activeCount;
    private static int callFlag;
    private static int branchOffset;
    private static int defaultMode;
    public static int currentOpcode;
    public static int lastInput;
    private static boolean debugFlag = false;
    private static int pendingCount;
    private static int bannerOffset;
    private static int[][] buttonRects;
    private static int touchX;
    public static boolean pauseFlag;
    public static SdkString[][] cacheRows;
    private static SdkString background;
    public static int[] flags;
    private static byte[][] glyphData;
    private static byte activeIcon = -1;
    /**
     * Index of the flag sheet currently loaded into sprite slots 2 and 3; loadFlagSprite reloads a
     * sheet only when this value changes.
     */
    private static int[] clipCoords = new int[2];
    public static int layoutMode;
    public static int subMode;
    private static int animPhase;
    public static int battleBaseA;
    public static int barKey;
    public static int battleBaseC;
    /**
     * Current scenario, 0 to 6; resetStage treats -1 as a first run, and only endStage sets -1.
     */
    protected static int lastSelection;
    /**
     * Step within the current scenario; updateStep ends the scenario once it reaches
     * stepCounts[lastSelection].
     */
    protected static int fieldAm;
    /**
     * Countdown in updateStep calls, set from GameController.frameRate; each updateStep call
     * decrements it and acts on timeouts once it reaches zero or below.
     */
    public static int anchorY;
    /**
     * Phase of updateStep: 0 waits to start, 1 is the active attempt, 2 shows a success, 4 fades
     * to the next step and 5 fades to a retry after abortStage.
     */
    public static int phaseStep;
    /**
     * Base index into achievementFlags for the current scenario, set by setupStageState; the
     * current step's flag is at fieldAp + fieldAm.
     */
    protected static int fieldAp;
    /**
     * One flag per scenario step; the bases 0, 2, 4, 7, 9 and 11 set in setupStageState plus the
     * counts in stepCounts cover indices 0 to 12 exactly, e.g. scenario 2 uses 4, 5 and 6.
     */
    public static boolean[] achievementFlags = new boolean[13];

    /**
     * Number of steps for scenarios 0 to 5; scenario 6 never reads it because updateStep returns
     * early for it.
     */
    private static final int[] stepCounts = new int[] {2, 2, 3, 2, 2, 2};
    public static boolean dirty3;		  
    public static int[] countTable;
    private static int[] indexMap;
    private static int firstOptionRow = 2;
    
    private static byte[] keyBytes = new byte[17];
    
    private static int bobOffset;
    private static int[] palette = {15654246, 7820353, 2236962, 12679976};
    static byte[] config = new byte[46];
    public static int[][] slotTable;
    public static int activeSlotId;
    
    /**
     * Prepares a match from the saved config: writes fixed and config-derived values into
     * settings2, loads the flag and count tables, rebuilds the slot order, then starts the round
     * and saves. Called from initSlots when settings[7] is 3.
     */
    private static void setupLayout()
    {
      settings2[194] = 4;
      
      settings2[230] = 0;
      
      settings2[200] = config[0];
      dirty3 = true;
      
      config[24] = 1;
      
      // load the correct attributes
      loadIntArray(flags, 256, battleBaseA, false);
      loadIntArray(countTable, 18, barKey, false);
      // attrBuffer is reloaded only in subMode 1; other modes keep its current contents.
      if (subMode == 1) {
        loadIntArray(attrBuffer, 18, battleBaseC, false);
      }
      // slotTable[0] mirrors config bytes 4 to 21, one entry per slot 0 to 17.
      for (int i = 0; i < 18; i++) {
        slotTable[0][i] = config[(4 + i)];
      }
      for (int i = 0; i < 18; i++) {
        // Only the first 11 slots are checked; a slot whose id has any of bits 3 to 8 set in flags
        // (mask 0x1F8) is swapped with one taken from slots 11 to 17.
        if ((i < 11) && ((flags[slotTable[0][i]] & 0x1F8) > 0)) {
          uiState[144] = 0;
          loadUnitSlots(false);
          
          // The category of slot i is read after the load with uiState[144] set to 0, and the
          // candidates' categories at uiState[146..152] after the reload with 1, so each read
          // follows the load it belongs to.
          int index = FormationLayout.categorize(uiState[(11 + i)]);
          
          uiState[144] = 1;
          loadUnitSlots(false);
          int ctr2 = 11;
          int mCtr2 = 0;
          // look through slots 11..17 for a swap candidate, relaxing the match level after each full pass
          while (true) {
            boolean notFound = false;
            for (int ctr3 = 0; ctr3 < 11; ctr3++) {
              // A candidate ctr2 is rejected if one of the first 11 slots already holds the value
              // ctr2, if its own slot is flagged, or if isAllowed refuses the two categories at
              // level mCtr2; the last two tests do not depend on ctr3, so they reject on the first
              // pass of the inner loop.
              if ((slotTable[0][ctr3] == ctr2) || 
                ((flags[slotTable[0][ctr2]] & 0x1F8) > 0) ||
                (!isAllowed(index, FormationLayout.categorize(uiState[(146 + (ctr2 - 11))]), mCtr2))) {
                notFound = true;
                ctr2++;
                break;
              }
            }
            // After candidate 17 fails, the search restarts at 11 with the next level, up to level
            // 2; e.g. no match among 11 to 17 at level 0 retries all seven at level 1.
            if ((ctr2 == 18) && 
              (mCtr2 != 2)) {
              ctr2 = 11;
              mCtr2++;
            }
            
            // Swaps on the first accepted candidate; e.g. slot 3 flagged, 11 rejected and 12
            // accepted at level 0, so entries 3 and 12 trade places and config[7] and config[16]
            // are rewritten.
            if ((!notFound) || (ctr2 >= 18)) {
              int ctr3 = slotTable[0][i];
              slotTable[0][i] = slotTable[0][ctr2];
              slotTable[0][ctr2] = ctr3;
              
              // Writes both changed entries back so config[4 + n] keeps matching slotTable[0][n].
              config[(4 + i)] = ((byte)slotTable[0][i]);
              config[(4 + ctr2)] = ((byte)slotTable[0][ctr2]);
              break;
            }
          }
        }
      }
      applyFlags(true);
      
      settings2[202] = config[1];
      settings2[203] = config[2];
      
      settings2[5] = config[26];
      settings2[6] = config[27];
      settings2[7] = config[28];
      
      TournamentBoard.markNextMatch();
      
      startRound();
      
      // saveData runs last, after config[4..21] holds the swapped slot order.
      saveData();
    }
    
    /**
     * Collects the human side's stats for activePlayer into scoreParts and builds the six
     * glyphRegion totals from them and from team totals in actorLinks; team ^ 1 selects the
     * opposing side.
     */
    public static void computeScores()
    {
      int team = MatchController.humanSide();
      
      scoreParts[2] = ActorMotion.playerStates[team][activePlayer][69];
      scoreParts[0] = ActorMotion.playerStates[team][activePlayer][65];
      scoreParts[4] = ActorMotion.playerStates[team][activePlayer][77];
      scoreParts[3] = 
        (ActorMotion.playerStates[team][activePlayer][67] + 
        ActorMotion.playerStates[team][activePlayer][68]);
      scoreParts[1] = ActorMotion.playerStates[team][activePlayer][70];
      scoreParts[6] = ActorMotion.playerStates[team][activePlayer][78];
      // Player's share of the team total in actorLinks[team][7] as a whole percentage, 0 when that
      // total is zero; e.g. 3 of 12 gives 3 * 100 / 12 = 25.
      scoreParts[5] = 
        (ActorMotion.actorLinks[team][7] == 0 ? 
        0 : 
        ActorMotion.playerStates[team][activePlayer][76] * 100 / ActorMotion.actorLinks[team][7]);
      
      int index = 0;
      
      index += scoreParts[3] * 5;
      index += ActorMotion.actorLinks[team][9] * 3;
      index += ActorMotion.actorLinks[team][6] * 5;
      
      glyphRegion[0] = index;
      
      index = 0;
      index += ActorMotion.actorLinks[team][16] * 3;
      index += scoreParts[0] * 5;
      
      glyphRegion[5] = index;
      
      index = 0;
      // Team share of both sides' [7] totals, cut to tens and scaled by 5: 12 against 8 gives 1200
      // / 20 = 60, then 6, then 30.
      index += ActorMotion.actorLinks[team][7] * 100 / (ActorMotion.actorLinks[team][7] + 
        ActorMotion.actorLinks[(team ^ 0x1)][7]) / 10 * 5;
      // The player's share is added only when the team total is positive; 3 of 12 adds 25 / 10 * 5
      // = 10, so entry 4 becomes 40 before the bonus.
      if (ActorMotion.actorLinks[team][7] > 0) {
        index += ActorMotion.playerStates[team][activePlayer][76] * 100 / ActorMotion.actorLinks[team][7] / 10 * 5;
      }
      glyphRegion[4] = index;
      
      index = 0;
      index += ActorMotion.actorLinks[team][18] * 5;
      index += ActorMotion.playerStates[team][activePlayer][77] * 5;
      
      glyphRegion[2] = index;
      
      index = 0;
      index += ActorMotion.actorLinks[team][17] * 3;
      index += scoreParts[1] * 5;
      
      glyphRegion[1] = index;
      
      index = 0;
      index += ActorMotion.playerStates[team][activePlayer][78] * 5;
      
      glyphRegion[3] = index;
      

      // Shared bonus added to all six totals: 5 for leading on entry 6, 3 for a tie, 2 more when
      // the opponent has 0, plus 10 per scoreParts[2]; e.g. 2 against 0 with scoreParts[2] = 1
      // gives 5 + 2 + 10 = 17.
      index = 0;
      if (ActorMotion.actorLinks[team][6] > ActorMotion.actorLinks[(team ^ 0x1)][6]) {
        index += 5;
      } else if (ActorMotion.actorLinks[team][6] == ActorMotion.actorLinks[(team ^ 0x1)][6]) {
        index += 3;
      }
      if (ActorMotion.actorLinks[(team ^ 0x1)][6] == 0) {
        index += 2;
      }
      index += scoreParts[2] * 10;
      
      for (int i = 0; i < 6; i++) {
        glyphRegion[i] += index;
      }
    }
    
    /**
     * Refreshes text rows and sprites for the current layoutMode: modes 1 to 3 each fill
     * cacheRows[0][16] and [0][17] differently, then both sides get a flag sprite and a
     * description row, and sprites 0 and 1 are reloaded from the same image with each side's
     * glyphData.
     */
    private static void buildLayerSprites()
    {
      uiState[20] = settings2[196];
      
      drawText(cacheRows[1][30], 
        0, 605, settings2[196]);
      
      if (layoutMode == 2) {
        drawText(cacheRows[0][16], 0, 15, 0);
        drawText(cacheRows[0][17], 0, 9, 0);
      } else if (layoutMode == 1) {
        TournamentBoard.formatRowLabel(settings[7], settings[30], settings[31], 16);
        appendCode(0, 20, settings[1] + 1);
        cacheRows[0][17] = getText(cacheRows[0][17], 0, 159, 0);
      }
      else if (layoutMode == 3)
      {
        drawText(cacheRows[0][16], 0, 9, 0);
        
        int j = 0;
        
        if (config[29] > 8)
        {
          j = 0;
        }
        else {
          // Maps config[29] to a text variant: 2 gives 3, 4 gives 2, 8 gives 1, and any other
          // value, including those above 8, keeps 0.
          switch (config[29]) {
          case 2:			  
            j = 3;
            break;
          case 4:			  
            j = 2;
            break;
          case 8:			  
            j = 1;
          }
          
        }
        

        appendCode(0, 19, 1 + config[25]);
        
        cacheRows[0][17] = getText(cacheRows[0][17], 0, 63, j);
      }
      
      // Side i writes row 1 - i, column 14 + i: side 0 fills cacheRows[1][14] and side 1 fills
      // cacheRows[0][15], each from uiState[2i + 1].
      for (int i = 0; i < 2; i++)
      {
        loadFlagSprite(i, settings2[(200 + i)]);
        
        cacheRows[(1 - i)][(14 + i)] = Assets.copyBuffer(cacheRows[(1 - i)][(14 + i)], Assets.getDescription(uiState[(i * 2 + 1)]));
      }
      // Row [1][31] shows the description of uiState[1] only in layoutMode 1 when settings[7] is
      // not 2; otherwise it is drawn with text 617.
      if ((layoutMode == 1) && (settings[7] != 2)) {
        cacheRows[1][31] = Assets.copyBuffer(cacheRows[1][31], Assets.getDescription(uiState[1]));
      } else {
        drawText(cacheRows[1][31], 0, 617, settings2[196]);
      }
      sprites[0] = null;
      sprites[0] = Sprite.loadWithData("/mshirt.png", glyphData[0], 0, 17, 1, false);
      
      sprites[1] = null;
      sprites[1] = Sprite.loadWithData("/mshirt.png", glyphData[1], 0, 17, 1, false);
    }
    	  
	/**
	 * Starts a match screen: settings[7] equal to 3 takes the setupLayout path, other values
	 * initRound; then side 0 takes settings2[233] and side 1 settings2[234] into uiState, mirrored
	 * into settings2[200], [201], [230] and [232] before text rows and flag sprites are filled.
	 */
	private static void initSlots()
	{	
		if (Assets.settings[7] == 3) {
		  TournamentBoard.copyPlayerNames();
		  setupLayout();
		}
		else {
		  initRound();
		}
	  
		Assets.uiState[0] = 0;
	    Assets.uiState[1] = Assets.settings2[233];
	    Assets.uiState[2] = 0;
	    Assets.uiState[3] = Assets.settings2[234];
	    Assets.appendCode(0, 20, Assets.settings[1] + 1);
	    Assets.appendCode(0, 16, Assets.settings[1] + 1);
	    

	    Assets.settings2[200] = Assets.uiState[1];
	    Assets.settings2[230] = Assets.uiState[0];
	    Assets.settings2[201] = Assets.uiState[3];
	    Assets.settings2[232] = Assets.uiState[2];
	    for (int i = 0; i < 2; i++)
	    {
	      Assets.cacheRows[(1 - i)][(14 + i)] = Assets.copyBuffer(Assets.cacheRows[(1 - i)][(14 + i)], Assets.getDescription(Assets.uiState[(i * 2 + 1)]));
	      

	      loadFlagSprite(i, Assets.settings2[(200 + i)]);
	    }
	    // Row [1][0] gets the background kept from the previous call, because background is
	    // replaced only further down, after row [0][0] is read from keyBytes.
	    Assets.cacheRows[1][0] = Assets.copyBuffer(Assets.cacheRows[1][0], background);
	    

	    Assets.cacheRows[0][1] = Assets.copyBuffer(Assets.cacheRows[0][1], Assets.getDescription(Assets.settings[29]));
	    

	    Assets.cacheRows[0][0] = Assets.copyBuffer(Assets.cacheRows[0][0], Assets.readCString(Assets.keyBytes, 0, 12));
	    
	    background = Assets.copyBuffer(background, Assets.cacheRows[0][0]);
	    

	    Assets.cacheRows[0][15] = Assets.copyBuffer(Assets.cacheRows[0][15], Assets.getDescription(Assets.uiState[3]));
	    
	    if (Assets.settings[7] == 3)
	    {
	      int j = 0;
	      
	      // Same config[29] mapping as in buildLayerSprites.
	      if (config[29] > 8)
	      {
	        j = 0;
	      }
	      else {
	        switch (config[29]) {
	        case 2:		  
	          j = 3;
	          break;
	        case 4:		  
	          j = 2;
	          break;
	        case 8:		  
	          j = 1;
	        }
	        
	      }
	      

	      Assets.appendCode(0, 19, 1 + config[25]);
	      
	      Assets.cacheRows[0][16] = 
	        Assets.getText(Assets.cacheRows[0][16], 0, 63, j);
	      
	      Assets.cacheRows[0][17] = 
	        Assets.getText(Assets.cacheRows[0][17], 0, 251, 0);
	    } else {
	      TournamentBoard.formatRowLabel(Assets.settings[7], Assets.settings[30], Assets.settings[31], 16);
	      

	      Assets.cacheRows[0][17] = 
	        Assets.getText(Assets.cacheRows[0][17], 0, 159, 0);
	    }
	  }
	  
	  /**
	   * Reloads the four uiState entries from settings2, where initSlots stored them, and rebuilds
	   * the description rows [0][18] and [0][19], both flag sprites and row [0][17]; it writes no
	   * settings.
	   */
	  private static void refreshSlots() {
	    Assets.uiState[0] = Assets.settings2[230];
	    Assets.uiState[1] = Assets.settings2[233];
	    Assets.uiState[2] = Assets.settings2[232];
	    Assets.uiState[3] = Assets.settings2[234];
	    
	    Assets.cacheRows[0][18] = Assets.copyBuffer(Assets.cacheRows[0][18], Assets.getDescription(Assets.uiState[1]));
	    Assets.cacheRows[0][19] = Assets.copyBuffer(Assets.cacheRows[0][19], Assets.getDescription(Assets.uiState[3]));
	    
	    loadFlagSprite(0, Assets.settings2[233]);
	    loadFlagSprite(1, Assets.settings2[234]);
	    

	    Assets.appendCode(0, 20, Assets.settings[1] + 1);
	    

	    Assets.cacheRows[0][17] = 
	      Assets.getText(Assets.cacheRows[0][17], 0, 159, 0);
	  }

	  /**
	   * Splits value into sheet j = value / 26 and frame value - 26j, kept in uiState[5 + index];
	   * e.g. 30 gives sheet 1, file "/flags02.spr", frame 4.
	   */
	  private static void loadFlagSprite(int index, int value)
	  {
	    int j = value / 26;
	    

	    StringBuffer stringbuffer = new StringBuffer();
	    stringbuffer.append("/flags0");
	    stringbuffer.append("" + (j + 1));
	    stringbuffer.append(".spr");
	    String s = stringbuffer.toString();
	    
	    uiState[5 + index] = (value - j * 26);
	    
	    // Loads sprite 2 + index only when the sheet differs from the one recorded in clipCoords,
	    // so repeated calls for the same sheet only update the frame.
	    if (Assets.clipCoords[index] != j)
	    {
	      Assets.clipCoords[index] = j;
	      sprites[(2 + index)] = null;
	      sprites[(2 + index)] = Sprite.load(s);
	    }
	    s = null;
	    
	    stringbuffer = null;
	  }
	  
	  /**
	   * Restarts scenario position: clears player and ball state, marks actors per case, stores
	   * position in lastSelection and then calls setupStageState, which reads it, so the store
	   * must come first.
	   */
	  private static void resetStage(int position)
	  {
		// Captured before lastSelection is overwritten below.
		boolean firstRun = lastSelection == -1;
		  
	    MatchController.players[0].targetSet = null;	   
	    MatchController.players[0].resetFlagsFull();
	    MatchController.servingSide = 0;
	    MatchController.shotType = 0;
	    MatchController.shotTimer = 0;
	    
	    HudRenderer.hideHint();
	    HudRenderer.cameraX = 0;
	    // Entry 52 is set to 2 for all 36 actors of both sides; each case below sets it back to 0
	    // only for the actors it lists.
	    for (int ctr = 0; ctr < 2; ctr++)			
	    { for (int ctr2 = 0; ctr2 < 18; ctr2++)
	      {
	        ActorMotion.playerStates[ctr][ctr2][52] = 2;
	        ActorMotion.playerStates[ctr][ctr2][28] = 0;	      
	      }
	    }
	    
	    clearAchievementFlags();
	    if (Trajectories.isAirborne()) { Trajectories.clearMoving(ActorMotion.ballState, 0);
	    }
		ActorMotion.clearVelocity(ActorMotion.ballState);
	    
	    ActorMotion.ballState[6] = 0;
	    
	    switch (position)
	    {
	    // Cases 0 and 4 share one body; case 6 repeats it and also clears side 1 actor 0.
	    case 0: 
	    case 4:   
	      for (int i = 0; i < 18; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	        ActorMotion.playerStates[0][i][52] = 0;
	      }
	      break;
	    case 1:   
	      ActorMotion.playerStates[0][2][52] = 0;
	      ActorMotion.playerStates[0][3][52] = 0;
	      ActorMotion.playerStates[1][9][52] = 0;
	      break;
	    case 2:   
	      ActorMotion.playerStates[0][9][52] = 0;
	      break;
	    case 3:   
	      for (int i = 0; i < 11; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][(i + 1)], 0, 0, 0);
	        ActorMotion.playerStates[0][(i + 1)][52] = 0;
	      }
	      break;
	    case 5:   
	      for (int i = 0; i < 11; i++)
	      {
	        ActorMotion.playerStates[0][i][52] = 0;
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	      }
	      ActorMotion.playerStates[1][0][52] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[1][0], 0, 0, 0);
	      break;
	    case 6:   
	      for (int i = 0; i < 18; i++)
	      {
	        ActorMotion.applyAction(ActorMotion.playerStates[0][i], 0, 0, 0);
	        ActorMotion.playerStates[0][i][52] = 0;
	      }
	      ActorMotion.playerStates[1][0][52] = 0;
	    }
	    
	    lastSelection = position;
	    // fieldAm survives only a retry started by abortStage (phaseStep 5); any other reset
	    // starts again at step 0.
	    if (phaseStep != 5) {
	      fieldAm = 0;
	    }
	    phaseStep = 0;
	    
	    // Countdown of frameRate * 20 updateStep calls, e.g. 600 at a rate of 30.
	    anchorY = (GameController.frameRate * 20);
	    
	    MatchController.changeState((byte)2, -1, -1, -1);
	    
	    setupStageState();
	    HudRenderer.setFadeOut(true);
	    
	    // Only the first run after endStage switches GameController to state 6 and runs script 17.
	    if (firstRun) {
	      GameController.setState(6);
	      runScript(17);
	    }
	  }
	  
	  /**
	   * Places actors for scenario lastSelection and step fieldAm and sets fieldAp to that
	   * scenario's base in achievementFlags; called by resetStage and by updateStep during the
	   * fade to the next step.
	   */
	  private static void setupStageState()
	  {
	    MatchController.players[0].targetSet = null;
	    MatchController.players[0].resetFlagsFull();
	    ActorMotion.ballTarget = MatchController.nullRef;
	    
	    // Side 0 actors 0 to 10 return to the positions stored in their entries 25 and 26.
	    for (int i = 0; i < 11; i++)
	    {
	      int[] playerRef = ActorMotion.playerStates[0][i];
	      ActorMotion.setPositionAndHeight(playerRef, playerRef[25], playerRef[26], 0);
	      playerRef[28] = 0;
	    }
	    ActorMotion.clearVelocity(ActorMotion.ballState);
	    ActorMotion.ballState[6] = 0;
	    ActorMotion.ballState[2] = 0;
	    
	    int i;
	    switch (lastSelection)
	    {
	    case 0: 
	      FormationLayout.clampAndRelink();
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][7], ActorMotion.actorLinks[0], 0);
	      
	      fieldAp = 0;
	      break;
	    case 1: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][3], 14359, 8003, 0);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][2], 14359, 16007, 0);
	      ActorMotion.applyAction(ActorMotion.playerStates[0][2], 0, 0, 13);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][9], 12311, 21127, 0);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[1][9], ActorMotion.actorLinks[1], 1);
	      ActorMotion.applyAction(ActorMotion.playerStates[1][9], 0, 0, 9);
	      
	      fieldAp = 2;
	      phaseStep = 0;
	      HudRenderer.hideHint();
	      break;
	    case 2: 
	      MatchController.changeState((byte)2, -1, -1, -1);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][9], 12311, 27126, 0);
	      
	      ActorMotion.ballState[11] = 0;
	      ActorMotion.playerStates[0][9][22] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[0][9], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][9], ActorMotion.actorLinks[0], 0);
	      
	      ActorMotion.playerStates[0][9][22] = 0;
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][0], 12311, 31247, 0);
	      ActorMotion.playerStates[0][9][32] = -1;
	      ActorMotion.playerStates[0][9][33] = -1;
	      

	      fieldAp = 4;
	      break;
	    case 3: 
	      FormationLayout.layoutTargets();
	      FormationLayout.clampAndRelink();
	      MatchController.changeState((byte)2, -1, -1, -1);
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][2], 12311, 7193, 0);
	      
	      ActorMotion.ballState[11] = 0;
	      ActorMotion.applyAction(ActorMotion.playerStates[0][2], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][2], ActorMotion.actorLinks[0], 0);
	      ActorMotion.playerStates[0][2][22] = 0;
	      fieldAp = 7;
	      break;
	    case 4: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][7], 6155, 24012, 0);
	      
	      ActorMotion.applyAction(ActorMotion.playerStates[0][7], 0, 0, 13);
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][7], ActorMotion.actorLinks[0], 0);
	      
	      fieldAp = 9;
	      break;
	    case 5: 
	      fieldAp = 11;
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[1][0], 12311, 32015, 0);
	      

	      ActorMotion.applyAction(ActorMotion.playerStates[1][0], 0, 0, 0);
	      
	      MatchController.servingSide = 0;
	      
	      ActorMotion.attackSteps[1] = 5;
	      
	      MatchController.activeBall = ActorMotion.playerStates[0][5];
	      
	      MatchController.serveLock = 0;
	      

	      MatchController.playerBallB = ActorMotion.playerStates[0][5];
	      

	      MatchController.playerBallA = ActorMotion.playerStates[1][5];
	      
	      // Scenario 5 has two steps with different placements; stepCounts[5] is 2, so updateStep
	      // ends the stage before fieldAm could exceed 1.
	      switch (fieldAm)
	      {
	      case 0: 
	        ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][5], 12311, 6723, 0);
	        
	        ActorMotion.ballState[0] = 12311;
	        
	        MatchController.targetX = 12311;
	        
	        ActorMotion.ballState[1] = 8003;
	        
	        MatchController.targetY = 8003;
	        

	        break;
	      case 1: 
	        ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][5], 12311, 22732, 0);
	        
	        ActorMotion.ballState[0] = 12311;
	        
	        MatchController.targetX = 12311;
	        
	        ActorMotion.ballState[1] = 24012;
	        
	        MatchController.targetY = 24012;
	        

	        // Step 1 also sets entry 52 of actors 7 and 8 to 2.
	        for (i = 2; i < 4; i++) {
	          ActorMotion.playerStates[0][(5 + i)][52] = 2;
	        }
	        break;
	      }
	      
	      MatchController.changeState((byte)9, 25, -1, -1);
			
	      break;
	    case 6: 
	      ActorMotion.setPositionAndHeight(ActorMotion.playerStates[0][9], 14359, 16007, 0);
	      
	      ActorMotion.handleBallAction(ActorMotion.playerStates[0][9], ActorMotion.actorLinks[0], 0);
	    }
	    
	    
	  }
	    
	  /**
	   * Forces a retry: phaseStep 5 with anchorY 0 sends the next updateStep into the timeout
	   * branch, which calls resetStage during the fade and keeps fieldAm.
	   */
	  public static void abortStage()
	  {
	    anchorY = 0;
	    phaseStep = 5;
	    
	    HudRenderer.hudMode = 3;
	    HudRenderer.setFadeOut(false);
	  }
	  
	  /**
	   * Clears the countdown and moves the HUD from mode 2 to 3; other modes are left alone.
	   */
	  public static void resumeFromWait() {
	    anchorY = 0;
	    if (HudRenderer.hudMode == 2) {
	      HudRenderer.hudMode = 3;
	    }
	  }
	  
	  /**
	   * Turns an action event into achievementFlags: type selects the action family, valueCtr the
	   * event, and team supplies the state flags tested; some failures call abortStage instead.
	   */
	  public static void onButtonEvent(int type, int valueCtr, AbstractPlayerAi team)
	  { 
	    switch (type)
	    {
	    case 0: 
	    case 1: 
	    case 2: 
	    case 3: 
	    case 4: 
	    case 5: 
	    case 6: 
	    case 7: 
	      // For types 0 to 7, valueCtr 2 sets flag 0 while a target is set, the tackle is
	      // unfinished and the tracker is busy or touched.
	      if ((valueCtr == 2) && (team.targetSet != null) && 
	        (!team.tackleFinished) && ((!team.tracker.isIdle()) || (team.tracker.touchState != 0))) {
	        achievementFlags[0] = true;
	      }
	      break;
	    }
	    
	    
	    switch (type)
	    {
	    case 0: 
	    case 1: 
	    case 2: 
	    case 3: 
	    case 4: 
	    case 5: 
	    case 6: 
	    case 7: 
	    case 8: 
	      switch (valueCtr)
	      {
	      case 3: 
	        // Three cases for valueCtr 3, tested in order: receiver with a cross pending, pass
	        // done with a cross pending, receiver without a cross.
	        if ((team.receiverSet) && (team.crossPending))
	        {
	          // With touch state other than 2 the break leaves the switch and sets nothing.
	          if (team.tracker.touchState != 2)

	          {
	            break;
	          }
	          // In match state 9, status 2 also sets flag 11 and any other status aborts; flag 8
	          // is set either way.
	          if (MatchController.matchState == 9)
	          {
	            int status = team.tracker.getStatus();
	            if (status == 2) {
	              Assets.achievementFlags[11] = true;
	            }
	            else
	            {
	              abortStage();
	            }
	          }
	          Assets.achievementFlags[8] = true;
	        }
	        else if ((team.passDone) && (team.crossPending))
	        {
	          // Counts only in scenario 4; statuses other than 2 and 3 abort it.
	          if (Assets.lastSelection != 4)
	          {
	            break;
	          }
	          if ((team.tracker.getStatus() != 2) && (team.tracker.getStatus() != 3))
	          {
	            abortStage();
	            break;
	          }
	          Assets.achievementFlags[9] = true;
	        }
	        else if ((team.receiverSet) && (!team.crossPending))
	        {
	          if (MatchController.gameMode == 2) {
	            Assets.achievementFlags[7] = true;
	          }
	          if ((MatchController.matchState == 9) && (MatchController.subState == 28))
	          {
	            int currentCell = MatchController.currentCell();
	            if (MatchController.isCourtClear(currentCell)) {
	              Assets.achievementFlags[11] = true;
	            }
	          }
	        }
	        break;
	      }
	      break;
	    case 9: 
	      switch (valueCtr)
	      {
	      case 3: 
	        if (team.chipPending)
	        {
	          // counterK 0 or 3 needs tracker status 2 to set flags 12 and 4; values 2 and 1 set
	          // flags 5 and 6 without a status check.
	          if ((ActorMotion.counterK == 0) || (ActorMotion.counterK == 3))
	          {
	            if (team.tracker.getStatus() == 2)
	            {
	              Assets.achievementFlags[12] = true;
	              Assets.achievementFlags[4] = true;
	            }
	          }
	          else if (ActorMotion.counterK == 2) {
	            Assets.achievementFlags[5] = true;
	          }
	          else if (ActorMotion.counterK == 1) {
	            Assets.achievementFlags[6] = true;
	          }
	          // When shielded, sets flag 10 and restarts the countdown at 4 * frameRate.
	          if (ActorMotion.isShielded())
	          {
	            Assets.achievementFlags[10] = true;
	            Assets.anchorY = (4 * GameController.frameRate);
	          }
	        }
	        break;
	      }
	      break;
	    }
	  }
	  
	  public static void checkAbort()
	  {
	    // Aborts any scenario except 6.
	    if (Assets.lastSelection != 6) {
	      abortStage();
	    }
	  }
	  
	  public static void idleHook() {}
	  
	  public static void onBuffersReady(int[] first, int[] second) {}
	  
	  public static void checkDefeat(int[] first, int[] second)
	  {
	    // In game mode 2 during scenario 1, aborts when the current step's flag is still clear.
	    if ((MatchController.gameMode == 2) && (Assets.lastSelection == 1) && (!isAchievementSet())) {
	      abortStage();
	    }
	  }
	  
	  public static void endStage()
	  {
	    // Resetting lastSelection to -1 makes the next resetStage a first run.
	    Assets.lastSelection = -1;
	    GameController.setState(7);
	  }
	  
	  public static boolean isAchievementSet()
	  {
	    // Index is the scenario base plus the step, e.g. scenario 3 step 1 reads flag 7 + 1 = 8.
	    return achievementFlags[(fieldAp + fieldAm)];
	  }
	  
	  /**
	   * Advances the scenario by one call and returns the step's flag index fieldAp + fieldAm on
	   * the start and success transitions, otherwise -1. Most phase changes wait for hudMode 5;
	   * timeouts act once anchorY reaches 0 or below, and phases 4 and 5 follow
	   * HudRenderer.fadeState, 1 to reposition and 2 to restart the countdown.
	   */
	  public static int updateStep()
	  {
	    // Scenario 6 never advances here.
	    if (lastSelection == 6) return -1;
	    anchorY -= 1;
	    

	    // Success is checked before the start case and skips phases 0, 2 and 5, so a flag set
	    // during phase 0 is seen only after the move to phase 1.
	    if ((isAchievementSet()) && 
	      (phaseStep != 2) && (phaseStep != 5) && 
	      (phaseStep != 0) && (HudRenderer.hudMode == 5))
	    {
	      phaseStep = 2;
	      // Holds the success phase for 3 * frameRate calls before moving to the next step.
	      anchorY = (3 * GameController.frameRate);
	      return fieldAp + fieldAm;
	    }
	    if ((phaseStep == 0) && (HudRenderer.hudMode == 5))
	    {
	      HudRenderer.resetCache();
	      phaseStep = 1;
	      return fieldAp + fieldAm;
	    }
	    if (anchorY <= 0)
	    {
	      if ((phaseStep == 2) && 
	        (HudRenderer.hudMode == 5))
	      {
	        clearAchievementFlags();
	        fieldAm += 1;
	        // Ends after the last step; e.g. scenario 2 has 3 steps, so the third success raises
	        // fieldAm to 3 and calls endStage.
	        if (fieldAm >= stepCounts[lastSelection])
	        {
        		endStage();
	        } else if ((lastSelection == 0) || (lastSelection == 3)) {
	          phaseStep = 0;
	          anchorY = (GameController.frameRate * 20);
	        } else {
		      resumeFromWait();
	          phaseStep = 4;
	          HudRenderer.setFadeOut(false);
	        }
	      } else if ((phaseStep != 4) && (phaseStep != 5) && 
	        (HudRenderer.hudMode == 5))
	      {
	      // Timeout without success: scenario 5 fades to a fresh placement of the same step, the
	      // others restart the countdown in phase 0.
	      if (lastSelection == 5)
	        {
	          phaseStep = 4;
	          HudRenderer.setFadeOut(false);
	        }
	        else
	        {
	          phaseStep = 0;
	          anchorY = (GameController.frameRate * 20);
	        }
	        
	      } else if (phaseStep == 4)
	      {
	        // Phase 4 waits for fadeState 1 to reposition and fade back in, then for fadeState 2
	        // to restart the countdown.
	        if (HudRenderer.fadeState == 1)
	        {
	          setupStageState();
	          HudRenderer.setFadeOut(true);
	        }
	        if (HudRenderer.fadeState == 2)
	        {
	          phaseStep = 0;
	          anchorY = (GameController.frameRate * 20);
	        }
	      } else if (phaseStep == 5)
	      {
	        // Same pattern as phase 4, but resetStage rebuilds the whole scenario and keeps
	        // fieldAm because phaseStep is still 5 when it runs.
	        if (HudRenderer.fadeState == 1)
	        {
	          resetStage(lastSelection);
	          HudRenderer.setFadeOut(true);
	        }
	        if (HudRenderer.fadeState == 2)
	        {
	          phaseStep = 0;
	          anchorY = (GameController.frameRate * 20);
	        }
	      }
	    }
	    return -1;
	  }
	  
	  private static void clearAchievementFlags() {
	    for (int i = 0; i < 13; i++) {
	      achievementFlags[i] = false;
	    }
	  }
	  
	  /**
	   * Returns the first of side team's 11 slots whose unit kind equals targetType, or -1 when
	   * none does.
	   */
	  private static int findSlotIndex(int team, int targetType)
	  {
	    for (int i = 0; i < 11; i++) {
	      if (targetType == FormationLayout.unitKinds[team][i]) {
	        return i;
	      }
	    }
	    return -1;
	  }
}
