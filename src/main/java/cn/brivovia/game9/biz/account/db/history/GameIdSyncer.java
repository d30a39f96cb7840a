/*
 * Keeps per-account game id records aligned between UcidGameDao's two stores by plugging into
 * SyncBase. loadRecords fills both record lists, matches pairs records on account and game id, and
 * compare orders them by last login time. applyDifferSets writes the resulting SyncTask list back.
 */
package cn.brivovia.game9.biz.account.db.history;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.item.AccountGameId;

import java.util.ArrayList;

public class GameIdSyncer extends SyncBase<AccountGameId>{
	private UcidGameDao gameIdDao;

    public GameIdSyncer() {
        gameIdDao = StoreProvider.getTokenCache();
    }
	
	@Override
	protected void loadRecords() {
		primaryRecords = gameIdDao.loadAll(0);
		if (gameIdDao.isSecondaryAvailable()){
			secondaryRecords = gameIdDao.loadAll(1);
		}
		else{
			// A null secondary list stands for a secondary store that is not available.
			secondaryRecords = null;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList differs) {
		
		AccountLogger.info("Sync2xUcidGameid", "doSyncJob", "differ set size:"+differs.size());

		// iterate over all the differs
		for(int i=0;i<differs.size();i++){
			SyncTask entry = (SyncTask) differs.get(i);
			if( entry.action.equals("insert")){
				// Each task is written to the other store: op 0 goes to access mode 1 and op 1 to
				// mode 0; actions other than insert and update are ignored.
				if( entry.op==0 ){
					gameIdDao.insertHistory((AccountGameId) entry.payload, 1);
				}else if (entry.op==1){
					gameIdDao.insertHistory((AccountGameId) entry.payload ,  0);
				}
			}else if( entry.action.equals("update")){
				if( entry.op==0 ){
					gameIdDao.updateHistory((AccountGameId) entry.payload, 1);
				}else if (entry.op==1){
					gameIdDao.updateHistory((AccountGameId) entry.payload,  0);
				}
			}
		}
	}

	@Override
	protected boolean matches(AccountGameId item1, AccountGameId item2) {
		return item1.getAccount().equals(item2.getAccount()) && item1.getGameId() == item2.getGameId();
	}

	@Override
	protected int compare(AccountGameId item1, AccountGameId item2) {
		// Compares the values rather than subtracting them, so large time gaps cannot overflow an
		// int result.
		return item1.getLastLoginTime()>item2.getLastLoginTime()?1: item1.getLastLoginTime()<item2.getLastLoginTime() ? -1 : 0;
	}
}
