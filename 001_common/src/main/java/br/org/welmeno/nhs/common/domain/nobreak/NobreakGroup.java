/*
 * Maps a named group of nobreaks to the TB_GRUPO_NOBREAK table, where the group owns a one-to-many
 * list of Nobreak entities that hold the link through their group property. The public getters and
 * setters never touch the fields themselves; they go through the _ebean_ accessors, which call the
 * EntityBeanIntercept before and after each read or write so the persistence layer can track
 * loaded and changed properties. The index-based field methods and the field-name array let the
 * library read, write and copy the three properties by position. equals compares groups by id and
 * by the ids of their nobreaks.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.bean.EntityBean;
import com.avaje.ebean.bean.EntityBeanIntercept;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Classe para mapeamento do grupo de nobreaks.
 * 
 */
@Entity
@Table(name = "TB_GRUPO_NOBREAK")
public class NobreakGroup implements Serializable, EntityBean {

	/** Id da versão. */
	private static final long serialVersionUID = 8536997844740529442L;

	/**
	 * Primary key holding the group code; equals and hashCode both rest on it.
	 */
	@Id
	@Column(name = "CD_GRUPO_NOBREAK")
	private Long id;

	/**
	 * Declared unique in the column mapping; toString returns this field as it stands.
	 */
	@Column(name = "NM_GRUPO_NOBREAK", unique = true)
	private String name;

	/**
	 * Inverse side of the relation: mappedBy names the group property of Nobreak, so the link is
	 * stored with each nobreak, and CascadeType.ALL carries persist, merge, remove and refresh
	 * from the group to its nobreaks, so removing a group removes its nobreaks too.
	 */
	@OneToMany(mappedBy = "group", cascade = CascadeType.ALL)
	private List<Nobreak> nobreaks;

    /**
     * No-argument constructor, also used by _ebean_createCopy and _ebean_newInstance to make blank
     * instances.
     */
    public NobreakGroup() {
    }

	
	/**
	 * Construtor.
	 * 
	 * @param id
	 *            Código.
	 * @param nome
	 *            Nome.
	 * @param nobreaks
	 *            Lista de nobreaks que pertencem ao grupo.
	 */
	public NobreakGroup(Long id, String nome, List<Nobreak> nobreaks) {
        // The constructor writes the fields directly, so these assignments bypass the interceptor
        // and raise no property change events.
        this.id = id;
        this.name = nome;
        this.nobreaks = nobreaks;
	}

	/**
	 * Obtém o código do grupo.
	 * 
	 * @return Código.
	 */
	public Long getId() {
		return _ebean_get_id();
	}

	/**
	 * Define um código para o grupo.
	 * 
	 * @param id
	 *            Código.
	 */
	public void setId(Long id) {
		_ebean_set_id(id);
	}

	/**
	 * Obtém o nome do grupo.
	 * 
	 * @return Nome.
	 */

	public String getName() {
		return _ebean_get_name();
	}

	/**
	 * Define um nome para o grupo.
	 * 
	 * @param nome
	 *            Nome.
	 */
	public void setName(String nome) {
		_ebean_set_name(nome);
	}

	/**
	 * Obtém a lista de nobreaks que pertencem ao grupo.
	 * 
	 * @return Lista de nobreaks.
	 */
	public List<Nobreak> getNobreaks() {
		// This path never returns null, because the underlying accessor swaps a null list for an
		// empty BeanList first.
		return _ebean_get_nobreaks();
	}

	/**
	 * Define a lista de nobreaks que pertencem ao grupo.
	 * 
	 * @param nobreaks
	 *            Lista de nobreaks.
	 */
	public void setNobreaks(List<Nobreak> nobreaks) {
		_ebean_set_nobreaks(nobreaks);
	}

