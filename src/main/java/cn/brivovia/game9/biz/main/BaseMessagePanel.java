package cn.brivovia.game9.biz.main;

public abstract class BaseMessagePanel extends cn.brivovia.game9.biz.home.BaseFragment {
}
