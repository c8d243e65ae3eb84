/*
 * Builds the SQL text for a reporting plugin: lookup queries for assist-subject tables, dictionary
 * and account-set queries, and two families of balance queries, one over opening-balance rows and
 * one over voucher detail rows. Fixed queries are string constants, and a static initializer fills
 * a table-name-to-query map and three template buffers once, at class load. Each public method
 * either returns a constant or copies a template with toString and appends filters built from the
 * caller's values, which pass through escapeSql first. getMainSql and getJSMainSql choose a
 * template by a type string and filter by period year or by financial account. The class has only
 * a private constructor and holds no per-call state.
 */
package com.fr.plugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * sql工具类
 */
public class SqlQueryStatementUtils {
    /**
     * Each plain "select * from <table>" query must keep that exact 14-character prefix, because
     * the static initializer takes substring(14) of it to get the table name used as its map key.
     */
    private static final String RCM_CONFIG_ACCOUNT_SUBJECT = "select * from rcm_config_account_subject";
    private static final String SYS_OFFICE = "select * from sys_office";
    private static final String SYS_USER = "select * from sys_user";
    private static final String RCM_PROJECT = "select * from rcm_project";
    private static final String SYS_DICT = "select * from sys_dict where del_flag='0' ";
    /**
     * Narrows the same filter as SYS_DICT to one dictionary type; DICT_PAYTYPE below does the same
     * for another type.
     */
    private static final String DICT_EXPNATURE = "select * from sys_dict where del_flag='0' and type='expense_nature' ";
    private static final String DICT_PAYTYPE = "select * from sys_dict where del_flag='0' and type='settlement_pay_type' ";

    /**
     * Returned unchanged by the no-argument getAccountSuitSql; the one-argument overload writes
     * its own copy of this query with an id condition added.
     */
    private static final String SYS_ACCOUNT_SUIT = "select * from sys_account_suit where del_flag='0' ";

    private static final String RCM_VOUCHER_FINANCIAL_ACCOUNT = "select * from RCM_VOUCHER_FINANCIAL_ACCOUNT where del_flag='0' ";

    // 部门经济分类
    private static final String RCM_CONFIG_OFF_ECONOMIC_CLASS = "select * from rcm_config_off_economic_class";

    // 功能科目
    private static final String RCM_CONFIG_FUNCTION_SUBJECT = "select * from rcm_config_function_subject";

    // 资金来源
    private static final String RCM_CONFIG_MONEY_SOURCE = "select * from rcm_config_money_source";

    // 收款人
    private static final String RCM_CONFIG_RECEIVE = "select * from rcm_config_receive";

    // 项目分类
    private static final String RCM_PROJECT_CATEGORY = "select * from rcm_project_category";

    // 自定义辅助
    private static final String RCM_VOUCHER_CUSTOM_ASS_SUB_DTL = "SELECT assDTL.id,assDTL.name,assDTL.code,assSub.NAME assSubName,assSub.CODE assSubCode FROM rcm_voucher_custom_ass_sub_dtl assDTL LEFT JOIN rcm_voucher_custom_ass_sub assSub ON assSub.id = assDTL.custom_subject_id ";

    /**
     * Like the other plain queries here, this one has no WHERE clause, so getAssistSql can append
     * one.
     */
    private static final String RCM_PROJECT_MONEY = "select * from rcm_project_money";
    private static final String RCM_CONFIG_GOV_ECONOMIC_CLASS = "select * from rcm_config_gov_economic_class";


    private static final String RCM_CONFIG_DUTY_CLASS = "select * from rcm_config_duty_class";
    /**
     * Keys are upper-case table names and getAssistSql upper-cases its argument before lookup, so
     * table names match in any letter case.
     */
    private static final Map<String, String> ASSISTMAP;
    /**
     * Template with ${accountSuitId} and ${financialAccountId} placeholders, which
     * getAccountSubjectSql fills on each call.
     */
    private static final StringBuffer ACCOUNTSUBJECTSQL;
    /**
     * Opening-balance template that already ends inside a WHERE clause, so every caller appends
     * only "AND ..." conditions.
     */
    private static final StringBuffer QCSQLBUFFER;
    /**
     * Voucher-detail template; its CASE expression for the amount column is the exact text that
     * the incurred-SQL methods search for when they switch mode.
     */
    private static final StringBuffer INCURREDSQLBUFFER;

