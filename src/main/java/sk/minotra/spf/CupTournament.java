/*
 * Runs a simulated 32-team cup: three group rounds among eight groups of four, then knockout
 * stages that halve the field, all kept in one standings table whose row order carries the
 * bracket. selectTeam resets the table and flags the player's row. playRound fills in random
 * results for the current round, skipping any match of the flagged row, and advanceRound then
 * scores, ranks and compacts the survivors into the top rows. buildBanner and drawTable render the
 * current view, and the mirrorSlot helpers find the flagged row's opponent from the round's
 * pairing.
 */
package sk.minotra.spf;

import engine.graphics.DrawContext;
import sk.minotra.game.GameScreen;

public final class CupTournament {
	/**
	 * Team value that computePoints treats as an empty row and leaves unscored.
	 */
	private int noTeam = -999;
	private String[] groupNames = {
		"A",
		"B",
		"C",
		"D",
		"E",
		"F",
		"G",
		"H"
	};
	/**
	 * Indexed by the team number in standings column 0; each run of four consecutive codes forms a
	 * group.
	 */
	private String[] teamCodes = {
		"BRA",
		"CRO",
		"MEX",
		"CMR",
		"ESP",
		"NED",
		"CHI",
		"AUS",
		"COL",
		"GRE",
		"CIV",
		"JPN",
		"URU",
		"CRC",
		"ENG",
		"ITA",
		"SUI",
		"ECU",
		"FRA",
		"HON",
		"ARG",
		"BIH",
		"IRN",
		"NIG",
		"GER",
		"POR",
		"GHA",
		"USA",
		"BEL",
		"ALG",
		"RUS",
		"KOR"
	};
	/**
	 * Stage counter: 0 to 2 are group rounds, 3 and 4 use 16 knockout rows, 5 uses 8, 6 uses 4 and
	 * 7 leaves 2. Only advanceRound and reset change it.
	 */
	int round = 0;
	private int selectedTeam = 0;
	private int blinkIndex = 0;
	/**
	 * Group pairings, four entries per group round, read as two pairs of positions: round 0 plays
	 * 0-1 and 2-3, round 1 plays 0-2 and 3-1, round 2 plays 0-3 and 1-2, the same pairs playRound
	 * uses.
	 */
	private static int[] slotOrder = {
		0,
		1,
		2,
		3,
		0,
		2,
		3,
		1,
		0,
		3,
		1,
		2
	};
	/**
	 * Source rows for the 16 knockout rows, read in pairs after the group sort, where row 4g holds
	 * group g's winner and 4g+1 its runner-up. The first pair (0, 5) puts group A's winner against
	 * group B's runner-up in rows 0 and 1.
	 */
	private static int[] round16Pairs = {
		0,
		5,
		8,
		13,
		4,
		1,
		12,
		9,
		16,
		21,
		24,
		29,
		20,
		17,
		28,
		25
	};
	/**
	 * After each knockout pair is sorted its winner is on the even row, so these pick rows 0, 2, 4
	 * and so on as the survivors.
	 */
	private static int[] round8Pairs = {
		0,
		2,
		4,
		6,
		8,
		10,
		12,
		14
	};
	private static int[] round4Pairs = {
		0,
		2,
		4,
		6
	};
	private static int[] round2Pairs = {
		0,
		2
	};
	// Row columns: 0 team, 1 wins, 2 losses, 3 draws, 4 points, 5 goals, 6 player's team flag
	int[][] standings;
	/**
	 * Scratch table for reordering; copyRow writes only its team and flag columns.
	 */
	private int[][] nextStandings;
	private int columnWidth = 0;
	private int teamNameWidth = 0;
	private int digitWidth;
	private int row;
	/**
	 * Number of rows drawTable lists; it also decides how drawTable matches the opponent marker.
	 */
	int teamsShown = 4;
	private String banner;
	private int bannerX;
	private int tableTop = 0;

	/**
	 * Groups are runs of four, so team 13 gives 13 >> 2 = 3, the fourth name.
	 */
	final String groupLetter( int teamIndex ) {
		return this.groupNames[ teamIndex >> 2 ];
	}

