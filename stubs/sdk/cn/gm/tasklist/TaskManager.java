package cn.gm.tasklist;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GuoMeng SDK's download list: the tasks whose notifications are showing.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    public List tasks = new ArrayList<TaskInfo>();

    public static TaskManager getInstance() { return instance; }
}
