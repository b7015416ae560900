/*
 * Hosts one screen at a time. The constructor sets up the text, sound and resource helpers and
 * stores itself for getInstance. After that, the engine calls update, render and handleEvent, and
 * each forwards to currentScreen whenever one is set. Screens swap by assigning the public static
 * screen fields, and update creates a StageScreen whenever currentScreen is null. While the
 * loading flag is set, render draws centred loading text over the background instead of the
 * screen.
 */
package sk.minotra.spf;

import engine.app.GameCanvas;
import engine.event.Event;
import engine.graphics.DrawContext;
import engine.graphics.Image;
import engine.graphics.Surface;
import engine.input.KeyEvent;
import engine.input.KeyState;
import engine.input.PointerEvent;
import sk.minotra.game.GameScreen;

public class MyApplication extends GameCanvas
{
	//global
	private static MyApplication instance;
	
	public static KeyState input = KeyState.getInstance();
	
	private static ResourceLoader resourceLoader;        //used for loading images
	public static Texts texts;
	
	public static SoundPlayer soundPlayer;           //used for playing music and enabling/disabling sound
	
	public static Screen currentScreen = null; //currently displayed screen
	public static StageScreen lastScreen = null;
	public static Screen nextScreen = null;

	private static byte[] key; //key used for decoding encoded images

	public static Screen matchView = null;
	public static Screen resultView = null;
	public static boolean returning, menuAssetsDirty;

	//main application


	public MyApplication()
	{
		GameCanvas.configure(100);

		//load resource loader
		resourceLoader = new ResourceLoader();
		//setup settings
		texts = new Texts();
		//setup sound player
		soundPlayer = new SoundPlayer(1);
		//load sound data for game
		soundPlayer.load(SongConfig.songPaths, SongConfig.songVolumes, SongConfig.songTempos);
		//prepare sounds for game
		soundPlayer.prepare(soundPlayer.getSound(0), 100);
		soundPlayer.prepare(soundPlayer.getSound(SongConfig.defaultSong), 100);
		//set global instance
		instance = this;
	}

	public static MyApplication getInstance()
	{
		return instance;
	}

	public static Cup cup = new Cup();
	public static CupTable cupTable = new CupTable();

	//state handling

	public final void update()
	{
		//if no screen selected show stage selection
		if (currentScreen == null)
		{
			// The new stage screen is also kept in lastScreen; StageScreen clears that field when
			// it hands over to the cup menu.
			currentScreen = lastScreen = new StageScreen();
		}
		if (currentScreen != null)
		{
			// Every tick passes a fixed 50 ms step whatever the real elapsed time, so
			// StageScreen's 2000 ms timer lasts 40 updates.
			currentScreen.update(50L);
		}
	}

	public final void handleEvent(Event event)
	{
		if(PointerEvent.isPointerEvent(event))
		{
			PointerEvent pointer = (PointerEvent)event.getData();
			// Pointer types 2, 3 and 4 go to press, enter and release on the current screen, and
			// any other type is ignored; likewise key type 1 reaches onKey and type 2
			// onKeyReleased.
			switch(pointer.type)
			{
				case 2:
					if (currentScreen != null)
					{
						currentScreen.onPointerPressed(pointer.x, pointer.y);
					}
					break;
				case 3:
					if (currentScreen != null)
					{
						currentScreen.onEnter();
					}
					break;
				case 4:
					if (currentScreen != null)
					{
						currentScreen.onPointerReleased(pointer.x, pointer.y);
					}
					break;
			}
		}
		if(KeyEvent.isKeyEvent(event))
		{
			KeyEvent keyData = (KeyEvent)event.getData();
			switch(keyData.type)
			{
				case 1:
					if (currentScreen != null)
					{
						currentScreen.onKey(keyData);
					}
					break;
				case 2:
					if (currentScreen != null)
					{
						currentScreen.onKeyReleased(keyData);
					}
					break;
			}
		}
	}

	public static boolean loading = false;
	private String loadingText;
	private int loadingX, loadingY;

	public final void showLoading()
	{
		loading = true;
		loadingText = "";
		loadingText = texts.get("LOADING");
		//center the loading text on screen
		loadingX = GameScreen.screenWidth - TextUtil.stringWidth(loadingText) >> 1;
		loadingY = GameScreen.screenHeight - TextUtil.fontHeight() >> 1;
		repaint();
	}

	public static void hideLoading()
	{
		loading = false;
	}

	public final void render(Surface display)
	{
		DrawContext graphics = display.getGraphics();
		// While loading is set, the current screen is not painted at all until hideLoading clears
		// the flag.
		if (loading)
		{
			GameScreen.drawBackground(graphics);
			GameScreen.drawFieldTable(graphics, 10, 10);
			//draw ... loading
			TextUtil.drawString(graphics, loadingX, loadingY, loadingText);
		}
		else
		{
			if (currentScreen != null)
			{
				currentScreen.paint(graphics);
			}
		}
	}

	public final void hideScreen()
	{
		if (currentScreen != null)
		{
			currentScreen.onExit();
		}
	}

	public final void showScreen()
	{
		if (currentScreen != null)
		{
			currentScreen.onPause();
		}
	}

   /**
    * Reads a key file and decodes the image file with it. Returns the first decoded image, or null
    * when decoding yields no array; the key stays in the static field and is replaced on every
    * call.
    */
   public static final Image loadPalettedImage(String keyFileName, String imageFileName)
   {
      Image image = null;
      key = resourceLoader.readBytes(keyFileName, 33);
      Image[] images = resourceLoader.decodeImages(imageFileName, key);
      if (images!=null)
        image = images[0];
      return image;
   }

   /**
    * Engine pause gives the screen its onExit call and resume gives it onPause, the same pairing
    * as hideScreen and showScreen.
    */
   public final void onPause()
   {
      if (currentScreen != null)
      {
         currentScreen.onExit();
      }
   }

   public final void onResume()
   {
      if (currentScreen != null)
      {
         currentScreen.onPause();
      }
   }

}