	/**
	 * Obtém um nobreak do grupo, a partir do seu código.
	 * 
	 * @param id
	 *            Código do nobreak.
	 * @return Null se não houver um nobreak com este código no grupo, ou a
	 *         instância do nobreak.
	 */
	public Nobreak getNobreakById(Long id) {
		// The list is read through the interceptor, which may load it on first access; a linear
		// scan then returns the first match, so with duplicate ids the earliest wins. Example: for
		// nobreaks with ids 3 and 7, id 7 returns the second element and id 9 returns null.
		List<Nobreak> nobreaks = getNobreaks();
		for (Nobreak nobreak : nobreaks) {
			if (nobreak.getId().equals(id)) {
				return nobreak;
			}
		}
		return null;
	}

	/**
	 * Reads the field directly rather than through getName, so no interceptor hook runs, and a
	 * null name gives a null result.
	 */
	public String toString() {
		return name;
	}
	
	@Override
	public boolean equals(Object obj) {
        // Object.equals is identity, so this only short-cuts the case of the same instance.
        if (super.equals(obj)) {
            return true;
        }
        if (!(obj instanceof NobreakGroup)) {
        	return false;
        }
        NobreakGroup other = (NobreakGroup) obj;
		// Ids are compared null-safely, so two groups whose ids are both null pass this step.
		if (!Objects.equals(other.getId(), getId())) {
			return false;
		}
		
		// The same list object on both sides means identical members, so the element checks are
		// skipped.
		if (getNobreaks() == other.getNobreaks()) {
			return true;
		}
		if (getNobreaks() == null || other.getNobreaks() == null) {
			return false;
		}
		// Sizes must match before the membership loop, which checks only one direction. Example:
		// ids {1,2} against {2,1} are equal, while {1,2} against {1,3} fails when id 2 is not
		// found in the other group.
		if (getNobreaks().size() != other.getNobreaks().size()) {
			return false;
		}
		
		for (Nobreak nobreak : getNobreaks()) {
			if (other.getNobreakById(nobreak.getId()) == null) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Groups that equals takes as equal have the same id, so the id alone gives their hash; the
	 * nobreaks are left out, as equals takes them in any order.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

    // JAVA Bytecode Enhancement
	private static String _EBEAN_MARKER = "br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup";
    // Bytecode Enhancement
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
    protected transient Object _ebean_identity;
    public String _ebean_getMarker() { return _EBEAN_MARKER; }
    public EntityBeanIntercept _ebean_getIntercept() { return _ebean_intercept; }
    /**
     * Unlike _ebean_getIntercept, this recreates the interceptor when the field is null before
     * returning it.
     */
    public EntityBeanIntercept _ebean_intercept() {
        if (_ebean_intercept == null) {
            _ebean_intercept = new EntityBeanIntercept(this);
        }
        return _ebean_intercept;
    }
    /**
     * Listener registration is handed to the interceptor, which dispatches the events built in the
     * setters below.
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) { _ebean_intercept.addPropertyChangeListener(listener); }
    public void addPropertyChangeListener(java.lang.String name, java.beans.PropertyChangeListener listener) { _ebean_intercept.addPropertyChangeListener(name, listener); }
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) { _ebean_intercept.removePropertyChangeListener(listener); }
    public void removePropertyChangeListener(java.lang.String name, java.beans.PropertyChangeListener listener) { _ebean_intercept.removePropertyChangeListener(name, listener); }
    /**
     * Reading the id skips preGetter, so it does not trigger the interceptor's getter hook, while
     * reads of name and nobreaks do.
     */
    protected java.lang.Long _ebean_get_id() { return id; }
    protected void _ebean_set_id(java.lang.Long newValue) {
        // preSetter gets the old value read before the write and returns an event that postSetter
        // then dispatches, so the two calls must bracket the assignment.
        java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "id", _ebean_get_id(), newValue);
        id = newValue;
        _ebean_intercept.postSetter(evt);
    }
    /**
     * The getni and setni pairs read and write the raw field with no interceptor calls, so no
     * change is recorded.
     */
    protected java.lang.Long _ebean_getni_id() { return id; }
    protected void _ebean_setni_id(java.lang.Long _newValue) {
        id = _newValue;
    }
    protected java.lang.String _ebean_get_name() { _ebean_intercept.preGetter("name"); return name; }
    protected void _ebean_set_name(java.lang.String newValue) {
        java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "name", _ebean_get_name(), newValue);
        name = newValue;
        _ebean_intercept.postSetter(evt);
    }
    protected java.lang.String _ebean_getni_name() { return name; }
    protected void _ebean_setni_name(java.lang.String _newValue) {
        name = _newValue;
    }
    /**
     * Calls preGetter first, then replaces a null list with an empty BeanList so callers always
     * receive a list.
     */
    protected java.util.List _ebean_get_nobreaks() { _ebean_intercept.preGetter("nobreaks"); if (nobreaks == null) nobreaks = new com.avaje.ebean.common.BeanList(); return nobreaks; }
    protected void _ebean_set_nobreaks(java.util.List newValue) {
        // The old value comes from _ebean_get_nobreaks, so this also runs preGetter and may
        // replace a null list before the new one is stored.
        java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(false, "nobreaks", _ebean_get_nobreaks(), newValue);
        nobreaks = newValue;
        _ebean_intercept.postSetter(evt);
    }
    protected java.util.List _ebean_getni_nobreaks() { return nobreaks; }
    protected void _ebean_setni_nobreaks(java.util.List _newValue) {
        nobreaks = _newValue;
    }
    /**
     * Shallow copy: the new bean shares the same nobreaks list and gets its own interceptor from
     * the field initializer.
     */
    public Object _ebean_createCopy() {
        NobreakGroup bean = new NobreakGroup();
        bean.id = id;
        bean.name = name;
        bean.nobreaks = nobreaks;
        return bean;
    }
    /**
     * Indices 0, 1 and 2 stand for id, name and nobreaks, in the same order as
     * _ebean_getFieldNames; any other index throws RuntimeException.
     */
    public Object _ebean_getField(int index, Object target) {
        NobreakGroup bean = (NobreakGroup)target;
        switch(index) {
            case 0: return bean.id;
            case 1: return bean.name;
            case 2: return bean.nobreaks;
            default: throw new RuntimeException("Invalid index "+index);
        }
    }
    /**
     * Same indices, routed through the intercepted getters, so index 2 on a null list yields a new
     * empty BeanList.
     */
    public Object _ebean_getFieldIntercept(int index, Object target) {
        NobreakGroup bean = (NobreakGroup)target;
        switch(index) {
            case 0: return bean._ebean_get_id();
            case 1: return bean._ebean_get_name();
            case 2: return bean._ebean_get_nobreaks();
            default: throw new RuntimeException("Invalid index "+index);
        }
    }
    /**
     * Raw writes by index with casts; a value of the wrong type fails with ClassCastException.
     */
    public void _ebean_setField(int index, Object target,Object value) {
        NobreakGroup bean = (NobreakGroup)target;
        switch(index) {
            case 0: bean.id = (java.lang.Long)value; return;
            case 1: bean.name = (java.lang.String)value; return;
            case 2: bean.nobreaks = (java.util.List)value; return;
            default: throw new RuntimeException("Invalid index "+index);
        }
    }
    /**
     * Intercepted writes by index, each producing a property change event just as the public
     * setters do.
     */
    public void _ebean_setFieldIntercept(int index, Object target,Object value) {
        NobreakGroup bean = (NobreakGroup)target;
        switch(index) {
            case 0: bean._ebean_set_id((java.lang.Long)value); return;
            case 1: bean._ebean_set_name((java.lang.String)value); return;
            case 2: bean._ebean_set_nobreaks((java.util.List)value); return;
            default: throw new RuntimeException("Invalid index "+index);
        }
    }
    public String[] _ebean_getFieldNames() { return new String[]{"id","name","nobreaks"}; }
    /**
     * The group has no embedded properties, so this hook does nothing and the next one always
     * reports the bean as neither new nor dirty.
     */
    public void _ebean_setEmbeddedLoaded() {
    }
    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }
    /**
     * Factory for blank instances of this type.
     */
    public Object _ebean_newInstance() { return new NobreakGroup(); }
}
