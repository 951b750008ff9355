/*
 * Checks a proposed group name and either returns a new NobreakGroup with a null id and an empty
 * list, or throws one exception whose flags record every failure that was found.
 */
package br.org.welmeno.nhs.manager.nobreak.models;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

import java.util.ArrayList;

public class NobreakGroupValidator {
	
	public static NobreakGroup validate(String newName) throws NobreakGroupValidationException{
		NobreakGroupValidationException ex = new NobreakGroupValidationException();
		
		boolean failed = false;
		boolean isValidName = DataValidator.validateRequired(newName) && DataValidator.validateMaxLength(newName);
		
		// A leading or trailing space marks the name invalid but does not skip the uniqueness
		// lookup below, so a name such as " Lab" that passes the required and length checks can
		// come back with both flags set.
		if (newName.startsWith(" ") || newName.endsWith(" ")){
			ex.setInvalidName(true);
			failed = true;
		}
		if (!isValidName){
			ex.setInvalidName(true);
			failed = true;
		} else {
			// The store is queried only when the required and length checks pass.
			boolean isUniqueName = validateUnique(newName);
			if (!isUniqueName){
				ex.setNameInUse(true);
				failed = true;
			}
		}
		if (!failed){
			return new NobreakGroup(null, newName, new ArrayList<>());
		}
		throw ex;
	}
	
	private static boolean validateUnique(String newName) {
		// A name is free when getByField finds no stored NobreakGroup with that value in its name
		// field.
		return NHSController.getByField(NobreakGroup.class, "name", newName) == null;
	}

}
