package com.melvinia.beacon.internal.common;

/**
 * Exposes minimum size and padding; update applies a single int value.
 */
public interface ResizableDimensions {

    int getMinHeight();

    int getMinWidth();

   int getPadding();

   void update(int value);
}
