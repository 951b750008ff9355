package br.org.welmeno.nhs.manager.common.controllers;

import java.util.LinkedList;

import javafx.scene.layout.HBox;

/**
 * Cache para linhas usadas pela tabela de visualização da página.
 *
 */
class HBoxLineCache {

	/** Linhas utilizadas */
	private LinkedList<HBox> usedLines;
	/** Linhas não-utilizadas */
	private LinkedList<HBox> unusedLines;
	
	/**
	 * Construtor padrão.
	 */
	public HBoxLineCache(){
		// A line is kept in exactly one of the two lists: unused lines are waiting for reuse, used
		// lines are on screen.
		usedLines = new LinkedList<HBox>();
		unusedLines = new LinkedList<HBox>();
	}
	
	/** Obtém uma linha do cache, se houver. 
	 * @return null se não houver linhas no cache */
	public synchronized HBox getLine(){
		HBox line = null;
		if(!unusedLines.isEmpty()){
			// Lines are reused in insertion order, so the first line of the previous page is
			// handed out first.
			line = unusedLines.remove();
			usedLines.add(line);
		}
		return line;
	}
	
	/** Adiciona uma linha no cache. */
	public synchronized void addLine(HBox line){
		// Newly created lines go straight to the used list, since the caller places them on screen
		// at once.
		usedLines.add(line);
	}
	
	/** Marca todas as linhas do cache como não-utilizadas. */
	public synchronized void clearCache(){
		// After this call every known line is reusable; getLine then returns them until the unused
		// list is empty.
		unusedLines.addAll(usedLines);
		usedLines.clear();
	}
}
