/*
 * Interprets a byte-coded layout script held in dataBlock, walking it with the cursor hitLeft and
 * drawing each element through drawElement onto the shared Renderer g. runCommand reads one
 * command and recurses into its children. Reference commands first restore the working table
 * compressedData from dataBlock with copySegment, then patch it with decodeFrames before drawing.
 * Screen-specific special functions can move an element to formation slots, draw radar-style
 * charts or add slide-in offsets. transferRegisters moves values between counterTable and config,
 * and setSizeOverride fills the two-entry counters array. All state is static, so calls must not
 * overlap.
 */
package unnamed;

final class AnimationScript {
    /**
     * Rows of six radius values, one row per polygon drawn by special function 45; a value of 90
     * maps to a radius of 20 pixels.
     */
    private static int[][] angleTable;
    private static int[] pairValues = new int[2];
    /**
     * Scratch row that replaces angleTable[0] on stage 0 when the cursor is at or past boxHeight.
     */
    private static int[] sixBuffer = new int[6];
    private static int tickCount;
    /**
     * Cleared once special function 47 has counted past animTick; while it is false, elements on
     * screen type 1 at stage 20 are not drawn.
     */
    private static boolean initialized = true;
    private static int stepCount;
    public static int modeValue;
    public static int sceneState;
    /**
     * One is added to this to pick the overlay frame of sprite sheet 20, so the initial -1 selects
     * frame 0.
     */
    private static int frameOffset = -1;
    public static int activeState;
    public static int screenType;
    private static StringBuffer textBuffer;
    /**
     * Holds the script bytes read at hitLeft, plus a pristine copy of the working table between
     * colEnd and baseOffset.
     */
    private static byte[] dataBlock;
    /**
     * Read cursor into dataBlock; runCommand and transferRegisters save and restore it around
     * jumps.
     */
    private static int hitLeft;
    /**
     * Offset in dataBlock of a table of 16-bit little-endian script offsets, indexed by reference
     * commands.
     */
    private static int headerA;
    private static int colEnd;
    private static int baseOffset;
    private static int blockStart;
    /**
     * Working table of 16-bit little-endian entries indexed by doubled ids; patches from
     * decodeFrames land here and copySegment undoes them.
     */
    private static byte[] compressedData;
    /**
     * Stack of up to eight saved rectangles for overlays that are drawn after a command's
     * children; phase is its depth.
     */
    private static int[][] slotTable = new int[8][4];
    private static int phase;
    private static int[] counters = new int[2];
    private static Renderer g;
    public static SpriteSheet[] sprites;
    private static int counterK;
    private static int counterM;
    public static int[] config;
    public static int[] counterTable;
    private static byte[] flagBytes;
    private static int cursorIndex;
    private static int endTick;
    /**
     * Marks the reference being drawn as selected; it picks alternate sprites and lets the second
     * patch set be written.
     */
    private static boolean changed;
    private static int dragX;
    public static int stageId;
    private static int[] counts = new int[10];
    /**
     * A single scratch rectangle shared by every nesting level: slots 0 to 3 hold the current
     * element and slots 4 to 7 its parent's bounds.
     */
    private static int[] clipSizes = new int[8];
    private static int pendingIndex = -1;
    private static int spareValue;
    public static int[] colorIndex;
    private static int[][] frameImages;
    /**
     * rowStart is the target and boxTop the current horizontal slide offset; boxTop steps by one
     * per drawn element until it reaches rowStart.
     */
    private static int rowStart;
    private static int animTick;
    private static int bonusValue;
    private static int boxHeight = 2;
    private static int boxTop;

    // Encoded size of the entry whose type byte sits at the given offset.
    private static int commandSize(int sp) {
        int r = 0;
        switch (compressedData[sp] & 255) {
            case 1:
                r = 5;
                break;
            case 3:
                r = 4;
                break;
            case 4:
                // Container types add two header bytes plus the size of their children, all
                // measured at the offset just after the header. A type 4 entry over a type 1 child
                // gives 2 + 9 × 5 = 47. Unknown types give 0.
                sp += 2;
                r += 2;
                for (int i = 0; i < 9; i++) {
                    r += commandSize(sp);
                }
                break;
            case 5:
                r = 15;
                break;
            case 6:
                r = 10;
                break;
            case 7:
                r = 9;
                break;
            case 8:
                r = 13;
                break;
            case 10:
            case 11:
                sp += 2;
                r += 2;
                for (int i = 0; i < 3; i++) {
                    r += commandSize(sp);
                }
                break;
            case 16:
                r = 21;
                break;
        }
        return r;
    }

