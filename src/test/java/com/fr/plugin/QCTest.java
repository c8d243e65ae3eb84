/*
 * Tests the QC function, which sums opening-balance rows of one suit and year for the requested
 * subjects. The setup inserts a leaf subject 1001, a non-leaf 1002 with leaves 100201 and 100202,
 * and offices in suits S1 and S2. It also adds four counted balance rows (b1 to b4) and four that
 * must be ignored (x1 to x4). Each test then asks QC for a code, a code list, a name filter or an
 * assist rule and checks the total. The static helpers subject and office are also used by QMTest.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** QC(connection, suit, subjects, year, assist rule): opening balances (period_month '99'). */
public class QCTest extends DatabaseTest {

    @Before
    public void rows() throws Exception {
        // Parent_ids lists the ancestor ids, so "0,A1002," places the two leaves under A1002.
        subject("A1001", "1001", "Cash", "1", "0,");
        subject("A1002", "1002", "Bank", "0", "0,");
        subject("A100201", "100201", "BankA", "1", "0,A1002,");
        subject("A100202", "100202", "BankB", "1", "0,A1002,");
        office("O1", "D01", "0,", "S1");
        office("O2", "D02", "0,O1,", "S1"); // child of O1
        office("O9", "D01", "0,", "S2");    // D01 of another suit
        // A deleted office with code D01 in S1, used by b3, to test that the assist rule skips it.
        insert("sys_office", "id", "O8", "code", "D01", "account_suit_id", "S1", "del_flag", "1");
        balance("b1", "S1", "A1001", "2023", "99", "100.00", "O1", "0");
        balance("b2", "S1", "A1001", "2023", "99", "20.00", "O2", "0");
        balance("b3", "S1", "A100201", "2023", "99", "300.00", "O8", "0");
        balance("b4", "S1", "A100202", "2023", "99", "4000.00", "O9", "0");
        // not counted: other year, other suit, not an opening month, deleted
        balance("x1", "S1", "A1001", "2022", "99", "1.00", "O1", "0");
        balance("x2", "S2", "A1001", "2023", "99", "2.00", "O1", "0");
        balance("x3", "S1", "A1001", "2023", "01", "4.00", "O1", "0");
        balance("x4", "S1", "A1001", "2023", "99", "8.00", "O1", "1");
    }

    @Test
    public void sumsOpeningBalancesOfOneSuitAndYear() throws Exception {
        // Both b1 (100) and b2 (20) count, whatever their office, because no assist rule is given:
        // 120.
        assertEquals(new BigDecimal("120.00"), call("QC", DB, "S1", "1001", "2023"));
        // An empty subject list sums every counted row: 100 + 20 + 300 + 4000 = 4420. Rows of a
        // deleted office (b3) and of an S2 office (b4) still count here.
        assertEquals(new BigDecimal("4420.00"), call("QC", DB, "S1", "", "2023"));
    }

    @Test
    public void yearThatIsNoStringGivesNull() throws Exception {
        // The year passed as an Integer rather than a String yields null.
        assertNull(call("QC", DB, "S1", "1001", 2023));
    }

    @Test
    public void bracketedListSumsEachCode() throws Exception {
        // Each code in the list is summed: 120 for 1001 plus 300 for 100201 = 420.
        assertEquals(new BigDecimal("420.00"), call("QC", DB, "S1", "[1001,100201]", "2023"));
    }

    @Test
    public void parentCodeWithoutRowsFallsBackToItsLeaves() throws Exception {
        // A10021 contains A1002 as a substring, yet A100301's 0.01 is expected to stay out.
        subject("A100301", "100301", "Other", "1", "0,A10021,"); // parent id A10021 holds A1002
        subject("A9", "9", "Loose", "1", null);
        balance("b5", "S1", "A100301", "2023", "99", "0.01", "O1", "0");
        balance("b6", "S1", "A9", "2023", "99", "0.02", "O1", "0");
        // 1002 has no rows of its own, so its leaves count: 300 + 4000 = 4300. A100301 (0.01) and
        // A9 with null parent_ids (0.02) are excluded.
        assertEquals(new BigDecimal("4300.00"), call("QC", DB, "S1", "1002", "2023"));
    }

