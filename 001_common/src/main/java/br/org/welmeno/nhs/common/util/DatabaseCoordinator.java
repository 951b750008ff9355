/*
 * Queues database writes from any thread and applies them on one background worker, as a lazily
 * created singleton. addDatabaseItem files each DatabaseItem in databaseList under a key built
 * from the unit's serial number and a suffix for its action type, so a later item with the same
 * key replaces one not yet written, while event and event-log keys carry random or time parts so
 * each entry is kept. The worker in run drains the whole map under its monitor, hands each item to
 * updateDatabase and removes it, then waits on lock until addDatabaseItem signals more work. The
 * remaining methods read either the pending queue (getNobreakEvent) or go straight to GenericDAO.
 */
package br.org.welmeno.nhs.common.util;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.energy.BypassEnergy;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.monitor.NobreakEvent;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.common.domain.notification.NotificationEmail;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.DbInfo;
import br.org.welmeno.nhs.common.persistence.dao.GenericDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.common.util.DatabaseItem.ActionType;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCoordinator implements Runnable {

	/**
	 * Counts how many times run has exited; the finally block restarts the worker only while this
	 * stays below 3, so run is started at most three times in all.
	 */
	public static int count = 0;
	
	/**
	 * Field compared with the cutoff date when DELETE_LOG_RECORD prunes records, passed to
	 * GenericDAO.deleteLessThen together with TABLE_NOBREAK and the unit id.
	 */
	private static final String LAST_UPDATE = "lastUpdate";
	private static final String TABLE_NOBREAK = "CD_NOBREAK";
	
	private static final Logger logger = LoggerFactory.getLogger(DatabaseCoordinator.class);
	
	//single instance
	private static DatabaseCoordinator instance;
	
	private boolean running;
	
	/**
	 * Used only to park the worker when the queue is empty and to wake it from addDatabaseItem;
	 * the wait happens outside the databaseList monitor, so producers can add while the worker
	 * sleeps.
	 */
	private Object lock = new Object();
	
	/**
	 * Pending writes by key; iterating requires holding this map's monitor, as run and
	 * getNobreakEvent do. Two STATUS_UPDATE items for serial "S1" queued before a drain leave only
	 * the second to reach the database.
	 */
	Map<String, DatabaseItem> databaseList = Collections.synchronizedMap(new HashMap<String, DatabaseItem>());
	
	/**
	 * Starts the worker at construction; being private, getInstance is the only way to create it.
	 */
	private DatabaseCoordinator() {
		Thread mainThread = new Thread(this);
		mainThread.setName("DatabaseCoordinator");
		running = true;
		mainThread.start();
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances and two workers.
	 */
	public static synchronized DatabaseCoordinator getInstance() {
		
		if (instance == null) {
			instance = new DatabaseCoordinator();
		}
		return instance;
	}

	/**
	 * The payload is cast by action type, so it must match it; list payloads and event sets must
	 * be non-empty because their first element supplies the serial. An unrecognised action type
	 * queues nothing but still wakes the worker.
	 */
	public void addDatabaseItem(DatabaseItem item){
		
		if (item.getActionType() == ActionType.STATUS_UPDATE){
			
			// Holding the map's monitor makes the lookup and the put one step against the drain
			// pass and other producers.
			synchronized (databaseList) {
				// a general update of the unit still queued writes the whole unit, so it stays and
				// takes the new status
				DatabaseItem pending = databaseList.get(((Nobreak)item.getItem()).getSerialNumber());
				// Otherwise the status item takes the bare serial key, replacing any pending
				// STATUS_UPDATE; the pending unit object itself is modified in the GENERAL_UPDATE
				// case.
				if ((pending != null) && (pending.getActionType() == ActionType.GENERAL_UPDATE)) {
					((Nobreak)pending.getItem()).setStatus(((Nobreak)item.getItem()).getStatus());
				} else {
					databaseList.put(((Nobreak)item.getItem()).getSerialNumber(), item);			
				}
			}
		} 
		else if (item.getActionType() == ActionType.GENERAL_UPDATE){
			
			// Shares the bare serial key with STATUS_UPDATE, so it replaces whichever of the two
			// is pending for this unit.
			databaseList.put(((Nobreak)item.getItem()).getSerialNumber(), item);
			
		} else if (item.getActionType() == ActionType.NOBREAK_TEST_UPDATE){
														
			// The suffixes keep test updates and test saves apart from each other and from
			// unit-level keys; a newer one for the same unit replaces the older.
			databaseList.put((((NobreakTeste)item.getItem()).getNobreak()).getSerialNumber()+
					"_NOBREAK_TEST_UPDATE", item);
		} 			
		else if (item.getActionType() == ActionType.NOBREAK_TEST_SAVE){
						
			databaseList.put((((NobreakTeste)item.getItem()).getNobreak()).getSerialNumber()+
					"_NOBREAK_TEST_SAVE", item);
		} 			 
		else if (item.getActionType() == ActionType.NOBREAK_EVENT_LOG_SAVE){
						
			// The random suffix gives each log entry its own key, so queued logs accumulate
			// instead of replacing each other.
			String itemKey = ((EventLog)(item.getItem())).getNobreak().getSerialNumber() + 
					"_NOBREAK_EVENT_LOG_SAVE_" + Math.random();
			databaseList.put(itemKey, item);
			
		} 
		else if (item.getActionType() == ActionType.NOBREAK_EVENT_SAVE){
			
			// Keyed by the serial of the set's first event; the text after the last ":" is the
			// queue time that getNobreakEvent parses, e.g. "S1_NOBREAK_EVENT_SAVE_0.37:5000"
			// yields 5000.
			String itemKey = ((Set<NobreakEvent>)item.getItem()).iterator().next().
					getNobreak().getSerialNumber() + "_NOBREAK_EVENT_SAVE_" + Math.random() + ":" + System.currentTimeMillis();
			
			databaseList.put(itemKey, item);
			
		} 
		else if (item.getActionType() == ActionType.SAVE){
			
			// A repeated save or log-deletion request for the same unit before a drain collapses
			// into one entry.
			databaseList.put(((Nobreak)item.getItem()).getSerialNumber()+"_SAVE", item);
		} 
		else if (item.getActionType() == ActionType.DELETE_LOG_RECORD){
			
			databaseList.put(((Nobreak)item.getItem()).getSerialNumber()+"_DELETE_LOG_RECORD", item);
		}
		else if (item.getActionType() == ActionType.DELETE_LOG_EVENT){
			
			databaseList.put(((Nobreak)item.getItem()).getSerialNumber()+"_DELETE_LOG_EVENT", item);
		}
		else if (item.getActionType() == ActionType.INPUT_ENERGY_SAVE){
			
			// The whole list is filed under its first element's unit, so one pending list per unit
			// survives and a later list replaces it.
			String itemKey = ((InputEnergy)((List)item.getItem()).get(0)).
					getNobreak().getSerialNumber() + "_INPUT_ENERGY_SAVE";
			databaseList.put(itemKey, item);
		}
		else if (item.getActionType() == ActionType.OUTPUT_ENERGY_SAVE){
			
			String itemKey = ((OutputEnergy)((List)item.getItem()).get(0)).getNobreak().getSerialNumber() +
					"_OUTPUT_ENERGY_SAVE";
			databaseList.put(itemKey, item);
		}
		else if (item.getActionType() == ActionType.BYPASS_ENERGY_SAVE){
			
			String itemKey = ((BypassEnergy)((List)item.getItem()).get(0)).getNobreak().getSerialNumber() +
					"_BYPASS_ENERGY_SAVE";			
			databaseList.put(itemKey, item);
		}
		else if (item.getActionType() == ActionType.BATTERY_INFO_SAVE){
			
			databaseList.put(((BatteryInformation)item.getItem()).getNobreak().getSerialNumber() + 
					"_BATTERY_INFO_SAVE", item);
		}
		
		// Notifying under lock pairs with the empty check and wait in run.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	@Override
	public void run() {
		logger.debug("DatabaseCoordinator main thread ativa.");
		try {
			while(running){
				
				// Producers calling put block until the whole pass ends; removal goes through the
				// iterator because the map is being iterated.
				synchronized (databaseList) {
					
					Set<Entry<String, DatabaseItem>> entries = databaseList.entrySet();
			        Iterator<Entry<String, DatabaseItem>> i = entries.iterator();
			        
			        while (i.hasNext()) {
			        	
			            Entry<String, DatabaseItem> item = i.next();
			            // updateDatabase logs and swallows failures, so a failed write is still
			            // removed and not retried.
			            updateDatabase(item.getValue());
			            i.remove();
			        }
				}
				
				synchronized (lock) {
					
					try {
						// an item added since the pass above has notified already
						if (databaseList.isEmpty()) {
							lock.wait();
						}
					} catch (InterruptedException e) {						
						// An interrupt is only printed; the loop carries on.
						e.printStackTrace();
					}
				}
			}
		} finally {
			
			count++;
			if (count < 3){
				
				logger.error("Reiniciando DatabaseCoordinator...");
				// The fresh map drops whatever was still queued; the new thread runs this same
				// object's run.
				databaseList = Collections.synchronizedMap(new HashMap<String, DatabaseItem>());
				
				Thread mainThread = new Thread(this);
				mainThread.setName("DatabaseCoordinator");
				running = true;
				mainThread.start();
			} else {
				
				logger.error("DatabaseCoordinator has died.");
			}
			
		}
	}

	/**
	 * Chooses the DAO or controller call by action type; any exception is logged with its message,
	 * or a generic text when it has none.
	 */
	private void updateDatabase(DatabaseItem item){
		
		try {
			if (item.getActionType() == ActionType.STATUS_UPDATE){
						
				NobreakDAO.updateStatus((Nobreak)item.getItem());
				
			} else if (item.getActionType() == ActionType.GENERAL_UPDATE){
				
				NHSController.update((Nobreak) item.getItem());
				
			} else if (item.getActionType() == ActionType.NOBREAK_TEST_UPDATE){
				
				NHSController.update((NobreakTeste)item.getItem());
				
			} else if (item.getActionType() == ActionType.SAVE){
				
				NHSController.save((Nobreak)item.getItem());
				
			} else if (item.getActionType() == ActionType.NOBREAK_EVENT_LOG_SAVE){
				
				NHSController.save((EventLog)item.getItem());
				
			}			
			else if (item.getActionType() == ActionType.NOBREAK_EVENT_SAVE){
				
				NHSController.save((Set<NobreakEvent>)item.getItem());
				
			} else if (item.getActionType() == ActionType.NOBREAK_TEST_SAVE){
				
				NHSController.save((NobreakTeste)item.getItem());
				
			} else if (item.getActionType() == ActionType.INPUT_ENERGY_SAVE){
				
				NHSController.save((List<InputEnergy>)item.getItem());
				
			} else if (item.getActionType() == ActionType.OUTPUT_ENERGY_SAVE){
				
				NHSController.save((List<OutputEnergy>)item.getItem());	
				
			} else if (item.getActionType() == ActionType.BYPASS_ENERGY_SAVE){
				
				NHSController.save((List<BypassEnergy>)item.getItem());	
				
			} else if (item.getActionType() == ActionType.BATTERY_INFO_SAVE){
				
				NHSController.save((BatteryInformation)item.getItem());	
				
			} else if (item.getActionType() == ActionType.DELETE_LOG_RECORD){
				
				// Deletes this unit's battery, input, output and bypass records older than
				// logRecordDuration days before now.
				Date limit = getLimitDate(((Nobreak)item.getItem()).getLogRecordDuration());
				Long id = ((Nobreak)item.getItem()).getId();
				
				GenericDAO.deleteLessThen(BatteryInformation.class, LAST_UPDATE, limit, TABLE_NOBREAK, id);
				GenericDAO.deleteLessThen(InputEnergy.class, LAST_UPDATE, limit, TABLE_NOBREAK, id);
				GenericDAO.deleteLessThen(OutputEnergy.class, LAST_UPDATE, limit, TABLE_NOBREAK, id);				
				GenericDAO.deleteLessThen(BypassEnergy.class, LAST_UPDATE, limit, TABLE_NOBREAK, id);
				
			} else if (item.getActionType() == ActionType.DELETE_LOG_EVENT){
				
				Date limit = getLimitDate(((Nobreak)item.getItem()).getLogEventDuration());
				Long id = ((Nobreak)item.getItem()).getId();
				
				// Event logs are pruned by their "datetime" field against logEventDuration days
				// instead.
				GenericDAO.deleteLessThen(EventLog.class, "datetime", limit, TABLE_NOBREAK, id);				
			}
			
		} catch (Exception exception) {
			
			logger.error(exception.getMessage() != null ? exception.getMessage() : "Erro acessando banco de dados.");
		}
	}
	
	/**
	 * Loads every unit and returns the one at position i; an out-of-range index or database error
	 * is logged and yields null.
	 */
	public Nobreak getNobreak(int i){
		
		Nobreak result = null;		
		
		try {
			List<Nobreak> nobreakList = GenericDAO.findAll(Nobreak.class);
			result = nobreakList.get(i);
		} catch (Exception exception) {
			logger.error(exception.getMessage() != null ? exception.getMessage() : "Erro acessando banco de dados.");
		}
		return result;
	}
	
	/**
	 * Looks only at event sets still queued for this serial and returns the matching event from
	 * the most recently queued set, or null. A key whose time cannot be parsed scores 0 and never
	 * beats the initial 0.
	 */
	public NobreakEvent getNobreakEvent(String nobreakSerialNumber, EnumNobreakEventType ev){
		
		NobreakEvent event = null;
		long time = 0;
		
		synchronized (databaseList) {
			
			Set<Entry<String, DatabaseItem>> entries = databaseList.entrySet();
	        Iterator<Entry<String, DatabaseItem>> i = entries.iterator();
	        
	        while (i.hasNext()) {
	            Entry<String, DatabaseItem> item = i.next();
	            
	            // Matching on serial plus suffix keeps serial "A1" from matching keys of unit
	            // "A10".
	            if ((item.getValue().getActionType() == ActionType.NOBREAK_EVENT_SAVE)  && 
	            		(item.getKey().startsWith(nobreakSerialNumber + "_NOBREAK_EVENT_SAVE_"))) {
	                Set<NobreakEvent> events = (Set<NobreakEvent>)item.getValue().getItem();
	                
	                for (NobreakEvent nobreakEvent : events) {
	                	if (nobreakEvent.getType() == ev){
	                		
	                		//the key ends with ":" followed by the time the item was queued
	                		long itemTime = 0;
	                		try {
	                			int idx = item.getKey().lastIndexOf(":");
	                			itemTime = Long.parseLong(item.getKey().substring(idx+1));
							} catch (IndexOutOfBoundsException | NumberFormatException e) {
								itemTime = 0;
							}
	                		
	                		// Strictly greater, so within one set the first event of type ev found
	                		// is kept.
	                		if (itemTime > time){
	                			event = nobreakEvent;
	                			time = itemTime;
	                		}
						}
					}
	            }
	        }
		}
		
		return event;
	}
	
	/**
	 * These lookups go to GenericDAO directly and never consult databaseList.
	 */
	public Computer getComputerById(Class<Computer> entityClass, long id) {	
		
		return GenericDAO.getById(entityClass, id);
	}
	
	public Nobreak getNobreakById(Class<Nobreak> entityClass, long id) {	
		
		return GenericDAO.getById(entityClass, id);
	}
	
	public DbInfo getDbInfoById(Class<DbInfo> entityClass, String column, UUID value) {
		
		return GenericDAO.getByField(entityClass, column, value);		
	}
	
	public NHSUser getUserByLogin(Class<NHSUser> entityClass, String column, String login) {
		
		return GenericDAO.getByField(entityClass, column, login);			
	}
	
	public Nobreak getNobreakBySerial(Class<Nobreak> entityClass, String column, String serialNumber) {
		
		return GenericDAO.getByField(entityClass, column, serialNumber);			
	}	
	
	/**
	 * Returns now minus amount days in the default calendar, e.g. 30 gives the same time of day
	 * thirty days earlier; zero gives now and a negative amount a future date.
	 */
	private Date getLimitDate(int amount) {
		
	    Calendar calendar = Calendar.getInstance();
	    Date currentDate = new Date(System.currentTimeMillis());
	    calendar.setTime(currentDate);	    
	    calendar.add(Calendar.DATE, amount*-1);	    
	    return calendar.getTime();
	}
	
	public List<NobreakTeste> getTestsByField(Class<NobreakTeste> entityClass, Map<String, Object> map) {
		
		return GenericDAO.findByField(entityClass, map);
	}
	
	public List<NobreakTeste> findTestsByField(Class<NobreakTeste> entityClass, String column, Long value) {
		
		return GenericDAO.findByField(entityClass, column, value);
	}
	
	public NobreakTeste getNobreakTesteById(Class<NobreakTeste> entityClass, long id) {
		
		return GenericDAO.getById(entityClass, id);
	}
	
	public NobreakTeste findLastNobreakTeste(Class<NobreakTeste> entityClass, String column, Nobreak nobreak, String param) {
		
		return GenericDAO.findLast(entityClass, column, nobreak, param);
	}
	
	public List<NotificationEmail> findAll(Class<NotificationEmail> entityClass) throws NHSDatabaseException {

		return GenericDAO.findAll(entityClass);

	}	
}
