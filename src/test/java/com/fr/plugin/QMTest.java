/*
 * Tests the QM function, which adds an opening balance to the voucher amounts of the given year
 * for the chosen subjects. The setup uses QCTest's subject and office helpers and inserts three
 * opening rows (100 for 1001, and 300 and 4000 under 1002's leaves). It also inserts six vouchers
 * in different months, states and years, and voucher lines that do and do not count. The tests
 * vary the months, state, mode, subject selection and assist rule, which are arguments five to
 * eight of QM.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static com.fr.plugin.QCTest.office;
import static com.fr.plugin.QCTest.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * QM(connection, suit, subjects, year, months, assist rule, voucher state, mode): opening balance
 * plus the voucher amounts of the year, signed by the subject's balance direction.
 */
public class QMTest extends DatabaseTest {

    @Before
    public void rows() throws Exception {
        subject("A1001", "1001", "Cash", "1", "0,");
        subject("A1002", "1002", "Bank", "0", "0,");
        subject("A100201", "100201", "BankA", "1", "0,A1002,");
        subject("A100202", "100202", "BankB", "1", "0,A1002,");
        office("O1", "D01", "0,", "S1");
        office("O3", "D03", "0,", "S1");
        insert("rcm_initial_balance_detail", "id", "b1", "account_suit_id", "S1", "account_subject_id", "A1001",
                "period_year", "2023", "period_month", "99", "initial_balance", new BigDecimal("100.00"));
        insert("rcm_initial_balance_detail", "id", "b2", "account_suit_id", "S1", "account_subject_id", "A100201",
                "period_year", "2023", "period_month", "99", "initial_balance", new BigDecimal("300.00"),
                "assist_subject_office_id", "O1");
        insert("rcm_initial_balance_detail", "id", "b3", "account_suit_id", "S1", "account_subject_id", "A100202",
                "period_year", "2023", "period_month", "99", "initial_balance", new BigDecimal("4000.00"),
                "assist_subject_office_id", "O3");
        // V2 alone has state '2', V4 alone is in July, V5 is in 2022, and V6 is deleted.
        voucher("V1", "2023", "01", "1", "0");
        voucher("V2", "2023", "03", "2", "0");
        voucher("V3", "2023", "06", "1", "0");
        voucher("V4", "2023", "07", "1", "0");
        voucher("V5", "2022", "01", "1", "0");
        voucher("V6", "2023", "01", "1", "1");
        detail("d1", "V1", "S1", "A1001", "1", "10.00", "O1", "0");
        // A credit line on a debit subject, so the default mode subtracts it and mode 2 keeps it.
        detail("d2", "V1", "S1", "A1001", "2", "2.00", "O1", "0"); // against the subject's direction
        detail("d3", "V2", "S1", "A1001", "1", "30.00", "O1", "0");
        detail("d4", "V3", "S1", "A1001", "1", "600.00", "O1", "0");
        detail("d5", "V4", "S1", "A1001", "1", "7000.00", "O1", "0");
        // not counted: voucher of 2022, deleted voucher, deleted detail, detail of suit S2
        detail("x1", "V5", "S1", "A1001", "1", "0.01", "O1", "0");
        detail("x2", "V6", "S1", "A1001", "1", "0.02", "O1", "0");
        detail("x3", "V1", "S1", "A1001", "1", "0.04", "O1", "1");
        detail("x4", "V1", "S2", "A1001", "1", "0.08", "O1", "0");
        // leaves of 1002
        detail("p1", "V1", "S1", "A100201", "1", "50000.00", "O1", "0");
        detail("p2", "V1", "S1", "A100202", "1", "0.50", "O3", "0");
    }

    @Test
    public void addsSignedIncurredAmountsToTheOpeningBalance() throws Exception {
        // 100 + 10 - 2 + 30 + 600 + 7000
        assertEquals(new BigDecimal("7738.00"), call("QM", DB, "S1", "1001", "2023"));
    }

    @Test
    public void periodMissingGivesNull() throws Exception {
        // Without the year argument, QM gives null.
        assertNull(call("QM", DB, "S1", "1001"));
    }

    @Test
    public void monthsFilterTheIncurredPart() throws Exception {
        // Months 1 to 3 and 6 keep V1, V2 and V3, and the opening balance still counts: 100 + 10 -
        // 2 + 30 + 600 = 738.
        assertEquals(new BigDecimal("738.00"), call("QM", DB, "S1", "1001", "2023", "[1-3,6]"));
        // Month 7 keeps only V4: 100 + 7000 = 7100.
        assertEquals(new BigDecimal("7100.00"), call("QM", DB, "S1", "1001", "2023", "7"));
    }

    @Test
    public void stateFiltersTheIncurredPart() throws Exception {
        // Months and assist are left empty. State '1' drops V2's 30: 7738 - 30 = 7708.
        assertEquals(new BigDecimal("7708.00"), call("QM", DB, "S1", "1001", "2023", "", "", "1"));
    }

    @Test
    public void modeTakesDebitCreditOrRawAmounts() throws Exception {
        // Mode 1 sums only the debit lines: 100 + 10 + 30 + 600 + 7000 = 7740.
        assertEquals(new BigDecimal("7740.00"), call("QM", DB, "S1", "1001", "2023", "", "", "", 1));
        // Mode 2 sums only the credit line: 100 + 2 = 102.
        assertEquals(new BigDecimal("102.00"), call("QM", DB, "S1", "1001", "2023", "", "", "", 2));
        // Mode 3 adds every amount unsigned: 100 + 10 + 2 + 30 + 600 + 7000 = 7742.
        assertEquals(new BigDecimal("7742.00"), call("QM", DB, "S1", "1001", "2023", "", "", "", 3));
    }

    @Test
    public void subjectGivenByName() throws Exception {
        // Selecting by name gives the same rows as code 1001.
        assertEquals(new BigDecimal("7738.00"), call("QM", DB, "S1", "{\"name\":[\"Cash\"]}", "2023"));
    }

    @Test
    public void parentCodeFallsBackToLeavesAndAssistNarrowsBothParts() throws Exception {
        assertEquals(new BigDecimal("54300.50"), call("QM", DB, "S1", "1002", "2023"));
        // D01 is office O1, which keeps b2 and p1 only: 300 + 50000 = 50300.
        assertEquals(new BigDecimal("50300.00"), call("QM", DB, "S1", "1002", "2023", "", "{\"部门\":\"D01\"}"));
    }

    /**
     * A voucher of suit S1 with no book column. deleted is written to del_flag.
     */
    private static void voucher(String id, String year, String month, String state, String deleted) throws Exception {
        insert("rcm_voucher", "id", id, "account_suit_id", "S1", "period_year", year, "period_month", month,
                "state", state, "del_flag", deleted);
    }
}