	/**
	 * Right after reset row i holds team i, so flagging row teamIndex marks that team; playMatch,
	 * findFirstSelected and the markers all look for this flag.
	 */
	final void selectTeam( int teamIndex ) {
		this.selectedTeam = teamIndex;
		System.out.println( "vytvarame cup noo teda to hej : " + this.selectedTeam );
		this.reset();
		this.standings[ this.selectedTeam ][ 6 ] = 1;
	}

	final int getRound() {
		return this.round;
	}

	/**
	 * Allocates fresh tables sized by the team list and sets each row to its own team with zero
	 * stats and no flag, dropping any earlier selection.
	 */
	final void reset() {
		this.round = 0;
		this.teamsShown = 4;
		this.standings = new int[ this.teamCodes.length ][ 7 ];
		this.nextStandings = new int[ this.teamCodes.length ][ 7 ];
		for( int i = 0; i < this.teamCodes.length; ++i ) {
			this.standings[ i ][ 0 ] = i;
			this.standings[ i ][ 1 ] = 0;
			this.standings[ i ][ 2 ] = 0;
			this.standings[ i ][ 3 ] = 0;
			this.standings[ i ][ 4 ] = 0;
			this.standings[ i ][ 5 ] = 0;
			this.standings[ i ][ 6 ] = 0;
		}
	}

	/**
	 * Unlike reset, keeps round and the arrays; the flag is cleared too, and advanceRound copies
	 * it back from nextStandings afterwards.
	 */
	private void clearStandings() {
		for( int i = 0; i < this.teamCodes.length; ++i ) {
			this.standings[ i ][ 0 ] = i;
			this.standings[ i ][ 1 ] = 0;
			this.standings[ i ][ 2 ] = 0;
			this.standings[ i ][ 3 ] = 0;
			this.standings[ i ][ 4 ] = 0;
			this.standings[ i ][ 5 ] = 0;
			this.standings[ i ][ 6 ] = 0;
		}
	}

	/**
	 * Swaps all seven columns so a row's team, stats and flag move together.
	 */
	private static void swapRows( int row1, int row2, int[][] data ) {
		int[] tmp = new int[ 7 ];
		tmp[ 0 ] = data[ row1 ][ 0 ];
		tmp[ 1 ] = data[ row1 ][ 1 ];
		tmp[ 2 ] = data[ row1 ][ 2 ];
		tmp[ 3 ] = data[ row1 ][ 3 ];
		tmp[ 4 ] = data[ row1 ][ 4 ];
		tmp[ 5 ] = data[ row1 ][ 5 ];
		tmp[ 6 ] = data[ row1 ][ 6 ];
		data[ row1 ][ 0 ] = data[ row2 ][ 0 ];
		data[ row1 ][ 1 ] = data[ row2 ][ 1 ];
		data[ row1 ][ 2 ] = data[ row2 ][ 2 ];
		data[ row1 ][ 3 ] = data[ row2 ][ 3 ];
		data[ row1 ][ 4 ] = data[ row2 ][ 4 ];
		data[ row1 ][ 5 ] = data[ row2 ][ 5 ];
		data[ row1 ][ 6 ] = data[ row2 ][ 6 ];
		data[ row2 ][ 0 ] = tmp[ 0 ];
		data[ row2 ][ 1 ] = tmp[ 1 ];
		data[ row2 ][ 2 ] = tmp[ 2 ];
		data[ row2 ][ 3 ] = tmp[ 3 ];
		data[ row2 ][ 4 ] = tmp[ 4 ];
		data[ row2 ][ 5 ] = tmp[ 5 ];
		data[ row2 ][ 6 ] = tmp[ 6 ];
	}

