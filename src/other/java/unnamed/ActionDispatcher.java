/*
 * Applies one event, named by a kind (1, 2 or 3) and a type, to the static state held in Game,
 * Match, Screen, Viewport and a few other classes. Each branch reads tables such as Game.settings,
 * Game.options, Game.teamInfo() and Match.words and writes its results into the shared Game.out
 * and Game.labels arrays, sometimes also moving the Viewport, opening a screen or committing.
 * Game.out works as a scratch area whose slots mean different things per branch, so a branch's
 * writes only make sense together with whatever reads them next. Some branches expect earlier ones
 * to have filled labels, since formatText and join both take Game.labels[0][0] as input.
 */
package unnamed;

/**
 * Applies the state changes for a (kind, type) event pair.
 */
public final class ActionDispatcher {

    /**
     * Returns nothing; every effect is a write to static state. The label l1 lets an inner case
     * leave both switches at once, and each plain break in an inner switch lands on the outer
     * break that follows it, which has the same result because nothing runs after the outer
     * switch.
     */
    static void dispatch(int kind, int type) {
        // Runs for every call, even for pairs with no case below or with an empty case (kind 1
        // type 12, kind 3 types -82 and -80), so those calls still refresh state.
        Game.update();

        l1 : switch (kind) {
            case 1 :
                switch (type) {
                    case 0 :// '\0'
                        // Chooses where the two values come from by mode: mode 3 uses
                        // teamInfo()[1] and [2], mode 1 uses settings[5] and [6], and any other
                        // mode uses options[202] and [203].
                        if (Game.mode == 3) {
                            Game.out[2] = Game.teamInfo()[2];
                            Game.out[1] = Game.teamInfo()[1];
                        } else if (Game.mode == 1) {
                            Game.out[2] = Game.settings[6];
                            Game.out[1] = Game.settings[5];
                        } else {
                            Game.out[2] = Game.options[203];
                            Game.out[1] = Game.options[202];
                        }
                        Game.out[0] = Game.settings[29];
                        Game.out[4] = Game.settings[29];
                        // The move always takes settings[6] and settings[5], whichever source
                        // filled out[1] and out[2] above.
                        Viewport.moveTo(Game.settings[6], Game.settings[5], Game.surface());
                        // Applies the view, turns input off and then finishes the view; type 1
                        // below runs the same steps but without finishView.
                        Game.applyView();
                        Game.setInputEnabled(false);
                        Game.finishView();
                        break l1;

                    case 9 : // '\t'
                        // Clearing the buffer first makes the result replace any earlier text, so
                        // a version of {1, 2, 3} yields the label "1.2.3".
                        Game.textBuffer.setLength(0);
                        Game.textBuffer.append((new StringBuffer()).append(Game.version()[0]).append(".").append(Game.version()[1]).append(".").append(Game
                                .version()[2]).toString());
                        Game.labels[0][0] = Game.textBuffer.text();
                        break l1;

                    case 10 : // '\n'
                        Game.out[0] = Game.statusCode();
                        Game.out[1] = Game.statusDetail();
                        Game.out[2] = 0;
                        // Sets the top bit of byte 2 together with the status flags, so flags 0x05
                        // give 0x85; out[2] is zeroed rather than copied.
                        Game.statusBytes()[2] = (byte) (0x80 | Game.statusFlags());
                        Game.out[3] = Game.statusExtra();
                        break l1;

                    case 11 : // '\013'
                        Game.out[0] = Game.statusCode();
                        Game.out[3] = Game.statusExtra();
                        // Only the code and the extra value are copied here before the status is
                        // cleared with index 0.
                        Game.clearStatus(0);
                        break l1;

                    case 12 : // '\f'
                        break l1;

                    case 1 : // '\001'
                        // A mode other than 1, 2 or 3 leaves out[1] and out[2] as they were,
                        // unless the remote override below replaces them.
                        switch (Game.mode) {
                            case 1 : // '\001'
                                Game.out[1] = Game.settings[5];
                                Game.out[2] = Game.settings[6];
                                if (!Game.remote) {
                                    // Copies settings[9] through settings[26] into rosters[0][0]
                                    // through rosters[0][17], and only when not remote.
                                    for (int i = 0; i < 18; i++) {
                                        Game.rosters[0][i] = Game.settings[i + 9];
                                    }

                                }
                                break;

                            case 2 : // '\002'
                                Game.out[1] = Game.options[202];
                                Game.out[2] = Game.options[203];
                                break;

                            case 3 : // '\003'
                                Game.out[1] = Game.teamInfo()[1];
                                Game.out[2] = Game.teamInfo()[2];
                                if (!Game.remote) {
                                    for (int j = 0; j < 18; j++) {
                                        Game.rosters[0][j] = Game.settings[j + 9];
                                    }

                                }
                                break;
                        }
                        Game.out[0] = Game.settings[29];
                        Game.out[4] = Game.settings[29];
                        // When remote, options[202] and [203] override whatever the mode branch
                        // chose, so the viewport follows the options.
                        if (Game.remote) {
                            Game.out[1] = Game.options[202];
                            Game.out[2] = Game.options[203];
                        }
                        // Unlike type 0, the move uses the values just stored in out, passing
                        // out[2] first.
                        Viewport.moveTo(Game.out[2], Game.out[1], Game.surface());
                        Game.applyView();
                        Game.setInputEnabled(false);
                        break l1;

                    case 14 : // '\016'
                        Game.out[1] = 0;
                        break l1;

                    case 17 : // '\021'
                        // Formats text 68 into labels[0][0]; out[0] becomes 1 only on confirmation
                        // and is otherwise left unchanged.
                        Game.formatText(Game.labels[0][0], 68, 0);
                        if (Game.isConfirmed()) {
                            Game.out[0] = 1;
                            break l1;
                        }
                        break;

                    case 18 : // '\022'
                        // pairs holds two indices per pair at 2n and 2n+1, so currentPair 3 reads
                        // pairs[6] and pairs[7]. nameTable is read only at every third slot.
                        // labels[0][0] gets the second index's text and labels[0][1] the first's.
                        int secondIndex = Game.pairs[(Game.currentPair << 1) + 1];
                        char chars[] = Game.nameTable[0][secondIndex * 3];
                        Game.labels[0][0] = Game.textOf(chars, 0, -1);
                        int firstIndex = Game.pairs[Game.currentPair << 1];
                        chars = Game.nameTable[0][firstIndex * 3];
                        Game.labels[0][1] = Game.textOf(chars, 0, -1);
                        break l1;

                    case 19 : // '\023'
                    case 20 : // '\024'
                        // The home side is set only in mode 1 with side 1; every other combination
                        // clears it.
                        if (Game.mode == 1 && Game.side == 1) {
                            Game.setHomeSide(true);
                        } else {
                            Game.setHomeSide(false);
                        }
                        // Advances Game.random() once and discards the value.
                        Game.random().nextInt();
                        // Each value is the low byte of MathUtil.random() modulo the column or row
                        // count: a byte of 200 with 12 columns gives 8. columns() and rows() must
                        // be nonzero or the modulo throws ArithmeticException.
                        Game.out[0] = MathUtil.abs(MathUtil.random() & 0xff) % Game.columns();
                        Game.out[1] = MathUtil.abs(MathUtil.random() & 0xff) % Game.rows();
                        Game.out[2] = MathUtil.abs(MathUtil.random() & 0xff) % Game.columns();
                        Game.out[3] = MathUtil.abs(MathUtil.random() & 0xff) % Game.rows();

                        // All 18 timers restart at 5000 before the start call.
                        for (int k = 0; k < 18; k++) {
                            Game.timers[k] = 5000;
                        }

                        try {
                            // The first flag is true only for type 20; an exception from start is
                            // swallowed, so everything set above stays in place.
                            Game.start(type == 20, false);
                        } catch (Exception ignored) {
                        }
                        break l1;

                    case 22 : // '\026'
                        // Types 22 and 24 both switch to mode 1, reset and apply; 22 also assigns
                        // timers to savedTimers between the reset and the apply.
                        Game.mode = 1;
                        Game.reset();
                        Game.savedTimers = Game.timers;
                        Game.apply();
                        break l1;

                    case 24 : // '\030'
                        Game.mode = 1;
                        Game.reset();
                        Game.apply();
                        break l1;

                    case 25 : // '\031'
                        // Restores, then records the restored timers in savedTimers.
                        Game.restore();
                        Game.savedTimers = Game.timers;
                        break l1;

                    case 23 : // '\027'
                        Game.out[5] = 0;
                        Game.out[6] = 1;
                        // Fills Game.stats for the team picked by settings[30], and then out[i]
                        // takes stats[61 + i] for i from 0 to 11. Slots 1, 3, 7 and 11 pass
                        // through adjustStat for that team, while the rest are copied raw.
                        Game.computeStats(Game.teams[Game.settings[30]]);
                        Game.out[0] = Game.stats[61];
                        Game.out[2] = Game.stats[63];
                        Game.out[4] = Game.stats[65];
                        Game.out[5] = Game.stats[66];
                        Game.out[6] = Game.stats[67];
                        Game.out[8] = Game.stats[69];
                        Game.out[9] = Game.stats[70];
                        Game.out[10] = Game.stats[71];
                        Game.out[11] = Game.adjustStat(Game.teams[Game.settings[30]], Game.stats[72]);
                        Game.out[7] = Game.adjustStat(Game.teams[Game.settings[30]], Game.stats[68]);
                        Game.out[3] = Game.adjustStat(Game.teams[Game.settings[30]], Game.stats[64]);
                        Game.out[1] = Game.adjustStat(Game.teams[Game.settings[30]], Game.stats[62]);
                        // Derives four flags: out[13] is 1 when out[2] > 0 and out[12] when out[0]
                        // > 0. out[14] and out[15] are 1 when out[4] and out[8] are at least -100,
                        // so -100 gives 1 and -101 gives 0.
                        if (Game.out[2] <= 0) {
                            Game.out[13] = 0;
                        } else {
                            Game.out[13] = 1;
                        }
                        if (Game.out[0] <= 0) {
                            Game.out[12] = 0;
                        } else {
                            Game.out[12] = 1;
                        }
                        if (!(Game.out[4] < -100)) {
                            Game.out[14] = 1;
                        } else {
                            Game.out[14] = 0;
                        }
                        if (!(Game.out[8] < -100)) {
                            Game.out[15] = 1;
                        } else {
                            Game.out[15] = 0;
                        }
                        break l1;

                    case 28 : // '\034'
                        // settings[0] is cleared and committed before the check, and out[0] is
                        // then 1 only when isFinished holds for teamInfo()[0].
                        Game.settings[0] = 0;
                        Game.commit();
                        if (Game.isFinished(Game.teamInfo()[0], 0)) {
                            Game.out[0] = 1;
                        } else {
                            Game.out[0] = 0;
                        }
                        break l1;

                    case 27 : // '\033'
                        // Builds the seed from words[0][6] in the low half and words[1][6] shifted
                        // 16 bits up; case 40 builds the same value.
                        Game.seed(Match.words[0][6] | (Match.words[1][6] << 16));
                        int cursor = 0;
                        int row = 0;
                        // Runs teamInfo()[29] >> 1 rows, so 16 gives 8 rows and 5 gives 2, with
                        // each row taking two entries.
                        for (; row < Game.teamInfo()[29] >> 1; row++) {
                            // each pair starts right after the previous pair's second entry
                            int first = Game.nextEntry(cursor);
                            int second = Game.nextEntry(first + 1);
                            cursor = second + 1;
                            Game.labels[0][row] = Game.entries()[first].getName();
                            Game.labels[1][row] = Game.entries()[second].getName();
                            // Uses four out slots per row, so row 0 writes out[12] and out[13] and
                            // row 1 writes out[16] and out[17], each from column 3 +
                            // teamInfo()[25] of the entry data.
                            Game.out[(row << 2) + 12] = Game.entryData()[first][3 + Game.teamInfo()[25]];
                            Game.out[(row << 2) + 13] = Game.entryData()[second][3 + Game.teamInfo()[25]];
                            // out[65 + row] marks the row as filled. If the first entry's column 1
                            // equals teamInfo()[0], out[223 + row] becomes 2 and continue skips
                            // the second check, so at most one of out[223 + row] and out[238 +
                            // row] is set per row.
                            Game.out[row + 65] = 1;
                            if (Game.entryData()[first][1] == Game.teamInfo()[0]) {
                                Game.out[row + 223] = 2;
                                continue;
                            }
                            if (Game.entryData()[second][1] == Game.teamInfo()[0]) {
                                Game.out[row + 238] = 2;
                            }
                        }

                        // Clears the flags of the remaining rows up to 8; if 8 or more rows were
                        // filled, this loop does nothing.
                        for (; row < 8; row++) {
                            Game.out[row + 65] = 0;
                        }

                        // Integer division rounds down: a count of 8 subtracts 4, and a count of 5
                        // subtracts 5 (11 / 2).
                        Game.counters()[7] -= (16 - Game.teamInfo()[29]) / 2;
                        Game.update();
                        Game.rebuild();
                        // Finishes (out[0] = 1, settings[0] cleared, commit) when the team is
                        // finished or teamInfo()[29] is 1; otherwise it leaves with out[0]
                        // unchanged.
                        if (!Game.isFinished(Game.teamInfo()[0], 0) && Game.teamInfo()[29] != 1) {
                            break;
                        }
                        Game.out[0] = 1;
                        Game.settings[0] = 0;
                        Game.commit();
                        break l1;

                    case 29 : // '\035'
                        // Appends the number text of settings[29] to the existing labels[0][0].
                        Game.labels[0][0] = Game.join(Game.labels[0][0], Game.numberText(Game.settings[29]));
                        Game.out[0] = Game.settings[29];
                        // Same sources as type 0 but stored the other way round: out[1] gets
                        // teamInfo()[2], settings[6] or options[203]. When remote, the options are
                        // always used.
                        if (!Game.remote) {
                            if (Game.mode == 3) {
                                Game.out[1] = Game.teamInfo()[2];
                                Game.out[2] = Game.teamInfo()[1];
                            } else if (Game.mode == 1) {
                                Game.out[1] = Game.settings[6];
                                Game.out[2] = Game.settings[5];
                            } else {
                                Game.out[1] = Game.options[203];
                                Game.out[2] = Game.options[202];
                            }
                        } else {
                            Game.out[1] = Game.options[203];
                            Game.out[2] = Game.options[202];
                        }
                        // Passes out[1] first, so in local mode 1 the viewport gets settings[6]
                        // first, as in types 0 and 1; confirm follows instead of applyView.
                        Viewport.moveTo(Game.out[1], Game.out[2], Game.surface());
                        Game.confirm();
                        break l1;

                    case 30 : // '\036'
                        // Copies settings[2] through settings[4] into out[0] through out[2] and
                        // turns input back on, where types 0 and 1 turn it off.
                        Game.out[0] = Game.settings[2];
                        Game.out[1] = Game.settings[3];
                        Game.out[2] = Game.settings[4];
                        Game.setInputEnabled(true);
                        break l1;

                    case 32 : // ' '
                        // The team is loaded and prepared before selectedTeam is set, and the team
                        // size and configure call then read the newly selected team.
                        Game.beginRound(0);
                        Game.loadTeam(Game.teams[Game.settings[30]]);
                        Game.prepareTeam(Game.teams[Game.settings[30]]);
                        Game.selectedTeam = Game.settings[30];
                        Game.setTeamSize(Game.teams[Game.selectedTeam][10]);
                        Game.setCount(Game.count());
                        Game.configure(Game.settings[7], Game.selectedTeam, Game.settings[31], 10);
                        // Both outcomes of this check leave the switch with no further effect.
                        if (Game.count() < 6) {
                            break l1;
                        }
                        break;

                    case 34 : // '"'
                        // Each selection is stored one lower, so a selection of 1 becomes 0 in
                        // options[5] to [7].
                        Game.options[5] = Match.selection[0] - 1;
                        Game.options[6] = Match.selection[1] - 1;
                        Game.options[7] = Match.selection[2] - 1;
                        break l1;

                    case 37 : // '%'
                        // out[0] is 1 only when settings[7] is 2; settings[0] is cleared and
                        // committed either way.
                        if (Game.settings[7] == 2) {
                            Game.out[0] = 1;
                        } else {
                            Game.out[0] = 0;
                        }
                        Game.settings[0] = 0;
                        Game.commit();
                        break l1;

                    case 38 : // '&'
                        // When settings[7] is 1, out[0] becomes 1 and the text id depends on
                        // settings[31]: 1 gives 191 if settings[8] is 1 and 193 otherwise, 2 gives
                        // 190, 3 and 4 give 192, 5 gives 193, and any other value leaves the label
                        // alone.
                        if (Game.settings[7] == 1) {
                            Game.out[0] = 1;
                            switch (Game.settings[31]) {
                                case 1 :
                                    if (Game.settings[8] == 1) {
                                        Game.formatText(Game.labels[0][0], 191, 0);
                                        break l1;
                                    }
                                    Game.formatText(Game.labels[0][0], 193, 0);
                                    break l1;

                                case 2 :
                                    Game.formatText(Game.labels[0][0], 190, 0);
                                    break l1;

                                case 3 :
                                case 4 :
                                    Game.formatText(Game.labels[0][0], 192, 0);
                                    break l1;

                                case 5 :
                                    Game.formatText(Game.labels[0][0], 193, 0);
                                    break;
                            }
                            break l1;
                        }
                        Game.out[0] = 0;
                        break l1;

                    case 40 : // '('
                        Game.out[5] = 0;
                        Game.out[6] = 1;
                        // With settings[7] equal to 1, players, teams and scores are reset and
                        // reseeded, and counters()[7] drops by 5 - bonus, so a bonus of 2
                        // subtracts 3. Only the other branch commits.
                        if (Game.settings[7] == 1) {
                            Game.resetPlayers();
                            Game.resetTeams();
                            Game.resetScores();
                            Game.seedPlayers(Match.words[0][6] | (Match.words[1][6] << 16));
                            Game.counters()[7] -= 5 - Game.bonus;
                            break l1;
                        } else {
                            Game.setupTeam(Game.teams[Game.settings[30]], Game.settings[1], Game.teams[Game.settings[30]][10]);
                            // The drop is (10 - team size) / 2 rounded down, so a size of 6
                            // subtracts 2 and a size of 7 subtracts 1.
                            Game.counters()[7] -= (10 - Game.teams[Game.settings[30]][10]) / 2;
                            Game.finishTeam(Game.teams[Game.settings[30]]);
                            Game.seedTeam(Match.words[0][6] | (Match.words[1][6] << 16));
                            Game.commit();
                            break l1;
                        }

                    case 42 : // '*'
                    case 43 : // '+'
                    case 44 : // ','
                    case 45 : // '-'
                        // Skips negative queue entries; when the position reaches 3 it wraps to 0
                        // and the search stops, so the entry at position 0 is then used whatever
                        // its value.
                        for (; Game.queue[Game.queuePosition()] < 0; ) {
                            Game.advanceQueue();
                            if (Game.queuePosition() >= 3) {
                                Game.setQueuePosition(0);
                                break;
                            }
                        }

                        Game.out[11] = Game.queue[Game.queuePosition()];
                        boolean firstMissing = false;
                        boolean secondMissing = false;
                        // The second slot counts as missing only when teamMode is 1; the first
                        // slot is always checked.
                        if (Game.teamMode == 1 && Game.slots[Game.out[11]][1] == null) {
                            secondMissing = true;
                        }
                        if (Game.slots[Game.out[11]][0] == null) {
                            firstMissing = true;
                        }
                        // Both present gives 42, only the second missing gives 44, both missing
                        // gives 45, and only the first missing gives 43.
                        byte wanted = 0;
                        if (!firstMissing && !secondMissing) {
                            wanted = 42;
                        } else if (!firstMissing) {
                            wanted = 44;
                        } else if (secondMissing) {
                            wanted = 45;
                        } else {
                            wanted = 43;
                        }
                        // The screen and page change only when the computed type differs from the
                        // one dispatched, so a matching type leaves the screen as it is.
                        if (wanted != type) {
                            Game.changeScreen(wanted);
                            Game.setPage(0);
                        }
                        break;

                    case 36 : // '$'
                    case 41 : // ')'
                        // After prepareComparison, the two labels get options[200] and
                        // options[201] appended, and lookups for both are shown at 20 and 30.
                        Game.prepareComparison();
                        Game.labels[1][0] = Game.join(Game.labels[1][0], Game.numberText(Game.options[200]));
                        Game.labels[1][1] = Game.join(Game.labels[1][1], Game.numberText(Game.options[201]));
                        Game.showAt(Game.lookup(0, Game.options[200]), 20);
                        Game.showAt(Game.lookup(0, Game.options[201]), 30);
                        break l1;
                }
                break;

            case 3 : // '\003'
                switch (type) {
                    case -82 : // '\uFFAE'
                        break l1;

                    case -81 : // '\uFFAF'
                        // Only -81 writes anything, clearing out[0]; -82 and -80 end after the
                        // update.
                        Game.out[0] = 0;
                        break l1;

                    case -80 : // '\uFFB0'
                        break l1;

                    case 2 : // '\002'
                        Game.stop();
                        // Stops first, then opens screen 14 with 588 when Player.status is 128, or
                        // with 8 otherwise.
                        if (Player.status == 128) {
                            Game.openScreen(14, 588);
                            break;
                        }
                        Game.openScreen(14, 8);
                        break;

                    case 3 : // '\003'
                    case 0 : // '\0'
                        Game.openScreen(6, 8);
                        // Screen.state 5 set here is what type 5 below checks before it shows.
                        Screen.state = 5;
                        Game.out[0] = Game.level;
                        Game.out[2] = Game.subLevel;
                        break l1;

                    case 1 : // '\001'
                        Game.openScreen(16, 17);
                        break l1;

                    case 4 : // '\004'
                        Game.out[0] = 502;
                        // Keeps the low 16 bits and takes them modulo 7, giving 0 to 6; 0x1234
                        // (4660) gives 5.
                        Game.out[1] = (Game.random().nextInt() & 0xffff) % 7;
                        Game.openScreen(8, 8);
                        break l1;

                    case 5 : // '\005'
                        if (Screen.state == 5) {
                            Screen.show(0, 42);
                            break l1;
                        }
                        break;

                    case 6 : // '\006'
                        Game.out[0] = 498;
                        // Fills five labels: the player name, then the first value with the name
                        // of the first index of lastPair, then the second value with the name of
                        // the second index, using the same two-per-pair layout as currentPair.
                        int playerIndex = Player.index();
                        Game.labels[0][0] = Game.playerNames[playerIndex];
                        int secondValue = Match.secondValue;
                        int firstValue = Match.firstValue;
                        int firstPair = Game.pairs[Game.lastPair << 1];
                        Game.setLabel(0, 1, Game.numberLabel(firstValue, true));
                        char chars[] = Game.nameTable[0][firstPair * 3];
                        Game.labels[0][2] = Game.textOf(chars, 0, -1);
                        int secondPair = Game.pairs[(Game.lastPair << 1) + 1];
                        Game.setLabel(0, 3, Game.numberLabel(secondValue, true));
                        chars = Game.nameTable[0][secondPair * 3];
                        Game.labels[0][4] = Game.textOf(chars, 0, -1);
                        Screen.show(0, 42);
                        break l1;

                    case 9 : // '\t'
                        int found = -1;
                        // Linear search of rosters[0] for Match.selectedId, where the first match
                        // wins and found stays -1 when none matches.
                        for (int slot = 0; slot < 18; slot++) {
                            if (Game.rosters[0][slot] != Match.selectedId) {
                                continue;
                            }
                            found = slot;
                            break;
                        }

                        Game.textBuffer.setLength(0);
                        // The label reads as the number text of the slot, then ". ", then the name
                        // stored at that slot's nameTable entry; the selection is then cleared and
                        // screen 14 opens with 589.
                        Game.textBuffer.append((new StringBuffer()).append(Game.numberLabel(found, true)).append(". ").toString());
                        char slotChars[] = Game.nameTable[0][found * 3];
                        Game.textBuffer.append(Game.textOf(slotChars, 0, -1));
                        Game.labels[0][0] = Game.textBuffer.text();
                        Match.clearSelection();
                        Game.openScreen(14, 589);
                        break l1;

                    case 10 : // '\n'
                        Game.openScreen(16, 17);
                        // The screen opens first; only Menu.selection 6 or 7 then fills out, where
                        // 7 also prepares the result and formats text 49 with its value.
                        if (Menu.selection == 6) {
                            Game.out[0] = 538;
                            Game.out[1] = 0;
                            break l1;
                        }
                        if (Menu.selection == 7) {
                            Game.prepareResult();
                            Game.formatText(Game.labels[0][0], 49, Game.resultValue());
                            Game.out[0] = 549;
                            Game.out[1] = 0;
                            break l1;
                        }
                        break;
                }
                break;

            case 2 : // '\002'
                switch (type) {
                    case 1 : // '\001'
                        // Kind 2 acts only on type 1, copying lastChoice into options[2]; any
                        // other type ends after the update.
                        Game.options[2] = Game.lastChoice;
                        break l1;
                }
                break;
        }
    }

}
