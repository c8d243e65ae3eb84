/*
 * Builds a small ledger for suit S1: account subjects with parent and leaf codes, opening rows for
 * 2023, vouchers in several months with their detail lines, and rows that must be ignored. Each
 * check calls Initial and Ending with the same arguments and expects Doubles. The tests cover
 * parent codes, code lists, a direction override, the flag that takes unposted vouchers and a
 * department assist filter given as JSON.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Initial (job 4) and Ending (job 5): stored opening balance of suit S1, year 2023, plus the
 * voucher movement of the months before (Initial) or through (Ending) the given month.
 */
public class BalanceTest extends DatabaseTest {

    @Before
    public void rows() throws Exception {
        insert("sys_office", "id", "o1", "code", "D01");
        insert("sys_office", "id", "o2", "code", "D02");
        // 1001 (debit, not a leaf) has the leaves 100101 and 100102; 2001 is a credit leaf.
        subject("s1001", "1001", "0,", "0", "1");
        subject("s100101", "100101", "0,s1001,", "1", "1");
        subject("s100102", "100102", "0,s1001,", "1", "1");
        subject("s2001", "2001", "0,", "1", "2");

        opening("b1", "S1", "s100101", "2023", "99", "100", "o1", "0");
        opening("b2", "S1", "s100102", "2023", "99", "50", "o2", "0");
        opening("b3", "S1", "s2001", "2023", "99", "30", null, "0");
        opening("x1", "S1", "s100101", "2022", "99", "1000", "o1", "0"); // other year
        opening("x2", "S1", "s100101", "2023", "01", "2000", "o1", "0"); // not an opening row
        opening("x3", "S2", "s100101", "2023", "99", "4000", "o1", "0"); // other suit
        opening("x4", "S1", "s100101", "2023", "99", "8000", "o1", "1"); // deleted

        // State 4 counts as posted; v4, with state 3, counts only when the flag is true.
        voucher("v1", "2023", "01", "4");
        voucher("v2", "2023", "03", "4");
        voucher("v3", "2023", "04", "4");
        voucher("v4", "2023", "02", "3"); // not posted
        voucher("v5", "2022", "01", "4"); // other year
        // Detail direction 1 is debit and 2 is credit; on a debit subject a credit subtracts, as
        // d2 takes 4 off 100102.
        detail("d1", "v1", "S1", "s100101", "1", "10", "o1", "0");
        detail("d2", "v2", "S1", "s100102", "2", "4", null, "0");
        detail("d3", "v3", "S1", "s100101", "1", "1000", "o1", "0");
        detail("d4", "v4", "S1", "s100101", "1", "200", "o1", "0");
        detail("d5", "v1", "S1", "s2001", "2", "5", null, "0");
        detail("x5", "v5", "S1", "s100101", "1", "3000", "o1", "0");
        detail("x6", "v1", "S2", "s100101", "1", "6000", "o1", "0");
        detail("x7", "v1", "S1", "s100101", "1", "9000", "o1", "1");
    }

    @Test
    public void parentCodeSumsItsLeavesBeforeOrThroughTheMonth() throws Exception {
        // opening 100 + 50; January +10, March -4 (credit on a debit subject); April +1000
        check(156, 1156, "1001", "04", null, null, null);
        // Nothing precedes January, so Initial is the opening 150 and Ending adds January's 10.
        check(150, 160, "1001", "01", null, null, null); // no month before January
    }

    @Test
    public void directionSignsTheMovement() throws Exception {
        // 2001 is a credit subject, so its credit d5 adds: 30 + 5.
        check(35, 35, "2001", "04", null, null, null);    // own direction: credit 5 counts +
        // Forcing 借方 (debit) turns the credit 5 negative, 30 - 5, while the opening 30 keeps its
        // sign.
        check(25, 25, "2001", "04", "借方", null, null);
        // Forcing 贷方 (credit): 150 - 10 + 4 = 144 before April, and April's debit of 1000 then
        // gives -856.
        check(144, -856, "1001", "04", "贷方", null, null);
    }

    @Test
    public void flagTrueAlsoTakesUnpostedVouchers() throws Exception {
        // v4's 200 falls in February, before April, so both figures rise by 200.
        check(356, 1356, "1001", "04", null, true, null); // February's unposted 200 as well
    }

    @Test
    public void listOfCodes() throws Exception {
        check(81, 81, "[\"100102\",\"2001\"]", "04", null, null, null); // 50 - 4 + 30 + 5
    }

    @Test
    public void listOfParentCodesTakesTheLeavesOfEach() throws Exception {
        subject("s3001", "3001", "0,", "0", "1");
        subject("s300101", "300101", "0,s3001,", "1", "1");
        // parent_ids 0,s30011, contains the text s3001, yet the 9000 opening of this subject is
        // not counted under 3001.
        subject("s300111", "300111", "0,s30011,", "1", "1"); // parent id s30011 holds s3001
        opening("b4", "S1", "s300101", "2023", "99", "7", null, "0");
        opening("b5", "S1", "s300111", "2023", "99", "9000", null, "0");
        // 1001 gives 156 and 1156 as above; 3001 adds only 300101's 7.
        check(163, 1163, "[\"1001\",\"3001\"]", "04", null, null, null);
    }

    @Test
    public void codeOfNoSubjectGivesZero() throws Exception {
        check(0, 0, "9999", "04", null, null, null);
    }

    @Test
    public void departmentAssistFilter() throws Exception {
        // D01 is o1: opening b1 100, d1 10 in January and d3 1000 in April; b2 and d2 drop out.
        check(110, 1110, "1001", "04", null, null, "{\"部门\":\"D01\"}");
    }

    @Test
    public void badConnectionGivesZero() throws Exception {
        // A connection passed as a number, or an unknown connection name, gives 0.0.
        assertEquals(0.0, call("Initial", 5, "S1", "1001", "2023", "04"));
        assertEquals(0.0, call("Ending", "nope", "S1", "1001", "2023", "04"));
    }

    private static void check(double initial, double ending, String code, String month, String direction, Boolean flag, String assist) throws Exception {
        // The expected double is boxed, so the result must be a Double of that exact value.
        assertEquals("Initial", initial, call("Initial", DB, "S1", code, "2023", month, direction, flag, assist));
        assertEquals("Ending", ending, call("Ending", DB, "S1", code, "2023", month, direction, flag, assist));
    }

    private static void subject(String id, String code, String parentIds, String leaf, String direction) throws Exception {
        insert("rcm_config_account_subject", "id", id, "code", code, "parent_ids", parentIds, "leaf_flag", leaf,
                "balance_direction", direction, "account_suit_id", "S1");
    }

    private static void opening(String id, String suit, String subject, String year, String month, String amount, String office, String del) throws Exception {
        // period_month 99 marks an opening row.
        insert("rcm_initial_balance_detail", "id", id, "account_suit_id", suit, "account_subject_id", subject, "period_year", year,
                "period_month", month, "initial_balance", amount, "assist_subject_office_id", office, "del_flag", del);
    }

    private static void voucher(String id, String year, String month, String state) throws Exception {
        insert("rcm_voucher", "id", id, "account_suit_id", "S1", "period_year", year, "period_month", month, "state", state);
    }
}
