/*
 * Builds modal dialogs by reflection from the class registered with setModalClass, loading an FXML
 * view and stylesheet over a parent window. The shorter overloads fill in the FXML path from an
 * EnumDialogType, the default stylesheet and, when no parent is given, the main manager's root
 * parent. All of them end in the four-argument build, which tries a JavaFX Window constructor
 * before a java.awt.Window one, and the first that succeeds wins. setModalClass must be called
 * before any build, since the class is kept on the shared instance.
 */
package br.org.welmeno.nhs.manager.common.controls;

import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;

import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModalDialogFactory {

    private static ModalDialogFactory instance;
    private Logger logger = LoggerFactory.getLogger(ModalDialogFactory.class);
    private Class<? extends IModalDialog> modalClass;

    private ModalDialogFactory() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so a
     * class registered once is seen by every caller.
     */
    public static ModalDialogFactory getInstance() {
        if (instance == null) {
            instance = new ModalDialogFactory();
        }

        return instance;
    }

    public void setModalClass(Class<? extends IModalDialog> modalClass) {
        this.modalClass = modalClass;
    }

    /**
     * Takes the FXML path from the enum and uses the default stylesheet, given as a path from the
     * classpath root.
     */
    public IModalDialog build(EnumDialogType enumDialogtype) {
        return build(enumDialogtype.getDialogPath(), "/styles/javafx.css");
    }

    public IModalDialog build(Object parent, EnumDialogType enumDialogtype) {
        return build(parent, enumDialogtype.getDialogPath(), "/styles/javafx.css");
    }

    public IModalDialog build(String fxml, String stylesheet) {

        return build(MainController.getManager().getRootParent(), fxml, stylesheet);
    }

    /**
     * Throws InvalidParameterException in three cases: the parent is neither kind of window, no
     * modal class is registered, or neither constructor yields an instance.
     */
    public IModalDialog build(Object parent, String fxml, String stylesheet) {
        IModalDialog ret = null;

        if ((parent instanceof Window) || (parent instanceof java.awt.Window)) {
            if (modalClass != null) {
                //try Java FX instantiation
                if (ret == null) {
                    try {
                        // An exception thrown inside the constructor, such as a failed FXML load,
                        // arrives wrapped in InvocationTargetException. It is only logged, so the
                        // hybrid attempt still runs.
                        ret = modalClass.getConstructor(javafx.stage.Window.class, String.class, String.class).newInstance(parent, fxml, stylesheet);
                    } catch (NoSuchMethodException e) {
                        logger.trace("JFX Constructor not defined.");
                    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
                        logger.debug("Problem creating JFX dialog.", e);
                    }
                }

                //try AWT/JFX Hybrid instantiation
                if (ret == null) {
                    try {
                        // Example: take an AWT parent and a class with only the JavaFX
                        // constructor. The first attempt fails with IllegalArgumentException
                        // because the argument types do not match. This attempt fails with
                        // NoSuchMethodException, and the check below then throws.
                        ret = modalClass.getConstructor(java.awt.Window.class, String.class, String.class).newInstance(parent, fxml, stylesheet);
                    } catch (NoSuchMethodException e) {
                        logger.trace("Hybrid Constructor not defined.");
                    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
                        logger.debug("Problem creating Hybrid dialog.", e);
                    }
                }

                if (ret == null) {
                    logger.error("No valid constructor found.");
                    throw new InvalidParameterException("Invalid IModalDialog implementation");
                }
            } else {
                logger.error("No IModalDialog implementation defined");
                throw new InvalidParameterException("No default IModalDialog set.");
            }
        } else {
            logger.error("Invalid parent. Not an javafx.stage.Window or java.awt.Window instance.");
            throw new InvalidParameterException(StringTableUtil.buildMessage("Invalid parent object."));
        }

        return ret;
    }

}
