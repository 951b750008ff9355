package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * T is the metric type and S is the row control; S must have a public constructor taking T and a
 * setModel(T) method.
 */
public class NobreakPaginatedLog<T, S extends HBox> {
/**
     * Componentes da página.
     */
    private Pagination pagination = new Pagination(1);
    private ScrollPane scroll = new ScrollPane();

    /**
     * Classe das métricas que serão visualizadas na página.
     */
    private Class<T> metricClass;

    /**
     * Classe que controla a linha.
     */
    private Class<S> lineControlClass;

    /**
     * Critério Java para a ordenação das métricas.
     */
    private String orderBy;

    private PaginatedResult<T> pages;

    /**
     * Controlador da tela em que a página será inserida.
     */
    private LogController controller;

    /**
     * Tamanho da página (qtd de métricas dentro de cada página).
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Vboxes que armazenam as métricas.
     */
    private VBox vBox1 = new VBox();
    private VBox vBox2 = new VBox();
    /**
     * vBox always points at one of the two boxes; the factory switches between them on each page.
     */
    private VBox vBox = vBox1;

    /**
     * Cache das linhas, para evitar churning.
     */
    private HBoxLineCache lineCache = new HBoxLineCache();
    /**
     * Lista de pedido de páginas.
     */
    private LinkedList<NHSTask> pagesTask = new LinkedList<>();

    public NobreakPaginatedLog(Class<T> metricClass, Class<S> lineControlClass, String orderBy, LogController controller){
        this.metricClass = metricClass;
        this.lineControlClass = lineControlClass;
        this.orderBy = orderBy;
        this.controller = controller;
    }

    public Node getPagination(){
        return pagination;
    }

