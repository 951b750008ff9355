package br.org.welmeno.nhs.common.domain.battery;

import com.avaje.ebean.annotation.EnumValue;

/**
* Battery status info given by the nobreak.
*/
public enum EnumBatteryStatus {
    /**
     * The persisted EnumValue strings are Portuguese labels; changing them breaks rows already
     * stored.
     */
    @EnumValue("Normal")
    NORMAL("Normal"),
    @EnumValue("Baixo")
    LOW("Baixo"),
    @EnumValue("Esgotado")
    DEPLETED("Esgotado"),
    @EnumValue("Desconhecido")
    UNKNOWN("Desconhecido");

    private String name;

    EnumBatteryStatus(String name) {
        this.name = name;
    }

    /**
     * Returns a right enum related to a battery status code
     * @param statusCode
     * @return EnumBatteryStatus
     */
    public static EnumBatteryStatus getEnumBatteryStatus(Integer statusCode) {
        EnumBatteryStatus result = UNKNOWN;
        if (statusCode != null) {
            switch (statusCode) {
                case 0:
                    result = NORMAL;
                    break;
                case 1:
                    result = LOW;
                    break;
                case 2:
                    result = DEPLETED;
                    break;
                default:
                    result = UNKNOWN;
            }
        }
        return result;
    }

    /**
     * It retrieves a right enum related to a battery status code received for SNMP protocol
     * @param statusCode
     * @return EnumBatteryStatus
     */
    public static EnumBatteryStatus getEnumBatteryStatusFromSNMP(Integer statusCode) {
        EnumBatteryStatus result = UNKNOWN;
        if (statusCode != null) {
            switch (statusCode) {
                case 2:
                    result = NORMAL;
                    break;
                case 3:
                    result = LOW;
                    break;
                case 4:
                    result = DEPLETED;
                    break;
                default:
                    result = UNKNOWN;
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }
}
