package sk.minotra.spf;

// Static music track configuration

public final class SongConfig {
    /**
     * Index into the arrays below; each array has one entry per track.
     */
    public static int songIndex = 0;
    public static int defaultSong = 1;
    public static final String[] songPaths = {
        "/menu.mid",    // Menu music
        "/game.mid"     // Gameplay music
    };
    /**
     * Entries line up with songPaths by index.
     */
    public static final byte[] songVolumes = {
        0,  // Track 1
        0   // Track 2
    };
    public static final byte[] songTempos = {
        4,  // Track 1
        4   // Track 2
    };
}
