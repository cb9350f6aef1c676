package unnamed;

public class HudRenderer implements Tables {
    public static int tick;
    public static int cameraX;
    public static int cameraY;
    private static Bitmap backgroundImage;
    private static Canvas2 canvas;
    private static byte[] cellOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    private static int clipOffsetY;
    private static Bitmap ballImage;
    public static int debugFlag;
    public static int screenWidth;
    public static int screenHeight;
    private static int trackedY;
    private static int trackedX;
    private static int replayTrackedY;
    private static int replayTrackedX;
    public static boolean hudActive;
    private static int replayStep;
    private static Sprite panelSprite;
    public static SdkString textFont;
    private static Sprite badgeSprite;
    private static Sprite formationLines;
    private static Sprite[] formationSprites;
    private static int formationHeight;
    private static int[][][] formationSlots;
    private static int replayMode;
    private static int highlightType;
    public static boolean crowdVisible;
    private static int minorBefore;
    private static int minorAfter;
    private static int majorBefore;
    private static int majorAfter;
    private static int shortBefore;
    private static int shortAfter;
    private static int recordCapacity;
    private static short[] recordBuffer;
    private static int recordPos;
    private static boolean lightOn;
    private static int highlightKind;
    private static int highlightCountdown;
    private static int replayLength;
    private static short[] replayBuffer;
    private static int replayPos;
    private static int replayFramePos;
    private static int replayLastFrame;
    private static int shownPlayerSide;
    private static int shownPlayerIndex;
    private static int replayMinutes;
    private static int replaySeconds;
    public static boolean replayPaused;
    private static int seekStep;
    private static int seekHoldTicks;
    public static boolean rewindRequest;
    public static boolean forwardRequest;
    public static boolean rewindHeld;
    public static boolean forwardHeld;
    private static Sprite replayIcons;
    private static Sprite replayButtons;
    private static boolean rewound;
    private static boolean forwarded;
    private static int[] highlightLengths;
    private static int[] highlightTypes;
    private static short[][] highlights;
    private static int currentHighlight;
    public static int highlightCount;
    public static short[][][] frameTable;
    private static Sprite adBoardSprite;
    private static int panelBottom;
    private static Sprite hudSprite;
    private static Sprite boardSprite;
    public static int playbackMode;
    private static Sprite iconSprite;

    private static void initCrowdSprites() {
        formationHeight = 83;
        formationSprites = new Sprite[2];
        int[] tmpPal = new int[9];

        for (int i = 0; i < 2; i++) {
            tmpPal[0] = Assets.teamColors[i << 1];
            tmpPal[1] = Assets.teamColors[i << 1];
            tmpPal[2] = Assets.teamColors[(i << 1) + 1];
            byte[] newPal = expandPalette(tmpPal);
            formationSprites[i] = Sprite.loadWithData("/formation.spr", newPal, 0, 10, 1, false);
            newPal = null;
        }

        int panelTop = getMarkerBottomLimit() + 10 + 5 + boardSprite.getCellHeight(PowerMeterMode.getCellGroup() * 3) + 16;
        formationSlots = new int[2][11][3];
        getCrowdFrame(0);
        getCrowdFrame(1);
        formationLines = Sprite.load("/formation_lines.spr");
        tmpPal = null;
    }

    private static void getCrowdFrame(int team) {
        int[][] slots = FormationLayout.buildFormation(ActorMotion.actorLinks[team][4], 1, 153, formationHeight - 2 - 16 + 0, 0, 0);

        for (int i = 0; i < 11; ++i) {
            formationSlots[team][i][2] = ActorMotion.playerStates[team][i][10];
            formationSlots[team][i][0] = slots[i][0];
            formationSlots[team][i][1] = slots[i][1];
            // In formation 6, slots 6 and 7 are raised by 5 pixels.
            if (ActorMotion.actorLinks[team][4] == 6 && (i == 6 || i == 7)) {
                formationSlots[team][i][1] -= 5;
            }
        }

        slots = null;
    }

    private static void releaseCrowdSprites() {
        formationLines = null;

        if (formationSprites != null) {
            for (int i = 0; i < 2; i++) {
                formationSprites[i] = null;
            }
        }

        formationSprites = null;
        formationSlots = (int[][][]) null;
    }

