/*
 * Removes the games whose ids are listed from the fragment's interestedGames, then posts a
 * RefreshEmptyViewTask to redraw the list and update the empty notice.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.InterestedGame;

import java.util.ArrayList;
import java.util.List;

class RemoveInterestedTask implements Runnable {
   final List gameIds;
   final InterestedGameFragment panel;

   RemoveInterestedTask(InterestedGameFragment panel, List gameIds) {
      super();
      this.panel = panel;
      this.gameIds = gameIds;
   }

   @Override
   public void run() {
      ArrayList removed = new ArrayList();

      // Each id is checked against every adapter row, so an id listed twice collects its game
      // twice; removeAll drops it either way.
      for(int i = 0; i < this.gameIds.size(); ++i) {
         int gameId = (Integer)this.gameIds.get(i);
         int count = this.panel.adapter.getCount();

         for(int position = 0; position < count; ++position) {
             InterestedGame game = this.panel.adapter.getGame(position);
            if(gameId == game.gameId) {
               removed.add(game);
            }
         }
      }

      // The removal holds the fragment's shared LOCK, the same object other code can synchronize
      // on for interestedGames.
      synchronized(InterestedGameFragment.LOCK) {
         this.panel.interestedGames.removeAll(removed);
      }

      ThreadPools.post(new RefreshEmptyViewTask(this));
   }
}
