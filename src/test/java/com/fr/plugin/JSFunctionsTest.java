/*
 * Tests the JSQC, JSIncurred and JSQM report functions through call against rows inserted for each
 * test, all on books FA1 and FA2 of suit S1. The setup inserts the two books and three debit
 * subjects, and each test adds opening rows, vouchers and voucher lines, then checks the sums. The
 * helpers opening, detail and voucher fill in default columns and hand any extra column/value
 * pairs to row, where the extra pairs replace the defaults. The ids counter makes every inserted
 * opening and detail row id distinct within a test.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * JSQC, JSIncurred and JSQM on the book (financial account) FA1 of suit S1. Subjects 1001 and 1002
 * are debit subjects (direction '1').
 */
public class JSFunctionsTest extends DatabaseTest {

    /**
     * Assist JSON that narrows rows to function subject code 205 and economic class code 30201, as
     * openingNarrowedByFunctionAndEconomicSubjectCodes sets them up.
     */
    private static final String FUNCTION_AND_ECONOMIC = "{\"功能科目\":\"205\",\"经济科目\":\"30201\"}";

    /**
     * Pre-incremented by opening and detail, so the first row gets id I1 or D1. JUnit 4 creates a
     * new instance for each test method, so the count restarts at zero in every test.
     */
    private int ids;

    /**
     * Runs before each test: books FA1 and FA2 both belong to suit S1, and subjects 1001 to 1003
     * have balance direction '1'.
     */
    @Before
    public void book() throws Exception {
        insert("rcm_voucher_financial_account", "id", "FA1", "account_suit_id", "S1");
        insert("rcm_voucher_financial_account", "id", "FA2", "account_suit_id", "S1");
        insert("rcm_config_account_subject", "id", "A1", "code", "1001", "balance_direction", "1", "account_suit_id", "S1");
        insert("rcm_config_account_subject", "id", "A2", "code", "1002", "balance_direction", "1", "account_suit_id", "S1");
        insert("rcm_config_account_subject", "id", "A3", "code", "1003", "balance_direction", "1", "account_suit_id", "S1");
    }

    // ---- JSQC: [connection, book, codes, assist JSON]

    @Test
    public void openingSumsTheOpeningRowsOfTheBookForTheCodes() throws Exception {
        opening("A1", "100.00");
        opening("A1", "25.50", "period_year", "2023");          // any year counts
        opening("A2", "40.00");
        opening("A3", "7.00");                                   // code not asked for
        opening("A1", "1000.00", "financial_account_id", "FA2"); // other book
        opening("A1", "2000.00", "account_suit_id", "S2");       // other suit
        opening("A1", "3000.00", "period_month", "01");          // not an opening row
        opening("A1", "4000.00", "del_flag", "1");               // deleted

        assertAmount("125.50", call("JSQC", DB, "FA1", "1001", ""));
        // A bracketed code list adds 1002's 40.00: 125.50 + 40.00 = 165.50.
        assertAmount("165.50", call("JSQC", DB, "FA1", "[1001,1002]", ""));
        // The row marked "other book" counts for FA2 even though its suit is the default S1.
        assertAmount("1000.00", call("JSQC", DB, "FA2", "1001", ""));
    }

    @Test
    public void openingNarrowedByFunctionAndEconomicSubjectCodes() throws Exception {
        // Function subject rows F8 (deleted) and F9 (suit S2) repeat code 205, so only F1
        // satisfies "205".
        insert("rcm_config_function_subject", "id", "F1", "code", "205", "account_suit_id", "S1", "del_flag", "0");
        insert("rcm_config_function_subject", "id", "F2", "code", "206", "account_suit_id", "S1", "del_flag", "0");
        insert("rcm_config_function_subject", "id", "F8", "code", "205", "account_suit_id", "S1", "del_flag", "1");
        insert("rcm_config_function_subject", "id", "F9", "code", "205", "account_suit_id", "S2", "del_flag", "0");
        insert("rcm_config_off_economic_class", "id", "E1", "code", "30201", "account_suit_id", "S1", "del_flag", "0");
        insert("rcm_config_off_economic_class", "id", "E2", "code", "30202", "account_suit_id", "S1", "del_flag", "0");
        opening("A1", "100.00", "assist_subject_fs_id", "F1", "assist_subject_bp_id", "E1");
        opening("A1", "0.50", "assist_subject_fs_id", "F1", "assist_subject_bp_id", "E1");
        opening("A1", "20.00", "assist_subject_fs_id", "F1", "assist_subject_bp_id", "E2"); // other economic code
        opening("A1", "3.00", "assist_subject_fs_id", "F2", "assist_subject_bp_id", "E1");  // other function code
        opening("A1", "4.00", "assist_subject_fs_id", "F8", "assist_subject_bp_id", "E1");  // deleted function row
        opening("A1", "5.00", "assist_subject_fs_id", "F9", "assist_subject_bp_id", "E1");  // function row of suit S2
        opening("A1", "6.00", "assist_subject_fs_id", "F1");                                // no economic subject
        opening("A2", "50.00", "assist_subject_fs_id", "F1", "assist_subject_bp_id", "E1"); // other code

        // Only the two F1/E1 rows of subject 1001 match: 100.00 + 0.50 = 100.50. The rows with E2,
        // F2, F8, F9 or no economic subject drop out, and so does subject 1002.
        assertAmount("100.50", call("JSQC", DB, "FA1", "1001", FUNCTION_AND_ECONOMIC));
    }

