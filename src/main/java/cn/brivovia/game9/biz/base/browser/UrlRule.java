/*
 * Single URL rewriting rule: a regex pattern, its replacement string, and the FileUrlResolver it
 * belongs to.
 */
package cn.brivovia.game9.biz.base.browser;

import java.util.regex.Pattern;

/**
 *         URL解析规则
 */
class UrlRule {
    public Pattern pattern;
    public String replacement;
    final FileUrlResolver owner;

    UrlRule(FileUrlResolver resolver, Pattern pattern, String replacement) {
        owner = resolver;
        this.pattern = pattern;
        this.replacement = replacement;
    }

}