	/**
	 * Each reordering stage scores the rows still in play, ranks them in blocks, copies each
	 * survivor's team and flag into nextStandings in bracket order, clears the table and copies
	 * them back to the top rows. Stats restart at zero each stage because copyRow carries only
	 * columns 0 and 6.
	 */
	final void advanceRound() {
		++this.round;
		if( this.round == 3 ) {
			// After the three group rounds, scores all 32 rows, then sorts each group of four so
			// that rows 4g and 4g+1 are the group's top two.
			this.computePoints( 32 );
			this.sortStandings( this.standings, 8, 4 );
			for( int i = 0; i < round16Pairs.length; i += 2 ) {
				copyRow( this.standings, this.nextStandings, round16Pairs[ i ], i );
				copyRow( this.standings, this.nextStandings, round16Pairs[ i + 1 ], i + 1 );
			}
			this.clearStandings();
			for( int i = 0; i < round16Pairs.length; ++i ) {
				copyRow( this.nextStandings, this.standings, i, i );
			}
			this.teamsShown = 16;
		}
		// After the 16-row stage each pair (2k, 2k+1) is ranked and the winner on row 2k moves to
		// row k.
		if( this.round == 5 ) {
			this.computePoints( 16 );
			this.sortStandings( this.standings, 8, 2 );
			for( int i = 0; i < round8Pairs.length; ++i ) {
				copyRow( this.standings, this.nextStandings, round8Pairs[ i ], i );
			}
			this.clearStandings();
			for( int i = 0; i < round8Pairs.length; ++i ) {
				copyRow( this.nextStandings, this.standings, i, i );
			}
			this.teamsShown = 8;
		}
		if( this.round == 6 ) {
			this.computePoints( 8 );
			this.sortStandings( this.standings, 4, 2 );
			for( int i = 0; i < round4Pairs.length; ++i ) {
				copyRow( this.standings, this.nextStandings, round4Pairs[ i ], i );
			}
			this.clearStandings();
			for( int i = 0; i < round4Pairs.length; ++i ) {
				copyRow( this.nextStandings, this.standings, i, i );
			}
			this.teamsShown = 4;
		}
		if( this.round == 7 ) {
			this.computePoints( 4 );
			this.sortStandings( this.standings, 2, 2 );
			for( int i = 0; i < round2Pairs.length; ++i ) {
				copyRow( this.standings, this.nextStandings, round2Pairs[ i ], i );
			}
			this.clearStandings();
			for( int i = 0; i < round2Pairs.length; ++i ) {
				copyRow( this.nextStandings, this.standings, i, i );
			}
			this.teamsShown = 2;
		}
	}

	/**
	 * Group rounds pair rows inside each block of four as slotOrder lists; knockout rounds pair
	 * rows (2k, 2k+1) with draws off. Rounds 3 and 4 both play the same eight pairs, so their
	 * results add up before advanceRound reaches 5.
	 */
	final void playRound() {
		if( this.round == 0 ) {
			for( int i = 0; i < 32; i += 4 ) {
				this.playMatch( i, i + 1, true );
				this.playMatch( i + 2, i + 3, true );
			}
			this.teamsShown = 4;
			return;
		}
		if( this.round == 1 ) {
			for( int i = 0; i < 32; i += 4 ) {
				this.playMatch( i, i + 2, true );
				this.playMatch( i + 1, i + 3, true );
			}
			this.teamsShown = 4;
			return;
		}
		if( this.round == 2 ) {
			for( int i = 0; i < 32; i += 4 ) {
				this.playMatch( i, i + 3, true );
				this.playMatch( i + 1, i + 2, true );
			}
			this.teamsShown = 4;
			return;
		}
		if( this.round == 3 ) {
			for( int i = 0; i < 16; i += 2 ) {
				this.playMatch( i, i + 1, false );
			}
			this.teamsShown = 16;
			return;
		}
		if( this.round == 4 ) {
			for( int i = 0; i < 16; i += 2 ) {
				this.playMatch( i, i + 1, false );
			}
			this.teamsShown = 16;
			return;
		}
		if( this.round == 5 ) {
			for( int i = 0; i < 8; i += 2 ) {
				this.playMatch( i, i + 1, false );
			}
			this.teamsShown = 8;
			return;
		}
		// At round 6 the four rows play, then only rows 0 and 1 are scored and ranked here;
		// advanceRound at 7 scores and ranks both pairs again. Round 7 and later play nothing.
		if( this.round == 6 ) {
			for( int i = 0; i < 4; i += 2 ) {
				this.playMatch( i, i + 1, false );
			}
			this.computePoints( 2 );
			this.sortStandings( this.standings, 1, 2 );
		}
	}

