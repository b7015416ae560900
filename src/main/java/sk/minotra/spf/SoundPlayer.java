package sk.minotra.spf;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the music tracks of SongConfig through javax.microedition.media, one player per track.
 * With the sound setting off nothing plays; a track that cannot be loaded or played stays silent.
 */
public final class SoundPlayer {
	private static Player[] players = new Player[0];
	private static int current = -1; // track playing, -1 for none

	public SoundPlayer(int channels) {
	}

	/**
	 * Loads the tracks; the type and loop columns of the table are not needed by MIDP players,
	 * which take the loop count when a track starts.
	 */
	public final void load(String[] files, byte[] types, byte[] loops) {
		players = new Player[files.length];
		for (int i = 0; i < files.length; i++) {
			try {
				InputStream in = getClass().getResourceAsStream(files[i]);
				if (in != null) {
					players[i] = Manager.createPlayer(in, "audio/midi");
					players[i].realize();
					players[i].prefetch();
				}
			} catch (Throwable e) {
				players[i] = null;
			}
		}
	}

	public final Object getSound(int track) {
		return players[track];
	}

	/**
	 * Sets the volume of a track, 0 to 100.
	 */
	public final void prepare(Object sound, int level) {
		if (sound == null) {
			return;
		}
		try {
			VolumeControl volume = (VolumeControl) ((Player) sound).getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Stops the music and plays track; a loop count of -1 loops it for ever.
	 */
	public static void play(int track, int loopCount) {
		stop();
		if (!GameData.soundEnabled || track >= players.length || players[track] == null) {
			return;
		}
		try {
			players[track].setLoopCount(loopCount);
			players[track].setMediaTime(0);
			players[track].start();
			current = track;
		} catch (Throwable e) {
		}
	}

	public static void stop() {
		if (current < 0) {
			return;
		}
		try {
			players[current].stop();
		} catch (Throwable e) {
		}
		current = -1;
	}

	public static boolean isPlaying() {
		return current >= 0 && players[current].getState() == Player.STARTED;
	}
}
