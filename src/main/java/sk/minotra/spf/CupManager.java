package sk.minotra.spf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import engine.graphics.DrawContext;
import sk.minotra.game.GameScreen;

/**
 * The course of the cup (MyApplication.cup, drawn by MyApplication.cupTable): the stage is the
 * number of cup matches the player has played, 5 after the group and 8 after the final. The cup is
 * kept in the record store through GameData, so it goes on in a later run.
 */
public final class CupManager {
    public static int tableY;
    private static int stage = 0;
    private static int opponent = 1;
    // the player's round is played and the next one is not drawn yet (Cup's setup methods clear it)
    static boolean roundOver = false;

    /**
     * The cup is entered from the menu: the table is put in order.
     */
    public static void begin() {
        updateTable();
    }

    public static void clear() {
        stage = 0;
        opponent = 1;
        roundOver = false;
        MyApplication.cup.reset();
    }

    public static boolean needsSetup() {
        return MyApplication.cup.teams.length == 0;
    }

    /**
     * A new cup of the six drawn teams: no match played, entry 1 is the first opponent.
     */
    public static void setup() {
        Cup cup = MyApplication.cup;
        cup.teams = new Cup.Record[6];
        for (int i = 0; i < 6; i++) {
            cup.teams[i] = new Cup.Record(MyApplication.cupTable.getEntry(i).getTeamIndex());
            cup.order[i] = i;
        }
        cup.teamsLeft = 6;
        cup.playerIn = true;
        stage = 0;
        opponent = 1;
        roundOver = false;
    }

    public static String getNextMatchText() {
        return GameData.teamNames[MyApplication.cup.getTeam(0).getIndex()] + " - "
                + GameData.teamNames[MyApplication.cup.getTeam(opponent).getIndex()];
    }

    /**
     * The slot of the next opponent: 1 to 5 in the group, 6 once the group is played, 1 in the
     * knockout rounds.
     */
    public static int getOpponent() {
        return opponent;
    }

    public static int getStage() {
        return stage;
    }

    public static int getTeam(int row) {
        return MyApplication.cup.order[row];
    }

    public static int getTeamsLeft() {
        return MyApplication.cup.teamsLeft;
    }

    public static boolean isWon() {
        return MyApplication.cup.playerIn;
    }

    public static boolean isRoundOver() {
        return roundOver;
    }

    /**
     * The round is over; in the next one the opponent is in slot 1. It stays over, in the stored
     * cup too, until the next round is drawn.
     */
    public static void nextRound() {
        opponent = 1;
        roundOver = true;
    }

