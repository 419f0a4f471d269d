/*
 * Lazily builds one shared TaskExecutor of 10 core and 10 maximum threads, rechecking under a
 * class lock so racing first calls create one.
 */
package app.util;

public class ExecutorHolder {
    static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (ExecutorHolder.class) {
                if (instance == null) {
                    instance = new TaskExecutor(10, 10);
                }
            }
        }
        return instance;
    }
}
