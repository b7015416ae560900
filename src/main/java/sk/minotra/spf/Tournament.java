/*
 * Simulates a sixteen-team cup: three rounds inside four groups of four, then knockout cuts to
 * eight, four and two rows. standings holds one row per slot. At each cut advanceRound ranks the
 * rows, copies the qualifiers into sortedStandings as a scratch buffer, zeroes the table and
 * copies them back into the leading slots. playRound plays each round's pairings with random
 * results but skips any match involving the flagged user row, and pairIndex finds that row's
 * partner under the same pairings. drawTable renders the visible rows with wins, losses, draws,
 * goals and points.
 */
package sk.minotra.spf;

import platform.graphics.Graphics;

public final class Tournament {
	private int selectedTeam = -999;

	private String[] groupNames = {
		"A", "B", "C", "D"
	};
	private String[] teamCodes = {
		"IND", "ESP", "GER", "FRA", "ITA", "ALG", "USA", "ENG",
		"POR", "BRA", "ARG", "CHI", "MEX", "COL", "TUR", "RSA"
	};
	int round = 0;
	private int selectedGroup = 0;
	/**
	 * One line of four positions per group round; entries 0-1 and 2-3 of each line form that
	 * round's two matches, the same pairs playRound uses.
	 */
	private static int[] groupPairOrder = {
		0, 1, 2, 3,
		0, 2, 3, 1,
		0, 3, 1, 2
	};
	/**
	 * Offsets into the sixteen rows after each group is sorted: 0,5 pairs group A's winner with
	 * B's runner-up, 4,1 pairs B's winner with A's runner-up, and 8,13 and 12,9 do the same for C
	 * and D.
	 */
	private static int[] bracketPairOrder = {0, 5, 4, 1, 8, 13, 12, 9};
	/**
	 * Picks the first row of each sorted pair, i.e. the pair's winner, out of eight rows;
	 * finalPairOrder does the same out of four.
	 */
	private static int[] knockoutPairOrder = {0, 2, 4, 6};
	private static int[] finalPairOrder = {0, 2};
	// Row columns: 0 team, 1 wins, 2 losses, 3 draws, 4 points, 5 goals, 6 user's team flag.
	int[][] standings;
	/**
	 * Scratch table that holds the qualifiers while standings is wiped; only columns 0 and 6 are
	 * written to it.
	 */
	private int[][] sortedStandings;
	private int columnWidth = 0;
	private int nameColumnX = 0;
	private int zeroWidth;
	private int currentRow;
	/**
	 * Rows drawTable shows: 4 in the group stage, then 8, 4 and 2 as the field shrinks.
	 */
	int visibleRows = 4;
	private String title;
	private String[] resultLabels = {"W", "L", "D", "G", "P"};
	private String[] resultLabelsAlt = {"V", "S", "P", "G", "P"};

	/**
	 * Four rows per group, so index 9 gives groupNames[2].
	 */
	final String groupName(int index) {
		return this.groupNames[index >> 2];
	}

	/**
	 * reset runs first, so every earlier score and flag is gone before row group, which reset has
	 * given team index group, is flagged as the user's.
	 */
	final void selectGroup(int group) {
		this.selectedGroup = group;
		this.reset();
		this.standings[this.selectedGroup][6] = 1;
	}

	final int getRound() {
		return this.round;
	}

	final void reset() {
		this.round = 0;
		this.visibleRows = 4;
		// Fresh arrays sized to the sixteen team codes; row i starts as team i with zero stats.
		this.standings = new int[this.teamCodes.length][7];
		this.sortedStandings = new int[this.teamCodes.length][7];

		for (int i = 0; i < this.teamCodes.length; i++) {
			this.standings[i][0] = i;
			this.standings[i][1] = 0;
			this.standings[i][2] = 0;
			this.standings[i][3] = 0;
			this.standings[i][4] = 0;
			this.standings[i][5] = 0;
			this.standings[i][6] = 0;
		}

	}

	/**
	 * Same zeroing as reset, but it keeps the arrays and the round; it clears the user flag too,
	 * so the flag survives a cut only through copyRow.
	 */
	private void resetStandings() {
		for (int i = 0; i < this.teamCodes.length; i++) {
			this.standings[i][0] = i;
			this.standings[i][1] = 0;
			this.standings[i][2] = 0;
			this.standings[i][3] = 0;
			this.standings[i][4] = 0;
			this.standings[i][5] = 0;
			this.standings[i][6] = 0;
		}
	}

