/*
 * Static values shared between screens. The voice fields stay null until a voice is saved.
 */
package lanrotra.callvoicechnager.splashexitforphotovideo;

public class Glob {

    public static String app_name = "Call Voice Changer";
    public static String app_link = "https://play.google.com/store/apps/details?id=lanrotra.callvoicechnager";

    // The voice that MyEffectActivity saved last, read by ShareActivity.
    public static String voice_name;
    public static String voice_path;

    /**
     * Starts false.
     */
    public static boolean backshare = false;
}