    static {
        // Filled only in this block and only read afterwards.
        ASSISTMAP = new HashMap<String, String>();
        // Example: "select * from sys_office".substring(14) gives "sys_office", so the query is
        // stored under "SYS_OFFICE".
        ASSISTMAP.put(RCM_CONFIG_ACCOUNT_SUBJECT.substring(14).toUpperCase(), RCM_CONFIG_ACCOUNT_SUBJECT);
        ASSISTMAP.put(SYS_OFFICE.substring(14).toUpperCase(), SYS_OFFICE);
        ASSISTMAP.put(SYS_USER.substring(14).toUpperCase(), SYS_USER);
        ASSISTMAP.put(RCM_PROJECT.substring(14).toUpperCase(), RCM_PROJECT);

        ASSISTMAP.put(RCM_CONFIG_OFF_ECONOMIC_CLASS.substring(14).toUpperCase(), RCM_CONFIG_OFF_ECONOMIC_CLASS);
        ASSISTMAP.put(RCM_CONFIG_FUNCTION_SUBJECT.substring(14).toUpperCase(), RCM_CONFIG_FUNCTION_SUBJECT);
        ASSISTMAP.put(RCM_CONFIG_MONEY_SOURCE.substring(14).toUpperCase(), RCM_CONFIG_MONEY_SOURCE);
        ASSISTMAP.put(RCM_CONFIG_RECEIVE.substring(14).toUpperCase(), RCM_CONFIG_RECEIVE);
        ASSISTMAP.put(RCM_PROJECT_CATEGORY.substring(14).toUpperCase(), RCM_PROJECT_CATEGORY);
        // A literal key is needed because substring(14) of this join query would give part of its
        // column list, not a table name.
        ASSISTMAP.put("RCM_VOUCHER_CUSTOM_ASS_SUB_DTL", RCM_VOUCHER_CUSTOM_ASS_SUB_DTL);
        ASSISTMAP.put(RCM_PROJECT_MONEY.substring(14).toUpperCase(), RCM_PROJECT_MONEY);
        ASSISTMAP.put(RCM_CONFIG_GOV_ECONOMIC_CLASS.substring(14).toUpperCase(), RCM_CONFIG_GOV_ECONOMIC_CLASS);
        ASSISTMAP.put(RCM_CONFIG_DUTY_CLASS.substring(14).toUpperCase(), RCM_CONFIG_DUTY_CLASS);

        // The three buffers are appended to only here; every later use calls toString, which
        // leaves the shared buffer unchanged.
        ACCOUNTSUBJECTSQL = new StringBuffer();
        ACCOUNTSUBJECTSQL.append("SELECT \n");
        ACCOUNTSUBJECTSQL.append("s.id, \n");
        ACCOUNTSUBJECTSQL.append("s.code, \n");
        ACCOUNTSUBJECTSQL.append("s.name, \n");
        ACCOUNTSUBJECTSQL.append("s.parent_id, \n");
        ACCOUNTSUBJECTSQL.append("s.parent_ids, \n");
        ACCOUNTSUBJECTSQL.append("s.subject_class, \n");
        ACCOUNTSUBJECTSQL.append("s.year, \n");
        ACCOUNTSUBJECTSQL.append("s.balance_direction, \n");
        ACCOUNTSUBJECTSQL.append("s.leaf_flag  \n");
        ACCOUNTSUBJECTSQL.append("FROM \n");
        ACCOUNTSUBJECTSQL.append("rcm_config_account_subject s \n");
        // The inner join keeps only subjects that have a relation row linking them to a financial
        // account.
        ACCOUNTSUBJECTSQL.append("JOIN rcm_voucher_fin_acc_sub_rel f ON s.id = f.account_subject_id  \n");
        ACCOUNTSUBJECTSQL.append("WHERE \n");
        // The account-set placeholder appears twice, here and on the subject table two lines down;
        // replaceAll fills both.
        ACCOUNTSUBJECTSQL.append("f.account_suit_id = '${accountSuitId}'  \n");
        ACCOUNTSUBJECTSQL.append("AND f.financial_account_id = '${financialAccountId}'  \n");
        ACCOUNTSUBJECTSQL.append("AND s.account_suit_id = '${accountSuitId}'  \n");
        // No trailing newline or space is needed here, because getAccountSubjectSql appends
        // nothing after the placeholders are filled.
        ACCOUNTSUBJECTSQL.append("AND s.DEL_FLAG = '0' ");

        QCSQLBUFFER = new StringBuffer();
        QCSQLBUFFER.append(" SELECT \n");
        QCSQLBUFFER.append(" initialDetail.id AS \"id\", \n");
        QCSQLBUFFER.append(" initialDetail.account_subject_id AS \"accountId\", \n");
        QCSQLBUFFER.append(" accountSubject.code AS \"accountCode\", \n");
        QCSQLBUFFER.append(" accountSubject.name AS \"accountName\", \n");
        QCSQLBUFFER.append(" initialDetail.period_year AS \"periodYear\", \n");
        QCSQLBUFFER.append(" initialDetail.initial_balance AS \"amount\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_office_id AS \"officeId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_user_id AS \"userId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_project_id AS \"projectId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_bp_id AS \"bpId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_fs_id AS \"fsId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_pay_type AS \"payType\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ms_id AS \"msId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_exp_nature AS \"expNature\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_receive_id AS \"receiveId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_pc_id AS \"pcId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_gov_ec_id AS \"govEcId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_duty_Class_id AS \"dutyClassId\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext1 AS \"ext1\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext2 AS \"ext2\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext3 AS \"ext3\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext4 AS \"ext4\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext5 AS \"ext5\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext6 AS \"ext6\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext7 AS \"ext7\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext8 AS \"ext8\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext9 AS \"ext9\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext10 AS \"ext10\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext11 AS \"ext11\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext12 AS \"ext12\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext13 AS \"ext13\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext14 AS \"ext14\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext15 AS \"ext15\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext16 AS \"ext16\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext17 AS \"ext17\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext18 AS \"ext18\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext19 AS \"ext19\", \n");
        QCSQLBUFFER.append(" initialDetail.assist_subject_ext20 AS \"ext20\" \n");
        QCSQLBUFFER.append(" FROM rcm_initial_balance_detail initialDetail  \n");
        QCSQLBUFFER.append(" left join rcm_config_account_subject accountSubject \n");
        QCSQLBUFFER.append(" on accountSubject.id=initialDetail.account_subject_id \n");
        QCSQLBUFFER.append(" WHERE \n");
        // Only rows whose period_month is '99' are read by the opening-balance queries.
        QCSQLBUFFER.append(" initialDetail.period_month = '99' \n");
        QCSQLBUFFER.append(" AND initialDetail.del_flag='0' \n");

        INCURREDSQLBUFFER = new StringBuffer();
        INCURREDSQLBUFFER.append(" SELECT  \n");
        INCURREDSQLBUFFER.append(" deail.account_subject_id AS \"accountId\", \n");
        INCURREDSQLBUFFER.append(" accountSubject.code AS \"accountCode\", \n");
        INCURREDSQLBUFFER.append(" accountSubject.name AS \"accountName\", \n");
        INCURREDSQLBUFFER.append(" voucher.period_year AS \"periodYear\", \n");
        INCURREDSQLBUFFER.append(" voucher.period_month AS \"periodMonth\", \n");
        INCURREDSQLBUFFER.append(" voucher.voucher_generate_type AS \"generateType\", \n");
        INCURREDSQLBUFFER.append(" deail.balance_direction AS \"balance\", \n");
        INCURREDSQLBUFFER.append(" voucher.state AS \"state\", \n");
        // Default signed amount: with the subject's direction '1' and a detail row of direction
        // '2' for 100, the column is -100; with matching directions it is 100.
        INCURREDSQLBUFFER.append(" ( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )  AS \"amount\" , \n");

        INCURREDSQLBUFFER.append(" deail.assist_subject_office_id AS \"officeId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_user_id AS \"userId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_project_id AS \"projectId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_bp_id AS \"bpId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_fs_id AS \"fsId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_pay_type AS \"payType\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ms_id AS \"msId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_exp_nature AS \"expNature\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_receive_id AS \"receiveId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_pc_id AS \"pcId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_gov_ec_id AS \"govEcId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_duty_Class_id AS \"dutyClassId\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext1 AS \"ext1\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext2 AS \"ext2\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext3 AS \"ext3\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext4 AS \"ext4\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext5 AS \"ext5\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext6 AS \"ext6\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext7 AS \"ext7\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext8 AS \"ext8\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext9 AS \"ext9\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext10 AS \"ext10\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext11 AS \"ext11\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext12 AS \"ext12\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext13 AS \"ext13\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext14 AS \"ext14\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext15 AS \"ext15\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext16 AS \"ext16\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext17 AS \"ext17\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext18 AS \"ext18\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext19 AS \"ext19\", \n");
        INCURREDSQLBUFFER.append(" deail.assist_subject_ext20 AS \"ext20\"  \n");
        INCURREDSQLBUFFER.append(" FROM \n");
        INCURREDSQLBUFFER.append(" rcm_voucher_detail deail \n");
        // Although these joins are LEFT joins, the WHERE test on voucher.del_flag drops any detail
        // row whose voucher is not found, since its del_flag is then null.
        INCURREDSQLBUFFER.append(" LEFT JOIN rcm_voucher voucher ON deail.voucher_id = voucher.id \n");
        INCURREDSQLBUFFER.append(" LEFT JOIN rcm_config_account_subject accountSubject ON accountSubject.id = deail.account_subject_id  \n");
        // Ends in a newline so that the filters appended by callers start on a fresh line.
        INCURREDSQLBUFFER.append(" WHERE deail.del_flag='0' and voucher.del_flag='0' \n");
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private SqlQueryStatementUtils() {
    }

    /**
     * 获取辅助sql
     *
     * @return
     */
    public static String getAssistSql(String tableName, String accountSuitId) {
        // Upper-casing matches the upper-case keys stored in ASSISTMAP.
        String upperName = tableName.toUpperCase();
        String sql = ASSISTMAP.get(upperName);
        // The filter is appended straight after the stored query, so no query placed in ASSISTMAP
        // may already contain its own WHERE clause. The custom assist query joins two tables, so
        // its filter names the columns of the item table.
        String alias = RCM_VOUCHER_CUSTOM_ASS_SUB_DTL.equals(sql) ? "assDTL." : "";
        // Example: "sys_office" with account set A1 gives "select * from sys_office where del_flag
        // = '0' AND account_suit_id ='A1'"; for the custom assist query both columns take the
        // "assDTL." prefix.
        return sql + " where " + alias + "del_flag = '0' AND " + alias + "account_suit_id ='" + escapeSql(accountSuitId) + "'";
    }

    /**
     * sys_dict
     *
     * @return
     */
    public static String getDictSql() {
        // Returned unchanged; the dictionary filter is already part of the constant.
        return SYS_DICT;
    }

    /**
     * sys_dict 费用性质
     *
     * @return
     */
    public static String getExpNatureSql() {
        return DICT_EXPNATURE;
    }

    /**
     * sys_dict
     *
     * @return
     */
    public static String getPayTypeSql() {
        return DICT_PAYTYPE;
    }

    /**
     * 获取账套
     *
     * @return
     */
    public static String getAccountSuitSql() {
        return SYS_ACCOUNT_SUIT;
    }

    /**
     * 获取账套
     *
     * @return
     */
    public static String getAccountSuitSql(String accountSuitId) {
        // The id is escaped before concatenation, so an id of O'B is written as 'O''B' and stays a
        // single literal.
        return "select * from sys_account_suit where del_flag='0'  and id='" + escapeSql(accountSuitId) + "'";
    }

    /**
     * 获取财务账
     *
     * @return
     */
    public static String getFinancialAccountSql() {
        return RCM_VOUCHER_FINANCIAL_ACCOUNT;
    }

    /**
     * Dispatches on type; any other type value returns an empty string, and mode matters only to
     * the incurred branch.
     */
    public static String getMainSql(String type, String accountSuitId, String periodYear, int mode) {
        String sql = "";
        // The type strings here contain an underscore; getJSMainSql uses different type strings
        // without one.
        if ("finalAccounts_QC".equals(type)) {
            // 期初sql
            sql = getQCSql(accountSuitId, periodYear);
        } else if ("finalAccounts_Incurred".equals(type)) {
            // 本期sql
            sql = getIncurredSql(accountSuitId, periodYear, mode);
        }
        return sql;
    }


    /**
     * 获取满足条件的科目
     *
     * @return
     */
    public static String getAccountSubjectSql(String accountSuitId, String financialAccountId) {
        // replaceAll takes a regular expression, so the "$" and braces in each placeholder are
        // escaped in the pattern; every occurrence of each placeholder is replaced.
        return ACCOUNTSUBJECTSQL.toString().replaceAll("\\$\\{accountSuitId\\}", escapeSql(accountSuitId)).replaceAll("\\$\\{financialAccountId\\}", escapeSql(financialAccountId));
    }

    /**
     * Counterpart of getMainSql that filters by financial account instead of by period year; an
     * unmatched type returns an empty string.
     */
    public static String getJSMainSql(String type, String accountSuitId, String financialAccountId, int mode) {
        String sql = "";
        if ("finalAccountsQC".equals(type)) {
            // 期初sql
            sql = getJSQCSql(accountSuitId, financialAccountId);
        } else if ("finalAccountsIncurred".equals(type)) {
            // 本期sql
            sql = getJSIncurredSql(accountSuitId, financialAccountId, mode);
        }
        return sql;
    }

    /**
     * 获取期初sql
     *
     * @param accountSuitId
     * @return
     */
    public static String getQCSql(String accountSuitId, String periodYear) {
        // toString returns a new String, so appending to it does not change the shared template.
        String sql = QCSQLBUFFER.toString();
        // Restricts opening-balance rows to one account set and one period year.
        return sql + " AND initialDetail.account_suit_id='" + escapeSql(accountSuitId) + "' AND initialDetail.period_year='" + escapeSql(periodYear) + "'";
    }

    /**
     * 获取本期sql
     *
     * @param accountSuitId
     * @param periodYear
     * @return
     */
    public static String getIncurredSql(String accountSuitId, String periodYear, int mode) {
        String sql = INCURREDSQLBUFFER.toString();
        // Mode 1 keeps the amount only for detail rows of direction '1' and gives 0 for the rest;
        // mode 2 does the same for '2'. Example: an amount of 100 with direction '2' becomes 0 in
        // mode 1 and 100 in mode 2.
        if (mode == 1) {
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "( CASE WHEN deail.balance_direction = '1' THEN deail.amount ELSE 0 END )");
        } else if (mode == 2) {
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "( CASE WHEN deail.balance_direction = '2' THEN deail.amount ELSE 0 END )");
        } else if (mode == 3) {
            // Mode 3 takes the raw amount whatever its direction; any mode other than 1 to 3 keeps
            // the signed CASE of the template.
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "deail.amount");
        }
        // The year is taken from the voucher header, while the account set is taken from the
        // detail row.
        return sql + "  AND voucher.period_year='" + escapeSql(periodYear) + "' AND deail.account_suit_id='" + escapeSql(accountSuitId) + "' AND deail.del_flag = '0' ";
    }

    /**
     * Same template as getQCSql, but it filters by financial account rather than by year, so
     * opening rows of every year are returned.
     */
    public static String getJSQCSql(String accountSuitId, String financialAccountId) {
        String sql = QCSQLBUFFER.toString();
        return sql + " AND initialDetail.account_suit_id='" + escapeSql(accountSuitId) + "' AND initialDetail.financial_account_id='" + escapeSql(financialAccountId) + "' ";
    }

    /**
     * Mode handling matches getIncurredSql, and each search string must stay identical to the CASE
     * text in INCURREDSQLBUFFER or String.replace finds nothing and the signed amount is kept.
     */
    public static String getJSIncurredSql(String accountSuitId, String financialAccountId, int mode) {
        String sql = INCURREDSQLBUFFER.toString();
        if (mode == 1) {
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "( CASE WHEN deail.balance_direction = '1' THEN deail.amount ELSE 0 END )");
        } else if (mode == 2) {
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "( CASE WHEN deail.balance_direction = '2' THEN deail.amount ELSE 0 END )");
        } else if (mode == 3) {
            sql = sql.replace("( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN deail.amount ELSE - deail.amount END )", "deail.amount");
        }
        // There is no year condition here, so detail rows of every period for the account set and
        // financial account are included.
        return sql + "   AND deail.account_suit_id='" + escapeSql(accountSuitId) + "' AND deail.financial_account_id='" + escapeSql(financialAccountId) + "' ";
    }

    // 转义单引号，避免值被拼进sql时打断字符串字面量
    private static String escapeSql(String value) {
        // Doubles each single quote, so "O'B" becomes "O''B" and is read by the database as one
        // literal; null is passed back unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
