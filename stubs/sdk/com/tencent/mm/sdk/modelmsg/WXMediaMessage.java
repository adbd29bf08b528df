package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's message.
 */
public class WXMediaMessage {
    /**
     * Empty here, unlike the WeChat SDK's interface, which declares methods.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
