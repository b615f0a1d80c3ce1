/*
 * Formats byte counts as 1024-based sizes with at most one decimal place, and gives just "0" for
 * zero or negative counts.
 */
package com.melvinia.beacon.attachment.download;

import java.text.DecimalFormat;

public final class FileSizeFormatter {

   public static final FileSizeFormatter instance;

   private static long BASE;
   private static final String[] UNITS;

   private FileSizeFormatter() {
   }

   public final String format(long bytes) {
     if (bytes <= 0L) {
        return "0";
     } else {
      // For 1536 bytes the log ratio is about 1.058, which truncates to 1, so 1536/1024 prints as
      // "1.5 kB".
      int powerBase = (int)(Math.log10(bytes) / Math.log10(BASE));
      return (new DecimalFormat("#,##0.#")).format(bytes / Math.pow(BASE, powerBase)) + ' ' + UNITS[powerBase];
     }
   }

   static {
      instance = new FileSizeFormatter();
      UNITS = new String[]{"B", "kB", "MB", "GB", "TB"};
      BASE = 1024L;
   }

}
