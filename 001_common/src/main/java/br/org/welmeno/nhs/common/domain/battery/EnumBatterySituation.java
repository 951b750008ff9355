/*
 * Maps the nobreak's numeric battery situation code to a constant, with the @EnumValue string
 * stored by Ebean and the name field used as the label, both identical here.
 */
package br.org.welmeno.nhs.common.domain.battery;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Battery situation info given by the nobreak.
 */
public enum EnumBatterySituation {
    @EnumValue("Flutuando")
    FLOATING("Flutuando"),
    @EnumValue("Carregando")
    CHARGING("Carregando"),
    @EnumValue("Em repouso")
    RESTING("Em repouso"),
    @EnumValue("Descarregando")
    DISCHARGING("Descarregando"),
    @EnumValue("Desconhecido")
    UNKOWN("Desconhecido");

    private String name;

    EnumBatterySituation(String name) {
        this.name = name;
    }

    public static EnumBatterySituation getEnumBatterySituation(Integer situationCode) {
        // Codes 0 to 3 follow declaration order, so 3 gives DISCHARGING; null or any other code,
        // such as 4 or -1, gives UNKOWN.
        EnumBatterySituation result = UNKOWN;
        if (situationCode != null) {
            switch(situationCode) {
                case 0:
                    result = FLOATING;
                    break;
                case 1:
                    result = CHARGING;
                    break;
                case 2:
                    result = RESTING;
                    break;
                case 3:
                    result = DISCHARGING;
                    break;
                default:
                    result = UNKOWN;
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }
}
