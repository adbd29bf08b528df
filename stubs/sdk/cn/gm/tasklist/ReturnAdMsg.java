package cn.gm.tasklist;

/**
 * Stand-in for one GuoMeng score message.
 */
public class ReturnAdMsg {
    private final double score;

    public ReturnAdMsg(double score) { this.score = score; }

    public double getScore() { return score; }
}
