/*
 * JPA entity for one row of TB_TEST_NOBREAK: a test tied to a single Nobreak through CD_NOBREAK,
 * with its type, period, result, and scheduled and execution timestamps. The persistence provider
 * builds it through the no-argument constructor, while callers can use the other two constructors
 * and the setters. Equality and hashing depend on the nobreak's serial number plus period, type
 * and scheduled date. A nobreak must therefore be set before equals or hashCode runs, and changing
 * those values while the object sits in a hash-based collection changes its hash.
 */
package br.org.welmeno.nhs.common.domain.teste;

import br.org.welmeno.nhs.common.domain.nobreak.EnumTestInterval;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TB_TEST_NOBREAK")
public class NobreakTeste implements Serializable {

    private static final long serialVersionUID = 4681484735959944973L;

    public static final String CD_TESTE_NOBREAK = "CD_TESTE_NOBREAK";

    public static final String TP_TESTE = "TP_TESTE";

    public static final String TX_RESULTADO = "TX_RESULTADO";

    public static final String DT_AGENDAMENTO_TESTE = "DT_AGENDAMENTO_TESTE";

    public static final String DT_EXECUCAO_TESTE = "DT_EXECUCAO_TESTE";

    public static final String CD_NOBREAK = "CD_NOBREAK";

    @Id
    @Column(name = "CD_TESTE_NOBREAK")
    private Long id;

    /**
     * nullable = false makes the foreign-key column required in the schema, so each stored test
     * belongs to exactly one nobreak.
     */
    @ManyToOne
    @JoinColumn(name = "CD_NOBREAK", nullable = false)
    private Nobreak nobreak;

    @Column(name = "TP_TESTE")
    private EnumTestType testType;

    @Column(name = "TP_PERIODICIDADE")
    private EnumTestInterval period;

    @Column(name = "TX_RESULTADO")
    private EnumTestResult result;

    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(value = TemporalType.TIMESTAMP)
    @Column(name = "DT_AGENDAMENTO_TESTE")
    private Date scheduledTest;

    @Temporal(value = TemporalType.TIMESTAMP)
    @Column(name = "DT_EXECUCAO_TESTE")
    private Date executionDate;

    /**
     * Required by JPA to instantiate the entity when loading rows.
     */
    public NobreakTeste() {
    }

    public NobreakTeste(Nobreak nobreak) {
        this.nobreak = nobreak;
    }
    
    /**
     * Each argument is copied straight into its field without checks, so nulls are accepted here.
     */
    public NobreakTeste(Long id, Nobreak nobreak, EnumTestType testType,
            EnumTestInterval period, String executionTime,
            EnumTestResult result, Date scheduledTest, Date executionDate) {

        this.id = id;
        this.nobreak = nobreak;
        this.testType = testType;
        this.period = period;
        this.result = result;
        this.scheduledTest = scheduledTest;
        this.executionDate = executionDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Nobreak getNobreak() {
        return nobreak;
    }

    public void setNobreak(Nobreak nobreak) {
        this.nobreak = nobreak;
    }

    public EnumTestType getTestType() {
        return testType;
    }

    public void setTestType(EnumTestType testType) {
        this.testType = testType;
    }

    public EnumTestInterval getPeriod() {
        return period;
    }

    public void setPeriod(EnumTestInterval period) {
        this.period = period;
    }

    public EnumTestResult getResult() {
        return result;
    }

    public void setResult(EnumTestResult result) {
        this.result = result;
    }

    public Date getScheduledTest() {
        return scheduledTest;
    }

    public void setScheduledTest(Date scheduledTest) {
        this.scheduledTest = scheduledTest;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false; getNobreak() on both sides
        // must be non-null or the serial number lookup throws.
        NobreakTeste testToCompare = obj instanceof NobreakTeste ? (NobreakTeste) obj : null;
        // Two tests are equal when they share the nobreak serial number, period, test type and
        // scheduled date (each may still be null); id, result and execution date play no part.
        return (testToCompare != null)
            && Objects.equals(getNobreak().getSerialNumber(), testToCompare.getNobreak().getSerialNumber())
            && Objects.equals(getPeriod(), testToCompare.getPeriod())
            && Objects.equals(getTestType(), testToCompare.getTestType())
            && Objects.equals(getScheduledTest(), testToCompare.getScheduledTest());
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals so equal tests hash alike; for example, two tests
        // with the same serial number and all other three values null get the same hash.
        return Objects.hash(getNobreak().getSerialNumber(), getPeriod(), getTestType(), getScheduledTest());
    }

}
