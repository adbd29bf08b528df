/*
 * Holds invite data: the invited count, a gold total, the user's invite code, an invited flag, the
 * button reward and a title, description and url. Every field is set and read through a plain
 * setter and getter, with no derived values.
 */
package com.privirel.lucky.m_json;

public class InviteInfoJson {

    /**
     * num:被邀请数量
     * gold:获取金额（数量*金额）
     * invite_code:邀请码
     * invited:是否已被邀请，默认false
     * invite_gold:邀请按钮金额
     * title:标题
     * desc:描述
     * url:url
     */

    private int num;
    /**
     * gold is stored as given and is not computed from num here; nothing in this class keeps it
     * equal to num times a per-invite amount.
     */
    private int gold;
    private String invite_code;
    /**
     * invited is false until setInvited is called.
     */
    private boolean invited;
    private int invite_gold;
    private String title;
    private String desc;
    private String url;

    public String getDesc() {
        return desc;
    }

    public int getGold() {
        return gold;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public int getInvite_gold() {
        return invite_gold;
    }

    public boolean getInvited() {
        return invited;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setInvite_gold(int invite_gold) {
        this.invite_gold = invite_gold;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
