/*
 * Builds the stat record for one shown item. createFromAdm copies the action into source, then the
 * position and the ad's ids; createFromGame reuses it with the game's ad section and then replaces
 * gameId with the game's own id string.
 */
package cn.brivovia.game9.model.parcel.game.base;

/**
 * What an ad or game stat line reports about one shown item: the action, the page position, the
 * game and, for ad slots, the ad (admId) and ad position (adpId) ids.
 */
public class AdStatInfo {

    public String source;
    public String position;
    public String gameId;
    public String admId;
    public String adpId;

    public static AdStatInfo createFromAdm(Adm adm, String action, String position) {
        AdStatInfo info = new AdStatInfo();
        info.source = action;
        info.position = position;
        if (adm != null) {
            // An ad without a positive game id reports an empty gameId rather than the number.
            info.gameId = adm.gameId > 0 ? String.valueOf(adm.gameId) : "";
            // Both ids are written whenever an ad is given, whatever their value.
            info.admId = String.valueOf(adm.admId);
            info.adpId = String.valueOf(adm.adpId);
        }
        return info;
    }

    /**
     * admId and adpId stay null for a game without an ad section.
     */
    public static AdStatInfo createFromGame(Game game, String action, String position) {
        AdStatInfo info = createFromAdm(game == null ? null : game.adm, action, position);
        if (game != null) {
            info.gameId = game.getGameIdStr();
        }
        return info;
    }
}
