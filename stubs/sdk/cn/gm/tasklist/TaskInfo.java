package cn.gm.tasklist;

/**
 * Stand-in for one GuoMeng download task.
 */
public class TaskInfo {
    public int notifyId;
    public String name;

    public TaskInfo(int notifyId, String name) {
        this.notifyId = notifyId;
        this.name = name;
    }
}