    /**
     * Restores the leading bytes of compressedData from the pristine copy in dataBlock, undoing
     * earlier patches. runCommand calls it before and after each reference, so patches affect only
     * that reference's subtree. If baseOffset is below colEnd the length is negative and arraycopy
     * throws.
     */
    private static void copySegment() {
        int len = baseOffset - colEnd;
        System.arraycopy(dataBlock, colEnd, compressedData, 0, len);
    }

    // Reads patch records from the script; the bytes are written only when apply is set.
    private static void decodeFrames(boolean apply) {
        // The first byte is the number of patch records.
        int tc = readUnsignedByte();
        for (int t = 0; t < tc; t++) {
            int ti = readUnsignedByte();
            // The target offset is the table entry for ti plus a relative byte plus one.
            int off = (compressedData[ti << 1] & 255 | ((compressedData[(ti << 1) + 1]) & 255) << 8) + readUnsignedByte() + 1;
            int flags = readUnsignedByte();
            int idx = 0;
            // An index byte follows only when the values come from the bit-6 flag or from
            // counterTable.
            if ((flags & 192) != 0) {
                idx = readUnsignedByte();
            }
            int skip = 0;
            // The low three bits give how many bytes to write, from 0 to 7. The source bytes are
            // consumed even when apply is false, so the cursor stays in step.
            while (skip < (flags & 7)) {
                int v;
                // Bit 6 takes precedence over bit 7 and writes a 0 or 1 flag.
                if ((flags & 64) != 0) {
                    v = 0;
                    if (counts[7] > 0 || counterK > counterM) {
                        v = 1;
                    }
                } else if ((flags & 128) != 0) {
                    // The bytes of counterTable[idx] are written most significant first: three
                    // bytes of 0x123456 are written as 0x12, 0x34, 0x56.
                    v = counterTable[idx] >> ((((flags & 7) - 1 - skip) << 3)) & 255;
                } else {
                    v = readUnsignedByte();
                }
                if (apply) {
                    compressedData[off] = (byte) v;
                }
                skip++;
                off++;
            }
        }
    }

