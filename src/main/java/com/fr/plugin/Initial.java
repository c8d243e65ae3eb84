/*
 * Computes one opening-balance figure for a report formula from two database sources. run reads up
 * to eight positional arguments and resolves any given subject codes to the ids of their leaf
 * subjects with a first query. It then builds a second query whose UNION ALL adds initial_balance
 * rows stored with period_month '99' to signed voucher-detail amounts from the months before the
 * given month. Both queries use ? placeholders made by placeholders, and the second query's params
 * list is filled in exactly the order its placeholders are appended. Any exception is printed and
 * leaves the result at 0.0.
 */
package com.fr.plugin;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.util.JsonUtils;
import com.fr.record.analyzer.EnableMetrics;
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
 * 账簿初始数期初
 */
@EnableMetrics
@SuppressWarnings({"rawtypes", "unchecked"})
public class Initial extends AbstractFunction {

    // Argument order is data source name, suit id, subject code, year, month, direction, incurred
    // flag and assist JSON. Missing trailing arguments stay null, and each one is used only if it
    // has the type the code checks for.
    @Focus(id = "com.fr.plugin.function.finalAccounts", text = "Plugin-finalAccounts_Function_Initial", source = Original.PLUGIN)
    @Override
    public Object run(Object[] objects) {
        Object ds = null;
        Object suitId = null;
        Object subjectCode = null;
        Object year = null;
        Object month = null;
        Object direction = null;
        Object incurred = null;
        Object assistMap = null;
        if (objects.length > 0) {
            ds = objects[0];
            if (objects.length > 1) {
                suitId = objects[1];
                if (objects.length > 2) {
                    subjectCode = objects[2];
                    if (objects.length > 3) {
                        year = objects[3];
                        if(objects.length > 4){
                            month = objects[4];
                            if(objects.length > 5){
                                direction = objects[5];
                                if(objects.length > 6){
                                    incurred = objects[6];
                                    if(objects.length > 7){
                                        assistMap = objects[7];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stays 0.0 unless the second query returns a row. It is also the value returned when ds
        // is not a String, the connection lookup gives null, a code matches nothing or an
        // exception is thrown.
        double result = 0.0;
        if (ds instanceof String) {
            // 账套ID
            String suit;
            // Months in order. The period filter below takes every entry before the one equal to
            // month, so the two-digit form matters: "4" matches no entry while "04" does.
            String[] monthList = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
            if (suitId instanceof String) {
                suit = (String) suitId;
            } else {
                // A missing or non-String suit id binds as the empty string in every suit
                // parameter of both queries.
                suit = "";
            }
            // 数据库连接
            Connection conn = DBUtils.checkDBConnection((String) ds);
            java.sql.Connection con = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            // con, ps and rs are declared outside the try so the finally block can close whatever
            // was opened, including on the early return below.
            if (conn != null) {
                try {
                    // 科目子科目
                    List<String> subjectIds = new ArrayList<String>();
                    con = conn.createConnection();
                    String ids = null;
                    if(subjectCode instanceof String){
                        String codeStr = (String) subjectCode;
                        if(StringUtils.isNotBlank(codeStr)){
                            List<String> codes = new ArrayList<String>();
                            // A bracketed list such as ["1001", '1002'] gives the codes 1001 and
                            // 1002 once the brackets and one pair of matching quotes are removed.
                            // Text with no ']' after its first character is taken as one code. The
                            // split never gives an empty array, so codes always holds at least one
                            // entry and the placeholder list is never empty.
                            if(codeStr.indexOf("]") > 0){
                                String inner = codeStr.replaceAll("]", "").replaceAll("\\[", "");
                                for (String part : inner.split(",")) {
                                    String c = part.trim();
                                    if (c.length() >= 2 && ((c.startsWith("\"") && c.endsWith("\"")) || (c.startsWith("'") && c.endsWith("'")))) {
                                        c = c.substring(1, c.length() - 1);
                                    }
                                    codes.add(c);
                                }
                            }else{
                                codes.add(codeStr);
                            }
                            // codeStr is reused for the placeholder text, so two codes give "(?,
                            // ?)", and that text appears twice in the query.
                            codeStr = placeholders(codes.size());
                            StringBuffer sql = new StringBuffer();
                            // 父科目编码
                            sql.append( "SELECT\n");
                            sql.append(  "id \n");
                            sql.append( "FROM\n");
                            sql.append(  "rcm_config_account_subject \n");
                            sql.append( "WHERE\n");
                            // A subject counts when its comma-separated parent_ids hold the id of
                            // any subject with a given code, or when its own code is given. Only
                            // leaf subjects are returned.
                            sql.append(  "(EXISTS (\n");
                            sql.append( "SELECT id FROM rcm_config_account_subject parent WHERE parent.CODE in "+codeStr+" AND parent.del_flag = '0' AND parent.account_suit_id = ?\n");
                            sql.append(  "AND concat(',', rcm_config_account_subject.parent_ids, ',') LIKE concat('%,', parent.id, ',%') \n");
                            sql.append( ") \n");
                            sql.append(  "OR CODE  in"+codeStr+" )\n");
                            sql.append(  "AND leaf_flag = 1 \n");
                            sql.append(  "AND del_flag = '0' \n");
                            sql.append(  "AND account_suit_id = ? \n");
                            ps = con.prepareStatement(sql.toString());
                            // Bind order follows the placeholders: the codes for the EXISTS
                            // subquery, its suit, the codes again for the CODE in list, then the
                            // outer suit. For two codes that is parameters 1 to 6.
                            int index = 1;
                            for (String c : codes) {
                                ps.setString(index++, c);
                            }
                            ps.setString(index++, suit);
                            for (String c : codes) {
                                ps.setString(index++, c);
                            }
                            ps.setString(index, suit);
                            rs = ps.executeQuery();
                            while (rs.next()) {
                                String id = rs.getString("id");
                                subjectIds.add(id);
                            }
                            // Closed here because ps and rs are reassigned for the balance query,
                            // and the finally block only sees the last ones.
                            rs.close();
                            ps.close();
                            // A code that matches no subject has no balance.
                            if (subjectIds.isEmpty()) {
                                return result;
                            }
                        }
                    }
                    // With no code, ids stays null. Both halves of the query then drop the
                    // subject filter and sum every subject of the suit.
                    if(subjectIds.size() > 0){
                        // The same placeholder text serves both halves, and subjectIds is added to
                        // params once per half.
                        ids = placeholders(subjectIds.size());
                    }
                    // 查询参数，按占位符顺序
                    List<String> params = new ArrayList<String>();
                    StringBuffer sb = new StringBuffer();
                    sb.append( "SELECT\n" );
                    // The outer SELECT sums the two rows of the UNION ALL, one row per half, into
                    // the single column amount that is read at the end.
                    sb.append(  "sum( initial_balance ) amount\n" );
                    sb.append(  "FROM\n" );
                    sb.append( "(\n" );
                    sb.append(  "SELECT\n" );
                    sb.append( "sum( initial_balance ) initial_balance \n" );
                    sb.append( "FROM\n" );
                    sb.append( "rcm_initial_balance_detail balance\n" );
                    sb.append(  "WHERE\n" );
                    // First half: stored initial balances, kept apart from monthly rows by
                    // period_month '99'.
                    sb.append(  "balance.period_month = '99' \n" );
                    if(ids != null){
                        sb.append(   "AND balance.account_subject_id in "+ids+" \n" );
                        params.addAll(subjectIds);
                    }
                    if (year instanceof String){
                        if(StringUtils.isNotBlank((String) year)){
                            sb.append(   "AND balance.period_year = ? \n" );
                            params.add((String) year);
                        }
                    }

                    // 辅助核算
                    if (assistMap instanceof String) {
                        if(StringUtils.isNotBlank(assistMap.toString())) {
                            // The JSON is parsed into a map. Each recognised key adds one
                            // condition with one placeholder and adds its value in the same step,
                            // so the two stay aligned whatever order the keys come in. Unknown
                            // keys are ignored. A non-String value fails the cast and ends in the
                            // catch block with a result of 0.0.
                            Map map = JsonUtils.toMap(assistMap.toString());
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                String value = (String) map.get(key);
                                if("部门".equals(key)){
                                    sb.append("AND assist_subject_office_id = (select id from sys_office where code=?) \n");
                                    params.add(value);
                                } else if("员工".equals(key)){
                                    sb.append("AND assist_subject_user_id = (select id from sys_user where code=?) \n");
                                    params.add(value);
                                } else if("项目".equals(key)){
                                    sb.append("AND assist_subject_project_id = (select id from rcm_project where code=?) \n");
                                    params.add(value);
                                } else if("经济科目".equals(key)){
                                    sb.append("AND assist_subject_bp_id = (select id from rcm_config_budget_project where code=?) \n");
                                    params.add(value);
                                } else if("功能科目".equals(key)){
                                    sb.append("AND assist_subject_fs_id = (select id from rcm_config_function_subject where code=?) \n");
                                    params.add(value);
                                } else if("支付方式".equals(key)){
                                    sb.append("AND assist_subject_pay_type = ? \n");
                                    params.add(value);
                                } else if("资金来源".equals(key)){
                                    sb.append("AND assist_subject_ms_name = (select id from rcm_config_money_source where code=?) \n");
                                    params.add(value);
                                } else if("支出性质".equals(key)){
                                    sb.append("AND assist_subject_exp_nature = ? \n");
                                    params.add(value);
                                } else if("对象".equals(key)){
                                    sb.append("AND assist_subject_receive_id = (select id from RCM_CONFIG_RECEIVE where code=?) \n");
                                    params.add(value);
                                } else if("项目类型".equals(key)){
                                    sb.append("AND assist_subject_pc_id = (select id from rcm_project_category where code=?) \n");
                                    params.add(value);
                                } else if (key.indexOf("自定义辅助核算类型") >= 0) {
                                    // Everything after the first nine characters becomes a column
                                    // suffix, so 自定义辅助核算类型3 gives assist_subject_ext3. Because
                                    // this text goes straight into the SQL, anything other than
                                    // letters, digits and underscores is rejected, and the
                                    // exception ends in the catch block.
                                    String index = key.substring(9,key.length());
                                    if (!index.matches("[A-Za-z0-9_]*")) {
                                        throw new IllegalArgumentException(key);
                                    }
                                    sb.append("AND assist_subject_ext"+index+" = (select id from rcm_voucher_custom_ass_sub_dtl where code=?) \n");
                                    params.add(value);
                                }
                            }
                        }
                    }
                    sb.append(   "AND balance.period_month = '99'");
                    // The suit placeholder closes the first half, so its parameter is added after
                    // the assist values.
                    sb.append( "AND balance.account_suit_id = ?  \n" );
                    params.add(suit);
                    sb.append(  "AND balance.del_flag = '0' UNION ALL\n" );
                    // Second half: voucher details netted against a direction. A detail in the
                    // chosen direction adds its amount and any other detail subtracts it.
                    sb.append( "SELECT \n" );
                    if(direction instanceof String){
                        // 借方 compares with '1' and 贷方 with '2'. Any other text, or a non-String,
                        // falls back to each subject's own balance_direction. For example, with
                        // 借方, details of 300 in direction '1' and 100 in direction '2' give 200.
                        if("借方".equals(direction)){
                            sb.append( "sum( ( CASE WHEN deail.balance_direction = '1' THEN amount ELSE - amount END ) ) initial_balance \n");
                        }else if("贷方".equals(direction)){
                            sb.append( "sum( ( CASE WHEN deail.balance_direction = '2' THEN amount ELSE - amount END ) ) initial_balance \n");
                        }else {
                            sb.append(  "sum( ( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN amount ELSE - amount END ) ) initial_balance \n" );
                        }
                    }else {
                        sb.append(  "sum( ( CASE WHEN deail.balance_direction = accountSubject.balance_direction THEN amount ELSE - amount END ) ) initial_balance \n" );
                    }
                    sb.append( "FROM\n" );
                    sb.append(  "rcm_voucher_detail deail\n" );
                    // The LEFT JOINs keep details whose voucher or subject row is missing. Such
                    // rows drop out once a voucher year or month filter is added. With the
                    // subject-direction sum, their amount counts as negative.
                    sb.append(  "LEFT JOIN rcm_voucher voucher ON deail.voucher_id = voucher.id\n" );
                    sb.append(  "LEFT JOIN rcm_config_account_subject accountSubject ON accountSubject.id = deail.account_subject_id \n");
                    sb.append( "WHERE\n" );
                    sb.append(  "deail.del_flag = '0' \n" );
                    if(ids != null){
                        sb.append(   "AND deail.account_subject_id in "+ids+" \n" );
                        params.addAll(subjectIds);
                    }
                    // Year and month are the same strings as in the first half, but here they
                    // filter the voucher header.
                    if (year instanceof String) {
                        if(StringUtils.isNotBlank((String) year)){
                            sb.append(   "AND voucher.period_year = ? \n" );
                            params.add((String) year);
                        }
                    }
                    if (month instanceof String) {
                        if (StringUtils.isNotBlank((String) month)) {
                            // 给定月份之前的所有月份
                            List<String> monthIds = new ArrayList<String>();
                            for (int j = 0; j < monthList.length; j++) {
                                String monthStr = monthList[j];
                                if (monthStr.equals(month)) {
                                    break;
                                }
                                monthIds.add("'" + monthStr + "'");
                            }
                            // For example, month "04" gives ('01', '02', '03'), and a month not
                            // found in monthList gives all twelve. "01" has no month before it,
                            // so it gives ('') and no voucher counts. The literals come only from
                            // monthList, so no parameter is added.
                            String monthStrs = monthIds.isEmpty() ? "('')" : monthIds.toString().replaceAll("]", ")").replaceAll("\\[", "(");
                            sb.append("AND voucher.period_month in " + monthStrs + " \n");
                        }
                    }
                    // Only Boolean true also takes the unposted state '3'. False, null or any
                    // other type selects the posted state '4' alone.
                    if (incurred instanceof Boolean) {
                        if ((Boolean) incurred) {
                            sb.append("AND state in ('3', '4') \n");
                        } else {
                            sb.append("AND state = '4' \n");
                        }
                    }else{
                        sb.append("AND state = '4' \n");
                    }
                    // The same assist keys are applied again to the voucher half, reparsing the
                    // JSON so this half gets its own placeholders and values after the year
                    // parameter.
                    if (assistMap instanceof String) {
                        if(StringUtils.isNotBlank(assistMap.toString())) {
                            Map map = JsonUtils.toMap(assistMap.toString());
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                String value = (String) map.get(key);
                                if("部门".equals(key)){
                                    sb.append("AND assist_subject_office_id = (select id from sys_office where code=?) \n");
                                    params.add(value);
                                } else if("员工".equals(key)){
                                    sb.append("AND assist_subject_user_id = (select id from sys_user where code=?) \n");
                                    params.add(value);
                                } else if("项目".equals(key)){
                                    sb.append("AND assist_subject_project_id = (select id from rcm_project where code=?) \n");
                                    params.add(value);
                                } else if("经济科目".equals(key)){
                                    sb.append("AND assist_subject_bp_id = (select id from rcm_config_budget_project where code=?) \n");
                                    params.add(value);
                                } else if("功能科目".equals(key)){
                                    sb.append("AND assist_subject_fs_id = (select id from rcm_config_function_subject where code=?) \n");
                                    params.add(value);
                                } else if("支付方式".equals(key)){
                                    sb.append("AND assist_subject_pay_type = ? \n");
                                    params.add(value);
                                } else if("资金来源".equals(key)){
                                    sb.append("AND assist_subject_ms_name = (select id from rcm_config_money_source where code=?) \n");
                                    params.add(value);
                                } else if("支出性质".equals(key)){
                                    sb.append("AND assist_subject_exp_nature = ? \n");
                                    params.add(value);
                                } else if("对象".equals(key)){
                                    sb.append("AND assist_subject_receive_id = (select id from RCM_CONFIG_RECEIVE where code=?) \n");
                                    params.add(value);
                                } else if("项目类型".equals(key)){
                                    sb.append("AND assist_subject_pc_id = (select id from rcm_project_category where code=?) \n");
                                    params.add(value);
                                } else if (key.indexOf("自定义辅助核算类型") >= 0) {
                                    String index = key.substring(9,key.length());
                                    if (!index.matches("[A-Za-z0-9_]*")) {
                                        throw new IllegalArgumentException(key);
                                    }
                                    sb.append("AND assist_subject_ext"+index+" = (select id from rcm_voucher_custom_ass_sub_dtl where code=?) \n");
                                    params.add(value);
                                }
                            }
                        }
                    }
                    // This is the last placeholder of the whole statement, so params now ends with
                    // the suit for the second time.
                    sb.append( "AND deail.account_suit_id = ?  \n" );
                    params.add(suit);
                    sb.append( ") initialBalance\n" );
                    ps = con.prepareStatement(sb.toString());
                    // JDBC parameters are 1-based, hence k + 1. Every value, ids included, binds
                    // as a string.
                    for (int k = 0; k < params.size(); k++) {
                        ps.setString(k + 1, params.get(k));
                    }
                    rs = ps.executeQuery();
                    // The outer sum yields a single row. A SQL NULL sum, as when both halves match
                    // nothing, reads as 0 through getDouble.
                    while (rs.next()) {
                        result = rs.getDouble("amount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the result set, statement and connection in that order. A failure
                    // while closing is printed and not rethrown.
                    try {
                        if (rs != null)
                            rs.close();
                        if (ps != null)
                            ps.close();
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return result;
    }

    // Builds a parenthesised list of count placeholders, so 3 gives "(?, ?, ?)" and 0 gives "()".
    // The callers above pass only non-empty counts.
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder("(");
        for (int n = 0; n < count; n++) {
            builder.append(n == 0 ? "?" : ", ?");
        }
        return builder.append(")").toString();
    }
}
