/*
 * Builds a map of B3-style tracing headers. Each of the five id headers gets its own random 64-bit
 * value from Brave's Platform. writeHexLong writes that value as 16 lowercase hex characters into
 * Brave's id buffer, and the result is copied out as a String. The sampled and flags headers are
 * fixed at "1".
 */
package gw.gtapi.util;

import brave.internal.Platform;
import brave.internal.RecyclableBuffers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class for trace headers
 */
public class TraceHeadersUtil {
  public static HashMap<String, String> generateTraceHeaders() {
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      HashMap<String, String> tracesMap = new HashMap<>();
      List<String> TRACING_HEADERS_64BIT = Arrays.asList(
          "X-B3-TraceId", "X-B3-ParentSpanId", "X-B3-SpanId",
          "X-Request-Id", "X-Correlation-Id");
      // generate64BitTraceHeader is called once per header, so each header gets an independent
      // random value rather than one shared id.
      TRACING_HEADERS_64BIT.stream().forEach(h -> tracesMap.put(h,
          generate64BitTraceHeader()));
      tracesMap.put("X-B3-Sampled", "1");
      tracesMap.put("X-B3-Flags", "1");
      return tracesMap;
    });
  }

  // writes b as two lowercase hex digits at pos
  private static void writeHexByte(char[] data, int pos, byte b) {
    char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    // The & 0xf after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 &
    // 0xf is 10, giving "a"; 0xAB & 0xf is 11, giving "b".
    data[pos + 0] = HEX_DIGITS[b >> 4 & 0xf];
    data[pos + 1] = HEX_DIGITS[b & 0xf];
  }

  // writes v as 16 lowercase hex digits starting at pos, most significant byte first
  private static void writeHexLong(char[] data, int pos, long v) {
    writeHexByte(data, pos + 0, (byte) (v >>> 56 & 0xffL));
    writeHexByte(data, pos + 2, (byte) (v >>> 48 & 0xffL));
    writeHexByte(data, pos + 4, (byte) (v >>> 40 & 0xffL));
    writeHexByte(data, pos + 6, (byte) (v >>> 32 & 0xffL));
    writeHexByte(data, pos + 8, (byte) (v >>> 24 & 0xffL));
    writeHexByte(data, pos + 10, (byte) (v >>> 16 & 0xffL));
    writeHexByte(data, pos + 12, (byte) (v >>> 8 & 0xffL));
    writeHexByte(data, pos + 14, (byte) (v & 0xffL));
  }

  private static String generate64BitTraceHeader() {
    char[] result = RecyclableBuffers.idBuffer();
    writeHexLong(result, 0, Platform.get().randomLong());
    // Only the first 16 characters are taken, and the String constructor copies them, so later
    // reuse of the buffer does not change the returned id.
    return new String(result, 0, 16);
  }

  private static String generate128BitTraceHeader() {
    char[] result = RecyclableBuffers.idBuffer();
    writeHexLong(result, 0, Platform.get().randomLong());
    // The second long fills characters 16 to 31, giving 32 hex digits in total.
    writeHexLong(result, 16, Platform.get().randomLong());
    return new String(result);
  }
}
