/*
 * Writes single Nobreak fields through Ebean named updates and searches nobreaks by group with a
 * time limit. Each update method looks up a named update by name for Nobreak.class, binds one or
 * more field values plus the nobreak id by parameter name, and hands it to the private
 * updateNobreak, which passes it on to NHSController.updateNobreak. Callers choose which field to
 * write by passing one of the TYPE_ codes to the public updateNobreak(Nobreak, int), whose switch
 * selects the matching private method. The group search runs its query on a separate single-thread
 * executor, so the caller waits only a bounded time and gets an empty list on failure.
 */
package br.org.welmeno.nhs.common.persistence.dao;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.Update;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Classe responsavel por fazer o gerenciamento da interface com o EBean da atualização e pesquisa dos
 * objetos Entity. Esta classe é para manipular operações somente ao objeto Nobreak
 *
 * @see Ebean
 * @see Nobreak
 */
public class NobreakDAO {

	/**
	 * Keys bound with setParameter. Each must match a named placeholder in the named update it is
	 * used with, or Ebean fails when binding or running that update. PARAM_NOBREAK_ID binds the
	 * row id in every update built here.
	 */
	private static final String PARAM_STATE_ID = "estado";
	private static final String PARAM_NOBREAK_ID = "id";
    private static final String PARAM_NOBREAK_BATTERY_TIME= "shutdownBatteryTime";
    private static final String PARAM_NOBREAK_SEND_MAIL= "shutdownEmailSend";
    private static final String PARAM_NOBREAK_SEND_SMS= "shutdownSmsSend";
    private static final String PARAM_NOBREAK_SHUTDOWN_LOG_RECORD= "shutdownLogRecord";

	/**
	 * Names passed to createNamedUpdate for Nobreak.class, one per private update method. The
	 * spelling must match the declared update name exactly, so these strings cannot be corrected
	 * or renamed on their own.
	 */
	private static final String NAMEUPDATE_STATUS = "updateStatus";
    private static final String NAMEUPDATE_SHUTDOWN = "configShutdown";
    private static final String NAMEUPDATE_EVENTLOG = "updateEventLog";
    private static final String NAMEUPDATE_NOBREAK_LOG = "updateNobreakLog";
    private static final String NAMEUPDATE_NOBREAK_SHUTDOWN = "updatDelayShutdown";
    private static final String NAMEUPDATE_ALARM_STATE = "updatAlarmState";
    private static final String NAMEUPDATE_OUTPUT_TENSION = "updateOutputTension";
    private static final String NAMEUPDATE_UNDER_VOLTAGE = "updateUnderVoltage";
    private static final String NAMEUPDATE_OVER_VOLTAGE = "updateOverVoltage";
    private static final String NAMEUPDATE_SHUTDOWN_TYPE = "updateShutdownType";
    private static final String NAMEUPDATE_RECLOSING = "updateNobreakReclosing";
    private static final String NAMEUPDATE_DATE_TIME = "updateNobreakDateTime";
    private static final String NAMEUPDATE_FIRMWARE = "updateNobreakfirmware";
    private static final String NAMEUPDATE_BOARD = "updateNobreakBoard";
    private static final String NAMEUPDATE_MODEL = "updateNobreakModel";
    private static final String NAMEUPDATE_TYPE = "updateNobreakType";

