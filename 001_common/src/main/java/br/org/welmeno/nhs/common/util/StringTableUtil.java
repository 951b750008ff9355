/*
 * A static catalog that maps integer IDs to Portuguese user messages, filled once when the class
 * initializes. getStringByID returns a text marked with the NHS_MESSAGE prefix. getMessageByID and
 * getFormattedMessage(int) return the plain text. isValidMessage detects the prefix and
 * getFormattedMessage(String) strips it, so marked texts can be told apart from other strings and
 * shown without the marker.
 */
package br.org.welmeno.nhs.common.util;

import java.util.HashMap;

public final class StringTableUtil {

	/**
	 * IDs 1 to 42 plus 999 each get exactly one text in init(). A new ID needs both a constant
	 * here and a put there, or lookups return null.
	 */
	public static final int PERSISTENSE_EXCEPTION_MESSAGE_ID = 1;

	public static final int OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID = 2;

	public static final int PROXY_COMMUNICATION_EXCEPTION_MESSAGE_ID = 3;

	public static final int NOBREAK_EXIST_EXCEPTION_MESSAGE_ID = 4;

	public static final int WRONG_DB_EXCEPTION_MESSAGE_ID = 5;

	public static final int INVALID_URL_MESSAGE_ID = 6;

	public static final int ERROR_OPENING_URL_MESSAGE_ID = 7;

	public static final int ERROR_SAVING_CFG_ON_DB = 8;

	public static final int ERROR_ADDING_GROUP = 9;

	public static final int ERROR_ADDING_NOBREAK = 10;

	public static final int ERROR_EXISTING_IP = 11;

	public static final int ERROR_VALIDATING_PC = 12;

	public static final int ERROR_EDITING_INFO = 13;

	public static final int ERROR_REMOVING_INEXISTENT_NOBREAK = 14;

	public static final int ERROR_ADDING_EXISTENT_NOBREAK = 15;

	public static final int ERROR_UPDATING_INEXISTENT_NOBREAK = 16;

	public static final int INCORRECT_VALUES_ID = 17;

	public static final int INCORRECT_PARAMETER = 18;

	public static final int ERROR_REMOVE_USER = 19;

	public static final int ERROR_EDIT_USER = 20;

	public static final int ERROR_REMOVE_EMAIL = 21;

	public static final int ERROR_REMOVE_PHONE = 22;

	public static final int ERROR_SAVE_CFG = 23;

	public static final int ERROR_ADD_USER = 24;

	public static final int CONNECTION_EXCEPTION_MESSAGE_ID = 25;

	public static final int NORESPONSE_EXCEPTION_MESSAGE_ID = 26;

	public static final int NOBREAK_PORT_IN_USE_EXCEPTION_MESSAGE_ID = 27;

	public static final int NOBREAK_PORT_EMPTY_EXCEPTION_MESSAGE_ID = 28;

	public static final int ERROR_SAVING_BATTERY_INFO = 29;

	public static final int ERROR_MESSAGE_DB_OFFLINE = 30;

	public static final int ERROR_ONLY_ADM_REMOVE_GROUP = 31;

	/**
	 * 999 sits out of order among the others; the next free sequential ID follows 42.
	 */
	public static final int GENERAL_EXCEPTION_MESSAGE_ID = 999;

	public static final int TEST_SCHEDULED_SUCCESS = 32;

	public static final int TEST_SCHEDULED_FAILED = 33;

	public static final int TEST_SCHEDULED_REMOVE_SUCCESS = 34;

	public static final int TEST_SCHEDULED_REMOVE_FAILED = 35;

	public static final int TEST_SCHEDULED_REMOVE_EMPTY= 36;

	public static final int INCORRECT_TEST_DATE = 37;

	public static final int TEST_SCHEDULED_NOBREAK_OFFLINE = 38;


	public static final int MESSAGE_OPERATION_TIMEOUT = 39;

