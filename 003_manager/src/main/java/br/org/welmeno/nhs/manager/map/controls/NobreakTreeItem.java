/*
 * Holds the value for one tree row: a NobreakGroup on its own, or a Nobreak together with a group.
 * It exposes JavaFX properties that NobreakTreeCell binds to and listens on. The two-argument
 * constructor and both setters recompute those properties through updateProperties. The invalid
 * flag is plain state outside that cycle. After the no-argument constructor the text is null, the
 * group flag false and the status code 0 until a setter runs.
 */
package br.org.welmeno.nhs.manager.map.controls;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class NobreakTreeItem {
	private NobreakGroup grupo;
	private Nobreak equipamento;
	private boolean invalid;
	private StringProperty textProperty;
	private BooleanProperty groupProperty = new SimpleBooleanProperty();
	private IntegerProperty statusCodeProperty = new SimpleIntegerProperty();

	public NobreakTreeItem() {
		textProperty = new SimpleStringProperty();
		invalid = false;
	}

	public NobreakTreeItem(NobreakGroup grupo, Nobreak equipamento) {
		this();
		this.grupo = grupo;
		this.equipamento = equipamento;
		updateProperties();
	}

	public NobreakGroup getGrupo() {
		return grupo;
	}

	public void setGrupo(NobreakGroup grupo) {
		this.grupo = grupo;
		updateProperties();
	}

	public Nobreak getEquipamento() {
		return equipamento;
	}

	public void setEquipamento(Nobreak equipamento) {
		this.equipamento = equipamento;
		updateProperties();
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	/**
	 * An item counts as a group exactly when equipamento is null, even if grupo is also null.
	 */
	private void updateProperties() {
		boolean groupOnly = equipamento == null;

		String treeTextItem = "";
		EnumEventPriority treeStatus = EnumEventPriority.UNKNOWN;

		if (equipamento != null) {
			treeStatus = NobreakStatusHelper.getInstance().getNobreakSeverity(equipamento);

			// The text falls back in order: a non-empty name, then the serial number, then "". For
			// example, a Nobreak with name "" and serial number "X1" shows "X1".
			if (equipamento.getName() != null
					&& !equipamento.getName().equals("")) {
				treeTextItem = getEquipamento().getName();
			}
			else if (getEquipamento().getSerialNumber() != null) {
				treeTextItem = getEquipamento().getSerialNumber();
			}
		}
		else {
			// A group row with a null group or a null group name shows "".
			if (grupo != null && grupo.getName() != null) {
				treeTextItem = grupo.getName();
			}
		}

		groupProperty.set(groupOnly);
		textProperty.set(treeTextItem);
		// The ordinal is stored, so the code depends on the enum's declaration order; setting an
		// equal value does not notify the cell's listener.
		statusCodeProperty.set(treeStatus.ordinal());
	}

	public StringProperty textProperty() {
		return textProperty;
	}

	public BooleanProperty isGroupProperty() {
		return groupProperty;
	}

	public IntegerProperty statusCodeProperty() {
		return statusCodeProperty;
	}
}
