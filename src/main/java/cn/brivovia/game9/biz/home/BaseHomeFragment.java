package cn.brivovia.game9.biz.home;

/**
 * Base of the pages shown over the main screen (the first-run recommendations).
 */
public abstract class BaseHomeFragment extends BaseFragment {
}