    private static void drawFormation(Canvas2 g) {
        if (MatchController.matchState == 1 && MatchController.subState == 2) {
            if (MatchController.formationSide < 2 && MatchController.focusCategory != 7 && MatchController.focusCategory != -1) {
                if (MatchController.difficulty == 0) {
                    int x = 14;
                    int y = getPanelTop() + boardSprite.getCellHeight(PowerMeterMode.getPanelCellGroup() * 3) + 16 + 0;
                    formationHeight = Trig.min(formationHeight, panelBottom - y);
                    Assets.fillPanel(g, x, y, 153, formationHeight);
                    g.setClip(0, 0, 180, 320);
                    Assets.drawTitleBar(g, Assets.frameSprites[2], 2, x, y - 16, 153);
                    Assets.drawFrame(g, Assets.frameSprites[0], x - 1 + 1, y - 16 - 1 + 1, 153, formationHeight + 16 + 2 - 2, 3, 3);
                    int side = Trig.min(MatchController.formationSide, 1);
                    g.setClip(0, 0, 180, 320);
                    Assets.drawText(g, screenWidth >> 1, y - 16 + 2, 1, Assets.formationTitles[side], 0, Assets.formationTitles[side].length(), 1, 0, 3);
                    Assets.clipArea(x - 1 + 1, y - 16 - 1 + 1, 153, formationHeight + 16 + 2 - 2);

                    for (int i = 0; i < 11; ++i) {
                        int px = x + formationSlots[side][i][0];
                        // Slot positions are offset by half a cell height so the sprite is centred
                        // on the slot.
                        int py = y + formationSlots[side][i][1] + formationSprites[0].getCellHeight(0) / 2;
                        g.setClip(0, 0, 180, 320);

                        // the player of the highlighted category is drawn with the second cell
                        if (FormationLayout.categorize(FormationLayout.unitKinds[ActorMotion.actorLinks[side][4]][i]) == MatchController.focusCategory) {
                            formationSprites[side].drawCell(g, px, py, 1, 0, 3, 0);
                        } else {
                            formationSprites[side].drawCell(g, px, py, 0, 0, 3, 0);
                        }

                        // The label is built fresh for each of the 11 slots and uses the human
                        // side to choose how the player is labelled.
                        SdkString label = new SdkString("" + Assets.playerLabel(i, side == MatchController.humanSide()));
                        Assets.drawText(g, px, py - formationSprites[0].getCellHeight(0) / 2 + 1, 1, label, 0, label.length(), 1, 255, 3);
                        label = null;
                    }
                }
            }
        }
    }

    private static void initReplay() {
        if (!Assets.replayDisabled) {
            // Nine units of sixty frames each, scaled by the frame rate; at 24 fps this is 60 * 24
            // * 9 = 12960 shorts.
            recordCapacity = 60 * GameController.frameRate * 9;
            replayIcons = Sprite.load("/replay_icons.spr");
            replayButtons = Sprite.load("/replay_buttons.spr");
            recordBuffer = new short[recordCapacity];
            highlights = new short[6][];
            highlightTypes = new int[6];
            highlightLengths = new int[6];
            resetReplay();
            majorBefore = 120;
            majorAfter = 48;
            minorBefore = 72;
            minorAfter = 48;
            shortBefore = 72;
            shortAfter = 24;
            // Frame counts are tuned for 24 frames per second; at any other rate they are halved,
            // for example majorBefore 120 becomes 60.
            if (GameController.frameRate != 24) {
                majorBefore /= 2;
                majorAfter /= 2;
                minorBefore /= 2;
                minorAfter /= 2;
                shortBefore /= 2;
                shortAfter /= 2;
            }
        }
    }

    public static void resetReplay() {
        for (int i = 0; i < 6; ++i) {
            highlightTypes[i] = -1;
            highlightLengths[i] = 0;
        }

        currentHighlight = -1;
        highlightCount = 0;
        highlightCountdown = -1;
        replayMinutes = 0;
        replaySeconds = 0;
        clearRecordBuffer();
        replayPaused = true;
    }

