package com.calvetro.workflow;

/**
 * Bash lines that write the tracking log of a run: events, warnings and the results of the
 * quality checks. Each method returns whole lines.
 */
public class Tracking {

    public enum TrackCheckLevels {Fail, Warning, Pass}

    public enum TrackCheckType {Filter}

    public enum TrackEventType {Failed}

    public static String trackLog(String msg) {
        return "echo \"[TRACK] " + msg + "\"\n";
    }

    public static String trackLog(TrackEventType type, String jobId, String msg) {
        return "echo \"[TRACK] [" + type + "] " + jobId + ": " + msg + "\"\n";
    }

    public static String trackLogWarning(String msg) {
        return "echo \"[WARNING] " + msg + "\"\n";
    }

    public static String trackLogCheck(String files, String filterName, TrackCheckType type, String level, String msg) {
        return "echo \"[CHECK] [" + level + "] " + type + " " + filterName + " on " + files + ": " + msg + "\"\n";
    }

    public static String trackLogCheck(String files, String filterName, TrackCheckType type, TrackCheckLevels level, String msg) {
        return trackLogCheck(files, filterName, type, level.toString(), msg);
    }
}
