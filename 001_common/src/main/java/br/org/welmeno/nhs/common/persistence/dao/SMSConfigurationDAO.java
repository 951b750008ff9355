package br.org.welmeno.nhs.common.persistence.dao;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.notification.SMSConfiguration;

import java.util.List;

/**
 * Acesso à configuração de SMS, que tem uma única linha.
 */
public class SMSConfigurationDAO {

	/**
	 * Returns null when there is no configuration yet, or when the read fails or times out.
	 */
	public static SMSConfiguration getConfiguration() {
		List<SMSConfiguration> list = NHSController.findAll(SMSConfiguration.class);
		// A null from findAll (a failed or timed-out read) and an empty table both give null. With
		// several rows, the first is returned.
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}
}