	/**
	 * Swaps all seven column values; the row arrays themselves stay where they are.
	 */
	private static void swapRows(int first, int second, int[][] rows) {
		int[] temp = new int[7];
		temp[0] = rows[first][0];
		temp[1] = rows[first][1];
		temp[2] = rows[first][2];
		temp[3] = rows[first][3];
		temp[4] = rows[first][4];
		temp[5] = rows[first][5];
		temp[6] = rows[first][6];
		rows[first][0] = rows[second][0];
		rows[first][1] = rows[second][1];
		rows[first][2] = rows[second][2];
		rows[first][3] = rows[second][3];
		rows[first][4] = rows[second][4];
		rows[first][5] = rows[second][5];
		rows[first][6] = rows[second][6];
		rows[second][0] = temp[0];
		rows[second][1] = temp[1];
		rows[second][2] = temp[2];
		rows[second][3] = temp[3];
		rows[second][4] = temp[4];
		rows[second][5] = temp[5];
		rows[second][6] = temp[6];
	}

	/**
	 * Group play ends after three rounds, so round 3 ranks each group of four by points and keeps
	 * the top two per group as the eight knockout teams, placed in the order given by
	 * bracketPairOrder.
	 */
	final void advanceRound() {
		// Cuts happen when the incremented round reaches 3, 5 or 6; the other rounds only move the
		// counter.
		++this.round;
		if (this.round == 3) {
			// Points in column 4 are derived from wins and draws right before the sort that reads
			// them.
			this.updateScores(16);
			this.sortStandings(this.standings, 4, 4);

			for (int i = 0; i < bracketPairOrder.length; i++) {
				copyRow(this.standings, this.sortedStandings, bracketPairOrder[i], i);
			}

			// The order matters: qualifiers are copied out, the table is zeroed, and they come
			// back into rows 0..7 with empty stats, while rows 8..15 revert to teams 8..15 and are
			// no longer shown.
			this.resetStandings();

			for (int i = 0; i < bracketPairOrder.length; i++) {
				copyRow(this.sortedStandings, this.standings, i, i);
			}

			this.visibleRows = 8;
		}

		// playRound pairs the same eight rows in rounds 3 and 4, so each pair is ranked over both
		// matches and its winner advances.
		if (this.round == 5) {
			this.updateScores(8);
			this.sortStandings(this.standings, 4, 2);

			for (int i = 0; i < knockoutPairOrder.length; i++) {
				copyRow(this.standings, this.sortedStandings, knockoutPairOrder[i], i);
			}

			this.resetStandings();

			for (int i = 0; i < knockoutPairOrder.length; i++) {
				copyRow(this.sortedStandings, this.standings, i, i);
			}

			this.visibleRows = 4;
		}

		// Final cut: the winners of the two remaining pairs become rows 0 and 1.
		if (this.round == 6) {
			this.updateScores(4);
			this.sortStandings(this.standings, 2, 2);

			for (int i = 0; i < finalPairOrder.length; i++) {
				copyRow(this.standings, this.sortedStandings, finalPairOrder[i], i);
			}

			this.resetStandings();

			for (int i = 0; i < finalPairOrder.length; i++) {
				copyRow(this.sortedStandings, this.standings, i, i);
			}

			this.visibleRows = 2;
		}

	}

	/**
	 * Round 0 pairs positions (0,1) and (2,3), round 1 (0,2) and (1,3), round 2 (0,3) and (1,2) in
	 * every group, so each team meets each other team once. Rounds 3 and 4 pair rows (0,1) through
	 * (6,7) with no draws, and round 5 pairs rows 0-3.
	 */
	final void playRound() {
		int i;
		if (this.round == 0) {
			for (i = 0; i < 16; i += 4) {
				this.playMatch(i, i + 1, true);
				this.playMatch(i + 2, i + 3, true);
			}

			this.visibleRows = 4;
		} else if (this.round == 1) {
			for (i = 0; i < 16; i += 4) {
				this.playMatch(i, i + 2, true);
				this.playMatch(i + 1, i + 3, true);
			}

			this.visibleRows = 4;
		} else if (this.round == 2) {
			for (i = 0; i < 16; i += 4) {
				this.playMatch(i, i + 3, true);
				this.playMatch(i + 1, i + 2, true);
			}

			this.visibleRows = 4;
		} else if (this.round == 3) {
			for (i = 0; i < 8; i += 2) {
				this.playMatch(i, i + 1, false);
			}

			this.visibleRows = 8;
		} else if (this.round == 4) {
			for (i = 0; i < 8; i += 2) {
				this.playMatch(i, i + 1, false);
			}

			this.visibleRows = 8;
		} else if (this.round == 5) {
			for (i = 0; i < 4; i += 2) {
				this.playMatch(i, i + 1, false);
			}

			// Only rows 0 and 1 are scored and ranked right away; the second pair waits for the
			// cut in advanceRound.
			this.updateScores(2);
			this.sortStandings(this.standings, 1, 2);
		}

	}

