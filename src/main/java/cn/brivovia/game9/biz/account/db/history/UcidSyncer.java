/*
 * Keeps UcidRecord entries aligned between UcidHistoryDao's two stores through SyncBase, matching
 * records on account name alone and ordering them by last login time.
 */
package cn.brivovia.game9.biz.account.db.history;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;

import java.util.ArrayList;

public class UcidSyncer extends SyncBase<UcidRecord>{

	private UcidHistoryDao ucidDao;
	
	public UcidSyncer(){
	    ucidDao = StoreProvider.getAccountStore();
	}
	
	@Override
	protected void loadRecords() {
		primaryRecords = ucidDao.queryAll(0);
		if (ucidDao.isSecondaryAvailable()){
			secondaryRecords = ucidDao.queryAll(1);
		}
		else{
			// Null marks the secondary store as unavailable.
			secondaryRecords = null;
		}
	}

	@Override
	protected void applyDifferSets(ArrayList differs) {
		
		AccountLogger.info("SyncBase<T>", "doSyncJob", "differ set size:"+differs.size());

		// iterate over all the differs
		for(int i=0;i<differs.size();i++){
			SyncTask entry = (SyncTask) differs.get(i);
			if( entry.action.equals("insert")){
				// Inserts go through saveEncrypted and updates through countEncrypted, each into
				// the store opposite the task's op: op 0 to access mode 1, op 1 to mode 0.
				if( entry.op==0 ){
					ucidDao.saveEncrypted((UcidRecord)entry.payload, 1);
				}else if (entry.op==1){
					ucidDao.saveEncrypted((UcidRecord)entry.payload,  0);
				}
			}else if( entry.action.equals("update")){
				if( entry.op==0 ){
					ucidDao.countEncrypted((UcidRecord)entry.payload, 1);
				}else if (entry.op==1){
					ucidDao.countEncrypted((UcidRecord)entry.payload,  0);
				}
			}
		}
		
	}

	@Override
	protected boolean matches(UcidRecord item1, UcidRecord item2) {
		return item1.getAccount().equals(item2.getAccount());
	}

	@Override
	protected int compare(UcidRecord item1, UcidRecord item2) {
		// Explicit comparison keeps long login times from overflowing an int.
		return item1.getLastLoginTime()>item2.getLastLoginTime()?1: item1.getLastLoginTime()<item2.getLastLoginTime() ? -1 : 0;
	}
}
