/*
 * Contract for a modal dialog that is titled, given a message, shown blocking or not, closed, then
 * asked for its answer.
 */
package br.org.welmeno.nhs.manager.common.controls;

import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;

public interface IModalDialog {

    public void setMessage(String text);

    public boolean showDialog(boolean wait);

    public void closeDialog();

    public EnumDialogAnswer getAnswer();

    public Object getController();

    public void setTitle(String title);
}
