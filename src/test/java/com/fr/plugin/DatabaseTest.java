/*
 * Shared base for the database tests. One Host per test class supplies the plug-in's formula
 * functions. Before each test, every row of every table on the finance connection is deleted and
 * the shared query cache is dropped. Static helpers insert rows, run updates and call functions by
 * name, each opening and closing its own connection.
 */
package com.fr.plugin;

import com.fr.data.core.db.DBUtils;
import com.fr.general.FArray;
import com.fr.plugin.cache.CaffeineCacheManager;
import example.Host;
import org.junit.Before;
import org.junit.BeforeClass;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the tests that read the database: every test starts on empty tables and an empty cache,
 * and calls the plug-in's functions as the host does, through the example host.
 */
public abstract class DatabaseTest {

    /** The named connection of stubs/connections.properties. */
    protected static final String DB = "finance";

    /**
     * Set once in loadHost before any test of the class runs, then reused by call.
     */
    protected static Host host;

    @BeforeClass
    public static void loadHost() throws Exception {
        host = new Host();
    }

    @Before
    public void emptyTables() throws Exception {
        try (Connection con = DBUtils.checkDBConnection(DB).createConnection(); Statement statement = con.createStatement()) {
            List<String> tables = new ArrayList<>();
            // The names are collected first because running another statement on the same
            // Statement would close this result set.
            try (ResultSet rs = statement.executeQuery("show tables")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                // delete rather than drop keeps the schema, so each test starts on the same empty
                // tables.
                statement.executeUpdate("delete from " + table);
            }
        }
        // Otherwise cached results from the previous test would outlive the emptied tables and be
        // returned again.
        CaffeineCacheManager.invalidateAllCache();
    }

    /** Inserts one row: column names and values alternate. */
    protected static void insert(String table, Object... columnsAndValues) throws Exception {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // Column names sit at even indexes and values at odd ones; for example
        // ("id","S1","code","AS01") gives "id,code" and "?,?".
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.append(i == 0 ? "" : ",").append(columnsAndValues[i]);
            marks.append(i == 0 ? "?" : ",?");
        }
        try (Connection con = DBUtils.checkDBConnection(DB).createConnection();
             PreparedStatement statement = con.prepareStatement("insert into " + table + " (" + columns + ") values (" + marks + ")")) {
            for (int i = 1; i < columnsAndValues.length; i += 2) {
                // The value at index i goes to parameter i / 2 + 1: index 1 to parameter 1, index
                // 3 to parameter 2.
                statement.setObject(i / 2 + 1, columnsAndValues[i]);
            }
            statement.executeUpdate();
        }
    }

    /** Inserts one voucher detail line. */
    protected static void detail(String id, String voucher, String suit, String subject, String direction, String amount,
                                 String office, String deleted) throws Exception {
        // amount is parsed into a BigDecimal, so a malformed string throws before the insert.
        insert("rcm_voucher_detail", "id", id, "voucher_id", voucher, "account_suit_id", suit, "account_subject_id", subject,
                "balance_direction", direction, "amount", new BigDecimal(amount), "assist_subject_office_id", office, "del_flag", deleted);
    }

    /** Runs one statement with its parameters. */
    protected static void execute(String sql, Object... params) throws Exception {
        try (Connection con = DBUtils.checkDBConnection(DB).createConnection(); PreparedStatement statement = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }

    /** Calls the formula function registered under that name, as the host does. */
    protected static Object call(String function, Object... args) throws Exception {
        // Arguments are passed unchanged, so tests can hand a function wrong types on purpose.
        return host.function(function).run(args);
    }

    protected static FArray array(Object... items) {
        return new FArray(Arrays.asList(items));
    }
}
