// Stand-in for the missing outside framework: the device's key codes; the soft keys of the
// emulator's device (left: select, right: back).
package engine.input;

public class KeyCode
{
	public static int SELECT = -6;
	public static int BACK = -7;
}
