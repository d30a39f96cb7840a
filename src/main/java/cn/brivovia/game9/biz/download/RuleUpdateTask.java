/*
 * Parses a JSON rule string when run and installs the result on the owning manager only if parsing
 * succeeded; on failure it logs and leaves the current rules in place.
 */
package cn.brivovia.game9.biz.download;

import cn.brivovia.game9.module.log.Logger;

class RuleUpdateTask implements Runnable {
    final UrlDirectManager owner;
    final String url;
    
    RuleUpdateTask(UrlDirectManager owner, String rulesJson) {
        this.owner = owner;
        this.url = rulesJson;
    }
    
    @Override
    public void run() {
        final UrlRules rules = UrlRules.fromJsonString(url);
        if (rules != null) {
            owner.setRules(rules);
        } else {
            Logger.debug("updateRules rules is null");
        }
    }
}