	/**
	 * A match with a flagged row is not simulated, so that row's results change only through
	 * addScore. Result 0 is a home win, 1 an away win and 2 a draw (nextInt(3) is asked only when
	 * draws are allowed). A winner is credited at least 1 goal, while a draw gives both sides the
	 * same count, possibly zero.
	 */
	private void playMatch(int home, int away, boolean allowDraw) {
		if (this.standings[home][6] == 0 && this.standings[away][6] == 0) {
			int result = MathUtil.nextInt(allowDraw ? 3 : 2);
			int goals = MathUtil.nextInt(5);
			if (result == 0) {
				this.standings[home][1] += 1;
				this.standings[away][2] += 1;
				this.standings[home][5] += goals == 0 ? 1 : goals;
			} else if (result == 1) {
				this.standings[home][2] += 1;
				this.standings[away][1] += 1;
				this.standings[away][5] += goals == 0 ? 1 : goals;
			} else if (result == 2) {
				this.standings[home][3] += 1;
				this.standings[away][3] += 1;
				this.standings[home][5] += goals;
				this.standings[away][5] += goals;
			}

		}
	}

	/**
	 * Bubble sort run separately on each block of perGroup rows, repeating passes until one makes
	 * no swap. Rows go by points descending, ties by wins, then goals; strict comparisons keep
	 * fully tied rows in their earlier order. Example: two rows on 4 points and 1 win each, with 3
	 * and 5 goals, end with the 5-goal row first.
	 */
	private void sortStandings(int[][] rows, int groups, int perGroup) {
		for (int group = 0; group < groups; ++group) {
			int swapped = 1;
			int start;
			int end = (start = group * perGroup) + perGroup - 1;

			while (swapped != 0) {
				swapped = 0;

				for (int j = start; j < end; ++j) {
					if (rows[j][4] < rows[j + 1][4]) {
						swapRows(j, j + 1, rows);
						swapped = 1;
					} else if (rows[j][4] == rows[j + 1][4]) {
						if (rows[j][1] < rows[j + 1][1]) {
							swapRows(j, j + 1, rows);
							swapped = 1;
						} else if (rows[j][1] == rows[j + 1][1] && rows[j][5] < rows[j + 1][5]) {
							swapRows(j, j + 1, rows);
							swapped = 1;
						}
					}
				}
			}
		}

	}

	/**
	 * Copies only the team index and user flag; the target row's stats stay as they were, which is
	 * why advanceRound zeroes the table before copying back.
	 */
	private static void copyRow(int[][] from, int[][] to, int fromRow, int toRow) {
		to[toRow][0] = from[fromRow][0];
		to[toRow][6] = from[fromRow][6];
	}

	/**
	 * Points are 3 per win plus 1 per draw for the first count rows, so 2 wins and 1 draw give 7;
	 * losses add nothing.
	 */
	final void updateScores(int count) {
		for (int i = 0; i < count; ++i) {
			if (this.standings[i][0] != this.selectedTeam) {
				int[] row = this.standings[i];
				int points = this.standings[i][1] * 3;
				int losses = this.standings[i][2];
				row[4] = points + 0 + this.standings[i][3];
			}
		}

	}

	final void updateTitle() {
		// Rounds 0-3 title the user's group, found from the flagged row; later rounds use the
		// WIN1, WIN2 and WIN3 texts.
		if (this.round < 4) {
			this.title = MyApplication.strings.getText("GROUP") + " " + this.groupNames[this.findUserRow() >> 2];
		}

		if (this.round == 4) {
			this.title = MyApplication.strings.getText("WIN1");
		}

		if (this.round == 5) {
			this.title = MyApplication.strings.getText("WIN2");
		}

		if (this.round >= 6) {
			this.title = MyApplication.strings.getText("WIN3");
		}

		TextRenderer.stringWidth(this.title);
	}

	final String getTitle() {
		return this.title;
	}

