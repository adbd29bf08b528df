package com.privirel.lucky.plugins.callback;

/**
 * 积分回调接口
 */
public abstract class ScoreCallback extends BaseCallback {

  /**
   * 积分改变
   * @param score
   */
  public abstract void onScoreChanged(double score);
}