	public static final int MESSAGE_SCHEDULE_TEST_NOT_CHANGED = 40;

	public static final int MESSAGE_ERROR_ADD_COMPUTER = 41;

	public static final int MESSAGE_ERROR_SAVE_PARAMETERS = 42;

	/**
	 * These five texts are not values in the messages map, so no ID returns them.
	 */
	public static final String MESSAGE_DB_OFFLINE = "Connection refused";
	public static final String MESSAGE_DB_OFFLINE_2 = "This connection has been closed";
	public static final String MESSAGE_DB_OFFLINE_3 = "An I/O error occured while sending to the backend";
	public static final String MESSAGE_DB_OFFLINE_4 = "The connection attempt failed";
	public static final String MESSAGE_DB_OFFLINE_5 = "FATAL";

	/**
	 * The prefix that buildMessage adds and that isValidMessage and getFormattedMessage(String)
	 * look for.
	 */
	public static final String NHS_STRING_TOKEN = "NHS_MESSAGE";
	public static final String ATTENTION_MESSAGE = "ATENÇÃO";

	/**
	 * Filled once by the static block and afterwards only read by the methods below. Class
	 * initialization completes before any of them runs.
	 */
	private static HashMap<Integer, String> messages;

	static {
		init();
	}

	/**
	 * No instances; every member is static.
	 */
	private StringTableUtil() {
	}

	/**
	 * Adds the prefix to the looked-up text. ID 3 gives "NHS_MESSAGEErro de comunicação.", while
	 * an unknown ID such as 43 gives "NHS_MESSAGEnull" because the null text is concatenated.
	 */
	public static String getStringByID(int id) {
		return buildMessage(messages.get(id));
	}

