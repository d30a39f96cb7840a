package cn.brivovia.game9.biz.main;

/**
 * Order matters. IndexPage maps Message.what back through values(), so inserting or reordering
 * constants shifts every message.
 */
public enum MainMessage {
	MESSAGE_DAILY_RECOMEND,          		// 每日推荐
	MESSAGE_HEAD_LINES,   	  				// 热门头条
	MESSAGE_HOT_GAME,      					// 大家都在玩
	MESSAGE_NET_GAME_RANK,   				// 网游排行
	
	MESSAGE_NEW_GAME_EXPECT, 				// 新游期待 
	MESSAGE_NEW_GAME_RECOMMEND,				// 新游推荐 
	MESSAGE_OPEN_TEST,						// 刷新当前公测 
	MESSAGE_GET_GIFT_INCR_COUNT,			// 增量请求礼包数量
	
	MESSAGE_GIFT_COUNT_CHANGED,
	MESSAGE_OPEN_SERVER,					// 刷新当前开服
	MESSAGE_TOPIC_EVERYDAY,					// 刷新每日专题
	MESSAGE_NEW_GAME_TIPOFF,                // 新游爆料
	MESSAGE_NEW_GAME_HOT_RANK,          //新游热度榜
    MESSAGE_ADVERTISING_SPACE,              //广告位

    MESSAGE_NAV_INFO						//导航栏消息聚合
}
