package br.org.welmeno.nhs.manager;

import br.org.welmeno.nhs.common.domain.user.NHSUser;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Interface para a classe que gerencia o NHS Manager.
 * 
 */
public interface INHSManager {

	/**
	 * @return O root node da aplicacao JavaFX
	 */
	public Parent getRootNode();

	/**
	 * @return A cena criada no root node da aplicacao
	 */
	public Scene getRootScene();
	
	/**
	 * Caso um parent (estilo JFrame) esteja sendo utilizado. Este metodo devolve seu objeto
	 */
	public Object getRootParent();
	
	/**
	 * Seta o usuario logado no sistema
	 * @param user Usuario logado
	 */
	public void setLoggedUser(NHSUser user);

	/**
	 * Retorna o usuario logado no sistema
	 * @return
	 */
	public NHSUser getLoggedUser();
	
	/**
	 * Verifica a versao do sistema operacional atual para saber
	 * se a versao é compativel com o JavaFX WebEngine
	 * @return
	 */
	public boolean isWebEngineOk();
	
	/**
	 * @return {@code true} se a janela esta minimizada
	 */
	public boolean isWindowMinimized();

	/**
	 * Mostra o browser
	 * @param visible
	 */
	public void showBrowser(boolean visible);
	
	/**
	 * Registra um ListenerCloseOperation para ser invocado quando a janela for fechada
	 * 
	 * @param onClose
	 */
	public void registerCloseListener(Runnable onClose);	

}
