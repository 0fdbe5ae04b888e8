/*
 * Generates one set of trace headers and expects exactly seven entries. Five of them are ids, each
 * 16 lowercase hex digits (64 bits) and all different. The other two, the B3 sampled and flags
 * headers, are both "1".
 */
package gw.gtapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class TraceHeadersUtilTest {

    @Test
    public void generatesSampledB3HeadersWithDistinct64BitIds() {
        Map<String, String> headers = TraceHeadersUtil.generateTraceHeaders();
        List<String> ids = List.of("X-B3-TraceId", "X-B3-ParentSpanId", "X-B3-SpanId", "X-Request-Id", "X-Correlation-Id");
        assertEquals(7, headers.size());
        // The header value doubles as the assertion message, so a failure shows the malformed id.
        ids.forEach(id -> assertTrue(headers.get(id), headers.get(id).matches("[0-9a-f]{16}")));
        // Collecting the five ids into a set removes duplicates, so a size of 5 proves no two ids
        // are equal.
        Set<String> distinct = ids.stream().map(headers::get).collect(Collectors.toSet());
        assertEquals(5, distinct.size());
        assertEquals("1", headers.get("X-B3-Sampled"));
        assertEquals("1", headers.get("X-B3-Flags"));
    }
}