    public void initialize(Nobreak nobreak) throws NHSDatabaseException{
        // Lets the pagination take any extra vertical space in a VBox parent.
        VBox.setVgrow(pagination, Priority.ALWAYS);
        
        pages = NHSController.findPageOrderBy(metricClass, "nobreak", nobreak,  PAGE_SIZE, orderBy);
        try{
        	ExecutorService executor = Executors.newSingleThreadExecutor();
        	Future<Integer> future = executor.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return pages.getTotalPages();
                }
            });
        	executor.shutdown();
        	
        	// Counting pages goes to the database, so it runs on another thread and is limited to
        	// 4 seconds; a timeout or error becomes NHSDatabaseException. The executor is shut down
        	// above, so its thread ends once the count returns.
        	pagination.setPageCount(future.get(NHSController.MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS));
        }catch(Exception e){
        	throw new NHSDatabaseException();
        }

        pagination.setPageFactory(new Callback<Integer, Node>() {
            @Override
            public Node call(final Integer pageIndex) {
            	controller.pageCreationStarted();
            	
            	// The box that was shown is emptied before the switch, and the newly chosen one is
            	// emptied after it, so both boxes start empty.
            	vBox.getChildren().clear();
            	
            	// double buffer. mantem uma referencia na proxima pagina enquanto 
            	// e modificada a anterior.
                vBox = (vBox == vBox1) ? vBox2 : vBox1;
                
            	vBox.getChildren().clear();
            	
            	// The page is filled in the background; the same ScrollPane is returned for every
            	// index and is given the new box when loading ends.
            	createPage(pageIndex, vBox, lineCache, pagesTask);

                // retorna o scroll. na verdade nao fazemos uso do valor de 
            	// retorno, mas devemos respeitar o metodo.
                return scroll;
            }

        });
    }

    /**
     * Método que cria a tabela que possui as métricas. Este processo é executado
     * no background já que pode demorar enquanto os dados das métricas são obtidos
     * do banco. Métricas criadas que já foram exibidas ao usuário são reutilizadas.
     * @param index índice da página a ser criada
     * @param vBox tabela usada
     * @param lineCache cache das linhas da tabela
     * @param pagesTask lista de página não processadas
     */
	private void createPage(final int index, final VBox vBox, final HBoxLineCache lineCache, 
			final LinkedList<NHSTask> pagesTask) {
        NHSTask task = new NHSTask() {
            ArrayList<Object> linhas = new ArrayList<>();

            @Override
            public String toString() {
                return "CreatePage";
            }

            @Override
            public Void call() {
                // Only the database read runs off the UI thread; all node changes happen in
                // succeeded through Platform.runLater.
                for(Object o : pages.getPage(index)) {
                    linhas.add(o);
                }

                return null;
            }

            @Override
            protected void succeeded() {
                Platform.runLater(new Runnable() {
                    @Override public void run() {
                    	
                    	// All lines become free before the page is rebuilt, so a page of 50 rows
                    	// reuses the 50 rows of the previous page.
                    	lineCache.clearCache();
                    	
                        for (Object linha : linhas) {
                        	HBox hBoxLine = lineCache.getLine();
                        	if(hBoxLine == null){
                        		// nao tem no cache, criando uma linha nova
                        		hBoxLine = createLine(linha);
                        		lineCache.addLine(hBoxLine);
                        	}else{
                        		try{
                            		// A reused row is updated through reflection with a setModel
                            		// method that must be declared on S itself, not inherited; on
                            		// failure the row keeps its old data.
                            		Method mSetModel = lineControlClass.getDeclaredMethod("setModel", 
                        					metricClass);
                            		mSetModel.setAccessible(true);
                            		mSetModel.invoke(hBoxLine, linha);
                        		}catch (IllegalAccessException | IllegalArgumentException 
                        				| InvocationTargetException | NoSuchMethodException 
                        				| SecurityException e) {
                        			e.printStackTrace();
                        		}
                        	}
                            // If createLine returned null, a null child is added here.
                            vBox.getChildren().add(hBoxLine);
                        }
                        scroll.setContent(vBox);
                        scroll.setFitToHeight(true);
                        scroll.setFitToWidth(true);
                        
                        controller.pageCreationFinished();

                        synchronized(pagesTask){
            				// termino a tarefa, vamos para a proxima
            				pagesTask.removeFirst();
            				if(!pagesTask.isEmpty()){
            					pagesTask.getFirst().executeWithTimeout(NHSTask.MIN_TASK_TIMEOUT);
            				}
            			}
                    }
                });
            }

            @Override
            protected void failed() {
            	// On failure and cancellation the progress indicator is also hidden and the queue
            	// moves on, so one bad page does not block later requests.
            	super.failed();
            	controller.pageCreationFinished();
                JavaFXUtil.handleException(getException(), false);

                synchronized(pagesTask){
                	// falha na tarefa, vamos para a proxima
                	pagesTask.removeFirst();
                	if(!pagesTask.isEmpty()){
    					pagesTask.getFirst().executeWithTimeout(NHSTask.MIN_TASK_TIMEOUT);
    				}
    			}
            }

			@Override
			public void onCancelled(String message) {
				controller.pageCreationFinished();
				
				synchronized(pagesTask){
    				// ja timedout
    				pagesTask.removeFirst();
    				if(!pagesTask.isEmpty()){
    					pagesTask.getFirst().executeWithTimeout(NHSTask.MIN_TASK_TIMEOUT);
    				}
    			}
			}
        };
        
        // iniciando pedido de pagina
		synchronized(pagesTask){
			// Page requests run one at a time in request order; only the head of the queue is
			// executing.
			if(pagesTask.isEmpty()){
				// comeca a executar imediatamente
				pagesTask.add(task);
				task.executeWithTimeout(NHSTask.MIN_TASK_TIMEOUT);
			}else{
				// se ja houver algo sendo executado, enfileirar
				pagesTask.add(task);
			}
		}

	}

    /**
     * Cria uma linha para a tabela de métricas.
     *
     * @param o métrica a ser representada
     * @return linha com a métrica, null em caso de falha
     */
    private HBox createLine(Object o){
    	try {
			// Needs a public constructor of S that takes T; any reflection error returns null.
			return lineControlClass.getConstructor(metricClass).newInstance(o);
		} catch (NoSuchMethodException | SecurityException | InstantiationException 
				| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			return null;
		}
    }

}
