package com.valdalor.fatawarazwiya.utils;

public class AppConstants {
    /** The spreadsheet service: here its stand-in in stubs/sheets, on this machine (see README). */
    private static final String SERVER = "http://localhost:8089/v4/spreadsheets/";
    public static final String fullURLFatwa = SERVER + "fatawa/values/";
    public static final String fullURLMoreApps = SERVER + "moreapps/values/";

    /** The service key, kept in four parts that are joined in this order. */
    public static final String serverKey1 = "stand";
    public static final String serverKey2 = "-in-";
    public static final String serverKey3 = "sheet-";
    public static final String serverKey4 = "key";

    public static final String moreAppsUrl = "https://play.google.com/store/apps/developer?id=Valdalor";
}
