/*
 * Holds state for one package on LaunchMarketActivity; stage and result start at -1 and finished
 * starts false.
 */
package cn.brivovia.game9.activity;

class MarketInfo
{
  final LaunchMarketActivity launchActivity;
  String filePath;
  String packageName;
  String downloadUrl;
  int stage;
  int result;
  boolean finished;

  public MarketInfo(LaunchMarketActivity activity, String s)
  {
    launchActivity = activity;
    stage = -1;
    result = -1;
    packageName = s;
  }
}
