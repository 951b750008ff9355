package br.org.welmeno.nhs.common.domain;

/**
 * It defines two methods that must be implemented by those entities that must be export to csv files.
 */
public interface CsvExportable {

    /**
     * Values are one CSV row; their order is expected to match the columns returned by
     * getLogHeader.
     */
    String[] toStringArray();
    String[] getLogHeader();
}
