package br.org.welmeno.nhs.common.persistence;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Identificação do banco de dados, criada com o esquema. O monitor confere se o gerenciador usa o
 * mesmo banco pelo id.
 */
@Entity
@Table(name = "TB_DB_INFO")
public class DbInfo implements Serializable {

	private static final long serialVersionUID = 7162313950226531804L;

	/**
	 * The id is only read here; the row is written by the schema script.
	 */
	@Id
	@Column(name = "CD_DB_INFO")
	private UUID id;

	public UUID getId() {
		return id;
	}
}
