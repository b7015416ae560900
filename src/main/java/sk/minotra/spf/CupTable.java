package sk.minotra.spf;

/**
 * The draw of the cup: the six teams of the group, entry 0 being the player's team, and the
 * matches the other five play among themselves in each round of the group.
 */
public final class CupTable {
    Entry[] entries = null;
    // round r: the player meets entry r + 1, the others play matches[r][0] - matches[r][1] and
    // matches[r][2] - matches[r][3]
    int[][] matches = null;

    public final void reset() {
        entries = null;
        matches = null;
    }

    /**
     * Entry 0 is the player's team; entries 1 to 5 are five other teams drawn at random.
     */
    public final void initGroups() {
        entries = new Entry[6];
        entries[0] = new Entry(GameData.playerTeam);
        for (int i = 1; i < 6; i++) {
            int team;
            do {
                team = Geometry.random(GameData.teamNames.length);
            } while (isDrawn(team, i));
            entries[i] = new Entry(team);
        }
    }

    /**
     * With entry 0 fixed, the other five turn round by one place each round, so every pair meets
     * once in the five rounds.
     */
    public final void initMatches() {
        int[] places = new int[] { 1, 4, 2, 3 };
        matches = new int[5][4];
        for (int r = 0; r < 5; r++) {
            for (int i = 0; i < 4; i++) {
                matches[r][i] = (r + places[i]) % 5 + 1;
            }
        }
    }

    public final Entry getEntry(int i) {
        return entries[i];
    }

    /**
     * True when team is one of the first count entries.
     */
    final boolean isDrawn(int team, int count) {
        for (int i = 0; i < count; i++) {
            if (entries[i].teamIndex == team) {
                return true;
            }
        }
        return false;
    }

    public static final class Entry {
        int teamIndex;

        Entry(int teamIndex) {
            this.teamIndex = teamIndex;
        }

        public final int getTeamIndex() {
            return teamIndex;
        }
    }
}
