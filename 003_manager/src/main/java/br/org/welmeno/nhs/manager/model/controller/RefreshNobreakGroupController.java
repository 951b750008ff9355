/*
 * Runs a background loop that fetches all Nobreak groups from NHSController, then waits
 * Environment.MAP_REFRESH_INTERVAL before the next fetch. Each result goes out to three static
 * listener lists. Group listeners and Nobreak listeners are asked what they currently show and are
 * told whether it was updated or removed; a group listener with nothing current receives the whole
 * list. At the end of each cycle the database listeners learn whether it failed with a
 * database-offline exception. init hands the loop to RunnableCoordinator.executeOnce and
 * requestShutdown stops it. All state is static and shared by every caller.
 */
package br.org.welmeno.nhs.manager.model.controller;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshNobreakGroupController {
  private static Logger logger = LoggerFactory.getLogger(RefreshNobreakGroupController.class);
  private static boolean inicialized;
  /**
   * Volatile, so the polling thread sees requestShutdown; the loop ends only after the current
   * cycle and sleep.
   */
  private static volatile boolean running;

  public static enum EventType {UPDATED, ADDED, REMOVED}

  /**
   * Iterating a synchronizedList requires holding its lock by hand, which the notify methods do.
   * The add and remove methods take the same lock. A callback runs while the lock is held, so it
   * must not add or remove listeners in the same list, or the running iteration throws
   * ConcurrentModificationException.
   */
  private static List<RefreshNobreakGroupListener> groupListener = Collections.synchronizedList(new ArrayList<RefreshNobreakGroupListener>());
  private static List<RefreshNobreakListener> nobreakListener = Collections.synchronizedList(new ArrayList<RefreshNobreakListener>());
  private static List<DatabaseConnectionChanged> databaseOfflineListeners = Collections.synchronizedList(new ArrayList<DatabaseConnectionChanged>());
  public final static String REFRESH_THREAD_NAME = "Nobreak Refresh Thread";

  public static void addRefreshNobreakGroupListener(RefreshNobreakGroupListener listener) {
    synchronized (groupListener) {
      groupListener.add(listener);
    }
  }

  public static void addRefreshNobreakListener(RefreshNobreakListener listener) {
    synchronized (nobreakListener) {
      nobreakListener.add(listener);
    }
  }

  public static void removeGroupListener(RefreshNobreakGroupListener listener) {
    synchronized (groupListener) {
      groupListener.remove(listener);
    }
  }

  public static void removeListener(RefreshNobreakListener listener) {
    synchronized (nobreakListener) {
      nobreakListener.remove(listener);
    }
  }

  public static void setOnDatabaseConnectionChangedListener(DatabaseConnectionChanged listener) {
    synchronized (databaseOfflineListeners) {
      databaseOfflineListeners.add(listener);
    }
  }

	public static void removeOnDatabaseConnectionChangedListener(DatabaseConnectionChanged listener) {
		synchronized (databaseOfflineListeners) {
			databaseOfflineListeners.remove(listener);
		}
	}

  public static void requestShutdown() {
    running = false;
  }

  public static void init() {
    if (inicialized) {
      return;
    }

    // Set before the task is handed off, so the loop's first check passes; a requestShutdown made
    // before init is overwritten here.
    running = true;
    Runnable task = new Runnable() {
      @Override
      public String toString() {
        return REFRESH_THREAD_NAME;
      }

      @Override
      public void run() {
        while (running) {
          try {
            List<NobreakGroup> newGroups = NHSController.getAllNobreakGroups();

            // A null result skips the group and Nobreak notifications, but online is still
            // reported below.
            if (newGroups != null) {
              // Group listeners are notified before Nobreak listeners, and both before the
              // database status.
              notifyRefreshNobreakGroupListeners(newGroups);
              notifyRefreshNobreakListeners(newGroups);
            }

            notifyDatabaseOfflineListeners(false);
          } catch (Exception e) {
            // Other exceptions are logged and report false, so listeners may see online after a
            // non-database failure.
            boolean offline = JavaFXUtil.isDatabaseOfflineException(e);
            if (!offline) {
              logger.error("Erro ao atualizar os grupos de nobreaks.", e);
            }
            notifyDatabaseOfflineListeners(offline);
          }

          try {
            // The sleep follows both success and failure, so an offline database is retried at the
            // same interval; an interrupt ends only the current sleep, and the loop goes on while
            // running is true.
            Thread.sleep(Environment.MAP_REFRESH_INTERVAL);
          } catch (InterruptedException e) {
            logger.debug(e.getMessage() != null ? e.getMessage() : "RefreshNobreakGroup thread interrupted.");
          }
        }
      }
    };

    RunnableCoordinator.executeOnce(task);
  }

  /**
   * For each listener with a current Nobreak, every group is searched by id and the first match
   * wins. The result is then sent through the overload that notifies every registered Nobreak
   * listener, not only the one that asked. Example: if a listener shows a Nobreak no group
   * contains any more, every listener gets removed() with that old object; if it is found, every
   * listener gets updated() with the fresh one, each cycle.
   */
  private static void notifyRefreshNobreakListeners(List<NobreakGroup> newGroups) {
    synchronized (nobreakListener) {
      for (RefreshNobreakListener listener : nobreakListener) {
        Nobreak nb = listener.current();
        Nobreak foundNobreak = null;

        if (nb != null) {
          for (NobreakGroup nobreakGroup : newGroups) {
            foundNobreak = nobreakGroup.getNobreakById(nb.getId());
            if (foundNobreak != null) {
              break;
            }
          }

          if (foundNobreak == null) {
            notifyRefreshNobreakListeners(nb, EventType.REMOVED);
          } else {
            notifyRefreshNobreakListeners(foundNobreak, EventType.UPDATED);
          }
        }
      }
    }
  }

  private static void notifyRefreshNobreakGroupListeners(List<NobreakGroup> groups) {
    synchronized (groupListener) {
      for (RefreshNobreakGroupListener listener : groupListener) {
        NobreakGroup current = listener.current();
        NobreakGroup foundGroup = null;
        if (current != null) {
          for (NobreakGroup nobreakGroup : groups) {
            // Null entries in the list are skipped, but each non-null group must have a non-null
            // id.
            if (nobreakGroup != null && nobreakGroup.getId().equals(current.getId())) {
              foundGroup = nobreakGroup;
              break;
            }
          }

          if (foundGroup == null) {
            notifyRefreshNobreakGroupListeners(current, EventType.REMOVED);
          } else if (!foundGroup.equals(current)) {
            notifyRefreshNobreakGroupListeners(foundGroup, EventType.UPDATED);
          }
        } else {
          // A listener with no current group receives the full list every cycle.
          listener.updated(groups);
        }
      }
    }
  }

  private static void notifyDatabaseOfflineListeners(boolean isOffline) {
    synchronized (databaseOfflineListeners) {
      for (DatabaseConnectionChanged l : databaseOfflineListeners) {
        l.onDatabaseConnectionChanged(isOffline);
      }
    }
  }

  private static void notifyRefreshNobreakListeners(Nobreak nobreak,
      EventType eventype) {
    synchronized (nobreakListener) {
      for (RefreshNobreakListener listener : nobreakListener) {
        switch (eventype) {
          case UPDATED:
            listener.updated(nobreak);
            break;

          case ADDED:
            listener.added(nobreak);
            break;

          case REMOVED:
            listener.removed(nobreak);
            break;

          default:
            break;
        }
      }
    }
  }

  private static void notifyRefreshNobreakGroupListeners(NobreakGroup group,
      EventType eventype) {
    synchronized (groupListener) {
      for (RefreshNobreakGroupListener listener : groupListener) {
        switch (eventype) {
          case UPDATED:
            listener.updated(group);
            break;

          case ADDED:
            listener.added(group);
            break;

          case REMOVED:
            listener.removed(group);
            break;

          default:
            break;
        }
      }
    }
  }
}
