/*
 * Shows a NobreakTreeItem as a row in a JavaFX tree. A primary click on a row fires a GroupEvent
 * or a NobreakEvent. The row's text and status CSS class follow the item's properties. updateItem
 * moves the shared listener and the text binding from the old item to the new one, so a later
 * change to the group flag or status code reruns updateView. updateView picks the CSS class from
 * the group flag or from the severity NobreakStatusHelper gives for the item's Nobreak.
 */
package br.org.welmeno.nhs.manager.map.controls;

import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.EnumStatusCSSClass;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.nobreak.events.GroupEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.control.TreeCell;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class NobreakTreeCell extends TreeCell<NobreakTreeItem> {
	/**
	 * One instance is added to both properties of whichever item is shown, so updateItem can
	 * detach exactly this object before the cell is reused for another item; a new listener per
	 * call could not be removed later.
	 */
	private final InvalidationListener listener = new InvalidationListener() {
		@Override
		public void invalidated(Observable observable) {
			updateView();
		}
	};

	public NobreakTreeCell() {
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				// Other mouse buttons fire nothing.
				if (evt.getButton().equals(MouseButton.PRIMARY)) {
					NobreakTreeItem item = getItem();
					if (item != null) {
						if (item.isGroupProperty().get()) {
							EventType<GroupEvent> type;
							// A click count of exactly 2 picks EDIT and any other count picks
							// SELECT; for example, a double click on a group row fires
							// GroupEvent.EDIT carrying the item's grupo.
							if (evt.getClickCount() == 2) {
								type = GroupEvent.EDIT;
							}
							else {
								type = GroupEvent.SELECT;
							}
							fireEvent(new GroupEvent(type, getItem()
									.getGrupo()));
						}
						else {
							// For a Nobreak row the same rule applies, and the event carries
							// getEquipamento() instead of the group.
							EventType<NobreakEvent> type;
							if (evt.getClickCount() == 2) {
								type = NobreakEvent.EDIT;
							}
							else {
								type = NobreakEvent.SELECT;
							}

							fireEvent(new NobreakEvent(type, getItem().getEquipamento()));
						}

					}
				}
			}
		});
	}

	@Override
	protected void updateItem(NobreakTreeItem item, boolean empty) {
		// Read before super.updateItem replaces the item; after that call getItem returns the new
		// item, and the old item's properties would keep calling this cell.
		NobreakTreeItem oldItem = getItem();
		if (oldItem != null) {
			oldItem.isGroupProperty().removeListener(listener);
			oldItem.statusCodeProperty().removeListener(listener);
			// The text must be unbound before setText(null) below, because setting a bound
			// property throws.
			textProperty().unbind();
		}

		super.updateItem(item, empty);

		// On an empty or null item the text is cleared and the last CSS status class is left as
		// it was.
		if (item != null) {
			item.isGroupProperty().addListener(listener);
			item.statusCodeProperty().addListener(listener);
			textProperty().bind(item.textProperty());
			// Needed because the listeners fire only on later changes, not for the values the item
			// already has.
			updateView();
		} else {
			setText(null);
		}
	}

	protected void updateView() {
		NobreakTreeItem item = getItem();
		if (item == null) {
			return;
		}
		// Group rows always get the unknown status class, whatever their members' state.
		if (item.isGroupProperty().get()) {
			CSSClassHelper.setStatus(this, EnumStatusCSSClass.STATUS_TEXT_UNKNOWN);
		}
		else {
			EnumEventPriority priority = null;
			if (item.getEquipamento() != null) {
				// The severity is looked up again here rather than read from statusCodeProperty,
				// which only triggers the refresh.
				priority = NobreakStatusHelper.getInstance().getNobreakSeverity(item.getEquipamento());
			}

			// A null priority, or a value other than these four, leaves the CSS class as it was.
			if (priority != null) {
				if (priority == EnumEventPriority.CRITICAL) {
					CSSClassHelper.setStatus(this,
							EnumStatusCSSClass.STATUS_TEXT_CRITICAL);
				} else if (priority == EnumEventPriority.INFORMATION) {
					CSSClassHelper.setStatus(this, EnumStatusCSSClass.STATUS_TEXT_OK);
				} else if (priority == EnumEventPriority.UNKNOWN) {
					CSSClassHelper.setStatus(this, EnumStatusCSSClass.STATUS_TEXT_UNKNOWN);
				} else if (priority == EnumEventPriority.ALERT) {
					CSSClassHelper.setStatus(this, EnumStatusCSSClass.STATUS_TEXT_ALERT);
				}
			}
		}
	}
}
