/*
 * Builds the server addresses the app requests: an API endpoint and the contact, about and help
 * pages, each as baseUrl plus a fixed path. Every getter except getPhpExtension first calls
 * resetBaseUrl, which ends by setting baseUrl to a fixed address. As a result, a value assigned to
 * the public field from outside does not survive the next getter call.
 */
package com.jalroza.fivestar;

import android.util.Log;

public class ServerUrls
{
    /**
     * Initial value only; resetBaseUrl overwrites it before any URL is built.
     */
    public String baseUrl = "https://api.portal.example";
    public String playStoreUrl = "https://www.play.google.com/?id=com.example.player";

    public String apiLetterP = "P";
    public String apiLetterT = "t";
    public String apiLetterA = "A";
    public String apiLetterI = "I";

    public String schemeLetterH = "h";
    public String schemeLetterT = "t";

    public String extensionLetterP = "p";
    public String extensionLetterH = "h";
    public String dot = ".";

    /**
     * Called first by each URL getter, so baseUrl holds the fixed value at the moment each URL is
     * built.
     */
    public void resetBaseUrl()
    {
        KeyEventStrings keys = new KeyEventStrings();
        // the assembled address is replaced right after by the fixed one
        baseUrl = "" +
                keys.letterLowerH + keys.letterLowerT + keys.letterLowerT + keys.letterLowerP +keys.colonSeparator +
                keys.slashSeparator + keys.slashSeparator + keys.letterLowerR + keys.letterLowerR + keys.letterLowerR +
                dot + keys.letterLowerM + keys.letterLowerI + keys.letterLowerN +
                keys.letterLowerE + dot + keys.letterLowerN + keys.letterLowerU +keys.slashSeparator + keys.letterLowerI +
                keys.letterLowerP +  keys.letterLowerT + keys.letterLowerV+ keys.digitNine + keys.digitTwo+
                keys.digitThree +keys.digitFour + keys.digitFive + keys.digitEight + keys.digitSeven + keys.digitTwo
                ;
        baseUrl = "http://backend.example/service";
    }

    public String getContactUrl()
    {
        KeyEventStrings keys = new KeyEventStrings();
        String keyString =
                keys.getLowerAlphabet();
        Log.i("maa", " " + keyString);
        resetBaseUrl();
        // Result: the fixed base followed by /pages.php?page=contact.
        return baseUrl + "/pages.php?page=contact";
    }

    public String getApiUrl()
    {
        resetBaseUrl();
        return baseUrl + "/" + apiLetterA + apiLetterP + apiLetterI + "-V3APK" + getPhpExtension();
    }

    public String getAboutUrl()
    {
        KeyEventStrings keys = new KeyEventStrings();
        String keyString = keys.getLowerKeyEvents();
        String keyString2 = keys.getUpperKeyEvents();
        Log.i("maa", keyString);
        Log.i("maa2", keyString2);
        resetBaseUrl();
        // The returned URL ends with long= and no value.
        return baseUrl + "/pages.php?page=about&long=";
    }

    public String getHelpUrl()
    {
        resetBaseUrl();
        return baseUrl + "/pages.php?page=help";
    }

    /**
     * Joins dot, p, h and p into ".php".
     */
    public String getPhpExtension()
    {
        return dot + extensionLetterP + extensionLetterH + extensionLetterP;
    }
}