	/**
	 * A match with the flagged row on either side is skipped, so those rows change only through
	 * other calls such as addPoints. Outcome 0 is a win for idx1, 1 a win for idx2, and 2 a draw,
	 * which only the wider bound from allowDraw can give. The winner gains goals, raised to 1 when
	 * it is 0, the loser none; on a draw both gain the same goals.
	 */
	private void playMatch( int idx1, int idx2, boolean allowDraw ) {
		if( this.standings[ idx1 ][ 6 ] == 0 && this.standings[ idx2 ][ 6 ] == 0 ) {
			int outcome = Geometry.random( allowDraw ? 3 : 2 );
			int goals = Geometry.random( 5 );
			if( outcome == 0 ) {
				++this.standings[ idx1 ][ 1 ];
				++this.standings[ idx2 ][ 2 ];
				this.standings[ idx1 ][ 5 ] += ( goals == 0 ? 1 : goals );
				return;
			}
			if( outcome == 1 ) {
				++this.standings[ idx1 ][ 2 ];
				++this.standings[ idx2 ][ 1 ];
				this.standings[ idx2 ][ 5 ] += ( goals == 0 ? 1 : goals );
				return;
			}
			if( outcome == 2 ) {
				++this.standings[ idx1 ][ 3 ];
				++this.standings[ idx2 ][ 3 ];
				this.standings[ idx1 ][ 5 ] += goals;
				this.standings[ idx2 ][ 5 ] += goals;
			}
		}
	}

	/**
	 * Bubble-sorts each block of groupSize rows, starting at g * groupSize, into descending
	 * points, then wins, then goals; rows tied on all three never swap, so their order holds. With
	 * 8 groups of 4 the blocks are rows 0-3, 4-7 and so on.
	 */
	private void sortStandings( int[][] data, int groups, int groupSize ) {
		int start;
		int end;
		for( int g = 0; g < groups; ++g ) {
			start = g * groupSize;
			end = start + groupSize - 1;
			int swapped = 1;
			while( swapped != 0 ) {
				swapped = 0;
				for( int j = start; j < end; ++j ) {
					if( data[ j ][ 4 ] < data[ j + 1 ][ 4 ] ) {
						swapRows( j, j + 1, data );
						swapped = 1;
					} else if( data[ j ][ 4 ] == data[ j + 1 ][ 4 ] ) {
						if( data[ j ][ 1 ] < data[ j + 1 ][ 1 ] ) {
							swapRows( j, j + 1, data );
							swapped = 1;
						} else if( data[ j ][ 1 ] == data[ j + 1 ][ 1 ] && data[ j ][ 5 ] < data[ j + 1 ][ 5 ] ) {
							swapRows( j, j + 1, data );
							swapped = 1;
						}
					}
				}
			}
		}
	}

	/**
	 * The stats in dst are left as they were.
	 */
	private static void copyRow( int[][] src, int[][] dst, int srcRow, int dstRow ) {
		dst[ dstRow ][ 0 ] = src[ srcRow ][ 0 ];
		dst[ dstRow ][ 6 ] = src[ srcRow ][ 6 ];
	}

	/**
	 * Two points per win plus one per draw, so 2 wins and 1 draw give 5. Only the first maxTeams
	 * rows are scored.
	 */
	final void computePoints( int maxTeams ) {
		for( int i = 0; i < maxTeams; ++i ) {
			if( this.standings[ i ][ 0 ] != this.noTeam ) {
				this.standings[ i ][ 4 ] = ( this.standings[ i ][ 1 ] << 1 ) + this.standings[ i ][ 3 ];
			}
		}
	}

