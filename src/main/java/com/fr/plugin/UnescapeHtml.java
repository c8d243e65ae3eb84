/*
 * Converts HTML entities back into characters with Apache Commons Text's unescapeHtml4, either for
 * one string or for each string inside an array argument.
 */
package com.fr.plugin;

import com.fr.general.FArray;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * 函数定义说明：UNESCAPEHTML(value)
 *
 * 使用示例：UNESCAPEHTML(B8)
 */
@EnableMetrics
public class UnescapeHtml extends AbstractFunction {

    @Focus(id = "com.fr.plugin.function.UnescapeHtml", text = "Plugin-finalAccounts_Function_UnescapeHtml", source = Original.PLUGIN)
    public Object run(Object[] values) {
        // Unescapes HTML 4 entities; for example, "&lt;b&gt;" becomes "<b>".
        if (values.length > 0) {
            Object target = values[0];
            // Array input comes back as the list from toList, with string items replaced in place
            // and items of other types left as they are.
            if(target instanceof FArray){
                List items = ((FArray) target).toList();
                for (int i=0;i< items.size();i++) {
                    Object item = items.get(i);
                    if(item instanceof String){
                        items.set(i,StringEscapeUtils.unescapeHtml4((String)item));
                    }
                }
                return items;
            }else if(target instanceof String){
                return StringEscapeUtils.unescapeHtml4((String)target);
            }
        }
        // No argument, or a first argument that is neither an array nor a string, such as a
        // number, gives null.
        return null;
    }
}
