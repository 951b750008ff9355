/*
 * Makes a NobreakTreeCell for each TreeView request and keeps every cell it made, so
 * updateTreeItemsStatus can rerun updateView on all of them and repaint status classes when
 * severities change without any item property changing.
 */
package br.org.welmeno.nhs.manager.map.controls;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class NobreakTreeCellFactory implements
		Callback<TreeView<NobreakTreeItem>, TreeCell<NobreakTreeItem>> {
	private List<NobreakTreeCell> cells = new ArrayList<>();

	public TreeCell<NobreakTreeItem> call(TreeView<NobreakTreeItem> treeView) {
		NobreakTreeCell cell = new NobreakTreeCell();
		cells.add(cell);

		return cell;
	}

	public void updateTreeItemsStatus() {
		if (cells == null || cells.isEmpty()) {
			return;
		}

		for (NobreakTreeCell c : cells) {
			c.updateView();
		}
	}
}
