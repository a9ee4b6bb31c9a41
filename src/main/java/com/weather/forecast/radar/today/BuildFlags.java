/*
 * Constant build switches parsed from string literals: test, logging and beta modes are off,
 * production is on.
 */
package com.weather.forecast.radar.today;

public final class BuildFlags {
    public static final boolean isTestMode = Boolean.parseBoolean("false");

    public static final boolean isLogEnabled = Boolean.parseBoolean("false");
    public static final boolean isProduction = Boolean.parseBoolean("true");
    public static final boolean isBeta = Boolean.parseBoolean("false");
}
