/*
 * Reads rows from named database connections through DBUtils into row maps keyed by column label,
 * and keeps most results in the one cache returned by CacheManagerConfig.getJDKCache(). The cached
 * methods share one pattern. They build a key and return the stored value when present. Otherwise
 * they run SQL from SqlQueryStatementUtils, copy each row into a HashMap, store the result only
 * when it has at least one entry, and close the SqlResultSet in finally. Results come back either
 * flat or grouped by the value of one column into lists. Null comes back when the query gives no
 * result set, and empty results are never cached, so they run the query again on the next call.
 */
package com.fr.plugin.util;

import com.fr.plugin.cache.CacheManagerConfig;
import com.fr.stable.StringUtils;
import com.github.benmanes.caffeine.cache.Cache;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * All members are static and hold no fields; the cache is the only state shared between calls.
 */
public class SQLQueryCollectionUtils {
    /**
     * Runs the main query and groups the rows by the value of the key column.
     */
    public static Map<String,List<Map>> getTableKeyMap(String connectionName, String accountSuitId, String periodYear, String tableName, String keyColumn, int mode) {
        Map<String,List<Map>> rowList = null;
        // The six parts are joined with no separator. For example, table T, column K, connection
        // c, suit s, year y and mode 2 give the key TKcsy2.
        String key=tableName+keyColumn+connectionName+accountSuitId+periodYear+mode;
        Cache jdkCache = CacheManagerConfig.getJDKCache();
        // A miss runs the query; a hit is read back on the else branch with a second lookup.
        if (jdkCache.getIfPresent(key) == null) {
            String sql= SqlQueryStatementUtils.getMainSql(tableName,accountSuitId,periodYear,mode);
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            // With no result set there is nothing to read or cache, so null is returned before the
            // try block.
            if(sqlResultSet==null || sqlResultSet.getResultSet() == null){
                return null;
            }
            ResultSet rs = sqlResultSet.getResultSet();
            try {
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();

                rowList = new HashMap<>();
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getObject(i);
                        // Column labels, not names, become the map keys, and getObject keeps the
                        // driver's value types.
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    // The group value is read again by the label keyColumn. A null value puts its
                    // rows under the null key, which HashMap allows.
                    String groupKey=rs.getString(keyColumn);
                    // Rows with the same group value are appended to one list in the order the
                    // result set returns them.
                    if(rowList.get(groupKey)==null){
                        List tempList =new ArrayList();
                        tempList.add(map);
                        rowList.put(groupKey,tempList);
                    }else{
                        List tempList =rowList.get(groupKey);
                        tempList.add(map);
                        rowList.put(groupKey,tempList);
                    }
                }
                // Only a non-empty map is cached, so a query with no rows returns an empty map now
                // and is run again on the next call.
                if(rowList.size()>0){
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // rows read before the error are no answer: null, as for a failed query
                rowList = null;
            }finally {
                // Because close is in finally, it runs whether reading finishes or throws.
                sqlResultSet.close();
            }

        }else{
            rowList = (Map<String,List<Map>>)jdkCache.getIfPresent(key);
        }
        return rowList;
    }
    /**
     * Returns every row of the assist query for field as a flat list, cached under
     * field#connection#suit. Values are read with getString, so every non-null value is a String.
     */
    public static List getTableValue(String connectionName, String accountSuitId, String field) {
        List rowList = null;

        String key=field+"#"+connectionName+"#"+accountSuitId;
        // The SQL is built before the cache check, so it is built on hits as well.
        String sql= SqlQueryStatementUtils.getAssistSql(field,accountSuitId);
        Cache jdkCache = CacheManagerConfig.getJDKCache();
        if (jdkCache.getIfPresent(key) == null) {
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            if(sqlResultSet==null || sqlResultSet.getResultSet() == null){
                return null;
            }
            try {
                ResultSet rs = sqlResultSet.getResultSet();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                rowList = new ArrayList();
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getString(i);
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    rowList.add(map);
                }
                if(rowList.size()>0){
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }finally {
                sqlResultSet.close();
            }

        }else{
            rowList = (List)jdkCache.getIfPresent(key);
        }
        return rowList;
    }
    /**
     * Flat rows of the main table query, cached under table#connection#suit#year#mode by the
     * private getList.
     */
    public static List getMainTableValue(String connectionName, String accountSuitId, String periodYear, String tableName, int mode) {
        String key=tableName+"#"+connectionName+"#"+accountSuitId+"#"+periodYear+"#"+mode;
        String sql= SqlQueryStatementUtils.getMainSql(tableName,accountSuitId,periodYear,mode);
        return getList(connectionName,key,sql);
    }
    /**
     * A code for which StringUtils.isNotBlank holds goes to the five-argument form, so all such
     * codes share one cache entry. Otherwise the code text is part of the key; for example, an
     * empty code gives T#c#s##y#2. Both branches use the same SQL, which does not take the code.
     */
    public static List getMainTableValue(String connectionName, String accountSuitId, String financialAccountCode, String periodYear, String tableName, int mode) {
        List rowList =null;
        if(StringUtils.isNotBlank(financialAccountCode)){
            rowList = getMainTableValue(connectionName,accountSuitId,periodYear,tableName,mode);
        }else{
            String key=tableName+"#"+connectionName+"#"+accountSuitId+"#"+financialAccountCode+"#"+periodYear+"#"+mode;
            String sql= SqlQueryStatementUtils.getMainSql(tableName,accountSuitId,periodYear,mode);
            rowList = getList(connectionName,key,sql);
        }
        return rowList;
    }

