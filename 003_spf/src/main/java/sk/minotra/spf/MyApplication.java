/*
 * Routes platform callbacks to whichever Screen is stored in currentScreen, creating a MainScreen
 * on the first update if none is set. The constructor prepares the engine, the shared resource
 * loader, the string table and the channel manager, and records itself in instance; loadResource
 * and showLoading depend on those objects existing. The static fields act as global state that
 * other classes read and replace. While loading is true, renderFrame draws a centred loading bar
 * instead of the screen; showLoading computes its layout once and hideLoading clears the flag.
 */
package sk.minotra.spf;

import platform.app.Application;
import platform.core.Engine;
import platform.event.Event;
import platform.graphics.Graphics;
import platform.graphics.Image;
import platform.graphics.Surface;
import platform.input.KeyEvent;
import platform.input.KeyEvents;
import platform.input.PointerEvent;
import platform.input.PointerEvents;

public class MyApplication extends Application {

    public static Screen currentScreen = null;
    public static MainScreen mainScreen = null;
    public static SplashScreen splashScreen = null;
    public static World worldState = null;
    public static Scene objects = null;
    public static boolean loading = false;
    public static ChannelManager displayRoot;
    private static MyApplication instance;
    private static byte[] decodedData;
    private static ResourceLoader resourceCache;
    public static StringTable stringTable;
    public static InputHandler inputHandler = new InputHandler();
    private String loadingText;
    private int loadingTextX;
    private int loadingTextY;
    private int loadingBarY;

    /**
     * Reads raw data through the shared resourceCache and keeps the decoded bytes in a static
     * field. It returns the first image the loader produces, or null when loadImages returns null.
     * It must not run before the constructor has created resourceCache.
     */
    static final Image loadResource(String path, String key) {
        Image image = null;
        decodedData = resourceCache.loadData(path, 45);
        Image[] images;
        if ((images = resourceCache.loadImages(key, decodedData)) != null) image = images[0];
        return image;
    }

    /**
     * Creates the loader and string table before anything can call loadResource or showLoading.
     * Channel 0 and Channels.secondary are both given a level of 100.
     */
    public MyApplication() {
        Engine.init(100);
        resourceCache = new ResourceLoader();
        stringTable = new StringTable();
        displayRoot = new ChannelManager(1);
        displayRoot.setup(Channels.mode, Channels.rate, Channels.depth);
        displayRoot.setLevel(displayRoot.get(0), 100);
        displayRoot.setLevel(displayRoot.get(Channels.secondary), 100);
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The screen is created lazily and stored in both currentScreen and mainScreen. Each call
     * advances it by a fixed 50L, whatever real time has passed.
     */
    public final void updateScene() {
        if (currentScreen == null) {
            currentScreen = mainScreen = new MainScreen();
        }
        if (currentScreen != null) {
            currentScreen.update(50L);
        }
    }

    /**
     * Pointer types 2, 3 and 4 become press, drag and release, and drag receives no coordinates.
     * Key types 1 and 2 become press and release. Any other type, or any event that arrives while
     * no screen is set, is dropped.
     */
    public final void handleEvent(Event event) {
        if (PointerEvents.isPointerEvent(event)) {
            PointerEvent pointerEvent;
            switch ((pointerEvent = (PointerEvent) event.getData()).type) {
                case 2:
                    if (currentScreen != null) {
                        currentScreen.pointerPressed(pointerEvent.x, pointerEvent.y);
                    }
                    break;
                case 3:
                    if (currentScreen != null) {
                        currentScreen.pointerDragged();
                    }
                    break;
                case 4:
                    if (currentScreen != null) {
                        currentScreen.pointerReleased(pointerEvent.x, pointerEvent.y);
                    }
                    break;
            }
        }
        if (KeyEvents.isKeyEvent(event)) {
            KeyEvent key;
            switch ((key = (KeyEvent) event.getData()).type) {
                case 1:
                    if (currentScreen != null) {
                        currentScreen.keyPressed(key);
                    }
                    break;
                case 2:
                    if (currentScreen != null) {
                        currentScreen.keyReleased(key);
                    }
                    break;
            }
        }
    }

    /**
     * Shift binds looser than subtraction, so the bar top is (screenHeight - 2h) / 2, where h is
     * the font height. With screenHeight 320 and h 16, the bar spans 144 to 176 and the text y is
     * 152. The layout uses whatever Globals.screenHeight held at the time of the call.
     */
    public final void showLoading() {
        loading = true;
        loadingText = "";
        loadingText = stringTable.get("LOADING");
        loadingBarY = Globals.screenHeight - (FontRenderer.getHeight() << 1) >> 1;
        loadingTextX = Globals.screenWidth - FontRenderer.stringWidth(loadingText) >> 1;
        loadingTextY = loadingBarY + (FontRenderer.getHeight() >> 1);
        repaint();
    }

    public static void hideLoading() {
        loading = false;
    }

    /**
     * Globals.screenHeight is refreshed from the surface on every frame before drawing, but
     * screenWidth is not. The loading view takes priority over the current screen.
     */
    public final void renderFrame(Surface frame) {
        Graphics graphics;
        (graphics = frame.getGraphics()).getHeight();
        Globals.screenHeight = graphics.getHeight();
        if (loading) {
            Globals.drawBackground(graphics);
            graphics.setColor(2899524);
            graphics.fillRect(0, this.loadingBarY, Globals.screenWidth, FontRenderer.getHeight() << 1);
            FontRenderer.drawString(graphics, this.loadingTextX, this.loadingTextY, this.loadingText);
        } else if (currentScreen != null) {
            currentScreen.paint(graphics);
        }
    }

    /**
     * Activate and resume both map to Screen.resume, and deactivate and suspend both map to
     * Screen.pause.
     */
    public final void onActivate() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public final void onDeactivate() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    public final void onResume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public final void onSuspend() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }
}
