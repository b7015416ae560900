package sk.minotra.spf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings and the match data of the game, kept in the record stores "settings" and "cup" so
 * that they outlive the program: language, sound, clocks, difficulty, teams, kit, formations,
 * attributes and the cup in progress.
 */
public final class GameData {
	private static final String SETTINGS_STORE = "settings";
	private static final String CUP_STORE = "cup";

	// language: one of the six flags of the start screen
	public static String[] languageCodes = {"EN", "DE", "FR", "ES", "SK", "IT"};
	public static int languageIndex = 0;
	public static String languageCode = languageCodes[0];

	public static boolean soundEnabled = true;

	// clocks, 3:00 to 45:00 in steps of 30 seconds
	public static int matchMinutes = 3;
	public static int matchSeconds = 0;
	public static int cupMinutes = 3;
	public static int cupSeconds = 0;

	// 0 easy, 1 normal, 2 hard
	public static int difficulty = 0;
	public static String[] difficultyNames = {"EASY", "NORMAL", "HARD"};

	// team i is coloured by the palette (i + 1).pal
	public static String[] teamNames = {
		"ARGENTINA", "AUSTRALIA", "BELGIUM", "BRAZIL", "CAMEROON", "CHILE",
		"COLOMBIA", "CROATIA", "CZECHIA", "DENMARK", "ENGLAND", "FRANCE",
		"GERMANY", "GHANA", "GREECE", "ITALY", "IVORY COAST", "JAPAN",
		"KOREA", "MEXICO", "NETHERLANDS", "NIGERIA", "PORTUGAL", "RUSSIA",
		"SLOVAKIA", "SPAIN", "SWEDEN", "SWITZERLAND", "URUGUAY", "USA"
	};
	public static int playerTeam = 0;
	public static int opponentTeam = 1;
	public static int savedFlagTile = 0;
	public static int savedFlagFrame = 0;

	/**
	 * Ten player codes per formation, for players 0 to 9 (the keeper always has code 1). Codes 2-6
	 * are the defence, 7-11 the defensive midfield, 12-16 the midfield, 17-21 the attacking
	 * midfield and 22-26 the attack; within each group the lanes run across the pitch.
	 */
	public static int[][] formations = {
		{2, 3, 5, 6, 12, 13, 15, 16, 23, 25},
		{2, 3, 5, 6, 13, 14, 15, 22, 24, 26},
		{3, 4, 5, 12, 13, 14, 15, 16, 23, 25},
		{2, 3, 4, 5, 6, 13, 14, 15, 23, 25},
		{2, 3, 5, 6, 12, 13, 14, 15, 16, 24},
		{3, 4, 5, 12, 13, 15, 16, 22, 24, 26}
	};
	public static String[] formationNames = {"4-4-2", "4-3-3", "3-5-2", "5-3-2", "4-5-1", "3-4-3"};
	public static int formationCount = formations.length;
	public static int[] formation = formations[0];
	public static int[] opponentFormation = formations[0];

	/**
	 * The user's team attributes, 0 to 5 each: [0] adds to the run speed, [2] and [4] to winning
	 * the ball. The computer team has none.
	 */
	public static int[] attributes = new int[5];
	public static String[] attributeNames = {"SPEED", "SHOOTING", "TACKLING", "PASSING", "CONTROL"};
	public static int[] opponentAttributes = new int[5];

	// the cup in progress as the cup classes store it, null when there is none
	public static byte[] cupData = null;

	public static void selectFormation(int index) {
		formation = formations[index];
	}

	/**
	 * The menu calls these two before each match. The match screen builds the match from the
	 * values here and keeps the formation chosen on its card, and the points spent on the
	 * attributes hold for the whole cup (a new cup starts without them), so neither has anything
	 * to reset.
	 */
	public static void prepareCupMatch() {
	}

	public static void prepareFriendlyMatch() {
	}

	/**
	 * The names of the difficulty row in the language of the string table.
	 */
	public static void loadOptions() {
		difficultyNames[0] = Texts.get("EASY");
		difficultyNames[1] = Texts.get("NORMAL");
		difficultyNames[2] = Texts.get("HARD");
	}

	public static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(languageIndex);
			out.writeBoolean(soundEnabled);
			out.writeInt(matchMinutes);
			out.writeInt(matchSeconds);
			out.writeInt(cupMinutes);
			out.writeInt(cupSeconds);
			out.writeInt(difficulty);
			out.writeInt(playerTeam);
			out.writeInt(opponentTeam);
			out.writeInt(savedFlagTile);
			out.writeInt(savedFlagFrame);
			for (int i = 0; i < attributes.length; i++) {
				out.writeInt(attributes[i]);
			}
			out.close();
			write(SETTINGS_STORE, bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	// the store is read once, when the program starts (new Texts()); later calls keep the values in
	// memory, which hold the choices made for the next match that are not saved
	static boolean settingsLoaded = false;

	/**
	 * Without saved settings the current values stay.
	 */
	public static void loadSettings() {
		if (settingsLoaded) {
			return;
		}
		settingsLoaded = true;
		byte[] data = read(SETTINGS_STORE);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			languageIndex = in.readInt();
			soundEnabled = in.readBoolean();
			matchMinutes = in.readInt();
			matchSeconds = in.readInt();
			cupMinutes = in.readInt();
			cupSeconds = in.readInt();
			difficulty = in.readInt();
			playerTeam = in.readInt();
			opponentTeam = in.readInt();
			savedFlagTile = in.readInt();
			savedFlagFrame = in.readInt();
			for (int i = 0; i < attributes.length; i++) {
				attributes[i] = in.readInt();
			}
			in.close();
		} catch (Exception e) {
		}
		languageCode = languageCodes[languageIndex];
	}

	public static boolean hasSavedCup() {
		return read(CUP_STORE) != null;
	}

	/**
	 * Writes cupData; with none the stored cup is dropped.
	 */
	public static void storeCup() {
		if (cupData == null) {
			drop(CUP_STORE);
		} else {
			write(CUP_STORE, cupData);
		}
	}

	public static void loadCup() {
		cupData = read(CUP_STORE);
		CupManager.load();
	}

	public static void resetCup() {
		cupData = null;
		drop(CUP_STORE);
	}

	// record stores: one record each, id 1

	private static void write(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		}
		close(store);
	}

	private static byte[] read(String name) {
		RecordStore store = null;
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}
		} catch (Exception e) {
		}
		close(store);
		return data;
	}

	private static void drop(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
