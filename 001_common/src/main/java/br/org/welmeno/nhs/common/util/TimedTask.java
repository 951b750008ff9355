/*
 * Holds one task with its deadline and the rule for advancing it. run does not move the deadline,
 * so after each run the caller must either call updateNextExecutioTime or drop the task when
 * isExecuteOnce is true; otherwise itsTimeToRun stays true.
 */
package br.org.welmeno.nhs.common.util;

/**
 * Wraps a task together with its interval and next execution time.
 * A negative interval means the task runs only once.
 */
class TimedTask implements Runnable {

    private Runnable task;
    private long nextExecutionTimeInMillis;
    private long intervalInMillis;
    /**
     * When true, the next time is advanced from the previous scheduled time, keeping a fixed rate.
     * When false, it is measured from the moment of the update.
     */
    private boolean accumulative;

    public TimedTask(Runnable task, long intervalInMillis, long firstExecutionTimeDelayInMillis, boolean accumulative) {
        this.task = task;
        this.intervalInMillis = intervalInMillis;
        this.accumulative = accumulative;
        // The delay is counted from construction, so zero or a negative delay makes the task due
        // at once.
        this.nextExecutionTimeInMillis = System.currentTimeMillis() + firstExecutionTimeDelayInMillis;
    }

    public void updateNextExecutioTime() {
        // Example with interval 500, scheduled at 1000 but updated at 1200: accumulative gives
        // 1500, which is already due again, while non-accumulative gives 1700.
        if (accumulative) {
            nextExecutionTimeInMillis += intervalInMillis;
        } else {
            nextExecutionTimeInMillis = System.currentTimeMillis() + intervalInMillis;
        }
    }

    @Override
    public void run() {
        task.run();
    }

    public boolean itsTimeToRun() {
        return System.currentTimeMillis() >= nextExecutionTimeInMillis;
    }

    public boolean isExecuteOnce() {
        return intervalInMillis < 0;
    }

    public long getNextExecutionTimeInMillis() {
        return nextExecutionTimeInMillis;
    }

    public long getIntervalInMillis() {
        return intervalInMillis;
    }

    public Runnable getTask() {
        return task;
    }
}