    public static void clearRecordBuffer() {
        if (recordBuffer != null) {
            recordPos = 0;

            for (int i = 0; i < recordCapacity; ++i) {
                recordBuffer[i] = 0;
            }
        }
    }

    private static void releaseReplay(boolean all) {
        if (!Assets.replayDisabled) {
            replayIcons = null;
            replayButtons = null;
            if (all) {
                replayBuffer = null;
                recordBuffer = null;
                highlights = (short[][]) null;
                highlightTypes = null;
                highlightLengths = null;
            }
        }
    }

    private static void updateReplay() {
        saveHighlight(false);
        updateRecordingFlag();
        handleReplayInput();
        processFrameHeader();
    }

    private static void drawReplay(Canvas2 g) {
        drawReplayFrame(g);
        drawReplayHud(g);
    }

    // Cuts the frames around the last pushed marker out of the recording and stores them as a highlight.
    private static void saveHighlight(boolean force) {
        // The countdown started by pushCommand reaches zero after the "after" frames have been
        // recorded; force saves at once, and the countdown is then parked at 0.
        if (force || --highlightCountdown == 0) {
            highlightCountdown = 0;
            snapshotRecording();
            int firstFrame = 0;

            // Scanning starts at index 4, so the header at 0 is never taken as the first frame;
            // firstFrame is the second header in the buffer, which bounds the backward search
            // below.
            do {
                firstFrame += 4;
            } while (replayBuffer[firstFrame] != Short.MAX_VALUE);

            int lastFrame = replayLastFrame;
            int marker = 0;
            int before = 0;
            int after = 0;

            // Each marker command picks how many frames before and after it are kept; unknown
            // kinds leave marker 0, and the search below then stops at the first 0-valued record.
            switch (highlightKind) {
                case 0:
                    marker = 32766;
                    before = majorBefore;
                    after = majorAfter;
                    break;
                case 1:
                    marker = 32765;
                    before = majorBefore;
                    after = majorAfter;
                    break;
                case 2:
                    marker = 32763;
                    before = shortBefore;
                    after = shortAfter;
                    break;
                case 3:
                    marker = 32764;
                    before = minorBefore;
                    after = minorAfter;
                    break;
                default:
                    break;
            }

            int markerPos = 0;

            // Only the first occurrence of the marker after index 0 is used, so with two markers
            // of the same kind in the buffer the older one wins.
            do {
                markerPos += 4;
            } while (replayBuffer[markerPos] != marker);

            int start = markerPos;

            // Each outer step moves back one whole frame by skipping to the previous header; the
            // walk stops early at firstFrame when fewer than before frames exist.
            for (int i = 0; i < before; ++i) {
                do {
                    start -= 4;
                } while (replayBuffer[start] != Short.MAX_VALUE && start != firstFrame);

                if (start == firstFrame) {
                    break;
                }
            }

            int end = markerPos;

            // Likewise each step moves forward one frame, stopping at replayLastFrame when fewer
            // than after frames exist.
            for (int i = 0; i < after; ++i) {
                do {
                    end += 4;
                } while (replayBuffer[end] != Short.MAX_VALUE && end != lastFrame);

                if (end == lastFrame) {
                    break;
                }
            }

            int tail = 0;

            // tail is the size of the frame starting at end, so the copied segment includes that
            // frame in full; the loop also stops at replayLength when end is the last frame.
            do {
                tail += 4;
            } while (end + tail != replayLength && replayBuffer[end + tail] != Short.MAX_VALUE);

            short[] segment = copySegment(replayBuffer, replayLength, start, end + tail);
            replayBuffer = null;
            replayBuffer = segment;
            // After the copy, offsets are relative to start, so the last frame header sits at end
            // - start and the length adds that frame's tail.
            replayLastFrame = end - start;
            replayLength = replayLastFrame + tail;
            highlightType = highlightKind;
            storeHighlight();
            return;
        }
    }

    private static void updateRecordingFlag() {
        if (!MatchController.updateReplayFlag()) {
            lightOn = true;
        } else {
            lightOn = false;
        }
    }

