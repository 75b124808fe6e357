/*
 * Holds identifiers and placement numbers for several ad networks as constants that other code
 * reads directly, and the private constructor keeps the class from being instantiated. As static
 * final primitives and strings they are inlined into callers at compile time, so changing one
 * requires recompiling the code that uses it.
 */
package jp.co.veltator.mujinikki.valuables;

public class AdSpotParams {

    public static final String MAIO_MEDIA_ID = "YOUR_MAIO_MEDIA_ID";
    public static final String MAIO_ZONE_ID = "YOUR_MAIO_ZONE_ID";

    public static final String IMOBILE_NATIVE_SID = "YOUR_IMOBILE_NATIVE_SID";
    public static final String IMOBILE_NATIVE_PID = "YOUR_IMOBILE_NATIVE_PID";
    public static final String IMOBILE_NATIVE_MID = "YOUR_IMOBILE_NATIVE_MID";

    public static final String ADMOB_REWARD_SID = "YOUR_ADMOB_REWARD_SID";

    public static final String NEND_NATIVE_API_KEY = "YOUR_NEND_NATIVE_API_KEY";
    public static final int NEND_NATIVE_SPOT_ID = 0;
    public static final String NEND_REWARD_API_KEY = "YOUR_NEND_REWARD_API_KEY";
    public static final int NEND_REWARD_SPOT_ID = 0;

    public static final int NEND_NATIVE_POSITION1 = 4;
    public static final int NEND_NATIVE_POSITION2 = 10;
    public static final int NEND_NATIVE_POSITION3 = 20;
    public static final int NEND_NATIVE_FREQUENCY = 5;

    private AdSpotParams() {}
}