	final void drawTable(Graphics g, int x, int y, boolean highlight) {
		// The name column is as wide as the first code plus a space, and the screen less 40 pixels
		// of margin is split into five columns; each value starts 20 pixels in, less one digit
		// width. With screen 240 and a 40-pixel name column, columnWidth is (240 - 40 - 40) / 5 =
		// 32.
		this.nameColumnX = TextRenderer.stringWidth(this.teamCodes[0] + " ");
		this.zeroWidth = TextRenderer.stringWidth("0");
		this.columnWidth = (GameAssets.screenWidth - 40 - TextRenderer.stringWidth(this.teamCodes[0] + " ")) / 5;

		for (int col = 0; col < 5; ++col) {
			// The alternate label set is used when Settings.language is 5.
			TextRenderer.drawString(g, this.nameColumnX + this.columnWidth * (col + 1) + 20 - this.zeroWidth, y, Settings.language == 5 ? this.resultLabelsAlt[col] : this.resultLabels[col]);
		}

		int rowY = y + TextRenderer.lineHeight();
		g.setColor(0);

		for (int visibleRow = 0; visibleRow < this.visibleRows; ++visibleRow) {
			if (this.round < 3) {
				// Group rounds show the user's group: the flagged row rounded down to a multiple
				// of four, so row 6 shows rows 4..7. Later rounds show the leading rows.
				this.currentRow = (this.findUserRow() >> 2 << 2) + visibleRow;
			} else {
				this.currentRow = visibleRow;
			}

			TextRenderer.drawString(g, 20, rowY, this.teamCodes[this.standings[this.currentRow][0]]);
			// Values follow the label order W, L, D, G, P, so column 5 (goals) is drawn before
			// column 4 (points).
			TextRenderer.drawString(g, this.nameColumnX + this.columnWidth + 20 - this.zeroWidth, rowY, String.valueOf(this.standings[this.currentRow][1]));
			TextRenderer.drawString(g, this.nameColumnX + (this.columnWidth << 1) + 20 - this.zeroWidth, rowY, String.valueOf(this.standings[this.currentRow][2]));
			TextRenderer.drawString(g, this.nameColumnX + this.columnWidth * 3 + 20 - this.zeroWidth, rowY, String.valueOf(this.standings[this.currentRow][3]));
			TextRenderer.drawString(g, this.nameColumnX + (this.columnWidth << 2) + 20 - this.zeroWidth, rowY, String.valueOf(this.standings[this.currentRow][5]));
			TextRenderer.drawString(g, this.nameColumnX + this.columnWidth * 5 + 20 - this.zeroWidth, rowY, String.valueOf(this.standings[this.currentRow][4]));
			if (highlight) {
				// Up to two markers: one on the flagged row and one on its paired opponent from
				// findUserSlot, reduced modulo 4 when four rows are shown.
				if (this.standings[this.currentRow][6] != 0) {
					drawMarker(this.nameColumnX, rowY, g);
				}

				if (this.visibleRows == 4) {
					if (visibleRow == this.findUserSlot() % 4) {
						drawMarker(this.nameColumnX, rowY, g);
					}
				} else if (visibleRow == this.findUserSlot()) {
					drawMarker(this.nameColumnX, rowY, g);
				}
			}

			rowY += TextRenderer.lineHeight();
		}

	}

	final int getTableHeight() {
		// One header line plus one line per visible row.
		return (this.visibleRows + 1) * TextRenderer.lineHeight();
	}

	private static void drawMarker(int x, int y, Graphics g) {
		GameAssets.markerImage.draw(g, x, y + GameAssets.markerOffsetY);
	}

	/**
	 * When no row is flagged this returns 0, the same as a flag on row 0; hasUserTeam tells the
	 * two cases apart.
	 */
	final int findUserRow() {
		for (int i = 0; i < 16; ++i) {
			if (this.standings[i][6] != 0) {
				return i;
			}
		}

		return 0;
	}

	final int findUserSlot() {
		return pairIndex(this.round, this.findUserRow());
	}

	/**
	 * Returns the team index of the row paired with the flagged row in the current round, not that
	 * of the flagged row itself.
	 */
	final int getUserTeam() {
		return this.standings[pairIndex(this.round, this.findUserRow())][0];
	}

	/**
	 * Group stages find the row's position among that stage's four groupPairOrder entries; an even
	 * entry pairs with the next, an odd one with the previous. Example: in stage 1, row 6 is group
	 * 1, position 2, found at entry 5 (odd), so the partner is groupPairOrder[4] = 0, i.e. row 4.
	 * Later stages pair each even row with the one after it.
	 */
	private static int pairIndex(int stage, int index) {
		if (stage < 3) {
			int group = index / 4;
			int position = index % 4;
			int match = 0;

			for (int k = 0; k < 4; ++k) {
				if (position == groupPairOrder[(stage << 2) + k]) {
					match = (stage << 2) + k;
				}
			}

			if (match % 2 == 0) {
				return (group << 2) + groupPairOrder[match + 1];
			} else {
				return (group << 2) + groupPairOrder[match - 1];
			}
		} else {
			if (index % 2 == 0) {
				return index + 1;
			} else {
				return index - 1;
			}
		}
	}

	final boolean hasUserTeam() {
		for (int i = 0; i < 16; ++i) {
			if (this.standings[i][6] != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * No bounds or column checks. Other than the resets, this is the only way here to record
	 * results for the flagged row, whose matches playMatch skips.
	 */
	final void addScore(int row, int column, int value) {
		this.standings[row][column] += value;
	}
}
