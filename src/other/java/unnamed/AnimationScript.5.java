/*
 * Moves the program from one numbered state to another within the current screen type (1, 2 or 3)
 * through handleState. Each call does three things in order: exit work for the state being left, a
 * lookup of the new state's record in the byte script dataBlock, and entry work that fills
 * counterTable, labels, sprites and config for the new state. All data lives in static fields
 * shared across calls and with other classes, so one call's exit step reads what an earlier entry
 * step wrote, such as team rows and columns in counterTable or typed bytes in inputBuffer.
 * dataBlock, counterTable, flagBytes, config, statValues and labels must be allocated before the
 * first call. hoverIndex and requestedState carry the previous screen and state from one call to
 * the next.
 */
package unnamed;

/**
 * Holds no instance state: every member is static, so the fields act as one global state machine
 * shared with the other classes that read and write them.
 */
final class AnimationScript {
    private static boolean changed;
    private static int dragX;
    public static int difficulty;
    public static int requestedState;
    public static int activeState;
    public static int screenType;
    /**
     * Screen type seen by the last call. Starting at -1 means the first call never runs exit work;
     * later calls run it only when screenType has not changed since.
     */
    private static int hoverIndex = -1;
    /**
     * Set from the state record's first read byte after blockStart + 8, or by entry state 20 to
     * animTick + 1.
     */
    private static int endTick;

    private static StringBuffer textBuffer;
    private static StringBuffer lineBuffer;
    public static int frameCounter = 0;
    /**
     * Written by exit branches on screen 1 and by entry state 7 on screen 3.
     */
    private static int defaultAction;
    private static int cursorIndex;

    /**
     * Script bytes: offsets 2-3 locate the state table and 4-9 hold three 16-bit header values,
     * all little-endian. Each state record inside it stores its two sizes big-endian.
     */
    private static byte[] dataBlock;

    private static byte[] compressedData;
    public static int frameCounter2;
    public static int sideIndex;
    public static int cursorX;
    public static int cursorY;

    public static boolean paused = false;
    /**
     * Cleared at the start of every handleState call and set only by entry state 20 on screen 1,
     * so it is non-zero for at most that one state.
     */
    private static int bonusValue;
    public static int mode;

    /**
     * Per-state working values, cleared over indexes 0..255 on every state entry, so the array
     * must hold at least 256 entries. Entry handlers then seed the slots each state uses: team
     * row/column pairs in 0..3 and score values at 200 and 201.
     */
    public static int[] counterTable;

    /**
     * Cleared over 256 entries alongside counterTable on every entry; entry state 7 sets bit 7 of
     * slot 2.
     */
    private static byte[] flagBytes;

