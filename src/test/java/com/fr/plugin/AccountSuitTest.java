/*
 * Tests the AccountSuit function against two sys_account_suit rows. Given a connection and an id
 * it returns the row's name, a third argument picks another column, and an id that is not a String
 * yields null. The last test shows that results come from the shared cache, so database updates
 * stay invisible until invalidateAllCache drops every entry.
 */
package com.fr.plugin;

import com.fr.plugin.cache.CaffeineCacheManager;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** AccountSuit: [connection, suit id, column (default name)]; and what clearing the cache changes. */
public class AccountSuitTest extends DatabaseTest {

    @Before
    public void suits() throws Exception {
        insert("sys_account_suit", "id", "S1", "code", "AS01", "name", "Main suit");
        insert("sys_account_suit", "id", "1", "code", "AS02", "name", "Suit one");
    }

    @Test
    public void returnsAColumnOfTheSuitRow() throws Exception {
        assertEquals("Main suit", call("AccountSuit", DB, "S1"));
        assertEquals("AS01", call("AccountSuit", DB, "S1", "code"));
        assertEquals("Suit one", call("AccountSuit", DB, "1"));
    }

    @Test
    public void idNotAStringGivesNull() throws Exception {
        // The number 1 finds nothing even though a row with the text id "1" exists.
        assertNull(call("AccountSuit", DB, 1));
    }

    @Test
    public void changedRowsShowOnlyAfterTheCacheIsCleared() throws Exception {
        insert("rcm_voucher_financial_account", "id", "FA1", "account_suit_id", "S1");
        insert("rcm_config_account_subject", "id", "A1", "code", "1001", "account_suit_id", "S1");
        insert("rcm_initial_balance_detail", "id", "I1", "account_suit_id", "S1", "financial_account_id", "FA1",
                "account_subject_id", "A1", "period_month", "99", "initial_balance", new BigDecimal("100.00"));
        assertEquals("Main suit", call("AccountSuit", DB, "S1"));
        assertEquals(new BigDecimal("100.00"), call("JSQC", DB, "FA1", "1001", ""));

        execute("update sys_account_suit set name = ? where id = ?", "Renamed", "S1");
        execute("update rcm_initial_balance_detail set initial_balance = ? where id = ?", new BigDecimal("80.00"), "I1");
        // Both reads still give Main suit and 100.00, because the first calls filled the cache.
        assertEquals("Main suit", call("AccountSuit", DB, "S1"));
        assertEquals(new BigDecimal("100.00"), call("JSQC", DB, "FA1", "1001", ""));

        // With every entry dropped, the next calls read the database again and see Renamed and
        // 80.00.
        CaffeineCacheManager.invalidateAllCache();
        assertEquals("Renamed", call("AccountSuit", DB, "S1"));
        assertEquals(new BigDecimal("80.00"), call("JSQC", DB, "FA1", "1001", ""));
    }
}
