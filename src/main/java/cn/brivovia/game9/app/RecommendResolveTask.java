/*
 * Turns the parcelled RecommendData in the bundle's "list" entry into app.recommendData. It keeps
 * only games for which ApkInfoUtil.getInstallState returns 1, then sets requestDone whatever the
 * outcome.
 */
package cn.brivovia.game9.app;

import android.os.Bundle;

import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.recommend.RecommendData;
import cn.brivovia.game9.biz.packages.ApkInfoUtil;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;

class RecommendResolveTask implements Runnable {
    final BrivoViaClientApplication app;
    final Bundle bundle;

    RecommendResolveTask(BrivoViaClientApplication brivoViaClientApplication, Bundle bundle) {
        this.app = brivoViaClientApplication;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        Logger.log("%s start resolveing recommend data", "App#");
        // The class loader must be set before getParcelable so that the bundle can rebuild
        // RecommendData.
        this.bundle.setClassLoader(RecommendData.class.getClassLoader());
        RecommendData recommendData = (RecommendData) this.bundle.getParcelable("list");
        if (recommendData != null && recommendData.games != null && recommendData.games.size() > 0) {
            this.app.recommendData = new RecommendData();
            this.app.recommendData.adpId = recommendData.adpId;
            this.app.recommendData.games = new ArrayList<>(9);
            int size = recommendData.games.size();
            // The size check runs before each add, so at most 9 games are kept and later entries
            // are not examined.
            for (int i = 0; i < size && this.app.recommendData.games.size() <= 8; i++) {
                Game game = (Game) recommendData.games.get(i);
                if (!(game == null || game.gbase == null || game.gpkg == null || ApkInfoUtil.getInstallState(this.app.getPackageManager(), game.gpkg.packageName, game.gpkg.versionCode) != 1)) {
                    this.app.recommendData.games.add(game);
                }
            }
            // Fewer than 4 kept games discards the result; for example, 12 candidates with 3
            // passing leaves recommendData null. A missing or empty input leaves any earlier
            // recommendData untouched.
            if (this.app.recommendData.games == null || this.app.recommendData.games.size() < 4) {
                this.app.recommendData = null;
            }
        }
        this.app.requestDone = true;
        Logger.log("%s finish resolveing recommend data", "App#");
    }
}
