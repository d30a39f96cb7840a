package cn.brivovia.game9.biz.page;

import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * Base of the pages shown in a PageContainerLayout.
 */
public abstract class BasePageFragment extends BaseFragment {
}
