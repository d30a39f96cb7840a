/*
 * Maps integer request codes to the operation objects that the request service runs, with a limit
 * of three threads. createOperation builds a new instance on every call, so no operation state
 * carries over between requests. Several codes share one operation class, and any code not listed
 * yields null, which the caller must be ready to handle.
 */
package cn.brivovia.game9.net.service;

import cn.brivovia.game9.lib.datadroid.service.RequestService;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.net.operation.AboutInfoOperation;
import cn.brivovia.game9.net.operation.AutocompleteParams;
import cn.brivovia.game9.net.operation.CategoryRankOperation;
import cn.brivovia.game9.net.operation.CheckInOperation;
import cn.brivovia.game9.net.operation.ClearCacheOperation;
import cn.brivovia.game9.net.operation.ClearUserCenterCacheOperation;
import cn.brivovia.game9.net.operation.ClientUpgradeOperation;
import cn.brivovia.game9.net.operation.CommentResultCodes;
import cn.brivovia.game9.net.operation.DataPackageOperation;
import cn.brivovia.game9.net.operation.DebugLogOperation;
import cn.brivovia.game9.net.operation.DiscoveryOperation;
import cn.brivovia.game9.net.operation.FollowGameOperation;
import cn.brivovia.game9.net.operation.GameDetailOperation;
import cn.brivovia.game9.net.operation.GameIdParams;
import cn.brivovia.game9.net.operation.GameInfoCombineOperation;
import cn.brivovia.game9.net.operation.GameRequestKeys;
import cn.brivovia.game9.net.operation.GameSubscribeHandler;
import cn.brivovia.game9.net.operation.GetActionUserInfoOperation;
import cn.brivovia.game9.net.operation.GetBookMsgOperation;
import cn.brivovia.game9.net.operation.GetColumnCountOperation;
import cn.brivovia.game9.net.operation.GetFollowGameListOperation;
import cn.brivovia.game9.net.operation.GetGameIdOperation;
import cn.brivovia.game9.net.operation.GetGiftOperation;
import cn.brivovia.game9.net.operation.GetIncreaseFollowGameOperation;
import cn.brivovia.game9.net.operation.GetLevelPrivilegeOperation;
import cn.brivovia.game9.net.operation.GetRawDataOperation;
import cn.brivovia.game9.net.operation.GetRecommendOperation;
import cn.brivovia.game9.net.operation.GiftListBookedOperation;
import cn.brivovia.game9.net.operation.GiftListGotOperation;
import cn.brivovia.game9.net.operation.H5DataApiOperation;
import cn.brivovia.game9.net.operation.HomePageOperation;
import cn.brivovia.game9.net.operation.HtmlTemplateOperation;
import cn.brivovia.game9.net.operation.IncrementalCountOperation;
import cn.brivovia.game9.net.operation.InterestedNotifyOperation;
import cn.brivovia.game9.net.operation.LoadClientParamOperation;
import cn.brivovia.game9.net.operation.NoticeListOperation;
import cn.brivovia.game9.net.operation.RecommendKeywordOperation;
import cn.brivovia.game9.net.operation.RegisterGiftOperation;
import cn.brivovia.game9.net.operation.ReportClientInfoOperation;
import cn.brivovia.game9.net.operation.ReportDeviceInfoOperation;
import cn.brivovia.game9.net.operation.ReportLaunchOperation;
import cn.brivovia.game9.net.operation.SceneDataOperation;
import cn.brivovia.game9.net.operation.SceneInfoOperation;
import cn.brivovia.game9.net.operation.SendGetOperation;
import cn.brivovia.game9.net.operation.SessionTimeoutOperation;
import cn.brivovia.game9.net.operation.ShortUrlOperation;
import cn.brivovia.game9.net.operation.SplashUpdateParams;
import cn.brivovia.game9.net.operation.StatLogOperation;
import cn.brivovia.game9.net.operation.StrategyArticleOperation;
import cn.brivovia.game9.net.operation.SubmitReportOperation;
import cn.brivovia.game9.net.operation.UnFollowGameOperation;
import cn.brivovia.game9.net.operation.UpdatableAppsOperation;
import cn.brivovia.game9.net.operation.UpdateUserNameOperation;
import cn.brivovia.game9.net.operation.UploadAvatarOperation;
import cn.brivovia.game9.net.operation.UploadDataOperation;
import cn.brivovia.game9.net.operation.UploadGameListOperation;
import cn.brivovia.game9.net.operation.UserCenterInfoOperation;
import cn.brivovia.game9.net.operation.UserInfoOperation;

public final class BrivoViaRequestService extends RequestService {

    /**
     * Returns the maximum number of threads used to handle requests.
     */
    @Override
    protected int getMaxThreads() {
        return 3;
    }

