/*
 * Holds global, mutable static tuning and logging switches, each defaulting to false or zero.
 */
package org.calvorio.tuner;

public class ConfigFlags {
    public static boolean menuKeyCausesAudioDataDump = false;
    public static boolean uiControlerInformsWhatItKnowsAboutSound = false;
    public static double howOftenLogNotifyRate = 0.0;
    public static boolean shouldLogAnalyzisTooSlow = false;
}