    // Reads the header of the next replay frame, or writes the header of the current frame while recording.
    private static void processFrameHeader() {
        if (crowdVisible) {
            if (MatchController.matchState != 16 && MatchController.matchState != 7) {
                // At the end of the buffer a running replay restarts from 0, while a paused one is
                // held on its last frame; either way playback stops and keys are cleared.
                if (replayPos == replayLength) {
                    if (!replayPaused) {
                        replayPos = 0;
                    } else {
                        replayPos = replayLastFrame;
                    }

                    replayPaused = true;
                    replayStep = 0;
                    GameController.gameKeys = 0;
                }
            } else {
                if (playbackMode != 2 && replayPos != replayLength) {
                    replayPaused = true;
                    if (playbackMode == 1) {
                        seekNextBuffer();
                        setReplayFlag(true);
                    }
                } else {
                    replayPaused = false;
                }

                // In the other states the replay is held on its last frame and, in playbackMode 1,
                // moves on to the next stored highlight.
                if (replayPos == replayLength) {
                    replayPos = replayLastFrame;
                    setReplayFlag(false);
                    if (playbackMode == 1) {
                        seekNextBuffer();
                        setReplayFlag(true);
                    }
                }
            }

            // A frame must start with a Short.MAX_VALUE header; when it does not, the position
            // skips 8 shorts (one header and one tracking record) and the frame is not read.
            if (replayBuffer[replayPos + 0] != Short.MAX_VALUE) {
                Logger.log("ZZ   Action replay - replayReadOrWriteBufferHeader - read error");
                replayPos += 8;
                return;
            }

            replayFramePos = replayPos;
            cameraX = replayBuffer[replayPos + 1];
            cameraY = replayBuffer[replayPos + 2];
            // Seconds come from the low byte and minutes from the high byte, the reverse of the
            // packing done while recording.
            replaySeconds = replayBuffer[replayPos + 3] & 255;
            replayMinutes = replayBuffer[replayPos + 3] >> 8;
            // The second 4-short record of the frame carries the tracked position; only its slots
            // 1 and 2 are read.
            replayPos += 4;
            replayTrackedX = replayBuffer[replayPos + 1];
            replayTrackedY = replayBuffer[replayPos + 2];
            replayPos += 4;
        } else if (lightOn && GameController.state != 7) {
            // Each recorded frame is two 4-short records: a header with Short.MAX_VALUE, camera
            // and packed clock, then a 0x7ffa record with the tracked position; recordPos always
            // advances by 4 modulo recordCapacity so a record never straddles the wrap.
            recordBuffer[recordPos + 0] = Short.MAX_VALUE;
            recordBuffer[recordPos + 1] = (short) cameraX;
            recordBuffer[recordPos + 2] = (short) cameraY;
            // Minutes go in the high byte and seconds in the low byte, so 12:34 is stored as 12 <<
            // 8 | 34 = 3106; the reader splits it back with >> 8 and & 255.
            recordBuffer[recordPos + 3] = (short) (MatchController.clockMinutes << 8 | MatchController.clockSeconds & 255);
            recordPos = (recordPos + 4) % recordCapacity;
            recordBuffer[recordPos + 0] = (short) 0x7ffa;
            recordBuffer[recordPos + 1] = (short) trackedX;
            recordBuffer[recordPos + 2] = (short) trackedY;
            recordBuffer[recordPos + 3] = 0;
            recordPos = (recordPos + 4) % recordCapacity;
        }
    }

    public static void seekNextBuffer() {
        // The search begins after the current highlight and wraps from the last slot back to the
        // first.
        if (currentHighlight + 1 == 6) {
            currentHighlight = -1;
        }

        int i = currentHighlight + 1;
        while (i < 6) {
            if (highlightTypes[i] == -1) {
                // an empty slot sends the search back to the first slot
                i = -1;
                i++;
                continue;
            }

            currentHighlight = i;
            replayBuffer = highlights[i];
            replayLength = highlightLengths[i];
            replayPos = 0;
            replayLastFrame = replayLength;

            // replayLastFrame ends on the last header in the highlight, found by walking back from
            // its end.
            do {
                replayLastFrame -= 4;
            } while (replayBuffer[replayLastFrame] != Short.MAX_VALUE);

            break;
        }
    }

