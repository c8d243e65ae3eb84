/*
 * Report function that returns one column of a cached record found by datasource name and scheme
 * id through CaffeineCacheManager.getAccountSuit.
 */
package com.fr.plugin;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.cache.CaffeineCacheManager;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;

import java.util.Map;

@EnableMetrics
public class AccountSuit extends AbstractFunction {

    @Focus(id = "com.fr.plugin.function.AccountSuit", text = "Plugin-finalAccounts_Function_AccountSuit", source = Original.PLUGIN)
    @Override
    public Object run(Object[] args) {
        Object datasourceName = null;
        Object schemeId = null;
        Object colName = null;
        // Arguments by position: datasource name, scheme id, then an optional column name; any
        // position past the end of args stays null.
        if (args.length > 0) {
            datasourceName = args[0];
            if (args.length > 1) {
                schemeId = args[1];
                if (args.length > 2) {
                    colName = args[2];
                }
            }
        }
        // The column defaults to "name" when the third argument is absent or null.
        if (colName == null) {
            colName = "name";
        }

        // Null is returned when either key argument is not a String, when the cache holds no
        // record for the pair, or when the record has no value for the column.
        if (datasourceName instanceof String && schemeId instanceof String) {
            String datasourceNameStr = (String)datasourceName;
            String schemeIdStr = (String)schemeId;
            Map<String,String> data = CaffeineCacheManager.getAccountSuit(datasourceNameStr,schemeIdStr);
            if (data != null) {
                return data.get(colName);
            }
        }
        return null;
    }
}
