/*
 * Persists a manager user as an entity mapped to TB_USUARIO, with name, login, password, e-mail,
 * phone and an EnumUserRole. Login and e-mail carry unique constraints, so inserting a second user
 * with either value already taken fails. The stored password is compared with KeyCypher.encrypt of
 * the typed text, as the seed-user test in NHSControllerTest does.
 */
package br.org.welmeno.nhs.common.domain.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Usuário do gerenciador. A senha é guardada codificada por KeyCypher.
 */
@Entity
@Table(name = "TB_USUARIO")
public class NHSUser implements Serializable {

	private static final long serialVersionUID = -2496001543905914460L;

	@Id
	@Column(name = "CD_USUARIO")
	private Long id;

	@Column(name = "NM_USUARIO")
	private String name;

	@Column(name = "TX_LOGIN", unique = true)
	private String login;

	@Column(name = "TX_SENHA")
	private String password;

	@Column(name = "TX_EMAIL", unique = true)
	private String email;

	@Column(name = "TX_TELEFONE")
	private String phone;

	@Column(name = "ID_PERFIL")
	private EnumUserRole userRole;

	public NHSUser() {
	}

	/**
	 * Leaves id null, so the object stands for a user not yet inserted; getId has no matching
	 * setter.
	 */
	public NHSUser(String name, String login, String password, String email, String phone, EnumUserRole userRole) {
		this.name = name;
		this.login = login;
		this.password = password;
		this.email = email;
		this.phone = phone;
		this.userRole = userRole;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public EnumUserRole getUserRole() {
		return userRole;
	}

	public void setUserRole(EnumUserRole userRole) {
		this.userRole = userRole;
	}
}
