/*
 * Sets up suit S1 with expense subjects, an office tree in which D02's only leaf is D0201, a
 * financial account of year 2022 and vouchers of 2023 and 2022, then checks the BigDecimal that
 * Incurred returns. The rule {"部门":"(D01,D02)"} selects department codes D01 and D02, the latter
 * through its leaf. Other arguments narrow the sum by expense code or name, account year, generate
 * type and amount mode.
 */
package com.fr.plugin;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static com.fr.plugin.QCTest.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Incurred(connection, suit, financial account, expense filter, year, -, assist rule, -, mode,
 * generate types): voucher amounts summed per assist combination.
 */
public class IncurredTest extends DatabaseTest {

    /**
     * Department (部门) codes D01 and D02 as a parenthesised list.
     */
    private static final String D01_D02 = "{\"部门\":\"(D01,D02)\"}";

    @Before
    public void rows() throws Exception {
        subject("A5001", "5001", "Office", "1", "0,");
        subject("A5002", "5002", "Travel", "0", "0,");
        subject("A500201", "500201", "Air", "1", "0,A5002,");
        office("O1", "D01", "1", "0,");
        office("O2", "D02", "0", "0,");    // not a leaf: stands for its leaf O21
        office("O21", "D0201", "1", "0,O2,");
        office("O3", "D03", "1", "0,");
        insert("rcm_voucher_financial_account", "id", "F1", "code", "F1", "account_suit_id", "S1", "year", "2022");
        voucher("V1", "2023", "01", "A");
        voucher("V2", "2023", "02", "B");
        voucher("V3", "2022", "01", "A");
        // The default sum under D01_D02 is e1 10 + e2 200 + e3 3000 - e5 1 = 3209.00; e4 belongs
        // to D03.
        detail("e1", "V1", "S1", "A5001", "1", "10.00", "O1", "0");
        detail("e2", "V1", "S1", "A500201", "1", "200.00", "O21", "0");
        detail("e3", "V2", "S1", "A5001", "1", "3000.00", "O1", "0");
        detail("e4", "V2", "S1", "A5001", "1", "40000.00", "O3", "0");
        detail("e5", "V1", "S1", "A5001", "2", "1.00", "O1", "0");   // signed -1
        detail("e6", "V1", "S1", "A5001", "1", "500000.00", null, "0"); // no office: never counted
        detail("x1", "V3", "S1", "A5001", "1", "5.00", "O1", "0");   // year 2022
        detail("x2", "V1", "S2", "A5001", "1", "0.07", "O1", "0");   // suit S2
    }

    @Test
    public void sumsTheAssistCombinationsOfTheSuitAndYear() throws Exception {
        // parent_ids 0,O20, contains the text O2, but O201 is not O2's child, so e7's 0.01 stays
        // out.
        office("O201", "D0301", "1", "0,O20,"); // parent id O20 holds O2
        detail("e7", "V1", "S1", "A5001", "1", "0.01", "O201", "0");
        // O1: 10 + 3000 - 1, O21: 200
        assertEquals(new BigDecimal("3209.00"), incurred("", "", "2023", D01_D02, null, null));
    }

    @Test
    public void customAssistTakesTheItemsOfItsType() throws Exception {
        QCTest.customItem("C1", "K01", "ASS1");
        QCTest.customItem("C2", "K01", "ASS2");
        insert("rcm_voucher_detail", "id", "e7", "voucher_id", "V1", "account_suit_id", "S1", "account_subject_id", "A5001",
                "balance_direction", "1", "amount", new BigDecimal("0.50"), "assist_subject_ext1", "C1");
        insert("rcm_voucher_detail", "id", "e8", "voucher_id", "V1", "account_suit_id", "S1", "account_subject_id", "A5001",
                "balance_direction", "1", "amount", new BigDecimal("0.25"), "assist_subject_ext1", "C2");
        // Only C1 is of type ASS1, so e8's 0.25, also under code K01, is left out.
        assertEquals(new BigDecimal("0.50"), incurred("", "", "2023", "{\"ASS1\":\"K01\"}", null, null));
    }

