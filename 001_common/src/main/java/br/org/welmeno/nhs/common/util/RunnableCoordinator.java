/*
 * A singleton scheduler. Tasks are wrapped as TimedTask in a set, and init starts a coordinator
 * thread that builds a fixed daemon pool. That thread loops: it sleeps at most 200 ms and hands
 * each due task that is not in flight to the pool. runnablesExecuting marks in-flight tasks, so
 * one task never runs twice at once. Execute-once tasks leave the set when dispatched, and
 * repeating ones get their next time updated before running. Both sets are guarded by locking on
 * themselves.
 */
package br.org.welmeno.nhs.common.util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunnableCoordinator implements Runnable {

  private static Logger logger = LoggerFactory
      .getLogger(RunnableCoordinator.class);

  private static RunnableCoordinator instance;

  private int threadPoolSize;
  private Set<TimedTask> runnables = new HashSet<TimedTask>();
  private Set<TimedTask> runnablesExecuting = new HashSet<TimedTask>();
  private volatile Boolean running = false;
  private ExecutorService pool;

  private RunnableCoordinator() {}

  public static synchronized RunnableCoordinator getInstance() {
    if (instance == null) {
      instance = new RunnableCoordinator();
    }
    return instance;
  }

  /**
   * Only a call made while not running starts the thread. A later call's pool size is ignored
   * until requestShutdown clears the flag.
   */
  public void init(int threadPoolSize) {
    synchronized (this.running) {
      if (!this.running) {
        this.running = true;
        this.threadPoolSize = threadPoolSize;
        Thread mainThread = new Thread(this);
        mainThread.setName("RunnableCoordinator");
        mainThread.start();
      }
    }
  }

  /**
   * Can be called before init. The task waits in the set until the coordinator thread exists.
   */
  public static void executeOnce(Runnable task) {
    getInstance().addRunnable(task, -1L, 0L, false);
  }

  /**
   * The pool is assigned only inside run(), on the coordinator thread.
   */
  public void requestShutdown() {
    this.running = false;
    this.pool.shutdownNow();
  }

  public void addRunnable(Runnable runnable, long intervalInMillis,
      long firstExecutionTimeDelayInMillis, boolean accumulative) {
    TimedTask timedTask = new TimedTask(runnable, intervalInMillis,
        firstExecutionTimeDelayInMillis, accumulative);
    synchronized (this.runnables) {
      this.runnables.add(timedTask);
    }
  }

  /**
   * Matches by identity and stops at the first hit, because continuing the for-each after a
   * removal would throw ConcurrentModificationException. A run already handed to the pool still
   * finishes.
   */
  public void removeRunnable(Runnable runnable) {
    synchronized (this.runnables) {
      for (TimedTask timedTask : this.runnables) {
        if (timedTask.getTask() == runnable) {
          this.runnables.remove(timedTask);
          break;
        }
      }
    }
  }

  /**
   * Idle overdue tasks count as 0 and running overdue repeating tasks as 50. Running execute-once
   * tasks and running tasks whose delay is exactly 0 are skipped, and 200 is returned when nothing
   * remains. Tasks due in 120 and 40 ms give 40.
   */
  public long getMinimumSleepTime() {
    Long minDelay = null;
    Object[] runnablesArray;
    synchronized (this.runnables) {
      runnablesArray = this.runnables.toArray();
    }
    if (runnablesArray.length > 0) {
      long currentTime = System.currentTimeMillis();
      for (Object obj : runnablesArray) {
        TimedTask timedTask = (TimedTask) obj;
        boolean running;
        synchronized (this.runnablesExecuting) {
          running = this.runnablesExecuting.contains(timedTask);
        }
        long delay = timedTask.getNextExecutionTimeInMillis() - currentTime;
        if (running) {
          if (timedTask.isExecuteOnce() || delay == 0) {
            continue;
          }
          if (delay < 0) {
            delay = 50L;
          }
        } else {
          if (delay < 0) {
            delay = 0L;
          }
        }
        if (minDelay == null || delay < minDelay) {
          minDelay = delay;
        }
      }
    }
    if (minDelay == null) {
      minDelay = 200L;
    }
    return minDelay;
  }

  @Override
  public void run() {
    this.pool = Executors.newFixedThreadPool(this.threadPoolSize,
        new ThreadFactory() {
          private int i;

          @Override
          public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            thread.setName("RunnblePoolThread-" + i);
            ++i;
            return thread;
          }
        });
    while (this.running) {
      long minDelay = getMinimumSleepTime();
      // The cap lets tasks added during the sleep be seen within 200 ms.
      if (minDelay > 200L) {
        minDelay = 200L;
      }
      try {
        Thread.sleep(minDelay);
      } catch (InterruptedException e1) {
      }
      Object[] runnablesArray;
      synchronized (this.runnables) {
        runnablesArray = this.runnables.toArray();
      }
      for (Object obj : runnablesArray) {
        final TimedTask timedTask = (TimedTask) obj;
        // Testing and marking under one lock keeps a task in flight from being dispatched again.
        synchronized (this.runnablesExecuting) {
          if (this.runnablesExecuting.contains(timedTask)) {
            continue;
          }
          if (!timedTask.itsTimeToRun()) {
            continue;
          }
          this.runnablesExecuting.add(timedTask);
        }
        this.pool.execute(new Runnable() {
          @Override
          public void run() {
            if (timedTask.isExecuteOnce()) {
              synchronized (RunnableCoordinator.this.runnables) {
                RunnableCoordinator.this.runnables.remove(timedTask);
              }
            } else {
              timedTask.updateNextExecutioTime();
            }
            try {
              timedTask.run();
            } catch (Exception e) {
              logger.error("Erro ao executar a task. " + timedTask, e);
            }
            synchronized (RunnableCoordinator.this.runnablesExecuting) {
              RunnableCoordinator.this.runnablesExecuting.remove(timedTask);
            }
          }
        });
      }
    }
  }
}