    @Test
    public void openingNarrowedByDepartmentCodes() throws Exception {
        insert("sys_office", "id", "O1", "code", "D01", "account_suit_id", "S1");
        insert("sys_office", "id", "O2", "code", "D02", "account_suit_id", "S1");
        insert("sys_office", "id", "O3", "code", "D03", "account_suit_id", "S1");
        insert("sys_office", "id", "O9", "code", "D01", "account_suit_id", "S2");
        opening("A1", "100.00", "assist_subject_office_id", "O1");
        opening("A1", "20.00", "assist_subject_office_id", "O2");
        opening("A1", "3.00", "assist_subject_office_id", "O3");
        opening("A1", "4.00", "assist_subject_office_id", "O9"); // office of suit S2
        opening("A1", "5.00");                                    // no department

        // O9 also has code D01 but belongs to suit S2, so "D01" keeps only O1's 100.00. The row
        // with no office is also left out.
        assertAmount("100.00", call("JSQC", DB, "FA1", "1001", "{\"部门\":\"D01\"}"));
        // A parenthesised list matches both D01 and D02: 100.00 + 20.00 = 120.00.
        assertAmount("120.00", call("JSQC", DB, "FA1", "1001", "{\"部门\":\"(D01,D02)\"}"));
    }

    @Test
    public void blankOrUnknownConnectionGivesNull() throws Exception {
        opening("A1", "100.00");

        // A blank name, a space-only name and an unknown connection name all give null, even
        // though an opening row exists.
        assertNull(call("JSQC", "", "FA1", "1001", ""));
        assertNull(call("JSQC", " ", "FA1", "1001", ""));
        assertNull(call("JSQC", "nowhere", "FA1", "1001", ""));
    }

    // ---- JSIncurred: [connection, book, codes, assist JSON, states, mode, generate types];
    // the code filters voucher state by argument 4 and generate type by argument 6

    @Test
    public void incurredFilteredByStateAndGenerateTypeAndMode() throws Exception {
        // V1, V3 and V4 have state '1', V2 has state '0'. V3 is the only 'auto' voucher, and V4 is
        // deleted.
        voucher("V1", "1", "manual");
        voucher("V2", "0", "manual");
        voucher("V3", "1", "auto");
        voucher("V4", "1", "manual", "del_flag", "1");
        detail("V1", "A1", "1", "100.00");
        detail("V1", "A1", "2", "30.00");
        detail("V2", "A1", "1", "1000.00");
        detail("V3", "A1", "1", "7.00");
        detail("V3", "A1", "2", "2.00");
        // This line and the next two belong to vouchers and subjects that would match, but they
        // are excluded by their book, their own del_flag or their voucher's del_flag.
        detail("V1", "A1", "1", "5000.00", "financial_account_id", "FA2"); // other book
        detail("V1", "A1", "1", "6000.00", "del_flag", "1");               // deleted line
        detail("V4", "A1", "1", "7000.00");                                // deleted voucher

        // default mode: signed by the subject's direction, 100 - 30 + 1000 + 7 - 2
        assertAmount("1075.00", call("JSIncurred", DB, "FA1", "1001", "", null, null, null));
        // state "1": V1 and V3, 100 - 30 + 7 - 2
        assertAmount("75.00", call("JSIncurred", DB, "FA1", "1001", "", "[\"1\"]", null, null));
        // mode 1 keeps the debit lines, mode 2 (given as a string) the credit lines
        assertAmount("107.00", call("JSIncurred", DB, "FA1", "1001", "", "[\"1\"]", 1, null));
        // Mode 2 keeps the direction-2 lines of V1 and V3 under state 1: 30 + 2 = 32.
        assertAmount("32.00", call("JSIncurred", DB, "FA1", "1001", "", "[\"1\"]", "2", null));
        // generate type "manual" as well: V1 only, 100 - 30
        assertAmount("70.00", call("JSIncurred", DB, "FA1", "1001", "", "[\"1\"]", null, "[\"manual\"]"));
    }