    /**
     * Parameter names for the single-field updates, paired with the NAMEUPDATE constants above.
     * For example, NAMEUPDATE_FIRMWARE is always bound through PARAM_NOBREAK_FIRMWARE.
     */
    private static final String PARAM_EVENT_LOG = "logEventDuration";
    private static final String PARAM_NOBREAK_LOG = "logDuration";
    private static final String PARAM_NOBREAK_SHUTDOWN = "delayShotdown";
    private static final String PARAM_NOBREAK_ALARM_STATE = "alarmState";
    private static final String PARAM_NOBREAK_OUTPUT_TENSION = "nominalOutputTention";
    private static final String PARAM_NOBREAK_UNDER_VOLTAGE = "underVoltage";
    private static final String PARAM_NOBREAK_OVER_VOLTAGE = "overVoltage";
    private static final String PARAM_NOBREAK_SHUTDOWN_TYPE = "shutdownType";
    private static final String PARAM_NOBREAK_RECLOSING = "nobreakReclosing";
    private static final String PARAM_NOBREAK_DATE_TIME = "nobreakDateTime";
    private static final String PARAM_NOBREAK_FIRMWARE = "nobreakFirmware";
    private static final String PARAM_NOBREAK_BOARD = "nobreakBoard";
    private static final String PARAM_NOBREAK_MODEL = "nobreakModel";
    private static final String PARAM_NOBREAK_TYPE = "nobreakType";

    /**
     * Public codes for updateNobreak(Nobreak, int), running from 1 to 16 with no gaps. The switch
     * maps each code to exactly one private method, so a new code needs both a constant here and a
     * new case.
     */
    public static final int TYPE_UPDADE_CFG_SHUTDOWN = 1;
    public static final int TYPE_UPDADE_UPS_CONTROL = 2;
    public static final int TYPE_EVENT_LOG = 3;
    public static final int TYPE_NOBREAK_SHOW_LOG = 4;

    public static final int TYPE_NOBREAK_DELAY_SHUTDOWN = 5;
    public static final int TYPE_NOBREAK_ALARM_STATE = 6;

    public static final int TYPE_NOBREAK_OUTPUT_TENSION = 7;
    public static final int TYPE_NOBREAK_UNDER_VOLTAGE = 8;
    public static final int TYPE_NOBREAK_OVER_VOLTAGE = 9;
    public static final int TYPE_NOBREAK_SHUTDOWN_TYPE = 10;
    public static final int TYPE_NOBREAK_RECLOSING = 11 ;

    public static final int TYPE_NOBREAK_DATE_TIME = 12 ;
    public static final int TYPE_NOBREAK_FIRMWARE = 13;
    public static final int TYPE_NOBREAK_BOARD = 14;
    public static final int TYPE_NOBREAK_MODEL = 15;
    public static final int TYPE_NOBREAK_TYPE = 16;