	/**
	 * Group rounds name the flagged row's group, or the first group when none is flagged since
	 * findFirstSelected then returns 0. The subtraction binds before >>, so bannerX centres the
	 * text on the screen width.
	 */
	final void buildBanner() {
		if( this.round < 4 ) {
			this.banner = MyApplication.texts.get( "GROUP" ) + ( " " + this.groupNames[ this.findFirstSelected() >> 2 ] );
		}
		if( this.round == 4 ) {
			this.banner = MyApplication.texts.get( "WIN4" );
		}
		if( this.round == 5 ) {
			this.banner = MyApplication.texts.get( "WIN1" );
		}
		if( this.round == 6 ) {
			this.banner = MyApplication.texts.get( "WIN2" );
		}
		if( this.round >= 7 ) {
			this.banner = MyApplication.texts.get( "WIN3" );
		}
		this.bannerX = GameScreen.screenWidth - TextUtil.stringWidth( this.banner ) >> 1;
	}

	/**
	 * The code is drawn at startX + 20 and the five stat columns W, L, D, G, P each columnWidth
	 * apart; G shows column 5 (goals) and P column 4 (points).
	 */
	final void drawTable( DrawContext gfx, int startX, int startY, int totalHeight, boolean drawMarkers ) {
		// Centres the banner, the header and teamsShown rows vertically within totalHeight. The 2
		// is for the banner and header lines.
		this.tableTop = totalHeight - ( this.teamsShown + 2 ) * TextUtil.fontHeight() >> 1;
		int rowY = startY + this.tableTop;
		// Measured from the first code plus a space, so every code is taken to have that width.
		this.teamNameWidth = TextUtil.stringWidth( this.teamCodes[ 0 ] + " " );
		this.digitWidth = TextUtil.stringWidth( "0" );
		// Splits what is left after the codes and 40 pixels into five columns; the P value then
		// starts at screenWidth - 20 - digitWidth, giving a 20-pixel right margin like the left
		// one.
		this.columnWidth = ( GameScreen.screenWidth - 40 - TextUtil.stringWidth( this.teamCodes[ 0 ] + " " ) ) / 5;
		if( this.banner != null ) {
			TextUtil.drawString( gfx, this.bannerX + startX, rowY, this.banner );
		}
		rowY += TextUtil.fontHeight();
		TextUtil.drawString( gfx, this.teamNameWidth + startX + this.columnWidth + 20 - this.digitWidth, rowY, "W" );
		TextUtil.drawString( gfx, this.teamNameWidth + startX + ( this.columnWidth << 1 ) + 20 - this.digitWidth, rowY, "L" );
		TextUtil.drawString( gfx, this.teamNameWidth + startX + this.columnWidth * 3 + 20 - this.digitWidth, rowY, "D" );
		TextUtil.drawString( gfx, this.teamNameWidth + startX + ( this.columnWidth << 2 ) + 20 - this.digitWidth, rowY, "G" );
		TextUtil.drawString( gfx, this.teamNameWidth + startX + this.columnWidth * 5 + 20 - this.digitWidth, rowY, "P" );
		int i;
		rowY += TextUtil.fontHeight();
		gfx.setColor( 0 );
		for( i = 0; i < this.teamsShown; ++i ) {
			// In group rounds the view is the flagged row's block of four: row 13 gives (13 >> 2
			// << 2) + i, rows 12 to 15.
			if( this.round < 3 ) {
				this.row = ( this.findFirstSelected() >> 2 << 2 ) + i;
			} else {
				this.row = i;
			}
			TextUtil.drawString( gfx, startX + 20, rowY, this.teamCodes[ this.standings[ this.row ][ 0 ] ] );
			TextUtil.drawString( gfx, startX + this.teamNameWidth + this.columnWidth + 20 - this.digitWidth, rowY, String.valueOf( this.standings[ this.row ][ 1 ] ) );
			TextUtil.drawString( gfx, startX + this.teamNameWidth + ( this.columnWidth << 1 ) + 20 - this.digitWidth, rowY, String.valueOf( this.standings[ this.row ][ 2 ] ) );
			TextUtil.drawString( gfx, startX + this.teamNameWidth + this.columnWidth * 3 + 20 - this.digitWidth, rowY, String.valueOf( this.standings[ this.row ][ 3 ] ) );
			TextUtil.drawString( gfx, startX + this.teamNameWidth + ( this.columnWidth << 2 ) + 20 - this.digitWidth, rowY, String.valueOf( this.standings[ this.row ][ 5 ] ) );
			TextUtil.drawString( gfx, startX + this.teamNameWidth + this.columnWidth * 5 + 20 - this.digitWidth, rowY, String.valueOf( this.standings[ this.row ][ 4 ] ) );
			if( drawMarkers ) {
				if( this.standings[ this.row ][ 6 ] != 0 ) {
					this.drawMarker( startX + this.teamNameWidth, rowY, gfx );
				}
				// A four-row view may start at a block base, so the opponent slot is compared by
				// its position within the block; otherwise slots equal drawn rows.
				if( this.teamsShown == 4 ) {
					if( i == ( this.opponentSlot() % 4 ) ) {
						this.drawMarker( startX + this.teamNameWidth, rowY, gfx );
					}
				} else if( i == this.opponentSlot() ) {
					this.drawMarker( startX + this.teamNameWidth, rowY, gfx );
				}
			}
			rowY += TextUtil.fontHeight();
		}
	}

