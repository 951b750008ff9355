/*
 * Persisted address text and map coordinates for a nobreak. It is a plain holder with getters and
 * setters, and its id can be passed in only through the full constructor.
 */
package br.org.welmeno.nhs.common.domain.location;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Endereço e coordenadas de um nobreak no mapa.
 */
@Entity
@Table(name = "TB_LOCALIZACAO")
public class Location implements Serializable {

	private static final long serialVersionUID = 5903442395151384927L;

	@Id
	@Column(name = "CD_LOCALIZACAO")
	private Long id;

	@Column(name = "TX_ENDERECO")
	private String texto;

	/**
	 * Latitude and longitude are boxed Doubles, so either may be null and callers must check
	 * before using them.
	 */
	@Column(name = "NU_LATITUDE")
	private Double latitude;

	@Column(name = "NU_LONGITUDE")
	private Double longitude;

	public Location() {
	}

	/**
	 * Sets all four fields, including id, which has no setter in this class.
	 */
	public Location(Long id, String texto, Double latitude, Double longitude) {
		this.id = id;
		this.texto = texto;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getId() {
		return id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