    private static void handleReplayInput() {
        if (crowdVisible) {
            if (GameController.secondCounter < 2) {
                return;
            }

            rewound = false;
            forwarded = false;
            if (MatchController.matchState == 13) {
                if (!rewindRequest && !rewindHeld) {
                    if (!forwardRequest && !forwardHeld) {
                        // Key bit 0x10 toggles pause; the new paused state sets the step to 0 or 1
                        // and all key states are cleared so one press toggles once.
                        if ((GameController.gameKeys & 0x10) == 0 && (PowerMeterMode.lastFlags & 0x10) == 0) {
                            if (GameController.gameKeys == 0) {
                                GameController.secondCounter = 0;
                                seekStep = 3;
                                seekHoldTicks = 0;
                                if (replayPaused) {
                                    replayStep = 0;
                                } else {
                                    replayStep = 1;
                                }
                            }
                        } else {
                            GameController.secondCounter = 0;
                            replayPaused = !replayPaused;
                            replayStep = replayPaused ? 0 : 1;
                            GameController.gameKeys = 0;
                            GameController.spareKeys = 0;
                            GameController.heldKeys = 0;
                        }
                    } else {
                        GameController.secondCounter = 0;
                        forwardRequest = false;
                        replayPaused = true;
                        forwarded = true;
                        replayStep = 0;

                        // Seeking forward moves seekStep whole frames; reaching the last frame
                        // sets seekStep to 0, so the remaining iterations do not step and the next
                        // frame scan is not entered past the end.
                        if (replayPos != replayLastFrame) {
                            for (int i = 0; i < seekStep; ++i) {
                                do {
                                    replayPos += 4;
                                } while (replayBuffer[replayPos] != Short.MAX_VALUE);

                                if (replayPos == replayLastFrame) {
                                    seekStep = 0;
                                }
                            }

                            replayStep = seekStep;
                        }

                        replayFramePos = replayPos;
                    }
                } else {
                    GameController.secondCounter = 0;
                    rewindRequest = false;
                    replayPaused = true;
                    rewound = true;
                    replayStep = 0;

                    // Seeking back mirrors seeking forward and stops at frame 0.
                    if (replayPos != 0) {
                        for (int i = 0; i < seekStep; ++i) {
                            do {
                                replayPos -= 4;
                            } while (replayBuffer[replayPos] != Short.MAX_VALUE);

                            if (replayPos == 0) {
                                seekStep = 0;
                            }
                        }

                        replayStep = -seekStep;
                    }

                    replayFramePos = replayPos;
                }

                // holding a direction key speeds up the seek
                if (((GameController.gameKeys & 2) != 0 || (GameController.gameKeys & 1) != 0) && ++seekHoldTicks > 4 && seekStep < 3) {
                    seekStep++;
                    seekHoldTicks = 0;
                }
            }
        }
    }

    public static void clearPressFlags() {
        rewindRequest = false;
        forwardRequest = false;
        rewindHeld = false;
        forwardHeld = false;
        rewound = false;
        forwarded = false;
    }

    // Copies the part of a ring buffer from start up to end, wrapping around at length.
    private static short[] copySegment(short[] src, int length, int start, int end) {
        short[] result;
        // When start is not below end the segment wraps: the tail from start to length comes
        // first, then the head from 0 to end. start == end yields a full-length copy, not an empty
        // one.
        if (start < end) {
            result = new short[end - start];
            System.arraycopy(src, start, result, 0, (end - start));
        } else {
            result = new short[length - start + end];
            System.arraycopy(src, start, result, 0, (length - start));
            System.arraycopy(src, 0, result, (length - start), end);
        }

        return result;
    }

