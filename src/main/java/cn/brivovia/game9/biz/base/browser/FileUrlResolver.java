package cn.brivovia.game9.biz.base.browser;

import android.content.Context;
import android.net.Uri;

import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites local page URLs by the rules of conf/urlmapping.conf: one rule a line, a regular
 * expression and its replacement separated by white space; blank lines and lines starting with # are
 * skipped. The first rule that matches is applied.
 */
public class FileUrlResolver {
    private final List<UrlRule> rules = new ArrayList<UrlRule>();

    public FileUrlResolver(Context context, String confPath) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(confPath), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                rules.add(new UrlRule(this, Pattern.compile(parts[0]), parts.length > 1 ? parts[1] : ""));
            }
        } catch (Exception e) {
            Logger.warn("%s urlmapping not loaded: %s", "Browser#", e);
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
        }
    }

    public String resolve(String url) {
        if (url == null) {
            return null;
        }
        for (UrlRule rule : rules) {
            Matcher m = rule.pattern.matcher(url);
            if (m.find()) {
                return m.replaceFirst(rule.replacement);
            }
        }
        return url;
    }

    /**
     * The file path a local URL or URL path stands for, after the rules are applied.
     */
    public String toLocalPath(String path) {
        String s = resolve(path);
        if (s.startsWith("file://")) {
            s = s.substring("file://".length());
        }
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        return Uri.decode(s);
    }
}
