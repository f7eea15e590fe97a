package com.melvarel.sdk;

/**
 * Public constants for the four color resource ids.
 */
public final class ColorIds {
    public static final int firstId = R.color.firstColor;
    public static final int secondId = R.color.secondColor;
    public static final int thirdId = R.color.thirdColor;
    public static final int fourthId = R.color.fourthColor;
}
