/*
 * Tests the UNESCAPEHTML function, fetched from a new example Host with a single argument. A
 * string has its entities replaced. In an array, each string element is unescaped and other
 * elements are kept as they are. A number gives null.
 */
package com.fr.plugin;

import com.fr.general.FArray;
import example.Host;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** UNESCAPEHTML (job 13): HTML 4 entities unescaped in a string or in each string of an array. */
public class UnescapeHtmlTest {

    @Test
    public void string() throws Exception {
        // Named entities (&lt;, &eacute;, &amp;, &quot;) are all replaced: &eacute; becomes é.
        assertEquals("<b>Café & \"x\"</b>", unescape("&lt;b&gt;Caf&eacute; &amp; &quot;x&quot;&lt;/b&gt;"));
    }

    @Test
    public void arrayOfStringsOthersPassThrough() throws Exception {
        // The numeric entity &#39; becomes an apostrophe, while 5 and null are returned unchanged
        // in their positions.
        Object result = unescape(new FArray(Arrays.asList("&lt;", 5, "&#39;a&#39;", null)));
        assertEquals(Arrays.asList("<", 5, "'a'", null), result);
    }

    @Test
    public void numberGivesNull() throws Exception {
        assertNull(unescape(5));
    }

    private static Object unescape(Object value) throws Exception {
        return new Host().function("unescapehtml").run(new Object[]{value});
    }
}