    // Copies the recording ring buffer, oldest frame first, into the replay buffer.
    private static void snapshotRecording() {
        // The first pass walks back to the header of the newest frame (lastStart), the second to
        // the header of the frame before it (lastEnd); the newest frame may still be incomplete,
        // so it is left out of the copy.
        int lastEnd = 0;
        int lastStart = 0;

        int c = recordPos;
        for (int pass = 0; pass < 2; ++pass) {
            c -= 4;
            if (c < 0) {
                c += recordCapacity;
            }

            // Every step back wraps below zero to the end of the ring, so this loop relies on the
            // buffer holding at least one header; on an all-zero buffer it would never stop.
            while (recordBuffer[c + 0] != Short.MAX_VALUE) {
                c -= 4;
                if (c < 0) {
                    c += recordCapacity;
                }
            }

            if (pass == 0) {
                lastStart = c;
            } else {
                lastEnd = c;
            }
        }

        // The oldest complete frame is the first header found after the write position, since
        // everything just after recordPos is the oldest data.
        for (c = (recordPos + 4) % recordCapacity; recordBuffer[c + 0] != Short.MAX_VALUE; c = (c + 4) % recordCapacity) {
        }

        int start = c;
        replayBuffer = null;
        replayBuffer = copySegment(recordBuffer, recordCapacity, start, lastStart);

        // Lengths are measured along the ring from start; for example with capacity 1000, start
        // 900 and lastStart 100 the copy holds 1000 - 900 + 100 = 200 shorts.
        if (start < lastStart) {
            replayLength = lastStart - start;
        } else {
            replayLength = recordCapacity - start + lastStart;
        }

        if (start < lastEnd) {
            replayLastFrame = lastEnd - start;
        } else {
            replayLastFrame = recordCapacity - start + lastEnd;
        }
    }

    public static void pushCommand(int command) {
        recordBuffer[recordPos] = (short) command;
        recordPos = (recordPos + 4) % recordCapacity;

        // The command itself takes one 4-short record in the ring; only the four marker values
        // start a highlight countdown, others are stored as plain records.
        switch (command) {
            case 32763:
                highlightKind = 2;
                highlightCountdown = shortAfter;
                break;
            case 32764:
                highlightKind = 3;
                highlightCountdown = minorAfter;
                break;
            case 32765:
                highlightKind = 1;
                highlightCountdown = majorAfter;
                break;
            case 32766:
                highlightKind = 0;
                highlightCountdown = majorAfter;
                break;
            default:
                break;
        }
    }

    public static void setReplayMode(boolean enabled, int mode, int type) {
        crowdVisible = enabled;
        replayMode = mode;
        highlightType = type;
        switch (replayMode) {
            case 0:
                snapshotRecording();
                break;
            case 1:
                if (highlightCountdown > 0) {
                    saveHighlight(true);
                }
                break;
            case 2:
                seekNextBuffer();
                break;
            default:
                break;
        }

        if (enabled) {
            shownPlayerSide = -1;
            shownPlayerIndex = -1;
            replayPos = 0;
            replayFramePos = 0;
            seekStep = 1;
            seekHoldTicks = 0;
            GameController.gameKeys = 0;
            Assets.setSoftKeys(644, 9);
        } else if (GameController.state == 6) {
            Assets.setSoftKeys(9, 9);
        }
    }

    // Puts the replay buffer into a free highlight slot, or over one of a lower or equal type.
    private static void storeHighlight() {
        int found = 0;
        int slot;
        // A free slot (type -1) is preferred; only when all six are taken does the search pick the
        // first slot whose type is above the new one, and if none is, the highlight is dropped.
        for (slot = 0; slot < 6; slot++) {
            if (highlightTypes[slot] == -1) {
                found = 1;
                break;
            }
        }

        if (found == 0) {
            for (slot = 0; slot < 6 && highlightTypes[slot] <= highlightType; slot++) {
            }
        }

        if (slot < 6) {
            highlights[slot] = null;
            highlights[slot] = copySegment(replayBuffer, replayLength, 0, replayLength);
            highlightTypes[slot] = highlightType;
            highlightLengths[slot] = replayLength;
            // The count is capped at 6 because overwriting a slot does not add a highlight.
            highlightCount = Trig.min(++highlightCount, 6);
        }
    }