    @Test
    public void blankProjectIdGivesNull() throws Exception {
        // A blank first argument, where the other tests pass the connection, makes Incurred return
        // null.
        assertNull(call("Incurred", "", "S1", "", "", "2023", null, D01_D02));
    }

    @Test
    public void expenseCodeFilterTakesTheLeavesOfTheCode() throws Exception {
        // 5002 is not a leaf; its leaf 500201 carries only e2.
        assertEquals(new BigDecimal("200.00"), incurred("", "5002", "2023", D01_D02, null, null));
    }

    @Test
    public void expenseFilterByName() throws Exception {
        insert("rcm_config_account_subject", "id", "A5003", "code", "5003", "leaf_flag", "1", "account_suit_id", "S1");
        detail("e7", "V1", "S1", "A5003", "1", "0.01", "O1", "0"); // a subject without a name
        // Only 5001 is named Office: 10 + 3000 - 1; A5003 has no name, so its 0.01 drops out.
        assertEquals(new BigDecimal("3009.00"), incurred("", "{\"name\":[\"Office\"]}", "2023", D01_D02, null, null));
    }

    @Test
    public void financialAccountYearReplacesTheYear() throws Exception {
        // F1's year 2022 applies, leaving x1's 5.00; x2 belongs to suit S2.
        assertEquals(new BigDecimal("5.00"), incurred("F1", "", "2023", D01_D02, null, null));
    }

    @Test
    public void generateTypesFilterTheVouchers() throws Exception {
        // Type A keeps V1: 10 + 200 - 1 = 209. A bare B without brackets keeps V2's 3000, since
        // O3's 40000 lies outside the departments.
        assertEquals(new BigDecimal("209.00"), incurred("", "", "2023", D01_D02, null, "[A]"));
        assertEquals(new BigDecimal("3000.00"), incurred("", "", "2023", D01_D02, null, "B"));
    }

    @Test
    public void periodTypeIsTheAmountMode() throws Exception {
        // Mode 2 counts only the credit line e5, as 1.00; mode 3 adds it unsigned: 10 + 200 + 3000
        // + 1 = 3211.
        assertEquals(new BigDecimal("1.00"), incurred("", "", "2023", D01_D02, 2, null));
        assertEquals(new BigDecimal("3211.00"), incurred("", "", "2023", D01_D02, 3, null));
    }

    @Test
    public void notNullMatchesEveryOffice() throws Exception {
        subject("A_6001", "6001", "Fee", "1", "0,");
        detail("e7", "V1", "S1", "A_6001", "1", "0.50", "O3", "0");
        // NOTNULL takes every line with an office: 3209 + e4's 40000 + e7's 0.50 = 43209.50, while
        // e6 stays out; narrowed to 6001, only e7 remains.
        assertEquals(new BigDecimal("43209.50"), incurred("", "", "2023", "{\"部门\":\"NOTNULL\"}", null, null));
        assertEquals(new BigDecimal("0.50"), incurred("", "6001", "2023", "{\"部门\":\"NOTNULL\"}", null, null));
    }

    private static Object incurred(String account, String filter, String year, String assist, Integer mode,
                                   String generateTypes) throws Exception {
        // A null mode gives the signed default, debit minus credit, as the 3209.00 totals show.
        return call("Incurred", DB, "S1", account, filter, year, null, assist, null, mode, generateTypes);
    }

    private static void office(String id, String code, String leaf, String parentIds) throws Exception {
        insert("sys_office", "id", id, "code", code, "leaf_flag", leaf, "parent_ids", parentIds, "account_suit_id", "S1");
    }

    private static void voucher(String id, String year, String month, String generateType) throws Exception {
        insert("rcm_voucher", "id", id, "account_suit_id", "S1", "period_year", year, "period_month", month,
                "voucher_generate_type", generateType);
    }
}