    /**
     * Returns a new instance of the operation corresponding the given request code.
     */
    @Override
    public Operation createOperation(int requestCode) {
        // Stays null unless a case below assigns an instance. Every case ends in break, apart from
        // the grouped labels that deliberately fall through to a shared assignment.
        Operation operation = null;
        switch (requestCode){
            case 1002:
                // Each case builds a fresh object. Sharing one instance across calls would let
                // concurrent threads touch the same operation's fields.
                operation = new GameInfoCombineOperation();
                break;
            case 1003:
                // Codes 1003 and 1006 both build ClearCacheOperation. This method passes on
                // nothing about which of the two codes was used.
                operation = new ClearCacheOperation();
                break;
            case 1004:
                // GameSubscribeHandler, like the other classes here whose names do not end in
                // Operation, must be an Operation subtype for this assignment to compile.
                operation = new GameSubscribeHandler();
                break;
            case 1005:
                operation = new ClearUserCenterCacheOperation();
                break;
            case 1006:
                operation = new ClearCacheOperation();
                break;
            case 1201:
                operation = new UpdatableAppsOperation();
                break;
            case 1401:
                // GameIdParams is also returned as an Operation, so callers treat it the same as
                // the other entries.
                operation = new GameIdParams();
                break;
            case 1501:
                operation = new ClientUpgradeOperation();
                break;
            case 1601:
                operation = new NoticeListOperation();
                break;
            case 1701:
                // SplashUpdateParams is handled the same way. Renaming or retyping it means
                // changing this case.
                operation = new SplashUpdateParams();
                break;
            case 1801:
                // CommentResultCodes is an Operation too, despite its name.
                operation = new CommentResultCodes();
                break;
            case 1901:
            // Codes 1901 and 2001 fall through to the same SubmitReportOperation.
            case 2001:
                operation = new SubmitReportOperation();
                break;
            case 2101:
                // Codes 2101 and 2102 differ: the first builds AutocompleteParams, the second
                // RecommendKeywordOperation.
                operation = new AutocompleteParams();
                break;
            case 2102:
                operation = new RecommendKeywordOperation();
                break;
            case 2201:
                operation = new HtmlTemplateOperation();
                break;
            case 2301:
                // GameRequestKeys is returned for code 2301 only.
                operation = new GameRequestKeys();
                break;
            case 2401:
                operation = new StrategyArticleOperation();
                break;
            case 2501:
                operation = new GetRecommendOperation();
                break;
            case 2601:
                operation = new DataPackageOperation();
                break;
            case 3101:
                operation = new H5DataApiOperation();
                break;
            case 3201:
                operation = new GetGameIdOperation();
                break;
            case 3301:
                operation = new GetColumnCountOperation();
                break;
            case 3401:
                operation = new LoadClientParamOperation();
                break;
            case 3501:
                operation = new UploadGameListOperation();
                break;
            case 3701:
                operation = new GetBookMsgOperation();
                break;
            case 3801:
                operation = new SceneInfoOperation();
                break;
            case 3901:
                operation = new RegisterGiftOperation();
                break;
            case 4001:
            // Codes 4001 and 4101 share GetGiftOperation.
            case 4101:
                operation = new GetGiftOperation();
                break;
            case 4201:
                operation = new SceneDataOperation();
                break;
            case 5101:
                operation = new IncrementalCountOperation();
                break;
            case 5201:
                operation = new GiftListGotOperation();
                break;
            case 5301:
                operation = new GiftListBookedOperation();
                break;
            case 5401:
                operation = new StatLogOperation();
                break;
            case 5501:
                operation = new DebugLogOperation();
                break;
            case 6001:
                operation = new CategoryRankOperation();
                break;
            case 6101:
            case 6201:
            case 6301:
            case 6302:
            case 6401:
            // Codes 6101, 6201, 6301, 6302, 6401 and 6501 all build SendGetOperation. Adding
            // another code to this group needs only a new case label.
            case 6501:
                operation = new SendGetOperation();
                break;
            case 6601:
                operation = new ShortUrlOperation();
                break;
            case 7000:
                // Codes 7000 to 7005 are handled except 7004, which reaches default and yields
                // null.
                operation = new FollowGameOperation();
                break;
            case 7001:
                operation = new UnFollowGameOperation();
                break;
            case 7002:
                operation = new GetFollowGameListOperation();
                break;
            case 7003:
                operation = new GetIncreaseFollowGameOperation();
                break;
            case 7005:
                operation = new InterestedNotifyOperation();
                break;
            case 7101:
                operation = new GameDetailOperation();
                break;
            case 8000:
                // Codes 8000 to 8004 form an unbroken run, each with its own class.
                operation = new ReportClientInfoOperation();
                break;
            case 8001:
                operation = new UploadDataOperation();
                break;
            case 8002:
                operation = new ReportDeviceInfoOperation();
                break;
            case 8003:
                operation = new ReportLaunchOperation();
                break;
            case 8004:
                operation = new GetRawDataOperation();
                break;
            case 10001:
                // Code 10001 stands alone. Codes 10002 to 10004 and 10006 to 10010 are not listed
                // and yield null.
                operation = new SessionTimeoutOperation();
                break;
            case 10005:
                operation = new HomePageOperation();
                break;
            case 10011:
                // Codes 10011 to 10017 map one to one onto separate operation classes.
                operation = new UserInfoOperation();
                break;
            case 10012:
                operation = new UserCenterInfoOperation();
                break;
            case 10013:
                operation = new CheckInOperation();
                break;
            case 10014:
                operation = new GetActionUserInfoOperation();
                break;
            case 10015:
                operation = new UploadAvatarOperation();
                break;
            case 10016:
                operation = new UpdateUserNameOperation();
                break;
            case 10017:
                operation = new GetLevelPrivilegeOperation();
                break;
            case 11001:
                // Codes 11001 and 11002 close the table. A new request code needs its own case
                // here, or it will reach default.
                operation = new DiscoveryOperation();
                break;
            case 11002:
                operation = new AboutInfoOperation();
                break;

            default:
                // Any other value, for example 1001, 7004 or 0, ends here, and the method returns
                // null.
                operation = null;
        }

        return operation;
    }
}
