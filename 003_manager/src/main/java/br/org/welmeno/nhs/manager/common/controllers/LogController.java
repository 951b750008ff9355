package br.org.welmeno.nhs.manager.common.controllers;

import au.com.bytecode.opencsv.CSVWriter;

import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.notification.controllers.DialogConfigureLogController;
import br.org.welmeno.nhs.manager.notification.controllers.EventLogController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.fxml.Initializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controlador para uma tela de LOGs.
 *
 */
public abstract class LogController implements Initializable {

	/** Equipamento */
	protected Nobreak model;

	/** Usado para determinar o tamanho dos arquivos salvos em arquivos csv (em consultas) */
	protected static final int CSV_EXPORT_PAGE_SIZE = 100000;
	/** Usado para registrar informações sobre os processos */
	private static final Logger logger = LoggerFactory.getLogger(LogController.class);

	/**
	 * Subclasses provide the model, progress indicator, duration storage and the data sets to
	 * export.
	 */
	protected LogController() {}

	/** Setters e Getters */
	protected abstract void setModel(Nobreak model) throws NHSDatabaseException;
	
	protected abstract void setProgressVisibility(boolean isVisible);
	
	/**
	 * Log duration is in days; 0 is treated as no current value when the dialog is opened.
	 */
	protected abstract int getLogDuration();

	protected abstract void setLogDuration(int duration);

	protected abstract Set<ToExport<? extends CsvExportable>> createCsvExportData();

	/** Indica que a criação da página foi iniciada. */
    public void pageCreationStarted() {
		setProgressVisibility(true);
	}

	/** Indica que a criação da página foi finalizada. */
	public void pageCreationFinished() {
		setProgressVisibility(false);
	}

	/** Pergunta para o usuário pela nova duração de logs. */
    public void handleLogConfig(ActionEvent event) {
        try {
            // mostra dialog de configuração
            Integer newValue = askForNewLogDuration(getLogDuration());
            // A null value means the dialog was cancelled, and nothing is saved.
            if(newValue != null){
            	setLogDuration(newValue);
            	updateDurationOnDb(model);
            }
        } catch (Exception e) {
            // Any failure, including a database error raised by a subclass, is rethrown unchecked
            // to the caller of the event.
            throw new RuntimeException(e);
        }
	}
    
    /** Executa a ação exportar para o arquivo. */
    public void handleExportCSV(ActionEvent event){
    	Set<ToExport<? extends CsvExportable>> exps = createCsvExportData();

        // checando se ha algo para exportar
        boolean allEmpty = true;
        // Export continues if at least one data set has pages; empty sets still produce a file
        // with no header.
        for (ToExport<? extends CsvExportable> exp : exps) {
        	allEmpty &= exp.pages.isEmpty();
        }
        if(allEmpty){
    		DialogUtil.showInfoDialog("Não existem dados para exportação.");
    	}else{
    		// pedindo pelo arquivo para salvar
    		File file = askForFile();
    		if(file != null){
    			// arquivo obtido, salvando
    			try{
        			// One file per data set is written, each named with that set's suffix; a
        			// failure stops the remaining files.
        			for (ToExport<? extends CsvExportable> exp : exps) {
        				saveFile(file, exp);
        			}
        			DialogUtil.showInfoDialog("LOGs exportados com sucesso!");
        		}catch(Exception e){
        			logger.error("Falha ao exportar os LOGs.", e);
        			DialogUtil.showInfoDialog("Falha ao exportar os LOGs. Verifique o log do sistema.");
        		}
    		}
    	}
	}

	/** Cria uma caixa de diálogo que é usada para obter o novo período em que logs serão salvos.
	 * @param curValue valor atual, em dias 
	 * @return novo valor
	 */
    protected Integer askForNewLogDuration(int curValue) {
    	// mostra dialog de configuração
        IModalDialog configDialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_LOG_CONFIG);
        DialogConfigureLogController dcontroller = (DialogConfigureLogController) configDialog.getController();
        // With 0 the dialog keeps its own default rather than showing 0 days.
        if(curValue != 0){
        	dcontroller.setConfigurationTime(curValue);
        }
        // showDialog(true) returns false on cancel, which returns null to the caller.
        if (!configDialog.showDialog(true)) {
            return null;
        }
        // obtem valor da duração
        Integer value = dcontroller.getLogConfigurationTime();
        logger.debug("LOGs serão salvos por " + value + " dia(s)");
        return value;
	}
    
    /** Cria uma caixa de diálogo que é usada para que o usuário escolha o arquivo onde os LOGs serão salvos. 
     * @return arquivo escolhido, null em caso de cancelamento
     */
    protected File askForFile(){
    	IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_FILE_CHOOSER);
		DialogFileChooser controller = (DialogFileChooser)dialog.getController();
		controller.setDialogTitle("Salvar LOG em:");
		controller.setFileExtension(".csv");
		// dialog de salvamento
		controller.setDialogType(DialogFileChooser.DIALOG_FILE_CHOOSER_SAVE);
		if(dialog.showDialog(true)){
			File file = controller.getFile(); 
			if(file != null){
				// arquivo obtido, salvando
				return file;
			}
		}
		return null;
    }

    /** Salva o novo período em que os logs são armazenados. */
    public void updateDurationOnDb(Nobreak model) {
        try {
        	// descobre o tipo de documento com base na classe do controlador
        	int type = (this instanceof EventLogController) ? NobreakDAO.TYPE_EVENT_LOG : NobreakDAO.TYPE_NOBREAK_SHOW_LOG;
        	NobreakDAO.updateNobreak(model, type);
        	DialogUtil.showInfoDialog("Armazenar LOGs por muito tempo pode gerar lentidão no processo de exportação para CSV");
        	DialogUtil.showInfoDialog("Configurações salvas com sucesso");
        }catch (NHSDatabaseException e) {
            DialogUtil.showInfoDialog(e.getMessage());
        }   	
	}
    
    /** Salva o conteúdo no arquivo file. 
     * @throws IOException */
    private <T extends CsvExportable> void saveFile(File file, ToExport<T> exp) 
    		throws IOException {
		// abrindo arquivo
		String filename = file.getParentFile()+File.separator+file.getName()+"_"+exp.suffix+".csv";
		CSVWriter writer = null;
		// Linux uses the platform default encoding; other systems write windows-1252.
		if(Environment.isLinux()){
			writer = new CSVWriter(new FileWriter(new File(filename)));
		}else{
			writer = new CSVWriter(
					new OutputStreamWriter(new FileOutputStream(new File(filename)),"windows-1252"));
		}
		
		try{
			// cabeçalho
			if(exp.pages.getTotalPages() >= 1){
				// The header comes from the first row of the first page, so a first page with no
				// rows throws here.
				writer.writeNext(exp.pages.getPage(0).get(0).getLogHeader());
			}
			// escrevendo as páginas no arquivo
			for(int i = 0; i < exp.pages.getTotalPages(); i++){
				for(T o : exp.pages.getPage(i)){
					writer.writeNext(o.toStringArray());
				}
			}
		}finally{
			// closed even when writing fails, so the file is not left open.
			writer.close();
		}
	}
    
    /**
     * Classe usada para lidar com o resultado.
     *
     * @param <T> tipo de dados a ser exportado
     */
    protected class ToExport<T extends CsvExportable>{

    	/** Páginas do resultado da consulta */
        public PaginatedResult<T> pages;
        /** Sufixo para o nome do arquivo salvo */
        public String suffix;
        
        /** Construtor padrão. */
        public ToExport(PaginatedResult<T> pages, String suffix) {
			this.pages = pages;
			this.suffix = suffix;
		}
    }
}