    @Test
    public void zeroIncurredGivesNull() throws Exception {
        voucher("V1", "1", "manual");
        detail("V1", "A1", "1", "50.00");
        detail("V1", "A1", "2", "50.00");

        // Debit 50 minus credit 50 nets to zero, and the function returns null for zero rather
        // than 0.
        assertNull(call("JSIncurred", DB, "FA1", "1001", "", null, null, null));
        // In mode 1 only the 50.00 debit line is summed, so the result is not zero and comes back
        // as a number.
        assertAmount("50.00", call("JSIncurred", DB, "FA1", "1001", "", null, 1, null));
    }

    // ---- JSQM = JSQC + JSIncurred

    @Test
    public void closingIsOpeningPlusIncurred() throws Exception {
        opening("A1", "100.00");
        voucher("V1", "1", "manual");
        detail("V1", "A1", "1", "40.00");
        detail("V1", "A1", "2", "15.00");

        assertAmount("100.00", call("JSQC", DB, "FA1", "1001", ""));
        assertAmount("25.00", call("JSIncurred", DB, "FA1", "1001", "", null, null, null));
        // JSQM takes the same arguments as JSIncurred: opening 100 + (40 - 15) = 125.
        assertAmount("125.00", call("JSQM", DB, "FA1", "1001", "", null, null, null));
        // The mode also reaches the incurred part: 100 + 40 debit = 140.
        assertAmount("140.00", call("JSQM", DB, "FA1", "1001", "", null, 1, null));
    }

    /**
     * BigDecimal.equals also compares scale, so "125.50" passes only if the result carries two
     * decimals; 125.5 would fail.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(new BigDecimal(expected), actual);
    }

    /**
     * An opening row of book FA1 in suit S1 for year 2024. Period month '99' marks it as an
     * opening row, which JSQC counts. Any default can be overridden through columnsAndValues.
     */
    private void opening(String subjectId, String amount, Object... columnsAndValues) throws Exception {
        row("rcm_initial_balance_detail", columnsAndValues, "id", "I" + ++ids, "account_suit_id", "S1", "financial_account_id", "FA1",
                "account_subject_id", subjectId, "period_year", "2024", "period_month", "99", "initial_balance", new BigDecimal(amount));
    }

    private void detail(String voucherId, String subjectId, String direction, String amount, Object... columnsAndValues) throws Exception {
        row("rcm_voucher_detail", columnsAndValues, "id", "D" + ++ids, "voucher_id", voucherId, "account_suit_id", "S1",
                "financial_account_id", "FA1", "account_subject_id", subjectId, "balance_direction", direction, "amount", new BigDecimal(amount));
    }

    /**
     * A voucher of book FA1 for period 2024-01. Every line that should count needs a voucher id
     * inserted here.
     */
    private static void voucher(String id, String state, String generateType, Object... columnsAndValues) throws Exception {
        row("rcm_voucher", columnsAndValues, "id", id, "account_suit_id", "S1", "financial_account_id", "FA1",
                "period_year", "2024", "period_month", "01", "state", state, "voucher_generate_type", generateType);
    }

    /** Inserts the default columns and values, each replaced by the same column in changes. */
    private static void row(String table, Object[] changes, Object... defaults) throws Exception {
        // LinkedHashMap keeps the default columns in their given order. A change to an existing
        // column overwrites that column's value in place, and new columns are appended after the
        // defaults.
        Map<Object, Object> row = new LinkedHashMap<>();
        // The defaults are written first so that a change with the same column replaces them.
        for (Object[] pairs : new Object[][]{defaults, changes}) {
            // The pairs are read two at a time. An odd-length array would make pairs[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pairs.length; i += 2) {
                row.put(pairs[i], pairs[i + 1]);
            }
        }
        // Flattens the map back to alternating column and value, the shape insert takes as
        // varargs.
        List<Object> flat = new ArrayList<>();
        row.forEach((column, value) -> {
            flat.add(column);
            flat.add(value);
        });
        insert(table, flat.toArray());
    }
}
