package cn.brivovia.game9;

/**
 * 引导页
 */
public class UserGuideActivity extends cn.brivovia.game9.activity.UserGuideActivity {

}
