/*
 * Tests the SUMIF function, fetched by name from a new example Host, on four values and four
 * letters. The first argument holds the values to add. After it come triples of range, operator
 * and criteria, where either the range or the criteria may be a single constant instead of an
 * array. A row is added only when every triple holds for it, so each extra triple can only narrow
 * the set.
 */
package com.fr.plugin;

import com.fr.general.FArray;
import example.Host;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** SUMIF (job 12): sum of the first array where every (range, operator, criteria) triple holds. */
public class SumIfTest {

    /**
     * The values 1, 2, 4 and 8 are distinct powers of two, so every total identifies exactly which
     * rows were kept.
     */
    private static final FArray VALUES = array(1, 2, 4, 8);
    private static final FArray LETTERS = array("a", "b", "a", "c");

    @Test
    public void criteriaArray() throws Exception {
        // The letter "a" sits at rows 0 and 2: 1 + 4 = 5.
        assertEquals(new BigDecimal(5), sumIf(VALUES, LETTERS, "=", array("a", "a", "a", "a")));
        // Criteria arrays are compared row by row. Only row 0 (a against a) fails, so 2 + 4 + 8 =
        // 14.
        assertEquals(new BigDecimal(14), sumIf(VALUES, LETTERS, "!=", array("a", "a", "b", "b")));
    }

    @Test
    public void constantCriteriaAndTriplesCombined() throws Exception {
        // Rows 1 and 3 are not "a": 2 + 8 = 10.
        assertEquals(new BigDecimal(10), sumIf(VALUES, LETTERS, "!=", "a"));
        // The first triple keeps rows 1 and 3, and the second keeps rows 1 and 2, so only row 1
        // remains: 2.
        assertEquals(new BigDecimal(2), sumIf(VALUES, LETTERS, "!=", "a", array("x", "y", "y", "x"), "=", "y"));
    }

    @Test
    public void twoConstantsDecideForEveryRow() throws Exception {
        // A constant range compared with a constant criteria holds for every row, so all four
        // values are added: 15.
        assertEquals(new BigDecimal(15), sumIf(VALUES, "k", "=", "k"));
        // When no row holds, the result is zero rather than null.
        assertEquals(new BigDecimal(0), sumIf(VALUES, "k", "!=", "k"));
        assertEquals(new BigDecimal(5), sumIf(VALUES, LETTERS, "=", "a", "k", "=", "k")); // rows excluded before stay out
    }

    @Test
    public void mistakes() throws Exception {
        // A trailing range without an operator and criteria gives null.
        assertNull(sumIf(VALUES, LETTERS, "=", "a", LETTERS));
        // A selected value that is not a number ("abc") gives null.
        assertNull(sumIf(array("1", "abc"), array("a", "b"), "=", "b"));
        // An unselected non-numeric value does not matter: only "1" is added.
        assertEquals(new BigDecimal(1), sumIf(array("1", "abc"), array("a", "b"), "=", "a"));
    }

    /**
     * Each call builds its own Host before looking up the function.
     */
    private static Object sumIf(Object... args) throws Exception {
        return new Host().function("SUMIF").run(args);
    }

    private static FArray array(Object... items) {
        return new FArray(Arrays.asList(items));
    }
}
