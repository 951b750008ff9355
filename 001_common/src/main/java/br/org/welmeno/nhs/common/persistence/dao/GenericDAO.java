package br.org.welmeno.nhs.common.persistence.dao;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.PagingList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Classe responsavel por fazer o gerenciamento da interface com o EBean do acesso, atualização, remoção e pesquisa dos
 * objetos Entity. Todos os metodos sao static
 *
 * @see Ebean
 */
public class GenericDAO {

	public static <T> void save(final T model) {
		Ebean.save(model);
	}

    public static <T> void save(final Collection<T> model) {
        Ebean.save(model);
    }

	public static <T> void refresh(final T model) {
		Ebean.refresh(model);
	}

	public static <T> void update(final T model) {
		Ebean.update(model);
	}

	public static <T> void delete(final T model) {
		Ebean.delete(model);
	}

	public static <T> T getById(Class<T> clazz, Long id) {
		return Ebean.find(clazz, id);
	}

	public static <T> T getByField(Class<T> clazz, String uniqueField, Object value) {
		// findUnique throws if more than one row matches, so uniqueField must really be unique; no
		// match gives null.
		return Ebean.find(clazz).where().eq(uniqueField, value).findUnique();
	}

	/**
	 * Only this overload wraps failures in NHSDatabaseException; the other finders let Ebean
	 * runtime exceptions through.
	 */
	public static <T> List<T> findAll(Class<T> clazz) throws NHSDatabaseException {
		try {
			return Ebean.find(clazz).findList();
		} catch (Exception e) {
			throw new NHSDatabaseException("Erro ao carregar objeto do DB", e);
		}
	}

	public static <T> List<T> findAll(Class<T> clazz, String fieldOrder) {
		return Ebean.find(clazz).order().asc(fieldOrder).findList();
	}

	public static <T> List<T> findAllOrder(Class<T> clazz, String fieldOrder, boolean asc) {
		List<T> ret = null;
		if (asc) {
			ret = Ebean.find(clazz).order().asc(fieldOrder).findList();
		} else {
			ret = Ebean.find(clazz).order().desc(fieldOrder).findList();
		}

		return ret;
	}

	/**
	 * Procura todos os objetos igual ao campo especificado pelo clazz.
	 *
	 * @param clazz - tipo do objeto recuperado do banco de dados
	 * @param field - campo da classe utilizado na consulta com WHERE
	 * @param value - valor do campo utilizado na consulta com WHERE
	 * @param <T>
	 * @return {@link List<T>}
	 */
	public static <T> List<T> findByField(Class<T> clazz, String field, Object value) {
		// A null value is passed to eq as is, and the generated condition depends on how Ebean
		// treats a null there.
		return Ebean.find(clazz).where().eq(field, value).findList();
	}

    public static <T> List<T> findByField(Class<T> clazz, Map<String, Object> map) {
        // Every map entry becomes an equality joined with AND; an empty map adds no condition.
        return Ebean.find(clazz).where().allEq(map).findList();
    }

    public static <T> T findByFieldUnique(Class<T> clazz, Map<String, Object> map) {
        // setMaxRows(1) keeps findUnique from throwing when several rows match; which row comes
        // back is not fixed, since no order is set.
        return Ebean.find(clazz).where().allEq(map).setMaxRows(1).findUnique();
    }

    public static <T> List<T> findByFieldOrder(Class<T> clazz, Map<String, Object> map, String fieldOrder, boolean asc) {
        ExpressionList<T> allEq = Ebean.find(clazz).where().allEq(map);
        if(asc) {
            return allEq.order().asc(fieldOrder).findList();
        }
        return allEq.order().desc(fieldOrder).findList();
    }

    /**
     * Procura todos os objetos igual ao campo especificado pelo clazz e ordena pelo campo
     * passado em orderBy
     *
     * @param clazz - tipo do objeto recuperado do banco de dados
     * @param field - campo da classe utilizado na consulta com WHERE
     * @param value - valor do campo utilizado na consulta com WHERE
     * @param orderByQuery - descrição da ordenação dos objetos direta para a query
     * @param <T>
     * @return {@link List<T>}
     */
    public static <T> List<T> findByFieldOrderBy(Class<T> clazz, String field, Object value, String orderByQuery) {
        // orderByQuery is handed to Ebean as raw order-by text, so it must name mapped properties,
        // for example "date desc".
        return Ebean.find(clazz).where().eq(field, value).order(orderByQuery).findList();
    }


    /**
	 * Procura todos a aparição de parte de uma string no campo da classe
	 *
	 * @param clazz - tipo do objeto recuperado do banco de dados
	 * @param field - campo da classe com string para ser procurada
	 * @param value - valor que deve aparecer parcilamente no campo especificado
	 * @param <T>
	 * @return {@link List<T>}
	 */
	public static <T> List<T> findByFieldLike(Class<T> clazz, String field, String value) {
		// The value is wrapped in % on both sides and ilike ignores case, so "ab" matches "xAbY";
		// % or _ inside value also act as wildcards.
		return Ebean.find(clazz).where().add(Expr.ilike(field, "%" + value + "%")).findList();
	}

	/**
	 * Deleta todos os objetos cujo campo field seja menor ou igual a value, e que possui o atributo especificado por
	 * filterField igual a filterValue
	 *
	 * @param clazz
	 * @param field
	 * @param value
	 * @param filterField
	 * @param filterValue
	 * @param <T>
	 */
	public static <T> void deleteLessThen(Class<T> clazz, String field, Object value, String filterField, Object filterValue) {
		// The rows are loaded first and then deleted as a list, so the whole match set is held in
		// memory before deletion.
		List<T> list = Ebean.find(clazz).where().add(Expr.le(field, value)).add(Expr.eq(filterField, filterValue)).findList();
		Ebean.delete(list);
	}

    public static <T> PaginatedResult<T> findPageOrderBy(Class<T> clazz, String field, Object value, int pageSize, String orderByQuery) {
        PagingList<T> pl = Ebean.find(clazz)
                .where()
                .eq(field, value)
                .order(orderByQuery)
                .findPagingList(pageSize);

        // With fetch-ahead off, only the page asked for is queried, with no background load of the
        // next one.
        pl.setFetchAhead(false);

        return new EbeanPaginatedResult<T>(pl);
    }

    public static <T> List<T> findNLast(Class<T> clazz, String field, Object value, String fieldOrder,
                int n) {
        // Returns at most n rows, newest first by fieldOrder.
        return  Ebean.find(clazz).where().eq(field, value).order().desc(fieldOrder).setMaxRows(n).findList();
    }

    public static <T> T findLast(Class<T> clazz, String field, Object value, String fieldOrder) {
        // Rows whose fieldOrder is null are left out, so they can never be picked as the last;
        // with no row left it returns null.
        return Ebean.find(clazz).where().eq(field, value).where().isNotNull(fieldOrder).order().desc(fieldOrder).setMaxRows(1).findUnique();
    }
}
