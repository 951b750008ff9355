/*
 * Holds the outcome of a nobreak test and parses a raw result string into it. parseResult reads
 * only the first character as a digit and decodes it with either the SEC2400 table or the SNMP
 * table. toString gives the Portuguese label.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import br.org.welmeno.nhs.common.util.StringUtil;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumTestResult {

    @EnumValue("no_test") NO_TEST("Não Testado ou Cancelado"),
    @EnumValue("passed") PASSED("Ok"),
    @EnumValue("in_progress") IN_PROGRESS("Em execução..."),
    @EnumValue("general_test_fail") GENERAL_TEST_FAIL("Teste geral falhou."),
    @EnumValue("battery_test_fail") BATTERY_TEST_FAIL("Teste de bateria falhou."),
    @EnumValue("deep_test_fail") DEEP_TEST_FAIL("Teste profundo falhou");
	
	private String text;
	
	private EnumTestResult(String text) {   
		this.text = text;
	}
	
	public String toString() {       
	    return text;
	}
	
    /**
     * SNMP result codes. In parseSNMPResult only 1, 3 and 5 lead to anything other than NO_TEST.
     */
    private static final int SNMP_RESULT_DONE_PASS = 1;
    private static final int SNMP_RESULT_DONE_WARNING = 2;
    private static final int SNMP_RESULT_DONE_ERROR = 3;
    private static final int SNMP_RESULT__ABORTED = 4;
    private static final int SNMP_RESULT_IN_PROGRESS = 5;
    private static final int SNMP_RESULT_NO_TESTS = 6;
    
	public static EnumTestResult parseResult(EnumTestType testType, String result, boolean isSEC2400) {
	    
	    // result must be non-null and non-empty, because charAt(0) is read first, and "15" is
	    // taken as code 1. If StringUtil.parseToInt returns null, the result is NO_TEST.
	    Integer resultCode = StringUtil.parseToInt(String.valueOf(result.charAt(0)));
        if (resultCode != null) {
            if (isSEC2400) {
                return parseSEC2400Result(resultCode);
            } else {
                return parseSNMPResult(testType, resultCode);
            }
        } else {
            return NO_TEST;
        }
	}
	
	/**
	 * Codes 1 to 5 map in declaration order, from PASSED through DEEP_TEST_FAIL. Any other code
	 * gives NO_TEST.
	 */
	private static EnumTestResult parseSEC2400Result(Integer resultCode) {
	    switch(resultCode) {
            case 1: return PASSED;
            case 2: return IN_PROGRESS;
            case 3: return GENERAL_TEST_FAIL;
            case 4: return BATTERY_TEST_FAIL;
            case 5: return DEEP_TEST_FAIL;
            default: return NO_TEST;
        }
	}
	
    private static EnumTestResult parseSNMPResult(EnumTestType testType, int resultCode) {
        switch (resultCode) {
            
        case SNMP_RESULT_DONE_PASS:
            return PASSED;
            
        // An error maps by test type: GERAL gives GENERAL_TEST_FAIL and PROFUNDO gives
        // DEEP_TEST_FAIL. A null testType breaks out to NO_TEST, and BATTERY_TEST_FAIL never comes
        // from SNMP.
        case SNMP_RESULT_DONE_ERROR:
            if (testType == EnumTestType.GERAL) {
                return GENERAL_TEST_FAIL;
            } else if (testType == EnumTestType.PROFUNDO) {
                return DEEP_TEST_FAIL;
            }
            break;
            
        case SNMP_RESULT_IN_PROGRESS:
            return IN_PROGRESS;
        }
        return NO_TEST;
    }
}
