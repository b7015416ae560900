package sk.minotra.spf;

/**
 * The teams of the cup and their results; slot 0 is the player's team. Six teams play the group,
 * its best four the quarter-finals, their winners a semi-final, and the winner of that meets the
 * winner of the other semi-final in the final.
 */
public final class Cup {
    Record[] teams = new Record[0];
    int teamsLeft = 6;
    boolean playerIn = true;
    // row -> slot: the table in order of points, in the knockout rounds the draw (row 0 meets row 1)
    int[] order = new int[] { 0, 1, 2, 3, 4, 5 };

    public final Record getTeam(int slot) {
        return teams[slot];
    }

    public final void addPoints(int slot, int points) {
        teams[slot].points += points;
    }

    /**
     * The best four of the table go on. The player is drawn on row 0 and meets the team drawn on
     * row 1.
     */
    public final void setupQuarterFinals() {
        CupManager.updateTable();
        playerIn = false;
        for (int row = 0; row < 4; row++) {
            if (order[row] == 0) {
                order[row] = order[0];
                order[0] = 0;
                playerIn = true;
            }
        }
        int row = 1 + Geometry.random(3);
        int slot = order[1];
        order[1] = order[row];
        order[row] = slot;
        teamsLeft = 4;
        CupManager.roundOver = false;
    }

    /**
     * The teams move to the slots of their rows, so the player's opponent is in slot 1.
     */
    public final void shuffleQuarterFinals() {
        if (!playerIn) {
            return;
        }
        Record[] drawn = new Record[teams.length];
        for (int row = 0; row < teams.length; row++) {
            drawn[row] = teams[order[row]];
            drawn[row].clear();
            order[row] = row;
        }
        teams = drawn;
    }

    /**
     * The player goes on after winning the quarter-final and meets the winner of the other one.
     */
    public final void setupSemiFinals() {
        meetOtherWinner();
        teamsLeft = 2;
    }

    /**
     * The other semi-final is played by two teams from outside the group.
     */
    public final void shuffleSemiFinals() {
        for (int slot = 2; slot < 4; slot++) {
            int team;
            do {
                team = Geometry.random(GameData.teamNames.length);
            } while (MyApplication.cupTable.isDrawn(team, 6)
                    || (slot == 3 && teams[2].index == team));
            teams[slot] = new Record(team);
        }
    }

    /**
     * The player goes on after winning the semi-final and meets the winner of the other one.
     */
    public final void setupFinal() {
        meetOtherWinner();
    }

    /**
     * The cup is over: nothing is left of it, not even the stored copy.
     */
    public final void reset() {
        teams = new Record[0];
        teamsLeft = 6;
        playerIn = true;
        for (int row = 0; row < order.length; row++) {
            order[row] = row;
        }
        GameData.resetCup();
    }

    /**
     * The player goes on after winning and meets the winner of the other match (slot 2 against
     * slot 3) in slot 1.
     */
    private void meetOtherWinner() {
        playerIn = teams[0].wins > 0;
        Record other = teams[2].wins >= teams[3].wins ? teams[2] : teams[3];
        teams[1] = new Record(other.index);
        teams[0].clear();
        CupManager.roundOver = false;
    }

    public static final class Record {
        int index;
        int wins;
        int draws;
        int losses;
        int points;

        Record(int index) {
            this.index = index;
        }

        public final void addWin() {
            wins++;
            points += 3;
        }

        public final void addDraw() {
            draws++;
            points++;
        }

        public final void addLoss() {
            losses++;
        }

        public final int getIndex() {
            return index;
        }

        final void clear() {
            wins = 0;
            draws = 0;
            losses = 0;
            points = 0;
        }
    }
}
