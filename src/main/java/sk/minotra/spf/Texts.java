package sk.minotra.spf;

import java.util.Hashtable;

/**
 * The string table of the chosen language, read from /lang<index>.txt: one KEY=VALUE per line,
 * UTF-8, lines starting with # are comments and \n in a value is a line break.
 */
public final class Texts {
	private static Hashtable table = new Hashtable();

	/**
	 * Reads the saved settings, then the table of the saved language.
	 */
	public Texts() {
		GameData.loadSettings();
		reload();
	}

	/**
	 * The text of key, or the key itself when the table has none.
	 */
	public static String get(String key) {
		String text = (String) table.get(key);
		if (text == null) {
			return key;
		}
		return text;
	}

	/**
	 * Loads the table for GameData.languageIndex.
	 */
	public static void reload() {
		table.clear();
		byte[] data = ResourceLoader.read("/lang" + GameData.languageIndex + ".txt");
		if (data == null) {
			return;
		}
		String file;
		try {
			file = new String(data, "UTF-8");
		} catch (Exception e) {
			return;
		}
		int start = 0;
		while (start < file.length()) {
			int end = file.indexOf('\n', start);
			if (end < 0) {
				end = file.length();
			}
			String line = file.substring(start, end);
			start = end + 1;
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int split = line.indexOf('=');
			if (line.startsWith("#") || split < 0) {
				continue;
			}
			table.put(line.substring(0, split).trim(), unescape(line.substring(split + 1).trim()));
		}
	}

	private static String unescape(String value) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				text.append('\n');
				i++;
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}
}