    @Test
    public void columnFilterSelectsSubjectsOfTheSuit() throws Exception {
        // A leaf subject with no name column, whose row must not be picked up by any name filter.
        insert("rcm_config_account_subject", "id", "A1003", "code", "1003", "leaf_flag", "1", "account_suit_id", "S1");
        balance("b5", "S1", "A1003", "2023", "99", "0.01", "O1", "0"); // a subject without a name
        // The name filter selects Cash (1001) only, so the unnamed A1003 row's 0.01 is left out:
        // 120.
        assertEquals(new BigDecimal("120.00"), call("QC", DB, "S1", "{\"name\":[\"Cash\"]}", "2023"));
        // a non-leaf subject found by name contributes its leaves
        assertEquals(new BigDecimal("4300.00"), call("QC", DB, "S1", "{\"name\":[\"Bank\"]}", "2023"));
        // Cash 120 plus Bank's leaves 4300 = 4420.
        assertEquals(new BigDecimal("4420.00"), call("QC", DB, "S1", "{\"name\":[\"Cash\", \"Bank\"]}", "2023"));
    }

    @Test
    public void assistRuleKeepsRowsOfTheOfficeAndItsChildren() throws Exception {
        // O101 sits under O10, whose id contains O1 as a prefix. Its 0.01 row must not count as a
        // child of O1.
        office("O10", "D10", "0,", "S1");
        office("O101", "D101", "0,O10,", "S1"); // parent id O10 holds O1
        balance("b5", "S1", "A1001", "2023", "99", "0.01", "O101", "0");
        // O1 and its child O2 count; O8 is a deleted D01, O9 is D01 of suit S2
        assertEquals(new BigDecimal("120.00"), call("QC", DB, "S1", "", "2023", "{\"部门\":\"D01\"}"));
        // In the brace form, D09 matches no office, so the result equals the plain D01 rule: 120.
        assertEquals(new BigDecimal("120.00"), call("QC", DB, "S1", "", "2023", "{\"部门\":\"{code:D09, D01}\"}"));
    }

    @Test
    public void customAssistRuleKeepsRowsOfTheItemsOfItsType() throws Exception {
        // Both items have code K01 but belong to different custom types, ASS1 and ASS2.
        customItem("C1", "K01", "ASS1");
        customItem("C2", "K01", "ASS2");
        insert("rcm_initial_balance_detail", "id", "b5", "account_suit_id", "S1", "account_subject_id", "A1001",
                "period_year", "2023", "period_month", "99", "initial_balance", new BigDecimal("0.50"), "assist_subject_ext1", "C1");
        insert("rcm_initial_balance_detail", "id", "b6", "account_suit_id", "S1", "account_subject_id", "A1001",
                "period_year", "2023", "period_month", "99", "initial_balance", new BigDecimal("0.25"), "assist_subject_ext1", "C2");
        // The type ASS1 with item code K01 matches only C1, so b6 (C2 of ASS2) and every row
        // without assist_subject_ext1 drop out: 0.50.
        assertEquals(new BigDecimal("0.50"), call("QC", DB, "S1", "", "2023", "{\"ASS1\":\"K01\"}"));
    }

    /**
     * Inserts a subject of suit S1 with balance direction '1'. Passing null parentIds leaves the
     * subject outside any parent.
     */
    static void subject(String id, String code, String name, String leaf, String parentIds) throws Exception {
        insert("rcm_config_account_subject", "id", id, "code", code, "name", name, "leaf_flag", leaf,
                "parent_ids", parentIds, "balance_direction", "1", "account_suit_id", "S1");
    }

    /** An item of suit S1 with that code, of the custom assist type that code names. */
    static void customItem(String id, String code, String type) throws Exception {
        // Each item gets its own type row, id "T" + item id, whose code names the type.
        insert("rcm_voucher_custom_ass_sub", "id", "T" + id, "code", type, "account_suit_id", "S1");
        insert("rcm_voucher_custom_ass_sub_dtl", "id", id, "code", code, "custom_subject_id", "T" + id, "account_suit_id", "S1");
    }

    /**
     * Inserts an office as a leaf. parentIds lists the ancestor ids, as for subjects.
     */
    static void office(String id, String code, String parentIds, String suit) throws Exception {
        insert("sys_office", "id", id, "code", code, "parent_ids", parentIds, "leaf_flag", "1", "account_suit_id", suit);
    }

    /**
     * Inserts an opening-balance row. The month decides whether it is an opening row ('99'), and
     * deleted is written to del_flag.
     */
    private static void balance(String id, String suit, String subject, String year, String month, String amount,
                                String office, String deleted) throws Exception {
        insert("rcm_initial_balance_detail", "id", id, "account_suit_id", suit, "account_subject_id", subject,
                "period_year", year, "period_month", month, "initial_balance", new BigDecimal(amount),
                "assist_subject_office_id", office, "del_flag", deleted);
    }
}