    /**
     * Cache-aside read of sql under key: a hit returns the stored list, and a miss queries, caches
     * a non-empty list and returns it. Null comes back when no result set is returned or
     * getMetaData throws. An SQLException in the row loop returns the partial list without caching
     * it.
     */
    @Nullable
    private static List getList(String connectionName, String key, String sql) {
        List rowList = null;
        Cache jdkCache = CacheManagerConfig.getJDKCache();
        if (jdkCache.getIfPresent(key) == null) {
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            if(sqlResultSet==null || sqlResultSet.getResultSet() == null){
                return null;
            }
            try {
                ResultSet rs = sqlResultSet.getResultSet();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                rowList = new ArrayList();

                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getObject(i);
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    rowList.add(map);
                }
                if (rowList.size() > 0) {
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }finally {
                sqlResultSet.close();
            }

        }else{
            rowList = (List)jdkCache.getIfPresent(key);
        }
        return rowList;
    }
    /**
     * Runs sql on every call with no cache. A SQLException makes the result null.
     */
    public static List getList(String connectionName, String sql) {
        List rowList = null;
        SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
        if(sqlResultSet==null || sqlResultSet.getResultSet() == null){
            return null;
        }
        try {
            ResultSet rs = sqlResultSet.getResultSet();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            rowList = new ArrayList();
            while (rs.next()) {
                Map<String, Object> map = new HashMap<>();
                for (int i = 1; i <= columnCount; i++) {
                    Object value = rs.getObject(i);
                    // Labels are lower-cased with the default locale, so a column labelled
                    // ACCOUNT_ID is stored under account_id, unlike the other methods, which keep
                    // the label as reported.
                    map.put(rsMetaData.getColumnLabel(i).toLowerCase(), value);
                }
                rowList.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // rows read before the error are no answer: null, as for a failed query
            rowList = null;
        }finally {
            sqlResultSet.close();
        }
        return rowList;
    }

    /**
     * Groups dictionary rows into lists by their type column, cached under the fixed key DICT.
     */
    public static Map getDict(String connectionName) {
        Map rowList = null;
        // The key leaves out connectionName, so once cached the map is returned for whatever
        // connection is passed later.
        String key="DICT";
        String sql= SqlQueryStatementUtils.getDictSql();

        Cache jdkCache = CacheManagerConfig.getJDKCache();
        if (jdkCache.getIfPresent(key) != null) {
            rowList = (Map)jdkCache.getIfPresent(key);
        }else{
            // The map is created before the query, yet a missing result set still returns null
            // rather than this empty map.
            rowList = new HashMap<>();
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            if(sqlResultSet == null || sqlResultSet.getResultSet() == null){
                return null;
            }
            try {
                ResultSet rs = sqlResultSet.getResultSet();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getString(i);
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    // Lookup uses the exact label type. A row whose label differs in case, or
                    // whose type value is null, is grouped under the null key.
                    String type=(String)map.get("type");
                    if(rowList.get(type)!=null){
                        ((List) rowList.get(type)).add(map);
                    }else{
                        List rowTemp=new ArrayList();
                        rowTemp.add(map);
                        rowList.put(type,rowTemp);
                    }

                }
                if(rowList.size()>0){
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }finally {
                sqlResultSet.close();
            }

        }
        return rowList;
    }

    /**
     * Same flow as getDict, grouping account-suit rows by the id column under the fixed key
     * AccountSuit, again without connectionName in the key.
     */
    public static Map getAccountSuit(String connectionName) {
        Map rowList = null;
        String key="AccountSuit";
        String sql= SqlQueryStatementUtils.getAccountSuitSql();
        Cache jdkCache = CacheManagerConfig.getJDKCache();
        if (jdkCache.getIfPresent(key) != null) {
            rowList = (Map)jdkCache.getIfPresent(key);
        }else{
            rowList = new HashMap<>();
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            if(sqlResultSet == null || sqlResultSet.getResultSet() == null){
                return null;
            }
            try {
                ResultSet rs = sqlResultSet.getResultSet();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getString(i);
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    // A repeated id collects several rows in one list; a missing or null id groups
                    // under the null key.
                    String id=(String)map.get("id");
                    if(rowList.get(id)!=null){
                        ((List) rowList.get(id)).add(map);
                    }else{
                        List rowTemp=new ArrayList();
                        rowTemp.add(map);
                        rowList.put(id,rowTemp);
                    }

                }
                if(rowList.size()>0){
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                // As in getDict, rows grouped before the error are returned uncached.
                e.printStackTrace();
            }finally {
                sqlResultSet.close();
            }

        }
        return rowList;
    }

    /**
     * Financial-account rows grouped by id under the fixed key FinancialAccount, with the same
     * caching and null rules as getAccountSuit.
     */
    public static Map getFinancialAccount(String connectionName) {
        Map rowList = null;
        String key="FinancialAccount";
        String sql= SqlQueryStatementUtils.getFinancialAccountSql();
        Cache jdkCache = CacheManagerConfig.getJDKCache();
        if (jdkCache.getIfPresent(key) != null) {
            rowList = (Map)jdkCache.getIfPresent(key);
        }else{
            rowList = new HashMap<>();
            SqlResultSet sqlResultSet=DBUtils.executeQuery(connectionName,sql);
            if(sqlResultSet == null || sqlResultSet.getResultSet() == null){
                return null;
            }
            try {
                ResultSet rs = sqlResultSet.getResultSet();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = rs.getString(i);
                        map.put(rsMetaData.getColumnLabel(i), value);
                    }
                    String id=(String)map.get("id");
                    if(rowList.get(id)!=null){
                        ((List) rowList.get(id)).add(map);
                    }else{
                        List rowTemp=new ArrayList();
                        rowTemp.add(map);
                        rowList.put(id,rowTemp);
                    }

                }
                if(rowList.size()>0){
                    jdkCache.put(key, rowList);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }finally {
                sqlResultSet.close();
            }

        }
        return rowList;
    }

    /**
     * Returns the first row of the list grouped under code, or null when the grouped map is null,
     * the code is absent or its list is empty. With two rows of id A, the one read first from the
     * result set is returned.
     */
    public static Map getFinancialAccount(String connectionName, String code) {
        Map financialAccounts = getFinancialAccount(connectionName);
        List financialAccountCurrent = financialAccounts == null ? null : (List) financialAccounts.get(code);
        if(CollectionUtils.isNotEmpty(financialAccountCurrent)){
            return (Map) financialAccountCurrent.get(0);
        }else{
            return null;
        }

    }

}
