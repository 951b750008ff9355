/*
 * Pairs a payload with an ActionType; DatabaseCoordinator casts the payload by that type both when
 * building its queue key and when choosing the write call.
 */
package br.org.welmeno.nhs.common.util;

public class DatabaseItem {

	public enum ActionType {NOBREAK_TEST_UPDATE, GENERAL_UPDATE, STATUS_UPDATE, 
		SAVE, NOBREAK_TEST_SAVE, NOBREAK_EVENT_SAVE, NOBREAK_EVENT_LOG_SAVE, INPUT_ENERGY_SAVE,
		OUTPUT_ENERGY_SAVE, BYPASS_ENERGY_SAVE, BATTERY_INFO_SAVE, DELETE_LOG_RECORD, DELETE_LOG_EVENT};
	
	private Object item;
	private ActionType action;
	
	public DatabaseItem(Object item, ActionType actionType) {
		
		this.item = item;
		this.action = actionType;
	}
	
	public ActionType getActionType(){
		return action;
	}
	
	public Object getItem(){
		return item;
	}
}
