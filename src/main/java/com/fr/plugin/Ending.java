/*
 * Computes one ending balance for accounting subjects and returns it as a double. The positional
 * arguments name a database connection, an account suit, subject codes, a period, a balance
 * direction, a posting switch and assist filters. One query turns the codes into leaf subject ids
 * in the suit. A second query adds their initial balances to their voucher movements up to the
 * given month and sums the two. Every value is escaped by escapeSql and written into the SQL text
 * as a quoted literal. Both statements share one connection, which is closed at the end.
 */
package com.fr.plugin;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.transform.ExecuteFunctionRecord;
import com.fr.plugin.util.JsonUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The only public entry point is run, which reads its arguments by position and returns a double
 * boxed as Object.
 */
public class Ending extends AbstractFunction {
    /**
     * Arguments by position are: connection name, suit id, subject code or bracketed list of
     * codes, year, month, direction, a Boolean for unposted vouchers, and an assist JSON object.
     * Returns 0.0 when the connection name is not a String, when no connection is found, when the
     * codes match no leaf subject, or when any query step throws.
     */
    @Override
    @Focus(id = "com.fr.plugin.function.finalAccounts", text = "Plugin-finalAccounts_Function_Ending", source = Original.PLUGIN)
    @ExecuteFunctionRecord
    public Object run(Object[] args) {
        //数据库的名称
        // 分组号
        // 科目代码
        // 年份
        // 期间
        // 方向
        // 是否包含未过账(是否只取已过账数据)
        // 辅助核算JSON
        Object dbName = null;
        Object suitName = null;
        Object accountSubjectCode = null;
        Object year = null;
        Object month = null;
        Object balanceDirection = null;
        Object isContainsUnPosting = null;
        Object assistJson = null;
        // Each argument is read only if the array is long enough, so a shorter call leaves the
        // later ones null. The instanceof checks below then treat them as not given.
        if (args.length > 0) {
            dbName = args[0];
        }
        if (args.length > 1) {
            suitName = args[1];
        }
        if (args.length > 2) {
            accountSubjectCode = args[2];
        }
        if (args.length > 3) {
            year = args[3];
        }
        if (args.length > 4) {
            month = args[4];
        }
        if (args.length > 5) {
            balanceDirection = args[5];
        }
        if (args.length > 6) {
            isContainsUnPosting = args[6];
        }
        if (args.length > 7) {
            assistJson = args[7];
        }
        // Only the final read of the balance query assigns result, so every early return and every
        // caught failure gives 0.0.
        double result = 0d;
        // Ordered list used to build a cumulative filter from January up to the requested month.
        String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        if (dbName instanceof String) {
            // A suit name that is not a String leaves suitId empty, and that empty value is still
            // written into every account_suit_id condition.
            String suitId = "";
            if (suitName instanceof String) {
                suitId = (String) suitName;
            }
            // A null lookup result skips both queries and leaves result at 0.0.
            Connection connection = DBUtils.checkDBConnection((String) dbName);
            java.sql.Connection con = null;
            PreparedStatement statement = null;
            ResultSet resultSet = null;
            if (connection != null) {
                try {
                    con = connection.createConnection();
                    //用于存放所有科目ID
                    List<String> accountSubjectIdList = new ArrayList<>();
                    // Stays null unless codes resolve to ids, and null drops the subject condition
                    // from both sums.
                    String accountSubjectIds = null;
                    if (accountSubjectCode instanceof String) {
                        String accountSubjectCodes = (String) accountSubjectCode;
                        if (StringUtils.isNotBlank(accountSubjectCodes)) {
                            StringBuffer inCondition = new StringBuffer();
                            // Input containing ']' after its first character is treated as a list.
                            // For example, ["1001","1002"] loses its brackets and quotes, is split
                            // on commas, and becomes ('1001','1002'). Plain 1001 becomes ('1001').
                            if (accountSubjectCodes.indexOf("]") > 0) {
                                // 数组形式的科目代码, 逐个转义后拼成 in 条件
                                String[] codes = accountSubjectCodes.replaceAll("[\\[\\]\"]", "").split(",");
                                inCondition.append("(");
                                for (int i = 0; i < codes.length; i++) {
                                    inCondition.append(i > 0 ? "," : "").append("'").append(escapeSql(codes[i].trim())).append("'");
                                }
                                inCondition.append(")");
                            } else {
                                inCondition.append("('").append(escapeSql(accountSubjectCodes)).append("')");
                            }
                            StringBuffer sql = new StringBuffer();
                            sql.append("SELECT\n");
                            sql.append("id \n");
                            sql.append("FROM\n");
                            sql.append("rcm_config_account_subject \n");
                            sql.append("WHERE\n");
                            // Selects leaf subjects that either descend from any listed code,
                            // whose id their comma-separated parent_ids hold, or are listed
                            // themselves.
                            sql.append("(EXISTS (\n");
                            // Finds the undeleted subjects in the same suit whose CODE is one of
                            // the requested codes. Their ids are then sought in each row's
                            // ancestor chain.
                            sql.append("SELECT id FROM rcm_config_account_subject parent WHERE parent.CODE in ").append(inCondition.toString()).append(" AND parent.del_flag = '0' AND parent.account_suit_id = '").append(escapeSql(suitId)).append("'\n");
                            // Wrapping both sides in commas matches whole ids only. For example,
                            // parent_ids 0,12,34 becomes ,0,12,34, which is LIKE %,12,% but not
                            // %,1,%.
                            sql.append("AND concat(',', rcm_config_account_subject.parent_ids, ',') LIKE concat('%,', parent.id, ',%') \n");
                            sql.append(") \n");
                            sql.append("OR CODE in ").append(inCondition.toString()).append(" )\n");
                            // Only leaves are kept, so a listed non-leaf code counts only through
                            // its leaf descendants.
                            sql.append("AND leaf_flag = 1 \n");
                            sql.append("AND del_flag = '0' \n");
                            sql.append("AND account_suit_id = '").append(escapeSql(suitId)).append("' \n");

                            statement = con.prepareStatement(sql.toString());
                            resultSet = statement.executeQuery();
                            while (resultSet.next()) {
                                String accountSubjectId = resultSet.getString("id");
                                // Each id is quoted and escaped here so the list can be turned
                                // straight into an SQL IN list.
                                accountSubjectIdList.add("'" + escapeSql(accountSubjectId) + "'");
                            }
                            // Closed now because statement and resultSet are reused for the
                            // balance query, and the finally block closes only the last ones
                            // assigned.
                            resultSet.close();
                            statement.close();
                            // A code that matches no leaf has no balance.
                            if (accountSubjectIdList.isEmpty()) {
                                return result;
                            }
                        }
                    }
                    // With a blank code no subject filter is added, and both sums cover every
                    // subject in the suit.
                    if (accountSubjectIdList.size() > 0) {
                        // List.toString gives ['7', '9'], and swapping the brackets for
                        // parentheses gives ('7', '9') for the IN conditions.
                        accountSubjectIds = accountSubjectIdList.toString().replaceAll("]", ")").replaceAll("\\[", "(");
                    }
                    // The outer SELECT sums two rows joined by UNION ALL: initial balances and
                    // signed voucher movements. SUM skips a NULL row, so a branch with no matching
                    // rows adds nothing.
                    StringBuffer initialBalanceSql = new StringBuffer();
                    initialBalanceSql.append("SELECT\n");
                    initialBalanceSql.append("sum( initial_balance ) amount\n");
                    initialBalanceSql.append("FROM\n");
                    initialBalanceSql.append("(\n");
                    initialBalanceSql.append("SELECT\n");
                    initialBalanceSql.append("sum( initial_balance ) initial_balance \n");
                    initialBalanceSql.append("FROM\n");
                    initialBalanceSql.append("rcm_initial_balance_detail balance\n");
                    initialBalanceSql.append("WHERE\n");
                    // Only rows with period_month '99' are summed as initial balances.
                    initialBalanceSql.append("balance.period_month = '99' \n");
                    if (accountSubjectIds != null) {
                        initialBalanceSql.append("AND balance.account_subject_id in ").append(accountSubjectIds).append(" \n");
                    }
                    // A blank or missing year applies no year condition, so rows from every year
                    // are summed.
                    if (year instanceof String && StringUtils.isNotBlank((String) year)) {
                        initialBalanceSql.append("AND balance.period_year = '").append(escapeSql((String) year)).append("' \n");
                    }
                    if (assistJson instanceof String && StringUtils.isNotBlank(assistJson.toString())) {
                        // Each recognised key adds one condition on its assist column, and keys
                        // not listed below are ignored. Most keys find the id by matching the
                        // given code in a lookup table. A value that is not a String makes the
                        // cast throw, which the catch below turns into 0.0.
                        Map assistMap = JsonUtils.toMap(assistJson.toString());
                        for (String key : (Set<String>) assistMap.keySet()) {
                            String value = escapeSql((String) assistMap.get(key));
                            if ("部门".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_office_id = (select id from sys_office where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("员工".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_user_id = (select id from sys_user where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("项目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_project_id = (select id from rcm_project where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("经济科目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_bp_id = (select id from rcm_config_budget_project where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("功能科目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_fs_id = (select id from rcm_config_function_subject where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("支付方式".equals(key)) {
                                // Payment type and, further down, expense nature compare the raw
                                // value directly instead of looking up an id.
                                initialBalanceSql.append("AND assist_subject_pay_type = '").append(value).append("' \n");
                            } else if ("资金来源".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_ms_name = (select id from rcm_config_money_source where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("支出性质".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_exp_nature = '").append(value).append("' \n");
                            } else if ("对象".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_receive_id = (select id from RCM_CONFIG_RECEIVE where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("项目类型".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_pc_id = (select id from rcm_project_category where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if (key.indexOf("自定义辅助核算类型") >= 0) {
                                // The marker is nine characters long, so substring(9) keeps what
                                // follows it. For example, the marker followed by 1 gives suffix 1
                                // and column assist_subject_ext1.
                                String index = key.substring(9, key.length());
                                // 后缀拼入列名, 只接受字母数字下划线
                                if (index.matches("\\w*")) {
                                    initialBalanceSql.append("AND assist_subject_ext").append(index).append(" = (select id from rcm_voucher_custom_ass_sub_dtl where code='")
                                            .append(value)
                                            .append("') \n");
                                }
                            }
                        }
                    }
                    initialBalanceSql.append("AND balance.period_month = '99'");
                    // The suit and undeleted-row conditions close the initial-balance branch
                    // before the movement branch begins.
                    initialBalanceSql.append("AND balance.account_suit_id = '").append(escapeSql(suitId)).append("'  \n");
                    // UNION ALL keeps both sums even when they are equal, where UNION would merge
                    // two equal rows into one and lose an amount.
                    initialBalanceSql.append("AND balance.del_flag = '0' UNION ALL\n");
                    initialBalanceSql.append("SELECT \n");
                    // A detail row adds its amount when its direction matches the chosen one and
                    // subtracts it otherwise. For example, with direction 1, rows of 100 at
                    // direction 1 and 30 at direction 2 give 70. When no direction is given, each
                    // row is compared with its own subject's direction.
                    if (balanceDirection instanceof String) {
                        // 根据所选方向计算余额
                        if ("借方".equals(balanceDirection)) {
                            initialBalanceSql.append("sum( ( CASE WHEN deail.balance_direction = '1' THEN amount ELSE - amount END ) ) initial_balance \n");
                        } else if ("贷方".equals(balanceDirection)) {
                            initialBalanceSql.append("sum( ( CASE WHEN deail.balance_direction = '2' THEN amount ELSE - amount END ) ) initial_balance \n");
                        } else {
                            initialBalanceSql.append("sum( ( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN amount ELSE - amount END ) ) initial_balance \n");
                        }
                    } else {
                        initialBalanceSql.append("sum( ( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN amount ELSE - amount END ) ) initial_balance \n");
                    }
                    initialBalanceSql.append("FROM\n");
                    initialBalanceSql.append("rcm_voucher_detail deail\n");
                    // The voucher join supplies the year and month columns, and the subject join
                    // supplies the subject's own direction.
                    initialBalanceSql.append("LEFT JOIN rcm_voucher voucher ON deail.voucher_id = voucher.id\n");
                    initialBalanceSql.append("LEFT JOIN rcm_config_account_subject accountSubject ON accountSubject.id = deail.account_subject_id \n");
                    initialBalanceSql.append("WHERE\n");
                    initialBalanceSql.append("deail.del_flag = '0' \n");
                    if (accountSubjectIds != null) {
                        initialBalanceSql.append("AND deail.account_subject_id in ").append(accountSubjectIds).append(" \n");
                    }
                    if (year instanceof String && StringUtils.isNotBlank((String) year)) {
                        initialBalanceSql.append("AND voucher.period_year = '").append(escapeSql((String) year)).append("' \n");
                    }
                    // Balances run from January to the requested month. For example, month 03
                    // gives ('01', '02', '03'). A value matching no entry, such as 3, never breaks
                    // the loop and so takes all twelve months.
                    if (month instanceof String && StringUtils.isNotBlank((String) month)) {
                        List<String> monthIdList = new ArrayList<>();
                        for (String monthValue : months) {
                            monthIdList.add("'" + monthValue + "'");
                            if (monthValue.equals(month)) {
                                break;
                            }
                        }
                        String monthIds = monthIdList.toString().replaceAll("]", ")").replaceAll("\\[", "(");
                        initialBalanceSql.append("AND voucher.period_month in ").append(monthIds).append(" \n");
                    }
                    // True takes the unposted state '3' as well as the posted state '4'. False
                    // or a non-boolean value selects state '4' alone.
                    if (isContainsUnPosting instanceof Boolean) {
                        if ((Boolean) isContainsUnPosting) {
                            initialBalanceSql.append("AND state in ('3', '4') \n");
                        } else {
                            initialBalanceSql.append("AND state = '4' \n");
                        }
                    } else {
                        initialBalanceSql.append("AND state = '4' \n");
                    }
                    // The same assist conditions are repeated for the movement branch so both sums
                    // cover the same assist values.
                    if (assistJson instanceof String && StringUtils.isNotBlank(assistJson.toString())) {
                        Map assistMap = JsonUtils.toMap(assistJson.toString());
                        for (String key : (Set<String>) assistMap.keySet()) {
                            String value = escapeSql((String) assistMap.get(key));
                            if ("部门".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_office_id = (select id from sys_office where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("员工".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_user_id = (select id from sys_user where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("项目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_project_id = (select id from rcm_project where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("经济科目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_bp_id = (select id from rcm_config_budget_project where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("功能科目".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_fs_id = (select id from rcm_config_function_subject where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("支付方式".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_pay_type = '").append(value).append("' \n");
                            } else if ("资金来源".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_ms_name = (select id from rcm_config_money_source where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("支出性质".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_exp_nature = '").append(value).append("' \n");
                            } else if ("对象".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_receive_id = (select id from RCM_CONFIG_RECEIVE where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if ("项目类型".equals(key)) {
                                initialBalanceSql.append("AND assist_subject_pc_id = (select id from rcm_project_category where code='")
                                        .append(value)
                                        .append("') \n");
                            } else if (key.indexOf("自定义辅助核算类型") >= 0) {
                                String index = key.substring(9, key.length());
                                // 后缀拼入列名, 只接受字母数字下划线
                                if (index.matches("\\w*")) {
                                    initialBalanceSql.append("AND assist_subject_ext").append(index).append(" = (select id from rcm_voucher_custom_ass_sub_dtl where code='")
                                            .append(value)
                                            .append("') \n");
                                }
                            }
                        }
                    }
                    initialBalanceSql.append("AND deail.account_suit_id = '").append(escapeSql(suitId)).append("'  \n");
                    // The derived table needs an alias for the outer SUM to select from it.
                    initialBalanceSql.append(") initialBalance\n");
                    statement = con.prepareStatement(initialBalanceSql.toString());
                    resultSet = statement.executeQuery();
                    // The aggregate returns a single row. getDouble returns 0 when the sum is SQL
                    // NULL, that is, when neither branch matched.
                    while (resultSet.next()) {
                        result = resultSet.getDouble("amount");
                    }
                } catch (Exception e) {
                    // Any failure in lookup, parsing or querying is printed, and the method still
                    // returns result, which is 0.0 at that point.
                    e.printStackTrace();
                } finally {
                    // Closes the last result set and statement, then the connection, whichever
                    // step the try block reached.
                    try {
                        if (resultSet != null) {
                            resultSet.close();
                        }
                        if (statement != null) {
                            statement.close();
                        }
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // 转义拼入 SQL 字符串字面量的值
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
