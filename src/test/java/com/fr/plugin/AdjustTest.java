/*
 * Sums rcm_project_money for suit S1 and year 2023 through AdjustAfter and AdjustBefore, with
 * optional filters on project code, money source code, function subject code and expense nature.
 * Every fixture row stores adjust_amount as a tenth of amount, so check asserts both functions
 * from one expected figure. Rows of another year or suit, or with del_flag 1, must never count.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * AdjustAfter (job 10, column amount) and AdjustBefore (job 9, column adjust_amount, a tenth of
 * amount here) over rcm_project_money of suit S1.
 */
public class AdjustTest extends DatabaseTest {

    @Before
    public void rows() throws Exception {
        // function subject 201 is a parent of the leaves 20101 and 20102; 202 is a leaf
        row("rcm_config_function_subject", "id", "fs201", "code", "201", "parent_ids", "0,", "leaf_flag", "0");
        row("rcm_config_function_subject", "id", "fs20101", "code", "20101", "parent_ids", "0,fs201,", "leaf_flag", "1");
        row("rcm_config_function_subject", "id", "fs20102", "code", "20102", "parent_ids", "0,fs201,", "leaf_flag", "1");
        row("rcm_config_function_subject", "id", "fs202", "code", "202", "parent_ids", "0,", "leaf_flag", "1");
        row("rcm_project", "id", "p1", "code", "P1", "expense_nature", "1", "function_subject_id", "fs20101");
        row("rcm_project", "id", "p2", "code", "P2", "expense_nature", "2", "function_subject_id", "fs20102");
        row("rcm_project", "id", "p3", "code", "P3", "expense_nature", "3", "function_subject_id", "fs202");
        row("rcm_config_money_source", "id", "m1", "code", "M1");
        row("rcm_config_money_source", "id", "m2", "code", "M2");
        money("pm1", "p1", "m1", "2023", "S1", "0", 100);
        money("pm2", "p1", "m2", "2023", "S1", "0", 200);
        money("pm3", "p2", "m1", "2023", "S1", "0", 400);
        money("pm4", "p3", "m2", "2023", "S1", "0", 800);
        money("x1", "p1", "m1", "2022", "S1", "0", 1600); // other year
        money("x2", "p1", "m1", "2023", "S2", "0", 3200); // other suit
        money("x3", "p1", "m1", "2023", "S1", "1", 6400); // deleted
    }

    @Test
    public void noFilterSumsTheYear() throws Exception {
        // 100 + 200 + 400 + 800; x1, x2 and x3 are left out.
        check(1500, null, null, null, null);
    }

    @Test
    public void projectAndMoneySourceByCode() throws Exception {
        check(300, "P1", null, null, null);
        // A bracketed list takes several project codes: P1's 300 plus P2's 400.
        check(700, "[P1,P2]", null, null, null);
        // M2 funds pm2 (200) and pm4 (800).
        check(1000, null, "M2", null, null);
        check(100, "P1", "M1", null, null);
    }

    @Test
    public void functionSubjectLeafOrLeavesOfAParent() throws Exception {
        check(800, null, null, "202", null);
        // Parent 201 expands to its leaves 20101 (p1, 300) and 20102 (p2, 400); filters combine,
        // so P1, M2 and 201 leave only pm2.
        check(700, null, null, "201", null);
        check(200, "P1", "M2", "201", null);
    }

    @Test
    public void expenseNatureList() throws Exception {
        // Natures 1 and 3 belong to p1 (300) and p3 (800).
        check(1100, null, null, null, "(1,3)");
        check(100, "P1", "M1", null, "(1,3)");
    }

    @Test
    public void filterMatchingNothingSumsZero() throws Exception {
        check(0, "PX", null, null, null);
        check(0, null, "MX", null, null);
        check(0, null, null, "999", null);
        check(0, null, null, null, "(9)");
        // P1 has nature 1, so P1 with nature 2 matches no row and still yields a BigDecimal zero,
        // not null.
        check(0, "P1", null, null, "(2)");
    }

    @Test
    public void numericYearGivesNull() throws Exception {
        // Passing the year as the number 2023 instead of the text "2023" makes both functions
        // return null.
        assertNull(call("AdjustAfter", DB, "S1", null, 2023));
        assertNull(call("AdjustBefore", DB, "S1", null, 2023));
    }

    private static void check(int amount, String project, String moneySource, String subject, String nature) throws Exception {
        Object[] args = {DB, "S1", project, "2023", moneySource, subject, nature};
        // doubleValue with delta 0 compares by value, so scale does not matter; AdjustBefore is
        // expected at a tenth, e.g. 150.0 for 1500.
        assertEquals("AdjustAfter", amount, ((BigDecimal) call("AdjustAfter", args)).doubleValue(), 0);
        assertEquals("AdjustBefore", amount / 10.0, ((BigDecimal) call("AdjustBefore", args)).doubleValue(), 0);
    }

    private static void row(String table, Object... columnsAndValues) throws Exception {
        // Copies the pairs into an array two longer and appends the pair account_suit_id, S1.
        Object[] all = Arrays.copyOf(columnsAndValues, columnsAndValues.length + 2);
        all[all.length - 2] = "account_suit_id";
        all[all.length - 1] = "S1";
        insert(table, all);
    }

    private static void money(String id, String project, String source, String year, String suit, String del, int amount) throws Exception {
        // adjust_amount is amount with the decimal point moved one place left, e.g. 800 becomes
        // 80.0.
        insert("rcm_project_money", "id", id, "project_id", project, "money_source_id", source, "year", year, "account_suit_id", suit,
                "del_flag", del, "amount", new BigDecimal(amount), "adjust_amount", new BigDecimal(amount).movePointLeft(1));
    }
}