    private static void drawReplayFrame(Canvas2 g) {
        if (crowdVisible) {
            while (replayPos < replayLength && replayBuffer[replayPos + 0] != Short.MAX_VALUE) {
                // Bits 9..15 of the first short give the record kind; kinds 0 and 12 are actors
                // whose index is in the low 9 bits.
                int kind = replayBuffer[replayPos + 0] >> 9 & 127;
                if (kind == 1) {
                    short x = replayBuffer[replayPos + 1];
                    short y = replayBuffer[replayPos + 2];
                    short cell = replayBuffer[replayPos + 3];
                    adBoardSprite.drawCell(g, x - 18, y - 39, cell, 0, 20, 0);
                } else if (kind != 0 && kind != 12) {
                    if (kind == 2) {
                        short x = replayBuffer[replayPos + 1];
                        short y = replayBuffer[replayPos + 2];
                        // For kind 2 the third short packs a frame in bits 7..11, a player index
                        // in bits 1..6 and a side in bit 0; the next record holds the ball.
                        int frame = replayBuffer[replayPos + 3] >> 7 & 31;
                        shownPlayerIndex = replayBuffer[replayPos + 3] >> 1 & 63;
                        shownPlayerSide = replayBuffer[replayPos + 3] & 1;
                        adBoardSprite.drawCell(g, x - (adBoardSprite.getCellWidth(64) >> 1) - 14, y - (adBoardSprite.getCellHeight(64) >> 2) - 38, 64 + frame, 0, 20, 0);
                        replayPos += 4;
                        short ballX = replayBuffer[replayPos + 1];
                        short ballY = replayBuffer[replayPos + 2];
                        short ballFrame = replayBuffer[replayPos + 3];
                        // the ball frames are laid out in two columns of 5x5 pixels
                        int srcX = ballFrame * 5 >= ballImage.getHeight() ? 5 : 0;
                        int srcY = ballFrame * 5 >= ballImage.getHeight() ? ballFrame * 5 - ballImage.getHeight() : ballFrame * 5;
                        Sprite.drawRegion(g, ballImage, ballX, ballY, 5, 5, srcX, srcY, 0);
                    } else if (kind >= 8 && kind <= 11) {
                        drawMarker(g, kind - 8, true);
                    } else if (kind >= 14 && kind <= 17) {
                        drawArrow(g, kind - 14);
                    } else if (kind == 18) {
                        drawEvent(g, replayBuffer[replayPos + 1]);
                    } else if (kind == 19) {
                        drawEffect(g, replayBuffer[replayPos + 1], replayBuffer[replayPos + 2], replayBuffer[replayPos + 3]);
                    } else if (kind == 20) {
                        drawNotice(g, replayBuffer[replayPos + 1]);
                    }
                } else {
                    try {
                        int actor = replayBuffer[replayPos + 0] & 511;
                        short x = replayBuffer[replayPos + 1];
                        short y = replayBuffer[replayPos + 2];
                        // The third short packs the frame in bits 2 and up, a flip flag in bit 1
                        // and a hidden flag in bit 0.
                        int frame = replayBuffer[replayPos + 3] >> 2;
                        boolean flipped = (replayBuffer[replayPos + 3] >> 1 & 1) == 1;
                        int hidden = (replayBuffer[replayPos + 3] & 1) == 1 ? 1 : 0;
                        int boardCell = 0;

                        // Frames inside the range starting at frameTable[16][7][0] also pick a
                        // board cell by their offset into that range.
                        if (frame >= frameTable[16][7][0] && frame < frameTable[16][7][0] + 8 * groupSize(16)) {
                            boardCell = frame - frameTable[16][7][0];
                        }

                        if (cameraY < 0 && cameraY + y < -30) {
                            if (debugFlag != 0) {
                                ;
                            }

                            Sprite.setClipRect(g, 857 - cameraX, -72 - cameraY + clipOffsetY, 60, 320 - (-72 - cameraY + clipOffsetY));
                        } else {
                            g.setClip(0, 0, 180, 320);
                        }

                        if (cameraY < 0 && y + 0 > Trig.abs(cameraY) && hidden == 0) {
                            adBoardSprite.drawCell(g, x - 18, y - 39, boardCell, 0, 20, 0);
                        }

                        drawCar(g, x + 0, y + 0, frame, actor, flipped);
                    } catch (Exception e) {
                    }
                }

                replayPos += 4;
            }

            // While paused the read position goes back to the start of the frame, so the same
            // frame is drawn again each tick.
            if (replayPaused) {
                replayPos = replayFramePos;
            }
        }
    }