	/**
	 * Keys are autoboxed ints; a repeated put for one ID would keep only the last text.
	 */
	private static void init() {
		messages = new HashMap<Integer, String>();
		messages.put(PERSISTENSE_EXCEPTION_MESSAGE_ID,	"Erro ao salvar informação no banco de dados. \nFavor repetir a operação.");
		messages.put(OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID, "Um outro usuário alterou o mesmo valor no banco de dados. \nFavor repetir a operação.");
		messages.put(PROXY_COMMUNICATION_EXCEPTION_MESSAGE_ID, "Erro de comunicação.");
		messages.put(NOBREAK_EXIST_EXCEPTION_MESSAGE_ID, "Nobreak Existente");
		messages.put(WRONG_DB_EXCEPTION_MESSAGE_ID, "Manager e monitor devem usar o mesmo DB");
		messages.put(INVALID_URL_MESSAGE_ID, "URL inválida");
		messages.put(ERROR_OPENING_URL_MESSAGE_ID, "Erro ao abrir URL");
		messages.put(ERROR_SAVING_CFG_ON_DB, "Erro salvando configuração no DB");
		messages.put(ERROR_ADDING_GROUP, "Erro ao adicionar novo grupo");
		messages.put(ERROR_ADDING_NOBREAK, "Erro ao adicionar nobreak");
		messages.put(ERROR_EXISTING_IP, "IP já cadastrado");
		messages.put(ERROR_VALIDATING_PC, "Erro ao validar computador");
		messages.put(ERROR_EDITING_INFO, "Erro ao editar informações");
		messages.put(ERROR_REMOVING_INEXISTENT_NOBREAK, "Erro ao remover, nobreak inexistente");
		messages.put(ERROR_ADDING_EXISTENT_NOBREAK, "Nobreak já cadastrado no grupo.");
		messages.put(ERROR_UPDATING_INEXISTENT_NOBREAK, "Falha ao tentar atualizar. Nobreak inexistente");
		messages.put(INCORRECT_VALUES_ID, "Valores incorretos.");
		messages.put(INCORRECT_PARAMETER, "Parâmetros incorretos.");
		messages.put(ERROR_REMOVE_USER, "Erro ao remover usuário");
		messages.put(ERROR_EDIT_USER, "Erro ao editar usuário.");
		messages.put(ERROR_REMOVE_EMAIL, "Erro ao remover e-mail");
		messages.put(ERROR_REMOVE_PHONE, "Erro ao remover telefone");
		messages.put(ERROR_SAVE_CFG, "Erro ao salvar configurações");
		messages.put(ERROR_ADD_USER, "Erro ao adicionar usuário");
		messages.put(CONNECTION_EXCEPTION_MESSAGE_ID, "Erro de conexão com o Nobreak");
		messages.put(NORESPONSE_EXCEPTION_MESSAGE_ID, "Sem resposta na comunicação com o nobreak");
		messages.put(NOBREAK_PORT_IN_USE_EXCEPTION_MESSAGE_ID, "Porta em uso");
		messages.put(NOBREAK_PORT_EMPTY_EXCEPTION_MESSAGE_ID, "Erro ao conectar a serial. Porta vazia. ");
		messages.put(ERROR_SAVING_BATTERY_INFO, "Erro ao salvar informações da bateria");
		messages.put(GENERAL_EXCEPTION_MESSAGE_ID, "Erro de sistema");
		messages.put(ERROR_MESSAGE_DB_OFFLINE, "Sem comunicação com o banco de dados. Clique em sair para fechar a aplicação");
		messages.put(ERROR_ONLY_ADM_REMOVE_GROUP, "Apenas administradores podem remover grupo");
		messages.put(TEST_SCHEDULED_SUCCESS, "Teste Agendado com sucesso!");
		messages.put(TEST_SCHEDULED_FAILED, "Erro ao agendar teste!");
		messages.put(TEST_SCHEDULED_REMOVE_SUCCESS, "Agendamento cancelado com sucesso!");
		messages.put(TEST_SCHEDULED_REMOVE_FAILED, "Erro ao excluir agendamento!");
		messages.put(TEST_SCHEDULED_REMOVE_EMPTY, "Não existem testes agendados!");
		messages.put(TEST_SCHEDULED_NOBREAK_OFFLINE, "Não foi possível salvar as informações. Nobreak Offline.");
		messages.put(MESSAGE_OPERATION_TIMEOUT, "Tempo limite excedido. Favor repetir a operação.");
		messages.put(INCORRECT_TEST_DATE, "Data incorreta!");
		messages.put(MESSAGE_SCHEDULE_TEST_NOT_CHANGED,
				"Operação cancelada! As informações de agendamento são idênticas as cadastradas.");
		messages.put(MESSAGE_ERROR_ADD_COMPUTER, "Erro ao adicionar computador. Favor repetir a operação!");
		messages.put(MESSAGE_ERROR_SAVE_PARAMETERS, "Alguns parâmetros não foram alterados. Favor repetir a operação.");
	}

	/**
	 * Plain concatenation with no separator; a null message becomes the word null.
	 */
	public static String buildMessage(String message) {
		return NHS_STRING_TOKEN + message;
	}

	/**
	 * Checks only the start of the text; a null argument throws NullPointerException.
	 */
	public static boolean isValidMessage(String message) {
		return message.startsWith(NHS_STRING_TOKEN);
	}

	/**
	 * Returns the raw text without the prefix, or null for an ID with no entry.
	 */
	public static String getMessageByID(int id) {
		return messages.get(id);
	}

	/**
	 * Same as getMessageByID; nothing is added or stripped.
	 */
	public static String getFormattedMessage(int id) {
		return getMessageByID(id);
	}

	/**
	 * When the text starts with the token, every occurrence is removed, not only the leading one:
	 * "NHS_MESSAGEa NHS_MESSAGEb" becomes "a b". Text without a leading token comes back
	 * unchanged, even if it contains the token later.
	 */
	public static String getFormattedMessage(String message) {
		if (message.startsWith(NHS_STRING_TOKEN)) {
			return message.replace(NHS_STRING_TOKEN, "");
		} else {
			return message;
		}
	}
}
