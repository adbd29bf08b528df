package com.datouniao.AdPublisher;

/**
 * Stand-in for the DaTouNiao SDK's credit notifier.
 */
public interface ReceiveNotifier {
    void GetReceiveResponse(String userAccount, float CreditName, float CreditRate, String appId, String appSecretKey);
}
