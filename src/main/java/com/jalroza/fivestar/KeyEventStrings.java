/*
 * Holds string constants as public instance fields, plus three methods that join them. One method
 * joins 26 single letters into one string; the other two each join a set of 26 key-event-style
 * description strings into one long string. ServerUrls reads the single-character fields to
 * assemble an address and logs the joined results. Nothing here is static, so each caller creates
 * its own instance and sees only that instance's field values.
 */
package com.jalroza.fivestar;

/**
 * All fields are public and non-final, so a caller can reassign any of them. Every later call to a
 * join method on that instance then uses the new value.
 */
public class KeyEventStrings {
    /**
     * Entries are appended with no separator, so in the joined text each entry's leading letter
     * sits directly after the previous entry's source value.
     */
    public String keyEventDefault = "action=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    /**
     * B, C and E differ from the others in their source value as well as their leading letter:
     * 0x102, 0x103 and 0x104, against 0x101 for every other lower entry.
     */
    public String keyEventLowerB = "baction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x102";
    public String keyEventLowerC = "caction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x103";
    public String keyEventLowerD = "daction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerE = "eaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x104";
    public String keyEventLowerF = "faction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerG = "gaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerH = "haction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerI = "iaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerJ = "jaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerK = "kaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerL = "laction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerM = "maction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerN = "naction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    /**
     * The extra space after = is outside the literal and does not change the value.
     */
    public String keyEventLowerO =  "oaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerP = "paction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerQ = "qaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerR = "raction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerS = "saction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerT = "taction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerU = "uaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerV = "vaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerW = "waction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerX = "xaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerY = "yaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventLowerZ = "zaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";


    /**
     * Despite the Upper names, these entries start with lower-case letters and repeat the lower
     * set entry for entry, including the 0x102, 0x103 and 0x104 source values of B, C and E.
     */
    public String keyEventUpperDefault = "action=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperB = "baction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x102";
    public String keyEventUpperC = "caction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x103";
    public String keyEventUpperD = "daction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperE = "eaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x104";
    public String keyEventUpperF = "faction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperG = "gaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperH = "haction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperI = "iaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperJ = "jaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperK = "kaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperL = "laction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperM = "maction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperN = "naction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    /**
     * As with the lower O entry, the extra space is outside the literal.
     */
    public String keyEventUpperO =  "oaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperP = "paction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperQ = "qaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperR = "raction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperS = "saction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperT = "taction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperU = "uaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperV = "vaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperW = "waction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperX = "xaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperY = "yaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";
    public String keyEventUpperZ = "zaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    // single characters used to assemble strings elsewhere
    public String colonSeparator = ":";
    /**
     * Each letter field holds exactly one character matching its name, so with unchanged fields
     * getLowerAlphabet yields exactly 26 characters.
     */
    public String letterLowerA = "a";
    public String letterLowerB = "b";
    public String letterLowerC = "c";
    public String letterLowerD = "d";
    public String letterLowerE = "e";
    public String letterLowerF = "f";
    public String letterLowerG = "g";
    public String letterLowerH = "h";
    public String letterLowerI = "i";
    public String letterLowerJ = "j";
    public String letterLowerK = "k";
    public String letterLowerL = "l";
    public String letterLowerM = "m";
    public String letterLowerN = "n";
    public String letterLowerO = "o";
    public String letterLowerP = "p";
    public String letterLowerQ = "q";
    public String letterLowerR = "r";
    public String letterLowerS = "s";
    public String letterLowerT = "t";
    public String letterLowerU = "u";
    public String letterLowerV = "v";
    public String letterLowerW = "w";
    public String letterLowerX = "x";
    public String letterLowerY = "y";
    public String letterLowerZ = "z";
    /**
     * Used together with colonSeparator when ServerUrls assembles an address.
     */
    public String slashSeparator = "/";
    /**
     * Digits are Strings, not ints, so + between them concatenates: digitOne + digitTwo gives
     * "12", not 3.
     */
    public String digitZero = "0";
    public String digitOne = "1";
    public String digitTwo = "2";
    public String digitThree = "3";
    public String digitFour = "4";
    public String digitFive = "5";
    public String digitSix = "6";
    public String digitSeven = "7";
    public String digitEight = "8";
    public String digitNine = "9";
    /**
     * The only upper-case letter field, and none of the join methods here reads it.
     */
    public String letterUpperA = "A";

    /**
     * Joins letterLowerA through letterLowerZ in alphabetical order; with unchanged fields the
     * result is abcdefghijklmnopqrstuvwxyz. The "" pieces add nothing, since appending an empty
     * string leaves the value unchanged.
     */
    public String getLowerAlphabet() {
        return "" +
                "" + letterLowerA + letterLowerB + letterLowerC + letterLowerD +
                "" + letterLowerE + letterLowerF + letterLowerG + letterLowerH +
                "" + letterLowerI + letterLowerJ + letterLowerK + letterLowerL +
                "" + letterLowerM + letterLowerN + letterLowerO + letterLowerP +
                "" + letterLowerQ + letterLowerR + letterLowerS + letterLowerT +
                "" + letterLowerU + letterLowerV + letterLowerW + letterLowerX +
                letterLowerY + letterLowerZ ;
    }
    /**
     * Appends the default entry, then B through Z. A fresh string is built on every call, so with
     * unchanged fields the joined text reads ...source=0x101baction=ACTION_UP... at each boundary.
     */
    public String getLowerKeyEvents() {
        return "" +
                "" + keyEventDefault + keyEventLowerB + keyEventLowerC + keyEventLowerD +
                "" + keyEventLowerE + keyEventLowerF + keyEventLowerG + keyEventLowerH +
                "" + keyEventLowerI + keyEventLowerJ + keyEventLowerK + keyEventLowerL +
                "" + keyEventLowerM + keyEventLowerN + keyEventLowerO + keyEventLowerP +
                "" + keyEventLowerQ + keyEventLowerR + keyEventLowerS + keyEventLowerT +
                "" + keyEventLowerU + keyEventLowerV + keyEventLowerW + keyEventLowerX +
                keyEventLowerY + keyEventLowerZ ;
    }

    /**
     * Same join over the upper fields, default first. While no field is reassigned, it returns a
     * string equal to getLowerKeyEvents, since the two sets hold identical values.
     */
    public String getUpperKeyEvents() {
        return "" +
                "" + keyEventUpperDefault + keyEventUpperB + keyEventUpperC + keyEventUpperD +
                "" + keyEventUpperE + keyEventUpperF + keyEventUpperG + keyEventUpperH +
                "" + keyEventUpperI + keyEventUpperJ + keyEventUpperK + keyEventUpperL +
                "" + keyEventUpperM + keyEventUpperN + keyEventUpperO + keyEventUpperP +
                "" + keyEventUpperQ + keyEventUpperR + keyEventUpperS + keyEventUpperT +
                "" + keyEventUpperU + keyEventUpperV + keyEventUpperW + keyEventUpperX +
                keyEventUpperY + keyEventUpperZ ;
    }
}