	/**
	 * blinkIndex cycles 0 to 9 and is halved, so each of frames 0 to 4 shows for two calls; every
	 * marker drawn advances the same counter.
	 */
	private void drawMarker( int x, int y, DrawContext gfx ) {
		++this.blinkIndex;
		if( this.blinkIndex > 9 ) {
			this.blinkIndex = 0;
		}
		GameScreen.footballSprite.setFrame( this.blinkIndex >> 1 );
		GameScreen.footballSprite.setPosition( x - 10, y + 2 );
		GameScreen.footballSprite.paint( gfx );
	}

	/**
	 * Returns 0 both when row 0 is flagged and when nothing is; hasSelection tells these apart.
	 */
	final int findFirstSelected() {
		for( int i = 0; i < 32; ++i ) {
			if( this.standings[ i ][ 6 ] != 0 ) {
				return i;
			}
		}
		return 0;
	}

	final int opponentSlot() {
		return mirrorSlot( this.round, this.findFirstSelected() );
	}

	/**
	 * Returns the team number held in the opponent's row, not the row index.
	 */
	final int opponentTeamIndex() {
		int slot = mirrorSlot( this.round, this.findFirstSelected() );
		return this.standings[ slot ][ 0 ];
	}

	/**
	 * In group rounds, finds where the position within the block appears among this round's four
	 * slotOrder entries and returns its partner in the same block: an even index takes the next
	 * entry, an odd one the previous. For round 1, slot 13 is group 3, position 1, found at index
	 * 7, so the partner is slotOrder[6] = 3 and the result 15. Knockout rounds pair 2k with 2k+1.
	 */
	private static int mirrorSlot( int roundParam, int slotParam ) {
		if( roundParam < 3 ) {
			int group = slotParam / 4;
			int pos = slotParam % 4;
			int found = 0;
			for( int i = 0; i < 4; ++i ) {
				if( pos == slotOrder[ ( roundParam << 2 ) + i ] ) {
					found = ( roundParam << 2 ) + i;
				}
			}
			if( found % 2 == 0 ) {
				return ( group << 2 ) + slotOrder[ found + 1 ];
			}
			return ( group << 2 ) + slotOrder[ found - 1 ];
		}
		if( slotParam % 2 == 0 ) {
			return slotParam + 1;
		}
		return slotParam - 1;
	}

	final boolean hasSelection() {
		for( int i = 0; i < 32; ++i ) {
			if( this.standings[ i ][ 6 ] != 0 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * teamIdx is a row index; from round 3 on, rows no longer match the team numbers in column 0.
	 */
	final void addPoints( int teamIdx, int statIdx, int value ) {
		System.out.println( "----------------------" );
		System.out.println( "pridava na idx: " + teamIdx );
		System.out.println( "v poli je to: " + statIdx );
		System.out.println( "hodnota je" );
		this.standings[ teamIdx ][ statIdx ] += value;
	}
}