    public static void save() {
        Cup cup = MyApplication.cup;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(stage);
            out.writeInt(opponent);
            out.writeInt(cup.teamsLeft);
            out.writeBoolean(cup.playerIn);
            out.writeBoolean(roundOver);
            for (int i = 0; i < 6; i++) {
                out.writeInt(MyApplication.cupTable.getEntry(i).getTeamIndex());
            }
            out.writeInt(cup.teams.length);
            for (int i = 0; i < cup.teams.length; i++) {
                out.writeInt(cup.teams[i].index);
                out.writeInt(cup.teams[i].wins);
                out.writeInt(cup.teams[i].draws);
                out.writeInt(cup.teams[i].losses);
                out.writeInt(cup.teams[i].points);
                out.writeInt(cup.order[i]);
            }
            out.close();
        } catch (IOException e) {
        }
        GameData.cupData = bytes.toByteArray();
        GameData.storeCup();
    }

    /**
     * Rebuilds the cup that save stored, once GameData.loadCup has read it back; without one the
     * cup stays as it is.
     */
    public static void load() {
        if (GameData.cupData == null) {
            return;
        }
        Cup cup = MyApplication.cup;
        CupTable table = MyApplication.cupTable;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameData.cupData));
            stage = in.readInt();
            opponent = in.readInt();
            cup.teamsLeft = in.readInt();
            cup.playerIn = in.readBoolean();
            roundOver = in.readBoolean();
            table.entries = new CupTable.Entry[6];
            for (int i = 0; i < 6; i++) {
                table.entries[i] = new CupTable.Entry(in.readInt());
            }
            table.initMatches();
            cup.teams = new Cup.Record[in.readInt()];
            for (int i = 0; i < cup.teams.length; i++) {
                cup.teams[i] = new Cup.Record(in.readInt());
                cup.teams[i].wins = in.readInt();
                cup.teams[i].draws = in.readInt();
                cup.teams[i].losses = in.readInt();
                cup.teams[i].points = in.readInt();
                cup.order[i] = in.readInt();
            }
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Counts the player's match and plays the other matches of the round: the two of the group
     * round, or the other knockout match (slot 2 against slot 3), which has a winner.
     */
    public static void updateResults() {
        stage++;
        if (MyApplication.cup.teamsLeft == 6) {
            int[] pairs = MyApplication.cupTable.matches[(stage - 1) % 5];
            play(pairs[0], pairs[1], true);
            play(pairs[2], pairs[3], true);
            opponent = stage + 1;
        } else {
            play(2, 3, false);
        }
    }

    private static void play(int slotA, int slotB, boolean allowDraw) {
        Cup cup = MyApplication.cup;
        int outcome = Geometry.random(allowDraw ? 3 : 2);
        if (outcome == 0) {
            cup.teams[slotA].addWin();
            cup.teams[slotB].addLoss();
        } else if (outcome == 1) {
            cup.teams[slotA].addLoss();
            cup.teams[slotB].addWin();
        } else {
            cup.teams[slotA].addDraw();
            cup.teams[slotB].addDraw();
        }
    }

    /**
     * In the group the rows are sorted by points, then wins; rows tied on both keep their order.
     * The knockout rounds keep the rows of the draw.
     */
    public static void updateTable() {
        Cup cup = MyApplication.cup;
        if (cup.teamsLeft != 6 || cup.teams.length == 0) {
            return;
        }
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int row = 0; row < 5; row++) {
                Cup.Record a = cup.teams[cup.order[row]];
                Cup.Record b = cup.teams[cup.order[row + 1]];
                if (a.points < b.points || (a.points == b.points && a.wins < b.wins)) {
                    int slot = cup.order[row];
                    cup.order[row] = cup.order[row + 1];
                    cup.order[row + 1] = slot;
                    swapped = true;
                }
            }
        }
    }

    /**
     * One row per team left: the name, then wins, draws, losses and points. tableY is set to the
     * first line below the table.
     */
    public static void drawTable(DrawContext g, int x, int y) {
        Cup cup = MyApplication.cup;
        updateTable();
        int nameWidth = 0;
        for (int row = 0; row < cup.teamsLeft; row++) {
            nameWidth = Math.max(nameWidth, TextUtil.stringWidth(GameData.teamNames[cup.teams[cup.order[row]].index] + " "));
        }
        int columnWidth = (GameScreen.screenWidth - 40 - nameWidth) / 4;
        int digitWidth = TextUtil.stringWidth("0");
        int rowY = y;
        String[] labels = new String[] { "W", "D", "L", "P" };
        for (int col = 0; col < 4; col++) {
            TextUtil.drawString(g, x + nameWidth + columnWidth * (col + 1) + 20 - digitWidth, rowY, labels[col]);
        }
        rowY += TextUtil.fontHeight();
        for (int row = 0; row < cup.teamsLeft; row++) {
            Cup.Record team = cup.teams[cup.order[row]];
            int[] values = new int[] { team.wins, team.draws, team.losses, team.points };
            TextUtil.drawString(g, x + 20, rowY, GameData.teamNames[team.index]);
            for (int col = 0; col < 4; col++) {
                TextUtil.drawString(g, x + nameWidth + columnWidth * (col + 1) + 20 - digitWidth, rowY, String.valueOf(values[col]));
            }
            rowY += TextUtil.fontHeight();
        }
        tableY = rowY + TextUtil.fontHeight();
    }
}
