package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer.
 */
public class BaseResp {
    public interface ErrCode {
        /**
         * The real ErrCode also defines ERR_COMM, ERR_SENT_FAILED, ERR_AUTH_DENIED and
         * ERR_UNSUPPORT.
         */
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    @Override
    public String toString() {
        return "BaseResp{" + errCode + ", " + errStr + "}";
    }
}