    private static void drawReplayHud(Canvas2 g) {
        if (MatchController.matchState == 7) {
            return;
        }

        if (crowdVisible) {
            g.setClip(0, 0, 180, 320);
            int iconY = 3;
            if (tick % 10 < 5) {
                int cell;
                if (MatchController.matchState != 16 && MatchController.matchState != 7) {
                    cell = 1;
                } else {
                    cell = 0;
                }

                replayIcons.drawCell(g, 3, iconY, cell, 0, 0, 0);
            }

            if (MatchController.matchState == 16) {
                return;
            }

            g.setColor(14150087);
            int top = getScreenCenterY() - 2;
            int bottom = screenHeight - 12;
            int left = 0;
            Assets.fillPanel(g, left, top, screenWidth - left, bottom - top);
            SdkString label = new SdkString("0");
            int textId = 0;
            switch (replayMode) {
                case 0:
                    textId = 641;
                    break;
                case 1:
                    textId = 642;
                    break;
                case 2:
                    textId = 643;
                    break;
                default:
                    break;
            }

            Assets.loadText(label, 0, textId, 0);
            Assets.drawText(g, 9, screenHeight - 13 - 1 - 39 + 0, 1, label, 0, label.length(), 1, 0, 20);
            if (shownPlayerSide >= 0 && shownPlayerIndex >= 0) {
                SdkString name = Assets.playerName(shownPlayerIndex, shownPlayerSide == MatchController.humanSide());
                Assets.drawText(g, 9, screenHeight - 13 - 1 - 13 + 0, 1, name, 0, name.length(), 1, 0, 20);
            }

            // match clock of the replayed frame, or the added time once the period is over
            textFont.setCharAt(0, ' ');
            // Within the regular period the clock shows minutes plus an offset, with a hundreds
            // digit once that sum reaches 100; beyond it only "+" and the added time are shown.
            if (replayMinutes - MatchController.ballSpeedRange[MatchController.difficulty] <= 0) {
                if (replayMinutes + MatchController.ballSpeedCurve[MatchController.difficulty] >= 100) {
                    textFont.setCharAt(0, (char) ((replayMinutes + MatchController.ballSpeedCurve[MatchController.difficulty]) / 100 + 48));
                    textFont.setCharAt(1, (char) ((replayMinutes + MatchController.ballSpeedCurve[MatchController.difficulty] - 100) / 10 + 48));
                } else {
                    textFont.setCharAt(1, (char) ((replayMinutes + MatchController.ballSpeedCurve[MatchController.difficulty]) / 10 + 48));
                }

                textFont.setCharAt(2, (char) ((replayMinutes + MatchController.ballSpeedCurve[MatchController.difficulty]) % 10 + 48));
                textFont.setCharAt(3, ':');
                textFont.setCharAt(4, (char) (replaySeconds / 10 + 48));
                textFont.setCharAt(5, (char) (replaySeconds % 10 + 48));
            } else {
                textFont.setCharAt(0, ' ');
                textFont.setCharAt(1, ' ');
                textFont.setCharAt(2, '+');
                textFont.setCharAt(3, (char) (MatchController.addedTime + 48));
                textFont.setCharAt(4, ' ');
                textFont.setCharAt(5, ' ');
            }

            Assets.drawText(g, screenWidth - 9, screenHeight - 13 - 1 - 13 + 0, 1, textFont, 0, textFont.length(), 1, 0, 24);
            int barY = screenHeight - 13 - 1 - 26 + 0;
            int barWidth = screenWidth - 67;
            g.setColor(16777215);
            g.drawRect(5, barY, barWidth, 8);
            int lastFrame = replayLastFrame;
            // The bar position is scaled through a factor of 10000 to keep integer precision; it
            // divides by replayLastFrame, which must not be 0.
            int markX = 5 + replayPos * (barWidth * 10000 / lastFrame) / 10000;
            if (markX - 5 < barWidth) {
                g.fillRect(markX, barY, 1, 8);
            }
        }
    }

    private static final int getScreenCenterY() {
        return screenHeight - 13 - 2 - 39;
    }
}
