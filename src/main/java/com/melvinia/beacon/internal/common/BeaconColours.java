package com.melvinia.beacon.internal.common;

/**
 * The beacon's colours: its primary colour, a darker shade of it for the status bar, the text
 * colour that reads on the primary colour, and the colour of the over-scroll glow.
 */
public interface BeaconColours {

    int getPrimaryColor();

    int getPrimaryColorDark();

   int getPrimaryTextColor();

   int getEdgeColor();
}