    // Interprets one layout command (and its children) and draws it; returns the updated index.
    private static int runCommand(int idx, int sc, int ox, int oy) {
        int[] cls = clipSizes;
        int fl = 255;
        int cmd = readUnsignedByte();
        for (int i = 0; i < 4; i++) {
            // Four 16-bit little-endian values (x, y, width, height) are read directly from
            // dataBlock.
            int r = dataBlock[hitLeft] & 255 | (dataBlock[hitLeft + 1] & 255) << 8;
            hitLeft += 2;
            cls[i] = r;
        }
        // Bit 0 of sc scrolls this rectangle by counts[1] and counts[6] and is consumed here. When
        // counts[7] is positive, a y outside 0 to counts[8]-1 sets bit 1, which suppresses drawing
        // below.
        if ((sc & 1) != 0) {
            sc = 0;
            cls[0] -= counts[1];
            cls[1] -= counts[6];
            if (counts[7] > 0) {
                if (cls[1] < 0 || cls[1] >= counts[8]) {
                    sc = 2;
                }
            }
        }
        cls[0] += ox;
        cls[1] += oy;
        // op and opy form the origin passed to the children; bit 4 can shift it left by the
        // scroll.
        int op = cls[0];
        int opy = cls[1];
        int se;
        int repeat;
        int variant;
        // The low two bits select the command kind: 0 and 1 are containers with a child count, 3
        // is a reference to another script entry, and 2 is a leaf with a sprite and a variant.
        if ((cmd & 3) < 2) {
            int alt = 255;
            se = 255;
            repeat = readUnsignedByte();
            if ((cmd & 128) != 0) {
                se = readUnsignedByte();
            }
            if ((cmd & 64) != 0) {
                alt = readUnsignedByte();
            }
            // When the enclosing reference is selected, the alternate sprite replaces the normal
            // one.
            if (changed && alt != 255) {
                se = alt;
            }
            // Bit 5 skips a byte and makes the children scroll-aware by passing sc = 1.
            if ((cmd & 32) != 0) {
                readUnsignedByte();
                sc = 1;
            }
            if ((cmd & 16) != 0) {
                op -= counts[1];
            }
            if ((cmd & 8) != 0) {
                fl = readUnsignedByte();
            }
            // Only containers refresh slots 4 to 7, so a leaf placed by a special function sees
            // the rectangle of the most recently read container.
            System.arraycopy(cls, 0, cls, 4, 4);
            variant = 0;
        } else if ((cmd & 3) == 3) {
            int y = readUnsignedByte();
            // Patches are applied to a fresh copy of the table and are undone by the second
            // copySegment once the target subtree has been drawn.
            copySegment();
            decodeFrames(true);
            // Bit 7 marks a selectable item. With endTick zero every item counts as selected;
            // otherwise only the item whose running index equals cursorIndex does. Its four extra
            // bytes and a length-prefixed block are skipped, and idx advances so the next item
            // gets the next index.
            if ((cmd & 128) != 0) {
                if (endTick == 0) {
                    changed = true;
                    dragX = hitLeft;
                } else {
                    if (cursorIndex == idx) {
                        changed = true;
                        dragX = hitLeft;
                    }
                }
                hitLeft += 4;
                int bl = readUnsignedByte();
                hitLeft += bl;
                idx++;
            }
            // The cursor is parked, moved to entry y of the offset table at headerA, and put back
            // after the target command runs.
            int bh = hitLeft;
            hitLeft = dataBlock[headerA + (y << 1)] & 255 | (dataBlock[headerA + (y << 1) + 1] & 255) << 8;
            readUnsignedByte();
            // The second patch set is always read but is written only for the selected item.
            decodeFrames(changed);
            runCommand(idx, sc, op, opy);
            changed = false;
            copySegment();
            hitLeft = bh;
            // The nested call's returned index is discarded; only this reference's own increment
            // is passed back.
            return idx;
        } else {
            // Leaf: a sprite id and a variant byte, whose low two bits go to drawElement and whose
            // upper bits select a special function.
            se = readUnsignedByte();
            variant = readUnsignedByte();
            repeat = 0;
        }
        if ((sc & 2) != 0) {
            se = 255;
            fl = 255;
        }
        if (se != 255 && (sc & 2) == 0) {
            // sp is the table entry for se, read as two little-endian bytes from the patched
            // table.
            int sp = compressedData[se << 1] & 255 | (compressedData[(se << 1) + 1] & 255) << 8;
            int si = screenType;
            int sf = variant >> 2;
            int[] pos = cls;
            int orx = pos[0];
            int ory = pos[1];
            int sw = pos[2];
            int shh = pos[3];
            boolean draw = true;
            if (si == 1 && stageId == 20 && !initialized) {
                draw = false;
            }
            switch (si) {
                case 3:
                    if (sf == 35) {
                        if (changed) {
                            rowStart = 10;
                        }
                    } else if (sf == 36) {
                        rowStart = 0;
                    } else if (sf == 10) {
                        int[] stats = Board.playerStats[Game.currentTeam()][Board.selectedPlayer];
                        // Appearance bits: bits 0 to 4 of stats[53] stay in place, bits 5 and 6
                        // move to bits 9 and 10, and the team goes to bit 8. stats[53] = 127 with
                        // team 1 gives 31 + 256 + 1536 = 1823.
                        int xx = ((stats[53] >> 5) & 3) << 9;
                        xx |= Game.currentTeam() << 8;
                        xx |= ((stats[53] >> 3) & 3) << 3;
                        xx |= ((stats[53] >> 1) & 3) << 1;
                        xx |= stats[53] & 1;
                        PitchScene.drawPlayer(g, orx - PitchScene.spriteOffsetX + (sw / 2), ory, 131, xx, false);
                    }
                    break;
                case 1:
                    if (sf == 35) {
                        if (changed) {
                            rowStart = 10;
                        }
                    } else if (sf == 36) {
                        rowStart = 0;
                    } else if (sf == 40) {
                        Animator.drawPanel(g);
                    } else if (sf == 41) {
                        // The markers are placed from the bottom-right corner of the rectangle.
                        // Each of the ten is offset back by frameImages[i] and uses frame 2 ×
                        // frameImages[i][2], plus one when its formation slot equals the active
                        // slot.
                        g.setClip(orx, ory, sw, shh);
                        sprites[24].draw(g, orx, ory, 0, 0, 20, 0);
                        ory += shh;
                        orx += sw;
                        for (int i = 1; i < 11; i++) {
                            int cu = 0;
                            if (Helpers.activeSlot[counterTable[3]] == Helpers.formationSlots[Helpers.formationOf[counterTable[3]]][i]) {
                                cu = 1;
                            }
                            sprites[25].draw(g, orx - frameImages[i][0], ory - frameImages[i][1], (frameImages[i][2] << 1) + cu, 0, 3, 0);
                        }
                    } else if (sf == 47) {
                        // Counts calls; after animTick of them, this element and (through
                        // initialized) later stage-20 elements stop drawing until function 48 sets
                        // initialized again.
                        tickCount++;
                        initialized = true;
                        if (tickCount > animTick) {
                            initialized = false;
                            draw = false;
                        }
                    } else if (sf == 48) {
                        initialized = true;
                    } else if (sf == 44 || sf == 45) {
                        // Six-vertex chart: three angles (0, 42 and 84 in FixedMath units) are
                        // each used twice with opposite signs to give six points around the
                        // centre. of sends each point to its vertex slot, so the lines join the
                        // points in order and the sixth links back to the first.
                        int[] mp = new int[12];
                        int mx = orx + (sw >> 1) - 1;
                        int my = ory + (shh >> 1) - 1;
                        int os = 0;
                        int[] of = {3, 0, 4, 1, 5, 2};
                        int or = 42;
                        int rm = 20;
                        g.setClip(0, 0, 240, 320);
                        sprites[20].draw(g, orx, ory, 0, 0, 20, 0);
                        sprites[20].draw(g, orx, ory, frameOffset + 1, 0, 20, 0);
                        if (sf == 44) {
                            g.setColor(0xffcc33);
                            for (int i = 0; i < 3; i++) {
                                for (int j = 0; j < 2; j++) {
                                    int q = of[os];
                                    // config values are clamped to 55..100 and mapped to a radius
                                    // of 0..20; 77 gives v = 22 and r = 22 × 20 / 45 = 9.
                                    int v = FixedMath.max(FixedMath.min(config[q + 33], 100), 55) - 55;
                                    int vm = 45;
                                    int r = v * rm / vm;
                                    int mr = j == 0 ? 1 : -1;
                                    mp[(q << 1)] = mx + (mr * ((r * FixedMath.cos(or * i)) >> 16));
                                    mp[(q << 1) + 1] = my + (mr * ((r * FixedMath.sin(or * i)) >> 16));
                                    os++;
                                }
                            }
                            for (int i = 0; i < 6; i++) {
                                int mx1 = mp[i << 1];
                                int my1 = mp[(i << 1) + 1];
                                int mx2 = 0;
                                int my2 = 0;
                                if (i == 5) {
                                    mx2 = mp[0];
                                    my2 = mp[1];
                                } else {
                                    mx2 = mp[i + 1 << 1];
                                    my2 = mp[(i + 1 << 1) + 1];
                                }
                                g.drawLine(mx1, my1, mx2, my2);
                            }
                        } else {
                            int sm = 1;
                            // Stages 16 and 37 draw two overlaid polygons, from angleTable rows 0
                            // and 1.
                            if (stageId == 16 || stageId == 37) {
                                sm = 2;
                            }
                            int[] mc = angleTable[0];
                            if (stageId == 0) {
                                // On stage 0 with the cursor at or past boxHeight, the radii come
                                // from counterTable columns 33 + 11k, offset by cursorIndex − 2.
                                if (cursorIndex >= boxHeight) {
                                    sixBuffer[0] = counterTable[33 + (cursorIndex - 2)];
                                    sixBuffer[1] = counterTable[33 + 11 + (cursorIndex - 2)];
                                    sixBuffer[2] = counterTable[33 + 11 + 11 + (cursorIndex - 2)];
                                    sixBuffer[3] = counterTable[33 + 11 + 11 + 11 + (cursorIndex - 2)];
                                    sixBuffer[4] = counterTable[33 + 11 + 11 + (cursorIndex - 2)];
                                    sixBuffer[5] = counterTable[33 + 11 + 11 + (cursorIndex - 2)];
                                    mc = sixBuffer;
                                }
                            }
                            for (int x = 0; x < sm; x++) {
                                if (stageId == 0) {
                                    if (cursorIndex < boxHeight) {
                                        mc = angleTable[x];
                                    }
                                } else {
                                    mc = angleTable[x];
                                }
                                // The alternate color is used when the low byte of colorIndex[2x]
                                // exceeds that value shifted right by 16 bits and its middle byte
                                // exceeds its low byte.
                                if ((((colorIndex[x << 1] & 255) > ((colorIndex[x << 1] >> 16))) && (((colorIndex[x << 1] >> 8) & 255) > (colorIndex[x << 1] & 255)))) {
                                    g.setColor(colorIndex[(x << 1) + 1]);
                                } else {
                                    g.setColor(colorIndex[x << 1]);
                                }
                                os = 0;
                                for (int i = 0; i < 3; i++) {
                                    for (int j = 0; j < 2; j++) {
                                        int q = of[os];
                                        int v = mc[os];
                                        // Here radii scale 90 to 20 pixels, so a value of 45 gives
                                        // 10.
                                        int vm = 90;
                                        int r = v * rm / vm;
                                        int mr = j == 0 ? 1 : -1;
                                        mp[(q << 1)] = mx + (mr * ((r * FixedMath.cos(or * i)) >> 16));
                                        mp[(q << 1) + 1] = my + (mr * ((r * FixedMath.sin(or * i)) >> 16));
                                        os++;
                                    }
                                }
                                for (int i = 0; i < 6; i++) {
                                    int mx1 = mp[i << 1];
                                    int my1 = mp[(i << 1) + 1];
                                    int mx2 = 0;
                                    int my2 = 0;
                                    if (i == 5) {
                                        mx2 = mp[0];
                                        my2 = mp[1];
                                    } else {
                                        mx2 = mp[i + 1 << 1];
                                        my2 = mp[(i + 1 << 1) + 1];
                                    }
                                    // Each edge is drawn a second time, shifted by the FixedMath
                                    // cosine and sine shifted down 16 bits; this small offset
                                    // thickens the edge.
                                    int mx3 = FixedMath.cos(i * or) >> 16;
                                    int my3 = FixedMath.sin(i * or) >> 16;
                                    int mx4 = 0;
                                    int my4 = 0;
                                    if (i == 5) {
                                        mx4 = FixedMath.cos(0) >> 16;
                                        my4 = FixedMath.sin(0) >> 16;
                                    } else {
                                        mx4 = FixedMath.cos(i * or) >> 16;
                                        my4 = FixedMath.sin(i * or) >> 16;
                                    }
                                    g.drawLine(mx1, my1, mx2, my2);
                                    g.drawLine(mx1 + mx3, my1 + my3, mx2 + mx4, my2 + my4);
                                }
                            }
                        }
                    }
                    // Function 1 snaps the element to the parent's left edge and centres it
                    // vertically: parent y 100, parent height 40 and own height 10 give 100 + 20 −
                    // 5 = 115.
                    if (sf == 1) {
                        pos[0] = (short) pos[4];
                        pos[1] = (short) (pos[5] + (pos[7] / 2) - (pos[3] / 2));
                    }
                    if (sf >= 2 && sf <= 11) {
                        sf--;
                        int tp = 0;
                        int tt = 0;
                        int tx = Helpers.formationLines[counterTable[1]][0];
                        int row = 0;
                        for (int i = 0; i < tx; i++) {
                            if (sf <= Helpers.formationLines[counterTable[1]][i + 1]) {
                                tp = sf;
                                tt = Helpers.formationLines[counterTable[1]][i + 1];
                                break;
                            }
                            sf -= Helpers.formationLines[counterTable[1]][i + 1];
                            row++;
                        }
                        // The large factors keep precision through the integer divisions.
                        pos[0] = (short) (pos[4] + 32015 * (row + 1) / (tx + 1) * pos[6] / 32015);
                        pos[1] = (short) (pos[5] + tp * 24622 / (tt + 1) * pos[7] / 24622);
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0xff0000);
                        // A one-pixel red marker shows the slot, then the element is raised so it
                        // sits roughly centred on it.
                        g.drawRect(pos[0], pos[1], 1, 1);
                        pos[1] -= (pos[3] / 2) - 1;
                    }
                    // Functions 30 to 32 place the element within the parent's free space: centred
                    // a quarter of the way down, centred three quarters down, or three quarters
                    // across at mid height. Formations 3, 4 and 1 nudge these positions further.
                    if (sf == 30) {
                        pos[0] = (short) (pos[4] + (pos[6] - pos[2]) / 2);
                        pos[1] = (short) (pos[5] + (pos[7] - pos[3]) / 4);
                        if (counterTable[1] == 4) {
                            pos[1] -= (short) ((pos[7] - pos[3]) / 6);
                        }
                        if (counterTable[1] == 3) {
                            pos[1] -= (short) ((pos[7] - pos[3]) / 8);
                        }
                    } else if (sf == 31) {
                        pos[0] = (short) (pos[4] + (pos[6] - pos[2]) / 2);
                        pos[1] = (short) (pos[5] + (3 * (pos[7] - pos[3])) / 4);
                        if (counterTable[1] == 4) {
                            pos[1] += (short) ((pos[7] - pos[3]) / 4);
                        }
                        if (counterTable[1] == 3) {
                            pos[1] += (short) ((pos[7] - pos[3]) / 8);
                        }
                    } else if (sf == 32) {
                        pos[0] = (short) (pos[4] + (3 * (pos[6] - pos[2])) / 4);
                        pos[1] = (short) (pos[5] + (pos[7] - pos[3]) / 2);
                        if (counterTable[1] == 3) {
                            pos[0] -= (short) ((pos[6] - pos[2]) / 8);
                        }
                    }
                    if (counterTable[1] == 1) {
                        if (sf >= 30 && sf <= 32) {
                            pos[0] -= (short) ((pos[6] - pos[2]) / 8);
                        }
                    }
                    break;
            }
            // Slide-in: once rowStart is set, every drawn element shifts right by boxTop, which
            // grows by one per element while activeState is held at 3.
            if (rowStart > 0) {
                pos[0] += boxTop;
            }
            if (boxTop < rowStart) {
                boxTop += 1;
                activeState = 3;
            }
            if (draw) {
                // Variant 2 passes false as the second argument; every other variant passes true.
                drawElement(sp, variant == 2 ? false : true, cls[0], cls[1], cls[2], cls[3], variant & 3);
            }
        }
        // Overlay rectangles are pushed before the children run, because the children reuse
        // clipSizes. A ninth nested overlay is dropped rather than overflowing the stack.
        if (fl != 255 && phase < 8) {
            System.arraycopy(cls, 0, slotTable[phase++], 0, 4);
        } else {
            fl = 255;
        }
        // The running index is threaded through each child so that selectable items are numbered
        // consecutively.
        for (int j = 0; j < repeat; j++) {
            idx = runCommand(idx, sc, op, opy);
        }
        if (fl != 255) {
            // The matching pop draws the overlay over the children, with its height reduced by
            // bonusValue.
            int[] cn = slotTable[--phase];
            drawElement(compressedData[fl << 1] & 255 | (compressedData[(fl << 1) + 1] & 255) << 8, variant == 2 ? false : true, cn[0], cn[1], cn[2], cn[3] - bonusValue, variant & 3);
        }
        return idx;
    }

    // Copies register values to or from the config array, or loads the stored constants.
    private static void transferRegisters(boolean direction) {
        // A negative blockStart means there is no register block.
        if (blockStart >= 0) {
            int stash = hitLeft;
            hitLeft = blockStart;
            // The count byte sits nine bytes into the block. It counts bytes, and each record is
            // six bytes long: register index, flag byte and a 4-byte little-endian value. A count
            // of 18 gives three records.
            hitLeft += 9;
            int n = readUnsignedByte();
            n /= 6;
            for (int i = 0; i < n; i++) {
                int idx = readUnsignedByte();
                int b0 = readUnsignedByte();
                // Each touched register is marked in flagBytes with the low six flag bits plus bit
                // 7.
                flagBytes[idx] = (byte) (b0 & 63 | 128);
                int val = dataBlock[hitLeft] & 255 | (dataBlock[hitLeft + 1] & 255) << 8 | (dataBlock[hitLeft + 2] & 255) << 16 | (dataBlock[hitLeft + 3] & 255) << 24;
                hitLeft += 4;
                // With flag bit 6 set, the value is a config index: true stores counterTable into
                // config and false loads from it. Otherwise the value is a constant, loaded only
                // when direction is false.
                if ((b0 & 64) != 0) {
                    if (direction) {
                        config[val] = counterTable[idx];
                    } else {
                        counterTable[idx] = config[val];
                    }
                } else {
                    if (!direction) {
                        counterTable[idx] = val;
                    }
                }
            }
            // The cursor is restored so the caller's script position is unchanged.
            hitLeft = stash;
        }
    }

    /**
     * Stores a width and height pair in counters. In device mode 6 a zero dimension becomes 9, so
     * w = 0, h = 4 stores 9 and 4.
     */
    public static void setSizeOverride(int w, int h) {
        if (Config.deviceMode == 6) {
            if (w == 0) {
                w = 9;
            }
            if (h == 0) {
                h = 9;
            }
        }
        if (Config.deviceMode == 6 && Game.matchMode == 1 && (Game.menuState == 11 || Game.menuState == 1)) {
            if (w == 9 && h == 9) {
                counters[0] = counters[1] = 9;
                return;
            }
        }
        counters[0] = w;
        counters[1] = h;
    }
}