    /**
     * Matches nobreaks in the given group whose name or serial number contains value. The name
     * test uses ilike, which ignores case, while the serial test uses like, so its case rule comes
     * from the database. For value "ab", both patterns become "%ab%".
     */
    public static List<Nobreak> findInGroupByNameOrSerial(final Long groupId, final String value){
        try {
            // A new executor is made per call; shut down once the task is in, its thread ends with
            // the query.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            // The query runs on the executor's thread so that the calling thread can stop waiting.
            // groupId and value are final so that the anonymous Callable can capture them.
            Future<List<Nobreak>> future = executor.submit(new Callable<List<Nobreak>>() {
                @Override
                public List<Nobreak> call() throws Exception {
                    return Ebean.find(Nobreak.class)
                            .where()
                            .eq("group.id", groupId)
                            .or(
                                    Expr.ilike("name", "%" + value + "%"),
                                    Expr.like("serialNumber", "%" + value + "%")
                            )
                            .findList();
                }
            });
            executor.shutdown();

            // Waits at most 4000 ms; on timeout or any failure the method returns an empty list, as
            // the group screen fills its rows from the result.
            return future.get(NHSController.MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // falha ou tempo esgotado na consulta: retorna lista vazia
        }

        // This point is reached only after an exception from the submit or the wait, including a
        // timeout. A timed-out query is not cancelled and keeps running on its own thread.
        return new ArrayList<Nobreak>();
    }

	/**
	 * Atualiza o status de um nobreak
	 *
	 * @param nobreak
	 * @throws NHSDatabaseException
	 */
	public static void updateStatus(Nobreak nobreak) throws NHSDatabaseException {
		// Binds getStatus to the "estado" parameter and the id. Because the parameters are named,
		// the order of the setParameter calls does not matter.
		Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_STATUS);
		update.setParameter(PARAM_STATE_ID, nobreak.getStatus());
		update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());
		// The update goes through the same single exit as the typed updates. Any
		// NHSDatabaseException raised there reaches the caller unchanged.
		updateNobreak(update);
	}

    /**
     * Writes only the field group selected by updateType. For example, 13 reaches
     * updateNobreakFirmware, which binds getFirmwareVersion. Codes outside 1 to 16, such as 0 or
     * 17, match no case, so the method returns without writing and without throwing.
     */
    public static void updateNobreak(Nobreak nobreak, int updateType) throws NHSDatabaseException {

        switch (updateType) {
            case TYPE_UPDADE_CFG_SHUTDOWN:
                updateShutdownCFG(nobreak);
                break;
            case TYPE_UPDADE_UPS_CONTROL:
                updateUPSControl(nobreak);
                break;
            case TYPE_EVENT_LOG:
                updateEventLog(nobreak);
                break;
            case TYPE_NOBREAK_SHOW_LOG :
                updateNobreakLog(nobreak);
                break;
            case TYPE_NOBREAK_DELAY_SHUTDOWN:
                updateDelayShutdown(nobreak);
                break;
            case TYPE_NOBREAK_ALARM_STATE:
                updateAlarmState(nobreak);
                break;
            case TYPE_NOBREAK_OUTPUT_TENSION:
                updateOutputTension(nobreak);
                break;
            case TYPE_NOBREAK_UNDER_VOLTAGE:
                updateUnderVoltage(nobreak);
                break;
            case TYPE_NOBREAK_OVER_VOLTAGE:
                updateOverVoltage(nobreak);
                break;
            case TYPE_NOBREAK_SHUTDOWN_TYPE :
                updateShutdownType(nobreak);
                break;
            case TYPE_NOBREAK_RECLOSING :
                updateNobreakReclosing(nobreak);
                break;
            case TYPE_NOBREAK_DATE_TIME :
                updateNobreakDateTime(nobreak);
                break;
            case TYPE_NOBREAK_FIRMWARE :
                updateNobreakFirmware(nobreak);
                break;
            case TYPE_NOBREAK_BOARD :
                updateNobreakBoard(nobreak);
                break;
            case TYPE_NOBREAK_MODEL:
                updateNobreakModel(nobreak);
                break;
            case TYPE_NOBREAK_TYPE:
                updateNobreakType(nobreak);
                break;
        }
    }

    /**
     * Every named update built in this class passes through here. Changing how updates are
     * executed therefore means changing NHSController.updateNobreak, not the individual methods.
     */
    private static void updateNobreak(Update<Nobreak> update) throws NHSDatabaseException {
        NHSController.updateNobreak(update);
    }

	/**
	 * Writes four shutdown settings in one update: battery time and the email, SMS and log-record
	 * flags. All four are taken from the passed object together, so the caller must supply current
	 * values for every one of them, not just the one that changed.
	 */
	private static void updateShutdownCFG(Nobreak nobreak) throws NHSDatabaseException {

		Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_SHUTDOWN);
        update.setParameter(PARAM_NOBREAK_BATTERY_TIME, nobreak.getShutdownBatteryTime());
        update.setParameter(PARAM_NOBREAK_SEND_MAIL, nobreak.isShutdownEmailSend());
        update.setParameter(PARAM_NOBREAK_SEND_SMS, nobreak.isShutdownSmsSend());
        update.setParameter(PARAM_NOBREAK_SHUTDOWN_LOG_RECORD, nobreak.isShutdownLogRecord());
		update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
	}

    /**
     * Reached for code 2, TYPE_UPDADE_UPS_CONTROL. A call with that code returns normally even
     * though nothing is stored.
     */
    private static void updateUPSControl(Nobreak nobreak) throws NHSDatabaseException {
        // nenhuma atualização é feita para este tipo
    }

    /**
     * Code 4 maps here. getLogRecordDuration is bound under "logDuration"; the getter and
     * parameter names differ, so both must be kept in mind when renaming.
     */
    private static void updateNobreakLog(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_NOBREAK_LOG);
        update.setParameter(PARAM_NOBREAK_LOG, nobreak.getLogRecordDuration());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 3 maps here. getLogEventDuration is bound under "logEventDuration".
     */
    private static void updateEventLog(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_EVENTLOG);
        update.setParameter(PARAM_EVENT_LOG, nobreak.getLogEventDuration());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 5 maps here. getDelayShutdown is bound under "delayShotdown", the key the named update
     * expects.
     */
    private static void updateDelayShutdown(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_NOBREAK_SHUTDOWN);
        update.setParameter(PARAM_NOBREAK_SHUTDOWN, nobreak.getDelayShutdown());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 6 maps here. It writes getAlarmState together with the id only.
     */
    private static void updateAlarmState(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_ALARM_STATE);
        update.setParameter(PARAM_NOBREAK_ALARM_STATE, nobreak.getAlarmState());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 7 maps here. getNominalOutputTension is bound under the key "nominalOutputTention",
     * spelled as that constant holds it.
     */
    private static void updateOutputTension(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_OUTPUT_TENSION);
        update.setParameter(PARAM_NOBREAK_OUTPUT_TENSION, nobreak.getNominalOutputTension());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 8 maps here. The lowercase getter getUndervoltage feeds the "underVoltage" parameter.
     */
    private static void updateUnderVoltage(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_UNDER_VOLTAGE);
        update.setParameter(PARAM_NOBREAK_UNDER_VOLTAGE, nobreak.getUndervoltage());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 9 maps here. getOvervoltage feeds the "overVoltage" parameter.
     */
    private static void updateOverVoltage(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_OVER_VOLTAGE);
        update.setParameter(PARAM_NOBREAK_OVER_VOLTAGE, nobreak.getOvervoltage());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 10 maps here. It writes getShutdownType alone, separate from the four-field shutdown
     * configuration update.
     */
    private static void updateShutdownType(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_SHUTDOWN_TYPE);
        update.setParameter(PARAM_NOBREAK_SHUTDOWN_TYPE, nobreak.getShutdownType());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 11 maps here. getNobreakReclosing is bound under "nobreakReclosing".
     */
    private static void updateNobreakReclosing(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_RECLOSING);
        update.setParameter(PARAM_NOBREAK_RECLOSING, nobreak.getNobreakReclosing());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 12 maps here. getDatetime is bound under "nobreakDateTime", so the value's type must
     * suit that named update.
     */
    private static void updateNobreakDateTime(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_DATE_TIME);
        update.setParameter(PARAM_NOBREAK_DATE_TIME, nobreak.getDatetime());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 15 maps here. getModel is bound under "nobreakModel".
     */
    private static void updateNobreakModel(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_MODEL);
        update.setParameter(PARAM_NOBREAK_MODEL, nobreak.getModel());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 14 maps here. getBoardVersion is bound under "nobreakBoard".
     */
    private static void updateNobreakBoard(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_BOARD);
        update.setParameter(PARAM_NOBREAK_BOARD, nobreak.getBoardVersion());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 13 maps here. getFirmwareVersion is bound under "nobreakFirmware".
     */
    private static void updateNobreakFirmware(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_FIRMWARE);
        update.setParameter(PARAM_NOBREAK_FIRMWARE, nobreak.getFirmwareVersion());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

    /**
     * Code 16 maps here and is the last case in the switch. getNobreakType is bound under
     * "nobreakType".
     */
    private static void updateNobreakType(Nobreak nobreak) throws NHSDatabaseException {
        Update<Nobreak> update = Ebean.createNamedUpdate(Nobreak.class, NAMEUPDATE_TYPE);
        update.setParameter(PARAM_NOBREAK_TYPE, nobreak.getNobreakType());
        update.setParameter(PARAM_NOBREAK_ID, nobreak.getId());

        updateNobreak(update);
    }

}
