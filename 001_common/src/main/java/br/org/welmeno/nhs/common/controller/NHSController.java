/*
 * Wraps Ebean for the rest of the program. Each write runs in one explicit transaction that is
 * rolled back on any exception and rethrown as NHSDatabaseException, whose message
 * getFormattedExceptionMessage picks from the string table and logs. Each read submits one
 * GenericDAO or Ebean query to a fresh single-thread executor and waits up to
 * MIN_DB_OPERATION_TIMEOUT ms, turning a timeout, a query exception or an interrupt into a null
 * result. getAllNobreakGroups differs: it is time-limited only on Linux, and it throws when the
 * database looks unreachable.
 */
package br.org.welmeno.nhs.common.controller;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.persistence.dao.EbeanPaginatedResult;
import br.org.welmeno.nhs.common.persistence.dao.GenericDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.StringTableUtil;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.FetchConfig;
import com.avaje.ebean.PagingList;
import com.avaje.ebean.Update;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NHSController {
	
	private static Logger logger = LoggerFactory.getLogger(NHSController.class);

	/**
	 * Wait in milliseconds used only by getAllGroupsInTask; every other read uses
	 * MIN_DB_OPERATION_TIMEOUT.
	 */
	private static final int THREAD_TIMEOUT = 4500;
	public static final int MIN_DB_OPERATION_TIMEOUT = 4000;

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private NHSController() {
		
	}
	
	/**
	 * Shared write pattern: begin, act, commit. Any exception rolls back and is rethrown with only
	 * the formatted message, so the original stack trace survives only in the log written by
	 * getFormattedExceptionMessage. endTransaction in finally runs on both paths.
	 */
	public static <T> void save(T model)throws NHSDatabaseException{
		try {
			Ebean.beginTransaction();
			GenericDAO.save(model);
			Ebean.commitTransaction();
		} catch (Exception e) {
			Ebean.rollbackTransaction();
			throw new NHSDatabaseException(getFormattedExceptionMessage(e));
		} finally {
			Ebean.endTransaction();
		}
	}
	
	/**
	 * The whole collection is saved in one transaction, so one failing element leaves none saved.
	 */
	public static <T> void save(Collection<T> model)throws NHSDatabaseException{
		try {
			Ebean.beginTransaction();
			GenericDAO.save(model);
			Ebean.commitTransaction();
		} catch (Exception e) {
			Ebean.rollbackTransaction();
			throw new NHSDatabaseException(getFormattedExceptionMessage(e));
		} finally {
			Ebean.endTransaction();
		}
	}
	
	public static <T> void update(T model) throws NHSDatabaseException{
		try {
			Ebean.beginTransaction();
			GenericDAO.update(model);
			Ebean.commitTransaction();
		} catch (Exception e) {
			Ebean.rollbackTransaction();
			throw new NHSDatabaseException(getFormattedExceptionMessage(e));
		} finally {
			Ebean.endTransaction();
		}
	}
	
	public static <T> void delete(T model) throws NHSDatabaseException{
			try {
				Ebean.beginTransaction();
				GenericDAO.delete(model);
				Ebean.commitTransaction();
			} catch (Exception e) {
				Ebean.rollbackTransaction();
				throw new NHSDatabaseException(getFormattedExceptionMessage(e));
			} finally {
				Ebean.endTransaction();
			}
	}
	
	/**
	 * Both steps share one transaction: if the save fails, the delete is rolled back too.
	 */
	public static <T> void deleteAndSave(T objectToDelete, T objectToSave) throws NHSDatabaseException{
		try {
			Ebean.beginTransaction();
			GenericDAO.delete(objectToDelete);
			GenericDAO.save(objectToSave);
			Ebean.commitTransaction();
		} catch (Exception e) {
			Ebean.rollbackTransaction();
			throw new NHSDatabaseException(getFormattedExceptionMessage(e));
		} finally {
			Ebean.endTransaction();
		}
	}
	
	/**
	 * No transaction, timeout or wrapping: Ebean exceptions reach the caller unchanged.
	 */
	public static <T> void refresh(T model){
		Ebean.refresh(model);
	}
	
	/**
	 * Runs a prepared Update statement, which may touch many rows, under the same transaction
	 * pattern as save.
	 */
	public static void updateNobreak(Update<Nobreak> update) throws NHSDatabaseException{
		try {
			Ebean.beginTransaction();
			update.execute();
			Ebean.commitTransaction();
		} catch (Exception e) {
			Ebean.rollbackTransaction();
			throw new NHSDatabaseException(getFormattedExceptionMessage(e));
		} finally {
			Ebean.endTransaction();
		}
	}
	
	/**
	 * Looks at the exception and its direct cause only. The optimistic-lock test comes first
	 * because OptimisticLockException is a subclass of PersistenceException and would otherwise
	 * get the generic persistence message. Example: a PersistenceException whose cause says
	 * "Connection refused" yields the offline message, while an IllegalStateException with no
	 * matching text yields the general one. The message is logged together with the full exception
	 * on every call.
	 */
	public static String getFormattedExceptionMessage(Exception e) {
		String message;
		if (e instanceof OptimisticLockException
				|| e.getCause() instanceof OptimisticLockException) {
			message = StringTableUtil.getMessageByID(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID);
		} else if (e instanceof PersistenceException
				|| e.getCause() instanceof PersistenceException) {
			if (isDatabaseOfflineException(e)) {
				message = StringTableUtil.getMessageByID(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE);
			} else {
				message = StringTableUtil.getMessageByID(StringTableUtil.PERSISTENSE_EXCEPTION_MESSAGE_ID);
			}
		} else {
			if (isDatabaseOfflineException(e)) {
				message = StringTableUtil.getMessageByID(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE);
			} else {
				message = StringTableUtil.getMessageByID(StringTableUtil.GENERAL_EXCEPTION_MESSAGE_ID);
			}
		}
		logger.error(message, e);
		return message;
	}
	
	/**
	 * Returns false whenever the exception's own message is null, without checking the cause. With
	 * no cause, the own message is simply tested twice.
	 */
	private static boolean isDatabaseOfflineException(Exception e) {
		String exceptionMessage = e.getMessage();
		String causeMessage = (e.getCause() != null) ? e.getCause()
				.getMessage() : e.getMessage();
		if (exceptionMessage == null) {
			return false;
		} else {
			if (hasOfflineMessages(exceptionMessage)) {
				return true;
			} else if(hasOfflineMessages(causeMessage)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches by substring in driver error text, so these checks depend on the exact wording of
	 * the driver's messages. Only the shared part is matched where driver versions differ:
	 * "Connection refused" / "Connection to host:port refused", "occured" / "occurred".
	 */
	private static boolean hasOfflineMessages(String message) {
		if(message == null) {
			return false;
		}
		return message.contains("refused")
				|| message.contains("This connection has been closed")
				|| message.contains("An I/O error occur")
				|| message.contains("The connection attempt failed")
				|| message.contains("FATAL");
	}
	
	/**
	 * Loads groups with their nobreaks and fetches the nobreaks' events in a separate query. On
	 * Linux the query is time-limited by getAllGroupsInTask; elsewhere it runs on the calling
	 * thread with no limit, and Ebean exceptions propagate unwrapped.
	 */
	public static List<NobreakGroup> getAllNobreakGroups() throws NHSDatabaseException{
		if (Environment.isLinux()){
			return getAllGroupsInTask();
		}
		else{			
			return Ebean.find(NobreakGroup.class).fetch("nobreaks").fetch("nobreaks.events", new FetchConfig().query()).findList();				
		}
	}

	private static List<NobreakGroup> getAllGroupsInTask() throws NHSDatabaseException {
		List<NobreakGroup> group =  null;
		try{
			// A new executor per call, shut down once its task is in, so its thread ends with the
			// query; on timeout the worker keeps running the query.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<NobreakGroup>> future = executor.submit(new Callable<List<NobreakGroup>>()  {   
	            public List<NobreakGroup> call() throws Exception {  
	            	return Ebean.find(NobreakGroup.class).fetch("nobreaks").fetch("nobreaks.events", new FetchConfig().query()).findList();						
	            	
	            }  
	        });
			executor.shutdown();
			
			group = future.get(THREAD_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch(Exception e){
			// A timeout or a query exception becomes NHSDatabaseException with MESSAGE_DB_OFFLINE
			// used directly as the message; any other exception, such as an interrupt, is dropped
			// and null is returned.
			if ((e instanceof TimeoutException) || (e instanceof ExecutionException)){
				throw new NHSDatabaseException(StringTableUtil.MESSAGE_DB_OFFLINE);				
			}
		}		
		return group;		
	}
	
	/**
	 * Pattern shared by every read below: the query runs on its own thread and the caller waits at
	 * most MIN_DB_OPERATION_TIMEOUT ms. On timeout the caller gets null, while the worker, stopped
	 * only by shutdown, finishes the query and its result is discarded. A query that itself
	 * returns null cannot be told apart from a failure.
	 */
	public static <T> T getById(final Class<T> clazz, final Long id) {
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<T> future = executor.submit(new Callable<T>() {
				public T call() throws Exception {
					return GenericDAO.getById(clazz, id);
				}
			});
			// Shutdown lets the submitted task finish and then lets the thread end, so no idle
			// thread stays behind.
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * uniqueField should match at most one row; any exception GenericDAO.getByField throws becomes
	 * null here.
	 */
	public static <T> T getByField(final Class<T> clazz, final String uniqueField, final Object value) {
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<T> future = executor.submit(new Callable<T>() {
				public T call() throws Exception {
					return GenericDAO.getByField(clazz, uniqueField, value);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
	}
	 
	/**
	 * Returns the rows of clazz as GenericDAO.findAll gives them; a null result may also mean a
	 * timeout or failure.
	 */
	public static <T> List<T> findAll(final Class<T> clazz) {
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findAll(clazz);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Passes the field-to-value map, the order field and the direction flag through unchanged.
	 */
	public static <T> List<T> findByFieldOrder(final Class<T> clazz, final Map<String, Object> map, final String fieldOrder, final boolean asc) {
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findByFieldOrder(clazz, map, fieldOrder, asc);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
	}
	
    /**
     * Delegates to GenericDAO.findLast with the filter field, its value and the order field; it
     * yields the single result or null.
     */
    public static <T> T findLast(final Class<T> clazz, final String field, final Object value, final String fieldOrder) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<T> future = executor.submit(new Callable<T>() {
				public T call() throws Exception {
					return GenericDAO.findLast(clazz, field, value, fieldOrder);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
	
    /**
     * The map filter is expected to match at most one row; any exception from GenericDAO becomes
     * null.
     */
    public static <T> T findByFieldUnique(final Class<T> clazz, final Map<String, Object> map) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<T> future = executor.submit(new Callable<T>() {
				public T call() throws Exception {
					return GenericDAO.findByFieldUnique(clazz, map);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Overload of findAll that also passes an order field.
     */
    public static <T> List<T> findAll(final Class<T> clazz, final String fieldOrder) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findAll(clazz, fieldOrder);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Like the overload above, but also passes the direction flag.
     */
    public static <T> List<T> findAllOrder(final Class<T> clazz, final String fieldOrder, final boolean asc) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findAllOrder(clazz, fieldOrder, asc);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
	
	public static <T> List<T> findByField(final Class<T> clazz, final String field, final Object value) {
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findByField(clazz, field, value);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
	}
   
    /**
     * Map overload, passing the field-to-value map instead of one field and value.
     */
    public static <T> List<T> findByField(final Class<T> clazz, final Map<String, Object> map) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findByField(clazz, map);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
	
    /**
     * orderByQuery is handed to GenericDAO as is.
     */
    public static <T> List<T> findByFieldOrderBy(final Class<T> clazz, final String field, final Object value, final String orderByQuery) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findByFieldOrderBy(clazz, field, value, orderByQuery);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
	
	/**
	 * Same pattern with GenericDAO.findByFieldLike; value goes through unchanged.
	 */
	public static <T> List<T> findByFieldLike(final Class<T> clazz, final String field, final String value) {
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findByFieldLike(clazz, field, value);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Builds the query here rather than in GenericDAO: rows where field equals value, ordered by
     * orderByQuery and split into pages of pageSize. Only findPagingList runs under the timeout;
     * page reads through the returned EbeanPaginatedResult happen later, outside it.
     */
    public static <T> PaginatedResult<T> findPageOrderBy(final Class<T> clazz, final String field, final Object value, final int pageSize, final String orderByQuery) {
    	PagingList<T> pl = null;
        PaginatedResult<T> result = null;
        try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<PagingList<T>> future = executor.submit(new Callable<PagingList<T>>() {
				public PagingList<T> call() throws Exception {
					return Ebean.find(clazz).where().eq(field, value).order(orderByQuery).findPagingList(pageSize);
				}
			});
			executor.shutdown();
			
			pl = future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
			// A timeout, a failure or a null PagingList all leave result null.
			if (pl != null) {
				result = new EbeanPaginatedResult<T>(pl);
			}
		} catch (Exception e) {
			result = null;
		}
        return result;
    }
    
    /**
     * Passes n together with the filter and the order field to GenericDAO.findNLast.
     */
    public static <T> List<T> findNLast(final Class<T> clazz, final String field, final Object value, final String fieldOrder, final int n) {
    	try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<List<T>> future = executor.submit(new Callable<List<T>>() {
				public List<T> call() throws Exception {
					return GenericDAO.findNLast(clazz, field, value, fieldOrder, n);
				}
			});
			executor.shutdown();
			
			return future.get(MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}
    }
}
