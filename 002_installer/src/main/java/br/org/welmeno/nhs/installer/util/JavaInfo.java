package br.org.welmeno.nhs.installer.util;

/**
 * Obtem informacoes da JVM para definir:
 * <li> se o instalador vai iniciar ou nao
 * <li> se executa uma rotina de verificação
 * (por exemplo: se a versão da JVM é anterior a 1.7)
 */
public final class JavaInfo
{

    //configuracoes das verificacoes
    
    private static final String SUN_VENDOR = "Sun Microsystems Inc.";
    private static final String ORACLE_VENDOR = "Oracle Corporation";
    private static final String JAVAVENDOR = "java.vendor";
    private static final String JAVAVERSION = "java.version";
    /**
     * Compared as a plain string, not numerically.
     */
    private static final String JAVA_MIN_VERSION = "1.7";
    

    /** O atual fornecedor do Java */
    public static final String JAVA_VENDOR = System.getProperty(JAVAVENDOR) != null ? System.getProperty(JAVAVENDOR) : "";

    /** A atual versao do Java */
    public static final String JAVA_VERSION = System.getProperty(JAVAVERSION) != null ? System.getProperty(JAVAVERSION) : "";
    
    /** Se é a versão Oracle (ou Sun) */
    public static final boolean IS_ORACLE_VENDOR = JAVA_VENDOR.startsWith(ORACLE_VENDOR) || JAVA_VENDOR.startsWith(SUN_VENDOR);

    /** Verifica se é uma JAVA válido, ou seja, a versão da JVM é 1.7 ou superior, e de distribuição Oracle. */
    public static final boolean IS_VALID_JAVA = IS_ORACLE_VENDOR && JAVA_VERSION.compareTo(JAVA_MIN_VERSION) >= 0;
    
    /** Verifica se a versão do JVM usada é 1.7 */
    public static final boolean IS_JAVA_7 = JAVA_VERSION != null && JAVA_VERSION.startsWith("1.7");
    
    /** Verifica se a versão do JVM usada é 1.8 */
    public static final boolean IS_JAVA_8 = JAVA_VERSION != null && JAVA_VERSION.startsWith("1.8");
}
