/*
 * Fixed set of action names that isKnownAction recognizes; the mapped value 2 is stored but only
 * its presence is checked.
 */
package cn.brivovia.game9.biz.stat;

import java.util.HashMap;
import java.util.Map;

class StatTypeRegistry {

    private static final Map<String, Integer> TYPE_MAPPING = new HashMap<String, Integer>();
    static {
        TYPE_MAPPING.put("startup", 2);
        TYPE_MAPPING.put("activate", 2);
        TYPE_MAPPING.put("msg_request", 2);
        TYPE_MAPPING.put("btn_down", 2);
        TYPE_MAPPING.put("btn_delete", 2);
        TYPE_MAPPING.put("downsuccess", 2);
        TYPE_MAPPING.put("downloadfailed", 2);
        TYPE_MAPPING.put("breakdown", 2);
        TYPE_MAPPING.put("jnibreakdown", 2);
    }

    /**
     * Returns true only for the nine listed actions, and false for any other name, including null.
     */
    public static boolean isKnownAction(String action) {
        Integer cmd = TYPE_MAPPING.get(action);
        if (cmd == null) {
            return false;
        }

        return true;
    }
}
