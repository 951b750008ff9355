package br.org.welmeno.nhs.common.persistence.dao;

import java.util.List;

/**
 * Just an class interface to be used when return an paginated result from a query.
 */
public interface PaginatedResult<T> {

	/**
	 * Page numbers follow the numbering of the implementation; EbeanPaginatedResult starts at 0.
	 */
	public List<T> getPage(int page);

	public int getTotalPages();

	public int getTotalRows();

	/**
	 * True only when the whole result has no rows.
	 */
	public boolean isEmpty();
}