    /**
     * gameState is remapped first: 17 becomes 31 on screen 1 when statValues[7] is 1, and 1 may
     * become 2 further down. Exit work then runs for the state still held in requestedState, but
     * only if the screen is unchanged, and only after that is requestedState replaced. A caller
     * that changes screenType between calls therefore skips exit work for the old screen.
     * activeState is set to 1 both before and after entry work.
     */
    public static void handleState(int gameState) {

        if (screenType == 1 && statValues[7] == 1 && gameState == 17) {
            gameState = 31;
        }
        // Reset before entry work so that only entry state 20 can leave a non-zero bonus.
        bonusValue = 0;

        // Leaving the screen that is still active: finish its pending work first.
        if (hoverIndex == screenType) {
            // counterK is cleared on screen 1, and on screen 3 only while the banner state is 5;
            // counterL is cleared on every exit.
            if (screenType == 1 || screenType == 3 && PitchScene.bannerState == 5) {
                counterK = 0;
            }
            counterL = 0;

            // Inside this block requestedState is still the state being left; it is overwritten
            // only after the block.
            screenSwitch:
            switch (screenType) {
                case 1:
                    // Inner cases that end in break screenSwitch skip the defaultAction = 10
                    // assignment after this inner switch; cases that end in a plain break reach
                    // it.
                    switch (requestedState) {
                        case -59:
                            defaultAction = -59;
                            break screenSwitch;

                        case 0:
                            // With config[194] equal to 2, the 18 layout entries go into
                            // statValues[9..26] and config[202], config[203] go into statValues[5]
                            // and [6]. With 4 they go into byteValues[4..21] and [1], [2],
                            // narrowed to bytes, so a value of 200 is stored as -56. Both copies
                            // are skipped while boardActive is set.
                            if (config[194] == 2 && !boardActive) {
                                for (int i = 0; i < 18; i++) {
                                    statValues[i + 9] = layoutTable[0][i];
                                }
                                statValues[5] = config[202];
                                statValues[6] = config[203];
                            } else if (config[194] == 4 && !boardActive) {
                                for (int spriteIdx = 0; spriteIdx < 18; ++spriteIdx) {
                                    byteValues[spriteIdx + 4] = (byte) layoutTable[0][spriteIdx];
                                }
                                byteValues[1] = (byte) config[202];
                                byteValues[2] = (byte) config[203];
                            }

                            // The writes happen only for difficulty 1 or 3 and never while
                            // confirming. The counts 256 and 18 say how much of flagsTable and
                            // adjust is passed, and colorTable2 is added only when hasExtra is 1.
                            if ((difficulty == 1) || (difficulty == 3)) {
                                if (!confirming) {
                                    writeIntArray(flagsTable, 256, pageCountA, false);
                                    writeIntArray(adjust, 18, colCount, false);
                                    if (hasExtra == 1) {
                                        writeIntArray(colorTable2, 18, extraCount, false);
                                    }
                                }
                            }

                            break screenSwitch;

                        case 9:
                            // frameOffset caches the last config[2] whose font was applied, so the
                            // font, text table, menu and dialog text are rebuilt only when
                            // config[2] changes. Its starting value of -1 forces the first rebuild
                            // unless config[2] is also -1.
                            if (frameOffset != config[2]) {
                                FontRenderer.setFont(FontRenderer.fontFor(frameOffset = config[2]));
                                FontRenderer.loadText(frameOffset, 6, emptyText);
                                initTextTable();
                                activeMenu = null;

                                dialogText = getText(dialogText, 322, 0);

                                // cellWidths[0..8] is reset together with the other cached text so
                                // nothing sized for the old font survives.
                                for (int varA7 = 0; varA7 < 9; varA7++) {
                                    cellWidths[varA7] = 0;
                                }
                            }

                            counterA = config[10];
                            readFlagBank(1);

                            break screenSwitch;

                        // Ends with a plain break, so leaving state 10 sets defaultAction to 10
                        // below.
                        case 10:
                            break;

                        case 11:
                            defaultAction = 11;
                            break screenSwitch;

                        case 13:
                            if (GameState.matchMode != 5) {
                                if (mode != 3) {
                                    defaultAction = 11;
                                    break screenSwitch;
                                } else {
                                    defaultAction = 10;
                                }
                            }

                            break;

                        case 14:
                            defaultAction = 0;
                            break screenSwitch;

                        // Turns each side's chosen row and column into one indexTable entry.
                        // Example: counterTable[0] = 2, counterTable[1] = 3 and columnCount2 = 5
                        // read indexTable[13]. The result goes to two config slots and back into
                        // the column slot, and the row slots are zeroed, so the pair no longer
                        // describes a grid position afterwards.
                        case 16: {
                            int firstTeam = indexTable[counterTable[0] * columnCount2 + counterTable[1]];
                            config[200] = firstTeam;
                            config[233] = firstTeam;
                            counterTable[1] = firstTeam;

                            int secondTeam = indexTable[counterTable[2] * columnCount2 + counterTable[3]];
                            config[201] = secondTeam;
                            config[234] = secondTeam;
                            counterTable[3] = secondTeam;

                            config[230] = 0;
                            counterTable[0] = 0;
                            config[232] = 0;
                            counterTable[2] = 0;

                            // config[196] gets 0..9 when randomUnsigned returns a non-negative
                            // int; entry state 37 reads it back into counterTable[20] and two
                            // labels.
                            config[196] = MathUtil.randomUnsigned() % 10;
                            resetTables(false, false);
                            resetTileOrder();
                            setupTurn();

                            // In match mode 3, difficulty is forced to 2 and enterScreen is called
                            // for the same screen with 0 before this exit step finishes.
                            if (GameState.matchMode == 3) {
                                difficulty = 2;
                                enterScreen(screenType, 0);
                            }

                            break screenSwitch;
                        }
                        case 19:
                            readFlagBank(1);
                            break screenSwitch;

                        case 30: {
                            // rng only records whether any of the first 12 input bytes is
                            // non-zero. When all are zero, the input is filled from the text
                            // written for 601, bounded by inputBuffer.length, one char per byte,
                            // so chars above 255 lose their high bits.
                            boolean rng = false;
                            int xxl = 0;

                            for (int sum = 0; sum < 12; sum++) {
                                if (inputBuffer[sum] != 0) {
                                    rng = true;
                                    break;
                                }
                            }
                            if (!rng) {
                                int len = writeText(tempText, 601, 0);
                                for (int i3 = 0; i3 < len; i3++) {
                                    if (i3 >= inputBuffer.length) break;
                                    inputBuffer[i3] = (byte) tempText.charAt(i3);
                                }
                            }

                            // activeButton keeps the 12 bytes as text for entry states 38 and 39
                            // on screen 1 and state 18 on screen 3.
                            activeButton = bytesToText(inputBuffer, 0, 12).copy();

                            // Pack the 12 input bytes into three big-endian ints.
                            for (int i3 = 0; i3 < 12; i3 += 4) {
                                // Example: bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304, and the
                                // three words land in config[18], config[19] and config[20]. The &
                                // 255 masks stop negative bytes from sign-extending over the
                                // higher bits.
                                int j3 = ((inputBuffer[i3] & 255) << 24 | (inputBuffer[i3 + 1] & 255) << 16 | (inputBuffer[i3 + 2] & 255) << 8 | inputBuffer[i3 + 3] & 255);
                                config[xxl + 18] = j3;
                                xxl++;
                            }

                            // varA6 is the group of entry counterTable[3] and xx its member. The
                            // search below puts in config[22] the member's position 0..10 within
                            // that group, or -1 when it is not among the first 11.
                            int varA6 = Layout.groups[counterTable[3]];
                            int xx = Layout.members[counterTable[3]];
                            int varA1 = 0;
                            int varA5 = -1;

                            for (int i2 = 0; i2 < 11; i2++) {
                                if (xx == Layout.groupMembers[varA6][i2]) {
                                    varA5 = i2;
                                    break;
                                }
                            }

                            config[22] = varA5;

                            statValues[5] = Layout.groups[counterTable[3]];

                            // config[39..44] are zeroed here and read back by entry state 35 as
                            // baseCosts.
                            for (varA1 = 0; varA1 < 6; varA1++) {
                                config[varA1 + 39] = 0;
                            }

                            // Types 1, 2 and 3 set config[33..38] to fixed values that entry state
                            // 35 passes to setLabel for row 1, slots 6..11. Any other type leaves
                            // those six slots as they were.
                            switch (Layout.typeOf(Layout.members[counterTable[3]])) {
                                case 1:
                                    config[33] = 62;
                                    config[34] = 80;
                                    config[38] = 79;
                                    config[37] = 80;
                                    config[36] = 79;
                                    config[35] = 75;
                                    break;

                                case 2:
                                    config[33] = 74;
                                    config[34] = 70;
                                    config[38] = 79;
                                    config[37] = 78;
                                    config[36] = 79;
                                    config[35] = 75;
                                    break;

                                case 3:
                                    config[33] = 83;
                                    config[34] = 60;
                                    config[38] = 78;
                                    config[37] = 75;
                                    config[36] = 84;
                                    config[35] = 75;
                                    break;
                            }

                            // screenType is 1 on this path, so this call matches the
                            // readFlagBank(1) calls in the other cases.
                            readFlagBank(screenType);
                            break screenSwitch;
                        }
                        case 35:
                            applyLevelCosts();
                            break screenSwitch;

                        case 36:
                            statValues[0] = 0;
                            saveGame();
                            break screenSwitch;

                        default:
                            break screenSwitch;
                    }

                    defaultAction = 10;
                    break;

                case 2:
                    switch (requestedState) {
                        case 1:
                            // config[2] is saved in currentSlot before the two bank reads and
                            // restored from it after them. currentSlot stays non-negative, so the
                            // next entry on screen 1 copies it into config[2] and frameOffset
                            // again and then resets it to -1.
                            currentSlot = frameOffset = config[2];
                            readFlagBank(2);
                            readFlagBankAlt(1);
                            frameOffset = config[2] = currentSlot;
                            Config.fontReloaded = 1;
                            FontRenderer.setFont(FontRenderer.fontFor(frameOffset));
                            break;

                        default:
                            break;
                    }
                    break;

                case 3:
                    switch (requestedState) {
                        case 0:
                        case 1:
                        case 2:
                        case 6:
                        case 7: {
                            // The screen-3 bank is read first and config[16] is captured from it.
                            // screenType is then set to 1 around the screen-1 bank calls and
                            // restored before readFlagBankAlt(3). config[1] is set between the
                            // alternate and main screen-1 reads: it becomes 1 when the captured
                            // config[16] is 0, and 0 otherwise.
                            setSizeOverride(9, 9);
                            readFlagBank(3);
                            final int temp = config[16];
                            final int originalScreenType = screenType;
                            screenType = 1;
                            readFlagBankAlt(1);
                            if (temp == 0) {
                                config[1] = 1;
                            } else {
                                config[1] = 0;
                            }
                            readFlagBank(1);
                            screenType = originalScreenType;
                            readFlagBankAlt(3);
                            break;

                        }
                        case 13:
                            // counterTable[2] is zero-based and Board.selection[1] is one-based,
                            // so a change is detected whenever they differ by anything other than
                            // one. The selection is updated either way.
                            GameState.selectionChanged = (Board.selection[1] != (counterTable[2] + 1));
                            Board.selection[1] = counterTable[2] + 1;

                            // A change while GameState is on screen 9 in state 26 or 27 sends it
                            // to state 25; a change on screen 6 in state 17 sends it to state 16.
                            // In both cases the highlight is cleared first and dropped if it
                            // pointed at the new selection.
                            if (GameState.selectionChanged && GameState.screen == 9 && (GameState.state == 26 || GameState.state == 27)) {
                                GameState.clearHighlight();

                                if (GameState.highlighted == Board.selection[1]) {
                                    GameState.highlighted = -1;
                                }

                                GameState.switchState(9, 25, -1, -1);
                                break;
                            }

                            if (GameState.selectionChanged && GameState.screen == 6 && GameState.state == 17) {
                                GameState.clearHighlight();

                                if (GameState.highlighted == Board.selection[1]) {
                                    GameState.highlighted = -1;
                                }

                                GameState.switchState(6, 16, -1, -1);
                            }
                            break;

                        default:
                            setSizeOverride(9, 9);
                            break;
                    }
                    break;

                default:
                    break;
            }

        }

        // Recorded after exit work, so the next call on this same screen treats requestedState as
        // the state to leave.
        hoverIndex = screenType;

        // varB2 stays 0 except for a request of state 1 on screen 1, where it becomes 5, and 6
        // when Config.settings is enabled; 6 turns the request into state 2. The variable is
        // reused further down.
        int varB2 = 0;

        if (screenType == 1) {
            if (gameState == 1) {
                varB2 = 5;
                if (Config.settings.isEnabled()) {
                    config[208] = 162;
                    varB2++;
                    config[198] = 1;
                }
            }
        }

        switch (varB2) {
            case 6:
                gameState = 2;
                break;
            case 7:
                gameState = 3;
                break;
        }

        // counterL is cleared on every call, counterM only when entering on screen 1.
        counterL = 0;

        if (screenType == 1) {
            counterM = 0;
        }

        // Per-state values are reset before any entry work, and from here on requestedState holds
        // the state being entered.
        cursorIndex = 0;
        changed = false;
        dragX = -1;
        requestedState = gameState;
        activeState = 1;

        // Script header: little-endian 16-bit offsets.
        headerA = dataBlock[4] & 255 | (dataBlock[5] & 255) << 8;

        colEnd = dataBlock[6] & 255 | (dataBlock[7] & 255) << 8;

        baseOffset = dataBlock[8] & 255 | (dataBlock[9] & 255) << 8;
        // The byte at altScriptPos counts the state records and is followed by that many 16-bit
        // little-endian offsets. Example: bytes 0x34, 0x12 at positions 2 and 3 put the table at
        // 0x1234.
        altScriptPos = dataBlock[2] & 255 | (dataBlock[3] & 255) << 8;

        // States at or beyond the count have no record and leave blockStart at -1. Otherwise the
        // state's offset is read at altScriptPos + 1 + 2 * requestedState. Example: a table at 100
        // and state 3 read bytes 107 and 108.
        if (requestedState < (dataBlock[altScriptPos] & 255)) {
            ++altScriptPos;
            altScriptPos = dataBlock[altScriptPos + (requestedState << 1)] & 255 | (dataBlock[altScriptPos + (requestedState << 1) + 1] & 255) << 8;
            blockStart = altScriptPos;
            altScriptPos = blockStart;
            // Reading continues at blockStart + 8. The first readAltByte gives endTick and the
            // second a count of bytes to skip, and two more bytes are skipped before the entries.
            // Bytes 2-3 and 4-5 of the record are big-endian 16-bit sizes for setSizeOverride,
            // unlike the little-endian header offsets.
            altScriptPos = blockStart + 8;
            endTick = readAltByte();
            int extraOffset = readAltByte();
            altScriptPos += extraOffset;
            altScriptPos += 2;
            setSizeOverride((dataBlock[blockStart + 2] & 255) << 8 | dataBlock[blockStart + 3] & 255, (dataBlock[blockStart + 4] & 255) << 8 | dataBlock[blockStart + 5] & 255);

            varB2 = 0;

            // Two entries of five ints each.
            for (int index = 0; varB2 < 2; ++varB2, index += 5) {
                counts[index] = 0;
                counts[index + 1] = 0;
                counts[index + 2] = -1;
                int len;
                // Each entry starts with a length byte. A length of 0 leaves the entry as 0, 0, -1
                // with slots 3 and 4 unchanged. Otherwise slot 2 gets the next byte, slot 3 a
                // little-endian 16-bit value and slot 4 the position of the remaining data. Given
                // that readAltByte consumes one byte, the skip of len - 3 means the entry spans
                // len bytes after its length byte.
                if ((len = readAltByte()) > 0) {
                    counts[index + 2] = readAltByte();
                    counts[index + 3] = dataBlock[altScriptPos] & 255 | (dataBlock[altScriptPos + 1] & 255) << 8;
                    altScriptPos += 2;
                    counts[index + 4] = altScriptPos;
                    altScriptPos = altScriptPos + (len - 3);
                }
            }
        } else {
            // -1 marks a state without a script record.
            blockStart = -1;
        }

        // Both arrays must hold at least 256 entries for this clear.
        for (int index = 0; index < 256; ++index) {
            counterTable[index] = 0;
            flagBytes[index] = 0;
        }

        transferRegisters(false);

        // Applies and clears the value saved by exit state 1 on screen 2, the first time screen 1
        // is entered afterwards.
        if ((currentSlot >= 0) && (screenType == 1)) {
            frameOffset = config[2] = currentSlot;
            currentSlot = -1;
        }

        // State and screen are copied before updateFlags, so the entry switch uses the values in
        // place when updateFlags is called.
        int varB1 = requestedState;

        int integerCounter = screenType;

        updateFlags();

        // Several entry cases set counterTable[2] to 0..2; MathUtil.random() & 65535 is never
        // negative, so % 3 cannot go below zero. Screen types other than 1, 2 and 3 do no entry
        // work.
        switch (integerCounter) {
            case 1:
                switch (varB1) {
                    case -62:
                    case 25:
                    case 28:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;
                        break;
                    case 0:
                        // The starting row/column pair for the two sides comes from the store that
                        // exit state 0 wrote for this difficulty: statValues for 1, config for 2,
                        // byteValues for 3. Other difficulties set neither slot here.
                        switch (difficulty) {
                            case 1:
                                counterTable[1] = statValues[5];
                                counterTable[2] = statValues[6];
                                break;
                            case 2:
                                counterTable[1] = config[202];
                                counterTable[2] = config[203];
                                break;
                            case 3:
                                counterTable[1] = byteValues[1];
                                counterTable[2] = byteValues[2];
                                break;
                        }

                        // While confirming, config[202] and config[203] replace the difficulty
                        // choice, and counterTable[4] is set from config[201] only when userTeam()
                        // returns 1.
                        if (confirming) {
                            counterTable[1] = config[202];
                            counterTable[2] = config[203];

                            if (GameState.userTeam() == 1) {
                                counterTable[4] = config[201];
                            }

                            loadFlagSprite(0, config[200]);
                            counterTable[3] = 104;
                            buildPalette(counterTable[4], -1, false, true, true);
                            sprites[11] = null;
                            sprites[11] = Sprite.load("/teamselshirt.png", scratchBytes, 0, 13, 1, false);
                        } else {
                            setupTurn();

                            // counterTable[4] takes config[200] when dirty is set and config[201]
                            // otherwise. This path also clears both mirror flags before building
                            // the palette from that team.
                            final int originalEnemyIconOffset;

                            if (!dirty) {
                                originalEnemyIconOffset = config[201];
                            } else {
                                originalEnemyIconOffset = config[200];
                            }

                            counterTable[4] = originalEnemyIconOffset;
                            loadFlagSprite(0, config[200]);
                            counterTable[3] = 96;
                            counterTable[9] = 255;
                            mirrorFlags[1] = 0;
                            mirrorFlags[0] = 0;

                            buildPalette(counterTable[4], -1, false, true, true);
                            sprites[11] = null;
                            sprites[11] = Sprite.load("/teamselshirt.png", scratchBytes, 0, 13, 1, false);
                        }

                        // Perceived brightness of the first colour.
                        varB2 = ((colorTable[0][0] >> 16) & 255) * 54 + ((colorTable[0][0] >> 8) & 255) * 183 + (colorTable[0][0] & 255) * 18 >> 8;

                        // The weights 54, 183 and 18 add up to 255, so after >> 8 the result stays
                        // in 0..254. Example: 0xFFFFFF gives 254 and sets animating, while
                        // 0xFF0000 gives 53 and clears it.
                        if (varB2 >= 190) {
                            animating = true;
                        } else {
                            animating = false;
                        }

                        counterTable[10] = 0;
                        counterTable[158] = 0;
                        counterTable[159] = 1;
                        counterTable[145] = 1;
                        counterTable[143] = 0;

                        updateMenuStates();
                        loadCharacterData(false);
                        // When isInteractive() holds and Board has saved counters, slot 9 is
                        // restored from them and slot 10 becomes 3 instead of 0.
                        if (isInteractive() && Board.savedCounters != null) {
                            counterTable[9] = Board.savedCounters[9];
                            counterTable[10] = 3;
                        }

                        break;
                    case 6:
                        // Builds major.minor.patch text from versionParts; {0, 0, 0} reads 0.0.0.
                        scratchText.setLength(0);
                        scratchText.append(new StringBuffer().append(versionParts[0]).append(".").append(versionParts[1]).append(".").append(versionParts[2]).toString());
                        labels[0][0] = scratchText.copy();
                        break;

                    case 7:
                        counterTable[0] = columnIndex;
                        counterTable[1] = rangeEnd;

                        counterTable[2] = 0;
                        // bottomMargin | 128 sets the top bit of the byte, so a margin of 5 is
                        // stored as 133 and reads back from the byte array as -123. The low seven
                        // bits keep the margin only while it is below 128.
                        flagBytes[2] = (byte) (bottomMargin | 128);
                        counterTable[3] = limitA;
                        break;

                    case 8:
                        counterTable[0] = columnIndex;
                        counterTable[3] = limitA;
                        bottomMargin = 0;
                        break;

                    // hasExtra is cleared on entering state 10, so exit state 0 skips the
                    // colorTable2 write until hasExtra is set to 1 again.
                    case 10:
                        hasExtra = 0;
                        counterTable[1] = 0;
                        break;

                    case 12:
                    case 13:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        if (GameState.matchMode != 5) {
                            switch (difficulty) {
                                case 1:
                                    if (hasExtra == 1) {
                                        writeText(labels[0][0], 16, 0);
                                        writeText(labels[0][1], 99, 0);
                                    } else {
                                        writeText(labels[0][0], 62, 0);
                                        writeText(labels[0][1], 62, 0);
                                    }
                                    break;

                                case 3:
                                    writeText(labels[0][0], 9, 0);
                                    writeText(labels[0][1], 100, 0);
                                    break;

                            }
                        }
                        break;

                    case 14:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        labels[0][0] = getTileLabel(getMoveLength(GameState.userTeam(), columnMap[GameState.userTeam()]), true).copy();
                        labels[0][1] = getTileLabel(getMoveTarget(GameState.userTeam(), columnMap[GameState.userTeam()]), true).copy();
                        break;

                    case 15:
                    case 16:

                        // buildLabels gets true only for difficulty 1 with mode 1 or 3.
                        if ((difficulty == 1) && ((mode == 1) || (mode == 3))) {
                            buildLabels(true);
                        } else {
                            buildLabels(false);
                        }

                        // random() & 255 is already 0..255, so abs leaves it unchanged.
                        // columnCount and columnCount2 start at 0 and must be non-zero before this
                        // state is entered, or % throws ArithmeticException. Example: 200 % 8
                        // gives row 0 when columnCount is 8.
                        counterTable[0] = MathUtil.abs(MathUtil.random() & 255) % columnCount;
                        counterTable[1] = MathUtil.abs(MathUtil.random() & 255) % columnCount2;
                        counterTable[2] = MathUtil.abs(MathUtil.random() & 255) % columnCount;
                        counterTable[3] = MathUtil.abs(MathUtil.random() & 255) % columnCount2;

                        for (int spriteIdx = 0; spriteIdx < 18; spriteIdx++) {
                            adjust[spriteIdx] = 25600;
                        }

                        // Any exception from refreshTeamView is caught and dropped, so entry
                        // finishes either way; state 16 passes true and state 15 passes false.
                        try {
                            refreshTeamView(varB1 == 16);
                        } catch (Exception e) {
                        }
                        break;

                    case 17:
                        labels[0][5] = newTextBuffer("***");
                        difficulty = 1;
                        setupLayoutA();
                        setupTurn();
                        break;

                    case 18:
                        counterTable[5] = 0;
                        counterTable[6] = 1;
                        // Loads the entry picked by statValues[30] and copies its
                        // flagsTable[61..72] block into counterTable[0..11]. Slots 1, 3, 7 and 11
                        // go through Monsters.scaleValue, and slots 5 and 6 end up holding
                        // flagsTable[66] and [67].
                        Monsters.loadEntry(itemIds[statValues[30]]);
                        counterTable[0] = flagsTable[61];
                        counterTable[2] = flagsTable[63];
                        counterTable[4] = flagsTable[65];
                        counterTable[5] = flagsTable[66];
                        counterTable[6] = flagsTable[67];
                        counterTable[8] = flagsTable[69];
                        counterTable[9] = flagsTable[70];
                        counterTable[10] = flagsTable[71];
                        counterTable[11] = Monsters.scaleValue(itemIds[statValues[30]], flagsTable[72]);
                        counterTable[7] = Monsters.scaleValue(itemIds[statValues[30]], flagsTable[68]);
                        counterTable[3] = Monsters.scaleValue(itemIds[statValues[30]], flagsTable[64]);
                        counterTable[1] = Monsters.scaleValue(itemIds[statValues[30]], flagsTable[62]);

                        // Slots 12..15 are 0/1 flags. Slots 12 and 13 are 1 when slots 0 and 2 are
                        // positive; slots 14 and 15 are 1 when slots 4 and 8 are at least -100.
                        // Example: -100 gives 1 and -101 gives 0.
                        if (counterTable[2] <= 0) {
                            counterTable[13] = 0;
                        } else {
                            counterTable[13] = 1;
                        }

                        if (counterTable[0] <= 0) {
                            counterTable[12] = 0;
                        } else {
                            counterTable[12] = 1;
                        }

                        if (counterTable[4] < -100) {
                            counterTable[14] = 0;
                        } else {
                            counterTable[14] = 1;
                        }

                        if (counterTable[8] < -100) {
                            counterTable[15] = 0;
                        } else {
                            counterTable[15] = 1;
                        }

                        break;
                    case 20:
                        animStep = 0;

                        Monsters.startRound(itemIds[statValues[30]]);
                        Monsters.playRound(itemIds[statValues[30]]);
                        selectedIndex = statValues[30];
                        // animTick and endTick both come from column 10 of the selected entry,
                        // with endTick one step later; cursorIndex starts at 1 instead of the
                        // usual 0.
                        endTick = (animTick = itemIds[selectedIndex][10]) + 1;
                        cursorIndex = 1;

                        Monsters.setCaption(statValues[7], selectedIndex, statValues[31], 10);

                        // Below 6 ticks, the bonus is one sprite-17 height per tick short of 6: a
                        // height of 20 with animTick 4 gives 40. From 6 on, the bonus stays 0.
                        if (animTick < 6) {
                            bonusValue = (sprites[17].getHeight(0)) * (6 - animTick);
                        }
                        break;
                    case 22:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        statValues[0] = 0;
                        saveGame();
                        // labels[0][0] is built from the first 16 of inputBuffer's 17 bytes.
                        labels[0][0] = bytesToText(inputBuffer, 0, 16).copy();
                        counterTable[5] = statValues[29];

                        // counterTable[0] is 1 when Monsters.isComplete reports completion for
                        // byteValues[0], and 0 otherwise.
                        if (Monsters.isComplete(byteValues[0], 0)) {
                            counterTable[0] = 1;
                        } else {
                            counterTable[0] = 0;
                        }

                        break;

                    case 23:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        if (statValues[7] == 2) {
                            counterTable[0] = 1;
                        } else {
                            counterTable[0] = 0;
                        }

                        statValues[0] = 0;
                        saveGame();
                        break;

                    case 24:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        if (statValues[7] == 1) {
                            counterTable[0] = 1;

                            // For statValues[31] outside 1..5, the label keeps its old text while
                            // counterTable[0] is still 1.
                            switch (statValues[31]) {
                                case 1:
                                    if (statValues[8] == 1) {
                                        writeText(labels[0][0], 331, 0);
                                    } else {
                                        writeText(labels[0][0], 333, 0);
                                    }
                                    break;

                                case 2:
                                    writeText(labels[0][0], 330, 0);
                                    break;

                                case 3:
                                case 4:
                                    writeText(labels[0][0], 332, 0);
                                    break;

                                case 5:
                                    writeText(labels[0][0], 333, 0);
                                    break;

                            }
                        } else {
                            counterTable[0] = 0;
                        }

                        break;
                    case 26:
                        counterTable[5] = 0;
                        counterTable[6] = 1;

                        // statValues[7] of 1 takes the league path and any other value the cup
                        // path. Both pack the two teams' column-6 values into one int, first team
                        // in the low 16 bits and second in the high 16: 2 and 1 give 0x00010002 =
                        // 65538. Each value must fit in 16 bits to come back out intact.
                        if (statValues[7] == 1) {
                            Monsters.updateLeague();
                            Monsters.updateScorers();
                            Monsters.updateStandings();
                            Monsters.recordLeagueScore(Board.teamStats[0][6] | (Board.teamStats[1][6]) << 16);

                            // counts[7] is the id slot of the second script entry; here it is
                            // lowered by 5 - leagueStage. Both branches set paused.
                            counts[7] -= (5 - Monsters.leagueStage);

                            paused = true;
                        } else {
                            Monsters.setStage(itemIds[statValues[30]], statValues[1], itemIds[statValues[30]][10]);

                            // Example: a column 10 value of 4 lowers counts[7] by (10 - 4) / 2 =
                            // 3.
                            counts[7] -= ((10 - itemIds[statValues[30]][10]) / 2);
                            paused = true;

                            Monsters.finishEntry(itemIds[statValues[30]]);
                            Monsters.recordCupScore(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                            // saveGame runs while the stage set from statValues[1] is in place;
                            // the stage is then set again with statValues[1] - 1.
                            saveGame();
                            Monsters.setStage(itemIds[statValues[30]], statValues[1] - 1, itemIds[statValues[30]][10]);

                            counterTable[0] = 0;

                            // counterTable[0] becomes 1 once statValues[1] reaches column 10 of
                            // the selected entry minus 1.
                            if (statValues[1] >= itemIds[statValues[30]][10] - 1) {
                                counterTable[0] = 1;
                            }
                        }

                        break;

                    case 27: {
                        // Pairs up byteValues[29] entries: each pair takes the next index from the
                        // current offset and the next index after that, and the offset moves past
                        // the second. Example: 8 entries give 4 pairs in label rows 0..3, codes in
                        // counterTable[12 + 4r] and [13 + 4r], slots 74..77 set to 1 and slots
                        // 78..81 set to 0.
                        int glyphOffset = 0;

                        Monsters.recordKnockoutScore(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                        Monsters.drawPairs();

                        for (int spriteIdx = 0; spriteIdx < 16; spriteIdx++) {
                            glyphHeights[spriteIdx] = 0;
                        }

                        int rowIdx;

                        // glyphHeights has 16 entries and only slots 74..81 mark rows, so
                        // byteValues[29] must be at most 16. codeTable rows have 8 bytes, so 3 +
                        // byteValues[25] must stay below 8.
                        for (rowIdx = 0; rowIdx < byteValues[29] >> 1; rowIdx++) {
                            int glyphA = Monsters.nextIndex(glyphOffset);
                            int glyphB = Monsters.nextIndex(glyphA + 1);
                            glyphOffset = glyphB + 1;
                            glyphHeights[rowIdx << 1] = glyphA;
                            glyphHeights[(rowIdx << 1) + 1] = glyphB;

                            labels[0][rowIdx] = glyphImages[glyphA].copy();
                            labels[1][rowIdx] = glyphImages[glyphB].copy();

                            counterTable[(rowIdx << 2) + 12] = codeTable[glyphA][3 + byteValues[25]];
                            counterTable[(rowIdx << 2) + 13] = codeTable[glyphB][3 + byteValues[25]];
                            counterTable[rowIdx + 74] = 1;
                        }

                        for (; rowIdx < 8; rowIdx++) {
                            counterTable[rowIdx + 74] = 0;
                        }

                        // Example: 8 entries lower counts[7] by (16 - 8) / 2 = 4.
                        counts[7] -= ((16 - byteValues[29]) / 2);
                        paused = true;

                        Monsters.advanceKnockout();
                        // The result is saved and counterTable[0] set to 1 when the competition is
                        // complete or exactly one entry remains.
                        if (Monsters.isComplete(byteValues[0], 0) || byteValues[29] == 1) {
                            counterTable[0] = 1;
                            statValues[0] = 0;
                            saveGame();
                        }

                        break;
                    }
                    case 30: {

                        // Clearing inputPos and the first 12 bytes means an exit without typing
                        // finds them all zero and fills in the text written for 601.
                        inputPos = 0;

                        for (int spriteIdx = 0; spriteIdx < 12; spriteIdx++) {
                            inputBuffer[spriteIdx] = 0;
                        }

                        labels[0][0] = newTextBuffer("");
                        // Clock.now() is cast to int, which keeps only its low 32 bits.
                        lastFrameTime = (int) Clock.now();
                        writeText(labels[0][1], 33, counterTable[3] + 1);

                        frameImages = null;
                        // frameImages is rendered for the group of entry counterTable[3], at the
                        // width and height of sprite 24.
                        frameImages = Layout.render(Layout.groups[counterTable[3]], 1, sprites[24].getWidth(0), sprites[24].getHeight(0), 0, 0);
                        break;
                    }
                    case 31:
                        difficulty = 1;
                        setupLayoutA();
                        setupTurn();
                        break;

                    case 32:
                        setupLayoutB();
                        break;

                    case 33:
                        Monsters.phaseCount = 0;
                        Monsters.phaseIndex = 0;
                        Monsters.setPhase(0);
                        break;
                    case 34:
                        setupLayout();
                        setupTurn();
                        // config[48] and config[49] land in counterTable[20] and [19], the reverse
                        // of the order used for the other three.
                        counterTable[16] = config[45];
                        counterTable[17] = config[46];
                        counterTable[18] = config[47];
                        counterTable[19] = config[49];
                        counterTable[20] = config[48];
                        break;

                    case 35:
                        // Gathers what exit states 16 and 30 left behind: the two teams from
                        // config[230..234], the six baseCosts from config[39..44], and the six
                        // config[33..38] values passed to setLabel for row 1, slots 6..11.
                        // counters2 starts at zero for each of the six. Slots 200 and 201 hold
                        // each team's column-6 value.
                        computeStepCosts(barValue);
                        counterTable[200] = Board.teamStats[0][6];
                        counterTable[201] = Board.teamStats[1][6];
                        counterTable[0] = config[230];
                        counterTable[1] = config[233];
                        counterTable[2] = config[232];
                        counterTable[3] = config[234];
                        labels[0][18] = getLabelFor(counterTable[1]).copy();
                        labels[0][19] = getLabelFor(counterTable[3]).copy();

                        loadFlagSprite(0, config[233]);
                        loadFlagSprite(1, config[234]);

                        setLabel(0, 20, statValues[1] + 1);
                        labels[0][17] = getText(labels[0][17], 159, 0);

                        for (int spriteIdx = 0; spriteIdx < 6; spriteIdx++) {
                            baseCosts[spriteIdx] = config[spriteIdx + 39];

                            writeText(labels[1][spriteIdx], 9, 0);
                            setLabel(1, (spriteIdx + 6), config[spriteIdx + 33]);
                            counters2[spriteIdx] = 0;
                        }
                        break;
                    case 36:

                        getText(labels[0][16], 9, 0);
                        getText(labels[0][17], 9, 0);
                        statValues[0] = 0;
                        saveGame();
                        break;

                    case 37: {
                        // Palette choices for the two sides are tried in the order (0, 0), (0, 4),
                        // (4, 0) while sharesClass keeps returning true. If the third choice also
                        // returns true, the pair is set to (0, 4). The final pair goes to
                        // mirrorFlags before buildPalette.
                        int[] teamTypeIdxs = {0, 0};
                        int[] paletteTypeIdxs = {0, 0};

                        teamTypeIdxs[0] = getTeamOffset(config[200]);
                        teamTypeIdxs[1] = getTeamOffset(config[201]);

                        if (sharesClass(teamTypeIdxs[0], teamTypeIdxs[1], paletteTypeIdxs[0], paletteTypeIdxs[1])) {
                            paletteTypeIdxs[1] = 4;

                            if (sharesClass(teamTypeIdxs[0], teamTypeIdxs[1], paletteTypeIdxs[0], paletteTypeIdxs[1])) {
                                paletteTypeIdxs[0] = 4;
                                paletteTypeIdxs[1] = 0;

                                if (sharesClass(teamTypeIdxs[0], teamTypeIdxs[1], paletteTypeIdxs[0], paletteTypeIdxs[1])) {
                                    paletteTypeIdxs[1] = 4;
                                    paletteTypeIdxs[0] = 0;
                                }
                            }
                        }

                        mirrorFlags[0] = paletteTypeIdxs[0];
                        mirrorFlags[1] = paletteTypeIdxs[1];

                        buildPalette(config[200], config[201], true, true, false);
                        // counterTable[20] takes the 0..9 value drawn in exit state 16.
                        counterTable[20] = config[196];
                        writeText(labels[1][30], 579, config[196]);
                        if (difficulty == 2) {
                            writeText(labels[0][16], 15, 0);
                            writeText(labels[0][17], 9, 0);
                        } else if (difficulty == 1) {
                            Monsters.setCaption(statValues[7], statValues[30], statValues[31], 16);
                            setLabel(0, 20, statValues[1] + 1);
                            labels[0][17] = getText(labels[0][17], 159, 0);
                        } else if (difficulty == 3) {
                            writeText(labels[0][16], 9, 0);

                            int varA2 = 0;

                            // Maps byteValues[29] to the third getText argument for 63: 8 gives 1,
                            // 4 gives 2 and 2 gives 3. Values above 8, or any other value, give 0.
                            if (byteValues[29] > 8) {
                                varA2 = 0;
                            } else {
                                switch (byteValues[29]) {
                                    case 2:
                                        varA2 = 3;
                                        break;

                                    case 4:
                                        varA2 = 2;
                                        break;

                                    case 8:
                                        varA2 = 1;
                                        break;

                                }
                            }

                            setLabel(0, 19, byteValues[25] + 1);
                            labels[0][17] = getText(labels[0][17], 63, varA2);
                        }

                        // With i = 0, config[200] is used and labels[1][14] is written from
                        // counterTable[1]; with i = 1, config[201] is used and labels[0][15] is
                        // written from counterTable[3]. Each side's label therefore lands in the
                        // other row.
                        for (int spriteIdx = 0; spriteIdx < 2; spriteIdx++) {
                            loadFlagSprite(spriteIdx, config[spriteIdx + 200]);
                            labels[1 - spriteIdx][spriteIdx + 14] = getLabelFor(counterTable[(spriteIdx << 1) + 1]).copy();
                        }

                        // labels[1][31] names the team in counterTable[1] only for difficulty 1
                        // with statValues[7] other than 2; otherwise it gets the text for 591 with
                        // config[196].
                        if ((difficulty == 1) && (statValues[7] != 2)) {
                            labels[1][31] = getLabelFor(counterTable[1]).copy();
                        } else {
                            writeText(labels[1][31], 591, config[196]);
                        }

                        // Both sprites come from the same image file but with different byte sets
                        // from spriteData.
                        sprites[0] = null;
                        sprites[0] = Sprite.load("/mshirt.png", spriteData[0], 0, 17, 1, false);
                        sprites[1] = null;
                        sprites[1] = Sprite.load("/mshirt.png", spriteData[1], 0, 17, 1, false);

                        // Each angleTable row is rebuilt by computeStats for the team in
                        // counterTable[1] or counterTable[3].
                        angleTable[0] = null;
                        angleTable[0] = computeStats(counterTable[1]);
                        angleTable[1] = null;
                        angleTable[1] = computeStats(counterTable[3]);
                        break;
                    }
                    case 38: {
                        labels[0][0] = activeButton.copy();
                        labels[0][1] = getLabelFor(statValues[29]).copy();

                        int first = 0;
                        int second = 0;

                        // Pick a message range from the result and the score.
                        if (Board.teamStats[GameState.userTeam()][6] > Board.teamStats[GameState.userTeam() ^ 1][6]) {
                            // userTeam() ^ 1 picks the other side when team indexes are 0 and 1.
                            // The ranges for win, draw and loss, with barValue above 70, above 50
                            // or lower, tile 0..31 without gaps: 0-4, 5-8, 9-11, 12-14, 15-18,
                            // 19-21, 22-25, 26-28, 29-31.
                            if (barValue > 70) {
                                first = 0;
                                second = 5;
                            } else if (barValue > 50) {
                                first = 5;
                                second = 4;
                            } else {
                                first = 9;
                                second = 3;
                            }
                        } else if (Board.teamStats[GameState.userTeam()][6] == Board.teamStats[GameState.userTeam() ^ 1][6]) {
                            if (barValue > 70) {
                                first = 12;
                                second = 3;
                            } else if (barValue > 50) {
                                first = 15;
                                second = 4;
                            } else {
                                first = 19;
                                second = 3;
                            }
                        } else if (barValue > 70) {
                            first = 22;
                            second = 4;
                        } else if (barValue > 50) {
                            first = 26;
                            second = 3;
                        } else {
                            first = 29;
                            second = 3;
                        }

                        // Example: a win with barValue 60 gives first 5 and second 4, so the index
                        // is 5 plus 0..3, from 5 to 8.
                        first = first + (MathUtil.random() & 255) % second;
                        labels[1][0] = getText(labels[1][0], 545, first);
                        break;
                    }
                    case 39:
                        labels[0][0] = activeButton.copy();
                        labels[0][1] = getLabelFor(statValues[29]).copy();
                        labels[1][1] = newTextBuffer("1 JUNE 2010");

                        counterTable[0] = 545;
                        counterTable[1] = 32;
                        counterTable[2] = 545;
                        counterTable[3] = 33;

                        break;

                    default:
                        break;
                }
                break;
            case 2:
                switch (varB1) {
                    case 0:
                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        break;

                    case 1:
                        // Exit state 1 on this screen left the restored value in frameOffset; this
                        // copies it back into config[2].
                        config[2] = frameOffset;
                        break;
                }
                break;
            case 3:
                switch (varB1) {
                    case -29:
                    case 15:
                        // Copies the two button texts and both teams' column-6 values before
                        // markLogsReady.
                        setSizeOverride(9, 9);

                        labels[0][10] = buttons[0].copy();
                        labels[0][11] = buttons[1].copy();

                        counterTable[0] = Board.teamStats[0][6];
                        counterTable[1] = Board.teamStats[1][6];

                        markLogsReady();

                        break;

                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        Config.menuIndex = 0;
                        setSizeOverride(7, 9);

                        break;

                    case 3:
                        setSizeOverride(20, 21);
                        break;

                    case 5:
                    case -26:
                    case -27:
                        updateStatLabels();

                        if (GameState.screen == 7) {
                            setSizeOverride(18, 9);
                        } else {
                            setSizeOverride(18, 9);
                        }

                        break;

                    case 7:
                        defaultAction = 17;
                        break;

                    case 8:
                    case 9:
                        counterTable[0] = 651;

                        // Redraws until the value is not 1, so counterTable[1] ends as 0 or 2..6;
                        // each draw has a one-in-seven chance of repeating.
                        do {
                            counterTable[1] = (MathUtil.random() & 65535) % 7;
                        }
                        while (counterTable[1] == 1);

                        counterTable[2] = (MathUtil.random() & 65535) % 3;

                        setSizeOverride(9, 9);
                        break;

                    case 10:
                        // A banner in state 5 is moved to 6 and shown; any other banner state is
                        // left alone.
                        if (PitchScene.bannerState == 5) {
                            PitchScene.setBannerState(6);

                            PitchScene.showBanner(0, PitchScene.bannerId, 3, config[2], config[3], 1, 1);
                        }

                        break;

                    case 11:
                        refreshSprites();
                        break;

                    case 12:
                        int word = -1;

                        // word is the index in layoutTable[0] holding Board.focusId, or -1. The
                        // label text is appended after the stat value and ". " only when word is
                        // found.
                        for (int spriteIdx = 0; spriteIdx < 18; spriteIdx++) {
                            if (layoutTable[0][spriteIdx] == Board.focusId) {
                                word = spriteIdx;
                                break;
                            }
                        }

                        scratchText.setLength(0);
                        scratchText.append(new StringBuffer().append(getStatValue(word, true)).append(". ").toString());

                        if (word != -1) {
                            scratchText.appendText(getTileLabel(word, true));
                        }

                        labels[0][0] = scratchText.copy();

                        Board.clearFocus();
                        setSizeOverride(18, 9);
                        break;

                    case 13:
                        counterTable[0] = GameState.viewMode;
                        counterTable[1] = GameState.viewPage;

                        // counterTable[2] starts at the zero-based form of Board.selection[1] and
                        // steps forward, wrapping mod 10, past rows whose column 52 is 2. At least
                        // one of the ten rows must hold another value there for the loop to end.
                        // Exit state 13 writes it back as selection[1] = counterTable[2] + 1.
                        counterTable[2] = Board.selection[1] - 1;

                        while (Board.playerStats[GameState.userTeam()][counterTable[2] + 1][52] == 2) {
                            counterTable[2] = (counterTable[2] + 1) % 10;
                        }

                        if (GameState.viewMode == 1) {
                            counterTable[3] = 948;
                        } else {
                            counterTable[3] = 952;
                        }

                        // Labels cover playerStats rows 1..10 of the user's team, matching the +1
                        // offset used above.
                        for (int spriteIdx = 0; spriteIdx < 10; spriteIdx++) {
                            labels[1][spriteIdx] = getUnitLabel(Board.playerStats[GameState.userTeam()][spriteIdx + 1]).copy();
                        }

                        setSizeOverride(7, 9);
                        break;

                    case 14:
                        if (activeRow != -1) {
                            // Maps activeRow 0..5 to 1..6 and 6 to 0, the same as (activeRow + 1)
                            // % 7. A value of -1 leaves cursorIndex at 0, and any other value
                            // outside 0..6 throws.
                            cursorIndex = (new int[]{1, 2, 3, 4, 5, 6, 0})[activeRow];
                        }
                        break;

                    case 16:
                        setSizeOverride(9, 9);

                        // Label 0 depends on difficulty: for difficulties 1 and 3 it uses the text
                        // for 62 when mode is 3 and otherwise a caption; difficulty 2 uses the
                        // text for 15. The byteValues[29] mapping is the same as in entry state
                        // 37.
                        switch (difficulty) {
                            case 1:
                                if (mode == 3) {
                                    writeText(labels[0][0], 62, 0);
                                } else {
                                    Monsters.setCaption(sideIndex, cursorX, cursorY, 0);
                                }
                                break;

                            case 2:
                                writeText(labels[0][0], 15, 0);
                                break;

                            case 3:
                                if (mode == 3) {
                                    writeText(labels[0][0], 62, 0);
                                } else {
                                    int varA2 = 0;

                                    if (byteValues[29] > 8) {
                                        varA2 = 0;
                                    } else {
                                        switch (byteValues[29]) {
                                            case 2:
                                                varA2 = 3;
                                                break;

                                            case 4:
                                                varA2 = 2;
                                                break;

                                            case 8:
                                                varA2 = 1;
                                                break;

                                        }
                                    }

                                    setLabel(0, 19, byteValues[25] + 1);
                                    labels[0][0] = getText(labels[0][0], 63, varA2);

                                    labels[0][0] = getText(labels[0][0], 63, varA2);
                                }
                                break;

                        }

                        // The buttons are copied after the label choice, so they fill slots 1 and
                        // 2 for every difficulty.
                        labels[0][1] = buttons[0].copy();
                        labels[0][2] = buttons[1].copy();
                        break;

                    case 18:
                        labels[0][0] = activeButton.copy();
                        // row is the user team's playerStats entry at index frameCounter; slot 1
                        // sums its columns 67 and 68.
                        final int[] row = Board.playerStats[GameState.userTeam()][frameCounter];

                        counterTable[0] = row[69];
                        counterTable[1] = row[68] + row[67];
                        counterTable[2] = row[65];
                        counterTable[3] = row[70];

                        int varA2 = 0;

                        // The player's share of the team total in whole percent, rounded down: 3
                        // of 12 gives 25%. A team total of 0 gives 0% without dividing.
                        if (Board.teamStats[GameState.userTeam()][7] > 0) {
                            varA2 = (Board.playerStats[GameState.userTeam()][frameCounter][76] * 100) / Board.teamStats[GameState.userTeam()][7];
                        }

                        labels[1][0] = newTextBuffer(new StringBuffer().append(varA2).append("%").toString());
                        // barValue is kept in tenths, so 73 shows as 7.3. Entry states 35 and 38
                        // on screen 1 read it later.
                        barValue = computeScore();
                        labels[1][1] = newTextBuffer(new StringBuffer().append(barValue / 10).append(".").append(barValue % 10).toString());
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Set again after entry work, so it is 1 whatever the entry cases did.
        activeState = 1;
    }

    /**
     * Read position in dataBlock while the state record is parsed; after handleState it points
     * past the two entries read.
     */
    private static int altScriptPos;
    /**
     * Start of the current state's record in dataBlock, or -1 when the state has none.
     */
    private static int blockStart;
    private static int counterK;

    private static int headerA;

    private static int colEnd;
    private static int baseOffset;
    private static int bottomMargin;

    public static Sprite[] sprites;

    private static Panel[] panels;

    private static int counterL;

    private static boolean animating = false;
    private static int animTick;

    /**
     * Two five-int entries read from the state record: 0, 0, id or -1, a 16-bit value, and a data
     * position. Slot 7 is also lowered by entry states 26 and 27.
     */
    private static int[] counts = new int[10];

    /**
     * Palette choice for each side, set to 0 by entry state 0 and to the result of the sharesClass
     * tries by entry state 37.
     */
    private static int[] mirrorFlags = new int[2];

    private static int[] costTable = new int[7];
    private static int[] baseCosts = new int[6];
    private static int[] counters2 = new int[6];

    /**
     * colorTable[0][0] is read as packed RGB, red in bits 16..23, green in 8..15 and blue in 0..7.
     */
    private static int[][] colorTable;

    public static int[] colorTable2 = new int[18];

    private static int[][] angleTable;

    /**
     * 17 bytes: the first 12 hold the typed text that feeds config[18..20], and entry state 22
     * reads 16.
     */
    private static byte[] inputBuffer = new byte[17];
    private static int inputPos = 0;
    private static int animOffset;
    private static byte[][] spriteData;

    static byte[] dataBlob;
    private static short[] shortBuffer;
    private static int counterM;

    private static byte[] scratchBytes;

    public static int[][] itemIds;
    private static int selectedIndex;
    private static int[][] frameImages;

    public static int[] statValues;
    public static int counterA;
    public static int menuValue;
    private static TextString activeMenu;
    private static int lastFrame = -1;

    public static TextBuilder scratchText = new TextBuilder(500, 0);
    public static TextBuilder[][] labels;
    public static TextBuilder[] buttons = new TextBuilder[2];
    private static TextBuilder activeButton;
    /**
     * Score in tenths from computeScore, also used to pick message ranges and passed to
     * computeStepCosts.
     */
    private static int barValue;
    public static int[] flagsTable;
    public static TextBuilder tempText = new TextBuilder();
    private static TextBuilder dialogText = new TextBuilder();
    private static int[] cellWidths;
    private static TextBuilder emptyText = new TextBuilder();

    public static int[] config;
    private static int[] indexTable;

    /**
     * Last config[2] whose font was applied, or -1 before the first load.
     */
    private static int frameOffset = -1;
    /**
     * Value of config[2] held across a screen-2 exit, or -1 when nothing is pending.
     */
    private static int currentSlot = -1;
    private static int[] versionParts = {0, 0, 0};

    private static TextBuilder[] iconRows;
    /**
     * columnCount and columnCount2 bound the random picks in entry states 15 and 16 and must be
     * non-zero by then; columnCount2 is also the row stride into indexTable.
     */
    private static int columnCount = 0;
    public static int hasExtra;

    private static int columnIndex;
    private static int rangeEnd;
    private static int limitA;

    private static int columnCount2 = 0;

    public static int pageCountA;
    public static int colCount;
    public static int extraCount;
    public static boolean boardActive;
    public static boolean confirming = false;
    protected static int activeRow;
    public static TextBuilder[][] cellImages;
    public static boolean dirty;
    private static boolean initialized = true;
    static int animStep;
    private static int lastFrameTime = 0;
    /**
     * 16 rows of 8 bytes; entry state 27 reads column 3 + byteValues[25].
     */
    static byte[][] codeTable = new byte[16][8];
    /**
     * Holds the byte copies made by exit state 0 (slots 1, 2 and 4..21) and the values at 25 and
     * 29 that drive the pairing in entry state 27.
     */
    static byte[] byteValues = new byte[46];
    static TextBuilder[] glyphImages;
    /**
     * Two indexes per pair in entry state 27, for up to 8 pairs.
     */
    private static int[] glyphHeights = new int[16];
    public static int[][] layoutTable;
    public static int[] adjust;
    public static int[] columnMap;

    private static int pendingCount;
}
